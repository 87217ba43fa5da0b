/*
 * Shows the saved logger configuration entries five at a time with single selection, and lets the
 * user add, edit, delete or page through them, or read a configuration from an NFC tag and store
 * it as a new entry. Entries live in a data file accessed through Global. The current page is held
 * in the shared Global.gSettingList, which the list adapter displays. Pressing the tag-read button
 * opens an NFC session and creates a WriteData from the initial-setting resource. The next tag
 * intent in onNewIntent starts run() on a worker thread, which reads the config and memo fields
 * with a saved or typed hex password. run() reports by message code to mHandler, which then saves
 * the entry, shows an error, or asks for a password and restarts the NFC wait.
 */
package galritix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import galritix.api.NFC;
import galritix.appli.R;
import galritix.util.ConfigValue;
import galritix.util.Global;
import galritix.util.WriteData;

/**
 * The activity is its own click listener, item-click listener, text watcher and worker-thread
 * target, so the flag fields below coordinate the UI thread with run().
 */
public class WRITEActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener ,Runnable
, TextWatcher{

	private ListView mListViewWrite ;
	private ImageButton mBtnWriteAdd;
	private ImageButton mBtnWriteEdit;
	private ImageButton mBtnWriteDelete;
	private ImageButton mBtnWriteReadTag;
	private ImageButton mBtnWriteHome;
	private ImageView mBtnWriteUp;
	private ImageView mBtnWriteDown;
	private ImageButton mBtnWriteSetting;

	/**
	 * Order matters: initWrite reads these by index 0 to 7, so add, edit, delete, read tag, home,
	 * up, down and settings must keep their positions.
	 */
	private int[] mIntBtnId = {R.id.btn_write_add,R.id.btn_write_edit,R.id.btn_write_delete,R.id.btn_write_readtag
			,R.id.btn_write_home,R.id.btn_write_up,R.id.btn_write_down,R.id.btn_write_settei
	};

	/**
	 * Tag intent saved by onNewIntent and passed to every NFC read in run().
	 */
	private Intent mIntent;
	private NfcAdapter mAdapter;
	/**
	 * Entry being filled from a tag: created when the read-tag button is pressed, filled by run(),
	 * then saved and cleared by mHandler on message 0.
	 */
	private WriteData mWriteData;
	private AlertDialog mDlg;
	private Thread mThread;
	/**
	 * Set true in onStart and false once a tag intent is handled; onResume opens NFC only while it
	 * is false.
	 */
	private boolean firstFlg;			//初回起動判定フラグ

	/**
	 * Zero-based file index of the first shown record, moved in steps of mUnit; for example, 10
	 * means records 11 to 15 are shown.
	 */
	private int mPage = 0;
	/**
	 * Total record count, refreshed by setListView and used by the down button's bound check.
	 */
	private int mMaxCount = 0;
	private int mUnit = 5;

	private EditText mEdit;
	private Button mBtn;
	/**
	 * Set when the user typed a password in the dialog; run() then reads and checks with that
	 * value instead of the saved one.
	 */
	private boolean mFlgPass = false;

	private SharedPreferences mSP;
	/**
	 * Password typed as hex, so "1A" gives 26; the eight-digit limit keeps it within 32 bits.
	 */
	private long mPass = 0;

	private NFC mNfc;
	//	NFC用まとめクラス

	private boolean threadFlg = false;
	/**
	 * Configuration read from the tag by run(); null means the read failed.
	 */
	private ConfigValue mConfig ;

	private boolean mFormatFlag;		//旧データ判定用フラグ

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_write2);

	}

	@Override
	public void onStart(){
		super.onStart();
		// Because the flag is reset on every start, the first onResume after it does not open an
		// NFC session; the read-tag button does that instead.
		firstFlg = true;		//起動直後は「1:初回起動」にする
	}

	@Override
	public void onResume(){
		super.onResume();
		mSP = getSharedPreferences(Global.TITLE_ACTIVITY,Context.MODE_PRIVATE);

		// Views are looked up and listeners set again on every resume, before setListView needs
		// mListViewWrite and the buttons.
		initWrite();	// 書込画面（初期化）

		// Reloads the current page, so records added or changed in the edit screen show on return.
		setListView();		// ListViewのセット

		SharedPreferences.Editor editor = mSP.edit();

		mFormatFlag = mSP.getBoolean("gFormatFlag", false);	//旧データ読み込みステータス表すフラグを取得

		// This converts every stored entry, not only the shown page, to the old format once and
		// writes each back at its file position i; the page is then loaded again. The flag is
		// saved as true right after this, even on first boot when conversion is skipped, so it
		// never runs again.
		if(!mFormatFlag && !Global.gFirstBootFlag){		//新データ未読込時のみ入る。初回起動時スキップ。
			try {
				Global.gSettingList.clear();
				Global.gSettingList.addAll(Global.readWriteData(Global.gWriteDataFile,
						Global.readDataCount(Global.gWriteDataFile, this.getApplicationContext()), 0, this.getApplicationContext()));
			} catch (IOException e) {
				e.printStackTrace();
			}

			for(int i = 0;i < Global.gSettingList.size();i++){
				Global.gSettingList.get(i).oldDataFormat();		//書込用旧データ
				Global.gSettingList.set(i, Global.gSettingList.get(i));

				Global.changeWriteData(Global.gWriteDataFile,Global.gSettingList.get(i)
						, i,this.getApplicationContext());
			}
			setListView();
		}

		mFormatFlag = true;			//新データ読み込みステータスを保存
		editor.putBoolean("gFormatFlag", mFormatFlag);
		editor.commit();

		//NFCチェック
		if(!firstFlg){
			if(!threadFlg){
				mNfc = new NFC();
				mNfc.nfcResume(this);
			}
		}
	}

	@Override
	public void onPause(){
		super.onPause();

	}

	/**
	 * 書込画面(初期化)
	 */
	private void initWrite(){
		mListViewWrite = (ListView)findViewById(R.id.listview_write);
		mBtnWriteAdd = (ImageButton)findViewById(mIntBtnId[0]);
		mBtnWriteEdit = (ImageButton)findViewById(mIntBtnId[1]);
		mBtnWriteDelete = (ImageButton)findViewById(mIntBtnId[2]);
		mBtnWriteReadTag = (ImageButton)findViewById(mIntBtnId[3]);
		mBtnWriteHome = (ImageButton)findViewById(mIntBtnId[4]);
		mBtnWriteUp = (ImageView)findViewById(mIntBtnId[5]);
		mBtnWriteDown = (ImageView)findViewById(mIntBtnId[6]);
		mBtnWriteSetting = (ImageButton)findViewById(mIntBtnId[7]);

		mListViewWrite.setOnItemClickListener(this);
		mListViewWrite.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		mBtnWriteAdd.setOnClickListener(this);
		mBtnWriteEdit.setOnClickListener(this);
		mBtnWriteDelete.setOnClickListener(this);
		mBtnWriteReadTag.setOnClickListener(this);
		mBtnWriteHome.setOnClickListener(this);
		mBtnWriteUp.setOnClickListener(this);
		mBtnWriteDown.setOnClickListener(this);
		mBtnWriteSetting.setOnClickListener(this);

		// Get default Adapter
		mAdapter = NfcAdapter.getDefaultAdapter(this);
	}

	/**
	 * ListViewにデータをセット
	 */
	protected void setListView() {

		// If the read throws, the list was already cleared, so the page shows empty.
		try {
			Global.gSettingList.clear();
			Global.gSettingList.addAll(Global.readWriteData(Global.gWriteDataFile,mUnit, mPage,this.getApplicationContext()));

		} catch (IOException e) {
			e.printStackTrace();
		}

		// A new adapter is built each time over the shared list, so the rows always show the
		// current page.
		ListAdapter adapter = new WriteDataAdapter(getApplicationContext(), Global.gSettingList);
		mListViewWrite.setAdapter(adapter);

		if(Global.gSettingList.size() > 0){

			mBtnWriteEdit.setEnabled(true);
			mBtnWriteDelete.setEnabled(true);

			// Clears any check flag left on the WriteData objects, so only the first row ends up
			// selected.
			for(int cnt=0; cnt < mListViewWrite.getCount() ; cnt++
					){
				if( ( (WriteData) mListViewWrite.getItemAtPosition(cnt)).getListCheck() ){
					((WriteData)mListViewWrite.getItemAtPosition(cnt)).setListCheck(false);
					mListViewWrite.invalidateViews();
				}
			}

			// The page is not empty here, so row 0 exists; it was just unchecked, so the toggle
			// sets it checked.
			WriteData item = (WriteData) mListViewWrite.getItemAtPosition(0);
			item.setListCheck(!item.getListCheck());

			mListViewWrite.invalidateViews();

			try {
				mMaxCount = Global.readDataCount(Global.gWriteDataFile,getApplicationContext());

				// Arrows show only when records exceed one page. With 12 records, mPage 0 shows
				// only down, 5 shows both, and 10 shows only up because 15 >= 12. With 5 or fewer
				// records both stay hidden.
				if(mUnit < mMaxCount){

					mBtnWriteDown.setVisibility(View.VISIBLE);
					mBtnWriteUp.setVisibility(View.VISIBLE);

					if(((mPage + mUnit) < mMaxCount) && (mPage > 0)){

						mBtnWriteDown.setEnabled(true);
						mBtnWriteDown.setVisibility(View.VISIBLE);
						mBtnWriteUp.setEnabled(true);
						mBtnWriteUp.setVisibility(View.VISIBLE);

					}
					else if((mPage + mUnit) >= mMaxCount){

						mBtnWriteDown.setEnabled(false);
						mBtnWriteDown.setVisibility(View.INVISIBLE);
						mBtnWriteUp.setEnabled(true);
						mBtnWriteUp.setVisibility(View.VISIBLE);

					}
					else if(mPage <= 0){

						mBtnWriteDown.setEnabled(true);
						mBtnWriteDown.setVisibility(View.VISIBLE);
						mBtnWriteUp.setEnabled(false);
						mBtnWriteUp.setVisibility(View.INVISIBLE);

					}
				}
				else{
					mBtnWriteDown.setEnabled(false);
					mBtnWriteDown.setVisibility(View.INVISIBLE);
					mBtnWriteUp.setEnabled(false);
					mBtnWriteUp.setVisibility(View.INVISIBLE);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			// Empty page: there is nothing to edit, delete or page through.
			mBtnWriteEdit.setEnabled(false);
			mBtnWriteDelete.setEnabled(false);
			mBtnWriteDown.setEnabled(false);
			mBtnWriteDown.setVisibility(View.INVISIBLE);
			mBtnWriteUp.setEnabled(false);
			mBtnWriteUp.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * ListViewアイテムクリック処理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		// Clears the first checked row, then toggles the clicked one. Clicking the row that is
		// already selected clears it and then checks it again, so it stays selected.
		ListView listView = (ListView) parent;

		for(int j=0; j < listView.getCount(); j++){
			if( ((WriteData) listView.getItemAtPosition(j)).getListCheck() ){
				((WriteData)listView.getItemAtPosition(j)).setListCheck(false);

				listView.invalidateViews();

				break;
			}
		}

		WriteData item = (WriteData) listView.getItemAtPosition(position);
		item.setListCheck(!item.getListCheck());

		listView.invalidateViews();
	}

	/**
	 * Renders each WriteData as a row with a radio image from its check flag, its number within
	 * the whole file, its name and its mode label; rows are reused through ViewHolder tags.
	 */
	public class WriteDataAdapter extends ArrayAdapter<WriteData>{

		Context context;
		LayoutInflater inflater;

		int tmpposi = 0;

		public WriteDataAdapter(Context context, ArrayList<WriteData> objects){
			super(context, 0, objects);

			this.context = context;
			this.inflater = LayoutInflater.from(context);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			WriteData item = getItem(position);

			if(convertView == null){
				convertView = inflater.inflate(R.layout.write_listitem3, null);

				viewHolder = new ViewHolder();
				viewHolder.rdobtn = (ImageView) convertView.findViewById(R.id.radiobtn_write_list);
				viewHolder.txtview1 = (TextView) convertView.findViewById(R.id.textview_write_nolist);
				viewHolder.txtview2 = (TextView) convertView.findViewById(R.id.textview_write_namelist);
				viewHolder.txtview3 = (TextView) convertView.findViewById(R.id.textview_write_modelist);

				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.rdobtn.setImageResource(Global.getRadioBtnId(item.getListCheck()));

			// Numbers count across pages: with mPage 5, position 2 shows 8.
			viewHolder.txtview1.setText(""+(mPage + position + 1));
			viewHolder.txtview2.setText(""+item.getMeasureCondName());
			// The entry's mode index picks the label from write_arrays_modename, so it must be
			// within that array's range.
			viewHolder.txtview3.setText(getResources().getString(R.string.common_measurement_mode)
					+ getResources().obtainTypedArray(R.array.write_arrays_modename).getString(item.getMeasureMode()));

			return convertView;
		}

		private class ViewHolder {
			ImageView rdobtn;
			TextView txtview1;
			TextView txtview2;
			TextView txtview3;
		}
	}

	/*
		OnClickListener
	=======================*/
	@Override
	public void onClick(View clickedView) {

		switch(clickedView.getId()){
			//	新規登録
			case R.id.btn_write_add:

				Intent intentAdd = new Intent(this,WRITEEDITActivity.class);

				intentAdd.putExtra("result", 0);	//新規登録:0、編集登録:1
				// A new entry has no list position or page, which is marked by -1.
				intentAdd.putExtra("list", -1);
				intentAdd.putExtra("page", -1);

				startActivity(intentAdd);

				break;

				//	編集
			case R.id.btn_write_edit:

				Intent intentEdit = new Intent(this,WRITEEDITActivity.class);

				intentEdit.putExtra("result", 1);

				int cnt;
				// Finds the first checked row; if none is checked, cnt ends at the row count.
				for(cnt=0; cnt < mListViewWrite.getCount(); cnt++
						){
					if( ( (WriteData) mListViewWrite.getItemAtPosition(cnt)).getListCheck() ){
						break;
					}
				}

				intentEdit.putExtra("list", cnt);	// リストで選択された項目のListCheckがtrueの位置
				// Sends the row within the page plus the page offset, the same pair deleteConf
				// adds together to locate a record in the file.
				intentEdit.putExtra("page", mPage);

				startActivity(intentEdit);

				break;

				//	選択削除
			case R.id.btn_write_delete:

				View layout = getLayoutInflater().inflate(R.layout.layout_dialog, null);

				((TextView)((ViewGroup) layout).getChildAt(1)).setText(R.string.dialog_delete_check);

				// Deletion runs only after OK; the dialog cannot be dismissed by back or an
				// outside touch.
				mDlg = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCustomTitle(layout)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						deleteConf();
						mDlg = null;
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						mDlg = null;
					}
				}).show();

			   	break;

			   	//	タグ読取
			case R.id.btn_write_readtag:
				//NFCチェック

				mNfc = new NFC();
				// Opens a new NFC session and prompt; the WriteData created next is what run()
				// fills once a tag arrives through onNewIntent.
				mNfc.nfcResume(this);
				mNfc.showFirstDialog(this);
				mWriteData = new WriteData(getResources().getStringArray(R.array.commons_arrays_initsetting));

				break;

				//	ホーム画面
			case R.id.btn_write_home:

				endCheckNFC();
				this.finish();

				break;

				//	ボタン（上）
			case R.id.btn_write_up:

				// Stays at 0 instead of going negative; setListView runs anyway to refresh.
				if((mPage - mUnit) >= 0){
					mPage =mPage - mUnit;
				}

				setListView();
				break;

				//	ボタン（下）
			case R.id.btn_write_down:
				// Moves down only when a record exists past the current page.
				if((mPage + mUnit) < mMaxCount){
					mPage =mPage + mUnit;
				}

				setListView();
				break;

				//	設定
			case R.id.btn_write_settei:
				Intent intent = new Intent(this, STARTActivity.class);

				// Request code 0; onActivityResult closes this screen too when settings return
				// RESULT_OK.
				startActivityForResult(intent,0);

				break;

		}
	}


	/**
	 * 通信エラー用ダイアログ
	 */
	private void showErrorDialog(){

		// Shown after a failed tag read; OK starts a fresh NFC session and prompt so the user can
		// hold the tag again.
		View layout = getLayoutInflater().inflate(R.layout.layout_dialog, null);

		((TextView)((ViewGroup) layout).getChildAt(1)).setText(R.string.dialog_comm_error);

		mDlg = new AlertDialog.Builder(this)
		.setCustomTitle(layout)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				mDlg.dismiss();
				mNfc = new NFC();
				mNfc.nfcResume(WRITEActivity.this);
				mNfc.showFirstDialog(WRITEActivity.this);

			}
			}).show();
	}

	/**
	 * Runs on the UI thread and receives codes from run(): 0 means read complete, 3 means tag read
	 * failed, 6 means the typed password does not match the tag, and 10 means the tag needs a
	 * password. Each case pauses the NFC session before dropping mNfc.
	 */
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg){

			switch (msg.what) {
			case 0:
				mNfc.showLastDialog(WRITEActivity.this, NFC.REC_SUCCESS);

				mNfc.nfcPause(WRITEActivity.this);
				mNfc = null;

				// The entry goes into the shared list and into the file with -1 as its position,
				// the value the add button also uses for a new entry; setListView then reloads the
				// page from the file.
				Global.gSettingList.add(mWriteData);
				Global.changeWriteData(Global.gWriteDataFile
						, mWriteData, -1,WRITEActivity.this.getApplicationContext());

				// Both flags are cleared so a later resume neither blocks nor reopens NFC; cases 6
				// and 10 leave them as they are.
				threadFlg = false;
				firstFlg = true;			//初回起動判定フラグ

				mWriteData = null;
				setListView();

				break;

			case 3:

				showErrorDialog();

				mNfc.nfcPause(WRITEActivity.this);
				mNfc = null;
				threadFlg = false;
				firstFlg = true;			//初回起動判定フラグ

				break;

			case 6:
				// OK on this dialog leads into the password entry dialog.
				showPasswordErrorDialog();

				mNfc.nfcPause(WRITEActivity.this);
				mNfc = null;

				break;

			case 10:

				showPasswordEditDialog();

				mNfc.nfcPause(WRITEActivity.this);
				mNfc = null;

				break;

			default:
				break;
			}
		}
	};

	/*
		実取得用Thread
	=================*/
	@Override
	public void run() {

		// Worker-thread body started from onNewIntent. It reads the config with the typed or saved
		// password, checks it, copies each setting into mWriteData, then reads six memo fields.
		// Each failure dismisses the progress dialog and posts 3; only a full read posts 0.
		long tmpRot;

		long tmpPass;

		if(mFlgPass){

			// The typed password is used for the read; the comparison below decides whether it
			// gets saved.
			mConfig = mNfc.getConfig(mIntent, mPass);

			if(mConfig == null){
				mNfc.dismissProgressDialog();

				mHandler.obtainMessage(3).sendToTarget();			//	見つからない場合
				return;
			}

			tmpRot = mConfig.getPassword();
			// Maps a negative 32-bit value held in a long to its unsigned form: -1 becomes
			// 4294967295 (0xFFFFFFFF), matching mPass parsed from up to eight hex digits.
			if(tmpRot < 0){
				tmpRot = tmpRot + 0xFFFFFFFFL + 1;
			}

			if(mPass != tmpRot){

				mNfc.dismissProgressDialog();

				mHandler.obtainMessage(6).sendToTarget();			// コード異なる場合

				return;

			}

			// On a match the typed password is saved under Global.ID_PASSWORD, so later reads use
			// it without asking.
			mFlgPass = false;

			SharedPreferences.Editor editor = mSP.edit();
			editor.putLong(Global.ID_PASSWORD, mPass);
			editor.commit();
			tmpPass = mPass;
		}
		else{
			// Without a typed password the saved one is used, or 0 if none is stored.
			tmpPass = mSP.getLong(Global.ID_PASSWORD,0);

			mConfig = mNfc.getConfig(mIntent, tmpPass);

			if(mConfig == null){
				mNfc.dismissProgressDialog();

				mHandler.obtainMessage(3).sendToTarget();			//	見つからない場合
				return;
			}

			tmpRot = mConfig.getPassword();

			if(tmpRot < 0){
				tmpRot = tmpRot + 0xFFFFFFFFL + 1;
			}

			// A mismatch asks for a password only when all four access flags DI, DS, DT and TM are
			// set; otherwise the read continues and tmpPass is saved as is.
			if(tmpPass != tmpRot){

				ConfigValue.Access access = mConfig.getAccess();
				if (access.DI && access.DS && access.DT && access.TM)
				{
					mNfc.dismissProgressDialog();
					mHandler.obtainMessage(10).sendToTarget();
					return;
				}
			}

			SharedPreferences.Editor editor = mSP.edit();
			editor.putLong(Global.ID_PASSWORD, tmpPass);
			editor.commit();

		}

		// 測定モード

		ConfigValue.MeasuredMode modeSet = mConfig.getmMeasuredMode();

		// Picks the row of Global.gModeCode whose three columns equal the tag's T, H and S. If
		// several rows match, the last one wins; with no match, the mode keeps its initial value.
		for(int i = 0;i < Global.gModeCode.length;i++){

			if((Global.gModeCode[i][0] == modeSet.T)	&&	(Global.gModeCode[i][1] == modeSet.H)	&&	(Global.gModeCode[i][2] == modeSet.S)){
				mWriteData.setMeasureMode(i);
			}
		}

		// 測定時間間隔(min)

		int sence = mConfig.getMeasuredCycle();
		mWriteData.setMeasureSense(sence);

		// 温度上下限値(℃)

		float[] temp = new float[2];
		temp[0] = mConfig.getMaxT();
		temp[1] = mConfig.getMinT();
		mWriteData.setMaxMinTemp(temp);

		// 温度異常値判定回数

		int tempab = mConfig.getUNUSUAL_NUM_T();
		mWriteData.setTempAbFreq(tempab);

		// 温度表示
		ConfigValue.LCDMode lcdmode = mConfig.getLCDMode();
		mWriteData.setTempNotation(lcdmode.FH?1:0);

		// 湿度上下値(%)

		int[] humi = new int[2];
		// The casts cut humidity limits and shock values to int.
		humi[0] = (int) mConfig.getMaxH();
		humi[1] = (int) mConfig.getMinH();
		mWriteData.setMaxMinHumi(humi);

		// 湿度異常値判定回数

		int humiab = mConfig.getUNUSUAL_NUM_H();
		mWriteData.setHumiAbFreq(humiab);

		// 衝撃加速度しきい値(m/s2)

		int thr = (int) mConfig.getThresholdS();
		mWriteData.setShockThres(thr);

		// 衝撃軸別異常判定回数

		int[] shockxyz = new int[3];
		shockxyz[0] = (int) mConfig.getMaxS_X();
		shockxyz[1] = (int) mConfig.getMaxS_Y();
		shockxyz[2] = (int) mConfig.getMaxS_Z();
		mWriteData.setShockXYZ(shockxyz);

		// 衝撃異常値判定回数
		int shockab = mConfig.getUNUSUAL_NUM_S();
		mWriteData.setShockAbFreq(shockab);

		// ロールオーバー
		ConfigValue.FunctionConfig config = mConfig.getmFunctionConfig();
		mWriteData.setRollOver(config.RO);

		// 冷媒モード及びモードLED及び表示点灯

		if(lcdmode.PW == false){
			mWriteData.setLCDDispMode(9);
		}
		else if(lcdmode.PL == true && lcdmode.MD == false){
			mWriteData.setLCDDispMode(8);
		}
		else{
			if(lcdmode.MD == true){
				mWriteData.setLCDDispMode(10);
			}

			if(lcdmode.RG == false && lcdmode.MD == false){

				switch(lcdmode.PM){
				case 0:
					mWriteData.setLCDDispMode(0);		//		モード：0		//		点灯：0
					break;
				case 1:
					mWriteData.setLCDDispMode(3);		//		モード：0		//		点灯：1
					break;
				case 2:
					mWriteData.setLCDDispMode(6);		//		モード：0		//		点灯：2
					break;
				}

			}
			else if(lcdmode.RG == true && lcdmode.MD == false){

				switch(lcdmode.PM){
				case 0:
					mWriteData.setLCDDispMode(2);		//		モード：1		//		点灯：0
					break;
				case 1:
					mWriteData.setLCDDispMode(5);		//		モード：1		//		点灯：1
					break;
				case 2:
					mWriteData.setLCDDispMode(7);		//		モード：1		//		点灯：2
					break;
				}
			}
		}

		//		初期異常値除外

		mWriteData.setInitAbValuExcl(config.AL);

		// オートオフ機能(自動電源OFF)	boolean反転
		mWriteData.setAutoOff(!lcdmode.AT);

		// tmpRot is reused here to carry the tag's user id into the management number.
		tmpRot = mConfig.getUserId();

		// 管理番号

		mWriteData.setManageNum(tmpRot);

		// 電池交換時期

		int batteryY = mConfig.getBatteryYear();
		int batteryM = mConfig.getBatteryMonth();
		int batteryD = mConfig.getBatteryDay();

		// Joined as year/month/day without zero padding, so month 3 and day 7 end in /3/7.
		mWriteData.setBatReplace(String.valueOf(batteryY)+"/"+String.valueOf(batteryM)+"/"+String.valueOf(batteryD));

		//		使用場所ID
		int placeid = mConfig.getPlaceId();		//	使用場所ID取得
		mWriteData.setUsingPlaceNum(placeid);		//	使用場所ID格納、

		// 使用場所
		byte[] place = mNfc.getMemo(mIntent, 3, tmpPass);

		// Every memo read below uses the same password, and a null result ends the read with code
		// 3. Slots used: 3 place, 4 process, 5 date and time, 2 operator, 6 work section, 7
		// remarks.
		if(place == null){
			mNfc.dismissProgressDialog();
			endCheckNFC();
			mHandler.obtainMessage(3).sendToTarget();			//	見つからない場合
		}
		else{
			mWriteData.setUsedPlace(Global.getMemoString(place).trim());


			// 工程名

			byte[] no = mNfc.getMemo(mIntent, 4, tmpPass);

			if(no == null){
				mNfc.dismissProgressDialog();
				endCheckNFC();
				mHandler.obtainMessage(3).sendToTarget();			//	見つからない場合
				return;
			}

			mWriteData.setProcessNum(Global.getMemoString(no).trim());


			// 日時

			byte[] dat = mNfc.getMemo(mIntent, 5, tmpPass);
			if(dat == null){

				mNfc.dismissProgressDialog();
				endCheckNFC();
				mHandler.obtainMessage(3).sendToTarget();			//	見つからない場合
				return;
			}
			Log.d("日時", Global.getMemoString(dat).trim());
			mWriteData.setDaT(Global.getMemoString(dat).trim());

			// オペレータ

			byte[] opename = mNfc.getMemo(mIntent, 2, tmpPass);

			if(opename == null){
				mNfc.dismissProgressDialog();
				endCheckNFC();
				mHandler.obtainMessage(3).sendToTarget();			//	見つからない場合
				return;
			}

			Log.d("オペレータ", Global.getMemoString(opename));
			mWriteData.setOperator(Global.getMemoString(opename).trim());


			//作業課

			byte[] work = mNfc.getMemo(mIntent, 6, tmpPass);

			if(work == null){
				mNfc.dismissProgressDialog();
				endCheckNFC();
				mHandler.obtainMessage(3).sendToTarget();			//	見つからない場合
				return;
			}

			mWriteData.setWorkRe(Global.getMemoString(work).trim());


			// 備考

			byte[] rem = mNfc.getMemo(mIntent, 7, tmpPass);

			if(rem == null){
				mNfc.dismissProgressDialog();
				endCheckNFC();
				mHandler.obtainMessage(3).sendToTarget();			//	見つからない場合
				return;
			}

			mWriteData.setRemarks(Global.getMemoString(rem).trim());

			// Success path: the progress dialog closes before 0 is posted, which saves the entry.
			mNfc.dismissProgressDialog();

			endCheckNFC();
			mHandler.obtainMessage(0).sendToTarget();
		}
	}


	//Intent取得
	@Override
	public void onNewIntent(Intent intent){
		// Tag intents are handled only while an NFC session exists and reports a non-zero state;
		// otherwise the intent is ignored.
		if(mNfc != null){
			if(mNfc.nfcstate != 0){	//NFC ON
				super.onNewIntent(intent);
				mIntent = intent;
				mNfc.dismissDialog();
				mNfc.showProgressDialog(WRITEActivity.this);

				// The read runs off the UI thread; threadFlg, set just after, keeps onResume from
				// replacing mNfc while it runs.
				mThread = new Thread(this);
				mThread.start();

				threadFlg = true;		//多重処理防止のフラグ
				firstFlg = false;		//起動直後後は「0:初回起動ではない」にする
			}
		}
	}


	@Override
	public void onBackPressed(){
		// Back behaves like the home button.
		endCheckNFC();
		finish();
	}

	/**
	 * コンフィグデータ削除
	 */
	protected void deleteConf() {

		// Deletes the checked row's record from the file at mPage plus its row index, then
		// reloads. If the page held only that row, the view steps back one page: with 6 records
		// and mPage 5, deleting record 6 sets mPage to 0.
		int posi;
		for(posi=0; posi < mListViewWrite.getCount(); posi++
				){
			if( ( (WriteData) mListViewWrite.getItemAtPosition(posi)).getListCheck() ){
				break;
			}
		}

		try {
			Global.deleteData(Global.gWriteDataFile, this.getApplicationContext(), mPage+posi);

			if((posi == 0) && (Global.gSettingList.size() == 1)){
				if(mPage - mUnit >= 0){
					mPage = mPage - mUnit;
				}
			}
			Global.gSettingList.clear();
			Global.gSettingList.addAll(Global.readWriteData(Global.gWriteDataFile,mUnit, mPage,this.getApplicationContext()));


		} catch (IOException e) {
			e.printStackTrace();
		}

		// setListView reads the page again, which also refreshes the count, the selection and the
		// arrows.
		setListView();
	}

	protected void endCheckNFC(){

		// Only drops the adapter reference; the session held by mNfc is left as it is.
		if(mAdapter != null){
			mAdapter = null;
		}
	}

	protected void errDialogNFC(){
		//ダイアログ閉じる
		mNfc.dismissProgressDialog();
		mNfc.showLastDialog(this, NFC.REC_FAIL);

		mWriteData = null;
	}


	/**
	 * パスワード異常ダイアログ
	 */
	public void showPasswordErrorDialog(){

		View layout = getLayoutInflater().inflate(R.layout.layout_dialog, null);

		((TextView)((ViewGroup) layout).getChildAt(1)).setText(R.string.dialog_wrong_password);

		new AlertDialog.Builder(this)
		.setCustomTitle(layout)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showPasswordEditDialog();


			}
			}).show();
	}

	/**
	 * パスワード記入ダイアログ
	 */
	public void showPasswordEditDialog(){

		/* カスタムダイアログの設定 */
		final LayoutInflater li = LayoutInflater.from(this);
		View viewLayout = li.inflate(R.layout.logger_id_password_dialog,(LinearLayout)findViewById(R.id.layout_dlg_id_password));
		mEdit = (EditText)viewLayout.findViewById(R.id.edit_dlg_id_password);

		mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Eight hex digits cap the value at 0xFFFFFFFF, so parsing on OK yields at most
		// 4294967295.
		InputFilter[] input = new InputFilter[2];
		input[0] = new InputFilter.LengthFilter(8);
		input[1] = DigitsKeyListener.getInstance("0123456789ABCDEFabcdef");
		mEdit.setFilters(input);
		mEdit.addTextChangedListener(this);

		View layout = getLayoutInflater().inflate(R.layout.layout_dialog, null);

		((TextView)((ViewGroup) layout).getChildAt(1)).setText(R.string.dialog_enter_pass);

		// mBtn is the dialog's OK button, taken after show() so it can stay disabled until text is
		// entered.
		mBtn = new AlertDialog.Builder(this)
		.setCustomTitle(layout)
		.setView(viewLayout)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Parsed as base 16; a new NFC session then waits for the tag, and mFlgPass tells
				// run() to verify and save this value.
				mPass = Long.parseLong(mEdit.getText().toString(),16);	//	入力値を16進数として解釈
				mNfc = new NFC();							//	NFCＢＥＧＩＮ
				mNfc.nfcResume(WRITEActivity.this);
				mNfc.showFirstDialog(WRITEActivity.this);

				mFlgPass =true;								//	パスワード記載あり

			}
			})
			.setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show().getButton(AlertDialog.BUTTON_POSITIVE);

			mBtn.setEnabled(false);

	}

	/*
	 * 設定Activity復帰
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the settings screen returns OK, this screen closes as well.
		if(resultCode == RESULT_OK){
			this.finish();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// OK stays enabled only while the field has at least one character, so the hex parse on OK
		// never sees an empty string.
		if(mEdit.getText().toString().length()> 0){
			mBtn.setEnabled(true);
		}
		else{
			mBtn.setEnabled(false);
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
