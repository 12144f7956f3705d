/*
 * Image picker. On creation it searches the public DCIM and Pictures folders recursively for jpg,
 * jpeg and png files, sorts them newest first and shows them in a grid. Taps go to the adapter's
 * setCheck. Upload reads the selection from AppContext.checkList and wraps each path in a Photo.
 * For typefrom 10 it sends them, with the description, to CommonWebPhotoActivity. In every upload
 * case the shared list is then cleared and the screen closes.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.adapter.ImagesAdapter;
import com.valvivo.kindergaten.jxgd.bean.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图库：列出手机里的图片（DCIM、Pictures），多选后连同描述交回调用的页面。
 * typefrom 为 "10" 时回到班级相册（CommonWebPhotoActivity 的 onNewIntent，from_type uploadWebPhoto）。
 */
public class GalleryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImagesAdapter adapter;
	private EditText descEt;
	/**
	 * Filled by collect in onCreate and sorted before the adapter receives it.
	 */
	private final List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		((TextView) findViewById(R.id.header_title)).setText("选择图片");
		TextView right = (TextView) findViewById(R.id.right_tv);
		right.setText("上传");
		right.setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
		descEt = (EditText) findViewById(R.id.gallery_desc);
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Collections.sort(paths, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Comparing b before a orders by descending modification time, newest first.
				// lastModified is read from disk on each comparison.
				return Long.compare(new File(b).lastModified(), new File(a).lastModified());
			}
		});
		GridView grid = (GridView) findViewById(R.id.gallery_grid);
		adapter = new ImagesAdapter(this, paths);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	private void collect(File dir) {
		// A null dir, or a folder that listFiles cannot read, returns null and is skipped.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Lower-casing makes the extension test ignore case, so IMG.JPG matches too.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				collect(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				paths.add(f.getAbsolutePath());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setCheck(position, view);
	}

	@Override
	public void onClick(View v) {
		// Any other click, namely the back button, closes the screen and leaves checkList as it
		// was.
		if (v.getId() != R.id.right_tv) {
			finish();
			return;
		}
		// With nothing selected the screen stays open and shows a prompt.
		if (AppContext.checkList.isEmpty()) {
			Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<Photo> photoList = new ArrayList<Photo>();
		for (String path : AppContext.checkList) {
			photoList.add(new Photo(path));
		}
		// Any other typefrom skips the hand-off; the selection is still cleared and the screen
		// closes.
		if ("10".equals(getIntent().getStringExtra("typefrom"))) {
			Intent intent = new Intent(this, CommonWebPhotoActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to the existing CommonWebPhotoActivity, which gets
			// this intent in onNewIntent instead of being created again.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("from_type", "uploadWebPhoto");
			intent.putParcelableArrayListExtra("photoList", photoList);
			intent.putExtra("upload_desc", descEt.getText().toString());
			startActivity(intent);
		}
		// Cleared after the paths are copied into photoList, so the next gallery visit starts with
		// nothing selected.
		AppContext.checkList.clear();
		finish();
	}
}
