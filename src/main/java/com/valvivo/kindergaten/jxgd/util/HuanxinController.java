/*
 * Chooses the display name for a chat conversation. It prefers the name of the local friend whose
 * hxid matches the sender and otherwise uses the name stored on the conversation.
 */
package com.valvivo.kindergaten.jxgd.util;

import com.valvivo.core.log.UtilsLog;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.bean.Friend;
import com.valvivo.kindergaten.jxgd.bean.MessageRecent;
import com.valvivo.kindergaten.jxgd.db.DbHelper;

/**
 * 环信（聊天）相关：会话对方的称呼
 */
public class HuanxinController {

	/** 好友表里有对方的环信 id 时用好友的名字，否则用会话里的名字 */
	public static String getRelationNameByRecent(MessageRecent recent) {
		try {
			// Matches on the conversation's hxfrom value, and only the first matching row is used.
			Friend friend = DbHelper.getDB(AppContext.getInstance()).findFirst(Friend.class, WhereBuilder.b("hxid", "=", recent.getHxfrom()));
			if (friend != null && !StringUtils.isEmptyString(friend.getName())) {
				return friend.getName();
			}
		} catch (DbException e) {
			UtilsLog.e("HuanxinController", "getRelationNameByRecent: " + e.getMessage());
		}
		// Also reached when no friend row matches, the friend's name is empty, or the query fails.
		return recent.getName();
	}
}
