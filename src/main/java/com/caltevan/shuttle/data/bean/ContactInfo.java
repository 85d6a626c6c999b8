package com.caltevan.shuttle.data.bean;

/**
 * 联系我们: service address, phone and mail.
 */
public class ContactInfo {

    /**
     * Response wrapper: the contact info arrives in the field info.
     */
    public static class ContactResult {
        private ContactInfo info;

        public ContactInfo getInfo() {
            return info;
        }
    }

    private String serviceAddr;
    private String pandaPhone;
    private String pandaEmail;

    public String getServiceAddr() {
        return serviceAddr;
    }

    public String getPandaPhone() {
        return pandaPhone;
    }

    public String getPandaEmail() {
        return pandaEmail;
    }
}
