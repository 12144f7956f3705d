/*
 * Holds one course record mapped to the course table with xUtils @Table and @Column annotations,
 * and stores each field under a column of the same name. Unlike most beans in this package it does
 * not extend EntityBase, so its own id field is the only identifier it carries. It can be built
 * empty and filled through setters, or built in one step through the seven-argument constructor.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "course")
public class BookCourse implements Serializable {

    @Column(column = "id")
    private int id;

    @Column(column = "title")
    private String title;               //课程的标题

    @Column(column = "cover")
    private String cover;		// 课程的指导视频封面

    @Column(column = "guide_url")
    private String guide_url;		// 课程的指导视频地址

    @Column(column = "video_url")
    private String video_url;		// 话题视频

    @Column(column = "contents")
    private String contents;		// 课程的指导

    @Column(column = "adddate")
    private String adddate;       // 课程的添加时间

    /**
     * Leaves id at 0 and every String at null until the setters run.
     */
    public BookCourse() {

    }

    /**
     * Takes values in field order; the six String arguments after id share one type, so passing
     * guide_url and video_url in the wrong order still compiles but stores each address in the
     * other's column.
     */
    public BookCourse(int id, String title, String cover, String guide_url,
                      String video_url, String contents, String adddate) {
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.guide_url = guide_url;
        this.video_url = video_url;
        this.contents = contents;
        this.adddate = adddate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getGuide_url() {
        return guide_url;
    }

    public void setGuide_url(String guide_url) {
        this.guide_url = guide_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }



}
