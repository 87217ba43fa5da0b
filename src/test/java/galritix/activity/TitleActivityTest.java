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

	private final Context ctx = RuntimeEnvironment.getApplication();

	private TitleActivity start() {
		return Robolectric.buildActivity(TitleActivity.class).setup().get();
	}

	/** Types the serial number, presses OK and holds the logger to the phone. */
	private void register(TitleActivity a, Logger logger, String typed) {
		((EditText) Phone.dialog().findViewById(R.id.edit_dlg_id_password)).setText(typed);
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
		assertEquals(4, Global.readDataCount(Global.gWriteDataFile, ctx));
	}

	@Test
	public void aPhoneWithoutNfcCannotBeUsed() {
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
		register(a, logger, logger.id());
		assertEquals(Phone.text(R.string.dialog_serial_num_read), Phone.dialogText());
		assertTrue(a.findViewById(R.id.btn_title_start).isShown());
		// The next start goes straight to the buttons.
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		TitleActivity b = start();
		assertNull(Phone.dialogText());
		assertTrue(b.findViewById(R.id.btn_title_read).isShown());
	}

	@Test
	public void aWrongSerialNumberIsRefusedAndAskedAgain() {
		Phone.nfc(true, true);
		Logger logger = new Logger("0123456789ABCDEF");
		TitleActivity a = start();
		register(a, logger, "0123456789ABCDEE");
		assertEquals(Phone.text(R.string.dialog_wrong_serial_num), Phone.dialogText());
		assertFalse(ctx.getSharedPreferences("TitleActivity", 0).getBoolean("IdKeyFlg", false));
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Phone.text(R.string.dialog_enter_serial_num), Phone.dialogText());
	}
}
