package com.valvivo.kindergaten.jxgd.bean;

import java.io.Serializable;

/**
 * 启动页面类
 */
public class Ads implements Serializable {
    public String title;
    public String desc;
    public String cover;
    public String url;
    /**
     * bgcolor is a plain int. This class does not check its range or format.
     */
    public int bgcolor;

    public Ads() {

    }

    /**
     * Arguments are matched by position, so callers must follow this signature order: url comes before
     * bgcolor, even though the assignments below are in a different order.
     */
    public Ads(String title, String desc, String cover, String url, int bgcolor) {
        super();
        this.title = title;
        this.desc = desc;
        this.cover = cover;
        this.bgcolor = bgcolor;
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBgcolor(int bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public int getBgcolor() {
        return bgcolor;
    }

}
