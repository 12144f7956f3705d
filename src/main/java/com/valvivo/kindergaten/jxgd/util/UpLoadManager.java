/*
 * Holds one process-wide static upload flag, false until a caller sets it.
 */
package com.valvivo.kindergaten.jxgd.util;

public class UpLoadManager {

    public static boolean isupload = false;

}
