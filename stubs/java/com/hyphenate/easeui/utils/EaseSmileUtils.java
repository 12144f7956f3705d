// Stand-in for Hyphenate EaseUI's EaseSmileUtils (chat service, not rebuilt): the text as is, without smileys.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text);
	}
}
