/*
 * Singleton client for the app's gateway. Every form request goes through send, which passes a
 * copy of the parameters to the core HTTP client, unwraps the gateway envelope of code, msg, data
 * and nextid, and hands the result to one of two listener kinds. request and requestPage build on
 * it and turn data into objects with Gson, while the album calls take a full api address from the
 * server instead of a gateway path. The current account is cached in mAccountInfo and mirrored
 * into AppContext by setmAccountInfo, and several calls add its uid to their parameters.
 * uploadLogFile alone bypasses send and uses a multipart upload.
 */
package com.valvivo.kindergaten.jxgd.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.bean.AccountCallBack;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.Contacts;
import com.valvivo.kindergaten.jxgd.bean.MessageNews;
import com.valvivo.kindergaten.jxgd.bean.PhotoEvents;
import com.valvivo.kindergaten.jxgd.bean.PublicAccount;
import com.valvivo.kindergaten.jxgd.bean.TopNew;
import com.valvivo.kindergaten.jxgd.bean.VersionInfo;
import com.valvivo.kindergaten.jxgd.bean.WebAlbum;
import com.valvivo.kindergaten.jxgd.bean.WebPhoto;
import com.valvivo.kindergaten.jxgd.bean.LuckyMoney;
import com.valvivo.kindergaten.jxgd.bean.RedBagPost;
import com.valvivo.kindergaten.jxgd.bean.RewardSummary;
import com.valvivo.kindergaten.jxgd.bean.WithdrawRecord;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.core.log.UtilsLog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用服务器接口：各模块的请求
 */
public class AppServer {

	private static AppServer mInstance;

	/**
	 * Created on the first call and reused afterwards, so every caller shares mAccountInfo.
	 */
	public static AppServer getInstance() {
		if (mInstance == null) {
			mInstance = new AppServer();
		}
		return mInstance;
	}

	/** 网关的回应：code、msg 与 data（JSON 文本；data 为字符串时即其值） */
	public interface OnSendRequestListener {
		void onSendRequest(int errcode, String errmsg, String data);
	}

	/** 分页请求的回应，另带请求的 nextid */
	public interface OnSendRequestListenerFriend {
		void onSendRequestfriend(int errcode, String errmsg, String data, int nextid);
	}

	/**
	 * One shared Gson instance handles all parsing.
	 */
	private static final Gson GSON = new Gson();
	private AccountInfo mAccountInfo;

	/** 当前账号：先取 AppContext 保存的账号，都没有时为一个空账号（uid 为 0） */
	public AccountInfo getAccountInfo() {
		// Once an account is cached it is returned without asking AppContext again;
		// setmAccountInfo is what replaces it.
		if (mAccountInfo == null) {
			mAccountInfo = AppContext.getInstance().getAccountInfo();
		}
		// Example: before any login both sources are empty, so a blank account is cached and kept
		// until setmAccountInfo runs.
		if (mAccountInfo == null) {
			mAccountInfo = new AccountInfo();
		}
		return mAccountInfo;
	}

	public void setmAccountInfo(AccountInfo accountInfo) {
		mAccountInfo = accountInfo;
		// Also handed to AppContext, which is the source getAccountInfo falls back to.
		AppContext.getInstance().setAccountInfo(accountInfo);
	}

	/** 以表单 POST 到 url，在主线程回调网关回应的 code、msg、data */
	public void sendVolleyRequestString(Map<String, String> params, String url, final OnSendRequestListener listener) {
		send(params, url, listener, null);
	}

	private void send(Map<String, String> params, final String url, final OnSendRequestListener listener,
			final OnSendRequestListenerFriend friendListener) {
		// The params map is copied, so later changes by the caller don't affect the request.
		com.valvivo.core.net.AppServer.getInstance(AppContext.getInstance()).sendLiteHttpRequestString(
				new HashMap<String, String>(params), url, new com.valvivo.core.net.OnSendRequestListener() {
					@Override
					public void onSendRequest(int code, String message, String data) {
						String msg = message;
						String body = null;
						int nextid = 0;
						// Core code 0 means the HTTP exchange succeeded. Only then is the body
						// parsed as the gateway envelope, and the envelope's own code replaces the
						// core code.
						if (code == 0) {
							try {
								JsonObject json = JsonParser.parseString(data).getAsJsonObject();
								code = json.get("code").getAsInt();
								// A missing or JSON-null msg becomes an empty string.
								msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "";
								JsonElement d = json.get("data");
								// String data loses its quotes, while objects and arrays stay as
								// JSON text. Example: {"code":0,"data":"abc"} gives body abc, and
								// {"code":0,"data":{"a":1},"nextid":20} gives body {"a":1}, an
								// empty msg and nextid 20.
								body = d == null || d.isJsonNull() ? null
										: d.isJsonPrimitive() ? d.getAsString() : d.toString();
								nextid = json.has("nextid") ? json.get("nextid").getAsInt() : 0;
							} catch (RuntimeException e) {
								code = -1;
								msg = "数据解析失败";
							}
						} else {
							// A transport failure is passed on with the core code unchanged, a
							// fixed message and null data.
							msg = "网络不给力，请稍后再试";
						}
						UtilsLog.i("AppServer", url + " -> " + code + " " + msg);
						// Each caller of send passes exactly one of the two listeners and leaves
						// the other null.
						if (listener != null) {
							listener.onSendRequest(code, msg, body);
						}
						if (friendListener != null) {
							friendListener.onSendRequestfriend(code, msg, body, nextid);
						}
					}
				});
	}

	/** 同上，回调时另带回应的 nextid（下一页的起点，0 为没有更多；回应没有时为 0） */
	public void sendVolleyRequestStringFriend(Map<String, String> params, String url, final OnSendRequestListenerFriend listener) {
		send(params, url, null, listener);
	}

	/**
	 * 主网关的接口 path（如 "user/login"）：回应成功时 data 解析为 type（为 null 时给 data 文本），
	 * 在主线程回调 listener(code, msg, obj)
	 */
	public void request(String path, Map<String, String> params, final Type type, final OnAppRequestListener listener) {
		sendVolleyRequestString(params, AppContext.getInstance().getMainGateWay() + path, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int errcode, String errmsg, String data) {
				Object obj = data;
				// data stays a raw String when the request failed, when no type is given or when
				// data is null, so listeners must cast to match.
				if (errcode == 0 && type != null && data != null) {
					obj = GSON.fromJson(data, type);
				}
				if (listener != null) {
					listener.onAppRequest(errcode, errmsg, obj);
				}
			}
		});
	}

	/**
	 * Arguments alternate key and value, so the array must have an even length and every key must
	 * be a String. Values go through String.valueOf, and null becomes empty: params("uid", 7,
	 * "code", null) gives uid=7 and an empty code. A repeated key keeps its last value.
	 */
	private static Map<String, String> params(Object... kv) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
		}
		return map;
	}

	/** 注册前检查手机号：未注册时 code 为 0 */
	public void checkPhone(String phone, OnAppRequestListener listener) {
		request("user/checkPhone", params("phone", phone), null, listener);
	}

	/** 注册：obj 为新账号 AccountInfo */
	public void register(String phone, String password, int role, String code, OnAppRequestListener listener) {
		request("user/register", params("phone", phone, "password", password, "role", role, "code", code),
				AccountInfo.class, listener);
	}

	/** 登录：成功后账号（带密码）成为当前账号，obj 为它 */
	public void loginNew(Context context, String account, final String password, String clientId,
			final OnAppRequestListener listener) {
		request("user/login", params("account", account, "password", password, "clientid", clientId, "client", "1"),
				AccountInfo.class, new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						// On success the entered password is copied onto the returned account
						// before that account becomes current.
						if (code == 0) {
							AccountInfo info = (AccountInfo) obj;
							info.setPassword(password);
							setmAccountInfo(info);
						}
						// listener is called unconditionally, so it must not be null.
						listener.onAppRequest(code, message, obj);
					}
				});
	}

	/** 按账号取绑定信息：obj 为 AccountCallBack */
	public void getUserInfoByAccount(String account, OnAppRequestListener listener) {
		request("user/getUserInfoByAccount", params("account", account), AccountCallBack.class, listener);
	}

	/** 给手机号下发验证码（验证码只发到手机，由 resetPassword 核对） */
	public void checkPhoneNew(int uid, String phone, OnAppRequestListener listener) {
		request("user/checkPhoneNew", params("uid", uid, "phone", phone), null, listener);
	}

	/** 忘记密码：凭下发到 phone 的验证码 phonecode 把其账号的密码重置为 password */
	public void resetPassword(String phone, String phonecode, String password, OnAppRequestListener listener) {
		request("user/resetPassword", params("phone", phone, "phonecode", phonecode, "password", password), null, listener);
	}

	/** 上报推送的 clientid */
	public void updateClientId(int uid, int relationship, String clientId, OnAppRequestListener listener) {
		request("user/updateClientId", params("uid", uid, "relationship", relationship, "clientid", clientId),
				null, listener);
	}

	/** 新消息（好友、公众号、系统）：obj 为 MessageNews */
	public void getNewMessage(int uid, int relationship, OnAppRequestListener listener) {
		request("msg/getNewMessage", params("uid", uid, "relationship", relationship), MessageNews.class, listener);
	}

	/** 把消息 pmids（逗号分隔）标为已读；status 0 聊天、1 公众号、2 系统 */
	public void updateMessageStatus(String pmids, int uid, int status, int relationship, OnAppRequestListener listener) {
		request("msg/updateMessageStatus", params("pmids", pmids, "uid", uid, "status", status, "relationship", relationship),
				null, listener);
	}

	/** 没有新消息时取会话的历史消息：obj 为 MessageNews */
	public void getConversationMessages(int uid, int relationship, OnAppRequestListener listener) {
		request("msg/getConversationMessages", params("uid", uid, "relationship", relationship), MessageNews.class, listener);
	}

	/** 首页头条：obj 为 List<TopNew> */
	public void getTopNews(String uid, String kid, String cid, String role, OnAppRequestListener listener) {
		request("pub/getTopNews", params("uid", uid, "kid", kid, "cid", cid, "role", role),
				new TypeToken<List<TopNew>>() {}.getType(), listener);
	}

	/** 最新版本：obj 为 VersionInfo */
	public void getVersionInfo(OnAppRequestListener listener) {
		// Sends client 1 together with the app's version name from AppUtils.
		request("pub/getVersionInfo", params("client", 1, "appver", AppUtils.getVersionName()), VersionInfo.class, listener);
	}

	/** 通讯录：obj 为 Contacts */
	public void getContacts(int uid, OnAppRequestListener listener) {
		request("contacts/getContacts", params("uid", uid), Contacts.class, listener);
	}

	/** 订阅（book 为 1）或取消订阅（0）公众号 */
	public void bookPublicAccount(int uid, int publicid, int book, OnAppRequestListener listener) {
		request("public/bookPublicAccount", params("uid", uid, "publicid", publicid, "book", book), null, listener);
	}

	/** 公众号列表：成功时换掉 AppContext 通讯录里的公众号，obj 为 List<PublicAccount> */
	public void getPublics(int uid, final OnAppRequestListener listener) {
		request("public/getPublics", params("uid", uid), new TypeToken<List<PublicAccount>>() {}.getType(),
				new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						// Only a successful, non-null list touches AppContext. The Contacts object
						// is fetched, its publics are replaced and it is stored back before the
						// caller's listener runs.
						if (code == 0 && obj != null) {
							List<PublicAccount> publics = (List<PublicAccount>) obj;
							Contacts contacts = AppContext.getInstance().getContacts();
							contacts.setPublics(publics);
							AppContext.getInstance().setContacts(contacts);
						}
						listener.onAppRequest(code, message, obj);
					}
				});
	}


	/** 网络相册的一页（api 由服务器在 PhotoEvents 中下发）：obj1 为 List<WebAlbum>，obj2 为 List<PhotoEvents>，nextid 为 0 时没有下一页 */
	public void getWebAlbum(String api, int nextid, OnWebPhotoListenerPage listener) {
		getWebPage(api, nextid, "albums", new TypeToken<List<WebAlbum>>() {}.getType(), listener);
	}

	/** 相册照片的一页：obj1 为 List<WebPhoto>，obj2 为 List<PhotoEvents>（add、del） */
	public void getWebPhoto(String api, int nextid, OnWebPhotoListenerPage listener) {
		getWebPage(api, nextid, "photos", new TypeToken<List<WebPhoto>>() {}.getType(), listener);
	}

	private void getWebPage(String api, int nextid, final String key, final Type type, final OnWebPhotoListenerPage listener) {
		// api is a complete address taken from PhotoEvents, not a gateway path, and albumParams
		// adds the uid.
		sendVolleyRequestString(albumParams("nextid", nextid), api, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String msg, String data) {
				Object list = null;
				Object events = null;
				int next = 0;
				if (code == 0 && data != null) {
					// Here data must be a JSON object that holds the list under key, an optional
					// events list and nextid. The envelope's nextid is not used, because this goes
					// through the plain listener.
					JsonObject json = JsonParser.parseString(data).getAsJsonObject();
					list = GSON.fromJson(json.get(key), type);
					// Without events, obj2 is null.
					if (json.has("events")) {
						events = GSON.fromJson(json.get("events"), new TypeToken<List<PhotoEvents>>() {}.getType());
					}
					next = json.get("nextid").getAsInt();
				}
				// Called on failure too, with null lists and next 0.
				listener.onAppRequestFriend(code, msg, list, events, next);
			}
		});
	}

	/** 创建相册（api 为列表下发的 add） */
	public void createWebAlbum(String api, String title, OnAppRequestListener listener) {
		sendAlbumForm(api, albumParams("title", title), listener);
	}

	/** 修改相册标题（api 为该相册的 update） */
	public void updateWebAlbumTitle(String api, String title, OnAppRequestListener listener) {
		sendAlbumForm(api, albumParams("title", title), listener);
	}

	/** 删除相册（api 为该相册的 del） */
	public void deleteWebAlbum(String api, String albumid, OnAppRequestListener listener) {
		sendAlbumForm(api, albumParams("albumid", albumid), listener);
	}

	/** 删除照片：ids 为逗号分隔的照片 id */
	public void deleteWebPhoto(String api, String ids, OnAppRequestListener listener) {
		sendAlbumForm(api, albumParams("ids", ids), listener);
	}

	/** 把已上传到又拍云的图片（逗号分隔的地址）加入相册，desc 为描述 */
	public void uploadWebPhoto(String api, String images, String desc, OnAppRequestListener listener) {
		sendAlbumForm(api, albumParams("images", images, "desc", desc), listener);
	}

	/** 带上当前账号 uid 的参数（相册、班级由 api 本身指明） */
	private Map<String, String> albumParams(Object... kv) {
		Map<String, String> map = params(kv);
		// uid is put last, so it overrides any uid given in kv.
		map.put("uid", String.valueOf(getAccountInfo().getUid()));
		return map;
	}

	private void sendAlbumForm(String api, Map<String, String> params, final OnAppRequestListener listener) {
		sendVolleyRequestString(params, api, new OnSendRequestListener() {
			@Override
			public void onSendRequest(int code, String msg, String data) {
				// data is passed on as raw text, and listener must not be null.
				listener.onAppRequest(code, msg, data);
			}
		});
	}

	/** 绘本课程（grade 1 小班、2 中班、3 大班），size 个一页，nextid 为 -1 时从头取：obj 为 List<BookCourse>，另带下一页的 nextid（0 为没有了） */
	public void getBookCourse(int grade, int nextid, int size, OnAppRequestListenerFriend listener) {
		requestPage("book/getBookCourse", params("grade", grade, "nextid", nextid, "size", size),
				new TypeToken<List<com.valvivo.kindergaten.jxgd.bean.BookCourse>>() {}.getType(), listener);
	}

	/** 评论阅读指导：filetype 1 文字、2 图片、3 视频、4 语音，fileurl 为上传后的地址 */
	public void bookReadguideCreatecomment(int readguideid, String contents, int filetype, String fileurl,
			String filelength, OnAppRequestListener listener) {
		request("book/readguideCreatecomment", params("uid", getAccountInfo().getUid(), "readguideid", readguideid,
				"contents", contents, "filetype", filetype, "fileurl", fileurl, "filelength", filelength), null, listener);
	}

	/** 故事列表：type 1 为全部故事，2 为 uid 收藏的故事；obj 为 List<Story>（iscollect 为 uid 是否收藏） */
	public void getStorysByType(int uid, int type, OnAppRequestListener listener) {
		request("story/getStorysByType", params("uid", uid, "type", type),
				new TypeToken<List<com.valvivo.kindergaten.jxgd.bean.Story>>() {
				}.getType(), listener);
	}

	/** 收藏故事（tag 1）或取消收藏（tag 0） */
	public void collectionStory(int uid, int storyid, int tag, OnAppRequestListener listener) {
		request("story/collectionStory", params("uid", uid, "storyid", storyid, "tag", tag), null, listener);
	}

	/** 记一次故事播放 */
	public void createPlay(int uid, int storyid, OnAppRequestListener listener) {
		request("story/createPlay", params("uid", uid, "storyid", storyid), null, listener);
	}

	/** 班级视频的一页：obj 为 List<VideoBean>，末参数为下一页的 nextid（0 为没有更多） */
	public void getVideos(int uid, int cid, int nextid, final OnAppRequestListenerFriend listener) {
		// Takes nextid from the envelope, unlike the album pages, which read it from inside data.
		sendVolleyRequestStringFriend(params("uid", uid, "cid", cid, "nextid", nextid),
				AppContext.getInstance().getMainGateWay() + "video/getVideos", new OnSendRequestListenerFriend() {
					@Override
					public void onSendRequestfriend(int code, String message, String data, int next) {
						List<com.valvivo.kindergaten.jxgd.bean.VideoBean> videos = null;
						if (code == 0 && data != null) {
							videos = GSON.fromJson(data, new TypeToken<List<com.valvivo.kindergaten.jxgd.bean.VideoBean>>() {
							}.getType());
						}
						// videos is null on failure or when there is no data; listener must not be
						// null.
						listener.onAppRequestFriend(code, message, videos, next);
					}
				});
	}

	/** 上传到七牛后登记班级视频：filename 为视频地址 */
	public void createVideo(int uid, int cid, String filename, String title, OnAppRequestListener listener) {
		request("video/createVideo", params("uid", uid, "cid", cid, "filename", filename, "title", title),
				com.valvivo.kindergaten.jxgd.bean.VideoBean.class, listener);
	}

	public void deleteVideo(int uid, int cid, String videoid, OnAppRequestListener listener) {
		request("video/deleteVideo", params("uid", uid, "cid", cid, "videoid", videoid), null, listener);
	}

	public void updateVideoTitle(int uid, int cid, String videoid, String title, OnAppRequestListener listener) {
		request("video/updateVideoTitle", params("uid", uid, "cid", cid, "videoid", videoid, "title", title),
				com.valvivo.kindergaten.jxgd.bean.VideoBean.class, listener);
	}

	/** CC视频的封面：obj 为图片地址 */
	public void getCCVideoThumbnail(String videoid, OnAppRequestListener listener) {
		request("video/getCCVideoThumbnail", params("videoid", videoid), null, listener);
	}

	/** 七牛上传凭证：obj 为 token */
	public void getQINIUToken(OnAppRequestListener listener) {
		// Sends the cached account's uid, which is 0 when no one is logged in.
		request("qiniu/getToken", params("uid", getAccountInfo().getUid()), null, listener);
	}

	/** 钱包汇总（余额、红包数、提示、提现账号、最低提现额）：obj 为 RewardSummary */
	public void getRewardSummary(int uid, int role, OnAppRequestListener listener) {
		request("reward/summary", params("uid", uid, "role", role), RewardSummary.class, listener);
	}

	/** 收到的红包，size 个一页，nextid 为 -1 时从头取：obj 为 List<LuckyMoney>，另带下一页的 nextid（0 为没有了） */
	public void getRewardHistory(int uid, int role, int size, int nextid, OnAppRequestListenerFriend listener) {
		requestPage("reward/history", params("uid", uid, "role", role, "size", size, "nextid", nextid),
				new TypeToken<List<LuckyMoney>>() {}.getType(), listener);
	}

	/** 提现记录，分页同上：obj 为 List<WithdrawRecord> */
	public void getExtractRecord(int uid, int role, int size, int nextid, OnAppRequestListenerFriend listener) {
		requestPage("reward/extractRecord", params("uid", uid, "role", role, "size", size, "nextid", nextid),
				new TypeToken<List<WithdrawRecord>>() {}.getType(), listener);
	}

	/** 申请提现（accounttype 1 为支付宝）：message 为服务器的答复 */
	public void submitExtractApply(int uid, int role, int accounttype, String account, String phone, String money,
			OnAppRequestListener listener) {
		request("reward/extractApply", params("uid", uid, "role", role, "accounttype", accounttype, "account", account,
				"phone", phone, "money", money), null, listener);
	}

	/** 参加红包活动：obj 为带 postid、price 的 HashMap */
	public void createEventPost(RedBagPost post, OnAppRequestListener listener) {
		// Every field of post is sent, and null strings become empty values through params.
		request("event/createPost", params("uid", getAccountInfo().getUid(), "eventid", post.getEventid(),
				"postid", post.getPostid(), "title", post.getTitle(), "content", post.getContent(), "type", post.getType(),
				"fileurl", post.getFileurl(), "filelength", post.getFilelength()),
				new TypeToken<HashMap<String, String>>() {}.getType(), listener);
	}

	/** 分页请求：data 解析为 type，另带回应的 nextid */
	private void requestPage(String path, Map<String, String> params, final Type type, final OnAppRequestListenerFriend listener) {
		sendVolleyRequestStringFriend(params, AppContext.getInstance().getMainGateWay() + path, new OnSendRequestListenerFriend() {
			@Override
			public void onSendRequestfriend(int code, String message, String data, int nextid) {
				// Parses only when code is 0 and data exists; otherwise obj is null. nextid comes
				// from the envelope as it is, and is 0 after a transport failure.
				listener.onAppRequestFriend(code, message, code == 0 && data != null ? GSON.fromJson(data, type) : null, nextid);
			}
		});
	}

	/** 上传错误日志文件（multipart，字段 file）：成功时 obj 为日志的地址 */
	public void uploadLogFile(int uid, String type, String appver, String clientid, File file,
			final OnAppRequestListener listener) {
		// Multipart because of the file part. This call doesn't go through send, so it parses the
		// envelope itself.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", String.valueOf(uid));
		params.addBodyParameter("type", type);
		params.addBodyParameter("appver", appver);
		params.addBodyParameter("clientid", clientid);
		params.addBodyParameter("file", file);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, AppContext.getInstance().getMainGateWay() + "log/uploadLogFile",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						int code = -1;
						String msg = "数据解析失败";
						String url = null;
						try {
							JsonObject json = JsonParser.parseString(responseInfo.result).getAsJsonObject();
							code = json.get("code").getAsInt();
							// Fields are read in the order code, msg, data. If msg is missing, the
							// parsed code is kept, msg stays the parse-failure text and url stays
							// null.
							msg = json.get("msg").getAsString();
							// data must be present; a JSON null gives a null url.
							url = json.get("data").isJsonNull() ? null : json.get("data").getAsString();
						} catch (RuntimeException e) {
							UtilsLog.e("AppServer", "uploadLogFile: " + e);
						}
						listener.onAppRequest(code, msg, url);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// HTTP failures map to code -1 with the same network message that send
						// uses.
						listener.onAppRequest(-1, "网络不给力，请稍后再试", null);
					}
				});
	}

}
