/*
 * Holds one wallpaper entry for a list, with every field filled by the constructor. The collection
 * count and the collection flag are the only values with setters, so they are the only ones that
 * can change after construction.
 */
package org.calledor.andwall.bean;

public class RecyclerWallpaperBean {
    private String type;
    /**
     * All values, counts and times included, are kept as strings exactly as passed in; nothing is
     * parsed or checked here.
     */
    private String id, uid, icon, wallpaper, description, collectionNum, times;
    private boolean isCollection;

    public RecyclerWallpaperBean(String type, String id, String uid, String icon, String wallpaper, String description, String collectionNum, String times, boolean isCollection){
        this.type = type;
        this.id = id;
        this.uid = uid;
        this.icon = icon;
        this.wallpaper = wallpaper;
        this.description = description;
        this.collectionNum = collectionNum;
        this.times = times;
        this.isCollection = isCollection;
    }

    public String getIcon() {
        return icon;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public String getCollectionNum() {
        return collectionNum;
    }

    public void setCollectionNum(String collectionNum) {
        this.collectionNum = collectionNum;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getTimes() {
        return times;
    }

    public String getType() {
        return type;
    }
}
