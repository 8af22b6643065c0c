package org.calledor.andwall.litepal;

/**
 * 摄影作品的本地缓存表
 */
public class Photo extends CachedWallpaper {
}
