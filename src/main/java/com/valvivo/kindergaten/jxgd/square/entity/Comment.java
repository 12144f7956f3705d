/*
 * Data holder for one comment on a post: who wrote it, who it answers, its text, and an optional
 * attached file described by type, URL and length strings. The file fields are set only through
 * setters.
 */
package com.valvivo.kindergaten.jxgd.square.entity;

/**
 * 帖子评论；touserid 为 0 时是对帖子本身的评论
 */
public class Comment {

	private int commentid;
	private String contents;
	private int userid;
	/**
	 * When nonzero, this is the id of the user being answered, paired with tonickname.
	 */
	private int touserid;
	private String adddate;
	private String nickname;
	private String headpic;
	private String tonickname;
	private String file_type;
	private String file_url;
	private String file_length;

	/**
	 * Builds a comment to submit; fields the server assigns, such as commentid, adddate, names and
	 * headpic, stay 0 or null.
	 */
	public Comment(int userid, int touserid, String contents) {
		this.userid = userid;
		this.touserid = touserid;
		this.contents = contents;
	}

	/**
	 * Builds a comment as received, delegating the three shared fields to the other constructor.
	 */
	public Comment(int commentid, String contents, int userid, int touserid, String adddate, String nickname,
			String headpic, String tonickname) {
		this(userid, touserid, contents);
		this.commentid = commentid;
		this.adddate = adddate;
		this.nickname = nickname;
		this.headpic = headpic;
		this.tonickname = tonickname;
	}

	public int getCommentid() {
		return commentid;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public int getUserid() {
		return userid;
	}

	public int getTouserid() {
		return touserid;
	}

	public String getAdddate() {
		return adddate;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadpic() {
		return headpic;
	}

	public String getTonickname() {
		return tonickname;
	}

	public void setTonickname(String tonickname) {
		this.tonickname = tonickname;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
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

	public void setFile_length(String file_length) {
		this.file_length = file_length;
	}
}
