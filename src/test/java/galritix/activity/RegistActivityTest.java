/*
 * Drives the address list screen through its add/edit dialog, row taps and buttons, then reopens
 * it to prove the changes reached the store. type fills the dialog's address field and reports
 * whether OK is enabled, which is the validation result. shown rebuilds each row from the adapter,
 * marking chosen entries with "+". Global.judgeMailAdressResgist is read between steps as the
 * store's state.
 */
package galritix.activity;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galritix.Phone;
import galritix.appli.R;
import galritix.util.Global;
import galritix.util.MailData;

/** Mail addresses: add, edit, delete, choose recipients. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void store() {
		// the title screen's first start made the local store
		Global.initFileData(Global.gMailAdressFile, app);
	}

	private static REGISTActivity open() {
		return Robolectric.buildActivity(REGISTActivity.class).setup().get();
	}

	/** Types into the address dialog; answers whether its OK is enabled. */
	private static boolean type(String address) {
		((EditText) Phone.dialog().findViewById(R.id.edit_dlg_address)).setText(address);
		// Read right after setText, so OK's state already reflects the new text.
		return Phone.dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled();
	}

	private static void add(REGISTActivity r, String address) {
		r.findViewById(R.id.btn_regist_add).performClick();
		// The address is the assertion message, so a failure names the rejected input.
		assertTrue(address, type(address));
		Phone.press(AlertDialog.BUTTON_POSITIVE);
	}

	private static void tap(REGISTActivity r, int row) {
		((ListView) r.findViewById(R.id.listViewMailadress)).performItemClick(null, row, row);
	}

	/** The rows as shown, "+" before a chosen address. */
	private static List<String> shown(REGISTActivity r) {
		ListView list = r.findViewById(R.id.listViewMailadress);
		List<String> rows = new ArrayList<String>();
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			MailData m = (MailData) list.getAdapter().getItem(p);
			// The text comes from a freshly built row view, so the adapter's binding is checked.
			// The chosen flag comes from the MailData item.
			TextView t = list.getAdapter().getView(p, null, list).findViewById(R.id.textViewMailList);
			rows.add((m.getRegist() ? "+" : "") + t.getText());
		}
		return rows;
	}

	@Test
	public void addEditChooseAndDeleteAreSaved() {
		REGISTActivity r = open();
		// 2 while the store holds no address.
		assertEquals(2, Global.judgeMailAdressResgist(app));
		add(r, "a@example.jp");
		add(r, "b@example.jp");
		add(r, "c@example.jp");
		// 0 once the three addresses are stored with one chosen.
		assertEquals(0, Global.judgeMailAdressResgist(app));
		// edit the one chosen address
		tap(r, 1);
		tap(r, 2);
		assertTrue(r.findViewById(R.id.btn_regist_edit).isEnabled());
		r.findViewById(R.id.btn_regist_edit).performClick();
		// The edit dialog opens filled in with the chosen address.
		assertEquals("a@example.jp", ((EditText) Phone.dialog().findViewById(R.id.edit_dlg_address)).getText().toString());
		assertTrue(type("alice@example.co.jp"));
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		// delete the chosen row, the third
		tap(r, 0);
		tap(r, 2);
		r.findViewById(R.id.btn_regist_del).performClick();
		assertEquals(Phone.text(R.string.dialog_delete_address), Phone.dialogText());
		Phone.press(AlertDialog.BUTTON_POSITIVE);

		// A new screen loads from the store, proving the edit and the delete were saved. Neither
		// remaining row carries "+".
		REGISTActivity again = open();
		assertEquals(List.of("alice@example.co.jp", "b@example.jp"), shown(again));
		// 3: addresses are stored but none is chosen.
		assertEquals(3, Global.judgeMailAdressResgist(app));
		// leaving with no chosen address asks first
		again.findViewById(R.id.btn_regist_home).performClick();
		assertEquals(Phone.text(R.string.dialog_not_mail_address), Phone.dialogText());
		// NEGATIVE keeps the screen open so that a recipient can still be chosen.
		Phone.press(AlertDialog.BUTTON_NEGATIVE);
		tap(again, 1);
		assertEquals(0, Global.judgeMailAdressResgist(app));
		again.findViewById(R.id.btn_regist_home).performClick();
		// With a chosen address, home finishes the screen without a dialog.
		assertTrue(again.isFinishing());
	}

	@Test
	public void okStaysDisabledForAMalformedAddress() {
		REGISTActivity r = open();
		r.findViewById(R.id.btn_regist_add).performClick();
		// Rejected: no "@", a doubled dot in the local part, and a one-letter last label. A single
		// dot in the local part passes.
		assertFalse(type("example.jp"));
		assertFalse(type("a..b@example.jp"));
		assertFalse(type("a@example.j"));
		assertTrue(type("a.b@example.jp"));
	}
}
