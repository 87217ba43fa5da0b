/*
 * Input filter that keeps a chunk unchanged only if it is all ASCII letters, digits, underscores
 * or hyphens.
 */
package galritix.util;

import android.text.InputFilter;
import android.text.Spanned;

public class FileNameFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		if (source.subSequence(start, end).toString().matches("^[a-zA-Z0-9_-]+$")) {
			return source.subSequence(start, end);
		}

		// Any other character discards the whole chunk.
		return "";

	}
}
