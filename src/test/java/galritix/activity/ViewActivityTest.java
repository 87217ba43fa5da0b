/*
 * Builds saved readings by running the READ screen against loggers with chosen samples, then opens
 * VIEW to check its list, its detail statistics with limit results, and deletion of one reading or
 * all. save sets the logger's temperature and humidity limits, records the samples, reads them
 * through READ and returns that screen; the one-argument form saves a single sample. listed reads
 * the tag ids back from the rendered rows.
 */
package galritix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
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

/** The readings READ saved: list, delete one or all, detail with average and SD. */
@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

	/**
	 * Three distinct IDms, so each saved reading comes from its own logger and shows up as its own
	 * row.
	 */
	static final String A = "0123456789ABCDEF", B = "1111111111111111", C = "2222222222222222";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void phone() {
		Phone.nfc(true, true);
		Global.initFileData(Global.gReadDataFile, app);
		// Registers 1000 total, free and available blocks for external storage, so a free-space
		// query there finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	/** A T/H logger that recorded the samples from 2024/05/01 10:00, read and saved by READ. */
	static READActivity save(String id, double[] t, int[] h) {
		Logger l = ReadActivityTest.logger(id, 0x03);
		byte[] c = l.config();
		// limits: temperature -5.0 to 10.0, humidity 30 to 55
		byte[] limits = { (byte) 0xCE, (byte) 0xFF, 100, 0, 30, 55 };
		// Bytes CE FF read low byte first as a signed 16-bit value give -50, which at digitT 10 is
		// -5.0; 100 0 gives 10.0.
		System.arraycopy(limits, 0, c, 0x20, 6);
		for (int i = 0; i < t.length; i++) {
			l.record(t[i], h[i]);
		}
		READActivity a = Robolectric.buildActivity(READActivity.class).setup().get();
		((NumberPicker) a.findViewById(R.id.read_kensuu_number_hundred_)).setValue(1);
		a.findViewById(R.id.btnokid).performClick();
		l.holdTo(a);
		Phone.settle();
		return a;
	}

	static READActivity save(String id) {
		// 20.0 is recorded as 200, above the upper limit of 100, so this reading is out of range
		// on temperature.
		return save(id, new double[] { 20.0 }, new int[] { 50 });
	}

	/** The tag ids of the listed readings. */
	private List<String> listed(VIEWActivity v) {
		ListView list = v.findViewById(R.id.listview_view);
		List<String> ids = new ArrayList<String>();
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			String s = ((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.textview_view_tagid)).getText().toString();
			// Keeps the text after the full-width colon; with no colon, indexOf gives -1 and
			// substring(0) keeps the whole text.
			ids.add(s.substring(s.indexOf('：') + 1));
		}
		return ids;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheReadingsAndShowsTheDetailStatistics() {
		save(A, new double[] { -1.5, 2.5, 0.5, 2.5 }, new int[] { 40, 50, 60, 50 });
		save(B);
		VIEWActivity v = Robolectric.buildActivity(VIEWActivity.class).setup().get();
		assertEquals(Arrays.asList(A, B), listed(v));

		ListView list = v.findViewById(R.id.listview_view);
		list.performItemClick(null, 1, 1);
		// The later click decides the selection, so the detail opens for A, the first row.
		list.performItemClick(null, 0, 0);
		v.findViewById(R.id.btn_view_detail).performClick();
		VIEWDETAILActivity d = Robolectric.buildActivity(VIEWDETAILActivity.class,
				shadowOf(v).getNextStartedActivity()).setup().get();
		// temperature: mean 1.0, variance 11/4 = 2.75 -> 2.8, SD 1.7; humidity: 50.0, 50.0, 7.1
		String[][] want = { { "4", "2.5", "-1.5", "1.0", "1.7" }, { "4", "60", "40", "50.0", "7.1" } };
		int[][] ids = {
				{ R.id.text_viewdetail_datanum1, R.id.text_viewdetail_max1, R.id.text_viewdetail_min1, R.id.text_viewdetail_avg1, R.id.text_viewdetail_sd1 },
				{ R.id.text_viewdetail_datanum2, R.id.text_viewdetail_max2, R.id.text_viewdetail_min2, R.id.text_viewdetail_avg2, R.id.text_viewdetail_sd2 } };
		for (int col = 0; col < 2; col++) {
			for (int k = 0; k < 5; k++) {
				assertEquals(want[col][k], text(d, ids[col][k]));
			}
		}
		assertEquals(Phone.text(R.string.viewdetail_maru), text(d, R.id.text_viewdetail_result1));
		// Every temperature lies within -5.0 to 10.0, but the humidity 60 is above 55; only that
		// one sample is over, so the count shows 1.
		assertEquals(Phone.text(R.string.viewdetail_batsu), text(d, R.id.text_viewdetail_result2));
		assertEquals("1", text(d, R.id.text_viewdetail_upng2));
		ListView rows = d.findViewById(R.id.listview_viewdetail);
		// Position 1, not 0, shows the first sample.
		assertEquals("-1.5", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.text_view_detail_data1)).getText());
	}

	@Test
	public void deletesTheChosenReadingOrAll() {
		save(A);
		save(B);
		save(C);
		VIEWActivity v = Robolectric.buildActivity(VIEWActivity.class).setup().get();
		((ListView) v.findViewById(R.id.listview_view)).performItemClick(null, 1, 1);
		// "delete all" chosen, then cancelled
		v.findViewById(R.id.btn_view_delete).performClick();
		assertEquals(Phone.text(R.string.dialog_delete_method), Phone.dialogText());
		// Item 1 chooses deleting all, per the comment above.
		shadowOf(Phone.dialog()).clickOnItem(1);
		Phone.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, listed(v).size());
		// the dialog opens again on "delete": OK deletes the chosen reading only
		v.findViewById(R.id.btn_view_delete).performClick();
		// With no item tapped, OK deletes only the selected row 1, B.
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(A, C), listed(v));

		v.findViewById(R.id.btn_view_delete).performClick();
		shadowOf(Phone.dialog()).clickOnItem(1);
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, listed(v).size());
		// With the list empty, delete is disabled.
		assertFalse(v.findViewById(R.id.btn_view_delete).isEnabled());
	}
}
