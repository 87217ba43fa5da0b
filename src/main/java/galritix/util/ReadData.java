/*
 * Holds one logger record in two groups of fields: a settings block (measurement mode, alarm
 * limits and counts, shock thresholds, battery and site data, operator notes) and a reading block
 * (identifiers, start and end times, the raw measurement bytes, GPS strings, alarm counts and
 * observed extremes). The constructor fills every field except the file path and the data-size
 * flag by parsing two string array resources entry by entry, in a fixed index order. setAllData
 * can later overwrite those same fields from another instance. Array fields are allocated once at
 * fixed sizes. Their setters copy elements in, while their getters hand out the live arrays, so a
 * caller that edits a returned array changes this record.
 */
package galritix.util;

import android.content.Context;

import java.io.Serializable;
import java.util.Arrays;

import galritix.appli.R;

/**
 * Implementing Serializable lets a whole record, including the measurement buffer and every array,
 * be written with Java object serialization. Each field is a primitive, a String or an array of
 * these, so no field blocks it.
 */
public class ReadData  implements Serializable {
    /**
     * Fixed identifier for Java serialization; changing it makes instances serialized under the
     * old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6255752248513019027L;

    /**
     * The constructor never assigns this, so it stays null until setFilePath is called.
     */
    private String mfilepath;               //保存先ファイルpath
    private int mMeasureMode;                //測定モード
    private int mMeasureSense;              //測定感度
    /**
     * Allocated once and never replaced; setMaxMinTemp copies into it, so a reference obtained
     * from getMaxMinTemp keeps seeing later updates.
     */
    private float[] mMaxMinTemp = new float[2];      //温度データの最大値最小値を設定  {最大, 最小}
    private int mTempAbFreq;                //アラームの発生回数
    private int mTempNotation;              //温度の表記
    private int[] mMaxMinHumi = new int[2];       //湿度データの最大値を最小値を設定  {最大, 最小}
    private int mHumiAbFreq;                //アラームの発生回数を設定
    private int mShockThres;                //ロガーの衝撃コードの設定
    private int[] mShockXYZ = new int[3];                   //衝撃コードのX軸Y軸Z軸の衝撃コード設定
    private int mShockAbFreq;              //アラームの発生回数を設定
    private boolean mRollOver;              //電池交換時のデータ連続記録を設定
    private int mLCDDispMode;               //LCDの表示モード
    private boolean mInitAbValuExcl;        //最初のデータはアラームの対象外にする
    private boolean mAutoOff;               //自動ログオフ機能
    private long mManageNum;                //電池寿命管理番号の設定
    private String mBatReplace;             //電池交換日付
    private int mUsingPlaceNum;             //使用場所 (設置場所)の登録
    private String mUsedPlace;              //使用場所 (設置場所)の既定値
    private String mProcessNum;             //関連プロセス番号
    private String mDaT;                    //日付
    private String mOperator;               //作業者
    private String mWorkRe;                 //作業内容
    private String mRemarks;                //備考モード
    private String mDataName;               //データ名
    private String mIdm;                    //IDm情報
    private String mStartTime;              //測定開始時刻
    private String mEndTime;                //測定終了時刻
    /**
     * Buffer length is fixed at Global.gReadDataLength when the object is created. Both
     * setMeasureData and the fill in setAllDataFromString write into this same array rather than
     * replacing it.
     */
    private byte[] mMeasureData = new byte[Global.gReadDataLength];         //測定データ（取得分全データ）
    private String[] mGpsData = new String[2];              //gpsデータ
    private int[] mMeasureNum = new int[2];                 //測定データ回数
    private int mTempUpLimitNum;            //温度アラームの上限発生回数
    private int mTempDownLimitNum;          //温度アラームの下限発生回数
    private int mHumiUpLimitNum;            //湿度アラームの上限発生回数
    private int mHumiDownLimitNum;          //湿度アラームの下限発生回数
    private int[] mShockUpLimitNum = new int[3];            //衝撃アラームの上限発生回数 {X,Y,Z}
    private float mMeasureMaxTemp;           //測定データ中最大温度
    private float mMeasureMinTemp;           //測定データ中最低温度
    private int mMeasureMaxHumi;            //測定データ中最大湿度
    private int mMeasureMinHumi;            //測定データ中最低湿度
    private int[] mMeasureMaxShock = new int[3];             //測定データ中最大衝撃 {x,y,z}
    private int mLoggerType;                //ロガータイプ
    private int mSaveDataNumTH;             //本気データ温湿度保存数
    private int mSaveDataNumS;              //本気データ衝撃保存数
    /**
     * The constructor does not assign it, so a new instance reports false until setDataNumFlg is
     * called.
     */
    private boolean mDataNumFlg;            //本気データサイズフラグ
    private boolean mListCheck;            //履歴チェックフラグ


    /**
     * Both resource arrays read by setAllDataFromString must have at least 27 entries, indexes 0
     * to 26, with parseable text wherever a number is expected. A short array throws
     * ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException, so
     * construction fails instead of yielding a partly filled record. context must not be null.
     */
    public ReadData( String[] data, Context context) {
        setAllDataFromString(data, context);
    }

    //filepath境界
    public String getFilePath(){return  mfilepath;}
    public void setFilePath(String path){ mfilepath = path;}

    //測定モード境界
    public int getMeasureMode() {return mMeasureMode;}
    public void setMeasureMode(int measuremode) {mMeasureMode = measuremode;}

    //測定感度境界
    public int getMeasureSense() {return mMeasureSense;}
    public void setMeasureSense(int measuresense) {mMeasureSense = measuresense;}

    //温度データの最大値最小値を設定  {最大, 最小}
    public float[] getMaxMinTemp() {return mMaxMinTemp;}
    /**
     * Copies indexes 0 and 1 by value, so later edits to the caller's array do not reach this
     * record. An argument with fewer than two elements throws ArrayIndexOutOfBoundsException;
     * extra elements are ignored.
     */
    public void setMaxMinTemp(float[] maxmintemp) {
        mMaxMinTemp[0] = maxmintemp[0];
        mMaxMinTemp[1] = maxmintemp[1];
    }

    //アラームの発生回数
    public int getTempAbFreq() {return mTempAbFreq;}
    public void setTempAbFreq(int tempabfreq) {mTempAbFreq = tempabfreq;}

    //温度の表記
    public int getTempNotation() {return mTempNotation;}
    public void setTempNotation(int tempnotation) {mTempNotation = tempnotation;}

    //湿度データの最大値を最小値を設定  {最大, 最小}
    public int[] getMaxMinHumi() {return mMaxMinHumi;}
    /**
     * Same element copy as the temperature pair, but with two ints, and with the same length
     * requirement.
     */
    public void setMaxMinHumi(int[] maxminhumi) {
        mMaxMinHumi[0] = maxminhumi[0];
        mMaxMinHumi[1] = maxminhumi[1];
    }

    //アラーム発生回数
    public int getHumiAbFreq() {return mHumiAbFreq;}
    public void setHumiAbFreq(int humiabfreq) {mHumiAbFreq = humiabfreq;}

    //衝撃コードの設定
    public int getShockThres() {return mShockThres;}
    public void setShockThres(int shockthres) {mShockThres = shockthres;}

    //衝撃コードのX軸Y軸Z軸の衝撃コード設定
    public int[] getShockXYZ() {return mShockXYZ;}
    /**
     * Copies exactly three values in X, Y, Z order. An array of length 2 throws only after
     * mShockXYZ[0] and mShockXYZ[1] have already been overwritten, leaving a mixed triple.
     */
    public void setShockXYZ( int[] mshockxyz) {
        mShockXYZ[0] = mshockxyz[0];
        mShockXYZ[1] = mshockxyz[1];
        mShockXYZ[2] = mshockxyz[2];
    }

    //衝撃アラームの発生回数
    public int getShockAbFreq() {return mShockAbFreq;}
    public void setShockAbFreq(int shockabfreq) {mShockAbFreq = shockabfreq;}

    //電池交換時のデータ連続記録を設定
    public boolean getRollOver() {return mRollOver;}
    public void setRollOver(boolean rollover) {mRollOver = rollover;}

    //LCDの表示モード
    public int getLCDDispMode() {return mLCDDispMode;}
    public void setLCDDispMode(int lcddispmode) {mLCDDispMode = lcddispmode;}

    //最初のデータはアラームの対象外にする
    public boolean getInitAbValuExcl() {return mInitAbValuExcl;}
    public void setInitAbValuExcl(boolean initabvaluexcl) {mInitAbValuExcl = initabvaluexcl;}

    //自動ログオフ機能
    public boolean getAutoOff() {return mAutoOff;}
    public void setAutoOff(boolean autooff) {mAutoOff = autooff;}

    //電池寿命管理番号の設定
    public long getManageNum() {return mManageNum;}
    public void setManageNum( long managenum) {mManageNum = managenum;}

    //電池交換日付
    public String getBatReplace() {return mBatReplace;}
    /**
     * Calling toString on the argument throws NullPointerException for null, so this and the other
     * String setters reject null; for a non-null String, toString returns the same object.
     */
    public void setBatReplace( String batreplace) {mBatReplace = batreplace.toString();}

    //使用場所 (設置場所)の登録
    public int getUsingPlaceNum() {return mUsingPlaceNum;}
    public void setUsingPlaceNum( int usingplacenum) {mUsingPlaceNum = usingplacenum;}

    //使用場所 (設置場所)の既定値
    public String getUsedPlace() {return mUsedPlace;}
    public void setUsedPlace( String usedplace) {mUsedPlace = usedplace.toString();}

    //関連プロセス番号
    public String getProcessNum() {return mProcessNum;}
    public void setProcessNum( String processnum) {mProcessNum = processnum.toString();}

    //日付
    public String getDaT() {return mDaT;}
    public void setDaT( String dat) {mDaT = dat.toString();}

    //作業者
    public String getOperator() {return mOperator;}
    public void setOperator( String operator) {mOperator = operator.toString();}

    //作業内容
    public String getWorkRe() {return mWorkRe;}
    public void setWorkRe( String workre) {mWorkRe = workre.toString();}

    //備考モード
    public String getRemarks() {return mRemarks;}
    public void setRemarks( String remarks) {mRemarks = remarks.toString();}

    //データ名
    public String getDataName() {return mDataName;}
    public void setDataName( String dataname) {mDataName = dataname.toString();}

    //IDm情報
    public String getIdm() {return mIdm;}
    public void setIdm( String idm) {mIdm = idm.toString();}

    //測定開始時刻
    public String getStartTime() {return mStartTime;}
    public void setStartTime( String starttime) {mStartTime = starttime.toString();}

    //測定終了時刻
    public String getEndTime() {return mEndTime;}
    public void setEndTime( String endtime) {mEndTime = endtime.toString();}

    //測定データ（取得分全データ）
    public byte[] getMeasureData() {return mMeasureData;}
    /**
     * Copies data.length bytes starting at index 0. For example, a 10-byte argument overwrites
     * bytes 0 to 9 and leaves the rest of the buffer as it was. An argument longer than the buffer
     * throws IndexOutOfBoundsException and writes nothing, and a null argument throws
     * NullPointerException.
     */
    public void setMeasureData( byte[] data) {System.arraycopy(data,0, mMeasureData,0, data.length);}

    //gpsデータ
    public String[] getGpsData() {return mGpsData;}
    /**
     * Both elements must be non-null because each goes through toString. A null at index 1 throws
     * after index 0 has already been stored.
     */
    public void setGpsData( String[] gpsdata) {
        mGpsData[0] = gpsdata[0].toString();
        mGpsData[1] = gpsdata[1].toString();
    }

    //測定データ回数
    public int[] getMeasureNum() {return mMeasureNum;}
    /**
     * Two counts copied by value; the caller's array is not kept, but getMeasureNum exposes this
     * record's own array.
     */
    public void setMeasureNum( int[] numdata) {
        mMeasureNum[0] = numdata[0];
        mMeasureNum[1] = numdata[1];
    }

    //温度アラームの上限発生回数
    public int getTempUpLimitNum() {return mTempUpLimitNum;}
    public void setTempUpLimitNum( int tempuplimitnum) {mTempUpLimitNum = tempuplimitnum;}

    //温度アラームの下限発生回数
    public int getTempDownLimitNum() {return mTempDownLimitNum;}
    public void setTempDownLimitNum( int tempdownlimitnum) {mTempDownLimitNum = tempdownlimitnum;}

    //湿度アラームの上限発生回数
    public int getHumiUpLimitNum() {return mHumiUpLimitNum;}
    public void setHumiUpLimitNum( int humiuplimitnum) {mHumiUpLimitNum = humiuplimitnum;}

    //湿度アラームの下限発生回数
    public int getHumiDownLimitNum() {return mHumiDownLimitNum;}
    public void setHumiDownLimitNum( int humidownlimitnum) {mHumiDownLimitNum = humidownlimitnum;}

    //衝撃アラームの上限発生回数
    public int[] getShockUpLimitNum() {return mShockUpLimitNum;}
    /**
     * Three per-axis counts in X, Y, Z order, copied element by element with the same
     * partial-update behaviour as setShockXYZ on a short array.
     */
    public void setShockUpLimitNum( int[] shockuplimitnum) {
        mShockUpLimitNum[0] = shockuplimitnum[0];
        mShockUpLimitNum[1] = shockuplimitnum[1];
        mShockUpLimitNum[2] = shockuplimitnum[2];
    }

    //計測データ内最大温度
    public float getMeasureMaxTemp() {return mMeasureMaxTemp;}
    public void setMeasureMaxTemp( float measuremaxtemp) {mMeasureMaxTemp = measuremaxtemp;}

    //計測データ内最小温度
    public float getMeasureMinTemp() {return mMeasureMinTemp;}
    public void setMeasureMinTemp(float measuremintemp) {mMeasureMinTemp = measuremintemp;}

    //計測データ内最大湿度
    public int getMeasureMaxHumi() {return mMeasureMaxHumi;}
    public void setMeasureMaxHumi( int measuremaxhumi) {mMeasureMaxHumi = measuremaxhumi;}

    //計測データ内最小湿度
    public int getMeasureMinHumi() {return mMeasureMinHumi;}
    public void setMeasureMinHumi( int measureminhumi) {mMeasureMinHumi = measureminhumi;}

    //測定データ中最大衝撃 {x,y,z}
    public int[] getMeasureMaxShock() {return mMeasureMaxShock;}
    /**
     * Three per-axis maxima in X, Y, Z order; an argument shorter than three elements throws after
     * the earlier axes are written.
     */
    public void setMeasureMaxShock( int[] measuremaxshock) {
        mMeasureMaxShock[0] = measuremaxshock[0];
        mMeasureMaxShock[1] = measuremaxshock[1];
        mMeasureMaxShock[2] = measuremaxshock[2];
    }

    //ロガータイプ
    public void setLoggerType( int loggerType){mLoggerType = loggerType;}
    public int getLoggerType(){return mLoggerType;}

    //本気データ温湿度保存数
    public void setSaveDataNumTH( int dataNumTH){mSaveDataNumTH = dataNumTH;}
    public int getSaveDataNumTH(){return mSaveDataNumTH;}

    //本気データ衝撃保存数
    public void setSaveDataNumS( int dataNumS){mSaveDataNumS = dataNumS;}
    public int getSaveDataNumS(){return mSaveDataNumS;}

    //本気データサイズフラグ
    public void setDataNumFlg( boolean flg){mDataNumFlg = flg;}
    public boolean getDataNumFlg(){return mDataNumFlg;}

    //履歴チェックフラグ
    public boolean getListCheck() {return mListCheck;}
    public void setListCheck( boolean check) {mListCheck = check;}



    //引数のデータから各値をコピーする (ファイルパスとデータサイズフラグは対象外)
    public void setAllData(ReadData data){
        // Copies through the setters, so array fields receive element copies and the two records
        // share no arrays afterwards. Passing this record itself leaves it unchanged, because each
        // array is copied onto itself. A null argument throws NullPointerException before any
        // field changes.
        setMeasureMode(data.getMeasureMode());                      //測定モード
        setMeasureSense(data.getMeasureSense());                    //測定感度
        setMaxMinTemp(data.getMaxMinTemp());                        //温度データの最大値最小値を設定  {最大, 最小}
        setTempAbFreq(data.getTempAbFreq());                        //アラームの発生回数
        setTempNotation(data.getTempNotation());                    //温度の表記
        setMaxMinHumi(data.getMaxMinHumi());                        //湿度データの最大値を最小値を設定  {最大, 最小}
        setHumiAbFreq(data.getHumiAbFreq());                        //アラーム発生回数を設定
        setShockThres(data.getShockThres());                        //ロガーの衝撃コードの設定
        setShockXYZ(data.getShockXYZ());                            //衝撃コードのX軸Y軸Z軸の衝撃コード設定
        setShockAbFreq(data.getShockAbFreq());                      //アラームの発生回数を設定
        setRollOver(data.getRollOver());                            //電池交換時のデータ連続記録を設定
        setLCDDispMode(data.getLCDDispMode());                      //LCDの表示モード
        setInitAbValuExcl(data.getInitAbValuExcl());                //最初のデータはアラームの対象外にする
        setAutoOff(data.getAutoOff());                              //自動ログオフ機能
        setManageNum(data.getManageNum());                          //電池寿命管理番号の設定
        // This is the first String copy. If the source value is null, setBatReplace throws here,
        // and the fields above stay overwritten while those below keep their old values.
        setBatReplace(data.getBatReplace());                        //電池交換日付
        setUsingPlaceNum(data.getUsingPlaceNum());                  //使用場所 (設置場所)の登録
        setUsedPlace(data.getUsedPlace());                          //使用場所 (設置場所)の既定値
        setProcessNum(data.getProcessNum());                        //関連プロセス番号
        setDaT(data.getDaT());                                      //日付
        setOperator(data.getOperator());                            //作業者
        setWorkRe(data.getWorkRe());                                //作業内容
        setRemarks(data.getRemarks());                              //備考モード
        setDataName(data.getDataName());                            //データ名
        setIdm(data.getIdm());                                      //IDm情報
        setStartTime(data.getStartTime());                          //測定開始時刻
        setEndTime(data.getEndTime());                              //測定終了時刻
        // The source buffer is copied whole. Every instance allocates Global.gReadDataLength
        // bytes, so the lengths match when both records come from this class.
        setMeasureData(data.getMeasureData());                      //測定データ（取得分全データ）
        setGpsData(data.getGpsData());                              //gpsデータ
        setMeasureNum(data.getMeasureNum());                        //測定データ回数
        setTempUpLimitNum(data.getTempUpLimitNum());                //温度アラームの上限発生回数
        setTempDownLimitNum(data.getTempDownLimitNum());            //温度アラームの下限発生回数
        setHumiUpLimitNum(data.getHumiUpLimitNum());                //湿度アラームの上限発生回数
        setHumiDownLimitNum(data.getHumiDownLimitNum());            //湿度アラームの下限発生回数
        setShockUpLimitNum(data.getShockUpLimitNum());              //衝撃アラームの上限発生回数 {X,Y,Z}
        setMeasureMaxTemp(data.getMeasureMaxTemp());                //測定データ中最大温度
        setMeasureMinTemp(data.getMeasureMinTemp());                //測定データ中最低温度
        setMeasureMaxHumi(data.getMeasureMaxHumi());                //測定データ中最大湿度
        setMeasureMinHumi(data.getMeasureMinHumi());                //測定データ中最低湿度
        setMeasureMaxShock(data.getMeasureMaxShock());              //測定データ中最大衝撃 {x,y,z}
        setLoggerType(data.getLoggerType());                        //ロガータイプ
        setSaveDataNumTH(data.getSaveDataNumTH());                  //本気データ(温湿度)保存数
        setSaveDataNumS(data.getSaveDataNumS());                    //本気データ(衝撃)保存数
        setListCheck(data.getListCheck());                          //履歴チェックフラグ

    }

    //リソースの初期値から設定データと読み取りデータをセットする (引数dataは使用しない)
    public void setAllDataFromString( String[] data, Context context){
        //設定データ
        setMeasureMode(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[0]));
        // Each entry is fetched afresh from the resources and parsed. Settings entries are read in
        // index order from 0, one entry per scalar field and consecutive entries for each array
        // field.
        setMeasureSense(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[1]));

        // Entries 2 and 3 form the {max, min} temperature pair and are parsed as floats; an entry
        // such as "25.5" becomes 25.5f.
        float[] tmp = {Float.parseFloat(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[2]),Float.parseFloat(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[3])};
        setMaxMinTemp(tmp);
        setTempAbFreq(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[4]));
        setTempNotation(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[5]));

        // Entries 6 and 7 form the humidity pair and are parsed as ints. A decimal entry such as
        // "50.0" would throw NumberFormatException here, even though that form is accepted for the
        // temperature pair.
        int[] humi = {Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[6]),Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[7])};
        setMaxMinHumi(humi);
        setHumiAbFreq(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[8]));
        setShockThres(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[9]));
        // Entries 10 to 12 give the per-axis shock values in X, Y, Z order.
        int[] shock = {Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[10]),Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[11]),Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[12])};
        setShockXYZ(shock);
        setShockAbFreq(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[13]));
        // Boolean.parseBoolean yields true only for the text true in any letter case. Any other
        // entry, including a misspelling, gives false rather than an error; the same applies to
        // entries 16 and 17 below.
        setRollOver(Boolean.parseBoolean(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[14]));
        setLCDDispMode(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[15]));
        setInitAbValuExcl(Boolean.parseBoolean(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[16]));
        setAutoOff(Boolean.parseBoolean(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[17]));
        // Parsed as a long, as the field is one.
        setManageNum(Long.parseLong(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[18]));
        // String entries are stored as read, with no parsing, so any resource text is accepted for
        // entry 19 and for entries 21 to 26.
        setBatReplace(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[19].toString());
        setUsingPlaceNum(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[20]));
        setUsedPlace(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[21].toString());
        setProcessNum(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[22].toString());
        setDaT(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[23].toString());
        setOperator(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[24].toString());
        setWorkRe(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[25].toString());
        setRemarks(context.getResources().getStringArray(R.array.commons_arrays_initsetting)[26].toString());


        //読み取りデータ
        setDataName(context.getResources().getStringArray(R.array.commons_arrays_initreading)[0]);
        setIdm(context.getResources().getStringArray(R.array.commons_arrays_initreading)[1]);
        setStartTime(context.getResources().getStringArray(R.array.commons_arrays_initreading)[2]);
        setEndTime(context.getResources().getStringArray(R.array.commons_arrays_initreading)[3]);
        // Fills every byte of the buffer with the single value parsed from entry 4, without going
        // through setMeasureData. Byte.parseByte accepts only -128 to 127, so an entry of "200"
        // throws NumberFormatException.
        Arrays.fill(mMeasureData, Byte.parseByte(context.getResources().getStringArray(R.array.commons_arrays_initreading)[4]));
        // Entries 5 and 6 supply the two GPS strings, which setGpsData requires to be non-null.
        String[] sttmp = {context.getResources().getStringArray(R.array.commons_arrays_initreading)[5], context.getResources().getStringArray(R.array.commons_arrays_initreading)[6]};
        setGpsData(sttmp);
        // Entries 7 and 8 give the two measurement counts, in array order.
        int[] mntmp = {Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[7]),Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[8])};
        setMeasureNum(mntmp);
        setTempUpLimitNum(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[9]));
        setTempDownLimitNum(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[10]));
        setHumiUpLimitNum(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[11]));
        setHumiDownLimitNum(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[12]));
        // Entries 13 to 15 give the shock alarm counts for X, Y and Z.
        int[] stmp = {Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[13]),Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[14]),Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[15])};
        setShockUpLimitNum(stmp);
        // The observed temperature extremes, entries 16 and 17, are parsed as floats; the humidity
        // extremes on the next lines are parsed as ints.
        setMeasureMaxTemp(Float.parseFloat(context.getResources().getStringArray(R.array.commons_arrays_initreading)[16]));
        setMeasureMinTemp(Float.parseFloat(context.getResources().getStringArray(R.array.commons_arrays_initreading)[17]));
        setMeasureMaxHumi(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[18]));
        setMeasureMinHumi(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[19]));
        // Entries 20 to 22 give the maximum shock per axis, in X, Y, Z order.
        int[] stmp2 = {Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[20]),Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[21]),Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[22])};
        setMeasureMaxShock(stmp2);
        setLoggerType(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[23]));
        setSaveDataNumTH(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[24]));
        setSaveDataNumS(Integer.parseInt(context.getResources().getStringArray(R.array.commons_arrays_initreading)[25]));
        // Entry 26 is the highest index read from either array, which is why each array needs at
        // least 27 entries.
        setListCheck(Boolean.parseBoolean(context.getResources().getStringArray(R.array.commons_arrays_initreading)[26]));



    }

}
