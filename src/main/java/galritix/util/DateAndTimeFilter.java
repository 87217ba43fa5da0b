/*
 * Android input filter that accepts a typed or pasted chunk only if every character is a half- or
 * full-width digit or slash, and turns the half-width ones into full-width.
 */
package galritix.util;

import android.text.InputFilter;
import android.text.Spanned;

public class DateAndTimeFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int i_end, Spanned dest, int dstart, int dend) {

		if (source.subSequence(start, i_end).toString().matches("^[０-９0-9/／]+$")) {
			/** 半角の数字とスラッシュを全角に変換する */
			StringBuffer sb = new StringBuffer(i_end);
			for (int i = start; i < i_end; i++) {
				char letter = source.charAt(i);
				// Shifting by 0xFF10 maps '0'–'9' onto the full-width digits, so '7' (0x37)
				// becomes 0xFF17; the slash maps to 0xFF0F.
				if ((0x30 <= letter) && (letter <= 0x39)){
					/** 数値として */
					sb.append((char)((letter - 0x30) + 0xFF10));
				} else if (letter == 0x2F) {
					/** スラッシュとして */
					sb.append((char)((letter - 0x2F) + 0xFF0F));
				} else {
					sb.append(letter);
				}
			}
			return sb.toString();
		}

		// An empty result drops the whole chunk, so one bad character blocks an entire paste.
		return "";

	}
}
