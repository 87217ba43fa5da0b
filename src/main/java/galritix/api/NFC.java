/*
 * Drives FeliCa (NfcF) exchanges with a tag device from Android activities and shows the dialogs
 * around them. An activity enables tag dispatch in nfcResume and then passes each tag intent to
 * the public read and write methods, which build frames with CreateCmd and send them through
 * nfcSend. The config, measurement, memo and current-value reads each take two steps: a write
 * command that selects what to expose, then a block read whose reply is parsed from offset 13.
 * After a write frame, SendControll runs a background thread that polls the tag, and the next
 * nfcSend waits until that thread reports an answer. The dialogs, the serial ID bytes and the
 * SendControll live in static fields shared by every instance.
 */
package galritix.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;

import galritix.activity.JUDGEActivity;
import galritix.activity.NOWActivity;
import galritix.activity.STARTActivity;
import galritix.activity.STARTnewActivity;
import galritix.activity.STOPActivity;
import galritix.activity.TitleActivity;
import galritix.activity.WRITEActivity;
import galritix.appli.R;
import galritix.util.ConfigValue;
import galritix.util.MeasuredValue;
import galritix.util.NowValue;

/**
 * Instance state is only nfcstate; the dialogs, the serial ID bytes and the SendControll are
 * static, so every NFC instance and activity works on the same objects.
 */
public class NFC {
	// 共通部分
	private static final String TAG = "NfcFactory";
	/**
	 * Holds the dialog last built by showFirstDialog or setLastDialog; dismissDialog closes and
	 * clears it, and a new dialog replaces the reference without closing the previous one.
	 */
	private static AlertDialog mDlg; // hộp thoại
	/**
	 * Set by showProgressDialog and cleared by dismissProgressDialog; a second show replaces the
	 * reference, so only the latest progress dialog can be dismissed through it.
	 */
	private static ProgressDialog mPdlg; // hộp thoại tiến trình
	/**
	 * CreateCmd copies these two bytes into bytes 11 and 12 of every frame, after a service count
	 * of 1.
	 */
	private static final byte[] SERVICE_CODE = { 0x09, 0x00 }; // サービスｺｰﾄﾞ

	public static final int FIRST_DLG_SHOW = 10; // con số chỉ sô lần đầu tiên
	public static final int PROGRESS_DLG_SHOW = 11; // con số chỉ bắt đầu tiến
													// trình
	public static final int LAST_DLG_SHOW = 12; // con số chỉ hiển thị cuối cùng
	public static final int DLG_DISMISS = 13; // con số chỉ hủy bỏ  thoại
	public static final int PROGRESS_DISMISS = 14; // con số chỉ hủy bỏ tiến trình

	// コマンドを作るため
	private static final byte HEAD_READ = 0x06; // số chỉ bảo đọc chủ đề(phần đầu)
	/**
	 * CreateCmd puts the read or write code in byte 1, and nfcSend checks that byte for HEAD_WRITE
	 * to decide whether to start a connection hold after sending.
	 */
	private static final byte HEAD_WRITE = 0x08; // số chỉ bảo ghi chủ đề
	/**
	 * setConfig copies this 27-byte template, appends 64 bytes of configuration and overwrites
	 * bytes 15 to 18 with the pass.
	 */
	private static final byte[] CMD_SET_CONFIG = { 0x05, (byte) 0x80, (byte) 0xff, (byte) 0x80, 0x00, (byte) 0x80, 0x01, (byte) 0x80, 0x02, (byte) 0x80, 0x03, 0x40, 0x00, 0x00, 0x09,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * changeConfig sends this with the pass put at PS1..PS4, as the first step of getConfig.
	 */
	private static final byte[] CMD_CHANGE_CONFIG = { 0x01, (byte) 0x80, (byte) 0xff, 0x40, 0x00, 0x00, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * changeOnshitsudo fills START_HI, START_LO and BLOCK_COUNT in a copy of this, then the pass
	 * bytes.
	 */
	private static final byte[] CMD_CHANGE_ONSHITSUDO = { 0x01, (byte) 0x80, (byte) 0xff, 0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * changeShougeki patches a copy of this in the same way as the template above.
	 */
	private static final byte[] CMD_CHANGE_SHOUGEKI = { 0x01, (byte) 0x80, (byte) 0xff, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * The END, LCD, INIT and START frames are sent unchanged by endCommand, changeLCDCommand,
	 * initCommand and startCommand; no pass is inserted into them.
	 */
	private static final byte[] CMD_END = { 0x01, (byte) 0x80, (byte) 0xff, (byte) 0xbf, (byte) 0xff, (byte) 0xff, (byte) 0xf9, 0x00, 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xf3, 0x69, 0x12, (byte) 0xce,
			0x0e, (byte) 0xa9, 0x2a, 0x31 };
	/**
	 * Not final: setMemo rewrites bytes 4, 6, 8 and 10 in place on each call, so the template
	 * always holds the block numbers of the last page requested.
	 */
	private static byte[] CMD_SET_MEMO = { 0x05, (byte) 0x80, (byte) 0xff, (byte) 0x80, 0x00, (byte) 0x80, 0x01, (byte) 0x80, 0x02, (byte) 0x80, 0x03, 0x08, 0x00, 0x00, 0x04,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * Not final: getMemo writes the page's first block number into START_LO before changeMemo
	 * copies it, and that value stays for later calls.
	 */
	private static byte[] CMD_CHANGE_MEMO = { 0x01, (byte) 0x80, (byte) 0xff, 0x08, 0x00, 0x00, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * changeExtend sends this ahead of the one-block read in getNowValue.
	 */
	private static final byte[] CMD_CHANGE_EXTEND = { 0x01, (byte) 0x80, (byte) 0xff, 0x42, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static final byte[] CMD_CHANGE_LCD = { 0x01, (byte) 0x80, (byte) 0xff, (byte) 0xbf, (byte) 0xff, (byte) 0xff, (byte) 0xf9, 0x00, 0x00, (byte) 0xff, (byte) 0xff, 0x4e, (byte) 0xa7,
			(byte) 0xa9, 0x2a, (byte) 0xd8, (byte) 0x85, (byte) 0x8b, (byte) 0xae };
	private static final byte[] CMD_INIT = { 0x01, (byte) 0x80, (byte) 0xff, (byte) 0xbf, (byte) 0xff, (byte) 0xff, (byte) 0xf9, 0x00, 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xba, (byte) 0xc0, 0x3a, (byte) 0xf2,
			(byte) 0xee, 0x5a, 0x5e, (byte) 0x96 };
	private static final byte[] CMD_START = { 0x01, (byte) 0x80, (byte) 0xff, (byte) 0xbf, (byte) 0xff, (byte) 0xff, (byte) 0xf9, 0x00, 0x00, (byte) 0xff, (byte) 0xff, 0x5e, 0x6a, (byte) 0xe3, (byte) 0xe9,
			(byte) 0xc2, 0x21, (byte) 0xb6, 0x28 };
	/**
	 * Every successful CreateCmd call overwrites this with frame bytes 2 to 9, which are the first
	 * eight bytes of the tag ID used.
	 */
	public static byte[] serialId = new byte[8];
	/**
	 * Offsets inside the data of the change commands: the 32-bit pass goes low byte first into
	 * PS1..PS4, the start block high byte first into START_HI and START_LO, and the block count
	 * into BLOCK_COUNT.
	 */
	static final int PS1 = 7;
	static final int PS2 = 8;
	static final int PS3 = 9;
	static final int PS4 = 10;
	static final int START_HI = 4;
	static final int START_LO = 5;
	static final int BLOCK_COUNT = 6;
	/**
	 * Selectors for getData's readData argument; any other value makes getData return null.
	 */
	public static final int READ_ONSHITSUDO = 0;
	public static final int READ_SHOUGEKI = 1;

	/**
	 * Result codes for showLastDialog: after OK, REC_FAIL keeps the activity open and REC_NO_DATA
	 * finishes it.
	 */
	public static final int REC_SUCCESS = 0;
	public static final int REC_FAIL = 1;
	public static final int REC_NO_DATA = 2;

	// nguồn khởi tạo 開始用
	private static final IntentFilter[] mFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };
	/**
	 * Foreground dispatch accepts only tags exposing NfcF, and getTag rejects intents whose action
	 * matches none of mFilters.
	 */
	private static final String[][] mTechLists = new String[][] { new String[] { NfcF.class.getName() } };

	/**
	 * Static, so the hold thread and its flags outlive any one activity; nfcResume resets it and
	 * nfcPause stops its thread.
	 */
	public static SendControll sendControll = new SendControll();
	/**
	 * Becomes 1 while the first dialog is shown and returns to 0 when that dialog is cancelled.
	 */
	public int nfcstate = 0;

	// 共通部分
	public boolean nfcCreate(Activity a) {
		// Does no setup and always reports success.
		return true;
	}

	/**
	 * Returns false without enabling anything when the NFC manager or adapter is missing or NFC is
	 * switched off.
	 */
	public boolean nfcResume(Activity a) {
		boolean result = false;
		NfcManager mng = (NfcManager) a.getSystemService(Context.NFC_SERVICE); // lấy ra  NfcService
		if (mng == null) {
			Log.e(TAG, "no NfcManager");
		} else {
			NfcAdapter adp = mng.getDefaultAdapter();
			if (adp == null) {
				Log.e(TAG, "no NfcService");
			} else if (adp.isEnabled() == false) {
				Log.e(TAG, "no enabled NfcService");
			} else {
				// タグ検知時は現在のアクティビティで受け取る
				Intent intent = new Intent(a, a.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Together with SINGLE_TOP on an intent aimed at the activity's own class, this
				// delivers tags to the running instance through onNewIntent instead of starting a
				// new one.
				PendingIntent pendingIntent = PendingIntent.getActivity(a, 0, intent, 0);
				adp.enableForegroundDispatch(a, pendingIntent, mFilters, mTechLists);
				// Reset on every resume so a hold thread or a not-ready state left from earlier
				// does not block the first send.
				sendControll.init();
				result = true;
			}
		}

		return result;
	}

	/**
	 * Dispatch is disabled only when the activity is finishing, but the hold thread is stopped on
	 * every pause where NFC is available, which joins it and closes its connection.
	 */
	public void nfcPause(Activity a) {
		NfcManager mng = (NfcManager) a.getSystemService(Context.NFC_SERVICE); // lấy ra  NfcService
		if (mng == null) {
			Log.e(TAG, "no NfcManager");
		} else {
			NfcAdapter adp = mng.getDefaultAdapter();
			if (adp == null) {
				Log.e(TAG, "no NfcService");
			} else if (adp.isEnabled() == false) {
				Log.e(TAG, "no enabled NfcService");
			} else {
				if (a.isFinishing()) {
					adp.disableForegroundDispatch(a);
				}
				sendControll.connectHoldEnd();
			}
		}
	}

	// タグを取得する
	private Tag getTag(Intent intent) {
		// Returns null when the action is null or matches no entry in mFilters; otherwise the
		// EXTRA_TAG extra is returned as is.
		Tag tag = null;
		// intentのチェック
		String action = intent.getAction();
		if (action != null) {
			boolean match = false;
			for (IntentFilter filter : mFilters) {
				if (filter.matchAction(action)) {
					match = true;
					break;
				}
			}
			if (match == false) {
				Log.e(TAG, "fail : no match intent-filter");
				return tag;
			}
		} else {
			Log.e(TAG, "fail : null action");
			return tag;
		}

		// This can still be null when the action matches but the intent carries no tag extra.
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		return tag;
	}

	/**
	 * Renders the tag ID as uppercase hex, two digits per byte: for ID bytes 0x01 and 0xAB the
	 * loop builds "01ab" and toUpperCase gives "01AB". A null intent or a missing tag gives null.
	 */
	public String getSerialID(Intent intent) {
		String result = null;
		// nhận tag phục hồi
		if (intent != null) {
			Tag tag = getTag(intent);
			if (tag != null) {
				StringBuffer sb = new StringBuffer(tag.getId().length);
				for (int i = 0; i < tag.getId().length; i++) {
					// Masking turns a negative byte such as (byte) 0xAB, which is -85, into 171
					// before formatting.
					int d = 0xff & (int) tag.getId()[i];
					if (d <= 0x0f) {
						sb.append("0");
					}
					sb.append(Integer.toHexString(d)); // 0<=d<=15のときは頭に0を付ける
				}
				result = sb.toString().toUpperCase();
			}
		}
		return result;
	}

	/**
	 * Sends the fixed LCD frame as a write; returns true only when nfcSend gets a reply with zero
	 * status bytes, and false without sending for a null intent or a missing tag.
	 */
	public boolean changeLCDCommand(Intent intent) {
		boolean ret = false;
		byte[] data = new byte[CMD_CHANGE_LCD.length];
		// nhận tag phục hồi
		if (intent != null) {
			Tag tag = getTag(intent);
			if (tag != null) {
				System.arraycopy(CMD_CHANGE_LCD, 0, data, 0, CMD_CHANGE_LCD.length); // dữ liệu set thiết lập
				byte[] cmd = CreateCmd(HEAD_WRITE, tag.getId(), data); // コマンドの作成
				byte[] tmp = nfcSend(tag, cmd);
				if (tmp == null) {
					ret = false;
				} else {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Same flow as changeLCDCommand, with the fixed INIT frame.
	 */
	public boolean initCommand(Intent intent) {
		boolean ret = false;
		byte[] data = new byte[CMD_INIT.length];
		// nhận tag phục hồi
		if (intent != null) {
			Tag tag = getTag(intent);
			if (tag != null) {
				System.arraycopy(CMD_INIT, 0, data, 0, CMD_INIT.length); // dữ liệu set thiết lập
				byte[] cmd = CreateCmd(HEAD_WRITE, tag.getId(), data); // コマンドの作成
				byte[] tmp = nfcSend(tag, cmd);
				if (tmp == null) {
					ret = false;
				} else {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Same flow as changeLCDCommand, with the fixed END frame.
	 */
	public boolean endCommand(Intent intent) {
		boolean ret = false;
		byte[] data = new byte[CMD_END.length];
		if (intent != null) {
			Tag tag = getTag(intent);
			if (tag != null) {
				System.arraycopy(CMD_END, 0, data, 0, CMD_END.length); // dữ liệu set thiết lập
				byte[] cmd = CreateCmd(HEAD_WRITE, tag.getId(), data); // コマンドの作成
				byte[] tmp = nfcSend(tag, cmd);
				if (tmp == null) {
					ret = false;
				} else {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Same flow as changeLCDCommand, with the fixed START frame.
	 */
	public boolean startCommand(Intent intent) {
		boolean ret = false;
		byte[] data = new byte[CMD_START.length];
		if (intent != null) {
			Tag tag = getTag(intent);
			if (tag != null) {
				System.arraycopy(CMD_START, 0, data, 0, CMD_START.length); // dữ liệu set thiết lập
				byte[] cmd = CreateCmd(HEAD_WRITE, tag.getId(), data); // コマンドの作成
				byte[] tmp = nfcSend(tag, cmd);
				if (tmp == null) {
					ret = false;
				} else {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * First step of getData for READ_ONSHITSUDO; returns false for a null intent, a block count of
	 * zero or less, a missing tag or a failed send.
	 */
	private boolean changeOnshitsudo(Intent intent, int startBlock, int getBlockSize, long mNowPass) {
		byte x[] = new byte[2];
		byte ps[] = new byte[4];
		boolean ret = true;
		byte[] data = new byte[CMD_CHANGE_ONSHITSUDO.length];
		if (intent == null || getBlockSize <= 0) {
			ret = false;
		} else {
			Tag tag = getTag(intent);
			if (tag == null) {
				ret = false;
			} else {
				// startBlock goes big-endian into START_HI, START_LO; 0x0102 gives 01 02. Only the low
				// byte of getBlockSize is sent.
				x[1] = (byte) (startBlock & 0xff);
				x[0] = (byte) ((startBlock >>> 8) & 0xff);
				// Only the lower 32 bits of the pass are used, low byte first: 0x12345678 gives ps
				// as 78 56 34 12, which lands in data[7] to data[10].
				ps[3] = (byte) ((mNowPass >>> 24) & 0xff);
				ps[2] = (byte) ((mNowPass >>> 16) & 0xff);
				ps[1] = (byte) ((mNowPass >>> 8) & 0xff);
				ps[0] = (byte) (mNowPass & 0xff);

				System.arraycopy(CMD_CHANGE_ONSHITSUDO, 0, data, 0, CMD_CHANGE_ONSHITSUDO.length); // dữ liệu set thiết lập
				data[START_HI] = x[0];
				data[START_LO] = x[1];
				data[BLOCK_COUNT] = (byte) (getBlockSize & 0xff);
				data[PS1] = ps[0];
				data[PS2] = ps[1];
				data[PS3] = ps[2];
				data[PS4] = ps[3];
				byte[] cmd = CreateCmd(HEAD_WRITE, tag.getId(), data); // コマンドの作成
				byte[] tmp = nfcSend(tag, cmd);
				if (tmp == null) {
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * Same layout and failure cases as changeOnshitsudo, built from CMD_CHANGE_SHOUGEKI for
	 * READ_SHOUGEKI.
	 */
	private boolean changeShougeki(Intent intent, int startBlock, int getBlockSize, long mNowPass) {
		byte x[] = new byte[2];
		byte ps[] = new byte[4];
		boolean ret = true;
		byte[] data = new byte[CMD_CHANGE_SHOUGEKI.length];
		if (intent == null || getBlockSize <= 0) {
			ret = false;
		} else {
			Tag tag = getTag(intent);
			if (tag == null) {
				ret = false;
			} else {
				x[1] = (byte) (startBlock & 0xff);
				x[0] = (byte) ((startBlock >>> 8) & 0xff);
				ps[3] = (byte) ((mNowPass >>> 24) & 0xff);
				ps[2] = (byte) ((mNowPass >>> 16) & 0xff);
				ps[1] = (byte) ((mNowPass >>> 8) & 0xff);
				ps[0] = (byte) (mNowPass & 0xff);

				System.arraycopy(CMD_CHANGE_SHOUGEKI, 0, data, 0, CMD_CHANGE_SHOUGEKI.length); // dữ liệu set thiết lập
				data[START_HI] = x[0];
				data[START_LO] = x[1];
				data[BLOCK_COUNT] = (byte) (getBlockSize & 0xff);
				data[PS1] = ps[0];
				data[PS2] = ps[1];
				data[PS3] = ps[2];
				data[PS4] = ps[3];
				byte[] cmd = CreateCmd(HEAD_WRITE, tag.getId(), data); // コマンドの作成
				byte[] tmp = nfcSend(tag, cmd);
				if (tmp == null) {
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * Patches only the pass into CMD_CHANGE_CONFIG; getConfig reads blocks only if this succeeds.
	 */
	private boolean changeConfig(Intent intent, long mNowPass) {
		byte ps[] = new byte[4];
		boolean ret = true;
		byte[] data = new byte[CMD_CHANGE_CONFIG.length];
		if (intent == null) {
			ret = false;
		} else {
			Tag tag = getTag(intent);
			if (tag == null) {
				ret = false;
			} else {
				ps[3] = (byte) ((mNowPass >>> 24) & 0xff);
				ps[2] = (byte) ((mNowPass >>> 16) & 0xff);
				ps[1] = (byte) ((mNowPass >>> 8) & 0xff);
				ps[0] = (byte) (mNowPass & 0xff);

				System.arraycopy(CMD_CHANGE_CONFIG, 0, data, 0, CMD_CHANGE_CONFIG.length); // dữ liệu set thiết lập
				data[PS1] = ps[0];
				data[PS2] = ps[1];
				data[PS3] = ps[2];
				data[PS4] = ps[3];
				byte[] cmd = CreateCmd(HEAD_WRITE, tag.getId(), data); // コマンドの作成
				byte[] tmp = nfcSend(tag, cmd);
				if (tmp == null) {
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * Patches only the pass into CMD_CHANGE_EXTEND, as the selecting step of getNowValue.
	 */
	private boolean changeExtend(Intent intent, long mNowPass) {
		byte ps[] = new byte[4];
		boolean ret = true;
		byte[] data = new byte[CMD_CHANGE_EXTEND.length];
		if (intent == null) {
			ret = false;
		} else {
			Tag tag = getTag(intent);
			if (tag == null) {
				ret = false;
			} else {
				ps[3] = (byte) ((mNowPass >>> 24) & 0xff);
				ps[2] = (byte) ((mNowPass >>> 16) & 0xff);
				ps[1] = (byte) ((mNowPass >>> 8) & 0xff);
				ps[0] = (byte) (mNowPass & 0xff);

				System.arraycopy(CMD_CHANGE_EXTEND, 0, data, 0, CMD_CHANGE_EXTEND.length); // dữ liệu set thiết lập
				data[PS1] = ps[0];
				data[PS2] = ps[1];
				data[PS3] = ps[2];
				data[PS4] = ps[3];
				byte[] cmd = CreateCmd(HEAD_WRITE, tag.getId(), data); // コマンドの作成
				byte[] tmp = nfcSend(tag, cmd);
				if (tmp == null) {
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * Copies CMD_CHANGE_MEMO after getMemo has set its START_LO, so the page chosen there is the
	 * one sent.
	 */
	private boolean changeMemo(Intent intent, long mNowPass) {
		byte ps[] = new byte[4];
		boolean ret = true;
		byte[] data = new byte[CMD_CHANGE_MEMO.length];
		if (intent == null) {
			ret = false;
		} else {
			Tag tag = getTag(intent);
			if (tag == null) {
				ret = false;
			} else {
				ps[3] = (byte) ((mNowPass >>> 24) & 0xff);
				ps[2] = (byte) ((mNowPass >>> 16) & 0xff);
				ps[1] = (byte) ((mNowPass >>> 8) & 0xff);
				ps[0] = (byte) (mNowPass & 0xff);

				System.arraycopy(CMD_CHANGE_MEMO, 0, data, 0, CMD_CHANGE_MEMO.length); // dữ liệu set thiết lập
				data[PS1] = ps[0];
				data[PS2] = ps[1];
				data[PS3] = ps[2];
				data[PS4] = ps[3];
				byte[] cmd = CreateCmd(HEAD_WRITE, tag.getId(), data); // コマンドの作成
				byte[] tmp = nfcSend(tag, cmd);
				if (tmp == null) {
					ret = false;
				}
			}
		}
		return ret;
	}

	// タグへコマンドを送信し、応答を返す（失敗時はnull）
	private byte[] nfcSend(Tag tag, byte[] cmd) {
		// Returns the whole reply, or null on failure. If a hold thread is running after an
		// earlier write, this busy-waits until the thread reports an answer (readyRead) or gives
		// up (connectHold false). A hold that ends without a successful poll leaves readyRead
		// false, so sends to the same tag keep returning null until init runs through nfcResume or
		// a different tag.
		byte[] data = null;

		// A tag not equal to the stored one resets SendControll, which ends any hold tied to the
		// old tag.
		sendControll.tagUpdate(tag);
		while (true) {
			if (sendControll.isReadyRead()) {
				NfcF nfc;
				// The hold thread is stopped and joined first so its connection is closed before
				// this method opens its own.
				sendControll.connectHoldEnd();
				nfc = NfcF.get(tag);
				Log.d("nfcSend", "" + cmd);
				if (nfc != null) {
					byte res[];
					try {
						nfc.connect();
						res = nfc.transceive(cmd);
						// Reply bytes 10 and 11 are status flags; any nonzero value makes the send
						// count as failed.
						if (res[10] != 0 || res[11] != 0) {
							data = null;
						} else {
							data = res;
						}
					} catch (IOException e) {
						data = null;
						e.printStackTrace();
					} finally {
						try {
							nfc.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Only write frames start a hold, so the next send waits until the background
					// thread has seen the tag answer again. When NfcF.get gives null, no frame is
					// sent, no hold starts and null is returned.
					if (cmd[1] == HEAD_WRITE) {
						sendControll.connectHoldStart();
					}
				}
				break;
			} else {
				// connectHold still true means the hold thread is still polling, so the loop spins
				// without sleeping.
				if (sendControll.isConnectHold()) {
				} else {
					// Not ready and no hold running, the state left after a hold ended before any
					// poll succeeded.
					data = null;
					break;
				}
			}
		}
		return data;
	}

	/**
	 * arg.getmData() must supply at least 64 bytes; they follow the 27-byte template, giving 91
	 * data bytes and a 104-byte frame once CreateCmd adds its 13-byte header. Returns false for a
	 * null intent or arg, a missing tag or a failed send.
	 */
	public boolean setConfig(Intent intent, ConfigValue arg, long mNowPass) {
		byte ps[] = new byte[4];
		boolean ret = true;
		byte[] data = new byte[CMD_SET_CONFIG.length + 64];
		if (intent == null || arg == null) {
			ret = false;
		} else {
			Tag tag = getTag(intent);
			if (tag == null) {
				ret = false;
			} else {
				ps[3] = (byte) ((mNowPass >>> 24) & 0xff);
				ps[2] = (byte) ((mNowPass >>> 16) & 0xff);
				ps[1] = (byte) ((mNowPass >>> 8) & 0xff);
				ps[0] = (byte) (mNowPass & 0xff);

				System.arraycopy(CMD_SET_CONFIG, 0, data, 0, CMD_SET_CONFIG.length); // dữ liệu set thiết lập
				System.arraycopy(arg.getmData(), 0, data, CMD_SET_CONFIG.length, 64);
				// In this template the pass goes at bytes 15 to 18, not at PS1..PS4 as in the
				// change commands.
				data[15] = ps[0];
				data[16] = ps[1];
				data[17] = ps[2];
				data[18] = ps[3];
				byte[] cmd = CreateCmd(HEAD_WRITE, tag.getId(), data); // コマンドの作成
				byte[] tmp = nfcSend(tag, cmd);
				if (tmp == null) {
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * Null unless changeConfig succeeds and blocks 0 to 8 are read; those nine 16-byte blocks are
	 * the 144 bytes from reply offset 13 handed to ConfigValue.
	 */
	public ConfigValue getConfig(Intent intent, long mNowPass) {
		ConfigValue data = null;
		byte[] buf;
		byte[] getBlockNo = { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

		if (intent == null || changeConfig(intent, mNowPass) == false) {
		} else {
			buf = readCommand(intent, getBlockNo);
			Log.d("buf getConfig", "" + buf);
			if (buf != null) {
				data = new ConfigValue(Arrays.copyOfRange(buf, 13, 13 + 144));
			}
		}
		return data;
	}

	// 測定データの取得
	public MeasuredValue[] getData(Intent intent, int readData, int startBlock, int getBlockSize, long mNowPass) {
		// Each 16-byte block yields two 8-byte MeasuredValue records, so the array has twice
		// getBlockSize entries. getBlockSize must be positive: zero makes the change step fail and
		// the method return null.
		MeasuredValue[] data = new MeasuredValue[getBlockSize * 2];
		byte[] buf;
		if (intent == null) {
			return null;
		} else {
			switch (readData) {
				case READ_ONSHITSUDO: // 温湿度
					if (changeOnshitsudo(intent, startBlock, getBlockSize, mNowPass) == false) {
						return null;
					}
					break;
				case READ_SHOUGEKI: // 衝撃
					if (changeShougeki(intent, startBlock, getBlockSize, mNowPass) == false) {
						return null;
					}
					break;
				default:
					return null;
			}
		}
		// One block more than requested is read: blocks 0 to getBlockSize-1 hold data, and block
		// getBlockSize carries the checksum in its bytes 12 and 13.
		byte[] getBlockNo = new byte[getBlockSize + 1];
		for (int i = 0; i < getBlockSize + 1; i++) {
			getBlockNo[i] = (byte) i;
		}
		buf = readCommand(intent, getBlockNo);
		if (buf == null) {
			return null;
		}
		int sum = 0;
		int check = 0;
		// checkc counts data bytes. For getBlockSize 2, three blocks are read, checkc is 32, the
		// sum covers reply bytes 13 to 44 and the checksum sits at bytes 57 and 58.
		int checkc = (getBlockNo.length - 1) * 16;
		Log.i("res", "res start");
		for (int i = 13; i < buf.length; i++) {
			Log.i("res", i + "    " + (buf[i] & 0xff));
			if (i < 13 + checkc) {
				sum += buf[i] & 0xff;
			}
			if (i == 13 + checkc + 12) {
				check = (buf[i] & 0xff) << 8;
			}
			if (i == 13 + checkc + 13) {
				// The stored value is the ones' complement of a 16-bit big-endian sum: if the data
				// bytes add up to 0x1234, checksum bytes 0xED 0xCB give 0xEDCB ^ 0xFFFF = 0x1234,
				// which matches.
				check = (check + (buf[i] & 0xff)) ^ 0xffff;
			}
		}
		Log.i("check sum", "" + sum);
		Log.i("check sum", "" + check);
		Log.i("res", "res end");
		// A mismatch discards the whole read, so no partial records are returned.
		if (sum != check) {
			return null;
		}
		for (int i = 0; i < getBlockNo.length - 1; i++) {
			// Block i starts at reply offset 13 + 16*i; its first half fills entry 2i and its
			// second half fills entry 2i+1.
			data[i * 2] = new MeasuredValue(Arrays.copyOfRange(buf, 13 + i * 16, 13 + i * 16 + 8));
			data[i * 2 + 1] = new MeasuredValue(Arrays.copyOfRange(buf, 13 + i * 16 + 8, 13 + i * 16 + 8 + 8));
		}
		return data;
	}

	/**
	 * The page picks four consecutive block numbers, (page-1)*4 to (page-1)*4+3: page 1 gives 0 to
	 * 3 and page 2 gives 4 to 7. The casts keep only the low byte, so pages above 64 wrap around.
	 * arg is appended unchanged after the 27-byte template and must not be null.
	 */
	public boolean setMemo(Intent intent, byte[] arg, int page, long mNowPass) {
		// The shared template changes before any null check, so even a call with a null intent
		// leaves these block numbers in place.
		CMD_SET_MEMO[4] = (byte) ((page - 1) * 4);
		CMD_SET_MEMO[6] = (byte) ((page - 1) * 4 + 1);
		CMD_SET_MEMO[8] = (byte) ((page - 1) * 4 + 2);
		CMD_SET_MEMO[10] = (byte) ((page - 1) * 4 + 3);
		byte ps[] = new byte[4];
		boolean ret = true;
		byte[] data = new byte[CMD_SET_MEMO.length + arg.length];
		if (intent == null) {
			ret = false;
		} else {
			Tag tag = getTag(intent);
			if (tag == null) {
				ret = false;
			} else {
				ps[3] = (byte) ((mNowPass >>> 24) & 0xff);
				ps[2] = (byte) ((mNowPass >>> 16) & 0xff);
				ps[1] = (byte) ((mNowPass >>> 8) & 0xff);
				ps[0] = (byte) (mNowPass & 0xff);

				System.arraycopy(CMD_SET_MEMO, 0, data, 0, CMD_SET_MEMO.length); // dữ liệu set thiết lập
				System.arraycopy(arg, 0, data, CMD_SET_MEMO.length, arg.length);
				// As in setConfig, the pass goes low byte first into bytes 15 to 18.
				data[15] = ps[0];
				data[16] = ps[1];
				data[17] = ps[2];
				data[18] = ps[3];
				byte[] cmd = CreateCmd(HEAD_WRITE, tag.getId(), data); // コマンドの作成
				byte[] tmp = nfcSend(tag, cmd);
				if (tmp == null) {
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the 64 bytes of one page: changeMemo selects it, blocks 0 to 7 are read, and only
	 * the first four are checked and returned. Null on a null intent, a failed send or a checksum
	 * mismatch.
	 */
	public byte[] getMemo(Intent intent, int page, long mNowPass) {
		byte[] data = null;
		// This must run before changeMemo, which copies the template; page 3 puts 8 at START_LO.
		CMD_CHANGE_MEMO[START_LO] = (byte) ((page - 1) * 4);
		byte[] buf;
		if (intent == null) {
			return null;
		} else {
			if (changeMemo(intent, mNowPass) == false) {
				return null;
			}
		}
		byte[] getBlockNo = { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07 };
		buf = readCommand(intent, getBlockNo);
		if (buf != null) {
			int sum = 0;
			int check = 0;
			// Four data blocks give checkc 64, so the sum covers reply bytes 13 to 76 and the
			// checksum is read from bytes 89 and 90.
			int checkc = 4 * 16;
			for (int i = 13; i < buf.length; i++) {
				if (i < 13 + checkc) {
					sum += buf[i] & 0xff;
				}
				if (i == 13 + checkc + 12) {
					check = (buf[i] & 0xff) << 8;
				}
				if (i == 13 + checkc + 13) {
					check = (check + (buf[i] & 0xff)) ^ 0xffff;
				}
			}
			Log.d("", sum + "");
			Log.d("", check + "");
			if (sum != check) {
				return null;
			}

			// Reply bytes 13 to 76, the four checked blocks.
			data = Arrays.copyOfRange(buf, 13, 77);
		}
		return data;
	}

	/**
	 * Runs changeExtend, then reads one block; its 16 bytes at reply offset 13 build the NowValue.
	 * Any failure gives null.
	 */
	public NowValue getNowValue(Intent intent, long mNowPass) {
		NowValue data = null;
		byte[] buf;
		byte[] getBlockNo = { 0x00 };

		if (intent == null || changeExtend(intent, mNowPass) == false) {
		} else {
			buf = readCommand(intent, getBlockNo);
			if (buf != null) {
				data = new NowValue(Arrays.copyOfRange(buf, 13, 13 + 16));
			}
		}
		return data;
	}

	// đọc lên dữ liệu
	private byte[] readCommand(Intent intent, byte[] blockNo) {
		// The read data is a block count followed by one (0x80, number) pair per block, so nine
		// blocks give 19 bytes and a 32-byte frame.
		byte[] data = new byte[1 + 2 * blockNo.length];
		int nob = blockNo.length;
		if (intent == null || blockNo == null) {
			data = null;
		} else {
			Tag tag = getTag(intent);
			data[0] = (byte) nob;
			for (int i = 0; i < nob; i++) {
				data[i * 2 + 1] = (byte) 0x80;
				data[i * 2 + 1 + 1] = blockNo[i];
			}
			byte[] cmd = CreateCmd(HEAD_READ, tag.getId(), data); // コマンドの作成
			Log.d("cmd", "" + cmd);

			// đọc lên dữ liệu
			return nfcSend(tag, cmd);
		}
		return null;
	}

	// コマンド tạo mới
	static byte[] CreateCmd(byte rw, byte[] id, /* 制御ｺｰﾄﾞ或读み込みデータ */byte[] data) {
		// Returns null when data or id is null or id has fewer than 8 bytes; a longer id
		// contributes only its first eight bytes. A 19-byte data array gives a 32-byte frame whose
		// byte 0 is 32.
		byte[] cmd = null;
		int cmdLen = 13; // độ dài của lệnh cơ sở (có 1 byte đầu tiên)
		if (data != null && id != null && id.length >= 8) {
			cmd = new byte[cmdLen + data.length]; // コマンド dữ liệu領域
			cmd[0] = (byte) cmd.length; // Độ dài của lệnh(cả 1 byte)
			cmd[1] = rw; // 読み込み・書き込み và コード
			System.arraycopy(id, 0, cmd, 2, 8); // sê ri No.
			cmd[10] = 1; // サービス数 (1byte)
			cmd[11] = SERVICE_CODE[0]; // サービスｺｰﾄﾞ（ローバイトから）
			cmd[12] = SERVICE_CODE[1]; // サービスｺｰﾄﾞ（ローバイトから）
			System.arraycopy(data, 0, cmd, 13, data.length);
			// The static serialId is refreshed on every successful build, including the hold
			// thread's polls.
			for (int i = 0; i < 8; i++) {
				serialId[i] = cmd[i + 2];
			}
		}

		return cmd;
	}

	// 最初のダイアログを表示
	public void showFirstDialog(final Activity a) {
		// Shows a non-cancelable prompt whose only button is Cancel; it stays in mDlg until
		// dismissDialog closes it or a later dialog replaces the reference.
		nfcstate = 1;
		LayoutInflater inflater = a.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.layout_dialog, null);
		// Relies on layout_dialog's root being a ViewGroup whose second child is a TextView.
		TextView tv = (TextView) ((ViewGroup) dialogView).getChildAt(1);
		tv.setText(R.string.dialog_set_logger);

		mDlg = new AlertDialog.Builder(a).setCustomTitle(dialogView).setCancelable(false)
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						nfcstate = 0;
						dialog.dismiss();
						// Cancel finishes STOPActivity, JUDGEActivity, NOWActivity and
						// STARTnewActivity; TitleActivity finishes only while its mSerialFlg is
						// false, and other activities stay open.
						if (a.getClass() == STOPActivity.class || a.getClass() == JUDGEActivity.class || a.getClass() == NOWActivity.class) {
							a.finish();
						} else if (a.getClass() == STARTnewActivity.class) {
							a.finish();
						} else if (a.getClass() == TitleActivity.class) {
							if (TitleActivity.mSerialFlg == false) {
								a.finish();
							}
						}
					}
				}).show();
	}

	// tiến trình hiển thị đang tiến hành hộp thoại
	public void showProgressDialog(Activity a) {
		// Non-cancelable, so it stays on screen until dismissProgressDialog is called.
		mPdlg = new ProgressDialog(a);
		mPdlg.setCancelable(false);
		mPdlg.setMessage(a.getString(R.string.dialog_comm));
		mPdlg.show();
	}

	// hủy bỏ hộp thoại tiến trình đã hiển thị
	public void dismissProgressDialog() {
		// A second call does nothing, because the reference is cleared after the first dismiss.
		if (mPdlg != null) {
			mPdlg.dismiss(); // hũy bỏ hộp thoại
			mPdlg = null;
		}
	}

	/**
	 * 通信結果のダイアログを表示する
	 * 
	 * @param a
	 * @param res
	 */
	public void showLastDialog(Activity a, int res) {

		// On success a message appears only for STARTActivity, STOPActivity, WRITEActivity and
		// STARTnewActivity; other classes, and res values other than the three codes, show no
		// dialog.
		switch (res) {
			case REC_SUCCESS:
				if (a.getClass() == STARTActivity.class) {
					String message = a.getString(R.string.dialog_condition_set);
					setLastDialog(a, message, res);
				} else if (a.getClass() == STOPActivity.class) {
					String message = a.getString(R.string.dialog_stoped_rec);
					setLastDialog(a, message, res);
				} else if (a.getClass() == WRITEActivity.class) {
					String message = a.getString(R.string.dialog_reading_logger);
					setLastDialog(a, message, res);
				} else if (a.getClass() == STARTnewActivity.class) {
					String message = a.getString(R.string.dialog_started_rec);
					setLastDialog(a, message, res);
				}
				break;
			case REC_FAIL:
				String message = a.getString(R.string.dialog_comm_error);
				setLastDialog(a, message, res);
				break;
			case REC_NO_DATA:
				// Reuses the message variable declared in the REC_FAIL case, since all cases of a
				// Java switch share one scope.
				message = a.getString(R.string.dialog_data_notfound);
				setLastDialog(a, message, res);
				break;
			default:
				break;
		}
	}

	// 通信結果ダイアログを設定
	private void setLastDialog(Activity a, String message, final int res) {
		LayoutInflater inflater = a.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.layout_dialog, null);
		TextView tv = (TextView) ((ViewGroup) dialogView).getChildAt(1);
		// テキストビューに文字を設定
		tv.setText(message);

		// A final copy lets the click listener below reach the activity.
		final Activity b = a;
		mDlg = new AlertDialog.Builder(a).setCustomTitle(dialogView).setCancelable(false)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// After OK, success finishes STOPActivity and STARTnewActivity, and makes
						// STARTActivity return RESULT_OK with an intent naming TitleActivity;
						// REC_NO_DATA finishes any activity, and REC_FAIL leaves it open.
						if (res == REC_SUCCESS) {
							if (b.getClass() == STOPActivity.class || b.getClass() == STARTnewActivity.class) {
								b.finish();
							} else if (b.getClass() == STARTActivity.class) {
								final Intent twnextintent = new Intent(b, TitleActivity.class);
								b.setResult(Activity.RESULT_OK, twnextintent);
								b.finish();
							}
						}
						if (res == REC_NO_DATA) {
							b.finish();
						}
					}
				}).show();
	}

	// đóng lại hộp thoại
	public void dismissDialog() {
		// Does nothing when no dialog is held, and clears the reference so a repeated call is
		// harmless.
		if (mDlg != null) {
			mDlg.dismiss(); // hủy bỏ hộp thoại
			mDlg = null;
		}
	}

	// điều khiển thiết bị cảm ứng
	static class SendControll {
		/**
		 * Decides when nfcSend may talk to the tag after a write. connectHold is true while a hold
		 * thread runs, and readyRead is true once that thread has had a poll answered; both are
		 * volatile because nfcSend reads them while the hold thread writes them.
		 */
		volatile boolean connectHold;
		volatile boolean readyRead;
		/**
		 * The tag every hold thread uses; tagUpdate sets it and init clears it.
		 */
		Tag tag;
		/**
		 * Stop request that both loops of the hold thread check.
		 */
		volatile boolean threadEnd;
		/**
		 * A hold lasts at most 5000 ms, counted from when the thread has connected.
		 */
		private final long timeout_default = 5000; // 5秒
		long timeout;
		private Thread thread;

		public SendControll() {
			init();
		}

		/**
		 * Stops and joins any hold thread first, then returns to the idle state: ready to send, no
		 * hold running, no tag.
		 */
		public void init() {
			connectHoldEnd();
			thread = null;
			threadEnd = true;
			connectHold = false;
			readyRead = true;
			tag = null;
		}

		/**
		 * The first tag is stored; a tag not equal to the stored one resets everything and then
		 * becomes the stored tag.
		 */
		public void tagUpdate(Tag updata) {
			if (tag == null) {
				tag = updata;
			}
			if (tag.equals(updata) == false) {
				init();
				tag = updata;
			}
		}

		public boolean isReadyRead() {
			return readyRead;
		}

		public boolean isConnectHold() {
			return connectHold;
		}

		/**
		 * Returns false when no tag is stored or the NfcF object already reports connected.
		 * Otherwise it stops any previous thread, marks a hold as running and not ready, and
		 * starts runnableHold with the default timeout.
		 */
		public boolean connectHoldStart() {
			boolean result = false;
			if (tag == null) {
				Log.e("SendControll", "not have tag");
			} else {
				NfcF nfc = NfcF.get(tag);
				if (nfc.isConnected()) {
					Log.e("SendControll", "fail ConnectHold  nfc already connected");
				} else {
					if (thread != null) {
						connectHoldEnd();
					}
					// The flags are set before the thread starts, so the next nfcSend already sees
					// a hold in progress and waits.
					connectHold = true;
					readyRead = false;
					timeout = timeout_default;
					threadEnd = false;
					thread = new Thread(runnableHold);
					thread.start();

					result = true;
				}
			}
			return result;
		}

		/**
		 * Same as connectHoldStart, but with a timeout in milliseconds chosen by the caller.
		 */
		public boolean connectHoldStart(long timeout) {
			boolean result = false;
			if (tag == null) {
				Log.e("SendControll", "not have tag");
			} else {
				NfcF nfc = NfcF.get(tag);
				if (nfc.isConnected()) {
					Log.i("SendControll", "fail ConnectHold  nfc already connected");
				} else {
					if (thread != null) {
						connectHoldEnd();
					}
					connectHold = true;
					readyRead = false;
					this.timeout = timeout;
					threadEnd = false;
					thread = new Thread(runnableHold);
					thread.start();

					result = true;
				}
			}
			return result;
		}

		/**
		 * Clears connectHold, asks the thread to stop and waits for it to close its connection;
		 * with no thread it only clears the flag. Always returns true.
		 */
		public boolean connectHoldEnd() {
			connectHold = false;
			if (thread != null) {
				threadEnd = true;
				try {
					// join blocks the caller until the thread notices threadEnd and leaves its
					// loop, or until its timeout ends a pending wait.
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				thread = null;
			}
			return true;
		}

		// 接続を保持し、読み込み可能になるまでポーリングする
		private final Runnable runnableHold = new Runnable() {

			// Connects, then keeps sending a read frame until one transceive returns without
			// IOException, which sets readyRead. After that it holds the connection open until
			// threadEnd is set or the timeout passes, then closes it and clears connectHold.
			@Override
			public void run() {
				NfcF nfc = NfcF.get(tag);
				// This one-byte payload is a block count of 0, so CreateCmd builds a 14-byte
				// frame.
				byte[] damy = { 0 };
				byte[] cmd;
				cmd = CreateCmd(HEAD_READ, tag.getId(), damy); // コマンドの作成

				try {
					nfc.connect();
				} catch (IOException e1) {
					Log.i("SendControll", "connect fail");
					e1.printStackTrace();
					// A failed connect ends the hold at once with readyRead still false, so a
					// waiting nfcSend returns null.
					connectHold = false;
					return;
				}
				long starttime = System.currentTimeMillis();
				while (true) {
					if (threadEnd == false) {
						Log.i("runnable", (System.currentTimeMillis() - starttime) + "  " + timeout);
						// On a timeout before any successful poll, the connection is closed and
						// connectHold is cleared so a waiting nfcSend returns null.
						if (System.currentTimeMillis() - starttime > timeout) {
							Log.e("SendControll", "fail:timeout");
							try {
								nfc.close();
							} catch (IOException e) {
								Log.e("SendControll", "close fail");
								e.printStackTrace();
							}
							connectHold = false;
							break;
						}
						try {
							nfc.transceive(cmd);
							readyRead = true;
						} catch (IOException e) {
							// Failed polls are retried immediately, with no delay, until one
							// succeeds or the timeout check above fires.
							continue;
						}
					}
					// Busy-waits while holding the connection; threadEnd from connectHoldEnd or
					// the timeout ends the wait.
					while (threadEnd == false) {
						if (System.currentTimeMillis() - starttime >= timeout) {
							break;
						}
					}
					// Reached after a successful poll, or when threadEnd was already set at the
					// top of the loop; in both cases the connection is closed and the hold
					// cleared.
					try {
						nfc.close();
					} catch (IOException e) {
						Log.e("SendControll", "close fail");
						e.printStackTrace();
					}
					connectHold = false;
					break;
				}
			}
		};
	}
}
