// Stand-in for ShareSDK: a share platform and the parameters handed to it. The stand-in has no
// platforms to post to, so the parameters are not kept.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;

	public abstract String getName();

	public static class ShareParams {

		public void setTitle(String s) {
		}

		public void setText(String s) {
		}

		public void setShareType(int t) {
		}

		public void setImageData(Bitmap b) {
		}

		public void setImageUrl(String s) {
		}

		public void setImagePath(String s) {
		}

		public void setUrl(String s) {
		}
	}
}
