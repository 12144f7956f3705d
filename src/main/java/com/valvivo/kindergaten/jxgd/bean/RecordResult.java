/*
 * Wraps the recording editor's result Intent; the EditorResult base class does all of the reading.
 */
package com.valvivo.kindergaten.jxgd.bean;

import android.content.Intent;

import com.duanqu.qupai.editor.EditorResult;

/**
 * 视频录制的结果：路径、缩略图、时长
 */
public class RecordResult extends EditorResult {

	public RecordResult(Intent data) {
		super(data);
	}
}
