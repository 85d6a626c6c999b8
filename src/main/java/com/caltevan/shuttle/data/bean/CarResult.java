/*
 * Read-only car record: model, color, plate number and image, all strings; with no setters, only a
 * parser writing the fields by reflection can fill them.
 */
package com.caltevan.shuttle.data.bean;

/**
 * 车辆信息
 */
public class CarResult {
    private String carModel;
    private String carColor;
    private String carNo;
    private String carImage;

    public String getCarModel() {
        return carModel;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getCarImage() {
        return carImage;
    }
}
