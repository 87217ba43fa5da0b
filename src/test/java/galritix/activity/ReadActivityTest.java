/*
 * Reads a logger fake through the READ screen and checks everything the read leaves behind: the
 * Shift_JIS log file, the local store, the GPS fix written back to the logger, and the detail
 * list. logger builds the fake's config, and readWith sets the record count, presses OK, presents
 * the logger and settles. log filters the log file's rows by kind, and texts flattens a detail row
 * for comparison.
 */
package galritix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import galritix.Phone;
import galritix.appli.R;
import galritix.host.Logger;
import galritix.util.Global;

/** Read the recorded data (count, read, log file, store, GPS, result, detail list). */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

	/**
	 * LOG is the log file's base name: the tag ID, an underscore, then the start time set in
	 * logger.
	 */
	private static final String ID = "0123456789ABCDEF", LOG = ID + "_202405011000";
	private final Application app = RuntimeEnvironment.getApplication();
	private LocationManager gps;

	@Before
	public void phone() {
		Phone.nfc(true, true);
		// the title screen's first start made the local store
		Global.initFileData(Global.gReadDataFile, app);
		// free internal space for the log file's size check
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** A logger recording in the given mode from 2024/05/01 10:00, one record a minute. */
	static Logger logger(String id, int mode) {
		Logger l = new Logger(id);
		byte[] c = l.config();
		// The clock bytes are written twice: all six at 0x00, and five of them, starting from the
		// second, at 0x06.
		byte[] clock = { 0x00, 0x00, 0x10, 0x01, 0x05, 0x24 };
		System.arraycopy(clock, 0, c, 0, 6);
		System.arraycopy(clock, 1, c, 6, 5);
		c[0x10] = (byte) mode;
		c[0x11] = 1;
		// Sets the same status bit that StartActivityTest sets once the logger has recorded a
		// sample.
		c[0x41] |= 0x20;
		return l;
	}

	private READActivity readWith(Logger l, int hundreds) {
		READActivity a = Robolectric.buildActivity(READActivity.class).setup().get();
		((NumberPicker) a.findViewById(R.id.read_kensuu_number_hundred_)).setValue(hundreds);
		a.findViewById(R.id.btnokid).performClick();
		// The logger is presented only after OK, when the screen is waiting for a tag.
		l.holdTo(a);
		Phone.settle();
		return a;
	}

	private static List<String> log(String name, String kind) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "watchlog/" + name + ".log");
		List<String> rows = new ArrayList<String>();
		for (String s : Files.readAllLines(f.toPath(), Charset.forName("Shift_JIS"))) {
			if (s.startsWith("\"" + kind + "\",")) {
				// The last comma-separated field of each row is cut off, so it is left out of
				// every comparison.
				rows.add(s.substring(0, s.lastIndexOf(',')));
			}
		}
		return rows;
	}

	private static String texts(View row) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			// Joins the row's cells with commas, giving number, time and values as in the expected
			// rows.
			sb.append(i == 0 ? "" : ",").append(((TextView) ((ViewGroup) row).getChildAt(i)).getText());
		}
		return sb.toString();
	}

	@Test
	public void readSavesLogStoreDetailAndPosition() throws Exception {
		Logger l = logger(ID, 0x07);
		byte[] limits = { 15, 18, 21, 10 }; // shock limits X, Y, Z and threshold
		System.arraycopy(limits, 0, l.config(), 0x28, 4);
		l.config()[0x12] |= 0x08; // roll-over
		List<String> sd = new ArrayList<String>(), rows = new ArrayList<String>();
		for (int i = 0; i < 65; i++) {
			// Record 7 is -5 / 10 = -0.5 and the others are 15.0 upward in tenths. The float cast
			// matches how the log prints values.
			float t = (float) ((i == 7 ? -5 : 150 + i) / 10.0);
			l.record(t, 40 + i % 20);
			// Record i falls i minutes after 10:00. For example, i = 64 gives 1 hour and 4
			// minutes, so 11:04.
			String time = String.format("2024/05/01 %02d:%02d:00", 10 + i / 60, i % 60);
			sd.add("\"SD\",\"" + time + "\"," + t + "," + (40 + i % 20));
			// Detail rows are numbered from 1, and the time is split over two lines.
			rows.add((i + 1) + "," + time.replace(' ', '\n') + "," + t + "," + (40 + i % 20));
		}
		int[][] shocks = { { 3, -2, 5 }, { 1, 1, 1 }, { 9, 0, -4 } };
		List<String> vb = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			l.recordShock(shocks[i][0], shocks[i][1], shocks[i][2]);
			// The shocks fall at 11:05-11:07, right after the last temperature record at 11:04.
			String time = String.format("2024/05/01 11:%02d:00", 5 + i);
			String xyz = shocks[i][0] + "," + shocks[i][1] + "," + shocks[i][2];
			vb.add("\"VB\",\"" + time + "\"," + xyz);
			rows.add((i + 1) + "," + time.replace(' ', '\n') + "," + xyz);
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.681);
		fix.setLongitude(139.767);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		READActivity a = readWith(l, 1);

		// header: ..., threshold, mean of the X/Y/Z limits, roll-over on as 0, ""
		assertTrue(log(LOG, "H2").get(0).contains(",10,18,0,\"\","));
		assertEquals(sd, log(LOG, "SD"));
		assertEquals(vb, log(LOG, "VB"));
		assertEquals(1, Global.readDataCount(Global.gReadDataFile, app));
		// The GPS fix is written back to memo page 8 as latitude and longitude separated by
		// spaces.
		assertArrayEquals(new String[] { "35.681", "139.767" }, l.memoText(8).trim().split(" +"));

		a.findViewById(R.id.btn_read_result_data).performClick();
		READDETAILActivity d = Robolectric.buildActivity(READDETAILActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = d.findViewById(R.id.list_read_detail);
		List<String> shown = new ArrayList<String>();
		// 68 rows over seven pages. Only enabled adapter positions are collected, so disabled rows
		// do not enter the comparison.
		for (int page = 0; page < 7; page++) {
			ListAdapter ad = list.getAdapter();
			for (int p = 0; p < ad.getCount(); p++) {
				if (ad.isEnabled(p)) {
					shown.add(texts(ad.getView(p, null, list)));
				}
			}
			d.findViewById(R.id.btn_read_detail_down).performClick();
		}
		// The 65 SD rows come first, then the 3 VB rows, each kind numbered from 1.
		assertEquals(rows, shown);
	}

	@Test
	public void countBelowRecordsReadsTheNewest() throws Exception {
		Logger l = logger(ID, 0x03);
		// A little-endian pair: 0x2C + 0x01 × 256 = 300.
		l.config()[0x78] = 0x2C; // capacity 300
		l.config()[0x79] = 0x01;
		for (int i = 0; i < 250; i++) {
			l.record((100 + i) / 10.0, 50);
		}
		readWith(l, 2);
		List<String> sd = log(LOG, "SD");
		assertEquals(200, sd.size());
		for (int k = 0; k < 200; k++) {
			// With 250 recorded and 200 asked for, the oldest 50 are skipped. Row k is record k +
			// 50, whose value is (100 + k + 50) / 10. For example, k = 0 gives 15.0.
			assertEquals(String.valueOf((float) ((150 + k) / 10.0)), sd.get(k).split(",")[2]);
		}
	}

	@Test
	public void takenLogNameAsksForAnother() throws Exception {
		Logger l = logger(ID, 0x03);
		l.record(20.0, 50);
		readWith(l, 1);
		// A second read of the same logger yields the same log name, which the first read already
		// used.
		READActivity a = Robolectric.buildActivity(READActivity.class).setup().get();
		a.findViewById(R.id.btnokid).performClick();
		l.holdTo(a);
		// the worker waits for the new name, so settle() cannot be used before it is given
		String ask = Phone.text(R.string.dialog_write_check);
		// About 5 seconds in all. Idling the main looper in each round lets the worker's dialog
		// appear.
		for (int i = 0; i < 500 && !ask.equals(Phone.dialogText()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ask, Phone.dialogText());
		// The dialog's content view is the name field, filled in with the taken name.
		TextView name = (TextView) shadowOf(Phone.dialog()).getView();
		assertEquals(LOG, name.getText().toString());
		name.setText("second");
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		// The file saved under the new name holds the same SD rows as the first.
		assertEquals(log(LOG, "SD"), log("second", "SD"));
	}

	@Test
	public void loggerWithoutRecordsSaysNotFound() {
		// A T+H+S logger with nothing recorded: the not-found dialog appears, and OK closes the
		// screen.
		READActivity a = readWith(logger(ID, 0x07), 1);
		assertEquals(Phone.text(R.string.dialog_data_notfound), Phone.dialogText());
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}
}
