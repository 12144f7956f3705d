package com.valvivo.kindergaten.jxgd.square.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;
import com.valvivo.kindergaten.jxgd.activity.CommonBrowser;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.core.log.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebViewUtil {
	

	private HashMap<Long, WebView> webViewMap;
	
	private static WebViewUtil webViewUtil;
	
	private WebViewUtil()
	{
		webViewMap = new HashMap<Long, WebView>();
	}
	
	/**
	 * Lazy creation with no locking, so only calls from one thread are sure to get a single
	 * instance.
	 */
	public static WebViewUtil getInstance()
	{
		if(webViewUtil == null)
		{
			webViewUtil = new WebViewUtil();
		}
		
		return webViewUtil;
	}
	
	public long registWebview(WebView view)
	{
		// The key is the current time in milliseconds, moved on past any key still in use, so two
		// views registered in the same millisecond get keys of their own.
		long key = System.currentTimeMillis();
		while (this.webViewMap.containsKey(key)) {
			key++;
		}
		this.webViewMap.put(key, view);
		UtilsLog.e("WebViewUtil", "registWebview " + key);
		return key;
	}
	
	public void unRegistWebview(long key)
	{
		UtilsLog.e("WebViewUtil", "unRegistWebview " + key);
		this.webViewMap.remove(key);
	}
	
	// Replaces [name] and {name} placeholders with the given params, then the client, app version and uid
	public String handleUrl(String url, Map<String, String> params)
	{
		String newUrl = url;
		Log.e("handleUrl", "oldUrl = " + newUrl);
		if (params != null) {

			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = params.get(key);
				// Params are applied before the built-in tokens, so a param named client, appver
				// or uid wins over the defaults. A null value throws in replace.
				newUrl = newUrl.replace("[" + key + "]", value).replace(
						"{" + key + "}", value);
			}
		}

		// Every placeholder is written in both bracket forms, so each token is replaced twice.
		newUrl = newUrl.replace("{client}", "1").replace("[client]", "1")
				.replace("{appver}", AppUtils.getVersionName())
				.replace("[appver]", AppUtils.getVersionName())
				.replace("{uid}", AppServer.getInstance().getAccountInfo().getUid() + "")
				.replace("[uid]",	AppServer.getInstance().getAccountInfo().getUid() + "");
		Log.e("handleUrl", "newUrl = " + newUrl);
		return newUrl;
	}
	
	public void openWebBrowser(Context context, String oldurl, Map<String, String> params)
	{
		String url = handleUrl(oldurl, params);
		Intent intent = new Intent(context, CommonBrowser.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value)
	{
		// Backslashes are escaped first; doing it later would double the backslashes added for
		// quotes and newlines. A null value becomes the text "null".
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Builds "javascript:name('a','b')" with every argument escaped and single-quoted; an empty
	 * list gives "name()". A key never registered, or already removed by the time the call runs,
	 * has no view to call, so nothing is done.
	 */
	private void JSCallBack(final long key, String functionName, List<String> params)
	{
		final StringBuilder js = new StringBuilder("javascript:"+functionName+"(");
		for(int i = 0; i < params.size(); i++)
		{
			js.append("'" + escapeJs(params.get(i)) + "'");
			if(i != params.size() - 1)
			{
				js.append(",");
			}
		}
		js.append(")");
		Log.e("JSCallBack", js.toString());
		// loadUrl must run on the view's own thread, so the call is posted; the view is looked up
		// again when the runnable runs.
		WebView view = webViewMap.get(key);
		if (view == null) {
			return;
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				WebView view = webViewMap.get(key);
				if (view != null) {
					view.loadUrl(js.toString());
				}
			}
		});
	}
	
	public void handleAddExtBooks(long key, String uid, String tagid)
	{
		String functionName = "handleAddExtBooks";
		List<String> list = new ArrayList<String>();
		list.add(tagid);
		list.add(uid);
		JSCallBack(key, functionName, list);
	}

	public void handleCommentBook(long key)
	{
		String functionName = "handleCommentBook";
		List<String> list = new ArrayList<String>();
		JSCallBack(key, functionName, list);
	}
}
