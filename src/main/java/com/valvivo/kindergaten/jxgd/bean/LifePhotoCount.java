/*
 * Carries a child's name, a photo path and a photo count as one plain value object with getters
 * and setters. It has no base class and no table annotations, and the count is an int that stays 0
 * until set.
 */
package com.valvivo.kindergaten.jxgd.bean;

public class LifePhotoCount {
    /**
     * 照片地址
     */
    private String imgPath;
    /**
     * 孩子名字
     */
    private String childName;
    /**
     * 照片数量
     */
    private int photoCount;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }
}
