/*
 * Stops recording on an NFC-connected logger with the same dialog and worker-thread chain as the
 * start screen, but writes no configuration. onStart shows a confirmation once. Its OK creates the
 * NFC helper and prompts for the tag, and onNewIntent starts a worker thread running run(). run()
 * reads the configuration with a stored or typed password, checks it, saves the password it used
 * and sends the stop command. Outcomes return as message codes to mHandler, which shows the next
 * dialog on the UI thread and drops the helper.
 */
package galritix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import galritix.api.NFC;
import galritix.appli.R;
import galritix.util.ConfigValue;
import galritix.util.Global;

/**
 * 記録停止処理
 */
public class STOPActivity extends Activity implements Runnable, TextWatcher {

	/**
	 * Password parsed from the hex entry; run() uses it only while mFlgPass is true.
	 */
	private long mPass = 0;
	/**
	 * Assigned in showDialog, which onStart always calls before any tag can be read, so run() can
	 * use it.
	 */
	private SharedPreferences mSP;
	/**
	 * Set only by a dialog's OK and set back to null by mHandler after each outcome, so onResume
	 * and onPause act only while a read is pending or running.
	 */
	private NFC mNfc;
	/**
	 * Tag intent saved by onNewIntent for run() to talk to the logger through.
	 */
	private Intent mIntent;
	private Thread mThread;
	private ConfigValue mConfig;
	private AlertDialog mDlg;
	private boolean threadFlg = false;
	/**
	 * Set when the user confirms a typed password; run() then checks mPass instead of the stored
	 * value, and clears the flag once the logger accepts it.
	 */
	private boolean mFlgPass = false;
    /**
     * Keeps the confirmation from reopening on every onStart; reset after a successful stop.
     */
    private boolean firstShowFlg = false;

	/* 各ダイアログのメッセージ、ボタン名 */
	private static final String STOP_DLG_MESSAGE		= "記録を停止しますか";  // 停止時メッセージ
	private static final String STOP_DLG_OK			= "OK";                	   // OKボタン
	private static final String STOP_DLG_CANCEL		= "キャンセル";    			 // NGボタン

	private EditText mEdit;
	private Button mBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* タイトルバーを非表示にする */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* ソフトウェアキーボード表示時は画面をパンする */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		/* 画面レイアウトのXMLファイルを読み込む */
		setContentView(R.layout.activity_stop);
	}

	@Override
	public void onStart() {
		super.onStart();

        /* 停止ダイアログは初回のみ表示する */
        if(!firstShowFlg) {
            showDialog();
            firstShowFlg = true;
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// The phone stops the tag dispatch when the screen pauses, so a read that is still
		// waiting for the logger is armed again; not while its thread talks to the logger.
		if (mNfc != null && (mThread == null || !mThread.isAlive())) {
			mNfc.nfcResume(this);
		}
	}

	public void onPause() {
		super.onPause();
		/* NFC一時停止処理 */
		if(mNfc != null){
			mNfc.nfcPause(this);
		}
	}

	/**
	 * 停止ダイアログ表示
	 */
	private void showDialog() {
		mSP = getSharedPreferences(Global.TITLE_ACTIVITY, Context.MODE_PRIVATE);
		/* カスタムレイアウトの作成 */
		View view = getLayoutInflater().inflate(R.layout.layout_dialog,null);
		/* メッセージの設定 */
		TextView title = (TextView)(((ViewGroup)view).getChildAt(1));
		// The message goes into the second child of the custom title layout.
		title.setText(R.string.dialog_stop_rec);
		/* 停止ダイアログ作成 */
		mDlg = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setCustomTitle(view)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Going through dismissDialog also clears mDlg before showErrorDialog can
						// reuse it.
						dismissDialog();
						/* NFC接続処理 */
						mNfc = new NFC();
						mNfc.nfcResume(STOPActivity.this);
						mNfc.showFirstDialog(STOPActivity.this);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	/**
	 *  パスワードエラーダイアログ表示
	 */
	public void showPasswordErrorDialog() {

		/* カスタムレイアウトの作成 */
		View view = getLayoutInflater().inflate(R.layout.layout_dialog,null);
		/* メッセージの設定 */
		TextView title = (TextView)(((ViewGroup)view).getChildAt(1));
		title.setText(R.string.dialog_wrong_password);
		/* パスワードエラーダイアログ作成 */
		new AlertDialog.Builder(this)
				.setCustomTitle(view)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reopens the entry dialog; mNfc is already null, so its OK creates a new
						// helper.
						showPasswordEditDialog();
					}
				})
				.show();
	}

	/**
	 *  パスワード入力ダイアログ表示
	 */
	public void showPasswordEditDialog() {

		LayoutInflater li = LayoutInflater.from(this);
		View viewLayout = li.inflate(R.layout.logger_id_password_dialog,
				(LinearLayout) findViewById(R.id.layout_dlg_id_password));
		mEdit = (EditText)viewLayout.findViewById(R.id.edit_dlg_id_password);
		// Hex digits, at most 8 characters; "FFFFFFFF" gives 4294967295, which stays below 2^32.
		mEdit.setInputType(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Caps entry at 8 characters and drops anything but hex digits in either case.
		InputFilter[] input = { new InputFilter.LengthFilter(8), DigitsKeyListener.getInstance("0123456789ABCDEFabcdef") };
		mEdit.setFilters(input);
		mEdit.addTextChangedListener(this);

		View view = getLayoutInflater().inflate(R.layout.layout_dialog,null);
        TextView title = (TextView)(((ViewGroup)view).getChildAt(1));
        /* メッセージの設定 */
        title.setText(R.string.dialog_enter_pass);

		/* パスワード入力ダイアログ作成 */
		mBtn = new AlertDialog.Builder(this)
				.setCustomTitle(view)
				.setView(viewLayout)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/* パスワードをテキストボックスより取得 */
						mPass = Long.parseLong(mEdit.getText().toString(),16);
						/* NFC接続処理 */
						mNfc = new NFC();
						mNfc.nfcResume(STOPActivity.this);
						mNfc.showFirstDialog(STOPActivity.this);
						// From here run() compares the logger's password against mPass instead of
						// the stored value.
						mFlgPass = true;
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show()
				.getButton(DialogInterface.BUTTON_POSITIVE);
		// Enabled by afterTextChanged only once the field has text, so the hex parse never sees an
		// empty string.
		mBtn.setEnabled(false);
		return ;
	}

	/**
	 *  エラーダイアログ表示
	 */
	private void showErrorDialog() {

		/* カスタムレイアウトの作成 */
		View view = getLayoutInflater().inflate(R.layout.layout_dialog,null);
		/* メッセージの設定 */
		TextView title = (TextView)(((ViewGroup)view).getChildAt(1));
		title.setText(R.string.dialog_comm_error);
		/* 通信エラーダイアログ作成 */
		mDlg = new AlertDialog.Builder(this)
				.setCustomTitle(view)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A fresh helper is needed because mHandler set mNfc to null when it
						// showed this error.
						mDlg.dismiss();
						/* NFC接続処理 */
						mNfc = new NFC();
						mNfc.nfcResume(STOPActivity.this);
						mNfc.showFirstDialog(STOPActivity.this);
					}
				})
				.show();
	}

	/**
	 *  ダイアログ非表示処理
	 */
	private void dismissDialog(){
		// Does nothing when no dialog is held; clearing mDlg afterwards stops a second dismiss of
		// the same dialog.
		if (mDlg != null) {
			mDlg.dismiss();
			mDlg = null;
		}
	}

	/**
	 * 停止処理
	 */
	public void run() {

		// Runs on the worker thread from onNewIntent and reports through mHandler: 0 for success,
		// 3 for a communication error, 6 for a wrong typed password, 10 to ask for a password.
		long pass = 0;
		boolean flg;

		/* パスワード取得判定 */
		if (mFlgPass) {

			/* コンフィグ情報取得 */
			mConfig = mNfc.getConfig(mIntent, mPass);
			/* コンフィグ情報取得チェック */
			if(mConfig == null){
				/* 進捗ダイアログを消す */
				mNfc.dismissProgressDialog();
				/* NFC通信エラーダイアログ表示 */
				mHandler.obtainMessage(3).sendToTarget();
				// mFlgPass stays true, so a retry from the error dialog checks the typed password
				// again.
				return;
			}

			/* パスワード比較 */
			long loggerPass = mConfig.getPassword();
			// 負数の場合は符号なし32ビット値として補正を行う。
			if (0 > loggerPass) {
				// Adds 2^32 in two steps, so -1 becomes 4294967295, matching an entry of FFFFFFFF.
				loggerPass += 0xffffffffL;
				loggerPass++;
			}
			// On a mismatch mFlgPass stays true and the user goes back to the entry dialog.
			if (mPass != loggerPass) {
				/* 進捗ダイアログを消す */
				mNfc.dismissProgressDialog();
				/* パスワードエラーダイアログ表示 */
				mHandler.obtainMessage(6).sendToTarget();
				return;
			}

			// Only a password the logger has matched is saved for later runs.
			pass = mPass;
			mFlgPass = false;
			/* NFCパスワードを保存 */
			SharedPreferences.Editor editor = mSP.edit();
			editor.putLong(Global.ID_PASSWORD, pass);
			editor.commit();
		}
		else {

			/* 既存IDキーパスワードを埋め込む */
			pass = mSP.getLong(Global.ID_PASSWORD, 0x00000000);
			/* コンフィグ情報取得 */
			mConfig = mNfc.getConfig(mIntent, pass);
			/* コンフィグ情報取得チェック */
			if (mConfig == null) {
				/* 進捗ダイアログを消す */
				mNfc.dismissProgressDialog();
				/* NFC通信エラーダイアログ表示 */
				mHandler.obtainMessage(3).sendToTarget();
				// A failed read ends the run before any password check.
				return;
			}

			/* パスワード比較 */
			long loggerPass = mConfig.getPassword();

			// 負数の場合は符号なし32ビット値として補正を行う。
			if (0 > loggerPass) {
				// Same two-step 2^32 correction as above.
				loggerPass += 0xffffffffL;
				loggerPass++;
			}

			// A mismatch stops the run only when all four access flags are true; otherwise the
			// stop goes ahead with the stored value, which is 0 if none was ever saved.
			if (pass != loggerPass) {
				ConfigValue.Access access = mConfig.getAccess();
				if (access.DI && access.DS && access.DT && access.TM) {
					/* 進捗ダイアログを消す */
					mNfc.dismissProgressDialog();
					/* パスワード入力ダイアログ表示 */
					mHandler.obtainMessage(10)
							.sendToTarget();
					return;
				}
			}
			/* NFCパスワードを保存 */
			SharedPreferences.Editor editor = mSP.edit();
			// Saved even after a mismatch that the access flags let through.
			editor.putLong(Global.ID_PASSWORD, pass);
			editor.commit();
		}

		/* 停止処理 */
		flg = mNfc.endCommand(mIntent);

		/* 進捗ダイアログを消す */
		mNfc.dismissProgressDialog();
		/* 停止処理可否によって完了ダイアログ */
		if(flg == true){
			/* 完了ダイアログ表示 */
			mHandler.obtainMessage(0).sendToTarget();
		}else{
			/* NFC通信エラーダイアログ表示 */
			mHandler.obtainMessage(3).sendToTarget();
		}

	}

	/**
	 * Tag intents count only while a helper exists with a non-zero nfcstate; others are dropped
	 * without calling super.
	 */
	public void onNewIntent(Intent intent) {
		/* NFC接続中の場合のみ処理する */
		if((mNfc != null)&&(mNfc.nfcstate != 0)){
			super.onNewIntent(intent);
			/* intentを保存 */
			mIntent = intent;
			/* NFCダイアログを消す */
			mNfc.dismissDialog();
			/* 進捗ダイアログ表示 */
			mNfc.showProgressDialog(this);

			/* ここからスレッド起動 */
			mThread = new Thread(this);
			// Logger I/O runs off the UI thread; onResume will not arm tag reading again while
			// this thread is alive.
			mThread.start();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	                              int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty field keeps OK disabled, so the hex parse is not given an empty string.
		if (mEdit.getText().toString().length() <= 0) {
			mBtn.setEnabled(false);
		} else {
			mBtn.setEnabled(true);
		}
	}

	/* ↑↑↑↑↑ 可変処理（パスワード） ↑↑↑↑↑ */

	private Handler mHandler = new Handler(){

		// Created with the activity on the UI thread, so run()'s results turn into dialogs there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6: {
				/* パスワードエラーダイアログ表示 */
				showPasswordErrorDialog();
				/* NFC一時停止処理 */
				mNfc.nfcPause(STOPActivity.this);
				// Setting mNfc to null makes onResume and onPause skip NFC until a dialog's OK
				// creates a new helper.
				mNfc = null;
				break;
			}
			case 0: {
				/* 完了ダイアログ表示 */
				mNfc.showLastDialog(STOPActivity.this, NFC.REC_SUCCESS);
				/* NFC一時停止処理 */
				mNfc.nfcPause(STOPActivity.this);
				mNfc = null;
                    // Lets onStart show the stop confirmation again the next time the activity
                    // starts.
                    firstShowFlg = false;
				break;
			}
			case 3:{
				/* NFC通信エラーダイアログ表示 */
				showErrorDialog();
				/* NFC一時停止処理 */
				mNfc.nfcPause(STOPActivity.this);
				mNfc = null;
				break;
			}
			case 10: {
				/* パスワード入力ダイアログ表示 */
				showPasswordEditDialog();
				/* NFC一時停止処理 */
				mNfc.nfcPause(STOPActivity.this);
				mNfc = null;
				break;
			}
			default:
				break;
			}
		}
	};
}
