/*
 * Checked exception for form-upload setup failures, such as a missing save key or bucket,
 * optionally wrapping the underlying cause.
 */
package com.valvivo.kindergaten.jxgd.upyun;

/**
 * 又拍云表单上传出错（策略无法生成等）
 */
public class UpYunException extends Exception {

	public UpYunException(String message) {
		super(message);
	}

	public UpYunException(String message, Throwable cause) {
		super(message, cause);
	}
}
