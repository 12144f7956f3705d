/*
 * Blurs pixel arrays or bitmaps in native code; the library loads when the class first
 * initializes.
 */
package com.valvivo.kindergaten.jxgd.jni;

import android.graphics.Bitmap;

public class ImageBlur {
    static {
        System.loadLibrary("JNI_ImageBlur");
    }

    public static native void blurIntArray(int[] pixelsColor, int w, int h, int radius);

    public static native void blurBitMap(Bitmap bitmap, int radius);
}
