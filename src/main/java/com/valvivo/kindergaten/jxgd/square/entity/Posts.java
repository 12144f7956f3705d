/*
 * Data holder for one square post. It serves both a post being created, through the second
 * constructor with an explicit state, and one loaded with author, counts and flags, through the
 * third constructor. The comment list, like list and play flag are transient, so serializers that
 * honour the modifier skip them. No constructor sets iselite or url, so they stay 0 or null unless
 * filled otherwise.
 */
package com.valvivo.kindergaten.jxgd.square.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场帖子：file_type 1 文字 2 图片 3 视频 4 音频 5 网页链接
 */
public class Posts {

	private int postid;
	private int userid;
	private String headpic;
	private String nickname;
	private String title;
	private String theme;
	private String contents;
	private int file_type;
	private String file_url;
	private String file_length;
	private String addtime;
	private String updatetime;
	private int likecnt;
	private int commentcnt;
	private int istop;
	private int iselite;
	private int islike;
	private int iscollect;
	private int themeid;
	private String url;
	/** 1 待上传 2 可直接发布 */
	private int state;
	/**
	 * Transient flag changed only through setPlay.
	 */
	private transient boolean play;
	private transient ArrayList<Comment> commentArrayList;
	private transient ArrayList<Like> likeArrayList;

	public Posts() {
	}

	/**
	 * Constructor for a post to publish, with no postid, author name or counts yet.
	 */
	public Posts(int userid, String title, String contents, int file_type, String file_url, int themeid,
			String file_length, int state) {
		this.userid = userid;
		this.title = title;
		this.contents = contents;
		this.file_type = file_type;
		this.file_url = file_url;
		this.themeid = themeid;
		this.file_length = file_length;
		this.state = state;
	}

	public Posts(int postid, int userid, String headpic, String nickname, String title, String theme,
			String contents, int file_type, String file_url, String file_length, String addtime,
			String updatetime, int likecnt, int commentcnt, int istop, int islike, int iscollect, int themeid,
			ArrayList<Comment> commentArrayList, ArrayList<Like> likeArrayList) {
		// Loaded posts get state 0, which is outside the 1 and 2 codes used for new posts.
		this(userid, title, contents, file_type, file_url, themeid, file_length, 0);
		this.postid = postid;
		this.headpic = headpic;
		this.nickname = nickname;
		this.theme = theme;
		this.addtime = addtime;
		this.updatetime = updatetime;
		this.likecnt = likecnt;
		this.commentcnt = commentcnt;
		this.istop = istop;
		this.islike = islike;
		this.iscollect = iscollect;
		this.commentArrayList = commentArrayList;
		this.likeArrayList = likeArrayList;
	}

	/** 点赞状态取反，赞数随之增减 */
	public void isLike() {
		// Keeps likecnt in step with the flag: islike 0 with likecnt 4 becomes 1 and 5, and a
		// second call restores 0 and 4. Any nonzero islike counts as liked.
		if (islike == 0) {
			islike = 1;
			likecnt++;
		} else {
			islike = 0;
			likecnt--;
		}
	}

	/** 点赞用户id列表 */
	public List<Integer> getLikeUidList() {
		// Builds a new list on each call, empty rather than null when no like list was loaded, so
		// callers can test contains directly.
		List<Integer> list = new ArrayList<Integer>();
		if (likeArrayList != null) {
			for (Like like : likeArrayList) {
				list.add(like.getUserid());
			}
		}
		return list;
	}

	public int getPostid() {
		return postid;
	}

	public int getUserid() {
		return userid;
	}

	public String getHeadpic() {
		return headpic;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public int getFile_type() {
		return file_type;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public String getFile_length() {
		return file_length;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public int getLikecnt() {
		return likecnt;
	}

	public void setLikecnt(int likecnt) {
		this.likecnt = likecnt;
	}

	public int getCommentcnt() {
		return commentcnt;
	}

	public void setCommentcnt(int commentcnt) {
		this.commentcnt = commentcnt;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public int getIselite() {
		return iselite;
	}

	public int getIslike() {
		return islike;
	}

	public void setIslike(int islike) {
		this.islike = islike;
	}

	public int getIscollect() {
		return iscollect;
	}

	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}

	public int getThemeid() {
		return themeid;
	}

	public String getUrl() {
		return url;
	}

	public int getState() {
		return state;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}

	/**
	 * Null for posts built with the first two constructors.
	 */
	public ArrayList<Comment> getCommentArrayList() {
		return commentArrayList;
	}

	/**
	 * Null for posts built with the first two constructors.
	 */
	public ArrayList<Like> getLikeArrayList() {
		return likeArrayList;
	}
}
