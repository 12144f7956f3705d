/*
 * Persists one pairing of a video id with an image URL in the ccvideomapping table. Both values
 * are kept as Strings under columns of the same name and are exposed through plain getters and
 * setters on top of EntityBase.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 视频图片映射关系实体
 *
 */

@Table(name= "ccvideomapping")
public class CcVideoMapping extends EntityBase  implements Serializable {

    @Column(column = "videoid")
    private String videoid;

    @Column(column = "imgurl")
    private String imgurl;

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getImgurl() {
        return imgurl;
    }
}
