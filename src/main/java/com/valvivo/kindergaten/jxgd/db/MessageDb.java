/*
 * Stores incoming messages as conversation rows for the current account. Each public method gets
 * the row for a conversation key from find, which returns a new unsaved row if none exists. It
 * then asks keepsNewer whether that row already holds a newer message; if not, it overwrites the
 * row's content and saves it through saveRecent, which also adds to the unread count. The current
 * uid is read from AppServer on every call, so rows follow whoever is logged in at that moment.
 */
package com.valvivo.kindergaten.jxgd.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.bean.Chat;
import com.valvivo.kindergaten.jxgd.bean.MessagePublicAccount;
import com.valvivo.kindergaten.jxgd.bean.MessageRecent;
import com.valvivo.kindergaten.jxgd.bean.MessageSystems;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.core.log.UtilsLog;

import java.util.List;

/**
 * 新消息入库：每个会话在 MessageRecent 里只有一行（最新一条的内容与时间，未读数累加），
 * 公众号消息另存进 MessagePublicAccount。
 */
public class MessageDb {

	private static final String TAG = "MessageDb";

	private DbUtils db() {
		return DbHelper.getDB(AppContext.getInstance());
	}

	private int uid() {
		return AppServer.getInstance().getAccountInfo().getUid();
	}

	/** 好友聊天：按对方的环信 id 归到一个会话（action 0） */
	public void updateNewsFriends(List<Chat> chats) {
		// Chats are handled in list order with a separate lookup for each, so a later chat is
		// compared with whatever the earlier ones saved.
		for (Chat chat : chats) {
			MessageRecent recent = find(WhereBuilder.b("action", "=", 0).and("hxfrom", "=", chat.getHxfrom()));
			// Every chat counts as one unread, whether or not it becomes the row's latest content.
			if (keepsNewer(recent, chat.getDate(), 1)) {
				continue;
			}
			recent.setAction(0);
			recent.setHxfrom(chat.getHxfrom());
			recent.setHxto(chat.getHxto());
			recent.setFromId(chat.getFromId());
			recent.setName(chat.getNickname());
			recent.setAvatar(chat.getAvatar());
			recent.setTitle(chat.getContent());
			recent.setDate(chat.getDate());
			saveRecent(recent, 1);
		}
	}

	/** 系统消息：同一 action 的消息归到一个会话 */
	public void addNewSystemMessage(MessageSystems message, int action) {
		// Only action and toId are matched, so all system messages of one action share a single
		// row, whoever sent them.
		MessageRecent recent = find(WhereBuilder.b("action", "=", action));
		if (keepsNewer(recent, message.getDate(), 1)) {
			return;
		}
		recent.setAction(action);
		recent.setFromId(message.getFromId());
		recent.setName(message.getName() == null ? message.getTitle() : message.getName());
		recent.setAvatar(message.getAvatar());
		recent.setTitle(message.getTitle());
		recent.setUrl(message.getUrl());
		recent.setDate(message.getDate());
		saveRecent(recent, 1);
	}

	/**
	 * 公众号消息：没存过的（按 pmid）存进公众号消息表，并按公众号与消息类型归到一个会话（action 1）；
	 * 只有新存的消息计入未读数，已存过的消息只用来重建会话行。
	 */
	public void updateNewsPublicAccounts(List<MessagePublicAccount> messages) {
		for (MessagePublicAccount message : messages) {
			int unread = 0;
			try {
				// Deduplicates by pmid. A message that is already stored keeps unread at 0, so
				// receiving it again doesn't raise the count.
				if (db().findFirst(MessagePublicAccount.class, WhereBuilder.b("pmid", "=", message.getPmid())) == null) {
					// toId is set to the current uid before saving, which ties the stored message
					// to this account.
					message.setToId(uid());
					db().save(message);
					unread = 1;
				}
			} catch (DbException e) {
				// On a database error unread stays 0, and the conversation row is still updated
				// below.
				UtilsLog.e(TAG, "save public message: " + e.getMessage());
			}
			MessageRecent recent = find(WhereBuilder.b("action", "=", 1).and("fromId", "=", message.getPublicid())
					.and("typeid", "=", message.getTypeid()));
			// Example: the row has date 500 and a newly stored message has date 400 with unread 1.
			// The row keeps its content and newcount goes up by 1.
			if (keepsNewer(recent, message.getDate(), unread)) {
				continue;
			}
			recent.setAction(1);
			recent.setFromId(message.getPublicid());
			recent.setTypeid(message.getTypeid());
			recent.setName(message.getName());
			recent.setAvatar(message.getAvatar());
			recent.setTitle(message.getTitle());
			recent.setUrl(message.getUrl());
			recent.setDate(message.getDate());
			saveRecent(recent, unread);
		}
	}

	/** 当前账号的这一会话，没有时是一个新行 */
	private MessageRecent find(WhereBuilder where) {
		MessageRecent recent = null;
		try {
			// The toId condition is appended to the caller's builder, so each WhereBuilder passed
			// in should serve one lookup only.
			recent = db().findFirst(MessageRecent.class, where.and("toId", "=", uid()));
		} catch (DbException e) {
			UtilsLog.e(TAG, "find recent: " + e.getMessage());
		}
		// This covers both no matching row and a failed query. The new row has date 0 and id 0, so
		// keepsNewer never skips it for a non-negative date, and saveRecent inserts it.
		if (recent == null) {
			recent = new MessageRecent();
			recent.setToId(uid());
		}
		return recent;
	}

	/** 会话行已有更新的消息时，这条消息只计入未读数（返回 true），行保持最新的那条 */
	private boolean keepsNewer(MessageRecent recent, long date, int unread) {
		// Equal dates count as newer, so a message with the same timestamp replaces the row's
		// content.
		if (recent.getDate() <= date) {
			return false;
		}
		// Even when unread is 0, the row is written back unchanged.
		saveRecent(recent, unread);
		return true;
	}

	private void saveRecent(MessageRecent recent, int unread) {
		recent.setNewcount(recent.getNewcount() + unread);
		try {
			// Id 0 marks a row that is not stored yet; any other id is updated in place.
			if (recent.getId() == 0) {
				db().save(recent);
			} else {
				db().update(recent);
			}
		} catch (DbException e) {
			UtilsLog.e(TAG, "save recent: " + e.getMessage());
		}
	}
}
