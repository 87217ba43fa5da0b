/*
 * Decodes date, time and sensor readings by index from one raw record byte array, which is shared
 * and not copied. The binary flag picks one of two layouts. In one, fields are packed across byte
 * boundaries. In the other, each field is two decimal nibbles.
 */
package galritix.util;

import java.nio.ByteBuffer;

public class MeasuredValue {

	private final byte mMINUTE = (byte)0, mHOUR = (byte)1, mDAY = (byte)2, mMONTH = (byte)3, mDATA5 = (byte)5, mDATA6 = (byte)6, mDATA7 = (byte)7;
	private final int mYEAR = 4;
	private byte[] mData;
	
	public MeasuredValue(byte[] bytes) {
		this.mData = bytes;
	}

	public int getYear() {
		// The year is two decimal nibbles plus 2000; for example, 0x31 gives 1 + 3*10 + 2000 =
		// 2031.
		return (this.mData[this.mYEAR] & 0x0f) + (((this.mData[this.mYEAR] >>> 4) & 0x0f) * 10) + 2000;
	}

	public int getMonth(boolean binary) {
		if (binary) {
			// In the packed layout, the month's units sit in bits 2–5 and its tens in bit 6. The
			// byte's low two bits hold the day's tens.
			return ((this.mData[this.mMONTH] >>> 2) & 0x0f) + (((this.mData[this.mMONTH] >>> 6) & 0x01) * 10);
		} else {
			return (this.mData[this.mMONTH] & 0x0f) + (((this.mData[this.mMONTH] >>> 4) & 0x01) * 10);
		}
	}

	public int getDay(boolean binary) {
		if (binary) {
			return ((this.mData[this.mDAY] >>> 4) & 0x0f) + ((this.mData[this.mMONTH] & 0x03) * 10);
		} else {
			return (this.mData[this.mDAY] & 0x0f) + (((this.mData[this.mDAY] >>> 4) & 0x03) * 10);
		}
	}

	public int getHour(boolean binary) {
		if (binary) {
			// In the packed layout, the hour's units take bits 6–7 of the hour byte as their low
			// bits and bits 0–1 of the day byte as their high bits. Bits 2–3 of the day byte give
			// the tens.
			return ((this.mData[this.mHOUR] >>> 6) & (byte)0x03) + ((this.mData[this.mDAY] << 2) & (byte)0x0c) + (((this.mData[this.mDAY] >>> 2) & (byte)0x03) * 10);
		} else {
			return (this.mData[this.mHOUR] & 0x0f) + (((this.mData[this.mHOUR] >>> 4) & 0x03) * 10);
		}
	}

	public int getMinute(boolean binary) {
		if (binary) {
			// In the packed layout, the minute's units take bit 7 of the minute byte plus bits 0–2
			// of the hour byte. Bits 3–5 of the hour byte give the tens.
			return ((this.mData[this.mMINUTE] >>> 7) & (byte)0x01) + ((this.mData[this.mHOUR] << 1) & (byte)0x0e) + (((this.mData[this.mHOUR] >>> 3) & (byte)0x07) * 10);
		} else {
			return (this.mData[this.mMINUTE] & 0x0f) + (((this.mData[this.mMINUTE] >>> 4) & 0x07) * 10);
		}
	}

	public int getSecond(boolean binary) {
		int ret = 0;
		if (binary) {
			// Only the packed layout carries seconds; the nibble layout returns 0.
			ret = (this.mData[this.mMINUTE] & 0x0f) + (((this.mData[this.mMINUTE] >>> 4) & 0x07) * 10);
		}
		return ret;
	}

	public int getX(int resolution) {
		// The signed byte is divided by an integer, truncating toward zero, so -7 with resolution
		// 2 gives -3. A resolution of zero throws ArithmeticException.
		return this.mData[this.mDATA5] / (resolution & 0xff);
	}

	public int getY(int resolution) {
		return this.mData[this.mDATA6] / (resolution & 0xff);
	}

	public int getZ(int resolution) {
		return this.mData[this.mDATA7] / (resolution & 0xff);
	}

	public float getTemperature(int resolution) {
		// Byte 6 is the high byte of a signed big-endian short, so 0x01,0x2C is 300, and with
		// resolution 10 the result is 30.0.
		byte[] ret = new byte[]{this.mData[this.mDATA6], this.mData[this.mDATA5]};
		ByteBuffer wb = ByteBuffer.wrap(ret);
		short temp = wb.getShort();
		return (float)temp / (resolution & 0xffff);
	}

	public int getHumidity(int resolution) {
		// Clearing bit 7 keeps the value within 0–127 before the integer division.
		byte tmp0 = (byte) (this.mData[this.mDATA7] & 0x7f);
		return tmp0 / (resolution & 0xff);
	}
}
