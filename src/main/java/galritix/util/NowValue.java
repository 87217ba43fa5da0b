/*
 * Reads the current temperature and humidity from offsets 13–15 of a raw byte array, using the
 * same arithmetic as MeasuredValue.
 */
package galritix.util;

import java.nio.ByteBuffer;

public class NowValue {

	private final int mNOW_T_L = 14, mNOW_T_M = 15, mNOW_H = 13;
	private byte[] mData;
	
	public NowValue(byte[] bytes) {
		this.mData = bytes;
	}

	public float getNowTemperature(int resolution) {
		// Byte 15 is the high byte. A zero resolution gives a float infinity or NaN, not an
		// exception.
		byte[] ret = new byte[]{this.mData[this.mNOW_T_M], this.mData[this.mNOW_T_L]};
		ByteBuffer wb = ByteBuffer.wrap(ret);
		short temp = wb.getShort();
		return (float)temp / (resolution & 0xffff);
	}

	public int getNowHumidity(int resolution) {
		// The masked humidity lies in 0–127 before the division.
		byte tmp0 = (byte) (this.mData[this.mNOW_H] & 0x7f);
		return tmp0 / (resolution & 0xff);
	}
}
