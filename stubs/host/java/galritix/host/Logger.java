/*
 * Keeps a logger's state in memory: 144 config bytes, eight 64-byte memo pages, a 16-byte
 * now-value block and lists of 8-byte temperature/humidity and shock records. transceive serves
 * this state to frames, answering only a frame whose bytes 2-9 equal this IDm. A write of block
 * 0xFF sets area, start and count, which later reads and writes of other blocks use, and a data
 * write also checks the password at 0x3C-0x3F. record and recordShock store a sample only while
 * bit 0x20 of 0x41 is set and capacity remains; they then update the counts and extremes and step
 * the BCD clock at config 0-5 by the cycle at 0x11.
 */
package galritix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Stand-in for the NFC FeliCa data logger, a device that is not rebuilt here. It answers the
 * frames that galritix.api.NFC sends (../shared/LOGGER.md) from its own memory: 144 config bytes,
 * memo pages 1-8, temperature/humidity and shock records and the now-value block. Samples come
 * from the run or test through record() and recordShock(), as the world around a real logger.
 */
public class Logger {

	private static final int TECH_NFC_F = 4; // TagTechnology.NFC_F
	private static final Map<String, Logger> LOGGERS = new HashMap<>();

	private static final byte[] CONTROL = { (byte) 0xBF, (byte) 0xFF, (byte) 0xFF, (byte) 0xF9, 0, 0, (byte) 0xFF, (byte) 0xFF };
	private static final long INIT = 0xBAC03AF2EE5A5E96L, START = 0x5E6AE3E9C221B628L, END = 0xF36912CE0EA92A31L,
			CHANGE_LCD = 0x4EA7A92AD8858BAEL;

	private final byte[] idm;
	private final byte[] config = new byte[144];
	private final byte[][] memo = new byte[8][64];
	private final byte[] now = new byte[16];
	private final List<byte[]> th = new ArrayList<>();
	private final List<byte[]> shock = new ArrayList<>();
	private int area = -1, start, count;

	/** A new logger with the given IDm (16 hex digits), registered so that its tag reaches it. */
	public Logger(String idmHex) {
		idm = new byte[8];
		for (int i = 0; i < 8; i++) {
			idm[i] = (byte) Integer.parseInt(idmHex.substring(i * 2, i * 2 + 2), 16);
		}
		config[0x40] = 0x40; // status1 CLR: initialised, no recording yet
		config[0x70] = 1; // logger type
		config[0x71] = 0x07; // ability1 T, H, S
		config[0x72] = 0x01; // ability2 EXS1 (now-values)
		put16(0x78, 100); // capacity T/H
		put16(0x7A, 100); // capacity S
		put16(0x88, 10); // digitT
		config[0x8A] = 1; // digitH
		config[0x8B] = 1; // digitS
		synchronized (LOGGERS) {
			LOGGERS.put(id(), this);
		}
	}

	static Logger find(byte[] id) {
		synchronized (LOGGERS) {
			return LOGGERS.get(hex(id));
		}
	}

	public String id() {
		return hex(idm);
	}

	public byte[] config() {
		return config;
	}

	public byte[] memo(int page) {
		return memo[page - 1];
	}

	public String memoText(int page) {
		return new String(memo(page), StandardCharsets.UTF_16BE).replace("\0", "");
	}

	public boolean recording() {
		return (config[0x41] & 0x20) != 0;
	}

	public int recordCount() {
		return th.size();
	}

	public int shockCount() {
		return shock.size();
	}

	/** Holds the logger to the phone: the tag intent reaches the foreground activity a. */
	public void holdTo(Activity a) {
		Bundle extras = new Bundle();
		extras.putByteArray(NfcF.EXTRA_SC, new byte[] { 0x00, 0x03 });
		extras.putByteArray(NfcF.EXTRA_PMM, new byte[8]);
		Tag tag = Tag.createMockTag(idm, new int[] { TECH_NFC_F }, new Bundle[] { extras }, 0L);
		Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
		// As foreground dispatch delivers to the resumed activity: pause, new intent, resume.
		Instrumentation ins = ShadowInstrumentation.getInstrumentation();
		ins.callActivityOnPause(a);
		ins.callActivityOnNewIntent(a, intent);
		ins.callActivityOnResume(a);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One temperature/humidity sample at the logger's clock, stored while it records. */
	public synchronized void record(double temperature, int humidity) {
		int t = (int) Math.round(temperature * get16(0x88));
		int h = humidity * (config[0x8A] & 0x7F);
		now[13] = (byte) h;
		now[14] = (byte) t;
		now[15] = (byte) (t >> 8);
		if (!recording() || th.size() >= get16(0x78)) {
			return;
		}
		byte[] r = stamp();
		r[5] = (byte) t;
		r[6] = (byte) (t >> 8);
		r[7] = (byte) h;
		th.add(r);
		put16(0x50, th.size());
		boolean first = th.size() == 1;
		if (first || t < (short) get16(0x52)) {
			put16(0x52, t);
		}
		if (first || t > (short) get16(0x54)) {
			put16(0x54, t);
		}
		if (first || h < config[0x56]) {
			config[0x56] = (byte) h;
		}
		if (first || h > config[0x57]) {
			config[0x57] = (byte) h;
		}
		int allowT = get16(0x18), allowH = get16(0x1A);
		if (t < (short) get16(0x20)) {
			abnormal(0x58, allowT, 0x01);
		}
		if (t > (short) get16(0x22)) {
			abnormal(0x5A, allowT, 0x02);
		}
		if ((config[0x10] & 0x02) != 0) {
			if (h < config[0x24]) {
				abnormal(0x5C, allowH, 0x04);
			}
			if (h > config[0x25]) {
				abnormal(0x5E, allowH, 0x08);
			}
		}
		tick();
	}

	/** One shock sample (X, Y, Z) at the logger's clock, stored while it records. */
	public synchronized void recordShock(int x, int y, int z) {
		if (!recording() || shock.size() >= get16(0x7A)) {
			return;
		}
		int d = config[0x8B] & 0x7F;
		int[] v = { x * d, y * d, z * d };
		byte[] r = stamp();
		for (int i = 0; i < 3; i++) {
			r[5 + i] = (byte) v[i];
			if (shock.isEmpty() || v[i] > config[0x62 + i]) {
				config[0x62 + i] = (byte) v[i];
			}
			if (v[i] > config[0x28 + i]) {
				abnormal(0x6A + i * 2, get16(0x1C), 0x10 << i);
			}
		}
		shock.add(r);
		put16(0x60, shock.size());
		tick();
	}

	private void abnormal(int counter, int allowed, int flag) {
		put16(counter, get16(counter) + 1);
		if (get16(counter) >= Math.max(allowed, 1)) {
			config[0x42] |= (byte) flag;
		}
	}

	/** A record's time bytes: minute, hour, day, month, year in BCD, from the clock. */
	private byte[] stamp() {
		byte[] r = new byte[8];
		System.arraycopy(config, 1, r, 0, 5);
		return r;
	}

	/** The clock goes on by the measuring cycle (minutes). */
	private void tick() {
		LocalDateTime t = LocalDateTime.of(2000 + bcd(config[5]), bcd(config[4]), bcd(config[3]), bcd(config[2]), bcd(config[1]), bcd(config[0]));
		t = t.plusMinutes(Math.max(config[0x11] & 0xFF, 1));
		int[] f = { t.getSecond(), t.getMinute(), t.getHour(), t.getDayOfMonth(), t.getMonthValue(), t.getYear() - 2000 };
		for (int i = 0; i < 6; i++) {
			config[i] = (byte) ((f[i] / 10) << 4 | f[i] % 10);
		}
	}

	/** Answers one frame as the logger does; null where the device would not answer. */
	synchronized byte[] transceive(byte[] cmd) {
		if (cmd.length < 14 || !Arrays.equals(Arrays.copyOfRange(cmd, 2, 10), idm)) {
			return null;
		}
		int n = cmd[13] & 0xFF;
		int[] blocks = new int[n];
		for (int i = 0; i < n; i++) {
			blocks[i] = cmd[15 + i * 2] & 0xFF;
		}
		if (cmd[1] == 0x06) {
			byte[] res = new byte[13 + n * 16];
			res[1] = 0x07;
			res[12] = (byte) n;
			for (int i = 0; i < n; i++) {
				System.arraycopy(readBlock(blocks[i]), 0, res, 13 + i * 16, 16);
			}
			return frame(res);
		}
		byte[] data = Arrays.copyOfRange(cmd, 14 + n * 2, cmd.length);
		return frame(write(blocks, data) ? new byte[] { 0, 0x09, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
				: new byte[] { 0, 0x09, 0, 0, 0, 0, 0, 0, 0, 0, 0x01, (byte) 0xA6 });
	}

	private byte[] frame(byte[] res) {
		res[0] = (byte) res.length;
		System.arraycopy(idm, 0, res, 2, 8);
		return res;
	}

	private boolean write(int[] blocks, byte[] data) {
		for (int i = 0; i < blocks.length; i++) {
			byte[] b = Arrays.copyOfRange(data, i * 16, i * 16 + 16);
			if (blocks[i] == 0xFF) {
				if (Arrays.equals(Arrays.copyOf(b, 8), CONTROL)) {
					control(java.nio.ByteBuffer.wrap(b, 8, 8).getLong());
					continue;
				}
				area = b[0] & 0xFF;
				start = ((b[1] & 0xFF) << 8) | (b[2] & 0xFF);
				count = b[3] & 0xFF;
				// A selection alone is answered whatever password it carries; a data write
				// needs the stored one.
				if (blocks.length > 1 && !Arrays.equals(Arrays.copyOfRange(b, 4, 8), Arrays.copyOfRange(config, 0x3C, 0x40))) {
					return false;
				}
			} else if (area == 0x40 && blocks[i] < 4) {
				System.arraycopy(b, 0, config, blocks[i] * 16, 16);
			} else if (area == 0x08 && start + blocks[i] < 32) {
				System.arraycopy(b, 0, memo[(start + blocks[i]) / 4], (start + blocks[i]) % 4 * 16, 16);
			} else {
				return false;
			}
		}
		return true;
	}

	private void control(long code) {
		if (code == INIT) {
			th.clear();
			shock.clear();
			Arrays.fill(config, 0x42, 0x43, (byte) 0);
			Arrays.fill(config, 0x50, 0x70, (byte) 0);
			config[0x40] |= 0x40;
			config[0x41] &= ~0x20;
		} else if (code == START) {
			config[0x40] &= ~0x40;
			config[0x41] |= 0x20;
		} else if (code == END) {
			config[0x41] &= ~0x20;
		} else if (code == CHANGE_LCD) {
			config[0x4E] = (byte) ((config[0x4E] + 1) % 3);
		}
	}

	/** Block b of the selected window; the block after a checked window holds its trailer. */
	private byte[] readBlock(int b) {
		byte[] out = new byte[16];
		if (area == 0x40 && b < 9) {
			System.arraycopy(config, b * 16, out, 0, 16);
		} else if (area == 0x42 && b == 0) {
			System.arraycopy(now, 0, out, 0, 16);
		} else if (area == 0x08 || area == 0x20 || area == 0x10) {
			if (b < count) {
				return windowBlock(start + b);
			} else if (b == count) {
				int sum = 0;
				for (int i = 0; i < count; i++) {
					for (byte x : windowBlock(start + i)) {
						sum += x & 0xFF;
					}
				}
				out[12] = (byte) ((sum ^ 0xFFFF) >> 8);
				out[13] = (byte) (sum ^ 0xFFFF);
			}
		}
		return out;
	}

	private byte[] windowBlock(int block) {
		byte[] out = new byte[16];
		if (area == 0x08) {
			if (block < 32) {
				System.arraycopy(memo[block / 4], block % 4 * 16, out, 0, 16);
			}
		} else {
			List<byte[]> records = area == 0x20 ? th : shock;
			for (int i = 0; i < 2 && block * 2 + i < records.size(); i++) {
				System.arraycopy(records.get(block * 2 + i), 0, out, i * 8, 8);
			}
		}
		return out;
	}

	private int get16(int at) {
		return (config[at] & 0xFF) | (config[at + 1] & 0xFF) << 8;
	}

	private void put16(int at, int v) {
		config[at] = (byte) v;
		config[at + 1] = (byte) (v >> 8);
	}

	private static int bcd(byte b) {
		return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}
}
