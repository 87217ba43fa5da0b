/*
 * Input filter that keeps a chunk only if it is made solely of ASCII letters, digits, '@', '¥',
 * '.', '_' or '-'.
 */
package galritix.util;

import android.text.InputFilter;
import android.text.Spanned;

public class MailAddressFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		if (source.subSequence(start, end).toString().matches("^[a-zA-Z0-9@¥._-]+$")) {
			return source.subSequence(start, end);
		}

		// Deletions also reach here with an empty source, and they still go through.
		return "";

	}
}
