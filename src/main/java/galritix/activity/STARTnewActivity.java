/*
 * Starts a recording on an NFC-connected logger through a chain of dialogs. onStart shows a
 * confirmation once. Its OK creates the NFC helper, arms tag reading and prompts for the tag, and
 * onNewIntent then hands the tag intent to a worker thread running run(). run() reads the logger
 * configuration with a stored or typed password, checks it, writes a new start time and sends the
 * start command. The worker reports its outcome as message codes to mHandler, which shows the next
 * dialog on the UI thread and drops the NFC helper; the error and password dialogs create a fresh
 * helper to retry.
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

import java.util.Calendar;

import galritix.api.NFC;
import galritix.appli.R;
import galritix.util.ConfigValue;
import galritix.util.Global;

/**
 * 記録開始処理
 */
public class STARTnewActivity extends Activity implements Runnable, TextWatcher {

	/**
	 * Set only by a dialog's OK and set back to null by mHandler after each outcome, so onResume
	 * and onPause touch NFC only while a tag read is pending or running.
	 */
	private NFC mNfc;
	/**
	 * Tag intent saved by onNewIntent, through which run() reads and writes the logger.
	 */
	private Intent mIntent;
	private Thread mThread;
	private ConfigValue mConfig;
	private AlertDialog mDlg;
	/**
	 * Assigned in showDialog, which onStart always calls before any tag can be read, so run() can
	 * use it.
	 */
	private SharedPreferences mSP;
	/**
	 * Password parsed from the hex entry; run() uses it only while mFlgPass is true.
	 */
	private long mPass = 0;
	private boolean threadFlg = false;
	/**
	 * Set when the user confirms a typed password; run() then checks mPass instead of the stored
	 * value, and clears the flag once the logger accepts it.
	 */
	private boolean mFlgPass = false;
    /**
     * Keeps onStart from reopening the confirmation each time the activity comes back to the
     * foreground; reset after a successful start so the next onStart asks again.
     */
    private boolean firstShowFlg = false;

	/* 各ダイアログのメッセージ、ボタン名等 */
	private static final String START_DLG_MESSAGE		= "記録を開始しますか";  // 開始時メッセージ
	private static final String START_DLG_OK				= "OK";                // OKボタン
	private static final String START_DLG_CANCEL			= "キャンセル";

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
        /* 開始ダイアログは初回のみ表示する */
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
	 *  開始ダイアログ表示
	 */
	private void showDialog() {
		// These preferences hold the last password the logger accepted, read and written by run().
		mSP = getSharedPreferences(Global.TITLE_ACTIVITY, Context.MODE_PRIVATE);

		/* カスタムレイアウトの作成 */
		View view = getLayoutInflater().inflate(R.layout.layout_dialog,null);
		/* メッセージの設定 */
		TextView title = (TextView)(((ViewGroup)view).getChildAt(1));
		// The message goes into the second child of the custom title layout; the other dialogs use
		// the same layout the same way.
		title.setText(R.string.dialog_start_rec);
		/* 開始ダイアログ作成 */
		mDlg = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setCustomTitle(view)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Going through dismissDialog also clears mDlg, which showErrorDialog
						// later reuses.
						dismissDialog(); //ダイアログを消す
						/* NFC接続処理 */
						mNfc = new NFC();
						// Tag reading is armed before the prompt appears; the tag intent then
						// arrives in onNewIntent.
						mNfc.nfcResume(STARTnewActivity.this);
						mNfc.showFirstDialog(STARTnewActivity.this);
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
						// Reopens the entry dialog for another try; mNfc is already null here, so
						// that dialog's OK builds a new helper.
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
		// mEdit and mBtn are replaced each time this dialog opens, and afterTextChanged always
		// works on the newest pair.
		mEdit = (EditText) viewLayout.findViewById(R.id.edit_dlg_id_password);
		// Hex digits capped at 8 characters. The largest entry, "FFFFFFFF", becomes 4294967295,
		// below 2^32, so it compares directly with the widened logger password.
		mEdit.setInputType(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The length filter caps the entry at 8 characters, and the digits instance, used here as
		// a filter, drops any character other than 0-9 and A-F in either case.
		InputFilter[] input = {new InputFilter.LengthFilter(8), DigitsKeyListener.getInstance("0123456789ABCDEFabcdef")};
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
						mNfc.nfcResume(STARTnewActivity.this);
						mNfc.showFirstDialog(STARTnewActivity.this);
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
		// Starts disabled; afterTextChanged enables it once the field has text, so Long.parseLong
		// is not given an empty string.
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
						// mDlg holds this error dialog. A new helper is needed because mHandler
						// set mNfc to null when it showed the error.
						mDlg.dismiss();
						/* NFC接続処理 */
						mNfc = new NFC();
						mNfc.nfcResume(STARTnewActivity.this);
						mNfc.showFirstDialog(STARTnewActivity.this);
					}
				})
				.show();
	}

	/**
	 *  ダイアログ非表示処理
	 */
	private void dismissDialog(){
		// Does nothing when no dialog is held; clearing mDlg afterwards stops the same dialog from
		// being dismissed twice.
		if (mDlg != null) {
			/* ダイアログを消す */
			mDlg.dismiss();
			mDlg = null;
		}
	}

	/**
	 *  開始処理
	 */
	public void run() {

		// Runs on the worker thread started by onNewIntent and reports through mHandler: 0 for
		// success, 3 for a communication error, 6 for a wrong typed password and 10 to ask for a
		// password. Each report is sent after the progress dialog is dismissed.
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

			long loggerPass = mConfig.getPassword();

			// 負数の場合は符号なし32ビット値として補正を行う。
			if (0 > loggerPass) {
				// Adds 2^32 in two steps, 0xffffffffL and then 1: for example -1 becomes
				// 4294967295, the same value an entry of FFFFFFFF parses to.
				loggerPass += 0xffffffffL;
				loggerPass++;
			}
			// On a mismatch mFlgPass stays true and the user is sent back to the entry dialog.
			if (mPass != loggerPass) {
				/* 進捗ダイアログを消す */
				mNfc.dismissProgressDialog();
				/* パスワードエラーダイアログ表示 */
				mHandler.obtainMessage(6).sendToTarget();
				return;
			}

			mFlgPass = false;
			// Only a password the logger has matched is saved for later runs.
			pass = mPass;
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
				return;
			}

			long loggerPass = mConfig.getPassword();

			// 負数の場合は符号なし32ビット値として補正を行う。
			if (0 > loggerPass) {
				loggerPass += 0xffffffffL;
				loggerPass++;
			}
			// A stored password that does not match stops the run only when all four access flags
			// are true. Otherwise the run goes on and writes with the stored value, which is 0 if
			// none was ever saved.
			if (pass != loggerPass) {
				ConfigValue.Access access = mConfig.getAccess();
				if (access.DI && access.DS && access.DT && access.TM) {
					/* 進捗ダイアログを消す */
					mNfc.dismissProgressDialog();
					/* パスワード入力ダイアログ表示 */
					mHandler.obtainMessage(10).sendToTarget();
					return;
				}
			}
			/* NFCパスワードを保存 */
			SharedPreferences.Editor editor = mSP.edit();
			// Saved whenever the run gets this far, even after a mismatch that the access flags
			// let through.
			editor.putLong(Global.ID_PASSWORD, pass);
			editor.commit();
		}

        // 現在の年月日時分を取得する
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added to give 1 to 12.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // Read before setTimeNow and the time setters change mConfig.
        boolean clearFlg = mConfig.getStatus1().CLR;

        mConfig.setTimeNow();  //ロガーの現在時刻を取得時間に設定

        if(clearFlg == true){
            mConfig.setMeasuredCycle(1);  //記録周期を１分に設定する
            // The start time is the phone time read above plus one minute, worked out by
            // setStartTime.
            setStartTime(year,month,day,hour,minute);
            //記録停止時刻を「20991231:235900」に設定
            mConfig.setTime(ConfigValue.mTIMEEND,2099, 12, 31, 23, 59, 00);
        } else{
            //記録開始時刻を「現在時刻+1min」に設定
            setStartTime(year,month,day,hour,minute);
        }

		/* コンフィグ情報設定 */
		flg = mNfc.setConfig(mIntent,mConfig, pass);
		// The start command is sent only after the configuration write succeeds; a failed write
		// ends the run with code 3.
		if(!flg){  //コンフィグ情報設定失敗
			/* 進捗ダイアログを消す */
			mNfc.dismissProgressDialog();
			/* NFC通信エラーダイアログ表示 */
			mHandler.obtainMessage(3).sendToTarget();
		} else{     //コンフィグ情報設定成功

			/* 開始処理 */
			flg = mNfc.startCommand(mIntent);

			/* 進捗ダイアログを消す */
			mNfc.dismissProgressDialog();
			/* 開始処理可否によって完了ダイアログ */
			if(flg == true){
				/* 完了ダイアログ表示 */
				mHandler.obtainMessage(0).sendToTarget();
			}else{
				/* NFC通信エラーダイアログ表示 */
				mHandler.obtainMessage(3).sendToTarget();
			}

		}
	}

        /**
         * 記録開始時刻を現在時刻の1分後に設定する
         *
         * @param year   年
         * @param month  月
         * @param day    日
         * @param hour   時
         * @param minute 分
         */
        private void setStartTime(int year,int month, int day,int hour, int minute) {
            //不正な時間を指定しないための分岐文
            if (minute >= 59) {
                // Only 59 reaches this branch, because Calendar minutes run from 0 to 59. It wraps
                // to 0 and the hour or date moves on below.
                if (minute == 59) {
                    minute = 0;
                }
                // Only 23:59 changes the date; any other hour just moves up by one.
                if (hour == 23) {
                    //月末の場合
                    if (((month == 4 || month == 6 || month == 9 || month == 11) && day == 30)
                            || ((month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10) && day == 31)
                            || (year%4 != 0 && month == 2 && day == 28)
                            || (year%4 == 0 && month == 2 && day == 29)) {
                        // Example: 30 April 23:59 becomes 1 May 00:00. December is not in these
                        // lists, so its last day reaches its own branch below.
                        month++;     //日付を次の月へ
                        day = 1;
                        hour = 0;
                    //うるう年の2月28日の場合
                    } else if (year%4 == 0 && month == 2 && day == 28) {
                        // Example: 28 February 2024 23:59 becomes 29 February 00:00, since 2024 %
                        // 4 is 0.
                        day++;
                        hour = 0;
                    //12月末の場合
                    } else if (month == 12 && day == 31) {
                        // At 2099-12-31 23:59 the year is kept, and the minute set to 0 above
                        // becomes 58, giving 23:58 on the same day.
                        if (year == 2099) {
                            //ロガーで設定可能時間の上限を超えるため23:58とする
                            minute = 58;
                        } else {
                            // Example: 2023-12-31 23:59 becomes 2024-01-01 00:00.
                            year++;      //日付を次の年へ
                            month = 1;
                            day = 1;
                            hour = 0;
                        }
                    } else {
                        day++;
                        hour = 0;
                    }
                } else {
                    // Example: 13:59 becomes 14:00 on the same day.
                    hour++;  //時刻を1時間後ろへ
                }
            } else {
                // Example: 10:15 becomes 10:16.
                minute++;  //時刻を1分後ろへ
            }
            //上で取得（更新）したy,m,d,h,m に　00秒　を追加して記録開始時間を設定する
            mConfig.setTime(ConfigValue.mTIMESTART,year, month, day, hour, minute,00);
        }


	/**
	 * Tag intents are acted on only while a helper exists and its nfcstate is non-zero; any other
	 * intent is dropped without calling super.
	 */
	public void onNewIntent(Intent intent) {
		/* NFC接続中の場合のみ処理する */
		if((mNfc != null)&&(mNfc.nfcstate != 0)) {
			super.onNewIntent(intent);
			/* intentを保存 */
			mIntent = intent;
			/* NFCダイアログを消す */
			mNfc.dismissDialog();
			/* 進捗ダイアログ表示 */
			mNfc.showProgressDialog(this);

			/* ここからスレッド起動 */
			mThread = new Thread(this);
			// Logger I/O runs off the UI thread; onResume checks that this thread is not alive
			// before it arms tag reading again.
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
		// An empty field keeps OK disabled; this is the check that keeps an empty string from
		// reaching the hex parse.
		if (mEdit.getText().toString().length() <= 0) {
			mBtn.setEnabled(false);
		} else {
			mBtn.setEnabled(true);
		}
	}

	/* ↑↑↑↑↑ 可変処理（パスワード） ↑↑↑↑↑ */

	private Handler mHandler = new Handler() {
		// The handler is created along with the activity on the UI thread, so these dialogs are
		// shown there even though run() posts from its worker.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6: {
				/* パスワードエラーダイアログ表示 */
				showPasswordErrorDialog();
				/* NFC一時停止処理 */
				mNfc.nfcPause(STARTnewActivity.this);
				// Setting mNfc to null after the pause makes onResume and onPause skip NFC until
				// some dialog's OK creates a new helper.
				mNfc = null;
				break;
			}
			case 0: {
				/* 完了ダイアログ表示 */
				mNfc.showLastDialog(STARTnewActivity.this, NFC.REC_SUCCESS);
				/* NFC一時停止処理 */
				mNfc.nfcPause(STARTnewActivity.this);
				mNfc = null;
                // Lets onStart show the confirmation again the next time the activity starts.
                firstShowFlg = false;
				break;
			}
			case 3:{
				/* NFC通信エラーダイアログ表示 */
				showErrorDialog();
				/* NFC一時停止処理 */
				mNfc.nfcPause(STARTnewActivity.this);
				mNfc = null;
				break;
			}
			case 10: {
				/* パスワード入力ダイアログ表示 */
				showPasswordEditDialog();
				/* NFC一時停止処理 */
				mNfc.nfcPause(STARTnewActivity.this);
				mNfc = null;
				break;
			}
			default:
				break;
			}
		}
	};

}
