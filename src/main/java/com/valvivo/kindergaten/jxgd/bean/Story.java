/*
 * Stores a story entry in the story table via xUtils annotations. Ten private fields map to
 * same-named columns: five Strings for text and addresses, and five ints for length, counts, the
 * story id and a collect flag. It extends EntityBase, keeps its own storyid column, and can be
 * built empty or through a ten-argument constructor.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "story")
public class Story extends EntityBase implements Serializable {

    @Column(column = "title")
    private String title;	// 标题

    @Column(column = "contents")
    private String contents;		// 内容

    @Column(column = "cover")
    private String cover;		// 封面

    @Column(column = "url")
    private String url;			// 播放地址

    @Column(column = "adddate")
    private String adddate;			// 添加时间

    @Column(column = "length")
    private int length;		// 时长

    @Column(column = "playcnt")
    private int playcnt;		// 播放次数

    @Column(column = "collectcnt")
    private int collectcnt;		// 收藏次数

    @Column(column = "storyid")
    private int storyid;		// 故事id

    /**
     * The initializer sets iscollect to 1 on every new object; the full constructor then
     * overwrites it with the value passed.
     */
    @Column(column = "iscollect")
    private int iscollect=1;      // 是否收藏

    /**
     * Keeps the String fields null, the counters 0 and iscollect at 1.
     */
    public Story()
    {

    }

    /**
     * The five int arguments after adddate come in the order length, playcnt, collectcnt, storyid,
     * iscollect, and because they share one type they still compile when swapped.
     */
    public Story(String title, String contents, String cover, String url,
                  String adddate, int length, int playcnt, int collectcnt,
                  int storyid,int iscollect) {
        this.title = title;
        this.contents = contents;
        this.cover = cover;
        this.url = url;
        this.adddate = adddate;
        this.length = length;
        this.playcnt = playcnt;
        this.collectcnt = collectcnt;
        this.storyid = storyid;
        this.iscollect= iscollect;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * The count setters replace the counts outright; nothing here increments them or checks them
     * for negative values.
     */
    public void setPlaycnt(int playcnt) {
        this.playcnt = playcnt;
    }

    public void setCollectcnt(int collectcnt) {
        this.collectcnt = collectcnt;
    }

    public void setStoryid(int storyid) {
        this.storyid = storyid;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getAdddate() {
        return adddate;
    }

    public int getLength() {
        return length;
    }

    public int getPlaycnt() {
        return playcnt;
    }

    public int getCollectcnt() {
        return collectcnt;
    }

    public int getStoryid() {
        return storyid;
    }

    public int getIscollect() {
        return iscollect;
    }
}
