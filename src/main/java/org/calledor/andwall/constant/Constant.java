/*
 * Gathers the handler message codes and the server endpoint URLs in one place. Every endpoint
 * string is built by appending a servlet path to URL.
 */
package org.calledor.andwall.constant;

/**
 * 该Java类是用来设置常量的一个类
 */

public class Constant {
    /**
     * Used as Message.what values; ReleaseDialog's handler tests msg.what against these two codes.
     */
    public static int HANDLER_HTTP_RECEIVE_FAIL = 404;
    public static int HANDLER_HTTP_SEND_FAIL = 405;
    // The system property "andwall.url" points the app at another server, such as the stand-in.
    public static String URL = System.getProperty("andwall.url", "http://wallpaper-server.example:8080/AndWall/");
    /**
     * The endpoints are concatenated once, when the class is initialized, so assigning a new value
     * to URL later does not change them.
     */
    public static String URL_ICON = URL + "icon.png";
    public static String URL_LOGIN = URL + "servlet/Login";
    public static String URL_REGISTER = URL + "servlet/Register";
    public static String URL_ALTER = URL + "servlet/Alter";
    public static String URL_UPLOAD_ICON = URL + "servlet/UploadIcon";
    public static String URL_UPLOAD_WALL = URL + "servlet/UploadIcon";
    public static String URL_UPLOAD_PHOTO = URL + "servlet/UploadWall";
    public static String URL_RELEASE = URL + "servlet/Release";
    public static String URL_LOAD_WALL = URL + "servlet/LoadWallpaper";
    public static String URL_SEARCH = URL + "servlet/Search";
    public static String URL_ATTENTION = URL + "servlet/Attention";
    public static String URL_COLLECTION = URL + "servlet/Collection";
    public static String URL_COMMENT = URL + "servlet/Comment";
    public static String URL_NOTIFICATION = URL + "servlet/Notification";
    public static String URL_PERSON = URL + "servlet/Person";
}
