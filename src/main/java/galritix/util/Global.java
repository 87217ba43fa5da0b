/*
 * Static helpers shared by the app's activities, in three groups. The first turns a ReadData into
 * a Shift_JIS ".log" file under "watchlog" on external storage: a checksummed header line, one
 * line per reading, then an "E" trailer. The second mails that file over SMTP using the first
 * Google account on the device. The third stores ReadData, WriteData and MailData records in
 * private files as an offset table followed by serialized objects. makeCSV does its work on a
 * worker thread and hands results to the UI thread by setting the static m* fields and then
 * posting a code to mHandler. When the log file name is already taken, the worker waits on
 * procwaitflg until the name dialog confirms a new one.
 */
package galritix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import galritix.activity.READActivity;
import galritix.activity.VIEWActivity;
import galritix.appli.R;

public class Global {

	/** 測定される温度・湿度・衝撃の読み出しデーターのトータルのバイト数 */
	public static int gReadDataLength = 272000;

	/**
	 * Names of the record files in the app's private files directory; judgeMailAdressResgist and
	 * judgeWriteDataRegist look for the first two in Context.fileList().
	 */
	public static String gMailAdressFile      = "mail";
	public static String gWriteDataFile       = "write";
	public static String gReadDataFile        = "read";

	/** color */
	public static String gColorRed            = "#ff0000";
	public static String gColorBlack               = "#000000";
	public static String gBackGroud                = "#333333";
	public static String gColorWhite  ="#ffffff";


	public static boolean gFirstBootFlag     = false;  //初回起動か再起動か
	public static final int gPpreferenceInit   = 0;    //SharedPreferences 初回起動
	public static final int gPpreferenceBooted = 1;    //SharedPreferences 起動済み

	/** RAF size */
	public static final int gRafSaveSize = 300;
	/**
	 * Record file layout: the first gRafRegistTableSize longs (600) form a table of gRafSaveSize
	 * entries (300) of gRafUnitSize bytes (16), each an offset long then a length long. Record
	 * bytes start at gRafTableSize = 300 × 16 = 4800, so any entry whose offset is below 4800,
	 * such as a zeroed one, counts as empty.
	 */
	public static final int gRafRegistTableSize = 600;
	public static final int gRafUnitSize = 16;
	public static final long gRafTableSize = (gRafSaveSize * gRafUnitSize);

	/**
	 * Index 0 is the off image and index 1 the on image; getRadioBtnId and getCheckBtnId pick by
	 * their boolean.
	 */
	public static final int []gRadioBtnId = {R.drawable.radiooff, R.drawable.radioon};
	public static final int []gCheckBtnId = {R.drawable.checkoff, R.drawable.checkon};
	/**
	 * One row per measure mode 0 to 3, in the same order as gModeName; the columns say whether
	 * temperature, humidity and shock are measured, so mode 2 is temperature and shock.
	 */
	public static boolean [][]gModeCode = {
		{true,  false, false},
		{true,  true,  false},
		{true,  false, true},
		{true,  true,  true},
		};
	/**
	 * Rows are temperature, humidity and shock; the column index (setJudgeImageData's judge) picks
	 * the ng, ok or mask image.
	 */
	public static int [][]gImageJudgeTHSId = {
	{R.drawable.ondo_judge_ng, R.drawable.ondo_judge_ok, R.drawable.ondo_judge_mask},
	{R.drawable.shitsudo_judge_ng, R.drawable.shitsudo_judge_ok, R.drawable.shitsudo_judge_mask},
	{R.drawable.shougeki_judge_ng, R.drawable.shougeki_judge_ok, R.drawable.shougeki_judge_mask},
	};

	/**
	 * Indexed by measure mode, matching the cases storageComparison and setData branch on.
	 */
	public static final String []gModeName = {"温度", "温度湿度", "温度衝撃", "温度湿度衝撃"};

	public static final String []gLcdMode = {
		"現在温度","最小温度","最大温度",
		"現在湿度","最小湿度","最大湿度",
		"現在衝撃","最大衝撃",
		"使用場所番号","ブランク","全ての表示"
		};

	public static final String []gDeleteMode = {"削除","全削除"};

	/**
	 * Default setting values as strings, in a fixed field order; gInitReading reuses the first 27
	 * of these 29 entries.
	 */
	public static final String []gInitSetting = {
		"0", "1", "30", "10", "1", "0", "60", "10", "1", "15", "60", "60", "60", "1",
		"false", "0", "true", "false", "00000001", "2000/1/1", "1", "ＴＯＫＹＯ", "第１工程", "２０１４／１／１",
		"物流担当者", "合格", "特になし", "", "false"};

	public static final String ID_CHECK_PASSWORD = "IdCheckPassword";
	public static final String ID_PASSWORD       = "IdKeyPass";
	public static final String TITLE_ACTIVITY    = "TitleActivity";


	/**
	 * Default reading record: indices 0 to 26 of gInitSetting (not the last two), followed by
	 * reading-specific defaults such as the start and end time strings.
	 */
	public static final String []gInitReading = {
		gInitSetting[0], gInitSetting[1], gInitSetting[2], gInitSetting[3],
		gInitSetting[4], gInitSetting[5], gInitSetting[6], gInitSetting[7],
		gInitSetting[8], gInitSetting[9], gInitSetting[10],gInitSetting[11],
		gInitSetting[12],gInitSetting[13],gInitSetting[14],gInitSetting[15],
		gInitSetting[16],gInitSetting[17],gInitSetting[18],gInitSetting[19],
		gInitSetting[20],gInitSetting[21],gInitSetting[22],gInitSetting[23],
		gInitSetting[24],gInitSetting[25],gInitSetting[26],
		"TEST", "0000000000000000", "2000/1/1 0:00", "2000/1/2 0:00",
		"0", "0.0", "0.0",
		"0", "0", "0",
		"0", "0", "0",
		"0", "0", "0",
		"0.0", "0.0", "100", "100",
		"0", "0", "0",
		"0", "0", "0",
		"false", "false"
		};

	/**
	 * Holds the log file name while the name dialog is open: the worker stores the taken name, and
	 * the dialog's OK stores the user's new base name without extension.
	 */
	private static String filepath;
	/**
	 * Volatile so the worker's wait loop sees the write made on the UI thread; 0 means waiting, 1
	 * means the name was confirmed, and the worker sets it back to 0.
	 */
	private static volatile int procwaitflg = 0;
	/**
	 * mSPview is opened on the preferences named after READActivity and mSPread on those named
	 * after VIEWActivity; makeCSV reads "passwordString" from them, and the wrong-password dialog
	 * clears both.
	 */
	public static SharedPreferences mSPview;
	public static SharedPreferences mSPread;
	public static ArrayList<WriteData> gSettingList;

	/**
	 * Hand-off fields written by the worker thread just before it posts to mHandler; the handler
	 * reads them on its own thread and nulls most of them once the message is handled.
	 */
	private static File mFile = null;
	private static ReadData mReadData = null;
	private static Context mContext = null;
	private static String mFileName = null;
	private static ArrayList<String> mArray = null;
	private static Session mSession = null;
	private static Transport mTransport = null;
	private static ProgressDialog mPdlg = null;


	/**
	 * The no-argument Handler binds to the looper of the thread that first initializes Global, so
	 * that thread needs a looper, and every dialog below is shown from it.
	 */
	private static final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message codes: 0 sends the mail, 1 means the address file is missing or empty, 2
			// means no address is registered, 3 means authentication failed, 4 switches the
			// progress text, 5 means sending failed, and 7 asks for a new file name.
			switch (msg.what) {
			case 0:

				// Runs the SMTP send on the handler's thread; autoMailSend relaxes StrictMode
				// itself so the network call is allowed there.
				autoMailSend(mFile, mReadData, mFileName, mArray, mSession, mTransport, mContext);
				mFile = null;
				mReadData = null;
				mContext = null;
				mFileName = null;
				mPdlg = null;
				break;
			case 1:

				showAddressDialog(mContext, mContext.getString(R.string.dialog_not_setting_address));
				mFile = null;
				mReadData = null;
				mContext = null;
				mFileName = null;
				mPdlg = null;
				break;
			case 2:

				showAddressDialog(mContext, mContext.getString(R.string.dialog_not_select_address));
				mFile = null;
				mReadData = null;
				mContext = null;
				mFileName = null;
				mPdlg = null;
				break;
			case 3:

				showFailedPasswordDialog(mContext);
				mFile = null;
				mReadData = null;
				mContext = null;
				mFileName = null;
				mPdlg = null;
				break;
			case 4:

				// Code 4 only changes the progress text and leaves the other hand-off fields set,
				// because code 0 follows for the same send.
				mPdlg.setMessage(mContext.getString(R.string.dialog_send_mail));
				mPdlg = null;
				break;
			case 5:

				showSendDialog(mContext,false);
				mFile = null;
				mReadData = null;
				mContext = null;
				mFileName = null;
				mPdlg = null;
				break;
			case 7:

				// Fields are kept here because the worker goes on writing the file once the name
				// is confirmed.
				showFileNameDialog(mContext);
				break;
			default:
				break;
			}
		}
	};


	public Global() {
		// Only creating an instance allocates gSettingList; the static methods never do.
		gSettingList = new ArrayList<WriteData>();
	}

	/**
	 * メールリスト登録されてるかどうかを判定する
	 */
	public static int judgeMailAdressResgist(Context con){

		// Returns 1 when no "mail" file exists, 2 when it has no records, 3 when records exist but
		// none is registered, and 0 when at least one is registered.
		String []res = con.fileList();


		if(Arrays.asList(res).contains(gMailAdressFile) == false){
			return 1;
		}

		else{

			ArrayList<MailData> tmp = new ArrayList<MailData>();
			tmp.clear();
			try{
				// A read failure is only printed, so an unreadable file leaves the list empty and
				// yields 2.
				tmp.addAll(readAllMailData(gMailAdressFile, con));
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			int use = 0 , cnt = 0;
			int size = tmp.size();

			if(size > 0){
				// Counts entries whose registered flag is set; any count above zero gives 0.
				for (cnt = 0; cnt < size; cnt++ ){
					if(tmp.get(cnt).getRegist() == false){
					}
					else{
						use ++;
					}
				}
				if(use == 0){
					return 3;
				}
			}
			else{
				return 2;
			}
		}
		return 0;
	}

	public static boolean judgeWriteDataRegist(Context con){

		String []res = con.fileList();


		// Only checks that the "write" file exists; an empty or zeroed table still returns true.
		if(Arrays.asList(res).contains(gWriteDataFile) == false){
			return false;
		}

		else{
			return true;
		}
	}

	/**
	 * Turns each char into the hex of its code point: two or more digits when flg is true, four or
	 * more when false. For example "é" gives "E9" or "00E9". With flg false, every BMP char gives
	 * exactly four digits, which callers index in steps of four.
	 */
	public static String convertToUnicode(String original, boolean flg){
		StringBuilder sb = new StringBuilder();

		if(flg == true){
			for (int i = 0; i < original.length(); i++) {
				sb.append(String.format("%02X", Character.codePointAt(original, i)));
			}
		}else{
			for (int i = 0; i < original.length(); i++) {
				sb.append(String.format("%04X", Character.codePointAt(original, i)));
			}
		}

		String unicode = sb.toString();
		return unicode;
	}

	public static String convertToOriginal(String unicode){

		String [] codeStrs = unicode.split("\\\\u");
		int [] codePoints = new int [codeStrs.length - 1];

		for(int i = 0; i < codePoints.length; i++){
			codePoints[i] = Integer.parseInt(codeStrs[i + 1], 16);
		}

		String encodedText = new String(codePoints, 0, codePoints.length);

		return encodedText;
	}

	public static void makeCSV(final ReadData readData, final Context context){

		// Codes 1 and 2 share the "address not set" message and code 3 gives "address not
		// selected"; the message is posted rather than shown directly, so it reaches the handler's
		// thread.
		if(judgeMailAdressResgist(context) == 1
				|| judgeMailAdressResgist(context) == 2){

			mContext = context;
			mHandler.obtainMessage(1).sendToTarget();
		}

		else if(judgeMailAdressResgist(context) == 3){

			mContext = context;
			mHandler.obtainMessage(2).sendToTarget();
		}
		else{

			// Not cancelable, so the user cannot leave while the password is being verified; each
			// exit path of the worker dismisses it.
			final ProgressDialog pdlg = new ProgressDialog(context);
			pdlg.setMessage(context.getString(R.string.dialog_pass_verfication));
			pdlg.setCancelable(false);
			pdlg.show();

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					File file = null;
					ArrayList<String> array = new ArrayList<String>();
					// Collects the names of Google accounts; the first one is both the SMTP login
					// and the From address in autoMailSend.
					AccountManager am = AccountManager.get(context);
					Account[] accounts = am.getAccounts();
					for (Account account : accounts) {
						if (account.type.equals("com.google")) {
							array.add(account.name);
						}
					}
					// SMTP over port 587 with authentication and STARTTLS.
					Properties pro = new Properties();
					pro.put("mail.smtp.host", "smtp.gmail.com");
					pro.put("mail.host", "smtp.gmail.com");
					pro.put("mail.smtp.port", "587");
					pro.put("mail.smtp.auth", "true");
					pro.put("mail.smtp.starttls.enable", "true");
					// getDefaultInstance returns one shared session, so properties from the first
					// call stay in effect for later calls.
					Session session = Session.getDefaultInstance(pro);
					session.setDebug(false);
					Transport transport = null;

					try {
						transport = session.getTransport("smtp");

						// showPasswordDialog stores the password in one of these two preference
						// files depending on the calling activity; the READActivity-named file is
						// checked first.
						mSPview = context.getSharedPreferences(READActivity.class.getSimpleName(), Activity.MODE_PRIVATE);
						mSPread = context.getSharedPreferences(VIEWActivity.class.getSimpleName(), Activity.MODE_PRIVATE);

						String pass = null;

						if(mSPview.getString("passwordString", null) != null){
							pass = mSPview.getString("passwordString", null);
						}
						else if(mSPread.getString("passwordString", null) != null){
							pass = mSPread.getString("passwordString", null);
						}

						// An authentication failure posts 3, which lets the user clear the stored
						// password; any other mail error posts 5.
						transport.connect(array.get(0), pass);

					} catch (AuthenticationFailedException e) {
						e.printStackTrace();

						pdlg.dismiss();
						mContext = context;
						mHandler.obtainMessage(3).sendToTarget();
						return;
					} catch (MessagingException e) {
						e.printStackTrace();

						pdlg.dismiss();
						mContext = context;
						mHandler.obtainMessage(5).sendToTarget();
						return;
					}

					// The connected transport and session pass to the handler, which uses them for
					// the send in code 0.
					mArray = array;
					mSession = session;
					mTransport = transport;
					mPdlg = pdlg;

					mReadData= readData;
					mContext = context;
					mHandler.obtainMessage(4).sendToTarget();
					// A non-null path means an earlier run already wrote this reading's log (see
					// setFilePath below), so that file is mailed as it is, without being
					// rewritten.
					mFileName = mReadData.getFilePath();

					if (mFileName != null){
						pdlg.dismiss();
						mFile = new File(Environment.getExternalStorageDirectory() + "/watchlog/" + mFileName);
						mHandler.obtainMessage(0).sendToTarget();
						return;
					}

					// Start time is split as "Y/M/D H:M". For example "2000/1/1 0:00" gives
					// dateStr "200001010000" and the name "<idm>_200001010000.log".
					String idStr = readData.getIdm();
					String startStr = readData.getStartTime();
					String [] tempStart = startStr.split(" ");
					String []tempDate = tempStart[0].split("/");
					String []tempTime = tempStart[1].split(":");
					String startYearStr = tempDate[0];
					String startMonthStr = tempDate[1];
					String startDayStr = tempDate[2];
					String startHourStr = tempTime[0];
					String startMinStr = tempTime[1];

					Log.d("",String.valueOf(startYearStr) +  String.valueOf(startMonthStr)
							+String.valueOf(startDayStr) + String.valueOf(startHourStr) + String.valueOf(startMinStr));

					int year      = Integer.valueOf(startYearStr);
					int month     = Integer.valueOf(startMonthStr);
					int day       = Integer.valueOf(startDayStr);
					int hour      = Integer.valueOf(startHourStr);
					int min       = Integer.valueOf(startMinStr);

					String dateStr = String.format("%1$02d", year) + String.format("%1$02d", month) + String.format("%1$02d", day) +
							String.format("%1$02d", hour) + String.format("%1$02d", min);

					mFileName = idStr + "_" + dateStr + ".log";

					mFile = new File(Environment.getExternalStorageDirectory() + "/watchlog/" + mFileName);
					String fileName = idStr + "_" + dateStr ;

					try{
						file = new File(Environment.getExternalStorageDirectory() + "/watchlog/"  + fileName + ".log");

						File dir = new File(Environment.getExternalStorageDirectory() + "/watchlog");
						dir.mkdir();

						try{
							// createNewFile returns false when the name exists; the user is then
							// asked for another name instead.
							if(file.createNewFile()){

							}
							else{
								filepath = file.getName();

								mContext = context;
								// The worker spins until the dialog's OK sets procwaitflg; OK is
								// disabled while the field is empty, so the name it returns is not
								// empty.
								mHandler.obtainMessage(7).sendToTarget();

								// ファイル名入力ダイアログの確定を待つ
								while (procwaitflg == 0) {
								}

								dir.mkdir();
								// Reset before the next wait, so a later conflict blocks again.
								procwaitflg = 0;
								fileName = filepath;
								mFileName = filepath + ".log";

								try{
									file = null;
									file = new File(Environment.getExternalStorageDirectory() + "/watchlog/"  + fileName + ".log");

									// A second existing name is not asked about again; the stream
									// below opens that file and replaces its content.
									file.createNewFile();
								}
								catch(IOException e)
								{
									e.printStackTrace();
								}

							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}

						// Saves the final name in the ReadData, which is what lets a later call
						// mail this same file.
						readData.setFilePath(file.getName());

						FileOutputStream fos = new FileOutputStream(file);
						// The log is written in Shift_JIS.
						OutputStreamWriter osw = new OutputStreamWriter(fos, "Shift_JIS");
						BufferedWriter bw = new BufferedWriter(osw);

						String writeStr;

						// tempStr collects every header field from "H2" up to the closing empty
						// field; the separator, checksum and "@" after it are written but not
						// included in the checksum.
						writeStr = "\"H2\",\"\"" + ",";
						bw.write(writeStr);
						String tempStr = writeStr;

						writeStr = String.valueOf(readData.getLoggerType()) + ",";
						bw.write(writeStr);
						tempStr += writeStr;

						// Maps measure mode 0, 1, 2, 3 to the file codes 1, 0, 3, 2.
						switch (readData.getMeasureMode()){
						case 0:
							writeStr = "1" + ",";
							break;
						case 1:
							writeStr = "0" + ",";
							break;
						case 2:
							writeStr = "3" + ",";
							break;
						case 3:
							writeStr = "2" + ",";
							break;
						default:
							break;
						}

						bw.write(writeStr);
						tempStr += writeStr;

						writeStr = "\"" + idStr + "\"" + ",";
						bw.write(writeStr);
						tempStr += writeStr;

						// Prints the number as unsigned 32-bit hex: -1 becomes 4294967295, written
						// as "FFFFFFFF", and 255 is written as "000000FF".
						long val = readData.getManageNum();
						if(val < 0){
							val = val + 0xFFFFFFFFL + 1;
						}
						writeStr = "\"" + String.format("%1$08x", val) + "\"" + "," ;
						writeStr = writeStr.toUpperCase();
						bw.write(writeStr);
						tempStr += writeStr;

						writeStr = String.valueOf(readData.getUsingPlaceNum()) + ",";
						bw.write(writeStr);
						tempStr += writeStr;

						// The place text is cut at its first U+0000, found as "0000" in each
						// char's four-digit hex. For example "AB\0\0" is written as "AB". Text
						// with no NUL char leaves the field as an empty quoted string.
						writeStr = "\"\"" + ",";
						String str = readData.getUsedPlace();
						int len = str.length();
						String str2 = Global.convertToUnicode(str, false);
						int cnt;
						for (cnt = 0; cnt < len; cnt++){
							String str3 = str2.substring(cnt * 4, (cnt * 4) + 4);
							String checker = "0000";

							if(str3.equals(checker)){
								writeStr = "\"" + str.substring(0, cnt) + "\"" + ",";
								break;
							}
						}
						bw.write(writeStr);
						tempStr += writeStr;

						// Writes the start time parts as they were read, without the zero padding
						// used in the file name.
						writeStr = "\"" + startYearStr + "/" + startMonthStr + "/" + startDayStr + " " + startHourStr + ":" + startMinStr + "\"" + ",";
						bw.write(writeStr);
						tempStr += writeStr;

						writeStr = String.valueOf(readData.getMeasureSense()) + ",";
						bw.write(writeStr);
						tempStr += writeStr;

						float []mmT = readData.getMaxMinTemp();
						writeStr = String.valueOf(mmT[0]) + ",";
						bw.write(writeStr);
						tempStr += writeStr;

						writeStr = String.valueOf(mmT[1]) + ",";
						bw.write(writeStr);
						tempStr += writeStr;

						int []mmH = readData.getMaxMinHumi();
						writeStr = String.valueOf(mmH[0]) + ",";
						bw.write(writeStr);
						tempStr += writeStr;

						writeStr = String.valueOf(mmH[1]) + ",";
						bw.write(writeStr);
						tempStr += writeStr;

						writeStr = String.valueOf(readData.getShockThres()) + ",";
						bw.write(writeStr);
						tempStr += writeStr;

						int []mmS =readData.getShockXYZ();
						// Integer average of the three axes; for example 10, 11 and 13 give 34 / 3
						// = 11.
						writeStr = String.valueOf((mmS[0] + mmS[1] + mmS[2])/3) + ",";
						bw.write(writeStr);
						tempStr += writeStr;

						// A true rollover flag is written as 0 and a false one as 1.
						if(readData.getRollOver() == true){
							writeStr = "0" + ",";
							bw.write(writeStr);
							tempStr += writeStr;
						}
						else{
							writeStr = "1" + ",";
							bw.write(writeStr);
							tempStr += writeStr;
						}

						writeStr = "\"\"";
						bw.write(writeStr);
						tempStr += writeStr;

						writeStr = ",";
						bw.write(writeStr);

						long chksum = checkSum(tempStr);
						writeStr = String.valueOf(chksum);
						bw.write(writeStr);

						writeStr = ",";
						bw.write(writeStr);

						writeStr = "@";
						bw.write(writeStr);

						bw.write("\r\n");

						// Picks how many temperature/humidity rows (first count) and shock rows
						// (second count) to write. For example, with valueTH 100 and measure
						// counts {50, 150}, the first branch writes 50 and 100; when neither
						// partial case applies, both saved counts are used.
						int valueTH = readData.getSaveDataNumTH();
						int valueS = readData.getSaveDataNumS();

						if(readData.getDataNumFlg()){
							if(readData.getMeasureNum()[0] < valueTH && readData.getMeasureNum()[1] > valueTH){
								setData(readData, bw, chksum, readData.getMeasureNum()[0], valueTH, writeStr, tempStr);
							}
							else if(readData.getMeasureNum()[1] < valueTH && readData.getMeasureNum()[0] > valueTH){
								setData(readData, bw, chksum, valueTH, readData.getMeasureNum()[1], writeStr, tempStr);
							}
							else if(readData.getMeasureNum()[0] < valueTH && readData.getMeasureNum()[1] < valueTH){
								setData(readData, bw, chksum, readData.getMeasureNum()[0], readData.getMeasureNum()[1], writeStr, tempStr);
							}
							else {
								setData(readData, bw, chksum, valueTH, valueS, writeStr, tempStr);

							}
						}
						else{
							setData(readData, bw, chksum, readData.getMeasureNum()[0], readData.getMeasureNum()[1], writeStr, tempStr);
						}

						// The trailer's checksum covers only the quoted "E".
						writeStr = "\"E\"";
						tempStr = writeStr;
						bw.write(writeStr);

						writeStr = ",";
						bw.write(writeStr);

						chksum = checkSum(tempStr);

						writeStr = String.valueOf(chksum);
						bw.write(writeStr);

						bw.write("\r\n");

						bw.flush();

						bw.close();
						osw.close();
						fos.close();
						mFile = file;
						mReadData = readData;
						mContext = context;

						// The media scan makes the new file visible to other apps and to USB file
						// browsing.
						MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory() + "/watchlog/" + mFileName}, null, null);
						pdlg.dismiss();
						mHandler.obtainMessage(0).sendToTarget();
						return;

					}catch(Exception e){
						e.printStackTrace();
						// The log could not be written: the progress closes and the send error
						// shows, as when the connection fails.
						pdlg.dismiss();
						try {
							// Closes the connection opened for verification, since no mail will be
							// sent on it.
							transport.close();
						} catch (MessagingException e1) {
							e1.printStackTrace();
						}
						mContext = context;
						mHandler.obtainMessage(5).sendToTarget();
					}

				}
			});
			thread.start();
		}
	}

	public static boolean makelogfile(final ReadData readData, final Context context){
		// Writes the same log file as makeCSV, synchronously and without mail. It returns false
		// when the storage estimate is too small or writing fails. It must not run on mHandler's
		// thread, because it waits there for the name dialog that thread has to show.
		boolean bRet = true;

		// storageComparison casts the context to READActivity, so only that activity may call this
		// method.
		if((storageComparison(readData, context) == false)){
			bRet = false;
		}

		else{
			File file = null;
			String idStr = readData.getIdm();
			String startStr = readData.getStartTime();
			String [] tempStart = startStr.split(" ");
			String []tempDate = tempStart[0].split("/");
			String []tempTime = tempStart[1].split(":");
			String startYearStr = tempDate[0];
			String startMonthStr = tempDate[1];
			String startDayStr = tempDate[2];
			String startHourStr = tempTime[0];
			String startMinStr = tempTime[1];

			Log.d("",String.valueOf(startYearStr) +  String.valueOf(startMonthStr)
					+String.valueOf(startDayStr) + String.valueOf(startHourStr) + String.valueOf(startMinStr));

			int year      = Integer.valueOf(startYearStr);
			int month     = Integer.valueOf(startMonthStr);
			int day       = Integer.valueOf(startDayStr);
			int hour      = Integer.valueOf(startHourStr);
			int min       = Integer.valueOf(startMinStr);

			String dateStr = String.format("%1$02d", year) + String.format("%1$02d", month) + String.format("%1$02d", day) +
					String.format("%1$02d", hour) + String.format("%1$02d", min);

			String fileName = idStr + "_" + dateStr ;



			try{
				file = new File(Environment.getExternalStorageDirectory() + "/watchlog/"  + fileName + ".log");

				File dir = new File(Environment.getExternalStorageDirectory() + "/watchlog");
				dir.mkdir();

				try{
					if(file.createNewFile()){

					}
					else{
						filepath = file.getName();


						mContext = context;
						mHandler.obtainMessage(7).sendToTarget();

						// ファイル名入力ダイアログの確定を待つ
						while (procwaitflg == 0) {
						}

						dir.mkdir();
						procwaitflg = 0;
						// The dialog returns a base name, so ".log" is appended again when the
						// file is created.
						fileName = filepath;


						try{
							file = null;
							file = new File(Environment.getExternalStorageDirectory() + "/watchlog/"  + fileName + ".log");

							file.createNewFile();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}

					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

				readData.setFilePath(file.getName());

				FileOutputStream fos = new FileOutputStream(file);
				OutputStreamWriter osw = new OutputStreamWriter(fos, "Shift_JIS");
				BufferedWriter bw = new BufferedWriter(osw);

				String writeStr;

				writeStr = "\"H2\",\"\"" + ",";
				bw.write(writeStr);
				String tempStr = writeStr;

				writeStr = String.valueOf(readData.getLoggerType()) + ",";
				bw.write(writeStr);
				tempStr += writeStr;


				switch (readData.getMeasureMode()){
				case 0:
					writeStr = "1" + ",";
					break;
				case 1:
					writeStr = "0" + ",";
					break;
				case 2:
					writeStr = "3" + ",";
					break;
				case 3:
					writeStr = "2" + ",";
					break;
				default:
					break;
				}

				bw.write(writeStr);
				tempStr += writeStr;

				writeStr = "\"" + idStr + "\"" + ",";
				bw.write(writeStr);
				tempStr += writeStr;

				long val = readData.getManageNum();
				if(val < 0){
					val = val + 0xFFFFFFFFL + 1;
				}
				writeStr = "\"" + String.format("%1$08x", val) + "\"" + "," ;
				writeStr = writeStr.toUpperCase();
				bw.write(writeStr);
				tempStr += writeStr;

				writeStr = String.valueOf(readData.getUsingPlaceNum()) + ",";
				bw.write(writeStr);
				tempStr += writeStr;


				writeStr = "\"\"" + ",";
				String str = readData.getUsedPlace();

				int len = str.length();
				String str2 = Global.convertToUnicode(str, false);
				int cnt;
				for (cnt = 0; cnt < len; cnt++){
					String str3 = str2.substring(cnt * 4, (cnt * 4) + 4);
					String checker = "0000";

					if(str3.equals(checker)){
						writeStr = "\"" + str.substring(0, cnt) + "\"" + ",";
						break;
					}
				}


				bw.write(writeStr);
				tempStr += writeStr;

				writeStr = "\"" + startYearStr + "/" + startMonthStr + "/" + startDayStr + " " + startHourStr + ":" + startMinStr + "\"" + ",";
				bw.write(writeStr);
				tempStr += writeStr;

				writeStr = String.valueOf(readData.getMeasureSense()) + ",";
				bw.write(writeStr);
				tempStr += writeStr;


				float []mmT = readData.getMaxMinTemp();
				writeStr = String.valueOf(mmT[0]) + ",";
				bw.write(writeStr);
				tempStr += writeStr;

				writeStr = String.valueOf(mmT[1]) + ",";
				bw.write(writeStr);
				tempStr += writeStr;

				int []mmH = readData.getMaxMinHumi();
				writeStr = String.valueOf(mmH[0]) + ",";
				bw.write(writeStr);
				tempStr += writeStr;

				writeStr = String.valueOf(mmH[1]) + ",";
				bw.write(writeStr);
				tempStr += writeStr;

				writeStr = String.valueOf(readData.getShockThres()) + ",";
				bw.write(writeStr);
				tempStr += writeStr;

				int []mmS =readData.getShockXYZ();
				writeStr = String.valueOf((mmS[0] + mmS[1] + mmS[2])/3) + ",";
				bw.write(writeStr);
				tempStr += writeStr;

				if(readData.getRollOver() == true){
					writeStr = "0" + ",";
					bw.write(writeStr);
					tempStr += writeStr;
				}
				else{
					writeStr = "1" + ",";
					bw.write(writeStr);
					tempStr += writeStr;
				}


				writeStr = "\"\"";
				bw.write(writeStr);
				tempStr += writeStr;

				writeStr = ",";
				bw.write(writeStr);

				long chksum = checkSum(tempStr);
				writeStr = String.valueOf(chksum);
				bw.write(writeStr);

				writeStr = ",";
				bw.write(writeStr);

				writeStr = "@";
				bw.write(writeStr);

				bw.write("\r\n");

				int valueTH = readData.getSaveDataNumTH();
				int valueS = readData.getSaveDataNumS();

				if(readData.getDataNumFlg()){
					if(readData.getMeasureNum()[0] < valueTH && readData.getMeasureNum()[1] > valueTH){
						setData(readData, bw, chksum, readData.getMeasureNum()[0], valueTH, writeStr, tempStr);
					}
					else if(readData.getMeasureNum()[1] < valueTH && readData.getMeasureNum()[0] > valueTH){
						setData(readData, bw, chksum, valueTH, readData.getMeasureNum()[1], writeStr, tempStr);
					}
					else if(readData.getMeasureNum()[0] < valueTH && readData.getMeasureNum()[1] < valueTH){
						setData(readData, bw, chksum, readData.getMeasureNum()[0], readData.getMeasureNum()[1], writeStr, tempStr);
					}
					else {
						setData(readData, bw, chksum, valueTH, valueS, writeStr, tempStr);



					}
				}
				else{
					setData(readData, bw, chksum, readData.getMeasureNum()[0], readData.getMeasureNum()[1], writeStr, tempStr);
				}



				writeStr = "\"E\"";
				tempStr = writeStr;
				bw.write(writeStr);

				writeStr = ",";
				bw.write(writeStr);

				chksum = checkSum(tempStr);
				writeStr = String.valueOf(chksum);
				bw.write(writeStr);

				bw.write("\r\n");

				bw.flush();

				bw.close();
				osw.close();
				fos.close();
			}catch(Exception e){
				e.printStackTrace();
				// A failed write removes the partial file and reports false.
				bRet = false;
				file.delete();
			}
			// Scans the path built from fileName, which is the final name when a new one was
			// chosen.
			MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory() + "/watchlog/"  +  fileName + ".log"}, null, null);
		}
		return bRet;
	}

	private static void showFileNameDialog(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		// The title layout's second child holds the message text, which explains the getChildAt(1)
		// cast used by every dialog here.
		final View layout = inflater.inflate(R.layout.layout_dialog,(LinearLayout)((Activity)context).findViewById(R.id.layout_dlg_address));

		final EditText editView = new EditText(context);

		// Shows the taken name up to its first dot; for example "ABC_200001010000.log" is shown as
		// "ABC_200001010000".
		String []path = filepath.split("\\.");

		editView.setText(path[0]);
		((TextView)((ViewGroup)layout).getChildAt(1)).setText(R.string.dialog_write_check);

		// Not cancelable, so OK is the only way out, and it is what releases the waiting worker.
		final AlertDialog dlg = new AlertDialog.Builder(context)
		.setCustomTitle(layout)
		.setView(editView)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Sets the name before the flag, so the worker reads the new name once it leaves
				// its loop.
				filepath = editView.getText().toString();
				procwaitflg = 1;
			}
		}).show();
		final InputFilter filter[] = {new FileNameFilter()};
		editView.setFilters(filter);

		editView.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {

				// Enables OK only while the field has text; the listener runs only after an edit,
				// so the prefilled name starts with OK enabled.
				if(editView.getText().toString().length() <= 0){
					dlg.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				}else{
					dlg.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}});
	}

	public static void setData(ReadData readData, BufferedWriter bw, long chksum, int lenTH, int lenS, String writeStr, String tempStr){

		int yearTH, yearS;
		int monthTH, monthS;
		int dayTH, dayS;
		int hourTH, hourS;
		int minTH, minS;
		int secS;
		float dataT = 0;
		int dataH = 0;
		int data_T = 0;
		int dataSX, dataSY, dataSZ;
		int cnt = 0;

		// Each index cnt owns a 17-byte slot. Bytes 0 to 7 hold a temperature/humidity sample:
		// year−2000, month, day, hour, minute, signed whole degrees, tenths and humidity. Bytes 8
		// to 16 hold a shock sample: year−2000, month, day, hour, minute, second, X, Y and Z.
		byte []data = readData.getMeasureData();

		for(cnt = 0; cnt < lenTH; cnt++){
			yearTH = (data[(cnt*17)]&0xff) + 2000;

			monthTH = (int)data[(cnt*17)+1]&0xff;
			dayTH = (int)data[(cnt*17)+2]&0xff;
			hourTH = (int)data[(cnt*17)+3]&0xff;
			minTH = (int)data[(cnt*17)+4]&0xff;

			// Magnitude plus tenths, with the sign taken from bit 7 of the whole-degree byte. For
			// example 0xFB (−5) with 3 gives 5.3, then −5.3, while 0x19 (25) with 4 gives 25.4.
			dataT = data[(cnt*17)+5];
			data_T = data[(cnt*17)+6];
			dataT = (float) (Math.abs(dataT) + (data_T / 10.0));

			if((data[(cnt*17)+5] & 0x80) == 128)
			{
				dataT *= -1.0;
			}

			// Humidity is read only in modes 1 and 3; in the other modes the line has no humidity
			// field.
			if(readData.getMeasureMode() == 1 || readData.getMeasureMode() == 3){
				dataH = data[(cnt*17)+7]&0xff;
			}

			String s2 = "";
			writeStr = "";

			// Each reading line is "SD","YYYY/MM/DD HH:MM:00",temperature[,humidity] followed by
			// the checksum of that text; the seconds are always 00.
			s2 =  "\"" + "SD" + "\"" + "," + "\""
			+ String.valueOf(yearTH) + "/"
			+ String.format("%1$02d", monthTH) + "/"
			+ String.format("%1$02d", dayTH) + " "
			+ String.format("%1$02d", hourTH) + ":"
			+ String.format("%1$02d", minTH) + ":"
			+ "00" + "\"" + ",";
			if(readData.getMeasureMode() == 1 || readData.getMeasureMode() == 3){
				writeStr = s2 + String.valueOf(dataT) + "," + String.valueOf(dataH);
			}
			else{
				writeStr = s2 + String.valueOf(dataT);
			}

			try{
				bw.write(writeStr);
				bw.write(",");
				bw.write(String.valueOf(checkSum(writeStr)));
				bw.write("\r\n");
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// Shock lines are written only for modes 2 and 3, after all temperature lines, with real
		// seconds and the three axis values.
		if(readData.getMeasureMode() == 2 || readData.getMeasureMode() == 3){
			for(cnt = 0; cnt < lenS; cnt++){
				yearS = (data[(cnt*17)+8]&0xff) + 2000;

				monthS = (int)data[(cnt*17)+9]&0xff;
				dayS = (int)data[(cnt*17)+10]&0xff;
				hourS = (int)data[(cnt*17)+11]&0xff;
				minS = (int)data[(cnt*17)+12]&0xff;
				secS = (int)data[(cnt*17)+13]&0xff;

				dataSX = data[(cnt*17)+14];
				if(dataSX > 75){
					dataSX = dataSX&0xff;
				}

				dataSY = data[(cnt*17)+15];
				if(dataSY > 75){
					dataSY = dataSY&0xff;
				}

				dataSZ = data[(cnt*17)+16];
				if(dataSZ > 75){
					dataSZ = dataSZ&0xff;
				}

				String s = "";
				writeStr = "";

				s =  "\"" + "VB" + "\"" +  ","  + "\""
				+ String.valueOf(yearS) + "/"
				+ String.format("%1$02d", monthS) + "/"
				+ String.format("%1$02d", dayS) + " "
				+ String.format("%1$02d", hourS) + ":"
				+ String.format("%1$02d", minS) + ":"
				+ String.format("%1$02d", secS) + "\"" + ",";
				writeStr = s+ String.valueOf(dataSX) + "," + String.valueOf(dataSY) + "," + String.valueOf(dataSZ);

				try{
					bw.write(writeStr);
					bw.write(",");
					bw.write(String.valueOf(checkSum(writeStr)));
					bw.write("\r\n");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens a mail app through a chooser instead of sending directly, with the registered
	 * addresses, the log file attached, and a body of latitude, longitude, operator and tag id.
	 */
	public static void mailSend(File file, ReadData readData, Context context){

		// The operator text is cut at its first pair of NUL chars, and only the part before it is
		// used.
		String []ope = readData.getOperator().split("\0\0");
		Intent intent = new Intent(Intent.ACTION_SEND);

		MailData mail = new MailData();
		ArrayList<MailData> ary = new ArrayList<MailData>();
		String [] strAdress = null;
		try {
			ary = readAllMailData(gMailAdressFile, context);
			strAdress = new String[ary.size()];
		} catch (IOException e) {
			e.printStackTrace();
		}

		for(int cnt = 0; cnt < ary.size(); cnt++){
			mail = ary.get(cnt);
			if(mail.getRegist()){
				strAdress[cnt] = mail.getMailAdress();
				intent.putExtra(Intent.EXTRA_EMAIL, strAdress);
			}
		}


		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_TEXT,
		context.getResources().getString(R.string.common_latitude) + ":" + readData.getGpsData()[0] + "\n" +
		context.getResources().getString(R.string.common_longitude) + ":" + readData.getGpsData()[1] + "\n" +
		context.getResources().getString(R.string.common_operator) + ":" + ope[0] + "\n" +
		context.getResources().getString(R.string.common_tagid) + ":" +readData.getIdm());


		intent.setType("message/rfc822");
		context.startActivity(Intent.createChooser(intent, "選択して下さい"));

	}

	public static void autoMailSend(File file, ReadData readData, String fileName, ArrayList<String> array, Session session, Transport transport, Context context){

		// Splitting a string made only of NUL pairs gives an empty array; for example "\0\0\0\0"
		// splits to none, so the next lines fill in an empty operator.
		String []ope = readData.getOperator().split("\0\0");
		if(ope.length <= 0){
			ope = new String[1];
			ope[0] = "";
		}

		MailData mail = new MailData();
		String [] strAddress = null;
		ArrayList<MailData> ary = new ArrayList<MailData>();
		try {
			ary = readAllMailData(gMailAdressFile, context);
			strAddress = new String[ary.size()];
		} catch (IOException e) {
			e.printStackTrace();
		}


		MimeMessage message = new MimeMessage(session);

		try  {
			// The subject is the log file name.
			message.setSubject(fileName, "UTF-8");

			message.setFrom(new InternetAddress(array.get(0)));

			String sendAddress = "";

			for(int cnt = 0; cnt < ary.size(); cnt++){
				mail = ary.get(cnt);
				if(mail.getRegist()){
					strAddress[cnt] = mail.getMailAdress();
					sendAddress += strAddress[cnt] + ",";
					// Called again after each registered address with the growing comma-separated
					// list, so the last call carries every registered address.
					message.setRecipients(MimeMessage.RecipientType.TO, sendAddress);

					Log.d("送信先アドレス", strAddress[cnt]);
				}
			}

			Multipart mixpart = new MimeMultipart("mixed");


			MimeBodyPart textpart = new MimeBodyPart();

			textpart.setText(context.getResources().getString(R.string.common_latitude) + ":" + readData.getGpsData()[0] + "\n" +
					context.getResources().getString(R.string.common_longitude) + ":" + readData.getGpsData()[1] + "\n" +
					context.getResources().getString(R.string.common_operator) + ":" + ope[0] + "\n" +
					context.getResources().getString(R.string.common_tagid) + ":" +readData.getIdm(), "UTF-8", "plain");
			// The body part is sent base64-encoded.
			textpart.setHeader("Content-Transfer-Encoding", "base64");
			mixpart.addBodyPart(textpart);

			MimeBodyPart filepart = new MimeBodyPart();

			DataSource datasource = new FileDataSource(file);
			DataHandler datahandler = new DataHandler(datasource);
			filepart.setDataHandler(datahandler);

			try {
				// encodeWord makes a non-ASCII file name valid in the MIME header; if encoding
				// fails, the attachment goes without a name.
				filepart.setFileName(MimeUtility.encodeWord(fileName));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			filepart.setDisposition("attachment");
			mixpart.addBodyPart(filepart);

			message.setContent(mixpart);



			// permitAll lets the network send run on the handler's thread, which is where code 0
			// calls this method.
			final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);



			try {
				// A send failure shows the file-not-found dialog; the finally block closes the
				// transport on both paths.
				transport.sendMessage(message, message.getAllRecipients());
			} catch (MessagingException e) {
				e.printStackTrace();

				showNoFileDialog(context);
				return;
			} finally {
				try {
					transport.close();
				} catch (MessagingException e) {
					e.printStackTrace();
				}
			}

			showSendDialog(context,true);

		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	private static void showFailedPasswordDialog(Context context){
		// ダイアログの作成
		View view = ((Activity)context).getLayoutInflater().inflate(
				R.layout.layout_dialog, null);

		((TextView)((ViewGroup)view).getChildAt(1)).setText(R.string.dialog_wrong_password);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// 背面どこでもキャンセルができなくする
		dialog.setCancelable(false);
		// カスタムViewを設定
		dialog.setCustomTitle(view);
		// ダイアログアイコン
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		// OKなどの入力ボタン設定
		dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK clears every key in both preference files, removing the saved password and
				// its flag.
				SharedPreferences.Editor editorView = mSPview.edit();
				editorView.clear();
				editorView.commit();

				SharedPreferences.Editor editorRead = mSPread.edit();
				editorRead.clear();
				editorRead.commit();
			}
		}).show();
	}

	private static void showNoFileDialog(Context context){
		// ダイアログの作成
		View view = ((Activity)context).getLayoutInflater().inflate(
				R.layout.layout_dialog, null);

		((TextView)((ViewGroup)view).getChildAt(1)).setText(R.string.dialog_file_notfound);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// 背面どこでもキャンセルができなくする
		dialog.setCancelable(false);
		// カスタムViewを設定
		dialog.setCustomTitle(view);
		// OKなどの入力ボタン設定
		dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private static boolean storageComparison(ReadData readData, Context context){
		boolean bRet = false;

		// Free space is measured on external storage, where the log file is written.
		File externalMemPath = android.os.Environment.getExternalStorageDirectory();
		if(null == externalMemPath)
		{
			return bRet;
		}
		StatFs stat = new StatFs(externalMemPath.getPath());

		// Free bytes are the block size times the available blocks.
		long blockSize =  stat.getBlockSize();
		long availableBlockSize = stat.getAvailableBlocks();
		long storageSize = blockSize * availableBlockSize;
		Log.d("storageComparison","storageSize = " + storageSize);

		int cnt;
		long fileSizeAbout = 0;
		int flagMeasureMent = 0;


		String writeStr = "";
		writeStr = "\"H2\",\"\"" + ",";
		fileSizeAbout += writeStr.length();

		writeStr = String.valueOf(readData.getLoggerType()) + ",";
		fileSizeAbout += writeStr.length();

		writeStr = "00";
		fileSizeAbout += writeStr.length();

		writeStr = "\"" + readData.getIdm() + "\"" + ",";
		fileSizeAbout += writeStr.length();

		long val = readData.getManageNum();
		if(val < 0){
			val = val + 0xFFFFFFFFL + 1;
		}
		writeStr = "\"" + String.format("%1$08x", val) + "\"" + "," ;
		writeStr = writeStr.toUpperCase();
		fileSizeAbout += writeStr.length();

		writeStr = String.valueOf(readData.getUsingPlaceNum()) + ",";
		fileSizeAbout += writeStr.length();


		writeStr = "\"\"" + ",";
		String str = readData.getUsedPlace();

		int len = str.length();
		String str2 = Global.convertToUnicode(str, false);

		for (cnt = 0; cnt < len; cnt++){
			String str3 = str2.substring(cnt * 4, (cnt * 4) + 4);
			String checker = "0000";

			if(str3.equals(checker)){
				writeStr = "\"" + str.substring(0, cnt) + "\"" + ",";
				break;
			}
		}

		fileSizeAbout += writeStr.length();

		writeStr = "\"" + readData.getStartTime().split(" ")[0].split("/")[0] + "/" +
				readData.getStartTime().split(" ")[0].split("/")[1] + "/" +
				readData.getStartTime().split(" ")[0].split("/")[2] + " " +
				readData.getStartTime().split(" ")[1].split(":")[0] + ":" +
				readData.getStartTime().split(" ")[1].split(":")[1]+ "\"" + ",";
		fileSizeAbout += writeStr.length();

		writeStr = String.valueOf(readData.getMeasureSense()) + ",";
		fileSizeAbout += writeStr.length();

		writeStr = String.valueOf(readData.getMaxMinTemp()[0]) + "," + String.valueOf(readData.getMaxMinTemp()[1]) + ",";
		fileSizeAbout += writeStr.length();

		writeStr = String.valueOf(readData.getMaxMinHumi()[0]) + "," + String.valueOf(readData.getMaxMinHumi()[1]) + ",";
		fileSizeAbout += writeStr.length();

		writeStr = String.valueOf(readData.getShockThres()) + ",";
		fileSizeAbout += writeStr.length();

		writeStr = String.valueOf((readData.getShockXYZ()[0] + readData.getShockXYZ()[1] + readData.getShockXYZ()[2])/3) + ",";
		// The extra 2 covers the one-digit rollover field and its comma.
		fileSizeAbout += (writeStr.length() + 2);


		writeStr = "\"\"";
		fileSizeAbout += writeStr.length();

		// Adds 5 for the header checksum and 2 for the line end, then doubles the header estimate.
		fileSizeAbout += 5;

		fileSizeAbout += 2;

		fileSizeAbout = fileSizeAbout * 2;


		// Bit 0 marks humidity and bit 4 marks shock; an unknown mode returns false at once.
		switch (readData.getMeasureMode()){
		case 0:	//温度のみ
			break;
		case 1:	//温度・湿度
			flagMeasureMent++;
			break;
		case 2:	//温度・衝撃
			flagMeasureMent += 16;
			break;
		case 3:	//温度・湿度・衝撃
			flagMeasureMent++;
			flagMeasureMent += 16;
			break;
		default:
			return bRet;
		}
		Log.d("storageComparison","flagMeasureMent = " + flagMeasureMent);


		int dataNumTH = 0;
		int dataNumS = 0;

		// Rows come from the activity's read count, capped by the saved count. For example, a read
		// count of 1000 with 800 saved temperature rows in mode 3 adds 800 × 84 = 67,200 bytes.
		dataNumTH = ((READActivity)context).getReadNum();

		if(dataNumTH > readData.getSaveDataNumTH()){
			dataNumTH = readData.getSaveDataNumTH() ;
			Log.d("storageComparison","dataNumTH　指定データ数 > 記録データ数");
		}


		if( (flagMeasureMent & 0x01) != 0){
			fileSizeAbout = fileSizeAbout + (dataNumTH * 84);
			Log.d("storageComparison","温度+湿度 : 計算処理");
		}

		else{
			// Rows without humidity are estimated at 78 bytes each instead of 84.
			fileSizeAbout = fileSizeAbout + (dataNumTH * 78);
			Log.d("storageComparison","温度 : 計算処理");
		}


		dataNumS = 0;
		// The shock count starts from the same read count and is capped by the saved shock count;
		// for example 1000 rows add 88,000 bytes when bit 4 is set.
		dataNumS = ((READActivity)context).getReadNum();

		if(dataNumS > readData.getSaveDataNumS()){
			dataNumS = readData.getSaveDataNumS() ;
			Log.d("storageComparison","dataNumS　指定データ数 > 記録データ数");
		}


		if( (flagMeasureMent & 0x10) != 0){
			fileSizeAbout = fileSizeAbout + (dataNumS * 88);
			Log.d("storageComparison","衝撃 : 計算処理");
		}



		// 18 bytes for the "E" trailer line.
		fileSizeAbout = fileSizeAbout + 18;


		Log.d("storageComparison","fileSizeAbout = " + fileSizeAbout);



		// Free space must strictly exceed the estimate.
		if(storageSize > fileSizeAbout){
			bRet = true;
		}


		Log.d("storageComparison","result = " + bRet);

		return bRet;
	}

	private static void showSendDialog(Context context, boolean flg){

		View view = ((Activity)context).getLayoutInflater().inflate(
				R.layout.layout_dialog, null);


		TextView text = ((TextView)((ViewGroup)view).getChildAt(1));

		// flg true shows "send completed" and false shows the send error.
		if(flg){
			text.setText(context.getString(R.string.dialog_send_mail_completed));
		}else{
			text.setText(R.string.dialog_send_error);
		}


		AlertDialog.Builder dialog = new AlertDialog.Builder(context);


		dialog.setCancelable(false);

		dialog.setCustomTitle(view);

		dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	public static void showAddressDialog(Context context, String str){

		View view = ((Activity)context).getLayoutInflater().inflate(
				R.layout.layout_dialog, null);


		TextView text = ((TextView)((ViewGroup)view).getChildAt(1));
		text.setText(str);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setCancelable(false);

		dialog.setIcon(android.R.drawable.ic_dialog_info);

		dialog.setCustomTitle(view);

		// The button has no action of its own; the dialog closes when it is pressed.
		dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}

		}).show();
	}

	public static void showPasswordDialog(final ReadData readData, final Context context){

		// Without a Google account there is no SMTP login, so only a notice is shown and makeCSV
		// is not called.
		Account[] acc = AccountManager.get(context).getAccounts();
		boolean accountcheck = false;

		for(Account account : acc) {
			if(account.type.equals("com.google")) {
				accountcheck = true;
				break;
			}
		}


		if(accountcheck == false){

			View view = ((Activity)context).getLayoutInflater().inflate(
					R.layout.layout_dialog, null);
			((TextView)((ViewGroup)view).getChildAt(1)).setText(R.string.dialog_not_account);

			AlertDialog.Builder dialog = new AlertDialog.Builder(context);

			dialog.setCancelable(false);

			dialog.setCustomTitle(view);

			dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}

		else{
			((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			LayoutInflater li = LayoutInflater.from(context);
			final View viewLayout = li.inflate(R.layout.password_dialog,(LinearLayout)((Activity)context).findViewById(R.id.layout_dlg_password));

			final EditText editPassword = (EditText)viewLayout.findViewById(R.id.edit_dlg_password);
			final CheckBox checkPassword = (CheckBox)viewLayout.findViewById(R.id.check_dlg_password);

			View view = ((Activity)context).getLayoutInflater().inflate(
					R.layout.layout_dialog, null);
			((TextView)((ViewGroup)view).getChildAt(1)).setText(R.string.dialog_enter_pass);

			new AlertDialog.Builder(context)
			.setCancelable(false)
			.setCustomTitle(view)
			.setView(viewLayout)
			.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// From VIEWActivity the password goes into the READActivity-named file, and
					// from READActivity into the VIEWActivity-named one; makeCSV checks both. From
					// any other activity nothing is saved, and makeCSV uses whatever was stored
					// before.
					if(((Activity)context).getClass() == VIEWActivity.class){
						mSPview = context.getSharedPreferences(READActivity.class.getSimpleName(), Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mSPview.edit();
						String str = editPassword.getText().toString();
						boolean flg = checkPassword.isChecked();

						editor.putString("passwordString", str);
						editor.putBoolean("passwordFlg", flg);

						editor.commit();

						mSPview = null;
					}

					else if(((Activity)context).getClass() == READActivity.class){
						mSPread = context.getSharedPreferences(VIEWActivity.class.getSimpleName(), Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mSPread.edit();
						String str = editPassword.getText().toString();
						boolean flg = checkPassword.isChecked();

						editor.putString("passwordString", str);
						editor.putBoolean("passwordFlg", flg);

						editor.commit();

						mSPread = null;
					}

					// makeCSV reopens the preference files itself, so nulling the fields above
					// does not affect it.
					makeCSV(readData, context);
					dialog.dismiss();

				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	/**
	 * CRC16(0xA001)を求め、0x10000からの差を返す
	 */
	public static long checkSum(String str)
	{
		// Builds two bytes per char, low byte first (UTF-16LE), then runs a reflected CRC-16 with
		// polynomial 0xA001 and initial value 0, bit by bit. The result is 0x10000 minus the CRC.
		// For example "A" gives bytes 41 00, a CRC of 0x5030, and a return of 45008.
		char []temp = str.toCharArray();
		byte []ary = new byte[str.length()*2];
		long crcB = 0, crcIni;
		long word;
		String []tempStr = new String[str.length()];
		int count;
		int cnt;
		long crcChk;


		for(cnt = 0; cnt < temp.length; cnt++){

			// A char that encodes to one byte in the default charset gets its code as the low byte
			// and zero as the high byte; any other char is split from its four-digit hex.
			if(String.valueOf(temp[cnt]).getBytes().length < 2){
				tempStr[cnt] = convertToUnicode(String.valueOf(temp[cnt]), true);

				int top = Integer.decode("0x" + tempStr[cnt].substring(0, 2));
				int bottom = 0;
				ary[(cnt * 2 ) + 1] =(byte)bottom;
				ary[cnt * 2] =(byte)top;
			}
			else{
				tempStr[cnt] = convertToUnicode(String.valueOf(temp[cnt]), false);

				int top = Integer.decode("0x" + tempStr[cnt].substring(0, 2));
				int bottom = Integer.decode("0x" + tempStr[cnt].substring(2, 4));
				ary[cnt*2] = (byte)bottom;
				ary[cnt * 2 + 1] =(byte)top;
			}
		}


		crcIni = 0;

		for(cnt = 0; cnt < ary.length; cnt++)
		{
			// Bytes are signed in Java, so negative values are masked back to 0 to 255 before the
			// shifts.
			word = ary[cnt];
			if(word < 0)
			{
				word = word & 0xFF;
			}

			for(count = 0; count < 8; count++)
			{
				if (((crcIni ^ word) & 0x0001) == 0x0001)
				{
					crcChk = 0x8000;
				}
				else
				{
					crcChk = 0x0000;
				}
				word = word / 2;
				crcIni = crcIni / 2;

				// crcChk is 0x8000 exactly when the low bits differ, so this applies the
				// polynomial only then.
				if (crcChk / 2 != 0)
					crcIni = crcIni ^ 0xA001;
			}
			crcB = 0x10000 - crcIni;
		}
		return crcB; 
	}

	/**
	 * メモの文字列を取り出す
	 */

	public static String getMemoString(byte [] data){

		// Reads the bytes as big-endian UTF-16 units, two per char; for example {0x00, 0x41, 0x00,
		// 0x42} gives "AB". A trailing odd byte is ignored, and null gives "".
		if(data != null){
			int cnt = 0;
			String [] datenamestr = new String[data.length / 2];
			int [] datanameVal = new int[data.length];
			String getdatanamestr = "";

			for (cnt = 0; cnt < data.length; cnt++){
				datanameVal[cnt] = ((int)data[cnt]&0xff);
			}

			for(cnt = 0; cnt < data.length / 2; cnt++){
				String top =Integer.toHexString(datanameVal[cnt * 2]);
				if(top.length() < 2){
					top = "0" + top;
				}

				String bottom =Integer.toHexString(datanameVal[(cnt * 2) + 1]);
				if(bottom.length() < 2){
					bottom = "0" + bottom;
				}

				// Builds a backslash-u marker for convertToOriginal; the split drops the leading
				// backslash piece and parses the four hex digits.
				datenamestr[cnt] = "\\\\u" + top + bottom;

				getdatanamestr += convertToOriginal(datenamestr[cnt]);
			}
			return getdatanamestr;
		}
		else return "";
	}

	public static void deleteData(String name, Context con, int position) throws IOException{

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);


		long[] tmp = new long[gRafRegistTableSize];
		int cnt, tmpcnt, cnt2;
		long l = 0;


		try{
			try{
				ra = new RandomAccessFile(file, "rw");

				// Zeroes the entry, then compacts the table: every nonzero long moves up in order
				// and zeros fill the end. For example, deleting slot 1 of A, B, C leaves A, C and
				// an empty slot. Record bytes are not moved.
				ra.seek(position * gRafUnitSize);
				ra.writeLong(0);
				ra.writeLong(0);

				tmpcnt = 0;
				ra.seek(0);
				for (cnt = 0; cnt < gRafRegistTableSize; cnt++ ){
					tmp[cnt] = 0;
					l = ra.readLong();

					if(l != 0){
						tmp[tmpcnt] = l;
						tmpcnt++;
					}
				}

				ra.seek(0);
				for (cnt2 = 0; cnt2 < gRafRegistTableSize ; cnt2 ++){

					ra.writeLong(tmp[cnt2]);

				}

			}
			catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		}finally{
			if(ra != null)
				ra.close();
		}
	}


	public static void deleteAllData(String name, Context con) throws IOException{

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);


		long[] tmp = new long[gRafRegistTableSize];
		int cnt;


		try{
			try{
				ra = new RandomAccessFile(file, "rw");


				// Zeroes only the table; record bytes stay in the file but are no longer
				// referenced.
				ra.seek(0);
				for (cnt = 0; cnt < gRafRegistTableSize; cnt++ ){
					tmp[cnt] = 0;
					ra.writeLong(tmp[cnt]);
				}

			}
			catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		}finally{
			if(ra != null)
				ra.close();
		}
	}


	public static int writeReadDataToByteArray(ReadData r, RandomAccessFile ra)
			throws IOException{
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		int len = 0;
		try
		{
			try
			{
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				// Java-serializes the object at the file pointer and returns the byte count, which
				// the caller stores in the table entry; a failure is printed and gives 0.
				oos.writeObject(r);
				oos.flush();
				byte[] bytes = baos.toByteArray();
				ra.write(bytes);
				len = bytes.length;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			if (oos != null)
			{
				oos.close();
			}
			if (baos != null)
			{
				baos.close();
			}
		}
		return len;
	}

	public static int writeMailDataToByteArray(MailData m, RandomAccessFile ra)
			throws IOException
	{
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		int len = 0;

		try
		{
			try
			{
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				oos.writeObject(m);
				oos.flush();
				byte[] bytes = baos.toByteArray();
				ra.write(bytes);
				len = bytes.length;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			if (oos != null)
			{
				oos.close();
			}
			if (baos != null)
			{
				baos.close();
			}
		}
		return len;
	}

	public static int writeWriteDataToByteArray(WriteData w, RandomAccessFile ra)
			throws IOException
	{
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		int len = 0;

		try
		{
			try
			{
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				oos.writeObject(w);
				oos.flush();
				byte[] bytes = baos.toByteArray();
				ra.write(bytes);
				len = bytes.length;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			if (oos != null)
			{
				oos.close();
			}
			if (baos != null)
			{
				baos.close();
			}
		}
		return len;
	}

	public static ReadData readReadDatafromByteArray(int len, RandomAccessFile ra)
			throws IOException
	{
		ByteArrayInputStream bais = null;
		ObjectInputStream ois =null;
		ReadData retrieve=null;
		byte[] bytes = new byte[len];

		try
		{
			try
			{
				// Reads exactly len bytes from the current pointer, so the caller must seek to the
				// record's offset first; a failure is printed and gives null.
				ra.readFully(bytes);
				bais = new ByteArrayInputStream(bytes);
				ois = new ObjectInputStream(bais);
				retrieve = (ReadData)ois.readObject();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			if (ois != null)
			{
				ois.close();
			}
			if (bais != null)
			{
				bais.close();
			}
		}
		return retrieve;
	}

	public static MailData readMailDatafromByteArray(int len, RandomAccessFile ra)
			throws IOException
	{
		ObjectInputStream ois = null;
		MailData retrieve = null;
		byte[] bytes = new byte[len];

		try
		{
			try
			{
				ra.readFully(bytes);
				ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
				ois = new ObjectInputStream(bis);
				retrieve = (MailData)ois.readObject();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally{
			if (ois != null){
				ois.close();
			}
		}


		return retrieve;
	}

	public static WriteData readWriteDatafromByteArray(int len, RandomAccessFile ra)
			throws IOException
	{
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		WriteData retrieve = null;
		byte[] bytes = new byte[len];

		try
		{
			try
			{
				ra.readFully(bytes);
				bais = new ByteArrayInputStream(bytes);
				ois = new ObjectInputStream(bais);
				retrieve = (WriteData)ois.readObject();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally{
			if (ois != null){
				ois.close();
			}
			if (bais != null){
				bais.close();
			}
		}
		return retrieve;
	}

	public static void writeReadData(String name, ArrayList<ReadData> list, Context con) throws IOException{

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);
		int cnt, cnt2;
		long pos;

		try{
			try{
				ra = new RandomAccessFile(file, "rw");

				// Clears the table first, so entries past the list's size read as empty.
				for (cnt = 0; cnt < gRafRegistTableSize; cnt++ ){
					ra.writeLong(0);
				}


				// Records are packed one after another from 4800. For example lengths 500 and 300
				// give entries (4800, 500) and (5300, 300).
				ra.seek(gRafTableSize);
				pos = gRafTableSize;
				for (cnt2 = 0; cnt2 < list.size() ; cnt2 ++)
				{

					ra.seek(pos);
					int len = writeReadDataToByteArray(list.get(cnt2), ra);


					// The entry is written after its record, once the record's length is known.
					ra.seek(cnt2 * gRafUnitSize);
					ra.writeLong(pos);
					pos += len;
					ra.writeLong(len);

				}
			}
			catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		}finally{
			if(ra != null)
				ra.close();
		}
	}

	public static void writeWriteData(String name, ArrayList<WriteData> list, Context con) throws IOException{

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);
		int cnt, cnt2;
		long pos;

		try{
			try{
				ra = new RandomAccessFile(file, "rw");

				for (cnt = 0; cnt < gRafRegistTableSize; cnt++ ){
					ra.writeLong(0);
				}


				ra.seek(gRafTableSize);
				pos = gRafTableSize;
				for (cnt2 = 0; cnt2 < list.size() ; cnt2 ++)
				{

					ra.seek(pos);
					int len = writeWriteDataToByteArray(list.get(cnt2), ra);


					ra.seek(cnt2 * gRafUnitSize);
					ra.writeLong(pos);
					pos += len;
					ra.writeLong(len);

				}
			}
			catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		}finally{
			if(ra != null)
				ra.close();
		}
	}

	public static void initFileData(String name, Context con) {

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);

		try{
			try{
				// The "rw" mode creates the file when it is missing, so this also sets up a new
				// empty record file.
				ra = new RandomAccessFile(file, "rw");

				for (int cnt = 0; cnt < gRafRegistTableSize; cnt++){
					ra.writeLong(0);
				}
			}
			catch (FileNotFoundException e){
				e.printStackTrace();
			}
			catch (IOException e){
				e.printStackTrace();
			}
		}

		finally{
			if (ra != null){
				try{
					ra.close();
				}
				catch (IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	public static void changeReadData(String name, ReadData rdata, int position, Context con){

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);
		int cnt;
		long l, pos, addpos;

		try
		{
			try
			{
				ra = new RandomAccessFile(file, "rw");
				l = ra.length();

				// Position −1 appends into the first empty slot, right after the previous slot's
				// record; slot 0 goes at 4800. Position 0 rewrites at 4800, and any other position
				// rewrites at the slot's current offset and updates its length.
				if (position == -1)
				{
					for (cnt = 0; cnt < gRafRegistTableSize; cnt++)
					{
						ra.seek(cnt * gRafUnitSize);
						l = ra.readLong();
						if (l == 0)
						{
							if (cnt - 1 >= 0)
							{
								ra.seek((cnt - 1) * gRafUnitSize);
								pos = ra.readLong();
								l = ra.readLong();
								addpos = pos + l;
								ra.seek(addpos);
								int len0 = writeReadDataToByteArray(rdata, ra);

								ra.seek(cnt * gRafUnitSize);
								ra.writeLong(addpos);
								ra.writeLong(len0);
								break;
							}
							ra.seek(gRafTableSize);
							pos = gRafTableSize;
							int len0 = writeReadDataToByteArray(rdata, ra);

							ra.seek(cnt * gRafUnitSize);
							ra.writeLong(pos);
							ra.writeLong(len0);
							break;
						}
					}
				}
				else if (position == 0){
					ra.seek(gRafTableSize);
					pos = gRafTableSize;
					int len0 = writeReadDataToByteArray(rdata, ra);

					ra.seek(position * gRafUnitSize);
					ra.writeLong(pos);
					ra.writeLong(len0);
				}
				else{
					ra.seek(position * gRafUnitSize);
					pos = ra.readLong();
					ra.seek(pos);
					int len0 = writeReadDataToByteArray(rdata, ra);

					ra.seek(position * gRafUnitSize);
					ra.writeLong(pos);
					ra.writeLong(len0);
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			if (ra != null)
			{
				try
				{
					ra.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static void changeWriteData(String name, WriteData wdata, int position, Context con){

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);
		int cnt;
		long l, pos, addpos;

		try
		{
			try
			{
				ra = new RandomAccessFile(file, "rw");
				l = ra.length();

				// Position -1 fills the first empty entry; a changed record may be longer than
				// before, so every record written here goes after the file's last byte (entry 0 of
				// an empty table at 4800), never over another entry's record.
				if (position == -1)
				{
					for (cnt = 0; cnt < gRafRegistTableSize; cnt++)
					{
						ra.seek(cnt * gRafUnitSize);
						l = ra.readLong();
						if (l == 0)
						{
							if (cnt - 1 >= 0)
							{
								addpos = ra.length();
								ra.seek(addpos);
								int len0 = writeWriteDataToByteArray(wdata, ra);

								ra.seek(cnt * gRafUnitSize);
								ra.writeLong(addpos);
								ra.writeLong(len0);
								break;
							}
							ra.seek(gRafTableSize);
							pos = gRafTableSize;
							int len0 = writeWriteDataToByteArray(wdata, ra);

							ra.seek(cnt * gRafUnitSize);
							ra.writeLong(pos);
							ra.writeLong(len0);
							break;
						}
					}
				}
				else{
					// For example, in a 6000-byte file a changed entry 2 becomes (6000, len); its
					// old bytes stay in the file unreferenced.
					pos = ra.length();
					ra.seek(pos);
					int len0 = writeWriteDataToByteArray(wdata, ra);

					ra.seek(position * gRafUnitSize);
					ra.writeLong(pos);
					ra.writeLong(len0);
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			if (ra != null)
			{
				try
				{
					ra.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static void changeMailData(String name, MailData mdata, int position, Context con)
	{
		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);
		int cnt;
		long l, pos, addpos;

		try
		{
			try
			{
				ra = new RandomAccessFile(file, "rw");
				l = ra.length();

				// Same slot rules as changeReadData: −1 appends after the previous slot's record,
				// 0 writes at 4800, and other positions rewrite at the stored offset.
				if (position == -1)
				{
					for (cnt = 0; cnt < gRafRegistTableSize; cnt++)
					{
						ra.seek(cnt * gRafUnitSize);
						l = ra.readLong();
						if (l == 0)
						{
							if (cnt - 1 >= 0)
							{
								ra.seek((cnt - 1) * gRafUnitSize);
								pos = ra.readLong();
								l = ra.readLong();
								addpos = pos + l;
								ra.seek(addpos);
								int len0 = writeMailDataToByteArray(mdata, ra);

								ra.seek(cnt * gRafUnitSize);
								ra.writeLong(addpos);
								ra.writeLong(len0);
								break;
							}
							ra.seek(gRafTableSize);
							pos = gRafTableSize;
							int len0 = writeMailDataToByteArray(mdata, ra);

							ra.seek(cnt * gRafUnitSize);
							ra.writeLong(pos);
							ra.writeLong(len0);
							break;
						}
					}
				}
				else if (position == 0){
					ra.seek(gRafTableSize);
					pos = gRafTableSize;
					int len0 = writeMailDataToByteArray(mdata, ra);

					ra.seek(position * gRafUnitSize);
					ra.writeLong(pos);
					ra.writeLong(len0);
				}
				else{
					ra.seek(position * gRafUnitSize);
					pos = ra.readLong();
					ra.seek(pos);
					int len0 = writeMailDataToByteArray(mdata, ra);

					ra.seek(position * gRafUnitSize);
					ra.writeLong(pos);
					ra.writeLong(len0);
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			if (ra != null)
			{
				try
				{
					ra.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static ArrayList<ReadData> readReadData(String name, int length, int position, Context con) throws IOException{

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);
		ArrayList<ReadData> list = new ArrayList<ReadData>();
		int cnt;
		long l, pos;

		list.clear();

		try{
			try{
				ra = new RandomAccessFile(file, "rw");

				// Reads `length` entries starting at slot `position` and skips empty ones, so the
				// list can be shorter than `length`.
				for (cnt = 0; cnt < length; cnt ++){
					l = (cnt + position) * gRafUnitSize;

					ra.seek(l);

					pos = ra.readLong();
					l = ra.readLong();


					if(pos >= gRafTableSize){
						ra.seek(pos);
						list.add(readReadDatafromByteArray((int)l, ra));
					}
				}
			}
			catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		}finally{
			if(ra != null)
				ra.close();
		}
		return list;
	}

	public static ArrayList<MailData> readMailData(String name, int length, int position, Context con) throws IOException{

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);
		ArrayList<MailData> list = new ArrayList<MailData>();
		int cnt;
		long l, pos;

		list.clear();

		try{
			try{
				ra = new RandomAccessFile(file, "rw");

				for (cnt = 0; cnt < length; cnt ++){
					l = (cnt + position) * gRafUnitSize;

					ra.seek(l);

					pos = ra.readLong();
					l = ra.readLong();


					if(pos >= gRafTableSize){
						ra.seek(pos);
						list.add(readMailDatafromByteArray((int)l, ra));
					}
				}
			}
			catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		}
		finally{
			if(ra != null)
				ra.close();
		}
		return list;
	}

	public static ArrayList<WriteData> readWriteData(String name, int length, int position, Context con) throws IOException{

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);
		ArrayList<WriteData> list = new ArrayList<WriteData>();
		int cnt;
		long l, pos;

		list.clear();

		try{
			try{
				ra = new RandomAccessFile(file, "rw");

				for (cnt = 0; cnt < length; cnt ++){
					l = (cnt + position) * gRafUnitSize;

					ra.seek(l);

					pos = ra.readLong();
					l = ra.readLong();


					if(pos >= gRafTableSize){
						ra.seek(pos);
						list.add(readWriteDatafromByteArray((int)l, ra));
					}
				}
			}
			catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		}
		finally{
			if(ra != null)
				ra.close();
		}
		return list;
	}

	public static ArrayList<ReadData> readAllReadData(String name, Context con) throws IOException  {

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);
		ArrayList<ReadData> list = new ArrayList<ReadData>();
		int cnt;
		long l, pos;

		list.clear();

		try{
			try{
				ra = new RandomAccessFile(file, "rw");

				// Scans all 300 slots in order and skips empty ones; opening in "rw" mode creates
				// a missing file and then returns an empty list.
				for (cnt = 0; cnt < gRafSaveSize; cnt ++){
					l = cnt * gRafUnitSize;

					ra.seek(l);

					pos = ra.readLong();
					l = ra.readLong();

					if(pos >= gRafTableSize){
						ra.seek(pos);
						list.add(readReadDatafromByteArray((int)l, ra));
					}
				}
			}
			catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		}finally{
			if(ra != null)
				ra.close();
		}
		return list;
	}

	public static ArrayList<MailData> readAllMailData(String name, Context con) throws IOException  {

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);
		ArrayList<MailData> list = new ArrayList<MailData>();
		int cnt;
		long l, pos;

		list.clear();

		try{
			try{
				// Opened read-only, so a missing file is caught here and gives an empty list.
				ra = new RandomAccessFile(file, "r");

				for (cnt = 0; cnt < gRafSaveSize; cnt ++){
					l = cnt * gRafUnitSize;

					ra.seek(l);

					pos = ra.readLong();
					l = ra.readLong();

					if(pos >= gRafTableSize){
						ra.seek(pos);
						list.add(readMailDatafromByteArray((int)l, ra));
					}
				}
			}
			catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		}finally{
			if(ra != null)
				ra.close();
		}
		return list;
	}

	public static int readDataCount(String name, Context con) throws IOException  {

		RandomAccessFile ra = null;
		File file = new File(con.getFilesDir().getPath() + "/" + name);
		int datacnt = 0;
		int cnt;
		long l, pos;

		try{
			try{
				ra = new RandomAccessFile(file, "r");

				for (cnt = 0; cnt < gRafSaveSize; cnt ++){
					l = cnt * gRafUnitSize;

					ra.seek(l);

					pos = ra.readLong();
					l = ra.readLong();

					// Counts the slots with an offset of 4800 or more; a missing file gives 0.
					if(pos >= gRafTableSize){
						datacnt++;
					}
				}
			}
			catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		}finally{
			if(ra != null)
				ra.close();
		}
		return datacnt;
	}

	public static String getFormating(String data){

		// Removes every space; for example "AB  C " becomes "ABC".
		String []tmp = data.split(" ");
		StringBuilder sb = new StringBuilder();

		for(int cnt = 0; cnt < tmp.length; cnt++){
			sb.append(tmp[cnt]);
		}
		return sb.toString();
	}


	public static String setFormating(String data, int cnt){
		StringBuilder sb = new StringBuilder();
		int len = data.length();
		// Pads with spaces so the byte length in the default charset reaches cnt. For example "AB"
		// with cnt 5 becomes "AB   ". A char that takes three bytes counts as three, and text
		// already at cnt bytes or more is returned unchanged.
		byte []tmp = data.getBytes();


		if(len == tmp.length){

			if(len >= cnt){	//スペースの入る余地がない時

			}
			else{	//入る余地があるとき
				sb.append(data);
				for(int cnt0 = len; cnt0 < cnt; cnt0++){
					sb.append(" " );
				}
				data = sb.toString();
			}
		}

		else{

			if(tmp.length >= cnt){	//スペースの入る余地がない時

			}
			else{	//入る余地があるとき
				sb.append(data);
				for(int cnt0 = tmp.length; cnt0 < cnt; cnt0++){
					sb.append(" " );
				}
				data = sb.toString();
			}
		}
		return data;
	}

	public static int getRadioBtnId(boolean flag){

		if(flag == true){
			return gRadioBtnId[1];
		}

		else{
			return gRadioBtnId[0];
		}
	}

	public static int getCheckBtnId(boolean flag){

		if(flag == true){
			return gCheckBtnId[1];
		}

		else{
			return gCheckBtnId[0];
		}
	}

	public static void setJudgeImageData(int id, int judge, LinearLayout ly){
		// Ids other than the three judge images are ignored; judge picks the column of
		// gImageJudgeTHSId.
		switch (id) {
		case R.id.image_judge_t_j:
			((ImageView)ly.findViewById(id)).setImageResource(gImageJudgeTHSId[0][judge]);
			break;

		case R.id.image_judge_h_j:
			((ImageView)ly.findViewById(id)).setImageResource(gImageJudgeTHSId[1][judge]);
			break;
		case R.id.image_judge_s_j:
			((ImageView)ly.findViewById(id)).setImageResource(gImageJudgeTHSId[2][judge]);
			break;
		default:
			break;
		}
	}

	public static ArrayList<ReadData> getLastData(String name , Context con){
		ArrayList<ReadData> list = new ArrayList<ReadData>();
		list.clear();
		try {
			// Reads slot count − 1, which is the last record because deleteData keeps used slots
			// packed from 0. With no records the negative seek throws an IOException, which is
			// caught and gives an empty list.
			list.addAll(readReadData(name, 1, readDataCount(name , con) -1 , con));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

}
