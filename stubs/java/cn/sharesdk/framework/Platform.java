// Stand-in for ShareSDK's Platform (share service, not rebuilt): a share target and its parameters.
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	public static class ShareParams {

		/**
		 * Ignored here, whereas ShareSDK's ShareParams keeps it for the share.
		 */
		public void setImageUrl(String imageUrl) {
		}
	}
}
