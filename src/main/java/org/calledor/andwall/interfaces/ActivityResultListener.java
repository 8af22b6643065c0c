/*
 * Five no-argument callbacks; PhotoFragment reloads its list on refreshPhoto.
 */
package org.calledor.andwall.interfaces;

/**
 * Activity监听接口
 */

public interface ActivityResultListener {

    void save();

    void login();

    void exit();

    void refreshWall();

    void refreshPhoto();
}
