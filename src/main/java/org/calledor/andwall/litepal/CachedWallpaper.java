/*
 * Holds the columns of one wallpaper row for LitePal, which stores DataSupport subclasses in the
 * local database. Hot, Photo and Wallpaper add nothing, so all three tables share these nine
 * columns. Every column is a String, including times and isCollection, so callers convert any
 * numeric or flag meaning themselves. Each getter returns null until its setter has been called.
 */
package org.calledor.andwall.litepal;

import org.litepal.crud.DataSupport;

/**
 * 缓存在本地数据库的一条壁纸；每个子类是一张表
 */
public abstract class CachedWallpaper extends DataSupport {
    private String idd;
    private String uid;
    private String userIcon;
    private String description;
    private String collection;
    private String image;
    private String times;
    private String type;
    private String isCollection;

    public String getIdd() {
        return idd;
    }

    public void setIdd(String idd) {
        this.idd = idd;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }
}
