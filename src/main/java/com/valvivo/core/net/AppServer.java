/*
 * Sends form-encoded POST requests and downloads files through one shared LiteHttp client,
 * reporting results to listener callbacks. getInstance must be called first, because it creates
 * both the singleton and the static client that sendLiteHttpRequestString and downloadFile use. A
 * POST runs on an asynchronous executor: success passes code 0 with the body string, and failures
 * are mapped to codes 111 to 115 by exception kind. A download runs on a new thread, streams the
 * body to the destination path, and reports start, progress, end or error with codes 116 to 119.
 */
package com.valvivo.core.net;

import android.content.Context;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.parser.DataParser;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpExceptionHandler;
import com.litesuits.http.response.handler.HttpResponseHandler;
import com.valvivo.core.log.UtilsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class AppServer {

	private static AppServer mInstance = null;
	/**
	 * Created lazily in getInstance and shared by every request and download.
	 */
	private static LiteHttpClient liteclient = null;
	
	/**
	 * The context is used only when the client is first created, and later calls ignore it.
	 */
	public static AppServer getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new AppServer();
		}
		//如果为空，就新建一个
		if (liteclient == null){
			liteclient = LiteHttpClient.newApacheHttpClient(context);
		}
		return mInstance;
	}
	
	private AppServer() {
		
	}
	
	/**
	 * Builds "url?k=v&" from the map in key-set order and logs it. For example, {a=1} with "u"
	 * gives "u?a=1&", with a trailing '&' and values not URL-encoded.
	 */
	public static void interfaceLog(HashMap<String, String> params, String url) {
		Set<String> keyset = params.keySet();
		String s = url+ "?";
		for (String k : keyset) {
			s += k+"="+params.get(k)+"&";
		}
		UtilsLog.e("AppServer", s);
	}
	
	/**
	 * Each map entry becomes one form field in the POST body. A null listener means results are
	 * simply dropped.
	 */
	public void sendLiteHttpRequestString(HashMap<String, String> map, String url, final OnSendRequestListener listener) {
		final long start1=System.currentTimeMillis();
		
		// A new executor is created for each call over the same shared client.
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(liteclient);
		Request req = new Request(url);
		System.out.println("url----"+url);
		req.setMethod(HttpMethod.Post);  // 更改请求方法。
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			NameValuePair nv = new NameValuePair(entry.getKey(), entry.getValue());
			pList.add(nv);
		}
		System.out.println("url----"+url+"??"+pList.toString());
		req.setHttpBody(new UrlEncodedFormBody(pList));
		asyncExcutor.execute(req, new HttpResponseHandler() {
			
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				final long end1=System.currentTimeMillis();
				System.out.println("使用litehttp共用时间　"+(end1-start1)+"ms");
				// Success is signalled by code 0 and an empty message, with the body text as data.
				int code = 0;
				String message = "";
				if (listener != null) {
					listener.onSendRequest(code, message, res.getString());
				}
			}
			
			@Override
			protected void onFailure(Response res, HttpException e) {
				// The response text is captured once, so each failure callback passes the same
				// string.
				final String ress = res.toString();
				// handleException dispatches on the exception's type to one of the three overrides
				// below.
				new HttpExceptionHandler() {

					@Override
					protected void onClientException(HttpClientException e, HttpClientException.ClientException type) {
						if (listener != null) {
							listener.onSendRequest(111, ""+e, ress);
						}
					}

					@Override
					protected void onNetException(HttpNetException e, HttpNetException.NetException type) {
						// Network error maps to 112, unreachable to 113, and disabled network to
						// 114.
						if (type==HttpNetException.NetException.NetworkError) {
							if (listener != null) {
								listener.onSendRequest(112, ""+e, ress);
							}
						} else if(type==HttpNetException.NetException.UnReachable) {
							if (listener != null) {
								listener.onSendRequest(113, ""+e, ress);
							}
						} else if (type==HttpNetException.NetException.NetworkDisabled) {
							if (listener != null) {
								listener.onSendRequest(114, ""+e, ress);
							}
						}

					}

					@Override
					protected void onServerException(HttpServerException e, HttpServerException.ServerException type, HttpStatus status) {
						if (listener != null) {
							listener.onSendRequest(115, ""+e.toString(), ress);
						}

					}
					
				}.handleException(e);
			}
			
		});
	}

	// 下载文件
	public void downloadFile(final String url, final String dst, final OnDownloadListener listener) {
		// Missing parent directories are created on the caller's thread before the download thread
		// starts.
		File file = new File(dst);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// The client call blocks, so it runs on its own thread, and all download callbacks arrive
		// on that thread.
		new Thread() {
			public void run() {
				liteclient.execute(url, new DataParser<File>() {

					@Override
					protected File parseData(InputStream is, long contentLength, String charset) {
						OutputStream outputStream = null;
						try {
							outputStream = new FileOutputStream(dst);
							// The read buffer holds 512,000 bytes.
							byte[] bytes = new byte[512 * 1000];
							int len = -1;
							int total = 0;
							if (listener != null) {
								listener.onDownloadStart(116, "文件开始下载");
							}
							while((len = is.read(bytes)) != -1) {
								outputStream.write(bytes, 0, len);
								total += len;
								// Percent of contentLength read so far; 250 of 1000 bytes gives
								// 25. Total is widened to long so total*100 cannot overflow int.
								// An unknown or zero length reports 0.
								int process = contentLength > 0 ? (int) (total * 100L / contentLength) : 0;
								if (listener != null) {
									listener.onDownloading(117, "文件进度", process);
								}
							}
							// The file is flushed before onDownloadEnd, so the reported path
							// already holds the full body.
							outputStream.flush();
							if (listener != null) {
								listener.onDownloadEnd(118, "文件下载成功", dst);
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onDownloadError(119, "文件下载失败:"+e.getMessage());
							}
						} finally {
							if (outputStream != null) {
								try {
									outputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// The parse result is always null, so the file path reaches callers only
						// through onDownloadEnd.
						return null;
					}
				}, HttpMethod.Get);;
			}
		}.start();
	}
}
