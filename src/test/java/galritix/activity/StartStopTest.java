/*
 * Drives the start-recording and stop-recording screens against an in-memory Logger. Each test
 * opens a screen, answers its opening question and holds the logger to the phone so that the
 * screen's NFC exchange runs, then checks the dialog shown and the logger's config bytes.
 * confirmAndHold is the shared opening step. time decodes the BCD clock and start time the app
 * wrote, and enterPassword answers the prompt that a locked logger brings up. Before every test
 * the phone is set to have NFC present and switched on.
 */
package galritix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.nfc.NfcAdapter;
import android.widget.EditText;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import galritix.Phone;
import galritix.appli.R;
import galritix.host.Logger;

/** Start and stop recording, and the logger-password prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartStopTest {

	/**
	 * JUnit builds the class anew for each test method, so each test gets a fresh logger. Its
	 * constructor replaces any earlier logger with the same IDm in Logger's registry, so tags
	 * reach this one.
	 */
	private final Logger logger = new Logger("0123456789ABCDEF");

	@Before
	public void phone() {
		Phone.nfc(true, true);
	}

	/** Opens the screen, confirms its question with OK and holds the logger to the phone. */
	private <A extends Activity> A confirmAndHold(Class<A> screen, int question) {
		// setup() runs create, start and resume, so the question the screen asks on opening is
		// already showing when this returns.
		A a = Robolectric.buildActivity(screen).setup().get();
		assertEquals(Phone.text(question), Phone.dialogText());
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Phone.text(R.string.dialog_set_logger), Phone.dialogText());
		logger.holdTo(a);
		Phone.settle();
		return a;
	}

	/** The BCD minute, hour, day, month, year at config byte at. */
	private LocalDateTime time(int at) {
		int[] f = new int[5];
		for (int i = 0; i < 5; i++) {
			int b = logger.config()[at + i] & 0xFF;
			// Each byte holds two decimal digits, high nibble first: 0x24 gives 2*10+4 = 24, and
			// as the year field that becomes 2024.
			f[i] = (b >> 4) * 10 + (b & 0x0F);
		}
		// Fields run minute, hour, day, month, year from at, the order in which Logger.stamp
		// copies config bytes 1-5.
		return LocalDateTime.of(2000 + f[4], f[3], f[2], f[1], f[0]);
	}

	@Test
	public void startSetsClockAndStartTimeThenStopEndsRecording() {
		Activity start = confirmAndHold(STARTnewActivity.class, R.string.dialog_start_rec);
		assertEquals(Phone.text(R.string.dialog_started_rec), Phone.dialogText());
		assertTrue(logger.recording());
		LocalDateTime clock = time(1);
		// time drops the seconds, so the two-minute window leaves room for up to 59 lost seconds
		// plus the test's own run time.
		assertTrue(Math.abs(Duration.between(clock, LocalDateTime.now()).getSeconds()) < 120);
		// the start time is the clock's next minute
		assertEquals(clock.plusMinutes(1), time(6));
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(start.isFinishing());

		Activity stop = confirmAndHold(STOPActivity.class, R.string.dialog_stop_rec);
		assertEquals(Phone.text(R.string.dialog_stoped_rec), Phone.dialogText());
		assertFalse(logger.recording());
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(stop.isFinishing());
	}

	/** Types a password into the prompt, presses OK and holds the logger again. */
	private void enterPassword(Activity a, String typed) {
		assertEquals(Phone.text(R.string.dialog_enter_pass), Phone.dialogText());
		((EditText) Phone.dialog().findViewById(R.id.edit_dlg_id_password)).setText(typed);
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		logger.holdTo(a);
		Phone.settle();
	}

	@Test
	public void aLockedLoggerWithAnotherPasswordAsksForItUntilRight() {
		// as the title screen leaves it after a change to 1234: password set, access locked
		byte[] c = logger.config();
		// With 0x3C-0x3F set to 34 12 00 00, Logger.write accepts a data write only when its
		// selection block carries those same four bytes.
		c[0x3B] = 0x78;
		c[0x3C] = 0x34;
		c[0x3D] = 0x12;
		Activity a = confirmAndHold(STARTnewActivity.class, R.string.dialog_start_rec);
		enterPassword(a, "1111");
		assertEquals(Phone.text(R.string.dialog_wrong_password), Phone.dialogText());
		assertFalse(logger.recording());
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		enterPassword(a, "1234");
		assertEquals(Phone.text(R.string.dialog_started_rec), Phone.dialogText());
		assertTrue(logger.recording());
		// The accepted password is kept as the long 0x1234, which is the typed digits read as hex
		// and also the logger's bytes 34 12 taken low byte first.
		assertEquals(0x1234L, RuntimeEnvironment.getApplication().getSharedPreferences("TitleActivity", 0).getLong("IdKeyPass", 0));
	}

	@Test
	public void aRefusedConfigWriteShowsTheCommunicationErrorWhoseOkTriesAgain() {
		// unlocked, so the stored password 0 is used, and the logger refuses the write
		logger.config()[0x3C] = 0x34;
		// The stored password 34 00 00 00 differs from the zero the screen sends, so Logger.write
		// returns false and the reply carries status bytes 01 A6; OK on the error goes back to
		// waiting for the logger.
		confirmAndHold(STARTnewActivity.class, R.string.dialog_start_rec);
		assertEquals(Phone.text(R.string.dialog_comm_error), Phone.dialogText());
		assertFalse(logger.recording());
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Phone.text(R.string.dialog_set_logger), Phone.dialogText());
	}

	@Test
	public void aScreenLeftWhileWaitingForTheLoggerWaitsForItAgainOnItsReturn() {
		// Both screens share the wait-for-logger flow, so each runs the same leave-and-return
		// sequence.
		for (Class<? extends Activity> screen : List.of(STARTnewActivity.class, STOPActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
			// Answers the opening question, which leaves the screen waiting for a tag with
			// foreground dispatch on.
			Phone.press(AlertDialog.BUTTON_POSITIVE);
			NfcAdapter nfc = NfcAdapter.getDefaultAdapter(c.get());
			assertSame(c.get(), shadowOf(nfc).getEnabledActivity());
			c.pause().stop();
			// the phone's NFC service drops a paused screen's foreground dispatch
			nfc.enableForegroundDispatch(null, null, null, null);
			// Passing null above clears the shadow's enabled activity, so the next check holds
			// only if resuming enables dispatch again.
			c.restart().resume();
			assertSame(c.get(), shadowOf(nfc).getEnabledActivity());
			assertEquals(Phone.text(R.string.dialog_set_logger), Phone.dialogText());
		}
	}
}
