/*
 * Drives the title screen: the NFC availability dialogs, the files its first start creates, the
 * one-time registration of the logger's serial number, the buttons that open each screen, the end
 * confirmation and the password change written to the logger. Registration is remembered in the
 * "TitleActivity" shared preferences under IdKeyFlg. startRegistered sets that flag directly, so
 * tests that need the buttons skip the serial dialog. Helpers type into a dialog, press OK and
 * then hold the logger, in that order, because the screen must be waiting for a tag before it
 * arrives.
 */
package galritix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import galritix.Phone;
import galritix.appli.R;
import galritix.host.Logger;
import galritix.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	/**
	 * The application context, through which the files and shared preferences the activity writes
	 * are read back.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private TitleActivity start() {
		// setup() runs create, start and resume, so any dialog the screen opens on starting is
		// showing when this returns.
		return Robolectric.buildActivity(TitleActivity.class).setup().get();
	}

	/** Types the serial number, presses OK and holds the logger to the phone. */
	private void register(TitleActivity a, Logger logger, String typed) {
		((EditText) Phone.dialog().findViewById(R.id.edit_dlg_id_password)).setText(typed);
		// The serial-number dialog reuses the edit_dlg_id_password field; the next check confirms
		// that OK left the screen waiting for a tag before the logger is held.
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Phone.text(R.string.dialog_set_logger), Phone.dialogText());
		logger.holdTo(a);
		Phone.settle();
	}

	@Test
	public void firstStartMakesTheLocalFilesAndAsksForTheSerialNumber() throws Exception {
		Phone.nfc(true, true);
		start();
		assertEquals(Phone.text(R.string.dialog_enter_serial_num), Phone.dialogText());
		for (String f : new String[] { Global.gReadDataFile, Global.gWriteDataFile, Global.gMailAdressFile }) {
			assertTrue(f, ctx.getFileStreamPath(f).exists());
		}
		// The write-data file starts with four conditions, the defaults that WriteActivityTest's
		// list also begins with.
		assertEquals(4, Global.readDataCount(Global.gWriteDataFile, ctx));
	}

	@Test
	public void aPhoneWithoutNfcCannotBeUsed() {
		// The two flags here and in the next test choose between the unsupported dialog (NFC
		// absent) and the restart dialog (present but off).
		Phone.nfc(false, false);
		start();
		assertEquals(Phone.text(R.string.dialog_nfc_unsupported), Phone.dialogText());
	}

	@Test
	public void nfcSwitchedOffAsksToSwitchItOn() {
		Phone.nfc(true, false);
		start();
		assertEquals(Phone.text(R.string.dialog_nfc_restart), Phone.dialogText());
	}

	@Test
	public void theLoggersSerialNumberIsRegisteredOnce() {
		Phone.nfc(true, true);
		Logger logger = new Logger("0123456789ABCDEF");
		TitleActivity a = start();
		// The logger's own IDm in hex, "0123456789ABCDEF", is the serial number that matches.
		register(a, logger, logger.id());
		assertEquals(Phone.text(R.string.dialog_serial_num_read), Phone.dialogText());
		assertTrue(a.findViewById(R.id.btn_title_start).isShown());
		// The next start goes straight to the buttons.
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		// The flag the first instance saved persists within the test, so this second instance
		// opens no dialog, and dialogText gives null.
		TitleActivity b = start();
		assertNull(Phone.dialogText());
		assertTrue(b.findViewById(R.id.btn_title_read).isShown());
	}

	private TitleActivity startRegistered() {
		Phone.nfc(true, true);
		// commit() writes synchronously, so the flag is in place before onCreate of the activity
		// started next reads it.
		ctx.getSharedPreferences("TitleActivity", 0).edit().putBoolean("IdKeyFlg", true).commit();
		return start();
	}

	/** Opens the password dialog, types both passwords, presses OK and holds the logger. */
	private void changePassword(TitleActivity a, Logger logger, String now, String next) {
		a.findViewById(R.id.btn_title_password).performClick();
		AlertDialog d = Phone.dialog();
		// OK stays disabled until both password fields hold text.
		assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		((EditText) d.findViewById(R.id.edit_dlg_password_change_now)).setText(now);
		((EditText) d.findViewById(R.id.edit_dlg_password_change_new)).setText(next);
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		logger.holdTo(a);
		Phone.settle();
	}

	@Test
	public void everyTitleButtonOpensItsScreenAndEndAsksFirst() {
		TitleActivity a = startRegistered();
		// Each button id is paired with the screen it must start; getNextStartedActivity takes one
		// intent off the queue per click, so every click is checked against its own intent.
		Object[][] screens = { { R.id.btn_title_start, STARTnewActivity.class }, { R.id.btn_title_stop, STOPActivity.class },
				{ R.id.btn_title_read, READActivity.class }, { R.id.btn_title_write, WRITEActivity.class },
				{ R.id.btn_title_view, VIEWActivity.class }, { R.id.btn_title_regist, REGISTActivity.class },
				{ R.id.btn_title_judge, JUDGEActivity.class }, { R.id.btn_title_now, NOWActivity.class } };
		for (Object[] s : screens) {
			a.findViewById((Integer) s[0]).performClick();
			assertEquals(((Class<?>) s[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		a.findViewById(R.id.btn_title_password).performClick();
		assertEquals(Phone.text(R.string.dialog_enter_pass), Phone.dialogText());
		// Back asks to end the app; the negative answer keeps the screen, and the end button with
		// OK finishes it.
		a.onBackPressed();
		assertEquals(Phone.text(R.string.dialog_app_end), Phone.dialogText());
		Phone.press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.findViewById(R.id.btn_title_end).performClick();
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void thePasswordIsChangedOnceOnTheLogger() {
		TitleActivity a = startRegistered();
		Logger logger = new Logger("0123456789ABCDEF");
		// "0" matches a new logger, whose password bytes 0x3C-0x3F are all zero; 1234 is then
		// written as 34 12 00 00 and 0x3B is set to 0x78.
		changePassword(a, logger, "0", "1234");
		assertEquals(Phone.text(R.string.dialog_changed_pass), Phone.dialogText());
		byte[] c = logger.config();
		assertArrayEquals(new byte[] { 0x34, 0x12, 0, 0 }, java.util.Arrays.copyOfRange(c, 0x3C, 0x40));
		assertEquals(0x78, c[0x3B]);
		assertEquals(0x1234L, ctx.getSharedPreferences("TitleActivity", 0).getLong("IdKeyPass", 0));
		// The session has ended: a second tag changes nothing.
		logger.holdTo(a);
		Phone.settle();
		assertEquals(Phone.text(R.string.dialog_changed_pass), Phone.dialogText());
	}

	@Test
	public void aWrongCurrentPasswordOrARecordingLoggerKeepsThePassword() {
		TitleActivity a = startRegistered();
		Logger logger = new Logger("0123456789ABCDEF");
		changePassword(a, logger, "5", "1234");
		assertEquals(Phone.text(R.string.dialog_wrong_password), Phone.dialogText());
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		// Sets the bit that Logger.recording reads, so the second try, with the right current
		// password, is refused and 0x3C stays zero.
		logger.config()[0x41] |= 0x20;
		changePassword(a, logger, "0", "1234");
		assertEquals(Phone.text(R.string.dialog_not_change), Phone.dialogText());
		assertEquals(0, logger.config()[0x3C]);
	}

	@Test
	public void aWrongSerialNumberIsRefusedAndAskedAgain() {
		Phone.nfc(true, true);
		Logger logger = new Logger("0123456789ABCDEF");
		TitleActivity a = start();
		// Differs from the IDm only in its last digit.
		register(a, logger, "0123456789ABCDEE");
		assertEquals(Phone.text(R.string.dialog_wrong_serial_num), Phone.dialogText());
		assertFalse(ctx.getSharedPreferences("TitleActivity", 0).getBoolean("IdKeyFlg", false));
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Phone.text(R.string.dialog_enter_serial_num), Phone.dialogText());
	}
}
