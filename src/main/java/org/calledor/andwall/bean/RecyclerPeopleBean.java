/*
 * Holds one person entry for a list: uid, icon, name, number and an attention flag, all set
 * through the constructor. Only uid and attention can be changed afterwards.
 */
package org.calledor.andwall.bean;

public class RecyclerPeopleBean{
    private String uid;
    private String icon, name, number;
    /**
     * Boxed Boolean, so it may be null as well as true or false.
     */
    private Boolean attention;

    public RecyclerPeopleBean(String uid, String icon, String name, String number, Boolean attention){
        this.uid = uid;
        this.icon = icon;
        this.name = name;
        this.number = number;
        this.attention = attention;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Boolean getAttention() {
        return attention;
    }

    public void setAttention(Boolean attention) {
        this.attention = attention;
    }
}
