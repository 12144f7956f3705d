/*
 * Dialog that shows the dialog_loading layout with an optional message line; touching outside the
 * dialog does not dismiss it.
 */
package com.valvivo.kindergaten.jxgd.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;

/**
 * 加载中对话框：转圈与一行提示
 */
public class LoadingDialog extends Dialog {

	private TextView mMessage;

	public LoadingDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_loading);
		mMessage = (TextView) findViewById(R.id.tv_loading_msg);
		setCanceledOnTouchOutside(false);
	}

	public LoadingDialog(Context context, String message) {
		this(context);
		setMessage(message);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
		// A null or empty message sets the text view to GONE, so it takes up no space in the
		// dialog.
		mMessage.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
