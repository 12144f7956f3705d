/*
 * Base class for the app's fragments. It offers helpers for starting activities with a slide-in
 * transition, toasts, a reusable loading dialog and tip dialog, alert dialogs and the soft
 * keyboard, and it passes progress dialogs on to a BaseActivity host. Many helpers first check
 * getActivity and do nothing while the fragment is detached, so late callbacks are dropped instead
 * of failing. The two dialogs are created on first use and then kept for the fragment's lifetime.
 */
package com.valvivo.kindergaten.jxgd.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.widget.LoadingDialog;
import com.valvivo.kindergaten.jxgd.widget.TipDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 各页面片段的基类：提示、加载框、对话框、软键盘
 */
public class BaseFragment extends Fragment {

	/**
	 * Taken from the AppContext singleton when the fragment object is constructed.
	 */
	protected AppContext appcontext = AppContext.getInstance();
	/**
	 * Created on the first showLoadingDialog and reused afterwards, so each fragment has at most
	 * one loading dialog.
	 */
	private LoadingDialog mLoadingDialog;
	private TipDialog mTipDialog;

	public void startAnimActivity(Class<?> cls) {
		startAnimActivity(cls, null);
	}

	/** 打开 cls（bundle 作为 extras），带滑入动画 */
	public void startAnimActivity(Class<?> cls, Bundle bundle) {
		// A detached fragment has no context to build the Intent from, so the call is dropped.
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startAnimActivity(intent);
	}

	/**
	 * Expects an attached fragment: startActivity runs without a check, and only the transition
	 * call tests getActivity.
	 */
	public void startAnimActivity(Intent intent) {
		startActivity(intent);
		if (getActivity() != null) {
			// Must follow startActivity, because the transition applies to the activity start just
			// requested.
			getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
		}
	}

	public void ShowToast(String text) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	/** 提示显示在屏幕高度的 numerator/denominator 处 */
	public void showPercentToast(String text, int numerator, int denominator) {
		if (getActivity() != null) {
			Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
			int height = getResources().getDisplayMetrics().heightPixels;
			// The offset is measured from the top. Example: height 1920 with numerator 1 and
			// denominator 3 gives 1920*1/3 = 640 px. Multiplying first keeps integer division from
			// turning 1/3 into 0. A denominator of 0 throws ArithmeticException.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, height * numerator / denominator);
			toast.show();
		}
	}

	public void showLoadingDialog(String message) {
		if (getActivity() == null) {
			return;
		}
		// Because the dialog is reused, a second call just replaces the message and shows it
		// again.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(getActivity());
		}
		mLoadingDialog.setMessage(message);
		mLoadingDialog.show();
	}

	public void cancelLoadingDialog() {
		// Does nothing if the dialog was never created or is already hidden.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Same effect as cancelLoadingDialog.
	 */
	public void cancelCircleLoadingDialog() {
		cancelLoadingDialog();
	}

	/**
	 * Dropped silently when the fragment is detached, so the Runnable may never run.
	 */
	public void runOnUiThread(Runnable action) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(action);
		}
	}

	public void showSoftInput(EditText editText) {
		// Focus comes first, since showSoftInput with SHOW_IMPLICIT acts on the focused view.
		editText.requestFocus();
		InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideSoftInput(EditText editText) {
		InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the EditText's window token, so it only works while that view is attached.
		manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * These overloads default the buttons to 确定 and 取消, and the cancel listener to null where it
	 * isn't given.
	 */
	public void showDialog(String title, String message, DialogInterface.OnClickListener ok) {
		showDialog(title, message, "确定", "取消", ok, null);
	}

	public void showDialog(String title, String message, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		showDialog(title, message, "确定", "取消", ok, cancel);
	}

	public void showDialog(String title, String message, String okText, DialogInterface.OnClickListener ok) {
		showDialog(title, message, okText, "取消", ok, null);
	}

	public void showDialog(String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		if (getActivity() != null) {
			// A null ok or cancel listener still gives a button that simply closes the dialog.
			new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(okText, ok)
					.setNegativeButton(cancelText, cancel).show();
		}
	}

	public void showDialogItems(CharSequence[] items, String title, DialogInterface.OnClickListener listener) {
		if (getActivity() != null) {
			// listener receives the index of the tapped item in its which argument.
			new AlertDialog.Builder(getActivity()).setTitle(title).setItems(items, listener).show();
		}
	}

	/** EventBus 的事件：子类覆盖来处理（注册与注销由子类自己做） */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AppEvent event) {
	}

	/** 本片段视图里的控件 */
	public View findViewById(int id) {
		// Returns null before the view is created or after it is destroyed, so callers must check
		// the result.
		return getView() == null ? null : getView().findViewById(id);
	}

	/** 提示框：1 加载中，2 网络异常，3 没有内容 */
	public void showTipDialog(int type) {
		if (getActivity() == null) {
			return;
		}
		if (mTipDialog == null) {
			mTipDialog = new TipDialog(getActivity());
		}
		// The same instance is used each time. show runs before setType, so the type is applied to
		// a dialog that is already showing.
		mTipDialog.show();
		mTipDialog.setType(type);
	}

	public void showProgressLoadingDialog() {
		// Only a BaseActivity host has these progress dialogs. With any other host, or none, these
		// three methods do nothing.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showProgressLoadingDialog(true);
		}
	}

	public void setLoadingProgress(int progress) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).setLoadingProgress(progress);
		}
	}

	public void cancelProgressLoadingDialog() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).cancelProgressLoadingDialog();
		}
	}
}
