/*
 * Edits one settings record held in a WriteData object, spread over five panels that the top tab
 * buttons switch between. onCreate reads the "result", "list" and "page" extras, finds all views,
 * then either builds a default WriteData from a string-array resource or takes an existing entry
 * from Global.gSettingList, and copies its values into the widgets. Text fields are checked and
 * copied back into mWriteData when they lose focus, while check boxes, radio buttons, the LCD
 * dialog and the battery date dialog write to it at once. A single flag, mErrFlg, holds the result
 * of the last check: while it is set, tab switching and the OK button do nothing. OK stores the
 * record in Global.gSettingList, passes it to Global.changeWriteData and finishes the activity.
 */
package galritix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import galritix.appli.R;
import galritix.util.CRadioButton;
import galritix.util.DateAndTimeFilter;
import galritix.util.Global;
import galritix.util.WriteData;

/**
 * Registered as click and focus listener on its own widgets; onClick and onFocusChange do the
 * work, and both onCheckedChanged methods have empty bodies.
 */
public class WRITEEDITActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
	private LinearLayout mLayoutMenu;	//各ウインドウボタン格納LinearLayout用変数
	private LinearLayout mLayoutConf;	//測定条件設定LinearLayout用変数
	private LinearLayout mLayoutTemp;	//温度設定LinearLayout用変数
	private LinearLayout mLayoutHumi;	//湿度設定LinearLayout用変数
	private LinearLayout mLayoutShock;	//衝撃検知設定LinearLayout用変数
	private LinearLayout mLayoutCommon;	//共通設定LinearLayout用変数
	private ImageButton mBtnWriteEditOK;	//登録ボタン用変数
	private ImageButton mBtnWriteEditCancel;	//キャンセルボタン用変数
	private ImageButton mBtnWriteEditTemp;	//温度ボタン用変数
	private ImageButton mBtnWriteEditHumi;	//湿度ボタン用変数
	private ImageButton mBtnWriteEditShock;	//衝撃検知ボタン用変数
	private ImageButton mBtnWriteEditConf;	//測定条件ボタン用変数
	private ImageButton mBtnWriteEditCommon;	//共通ボタン用変数
	/**
	 * Index 0 to 3 matches mModeId and equals the stored measure mode, so the stored mode value
	 * picks the button directly.
	 */
	private CRadioButton[] mRdoGWriteEditConfig = new CRadioButton[4];	//測定条件(観測モード)ラジオボタン用配列
	private EditText mEditWriteEditConfName;	//測定条件名用EditText用変数
	private EditText mEditWriteEditMesSense;	//測定間隔用EditText用変数
	private EditText mEditWriteEditMaxTemp;	//最大温度用EditText用変数
	private EditText mEditWriteEditMinTemp;	//最小温度用EditText用変数
	private EditText mEditWriteEditTempAbTimes;	//温度異常回数用EditText用変数
	/**
	 * Index 0 is the seshi button and index 1 the kashi button, matching the temperature notation
	 * value 0 or 1 kept in mWriteData.
	 */
	private CRadioButton[] mRdoGWriteEditTempNota = new CRadioButton[2];	//温度表記用ラジオボタン用配列
	private EditText mEditWriteEditMaxHumi;	//最大湿度用EditText用変数
	private EditText mEditWriteEditMinHumi;	//最小湿度用EditText用変数
	private EditText mEditWriteEditHumiAbTimes;	//湿度異常回数用EditText用変数
	private EditText mEditWriteEditShockThr;	//衝撃検知値用EditText用変数
	private EditText mEditWriteEditShockX;	//衝撃検知軸X用EditText用変数
	private EditText mEditWriteEditShockY;	//衝撃検知軸Y用EditText用変数
	private EditText mEditWriteEditShockZ;	//衝撃検知軸Z用EditText用変数
	private EditText mEditWriteEditShockAbTimes;	//衝撃異常回数用EditText用変数
	private Button mBtnWriteEditLCD;	//LCD表示ボタン用変数
	private CRadioButton mChkWriteEditInitAb;	//初期異常値のデータ除外用checkBox用変数
	private CRadioButton mChkWriteEditAutoOff;	//全終了後にオフ用checkBox用変数
	private CRadioButton mChkWriteEditRallOver;	//ロールオーバー用checkBox用変数
	private EditText mEditWriteEditManageNum;	//管理番号用EditText用変数
	private EditText mEditWriteEditBattery;	//電池交換日付用EditText用変数
	private EditText mEditWriteEditProcess;	//工程番号用EditText用変数
	private EditText mEditWriteEditDat;	//入力日用EditText用変数
	private EditText mEditWriteEditResult;	//作業者用EditText用変数
	private EditText mEditWriteEditRemarks;	//備考EditText用変数
	private DatePickerDialog mDatePickerDialog;	//電池交換日付DatePickerDialog用変数
	private WriteData mWriteData;	//WriteDataクラス
	private AlertDialog mDlg;	//AlertDialog用変数

	/**
	 * Shared by every check method: each passing check clears it and each failing one sets it, so
	 * it reflects whichever field was checked last. While it is true, visibleChangeLayout and
	 * saveSetting return without acting.
	 */
	private boolean mErrFlg = false;	//エラーフラグ用変数
	//ラジオボタンモードID格納配列
	private int[] mMesMode = {R.id.radiobtn_writeedit_mode0, R.id.radiobtn_writeedit_mode1, R.id.radiobtn_writeedit_mode2, R.id.radiobtn_writeedit_mode3};
	//ラジオボタン温度表記ID格納配列
	private int[] mMesNota = {R.id.radiobtn_writeedit_seshi, R.id.radiobtn_writeedit_kashi};
	/**
	 * A value of 1, together with mList and mPage both at least 0, selects edit mode on an
	 * existing list entry; any other combination creates a new entry.
	 */
	private int mResult = 0;	//List用varible
	/**
	 * Index into Global.gSettingList of the entry being edited; -1 when the extra is absent.
	 */
	private int mList = 0;	//List用varible
	/**
	 * Added to mList to form the position passed to Global.changeWriteData in edit mode; -1 when
	 * the extra is absent.
	 */
	private int mPage = 0;	//pagerポジション
	/**
	 * Length limit for the free-text fields; the management number uses mEditMax-12, that is 8
	 * characters.
	 */
	private final int mEditMax = 20;	//最大20文字
	/**
	 * Holds the row picked in the LCD dialog until OK copies it into mWriteData.
	 */
	private int mLcdPosi = 0;	//LCD表示モードの選択位置
	//測定モードラジオボタンID配列
	private int[] mModeId = {R.id.radiobtn_writeedit_mode0, R.id.radiobtn_writeedit_mode1, R.id.radiobtn_writeedit_mode2, R.id.radiobtn_writeedit_mode3};

	/**
	 * {@inheritDoc}
	 */
	public void onCreate(Bundle savedInstanceState){
		// requestWindowFeature below must be called before setContentView, as Android requires, so
		// this order must stay.
		super.onCreate(savedInstanceState);
		//タイトルバーを表示しない
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//キーボード表示時は画面をパンする
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//行き先レイアウトを設定します。
		setContentView(R.layout.activity_writeedit2);
		//インテントを取得します。
		Intent intent = getIntent();
		// Missing extras leave result 0 and list and page -1, which later selects the new-entry
		// path.
		if (intent != null) {
			mResult = intent.getIntExtra("result", 0);		//上記情報を取得します。
			mList = intent.getIntExtra("list", -1);		//上記情報を取得します。
			mPage = intent.getIntExtra("page", -1);		//上記情報を取得します。
		}	//end if

		// initWriteEdit finds the views and chooses mWriteData, setInitData then needs both, and
		// listeners are attached last.
		initWriteEdit();
		setInitData();
		setInitListner();
	}	//end onCreate

	/**
	 * 各項目の初期化
	 *
	 * 画面の初期化を行う
	 *
	 */
	private void initWriteEdit(){
		// The layouts must be found first, because every later setInit method searches for its
		// views inside one of them.
		setInitLayout();					//LayoutViewの初期化
		setInitWriteEdit();					//メニューボタンの初期化
		setInitConf();						//測定条件の初期化
		setInitTemp();						//温度の初期化
		setInitHumi();						//湿度の初期化
		setInitShock();						//衝撃検知の初期化
		setInitCommon();					//共通の初期化

		//初期値の設定
		mWriteData = new WriteData(getResources().getStringArray(R.array.commons_arrays_initsetting));
		//インテントチェック
		if((mResult == 1) && (mList>=0) && (mPage>=0)){
			//既存のデータが渡された場合．
			mWriteData = Global.gSettingList.get(mList);
		}

		// mErrFlg is still false here, so the condition panel is always shown first.
		visibleChangeLayout(mBtnWriteEditConf.getId());
	}	//end initWriteEdit

	/**
	 * LayoutViewの初期化
	 *
	 * LayoutViewの初期化
	 *
	 */
	private void setInitLayout(){
		//Layoutの初期化を行う
		mLayoutConf = (LinearLayout)findViewById(R.id.include_conf);
		mLayoutTemp = (LinearLayout)findViewById(R.id.include_temp);
		mLayoutHumi = (LinearLayout)findViewById(R.id.include_humi);
		mLayoutShock = (LinearLayout)findViewById(R.id.include_shock);
		mLayoutCommon = (LinearLayout)findViewById(R.id.include_common);
		mLayoutMenu = (LinearLayout)findViewById(R.id.includemenu);

	}	//end setInitLayout

	/**
	 * メニューボタンの初期化
	 *
	 * メニューボタンの初期化
	 *
	 */
	private void setInitWriteEdit(){
		//ボタンの初期化を行う
		mBtnWriteEditOK = (ImageButton)mLayoutMenu.findViewById(R.id.btn_writeedit_ok);
		mBtnWriteEditCancel = (ImageButton)mLayoutMenu.findViewById(R.id.btn_writeedit_cancel);
		mBtnWriteEditConf = (ImageButton)mLayoutMenu.findViewById(R.id.btn_writeedit_config);
		mBtnWriteEditTemp = (ImageButton)mLayoutMenu.findViewById(R.id.btn_writeedit_temp);
		mBtnWriteEditHumi = (ImageButton)mLayoutMenu.findViewById(R.id.btn_writeedit_humi);
		mBtnWriteEditShock = (ImageButton)mLayoutMenu.findViewById(R.id.btn_writeedit_shock);
		mBtnWriteEditCommon = (ImageButton)mLayoutMenu.findViewById(R.id.btn_writeedit_common);
	}	//end setInitWriteEdit

	/**
	 * 測定条件の初期化
	 *
	 * 測定モードのRadioButtonの設定
	 *
	 */
	private void setInitConf(){
		//測定モードの初期化
		for(int cnt = 0; cnt < mModeId.length; cnt++){
			// Each mode button is cast to CRadioButton; the layout must hold that type under these
			// ids.
			mRdoGWriteEditConfig[cnt] = (CRadioButton)mLayoutConf.findViewById(mModeId[cnt]);
		}	//end for
	}	//end setInitConf

	/**
	 * 温度の初期化
	 *
	 * 温度の初期化
	 *
	 */
	private void setInitTemp(){
		//条件名の初期化を行う
		InputFilter[] lengthFilter = new InputFilter[]{new InputFilter.LengthFilter(mEditMax)};	//最大文字数20文字
		// The condition name and interval fields are looked up inside the temperature panel, so
		// they must exist in that included layout.
		mEditWriteEditConfName = (EditText)mLayoutTemp.findViewById(R.id.edittext_writeedit_condname);
		mEditWriteEditConfName.setFilters(lengthFilter);	//入力規制を追加します。
		//測定間隔の初期化を行う
		mEditWriteEditMesSense = (EditText)mLayoutTemp.findViewById(R.id.edittext_writeedit_scene);
		//最大温度の初期化を行う
		mEditWriteEditMaxTemp = (EditText)mLayoutTemp.findViewById(R.id.edittext_writeedit_maxtemp);
		//最小温度の初期化を行う
		mEditWriteEditMinTemp = (EditText)mLayoutTemp.findViewById(R.id.edittext_writeedit_mintemp);
		//温度異常回数の初期化を行う
		mEditWriteEditTempAbTimes= (EditText)mLayoutTemp.findViewById(R.id.edittext_writeedit_tempab);
		//温度表記の初期化
		mRdoGWriteEditTempNota[0] = (CRadioButton)mLayoutTemp.findViewById(R.id.radiobtn_writeedit_seshi);
		mRdoGWriteEditTempNota[1] = (CRadioButton)mLayoutTemp.findViewById(R.id.radiobtn_writeedit_kashi);
	}	//end setInitTemp

	/**
	 * 湿度の初期化
	 *
	 * 湿度の初期化
	 *
	 */
	private void setInitHumi(){
		//最大湿度の初期化を行う
		mEditWriteEditMaxHumi = (EditText)mLayoutHumi.findViewById(R.id.edittext_writeedit_maxhumi);
		//最小湿度の初期化を行う
		mEditWriteEditMinHumi = (EditText)mLayoutHumi.findViewById(R.id.edittext_writeedit_minhumi);
		//湿度異常回数の初期化を行う
		mEditWriteEditHumiAbTimes = (EditText)mLayoutHumi.findViewById(R.id.edittext_writeedit_humiab);
	}	//end setInitHumi

	/**
	 * 衝撃検知の初期化
	 *
	 * 衝撃検知の初期化
	 *
	 */
	private void setInitShock(){
		//衝撃検知値の初期化を行う
		mEditWriteEditShockThr = (EditText)mLayoutShock.findViewById(R.id.edittext_writeedit_shockthr);
		//衝撃検知軸Xの初期化を行う
		mEditWriteEditShockX = (EditText)mLayoutShock.findViewById(R.id.edittext_writeedit_shockx);
		//衝撃検知軸Yの初期化を行う
		mEditWriteEditShockY = (EditText)mLayoutShock.findViewById(R.id.edittext_writeedit_shocky);
		//衝撃検知軸Zの初期化を行う
		mEditWriteEditShockZ = (EditText)mLayoutShock.findViewById(R.id.edittext_writeedit_shockz);
		//衝撃検知回数の初期化を行う
		mEditWriteEditShockAbTimes = (EditText)mLayoutShock.findViewById(R.id.edittext_writeedit_shockab);
	}	//end setInitShock

	/**
	 * 共通の初期化
	 *
	 * 共通の初期化
	 *
	 */
	private void setInitCommon(){
		//最大文字数20文字
		InputFilter[] lengthFilter = new InputFilter[]{new InputFilter.LengthFilter(mEditMax)};
		//管理番号確認
		InputFilter[] manageNumFilters = new InputFilter[]{new InputFilter.LengthFilter(mEditMax-12),new ManageNumFilter()};
		//入力日用フィルタ
		InputFilter[] dateTimeFilters = new InputFilter[]{new InputFilter.LengthFilter(mEditMax),new DateAndTimeFilter()};
		//LCD表示ボタンの初期化を行う
		mBtnWriteEditLCD = (Button)mLayoutCommon.findViewById(R.id.btn_writeedit_lcd);
		//初期異常値データ除外の初期化を行う
		mChkWriteEditInitAb = (CRadioButton)mLayoutCommon.findViewById(R.id.checkbox_writeedit_initab);
		//全終了後にオフの初期化を行う
		mChkWriteEditAutoOff = (CRadioButton)mLayoutCommon.findViewById(R.id.checkbox_writeedit_autooff);
		//ロールオーバーの初期化
		mChkWriteEditRallOver = (CRadioButton)mLayoutCommon.findViewById(R.id.checkbox_writeedit_rallover);
		//管理番号の初期化を行う
		mEditWriteEditManageNum = (EditText)mLayoutCommon.findViewById(R.id.edittext_writeedit_managenum);
		// Eight characters plus ManageNumFilter allow up to eight hex digits, enough for values up
		// to FFFFFFFF.
		mEditWriteEditManageNum.setFilters(manageNumFilters);	//入力規制を追加します。
		//電池交換日付の初期化を行う
		mEditWriteEditBattery = (EditText)mLayoutCommon.findViewById(R.id.edittext_writeedit_batteryreplace);
		//工程番号の初期化を行う
		mEditWriteEditProcess= (EditText)mLayoutCommon.findViewById(R.id.edittext_writeedit_processnum);
		mEditWriteEditProcess.setFilters(lengthFilter);	//入力規制を追加します。
		//入力日の初期化
		mEditWriteEditDat = (EditText)mLayoutCommon.findViewById(R.id.edittext_writeedit_dat);
		// The date field gets both the 20-character limit and DateAndTimeFilter; filters run in
		// array order on each edit.
		mEditWriteEditDat.setFilters(dateTimeFilters);	//入力規制を追加します。
		//作業者の初期化を行う
		mEditWriteEditResult = (EditText)mLayoutCommon.findViewById(R.id.edittext_writeedit_result);
		mEditWriteEditResult.setFilters(lengthFilter);	//入力規制を追加します。
		//備考の初期化を行う
		mEditWriteEditRemarks = (EditText)mLayoutCommon.findViewById(R.id.edittext_writeedit_remark);
		mEditWriteEditRemarks.setFilters(lengthFilter);	//入力規制を追加します。
	}	//end setInitCommon

	/**
	 * 各種リスナー設定の初期化
	 */
	private void setInitListner(){
		mBtnWriteEditOK.setOnClickListener(this);
		mBtnWriteEditCancel.setOnClickListener(this);
		mBtnWriteEditConf.setOnClickListener(this);
		mBtnWriteEditTemp.setOnClickListener(this);
		mBtnWriteEditHumi.setOnClickListener(this);
		mBtnWriteEditShock.setOnClickListener(this);
		mBtnWriteEditCommon.setOnClickListener(this);
		for(int cnt = 0; cnt < mModeId.length; cnt++){
			// Mode buttons use click listeners rather than a RadioGroup listener; setCheckMode
			// clears and sets them by hand.
			mRdoGWriteEditConfig[cnt].setOnClickListener(this);
		}	//end for
		// Text fields are read only when they lose focus, so a value typed but never left is not
		// copied into mWriteData until focus moves.
		mEditWriteEditConfName.setOnFocusChangeListener(this);
		mEditWriteEditMesSense.setOnFocusChangeListener(this);
		mEditWriteEditMaxTemp.setOnFocusChangeListener(this);
		mEditWriteEditMinTemp.setOnFocusChangeListener(this);
		mEditWriteEditTempAbTimes.setOnFocusChangeListener(this);
		mRdoGWriteEditTempNota[0].setOnClickListener(this);
		mRdoGWriteEditTempNota[1].setOnClickListener(this);
		mEditWriteEditMaxHumi.setOnFocusChangeListener(this);
		mEditWriteEditMinHumi.setOnFocusChangeListener(this);
		mEditWriteEditHumiAbTimes.setOnFocusChangeListener(this);
		mEditWriteEditShockThr.setOnFocusChangeListener(this);
		mEditWriteEditShockX.setOnFocusChangeListener(this);
		mEditWriteEditShockY.setOnFocusChangeListener(this);
		mEditWriteEditShockZ.setOnFocusChangeListener(this);
		mEditWriteEditShockAbTimes.setOnFocusChangeListener(this);
		mBtnWriteEditLCD.setOnClickListener(this);
		mChkWriteEditInitAb.setOnClickListener(this);
		mChkWriteEditAutoOff.setOnClickListener(this);
		mChkWriteEditRallOver.setOnClickListener(this);
		mEditWriteEditManageNum.setOnFocusChangeListener(this);
		// The battery date field uses a click listener that opens a date picker instead of taking
		// typed text.
		mEditWriteEditBattery.setOnClickListener(this);
		mEditWriteEditProcess.setOnFocusChangeListener(this);
		mEditWriteEditDat.setOnFocusChangeListener(this);
		mEditWriteEditResult.setOnFocusChangeListener(this);
		mEditWriteEditRemarks.setOnFocusChangeListener(this);

	}	//end setInitListner

	/**
	 * 各項目に初期値を設定
	 */
	private void setInitData(){
		//条件観測モードを設定
		mRdoGWriteEditConfig[mWriteData.getMeasureMode()].setChecked(true);
		// getMeasureMode must return 0 to 3, or the array index throws; Global.gRadioBtnId[1] is
		// the selected image.
		mRdoGWriteEditConfig[mWriteData.getMeasureMode()].setImageResource(Global.gRadioBtnId[1]);
		//測定条件名
		mEditWriteEditConfName.setText(mWriteData.getMeasureCondName());
		//測定間隔
		mEditWriteEditMesSense.setText(mWriteData.getMeasureSense()+"");
		//最高気温
		mEditWriteEditMaxTemp.setText(mWriteData.getMaxMinTemp()[0]+"");
		//最低気温
		mEditWriteEditMinTemp.setText(mWriteData.getMaxMinTemp()[1]+"");
		//温度異常回数
		mEditWriteEditTempAbTimes.setText(mWriteData.getTempAbFreq()+"");
		//温度表記
		mRdoGWriteEditTempNota[mWriteData.getTempNotation()].setChecked(true);
		// getTempNotation must return 0 or 1 to index the two notation buttons.
		mRdoGWriteEditTempNota[mWriteData.getTempNotation()].setImageResource(Global.gRadioBtnId[1]);
		//最高湿度
		mEditWriteEditMaxHumi.setText(mWriteData.getMaxMinHumi()[0]+"");
		//最低湿度
		mEditWriteEditMinHumi.setText(mWriteData.getMaxMinHumi()[1]+"");
		//湿度異常回数
		mEditWriteEditHumiAbTimes.setText(mWriteData.getHumiAbFreq()+"");
		//衝撃検知値
		mEditWriteEditShockThr.setText(mWriteData.getShockThres()+"");
		//衝撃検知軸X
		mEditWriteEditShockX.setText(mWriteData.getShockXYZ()[0]+"");
		//衝撃検知軸Y
		mEditWriteEditShockY.setText(mWriteData.getShockXYZ()[1]+"");
		//衝撃検知軸Z
		mEditWriteEditShockZ.setText(mWriteData.getShockXYZ()[2]+"");
		//衝撃検知回数
		mEditWriteEditShockAbTimes.setText(mWriteData.getShockAbFreq()+"");
		//LCD表示
		mBtnWriteEditLCD.setText(getResources().getString(R.string.writeedit_sankaku) + getResources().getStringArray(R.array.common_arrays_lcdmode)[mWriteData.getLCDDispMode()]);
		//初期異常値
		mChkWriteEditInitAb.setChecked(mWriteData.getInitAbValuExcl());
		// Global.gCheckBtnId[0] is the unchecked image and [1] the checked one; the image is
		// chosen from the state just set.
		if (!mChkWriteEditInitAb.isChecked()){
			mChkWriteEditInitAb.setImageResource(Global.gCheckBtnId[0]);
		} else {
			mChkWriteEditInitAb.setImageResource(Global.gCheckBtnId[1]);
		}	//end if
		//全終了後にオフ
		mChkWriteEditAutoOff.setChecked(mWriteData.getAutoOff());
		if (!mChkWriteEditAutoOff.isChecked()){
			mChkWriteEditAutoOff.setImageResource(Global.gCheckBtnId[0]);
		} else {
			mChkWriteEditAutoOff.setImageResource(Global.gCheckBtnId[1]);
		}	//end if
		//ロールオーバー
		mChkWriteEditRallOver.setChecked(mWriteData.getRollOver());
		if (!mChkWriteEditRallOver.isChecked()){
			mChkWriteEditRallOver.setImageResource(Global.gCheckBtnId[0]);
		} else {
			mChkWriteEditRallOver.setImageResource(Global.gCheckBtnId[1]);
		}	//end if
		//管理番号
		long value = mWriteData.getManageNum();
		// A negative value is shown as its unsigned 32-bit form: -1 plus 0xffffffff plus 1 gives
		// 4294967295, displayed as FFFFFFFF.
		if (value < 0) {
			value += 0xffffffffL + 1;
		}
		// For example 255 becomes "ff" here and "FF" after toUpperCase, which ManageNumFilter
		// would also accept.
		String str = Long.toHexString(value);	//long型を16進数文字列に変換
		mEditWriteEditManageNum.setText(str.toUpperCase());	//アルファベットは大文字に
		//電池交換日付
		mEditWriteEditBattery.setText(mWriteData.getBatReplace());
		//工程番号
		mEditWriteEditProcess.setText(mWriteData.getProcessNum());
		//入力日
		mEditWriteEditDat.setText(mWriteData.getDaT());
		//作業者
		mEditWriteEditResult.setText(mWriteData.getWorkRe());
		//備考
		mEditWriteEditRemarks.setText(mWriteData.getRemarks());
	}	//end setInitData

	/**
	 * LayoutViewの表示変更
	 *
	 * メニューボタンに応じてLayoutViewの表示変更
	 *
	 * @param id 選択されたID
	 *
	 */
	private void visibleChangeLayout(int id){
		// When the last check failed the tab press is ignored, keeping the faulty field's panel on
		// screen.
		if(!mErrFlg){
			//タブボタンが押されたch&解除処理をする
			switch(id){
			// Each case shows exactly one panel, hides the other four and sets the on image for
			// its tab and off images for the rest.
			case R.id.btn_writeedit_config:
				mLayoutConf.setVisibility(View.VISIBLE);
				mLayoutTemp.setVisibility(View.GONE);
				mLayoutHumi.setVisibility(View.GONE);
				mLayoutShock.setVisibility(View.GONE);
				mLayoutCommon.setVisibility(View.GONE);
				mBtnWriteEditConf.setBackgroundResource(R.drawable.w_jyou_on);
				mBtnWriteEditTemp.setBackgroundResource(R.drawable.w_ondo_off);
				mBtnWriteEditHumi.setBackgroundResource(R.drawable.w_shitsudo_off);
				mBtnWriteEditShock.setBackgroundResource(R.drawable.w_shougeki_off);
				mBtnWriteEditCommon.setBackgroundResource(R.drawable.w_kyoutsuu_off);
				break;
			case R.id.btn_writeedit_temp:
				mLayoutConf.setVisibility(View.GONE);
				mLayoutTemp.setVisibility(View.VISIBLE);
				mLayoutHumi.setVisibility(View.GONE);
				mLayoutShock.setVisibility(View.GONE);
				mLayoutCommon.setVisibility(View.GONE);
				mBtnWriteEditConf.setBackgroundResource(R.drawable.w_jyou_off);
				mBtnWriteEditTemp.setBackgroundResource(R.drawable.w_ondo_on);
				mBtnWriteEditHumi.setBackgroundResource(R.drawable.w_shitsudo_off);
				mBtnWriteEditShock.setBackgroundResource(R.drawable.w_shougeki_off);
				mBtnWriteEditCommon.setBackgroundResource(R.drawable.w_kyoutsuu_off);
				break;
			case R.id.btn_writeedit_humi:
				mLayoutConf.setVisibility(View.GONE);
				mLayoutTemp.setVisibility(View.GONE);
				mLayoutHumi.setVisibility(View.VISIBLE);
				mLayoutShock.setVisibility(View.GONE);
				mLayoutCommon.setVisibility(View.GONE);
				mBtnWriteEditConf.setBackgroundResource(R.drawable.w_jyou_off);
				mBtnWriteEditTemp.setBackgroundResource(R.drawable.w_ondo_off);
				mBtnWriteEditHumi.setBackgroundResource(R.drawable.w_shitsudo_on);
				mBtnWriteEditShock.setBackgroundResource(R.drawable.w_shougeki_off);
				mBtnWriteEditCommon.setBackgroundResource(R.drawable.w_kyoutsuu_off);
				break;
			case R.id.btn_writeedit_shock:
				mLayoutConf.setVisibility(View.GONE);
				mLayoutTemp.setVisibility(View.GONE);
				mLayoutHumi.setVisibility(View.GONE);
				mLayoutShock.setVisibility(View.VISIBLE);
				mLayoutCommon.setVisibility(View.GONE);
				mBtnWriteEditConf.setBackgroundResource(R.drawable.w_jyou_off);
				mBtnWriteEditTemp.setBackgroundResource(R.drawable.w_ondo_off);
				mBtnWriteEditHumi.setBackgroundResource(R.drawable.w_shitsudo_off);
				mBtnWriteEditShock.setBackgroundResource(R.drawable.w_shougeki_on);
				mBtnWriteEditCommon.setBackgroundResource(R.drawable.w_kyoutsuu_off);
				break;
			case R.id.btn_writeedit_common:
				mLayoutConf.setVisibility(View.GONE);
				mLayoutTemp.setVisibility(View.GONE);
				mLayoutHumi.setVisibility(View.GONE);
				mLayoutShock.setVisibility(View.GONE);
				mLayoutCommon.setVisibility(View.VISIBLE);
				mBtnWriteEditConf.setBackgroundResource(R.drawable.w_jyou_off);
				mBtnWriteEditTemp.setBackgroundResource(R.drawable.w_ondo_off);
				mBtnWriteEditHumi.setBackgroundResource(R.drawable.w_shitsudo_off);
				mBtnWriteEditShock.setBackgroundResource(R.drawable.w_shougeki_off);
				mBtnWriteEditCommon.setBackgroundResource(R.drawable.w_kyoutsuu_on);
				break;
			}	//end switch
		}	//end if
	}	//end visibleChangeLayout

	/**
	 * {@inheritDoc}
	 */
	public void onClick(View view){
		// The focused view is taken before the switch so OK and the tab buttons can clear it.
		int id = view.getId();
		//フォーカス消すためのやつ
		View v = getCurrentFocus();
		//ボタンが押された後の処理
		switch(id){
		// Leaves without calling saveSetting, so nothing is written through
		// Global.changeWriteData.
		case R.id.btn_writeedit_cancel:
			finish();
			break;
		case R.id.btn_writeedit_ok:
			//フォーカスを外す
			if (v != null) {
				// Clearing focus runs onFocusChange for the field being edited, so its text is
				// checked and stored before saveSetting reads mErrFlg.
				v.clearFocus();
			}	//end if
			saveSetting();
			break;
		case R.id.btn_writeedit_config://条件
		case R.id.btn_writeedit_temp://温度
		case R.id.btn_writeedit_humi://湿度
		case R.id.btn_writeedit_shock://衝撃
		case R.id.btn_writeedit_common://共通
			//フォーカスを外す
			if (v != null) {
				v.clearFocus();
			}	//end if
			// Focus is cleared first so the field's check can set mErrFlg, which may then block
			// this tab change.
			visibleChangeLayout(id);
			break;
		case R.id.btn_writeedit_lcd:
			//LCD表示
			showLCDDialog(getResources().getStringArray(R.array.common_arrays_lcdmode)[mWriteData.getLCDDispMode()]);
			break;
		case R.id.checkbox_writeedit_initab:
			//初期異常値
			mChkWriteEditInitAb.toggle();
			mWriteData.setInitAbValuExcl(mChkWriteEditInitAb.isChecked());
			if (!mChkWriteEditInitAb.isChecked()){
				mChkWriteEditInitAb.setImageResource(Global.gCheckBtnId[0]);
			} else {
				mChkWriteEditInitAb.setImageResource(Global.gCheckBtnId[1]);
			}	//end if
			break;
		case R.id.checkbox_writeedit_autooff:
			//全終了後
			mChkWriteEditAutoOff.toggle();
			// Same toggle, store and image sequence as the initial abnormal value box.
			mWriteData.setAutoOff(mChkWriteEditAutoOff.isChecked());
			if (!mChkWriteEditAutoOff.isChecked()){
				mChkWriteEditAutoOff.setImageResource(Global.gCheckBtnId[0]);
			} else {
				mChkWriteEditAutoOff.setImageResource(Global.gCheckBtnId[1]);
			}	//end if
			break;
		case R.id.checkbox_writeedit_rallover:
			//ロールオーバー
			mChkWriteEditRallOver.toggle();
			// Same toggle, store and image sequence for the rollover box.
			mWriteData.setRollOver(mChkWriteEditRallOver.isChecked());
			if (!mChkWriteEditRallOver.isChecked()){
				mChkWriteEditRallOver.setImageResource(Global.gCheckBtnId[0]);
			} else {
				mChkWriteEditRallOver.setImageResource(Global.gCheckBtnId[1]);
			}	//end if
			break;
		case R.id.edittext_writeedit_batteryreplace:
			//電池交換日付ダイアログの表示
			showBatteryDialog();
			break;
		case R.id.radiobtn_writeedit_mode0:
		case R.id.radiobtn_writeedit_mode1:
		case R.id.radiobtn_writeedit_mode2:
		case R.id.radiobtn_writeedit_mode3:
			// All four mode buttons share one handler that clears them and checks the chosen one.
			setCheckMode(id);
			break;
		case R.id.radiobtn_writeedit_seshi:
			//セ氏
			mRdoGWriteEditTempNota[0].setChecked(true);
			mRdoGWriteEditTempNota[0].setImageResource(Global.gRadioBtnId[1]);
			mRdoGWriteEditTempNota[1].setChecked(false);
			mRdoGWriteEditTempNota[1].setImageResource(Global.gRadioBtnId[0]);
			mWriteData.setTempNotation(0);
			break;
		case R.id.radiobtn_writeedit_kashi:
			//カ氏
			mRdoGWriteEditTempNota[1].setChecked(true);
			mRdoGWriteEditTempNota[1].setImageResource(Global.gRadioBtnId[1]);
			mRdoGWriteEditTempNota[0].setChecked(false);
			mRdoGWriteEditTempNota[0].setImageResource(Global.gRadioBtnId[0]);
			// Stores 1 for kashi, matching index 1 of mRdoGWriteEditTempNota.
			mWriteData.setTempNotation(1);
			break;
		}	//end switch
	}	//end onClick

	/**
	 * モードの選択を行う
	 *
	 * モードの選択を行う
	 *
	 * @param id 選択されたID.
	 */
	private void setCheckMode(int id){
		//モード初期化
		for(int cnt = 0; cnt < mModeId.length; cnt++){
			// Every button is cleared first so exactly one stays checked after the switch below.
			mRdoGWriteEditConfig[cnt].setChecked(false);
			mRdoGWriteEditConfig[cnt].setImageResource(Global.gRadioBtnId[0]);
		}	//end for
		switch(id){
		case R.id.radiobtn_writeedit_mode0:
			mRdoGWriteEditConfig[0].setChecked(true);
			mRdoGWriteEditConfig[0].setImageResource(Global.gRadioBtnId[1]);
			// The stored mode equals the button's index in mRdoGWriteEditConfig, so setInitData
			// can reselect it later.
			mWriteData.setMeasureMode(0);
			break;
		case R.id.radiobtn_writeedit_mode1:
			mRdoGWriteEditConfig[1].setChecked(true);
			mRdoGWriteEditConfig[1].setImageResource(Global.gRadioBtnId[1]);
			mWriteData.setMeasureMode(1);
			break;
		case R.id.radiobtn_writeedit_mode2:
			mRdoGWriteEditConfig[2].setChecked(true);
			mRdoGWriteEditConfig[2].setImageResource(Global.gRadioBtnId[1]);
			mWriteData.setMeasureMode(2);
			break;
		case R.id.radiobtn_writeedit_mode3:
			mRdoGWriteEditConfig[3].setChecked(true);
			mRdoGWriteEditConfig[3].setImageResource(Global.gRadioBtnId[1]);
			mWriteData.setMeasureMode(3);
			break;
		}	//end switch
	}	//end setCheckMode

	/**
	 * 設定を保存する
	 *
	 * 設定を保存して設定一覧画面に戻る.
	 */
	private void saveSetting(){
		//エラーフラグ立っている場合はOKボタン無効
		if(!mErrFlg){
			//エラーフラグが立っていない場合．
			if((mResult == 1) && (mList>=0) && (mPage>=0)){
				//既存のデータが渡された場合．
				Global.gSettingList.set(mList,mWriteData);
				// In edit mode the position passed is mList plus mPage, for example list 2 and
				// page 10 give 12.
				Global.changeWriteData(Global.gWriteDataFile,mWriteData,mList+mPage,getApplicationContext());
			}else{
				Global.gSettingList.add(mWriteData);
				// A new entry is appended to the list and passed with position -1.
				Global.changeWriteData(Global.gWriteDataFile,mWriteData,-1,getApplicationContext());
			}
			// The screen closes only when the save ran; with mErrFlg set nothing happens and the
			// user stays on the form.
			finish();
		}	//end if
	}	//end saveSetting

	/**
	 * 電池交換日時を入力させるDialogを表示する
	 *
	 *  電池交換日時を入力させるDialogを表示する
	 */
	private void showBatteryDialog(){
		//DatePickerDialogの初期値
		String[] tmp = mEditWriteEditBattery.getText().toString().split("/");
		// The current text must split into at least three "/" parts or no dialog opens; each of
		// the first three parts is then read with Integer.parseInt.
		if(tmp.length >= 3){
			//ダイアログの表示
			final View titleView = getLayoutInflater().inflate(R.layout.layout_dialog, null);			//タイトルビュー
			((TextView) ((ViewGroup)titleView).getChildAt(1)).setText(R.string.dialog_battery_change);
			//DatePickerDialogの作成
			int year = Integer.parseInt(tmp[0]);
			// DatePicker months run from 0, so a stored month of 3 becomes 2 here, and the OK
			// handler adds 1 back.
			int month = Integer.parseInt(tmp[1]) -1;	//月の場合、0から始まります。(ex. 2なら3月)
			int day = Integer.parseInt(tmp[2]);
			// Only re-applies the custom title; the date is taken from the picker in the OK button
			// handler instead.
			DatePickerDialog.OnDateSetListener DateSetListener = new DatePickerDialog.OnDateSetListener(){
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
					mDatePickerDialog.setCustomTitle(titleView);	//カスタムタイトルViewをDialogに追加します。
				}	//end onDateSet
			};	//end OnDateSetListener

			// The picker starts at the date parsed from the field.
			mDatePickerDialog = new DatePickerDialog(WRITEEDITActivity.this,DateSetListener,year,month,day);
			// Writes year/month+1/day with no zero padding, so picker month 2 and day 5 give
			// ".../3/5", and stores the same text in mWriteData.
			mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {
				@Override
						public void onClick(DialogInterface dialog, int which) {
							mEditWriteEditBattery.setText(mDatePickerDialog.getDatePicker().getYear()+ "/"+ (mDatePickerDialog.getDatePicker().getMonth()+1) + "/" + mDatePickerDialog.getDatePicker().getDayOfMonth());
							//ロガーの情報更新
							mWriteData.setBatReplace(mEditWriteEditBattery.getText().toString());
						}//end onClick
					});
			// Blocking focus for the picker's children keeps the soft keyboard from opening over
			// the spinners.
			mDatePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);	//キーボードの表示抑制
			mDatePickerDialog.getDatePicker().setCalendarViewShown(false);	//カレンダービューを表示しない

			// The inflated layout must have a TextView as its second child, which was set to the
			// dialog title text above.
			mDatePickerDialog.setCustomTitle(titleView);	//カスタムタイトルViewをDialogに追加します。
			// init resets the picker to the parsed date and sets the battery-change title on every
			// date change.
			mDatePickerDialog.getDatePicker().init(year, month, day, new DatePicker.OnDateChangedListener() {
			    @Override
			    public void onDateChanged(DatePicker view, int year,
			                              int monthOfYear, int dayOfMonth) {
			        mDatePickerDialog.setTitle(R.string.dialog_battery_change);
			    }
			});
			
			// Cancel only closes the dialog; the field and mWriteData keep their old date.
			mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
				@Override
						public void onClick(DialogInterface dialog, int which) {
						//他に処理なくていい
						}//end onClick
					});
			//外部タップと[Back]キーでは閉じない設定
			mDatePickerDialog.setCancelable(false);
			// Not cancelable, so only the two buttons close it.
			mDatePickerDialog.show();
		}	//end if
	}	//end showBatteryDialog

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}	//end onCheckedChanged

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}	//end onCheckedChanged

	/**
	 * mCount flips between 0 and 1 inside checkTemp and checkHumi. After a failing check that
	 * shows a message, the next failing call only resets it to 0. That call shows no dialog and
	 * leaves mErrFlg as it was. A passing check resets it to 0, and so do the name, interval and
	 * abnormal-count fields when they lose focus.
	 */
	private int mCount = 0;
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus){
		// Only focus loss is handled; gaining focus does nothing.
		if(!hasFocus){
			//条件名
			if(v == mEditWriteEditConfName){
				// The name is stored unchecked apart from the 20-character input filter.
				mCount = 0;
				mWriteData.setMeasureCondName(mEditWriteEditConfName.getText().toString());
			}else if(v == mEditWriteEditMesSense){
				//測定間隔
				mCount = 0;
				// The interval is parsed and stored only when checkMesSense left mErrFlg false.
				checkMesSense(mEditWriteEditMesSense);
				if(!mErrFlg) mWriteData.setMeasureSense(Integer.parseInt(mEditWriteEditMesSense.getText().toString()));
			}else if(v == mEditWriteEditMaxTemp){
				//最大温度
				checkTemp(mEditWriteEditMaxTemp);
				if(!mErrFlg){
					// Both bounds are parsed together and stored as a max, min pair whichever
					// field was left.
					float[] maxmintemp = {Float.parseFloat(mEditWriteEditMaxTemp.getText().toString()),Float.parseFloat(mEditWriteEditMinTemp.getText().toString())};
					mWriteData.setMaxMinTemp(maxmintemp);
				}	//end if
			}else if(v == mEditWriteEditMinTemp){
				//最小温度
				checkTemp(mEditWriteEditMinTemp);
				if(!mErrFlg){
					// Same pair as for the max field, so the stored array always has max at index
					// 0 and min at index 1.
					float[] maxmintemp = {Float.parseFloat(mEditWriteEditMaxTemp.getText().toString()),Float.parseFloat(mEditWriteEditMinTemp.getText().toString())};
					mWriteData.setMaxMinTemp(maxmintemp);
				}	//end if
			}else if(v == mEditWriteEditTempAbTimes){
				//温度異常回数
				mCount = 0;
				// The temperature abnormal count must pass checkABFreq, 1 to 65535, before it is
				// stored.
				checkABFreq(mEditWriteEditTempAbTimes);
				if(!mErrFlg) mWriteData.setTempAbFreq(Integer.parseInt(mEditWriteEditTempAbTimes.getText().toString()));
			}else if(v == mEditWriteEditMaxHumi){
				//最大湿度
				checkHumi(mEditWriteEditMaxHumi);
				if(!mErrFlg){
					// Humidity bounds are integers, stored as a max, min pair like the temperature
					// bounds.
					int[] maxminhumi = {Integer.parseInt(mEditWriteEditMaxHumi.getText().toString()),Integer.parseInt(mEditWriteEditMinHumi.getText().toString())};
					mWriteData.setMaxMinHumi(maxminhumi);
				}	//end if
			}else if(v == mEditWriteEditMinHumi){
				//最小湿度
				checkHumi(mEditWriteEditMinHumi);
				if(!mErrFlg){
					int[] maxminhumi = {Integer.parseInt(mEditWriteEditMaxHumi.getText().toString()),Integer.parseInt(mEditWriteEditMinHumi.getText().toString())};
					mWriteData.setMaxMinHumi(maxminhumi);
				}	//end if
			}else if(v == mEditWriteEditHumiAbTimes){
				//湿度異常回数
				mCount = 0;
				checkABFreq(mEditWriteEditHumiAbTimes);
				// Stored only after checkABFreq passes, like the temperature count.
				if(!mErrFlg) mWriteData.setHumiAbFreq(Integer.parseInt(mEditWriteEditHumiAbTimes.getText().toString()));
			}else if(v == mEditWriteEditShockThr){
				//衝撃検知値
				checkShockThr(mEditWriteEditShockThr);
				// Stored only when checkShockThr accepts a value from 5 to 65.
				if(!mErrFlg) mWriteData.setShockThres(Integer.parseInt(mEditWriteEditShockThr.getText().toString()));
			}else if(v == mEditWriteEditShockX){
				//衝撃検知軸X
				boolean prevErrFlg = false;
				// prevErrFlg records whether an error was already flagged before this check. If it
				// was, the XYZ values are not stored, even when this axis passes and clears mErrFlg.
				if(mErrFlg) prevErrFlg = true;
				checkShockXYZ(mEditWriteEditShockX);
				if(!mErrFlg && !prevErrFlg){
					int[] shock = {Integer.parseInt(mEditWriteEditShockX.getText().toString()),Integer.parseInt(mEditWriteEditShockY.getText().toString()),Integer.parseInt(mEditWriteEditShockZ.getText().toString())};
					mWriteData.setShockXYZ(shock);
				}	//end if
			}else if(v == mEditWriteEditShockY){
				//衝撃検知軸Y
				boolean prevErrFlg = false;
				// Same rule as the X axis: an error already set before this check blocks storing
				// all three axes.
				if(mErrFlg) prevErrFlg = true;
				checkShockXYZ(mEditWriteEditShockY);
				if(!mErrFlg && !prevErrFlg){
					int[] shock = {Integer.parseInt(mEditWriteEditShockX.getText().toString()),Integer.parseInt(mEditWriteEditShockY.getText().toString()),Integer.parseInt(mEditWriteEditShockZ.getText().toString())};
					mWriteData.setShockXYZ(shock);
				}	//end if
			}else if(v == mEditWriteEditShockZ){
				//衝撃検知軸Z
				boolean prevErrFlg = false;
				// Same rule as the X axis for the Z field.
				if(mErrFlg) prevErrFlg = true;
				checkShockXYZ(mEditWriteEditShockZ);
				if(!mErrFlg && !prevErrFlg){
					int[] shock = {Integer.parseInt(mEditWriteEditShockX.getText().toString()),Integer.parseInt(mEditWriteEditShockY.getText().toString()),Integer.parseInt(mEditWriteEditShockZ.getText().toString())};
					mWriteData.setShockXYZ(shock);
				}	//end if
			}else if(v == mEditWriteEditShockAbTimes){
				//衝撃検知回数
				checkABFreq(mEditWriteEditShockAbTimes);
				// Unlike the other count fields, mCount is not reset here.
				if(!mErrFlg) mWriteData.setShockAbFreq(Integer.parseInt(mEditWriteEditShockAbTimes.getText().toString()));
			}else if(v == mEditWriteEditManageNum){
				//ロガーの管理番号
					checkManageNum(mEditWriteEditManageNum);
					if(!mErrFlg){
						// The "0x" prefix makes Long.decode read the text as hex, so "FF" gives
						// 255 and "FFFFFFFF" gives 4294967295.
						String str = "0x" + mEditWriteEditManageNum.getText().toString();
						long val = Long.decode(str);
						mWriteData.setManageNum(val);
					}	//end if
			}else if(v == mEditWriteEditProcess){
				//工程番号
				mWriteData.setProcessNum(mEditWriteEditProcess.getText().toString());
			}else if(v == mEditWriteEditDat){
				//入力日
				mWriteData.setDaT(mEditWriteEditDat.getText().toString());
			}else if(v == mEditWriteEditResult){
				//作業者
				mWriteData.setWorkRe(mEditWriteEditResult.getText().toString());
			}else if(v == mEditWriteEditRemarks){
				//備考
				mWriteData.setRemarks(mEditWriteEditRemarks.getText().toString());
			}	//end if
		}	//end if
	}	//end onFocusChange

	/**
	 * テキストの長さ規制
	 *
	 * テキストの長さ規制
	 *
	 * @param v 対象のEditText
	 *
	 */
	private void checkTextLength(EditText v){
		String tmp = v.getText().toString();
		if(tmp.length() <= mEditMax){
			mErrFlg = false;
			v.setTextColor(Color.parseColor(Global.gColorBlack));
		}else{
			v.setTextColor(Color.parseColor(Global.gColorRed));
			mErrFlg = true;
			showErrDialog(mEditMax+"文字以内に収めてください",v);
		}	//end if
	}	//end checkTextLength

	/**
	 * 測定間隔の長さ規制
	 *
	 * 測定間隔の長さ規制
	 *
	 * @param v 対象のEditText
	 *
	 */
	private void checkMesSense(EditText v){
		String tmp = v.getText().toString();
		// One to three characters, then the value must lie from 1 to 255: "" and "300" fail, "0"
		// fails the range, "60" passes.
		if((tmp.length() > 0)&&(tmp.length() <= 3)){
			//入力範囲1～255
			if((Integer.parseInt(tmp) >= 1) && (Integer.parseInt(tmp) <= 255)){
				mErrFlg = false;
				v.setTextColor(Color.parseColor(Global.gColorBlack));
			}else{
				// A failing value is shown in red and an error dialog opens; the dialog's OK
				// returns focus to this field.
				v.setTextColor(Color.parseColor(Global.gColorRed));
				mErrFlg = true;
				showErrDialog(getString(R.string.dialog_input_range_mes),v);
			}	//end if
		}else{
			//入力されていない場合．
			v.setTextColor(Color.parseColor(Global.gColorRed));
			mErrFlg = true;
			showErrDialog(getString(R.string.dialog_input_range_mes),v);
		}	//end if
	}	//end checkMesSense

	/**
	 * 管理番号の規制
	 *
	 * 管理番号の規制
	 *
	 * @param v 対象のEditText
	 *
	 */
	private void checkManageNum(EditText v){
		String tmp = v.getText().toString();
		// At most eight hex digits are read base 16; eight digits reach at most FFFFFFFF, which is
		// 4294967295, the upper bound here.
		if((tmp.length() > 0)&&(tmp.length() <= 8)){
			//入力範囲0～4294967295
			if((Long.parseLong(tmp,16) >= 0) && (Long.parseLong(tmp,16) <= 4294967295L)){
				mErrFlg = false;
				v.setTextColor(Color.parseColor(Global.gColorBlack));
			}else{
				v.setTextColor(Color.parseColor(Global.gColorRed));
				mErrFlg = true;
				showErrDialog(getString(R.string.dialog_input_range_manage),v);
			}	//end if
		}else{
			//入力されていない場合．
			v.setTextColor(Color.parseColor(Global.gColorRed));
			mErrFlg = true;
			showErrDialog(getString(R.string.dialog_input_range_manage),v);
		}	//end if
	}	//end checkManageNum

	/**
	 * 異常回数の規制
	 *
	 * 異常回数の規制
	 *
	 * @param v 対象のEditText
	 *
	 */
	private void checkABFreq(EditText v){
		String tmp = v.getText().toString();
		// One to five characters, value 1 to 65535: "65536" has five characters but fails the
		// range, and "0" also fails.
		if((tmp.length() > 0)&&(tmp.length() <= 5)){
			//入力範囲1～65535
			if((Integer.parseInt(tmp) >= 1) && (Integer.parseInt(tmp) <= 65535)){
				mErrFlg = false;
				v.setTextColor(Color.parseColor(Global.gColorBlack));
			}else{
				v.setTextColor(Color.parseColor(Global.gColorRed));
				mErrFlg = true;
				showErrDialog(getString(R.string.dialog_input_range_freq),v);
			}	//end if
		}else{
			//入力されていない場合．
			v.setTextColor(Color.parseColor(Global.gColorRed));
			mErrFlg = true;
			showErrDialog(getString(R.string.dialog_input_range_freq),v);
		}	//end if
	}	//end checkABFreq

	/**
	 * 衝撃検知値の規制
	 *
	 * 衝撃検知値の規制
	 *
	 * @param v 対象のEditText
	 *
	 */
	private void checkShockThr(EditText v){
		String tmp = v.getText().toString();
		// One or two characters, value 5 to 65: "4" and "70" fail, "30" passes.
		if((tmp.length() > 0)&&(tmp.length() <= 2)){
			//入力範囲5～65
			if((Integer.parseInt(tmp) >= 5) && (Integer.parseInt(tmp) <= 65)){
				mErrFlg = false;
				v.setTextColor(Color.parseColor(Global.gColorBlack));
			}else{
				v.setTextColor(Color.parseColor(Global.gColorRed));
				mErrFlg = true;
				showErrDialog(getString(R.string.dialog_input_range_shockthr),v);
			}	//end if
		}else{
			//入力されていない場合．
			v.setTextColor(Color.parseColor(Global.gColorRed));
			mErrFlg = true;
			showErrDialog(getString(R.string.dialog_input_range_shockthr),v);
		}	//end if
	}	//end checkShockThr

	/**
	 * 温度の規制
	 *
	 * 温度の規制
	 *
	 * @param v 対象のEditText
	 *
	 */
	private void checkTemp(EditText v){
		String tmp = v.getText().toString();
		// Up to six characters are allowed, so "-100.0" still fits.
		if((tmp.length() > 0)&&(tmp.length() <= 6)){
			//"-"、"-."、"."のみの入力はエラー
			if(tmp.equals("-") || tmp.equals("-.") || tmp.equals(".")){
				if(mCount == 0){
					showErrDialog(getString(R.string.dialog_input_range_temp),v);
					mCount = 1;
					v.setTextColor(Color.parseColor(Global.gColorRed));
					mErrFlg = true;
				}else{
					mCount = 0;
				}	//end if
			}else{
				//mMaxTempかmMinTempかで条件変更
				if(v == mEditWriteEditMaxTemp){
					// When the max field is checked, its value is compared with the current min
					// text.
					String tmp1 = mEditWriteEditMinTemp.getText().toString(); 
					//比較
					if((tmp1.length() > 0)&&(tmp1.length() <= 6)){
						//反応
						if(tmp1.equals("-") || tmp1.equals("-.") || tmp1.equals(".")){
							// An unusable min text marks the min field red and sets the error flag
							// without a dialog.
							if(mCount == 0){
								mEditWriteEditMinTemp.setTextColor(Color.parseColor(Global.gColorRed));
								mCount = 1;
								mErrFlg = true;
							}else{
								mCount = 0;
							}	//end if
						}else{
							// A max below the min is reversed; for example max 10 and min 20 shows
							// the reverse dialog.
							if((Float.parseFloat(tmp) < Float.parseFloat(tmp1))){
								if(mCount == 0){
									showErrDialog(getString(R.string.dialog_temp_reverse),v);
									v.setTextColor(Color.parseColor(Global.gColorRed));
									mCount = 1;
									mErrFlg = true;
								}else{
									mCount = 0;
								}	//end if
							}else if((Float.parseFloat(tmp) > 100)){
								// A max above 100 fails the range check, for example "100.5".
								if(mCount == 0){
									showErrDialog(getString(R.string.dialog_input_range_temp),v);
									v.setTextColor(Color.parseColor(Global.gColorRed));
									mCount = 1;
									mErrFlg = true;
								}else{
									mCount = 0;
								}	//end if
							}else{
								// Passing requires max at least the min and at most 100; both
								// mCount and mErrFlg are cleared.
								mCount = 0;
								mErrFlg = false;
								v.setTextColor(Color.parseColor(Global.gColorBlack));
							}	//end if
						}	//end if
					}else{
						// Reached when the min text is empty or longer than six characters.
						if(mCount == 0){
							mEditWriteEditMinTemp.setTextColor(Color.parseColor(Global.gColorRed));
							mCount = 1;
							mErrFlg = true;
						}else{
							mCount = 0;
						}	//end if
					}	//end if
				}else if(v == mEditWriteEditMinTemp){
					// When the min field is checked, its value is compared with the current max
					// text.
					String tmp1 = mEditWriteEditMaxTemp.getText().toString(); 
					//比較
					if((tmp1.length() > 0)&&(tmp1.length() <= 6)){
						//反応
						if(tmp1.equals("-") || tmp1.equals("-.") || tmp1.equals(".")){
							if(mCount == 0){
								mEditWriteEditMaxTemp.setTextColor(Color.parseColor(Global.gColorRed));
								mCount = 1;
								mErrFlg = true;
							}else{
								mCount = 0;
							}	//end if
						}else{
							// A min above the max is reversed, for example min 30 and max 25.
							if(Float.parseFloat(tmp) > (Float.parseFloat(tmp1))){
								if(mCount == 0){
									showErrDialog(getString(R.string.dialog_temp_reverse),v);
									v.setTextColor(Color.parseColor(Global.gColorRed));
									mCount = 1;
									mErrFlg = true;
								}else{
									mCount = 0;
								}	//end if
							}else if(Float.parseFloat(tmp) < -100){
								// A min below -100 fails the range check, for example "-120".
								if(mCount == 0){
									showErrDialog(getString(R.string.dialog_input_range_temp),v);
									v.setTextColor(Color.parseColor(Global.gColorRed));
									mErrFlg = true;
									mCount = 1;
								}else{
									mCount = 0;
								}	//end if
							}else{
								// Passing requires min at most the max and at least -100.
								mCount = 0;
								mErrFlg = false;
								v.setTextColor(Color.parseColor(Global.gColorBlack));
							}	//end if
						}	//end if
					}else{
						// Reached when the max text is empty or longer than six characters; only
						// the max field turns red.
						if(mCount == 0){
							mEditWriteEditMaxTemp.setTextColor(Color.parseColor(Global.gColorRed));
							mCount = 1;
							mErrFlg = true;
						}else{
							mCount = 0;
						}	//end if
					}	//end if
				}	//end if
			}	//end if
		}else{
			// An empty text or one over six characters shows the character-limit dialog.
			if(mCount == 0){
				showErrDialog(getString(R.string.dialog_limit_char),v);
				v.setTextColor(Color.parseColor(Global.gColorRed));
				mCount = 1;
				mErrFlg = true;
			}else{
				mCount = 0;
			}	//end if
		}	//end if
	}	//end checkTemp

	/**
	 * 湿度の規制
	 *
	 * 湿度の規制
	 *
	 * @param v 対象のEditText
	 *
	 */
	private void checkHumi(EditText v){
		String tmp = v.getText().toString();
		// Up to 3 characters are accepted, so 100 can be entered; the range is 0 to 100. The max
		// may not be below the min.
		if((tmp.length() > 0)&&(tmp.length() <= 3)){
			//mMaxHumiかmMinHumiかで条件変更
			if(v == mEditWriteEditMaxHumi){
				// The max humidity field is compared with the current min humidity text.
				String tmp1 = mEditWriteEditMinHumi.getText().toString(); 
				//比較
				if((tmp1.length() > 0)&&(tmp1.length() <= 3)){
					// For example max 30 with min 40 is reversed and shows the reverse dialog.
					if(Integer.parseInt(tmp) < Integer.parseInt(tmp1)){
						if(mCount == 0){
							v.setTextColor(Color.parseColor(Global.gColorRed));
							mErrFlg = true;
							showErrDialog(getString(R.string.dialog_humi_reverse),v);
							mCount = 1;
						}else{
							mCount = 0;
						}	//end if
					}else if(Integer.parseInt(tmp) > 100){
						// A max above 100 fails, for example "150"; three characters allow it to
						// be typed.
						if(mCount == 0){
							v.setTextColor(Color.parseColor(Global.gColorRed));
							mErrFlg = true;
							showErrDialog(getString(R.string.dialog_input_range_humi),v);
							mCount = 1;
						}else{
							mCount = 0;
						}	//end if
					}else{
						// Passing requires max at least min and at most 100.
						mCount = 0;
						mErrFlg = false;
						v.setTextColor(Color.parseColor(Global.gColorBlack));
					}	//end if
				}else{
					// Reached when the min text is empty or over three characters; only the min
					// field turns red, with no dialog.
					if(mCount == 0){
						mEditWriteEditMinHumi.setTextColor(Color.parseColor(Global.gColorRed));
						mErrFlg = true;
						mCount = 1;
					}else{
						mCount = 0;
					}	//end if
				}	//end if
			}else if(v == mEditWriteEditMinHumi){
				String tmp1 = mEditWriteEditMaxHumi.getText().toString(); 
				//比較
				if((tmp1.length() > 0)&&(tmp1.length() <= 3)){
					// A min above the max is reversed, for example min 60 with max 50.
					if(Integer.parseInt(tmp) > Integer.parseInt(tmp1)){
						if(mCount == 0){
							v.setTextColor(Color.parseColor(Global.gColorRed));
							mErrFlg = true;
							showErrDialog(getString(R.string.dialog_humi_reverse),v);
							mCount = 1;
						}else{
							mCount = 0;
						}	//end if
					}else if(Integer.parseInt(tmp) < 0){
						// A negative min such as "-5" fits the three-character limit and fails
						// here.
						if(mCount == 0){
							v.setTextColor(Color.parseColor(Global.gColorRed));
							mErrFlg = true;
							showErrDialog(getString(R.string.dialog_input_range_humi),v);
							mCount = 1;
						}else{
							mCount = 0;
						}	//end if
					}else{
						// Passing requires min from 0 up to the max.
						mCount = 0;
						mErrFlg = false;
						v.setTextColor(Color.parseColor(Global.gColorBlack));
					}	//end if
				}else{
					if(mCount == 0){
						mEditWriteEditMaxHumi.setTextColor(Color.parseColor(Global.gColorRed));
						mErrFlg = true;
						mCount = 1;
					}else{
						mCount = 0;
					}	//end if
				}	//end if
			}	//end if
		}else{
			// An empty text or one over three characters opens the humidity range dialog.
			if(mCount == 0){
				v.setTextColor(Color.parseColor(Global.gColorRed));
				mErrFlg = true;
				showErrDialog(getString(R.string.dialog_input_range_humi),v);
				mCount = 1;
			}else{
				mCount = 0;
			}	//end if
		}	//end if
	}	//end checkHumi

	/**
	 * XYZの長さ規制
	 *
	 * XYZの長さ規制
	 *
	 * @param v 対象のEditText
	 *
	 */
	private void checkShockXYZ(EditText v){
		String tmp = v.getText().toString();
		// One or two characters, value 5 to 75: "4" and "80" fail, "50" passes.
		if((tmp.length() > 0)&&(tmp.length() <= 2)){
			//入力範囲5～75
			if((Integer.parseInt(tmp) <= 75) && (Integer.parseInt(tmp) >= 5)){
				mErrFlg = false;
				v.setTextColor(Color.parseColor(Global.gColorBlack));
			}else{
				v.setTextColor(Color.parseColor(Global.gColorRed));
				mErrFlg = true;
				showErrDialog(getString(R.string.dialog_input_range_shockxyz),v);
			}	//end if
		}else{
			//入力されていない場合．
			v.setTextColor(Color.parseColor(Global.gColorRed));
			mErrFlg = true;
			showErrDialog(getString(R.string.dialog_input_range_shockxyz),v);
		}	//end if
	}	//end checkShockXYZ

	/**
	 * 入力が不正だった際に表示するダイアログ
	 *
	 * 入力が不正だった際に表示するダイアログ
	 *
	 * @param txt Dialogに表示させる文字
	 * @param v 対象のEditText
	 *
	 */
	private void showErrDialog(String txt, EditText v){
		// The inflated layout's second child must be a TextView; it carries the message text.
		final View view = getLayoutInflater().inflate(R.layout.layout_dialog, null);			//タイトルビュー
		TextView text =(TextView) ((ViewGroup)view).getChildAt(1);
		text.setText(txt);
		final EditText tv = v;
		// The dialog is not cancelable, so the user must press OK; the reference is kept in mDlg
		// until then.
		mDlg=new AlertDialog.Builder(WRITEEDITActivity.this)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setCustomTitle(view)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				// Focus returns to the faulty field, so leaving it again runs its check once more.
				tv.requestFocus();
				mDlg=null;
			}
		}).show();
	}	//end showErrDialog

	/*
	 * LCD表示に関するダイアログ
	 *
	 *
	 */
	private void showLCDDialog(String txt){
		final View view = getLayoutInflater().inflate(R.layout.layout_dialog, null);			//タイトルビュー
		TextView text =(TextView) ((ViewGroup)view).getChildAt(1);
		text.setText(txt);
		// The choice made in the list is held in mLcdPosi, which starts at the stored mode. It is
		// stored in mWriteData only when OK is pressed; Cancel leaves the mode unchanged.
		mLcdPosi = mWriteData.getLCDDispMode();
		// The list opens with the stored mode preselected.
		mDlg=new AlertDialog.Builder(WRITEEDITActivity.this)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setCustomTitle(view)
		.setSingleChoiceItems(R.array.common_arrays_lcdmode, mWriteData.getLCDDispMode(), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item){
				mLcdPosi = item;
				// Picking a row only updates mLcdPosi and the dialog title; nothing is stored yet.
				mDlg.setTitle(getResources().getStringArray(R.array.common_arrays_lcdmode)[mLcdPosi]);
			}	//end onClick
		}).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				// The chosen row is stored, then the button label is rebuilt from the stored mode.
				mWriteData.setLCDDispMode(mLcdPosi);
				mBtnWriteEditLCD.setText(getResources().getString(R.string.writeedit_sankaku) + getResources().getStringArray(R.array.common_arrays_lcdmode)[mWriteData.getLCDDispMode()]);
				mDlg=null;
			}	//end onClick
		}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				// Cancel drops the row picked in the list; mWriteData keeps its mode.
				mDlg=null;
			}	//end onClick
		}).show();
	}	//end showLCDDialog

	/*
	 * 管理番号に関するInputFilter
	 *
	 */
	public class ManageNumFilter implements InputFilter {

		/**
		 * Runs on each edit of the management number field and returns the text that replaces the
		 * inserted chunk.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// Used only as the buffer's starting capacity.
			int length = end;

			// The whole inserted chunk must be hex digits, or "" is returned and nothing is
			// inserted, so pasting "1g" adds neither character. On a deletion the chunk is empty,
			// the pattern fails, and returning "" leaves the deletion as it was.
			if (source.subSequence(start, end).toString().matches("^[a-fA-F0-9]+$"))
			{
				StringBuffer sb = new StringBuffer(length);

				for (int i = start; i < end; i++) {
					char c = source.charAt(i);

					// 大文字に変換
					if (c >= 'a' && c <= 'f') {
						// Lower-case a to f shift to upper case, for example 'c' becomes 'C';
						// digits and upper-case letters pass unchanged.
						c = (char) (c - 'a' + 'A');
					}

					sb.append(c);
				}

				// The upper-case copy replaces what was typed, so entering "ab1" puts "AB1" in the
				// field.
				return sb.toString();
			}
			else
			{
				return "";
			}
		}
	}
}
