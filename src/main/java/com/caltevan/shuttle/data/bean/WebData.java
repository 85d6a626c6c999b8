/*
 * One web page entry with code, title, update time and the H5 url the app uses; WebDataResult
 * wraps a list of them stored in info and returned by getData.
 */
package com.caltevan.shuttle.data.bean;

import java.util.List;

public class WebData {

    public class WebDataResult {
        private List<WebData> info;

        public List<WebData> getData() {
            return info;
        }

    }

    private String code;
    private String htmlUrl;//app端使用的H5地址
    private String title;
    private String updatedAt;


    public String getTitle() {
        return title;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getCode() {
        return code;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
