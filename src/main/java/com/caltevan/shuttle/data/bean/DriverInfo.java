/*
 * Read-only driver profile from the login reply: name, gender, phone, car model and plate, service
 * city and provider, plus three contact phones. Every value is a string and there are no setters,
 * so the record stays as parsed, and any field the reply leaves out reads as null.
 */
package com.caltevan.shuttle.data.bean;

/**
 * 司机信息, as sent with the login.
 */
public class DriverInfo {
    private String driverName;
    private String gender;
    private String phone;
    private String carModel;
    private String carNo;
    private String serviceCity;
    private String serviceName;
    private String servicePhone; //服务商电话
    private String schedulePhone; //调度电话
    private String pandaPhone; //客服电话

    public String getDriverName() {
        return driverName;
    }

    public String getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getServiceCity() {
        return serviceCity;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public String getSchedulePhone() {
        return schedulePhone;
    }

    public String getPandaPhone() {
        return pandaPhone;
    }
}
