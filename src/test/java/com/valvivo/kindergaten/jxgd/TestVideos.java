package com.valvivo.kindergaten.jxgd;

import static org.junit.Assert.assertEquals;

import java.io.File;

/** Makes small test videos with the system's ffmpeg. */
public class TestVideos {

	public static File make(File out, int width, int height, int seconds) throws Exception {
		out.getParentFile().mkdirs();
		Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
				"testsrc=size=" + width + "x" + height + ":rate=10", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", out.getPath())
				.inheritIO().start();
		assertEquals(0, p.waitFor());
		return out;
	}
}
