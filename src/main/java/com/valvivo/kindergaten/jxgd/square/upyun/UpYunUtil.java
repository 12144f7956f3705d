/*
 * Uploads one file per call to a fixed endpoint by form POST and reports only through EventBus.
 * Progress goes out as event 45 and failure as 46; on success the CDN URL goes out as 63 when
 * filetype is 4 and as 62 otherwise. For a batch of images, setImgListSize must run before the
 * first upload, so that progress is spread over the whole batch and count restarts at 0. Count
 * then rises on each image success and is read through getCount.
 */
package com.valvivo.kindergaten.jxgd.square.upyun;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.core.log.UtilsLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 广场文件上传到又拍云（表单上传）：图片成功发事件 62，音频成功发 63，进度 45，失败 46
 */
public class UpYunUtil {

	private static final String API_URL = "http://v0.api.upyun.example/square";
	private static final String CDN_HOST = "http://square-files.example";

	private int filetype;
	/** 已上传成功的图片张数，即下一张的序号 */
	private int count;
	private int imgListSize;

	public UpYunUtil(int filetype) {
		this.filetype = filetype;
	}

	public void setImgListSize() {
		imgListSize = AppContext.imgPathList.size();
		count = 0;
	}

	public int getCount() {
		return count;
	}

	public void upload(String path) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("policy", "square");
		params.addBodyParameter("signature", "");
		params.addBodyParameter("file", new File(path));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, API_URL, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Math.max avoids division by zero when the total is 0; 300 of 1200 bytes gives
				// 25. With 4 images and 1 done, the next line gives (100*1+25)/4 = 31.
				int one = (int) (100 * current / Math.max(total, 1));
				// 多图时进度按张数折算
				int progress = imgListSize > 0 ? (100 * count + one) / imgListSize : one;
				Map<Object, Object> params = new HashMap<Object, Object>();
				params.put("square_post_progress", progress);
				params.put("square_post_type", filetype);
				EventBus.getDefault().post(new AppEvent(45, params));
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String url;
				try {
					// The response's url field is a path appended to the CDN host. Bad JSON or a
					// missing field throws and goes to onFailure, so subscribers get event 46
					// instead.
					url = CDN_HOST + new JSONObject(info.result).getString("url");
				} catch (Exception e) {
					onFailure(null, e.getMessage());
					return;
				}
				Map<Object, Object> params = new HashMap<Object, Object>();
				// Filetype 4 takes the audio route; every other type takes the image route and
				// counts toward the batch.
				if (filetype == 4) {
					params.put("square_audio_upyun_url", url);
					EventBus.getDefault().post(new AppEvent(63, params));
				} else {
					// Count rises before event 62 is posted, so a handler that starts the next
					// upload sees the updated count.
					count++;
					params.put("square_image_upyun_urls", url);
					EventBus.getDefault().post(new AppEvent(62, params));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UtilsLog.e("UpYunUtil", "upload failed: " + msg);
				EventBus.getDefault().post(new AppEvent(46));
			}
		});
	}
}
