/*
 * Holds one top-bar icon entry: a main title, content and icon, plus a second title, a second icon
 * and a link. All seven fields are public and also have getters and setters. It extends EntityBase
 * and is Serializable but has no table annotations.
 */
package com.valvivo.kindergaten.jxgd.bean;

import java.io.Serializable;

/**
 * 顶部图标数据
 */
public class TopNew extends EntityBase implements Serializable {
    public String title; // 文字
    public String content; //显示内容
    public String ico; // 图片
    /**
     * ischecked is an int flag rather than a boolean, so callers compare it against a number.
     */
    public int ischecked; //是否选中图标
    public String second_title; //二维码文字
    public String second_ico; //二维码图片
    public String url;//二维码链接

    public TopNew()
    {

    }
    /**
     * super() runs the EntityBase no-argument constructor before the seven fields are copied in
     * argument order.
     */
    public TopNew(String title, String content, String ico, int ischecked,
                  String second_title, String second_ico, String url) {
        super();
        this.title = title; // 文字
        this.content = content;
        this.ico = ico; // 图标
        this.ischecked = ischecked; // 是否选中
        this.second_title = second_title;//二维码文字
        this.second_ico = second_ico; //二维码图片
        this.url = url; //二维码链接


    }


    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIco() {
        return ico;
    }

    public int getIschecked() {
        return ischecked;
    }

    public String getSecond_title() {
        return second_title;
    }

    public String getSecond_ico() {
        return second_ico;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public void setIschecked(int ischecked) {
        this.ischecked=ischecked;
    }

    public void setSecond_title(String second_title) {
        this.second_title = second_title;
    }

    public void setSecond_ico(String second_ico) {
        this.second_ico = second_ico;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
