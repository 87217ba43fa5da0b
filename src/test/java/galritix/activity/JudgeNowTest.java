/*
 * Checks what the JUDGE and NOW screens show after reading a logger fake. recorded builds the
 * logger's config, memo pages and three records. hold starts a screen fully before presenting the
 * logger, then settles so the read thread's results reach the views. text and image read back what
 * the views show, and the last test walks the password dialog for a locked logger on both screens.
 */
package galritix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galritix.Phone;
import galritix.appli.R;
import galritix.host.Logger;
import galritix.util.Global;

/** Current values and judging a recording. */
@RunWith(RobolectricTestRunner.class)
public class JudgeNowTest {

	@Before
	public void phone() throws Exception {
		Phone.nfc(true, true);
		// the title screen, always first, has loaded Global (and its Handler) on the main thread
		Class.forName(Global.class.getName());
	}

	/**
	 * A T+H logger whose conditions are 0.0-30.0 ℃ and 10-90 % (one abnormal allowed) and its
	 * memo texts, that recorded 20.0/50, 31.5/55 and 25.0/60.
	 */
	private static Logger recorded() throws Exception {
		Logger l = ReadActivityTest.logger("0011223344556677", 0x03);
		byte[] c = l.config();
		c[0x18] = 1;
		c[0x1A] = 1;
		// A little-endian pair: 0x2C + 0x01 × 256 = 300, the 30.0 ℃ upper limit in tenths.
		c[0x22] = 0x2C; // 300
		c[0x23] = 0x01;
		// The humidity limits are whole percent, one byte each.
		c[0x24] = 10;
		c[0x25] = 90;
		String[] memo = { "出荷A", "山田", "倉庫1" };
		for (int p = 0; p < 3; p++) {
			// Memo pages take UTF-16BE bytes. Only the encoded length is copied, and the rest of
			// each page keeps its bytes.
			byte[] b = memo[p].getBytes(StandardCharsets.UTF_16BE);
			System.arraycopy(b, 0, l.memo(p + 1), 0, b.length);
		}
		l.record(20.0, 50);
		// 31.5 is above the 30.0 limit, so exactly one temperature record is abnormal. All three
		// humidity values lie inside 10-90.
		l.record(31.5, 55);
		l.record(25.0, 60);
		return l;
	}

	/**
	 * The screen is set up before the logger is presented, so it is already waiting for a tag when
	 * holdTo runs.
	 */
	private static <A extends Activity> A hold(Logger l, Class<A> screen) {
		A a = Robolectric.buildActivity(screen).setup().get();
		l.holdTo(a);
		Phone.settle();
		return a;
	}

	private static String text(Activity a, int id) {
		// NUL characters are removed so that padded fields compare equal to the plain expected
		// strings.
		return ((TextView) a.findViewById(id)).getText().toString().replace("\0", "");
	}

	private static int image(Activity a, int id) {
		// Compares the resource id the drawable was created from, not its pixels.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void judgeShowsVerdictsCountsAndMemo() throws Exception {
		JUDGEActivity a = hold(recorded(), JUDGEActivity.class);
		assertEquals(R.drawable.ondo_judge_ng, image(a, R.id.image_judge_t_j));
		assertEquals(R.drawable.shitsudo_judge_ok, image(a, R.id.image_judge_h_j));
		// The logger's mode is T+H, so the shock verdict shows the mask image rather than ok or
		// ng.
		assertEquals(R.drawable.shougeki_judge_mask, image(a, R.id.image_judge_s_j));
		int[] ids = { R.id.text_judge_data_name, R.id.text_judge_operator, R.id.text_judge_setting_place,
				R.id.text_judge_t_data_value, R.id.text_judge_t_max_unusual, R.id.text_judge_t_min_unusual,
				R.id.text_judge_t_max, R.id.text_judge_t_min, R.id.text_judge_h_max_unusual,
				R.id.text_judge_h_max, R.id.text_judge_h_min };
		// Each entry lines up with ids by index. After the three memo pages come 3 records, 1
		// reading above the max and 0 below, max 31.5 and min 20.0, 0 humidity readings above the
		// max, then 60 and 50 as humidity extremes.
		String[] shown = { "出荷A", "山田", "倉庫1", "3件", "1回", "0回", "31.5℃", "20.0℃", "0回", "60%", "50%" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(a, ids[i]));
		}
	}

	@Test
	public void nowShowsNewestValuesUnlessUnsupported() throws Exception {
		Logger l = recorded();
		l.config()[0x10] = 0x07; // now T+H+S
		// NOW reads the last record of each kind: 25.0/60 and the shock (1, 4, 2). Its largest
		// axis, 4, becomes 4G.
		l.recordShock(2, -4, 3);
		l.recordShock(7, 1, -2);
		l.recordShock(1, 4, 2);
		NOWActivity a = hold(l, NOWActivity.class);
		assertEquals("25.0℃", text(a, R.id.text_now_t));
		assertEquals("60%", text(a, R.id.text_now_h));
		assertEquals("4G", text(a, R.id.text_now_s)); // the newest shock's largest axis
		assertEquals(View.VISIBLE, a.findViewById(R.id.text_now_t).getVisibility());
		assertEquals(R.drawable.ondo_judge_ng, image(a, R.id.image_judge_t_j));

		// With byte 0x72 cleared, the same logger makes NOW show the unsupported dialog, and OK
		// finishes the screen.
		l.config()[0x72] = 0;
		NOWActivity b = hold(l, NOWActivity.class);
		assertEquals(Phone.text(R.string.dialog_now_unsupported), Phone.dialogText());
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(b.isFinishing());
	}

	@Test
	public void aLockedLoggerTakesItsHexPasswordHidden() throws Exception {
		Logger l = recorded();
		byte[] c = l.config();
		c[0x3B] = 0x78; // DI, DS, DT and TM: locked
		c[0x3C] = 0x12;
		c[0x3D] = (byte) 0xAB; // password 0xAB12
		int[] shown = { R.id.text_judge_t_max, R.id.text_now_t };
		String[] value = { "31.5℃", "25.0℃" };
		List<Class<? extends Activity>> screens = List.of(JUDGEActivity.class, NOWActivity.class);
		for (int i = 0; i < 2; i++) {
			// the phone has no stored password that fits
			RuntimeEnvironment.getApplication().getSharedPreferences("TitleActivity", 0).edit().clear().commit();
			Activity a = hold(l, screens.get(i));
			assertEquals(Phone.text(R.string.dialog_enter_pass), Phone.dialogText());
			EditText e = Phone.dialog().findViewById(R.id.edit_dlg_id_password);
			// Lower-case "ab12" must unlock the logger whose password bytes are 0x12, 0xAB, as the
			// value check below shows.
			e.getText().append("ab12"); // as the keyboard types it
			assertEquals("ab12", e.getText().toString());
			assertTrue(e.getTransformationMethod() instanceof PasswordTransformationMethod);
			Phone.press(AlertDialog.BUTTON_POSITIVE);
			// Once the password is accepted the logger is presented again, and the value is
			// asserted only after that second read settles.
			l.holdTo(a);
			Phone.settle();
			assertEquals(value[i], text(a, shown[i]));
		}
	}
}
