/*
 * Base class for the app's screens. It registers each activity with AppManager on creation and
 * offers helpers for starting activities, toasts, a loading dialog, a horizontal progress dialog,
 * alert dialogs and hiding the keyboard. A dialog is shown only while the activity is not
 * finishing, since showing a window for a closing activity can fail. The loading and progress
 * dialogs are built on first use and reused afterwards, so their message and cancel listener carry
 * over between calls.
 */
package com.valvivo.kindergaten.jxgd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.widget.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 各界面的基类：入栈出栈、提示、加载框、对话框
 */
public class BaseActivity extends FragmentActivity {

	/** 最近一次 showDialog/showDialogs/showDialogItems 显示的对话框 */
	protected AlertDialog alertDialog;
	/**
	 * Created on the first showLoadingDialog and reused after that; only its message changes
	 * between calls.
	 */
	private LoadingDialog mLoadingDialog;
	/**
	 * Created on the first showProgressLoadingDialog. A cancel listener set on it stays attached
	 * for later shows.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushes this activity onto the shared stack. Subclasses that call finishActivity(this) in
		// onDestroy take it off again.
		AppManager.getAppManager().addActivity(this);
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	/** 打开 cls，bundle 作为 extras */
	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			// With a null bundle, cls starts with no extras.
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showCenterToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 提示显示在屏幕高度的 numerator/denominator 处 */
	public void showPercentToast(String text, int numerator, int denominator) {
		showPercentToast(this, text, numerator, denominator);
	}

	static void showPercentToast(Context context, String text, int numerator, int denominator) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// The y offset is measured from the top. With 6 and 19 on a 1900-pixel screen, 1900*6/19
		// puts the toast 600 pixels down. A zero denominator throws ArithmeticException.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, height * numerator / denominator);
		toast.show();
	}

	public void showLoadingDialog(String message) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		// The message is set on every call, even when the activity is finishing and the dialog is
		// not shown.
		mLoadingDialog.setMessage(message);
		if (!isFinishing()) {
			mLoadingDialog.show();
		}
	}

	public void cancelLoadingDialog() {
		// Does nothing if the dialog was never created or is not showing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/** 带进度（0~100）的加载框 */
	public void showProgressLoadingDialog(boolean cancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage("正在上传...");
			mProgressDialog.setMax(100);
			// 取消按钮：调用 setProgressLoadingCancelListener 设下的取消监听
			mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		// cancelable controls the back key only; touching outside never closes this dialog.
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Progress restarts at 0 on every show, because the same dialog object is reused.
		mProgressDialog.setProgress(0);
		if (!isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void setLoadingProgress(int progress) {
		if (mProgressDialog != null) {
			// Ignored until the dialog exists. Values use the 0 to 100 scale set by setMax.
			mProgressDialog.setProgress(progress);
		}
	}

	public void setProgressLoadingCancelListener(DialogInterface.OnCancelListener listener) {
		// Has no effect before the first showProgressLoadingDialog, because the dialog does not
		// exist yet.
		if (mProgressDialog != null) {
			mProgressDialog.setOnCancelListener(listener);
		}
	}

	public void dismissProgressLoadingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// dismiss closes the dialog without firing the cancel listener, unlike
			// cancelProgressLoadingDialog.
			mProgressDialog.dismiss();
		}
	}

	/** 取消进度框（会调用取消监听） */
	public void cancelProgressLoadingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

	public void hideSoftInputView() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if (manager != null && focus != null) {
			manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private AlertDialog show(AlertDialog.Builder builder) {
		// The new dialog is stored in alertDialog even when it is not shown.
		alertDialog = builder.create();
		if (!isFinishing()) {
			alertDialog.show();
		}
		return alertDialog;
	}

	public void showDialog(String title, String message, DialogInterface.OnClickListener ok) {
		// The cancel button gets a null listener, so pressing it just closes the dialog.
		showDialog(title, message, "确定", "取消", ok, null);
	}

	public void showDialog(String message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		showDialog("提示", message, "确定", "取消", ok, cancel);
	}

	public void showDialog(String title, View view, DialogInterface.OnClickListener ok) {
		show(new AlertDialog.Builder(this).setTitle(title).setView(view).setPositiveButton("确定", ok)
				.setNegativeButton("取消", null));
	}

	public void showDialog(String title, String message, String okText, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		showDialog(title, message, okText, "取消", ok, cancel);
	}

	public void showDialog(String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		show(new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(okText, ok)
				.setNegativeButton(cancelText, cancel));
	}

	/**
	 * 带输入视图的对话框；确定按钮不自动关闭对话框（由 ok 决定何时 dismiss），cancelable 为能否按返回键关闭
	 */
	public void showDialogs(String title, View view, final DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel, boolean cancelable) {
		// The positive button is built with no listener and replaced below, so a click does not
		// close the dialog by itself.
		final AlertDialog dialog = show(new AlertDialog.Builder(this).setTitle(title).setView(view)
				.setPositiveButton("确定", null).setNegativeButton("取消", cancel).setCancelable(cancelable));
		// getButton returns a button only after show. When the activity was finishing and the
		// dialog never appeared, the replacement is skipped.
		if (dialog.isShowing()) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ok receives the dialog and has to dismiss it itself, for example once the
					// input in view is valid.
					ok.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
		}
	}

	public void showDialogItems(CharSequence[] items, String title, DialogInterface.OnClickListener listener) {
		// Picking an item calls listener with the item's index as which, then closes the dialog.
		show(new AlertDialog.Builder(this).setTitle(title).setItems(items, listener));
	}

	public void startAnimActivity(Class<?> cls) {
		// Same as openActivity; no transition is added in the three startAnimActivity methods.
		openActivity(cls, null);
	}

	public void startAnimActivity(Class<?> cls, Bundle bundle) {
		openActivity(cls, bundle);
	}

	public void startAnimActivity(Intent intent) {
		startActivity(intent);
	}

	/** 取消上传的确认框 */
	public void showCancelUploadDialog(String message, String okText, String cancelText,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		// Like showDialog, but with no title.
		show(new AlertDialog.Builder(this).setMessage(message).setPositiveButton(okText, ok)
				.setNegativeButton(cancelText, cancel));
	}

	/** EventBus 的事件：子类覆盖来处理（注册与注销由子类自己做） */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AppEvent event) {
	}
}
