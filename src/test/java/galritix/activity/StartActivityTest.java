/*
 * Writes a condition, its memo texts and the start/end times to a logger fake from the START
 * screen, then checks the config bytes and memo pages. setUp runs the title screen first so the
 * four default conditions exist. fillIn picks the third condition, types the texts, picks both
 * times, confirms and presents the logger. The tests then differ only in the fake's state
 * beforehand: normal, not yet cleared, or holding another password.
 */
package galritix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galritix.Phone;
import galritix.appli.R;
import galritix.host.Logger;

/** Write a condition, its memo texts and the start/end time to the logger. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * JUnit makes a new test instance per method, so every test starts from an untouched logger.
	 */
	private final Logger logger = new Logger("0123456789ABCDEF");
	private STARTActivity a;

	@Before
	public void openFromWrite() {
		Phone.nfc(true, true);
		// the first start writes the four default conditions (温度, 温度湿度, 温度衝撃, 温度湿度衝撃)
		Robolectric.buildActivity(TitleActivity.class).setup();
		a = Robolectric.buildActivity(STARTActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), STARTActivity.class)).setup().get();
	}

	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps a time field, picks the date and time in the dialog and presses OK. */
	private void pick(int field, int year, int month, int day, int hour, int minute) {
		a.findViewById(field).performClick();
		assertEquals(Phone.text(R.string.dialog_sel_date), Phone.dialogText());
		((DatePicker) Phone.dialog().findViewById(R.id.date_start)).updateDate(year, month - 1, day);
		TimePicker t = (TimePicker) Phone.dialog().findViewById(R.id.time_start);
		t.setCurrentHour(hour);
		t.setCurrentMinute(minute);
		Phone.press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Chooses the third condition (温度衝撃), types the texts and picks both times. */
	private void fillIn() {
		ListView list = (ListView) a.findViewById(R.id.list_start);
		assertEquals(4, list.getCount());
		// Position 2 is the third condition. The view passed is a fresh one from the adapter.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		type(R.id.edit_start_data, "出荷A");
		type(R.id.edit_start_operator, "山田");
		type(R.id.edit_start_place, "倉庫1");
		type(R.id.edit_start_place_number, "12");
		pick(R.id.edit_start_start_time, 2098, 5, 6, 10, 20);
		pick(R.id.edit_start_end_time, 2098, 6, 7, 11, 30);
		// the start is moved 2 minutes, the end 3 minutes ahead
		assertEquals("2098/05/06 10:22", ((TextView) a.findViewById(R.id.edit_start_start_time)).getText().toString());
		assertEquals("2098/06/07 11:33", ((TextView) a.findViewById(R.id.edit_start_end_time)).getText().toString());
		a.findViewById(R.id.btn_start_setting).performClick();
		// The confirm dialog comes before the logger is presented, and holdTo then lets the write
		// run.
		assertEquals(Phone.text(R.string.dialog_set_logger), Phone.dialogText());
		logger.holdTo(a);
		Phone.settle();
	}

	private byte[] config(int from, int to) {
		// Copies the half-open range [from, to) of the live config.
		return Arrays.copyOfRange(logger.config(), from, to);
	}

	@Test
	public void theChosenConditionTextsAndTimesAreWrittenAndReadBack() {
		fillIn();
		assertEquals(Phone.text(R.string.dialog_condition_set), Phone.dialogText());
		// mode T+S, cycle 1 min, T 10.0-30.0 (x10), H 10-60 %, shock X/Y/Z 60, threshold 15
		assertArrayEquals(new byte[] { 0x05, 1 }, config(0x10, 0x12));
		// 100, 0 is 100 = 10.0 ℃ and 0x2C, 1 is 300 = 30.0 ℃, both little-endian tenths.
		assertArrayEquals(new byte[] { 100, 0, 0x2C, 1, 10, 60 }, config(0x20, 0x26));
		assertArrayEquals(new byte[] { 60, 60, 60, 15 }, config(0x28, 0x2C));
		// Minute, hour, day, month and two-digit year for the start, then for the end, each in
		// binary-coded decimal: the start's minute 22 is stored as 0x22.
		assertArrayEquals(new byte[] { 0x22, 0x10, 0x06, 0x05, (byte) 0x98, 0x33, 0x11, 0x07, 0x06, (byte) 0x98 },
				config(0x06, 0x10));
		// Place number 12 as two bytes, low byte first.
		assertArrayEquals(new byte[] { 12, 0 }, config(0x38, 0x3A));
		// Pages 4-7 were not typed in this test, so these texts come with the chosen condition.
		String[] memo = { "出荷A", "山田", "倉庫1", "第１工程", "２０１４／１／１", "合格", "特になし" };
		for (int p = 1; p <= 7; p++) {
			assertEquals(memo[p - 1], logger.memoText(p));
		}
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// OK on the success dialog closes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// once it has recorded a sample, JUDGE reads the logger back
		logger.config()[0x41] |= 0x20;
		logger.record(20.0, 50);
		JUDGEActivity j = Robolectric.buildActivity(JUDGEActivity.class).setup().get();
		logger.holdTo(j);
		Phone.settle();
		int[] ids = { R.id.text_judge_data_name, R.id.text_judge_operator, R.id.text_judge_setting_place,
				R.id.text_judge_start, R.id.text_judge_end };
		String[] shown = { "出荷A", "山田", "倉庫1", "2098/05/06 10:22", "2098/06/07 11:33" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) j.findViewById(ids[i])).getText().toString().replace("\0", ""));
		}
	}

	@Test
	public void aLoggerNotYetClearedIsInitialisedThenWritten() {
		logger.config()[0x40] = 0; // status1 CLR off
		logger.config()[0x41] = 0x40; // status2 CLR on
		fillIn();
		assertEquals(Phone.text(R.string.dialog_condition_set), Phone.dialogText());
		// The write initialises the logger first, and the memo is still written afterwards.
		assertEquals(0x40, logger.config()[0x40]);
		assertEquals("出荷A", logger.memoText(1));
	}

	@Test
	public void anUnlockedLoggerWithAnotherPasswordRefusesTheWrite() {
		logger.config()[0x3C] = 0x34;
		logger.config()[0x3D] = 0x12;
		// Cloned because config() is the live array the write would change, and the test must
		// compare against the old bytes.
		byte[] before = logger.config().clone();
		fillIn();
		// With another password on the logger, the write ends in the communication error dialog:
		// no config byte or memo page changes, and the screen stays open.
		assertEquals(Phone.text(R.string.dialog_comm_error), Phone.dialogText());
		assertArrayEquals(before, logger.config());
		for (int p = 1; p <= 7; p++) {
			assertEquals("", logger.memoText(p));
		}
		assertFalse(a.isFinishing());
	}
}
