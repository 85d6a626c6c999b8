/*
 * One map app offered for navigation, with a display name, a logo drawable id and a package name;
 * logo can be set but this class has no getter for it.
 */
package com.caltevan.shuttle.data.bean;

/**
 * 可选的地图应用: display name, logo drawable and package.
 */
public class MapChoice {
    private String name;
    private int logo;
    private String packageName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
