package com.valvivo.kindergaten.jxgd;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 主界面：底部两个页签，首页与广场
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
