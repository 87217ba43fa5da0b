/*
 * Reads a data logger over NFC and shows the judged results on screen. The user first picks on
 * five digit pickers how many records to read. OK stores that count in the READActivity
 * preferences and opens an NFC session, and the tag intent that follows arrives in onNewIntent,
 * which prepares the result layout and starts run on a worker thread. run checks the password and
 * reads settings, memo pages and measurement chunks from the tag, posting numbered messages to
 * mHandler for most screen changes. Its values fill a ReadData, whose raw records setReadData
 * packs into 17-byte slots, and the last known location is written back to the tag before the log
 * file is made.
 */
package galritix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

import galritix.api.NFC;
import galritix.appli.R;
import galritix.util.CRadioButton;
import galritix.util.ConfigValue;
import galritix.util.Global;
import galritix.util.MeasuredValue;
import galritix.util.ReadData;

/**
 * The single instance serves as its own click, picker, location, worker-thread and text-watcher
 * listener, so every registration below passes this.
 */
public class READActivity extends Activity implements View.OnClickListener,
		NumberPicker.OnValueChangeListener, LocationListener, Runnable, TextWatcher {
	/**
	 * Container handed to Global.setJudgeImageData when a judgement image message arrives; it is
	 * looked up in initReadResult, so it stays null until the first tag read.
	 */
	private LinearLayout mLayout;
	/**
	 * Inflated lazily by initReadResult on the first read and added over the content view;
	 * afterwards it is only shown or hidden, and initView hides it again after an error or a
	 * cancel.
	 */
	private View mViewReadResult;
	/** Thread **/
	private Thread mThread;
	/** NFC **/
	private NFC mNfc;
	/** present intent **/
	private Intent mIntent;
	/**
	 * Assigned on the worker thread inside run and then read by setReadData, so it holds the
	 * settings of the most recent tag.
	 */
	private ConfigValue mConfig;
	/** Dialog **/
	private AlertDialog mDlg;

	/**
	 * Holds the chunk returned by the latest getData call; each chunk is copied out at once into
	 * the arrays below.
	 */
	private MeasuredValue[] mMeasured;
	/**
	 * Time stamps per record: the temperature/humidity rows hold year, month, day, hour and
	 * minute, and the shock rows add seconds as a sixth column.
	 */
	private int[][] mDataTimeTH, mDataTimeS;
	/**
	 * Per-record temperature and humidity; both arrays are sized to the tag's MAX_TH capacity, not
	 * to the requested count.
	 */
	private float[] mDataT;
	private int[] mDataH;
	/**
	 * Per-record shock values for the X, Y and Z axes, sized to the tag's MAX_S capacity.
	 */
	private int[][] mDataS;

	/** measure layout **/
	private LinearLayout mLayoutRead;
	/** Back Key **/
	private ImageButton mBtnHome, mBtnOk, mBtnCancel;
	/** Back Button on the READ Result Layout **/
	private ImageButton mBtnHomeReadResult;
	/** Mail Button on the READ Result Layout **/
	private ImageButton mBtnMail;
	/** Data Button on the READ Result Layout **/
	private ImageButton mBtnData;
	
	/**
	 * Radio button IDs; each entry pairs by index with mRadioRead.
	 */
	private int[] mRadioReadId = { R.id.radio_read_hyoujun,
			R.id.radio_read_kensuu };
	private CRadioButton[] mRadioRead = new CRadioButton[mRadioReadId.length];
	/**
	 * Picker IDs ordered from the ten-thousands digit down to the ones digit, so index 0 is the
	 * most significant digit when the count is assembled in onClick.
	 */
	private int[] mNumberReadId_ = { R.id.read_kensuu_number_ten_thousand_,
			R.id.read_kensuu_number_thousand_,
			R.id.read_kensuu_number_hundred_, R.id.read_kensuu_number_ten_,
			R.id.read_kensuu_number_one_ };
	/**
	 * Same order as mNumberReadId_; filled in initView.
	 */
	private NumberPicker[] mNumberRead_ = new NumberPicker[mNumberReadId_.length];

	/**
	 * IDs of the general result fields, matched by index to mTextReadResult and bound in
	 * initReadResult.
	 */
	private int[] mTextReadResultId = { R.id.text_judge_tag,
			R.id.text_judge_user_number, R.id.text_judge_data_name,
			R.id.text_judge_operator, R.id.text_judge_setting_place,
			R.id.text_judge_start, R.id.text_judge_end, R.id.text_now_t,
			R.id.text_now_h, R.id.text_now_s };
	private TextView[] mTextReadResult = new TextView[mTextReadResultId.length];
	/**
	 * Temperature fields in the order data count, upper-limit breaches, lower-limit breaches,
	 * maximum, minimum; the humidity and shock arrays below use the same order.
	 */
	private int[] mTextReadResultTId = { R.id.text_judge_t_data_value,
			R.id.text_judge_t_max_unusual, R.id.text_judge_t_min_unusual,
			R.id.text_judge_t_max, R.id.text_judge_t_min };
	private TextView[] mTextReadResultT = new TextView[mTextReadResultTId.length];
	private int[] mTextReadResultHId = { R.id.text_judge_h_data_value,
			R.id.text_judge_h_max_unusual, R.id.text_judge_h_min_unusual,
			R.id.text_judge_h_max, R.id.text_judge_h_min };
	private TextView[] mTextReadResultH = new TextView[mTextReadResultHId.length];
	private int[] mTextReadResultSId = { R.id.text_judge_s_data_value,
			R.id.text_judge_s_max_unusual, R.id.text_judge_s_min_unusual,
			R.id.text_judge_s_max, R.id.text_judge_s_min };
	private TextView[] mTextReadResultS = new TextView[mTextReadResultSId.length];

	/**
	 * Created afresh by each run and given the ReadData only after its log file is written; the
	 * home button clears it.
	 */
	private ArrayList<ReadData> mReadArray;
	/**
	 * The record being filled by run; the mail button later hands this same object to Global for
	 * CSV or password handling.
	 */
	private ReadData mReadData;
	/** Latitude & Longitude **/
	private String mLatitudeStr = null, mLongitudeStr = null;
	private int mBtnPressed = 0;
	/** Number of read data **/
	private int mReadNum = 0;
	/** Read Data Limit flg **/
	private boolean mReadNumFlg = true;
	/**
	 * Stays 0 until the first location fix; onLocationChanged then moves the listener to the GPS
	 * provider and sets it to 1, so that switch happens at most once.
	 */
	private int mGpsCount = 0;
	/** Access some elements including sharedPreference file **/
	private SharedPreferences mSP, mPre;
	
	/**
	 * Set false in initView when the GPS provider is on but no network is active; run then skips
	 * the location lookup and keeps the default coordinates already written.
	 */
	private boolean mGpsOn = true;
	private LocationManager mManager;

	/**
	 * Password typed in the dialog, parsed as hex into an unsigned 32-bit range held in a long; it
	 * is used only while mFlgPass is true.
	 */
	private long mPass = 0;
	/** Set to true when the password settings **/
	private boolean mFlgPass = false;

	/**
	 * Removes the title bar and pans the window for the soft keyboard, so the password field stays
	 * visible, before building the count entry screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_read3);
		initView();
		}


	/**
	 * Also called after a communication error and when the password dialog is cancelled, so it
	 * re-finds every view, registers the listeners again and hides the result view to bring back
	 * the count entry screen.
	 */
	private void initView() {
		// レイアウトを取出す
		mLayoutRead = (LinearLayout) findViewById(R.id.layout_read);
		mLayoutRead.setVisibility(View.VISIBLE);
		// キーを取出し
		mBtnHome = (ImageButton) findViewById(R.id.btn_read_home);
		mBtnOk = (ImageButton) findViewById(R.id.btnokid);
		mBtnCancel = (ImageButton) findViewById(R.id.btncanid);

		mBtnHome.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		// Location updates are requested only when the GPS provider is on and a network is active,
		// through the best enabled provider for coarse, low-power criteria; onLocationChanged
		// later narrows this to the GPS provider.
		mManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cm.getActiveNetworkInfo();
			if (nInfo == null) {
				mGpsOn = false;
			} else {
				mGpsOn = true;
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				criteria.setSpeedRequired(false);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(false);
				mManager.requestLocationUpdates(
						mManager.getBestProvider(criteria, true), 0, 0, this);
			}
		}
		// Tens and ones pickers are capped at 0 while the other three run 0–9, so any count
		// assembled from them is a multiple of 100 up to 99900.
		for (int cnt = 0; cnt < mNumberReadId_.length; cnt++) {
			mNumberRead_[cnt] = (NumberPicker) findViewById(mNumberReadId_[cnt]);
			mNumberRead_[cnt]
					.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			mNumberRead_[cnt].setOnValueChangedListener(this);
			if (cnt == 3 || cnt == 4) {
				mNumberRead_[cnt].setMaxValue(0);
			} else {
				mNumberRead_[cnt].setMaxValue(9);
			}
			mNumberRead_[cnt].setMinValue(0);
		}
		// Get an instance of SharedPreferences
		mPre = getSharedPreferences("READActivity", Activity.MODE_PRIVATE);
		// Falls back to 100 when no count has been saved yet.
		mReadNum = mPre.getInt("mReadNum", 100);
		String val = String.valueOf(mReadNum);
		// Splits the saved count back into picker digits. 2500 falls in the second range and gives
		// thousands 2 and hundreds 5; 400 sets only hundreds to 4; the final branch reads three
		// leading digits, which fits five-digit counts such as 12300 giving 1, 2, 3.
		if (mReadNum >= 100 && mReadNum < 1000) {
			mNumberRead_[2].setValue(Integer.valueOf(val.substring(0, 1)));
		} else if (mReadNum >= 1000 && mReadNum < 10000) {
			mNumberRead_[1].setValue(Integer.valueOf(val.substring(0, 1)));
			mNumberRead_[2].setValue(Integer.valueOf(val.substring(1, 2)));
		} else {
			mNumberRead_[0].setValue(Integer.valueOf(val.substring(0, 1)));
			mNumberRead_[1].setValue(Integer.valueOf(val.substring(1, 2)));
			mNumberRead_[2].setValue(Integer.valueOf(val.substring(2, 3)));
		}

		// Null on first start; on later calls it hides the result screen so the count entry layout
		// is shown alone.
		if (mViewReadResult != null) {
			mViewReadResult.setVisibility(View.GONE);
		}

	}

	

	/**
	 * Marks that no tag read has started yet, so onResume does not turn NFC on before the user
	 * presses OK.
	 */
	@Override
	public void onStart() {
		super.onStart();
		this.firstFlg = true;
	}

	/**
	 * NFC is resumed only when a read has already begun (firstFlg false) and no worker thread is
	 * running (threadFlg false); otherwise the session is opened by the OK button or a dialog.
	 */
	@Override
	public void onResume() {
			super.onResume();
			// These preferences hold the saved tag password under Global.ID_PASSWORD, which run
			// reads and overwrites.
			mSP = this.getSharedPreferences(Global.TITLE_ACTIVITY, Activity.MODE_PRIVATE);
			if (!this.firstFlg && !this.threadFlg) {
				mNfc = new NFC();
				mNfc.nfcResume(this);
			}
		
	}
	/**
	 * Location updates end on every pause; they are registered again only through initView.
	 */
	@Override
	public void onPause() {
		mManager.removeUpdates(this);
		super.onPause();
	}

	/**
	 * Tag intents are ignored unless an NFC session object exists and its state is non-zero, so a
	 * tag touched before OK does nothing.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (mNfc!=null&&mNfc.nfcstate!=0) {
			super.onNewIntent(intent);
			// Intent情報を代入
			mIntent = intent;
			// 測定データ読取の結果レイアウトを初期化
			initReadResult();
			// 読取ボタンダイアログを閉じる
			mNfc.dismissDialog();
			// 処理中ダイアログを出す
			mNfc.showProgressDialog(this);
			// スレッドを作成
			mThread = new Thread(this);
			// The result layout is already in place from initReadResult, so the handler messages
			// sent by the worker find their views. threadFlg stops onResume from resuming NFC
			// while the thread is running.
			mThread.start();
			threadFlg = true;
			firstFlg = false;
		}

	}

	/**
	 * Worker body. Each message code triggers one screen action in mHandler: 1 sets a text (arg1
	 * view id, obj text), 5 sets a judgement image (arg2 0 NG, 1 OK, 2 MASK), 20 shows the button
	 * bar, 0 ends with success, 3 is a communication error, 4 means no data, 6 a wrong password,
	 * 10 asks for a password and 30 a log write error. Every failure path dismisses the progress
	 * dialog and posts its code before returning.
	 */
	public void run() {


		mReadArray = new ArrayList<ReadData>();
		mReadArray.clear();
		// Starts from the Global.gInitReading defaults, so fields skipped for a masked sensor keep
		// those initial values.
		mReadData = new ReadData(Global.gInitReading, this);


		// NFCから機器の情報を取り出す
		mConfig = mNfc.getConfig(mIntent, 0);
		long readPass = 0;


		// True only right after the password dialog's OK, so this branch checks the typed password
		// against the tag.
		if (mFlgPass) {
			readPass = mPass;
			// パスワード有効の場合
			// センサー領域にアクセス
			mConfig = mNfc.getConfig(mIntent, mPass);
			// センサー領域のデータを取り出すのに失敗している場合
			if (mConfig == null) {
				// ダイアログを閉じる
				mNfc.dismissProgressDialog();
				// エラー表示ダイアログを出す
				mHandler.obtainMessage(3).sendToTarget();
				return;
			}
			// Neither temperature/humidity nor shock records exist, so code 4 shows the no-data
			// dialog instead of results.
			if (mConfig.getDataNum_TH() == 0 && mConfig.getDataNum_S() == 0) {
				mNfc.dismissProgressDialog();
				mHandler.obtainMessage(4).sendToTarget();
				return;
			}
			// パスワードを正しいか確認
			long chk = mConfig.getPassword();
			// Moves a negative value into the unsigned 32-bit range by adding 2^32; -1 becomes
			// 4294967295, matching what the hex dialog produces for FFFFFFFF.
			if (chk < 0) {
				chk = chk + 0xFFFFFFFFL + 1;
			}
			// A wrong typed password posts code 6; its dialog leads back to password entry.
			if (mPass != chk) {
				mNfc.dismissProgressDialog();
				mHandler.obtainMessage(6).sendToTarget();
				return;
			}

			// パスワード保存
			mFlgPass = false;
			SharedPreferences.Editor editor = mSP.edit();
			editor.putLong(Global.ID_PASSWORD, mPass);
			editor.commit();
			editor = null;

		} else {
			// パスワード有効ではない場合
			// パスワードを取得
			readPass = mSP.getLong(Global.ID_PASSWORD, 0);
			// センサー領域にアクセス
			mConfig = mNfc.getConfig(mIntent, readPass);
			// センサー領域のデータを取り出すのに失敗している場合
			if (mConfig == null) {
				// ダイアログを閉じる
				mNfc.dismissProgressDialog();
				// エラー表示ダイアログを出す
				mHandler.obtainMessage(3).sendToTarget();
				return;
			}
			if (mConfig.getDataNum_TH() == 0 && mConfig.getDataNum_S() == 0) {
				mNfc.dismissProgressDialog();
				mHandler.obtainMessage(4).sendToTarget();
				return;
			}
			// パスワードを正しいか確認
			long chk = mConfig.getPassword();
			if (chk < 0) {
				chk = chk + 0xFFFFFFFFL + 1;
			}
			// A mismatch stops the read only when all four access flags DI, DS, DT and TM are set;
			// otherwise the read continues and readPass is saved as is.
			if (readPass != chk) {
				// アクセス権を取り出す
				ConfigValue.Access access = mConfig.getAccess();
				// パスワード入力のダイアログを出す
				if (access.DI && access.DS && access.DT && access.TM) {
					// ダイアログを閉じる
					mNfc.dismissProgressDialog();
					mHandler.obtainMessage(10).sendToTarget();
					return;
				}
			}
			// アクセス権を正しくパスワードを正しい場合
			// パスワードを保存
			SharedPreferences.Editor editor = mSP.edit();
			editor.putLong(Global.ID_PASSWORD, readPass);
			editor.commit();
			editor = null;
		}
		// Shows the button bar before the fields start filling.
		mHandler.obtainMessage(20).sendToTarget();
		// IDmを取り出す
		String strId = mNfc.getSerialID(mIntent);
		// 画面に表示する
		mHandler.obtainMessage(1, R.id.text_judge_tag, 0, strId)
				.sendToTarget();
		mReadData.setIdm(strId);
		// ﾀｸﾞ管理番号を取出す
		long userId = mConfig.getUserId();
		// Same unsigned conversion as the password; the ID is then shown as lowercase hex without
		// padding, so 255 shows as ff.
		if (userId < 0) {
			userId = userId + 0xFFFFFFFFL + 1;
		}
		String userIdStr = Long.toHexString(userId);
		// 画面に表示する
		mHandler.obtainMessage(1, R.id.text_judge_user_number, 0,
				userIdStr).sendToTarget();
		mReadData.setManageNum(userId);
		mReadData.setUsingPlaceNum(mConfig.getPlaceId());
		Log.d("", "" + mConfig.getPlaceId());
		// 測定開始時刻を取り出す
		int startYear = mConfig.getStartYear(), startMonth = mConfig
				.getStartMonth(), startDay = mConfig.getStartDay(), startHour = mConfig
				.getStartHour(), startMin = mConfig.getStartMinute();
		// Each part is padded to at least two digits, so month 3 and minute 5 appear as 03 and 05
		// in the year/month/day hour:minute text.
		String starttext = new StringBuilder()
				.append(String.format("%1$02d", startYear)).append("/")
				.append(String.format("%1$02d", startMonth)).append("/")
				.append(String.format("%1$02d", startDay)).append(" ")
				.append(String.format("%1$02d", startHour)).append(":")
				.append(String.format("%1$02d", startMin)).toString();
		mHandler.obtainMessage(1, R.id.text_judge_start, 0, starttext)
				.sendToTarget();
		mReadData.setStartTime(starttext);
		// 測定終了時刻を取り出す
		int endYear = mConfig.getEndYear(), endMonth = mConfig.getEndMonth(), endDay = mConfig
				.getEndDay(), endHour = mConfig.getEndHour(), endMin = mConfig
				.getEndMinute();
		String endtext = new StringBuilder()
				.append(String.format("%1$02d", endYear)).append("/")
				.append(String.format("%1$02d", endMonth)).append("/")
				.append(String.format("%1$02d", endDay)).append(" ")
				.append(String.format("%1$02d", endHour)).append(":")
				.append(String.format("%1$02d", endMin)).toString();
		mHandler.obtainMessage(1, R.id.text_judge_end, 0, endtext)
				.sendToTarget();
		mReadData.setEndTime(endtext);

		// 温度を判断する
		if (mConfig.getmErrorFlags().THF || mConfig.getmErrorFlags().TLF) {
			// 温度はNGの場合
			mHandler.obtainMessage(5, R.id.image_judge_t_j, 0, "NG")
					.sendToTarget();
		} else {
			// 温度はOKの場合
			mHandler.obtainMessage(5, R.id.image_judge_t_j, 1, "OK")
					.sendToTarget();
		}
		// 湿度を読み込むかを判断
		if (mConfig.getAbility1().H && mConfig.getmMeasuredMode().H) {
			// 湿度を読み込む場合
			// 湿度を判断する
			if (mConfig.getmErrorFlags().HHF || mConfig.getmErrorFlags().HLF) {
				// 湿度はNGの場合
				mHandler.obtainMessage(5, R.id.image_judge_h_j, 0, "NG")
						.sendToTarget();
			} else {
				// 湿度はOKの場合
				mHandler.obtainMessage(5, R.id.image_judge_h_j, 1, "OK")
						.sendToTarget();
			}
		} else {
			// 湿度を読み込まない場合
			mHandler.obtainMessage(5, R.id.image_judge_h_j, 2, "MASK")
					.sendToTarget();
		}
		// Shock follows the same rule with ability S and mode S; any of the X, Y or Z upper flags
		// makes it NG.
		if (mConfig.getAbility1().S && mConfig.getmMeasuredMode().S) {
			// 衝撃を読み込む場合
			// 衝撃を判断する
			if (mConfig.getmErrorFlags().XHF || mConfig.getmErrorFlags().YHF
					|| mConfig.getmErrorFlags().ZHF) {
				// 衝撃はNGの場合
				mHandler.obtainMessage(5, R.id.image_judge_s_j, 0, "NG")
						.sendToTarget();
			} else {
				// 衝撃はOKの場合
				mHandler.obtainMessage(5, R.id.image_judge_s_j, 1, "OK")
						.sendToTarget();
			}
		} else {
			// 衝撃を読み込まない場合
			mHandler.obtainMessage(5, R.id.image_judge_s_j, 2, "MASK")
					.sendToTarget();
		}
		// Humidity shares its records with temperature, so both fields show the TH count.
		String ken = getResources().getString(R.string.common_ken);
		int dataTH = mConfig.getDataNum_TH();
		int dataS = mConfig.getDataNum_S();
		mHandler.obtainMessage(1, R.id.text_judge_t_data_value, 0,
				String.valueOf(dataTH) + ken).sendToTarget();
		if (mConfig.getAbility1().H && mConfig.getmMeasuredMode().H) {
			// 湿度を読み込む場合
			mHandler.obtainMessage(1, R.id.text_judge_h_data_value, 0,
					String.valueOf(dataTH) + ken).sendToTarget();
		} else {
			// 湿度を読み込まない場合
			mHandler.obtainMessage(1, R.id.text_judge_h_data_value, 0, " ")
					.sendToTarget();
		}
		if (mConfig.getAbility1().S && mConfig.getmMeasuredMode().S) {
			// 衝撃を読み込む場合
			mHandler.obtainMessage(1, R.id.text_judge_s_data_value, 0,
					String.valueOf(dataS) + ken).sendToTarget();
		} else {
			// 衝撃を読み込まない場合
			mHandler.obtainMessage(1, R.id.text_judge_s_data_value, 0, " ")
					.sendToTarget();
		}
		// Set here and again further down with the same two values: TH count first, shock count
		// second.
		int[] dataNum = new int[2];
		dataNum[0] = dataTH;
		dataNum[1] = dataS;
		mReadData.setMeasureNum(dataNum);

		int maxUnusualT = mConfig.getMAXUNUSUAL_T(), maxUnusualH = mConfig
				.getMAXUNUSUAL_H(), maxUnusualSX = mConfig.getMAXUNUSUAL_S_X(), maxUnusualSY = mConfig
				.getMAXUNUSUAL_S_Y(), maxUnusualSZ = mConfig
				.getMAXUNUSUAL_S_Z();
		int maxUnusualS = 0;
		// Picks the largest axis; the three tests cover every ordering, and ties go to the earlier
		// axis. X=2, Y=5, Z=5 fails the first test and passes the second, giving 5.
		if (maxUnusualSX >= maxUnusualSY && maxUnusualSX >= maxUnusualSZ) {
			maxUnusualS = maxUnusualSX;
		} else if (maxUnusualSY >= maxUnusualSZ && maxUnusualSY >= maxUnusualSX) {
			maxUnusualS = maxUnusualSY;
		} else if (maxUnusualSZ >= maxUnusualSX && maxUnusualSZ >= maxUnusualSY) {
			maxUnusualS = maxUnusualSZ;
		}
		String kai = getResources().getString(R.string.common_kai);
		mHandler.obtainMessage(1, R.id.text_judge_t_max_unusual, 0,
				String.valueOf(maxUnusualT) + kai).sendToTarget();
		if (mConfig.getAbility1().H && mConfig.getmMeasuredMode().H) {
			// 湿度を読み込む場合
			mHandler.obtainMessage(1, R.id.text_judge_h_max_unusual, 0,
					String.valueOf(maxUnusualH) + kai).sendToTarget();
		} else {
			// 湿度を読み込まない場合
			mHandler.obtainMessage(1, R.id.text_judge_h_max_unusual, 0, " ")
					.sendToTarget();
		}
		if (mConfig.getAbility1().S && mConfig.getmMeasuredMode().S) {
			// 衝撃を読み込む場合
			mHandler.obtainMessage(1, R.id.text_judge_s_max_unusual, 0,
					String.valueOf(maxUnusualS) + kai).sendToTarget();
		} else {
			// 衝撃を読み込まない場合
			mHandler.obtainMessage(1, R.id.text_judge_s_max_unusual, 0, " ")
					.sendToTarget();
		}
		// The stored shock limit keeps all three axis counts, while the screen shows only the
		// largest.
		mReadData.setTempUpLimitNum(maxUnusualT);
		mReadData.setHumiUpLimitNum(maxUnusualH);
		int maxUnusualSDATA[] = new int[3];
		maxUnusualSDATA[0] = maxUnusualSX;
		maxUnusualSDATA[1] = maxUnusualSY;
		maxUnusualSDATA[2] = maxUnusualSZ;
		mReadData.setShockUpLimitNum(maxUnusualSDATA);

		int minUnusualT = mConfig.getMINUNUSUAL_T(), minUnusualH = mConfig
				.getMINUNUSUAL_H();
		String hyphen = getResources().getString(
				R.string.common_hyphen);
		mHandler.obtainMessage(1, R.id.text_judge_t_min_unusual, 0,
				String.valueOf(minUnusualT) + kai).sendToTarget();
		if (mConfig.getAbility1().H && mConfig.getmMeasuredMode().H) {
			// 湿度を読み込む場合
			mHandler.obtainMessage(1, R.id.text_judge_h_min_unusual, 0,
					String.valueOf(minUnusualH) + kai).sendToTarget();
		} else {
			// 湿度を読み込まない場合
			mHandler.obtainMessage(1, R.id.text_judge_h_min_unusual, 0, " ")
					.sendToTarget();
		}
		// Shock has no lower-limit count, so a hyphen is shown when shock is measured and an empty
		// text when masked.
		if (mConfig.getAbility1().S && mConfig.getmMeasuredMode().S) {
			// 衝撃を読み込む場合
			mHandler.obtainMessage(1, R.id.text_judge_s_min_unusual, 0,
					hyphen).sendToTarget();
		} else {
			// 衝撃を読み込まない場合
			mHandler.obtainMessage(1, R.id.text_judge_s_min_unusual, 0,
					"").sendToTarget();
		}
		mReadData.setTempDownLimitNum(minUnusualT);
		mReadData.setHumiDownLimitNum(minUnusualH);

		// Temperature comes back as a float with a decimal place, the others as whole numbers.
		float maxT = mConfig.getMAXVALUE_T();
		int maxH = mConfig.getMAXVALUE_H(), maxSX = mConfig.getMAXVALUE_S_X(), maxSY = mConfig
				.getMAXVALUE_S_Y(), maxSZ = mConfig.getMAXVALUE_S_Z();
		int maxS = 0;
		// Same largest-axis choice as for the breach counts.
		if (maxSX >= maxSY && maxSX >= maxSZ) {
			maxS = maxSX;
		} else if (maxSY >= maxSZ && maxSY >= maxSX) {
			maxS = maxSY;
		} else if (maxSZ >= maxSX && maxSZ >= maxSY) {
			maxS = maxSZ;
		}
		String _do = getResources().getString(R.string.common_do);
		String percent = getResources().getString(
				R.string.common_percent);
		String gravity = getResources().getString(
				R.string.common_gravity);
		mHandler.obtainMessage(1, R.id.text_judge_t_max, 0,
				String.valueOf(maxT) + _do).sendToTarget();
		mReadData.setMeasureMaxTemp(maxT);
		if (mConfig.getAbility1().H && mConfig.getmMeasuredMode().H) {
			// 湿度を読み込む場合
			mHandler.obtainMessage(1, R.id.text_judge_h_max, 0,
					String.valueOf(maxH) + percent).sendToTarget();
			// Stored only when humidity is measured; otherwise ReadData keeps its initial value.
			mReadData.setMeasureMaxHumi(maxH);
		} else {
			// 湿度を読み込まない場合
			mHandler.obtainMessage(1, R.id.text_judge_h_max, 0, " ")
					.sendToTarget();
		}
		if (mConfig.getAbility1().S && mConfig.getmMeasuredMode().S) {
			// 衝撃を読み込む場合
			mHandler.obtainMessage(1, R.id.text_judge_s_max, 0,
					String.valueOf(maxS) + gravity).sendToTarget();
			int[] maxSDATA = new int[3];
			maxSDATA[0] = maxSX;
			maxSDATA[1] = maxSY;
			maxSDATA[2] = maxSZ;
			mReadData.setMeasureMaxShock(maxSDATA);
		} else {
			// 衝撃を読み込まない場合
			mHandler.obtainMessage(1, R.id.text_judge_s_max, 0, " ")
					.sendToTarget();
		}
		float minT = mConfig.getMINVALUE_T();
		int minH = mConfig.getMINVALUE_H();
		mHandler.obtainMessage(1, R.id.text_judge_t_min, 0,
				String.valueOf(minT) + _do).sendToTarget();
		mReadData.setMeasureMinTemp(minT);
		if (mConfig.getAbility1().H && mConfig.getmMeasuredMode().H) {
			// 湿度を読み込む場合
			mHandler.obtainMessage(1, R.id.text_judge_h_min, 0,
					String.valueOf(minH) + percent).sendToTarget();
			mReadData.setMeasureMinHumi(minH);
		} else {
			// 湿度を読み込まない場合
			mHandler.obtainMessage(1, R.id.text_judge_h_min, 0, " ")
					.sendToTarget();
		}
		if (mConfig.getAbility1().S && mConfig.getmMeasuredMode().S) {
			// 衝撃を読み込む場合
			mHandler.obtainMessage(1,
					R.id.text_judge_s_min, 0, hyphen).sendToTarget();
		} else {
			// 衝撃を読み込まない場合
			mHandler.obtainMessage(1, R.id.text_judge_s_min, 0, "").sendToTarget();
		}
		// 機種
		mReadData.setLoggerType(mConfig.getLoggerType());
		// 測定モード
		ConfigValue.MeasuredMode mode = mConfig.getmMeasuredMode();
		// Mode code: 3 for temperature, humidity and shock, 2 for temperature and shock, 1 for
		// temperature and humidity, 0 for temperature alone. Combinations without temperature
		// leave the mode unchanged.
		if (mode.T && mode.H && mode.S) {
			mReadData.setMeasureMode(3);
		} else if (mode.T && !mode.H && mode.S) {
			mReadData.setMeasureMode(2);
		} else if (mode.T && mode.H && !mode.S) {
			mReadData.setMeasureMode(1);
		} else if (mode.T && !mode.H && !mode.S) {
			mReadData.setMeasureMode(0);
		}
		// Index 0 holds the maximum and index 1 the minimum.
		float[] minmax = new float[2];
		minmax[0] = mConfig.getMaxT();
		minmax[1] = mConfig.getMinT();
		mReadData.setMaxMinTemp(minmax);
		int[] minmaxhu = new int[2];
		// The casts drop any fraction of the humidity and shock settings.
		minmaxhu[0] = (int) mConfig.getMaxH();
		minmaxhu[1] = (int) mConfig.getMinH();
		mReadData.setMaxMinHumi(minmaxhu);
		mReadData.setShockThres((int) mConfig.getThresholdS());
		int[] shockxyz = new int[3];
		shockxyz[0] = (int) mConfig.getMaxS_X();
		shockxyz[1] = (int) mConfig.getMaxS_Y();
		shockxyz[2] = (int) mConfig.getMaxS_Z();
		mReadData.setShockXYZ(shockxyz);
		mReadData.setRollOver(mConfig.getmFunctionConfig().RO);
		mReadData.setMeasureSense(mConfig.getMeasuredCycle());
		int[] num = new int[2];
		num[0] = mConfig.getDataNum_TH();
		num[1] = mConfig.getDataNum_S();
		mReadData.setMeasureNum(num);
		// データ名
		byte[] dataName = mNfc.getMemo(mIntent, 1, readPass);
		if (dataName == null) {
			// ダイアログを閉じる
			mNfc.dismissProgressDialog();
			// エラー表示ダイアログを出す
			mHandler.obtainMessage(3).sendToTarget();
		} else {
			String getDataNameStr = Global.getMemoString(dataName);
			mHandler.obtainMessage(1, R.id.text_judge_data_name, 0,
					getDataNameStr).sendToTarget();
			mReadData.setDataName(getDataNameStr);

			// 担当者
			byte[] opeName = mNfc.getMemo(mIntent, 2, readPass);
			if (opeName == null) {
				// ダイアログを閉じる
				mNfc.dismissProgressDialog();
				// エラー表示ダイアログを出す
				mHandler.obtainMessage(3).sendToTarget();
			} else {
				String getOpeNameStr = Global.getMemoString(opeName);
				mHandler.obtainMessage(1, R.id.text_judge_operator, 0,
						getOpeNameStr).sendToTarget();
				mReadData.setOperator(getOpeNameStr);

				// 設置場所
				byte[] placeName = mNfc.getMemo(mIntent, 3, readPass);
				if (placeName == null) {
					// ダイアログを閉じる
					mNfc.dismissProgressDialog();
					// エラー表示ダイアログを出す
					mHandler.obtainMessage(3).sendToTarget();
				} else {
					String getPlaceNameStr = Global.getMemoString(placeName);
					mHandler.obtainMessage(1, R.id.text_judge_setting_place, 0,
							getPlaceNameStr).sendToTarget();
					// メモを読み取る
					mReadData.setUsedPlace(getPlaceNameStr);
					// No
					byte[] no = mNfc.getMemo(mIntent, 4, readPass);
					if (no == null) {
						// ダイアログを閉じる
						mNfc.dismissProgressDialog();
						// エラー表示ダイアログを出す
						mHandler.obtainMessage(3).sendToTarget();
					} else {
						String noStr = Global.getMemoString(no);
						mReadData.setProcessNum(noStr);

						// D/T
						byte[] dat = mNfc.getMemo(mIntent, 5, readPass);
						if (dat == null) {
							// ダイアログを閉じる
							mNfc.dismissProgressDialog();
							// エラー表示ダイアログを出す
							mHandler.obtainMessage(3).sendToTarget();
						} else {
							// メモを読み取る
							String datStr = Global.getMemoString(dat);
							mReadData.setDaT(datStr);
							// WorkReference
							byte[] resWork = mNfc.getMemo(mIntent, 6, readPass);
							if (resWork == null) {
								// ダイアログを閉じる
								mNfc.dismissProgressDialog();
								// エラー表示ダイアログを出す
								mHandler.obtainMessage(3).sendToTarget();
							} else {
								// メモを読み取る
								String resWorkStr = Global
										.getMemoString(resWork);
								mReadData.setWorkRe(resWorkStr);
								// Remarks
								byte[] rem = mNfc.getMemo(mIntent, 7, readPass);
								if (rem == null) {
									// ダイアログを閉じる
									mNfc.dismissProgressDialog();
									// エラー表示ダイアログを出す
									mHandler.obtainMessage(3).sendToTarget();
								} else {
									// メモを読み取る
									String remStr = Global.getMemoString(rem);
									mReadData.setRemarks(remStr);

									// 測定温湿度データを取り出す
									// 温湿度の測定データを読み込み
									if (mConfig.getMAX_TH() < 0 || mConfig.getMAX_S() < 0) {
										// ダイアログを閉じる
										mNfc.dismissProgressDialog();
										// エラー表示ダイアログを出す
										mHandler.obtainMessage(3).sendToTarget();
										return;
									}
									// Buffers take the tag's full capacity, and setReadData later
									// clamps its counts to these lengths.
									mDataTimeTH = new int[mConfig.getMAX_TH()][5];
									mDataTimeS = new int[mConfig.getMAX_S()][6];
									mDataT = new float[mConfig.getMAX_TH()];
									mDataH = new int[mConfig.getMAX_TH()];
									mDataS = new int[mConfig.getMAX_S()][3];
									int amari;
									boolean breakFlg = false;
									// When the tag holds more records than requested, only the
									// newest mReadNum are read. Each call asks for 10 offset units
									// and fills 20 entries, and the first offset skips half the
									// surplus. With 1000 records and a count of 300: 15 calls from
									// offset (1000-300)/2 = 350 in steps of 10, filling entries
									// 0–299.
									if (mConfig.getDataNum_TH() > mReadNum) {
										for (int i = 0; i < mReadNum / 20; i++) {
											if(breakFlg){
												breakFlg = false;
												break;
											}
											mMeasured = mNfc.getData(mIntent, NFC.READ_ONSHITSUDO,
													((mConfig.getDataNum_TH() - mReadNum) / 2)
															+ 10 * i, 10, readPass);
											if (mMeasured == null) {
												// ダイアログを閉じる
												mNfc.dismissProgressDialog();
												// エラー表示ダイアログを出す
												mHandler.obtainMessage(3).sendToTarget();
												return;
											}
											for (int index = 0; index < 20; index++) {
												// Ends the chunk once 20*i plus the remainder of the
												// record count divided by 20 exceeds mReadNum.
												// breakFlg then stops the outer loop at the top of
												// its next pass.
												if (mReadNum < 20 * i
														+ mConfig.getDataNum_TH() % 20) {
													breakFlg = true;
													break;
												}
												// Stops at the end of the destination buffer or of
												// the returned chunk. The flag then ends the outer
												// loop on its next pass, which also clears it; one
												// left by the last pass is cleared before the shocks.
												if (20 * i + index >= mDataT.length
														|| index >= mMeasured.length) {
													breakFlg = true;
													break;
												}
												// Month, day, hour and minute are decoded with the
												// DS setting, while the year getter takes no
												// argument.
												mDataTimeTH[20 * i + index][0] = mMeasured[index].getYear();
												mDataTimeTH[20 * i + index][1] = mMeasured[index]
														.getMonth(mConfig.getmFunctionConfig().DS);
												mDataTimeTH[20 * i + index][2] = mMeasured[index]
														.getDay(mConfig.getmFunctionConfig().DS);
												mDataTimeTH[20 * i + index][3] = mMeasured[index]
														.getHour(mConfig.getmFunctionConfig().DS);
												mDataTimeTH[20 * i + index][4] = mMeasured[index]
														.getMinute(mConfig.getmFunctionConfig().DS);
												// DigitT sets how the temperature is scaled from the
												// stored value.
												mDataT[20 * i + index] = mMeasured[index]
														.getTemperature(mConfig.getDigitT());
												// When humidity is not measured, mDataH stays zero
												// and setReadData leaves its byte untouched.
												if (mConfig.getAbility1().H
														&& mConfig.getmMeasuredMode().H) {
													mDataH[20 * i + index] = mMeasured[index]
															.getHumidity(mConfig
																	.getDigitH());
												}

											}

										}
									} else {
										// Rounds the chunk count up: a capacity of 250 gives
										// 250/20 = 12 plus 1, so 13 calls from offset 0 in steps
										// of 10.
										if (mConfig.getMAX_TH() % 20 == 0) {
											amari = 0;
										} else {
											amari = 1;
										}
										for (int i = 0; i < mConfig.getMAX_TH()
												/ 20 + amari; i++) {
											if(breakFlg){
												breakFlg = false;
												break;
											}
											mMeasured = mNfc.getData(mIntent, NFC.READ_ONSHITSUDO,
													10 * i, 10, readPass);
											if (mMeasured == null) {
												// ダイアログを閉じる
												mNfc.dismissProgressDialog();
												// エラー表示ダイアログを出す
												mHandler.obtainMessage(3).sendToTarget();
												return;
											}
											for (int index = 0; index < 20; index++) {
												// Ends once 20*i plus the remainder passes the
												// record count. With 45 records the remainder is 5;
												// passes 0, 1 and 2 go on (5, 25, 45), and pass 3
												// (65) stops and sets the flag.
												if (mConfig.getDataNum_TH() < 20 * i
														+ mConfig.getDataNum_TH() % 20) {
													breakFlg = true;
													break;
												}
												if (20 * i + index >= mDataT.length
														|| index >= mMeasured.length) {
													breakFlg = true;
													break;
												}
												mDataTimeTH[20 * i + index][0] = mMeasured[index].getYear();
												mDataTimeTH[20 * i + index][1] = mMeasured[index]
														.getMonth(mConfig.getmFunctionConfig().DS);
												mDataTimeTH[20 * i + index][2] = mMeasured[index]
														.getDay(mConfig.getmFunctionConfig().DS);
												mDataTimeTH[20 * i + index][3] = mMeasured[index]
														.getHour(mConfig.getmFunctionConfig().DS);
												mDataTimeTH[20 * i + index][4] = mMeasured[index]
														.getMinute(mConfig.getmFunctionConfig().DS);
												mDataT[20 * i + index] = mMeasured[index]
														.getTemperature(mConfig.getDigitT());
												if (mConfig.getAbility1().H
														&& mConfig.getmMeasuredMode().H) {
													mDataH[20 * i + index] = mMeasured[index]
															.getHumidity(mConfig
																	.getDigitH());
												}
											}
										}
									}
									// 温湿度の読込が最後の回で止まると立ったままのbreakFlgを戻す
									breakFlg = false;
									// 衝撃データを読み込み
									if (mConfig.getAbility1().S && mConfig
											.getmMeasuredMode().S && mConfig.getDataNum_S() != 0) {
										if (mConfig.getDataNum_S() > mReadNum) {
											// Here the flag is tested in the loop condition, so a
											// stop in the chunk loop ends the reading with no
											// extra call.
											for (int i = 0; i < mReadNum / 20 && !breakFlg; i++) {
												mMeasured = mNfc
														.getData(
																mIntent,
																NFC.READ_SHOUGEKI,
																((mConfig
																		.getDataNum_S() - mReadNum) / 2)
																		+ 10 * i, 10, readPass);
												if (mMeasured == null) {
													// ダイアログを閉じる
													mNfc.dismissProgressDialog();
													// エラー表示ダイアログを出す
													mHandler.obtainMessage(3)
															.sendToTarget();
													return;
												}
												for (int index = 0; index < 20; index++) {
													if (mReadNum < 20 * i
															+ mConfig.getDataNum_S() % 20) {
														breakFlg = true;
														break;
													}
													if (20 * i + index >= mDataS.length
															|| index >= mMeasured.length) {
														breakFlg = true;
														break;
													}
													// Shock time stamps carry seconds in a sixth column,
													// which the temperature rows lack.
													mDataTimeS[20 * i + index][0] = mMeasured[index]
															.getYear();
													mDataTimeS[20 * i + index][1] = mMeasured[index]
															.getMonth(mConfig.getmFunctionConfig().DS);
													mDataTimeS[20 * i + index][2] = mMeasured[index]
															.getDay(mConfig.getmFunctionConfig().DS);
													mDataTimeS[20 * i + index][3] = mMeasured[index]
															.getHour(mConfig.getmFunctionConfig().DS);
													mDataTimeS[20 * i + index][4] = mMeasured[index]
															.getMinute(mConfig.getmFunctionConfig().DS);
													mDataTimeS[20 * i + index][5] = mMeasured[index]
															.getSecond(mConfig.getmFunctionConfig().DS);
													mDataS[20 * i + index][0] = mMeasured[index]
															.getX(mConfig.getDigitS());
													mDataS[20 * i + index][1] = mMeasured[index]
															.getY(mConfig.getDigitS());
													mDataS[20 * i + index][2] = mMeasured[index]
															.getZ(mConfig.getDigitS());
												}
											}
										} else {
											// Rounds up the shock chunk count in the same way as
											// for temperature and humidity.
											if (mConfig.getMAX_S() % 20 == 0) {
												amari = 0;
											} else {
												amari = 1;
											}
											for (int i = 0; i < mConfig.getMAX_S() / 20 + amari && !breakFlg; i++) {
												mMeasured = mNfc.getData(mIntent, NFC.READ_SHOUGEKI,
														10 * i, 10, readPass);
												if (mMeasured == null) {
													// ダイアログを閉じる
													mNfc.dismissProgressDialog();
													// エラー表示ダイアログを出す
													mHandler.obtainMessage(3).sendToTarget();
													return;
												}
												for (int index = 0; index < 20; index++) {
													if (mConfig.getDataNum_S() < 20 * i
															+ mConfig.getDataNum_S() % 20) {
														breakFlg = true;
														break;
													}
													if (20 * i + index >= mDataS.length
															|| index >= mMeasured.length) {
														breakFlg = true;
														break;
													}
													mDataTimeS[20 * i + index][0] = mMeasured[index]
															.getYear();
													mDataTimeS[20 * i + index][1] = mMeasured[index]
															.getMonth(mConfig.getmFunctionConfig().DS);
													mDataTimeS[20 * i + index][2] = mMeasured[index]
															.getDay(mConfig.getmFunctionConfig().DS);
													mDataTimeS[20 * i + index][3] = mMeasured[index]
															.getHour(mConfig.getmFunctionConfig().DS);
													mDataTimeS[20 * i + index][4] = mMeasured[index]
															.getMinute(mConfig.getmFunctionConfig().DS);
													mDataTimeS[20 * i + index][5] = mMeasured[index]
															.getSecond(mConfig.getmFunctionConfig().DS);
													mDataS[20 * i + index][0] = mMeasured[index]
															.getX(mConfig.getDigitS());
													mDataS[20 * i + index][1] = mMeasured[index]
															.getY(mConfig.getDigitS());
													mDataS[20 * i + index][2] = mMeasured[index]
															.getZ(mConfig.getDigitS());

												}
											}
										}
									}
									// Counts are clipped to what the tag holds. With a count of
									// 300, 120 TH records and 0 shock records, setReadData gets
									// 120 and 0.
									mReadData.setDataNumFlg(mReadNumFlg);
									int numTH = mReadNum;
									int numS = mReadNum;
									if(mReadNumFlg){
										if(numTH > mConfig.getDataNum_TH()){
											numTH = mConfig.getDataNum_TH();
										}
										if(numS > mConfig.getDataNum_S()){
											numS = mConfig.getDataNum_S();
										}
										setReadData(numTH,numS);
									}else{
										// With the flag off, every record counted on the tag is
										// passed.
										setReadData(num[0],num[1]);
									}

									// GPSで取得値をNFCに書き込む
									if (setMemoDataGPS(mIntent,
											getResources().getStringArray(
													R.array.commons_arrays_initreading)[5],
											getResources().getStringArray(
													R.array.commons_arrays_initreading)[6],
											8, readPass)) {
									} else {
										return;
									}

									// 初めてGPSの値をReadDataに貰う
									if (mManager
											.isProviderEnabled(LocationManager.GPS_PROVIDER)
											&& mGpsOn) {
										if (mLatitudeStr == null
												|| mLongitudeStr == null) {
											Location location = mManager
													.getLastKnownLocation(mManager
															.getBestProvider(
																	new Criteria(),
																	true));
											if (location == null) {
												location = mManager
														.getLastKnownLocation(LocationManager.GPS_PROVIDER);
											}
											if (location == null) {
												location = mManager
														.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
											}
											if (location == null) {
												mLatitudeStr = getResources()
														.getStringArray(
																R.array.commons_arrays_initreading)[5];
												mLongitudeStr = getResources()
														.getStringArray(
																R.array.commons_arrays_initreading)[6];
											} else {
												mLatitudeStr = String
														.valueOf(location
																.getLatitude());
												mLongitudeStr = String
														.valueOf(location
																.getLongitude());
											}
										}
										String gps[] = new String[2];
										gps[0] = mLatitudeStr;
										gps[1] = mLongitudeStr;
										// The coordinates reach both the ReadData and, through the
										// second write below, memo page 8, replacing the defaults
										// written earlier.
										mReadData.setGpsData(gps);
										// GPSで取得値をNFCに書き込む
										if (setMemoDataGPS(mIntent, gps[0],
												gps[1], 8, readPass)) {
										} else {
											return;
										}
									}
									// ログファイルを作成
									boolean ret = Global.makelogfile(mReadData,
											this);
									if (!ret) {
										// ダイアログを閉じる
										mNfc.dismissProgressDialog();
										mHandler.obtainMessage(0).sendToTarget();
										mHandler.obtainMessage(30)
													.sendToTarget();
										return;
									}
									// Only a record whose log was written is listed and stored
									// through Global.changeReadData, with -1 passed as the index.
									mReadArray.add(mReadData);
									Global.changeReadData(
											Global.gReadDataFile, mReadData, -1,
											getApplicationContext());

									// ダイアログを閉じる
									mNfc.dismissProgressDialog();
									// Success ends the session: the handler shows the final
									// dialog, pauses NFC and resets the flags.
									mHandler.obtainMessage(0).sendToTarget();
								}
							}
						}
					}
				}
			}
		}

	

	}

	/**
	 * Packs records into 17-byte slots: bytes 0–4 hold the TH time, 5–6 the temperature, 7
	 * humidity, 8–13 the shock time with seconds and 14–16 the X, Y, Z shock values. Both series
	 * start at slot 0, so slot n carries TH record n and shock record n side by side. The buffer
	 * has sizeTH + sizeS slots, and slots past the larger count remain zero.
	 */
	private void setReadData(int sizeTH, int sizeS) {
		// Clamps each count between 0 and the buffer length, so a count larger than the tag's
		// capacity cannot index past the arrays.
		sizeTH = Math.max(0, Math.min(sizeTH, mDataT.length));
		sizeS = Math.max(0, Math.min(sizeS, mDataS.length));
		byte[] tempTHS = new byte[(sizeTH + sizeS) * 17];
		for (int cnt = 0; cnt < sizeTH; cnt++) {
			// The year is stored as an offset from 2000, so 2023 is stored as 23.
			tempTHS[cnt * 17] = (byte) (mDataTimeTH[cnt][0]-2000);
			tempTHS[cnt * 17 + 1] = (byte) mDataTimeTH[cnt][1];
			tempTHS[cnt * 17 + 2] = (byte) mDataTimeTH[cnt][2];
			tempTHS[cnt * 17 + 3] = (byte) mDataTimeTH[cnt][3];
			tempTHS[cnt * 17 + 4] = (byte) mDataTimeTH[cnt][4];
			// 23.5 gives 23 here and 5 in byte 6; -3.5 gives -3 and 5; -0.5 gives 0 and -5.
			tempTHS[cnt * 17 + 5] = (byte) (int) mDataT[cnt];
			String temp = String.valueOf(mDataT[cnt]);
			// Takes only the final character of the float's string form, so 23.0 stores 0. It is
			// negative when the whole part 0 cannot carry the sign.
			int val = Integer.valueOf(temp.substring(temp.length() - 1));
			tempTHS[cnt * 17 + 6] = (byte) (mDataT[cnt] < 0 && (int) mDataT[cnt] == 0 ? -val : val);
			// The humidity byte is written only when humidity is measured; otherwise it stays 0.
			if (mConfig.getAbility1().H && mConfig.getmMeasuredMode().H) {
				// 湿度レンジ＆＆湿度モード
				tempTHS[cnt * 17 + 7] = (byte) mDataH[cnt];
			}
		}
		// The shock bytes are written when shock is measured or when the tag reports any shock
		// records.
		if ((mConfig.getAbility1().S && mConfig.getmMeasuredMode().S)
				|| mConfig.getDataNum_S() != 0) {
			for (int cnt = 0; cnt < sizeS; cnt++) {
				tempTHS[cnt * 17 + 8] = (byte) (mDataTimeS[cnt][0]-2000);
				tempTHS[cnt * 17 + 9] = (byte) mDataTimeS[cnt][1];
				tempTHS[cnt * 17 + 10] = (byte) mDataTimeS[cnt][2];
				tempTHS[cnt * 17 + 11] = (byte) mDataTimeS[cnt][3];
				tempTHS[cnt * 17 + 12] = (byte) mDataTimeS[cnt][4];
				tempTHS[cnt * 17 + 13] = (byte) mDataTimeS[cnt][5];
				// Casting to byte keeps only the low 8 bits, so an axis value of 200 is stored as
				// -56.
				tempTHS[cnt * 17 + 14] = (byte) mDataS[cnt][0];
				tempTHS[cnt * 17 + 15] = (byte) mDataS[cnt][1];
				tempTHS[cnt * 17 + 16] = (byte) mDataS[cnt][2];
			}
		}
		// The saved counts are the clamped ones, which tell readers of the packed data how many
		// slots are valid for each series.
		mReadData.setSaveDataNumTH(sizeTH);
		mReadData.setSaveDataNumS(sizeS);
		mReadData.setMeasureData(tempTHS);
		
	}

	/**
	 * 測定データ読取の結果レイアウトを初期化 *
	 */
	private void initReadResult() {
		// Runs on the UI thread before the worker starts, so every view the handler messages name
		// already exists when the first message arrives.
		int cnt;
		// InflaterでカスタムViewを変換
		if (mViewReadResult == null) {
			// The result layout is inflated and added only once; later reads just make it visible
			// again.
			mViewReadResult = getLayoutInflater().inflate(
					R.layout.activity_judge2, null);
			// Viewの大きさを設定してContentViewに入れる
			addContentView(mViewReadResult,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			mViewReadResult.setVisibility(View.VISIBLE);
		}
		((LinearLayout) findViewById(R.id.layout_judge_bottom))
				.setVisibility(View.INVISIBLE);
		((LinearLayout) findViewById(R.id.layout_jude_visibility))
				.setVisibility(View.INVISIBLE);
		// Hides the count entry layout underneath the result view.
		mLayoutRead.setVisibility(View.GONE);
		// レイアウト内にあるすべてのウエジットを取出す
		for (cnt = 0; cnt < mTextReadResultId.length; cnt++) {
			mTextReadResult[cnt] = (TextView) findViewById(mTextReadResultId[cnt]);

		}
		for (cnt = 0; cnt < mTextReadResultTId.length; cnt++) {
			mTextReadResultT[cnt] = (TextView) findViewById(mTextReadResultTId[cnt]);

		}
		for (cnt = 0; cnt < mTextReadResultHId.length; cnt++) {
			mTextReadResultH[cnt] = (TextView) findViewById(mTextReadResultHId[cnt]);

		}
		for (cnt = 0; cnt < mTextReadResultSId.length; cnt++) {
			mTextReadResultS[cnt] = (TextView) findViewById(mTextReadResultSId[cnt]);

		}
		// ボタンを取出す
		mBtnHomeReadResult = (ImageButton) findViewById(R.id.btn_judge_home);
		mBtnMail = (ImageButton) findViewById(R.id.btn_read_result_mail);
		mBtnData = (ImageButton) findViewById(R.id.btn_read_result_data);

		mBtnHomeReadResult.setOnClickListener(this);
		mBtnMail.setOnClickListener(this);
		mBtnData.setOnClickListener(this);
		// The result layout is known at this point, so the judgement image container can be taken
		// for message 5.
		mLayout = (LinearLayout) findViewById(R.id.read_judge_nowLayout);
		mBtnMail.setBackgroundResource(R.drawable.mailbutton);
		mBtnData.setBackgroundResource(R.drawable.r_sokubutton);
		
	}
	
	
	@Override
	public void onClick(View v) {
		// Sets up button actions on both screens, the count entry screen and the result screen.
		switch (v.getId()) {
		case R.id.btn_read_home:
			finish();
			break;
		// This case has no break, so after finish() it continues into the next case, which clears
		// mReadArray and calls finish() again.
		case R.id.btncanid:
			finish();
		case R.id.btn_judge_home:
			if (mReadArray != null) {
				mReadArray.clear();
				mReadArray = null;
			}
			finish();
			break;
		// Builds the count from the digits, most significant first: pickers 0, 1, 2, 0, 0 give
		// 1200. The count is saved for the next start, then a new NFC session opens and shows the
		// first dialog.
		case R.id.btnokid:
			mReadNum = mNumberRead_[0].getValue() * 10000
					+ mNumberRead_[1].getValue() * 1000
					+ mNumberRead_[2].getValue() * 100
					+ mNumberRead_[3].getValue() * 10
					+ mNumberRead_[4].getValue();
			SharedPreferences.Editor editor = mPre.edit();
			editor.putInt("mReadNum", mReadNum);
			editor.commit();
			mNfc = new NFC();
			mNfc.nfcResume(this);
			mNfc.showFirstDialog(this);
			break;
		case R.id.btn_read_result_mail:
			// passwordFlg is read from both the READActivity and VIEWActivity preferences. If
			// neither is set, the stored passwordString is cleared in both and Global asks for a
			// password; otherwise the CSV is made at once.
			Global.mSPread = this.getSharedPreferences("READActivity", Activity.MODE_PRIVATE);
			Global.mSPview = this.getSharedPreferences("VIEWActivity", Activity.MODE_PRIVATE);
			Log.e("", "" + Global.mSPread.getBoolean("passwordFlg", false));
			Log.e("", "" + Global.mSPview.getBoolean("passwordFlg", false));
			if(!Global.mSPread.getBoolean("passwordFlg", false)
					&& !Global.mSPview.getBoolean("passwordFlg", false)){
				SharedPreferences.Editor editor1 = Global.mSPread.edit();
				SharedPreferences.Editor editor2 = Global.mSPview.edit();
				editor1.putString("passwordString", null);
				editor2.putString("passwordString", null);
				editor1.commit();
				editor2.commit();
				Global.showPasswordDialog(mReadData, this);
			}else{
				Global.makeCSV(mReadData, this);
			}
			break;
		case R.id.btn_read_result_data:
			// Any RESULT_OK returned by the detail screen closes this activity too, in
			// onActivityResult.
			Intent intent = new Intent(this,READDETAILActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;

		}
	}

	/**
	 * The tens and ones pickers are fixed at 0, so the count is zero exactly when the top three
	 * digits are 0, and OK is disabled then.
	 */
	@Override
	public void onValueChange(NumberPicker number, int oldVal, int newVal) {
		if (mNumberRead_[0].getValue() == 0 && mNumberRead_[1].getValue() == 0
				&& mNumberRead_[2].getValue() == 0) {
			mBtnOk.setEnabled(false);
		} else {
			mBtnOk.setEnabled(true);
		}
	}

	private Button mBtnNumberDlgOk;
	private EditText mEdit;
	/**
	 * Set true on start and by handler messages 0, 3, 4 and 5; onNewIntent sets it false when a
	 * read begins.
	 */
	private boolean firstFlg;

	/**
	 * True from worker start until message 0 or 3 arrives.
	 */
	private boolean threadFlg = false;
	
	/**
	 * Positive button of the password entry dialog; afterTextChanged enables it only while the
	 * field has text.
	 */
	private Button mBtn;

	/**
	 * ハンドラー *
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Finishes the session: NFC is paused and the object dropped, so further tag intents
			// are ignored until a dialog or OK starts a new one.
			case 0:
				// NFCのダイアログを出す
				mNfc.showLastDialog( READActivity.this, NFC.REC_SUCCESS);
				mNfc.nfcPause(READActivity.this);
				mNfc = null;
				threadFlg = false;
				firstFlg = true;
				break;
			// arg1 is the TextView ID and obj the text to set.
			case 1:
				// TextViewデータを更新
				setTextData((String) msg.obj, msg.arg1);
				break;
			case 2:
				// テキストを非表示にする
				setTextVisibility(msg.arg1);
				break;
			// After the error dialog, NFC is released and initView brings back the count entry
			// screen. The dialog's OK opens a fresh NFC session.
			case 3:
				// エラー表示ダイアログを出す
				showErrorDialog();
				((LinearLayout) findViewById(R.id.layout_judge_bottom))
						.setVisibility(View.INVISIBLE);
				((LinearLayout) findViewById(R.id.layout_jude_visibility))
						.setVisibility(View.INVISIBLE);
				mNfc.nfcPause(READActivity.this);
				mNfc = null;
				threadFlg = false;
				firstFlg = true;
				initView();
				break;
			// No-data case: the button bar is hidden again and the NFC session released.
			case 4:
				// NFCのダイアログを出す
				mNfc.showLastDialog(READActivity.this, NFC.REC_NO_DATA);
				((LinearLayout) findViewById(R.id.layout_judge_bottom))
						.setVisibility(View.INVISIBLE);
				((LinearLayout) findViewById(R.id.layout_jude_visibility))
						.setVisibility(View.INVISIBLE);
				mNfc.nfcPause(READActivity.this);
				mNfc = null;
				firstFlg = true;
				break;
			// arg1 is the image view ID and arg2 the state: 0 NG, 1 OK, 2 MASK.
			case 5:
				// 画像を設定
				Global.setJudgeImageData(msg.arg1, msg.arg2, mLayout);
				firstFlg = true;
				break;
			// The wrong-password dialog's OK opens password entry; the NFC session is released
			// until that dialog's OK creates a new one.
			case 6:
				// パスワード認証失敗メッセージを表示
				showPasswordErrorDialog();
				mNfc.nfcPause(READActivity.this);
				mNfc = null;
				break;
			// Releases NFC and asks for a password; the dialog's OK starts a new session that
			// reads with mFlgPass set.
			case 10:
				// 暗証番号を入力させる
				showPasswordEditDialog();
				mNfc.nfcPause(READActivity.this);
				mNfc = null;
				break;
			// Shows the mail and data buttons once the password check has passed.
			case 20:
				// ボタンレイアウトを表示する
				((LinearLayout) findViewById(R.id.layout_judge_bottom))
						.setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.layout_jude_visibility))
						.setVisibility(View.VISIBLE);
				break;
			// Shown after code 0 has already released NFC; its OK closes the screen.
			case 30:
				showWriteErrorDialog();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Child 1 of the custom title layout is taken as the message TextView, which the other dialogs
	 * below rely on too. OK starts a new NFC session so the user can touch the tag again.
	 */
	private void showErrorDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_dialog, null);
		ViewGroup vg = (ViewGroup) layout;
		TextView tv = (TextView) vg.getChildAt(1);
		tv.setText(R.string.dialog_comm_error);

		mDlg = new AlertDialog.Builder(this).setCustomTitle(layout)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDlg.dismiss();
						mNfc = new NFC();
						mNfc.nfcResume(READActivity.this);
						mNfc.showFirstDialog(READActivity.this);
					}
				}).show();

	}
	
	/**
	 * Same title layout with the write error text; OK closes the activity instead of retrying.
	 */
	private void showWriteErrorDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_dialog, null);
		ViewGroup vg = (ViewGroup) layout;
		TextView tv = (TextView) vg.getChildAt(1);
		tv.setText(R.string.dialog_write_error);

		mDlg = new AlertDialog.Builder(this).setCustomTitle(layout)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDlg.dismiss();
						finish();
					}
				}).show();

	}

	/**
	 * テキストに値をセット
	 * 
	 * @param text
	 *            テキスト
	 * @param id
	 *            ID
	 */
	private void setTextData(String text, int id) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * Makes the TextView with the given ID invisible; mHandler calls it for message code 2.
	 */
	private void setTextVisibility(int id) {
		((TextView) findViewById(id)).setVisibility(View.INVISIBLE);
	}

	/**
	 * 暗証番号エラーのダイアログを表示 *
	 */
	public void showPasswordErrorDialog() {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_dialog, null);
		ViewGroup vg = (ViewGroup) layout;
		TextView tv = (TextView) vg.getChildAt(1);
		tv.setText(R.string.dialog_wrong_password);

		new AlertDialog.Builder(this)
				.setCustomTitle(layout)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showPasswordEditDialog();
					}
				}).show();

	}

	/**
	 * 暗証番号の入力のダイアログ *
	 */
	public void showPasswordEditDialog() {
		LayoutInflater li = LayoutInflater.from(this);
		View viewLayout = li.inflate(R.layout.logger_id_password_dialog,
				(LinearLayout) findViewById(R.id.layout_dlg_id_password));
		mEdit = (EditText) viewLayout.findViewById(R.id.edit_dlg_id_password);
		mEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Eight hex digits at most, which is exactly 32 bits, the range the tag password check
		// converts into.
		InputFilter[] input = new InputFilter[] { new InputFilter.LengthFilter(
				8), DigitsKeyListener.getInstance("0123456789ABCDEFabcdef") };
		mEdit.setFilters(input);
		mEdit.addTextChangedListener(this);

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_dialog, null);
		ViewGroup vg = (ViewGroup) layout;
		TextView tv = (TextView) vg.getChildAt(1);
		tv.setText(R.string.dialog_enter_pass);

		// The positive button exists only after show(), which is why mBtn is fetched from the
		// shown dialog.
		mBtn = new AlertDialog.Builder(this).setCustomTitle(layout).setView(viewLayout).setCancelable(false)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The field allows only hex digits, parsed as hex. "1234" becomes
						// 4660, and the 8-digit maximum "FFFFFFFF" becomes 4294967295, which
						// still fits in 32 bits unsigned. Empty text cannot
						// reach here because OK is disabled until something is typed.
						mPass = Long.parseLong(mEdit.getText().toString(), 16);
						mNfc = new NFC();
						mNfc.nfcResume(READActivity.this);
						mNfc.showFirstDialog(READActivity.this);
						mFlgPass = true;

					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						initView();
					}
				}).show().getButton(DialogInterface.BUTTON_POSITIVE);
	
		// Starts disabled; afterTextChanged enables it once something is typed, so the parse below
		// never sees empty text.
		mBtn.setEnabled(false);
	}

	/**
	 * Any request code counts; a RESULT_OK from the detail screen closes this screen as well.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	/**
	 * Keeps the newest coordinates for run. The first fix removes the best-provider request and
	 * registers the GPS provider directly; mGpsCount stops this from repeating.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.d("緯度2", "" + location.getLatitude());
		Log.d("経度2", "" + location.getLongitude());
		mLatitudeStr = String.valueOf(location.getLatitude());
		mLongitudeStr = String.valueOf(location.getLongitude());
		if (mGpsCount == 0) {
			mManager.removeUpdates(this);
			mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					this);
			mGpsCount = 1;
		}

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * GPSで読み取った緯度と経度をNFCに書き込む *
	 */
	private boolean setMemoDataGPS(Intent intent, String latitude, String longitude,
			int page, long pass) {
			String changeLatStr = Global.convertToUnicode(latitude, false);
			String changeLongStr = Global.convertToUnicode(longitude, false);
			int[] tempLat = new int[latitude.length() * 2];
			int[] tempLong = new int[longitude.length() * 2];
			// メモ領域に書き込む
			byte[] data = new byte[64];
			boolean spaceFlg = false;
			for (int cnt = 0; cnt < 32; cnt ++ ) {
				if (cnt < latitude.length() * 2) {
					// Needs four hex digits per input character from convertToUnicode, two for
					// each of the character's two bytes.
					tempLat[cnt] = Integer.parseInt(
							changeLatStr.substring(cnt * 2, cnt * 2 + 2), 16);
					data[cnt] = (byte) tempLat[cnt]; 
				} else {
					if (!spaceFlg) {
						data[cnt] = 0x00;
						spaceFlg = true;
					} else {
						data[cnt] = 0x20;
						spaceFlg = false;
					}
				}
			}
			for (int cnt = 0; cnt < 32; cnt ++ ) {
				if (cnt < longitude.length() * 2) {
					tempLong[cnt] = Integer.parseInt(
							changeLongStr.substring(cnt * 2, cnt * 2 + 2), 16);
					data[cnt + 32] = (byte) tempLong[cnt]; 
				} else {
					data[cnt + 32] = 0x00;
				}
			}
			Log.e("" + tempLat, "" + tempLong);
			// On a failed write it posts code 3 itself and returns false, so callers in run only
			// need to return.
			boolean flg = mNfc.setMemo(intent, data, page, pass);
			if(!flg){
				// ダイアログを閉じる
				mNfc.dismissProgressDialog();
				// エラー表示ダイアログを出す
				mHandler.obtainMessage(3).sendToTarget();
				return false;
			}else{
				return true;
			}
			
	}

	/**
	 * Keeps the password OK button disabled while the field is empty.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// 何も入力しない場合Okボタンが取消す
		if (mEdit.getText().toString().length() <= 0) {
			mBtn.setEnabled(false);
		} else {
			mBtn.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/** readの記録数を返す **/
	public int getReadNum() {
		return mReadNum;
	}
}
