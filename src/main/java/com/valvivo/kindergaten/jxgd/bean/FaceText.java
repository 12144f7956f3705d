/*
 * Wraps a single public text string, set through the constructor and read directly.
 */
package com.valvivo.kindergaten.jxgd.bean;

/**
 * 页面表情显示数据
 */
public class FaceText {

    public String text;

    public FaceText(String text) {
        this.text = text;
    }

}
