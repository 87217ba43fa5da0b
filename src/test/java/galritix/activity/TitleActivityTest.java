package galritix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	@Test
	public void firstStartShowsSerialDialog() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		ActivityController<TitleActivity> c = Robolectric.buildActivity(TitleActivity.class).setup();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TextView t = (TextView) ((ViewGroup) shadowOf(d).getCustomTitleView()).getChildAt(1);
		System.out.println("DIALOG: " + t.getText());
	}
}
