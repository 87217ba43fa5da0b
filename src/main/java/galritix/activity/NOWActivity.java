/*
 * Reads a sensor logger's settings, memo fields and current readings over NFC and shows them with
 * OK, NG or masked judgements. onResume arms NFC reception; when a tag intent arrives while
 * reception is armed, onNewIntent stores it and starts a worker thread running run(), which does
 * every tag read and posts numbered messages to mHandler so that all view and dialog changes
 * happen on the UI thread. The tag is read with a key saved in SharedPreferences, or with a hex
 * key typed into a password dialog, which sets mFlgPass and re-arms NFC so the next read uses it.
 * On a failed read, a wrong key or an unsupported tag, the handler pauses NFC, drops mNfc and
 * shows a dialog whose button re-arms NFC, asks for the key again or closes the screen.
 */
package galritix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import galritix.api.NFC;
import galritix.appli.R;
import galritix.util.ConfigValue;
import galritix.util.Global;
import galritix.util.MeasuredValue;
import galritix.util.NowValue;

/**
 * Runnable supplies the worker body that onNewIntent starts; TextWatcher enables the password
 * dialog's OK button only while the key field is non-empty.
 */
public class NOWActivity extends Activity implements View.OnClickListener,
		Runnable, TextWatcher {

	// NFC取得情報
	private Intent mIntent = null;

	// 共通
	private ConfigValue mConfig;
	/**
	 * Current readings from the tag, filled in run() only when the tag reports support for them.
	 */
	private NowValue mNow;
	/**
	 * Vibration records read by run(); the newest one is picked from this array by index.
	 */
	private MeasuredValue[] mMeasured;
	/**
	 * Obtained in onResume, so run() can use it to read and save the key.
	 */
	private SharedPreferences mSP;
	private ImageButton mBtnHome;
	private LinearLayout mLayout;
	/**
	 * OK button of the password dialog; it exists only after that dialog has been shown, and
	 * afterTextChanged toggles it.
	 */
	private Button mBtn;
	/**
	 * Key field of the password dialog; its hex text is parsed when OK is pressed.
	 */
	private EditText mEdit;

	// NFC
	private NFC mNfc;

	// 判定一覧
	private int[] mTextNowId = { R.id.text_judge_tag,
			R.id.text_judge_user_number, R.id.text_judge_data_name,
			R.id.text_judge_operator, R.id.text_judge_setting_place,
			R.id.text_judge_start, R.id.text_judge_end, R.id.text_now_t,
			R.id.text_now_h, R.id.text_now_s };
	/**
	 * After onCreate, entry i holds the view for mTextNowId[i]; the last three entries are the
	 * current-value texts.
	 */
	private TextView[] mTextNow = new TextView[mTextNowId.length];

	// データ判定T
	private int[] mTextNowTId = { R.id.text_judge_t_data_value,
			R.id.text_judge_t_max_unusual, R.id.text_judge_t_min_unusual,
			R.id.text_judge_t_max, R.id.text_judge_t_min };
	private TextView[] mTextNowT = new TextView[mTextNowTId.length];

	// データ判定H
	private int[] mTextNowHId = { R.id.text_judge_h_data_value,
			R.id.text_judge_h_max_unusual, R.id.text_judge_h_min_unusual,
			R.id.text_judge_h_max, R.id.text_judge_h_min };
	private TextView[] mTextNowH = new TextView[mTextNowHId.length];

	// データ判定S
	private int[] mTextNowSId = { R.id.text_judge_s_data_value,
			R.id.text_judge_s_max_unusual, R.id.text_judge_s_min_unusual,
			R.id.text_judge_s_max, R.id.text_judge_s_min };
	private TextView[] mTextNowS = new TextView[mTextNowSId.length];

	// 初回Dialog表示フラグ
	private boolean firstShowFlg = false;

	// 認証パスワード
	private long mPass = 0;

	// パスワード入力済みフラグ
	private boolean mFlgPass = false;

	// スレッドフラグ
	private boolean threadFlg = false;

	/**
	 * Worker started per tag intent; the field keeps the latest one.
	 */
	private Thread mThread;

	/**
	 * Held so the OK listener of the communication error dialog can dismiss it.
	 */
	private AlertDialog mDlg;

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views that the worker
	 * thread must not.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes posted by run(): 0 success, 1 set text, 3 read failure, 4 judge image, 5
			// current value unsupported, 6 wrong key, 10 ask for key, 20 show results.
			switch (msg.what) {
			case 0:

				// 正常終了時のダイアログ
				mNfc.showLastDialog(NOWActivity.this, NFC.REC_SUCCESS);

				// NFC受付停止
				mNfc.nfcPause(NOWActivity.this);

				// onNewIntent ignores tags while mNfc is null, so reception stays off until a
				// dialog button creates a new NFC.
				mNfc = null;
				break;

			// arg1 carries the view id and obj the text; note setTextData takes them in the
			// reverse order.
			case 1:
				setTextData((String) msg.obj, msg.arg1);
				break;

			case 2:
				// arg1 is the id of the view to hide.
				setTextVisibility(msg.arg1);
				break;

			// Failure path: the result area is hidden again, and the dialog's OK button re-arms
			// NFC for another try.
			case 3:

				// データを取得できなかった場合
				showErrorDialog();

				((LinearLayout) findViewById(R.id.layout_jude_visibility))
						.setVisibility(View.INVISIBLE);
				// NFC受付停止
				mNfc.nfcPause(NOWActivity.this);

				mNfc = null;
				break;

			case 4:
				// arg1 is the judge image view id and arg2 the verdict as run() posts it: 1 for
				// OK, 0 for NG, 2 for MASK.
				Global.setJudgeImageData(msg.arg1, msg.arg2, mLayout);
				break;

			case 5:
				// 現在値非対応の場合、メッセージを表示
				showDialog();

				break;

			// Wrong typed key: the error dialog's OK opens the key dialog again, which re-arms
			// NFC.
			case 6:
				// パスワードが間違っている場合、メッセージを表示
				showPasswordErrorDialog();

				// NFC受付停止
				mNfc.nfcPause(NOWActivity.this);

				mNfc = null;
				break;

			// The stored key was rejected and the tag restricts all four access kinds, so the user
			// must type a key.
			case 10:
				// パスワード入力ダイアログ
				showPasswordEditDialog();

				// NFC受付停止
				mNfc.nfcPause(NOWActivity.this);

				mNfc = null;
				break;

			// Posted once authentication passes, before any value text is posted.
			case 20:
				((LinearLayout) findViewById(R.id.layout_jude_visibility))
						.setVisibility(View.VISIBLE);

				break;

			default:
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトル消去
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Must come before the findViewById calls below, which look views up in this layout.
		setContentView(R.layout.activity_judge2);

		// 判定
		for (int cnt = 0; cnt < mTextNowId.length; cnt++) {
			mTextNow[cnt] = (TextView) findViewById(mTextNowId[cnt]);
		}

		// With ten ids this runs for indexes 9, 8 and 7 and shows the three current-value texts.
		for (int cnt = mTextNowId.length - 1; cnt > (mTextNowId.length - 1) - 3; cnt--) {
			mTextNow[cnt].setVisibility(View.VISIBLE);
		}

		// データ判定T
		for (int cnt = 0; cnt < mTextNowTId.length; cnt++) {
			mTextNowT[cnt] = (TextView) findViewById(mTextNowTId[cnt]);
		}
		// データ判定H
		for (int cnt = 0; cnt < mTextNowHId.length; cnt++) {
			mTextNowH[cnt] = (TextView) findViewById(mTextNowHId[cnt]);
		}
		// データ判定S
		for (int cnt = 0; cnt < mTextNowSId.length; cnt++) {
			mTextNowS[cnt] = (TextView) findViewById(mTextNowSId[cnt]);
		}

		// HOMEボタン処理
		mBtnHome = (ImageButton) findViewById(R.id.btn_judge_home);
		mBtnHome.setOnClickListener(this);

		// Passed to Global.setJudgeImageData for every code 4 message.
		mLayout = (LinearLayout) findViewById(R.id.read_judge_nowLayout);

		// 判定が終了になるまで表示なし
		((LinearLayout) findViewById(R.id.layout_judge_bottom))
				.setVisibility(View.INVISIBLE);
		((LinearLayout) findViewById(R.id.layout_jude_visibility))
				.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onResume() {
		super.onResume();

		// プリファレンス（認証キー保持）
		mSP = getSharedPreferences(Global.TITLE_ACTIVITY, Activity.MODE_PRIVATE);

		// Once a worker has started, onResume stops creating a new NFC; later arming is done by
		// the dialog buttons.
		if (!threadFlg) {
			// NFC初期化
			mNfc = new NFC();

			mNfc.nfcResume(this);
		}

		// The first-read prompt appears only on the first resume, so returning from the background
		// does not show it again.
		if (!firstShowFlg) {

			// 画面表示時のダイアログ
			mNfc.showFirstDialog(this);
			firstShowFlg = true;
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	private void showErrorDialog() {

		// 通信エラー時のダイアログ
		LayoutInflater factory = LayoutInflater.from(NOWActivity.this);

		// カスタムタイトルの設定
		final View dialogView = factory.inflate(R.layout.layout_dialog, null);

		((TextView) ((ViewGroup) dialogView).getChildAt(1))
				.setText(R.string.dialog_comm_error);

		// The dialog cannot be cancelled, so OK is the only way out, and OK always re-arms NFC and
		// shows the read prompt again.
		mDlg = new AlertDialog.Builder(this)
				.setCustomTitle(dialogView)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								mDlg.dismiss();

								// NFC初期化
								mNfc = new NFC();
								// NFC受付開始
								mNfc.nfcResume(NOWActivity.this);
								// 画面表示時のダイアログ
								mNfc.showFirstDialog(NOWActivity.this);

							}
						}).show();

	}

	/**
	 * Runs on the worker thread: it authenticates, then reads the config, three memos and, if
	 * supported, the current values. Each failure dismisses the progress dialog, posts one code
	 * and stops the remaining reads.
	 */
	@Override
	public void run() {

		String strId;
		long pass;

		// パスワードを入力しての呼び出しの場合
		if (mFlgPass) {

			pass = mPass;

			// Uses the key typed into the password dialog, not the saved one.
			mConfig = mNfc.getConfig(mIntent, mPass);

			if (mConfig == null) {

				// NFC通信中ダイアログ非表示
				mNfc.dismissProgressDialog();

				// データを取得できなかった場合
				mHandler.obtainMessage(3).sendToTarget();

				return;
			}

			// The tag key is a 32-bit unsigned number; a negative value gets 2^32 added, so -1
			// becomes 4294967295, which matches the typed "FFFFFFFF".
			long getPass = mConfig.getPassword();
			if (getPass < 0)
				getPass = getPass + 0xFFFFFFFFl + 1l;

			// パスワード確認
			if (mPass != getPass) {
				// NFC通信中ダイアログ非表示
				mNfc.dismissProgressDialog();

				// パスワードが間違っている場合
				mHandler.obtainMessage(6).sendToTarget();

				return;
			}

			// Cleared so the next tag is read with the saved key, which is the typed one after the
			// commit below.
			mFlgPass = false;

			// 認証キーを保存
			SharedPreferences.Editor e = mSP.edit();
			// commit writes synchronously, which is acceptable on this worker thread.
			e.putLong(Global.ID_PASSWORD, mPass);
			e.commit();

		} else {

			// プリファレンスの認証キーを取得
			pass = mSP.getLong(Global.ID_PASSWORD, 0);

			mConfig = mNfc.getConfig(mIntent, pass);

			if (mConfig == null) {
				// NFC通信中ダイアログ非表示
				mNfc.dismissProgressDialog();

				// データを取得できなかった場合
				mHandler.obtainMessage(3).sendToTarget();

				return;
			}

			long getPass = mConfig.getPassword();
			if (getPass < 0)
				getPass = getPass + 0xFFFFFFFFl + 1l;

			// 一致しない場合
			if (pass != getPass) {

				// 認証情報を取得
				ConfigValue.Access access = mConfig.getAccess();

				// アクセス制限がすべて有効な場合
				if (access.DI && access.DS && access.DT && access.TM) {

					// NFC通信中ダイアログ非表示
					mNfc.dismissProgressDialog();

					// パスワード入力ダイアログ
					mHandler.obtainMessage(10).sendToTarget();

					return;
				}
			}

			// 認証キーを保存
			SharedPreferences.Editor e = mSP.edit();
			e.putLong(Global.ID_PASSWORD, pass);
			e.commit();

		}

		// 判定結果の表示領域を表示
		mHandler.obtainMessage(20).sendToTarget();

		// IDの取得・表示
		strId = mNfc.getSerialID(mIntent);
		mHandler.obtainMessage(1, R.id.text_judge_tag, 0, strId).sendToTarget();

		// ユーザ番号の取得・表示
		long userId = mConfig.getUserId();
		// Same unsigned conversion as the key: -2 becomes 4294967294, which Long.toHexString shows
		// as "fffffffe" (lowercase, no leading zeros).
		if (userId < 0)
			userId = userId + 0xFFFFFFFFl + 1l;
		String userIdHex = Long.toHexString(userId);
		mHandler.obtainMessage(1, R.id.text_judge_user_number, 0, userIdHex)
				.sendToTarget();

		// データ名を取得
		byte[] dataNameByte = mNfc.getMemo(mIntent, 1, pass);
		// Memo numbers 1, 2 and 3 are read in nested order, so a failure in one skips the ones
		// after it and posts code 3 only once.
		if (dataNameByte == null) {
			// NFC通信中ダイアログ非表示
			mNfc.dismissProgressDialog();

			// データを取得できなかった場合
			mHandler.obtainMessage(3).sendToTarget();
		} else {
			String getDataNameStr = Global.getMemoString(dataNameByte);
			mHandler.obtainMessage(1, R.id.text_judge_data_name, 0,
					getDataNameStr).sendToTarget();

			// 担当者名を取得
			byte[] opeNameByte = mNfc.getMemo(mIntent, 2, pass);
			if (opeNameByte == null) {
				// NFC通信中ダイアログ非表示
				mNfc.dismissProgressDialog();

				// データを取得できなかった場合
				mHandler.obtainMessage(3).sendToTarget();
			} else {
				String getOpeNameStr = Global.getMemoString(opeNameByte);
				mHandler.obtainMessage(1, R.id.text_judge_operator, 0,
						getOpeNameStr).sendToTarget();

				// 設置場所を取得
				byte[] placeNameByte = mNfc.getMemo(mIntent, 3, pass);
				if (placeNameByte == null) {
					// NFC通信中ダイアログ非表示
					mNfc.dismissProgressDialog();

					// データを取得できなかった場合
					mHandler.obtainMessage(3).sendToTarget();
				} else {
					String getPlaceNameStr = Global
							.getMemoString(placeNameByte);
					mHandler.obtainMessage(1, R.id.text_judge_setting_place, 0,
							getPlaceNameStr).sendToTarget();

					// 開始年月日の取得・表示
					int intYearS = mConfig.getStartYear();
					int intMonthS = mConfig.getStartMonth();
					int intDayS = mConfig.getStartDay();
					int intHourS = mConfig.getStartHour();
					int intMinuteS = mConfig.getStartMinute();
					String strYearS = String.valueOf(intYearS);
					// %1$02d pads to at least two digits, so a month of 3 becomes "03".
					String strMonthS = String.format("%1$02d", intMonthS);
					String strDayS = String.format("%1$02d", intDayS);
					String strHourS = String.format("%1$02d", intHourS);
					String strMinuteS = String.format("%1$02d", intMinuteS);
					mHandler.obtainMessage(
							1,
							R.id.text_judge_start,
							0,
							strYearS + "/" + strMonthS + "/" + strDayS + " "
									+ strHourS + ":" + strMinuteS)
							.sendToTarget();

					// 終了年月日の取得・表示
					int intYearF = mConfig.getEndYear();
					int intMonthF = mConfig.getEndMonth();
					int intDayF = mConfig.getEndDay();
					int intHourF = mConfig.getEndHour();
					int intMinuteF = mConfig.getEndMinute();
					// Each end part is padded the same way; a value that already has two or more
					// digits is unchanged.
					String strYearF = String.format("%1$02d", intYearF);
					String strMonthF = String.format("%1$02d", intMonthF);
					String strDayF = String.format("%1$02d", intDayF);
					String strHourF = String.format("%1$02d", intHourF);
					String strMinuteF = String.format("%1$02d", intMinuteF);
					mHandler.obtainMessage(
							1,
							R.id.text_judge_end,
							0,
							strYearF + "/" + strMonthF + "/" + strDayF + " "
									+ strHourF + ":" + strMinuteF)
							.sendToTarget();

					// 件を取得
					String kenStr = getResources().getString(
							R.string.common_ken);

					// T,Hの測定データ数
					int dataTH = mConfig.getDataNum_TH();

					// Sの測定データ数
					int dataS = mConfig.getDataNum_S();

					// The T count is always shown; the H and S texts are blanked unless the tag
					// can measure that channel and has it switched on.
					mHandler.obtainMessage(1, R.id.text_judge_t_data_value, 0,
							String.valueOf(dataTH) + kenStr).sendToTarget();

					if (mConfig.getAbility1().H
							&& mConfig.getmMeasuredMode().H) {
						mHandler.obtainMessage(1, R.id.text_judge_h_data_value,
								0, String.valueOf(dataTH) + kenStr)
								.sendToTarget();
					} else {
						mHandler.obtainMessage(1, R.id.text_judge_h_data_value,
								0, "").sendToTarget();
					}

					if (mConfig.getAbility1().S
							&& mConfig.getmMeasuredMode().S) {
						mHandler.obtainMessage(1, R.id.text_judge_s_data_value,
								0, String.valueOf(dataS) + kenStr)
								.sendToTarget();
					} else {
						mHandler.obtainMessage(1, R.id.text_judge_s_data_value,
								0, "").sendToTarget();
					}

					// 異常発報を取得
					int unsualT = mConfig.getMAXUNUSUAL_T();
					int unsualH = mConfig.getMAXUNUSUAL_H();

					int unusual_MAX_ax = mConfig.getMAXUNUSUAL_S_X();
					int unusual_MAX_ay = mConfig.getMAXUNUSUAL_S_Y();
					int unusual_MAX_az = mConfig.getMAXUNUSUAL_S_Z();
					int unusual_MAX_a = 0;
					// Picks the largest of the three axes; the >= tests mean exactly one branch
					// takes it, even on ties, e.g. x=3, y=5, z=5 fails the first test and takes
					// y=5 in the second.
					if (unusual_MAX_ax >= unusual_MAX_ay
							&& unusual_MAX_ax >= unusual_MAX_az) {
						unusual_MAX_a = unusual_MAX_ax;
					} else if (unusual_MAX_ay >= unusual_MAX_az
							&& unusual_MAX_ay >= unusual_MAX_ax) {
						unusual_MAX_a = unusual_MAX_ay;
					} else if (unusual_MAX_az >= unusual_MAX_ax
							&& unusual_MAX_az >= unusual_MAX_ay) {
						unusual_MAX_a = unusual_MAX_az;
					}

					// 回を取得
					String kaiStr = getResources().getString(
							R.string.common_kai);

					mHandler.obtainMessage(1, R.id.text_judge_t_max_unusual, 0,
							String.valueOf(unsualT) + kaiStr).sendToTarget();

					if (mConfig.getAbility1().H
							&& mConfig.getmMeasuredMode().H) {
						mHandler.obtainMessage(1, R.id.text_judge_h_max_unusual,
								0, String.valueOf(unsualH) + kaiStr)
								.sendToTarget();
					} else {
						mHandler.obtainMessage(1, R.id.text_judge_h_max_unusual,
								0, "").sendToTarget();
					}

					if (mConfig.getAbility1().S
							&& mConfig.getmMeasuredMode().S) {
						mHandler.obtainMessage(1, R.id.text_judge_s_max_unusual,
								0, String.valueOf(unusual_MAX_a) + kaiStr)
								.sendToTarget();
					} else {
						mHandler.obtainMessage(1, R.id.text_judge_s_max_unusual,
								0, "").sendToTarget();
					}

					// 異常発報:設定最低値の取得
					int unsualMinT = mConfig.getMINUNUSUAL_T();
					int unsualMinH = mConfig.getMINUNUSUAL_H();

					// S has no minimum, so both S minimum fields show this hyphen string instead
					// of a number.
					String forntSmin = getResources().getString(
							R.string.common_hyphen);

					mHandler.obtainMessage(1, R.id.text_judge_t_min_unusual, 0,
							String.valueOf(unsualMinT) + kaiStr).sendToTarget();

					if (mConfig.getAbility1().H
							&& mConfig.getmMeasuredMode().H) {
						mHandler.obtainMessage(1, R.id.text_judge_h_min_unusual,
								0, String.valueOf(unsualMinH) + kaiStr)
								.sendToTarget();
					} else {
						mHandler.obtainMessage(1, R.id.text_judge_h_min_unusual,
								0, "").sendToTarget();
					}

					if (mConfig.getAbility1().S
							&& mConfig.getmMeasuredMode().S) {
						mHandler.obtainMessage(1, R.id.text_judge_s_min_unusual,
								0, forntSmin).sendToTarget();
					} else {
						mHandler.obtainMessage(1, R.id.text_judge_s_min_unusual,
								0, "").sendToTarget();
					}

					// 計測値:設定最高値
					float fTempMax = mConfig.getMAXVALUE_T();
					int fHumiMax = mConfig.getMAXVALUE_H();

					int axis_max_ax = mConfig.getMAXVALUE_S_X();
					int axis_max_ay = mConfig.getMAXVALUE_S_Y();
					int axis_max_az = mConfig.getMAXVALUE_S_Z();
					int axis_max_a = 0;
					if (axis_max_ax >= axis_max_ay
							&& axis_max_ax >= axis_max_az) {
						axis_max_a = axis_max_ax;
					} else if (axis_max_ay >= axis_max_az
							&& axis_max_ay >= axis_max_ax) {
						axis_max_a = axis_max_ay;
					} else if (axis_max_az >= axis_max_ax
							&& axis_max_az >= axis_max_ay) {
						axis_max_a = axis_max_az;
					}

					// " ℃"を取得
					String doStr = getResources().getString(R.string.common_do);

					// "％"を取得
					String paStr = getResources().getString(
							R.string.common_percent);

					// "G"を取得
					String gStr = getResources().getString(
							R.string.common_gravity);

					// The float is shown as Java prints it, e.g. 25.5f gives "25.5".
					mHandler.obtainMessage(1, R.id.text_judge_t_max, 0,
							String.valueOf(fTempMax) + doStr).sendToTarget();

					if (mConfig.getAbility1().H
							&& mConfig.getmMeasuredMode().H) {
						mHandler.obtainMessage(1, R.id.text_judge_h_max, 0,
								String.valueOf(fHumiMax) + paStr)
								.sendToTarget();
					} else {
						mHandler.obtainMessage(1, R.id.text_judge_h_max, 0, "")
								.sendToTarget();
					}
					if (mConfig.getAbility1().S
							&& mConfig.getmMeasuredMode().S) {
						mHandler.obtainMessage(1, R.id.text_judge_s_max, 0,
								String.valueOf(axis_max_a) + gStr)
								.sendToTarget();
					} else {
						mHandler.obtainMessage(1, R.id.text_judge_s_max, 0, "")
								.sendToTarget();
					}
					// 計測値:設定最低値
					float fTempMin = mConfig.getMINVALUE_T();
					int fHumiMin = mConfig.getMINVALUE_H();

					mHandler.obtainMessage(1, R.id.text_judge_t_min, 0,
							String.valueOf(fTempMin) + doStr).sendToTarget();

					if (mConfig.getAbility1().H
							&& mConfig.getmMeasuredMode().H) {
						mHandler.obtainMessage(1, R.id.text_judge_h_min, 0,
								String.valueOf(fHumiMin) + paStr)
								.sendToTarget();
					} else {
						mHandler.obtainMessage(1, R.id.text_judge_h_min, 0, "")
								.sendToTarget();
					}

					if (mConfig.getAbility1().S
							&& mConfig.getmMeasuredMode().S) {
						mHandler.obtainMessage(1, R.id.text_judge_s_min, 0,
								forntSmin).sendToTarget();
					} else {
						mHandler.obtainMessage(1, R.id.text_judge_s_min, 0, "")
								.sendToTarget();
					}
					// 機能情報：拡張②の情報の取得
					ConfigValue.Ability2 mAbility2;
					mAbility2 = mConfig.getAbility2();

					// 現在値に対応している場合、さらに処理を行う
					boolean exs1 = mAbility2.EXS1;
					// Only tags reporting the EXS1 extension support current values; the others
					// end with code 5, which closes the screen after OK.
					if (exs1) {

						// 現在値の取得
						mNow = mNfc.getNowValue(mIntent, pass);
						if (mNow == null) {
							// NFC通信中ダイアログ非表示
							mNfc.dismissProgressDialog();

							// データを取得できなかった場合
							mHandler.obtainMessage(3).sendToTarget();

						} else {

							// The digit settings from the config tell NowValue how to scale the
							// raw readings.
							float nowTemp = mNow
									.getNowTemperature(mConfig.getDigitT());
							int nowHumi = mNow.getNowHumidity(mConfig
									.getDigitH());

							// 現在値判定
							if (!mConfig.getmErrorFlags().THF
									&& !mConfig.getmErrorFlags().TLF) {
								// 現在値:温度
								mHandler.obtainMessage(1, R.id.text_now_t, 0,
										String.valueOf(nowTemp) + doStr)
										.sendToTarget();
								// 判定:温度OK
								mHandler.obtainMessage(4,
										R.id.image_judge_t_j, 1, "OK")
										.sendToTarget();
							} else {
								// 現在値:温度
								mHandler.obtainMessage(1, R.id.text_now_t, 0,
										String.valueOf(nowTemp) + doStr)
										.sendToTarget();
								// 判定:温度NG
								mHandler.obtainMessage(4,
										R.id.image_judge_t_j, 0, "NG")
										.sendToTarget();
							}

							if (mConfig.getAbility1().H
									&& mConfig.getmMeasuredMode().H) {
								if (!mConfig.getmErrorFlags().HHF
										&& !mConfig.getmErrorFlags().HLF) {
									// 現在値:湿度
									mHandler.obtainMessage(1, R.id.text_now_h,
											0,
											String.valueOf(nowHumi) + paStr)
											.sendToTarget();
									// 判定:湿度OK
									mHandler.obtainMessage(4,
											R.id.image_judge_h_j, 1, "OK")
											.sendToTarget();
								} else {
									// 現在値:湿度
									mHandler.obtainMessage(1, R.id.text_now_h,
											0,
											String.valueOf(nowHumi) + paStr)
											.sendToTarget();
									// 判定:湿度NG
									mHandler.obtainMessage(4,
											R.id.image_judge_h_j, 0, "NG")
											.sendToTarget();
								}

							} else {
								// A masked channel gets a blank text and image verdict 2.
								mHandler.obtainMessage(1, R.id.text_now_h, 0,
										" ").sendToTarget();
								mHandler.obtainMessage(4, R.id.image_judge_h_j,
										2, "MASK").sendToTarget();
							}

							if (mConfig.getAbility1().S
									&& mConfig.getmMeasuredMode().S) {

								// 振動の測定データを取得: the newest record n - 1 lies in block
								// (n - 1) / 2, slot (n - 1) % 2
								int newest = Math.max(mConfig.getDataNum_S(), 1) - 1;
								// One block is requested, starting at the block that holds the
								// newest record.
								mMeasured = mNfc.getData(
										mIntent,
										NFC.READ_SHOUGEKI,
										newest / 2,
										1, pass);

								if (mMeasured == null) {

									// NFC通信中ダイアログ非表示
									mNfc.dismissProgressDialog();

									// データを取得できなかった場合
									mHandler.obtainMessage(3).sendToTarget();
									return;
								}

								// The slot picks the newest record inside the two-record block
								// that was read.
								int nowx = mMeasured[newest % 2].getX(mConfig
										.getDigitS());
								int nowy = mMeasured[newest % 2].getY(mConfig
										.getDigitS());
								int nowz = mMeasured[newest % 2].getZ(mConfig
										.getDigitS());

								int nowA = 0;
								// Same ordered max as for the alarm counts: nowA becomes the
								// largest axis reading.
								if (nowx >= nowy && nowx >= nowz) {
									nowA = nowx;
								} else if (nowy >= nowz && nowy >= nowx) {
									nowA = nowy;
								} else if (nowz >= nowx && nowz >= nowy) {
									nowA = nowz;
								}

								// 現在値判定
								if (!mConfig.getmErrorFlags().XHF
										&& !mConfig.getmErrorFlags().YHF
										&& !mConfig.getmErrorFlags().ZHF) {
									// 現在値:S
									mHandler.obtainMessage(1, R.id.text_now_s,
											0, String.valueOf(nowA) + gStr)
											.sendToTarget();
									// 判定:振動OK
									mHandler.obtainMessage(4,
											R.id.image_judge_s_j, 1, "OK")
											.sendToTarget();
								} else {
									// 現在値:S
									mHandler.obtainMessage(1, R.id.text_now_s,
											0, String.valueOf(nowA) + gStr)
											.sendToTarget();
									// 判定:振動NG
									mHandler.obtainMessage(4,
											R.id.image_judge_s_j, 0, "NG")
											.sendToTarget();
								}
							} else {
								mHandler.obtainMessage(1, R.id.text_now_s, 0,
										" ").sendToTarget();
								mHandler.obtainMessage(4, R.id.image_judge_s_j,
										2, "MASK").sendToTarget();
							}

							// NFC通信中ダイアログ非表示
							mNfc.dismissProgressDialog();

							// 正常終了時のダイアログ
							mHandler.obtainMessage(0).sendToTarget();
						}

					} else {
						// NFC通信中ダイアログ非表示
						mNfc.dismissProgressDialog();

						// 現在値非対応の場合、メッセージを表示
						mHandler.obtainMessage(5).sendToTarget();
					}
				}
			}
		}
	}

	/**
	 * Looks the view up by id each time, so any id from the layout works, not only those in the
	 * arrays.
	 */
	private void setTextData(String data, int id) {
		((TextView) findViewById(id)).setText(data);

	}

	private void setTextVisibility(int id) {
		((TextView) findViewById(id)).setVisibility(View.INVISIBLE);

	}

	/**
	 * Shown for tags without current-value support; OK closes the screen.
	 */
	private void showDialog() {

		LayoutInflater factory = LayoutInflater.from(this);

		// カスタムタイトルの設定
		final View dialogView = factory.inflate(R.layout.layout_dialog, null);

		((TextView) ((ViewGroup) dialogView).getChildAt(1))
				.setText(R.string.dialog_now_unsupported);

		new AlertDialog.Builder(this)
				.setCustomTitle(dialogView)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// 終了
								NOWActivity.this.finish();
							}
						}).show();
	}

	@Override
	public void onNewIntent(Intent intent) {

		// nfcstate is tested only when mNfc exists, so tags that arrive after a terminal handler
		// case are ignored until NFC is re-armed.
		if ((mNfc != null) && (mNfc.nfcstate != 0)) {
			super.onNewIntent(intent);

			// インスタンス格納
			mIntent = intent;

			// Dialog消去
			mNfc.dismissDialog();

			// NFC通信中ダイアログ表示
			mNfc.showProgressDialog(this);

			// NFCとの通信：設定値の取得
			mThread = new Thread(this);
			// run() reads mIntent, so the intent must be stored before the thread starts.
			mThread.start();

			// スレッド起動フラグ
			threadFlg = true;

		}

	}

	/**
	 * パスワードが違っていた場合のエラー通知ダイアログを表示
	 */
	public void showPasswordErrorDialog() {

		// パスワード間違い時のダイアログ
		LayoutInflater factory = LayoutInflater.from(this);

		// カスタムタイトルの設定
		final View dialogView = factory.inflate(R.layout.layout_dialog, null);
		((TextView) ((ViewGroup) dialogView).getChildAt(1))
				.setText(R.string.dialog_wrong_password);

		new AlertDialog.Builder(this)
				.setCustomTitle(dialogView)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The key dialog re-arms NFC when its OK is pressed, so this
								// dialog does not need to.
								dialog.dismiss();

								// パスワード入力ダイアログ
								showPasswordEditDialog();
							}
						}).show();

	}

	/**
	 * パスワードを入力するダイアログを表示
	 */
	public void showPasswordEditDialog() {

		LayoutInflater li = LayoutInflater.from(this);
		View viewLayout = li.inflate(R.layout.logger_id_password_dialog,
				(LinearLayout) findViewById(R.id.layout_dlg_id_password));
		mEdit = (EditText) viewLayout.findViewById(R.id.edit_dlg_id_password);
		// The password variation hides the typed characters.
		mEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT
				| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

		InputFilter[] input = new InputFilter[2];
		// Eight hex digits at most, which is 32 bits.
		input[0] = new InputFilter.LengthFilter(8);
		// Used as a filter, it drops any character outside the listed hex digits, so parseLong
		// with radix 16 receives only hex text.
		input[1] = DigitsKeyListener.getInstance("0123456789ABCDEFabcdef");
		mEdit.setFilters(input);

		mEdit.addTextChangedListener(this);

		// ダイアログ情報設定
		LayoutInflater factory = LayoutInflater.from(this);

		// カスタムタイトルの設定
		final View dialogView = factory.inflate(R.layout.layout_dialog, null);
		((TextView) ((ViewGroup) dialogView).getChildAt(1))
				.setText(R.string.dialog_enter_pass);

		mBtn = new AlertDialog.Builder(this)
				.setCustomTitle(dialogView)
				.setView(viewLayout)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// At most eight hex digits give at most 4294967295, which fits in
								// a long as a positive value and matches the unsigned tag key.
								mPass = Long.parseLong(mEdit.getText()
										.toString(), 16);

								// NFC初期化
								mNfc = new NFC();

								// NFC受付開始
								mNfc.nfcResume(NOWActivity.this);

								// 画面表示時のダイアログ
								mNfc.showFirstDialog(NOWActivity.this);

								// パスワードモード
								mFlgPass = true;

							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling the key prompt closes the screen without reading.
								NOWActivity.this.finish();
							}
						}).show().getButton(AlertDialog.BUTTON_POSITIVE);

		// Starts disabled because the field is empty; afterTextChanged enables it once something
		// is typed.
		mBtn.setEnabled(false);

	}

	@Override
	public void onClick(View v) {
		// Only the home button is registered with this listener, in onCreate.
		switch (v.getId()) {
		case R.id.btn_judge_home:

			// 画面を閉じる
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Keeps OK disabled while the field is empty, so the parse in the OK listener never gets
		// an empty string.
		if (mEdit.getText().toString().length() <= 0) {
			mBtn.setEnabled(false);
		} else {
			mBtn.setEnabled(true);
		}

	}

	/**
	 * Required by TextWatcher; the button state is handled in afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Required by TextWatcher; nothing is needed before the text is final.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
