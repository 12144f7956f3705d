// Stand-in for ShareSDK's OnekeyShare (share service, not rebuilt): holds the content, show() only logs it.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

	private String mTitle;
	private String mText;
	private String mUrl;

	/**
	 * This method and the setters with empty bodies drop their input in this stub; ShareSDK's
	 * OnekeyShare keeps those values for the share.
	 */
	public void setDialogMode() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		mText = text;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
	}

	public void show(Context context) {
		Log.i("OnekeyShare", "share: " + mTitle + " / " + mText + " / " + mUrl);
	}
}
