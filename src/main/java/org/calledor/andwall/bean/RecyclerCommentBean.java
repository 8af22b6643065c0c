/*
 * Holds one comment row: avatar source, commenter name and text, set only in the constructor and
 * read by RecyclerCommentAdapter.
 */
package org.calledor.andwall.bean;

public class RecyclerCommentBean {
    private String icon, name, comment;

    public RecyclerCommentBean(String icon, String name, String comment) {
        this.icon = icon;
        this.name = name;
        this.comment = comment;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }
}
