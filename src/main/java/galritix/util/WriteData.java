/*
 * Holds one serializable record of numeric settings, flags and text fields. It is filled either
 * from a string array of at least 29 entries, each parsed by position, or field by field from
 * another instance. Both paths go through the public setters, so the inverted auto-off flag, the
 * element-wise copying of array fields and the Global.setFormating of the DaT and
 * battery-replacement texts apply on every write. The matching getters invert back or call
 * Global.getFormating.
 */
package galritix.util;

import java.io.Serializable;

public class WriteData implements Serializable {
	/**
	 * A fixed id lets serialized instances stay readable after recompiling, provided the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 6255752248513019027L;
    /**
     * Delegates to setAllDataFromString, so an array shorter than 29 entries or a malformed number
     * throws and no instance is returned.
     */
    public WriteData(String[] data) {
    	setAllDataFromString(data);
    }

    private String mUsedPlace;
    private String mMeasureCondName;
    private int mMeasureMode;
    private int mMeasureSense;
    /**
     * The setters copy values into these fixed arrays and never keep the caller's array, so the
     * lengths stay 2 here and for humidity, and 3 for the shock axes.
     */
    private float mMaxMinTemp[] = new float[2];
    private int mTempAbFreq;
    private int mTempNotation;
    private int mMaxMinHumi[] = new int[2];
    private int mHumiAbFreq;
    private int mShockThres;
    private int mShockXYZ[] = new int[3];
    private int mShockAbFreq;
    private boolean mRollOver;
    private int mLCDDispMode;
    private boolean mInitAbValuExcl;
    private boolean mAutoOff;
    public long getManageNum() {
		return mManageNum;
	}
	public void setManageNum(long managenum) {
		this.mManageNum = managenum;
	}
	public int getUsingPlaceNum() {
		return mUsingPlaceNum;
	}
	public void setUsingPlaceNum(int usingplacenum) {
		this.mUsingPlaceNum = usingplacenum;
	}
	public String getUsedPlace() {
		return mUsedPlace;
	}
	public void setUsedPlace(String usedplace) {
		// Calling toString on a null argument throws NullPointerException; this also holds for
		// setMeasureCondName, while the other plain text setters store null as given.
		this.mUsedPlace = usedplace.toString();
	}
	public String getMeasureCondName() {
		return mMeasureCondName;
	}
	public void setMeasureCondName(String measurecondname) {
		this.mMeasureCondName = measurecondname.toString();
	}
	public int getMeasureMode() {
		return mMeasureMode;
	}
	public void setMeasureMode(int measuremode) {
		this.mMeasureMode = measuremode;
	}
	public int getMeasureSense() {
		return mMeasureSense;
	}
	public void setMeasureSense(int measuresense) {
		this.mMeasureSense = measuresense;
	}
	/**
	 * Returns the field's own array, so a caller writing into it changes this object;
	 * getMaxMinHumi and getShockXYZ behave the same way.
	 */
	public float[] getMaxMinTemp() {
		return mMaxMinTemp;
	}
	/**
	 * Reads only indexes 0 and 1: a shorter argument throws ArrayIndexOutOfBoundsException, and
	 * extra elements are ignored.
	 */
	public void setMaxMinTemp(float[] maxmintemp) {
		this.mMaxMinTemp[0] = maxmintemp[0];
		this.mMaxMinTemp[1] = maxmintemp[1];
	}
	public int getTempAbFreq() {
		return mTempAbFreq;
	}
	public void setTempAbFreq(int tempabfreq) {
		this.mTempAbFreq = tempabfreq;
	}
	public int getTempNotation() {
		return mTempNotation;
	}
	public void setTempNotation(int tempnotation) {
		this.mTempNotation = tempnotation;
	}
	public int[] getMaxMinHumi() {
		return mMaxMinHumi;
	}
	public void setMaxMinHumi(int[] maxminhumi) {
		this.mMaxMinHumi[0] = maxminhumi[0];
		this.mMaxMinHumi[1] = maxminhumi[1];
	}
	public int getHumiAbFreq() {
		return mHumiAbFreq;
	}
	public void setHumiAbFreq(int humiabfreq) {
		this.mHumiAbFreq = humiabfreq;
	}
	public int getShockThres() {
		return mShockThres;
	}
	public void setShockThres(int shockthres) {
		this.mShockThres = shockthres;
	}
	public int[] getShockXYZ() {
		return mShockXYZ;
	}
	public void setShockXYZ(int[] mshockxyz) {
		this.mShockXYZ[0] = mshockxyz[0];
		this.mShockXYZ[1] = mshockxyz[1];
		this.mShockXYZ[2] = mshockxyz[2];
	}
	public int getShockAbFreq() {
		return mShockAbFreq;
	}
	public void setShockAbFreq(int shockabfreq) {
		this.mShockAbFreq = shockabfreq;
	}
	public boolean getRollOver() {
		return mRollOver;
	}
	public void setRollOver(boolean rollover) {
		this.mRollOver = rollover;
	}
	public int getLCDDispMode() {
		return mLCDDispMode;
	}
	public void setLCDDispMode(int lcddispmode) {
		this.mLCDDispMode = lcddispmode;
	}
	public boolean getInitAbValuExcl() {
		return mInitAbValuExcl;
	}
	public void setInitAbValuExcl(boolean initabvaluexcl) {
		this.mInitAbValuExcl = initabvaluexcl;
	}
	// The auto-off flag is stored inverted.
	public boolean getAutoOff() {
		return !mAutoOff;
	}
	public void setAutoOff(boolean autooff) {
		this.mAutoOff = !autooff;
	}
	/**
	 * Rewrites seven text fields in place with Global.getFormating; mBatReplace is not among them.
	 */
	public void oldDataFormat() {
		mUsedPlace = Global.getFormating(mUsedPlace);
		mMeasureCondName = Global.getFormating(mMeasureCondName);
		mProcessNum = Global.getFormating(mProcessNum);
		mDaT = Global.getFormating(mDaT);
		mOperator = Global.getFormating(mOperator);
		mWorkRe = Global.getFormating(mWorkRe);
		mRemarks = Global.getFormating(mRemarks);
	}

	private String mProcessNum;
	private String mDaT;
	private String mOperator;
	private String mWorkRe;
	private String mBatReplace;
	private int mUsingPlaceNum;
	private long mManageNum;
	private String mRemarks;
	private boolean mListCheck;
	public String getProcessNum() {
		return mProcessNum;
	}
	public void setProcessNum(String processnum) {
		this.mProcessNum = processnum;
	}
	public String getDaT() {
		// Returns Global.getFormating of the stored text rather than the field itself;
		// getBatReplace follows the same pattern.
		return Global.getFormating(mDaT);
	}
	public void setDaT(String dat) {
		// Stores Global.setFormating(dat, 60) rather than dat; setBatReplace does the same.
		this.mDaT = Global.setFormating(dat, 60);
	}
	public String getOperator() {
		return mOperator;
	}
	public void setOperator(String operator) {
		this.mOperator = operator;
	}
	public String getWorkRe() {
		return mWorkRe;
	}
	public void setWorkRe(String workre) {
		this.mWorkRe = workre;
	}
	public String getBatReplace() {
		return Global.getFormating(mBatReplace);
	}
	public void setBatReplace(String batreplace) {
		this.mBatReplace = Global.setFormating(batreplace, 60);
	}
	public String getRemarks() {
		return mRemarks;
	}
	public void setRemarks(String remarks) {
		this.mRemarks = remarks;
	}
	public boolean getListCheck() {
		return mListCheck;
	}
	public void setListCheck(boolean check) {
		this.mListCheck = check;
	}
	/**
	 * Copies every field through this object's setters. The auto-off flag survives the double
	 * inversion: a source field of true reads as false and is stored as true again. DaT and
	 * BatReplace go through the source's getFormating and then this object's setFormating with 60.
	 * Arrays are copied element by element, so the two objects share none. A null UsedPlace or
	 * MeasureCondName in the source throws partway through, after the earlier fields are already
	 * overwritten.
	 */
	public void setAllData(WriteData data) {
		setMeasureMode(data.getMeasureMode());
		setMeasureSense(data.getMeasureSense());
		setMaxMinTemp(data.getMaxMinTemp());
		setTempAbFreq(data.getTempAbFreq());
		setTempNotation(data.getTempNotation());
		setMaxMinHumi(data.getMaxMinHumi());
		setHumiAbFreq(data.getHumiAbFreq());
		setShockThres(data.getShockThres());
		setShockXYZ(data.getShockXYZ());
		setShockAbFreq(data.getShockAbFreq());
		setRollOver(data.getRollOver());
		setLCDDispMode(data.getLCDDispMode());
		setInitAbValuExcl(data.getInitAbValuExcl());
		setAutoOff(data.getAutoOff());
		setManageNum(data.getManageNum());
		setBatReplace(data.getBatReplace());
		setUsingPlaceNum(data.getUsingPlaceNum());
		setUsedPlace(data.getUsedPlace());
		setProcessNum(data.getProcessNum());
		setDaT(data.getDaT());
		setOperator(data.getOperator());
		setWorkRe(data.getWorkRe());
		setRemarks(data.getRemarks());
		setMeasureCondName(data.getMeasureCondName());
		setListCheck(data.getListCheck());
	}
	/**
	 * Each index feeds one field or array element in the order of the calls below, so any change
	 * to the array layout shifts every later index. Boolean entries never throw: any text other
	 * than "true", in any letter case, gives false. Numeric entries throw NumberFormatException
	 * instead.
	 */
	public void setAllDataFromString(String[] data) {
		setMeasureMode(Integer.parseInt(data[0]));
		setMeasureSense(Integer.parseInt(data[1]));
		float[] tmp = {Float.parseFloat(data[2]), Float.parseFloat(data[3])};
		setMaxMinTemp(tmp);
		setTempAbFreq(Integer.parseInt(data[4]));
		setTempNotation(Integer.parseInt(data[5]));
		int[] mtmp = {Integer.parseInt(data[6]), Integer.parseInt(data[7])};
		setMaxMinHumi(mtmp);
		setHumiAbFreq(Integer.parseInt(data[8]));
		setShockThres(Integer.parseInt(data[9]));
		int[] shtmp = {Integer.parseInt(data[10]), Integer.parseInt(data[11]), Integer.parseInt(data[12])};
		setShockXYZ(shtmp);
		setShockAbFreq(Integer.parseInt(data[13]));
		setRollOver(Boolean.parseBoolean(data[14]));
		setLCDDispMode(Integer.parseInt(data[15]));
		setInitAbValuExcl(Boolean.parseBoolean(data[16]));
		// The text "true" here ends up as false in mAutoOff, because setAutoOff inverts it.
		setAutoOff(Boolean.parseBoolean(data[17]));
		// The field is a long, and data[18] is parsed as one.
		setManageNum(Long.parseLong(data[18]));
		// A null entry at this or any later text index throws NullPointerException at its toString
		// call.
		setBatReplace(data[19].toString());
		setUsingPlaceNum(Integer.parseInt(data[20]));
		setUsedPlace(data[21].toString());
		setProcessNum(data[22].toString());
		setDaT(data[23].toString());
		setOperator(data[24].toString());
		setWorkRe(data[25].toString());
		setRemarks(data[26].toString());
		setMeasureCondName(data[27].toString());
		setListCheck(Boolean.parseBoolean(data[28]));
	}
}
