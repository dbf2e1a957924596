package com.renlara.pipcamera.inHouse;

/**
 * One app of the in-house list: its name, icon URL and package.
 */
public class AppsData {

    /**
     * Package-private, so classes in this package can set the fields without the setters.
     */
    String name;
    String thumbUrl;
    String packageName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
