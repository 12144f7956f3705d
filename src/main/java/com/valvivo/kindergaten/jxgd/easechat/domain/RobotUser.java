/*
 * Builds a chat user whose username is passed on lowercased.
 */
package com.valvivo.kindergaten.jxgd.easechat.domain;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * robot user
 * 
 */
public class RobotUser extends EaseUser{

    public RobotUser(String username){
        super(username.toLowerCase());
    }
 
}
