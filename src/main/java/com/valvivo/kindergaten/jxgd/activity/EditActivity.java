/*
 * Single-field text editor. It fills an EditText from the intent, switching to digits on request.
 * On save it returns the trimmed text and the caller's clickposition with result code 6. The back
 * button just closes the screen.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;

/**
 * 编辑一段文字（标题等）：传入 text、title、intputtype、clickposition，
 * 保存时以 resultCode 6 返回 edittext 与原样的 clickposition
 */
public class EditActivity extends Activity implements View.OnClickListener {

	public static final int RESULT_EDIT = 6;

	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		Intent intent = getIntent();
		TextView title = (TextView) findViewById(R.id.header_title);
		ImageView left = (ImageView) findViewById(R.id.left_btn);
		TextView right = (TextView) findViewById(R.id.right_tv);
		mEditText = (EditText) findViewById(R.id.edit_text);
		title.setText(intent.getStringExtra("title"));
		right.setText("保存");
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		// Only the exact value intputtype_number switches to digits; any other value keeps the
		// layout's input type.
		if ("intputtype_number".equals(intent.getStringExtra("intputtype"))) {
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		String text = intent.getStringExtra("text");
		mEditText.setText(text == null ? "" : text);
		// Puts the cursor at the end of the prefilled text.
		mEditText.setSelection(mEditText.getText().length());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_tv) {
			Intent data = new Intent();
			data.putExtra("edittext", mEditText.getText().toString().trim());
			// clickposition is passed back unchanged so the caller can tell which entry was
			// edited; a missing extra comes back as 0.
			data.putExtra("clickposition", getIntent().getIntExtra("clickposition", 0));
			setResult(RESULT_EDIT, data);
		}
		// Both buttons finish. Back never calls setResult, so the caller gets RESULT_CANCELED.
		finish();
	}
}
