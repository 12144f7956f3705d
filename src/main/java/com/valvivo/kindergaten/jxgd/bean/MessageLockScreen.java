/*
 * Stores a lock-screen message in the messagelockscreen table via xUtils annotations. Ten private
 * fields map to columns of the same name: three ints (action, typeid, newcount) and seven Strings.
 * A message can be built empty and filled through setters, or built fully in one call through the
 * ten-argument constructor, and it is Serializable on top of EntityBase.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 锁屏消息
 */
@Table(name = "messagelockscreen")
public class MessageLockScreen extends EntityBase implements Serializable {

    @Column(column = "action")
    private int action;

    @Column(column = "title")
    private String title;

    @Column(column = "msgid")
    private String msgid;

    /**
     * This column name keeps the camel-case spelling fromId, unlike the all-lowercase names around
     * it, and must match the stored table exactly.
     */
    @Column(column = "fromId")
    private String fromId;

    @Column(column = "typeid")
    private int typeid;

    @Column(column = "newcount")
    private int newcount;

    @Column(column = "url")
    private String url;

    @Column(column = "hxfrom")
    private String hxfrom;//环信分组

    @Column(column = "avatar")
    private String avatar;

    @Column(column = "nick")
    private String nick;

    /**
     * Leaves the three ints at 0 and the Strings at null.
     */
    public MessageLockScreen() {
    }

    /**
     * Arguments follow field order. The three ints sit at positions one, five and six, and the
     * seven Strings share one type, so a swapped pair such as avatar and nick compiles but stores
     * the wrong values.
     */
    public MessageLockScreen(int action, String title, String msgid, String fromId, int typeid, int newcount, String url, String hxfrom,
                             String avatar, String nick) {
        this.action = action;
        this.title = title;
        this.msgid = msgid;
        this.fromId = fromId;
        this.typeid = typeid;
        this.newcount = newcount;
        this.url = url;
        this.hxfrom = hxfrom;
        this.avatar = avatar;
        this.nick = nick;
    }


    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getNewcount() {
        return newcount;
    }

    public void setNewcount(int newcount) {
        this.newcount = newcount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHxfrom() {
        return hxfrom;
    }

    public void setHxfrom(String hxfrom) {
        this.hxfrom = hxfrom;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
