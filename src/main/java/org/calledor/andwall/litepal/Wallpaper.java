package org.calledor.andwall.litepal;

/**
 * 全部壁纸的本地缓存表
 */
public class Wallpaper extends CachedWallpaper {
}
