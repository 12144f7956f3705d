package com.valvivo.kindergaten.jxgd;

import static org.junit.Assert.assertEquals;

import java.io.File;

/** Makes small test videos with the system's ffmpeg. */
public class TestVideos {

	/**
	 * Defaults to 25 frames a second.
	 */
	public static File make(File out, int width, int height, int seconds) throws Exception {
		return make(out, width, height, seconds, 25);
	}

	/** a moving test picture (MPEG-4, about 0.6 MB a second at 640x480 and 25 frames) with noise for sound */
	public static File make(File out, int width, int height, int seconds, int fps) throws Exception {
		// ffmpeg does not create missing folders.
		out.getParentFile().mkdirs();
		// -y overwrites an old file, and -t cuts the endless test source to the asked length.
		// Failing to find ffmpeg on the PATH throws from start().
		Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc2=size=" + width + "x" + height + ":rate=" + fps,
				"-f", "lavfi", "-i", "anoisesrc=d=" + seconds, "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p",
				"-c:v", "mpeg4", "-q:v", "2", out.getPath()).inheritIO().start();
		// A non-zero exit fails the test, and inheritIO has already printed ffmpeg's errors.
		assertEquals(0, p.waitFor());
		return out;
	}
}
