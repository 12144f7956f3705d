/*
 * Holds main-screen settings for the maincustom table. Four int flags and two titles are mapped to
 * columns through xUtils annotations, while four single CustomBean items and two CustomBean lists
 * sit in public fields with no @Column annotation. Every field has a getter and setter, but the
 * object-typed fields are also public, so callers may read or replace them directly without going
 * through the accessors.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

/**
 * 主界面自定义数据
 */
@Table(name = "maincustom")
public class MainCustomBean extends EntityBase {
    /**
     * post_twitter, comment_twitter, parent_chatting and invite_parent are ints, so an unset value
     * reads as 0 and callers cannot tell it from an explicit 0.
     */
    @Column(column = "post_twitter")
    private int post_twitter;

    @Column(column = "comment_twitter")
    private int comment_twitter;

    @Column(column = "parent_chatting")
    private int parent_chatting;

    @Column(column = "invite_parent")
    private int invite_parent;

    /**
     * home_title and master_list_title are the only String columns and stay null until set.
     */
    @Column(column = "home_title")
    private String home_title;

    @Column(column = "master_list_title")
    private String master_list_title;

    public CustomBean master_mail;
    public CustomBean me_pay_service;
    public CustomBean reward;
    public CustomBean me_red_bag;
    /**
     * The list setters keep the caller's list reference, so later changes to that list show
     * through getMenus and getTabs.
     */
    public List<CustomBean> menus;
    public List<CustomBean> tabs;

    public void setPost_twitter(int post_twitter) {
        this.post_twitter = post_twitter;
    }

    public void setComment_twitter(int comment_twitter) {
        this.comment_twitter = comment_twitter;
    }

    public void setParent_chatting(int parent_chatting) {
        this.parent_chatting = parent_chatting;
    }

    public void setInvite_parent(int invite_parent) {
        this.invite_parent = invite_parent;
    }

    public void setHome_title(String home_title) {
        this.home_title = home_title;
    }

    public void setMaster_list_title(String master_list_title) {
        this.master_list_title = master_list_title;
    }

    public int getPost_twitter() {
        return post_twitter;
    }

    public int getComment_twitter() {
        return comment_twitter;
    }

    public int getParent_chatting() {
        return parent_chatting;
    }

    public int getInvite_parent() {
        return invite_parent;
    }

    public String getHome_title() {
        return home_title;
    }

    public String getMaster_list_title() {
        return master_list_title;
    }

    public void setMenus(List<CustomBean> menus) {
        this.menus = menus;
    }

    public List<CustomBean> getMenus() {
        return menus;
    }

    public void setTabs(List<CustomBean> tabs) {
        this.tabs = tabs;
    }

    public List<CustomBean> getTabs() {
        return tabs;
    }

    /**
     * The CustomBean setters likewise store the given reference as is, and a null argument is kept
     * as null.
     */
    public void setReward(CustomBean reward) {
        this.reward = reward;
    }

    public CustomBean getReward() {
        return reward;
    }

    public void setMaster_mail(CustomBean master_mail) {
        this.master_mail = master_mail;
    }

    public CustomBean getMaster_mail() {
        return master_mail;
    }

    public void setMe_pay_service(CustomBean me_pay_service) {
        this.me_pay_service = me_pay_service;
    }

    public CustomBean getMe_pay_service() {
        return me_pay_service;
    }

    public void setMe_red_bag(CustomBean me_red_bag) {
        this.me_red_bag = me_red_bag;
    }

    public CustomBean getMe_red_bag() {
        return me_red_bag;
    }


}
