/*
 * Converts between text holding supplementary-plane characters and a form the server accepts.
 * parseEmoji writes each such code point as [e]hex[/e], and getExpressionString turns those tags
 * back into characters.
 */
package com.valvivo.kindergaten.jxgd.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情字符与服务器文本互转：四字节的表情发送前写成 [e]码点[/e]，显示前还原
 */
public class EmojiParseUtil {

	private static final Pattern CODE = Pattern.compile("\\[e\\]([0-9a-fA-F]+)\\[/e\\]");

	public static String parseEmoji(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			// Only code points above U+FFFF, which Java stores as surrogate pairs, are tagged, so
			// U+1F600 becomes [e]1f600[/e]. All other characters are copied unchanged.
			if (Character.isSupplementaryCodePoint(cp)) {
				sb.append("[e]").append(Integer.toHexString(cp)).append("[/e]");
			} else {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	public static String getExpressionString(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = CODE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// The hex is read as a code point. A value too large for int, or above U+10FFFF,
			// throws.
			m.appendReplacement(sb, new String(Character.toChars(Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
