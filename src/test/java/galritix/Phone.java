/*
 * Static helpers that drive the Robolectric phone for the activity tests. nfc fakes the hardware
 * and its switch, and dialog, dialogText and press work on the dialog shown last. settle is the
 * only wait: it alternates idling the main looper with scanning the test's thread group until no
 * thread is running app code. press calls settle, so a caller can assert at once after a button
 * press.
 */
package galritix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The test's hands on the phone: its NFC switch, its dialogs, and waiting for the app's work. */
public final class Phone {

	private Phone() {
	}

	/** NFC hardware present or not, and switched on or off. */
	public static void nfc(boolean present, boolean on) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_NFC, present);
		// The adapter's switch is set only when the hardware is declared present. With present
		// false, the on argument has no effect.
		if (present) {
			ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
			adapter.setEnabled(on);
		}
	}

	/** The dialog shown last. */
	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The message of the dialog shown last (child 1 of its layout_dialog title). */
	public static String dialogText() {
		AlertDialog d = dialog();
		// Null both when no dialog has been shown and when the last one is dismissed, so tests can
		// also check that nothing is on screen.
		if (d == null || !d.isShowing()) {
			return null;
		}
		View title = shadowOf(d).getCustomTitleView();
		if (title == null) {
			return null;
		}
		// Assumes the custom title is a ViewGroup whose child 1 is a TextView. Any other title
		// layout throws ClassCastException here.
		return ((TextView) ((ViewGroup) title).getChildAt(1)).getText().toString();
	}

	public static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog shown last, then settles. */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		settle();
	}

	/**
	 * Waits until no thread of the app is working any more (the logger's hold thread aside) and
	 * the main looper has run everything they posted.
	 */
	public static void settle() {
		// A wall-clock limit of 30 seconds. With a 10 ms sleep per round, that is roughly 3000
		// rounds before the failure below.
		long end = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (!appWorking()) {
				// The second idle and check catch work that the first idle posted and that started
				// a new thread; one quiet check alone could return too early.
				shadowOf(Looper.getMainLooper()).idle();
				if (!appWorking()) {
					return;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		// On timeout, lists the stack of every other thread that has a galritix frame, so the
		// failure shows where the worker is stuck.
		StringBuilder sb = new StringBuilder("the app's worker thread did not end:");
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() != Thread.currentThread() && java.util.Arrays.toString(e.getValue()).contains("galritix.")) {
				sb.append('\n').append(e.getKey()).append(java.util.Arrays.toString(e.getValue()).replace(", ", "\n  "));
			}
		}
		throw new AssertionError(sb);
	}

	/**
	 * Counts the threads of the test's group: a thread still starting is listed there before the
	 * JVM shows it in getAllStackTraces, and has no frame of its own yet.
	 */
	private static boolean appWorking() {
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		// Sixteen spare slots, because threads can start between activeCount and enumerate, and
		// enumerate silently drops any that do not fit.
		Thread[] threads = new Thread[group.activeCount() + 16];
		int n = group.enumerate(threads);
		for (int i = 0; i < n; i++) {
			Thread t = threads[i];
			if (t == Thread.currentThread()) {
				continue;
			}
			boolean starting = t.isAlive();
			for (StackTraceElement f : t.getStackTrace()) {
				String c = f.getClassName();
				// A prefix match, so every class whose name begins with that string is ignored,
				// not just one class.
				if (c.startsWith("galritix.") && !c.startsWith("galritix.api.NFC$SendControll")) {
					return true;
				}
				// starting stays true only while all frames belong to java.lang.Thread itself, or
				// the thread is alive with no frames. A dead thread always gives false.
				starting &= c.equals("java.lang.Thread");
			}
			if (starting) {
				return true;
			}
		}
		return false;
	}
}
