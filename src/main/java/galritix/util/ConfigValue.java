/*
 * Maps a raw byte array of device configuration and logged summary values onto typed getters and
 * setters, each reading or writing fixed indexes of the one array held in mData. Multi-byte fields
 * are stored low byte first at the lower index, and getters rebuild them by putting the high byte
 * first and reading with a big-endian ByteBuffer. Dates and times are packed BCD with years
 * counted from 2000. Threshold values are scaled by the digit bytes, so those must hold their
 * values before the scaled setters run. Bit-flag bytes travel through small inner classes, and
 * each flag setter rewrites the whole byte.
 */
package galritix.util;

import java.nio.ByteBuffer;
import java.util.Calendar;

public class ConfigValue {
	/**
	 * Base offsets for setTime and the offset-taking getters: adding one of these to
	 * mSECOND..mYEAR lands in the current-time, start-time or end-time block, e.g. mTIMESTART +
	 * mYEAR = 0x0A, the same index as mSTARTYEAR.
	 */
	public static final int mTIMENOW = 0;
	public static final int mTIMESTART = 5;
	public static final int mTIMEEND = 10;
	/**
	 * Byte indexes into mData; the highest is 0x8B, so an accessor touching the digit bytes needs
	 * an array of at least 140 bytes or it throws ArrayIndexOutOfBoundsException.
	 */
	private final int mSECOND = 0x00;
	private final int mMINUTE = 0x01;
	private final int mHOUR = 0x02;
	private final int mDAY = 0x03;
	private final int mMONTH = 0x04;
	private final int mYEAR = 0x05;
	private final int mMEASUREDMODE = 0x10;
	private final int mMEASUREDCYCLE = 0x11;
	private final int mFUNCTIONCONFIG = 0x12;
	private final int mMIN_T_L = 0x20;
	private final int mMIN_T_M = 0x21;
	private final int mMAX_T_L = 0x22;
	private final int mMAX_T_M = 0x23;
	private final int mMIN_H = 0x24;
	private final int mMAX_H = 0x25;
	private final int mMAX_S_X = 0x28;
	private final int mMAX_S_Y = 0x29;
	private final int mMAX_S_Z = 0x2A;
	private final int mTHRESHOLD_S = 0x2B;
	private final int mLCDMODE = 0x14;
	private final int mERRORFLAG = 0x42;
	private final int mDATANUM_TH_L = 0x50;
	private final int mDATANUM_TH_M = 0x51;
	private final int mDATANUM_S_L = 0x60;
	private final int mDATANUM_S_M = 0x61;
	private final int mDIGIT_T_L = 0x88;
	private final int mDIGIT_T_M = 0x89;
	private final int mDIGIT_H = 0x8A;
	private final int mDIGIT_S = 0x8B;
	private final int mMAXDATA_TH_L = 0x78;
	private final int mMAXDATA_TH_M = 0x79;
	private final int mMAXDATA_S_L = 0x7A;
	private final int mMAXDATA_S_M = 0x7B;
	private final int mSTARTMINUTE = 0x06;
	private final int mSTARTHOUR = 0x07;
	private final int mSTARTDAY = 0x08;
	private final int mSTARTMONTH = 0x09;
	private final int mSTARTYEAR = 0x0A;
	private final int mENDMINUTE = 0x0B;
	private final int mENDHOUR = 0x0C;
	private final int mENDDAY = 0x0D;
	private final int mENDMONTH = 0x0E;
	private final int mENDYEAR = 0x0F;
	private final int mLOGGER_TYPE = 0x70;
	private final int mMINVALUE_T_L = 0x52;
	private final int mMINVALUE_T_M = 0x53;
	private final int mMAXVALUE_T_L = 0x54;
	private final int mMAXVALUE_T_M = 0x55;
	private final int mMINVALUE_H = 0x56;
	private final int mMAXVALUE_H = 0x57;
	private final int mMINUNUSUAL_T_L = 0x58;
	private final int mMINUNUSUAL_T_M = 0x59;
	private final int mMAXUNUSUAL_T_L = 0x5A;
	private final int mMAXUNUSUAL_T_M = 0x5B;
	private final int mMINUNUSUAL_H_L = 0x5C;
	private final int mMINUNUSUAL_H_M = 0x5D;
	private final int mMAXUNUSUAL_H_L = 0x5E;
	private final int mMAXUNUSUAL_H_M = 0x5F;
	private final int mMAXVALUE_S_X = 0x62;
	private final int mMAXVALUE_S_Y = 0x63;
	private final int mMAXVALUE_S_Z = 0x64;
	private final int mMAXUNUSUAL_S_X_L = 0x6A;
	private final int mMAXUNUSUAL_S_X_M = 0x6B;
	private final int mMAXUNUSUAL_S_Y_L = 0x6C;
	private final int mMAXUNUSUAL_S_Y_M = 0x6D;
	private final int mMAXUNUSUAL_S_Z_L = 0x6E;
	private final int mMAXUNUSUAL_S_Z_M = 0x6F;
	private final int mUSERID_L1 = 0x30;
	private final int mUSERID_L2 = 0x31;
	private final int mUSERID_M1 = 0x32;
	private final int mUSERID_M2 = 0x33;
	private final int mBATTERY_DAY = 0x34;
	private final int mBATTERY_MONTH = 0x35;
	private final int mBATTERY_YEAR = 0x36;
	private final int mPLACEID_L = 0x38;
	private final int mPLACEID_M = 0x39;
	private final int mACCESS = 0x3B;
	private final int mPASS_L1 = 0x3C;
	private final int mPASS_L2 = 0x3D;
	private final int mPASS_M1 = 0x3E;
	private final int mPASS_M2 = 0x3F;
	private final int mABILITY1 = 0x71;
	private final int mABILITY2 = 0x72;
	private final int mUNUSUAL_NUM_T_L = 0x18;
	private final int mUNUSUAL_NUM_T_M = 0x19;
	private final int mUNUSUAL_NUM_H_L = 0x1A;
	private final int mUNUSUAL_NUM_H_M = 0x1B;
	private final int mUNUSUAL_NUM_S_L = 0x1C;
	private final int mUNUSUAL_NUM_S_M = 0x1D;
	private final int mLCDSTATE = 0x4E;
	private final int mSTATUS1 = 0x40;
	private final int mSTATUS2 = 0x41;
	/**
	 * Kept as passed to the constructor, so every setter changes the caller's array in place.
	 */
	private byte[] mData;

	public ConfigValue(byte[] data) {
		this.mData = data;
	}

	/**
	 * Packs 0..99 as two decimal digits with tens in the high nibble, so 47 becomes 0x47; anything
	 * above 99 is written as 0.
	 */
	private byte toBCD(int num) {
		byte n = 0;
		if (num > 99) {
			return 0;
		}
		n = (byte) ((((num / 10) << 4) + (num % 10)));
		return n;
	}

	// Measured Cycle///////////////////////
	public boolean setMeasuredCycle(int minute) {
		// Only the low 8 bits survive the cast, so 300 is stored as 44; the result is always true.
		mData[this.mMEASUREDCYCLE] = (byte) minute;
		return true;
	}

	public int getMeasuredCycle() {
		// Java bytes are signed; masking a negative value with 0xFF restores the 0..255 range, so
		// a stored 0xF0 reads back as 240 rather than -16.
		int val = mData[this.mMEASUREDCYCLE];
		if (val < 0) {
			val &= 0xFF;
		}
		return val;
	}

	/**
	 * Non-static inner class like the other flag holders, so an instance needs an enclosing
	 * object, as in cv.new MeasuredMode(true, false, true).
	 */
	public class MeasuredMode {
		public boolean S;
		public boolean H;
		public boolean T;

		public MeasuredMode(boolean S, boolean H, boolean T) {
			this.S = S;
			this.H = H;
			this.T = T;
		}
	}

	// Measured Mode///////////////////////
	public void setMeasuredMode(MeasuredMode m) {
		// The byte is rebuilt from zero with S on bit 2, H on bit 1 and T on bit 0, so other bits
		// at this index are cleared; all three set gives 0x07.
		byte sum = 0;
		if (m.S) {
			sum = (byte) (sum + (1 << 2));
		}
		if (m.H) {
			sum = (byte) (sum + (1 << 1));
		}
		if (m.T) {
			sum = (byte) (sum + (1 << 0));
		}
		mData[this.mMEASUREDMODE] = sum;
	}

	public MeasuredMode getmMeasuredMode() {
		MeasuredMode mf = new MeasuredMode(false, false, false);
		mf.S = ((mData[this.mMEASUREDMODE] & 4) != 0);
		mf.H = ((mData[this.mMEASUREDMODE] & 2) != 0);
		mf.T = ((mData[this.mMEASUREDMODE] & 1) != 0);
		return mf;
	}

	// Time////////////////////////
	public void setTimeNow() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		// Calendar months run 0..11, so one is added to get the 1..12 month the BCD fields hold.
		month++;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		// Targets the current-time block at offset 0, the only block that also receives seconds.
		setTime(mTIMENOW, year, month, day, hour, minute, second);
	}

	public void setTime(int offset, int year, int month, int day, int hour,
			int minute, int second) {
		// Years are stored relative to 2000 to fit two BCD digits; a year past 2099 exceeds 99 and
		// is stored as 0 by toBCD.
		year = year - 2000;
		mData[offset + this.mYEAR] = toBCD(year);
		mData[offset + this.mMONTH] = toBCD(month);
		mData[offset + this.mDAY] = toBCD(day);
		mData[offset + this.mHOUR] = toBCD(hour);
		mData[offset + this.mMINUTE] = toBCD(minute);
		// Only the current-time block has a seconds byte; for the start and end blocks offset +
		// mSECOND would be index 5 or 10, which hold the current year and the start year, so
		// seconds are skipped there.
		if (offset == mTIMENOW ) {
			// keep the seconds away from a minute boundary
			if( second <= 5){
				// A second of 3 becomes 8 here and 57 becomes 52 below; the minute already written
				// is not adjusted.
				second = second + 5;
			}
			else if( 55 <= second ){
				second = second - 5;
			}
			mData[offset + this.mSECOND] = toBCD(second);
		}
	}

	// Time Get////////////////////////
	public int getYear(int offset) {
		// The byte is sign-extended to int before >>> 4, so the nibble mask is what drops the
		// extra bits. Tens masks narrow by field: 15 for year, 1 for month, 3 for day and hour, 7
		// for minute and second, so 0x12 as a month reads 1*10 + 2 = 12.
		int year1 = ((mData[offset + mYEAR] >>> 4) & 15) * 10;
		int year2 = mData[offset + mYEAR] & 15;
		int year = year1 + year2 + 2000;
		return year;
	}

	public int getMonth(int offset) {
		int month1 = ((mData[offset + mMONTH] >>> 4) & 1) * 10;
		int month2 = mData[offset + mMONTH] & 15;
		int month = month1 + month2;
		return month;
	}

	public int getDay(int offset) {
		int day1 = ((mData[offset + mDAY] >>> 4) & 3) * 10;
		int day2 = mData[offset + mDAY] & 15;
		int day = day1 + day2;
		return day;
	}

	public int getHour(int offset) {
		int hour1 = ((mData[offset + mHOUR] >>> 4) & 3) * 10;
		int hour2 = mData[offset + mHOUR] & 15;
		int hour = hour1 + hour2;
		return hour;
	}

	public int getMinute(int offset) {
		int minute1 = ((mData[offset + mMINUTE] >>> 4) & 7) * 10;
		int minute2 = mData[offset + mMINUTE] & 15;
		int minute = minute1 + minute2;
		return minute;
	}
	
	public int getSecond(int offset) {
		int second = 0;
		// Start and end blocks carry no seconds byte, so any other offset returns 0.
		if( offset == mTIMENOW ){
			int second1 = ((mData[offset + mSECOND] >>> 4) & 7) * 10;
			int second2 = mData[offset + mSECOND] & 15;
			second = second1 + second2;
		}
		return second;
	}

	// Data Number //////////////////////
	public int getDataNum_TH() {
		// The low byte sits at the lower index; ordering {M, L} lets the big-endian ByteBuffer
		// read it. getShort is signed, so counts above 32767 come back negative: 0x80,0x00 gives
		// -32768.
		byte[] num = { mData[this.mDATANUM_TH_M], mData[this.mDATANUM_TH_L] };
		ByteBuffer wb = ByteBuffer.wrap(num);
		int i = wb.getShort();
		return i;
	}

	/**
	 * Same signed 16-bit layout as getDataNum_TH, on the S pair.
	 */
	public int getDataNum_S() {
		byte[] num = { mData[this.mDATANUM_S_M], mData[this.mDATANUM_S_L] };
		ByteBuffer wb = ByteBuffer.wrap(num);
		int i = wb.getShort();
		return i;
	}

	// Function Config///////////////////////
	public class FunctionConfig {
		public boolean MU;
		public boolean MT;
		public boolean RE;
		public boolean RO;
		public boolean AL;
		public boolean DS;

		public FunctionConfig() {
			super();
		}
	}

	/**
	 * Decodes bits 7, 6, 5, 3, 2 and 0 into MU, MT, RE, RO, AL and DS.
	 */
	public FunctionConfig getmFunctionConfig() {
		FunctionConfig fc = new FunctionConfig();
		fc.MU = ((mData[this.mFUNCTIONCONFIG] & 0x80) != 0);
		fc.MT = ((mData[this.mFUNCTIONCONFIG] & 0x40) != 0);
		fc.RE = ((mData[this.mFUNCTIONCONFIG] & 0x20) != 0);
		fc.RO = ((mData[this.mFUNCTIONCONFIG] & 0x08) != 0);
		fc.AL = ((mData[this.mFUNCTIONCONFIG] & 0x04) != 0);
		fc.DS = ((mData[this.mFUNCTIONCONFIG] & 0x01) != 0);
		return fc;
	}
	public void setmFunctionConfig(FunctionConfig fc) {
		// Bits 4 and 1 have no field and are always written as 0; MU plus DS gives 0x81.
		byte sum = 0;
		if (fc.MU) {
			sum = (byte) (sum + (1 << 7));
		}
		if (fc.MT) {
			sum = (byte) (sum + (1 << 6));
		}
		if (fc.RE) {
			sum = (byte) (sum + (1 << 5));
		}
		if (fc.RO) {
			sum = (byte) (sum + (1 << 3));
		}
		if (fc.AL) {
			sum = (byte) (sum + (1 << 2));
		}
		if (fc.DS) {
			sum = (byte) (sum + 1);
		}
		mData[this.mFUNCTIONCONFIG] = sum;
	}

	// ErrorFlag/////////////////////////////
	public class ErrorFlags {
		public boolean ZHF;
		public boolean YHF;
		public boolean XHF;
		public boolean HHF;
		public boolean HLF;
		public boolean THF;
		public boolean TLF;
		public byte ALL;
	}

	/**
	 * Splits the error byte into bits 6 down to 0; bit 7 is only visible through the raw copy in
	 * ALL.
	 */
	public ErrorFlags getmErrorFlags() {
		ErrorFlags ef = new ErrorFlags();
		ef.ZHF = ((mData[this.mERRORFLAG] & 0x40) != 0);
		ef.YHF = ((mData[this.mERRORFLAG] & 0x20) != 0);
		ef.XHF = ((mData[this.mERRORFLAG] & 0x10) != 0);
		ef.HHF = ((mData[this.mERRORFLAG] & 0x08) != 0);
		ef.HLF = ((mData[this.mERRORFLAG] & 0x04) != 0);
		ef.THF = ((mData[this.mERRORFLAG] & 0x02) != 0);
		ef.TLF = ((mData[this.mERRORFLAG] & 0x01) != 0);
		ef.ALL = mData[this.mERRORFLAG];
		return ef;
	}
	/**
	 * Hands back the same array the setters write into, so it already holds every change made
	 * through this object.
	 */
	public byte[] getmData() {
		return mData;
	}

	// Digit
	public int getDigitT() {
		// Signed 16-bit divisor for all temperature values; a stored 10 means temperatures are
		// kept in tenths.
		byte[] digit = { mData[this.mDIGIT_T_M], mData[this.mDIGIT_T_L] };
		ByteBuffer wb = ByteBuffer.wrap(digit);
		int i = wb.getShort();
		return i;
	}

	public int getDigitH() {
		// Only the low 7 bits count, giving 0..127; bit 7 is ignored here and in getDigitS.
		int digit = mData[this.mDIGIT_H] & 0x7F;
		return digit;
	}

	public int getDigitS() {
		int digit = mData[this.mDIGIT_S] & 0x7F;
		return digit;
	}

	// Temperature Setting/////////////////////
	public float getMinT() {
		// The signed raw value is divided by getDigitT: bytes 0xFF,0x38 are -200, and with a digit
		// of 10 that gives -20.0. A zero digit yields infinity or NaN from the float division.
		byte[] min = { mData[this.mMIN_T_M], mData[this.mMIN_T_L] };
		int big_min;
		ByteBuffer wb_min = ByteBuffer.wrap(min);
		big_min = wb_min.getShort();
		return (float) big_min / (float) getDigitT();
	}

	public float getMaxT() {
		byte[] max = { mData[this.mMAX_T_M], mData[this.mMAX_T_L] };
		int big_max;
		ByteBuffer wb_max = ByteBuffer.wrap(max);
		big_max = wb_max.getShort();
		return (float) big_max / (float) getDigitT();
	}

	// Humidity Setting///////////////////
	public float getMinH() {
		float min;
		// Humidity limits use 7 bits, 0..127, divided by getDigitH; raw 50 with digit 10 gives
		// 5.0.
		min = (float) (mData[this.mMIN_H] & 0x7F);
		return min / (float) getDigitH();
	}

	public float getMaxH() {
		float max;
		max = (float) (mData[this.mMAX_H] & 0x7F);
		return max / (float) getDigitH();
	}

	// Shock Setting/////////////////////
	public float getMaxS_X() {
		float max;
		// Shock limits use the same 7-bit raw value, divided by the shock digit.
		max = (float) (mData[this.mMAX_S_X] & 0x7F);
		return max / (float) getDigitS();
	}

	public float getMaxS_Y() {
		float max;
		max = (float) (mData[this.mMAX_S_Y] & 0x7F);
		return max / (float) getDigitS();
	}

	public float getMaxS_Z() {
		float max;
		max = (float) (mData[this.mMAX_S_Z] & 0x7F);
		return max / (float) getDigitS();
	}

	public float getThresholdS() {
		float threshold_s;
		threshold_s = (float) (mData[this.mTHRESHOLD_S] & 0x7F);
		return threshold_s / (float) getDigitS();
	}

	// Temperature Setting/////////////////////
	public void setMinT(float min) {
		// Scales by the digit currently stored, so the digit byte must already be right; the cast
		// truncates toward zero, so -20.55 with digit 10 gives -205, stored as 0x33 low and 0xFF
		// high.
		int minimum = (int) (min * getDigitT());
		mData[this.mMIN_T_L] = (byte) (minimum & 255);
		mData[this.mMIN_T_M] = (byte) ((minimum >>> 8) & 255);
	}

	public void setMaxT(float max) {
		int maximum = (int) (max * getDigitT());
		mData[this.mMAX_T_L] = (byte) (maximum & 255);
		mData[this.mMAX_T_M] = (byte) ((maximum >>> 8) & 255);
	}

	// Humidity Setting///////////////////
	public void setMinH(float min) {
		// The scaled value is cut to 7 bits, so anything over 127 wraps: 13.0 with digit 10 is
		// 130, stored as 2.
		int minimum = (int) (min * getDigitH());
		mData[this.mMIN_H] = (byte) (minimum & 0x7F);
	}

	public void setMaxH(float max) {
		int maximum = (int) (max * getDigitH());
		mData[this.mMAX_H] = (byte) (maximum & 0x7F);
	}

	// Shock Setting/////////////////////
	public void setMaxS_X(float max) {
		// Shock limits are cut to 7 bits the same way as the humidity limits.
		int maximum = (int) (max * getDigitS());
		mData[this.mMAX_S_X] = (byte) (maximum & 0x7F);
	}

	public void setMaxS_Y(float max) {
		int maximum = (int) (max * getDigitS());
		mData[this.mMAX_S_Y] = (byte) (maximum & 0x7F);
	}

	public void setMaxS_Z(float max) {
		int maximum = (int) (max * getDigitS());
		mData[this.mMAX_S_Z] = (byte) (maximum & 0x7F);
	}

	public void setThresholdS(float thres) {
		int threshold = (int) (thres * getDigitS());
		mData[this.mTHRESHOLD_S] = (byte) (threshold & 0x7F);
	}

	// Max Temp and Humi
	public int getMAX_TH() {
		// Signed 16-bit read with the same byte order as the other pairs.
		byte[] data = { mData[this.mMAXDATA_TH_M], mData[this.mMAXDATA_TH_L] };
		ByteBuffer wb = ByteBuffer.wrap(data);
		int max = wb.getShort();
		return max;
	}

	// Max Shock
	public int getMAX_S() {
		byte[] data = { mData[this.mMAXDATA_S_M], mData[this.mMAXDATA_S_L] };
		ByteBuffer wb = ByteBuffer.wrap(data);
		int max = wb.getShort();
		return max;
	}

	// Start Year
	public int getStartYear() {
		// Reads the same byte as getYear(mTIMESTART), since 0x0A equals 5 + mYEAR.
		int year1 = ((mData[this.mSTARTYEAR] >>> 4) & 15) * 10;
		int year2 = mData[this.mSTARTYEAR] & 15;
		int year = year1 + year2 + 2000;
		return year;
	}

	// Start Month
	public int getStartMonth() {
		int month1 = ((mData[this.mSTARTMONTH] >>> 4) & 1) * 10;
		int month2 = mData[this.mSTARTMONTH] & 15;
		int month = month1 + month2;
		return month;
	}

	// Start Day
	public int getStartDay() {
		int day1 = ((mData[this.mSTARTDAY] >>> 4) & 3) * 10;
		int day2 = mData[this.mSTARTDAY] & 15;
		int day = day1 + day2;
		return day;
	}

	// Start Hour
	public int getStartHour() {
		int hour1 = ((mData[this.mSTARTHOUR] >>> 4) & 3) * 10;
		int hour2 = mData[this.mSTARTHOUR] & 15;
		int hour = hour1 + hour2;
		return hour;
	}

	// Start Minute
	public int getStartMinute() {
		int minute1 = ((mData[this.mSTARTMINUTE] >>> 4) & 7) * 10;
		int minute2 = mData[this.mSTARTMINUTE] & 15;
		int minute = minute1 + minute2;
		return minute;
	}

	// End Year
	public int getEndYear() {
		// Same byte as getYear(mTIMEEND), since 0x0F equals 10 + mYEAR.
		int year1 = ((mData[this.mENDYEAR] >>> 4) & 15) * 10;
		int year2 = mData[this.mENDYEAR] & 15;
		int year = year1 + year2 + 2000;
		return year;
	}

	// End Month
	public int getEndMonth() {
		int month1 = ((mData[this.mENDMONTH] >>> 4) & 1) * 10;
		int month2 = mData[this.mENDMONTH] & 15;
		int month = month1 + month2;
		return month;
	}

	// End Day
	public int getEndDay() {
		int day1 = ((mData[this.mENDDAY] >>> 4) & 3) * 10;
		int day2 = mData[this.mENDDAY] & 15;
		int day = day1 + day2;
		return day;
	}

	// End Hour
	public int getEndHour() {
		int hour1 = ((mData[this.mENDHOUR] >>> 4) & 3) * 10;
		int hour2 = mData[this.mENDHOUR] & 15;
		int hour = hour1 + hour2;
		return hour;
	}

	// End Minute
	public int getEndMinute() {
		int minute1 = ((mData[this.mENDMINUTE] >>> 4) & 7) * 10;
		int minute2 = mData[this.mENDMINUTE] & 15;
		int minute = minute1 + minute2;
		return minute;
	}

	// Logger Type
	public int getLoggerType() {
		// Returned as a signed byte, so types 0x80 and above come back negative.
		int type = (int) (mData[this.mLOGGER_TYPE]);
		return type;
	}

	// Stored min/max values and unusual counts/////////////////////
	public float getMINVALUE_T() {
		// Stored extremes are scaled by the same temperature digit as the limits.
		byte[] min = { mData[this.mMINVALUE_T_M], mData[this.mMINVALUE_T_L] };
		int big_min;
		ByteBuffer wb_min = ByteBuffer.wrap(min);
		big_min = wb_min.getShort();
		return (float) big_min / (float) getDigitT();
	}

	public float getMAXVALUE_T() {
		byte[] max = { mData[this.mMAXVALUE_T_M], mData[this.mMAXVALUE_T_L] };
		int big_max;
		ByteBuffer wb_max = ByteBuffer.wrap(max);
		big_max = wb_max.getShort();
		return (float) big_max / (float) getDigitT();
	}

	public int getMINVALUE_H() {
		int min;
		// Integer division drops the fraction: raw 55 with digit 10 gives 5, and a zero digit
		// throws ArithmeticException.
		min = mData[this.mMINVALUE_H] & 0x7F;
		return min / getDigitH();
	}

	public int getMAXVALUE_H() {
		int max;
		max = mData[this.mMAXVALUE_H] & 0x7F;
		return max / getDigitH();
	}

	public int getMINUNUSUAL_T() {
		// Read signed, unlike the getUNUSUAL_NUM counts, which read unsigned.
		byte[] data = { mData[this.mMINUNUSUAL_T_M],
				mData[this.mMINUNUSUAL_T_L] };
		ByteBuffer wb = ByteBuffer.wrap(data);
		int num = wb.getShort();
		return num;
	}

	public int getMAXUNUSUAL_T() {
		byte[] data = { mData[this.mMAXUNUSUAL_T_M],
				mData[this.mMAXUNUSUAL_T_L] };
		ByteBuffer wb = ByteBuffer.wrap(data);
		int num = wb.getShort();
		return num;
	}

	public int getMINUNUSUAL_H() {
		byte[] data = { mData[this.mMINUNUSUAL_H_M],
				mData[this.mMINUNUSUAL_H_L] };
		ByteBuffer wb = ByteBuffer.wrap(data);
		int num = wb.getShort();
		return num;
	}

	public int getMAXUNUSUAL_H() {
		byte[] data = { mData[this.mMAXUNUSUAL_H_M],
				mData[this.mMAXUNUSUAL_H_L] };
		ByteBuffer wb = ByteBuffer.wrap(data);
		int num = wb.getShort();
		return num;
	}

	public int getMAXVALUE_S_X() {
		int max;
		// Same integer division as getMINVALUE_H, against the shock digit.
		max = mData[this.mMAXVALUE_S_X] & 0x7F;
		return max / getDigitS();
	}

	public int getMAXVALUE_S_Y() {
		int max;
		max = mData[this.mMAXVALUE_S_Y] & 0x7F;
		return max / getDigitS();
	}

	public int getMAXVALUE_S_Z() {
		int max;
		max = mData[this.mMAXVALUE_S_Z] & 0x7F;
		return max / getDigitS();
	}

	public int getMAXUNUSUAL_S_X() {
		byte[] num = { mData[this.mMAXUNUSUAL_S_X_M],
				mData[this.mMAXUNUSUAL_S_X_L] };
		ByteBuffer wb = ByteBuffer.wrap(num);
		int i = wb.getShort();
		return i;
	}

	public int getMAXUNUSUAL_S_Y() {
		byte[] num = { mData[this.mMAXUNUSUAL_S_Y_M],
				mData[this.mMAXUNUSUAL_S_Y_L] };
		ByteBuffer wb = ByteBuffer.wrap(num);
		int i = wb.getShort();
		return i;
	}

	public int getMAXUNUSUAL_S_Z() {
		byte[] num = { mData[this.mMAXUNUSUAL_S_Z_M],
				mData[this.mMAXUNUSUAL_S_Z_L] };
		ByteBuffer wb = ByteBuffer.wrap(num);
		int i = wb.getShort();
		return i;
	}

	// LCD Mode///////////////////////////////

	public class LCDMode {
		public boolean PW;
		public boolean AT;
		public boolean RG;
		public boolean MD;
		public boolean FH;
		public boolean PL;
		public int PM;
	}

	public void setLCDMode(LCDMode f) {
		// Flags fill bits 7 down to 2; PM fills the two low bits, and only 0, 1 or 2 are written,
		// any other PM leaves them 0. PW with PM 2 gives 0x82.
		int val = 0;
		if (f.PW)
			val += 128;
		if (f.AT)
			val += 64;
		if (f.RG)
			val += 32;
		if (f.MD)
			val += 16;
		if (f.FH)
			val += 8;
		if (f.PL)
			val += 4;
		if ( f.PM == 0 )
			val += 0;
		else if( f.PM == 1 ){
			val += 1;
		}
		else if( f.PM == 2 ){
			val += 2;
		}

		mData[this.mLCDMODE] = (byte) (val & 0xFF);
	}

	public LCDMode getLCDMode() {
		LCDMode f = new LCDMode();
		f.PW = ((mData[this.mLCDMODE] & 0x80) != 0);
		f.AT = ((mData[this.mLCDMODE] & 0x40) != 0);
		f.RG = ((mData[this.mLCDMODE] & 0x20) != 0);
		f.MD = ((mData[this.mLCDMODE] & 0x10) != 0);
		f.FH = ((mData[this.mLCDMODE] & 0x08) != 0);
		f.PL = ((mData[this.mLCDMODE] & 0x04) != 0);
		// PM takes both low bits, so a stored 3 reads back as 3 even though setLCDMode cannot
		// write it.
		f.PM = ((mData[this.mLCDMODE] & 0x03));
		return f;
	}

	// User ID Settings /////////////////////////////

	// userID Setting
	public void setUserId(long userID) {
		// Only the low 32 bits of the long are stored, lowest byte at mUSERID_L1.
		mData[this.mUSERID_L1] = (byte) (userID & 255);
		mData[this.mUSERID_L2] = (byte) ((userID >>> 8) & 255);
		mData[this.mUSERID_M1] = (byte) ((userID >>> 16) & 255);
		mData[this.mUSERID_M2] = (byte) ((userID >>> 24) & 255);
	}

	// User ID Get
	public int getUserId() {
		// Reassembled high byte first and read as a signed int, so an ID of 0x80000000 or above
		// comes back negative.
		byte[] id = { mData[this.mUSERID_M2], mData[this.mUSERID_M1],
				mData[this.mUSERID_L2], mData[this.mUSERID_L1] };
		ByteBuffer wb = ByteBuffer.wrap(id);
		int num = wb.getInt();
		return num;
	}

	// Battery Change Time //////////////////////////

	// Battery time Setting
	public void setBatteryTime(int battery_year, int battery_month,
			int battery_day) {
		// Same BCD and 2000-based year encoding as setTime.
		battery_year = battery_year - 2000;
		mData[this.mBATTERY_YEAR] = toBCD(battery_year);
		mData[this.mBATTERY_MONTH] = toBCD(battery_month);
		mData[this.mBATTERY_DAY] = toBCD(battery_day);
	}

	// Battery year Get
	public int getBatteryYear() {
		int year = 0;
		// Decodes the BCD year the same way as getYear, low nibble first.
		year = mData[this.mBATTERY_YEAR] & 0x0F;
		year += ((mData[this.mBATTERY_YEAR] >>> 4) & 15) * 10;
		return year + 2000;
	}

	// Battery month Get
	public int getBatteryMonth() {
		int month = 0;
		month = mData[this.mBATTERY_MONTH] & 0x0F;
		month += ((mData[this.mBATTERY_MONTH] >>> 4) & 1) * 10;
		return month;
	}
	// Battery day Get
	public int getBatteryDay() {
		int day = 0;
		day = mData[this.mBATTERY_DAY] & 0x0F;
		day += ((mData[this.mBATTERY_DAY] >>> 4) & 3) * 10;
		return day;
	}

	// PlaceID Setting //////////////////////////
	public void setPlaceId(int place_id) {
		// Only the low 16 bits are kept, and getPlaceId reads them signed, so 40000 comes back as
		// -25536.
		mData[this.mPLACEID_L] = (byte) (place_id & 255);
		mData[this.mPLACEID_M] = (byte) ((place_id >>> 8) & 255);
	}

	// PlaceID Get
	public int getPlaceId() {
		byte[] id = { mData[this.mPLACEID_M], mData[this.mPLACEID_L] };
		ByteBuffer wb = ByteBuffer.wrap(id);
		int i = wb.getShort();
		return i;
	}

	// Ability1 Get////////////////////////////////
	public class Ability1 {
		public boolean S;
		public boolean H;
		public boolean T;
	}

	public Ability1 getAbility1() {
		Ability1 ab = new Ability1();
		// S, H and T sit on bits 2, 1 and 0, the same layout as the measured-mode byte.
		ab.S = (mData[this.mABILITY1] & (1 << 2)) != 0;
		ab.H = (mData[this.mABILITY1] & (1 << 1)) != 0;
		ab.T = (mData[this.mABILITY1] & (1 << 0)) != 0;
		return ab;
	}

	// Ability2 Get////////////////////////////////
	public class Ability2 {
		public boolean RO;
		public boolean EXS1;
	}

	public Ability2 getAbility2() {
		Ability2 ab = new Ability2();
		// Only bits 3 and 0 are decoded.
		ab.RO = (mData[this.mABILITY2] & (1 << 3)) != 0;
		ab.EXS1 = (mData[this.mABILITY2] & (1 << 0)) != 0;
		return ab;
	}

	// Unusual Number Setting
	public void setUNUSUAL_NUM_T(int num) {
		// Low 16 bits stored, low byte first; the matching getters read them unsigned.
		mData[this.mUNUSUAL_NUM_T_L] = (byte) (num & 0xFF);
		mData[this.mUNUSUAL_NUM_T_M] = (byte) ((num >>> 8) & 0xFF);
	}

	public void setUNUSUAL_NUM_H(int num) {
		mData[this.mUNUSUAL_NUM_H_L] = (byte) (num & 0xFF);
		mData[this.mUNUSUAL_NUM_H_M] = (byte) ((num >>> 8) & 0xFF);
	}

	public void setUNUSUAL_NUM_S(int num) {
		mData[this.mUNUSUAL_NUM_S_L] = (byte) (num & 0xFF);
		mData[this.mUNUSUAL_NUM_S_M] = (byte) ((num >>> 8) & 0xFF);
	}

	// Unusual Number Get
	public int getUNUSUAL_NUM_T() {
		byte[] num = { mData[this.mUNUSUAL_NUM_T_M],
				mData[this.mUNUSUAL_NUM_T_L] };
		ByteBuffer wb = ByteBuffer.wrap(num);
		// getChar reads the pair unsigned, 0..65535, so 0xFF,0xFF gives 65535 rather than -1.
		int i = wb.getChar();
		return i;
	}

	public int getUNUSUAL_NUM_H() {
		byte[] num = { mData[this.mUNUSUAL_NUM_H_M],
				mData[this.mUNUSUAL_NUM_H_L] };
		ByteBuffer wb = ByteBuffer.wrap(num);
		int i = wb.getChar();
		return i;
	}

	public int getUNUSUAL_NUM_S() {
		byte[] num = { mData[this.mUNUSUAL_NUM_S_M],
				mData[this.mUNUSUAL_NUM_S_L] };
		ByteBuffer wb = ByteBuffer.wrap(num);
		int i = wb.getChar();
		return i;
	}

	// LCD State
	public int getLcdState() {
		// Signed byte, so states 0x80 and above come back negative.
		int val = mData[this.mLCDSTATE];
		return val;
	}

	// Status1
	public class Status1 {
		public boolean CLR;

	}

	public Status1 getStatus1() {
		Status1 st = new Status1();
		// Only bit 6 is decoded.
		st.CLR = (mData[this.mSTATUS1] & (1 << 6)) != 0;
		return st;
	}

	// Status2
	public class Status2 {
		public boolean REC;
		public boolean CLR;

	}

	public Status2 getStatus2() {
		Status2 st = new Status2();
		// CLR is bit 6 as in Status1, but of its own byte; REC is bit 5.
		st.CLR = (mData[this.mSTATUS2] & (1 << 6)) != 0;
		st.REC = (mData[this.mSTATUS2] & (1 << 5)) != 0;
		return st;
	}

	// Password
	public void setPassword(long mNewPass) {
		// Low 32 bits stored low byte first; >> here gives the same bytes as >>> because every
		// byte is masked to 8 bits from within the low 32.
		mData[this.mPASS_L1] = (byte) (mNewPass & 255);
		mData[this.mPASS_L2] = (byte) ((mNewPass >> 8) & 255);
		mData[this.mPASS_M1] = (byte) ((mNewPass >> 16) & 255);
		mData[this.mPASS_M2] = (byte) ((mNewPass >> 24) & 255);
	}

	public int getPassword() {
		// Read as a signed int, as in getUserId.
		byte[] pass = { mData[this.mPASS_M2], mData[this.mPASS_M1],
				mData[this.mPASS_L2], mData[this.mPASS_L1] };
		ByteBuffer wb = ByteBuffer.wrap(pass);
		int num = wb.getInt();
		return num;
	}

	// Access
	public void setAccess(Access access) {
		// TM, DT, DS and DI go to bits 6 down to 3 and the remaining bits are written as 0, so all
		// four set gives 0x78.
		int val = 0;
		if (access.TM) {
			val = val + (1 << 6);
		}
		if (access.DT) {
			val = val + (1 << 5);
		}
		if (access.DS) {
			val = val + (1 << 4);
		}
		if (access.DI) {
			val = val + (1 << 3);
		}
		mData[this.mACCESS] = (byte) (val & 0xFF);

	}

	public class Access {
		public boolean TM;
		public boolean DT;
		public boolean DS;
		public boolean DI;

	}

	public Access getAccess() {
		Access a = new Access();
		// Reads back exactly the four bits setAccess writes.
		a.TM = (mData[this.mACCESS] & (1 << 6)) != 0;
		a.DT = (mData[this.mACCESS] & (1 << 5)) != 0;
		a.DS = (mData[this.mACCESS] & (1 << 4)) != 0;
		a.DI = (mData[this.mACCESS] & (1 << 3)) != 0;
		return a;
	}
}
