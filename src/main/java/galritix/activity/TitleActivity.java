/*
 * Runs the app's start screen, which talks to a logger over NFC. On each resume it checks the NFC
 * adapter, creates the data files on first boot, and makes sure the measurement-condition list
 * exists. It then asks for the logger's serial ID, or shows the grid of function buttons. Serial
 * registration and password change share one flow: a dialog collects input and arms a new NFC
 * object, onNewIntent keeps the tag intent and starts a worker thread on run(), and run() talks to
 * the logger and posts a numbered message to mHandler. mHandler then shows the result dialogs and
 * writes preferences on the UI thread. mSerialFlg decides which of the two jobs run() performs,
 * and it is saved under ID_FLG once a serial check succeeds.
 */
package galritix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import galritix.api.NFC;
import galritix.appli.R;
import galritix.util.ConfigValue;
import galritix.util.Global;
import galritix.util.WriteData;

/**
 * Implements Runnable so that run() can be the worker-thread body started in onNewIntent. The
 * focus and text listeners serve only the two fields of the password dialog.
 */
public class TitleActivity extends Activity
implements View.OnClickListener, Runnable, View.OnFocusChangeListener, TextWatcher{

	/**
	 * Replaced with a new Global on every onCreate.
	 */
	public static Global mGlobal;
	/**
	 * Static and public, so it holds one value for the whole process. False sends run() down the
	 * serial-ID branch and true sends it down the password-change branch; onCreate restores it
	 * from ID_FLG.
	 */
	public static boolean mSerialFlg = false;

	private SharedPreferences mSP;
	private NfcAdapter mAdapter;
	private AlertDialog mDlg;
	private LocationManager mManager;
	private NFC mNfc;
	private ConfigValue mConfig;
	/**
	 * The tag intent from the latest onNewIntent, read by run() on the worker thread for every
	 * logger access.
	 */
	private Intent mIntent;
	private Thread mThread;
	private String mId;
	/**
	 * Both are parsed as hex from at most 8 characters, so they lie between 0 and 4294967295
	 * (0xFFFFFFFF), the unsigned 32-bit range that run() compares against the logger.
	 */
	private long mNowPass;
	private long mNewPass;

	/**
	 * Set true in onStart and cleared once the serial dialog is shown, so that dialog appears once
	 * per start and not on every resume.
	 */
	private boolean firstFlg;

	// ID設定完了のフラグ用キー
	private final static String ID_FLG = "IdKeyFlg";

	private LinearLayout mLayout;

	/**
	 * Parallel to mTitleButton, which is sized from this array; both loops that look up the
	 * buttons index the two arrays together.
	 */
	private int[] mTitleButtonId = {R.id.btn_title_end,
			R.id.btn_title_start,
			R.id.btn_title_stop,
			R.id.btn_title_read,
			R.id.btn_title_write,
			R.id.btn_title_view,
			R.id.btn_title_regist,
			R.id.btn_title_judge,
			R.id.btn_title_now,
			R.id.btn_title_password};


	private View mFirstView;

	private ImageView[] mTitleButton = new ImageView[mTitleButtonId.length];

	private boolean threadFlg = false;

	// NFCが対応していないので終了する。再起動するとこのダイアログが表示される
	private static final String DIALOG_MESSAGE_NO_NFC = "NFCの機能に非対応のため使用できません";

	// アプリ終了時に表示されるダイアログ
	private static final String DIALOG_MESSAGE_END_APPLI = "アプリを終了しますか";

	// NFCのみ起動時
	private static final String DIALOG_MESSAGE_NFC_OFF = "NFCの機能をONにして再起動してください";

	// GPSのみ起動時
	private static final String DIALOG_MESSAGE_GPS_OFF = "GPSの機能をONにして再起動してください";

	// NFCとGPS起動時
	private static final String DIALOG_MESSAGE_NFC_GPS_OFF = "NFCとGPSの機能をONにして再起動してください";

	private EditText mEditNow, mEditNew;
	private Button mDlgBtn;

	/**
	 * Created on the main thread, so messages posted from the worker in run() are handled here on
	 * the UI thread. Codes: 0 serial accepted, 1 serial mismatch, 3 communication error, 5
	 * password changed, 6 wrong current password, 7 new password not read back, 9 change refused
	 * while recording. Each case pauses and clears mNfc, so onResume and onNewIntent no longer act
	 * on the finished session.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mNfc.nfcPause(TitleActivity.this);
				mNfc = null;
				// シリアルID成功
				showIdResultDialog(true);
				// Hides the serial-entry layout and lays the menu over it with addContentView
				// instead of replacing the content view.
				mLayout.setVisibility(View.GONE);

				// レイアウトをフレームレイアウト扱いにして下さい
				mFirstView = getLayoutInflater().inflate(
						R.layout.activity_title3, null);
				addContentView(mFirstView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				// The buttons exist only after the menu layout is inflated, so they must be looked
				// up and wired here.
				for (int cnt = 0; cnt < mTitleButtonId.length; cnt++) {
					mTitleButton[cnt] = (ImageView) findViewById(mTitleButtonId[cnt]);
					mTitleButton[cnt].setOnClickListener(TitleActivity.this);
				}

				// 一度成功してるからシリアルID取得したというフラグを
				// PreferanceでONにする
				SharedPreferences.Editor editor = mSP.edit();
				// run() sets mSerialFlg to true before posting 0, so this saves a completed
				// registration and later resumes go straight to the menu.
				editor.putBoolean(ID_FLG, mSerialFlg);
				editor.commit();
				break;
			case 1:
				mNfc.nfcPause(TitleActivity.this);
				mNfc = null;
				// シリアルID違うのでエラー
				showIdResultDialog(false);
				break;
			case 3:
				// 通信中にエラーが発生
				showErrorDialog();
				mNfc.nfcPause(TitleActivity.this);
				mNfc = null;
				break;
			case 5:
				mNfc.nfcPause(TitleActivity.this);
				mNfc = null;
				// パスワードの変更成功
				showPasswordResultDialog(0);

				SharedPreferences.Editor edi = mSP.edit();
				// Records the new password; run() also commits the same value right after posting
				// 5.
				edi.putLong(Global.ID_PASSWORD, mNewPass);
				edi.commit();

				break;
			case 6:
				mNfc.nfcPause(TitleActivity.this);
				mNfc = null;
				// パスワードが違います
				showPasswordResultDialog(1);
				break;
			case 7:
				mNfc.nfcPause(TitleActivity.this);
				mNfc = null;
				// 書き込みエラーです
				showPasswordResultDialog(2);
				break;
			case 9:
				mNfc.nfcPause(TitleActivity.this);
				mNfc = null;
				showPasswordResultDialog(3);
				break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		// タイトルバーを表示しない
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ソフトウェアキー表示時は画面をパンさせる
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		mManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mGlobal = new Global();

		// シリアルID設定をしたかどうかのフラグ状態を保持している
		mSP = getSharedPreferences(Global.TITLE_ACTIVITY, MODE_PRIVATE);
		// False on first install, so the serial dialog is shown until a serial check succeeds.
		mSerialFlg = mSP.getBoolean(ID_FLG, false);

		// パスワード
		SharedPreferences.Editor editor = mSP.edit();
		// The stored password goes back to 0 on every creation; only a successful change writes a
		// real value again.
		editor.putLong(Global.ID_PASSWORD, (long) 0);
		editor.commit();
		
	} 

	/**
	 * Shows the background used while the serial ID has not yet been registered.
	 */
	private void initView() {
		// 初回時のシリアルID入力前のレイアウト
		setContentView(R.layout.layout_serial_id_background);
		mLayout = (LinearLayout) findViewById(R.id.layout_title_background);
		// 登録ボタンの入ったレイアウトを白背景で隠す
		mLayout.setVisibility(View.VISIBLE);
		Log.d("リスナー", "登録");
	}

	/**
	 * With showExit true this is a confirm dialog: OK finishes the activity and Cancel only closes
	 * the dialog. With false it has OK only, which finishes, as used when NFC is missing or off.
	 * Both branches close any showing dialog first, and both need child 1 of layout_dialog to be a
	 * TextView.
	 */
	private void setDialog(String text, boolean showExit) {

		if (showExit) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_dialog, null);
			ViewGroup group = (ViewGroup) view;
			TextView textView = (TextView) group.getChildAt(1);
			textView.setText(text);

			this.dismissDialog();

			mDlg = new AlertDialog.Builder(this)
			.setCustomTitle(view)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {

					finish();

				}
			})
			.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			}).show();

		} else {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_dialog, null);
			ViewGroup group = (ViewGroup) view;
			TextView textView = (TextView) group.getChildAt(1);
			textView.setText(text);

			this.dismissDialog();

			mDlg = new AlertDialog.Builder(this)
			.setCustomTitle(view)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					Log.d("a", "b");
					finish();

				}
			}).show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-armed on every start, so returning to this screen with no serial registered brings
		// the ID dialog back.
		firstFlg = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A null adapter means the device has no NFC, so only the dialog that finishes the
		// activity is shown.
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		if (mAdapter == null) {
			setDialog(getString(R.string.dialog_nfc_unsupported), false);
		} else {
			if (mAdapter.isEnabled()) {

				mManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				mAdapter = null;

				// 初回起動時に、ファイルの作成を行う
				if(getState() == Global.gPpreferenceInit) {

					//　キャリブレーションデータ保存ファイル
					Global.initFileData(Global.gReadDataFile,
							getApplicationContext());
					//　条件設定データ保存ファイル
					Global.initFileData(Global.gWriteDataFile,
							getApplicationContext());
					//　送信先メールアドレス保存ファイル
					Global.initFileData(Global.gMailAdressFile,
							getApplicationContext());
					
					// Marks first boot as done so the files are not created again.
					setState(Global.gPpreferenceBooted);
				}

				// Runs on every resume with NFC on, not only on first boot, so a missing or empty
				// condition file is rebuilt.
				confirmationWriteData();

				if (!mSerialFlg) {

					if (firstFlg) {
						// 初回時のシリアルID入力前のレイアウト

						initView();

						// シリアルIDの登録ダイアログを表示
						showIdDialog();

						firstFlg = false;
					}

				} else {
					// レイアウトをフレームレイアウト扱いにして下さい
					setContentView(R.layout.activity_title3);

					// Same button wiring as the handler's case 0, for launches where the serial
					// was already registered.
					for (int cnt = 0; cnt < mTitleButtonId.length; cnt++) {
						mTitleButton[cnt] = (ImageView) findViewById(mTitleButtonId[cnt]);
						mTitleButton[cnt].setOnClickListener(this);
					}
				}
			} else {
				// NFCがOFFの時
				mManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				// NFC exists but is switched off; the dialog's OK finishes the activity.
				setDialog(getString(R.string.dialog_nfc_restart), false);
			}
		}
		// The phone stops the tag dispatch when the screen pauses, so a read that is still
		// waiting for the logger is armed again; not while its thread talks to the logger.
		if (mNfc != null && (mThread == null || !mThread.isAlive())) {
			mNfc.nfcResume(this);
		}
	}

	/**
	 * Called before most new dialogs so that mDlg refers to only one visible dialog at a time.
	 */
	private void dismissDialog() {
		// 表示中のダイアログを破棄
		if (mDlg != null) {
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}
		}
	}

	private void showIdDialog() {
		/****** シリアルNO.入力 ******/
		LayoutInflater li = LayoutInflater.from(this);

		// The dialog's body: one field for the serial ID.
		View viewLayout = li.inflate(R.layout.logger_id_password_dialog,
				(LinearLayout) findViewById(R.id.layout_dlg_id_password));

		final EditText edit = (EditText) viewLayout
				.findViewById(R.id.edit_dlg_id_password);

		// 入力内容が見えるパスワード形式で表示する
		edit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		// Limits the serial to 16 characters; the field shows its text as typed.
		InputFilter[] input = { new InputFilter.LengthFilter(16) };
		edit.setFilters(input);

		View view = getLayoutInflater().inflate(R.layout.layout_dialog, null);
		ViewGroup group = (ViewGroup) view;
		TextView textView = (TextView) group.getChildAt(1);
		textView.setText(R.string.dialog_enter_serial_num);

		this.dismissDialog();
		mDlg = new AlertDialog.Builder(this)
		.setCustomTitle(view)
		.setView(viewLayout)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				mDlg.dismiss();

				// run() compares this with the tag's serial using equals, so the match is exact
				// and case-sensitive.
				mId = edit.getText().toString();
				// A fresh NFC object for each attempt: nfcResume arms tag reading, and onNewIntent
				// then hands the tag to run().
				mNfc = new NFC();
				mNfc.nfcResume(TitleActivity.this);
				mNfc.showFirstDialog(TitleActivity.this);
			}
		})
		.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling serial entry closes the app, since the menu cannot be used without a
				// registered serial.
				finish();
			}
		}).show();

		// Set every time the serial dialog opens.
		Global.gFirstBootFlag = true;
	}

	private void showIdResultDialog(boolean success) {
		// On success OK only closes the dialog. On failure OK reopens the serial dialog for
		// another try and Cancel finishes.
		if (success) {

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_dialog, null);
			ViewGroup group = (ViewGroup) view;
			TextView textView = (TextView) group.getChildAt(1);
			textView.setText(R.string.dialog_serial_num_read);

			this.dismissDialog();
			mDlg = new AlertDialog.Builder(this)
			.setCustomTitle(view)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {

				}
			}).show();
		} else {

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_dialog, null);
			ViewGroup group = (ViewGroup) view;
			TextView textView = (TextView) group.getChildAt(1);
			textView.setText(R.string.dialog_wrong_serial_num);

			this.dismissDialog();
			mDlg = new AlertDialog.Builder(this)
			.setCustomTitle(view)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					showIdDialog();
				}
			})
			.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					finish();
				}
			}).show();
		}
	}

	// パスワードの変更
	private void showPasswordDialog() {
		/****** パスワード入力 ******/
		LayoutInflater li = LayoutInflater.from(this);

		// Builds the change dialog: a field for the current password and one for the new password,
		// both checked by this activity's focus and text listeners.
		View viewLayout = li.inflate(R.layout.logger_password_change_dialog,
				(LinearLayout) findViewById(R.id.layout_dlg_password_change));

		mEditNow = (EditText) viewLayout
				.findViewById(R.id.edit_dlg_password_change_now);
		mEditNew = (EditText) viewLayout
				.findViewById(R.id.edit_dlg_password_change_new);

		mEditNow.setOnFocusChangeListener(this);
		mEditNew.setOnFocusChangeListener(this);

		mEditNow.addTextChangedListener(this);
		mEditNew.addTextChangedListener(this);

		// 入力できるのは８文字まで
		InputFilter[] input = { new InputFilter.LengthFilter(8) };
		// Eight characters is as much as 0xFFFFFFFF, the largest value the unsigned comparison in
		// run() handles.
		mEditNow.setFilters(input);
		mEditNew.setFilters(input);

		View view = getLayoutInflater().inflate(R.layout.layout_dialog, null);
		ViewGroup group = (ViewGroup) view;
		TextView textView = (TextView) group.getChildAt(1);
		textView.setText(R.string.dialog_enter_pass);

		this.dismissDialog();
		mDlg = new AlertDialog.Builder(this)
		.setCustomTitle(view)
		.setView(viewLayout)
		.setCancelable(false)

		/****** OKボタン ******/
		.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// 現行での入力値を格納
				mNowPass = Long.parseLong(mEditNow.getText().toString(), 16);

				// A blank new field keeps the current value, e.g. current "1A2B" gives mNowPass =
				// mNewPass = 6699; run() then also clears the four access flags.
				if (mEditNew.getText().toString().length() <= 0) {
					mNewPass = mNowPass;
				} else {
					// 変更後の入力値を格納
					mNewPass = Long.parseLong(mEditNew.getText().toString(),
							16);
				}
				// 変更の実行
				mNfc = new NFC();
				// Arms a new NFC session with the parsed passwords; mSerialFlg is true here, so
				// run() takes the password branch.
				mNfc.nfcResume(TitleActivity.this);
				mNfc.showFirstDialog(TitleActivity.this);
			}
		})

		/****** キャンセルボタン ******/
		.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("キャンセル", "パスワード変更");
			}
		}).show();

		// AlertDialog creates its buttons only in show(), so the button is fetched afterwards and
		// disabled until the current-password field has text.
		mDlgBtn = mDlg.getButton(AlertDialog.BUTTON_POSITIVE);

		// *未入力のときは保存を押させない
		mDlgBtn.setEnabled(false);
	}

	// パスワード変更結果のダイアログ
	private void showPasswordResultDialog(int result) {
		// Codes from mHandler: 0 changed, 1 wrong password (OK reopens the entry dialog), 2 write
		// mismatch (OK retries), 3 not changed because recording is on. Code 4 shows a fixed
		// message.
		if (result == 0) {

			// パスワード変更成功

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_dialog, null);
			ViewGroup group = (ViewGroup) view;
			TextView textView = (TextView) group.getChildAt(1);
			textView.setText(R.string.dialog_changed_pass);

			mDlg = new AlertDialog.Builder(this)
			.setCustomTitle(view)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					mDlg.dismiss();
				}
			}).show();
		} else if (result == 1) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_dialog, null);
			ViewGroup group = (ViewGroup) view;
			TextView textView = (TextView) group.getChildAt(1);
			textView.setText(R.string.dialog_wrong_password);

			mDlg = new AlertDialog.Builder(this)
			.setCustomTitle(view)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					mDlg.dismiss();

					showPasswordDialog();
				}
			}).show();
		} else if (result == 2) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_dialog, null);
			ViewGroup group = (ViewGroup) view;
			TextView textView = (TextView) group.getChildAt(1);
			textView.setText(R.string.dialog_write_error);

			mDlg = new AlertDialog.Builder(this)
			.setCustomTitle(view)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					mDlg.dismiss();
					// The retry keeps mNowPass and mNewPass, so the next tag repeats the same
					// change.
					mNfc = new NFC();
					mNfc.nfcResume(TitleActivity.this);
					mNfc.showFirstDialog(TitleActivity.this);
				}
			})
			.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
				}
			}).show();
		} else if (result == 3) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_dialog, null);
			ViewGroup group = (ViewGroup) view;
			TextView textView = (TextView) group.getChildAt(1);
			textView.setText(R.string.dialog_not_change);

			mDlg = new AlertDialog.Builder(this)
			.setCustomTitle(view)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					mDlg.dismiss();
				}
			}).show();
		} else if (result == 4) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_dialog, null);
			ViewGroup group = (ViewGroup) view;
			TextView textView = (TextView) group.getChildAt(1);
			textView.setText("初期化状態では変更できません");
			
			mDlg = new AlertDialog.Builder(this)
			.setCustomTitle(view)
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					mDlg.dismiss();
				}
			}).show();
		}
	}

	// 通信中にエラー発生したためエラーダイアログを出す
	private void showErrorDialog() {
		// Shown for message 3. OK starts a new NFC session, and because mSerialFlg is unchanged
		// the retry repeats the same job.
		View view = getLayoutInflater().inflate(R.layout.layout_dialog, null);
		ViewGroup group = (ViewGroup) view;
		TextView textView = (TextView) group.getChildAt(1);
		textView.setText(R.string.dialog_comm_error);

		mDlg = new AlertDialog.Builder(this)
		.setCustomTitle(view)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDlg.dismiss();
				mNfc = new NFC();
				mNfc.nfcResume(TitleActivity.this);
				mNfc.showFirstDialog(TitleActivity.this);
			}
		}).show();
	}

	@Override
	public void run() {

		// Runs on the worker thread started in onNewIntent. Every path dismisses the progress
		// dialog and posts exactly one code to mHandler.
		if (!mSerialFlg) {

			/****** シリアルID入力時 ******/

			String strId = mNfc.getSerialID(mIntent);
			// If the tag gives no serial, equals returns false and the mismatch code 1 is posted.
			if (mId.equals(strId)) {
				// Reads the configuration with password 0; a null result is treated as a
				// communication error (code 3).
				mConfig = mNfc.getConfig(mIntent, 0L);
				
				if(mConfig == null) {
					mNfc.dismissProgressDialog();
					mHandler.obtainMessage(3).sendToTarget();
				}else {
					// Set before posting 0 so the handler saves true under ID_FLG.
					mSerialFlg = true;
					mNfc.dismissProgressDialog();
					// OKボタン　ID合ってるのでOKとだす
					mHandler.obtainMessage(0).sendToTarget();
				}
			} else {
				mNfc.dismissProgressDialog();
				// シリアルID違うのでエラーだしてやり直させる
				mHandler.obtainMessage(1).sendToTarget();
			}
		} else {

			/****** パスワード変更時 ******/

			// 現行のコンフィグデータの取得
			mConfig = mNfc.getConfig(mIntent, mNowPass);

			if(mConfig == null) {
				mNfc.dismissProgressDialog();
				mHandler.obtainMessage(3).sendToTarget();
				
			}else {
				/******* パスワードの変更 ********************************/
				// 負の値は符号なし32ビット値に補正する
				 long nowLoggerPass = mConfig.getPassword();
				 // The logger's password can come back as a negative long. Adding 2^32 turns it
				 // into the unsigned value, e.g. -1 + 4294967295 + 1 = 4294967295, which matches
				 // hex input "FFFFFFFF".
				 long plus = 4294967295L;
				 if (nowLoggerPass < 0) {
				 nowLoggerPass = nowLoggerPass + plus +1;
				 }


				// パスワードを取得し、現行のものと確認
				if (nowLoggerPass == mNowPass) {

					// ロガーからステータス２のコンフィグデータの取得
					ConfigValue.Status2 st2 = mConfig.getStatus2();

					// ステータス2　レコーダーレジスタ
					if (st2.REC) {
						mNfc.dismissProgressDialog();
						// The REC bit of status 2 blocks the change; code 9 shows the "not
						// changed" result and nothing is written.
						mHandler.obtainMessage(9).sendToTarget();
					} else {
						// コンフィグデータにパスワードをセットする
						mConfig.setPassword(mNewPass);
						// 新パスワード入力の有無でアクセス制限を切り替える
						ConfigValue.Access access = mConfig.getAccess();

						// A blank new-password field means mNewPass equals the old value and all
						// four access flags are cleared; any new password sets all four.
						if(mEditNew.getText().toString().length() <=0) {
							access.DI = false;
							access.DS = false;
							access.DT = false;
							access.TM = false;
						}else {
							access.DI = true;
							access.DS = true;
							access.DT = true;
							access.TM = true;
						}
						mConfig.setAccess(access);
						// ステータス１を取得
						ConfigValue.Status1 st1 = mConfig.getStatus1();

						// クリアステータス２は初期化状態にする
						if (st1.CLR) {
							// Only when status 1 has CLR set: the cycle becomes 1, the clock is
							// set to now, and the start and end times are one minute apart.
							mConfig.setMeasuredCycle(1);

							// 現在のロガー時間にセット
							mConfig.setTimeNow();

							// ステータス2の記録開始時間　2099年12月31日
							mConfig.setTime(ConfigValue.mTIMESTART, 2099, 12, 31, 23, 58, 0);

							// ステータス2の記録終了時間  2099年12月31日
							mConfig.setTime(ConfigValue.mTIMEEND, 2099, 12, 31, 23, 59, 0);
						}

						// 変更した情報をロガーに書き込む
						mNfc.setConfig(mIntent, mConfig, mNowPass);
						mConfig = null;

						// 新しいパスワードが書き込めたか確認
						mConfig = mNfc.getConfig(mIntent, mNewPass);
						// mConfigからパスワードを取得する
						
						if(mConfig == null) {
							mNfc.dismissProgressDialog();
							mHandler.obtainMessage(3).sendToTarget();
						}else {
							// Reads back with mNewPass; if this does not reproduce mNewPass after
							// the same unsigned correction, code 7 offers a retry.
							long newLoggerPass = mConfig.getPassword();
							 if (newLoggerPass < 0) {
							 newLoggerPass = newLoggerPass + plus +1;
							 }

							// パスワードが一致したか判定
							if (newLoggerPass == mNewPass) {
								// 上記判定で一致すれば書き込み成功
								mConfig.setTimeNow();

								// 変更した情報をロガーに書き込む
								mNfc.setConfig(mIntent, mConfig, mNewPass);
								// The second write stamps the time again using the new password,
								// which the read-back has just confirmed.
								mNfc.dismissProgressDialog();

								// 変更後の情報を保持
								mHandler.obtainMessage(5).sendToTarget();

								// 新しいパスワードを保存
								SharedPreferences.Editor editor = mSP.edit();
								editor.putLong(Global.ID_PASSWORD, mNewPass);
								editor.commit();
							} else {
								// 新しいパスワードが書き込めていない
								mNfc.dismissProgressDialog();
								mHandler.obtainMessage(7).sendToTarget();
							}
						}
					}
				} else {
					// パスワードが一致しませんでした
					mNfc.dismissProgressDialog();
					// The logger's password differs from the entered current one, so code 6
					// reopens the entry dialog.
					mHandler.obtainMessage(6).sendToTarget();
				}
			}
		}
	}

	// ▼ タグの読み取り ▼ //
	@Override
	public void onNewIntent(Intent intent) {

		// Tags are ignored unless an NFC session exists and its nfcstate is nonzero. Each accepted
		// tag stores its intent for run() and starts a new worker thread.
		if (mNfc != null && mNfc.nfcstate != 0) {
			super.onNewIntent(intent);
			mIntent = intent;
			mNfc.dismissDialog();

			mNfc.showProgressDialog(TitleActivity.this);
			mThread = new Thread(TitleActivity.this);
			mThread.start();
		}
	}

	// ▲ タグの読み取り ▲ //

	// ▼ 測定条件の確認 ▼ //
	protected void confirmationWriteData() {

		// The file counts as usable only if judgeWriteDataRegist reports it registered and it
		// holds at least one entry.
		boolean res = true;
		int cnt = 0;

		// 条件設定がされているか
		res = Global.judgeWriteDataRegist(getApplicationContext());

		if (res) {
			// 全体件数
			try {
				cnt = Global.readDataCount(Global.gWriteDataFile,
						getApplicationContext());
			} catch (IOException e) {
				// A read failure leaves cnt at 0, so the list is rebuilt below.
				e.printStackTrace();
			}
			if (cnt == 0) {
				// 条件設定ファイルに内容を作成
				initWriteDataList();
			}
		} else {
			// 条件設定ファイルに内容を作成
			initWriteDataList();
		}
	}

	// ▼ 測定条件の初期化 ▼ //
	protected void initWriteDataList() {
		// Builds exactly four default conditions, modes 0 to 3, so write_arrays_modename needs at
		// least four names.
		int[] mesmode = { 0, 1, 2, 3 };
		String[] condname = getResources().getStringArray(
				R.array.write_arrays_modename);

		// Cleared first so the global list holds only these four entries.
		Global.gSettingList.clear();
		for (int cnt = 0; cnt < 4; cnt++) {
			Global.gSettingList.add(new WriteData(getResources()
					.getStringArray(R.array.commons_arrays_initsetting)));
			Global.gSettingList.get(cnt).setMeasureCondName(condname[cnt]);
			Global.gSettingList.get(cnt).setMeasureMode(mesmode[cnt]);
		}

		try {
			Global.writeWriteData(Global.gWriteDataFile, Global.gSettingList,
					getApplicationContext());

		} catch (Exception e) {
			// A failed write is only logged; the defaults stay in memory.
			Log.d("initWriteDataList", "Error");
		}
	}

	// ▲ 測定条件の初期化 ▲ //

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.title, menu);
		return true;
	}

	// ボタンをクリックした時の動作
	@Override
	public void onClick(View v) {

		Intent intent;

		// Each function button opens its own activity. End asks for confirmation, and Password
		// opens the change dialog here instead of another screen.
		switch (v.getId()) {
		// 終了ボタンクリックの処理
		case R.id.btn_title_end:
			setDialog(getString(R.string.dialog_app_end), true);
			break;
			// 再生ボタンクリックの処理
		case R.id.btn_title_start:

			intent = new Intent(TitleActivity.this, STARTnewActivity.class);
			startActivity(intent);
			break;
			// 停止ボタンクリックの処理
		case R.id.btn_title_stop:
			intent = new Intent(TitleActivity.this, STOPActivity.class);
			startActivity(intent);
			break;
			// 読み込みボタンクリックの処理
		case R.id.btn_title_read:
			intent = new Intent(TitleActivity.this, READActivity.class);
			startActivity(intent);
			break;
			// 書き込みボタンクリックの処理
		case R.id.btn_title_write:
			intent = new Intent(TitleActivity.this, WRITEActivity.class);
			startActivity(intent);
			break;
			// 再生条件設定ボタンクリックの処理
		case R.id.btn_title_regist:
			intent = new Intent(TitleActivity.this, REGISTActivity.class);
			startActivity(intent);
			break;
			// 表示ボタンクリックの処理
		case R.id.btn_title_view:
			intent = new Intent(TitleActivity.this, VIEWActivity.class);
			startActivity(intent);
			break;
			// 判断ボタンクリックの処理
		case R.id.btn_title_judge:
			intent = new Intent(TitleActivity.this, JUDGEActivity.class);
			startActivity(intent);
			break;
			// 現在の状況ボタンクリックの処理
		case R.id.btn_title_now:
			intent = new Intent(TitleActivity.this, NOWActivity.class);
			startActivity(intent);
			break;
			// パスワード変更ボタンクリックの処理
		case R.id.btn_title_password:
			showPasswordDialog();
			break;
		default:
			break;
		}
	}

	// ▼ 終了時の処理 ▼ //
	@Override
	public void onBackPressed() {

		// Back asks before closing instead of leaving at once.
		setDialog(getString(R.string.dialog_app_end), true);
	}
	
	// 初回起動の状態を保存
	private void setState(int state) {
		// Kept in the default preferences, apart from mSP, so it is not affected by the password
		// reset in onCreate.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().putInt("InitState", state).commit();
	}
	
	private int getState() {
		int state = PreferenceManager.getDefaultSharedPreferences(this).getInt("InitState", Global.gPpreferenceInit);
		return state;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Both focus branches apply the same rule: OK is enabled only while the current-password
		// field has text.
		if (!hasFocus) {
			// focus lost
			if (v == mEditNow || v == mEditNew) {
				// *未入力の時はパスワードの変更不可
				if (mEditNow.getText().toString().length() <= 0) {
					mDlgBtn.setEnabled(false);
				} else {
					mDlgBtn.setEnabled(true);
				}
			}
		} else {
			// got focus
			if (v == mEditNow || v == mEditNew) {
				// *未入力のときは保存を押させない
				if (mEditNow.getText().toString().length() <= 0) {
					mDlgBtn.setEnabled(false);
				} else {
					mDlgBtn.setEnabled(true);
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Runs for edits in either field, but only the current-password field decides, because a
		// blank new password is allowed.
		if (mEditNow.getText().toString().length() <= 0) {
			mDlgBtn.setEnabled(false);
		} else {
			mDlgBtn.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
