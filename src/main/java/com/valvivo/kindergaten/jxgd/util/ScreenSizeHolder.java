/*
 * Holds a screen width and height in static fields; both read 0 until setScreenSize is called.
 */
package com.valvivo.kindergaten.jxgd.util;

public class ScreenSizeHolder {

    public static int screenWidth;
    public static int screenHeight;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

}
