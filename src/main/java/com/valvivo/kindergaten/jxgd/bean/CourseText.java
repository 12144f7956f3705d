/*
 * Immutable segment of a course guide: type and content are set once in the constructor and only
 * read back.
 */
package com.valvivo.kindergaten.jxgd.bean;

/**
 * 绘本课程指导的一段：type 为 title、text、index 或 image，content 为该段的文字（图片为地址）
 */
public class CourseText {

	private String type;
	private String content;

	public CourseText(String type, String content) {
		this.type = type;
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
