/*
 * Describes an app build on offer: id, project, file name, size, download url, version code and
 * number, upload times, and an UpdateModel saying whether updating is skipped, optional or forced.
 * All other values stay strings; only getRemark reformats its field.
 */
package com.caltevan.shuttle.data.bean;

import com.caltevan.shuttle.data.enums.UpdateModel;

public class VersionResult {

    private String createdAt;
    private String fileName;
    private String id;
    private String projectCode;
    private String remark;
    private String size;
    private String type;
    private String updatedAt;
    private UpdateModel upgradeType;
    private String uploader;
    private String url;
    private String versionCode;
    private String versionNo;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public UpdateModel getUpgradeType() {
        return upgradeType;
    }

    public String getUploader() {
        return uploader;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionNo() {
        return versionNo;
    }

    /**
     * 更新说明，分号替换为换行
     */
    public String getRemark() {
        // Requires remark to be set. The result is written back into the field, so later calls
        // find no ';' and return the same text; "fix;speed" becomes "fix\nspeed".
        if (remark.contains(";")) {
            remark = remark.replaceAll(";", "\n");
        }
        return remark;
    }
}
