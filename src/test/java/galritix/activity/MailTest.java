/*
 * Sends a reading by mail against a local GreenMail SMTP server and checks what arrives. setUp
 * picks one free port, points the default javax.mail Session at it, and prepares the stores,
 * storage space and a GPS fix. The account and address helpers fill the phone's account and
 * recipient list. mail presses a mail button and answers the password dialog, and its settle makes
 * the send finish before the asserts.
 */
package galritix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import galritix.Phone;
import galritix.appli.R;
import galritix.util.Global;
import galritix.util.MailData;

/** A reading mailed as CSV to the chosen addresses, over SMTP as the Google account. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	private static final String ACCOUNT = "logger.user@gmail.com", PASSWORD = "app-pass";
	/**
	 * Static, because Session.getDefaultInstance keeps the properties of its first call. Every
	 * later test's server must therefore listen on that same port.
	 */
	private static int port;
	private final Application app = RuntimeEnvironment.getApplication();
	private GreenMail server;

	@Before
	public void phone() throws Exception {
		if (port == 0) {
			// Port 0 lets the system pick a free port. The socket is closed at once so GreenMail
			// can bind the port.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
		}
		server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		server.start();
		// Login and mail address both equal the account. PASSWORD is what mail must type for a
		// send to go through.
		server.setUser(ACCOUNT, ACCOUNT, PASSWORD);
		// The app's own session (Gmail's host) then keeps these properties.
		Properties p = new Properties();
		p.put("mail.smtp.host", "127.0.0.1");
		p.put("mail.smtp.port", String.valueOf(port));
		Session.getDefaultInstance(p);

		Phone.nfc(true, true);
		Global.initFileData(Global.gReadDataFile, app);
		Global.initFileData(Global.gMailAdressFile, app);
		// Gives the external storage 1000 blocks of each kind, so the free-space check passes
		// before the log file is written.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		LocationManager gps = app.getSystemService(LocationManager.class);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.681);
		fix.setLongitude(139.767);
		// The fix's latitude and longitude reappear as the first two lines of the mail body.
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@After
	public void stop() {
		server.stop();
	}

	private void account() {
		// Without a com.google account, the mail button shows the not-account dialog instead of
		// asking for a password, as the last test shows.
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
	}

	private void address(String a, boolean chosen) {
		MailData m = new MailData();
		m.setMailAdress(a);
		// Only addresses saved as chosen receive the mail.
		m.setRegist(chosen);
		Global.changeMailData(Global.gMailAdressFile, m, -1, app);
	}

	/** Presses the mail button and answers the password dialog. */
	private static void mail(android.app.Activity a, int button, String password, boolean remember) {
		// The password prompt must be the first dialog the button opens.
		a.findViewById(button).performClick();
		assertEquals(Phone.text(R.string.dialog_enter_pass), Phone.dialogText());
		((EditText) Phone.dialog().findViewById(R.id.edit_dlg_password)).setText(password);
		((CheckBox) Phone.dialog().findViewById(R.id.check_dlg_password)).setChecked(remember);
		Phone.press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void readingIsMailedToTheChosenAddresses() throws Exception {
		account();
		address("a@example.jp", true);
		address("b@example.jp", true);
		// The third address is stored but not chosen, so only the first two may receive the mail.
		address("c@example.jp", false);
		READActivity r = ViewActivityTest.save(ViewActivityTest.A);
		mail(r, R.id.btn_read_result_mail, PASSWORD, true);
		assertEquals(Phone.text(R.string.dialog_send_mail_completed), Phone.dialogText());

		// The subject and the attachment name are both the log file name: the tag ID, then the
		// reading's start time.
		String log = ViewActivityTest.A + "_202405011000.log";
		MimeMessage[] got = server.getReceivedMessages();
		assertEquals(2, got.length); // one copy for each mailbox
		MimeMessage m = got[0];
		// A shared Message-ID shows one message went to two recipients, which the server stores as
		// one copy per mailbox.
		assertEquals(m.getMessageID(), got[1].getMessageID());
		assertEquals("a@example.jp, b@example.jp", m.getHeader("To", ", "));
		assertEquals(ACCOUNT, m.getFrom()[0].toString());
		assertEquals(log, m.getSubject());
		Multipart parts = (Multipart) m.getContent();
		// CRLF is turned into LF, so the lines compare independently of transfer line endings. The
		// operator line is empty.
		assertEquals("緯度:35.681\n経度:139.767\n作業者:\nタグID:" + ViewActivityTest.A,
				parts.getBodyPart(0).getContent().toString().replace("\r\n", "\n"));
		Part file = parts.getBodyPart(1);
		assertEquals(log, file.getFileName());
		byte[] sent = file.getInputStream().readAllBytes();
		// The attachment must equal the log file on storage byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "watchlog/" + log).toPath()), sent);

		// the remembered password: the next mail goes without asking
		Phone.press(AlertDialog.BUTTON_POSITIVE);
		r.findViewById(R.id.btn_read_result_mail).performClick();
		Phone.settle();
		assertEquals(Phone.text(R.string.dialog_send_mail_completed), Phone.dialogText());
		assertEquals(4, server.getReceivedMessages().length);
	}

	@Test
	public void wrongPasswordSendsNothing() {
		account();
		address("a@example.jp", true);
		READActivity r = ViewActivityTest.save(ViewActivityTest.A);
		// remember is false, so nothing is stored. The wrong password ends in the wrong-password
		// dialog with no message delivered.
		mail(r, R.id.btn_read_result_mail, "wrong", false);
		assertEquals(Phone.text(R.string.dialog_wrong_password), Phone.dialogText());
		assertEquals(0, server.getReceivedMessages().length);
	}

	@Test
	public void noChosenAddressOrNoAccountIsTold() {
		address("a@example.jp", false);
		ViewActivityTest.save(ViewActivityTest.A);
		VIEWActivity v = Robolectric.buildActivity(VIEWActivity.class).setup().get();
		// Account missing: the view screen refuses before any password is asked. The address check
		// comes only after the password.
		v.findViewById(R.id.btn_view_mail).performClick();
		assertEquals(Phone.text(R.string.dialog_not_account), Phone.dialogText());
		Phone.press(AlertDialog.BUTTON_POSITIVE);

		account();
		mail(v, R.id.btn_view_mail, PASSWORD, false);
		assertEquals(Phone.text(R.string.dialog_not_select_address), Phone.dialogText());
		assertEquals(0, server.getReceivedMessages().length);
	}
}
