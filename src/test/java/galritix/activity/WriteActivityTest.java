/*
 * Drives the WRITE list of measuring conditions and the WRITEEDIT editor it opens. The conditions
 * live in Global.gWriteDataFile and are read back with Global.readWriteData, which takes a count
 * and then a start index, as the calls here use it. openWrite must run first: it registers the
 * phone, passes through the title screen and keeps WRITE's controller in write, which openEdit, ok
 * and select use. An edit that saves finishes WRITEEDIT, and ok then pauses and resumes WRITE so
 * that it reloads from the file. type gives a field focus before its text changes, so the field's
 * check runs when a later tab or button moves focus away.
 */
package galritix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import galritix.Phone;
import galritix.appli.R;
import galritix.host.Logger;
import galritix.util.Global;
import galritix.util.WriteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Set by openWrite; the other helpers fail with a null controller if it has not run.
	 */
	private ActivityController<WRITEActivity> write;

	/** From the title screen (its first start made the four default conditions) to WRITE. */
	private WRITEActivity openWrite() {
		Phone.nfc(true, true);
		// Marks the serial number as registered, so the title screen shows its buttons instead of
		// the serial dialog.
		ctx.getSharedPreferences("TitleActivity", 0).edit().putBoolean("IdKeyFlg", true).commit();
		Activity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		title.findViewById(R.id.btn_title_write).performClick();
		// WRITE is built from the intent the title button started, so it gets whatever extras that
		// intent carries.
		write = Robolectric.buildActivity(WRITEActivity.class, shadowOf(title).getNextStartedActivity()).setup();
		return write.get();
	}

	/** Clicks a WRITE button that opens WRITEEDIT and starts the editor with its intent. */
	private WRITEEDITActivity openEdit(int button) {
		// The button's click starts WRITEEDIT; its intent carries the mode and row, and building
		// from it hands those to the editor.
		write.get().findViewById(button).performClick();
		Intent i = shadowOf(write.get()).getNextStartedActivity();
		return Robolectric.buildActivity(WRITEEDITActivity.class, i).setup().get();
	}

	/** Types into a field of the shown tab page; its check runs when focus leaves it. */
	private void type(Activity a, int id, String text) {
		EditText e = a.findViewById(id);
		assertTrue(e.requestFocus());
		shadowOf(a).setCurrentFocus(e); // the host's getCurrentFocus does not follow requestFocus
		e.setText(text);
	}

	/** WRITEEDIT's OK; when it saved, WRITE comes back to the front and reloads. */
	private void ok(Activity edit) {
		edit.findViewById(R.id.btn_writeedit_ok).performClick();
		if (edit.isFinishing()) {
			// Only a finished editor saved; a refused entry leaves WRITE untouched so the dialog
			// can be answered.
			write.pause().resume();
		}
	}

	private void select(int row) {
		ListView list = write.get().findViewById(R.id.listview_write);
		// The row number serves as both position and id.
		list.performItemClick(null, row, row);
	}

	/** The names the list rows show. */
	private List<String> rows(WRITEActivity a) {
		ListView list = a.findViewById(R.id.listview_write);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.textview_write_namelist)).getText().toString());
		}
		return names;
	}

	@Test
	public void conditionsAreAddedEditedAndDeleted() throws Exception {
		openWrite();
		// The four conditions the title screen's first start created.
		assertEquals(java.util.Arrays.asList("温度", "温度湿度", "温度衝撃", "温度湿度衝撃"), rows(write.get()));

		// The first record grows, then the second is edited and one is added: none may overwrite
		// another.
		WRITEEDITActivity first = openEdit(R.id.btn_write_edit);
		// Nothing is selected yet, so edit applies to row 0, as the final list shows.
		first.findViewById(R.id.btn_writeedit_temp).performClick();
		type(first, R.id.edittext_writeedit_condname, "冷蔵倉庫の長期保管向け温度湿度管理条件一");
		ok(first);
		select(1);
		WRITEEDITActivity second = openEdit(R.id.btn_write_edit);
		second.findViewById(R.id.btn_writeedit_temp).performClick();
		type(second, R.id.edittext_writeedit_condname, "湿度管理");
		ok(second);
		WRITEEDITActivity add = openEdit(R.id.btn_write_add);
		add.findViewById(R.id.btn_writeedit_temp).performClick();
		type(add, R.id.edittext_writeedit_condname, "追加");
		ok(add);
		assertTrue(add.isFinishing());

		select(2);
		// Row 2, the third default, is the one removed.
		write.get().findViewById(R.id.btn_write_delete).performClick();
		assertEquals(Phone.text(R.string.dialog_delete_check), Phone.dialogText());
		Phone.press(AlertDialog.BUTTON_POSITIVE);

		// Destroying and reopening WRITE lists what is in the file, not what was held in memory.
		write.pause().stop().destroy();
		assertEquals(java.util.Arrays.asList("冷蔵倉庫の長期保管向け温度湿度管理条件一", "湿度管理", "温度湿度衝撃", "追加"), rows(openWrite()));
	}

	@Test
	public void sixConditionsArePagedByFive() {
		openWrite();
		for (String name : new String[] { "五", "六" }) {
			WRITEEDITActivity add = openEdit(R.id.btn_write_add);
			add.findViewById(R.id.btn_writeedit_temp).performClick();
			type(add, R.id.edittext_writeedit_condname, name);
			ok(add);
		}
		View down = write.get().findViewById(R.id.btn_write_down);
		// 4 defaults plus 2 added make 6, and a page holds 5, so a down button appears.
		assertEquals(5, rows(write.get()).size());
		assertEquals(View.VISIBLE, down.getVisibility());
		down.performClick();
		assertEquals(java.util.Arrays.asList("六"), rows(write.get()));
		// The second page is the last, so down hides.
		assertEquals(View.INVISIBLE, down.getVisibility());
		write.get().findViewById(R.id.btn_write_up).performClick();
		assertEquals("温度", rows(write.get()).get(0));
	}

	@Test
	public void anUpdateConvertsEveryStoredCondition() throws Exception {
		openWrite();
		// WRITE is destroyed so the records below reach the file without a screen holding the
		// list.
		write.pause().stop().destroy();
		// seven conditions as an earlier version stored them, with spaces in their names
		for (int i = 5; i <= 7; i++) {
			// Each record starts from the default settings array; index -1 appends, since the
			// count then reaches seven.
			WriteData w = new WriteData(ctx.getResources().getStringArray(R.array.commons_arrays_initsetting));
			w.setMeasureCondName("条件 " + i);
			Global.changeWriteData(Global.gWriteDataFile, w, -1, ctx);
		}
		// Clearing gFormatFlag and gFirstBootFlag makes the next openWrite convert the stored
		// records, which removes the spaces: "条件 5" becomes "条件5".
		ctx.getSharedPreferences("TitleActivity", 0).edit().putBoolean("gFormatFlag", false).commit();
		Global.gFirstBootFlag = false;
		openWrite();
		List<String> names = new ArrayList<>();
		for (WriteData w : Global.readWriteData(Global.gWriteDataFile, 7, 0, ctx)) {
			names.add(w.getMeasureCondName());
		}
		assertEquals(java.util.Arrays.asList("温度", "温度湿度", "温度衝撃", "温度湿度衝撃", "条件5", "条件6", "条件7"), names);
		// The first page still shows five of the seven.
		assertEquals(5, rows(write.get()).size());
	}

	@Test
	public void outOfRangeEntriesShowTheirRangeAndSaveNothing() throws Exception {
		openWrite();
		WRITEEDITActivity a = openEdit(R.id.btn_write_add);
		a.findViewById(R.id.btn_writeedit_temp).performClick();
		// A cycle of 0 is out of range; OK shows the range and does not finish.
		type(a, R.id.edittext_writeedit_scene, "0");
		ok(a);
		assertEquals(Phone.text(R.string.dialog_input_range_mes), Phone.dialogText());
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.edittext_writeedit_scene)).setText("10");

		// A minimum over the maximum (30) is refused, and the tab stays.
		type(a, R.id.edittext_writeedit_mintemp, "40");
		a.findViewById(R.id.btn_writeedit_humi).performClick();
		assertEquals(Phone.text(R.string.dialog_temp_reverse), Phone.dialogText());
		assertEquals(View.VISIBLE, a.findViewById(R.id.include_temp).getVisibility());
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		((EditText) a.findViewById(R.id.edittext_writeedit_mintemp)).setText("-5.5");
		a.findViewById(R.id.btn_writeedit_humi).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.include_humi).getVisibility());

		type(a, R.id.edittext_writeedit_maxhumi, "101");
		// 101 is over the humidity range of 0-100.
		ok(a);
		assertEquals(Phone.text(R.string.dialog_input_range_humi), Phone.dialogText());
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(a.isFinishing());
		// Still the four defaults: the refused OK saved nothing.
		assertEquals(4, Global.readDataCount(Global.gWriteDataFile, ctx));

		((EditText) a.findViewById(R.id.edittext_writeedit_maxhumi)).setText("100");
		ok(a);
		assertTrue(a.isFinishing());
		// The added condition lands at index 4, after the four defaults.
		WriteData saved = Global.readWriteData(Global.gWriteDataFile, 1, 4, ctx).get(0);
		assertEquals(10, saved.getMeasureSense());
		// getMaxMinTemp and getMaxMinHumi hold the maximum at 0 and the minimum at 1.
		assertEquals(-5.5f, saved.getMaxMinTemp()[1], 0);
		assertEquals(100, saved.getMaxMinHumi()[0]);
	}

	@Test
	public void aBareMinusAfterACorrectedHumidityIsRefused() {
		openWrite();
		WRITEEDITActivity a = openEdit(R.id.btn_write_add);
		a.findViewById(R.id.btn_writeedit_humi).performClick();
		// A maximum of 5 lies below the default minimum humidity, so leaving the tab is refused.
		type(a, R.id.edittext_writeedit_maxhumi, "5");
		a.findViewById(R.id.btn_writeedit_temp).performClick();
		assertEquals(Phone.text(R.string.dialog_humi_reverse), Phone.dialogText());
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		type(a, R.id.edittext_writeedit_maxhumi, "60");
		a.findViewById(R.id.btn_writeedit_temp).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.include_temp).getVisibility());
		// A lone minus is not a number, so the temperature range message shows and the tab stays.
		type(a, R.id.edittext_writeedit_maxtemp, "-");
		a.findViewById(R.id.btn_writeedit_humi).performClick();
		assertEquals(Phone.text(R.string.dialog_input_range_temp), Phone.dialogText());
		assertEquals(View.VISIBLE, a.findViewById(R.id.include_temp).getVisibility());
	}

	@Test
	public void theLcdDialogsOkKeepsTheStoredModeUntilAnotherIsTapped() throws Exception {
		openWrite();
		WriteData stored = Global.readWriteData(Global.gWriteDataFile, 1, 0, ctx).get(0);
		stored.setLCDDispMode(2);
		Global.changeWriteData(Global.gWriteDataFile, stored, 0, ctx);
		// Pause and resume make WRITE reload, so the editor opens on the stored mode 2.
		write.pause().resume();
		WRITEEDITActivity a = openEdit(R.id.btn_write_edit);
		a.findViewById(R.id.btn_writeedit_lcd).performClick();
		// OK with no mode tapped must keep 2.
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		ok(a);
		assertEquals(2, Global.readWriteData(Global.gWriteDataFile, 1, 0, ctx).get(0).getLCDDispMode());
	}

	@Test
	public void aConditionIsImportedFromTheLogger() throws Exception {
		Logger logger = new Logger("0123456789ABCDEF");
		byte[] c = logger.config();
		c[0x10] = 0x03; // T and H
		c[0x11] = 15; // every 15 min
		c[0x20] = (byte) -50; // min T -5.0 (x digitT 10)
		c[0x21] = (byte) 0xFF;
		c[0x22] = (byte) 255; // max T 25.5
		c[0x23] = 0;
		c[0x24] = 20; // min H
		c[0x25] = 80; // max H
		// Only the name's bytes are copied; the rest of the 64-byte memo page 3 stays zero.
		byte[] place = "倉庫".getBytes(StandardCharsets.UTF_16BE);
		System.arraycopy(place, 0, logger.memo(3), 0, place.length);

		WRITEActivity a = openWrite();
		a.findViewById(R.id.btn_write_readtag).performClick();
		assertEquals(Phone.text(R.string.dialog_set_logger), Phone.dialogText());
		logger.holdTo(a);
		Phone.settle();
		assertEquals(Phone.text(R.string.dialog_reading_logger), Phone.dialogText());

		// The imported condition is appended as a fifth row, index 4.
		assertEquals(5, rows(a).size());
		WriteData w = Global.readWriteData(Global.gWriteDataFile, 1, 4, ctx).get(0);
		// Config 0x10 = 0x03, temperature and humidity, becomes measuring mode 1.
		assertEquals(1, w.getMeasureMode());
		assertEquals(15, w.getMeasureSense());
		assertArrayEquals(new float[] { 25.5f, -5f }, w.getMaxMinTemp(), 0);
		assertArrayEquals(new int[] { 80, 20 }, w.getMaxMinHumi());
		assertEquals("倉庫", w.getUsedPlace());
	}
}
