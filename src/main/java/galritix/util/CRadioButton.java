/*
 * Gives an ImageView a checked flag so it can act as a Checkable. The flag starts false and
 * changes only through setChecked and toggle, and neither call redraws the view.
 */
package galritix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image that holds a checked state. It neither toggles nor changes its image by itself: the
 * screens call toggle() or setChecked() and set the matching image in their own click handlers.
 */
public class CRadioButton extends ImageView implements Checkable {

	private boolean mChecked;

	public CRadioButton(Context context) {
		super(context);
	}

	public CRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	@Override
	public void toggle() {
		// Flips only the field. No drawable state is refreshed, so the caller must set the image
		// that matches the new value.
		mChecked = !mChecked;
	}
}
