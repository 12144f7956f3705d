package com.valvivo.kindergaten.jxgd.bean;

/**
 * 相册目录、图片等的基类
 */
public class PhotoBase {
}
