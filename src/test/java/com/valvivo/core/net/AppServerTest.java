/*
 * Robolectric tests that run AppServer against a local Backend. A form post reports its body with
 * code 0 or reports a failure code, and a download reports start, progress and end codes and
 * writes the file. Callbacks arrive asynchronously, so each step waits with TestSupport.waitFor
 * until a new result has been recorded.
 */
package com.valvivo.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvivo.kindergaten.jxgd.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

	/**
	 * Each callback adds one line, so the tests read results by index in the order they arrived.
	 */
	private final List<String> results = new ArrayList<String>();

	private void post(String url) throws Exception {
		// Counting the results before the request lets the wait end as soon as this request's
		// callback adds its line.
		final int before = results.size();
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("uid", "7");
		AppServer.getInstance(RuntimeEnvironment.getApplication()).sendLiteHttpRequestString(form, url,
				(code, message, data) -> results.add(code + " " + data));
		TestSupport.waitFor(() -> results.size() > before);
	}

	@Test
	public void postsFormAndReportsBodyOrFailureCode() throws Exception {
		Backend.start();
		post("http://gateway.example/log/uploadLogFile");
		assertEquals("0 {\"code\":1,\"msg\":\"日志文件为空\",\"data\":null}", results.get(0));
		post("http://gateway.example/no/such/path");
		// An unknown path is reported with code 115.
		assertTrue(results.get(1), results.get(1).startsWith("115 "));
		post("gateway.example/log/uploadLogFile");
		// A url without a scheme is reported with code 111.
		assertTrue(results.get(2), results.get(2).startsWith("111 "));
	}

	@Test
	public void downloadsFileWithProgress() throws Exception {
		byte[] content = new byte[3000];
		// 3000 bytes are stored, and the downloaded file's length is checked against that number
		// at the end.
		String url = Backend.start().store("media.example", "a.bin", content);
		File dst = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/a.bin");
		OnDownloadListener listener = new OnDownloadListener() {
			public void onDownloadStart(int code, String message) {
				results.add("" + code);
			}

			public void onDownloading(int code, String message, int process) {
				results.add(code + " " + process);
			}

			public void onDownloadEnd(int code, String message, String filePath) {
				results.add(code + " " + filePath);
			}

			public void onDownloadError(int code, String message) {
				results.add("" + code);
			}
		};
		AppServer.getInstance(RuntimeEnvironment.getApplication()).downloadFile(url, dst.getPath(), listener);
		TestSupport.waitFor(() -> results.contains("118 " + dst.getPath()));
		// The first callback must be the start code 116, and the one just before the end event
		// must be progress code 117 at 100.
		assertEquals("116", results.get(0));
		assertEquals("117 100", results.get(results.size() - 2));
		assertEquals(3000, Files.readAllBytes(dst.toPath()).length);
		// a folder where the file should go: the write fails
		AppServer.getInstance(RuntimeEnvironment.getApplication()).downloadFile(url, dst.getParent(), listener);
		// The failed write must report error code 119.
		TestSupport.waitFor(() -> results.contains("119"));
	}
}
