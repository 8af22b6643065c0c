package org.calledor.andwall.bean;

public class RecyclerNotificationBean {
    private String icon, title, text, type, notificationId;

    /**
     * title is the commenter's name, text the comment; type and notificationId name the item.
     */
    public RecyclerNotificationBean(String icon, String title, String text, String type, String notificationId) {
        this.icon = icon;
        this.title = title;
        this.text = text;
        this.type = type;
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
