/*
 * Asks the server for H5 update info for one module. It builds a form of account, device, app
 * version and signature fields, logs it, and sends it to the main gateway's pub/geth5update
 * endpoint. The reply is parsed into a version-and-URL entity and handed back through the
 * listener.
 */
package com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager.loading;

import com.google.gson.Gson;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.net.OnSendRequestListener;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager.entity.VersionInfoEntity;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.core.log.UtilsLog;

import java.util.HashMap;

public class LoadingViewModel {

	private static String TAG = LoadingViewModel.class.getSimpleName();

	/**
	 * Returns at once; the result arrives later on the listener, which may be null.
	 */
	public static void geth5update(String module, final OnAppRequestListener listener) {

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		AccountInfo acountInfo = AppServer.getInstance().getAccountInfo();
		// Ids become strings by concatenation, so this same uid text feeds both the uid field and
		// the signature below.
		String uid = acountInfo.getUid() + "";
		String cid = acountInfo.getCid() + "";
		paramsMap.put("uid", uid);
		paramsMap.put("cid", cid);
		// Milliseconds since the epoch, taken when the call is made.
		String time = System.currentTimeMillis() + "";
		paramsMap.put("time", time);
		String token = "token";
		paramsMap.put("token", token);
		String deviceid = AppUtils.getDeviceId(AppContext.getInstance());
		paramsMap.put("deviceid", deviceid);
		String appver = AppUtils.getVersionName();
		paramsMap.put("appver", appver);
		paramsMap.put("client", "1");
		paramsMap.put("module", module);
		paramsMap.put("timestamp", "SIGNING_SALT_PLACEHOLDER");

		// request signature: MD5 of uid followed by the shared salt
		StringBuffer sb = new StringBuffer();
		sb.append(uid).append("SIGNING_SALT_PLACEHOLDER");
		String key = AppUtils.Md5(sb.toString());
		paramsMap.put("key", key);

		String apiName = "pub/geth5update";
		String MianGateWay = AppContext.getInstance().getMainGateWay();
		// The gateway and API name are joined with no separator added.
		String mainUrl2 = MianGateWay + apiName;

		com.valvivo.core.net.AppServer.interfaceLog(paramsMap, mainUrl2);

		com.valvivo.core.net.AppServer.getInstance(AppContext.getInstance()).sendLiteHttpRequestString(paramsMap, mainUrl2, new OnSendRequestListener() {

			@Override
			public void onSendRequest(int function, String resultCode, String jsonData) {

				Object ob = null;

				// A function code of 0 counts as success; any other value leaves the result null.
				if (function == 0) {

					UtilsLog.e(TAG, "geth5update success");
					Gson gson = new Gson();
					// Gson fills version and url by matching JSON field names, and a missing field
					// keeps its default of 0 or null.
					VersionInfoEntity versionInfoEntity = gson.fromJson(jsonData, VersionInfoEntity.class);
					ob = versionInfoEntity;
				} else {

					UtilsLog.e(TAG, "geth5update fail");
				}
				
				// The listener gets the codes on both paths, with the entity only on success.
				if(listener!=null){
					listener.onAppRequest(function, resultCode, ob);
				}
				

			}
		});

	}

}
