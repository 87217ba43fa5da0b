/*
 * Lets the user pick a stored measurement-condition entry and start and end times, then writes
 * them into a data logger over NFC. The click handlers and paging arrows fill the shared
 * Global.gSettingList and the single-entry mWriteArray, and the date dialog fills mStartTime and
 * mEndTime. The setting button arms an NFC helper, and the next tag intent in onNewIntent starts
 * run() on a worker thread. run() checks the logger password, builds a ConfigValue from the chosen
 * entry and the edit fields, and writes memo pages and then the config. Each outcome is posted as
 * a message code to mHandler, which shows the matching dialog on the UI thread and releases the
 * NFC helper.
 */
package galritix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import galritix.api.NFC;
import galritix.appli.R;
import galritix.util.ConfigValue;
import galritix.util.Global;
import galritix.util.WriteData;

public class STARTActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, Runnable,
        View.OnFocusChangeListener, TextWatcher {

    // Button
    private ImageButton mBtnHome;
    /**
     * Image buttons whose clicks all go to onClick; mBtnSetting is enabled only while the list
     * holds at least one entry.
     */
    private ImageButton mBtnSetting;
    private ImageButton mBtnBack;
    /**
     * Paging arrows; setList sets their visibility and enabled state from mPage, mUnit and
     * mMaxCount.
     */
    private ImageView mBtnDown;
    private ImageView mBtnUp;
    /**
     * Positive button of the password dialog, kept so afterTextChanged can enable it only while
     * the hex field is non-empty.
     */
    private Button mBtn;

    // Edit
    private int[] mEditStartId = new int[] {
            R.id.edit_start_data, R.id.edit_start_operator, R.id.edit_start_place, R.id.edit_start_place_number,
            R.id.edit_start_start_time, R.id.edit_start_end_time
    };

    /**
     * Filled in onCreate in the same order as mEditStartId: index 3 is the two-character place
     * number, and indexes 4 and 5 are the read-only start and end time fields.
     */
    private EditText[] mEditStart = new EditText[mEditStartId.length];
    private EditText mEdit;
    /**
     * Both arrays hold year, month (1 to 12), day of month, hour (0 to 23) and minute, in that
     * order; run() copies them into the config with seconds 0.
     */
    private int[] mStartTime = new int[5];
    private int[] mEndTime = new int[5];
    /**
     * Set by the two time-field clicks so the date dialog's buttons know which array to update;
     * exactly one of the two is true once a dialog is open.
     */
    private boolean startFlg = false;
    private boolean endFlg = false;

    // ListView
    private ListView mListStart;
    /**
     * mPage is the index of the first record on the current page, mUnit the records per page and
     * mMaxCount the total from the data file. With 10 records, pages start at 0, 4 and 8.
     */
    private int mPage = 0;
    private int mMaxCount = 0;
    private int mUnit = 4;

    /**
     * Pickers of the dialog that is open, read back by the dialog's button handlers.
     */
    private DatePicker mDate;
    private TimePicker mTime;

    // NFC
    private NFC mNfc;
    /**
     * Intent of the most recent tag, stored by onNewIntent before the worker thread starts so
     * run() talks to that tag.
     */
    private Intent mIntent;

    // logger ID/password
    private SharedPreferences mSP;
    /**
     * Password typed in the password dialog, parsed as hex; mFlgPass makes the next run() check it
     * instead of the saved one.
     */
    private long mPass = 0;
    private boolean mFlgPass = false;

    // Thread
    private boolean threadFlg = false;
    /**
     * threadFlg is true from the start of a write until the handler gets code 0 or 3. While it is
     * true, onResume does not create a new NFC helper.
     */
    private Thread mThread;

    // Config Data
    private ConfigValue mConfig;
    /**
     * Holds only the list entry that is checked, replaced on each selection; run() takes its
     * settings from this entry.
     */
    private ArrayList<WriteData> mWriteArray;

    /**
     * Set in onStart and cleared when a tag starts a write, so onResume re-arms NFC only on a
     * resume that did not pass through onStart.
     */
    private boolean firstFlg;
    private AlertDialog mDlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window setup must come before setContentView, because the no-title feature cannot be
        // requested after content is set.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start2);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Button
        mBtnHome = (ImageButton) findViewById(R.id.btn_start_home);
        mBtnSetting = (ImageButton) findViewById(R.id.btn_start_setting);
        mBtnBack = (ImageButton) findViewById(R.id.btn_start_back);
        mBtnUp = (ImageView) findViewById(R.id.btn_start_up);
        mBtnDown = (ImageView) findViewById(R.id.btn_start_down);
        mBtnHome.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnUp.setOnClickListener(this);
        mBtnDown.setOnClickListener(this);

        // Edit
        for (int cnt = 0; cnt < mEditStartId.length; cnt++) {
            // Field 3 (place number) is capped at two characters, so the place id in run() is 0 to
            // 99 at most. Fields 4 and 5 cannot take focus, so a tap reaches onClick and opens the
            // date dialog instead of the keyboard.
            mEditStart[cnt] = (EditText) findViewById(mEditStartId[cnt]);

            if (cnt == 3) {
                InputFilter[] input = {
                    new InputFilter.LengthFilter(2)
                };
                mEditStart[cnt].setFilters(input);
            }

            if (cnt == 4 || cnt == 5) {
                mEditStart[cnt].setFocusable(false);
                mEditStart[cnt].setOnClickListener(this);
            }
            mEditStart[cnt].setOnFocusChangeListener(this);
        }

        new WriteData(Global.gInitReading);

        // The four text fields start empty, so run() writes empty memo pages 1 to 3 and skips the
        // place id unless the user types something.
        mEditStart[0].setText("");
        mEditStart[1].setText("");
        mEditStart[2].setText("");
        mEditStart[3].setText("");

        Calendar calendar = Calendar.getInstance();
        // The start time defaults to now. Calendar months are 0-based, hence the +1 that makes
        // March 3 rather than 2.
        mStartTime[0] = calendar.get(Calendar.YEAR);
        mStartTime[1] = calendar.get(Calendar.MONTH) + 1;
        mStartTime[2] = calendar.get(Calendar.DATE);
        mStartTime[3] = calendar.get(Calendar.HOUR_OF_DAY);
        mStartTime[4] = calendar.get(Calendar.MINUTE);

        // Pushes the default start time two minutes ahead, so 10:15 shows as 10:17 and 10:59 as
        // 11:01.
        checkTime();

        // %1$02d pads each part to at least two digits, giving text such as 2099/12/31 23:59; a
        // four-digit year is printed in full.
        mEditStart[4].setText(String.format("%1$02d", mStartTime[0]) + "/" + String.format("%1$02d", mStartTime[1]) + "/"
                + String.format("%1$02d", mStartTime[2]) + " "
                + String.format("%1$02d", mStartTime[3]) + ":" + String.format("%1$02d", mStartTime[4]));
        // The end time defaults to the latest value the date dialog allows, 2099/12/31 23:59,
        // which the Clear button also restores.
        mEndTime[0] = 2099;
        mEndTime[1] = 12;
        mEndTime[2] = 31;
        mEndTime[3] = 23;
        mEndTime[4] = 59;
        mEditStart[5].setText(String.format("%1$02d", mEndTime[0]) + "/" + String.format("%1$02d", mEndTime[1]) + "/"
                + String.format("%1$02d", mEndTime[2]) + " "
                + String.format("%1$02d", mEndTime[3]) + ":" + String.format("%1$02d", mEndTime[4]));

        // ListView
        mListStart = (ListView) findViewById(R.id.list_start);
        mListStart.setOnItemClickListener(this);
        mListStart.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Loads the first page of mUnit records from the data file into the shared list. If
        // reading fails, the list stays empty, and setList then disables the setting button and
        // both arrows.
        try {
            Global.gSettingList.clear();
            Global.gSettingList.addAll(Global.readWriteData(Global.gWriteDataFile, mUnit, mPage,
                    getApplicationContext()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        setList();
    }

    // Set WriteData to ListView
    private void setList() {

        // The adapter is backed by Global.gSettingList itself, so clearing and refilling that list
        // before calling setList replaces what is shown.
        ListAdapter adapter = new StartAdapter(getApplicationContext(), Global.gSettingList);
        mListStart.setAdapter(adapter);
        // An empty list takes the background colour and a filled one white.
        if (mListStart.getCount() <= 0) {
            mListStart.setBackgroundColor(Color.parseColor(Global.gBackGroud));
        } else {
            mListStart.setBackgroundColor(Color.parseColor(Global.gColorWhite));
        }

        // Clears every check mark and then checks the first row, so after each load or page change
        // the first entry on the page is the one run() will use.
        if (Global.gSettingList.size() > 0) {
            mBtnSetting.setEnabled(true);
            for (int cnt = 0; cnt < mListStart.getCount(); cnt++) {
                if (((WriteData) mListStart.getItemAtPosition(cnt)).getListCheck()) {
                    ((WriteData) mListStart.getItemAtPosition(cnt)).setListCheck(false);
                    mListStart.invalidateViews();
                }
            }
            WriteData item = ((WriteData) mListStart.getItemAtPosition(0));
            item.setListCheck(!item.getListCheck());
            mListStart.invalidateViews();

            // mWriteArray is rebuilt here to hold just the first entry, matching the check mark
            // set above; onItemClick replaces it when another row is tapped.
            mWriteArray = new ArrayList<WriteData>();
            mWriteArray.clear();
            mWriteArray.add(item);

            try {
                // The arrows appear only when there are more records than one page holds. With
                // mMaxCount 10 and mUnit 4: page 0 shows only down, page 4 shows both, and page 8
                // (8 + 4 >= 10) shows only up. With 4 or fewer records both stay hidden.
                mMaxCount = Global.readDataCount(Global.gWriteDataFile, getApplicationContext());
                if (mUnit < mMaxCount) {
                    mBtnDown.setVisibility(View.VISIBLE);
                    mBtnUp.setVisibility(View.VISIBLE);
                    if ((mPage + mUnit) < mMaxCount && mPage > 0) {
                        mBtnDown.setEnabled(true);
                        mBtnDown.setVisibility(View.VISIBLE);
                        mBtnUp.setEnabled(true);
                        mBtnUp.setVisibility(View.VISIBLE);
                    } else if ((mPage + mUnit) >= mMaxCount) {
                        mBtnDown.setEnabled(false);
                        mBtnDown.setVisibility(View.INVISIBLE);
                        mBtnUp.setEnabled(true);
                        mBtnUp.setVisibility(View.VISIBLE);
                    } else if (mPage <= 0) {
                        mBtnDown.setEnabled(true);
                        mBtnDown.setVisibility(View.VISIBLE);
                        mBtnUp.setEnabled(false);
                        mBtnUp.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mBtnDown.setEnabled(false);
                    mBtnDown.setVisibility(View.INVISIBLE);
                    mBtnUp.setEnabled(false);
                    mBtnUp.setVisibility(View.INVISIBLE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // With no entries there is nothing to write, so the setting button and both arrows are
            // turned off.
            mBtnSetting.setEnabled(false);
            mBtnDown.setEnabled(false);
            mBtnDown.setVisibility(View.INVISIBLE);
            mBtnUp.setEnabled(false);
            mBtnUp.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_start_home:
            // Returns RESULT_OK to the caller and closes this screen; the back button only closes
            // it.
            Intent intent = new Intent(STARTActivity.this, TitleActivity.class);
            setResult(RESULT_OK, intent);
            finish();
            break;

        case R.id.edit_start_start_time:
            startFlg = true;
            endFlg = false;
            showDateDialog();
            break;

        case R.id.edit_start_end_time:
            startFlg = false;
            endFlg = true;
            showDateDialog();
            break;

        case R.id.btn_start_setting:
            // A new NFC helper is armed and its first dialog shown. The write itself begins only
            // when onNewIntent receives the next tag.
            mNfc = new NFC();
            mNfc.nfcResume(STARTActivity.this);
            mNfc.showFirstDialog(this);
            break;

        case R.id.btn_start_up:
            // Moves back one page only if that does not go below record 0. The list is reloaded
            // even when mPage did not change, which also resets the check mark to the first row.
            if (mPage - mUnit >= 0) {
                mPage -= mUnit;
            }
            Global.gSettingList.clear();
            try {
                Global.gSettingList.addAll(Global.readWriteData(Global.gWriteDataFile, mUnit, mPage,
                        getApplicationContext()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            setList();
            break;

        case R.id.btn_start_down:
            // Moves forward only while the next page's first index is below the record count, e.g.
            // from 4 to 8 with 10 records, but not from 8.
            if (mPage + mUnit < mMaxCount) {
                mPage += mUnit;
            }
            Global.gSettingList.clear();
            try {
                Global.gSettingList.addAll(Global.readWriteData(Global.gWriteDataFile, mUnit, mPage,
                        getApplicationContext()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            setList();
            break;

        case R.id.btn_start_back:
            finish();
            break;

        default:
            break;
        }
    }

    public void onStart() {
        super.onStart();
        // Marks a fresh start so onResume skips re-arming NFC; the setting button arms it instead.
        firstFlg = true;
        Log.d("STARTActivity", "onStart");
    }

    public void onResume() {
        super.onResume();
        // The preferences hold the last logger password that worked, read and written by run().
        mSP = getSharedPreferences(Global.TITLE_ACTIVITY, MODE_PRIVATE);
        Log.d("STARTActivity", "onResume");
        // Re-creates the NFC helper after a resume only when no onStart has come since the last
        // tag and no write is marked running.
        if (!firstFlg) {
            if (!threadFlg) {
                mNfc = new NFC();
                mNfc.nfcResume(STARTActivity.this);
            }
        }
    }

    public void onPause() {
        super.onPause();
        Log.d("STARTActivity", "onPause");
    }

    public void onStop() {
        super.onStop();
        Log.d("STARTActivity", "onStop");
    }

    /*
     * Message handler
     */
    private Handler mHandler = new Handler() {
        // Created on the UI thread, so the dialogs below are built there even though run() posts
        // from the worker thread. Every handled code pauses and drops the NFC helper, so the next
        // tag is ignored until a dialog's OK button arms a new one.
        @Override
        // Handles message
        public void handleMessage(Message msg) {
            // Selects according to the message
            switch (msg.what) {
            // Code 10: the logger asks for a password the saved one does not match, so the user is
            // asked to type one.
            case 10:
                showPasswordEditDialog();
                mNfc.nfcPause(STARTActivity.this);
                mNfc = null;
                break;

            // Code 6: the typed password did not match the logger's.
            case 6:
                showPasswordErrorDialog();
                mNfc.nfcPause(STARTActivity.this);
                mNfc = null;
                break;

            // Code 3: a read, write or command failed. The write is marked finished and firstFlg
            // is set again, so onResume will not re-arm NFC; the error dialog's OK button does
            // that.
            case 3:
                showErrorDialog();
                mNfc.nfcPause(STARTActivity.this);
                mNfc = null;
                threadFlg = false;
                firstFlg = true;
                break;

            // Code 0: every step of run() succeeded.
            case 0:
                mNfc.showLastDialog(STARTActivity.this, NFC.REC_SUCCESS);
                mNfc.nfcPause(STARTActivity.this);
                mNfc = null;
                threadFlg = false;
                break;

            default:

                break;
            }
        }
    };

    private void showErrorDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View title = inflater.inflate(R.layout.layout_dialog, null);
        // The second child of the shared dialog-title layout is the TextView used for the message;
        // the other dialogs use the same layout and index.
        TextView mTxt = (TextView) ((ViewGroup) title).getChildAt(1);
        mTxt.setText(R.string.dialog_comm_error);

        mDlg = new AlertDialog.Builder(this)
                .setCustomTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK arms a new NFC helper and shows its first dialog, so the user can
                        // hold the tag to the phone again to retry.
                        mDlg.dismiss();
                        mNfc = new NFC();
                        mNfc.nfcResume(STARTActivity.this);
                        mNfc.showFirstDialog(STARTActivity.this);
                    }
                })
                .show();

    }

    @Override
    public void run() {
        // Password that the logger accepted, used for every later config read, memo write and
        // config write in this pass.
        long successPass;
        if (mFlgPass) {
            // Path for a password typed in the dialog. It must equal the logger's own password, or
            // code 6 is posted and nothing is written.
            mConfig = mNfc.getConfig(mIntent, mPass);
            if (mConfig == null) {
                mNfc.dismissProgressDialog();
                mHandler.obtainMessage(3).sendToTarget();
                return;
            } else {
                // The logger password is compared as an unsigned 32-bit value: a stored -1 becomes
                // 0xFFFFFFFF, 4294967295. An 8-digit hex entry covers the same 0 to 4294967295
                // range.
                long chk = mConfig.getPassword();
                if (chk < 0) {
                    chk += 0xFFFFFFFFL + 1;
                }
                if (mPass != chk) {
                    mNfc.dismissProgressDialog();
                    mHandler.obtainMessage(6).sendToTarget();
                    return;
                } else {
                    // The typed password is saved only after it matches, and the flag is cleared
                    // so the next pass uses the saved one.
                    mFlgPass = false;
                    SharedPreferences.Editor editor = mSP.edit();
                    editor.putLong(Global.ID_PASSWORD, mPass);
                    editor.commit();
                    successPass = mPass;
                }
            }
        } else {
            // Path with no typed password: uses the saved one, or 0 if none was saved.
            successPass = mSP.getLong(Global.ID_PASSWORD, 0);
            mConfig = mNfc.getConfig(mIntent, successPass);
            if (mConfig == null) {
                mNfc.dismissProgressDialog();
                mHandler.obtainMessage(3).sendToTarget();
                return;
            } else {
                long chk = mConfig.getPassword();
                if (chk < 0) {
                    chk += 0xFFFFFFFFL + 1;
                }
                // A mismatch stops the write and asks for a password only when all four access
                // flags DI, DS, DT and TM are set. Otherwise the write goes on and the saved
                // password is stored again.
                if (successPass != chk) {
                    ConfigValue.Access access = mConfig.getAccess();
                    if (access.DI && access.DS && access.DT && access.TM) {
                        mNfc.dismissProgressDialog();
                        mHandler.obtainMessage(10).sendToTarget();
                        return;
                    }
                }
                SharedPreferences.Editor editor = mSP.edit();
                editor.putLong(Global.ID_PASSWORD, successPass);
                editor.commit();
            }
        }

        boolean startFlg = false;
        ConfigValue.Status1 st1 = mConfig.getStatus1();
        ConfigValue.Status2 st2 = mConfig.getStatus2();
        // While st1.CLR is false and st2.CLR is true, initCommand is sent and the config is read
        // again from the logger. The loop ends only when that pair of flags changes, or when
        // initCommand or the read fails. The local startFlg hides the field of the same name and
        // stays false, so initCommand is sent on every pass.
        while (true) {
            if (!st1.CLR && st2.CLR) {
                if (!startFlg) {
                    if (!mNfc.initCommand(mIntent)) {
                        mNfc.dismissProgressDialog();
                        mHandler.obtainMessage(3).sendToTarget();
                        return;
                    }
                }
                mConfig = mNfc.getConfig(mIntent, successPass);
                if (mConfig == null) {
                    mNfc.dismissProgressDialog();
                    mHandler.obtainMessage(3).sendToTarget();
                    return;
                }
                st1 = mConfig.getStatus1();
                st2 = mConfig.getStatus2();
                startFlg = false;
            } else {
                break;
            }
        }

        // Writes the config data
        String str = mEditStart[3].getText().toString();
        // An empty place field leaves the place id as read from the logger; otherwise its digits
        // become the id.
        if (str.length() > 0) {
            int placeId = Integer.valueOf(str);
            mConfig.setPlaceId(placeId);
        }
        // The logger clock is set to now, and the start and end times are set from the dialog
        // arrays with seconds 0.
        mConfig.setTimeNow();
        mConfig.setTime(ConfigValue.mTIMESTART, mStartTime[0], mStartTime[1], mStartTime[2], mStartTime[3], mStartTime[4], 0);
        mConfig.setTime(ConfigValue.mTIMEEND, mEndTime[0], mEndTime[1], mEndTime[2], mEndTime[3], mEndTime[4], 0);

        // Writes the WriteData

        WriteData writeData = new WriteData(getResources()
                .getStringArray(R.array.commons_arrays_initsetting));

        for (int cnt = 0; cnt < mWriteArray.size(); cnt++) {
            writeData = mWriteArray.get(cnt);
        }

        // Hardware abilities read from the logger decide below which sensors and display pages are
        // allowed.
        ConfigValue.Ability1 ab1 = mConfig.getAbility1();

        // measuredMode
        int val = writeData.getMeasureMode();
        ConfigValue.MeasuredMode mode = mConfig.getmMeasuredMode();
        // Temperature is always measured. Mode 1 adds humidity and mode 2 adds shock, each only if
        // the logger has that sensor. Mode 3 needs both sensors, or it falls back to temperature
        // only. Other values leave the mode as read.
        switch (val) {
        case 0:
            mode.T = true;
            mode.H = false;
            mode.S = false;
            break;
        case 1:
            if (ab1.H) {
                mode.T = true;
                mode.H = true;
                mode.S = false;
            } else {
                mode.T = true;
                mode.H = false;
                mode.S = false;
            }
            break;
        case 2:
            if (ab1.S) {
                mode.T = true;
                mode.H = false;
                mode.S = true;
            } else {
                mode.T = true;
                mode.H = false;
                mode.S = false;
            }
            break;
        case 3:
            if (ab1.H && ab1.S) {
                mode.T = true;
                mode.H = true;
                mode.S = true;
            } else {
                mode.T = true;
                mode.H = false;
                mode.S = false;
            }
            break;

        default:
            break;
        }
        mConfig.setMeasuredMode(mode);

        // Cycle
        mConfig.setMeasuredCycle(writeData.getMeasureSense());

        // Temperature
        float[] tempT = writeData.getMaxMinTemp();
        mConfig.setMaxT(tempT[0]);
        mConfig.setMinT(tempT[1]);
        mConfig.setUNUSUAL_NUM_T(writeData.getTempAbFreq());
        // Index 5 of the resource defaults sets the display unit flag first; Boolean.valueOf gives
        // true only for the text "true", ignoring case. A temperature notation of 0 or 1 overrides
        // it further down.
        mConfig.getLCDMode().FH = Boolean.valueOf(getResources().getStringArray(R.array.commons_arrays_initsetting)[5]);

        // Humidity
        int[] tempH = writeData.getMaxMinHumi();
        mConfig.setMaxH(tempH[0]);
        mConfig.setMinH(tempH[1]);
        mConfig.setUNUSUAL_NUM_H(writeData.getHumiAbFreq());

        // Acceleration
        mConfig.setThresholdS(writeData.getShockThres());
        int[] tempS = writeData.getShockXYZ();
        mConfig.setMaxS_X(tempS[0]);
        mConfig.setMaxS_Y(tempS[1]);
        mConfig.setMaxS_Z(tempS[2]);
        mConfig.setUNUSUAL_NUM_S(writeData.getShockAbFreq());

        // User ID
        long value = writeData.getManageNum();
        // Treats the value as unsigned 32 bits
        if (value < 0) {
            value += 0xFFFFFFFFL + 1;
        }

        String tmp = Long.toHexString(value);
        value = Long.decode("0x" + tmp);

        mConfig.setUserId(value);

        // Battery
        String strBattery = writeData.getBatReplace();

        // The battery text must hold at least three "/"-separated integers; "1/2/3" gives 1, 2 and
        // 3. Fewer parts or a non-number throws on this worker thread.
        String[] tempStr = strBattery.split("/");
        int[] days = new int[tempStr.length];
        for (int cnt = 0; cnt < tempStr.length; cnt++) {
            days[cnt] = Integer.valueOf(tempStr[cnt]);
        }
        mConfig.setBatteryTime(days[0], days[1], days[2]);

        // FunctionConfig
        ConfigValue.FunctionConfig func = mConfig.getmFunctionConfig();
        ConfigValue.LCDMode lcdmode = mConfig.getLCDMode();

        // 0 clears the flag, 1 sets it, and any other value keeps whatever the flag already holds.
        int fh = writeData.getTempNotation();
        if (fh == 0) {
            lcdmode.FH = false;
        } else if (fh == 1) {
            lcdmode.FH = true;
        }

        boolean rollOverFlg = writeData.getRollOver();
        ConfigValue.Ability2 ab2 = mConfig.getAbility2();
        // Rollover is kept only when the logger reports that ability; DS and RE are always turned
        // on.
        if (ab2.RO) {
            func.RO = rollOverFlg;
        } else {
            func.RO = false;
        }
        func.DS = true;
        func.RE = true;

        boolean shokiFlg = writeData.getInitAbValuExcl();
        func.AL = shokiFlg;

        /**
         * Receives the display mode
         */
        // lcdmode
        int lcdDispMode = writeData.getLCDDispMode();
        // Every display mode starts from auto-off as the inverse of the entry's flag, PW on, and
        // RG, MD and PL off; the switch then changes only what each mode needs.
        lcdmode.AT = !(writeData.getAutoOff());
        lcdmode.PW = true;
        lcdmode.RG = false;
        lcdmode.MD = false;
        lcdmode.PL = false;

        // Modes 0 to 2 show page 0, with RG for 1 and 2. Modes 3 to 5 use page 1 only with
        // humidity, and modes 6 and 7 use page 2 only with shock; a missing sensor falls back to
        // page 0 without RG. Modes 8, 9 and 10 change only PL, PW or MD/PL/RG and keep the read
        // PM.
        switch (lcdDispMode) {
        case 0:
            lcdmode.RG = false;
            lcdmode.PM = 0;
            break;
        case 1:
            lcdmode.RG = true;
            lcdmode.PM = 0;
            break;
        case 2:
            lcdmode.RG = true;
            lcdmode.PM = 0;
            break;
        case 3:
            if (ab1.H) {
                lcdmode.RG = false;
                lcdmode.PM = 1;
            } else {
                lcdmode.RG = false;
                lcdmode.PM = 0;
            }
            break;
        case 4:
            if (ab1.H) {
                lcdmode.RG = true;
                lcdmode.PM = 1;
            } else {
                lcdmode.RG = false;
                lcdmode.PM = 0;
            }
            break;
        case 5:
            if (ab1.H) {
                lcdmode.RG = true;
                lcdmode.PM = 1;
            } else {
                lcdmode.RG = false;
                lcdmode.PM = 0;
            }
            break;
        case 6:
            if (ab1.S) {
                lcdmode.RG = false;
                lcdmode.PM = 2;
            } else {
                lcdmode.RG = false;
                lcdmode.PM = 0;
            }
            break;
        case 7:
            if (ab1.S) {
                lcdmode.RG = true;
                lcdmode.PM = 2;
            } else {
                lcdmode.RG = false;
                lcdmode.PM = 0;
            }
            break;
        case 8:
            lcdmode.PL = true;
            break;
        case 9:
            lcdmode.PW = false;
            break;
        case 10:
            lcdmode.MD = true;
            lcdmode.PL = true;
            lcdmode.RG = true;
            break;

        }

        mConfig.setLCDMode(lcdmode);
        mConfig.setmFunctionConfig(func);

        // Writes the memory
        for (int cnt = 0; cnt < 3; cnt++) {
            // Memo pages 1 to 3 get the three text fields in order. On a failed write, setMemoData
            // has already posted code 3, so returning here is enough, and the config is not
            // written.
            if (!setMemoData(mIntent, mEditStart[cnt].getText().toString(), cnt + 1, successPass)) {
                return;
            }
        }

        String processNum = writeData.getProcessNum();
        // Pages 4 to 7 get the entry's process number, date text, work result and remarks. Each is
        // written only after the one before succeeded.
        if (setMemoData(mIntent, processNum, 4, successPass)) {
            String dateStr = writeData.getDaT();
            if (setMemoData(mIntent, dateStr, 5, successPass)) {
                String resStr = writeData.getWorkRe();
                if (setMemoData(mIntent, resStr, 6, successPass)) {
                    String memoStr = writeData.getRemarks();
                    if (setMemoData(mIntent, memoStr, 7, successPass)) {
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        // The config is written after all seven memo pages, so a memo failure leaves the logger
        // config untouched.
        if (!mNfc.setConfig(mIntent, mConfig, successPass)) {
            mNfc.dismissProgressDialog();
            mHandler.obtainMessage(3).sendToTarget();
            return;
        }

        int state = mConfig.getLcdState();

        // When the logger's display state differs from the chosen mode, one change command is
        // sent, and two for modes 2 and 5. Modes 0, 3, 6 and 10 send none. Example: state 0 with
        // mode 5 sends two commands.
        if (state != lcdDispMode && lcdDispMode != 0 && lcdDispMode != 3 && lcdDispMode != 6 && lcdDispMode != 10) {
            mNfc.changeLCDCommand(mIntent);

            if (lcdDispMode == 2 || lcdDispMode == 5) {
                mNfc.changeLCDCommand(mIntent);
            }
        }

        // The progress dialog is closed before code 0 is posted, so the success dialog is not
        // stacked on top of it.
        mNfc.dismissProgressDialog();
        mHandler.obtainMessage(0).sendToTarget();
    }

    public void onNewIntent(Intent intent) {
        // Tags are handled only while an NFC helper exists and its nfcstate is non-zero; after the
        // handler drops the helper, further tag intents do nothing.
        if(mNfc != null && mNfc.nfcstate != 0){
            super.onNewIntent(intent);
                // The intent is stored before the thread starts because run() reads mIntent for
                // every tag operation.
                mIntent = intent;
                mNfc.dismissDialog();
                mNfc.showProgressDialog(this);
                mThread = new Thread(this);
                mThread.start();
                threadFlg = true;
                firstFlg = false;
        }
    }

    /**
     * Writes a string to the given memo page, padded with zeros to 64 bytes.
     */
    private boolean setMemoData(Intent intent, String str, int page, long pass) {
        // Two hex digits become one byte, two bytes per character. A 3-character text fills bytes
        // 0 to 5 and zeros the rest, and only the first 32 characters of a longer text fit in 64
        // bytes. An empty text writes 64 zero bytes.
        String changeStr = Global.convertToUnicode(str, false);

        int[] temp = new int[str.length() * 2];
        byte[] data = new byte[64];
        for (int cnt = 0; cnt < 64; cnt++) {
            if (cnt < str.length() * 2) {
                temp[cnt] = Integer.parseInt(changeStr.substring(cnt * 2, cnt * 2 + 2), 16);
                data[cnt] = (byte) temp[cnt];
            } else {
                data[cnt] = 0x00;
            }
        }

        boolean flg = false;

        // On failure the progress dialog is closed and code 3 posted here, so callers only need to
        // stop.
        flg = mNfc.setMemo(intent, data, page, pass);
        if (!flg) {
            mNfc.dismissProgressDialog();
            mHandler.obtainMessage(3).sendToTarget();
            return false;
        } else {
            return true;
        }
    }

    /*
     * Dismiss the AlertDialog
     */
    private void dismissDialog() {
        // Clearing the field lets the next dialog store itself in mDlg without a stale reference.
        if (mDlg != null) {
            mDlg.dismiss();
            mDlg = null;
        }
    }

    private void showDateDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.start_date_dialog,
                (LinearLayout) findViewById(R.id.start_date_layout));

        mDate = (DatePicker) layout.findViewById(R.id.date_start);
        mTime = (TimePicker) layout.findViewById(R.id.time_start);

        // The time picker always opens at the current time, not at the time already in the field.
        Calendar calendar = Calendar.getInstance();
        mTime.setIs24HourView(true);
        mTime.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTime.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // Blocking descendant focus stops the picker text fields from opening the keyboard, so
        // values are changed only by the spinners.
        mDate.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mTime.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        // The deprecated Date constructor takes years since 1900 and 0-based months, so 99 + 100
        // and 11 mean 31 December 2099. The earliest date allowed is today.
        Date maxDate = new Date(99 + 100, 11, 31);
        Date minDate = new Date(calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        mDate.setMaxDate(maxDate.getTime());
        mDate.setMinDate(minDate.getTime());

        LayoutInflater inflater1 = getLayoutInflater();
        View title = inflater1.inflate(R.layout.layout_dialog, null);
        TextView mTxt = (TextView) ((ViewGroup) title).getChildAt(1);
        mTxt.setText(R.string.dialog_sel_date);

        mDlg = new AlertDialog.Builder(this)
                .setCustomTitle(title)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A chosen start time goes through checkTime, which adds two minutes.
                        if (startFlg) {
                            // Start Time

                            checkStartTime();

                        } else if (endFlg) {
                            // End Time
                            mEndTime[0] = mDate.getYear();
                            mEndTime[1] = mDate.getMonth() + 1;
                            mEndTime[2] = mDate.getDayOfMonth();
                            mEndTime[3] = mTime.getCurrentHour();
                            mEndTime[4] = mTime.getCurrentMinute();

                            if (mEndTime[4] >= 57) {
                                if (mEndTime[4] == 57) {
                                    mEndTime[4] = 0;
                                } else if (mEndTime[4] == 58) {
                                    mEndTime[4] = 1;
                                } else if (mEndTime[4] == 59) {
                                    mEndTime[4] = 2;
                                }

                                // For hour 23, the day rolls over by month length. A year counts
                                // as leap when divisible by 4.
                                if (mEndTime[3] == 23) {
                                    if ((mEndTime[1] == 4) || (mEndTime[1] == 6) || (mEndTime[1] == 9)
                                            || (mEndTime[1] == 11)) {
                                        if (mEndTime[2] == 30) {
                                            // 4, 6, 9, 11月注意
                                            // 月末
                                            // 月を+１
                                            // 日=1
                                            mEndTime[1]++;
                                            mEndTime[2] = 1;
                                            mEndTime[3] = 0;
                                        } else {
                                            // 4, 6, 9, 11月
                                            // 日を+1
                                            mEndTime[2]++;
                                            mEndTime[3] = 0;
                                        }
                                    } else if ((mEndTime[1] == 1) || (mEndTime[1] == 3) || (mEndTime[1] == 5)
                                            || (mEndTime[1] == 7) || (mEndTime[1] == 8) || (mEndTime[1] == 10)) {
                                        if (mEndTime[2] == 31) {
                                            // 1, 3, 5, 7, 8, 10月
                                            // 月末
                                            // 月を+1
                                            // 日=1
                                            mEndTime[1]++;
                                            mEndTime[2] = 1;
                                            mEndTime[3] = 0;
                                        } else {
                                            // 1, 3, 5, 7, 8, 10月
                                            // 日を+1
                                            mEndTime[2]++;
                                            mEndTime[3] = 0;
                                        }
                                    } else if ((mEndTime[0] % 4 != 0) && (mEndTime[1] == 2)
                                            && (mEndTime[2] == 28)) {
                                        // 平年の2月
                                        //月を＋1
                                        mEndTime[1]++;
                                        // 日=1
                                        mEndTime[2] = 1;
                                        mEndTime[3] = 0;
                                    } else if ((mEndTime[0] % 4 == 0) && (mEndTime[1] == 2)
                                            && (mEndTime[2] == 28)) {
                                        // 閏年の2月
                                        // 日を＋1
                                        mEndTime[2]++;
                                        mEndTime[3] = 0;
                                    } else if ((mEndTime[0] % 4 == 0) && (mEndTime[1] == 2)
                                            && (mEndTime[2] == 29)) {
                                        // 閏年の2月末
                                        // 月を+1
                                        mEndTime[1]++;
                                        mEndTime[2] = 1;
                                        mEndTime[3] = 0;
                                    } else if ((mEndTime[1] == 12) && (mEndTime[2] == 31)) {
                                        // 12月末
                                        // 2099年だったら終了。
                                        // それ以外は年を+1, 1月1日、0時

                                            if (mEndTime[0] == 2099) {
                                                mEndTime[4] = 59;
                                            } else {
                                                mEndTime[0]++;
                                                mEndTime[1] = 1;
                                                mEndTime[2] = 1;
                                                mEndTime[3] = 0;
                                            }
                                    } else {
                                        // 通常
                                        // 日を+1
                                        mEndTime[2]++;
                                        mEndTime[3] = 0;
                                    }
                                } else {
                                    // 通常
                                    // 時間を+1
                                    mEndTime[3]++;
                                }

                            } else {
                                // Below minute 57 only the minutes move, e.g. 14:20 becomes 14:23.
                                mEndTime[4] += 3;
                            }
                            setTime(mEndTime, mEditStart[5]);
                        }
                        dismissDialog();
                    }
                })
                .setNegativeButton("Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For the start field, Clear still applies the picker values the same way
                        // as OK; only the end field is reset to its default.
                        if (startFlg) {
                            checkStartTime();

                        } else if (endFlg) {
                            // 終了ボタンを押したら2099/12/31 23:59まで戻す
                            mEndTime[0] = 2099;
                            mEndTime[1] = 12;
                            mEndTime[2] = 31;
                            mEndTime[3] = 23;
                            mEndTime[4] = 59;
                            setTime(mEndTime, mEditStart[5]);
                        }
                        dismissDialog();
                    }
                })
                .show();

    }

    private void checkStartTime() {
        // The DatePicker month is 0-based, hence the +1.
        mStartTime[0] = mDate.getYear();
        mStartTime[1] = mDate.getMonth() + 1;
        mStartTime[2] = mDate.getDayOfMonth();
        mStartTime[3] = mTime.getCurrentHour();
        mStartTime[4] = mTime.getCurrentMinute();

        checkTime();
        setTime(mStartTime, mEditStart[4]);
    }

    private void checkTime() {
        // Adds two minutes. Minutes 58 and 59 wrap to 0 and 1 and carry into the hour, and from
        // hour 23 into the next day. Example: 31 January 23:59 becomes 1 February 00:01.
        if (mStartTime[4] >= 58) {
            if (mStartTime[4] == 58) {
                mStartTime[4] = 0;
            } else if (mStartTime[4] == 59) {
                mStartTime[4] = 1;
            }

            if (mStartTime[3] == 23) {
                if ((mStartTime[1] == 4) || (mStartTime[1] == 6) || (mStartTime[1] == 9)
                        || (mStartTime[1] == 11)) {
                    if (mStartTime[2] == 30) {
                        // 4, 6, 9, 11月注意
                        // 月末
                        // 月を+１
                        // 日=1
                        mStartTime[1]++;
                        mStartTime[2] = 1;
                        mStartTime[3] = 0;
                    } else {
                        // 4, 6, 9, 11月
                        // 日を+1
                        mStartTime[2]++;
                        mStartTime[3] = 0;
                    }
                } else if ((mStartTime[1] == 1) || (mStartTime[1] == 3) || (mStartTime[1] == 5)
                        || (mStartTime[1] == 7) || (mStartTime[1] == 8) || (mStartTime[1] == 10)) {

                    if (mStartTime[2] == 31) {
                        // 1, 3, 5, 7, 8, 10月
                        // 月末
                        // 月を+1
                        // 日=1
                        mStartTime[1]++;
                        mStartTime[2] = 1;
                        mStartTime[3] = 0;
                    } else {
                        // 1, 3, 5, 7, 8, 10月
                        // 日を+1
                        mStartTime[2]++;
                        mStartTime[3] = 0;
                    }
                } else if ((mStartTime[0] % 4 != 0) && (mStartTime[1] == 2) && (mStartTime[2] == 28)) {
                    // 平年2月28日
                    // 月を+1
                    mStartTime[1]++;
                    mStartTime[2] = 1;
                    mStartTime[3] = 0;
                } else if ((mStartTime[0] % 4 == 0) && (mStartTime[1] == 2) && (mStartTime[2] == 28)) {
                    // 閏年2月28日
                    // 日を+1
                    mStartTime[2]++;
                    mStartTime[3] = 0;
                } else if ((mStartTime[0] % 4 == 0) && (mStartTime[1] == 2) && (mStartTime[2] == 29)) {
                    // 閏年2月29日
                    // 月を+1
                    mStartTime[1]++;
                    mStartTime[2] = 1;
                    mStartTime[3] = 0;
                } else if ((mStartTime[1] == 12) && (mStartTime[2] == 31)) {
                    // 12月末
                    // 2099年だったら終了。
                    // それ以外は年を+1, 1月1日、0時
                    if (mStartTime[0] == 2099) {
                        mStartTime[4] = 58;
                    } else {
                        mStartTime[0]++;
                        mStartTime[1] = 1;
                        mStartTime[2] = 1;
                        mStartTime[3] = 0;
                    }

                } else {
                    // 通常
                    // 日を+1
                    mStartTime[2]++;
                    mStartTime[3] = 0;
                }
            } else {
                // 通常
                // 時間を+1
                mStartTime[3]++;
            }
        } else {
            // Below minute 58 only the minutes move, e.g. 09:30 becomes 09:32.
            mStartTime[4] += 2;
        }
    }

    private void setTime(int[] time, EditText edit) {
        edit.setText(String.format("%1$02d", time[0]) + "/" + String.format("%1$02d", time[1]) + "/"
                + String.format("%1$02d", time[2]) + " "
                + String.format("%1$02d", time[3]) + ":" + String.format("%1$02d", time[4]));
    }

    /**
     * Shows one row per entry: a radio image from its check flag and the condition name. Views are
     * reused through a holder kept in the view tag.
     */
    public class StartAdapter extends ArrayAdapter<WriteData> {
        Context context;
        LayoutInflater inflater;

        public StartAdapter(Context context, ArrayList<WriteData> obj) {
            super(context, 0, obj);
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup vg) {
            WriteData item = getItem(position);
            ViewHolder holder;

            // A recycled view already carries its holder, so only new rows are inflated and looked
            // up.
            if (view == null) {
                view = inflater.inflate(R.layout.start_listitem2, null);
                holder = new ViewHolder();
                holder.radio = (ImageView) view.findViewById(R.id.radio_start_list);
                holder.text = (TextView) view.findViewById(R.id.text_start_list);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.radio.setImageResource((Global.getRadioBtnId(item.getListCheck())));
            holder.text.setText(item.getMeasureCondName());

            return view;
        }

        private class ViewHolder {
            ImageView radio;
            TextView text;
        }
    }

    private void showErrorNumberDialog() {
        LayoutInflater inflater1 = getLayoutInflater();
        View title = inflater1.inflate(R.layout.layout_dialog, null);
        TextView mTxt = (TextView) ((ViewGroup) title).getChildAt(1);
        // Title text of the dialog built below.
        String num = "範囲は0～65535です";
        mTxt.setText(num);

        mDlg = new AlertDialog.Builder(this)
                .setCustomTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After OK, focus goes back to the place number field so the value can be
                        // corrected.
                        dismissDialog();
                        mEditStart[3].requestFocus();
                    }
                })
                .show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    public void showPasswordErrorDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View title = inflater.inflate(R.layout.layout_dialog, null);
        TextView mTxt = (TextView) ((ViewGroup) title).getChildAt(1);
        mTxt.setText(R.string.dialog_wrong_password);
        // OK goes straight back to the password entry dialog so the user can try again.
        new AlertDialog.Builder(STARTActivity.this)
                .setCustomTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showPasswordEditDialog();
                    }

                })
                .show();
    }

    public void showPasswordEditDialog() {

        LayoutInflater li = LayoutInflater.from(this);
        View viewLayout = li.inflate(R.layout.logger_id_password_dialog,
                (LinearLayout) findViewById(R.id.layout_dlg_id_password));

        mEdit = (EditText) viewLayout.findViewById(R.id.edit_dlg_id_password);
        // Input is masked, limited to 8 characters and filtered to hex digits, so the value parsed
        // on OK fits in 32 bits unsigned.
        mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        InputFilter[] input = {
            new InputFilter.LengthFilter(8), DigitsKeyListener.getInstance("0123456789ABCDEFabcdef")
        };
        mEdit.setFilters(input);
        mEdit.addTextChangedListener(this);
        LayoutInflater inflater1 = getLayoutInflater();
        View title = inflater1.inflate(R.layout.layout_dialog, null);
        TextView mTxt = (TextView) ((ViewGroup) title).getChildAt(1);
        mTxt.setText(R.string.dialog_enter_pass);

        mBtn = new AlertDialog.Builder(this)
                .setCustomTitle(title)
                .setView(viewLayout)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The digits are parsed as hexadecimal. The input allows only 0 to 9, A
                        // to F and at most 8 characters, so "12345678" becomes 0x12345678, which is
                        // 305419896. An empty field cannot reach this point because OK stays
                        // disabled until text is entered.
                        mPass = Long.parseLong(mEdit.getText().toString(), 16);
                        // After a password is entered, a new NFC helper is armed and mFlgPass set,
                        // so the next tag runs run() on its typed-password path.
                        mNfc = new NFC();
                        mNfc.nfcResume(STARTActivity.this);
                        mNfc.showFirstDialog(STARTActivity.this);
                        mFlgPass = true;
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    // Cancel does nothing more; the handler has already paused and dropped the NFC
                    // helper, so no write follows until the setting button is pressed again.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show().getButton(DialogInterface.BUTTON_POSITIVE);
        // Disabled at first because the field starts empty; afterTextChanged turns it on once text
        // is entered.
        mBtn.setEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit of the password field, so OK is enabled exactly while the field
        // holds at least one character.
        if (mEdit.getText().toString().length() <= 0) {
            mBtn.setEnabled(false);
        } else {
            mBtn.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ListView listView = (ListView) parent;

        // Clears the first checked row found. Only one row is ever checked, so stopping at the
        // first match is enough.
        for (int cnt = 0; cnt < listView.getCount(); cnt++) {
            if (((WriteData) listView.getItemAtPosition(cnt)).getListCheck()) {
                ((WriteData) listView.getItemAtPosition(cnt)).setListCheck(false);
                listView.invalidateViews();
                break;
            }
        }

        WriteData item = ((WriteData) listView.getItemAtPosition(position));

        // Toggling after the clear always leaves the tapped row checked: a row that was checked
        // has just been cleared, so it is switched back on.
        item.setListCheck(!item.getListCheck());
        listView.invalidateViews();
        // The tapped entry becomes the only one in mWriteArray, so run() writes its settings on
        // the next tag.
        mWriteArray.clear();
        mWriteArray.add(item);

    }
}
