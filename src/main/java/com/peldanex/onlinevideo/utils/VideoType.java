/*
 * Distinct integer codes, one through six, identify video sources; nothing here checks that a code
 * belongs to this set.
 */
package com.peldanex.onlinevideo.utils;

public class VideoType {
    public static final int YOUTUBE = 1;
    public static final int YOUPORN = 2;
    public static final int XVIDEOS = 3;
    public static final int PORNHUB = 4;
    public static final int DAILYMOTION = 5;
    public static final int VIMEO = 6;
}
