/*
 * Reads a sensor tag over NFC and shows its stored settings and pass/fail judgement for the T, H
 * and S readings on one screen. onResume arms an NFC helper, and onNewIntent starts a background
 * thread for each tag that reaches the activity. run() checks the password, reads the
 * configuration and memos, and posts every result to mHandler, which applies it on the main
 * thread. The password dialogs feed an entered hex value back into mPass and mFlgPass, and the
 * next tag read checks that value. Each terminal message pauses the helper and clears mNfc, so a
 * new helper must exist before another tag is accepted.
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
import android.widget.TextView;

import galritix.api.NFC;
import galritix.appli.R;
import galritix.util.ConfigValue;
import galritix.util.Global;

/**
 * Serves as the click listener for the home button, the Runnable for the tag-reading thread, and
 * the TextWatcher that enables or disables the password dialog's OK button.
 */
public class JUDGEActivity extends Activity implements View.OnClickListener,Runnable,TextWatcher{
	private Intent mIntent;
	private NFC mNfc;
	private ImageButton mBtnHome;
	private LinearLayout mLayout;
	private SharedPreferences mSP;
	private ConfigValue mConfig;
    private EditText mEdit;    //ID・パスワード入力エリアを指定
    private AlertDialog mDlg;   //アラートダイアログを指定
    private Button mBtn;   //OKボタンコンポーネント用の変数を指定
	/**
	 * Tag-reading state shared between the UI thread and run(): mIntent holds the last tag intent,
	 * mConfig holds its parsed settings, and mPass and mFlgPass carry a user-entered password into
	 * the next read.
	 */
	private Thread mThread;
	/**
	 * View ids paired index by index with mTextJudge; onCreate fills each array slot from the id
	 * at the same position.
	 */
	private int[] mTextJudgeId = {
		    R.id.text_judge_tag,  
			R.id.text_judge_user_number,
			R.id.text_judge_data_name,
			R.id.text_judge_operator,
			R.id.text_judge_setting_place,
			R.id.text_judge_start,
			R.id.text_judge_end,
			R.id.text_now_t,
			R.id.text_now_h,
			R.id.text_now_s
	};
	private TextView[] 	mTextJudge = new TextView[mTextJudgeId.length];
	private int[] mTextJudgeTId = {
			R.id.text_judge_t_data_value,
			R.id.text_judge_t_max_unusual,
			R.id.text_judge_t_min_unusual,
			R.id.text_judge_t_max,  
			R.id.text_judge_t_min
	};
	private TextView[] 	mTextJudgeT = new TextView[mTextJudgeTId.length];
	private int[] mTextJudgeHId = {
			R.id.text_judge_h_data_value,
			R.id.text_judge_h_max_unusual,
			R.id.text_judge_h_min_unusual,
			R.id.text_judge_h_max,  
			R.id.text_judge_h_min
	};
	private TextView[] 	mTextJudgeH = new TextView[mTextJudgeHId.length];
	private int[] mTextJudgeSId = {
			R.id.text_judge_s_data_value,
			R.id.text_judge_s_max_unusual,
			R.id.text_judge_s_min_unusual,
			R.id.text_judge_s_max,  
			R.id.text_judge_s_min
	};
	private TextView[] 	mTextJudgeS = new TextView[mTextJudgeSId.length];
	/**
	 * firstShowFlg makes onResume show the first NFC dialog only once. threadFlg turns true after
	 * the first tag starts a read, and from then on onResume stops creating a new helper.
	 */
	private boolean firstShowFlg = false;
	private long 	mPass = 0;
	private boolean mFlgPass = false;
	private boolean threadFlg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		int cnt;
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_judge2);
		for(cnt=0;cnt<mTextJudgeId.length;cnt++){
			mTextJudge[cnt]=(TextView)findViewById(mTextJudgeId[cnt]);
		}
		for(cnt=0;cnt<mTextJudgeTId.length;cnt++){
			mTextJudgeT[cnt]=(TextView)findViewById(mTextJudgeTId[cnt]);
		}
		for(cnt=0;cnt<mTextJudgeHId.length;cnt++){
			mTextJudgeH[cnt]=(TextView)findViewById(mTextJudgeHId[cnt]);
		}
		for(cnt=0;cnt<mTextJudgeSId.length;cnt++){
			mTextJudgeS[cnt]=(TextView)findViewById(mTextJudgeSId[cnt]);
		}
		mBtnHome = (ImageButton)findViewById(R.id.btn_judge_home);
		mBtnHome.setOnClickListener(this);
		mLayout=(LinearLayout)findViewById(R.id.read_judge_nowLayout);
		((LinearLayout)findViewById(R.id.layout_judge_bottom)).setVisibility(View.INVISIBLE);
		((LinearLayout)findViewById(R.id.layout_jude_visibility)).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();

		mSP = getSharedPreferences(Global.TITLE_ACTIVITY,MODE_PRIVATE);
		Log.d("READActivity", "onResume");
		// Before any tag has been read, each resume creates and resumes a new helper. After that,
		// the helper is created again only by the dialog buttons.
		if(threadFlg != true){
			mNfc = new NFC();
			mNfc.nfcResume(this);
		}
		// Depends on mNfc having been set by the block above on the first resume.
		if(!firstShowFlg) {
			mNfc.showFirstDialog(this);
			firstShowFlg = true;
		}
	}
	@Override
	public void onPause() {
		super.onPause();

		Log.d("READActivity", "onPause");
	}
	/**
	 * Shown when a read fails (message 3). Its OK button builds and resumes a new helper, because
	 * the handler has already paused mNfc and set it to null.
	 */
	private void showErrorDialog(){
		View view = getLayoutInflater().inflate(R.layout.layout_dialog, null);
		TextView tv = (TextView)((ViewGroup)view).getChildAt(1);
		tv.setText(R.string.dialog_comm_error);
		mDlg = new AlertDialog.Builder(JUDGEActivity.this).setCustomTitle(view).setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				mDlg.dismiss();
				mNfc = new NFC();
				mNfc.nfcResume(JUDGEActivity.this);
				mNfc.showFirstDialog(JUDGEActivity.this);
			}
		}).show();
	}

	/**
	 * Runs on the thread started by onNewIntent, so every view change goes through mHandler as a
	 * message. Any failure dismisses the progress dialog, posts one terminal code (3 for no data
	 * from the tag, 4 for no records, 6 for a wrong entered password, 10 for a password prompt)
	 * and returns. A full read ends with code 0.
	 */
	@Override
	public void run(){
		long successPass;
		// Branch taken after the user typed a password. The entered value must equal the tag's
		// stored password, and on a match it is saved to preferences for later reads.
		if(mFlgPass) {
			mConfig = mNfc.getConfig(mIntent, mPass);
			if(mConfig == null) {
				mNfc.dismissProgressDialog();
				mHandler.obtainMessage(3).sendToTarget();
				return;
			}
			if((mConfig.getDataNum_TH() == 0) && (mConfig.getDataNum_S() == 0)){
				mNfc.dismissProgressDialog();
				mHandler.obtainMessage(4).sendToTarget();
				return;
			}
			long chk = mConfig.getPassword();
			// Treats a negative value as an unsigned 32-bit number so it can be compared with the
			// non-negative hex entry, for example -1 becomes 4294967295 (0xFFFFFFFF).
			if(chk < 0)
				chk += 0xffffffffL + 1;
			if(mPass == chk) {
				mFlgPass = false;
				SharedPreferences.Editor editor = mSP.edit();
				editor.putLong(Global.ID_PASSWORD, mPass);
				editor.commit();
				successPass = mPass;
			}else{
				mNfc.dismissProgressDialog();
				mHandler.obtainMessage(6).sendToTarget();
				return;
			}
		} else {
			// Without a fresh entry, the last saved password is used, or 0 if none has been saved.
			long pass = mSP.getLong(Global.ID_PASSWORD, 0);
			mConfig = mNfc.getConfig(mIntent, pass);
			if(mConfig == null) {
				mNfc.dismissProgressDialog();
				mHandler.obtainMessage(3).sendToTarget();
				return;
			}
			if((mConfig.getDataNum_TH() == 0) && (mConfig.getDataNum_S() == 0)){
				mNfc.dismissProgressDialog();
				mHandler.obtainMessage(4).sendToTarget();
				return;
			}
			long chk = mConfig.getPassword();
			if(chk < 0)
				chk += 0xffffffffL + 1;
			// A mismatch blocks the read only when all four access flags are set. Otherwise the
			// read goes on with the saved value, and that value is stored again.
			if(pass != chk) {
				ConfigValue.Access access = mConfig.getAccess();
				if(access.DI && access.DS && access.DT && access.TM) {
					mNfc.dismissProgressDialog();
					mHandler.obtainMessage(10).sendToTarget();
					return;
				}
			}
			SharedPreferences.Editor editor = mSP.edit();
			editor.putLong(Global.ID_PASSWORD, pass);
			editor.commit();
			successPass = pass;
		}

		// Reveals the result area before the individual fields arrive.
		mHandler.obtainMessage(20).sendToTarget();
		String strId = mNfc.getSerialID(mIntent);
		mHandler.obtainMessage(1, R.id.text_judge_tag ,0,strId).sendToTarget();
		long userId = mConfig.getUserId();
		if(userId < 0)
			userId += 0xffffffffL + 1;
		// For example, a userId of -1 is widened to 4294967295, which prints as "ffffffff".
		String str = Long.toHexString(userId);
		mHandler.obtainMessage(1, R.id.text_judge_user_number,0,str).sendToTarget();
		
		// Memo slots 1, 2 and 3 give the data name, operator and place. A null result from any
		// slot aborts the read as a failure.
		byte[] dataName = mNfc.getMemo(mIntent, 1,successPass);
		if(dataName == null) {
			mNfc.dismissProgressDialog();
			mHandler.obtainMessage(3).sendToTarget();
			return;
		}
		String getDataNameStr = Global.getMemoString(dataName);
		mHandler.obtainMessage(1, R.id.text_judge_data_name,0,getDataNameStr).sendToTarget();

		byte[] opeName = mNfc.getMemo(mIntent, 2,successPass);
		if(opeName == null) {
			mNfc.dismissProgressDialog();
			mHandler.obtainMessage(3).sendToTarget();
			return;
		}
		String getOpeNameStr = Global.getMemoString(opeName);
		mHandler.obtainMessage(1, R.id.text_judge_operator,0,getOpeNameStr).sendToTarget();
		
		byte[] placeName = mNfc.getMemo(mIntent, 3,successPass);
		if(placeName == null) {
			mNfc.dismissProgressDialog();
			mHandler.obtainMessage(3).sendToTarget();
			return;
		}
		String getPlaceNameStr = Global.getMemoString(placeName);
		mHandler.obtainMessage(1, R.id.text_judge_setting_place,0,getPlaceNameStr).sendToTarget();

		int startYear = mConfig.getStartYear();
		int startMonth = mConfig.getStartMonth();
		int startDay = mConfig.getStartDay();
		int startHour = mConfig.getStartHour();
		int startMin = mConfig.getStartMinute();
		Log.d("開始時刻",startYear+"/"+startMonth+"/"+startDay+" "+startHour+":"+startMin);
		// Pads month, day, hour and minute to two digits, so 2024, 3, 5, 9, 7 shows as "2024/03/05
		// 09:07".
		mHandler.obtainMessage(1, R.id.text_judge_start,0,
				String.valueOf(startYear)+"/"+
				String.format("%1$02d", startMonth)+"/"+
				String.format("%1$02d", startDay)+" "+
				String.format("%1$02d", startHour)+":"+
				String.format("%1$02d", startMin)).sendToTarget();

		int endYear = mConfig.getEndYear();
		int endMonth = mConfig.getEndMonth();
		int endDay = mConfig.getEndDay();
		int endHour = mConfig.getEndHour();
		int endMin = mConfig.getEndMinute();
		
		mHandler.obtainMessage(1, R.id.text_judge_end,0,
				String.format("%1$02d", endYear)+"/"+
				String.format("%1$02d", endMonth)+"/"+
				String.format("%1$02d", endDay)+" "+
				String.format("%1$02d", endHour)+":"+
				String.format("%1$02d", endMin)).sendToTarget();
		
		// In message 5, arg1 is the image view and arg2 is the state passed to
		// Global.setJudgeImageData: 0 for NG, 1 for OK and 2 for MASK. Temperature is always
		// judged, from its high and low flags.
		if((mConfig.getmErrorFlags().THF == true) || (mConfig.getmErrorFlags().TLF == true)){
			mHandler.obtainMessage(5,R.id.image_judge_t_j,0,"NG").sendToTarget();
		}else{
			mHandler.obtainMessage(5,R.id.image_judge_t_j,1,"OK").sendToTarget();
		}
		
		// Humidity is judged only when the device has that ability and the mode measures it.
		// Otherwise it shows MASK, and its text fields below are blanked.
		if(mConfig.getAbility1().H && mConfig.getmMeasuredMode().H){
			if((mConfig.getmErrorFlags().HHF == true) || (mConfig.getmErrorFlags().HLF == true)){
				mHandler.obtainMessage(5,R.id.image_judge_h_j,0,"NG").sendToTarget();
			}else{
				mHandler.obtainMessage(5,R.id.image_judge_h_j,1,"OK").sendToTarget();
			}
		}else{
				mHandler.obtainMessage(5,R.id.image_judge_h_j,2,"MASK").sendToTarget();
		}

		if(mConfig.getAbility1().S && mConfig.getmMeasuredMode().S){
			// Shock is NG if any of the X, Y or Z high flags is set. It has no low flag.
			if((mConfig.getmErrorFlags().XHF == true) || (mConfig.getmErrorFlags().YHF == true) || (mConfig.getmErrorFlags().ZHF == true)){
				mHandler.obtainMessage(5,R.id.image_judge_s_j,0,"NG").sendToTarget();
			}else{
				mHandler.obtainMessage(5,R.id.image_judge_s_j,1,"OK").sendToTarget();
			}
		}else{
			mHandler.obtainMessage(5,R.id.image_judge_s_j,2,"MASK").sendToTarget();
		}
		
		String ken = getResources().getString(R.string.common_ken);
		int dataTH = mConfig.getDataNum_TH();
		int dataS  = mConfig.getDataNum_S();
		mHandler.obtainMessage(1,R.id.text_judge_t_data_value,0,String.valueOf(dataTH)+ken).sendToTarget();
		if(mConfig.getAbility1().H && mConfig.getmMeasuredMode().H){
			mHandler.obtainMessage(1,R.id.text_judge_h_data_value,0,String.valueOf(dataTH)+ken).sendToTarget();
		}else{
			mHandler.obtainMessage(1,R.id.text_judge_h_data_value,0,"").sendToTarget();
		}
		if(mConfig.getAbility1().S && mConfig.getmMeasuredMode().S){
			mHandler.obtainMessage(1,R.id.text_judge_s_data_value,0,String.valueOf(dataS)+ken).sendToTarget();
		}else{
			mHandler.obtainMessage(1,R.id.text_judge_s_data_value,0,"").sendToTarget();
		}
		
		int maxUnusualT = mConfig.getMAXUNUSUAL_T();
		int maxUnusualH = mConfig.getMAXUNUSUAL_H();
		int maxUnusualS = 0;
		int maxUnusualSX = mConfig.getMAXUNUSUAL_S_X();
		int maxUnusualSY = mConfig.getMAXUNUSUAL_S_Y();
		int maxUnusualSZ = mConfig.getMAXUNUSUAL_S_Z();
		// Picks the largest of the three axes, with ties going to the earlier axis. For X=3, Y=7,
		// Z=5 the first test fails and the second picks 7. When all three are equal, X is taken.
		if((maxUnusualSX >= maxUnusualSY) && (maxUnusualSX >= maxUnusualSZ)){
			maxUnusualS = maxUnusualSX;
		}else if((maxUnusualSY >= maxUnusualSZ) && (maxUnusualSY >= maxUnusualSX)){
			maxUnusualS = maxUnusualSY;
		}else if((maxUnusualSZ >= maxUnusualSX) && (maxUnusualSZ >= maxUnusualSY)){
			maxUnusualS = maxUnusualSZ;
		}
		String kai = getResources().getString(R.string.common_kai);
		mHandler.obtainMessage(1,R.id.text_judge_t_max_unusual,0,String.valueOf(maxUnusualT)+kai).sendToTarget();
		if(mConfig.getAbility1().H && mConfig.getmMeasuredMode().H){
			mHandler.obtainMessage(1,R.id.text_judge_h_max_unusual,0,String.valueOf(maxUnusualH)+kai).sendToTarget();
		}else{
			mHandler.obtainMessage(1,R.id.text_judge_h_max_unusual,0,"").sendToTarget();
		}
		if(mConfig.getAbility1().S && mConfig.getmMeasuredMode().S){
			mHandler.obtainMessage(1,R.id.text_judge_s_max_unusual,0,String.valueOf(maxUnusualS)+kai).sendToTarget();
		}else{
			mHandler.obtainMessage(1,R.id.text_judge_s_max_unusual,0,"").sendToTarget();
		}

		int minUnusualT = mConfig.getMINUNUSUAL_T();
		int minUnusualH = mConfig.getMINUNUSUAL_H();
		String hyphen = getResources().getString(R.string.common_hyphen);
		mHandler.obtainMessage(1,R.id.text_judge_t_min_unusual,0,String.valueOf(minUnusualT)+kai).sendToTarget();
		
		if(mConfig.getAbility1().H && mConfig.getmMeasuredMode().H){
			mHandler.obtainMessage(1,R.id.text_judge_h_min_unusual,0,String.valueOf(minUnusualH)+kai).sendToTarget();
		}else{
			mHandler.obtainMessage(1,R.id.text_judge_h_min_unusual,0,"").sendToTarget();
		}
		if(mConfig.getAbility1().S && mConfig.getmMeasuredMode().S){
			// Shock has no minimum count, so a hyphen fills the field whenever shock is active.
			mHandler.obtainMessage(1,R.id.text_judge_s_min_unusual,0,hyphen).sendToTarget();
		}else{
			mHandler.obtainMessage(1,R.id.text_judge_s_min_unusual,0,"").sendToTarget();
		}
		
		// The temperature limit is a float and prints with a decimal point (for example "25.0"),
		// while the humidity and shock limits are ints.
		float maxT = mConfig.getMAXVALUE_T();
		int maxH = mConfig.getMAXVALUE_H();
		int maxSX = mConfig.getMAXVALUE_S_X();
		int maxSY = mConfig.getMAXVALUE_S_Y();
		int maxSZ = mConfig.getMAXVALUE_S_Z();
		int maxS = 0;
		// The same largest-axis choice as for the counts above, applied to the maximum values.
		if((maxSX >= maxSY) && (maxSX >= maxSZ)){
			maxS = maxSX;
		}else if((maxSY >= maxSZ) && (maxSY >= maxSX)){
			maxS = maxSY;
		}else if((maxSZ >= maxSX) && (maxSZ >= maxSY)){
			maxS = maxSZ;
		}
		String _do = getResources().getString(R.string.common_do);
		String percent = getResources().getString(R.string.common_percent);
		String gravity = getResources().getString(R.string.common_gravity);
		mHandler.obtainMessage(1,R.id.text_judge_t_max,0,String.valueOf(maxT)+_do).sendToTarget();
		if(mConfig.getAbility1().H && mConfig.getmMeasuredMode().H){
			mHandler.obtainMessage(1,R.id.text_judge_h_max,0,String.valueOf(maxH)+percent).sendToTarget();
		}else{
			mHandler.obtainMessage(1,R.id.text_judge_h_max,0,"").sendToTarget();
		}
		if(mConfig.getAbility1().S && mConfig.getmMeasuredMode().S){
			mHandler.obtainMessage(1,R.id.text_judge_s_max,0,String.valueOf(maxS)+gravity).sendToTarget();
		}else{
			mHandler.obtainMessage(1,R.id.text_judge_s_max,0,"").sendToTarget();
		}
		
		float minT = mConfig.getMINVALUE_T();
		int minH = mConfig.getMINVALUE_H();
		mHandler.obtainMessage(1,R.id.text_judge_t_min,0,String.valueOf(minT)+_do).sendToTarget();
		if(mConfig.getAbility1().H && mConfig.getmMeasuredMode().H){
			mHandler.obtainMessage(1,R.id.text_judge_h_min,0,String.valueOf(minH)+percent).sendToTarget();
		}else{
			mHandler.obtainMessage(1,R.id.text_judge_h_min,0,"").sendToTarget();
		}
		if(mConfig.getAbility1().S && mConfig.getmMeasuredMode().S){
			mHandler.obtainMessage(1,R.id.text_judge_s_min,0,hyphen).sendToTarget();
		}else{
			mHandler.obtainMessage(1,R.id.text_judge_s_min,0,"").sendToTarget();
		}
		
		// The progress dialog is dismissed before the success message, matching every failure
		// path.
		mNfc.dismissProgressDialog();
		mHandler.obtainMessage(0).sendToTarget();
	}
	
	/**
	 * Created as a field, so it is bound to the thread that builds the activity. That is the main
	 * thread, which lets run() post UI work safely. Codes 0, 3, 4, 6 and 10 end a read: each
	 * pauses the helper and sets mNfc to null, so onNewIntent ignores tags until something creates
	 * a new helper.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0://読み取り完了
					mNfc.showLastDialog(JUDGEActivity.this, NFC.REC_SUCCESS);
					mNfc.nfcPause(JUDGEActivity.this);
					mNfc = null;
					break;
				case 4://データなし
					mNfc.showLastDialog(JUDGEActivity.this, NFC.REC_NO_DATA);
					((LinearLayout)findViewById(R.id.layout_jude_visibility)).setVisibility(View.INVISIBLE);
					mNfc.nfcPause(JUDGEActivity.this);
					mNfc = null;
					break;
				case 3://タイムアウト
					showErrorDialog();
					((LinearLayout)findViewById(R.id.layout_jude_visibility)).setVisibility(View.INVISIBLE);
					mNfc.nfcPause(JUDGEActivity.this);
					mNfc = null;
					break;
				case 5://判定画像
					Global.setJudgeImageData(msg.arg1, msg.arg2, mLayout);
					break;
				case 1://テキスト表示
					setTextData((String) msg.obj,msg.arg1);
					break;
				case 2:
					setTextVisibility(msg.arg1);
					break;
				case 20:
					((LinearLayout)findViewById(R.id.layout_jude_visibility)).setVisibility(View.VISIBLE);
					break;
				case 6://パスワード不一致
					showPasswordErrorDialog();
					mNfc.nfcPause(JUDGEActivity.this);
					mNfc = null;
					break;
				case 10://パスワード入力
					showPasswordEditDialog();
					mNfc.nfcPause(JUDGEActivity.this);
					mNfc = null;
					break;
			}
		}
	};

	/**
	 * Looks the view up by id on each call, so any TextView id in the layout can be the target.
	 */
	private void setTextData(String str,int id){
		TextView tv=(TextView)findViewById(id);
		tv.setText(str);
	}
	private void setTextVisibility(int id){
		TextView tv=(TextView)findViewById(id);
		tv.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onNewIntent(Intent intent) 
	{
		// Drops tags that arrive while no helper exists or the helper reports state 0, for example
		// after a read has finished and before a dialog button re-arms it.
		if((mNfc == null) || (mNfc.nfcstate == 0)) {
			return;
		}
		super.onNewIntent(intent);
		// Saved for run(), which reads the tag from this intent on the new thread.
		mIntent = intent;

		mNfc.dismissDialog();		

		mNfc.showProgressDialog(this);
		mThread = new Thread(this);
		mThread.start();

		threadFlg = true;
	}
	/**
	 * Shown for message 6. OK leads straight back to the password entry dialog, so the user can
	 * retry.
	 */
	public void showPasswordErrorDialog() {
		View view = getLayoutInflater().inflate(R.layout.layout_dialog, null);
		TextView tv = (TextView)((ViewGroup)view).getChildAt(1);
		tv.setText(R.string.dialog_wrong_password);

		new AlertDialog.Builder(this).setCustomTitle(view).setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				showPasswordEditDialog();
			}
		}).show();
	}

	/**
	 * mBtn holds the OK button returned by show(). It starts disabled, and afterTextChanged
	 * enables it once the field has text. Cancel closes the activity.
	 */
	public void showPasswordEditDialog() {
		LayoutInflater li = LayoutInflater.from(this);  //inflate準備 
		View layout = li.inflate(R.layout.logger_id_password_dialog, (LinearLayout) findViewById(R.id.layout_dlg_id_password));

		mEdit = (EditText)layout.findViewById(R.id.edit_dlg_id_password);  //IDeditへの参照イニシャライズ
		mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Caps the entry at 8 hex digits, which keeps the value within 32 bits.
		InputFilter[] input = { new InputFilter.LengthFilter(8), DigitsKeyListener.getInstance("0123456789ABCDEFabcdef") };  //パスワード文字数制限
		mEdit.setFilters(input);
		mEdit.addTextChangedListener(this);
		View view = getLayoutInflater().inflate(R.layout.layout_dialog, null);
		TextView tv = (TextView)((ViewGroup)view).getChildAt(1);
		tv.setText(R.string.dialog_enter_pass);

		mBtn = new AlertDialog.Builder(this).setCustomTitle(view).setView(layout).setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// The field takes only hex digits, at most 8, read as hexadecimal, so
				// "12345678" gives 0x12345678 = 305419896. OK stays disabled while the field is
				// empty, so the string is never empty here.
				mPass = Long.parseLong(mEdit.getText().toString(),16);
				// Arms a new helper and sets mFlgPass, so the next tag read checks mPass instead
				// of the saved password.
				mNfc = new NFC();
				mNfc.nfcResume(JUDGEActivity.this);
				mNfc.showFirstDialog(JUDGEActivity.this);
				mFlgPass = true;
			}
		}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		}).show().getButton(DialogInterface.BUTTON_POSITIVE);
		mBtn.setEnabled(false);
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
			case R.id.btn_judge_home:
				finish();
				break;
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
        // Keeps OK disabled whenever the field is empty, which is what lets the OK handler parse
        // the text without checking it.
        if(mEdit.getText().toString().length() <= 0) {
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
}
