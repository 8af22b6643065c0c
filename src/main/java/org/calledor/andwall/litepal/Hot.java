package org.calledor.andwall.litepal;

/**
 * 最热壁纸的本地缓存表
 */
public class Hot extends CachedWallpaper {
}
