/*
 * Shows the last saved measurement as a paged, read-only list. onCreate loads the first ReadData
 * entry and takes its raw byte block and its counts of temperature/humidity and shock records. It
 * then builds one page of DataItem rows with loadData and binds them through ReadDetailAdapter in
 * setListView. The two record kinds form one combined sequence, temperature/humidity first and
 * shock after, and mArrayPage is the offset into it that the up and down buttons move in steps of
 * mArrayUnit. loadData and getView both use mArrayPage, mDataNumTH and mDataNumS, so both must
 * agree on where heading rows fall.
 */
package galritix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import galritix.appli.R;
import galritix.util.Global;
import galritix.util.ReadData;

public class READDETAILActivity extends Activity implements View.OnClickListener {

	private ArrayList<DataItem> mItemArray;
	private ArrayList<ReadData> mReadArray;

	private ImageButton mBtnHome;
	private ImageButton mBtnBack;
	private ImageView mBtnUp;
	private ImageView mBtnDown;
	private TextView mTextData;
	private ListView mListDetail;

	/**
	 * Number of temperature/humidity records; in the combined sequence they take indexes 0 to
	 * mDataNumTH - 1.
	 */
	private int mDataNumTH = 0;
	/**
	 * Number of shock records, which follow the temperature/humidity ones in the combined
	 * sequence.
	 */
	private int mDataNumS = 0;
	/**
	 * Raw measurement bytes read as 17-byte records; setTHS reads bytes 0 to 7 of a record for
	 * temperature/humidity and bytes 8 to 16 for shock.
	 */
	private byte[] mByteData;

	private int mNowPosition = 0;

	private ReadData mReadData;

	private final int mDispNum = 10; // 1ページに表示する条数;
	/**
	 * Offset of the first record shown, not a page number: it moves by mArrayUnit, so with the
	 * default unit it is 0, 10, 20 and so on.
	 */
	private int mArrayPage = 0; 	// 表示ページ;
	/**
	 * Data rows per page before heading rows are added; loadData can grow a page to 12 rows by
	 * adding up to two headings.
	 */
	private int mArrayUnit = 10;	// 1ページ毎の表示項目数;

	private int mMaxCount;
	/**
	 * Measurement mode from the saved data: modes 1 and 3 show humidity, modes 2 and 3 fill shock
	 * values.
	 */
	private int mMode;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_read_detail2);

		// ui取得;
		mBtnHome = (ImageButton) findViewById(R.id.btn_read_detail_home);
		mBtnBack = (ImageButton) findViewById(R.id.btn_read_detail_back);
		mBtnUp = (ImageView) findViewById(R.id.btn_read_detail_up);
		mBtnDown = (ImageView) findViewById(R.id.btn_read_detail_down);
		mTextData = (TextView) findViewById(R.id.text_read_detail_data_name);


		mListDetail = (ListView) findViewById(R.id.list_read_detail); // adapter内でlistitem呼び出しているものにセット;

		// クリックリスナー;
		mBtnHome.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnUp.setOnClickListener(this);
		mBtnDown.setOnClickListener(this);
		// up down 初期設定;
		mBtnUp.setEnabled(false);
		mBtnDown.setEnabled(false);

		mReadArray = new ArrayList<ReadData>();
		mReadArray.addAll(Global.getLastData(Global.gReadDataFile, this)); // 読み出しファイル;

		// Requires getLastData to return at least one entry; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		mReadData = mReadArray.get(0); // Lastデータ一回のみのはずなので、0を読み込む;


		mDataNumTH = mReadData.getSaveDataNumTH();
		mDataNumS = mReadData.getSaveDataNumS();

		// Length of the combined sequence, used to stop loadData at the last record and to decide
		// which paging buttons show.
		mMaxCount = mDataNumTH + mDataNumS;
		mMode = mReadData.getMeasureMode();

		mTextData.setText(getResources().getString(R.string.common_data_name)
				+ ":" + mReadData.getDataName());

		mByteData = mReadData.getMeasureData();

		// initList must run first because it creates mItemArray, which loadData fills and
		// setListView hands to the adapter.
		initList();
		loadData();
		setListView();
	}

	/**
	 * Makes the list display-only, with no focus, choice or touch, and starts an empty row list.
	 */
	private void initList() {
		mListDetail.setFocusable(false);
		mListDetail.setFocusableInTouchMode(false);
		mListDetail.setChoiceMode(ListView.CHOICE_MODE_NONE);
		mListDetail.setEnabled(false);

		mItemArray = new ArrayList<DataItem>();
		mItemArray.clear();
	}

	/**
	 * Binds the current rows and sets the paging buttons from mArrayPage: both are hidden when all
	 * records fit in one unit, down is hidden on the last page and up on the first.
	 */
	protected void setListView() {

		ListAdapter adapter = new ReadDetailAdapter(getApplicationContext(),
				mItemArray);

		mListDetail.setAdapter(adapter);

		// An empty list shows the Global background color instead of white.
		if (mListDetail.getCount() <= 0)
			mListDetail.setBackgroundColor(Color.parseColor(Global.gBackGroud));
		else
			mListDetail.setBackgroundColor(Color.parseColor(Global.gColorWhite));

		if (mArrayUnit < mMaxCount) {
			mBtnDown.setVisibility(View.VISIBLE);
			mBtnUp.setVisibility(View.VISIBLE);
			// Example with 13 records: offset 0 fails this test and lands in the first-page branch
			// (down only); offset 10 gives 20 >= 13 and lands in the last-page branch (up only).
			if (((mArrayPage + mArrayUnit) < mMaxCount) && (mArrayPage > 0)) {
				mBtnDown.setEnabled(true);
				mBtnDown.setVisibility(View.VISIBLE);
				mBtnUp.setEnabled(true);
				mBtnUp.setVisibility(View.VISIBLE);
			} else if (((mArrayPage + mArrayUnit) >= mMaxCount)) {
				mBtnDown.setEnabled(false);
				mBtnDown.setVisibility(View.INVISIBLE);
				mBtnUp.setEnabled(true);
				mBtnUp.setVisibility(View.VISIBLE);
			} else if ((mArrayPage <= 0)) {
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

	}

	/**
	 * Fills mItemArray with one page: a heading at row 0, another where the sequence passes the
	 * last temperature/humidity record, and data rows otherwise. Each heading raises unit by one
	 * so it does not use up a data slot, and once two headings are in, the end bound also rises by
	 * one. Example with 5 temperature/humidity and 8 shock records at offset 0: row 0 heading,
	 * rows 1-5 records 0-4, row 6 heading, rows 7-11 records 5-9 (shock 0-4), 12 rows in all; at
	 * offset 10, a heading then records 10-12 (shock 5-7).
	 */
	private void loadData() {
		int unit = mArrayUnit;
		// 見出し行が入る毎に表示件数を1つ増やす;
		for (int cnt = 0; cnt < unit
				&& (unit == mArrayUnit + 2 ? (mArrayPage + cnt) <= (mMaxCount + 1)
						: (mArrayPage + cnt) <= mMaxCount); cnt++) {
			DataItem item = new DataItem();

			// A heading is built for row 0 and for the row where offset plus row equals mDataNumTH
			// + 1, unless the page starts exactly at mDataNumTH, where row 0 is already the shock
			// heading.
			if (cnt != 0 && (((mArrayPage + cnt) != (mDataNumTH + 1))
					|| (mArrayPage == mDataNumTH))) {
				// When the page spans both kinds, rows after the second heading are shifted back
				// by two for both headings; otherwise they are shifted by one, for row 0 alone.
				if ((mArrayPage < mDataNumTH) && (mDataNumTH < (mArrayPage + cnt))) {
					item.setTHS(mByteData, (mArrayPage + cnt - 2), mDataNumTH,
							mDataNumS, mArrayPage);
				} else {
					item.setTHS(mByteData, (mArrayPage + cnt - 1), mDataNumTH,
							mDataNumS, mArrayPage);
				}
			} else {
				// 日時と感度;
				unit++;
				// The "----" marker is what isEnabled checks to tell heading rows from data rows.
				item.setDateTH("----");
			}

			mItemArray.add(item);
		}
	}

	@Override
	public void onBackPressed() {
		checkNull();
		finish();
	}

	/**
	 * Drops both lists before the activity finishes; the back key, back button and home button all
	 * call it before finish.
	 */
	private void checkNull() {

		if (mItemArray != null) {
			mItemArray.clear();
			mItemArray = null;
		}

		if (mReadArray != null) {
			mReadArray.clear();
			mReadArray = null;
		}
	}

	public class DataItem {
		private String mNumber;
		/**
		 * Defaults to "0" so shock rows, which never set this field, still give isEnabled a
		 * non-null, non-heading value.
		 */
		private String mDateTH = "0";
		private String mDateS;
		private String mDataT; // 温度;
		private String mDataH; // 湿度;
		private String mDataSX; // 衝撃X;
		private String mDataSY; // 衝撃Y;
		private String mDataSZ; // 衝撃Z;

		public void setNumber(String number) {
			this.mNumber = number;
		}

		public String getNumber() {
			return this.mNumber;
		}

		public void setDateTH(String date) {
			this.mDateTH = date;
		}

		public String getDateTH() {
			return this.mDateTH;
		}

		public void setDateS(String date) {
			this.mDateS = date;
		}

		public String getDateS() {
			return this.mDateS;
		}

		public void setDataT(String data) {
			this.mDataT = data;
		}

		public String getDataT() {
			return this.mDataT;
		}

		public void setDataH(String data) {
			this.mDataH = data;
		}

		public String getDataH() {
			return this.mDataH;
		}

		public void setDataSX(String data) {
			this.mDataSX = data;
		}

		public String getDataSX() {
			return this.mDataSX;
		}

		public void setDataSY(String data) {
			this.mDataSY = data;
		}

		public String getDataSY() {
			return this.mDataSY;
		}

		public void setDataSZ(String data) {
			this.mDataSZ = data;
		}

		public String getDataSZ() {
			return this.mDataSZ;
		}

		/**
		 * Decodes one combined index into this item: an index below thCount reads
		 * temperature/humidity from record count, and any other index reads shock from record
		 * count - thCount.
		 */
		public void setTHS(byte[] bdata, int count, int thCount, int sCount,
				int pageCnt) {

			int sTh = thCount;

			if (sTh > count) {
				// 温湿;
				int year = bdata[count * 17] & 0xff;
				// Date parts are single unsigned bytes, and the year byte is an offset added to
				// 2000.
				int month = bdata[count * 17 + 1] & 0xff;
				int day = bdata[count * 17 + 2] & 0xff;
				int hour = bdata[count * 17 + 3] & 0xff;
				int min = bdata[count * 17 + 4] & 0xff;

				// The year is at least 2000, so the two-digit format pads nothing and prints four
				// digits; the other parts are zero-padded to two.
				year += 2000;
				this.mDateTH = String.format("%1$02d", year) + "/"// 年;
						+ String.format("%1$02d", month) + "/" // 月;
						+ String.format("%1$02d", day) + "\n" // 日;
						+ String.format("%1$02d", hour) + ":" // 時;
						+ String.format("%1$02d", min) + ":00"; // 分;

				// 気温;
				float data0 = bdata[count * 17 + 5];
				float data1 = bdata[count * 17 + 6];
				// Byte 5 is a signed whole part and byte 6 the tenths, and the sign comes from bit
				// 7 of byte 5. Example: bytes -3 and 5 give 3 + 0.5 = 3.5, which is then negated
				// to -3.5.
				data0 = (float) (Math.abs(data0) + (data1 / 10.0));
				if ((bdata[count * 17 + 5] & 0x80) == 0x80) {
					data0 = data0 * -1;
				}
				setDataT(String.valueOf(data0));

				// 湿度;
				if (mMode == 1 || mMode == 3) {
					// Humidity is one unsigned byte, shown only in modes 1 and 3; other modes show
					// "-".
					int data2 = bdata[count * 17 + 7] & 0xff;

					setDataH(String.valueOf(data2));
				} else {
					setDataH("-");
				}
			} else if (sTh <= count) {

				// 衝撃データ;
				if (mMode == 2 || mMode == 3) {

					// Shock timestamps carry an extra seconds byte (offset 13) and come from the
					// second part of record count - thCount.
					int year = bdata[(count - sTh) * 17 + 8] & 0xff;
					int month = bdata[(count - sTh) * 17 + 9] & 0xff;
					int day = bdata[(count - sTh) * 17 + 10] & 0xff;
					int hour = bdata[(count - sTh) * 17 + 11] & 0xff;
					int min = bdata[(count - sTh) * 17 + 12] & 0xff;
					int sec = bdata[(count - sTh) * 17 + 13] & 0xff;

					year += 2000;
					setDateS(String.format("%1$02d", year) + "/"// 年;
							+ String.format("%1$02d", month) + "/" // 月;
							+ String.format("%1$02d", day) + "\n" // 日;
							+ String.format("%1$02d", hour) + ":" // 時;
							+ String.format("%1$02d", min) + ":" // 分;
							+ String.format("%1$02d", sec)); // 秒;

					// Axis values are signed bytes widened to int, so 0xF0 shows as -16.
					int data0 = bdata[(count - sTh) * 17 + 14];
					setDataSX(String.valueOf(data0));

					int data1 = bdata[(count - sTh) * 17 + 15];
					setDataSY(String.valueOf(data1));

					int data2 = bdata[(count - sTh) * 17 + 16];
					setDataSZ(String.valueOf(data2));
				}
			}
		}
	}

	/**
	 * Builds rows in one of two layouts, two values for temperature/humidity rows and three for
	 * shock rows; headings and data rows share a ViewHolder kept in the view tag.
	 */
	public class ReadDetailAdapter extends ArrayAdapter<DataItem> {

		LayoutInflater inflater;
		Context context;

		public ReadDetailAdapter(Context con, ArrayList<DataItem> array) {
			super(con, 0, array);
			this.context = con;

			inflater = LayoutInflater.from(con);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DataItem items = getItem(position);
			ViewHolder holder;

			// Uses the same boundary as loadData: rows up to and including the last
			// temperature/humidity record get the first layout, unless the page starts at
			// mDataNumTH, where every row uses the shock layout.
			if ((mArrayPage + position) < (mDataNumTH + 1)
					&& (mArrayPage != mDataNumTH)) {

				if (convertView == null
						|| convertView.getId() != R.layout.view_detail_listitem1) {

					convertView = inflater.inflate(
							R.layout.view_detail_listitem1, null);

					holder = new ViewHolder();
					holder.text_no = (TextView) convertView
							.findViewById(R.id.text_view_detail_no1);
					holder.text_date = (TextView) convertView
							.findViewById(R.id.text_view_detail_date1);
					holder.text_data1 = (TextView) convertView
							.findViewById(R.id.text_view_detail_data1);
					holder.text_data2 = (TextView) convertView
							.findViewById(R.id.text_view_detail_data2);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

			} else {

				if (convertView == null
						|| convertView.getId() != R.layout.view_detail_listitem2) {

					convertView = inflater.inflate(
							R.layout.view_detail_listitem2, null);

					holder = new ViewHolder();
					holder.text_no = (TextView) convertView
							.findViewById(R.id.text_view_detail_no2);
					holder.text_date = (TextView) convertView
							.findViewById(R.id.text_view_detail_date2);
					holder.text_data1 = (TextView) convertView
							.findViewById(R.id.text_view_detail_data3);
					holder.text_data2 = (TextView) convertView
							.findViewById(R.id.text_view_detail_data4);
					holder.text_data3 = (TextView) convertView
							.findViewById(R.id.text_view_detail_data5);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			}

			if (!isEnabled(position)) {
				// Row 0 before the shock part is the temperature/humidity heading with the
				// measuring interval; any other heading is the shock heading with the shock
				// threshold.
				if ((position) == 0 && mArrayPage < mDataNumTH) {
					holder.text_no.setText(getResources().getString(
							R.string.common_number));
					holder.text_date.setText(getResources().getString(
							R.string.common_date_and_time_of_mesurement)
							+ "\n"
							+ getResources().getString(
									R.string.common_interval1)
							+ mReadData.getMeasureSense()
							+ getResources().getString(
									R.string.common_interval2));
					holder.text_data1.setText(getResources().getString(
							R.string.common_ondo));
					holder.text_data2.setText(getResources().getString(
							R.string.common_shitsudo));
				} else {
					holder.text_no.setText(getResources().getString(
							R.string.common_number));
					holder.text_date.setText(getResources().getString(
							R.string.common_date_and_time_of_mesurement)
							+ "\n"
							+ getResources().getString(
									R.string.common_start_shock1)
							+ mReadData.getShockThres()
							+ getResources().getString(
									R.string.common_start_shock2));
					holder.text_data1.setText(getResources().getString(
							R.string.common_shougeki_x));
					holder.text_data2.setText(getResources().getString(
							R.string.common_shougeki_y));
					holder.text_data3.setText(getResources().getString(
							R.string.common_shougeki_z));
				}
			} else {

				if ((mArrayPage + position) < (mDataNumTH + 1)
						&& (mArrayPage != mDataNumTH)) {

					// The heading at row 0 makes the position the 1-based record number, so row 1
					// at offset 0 shows 1.
					holder.text_no.setText("" + (mArrayPage + position));
					holder.text_date.setText("" + items.getDateTH());
					holder.text_data1.setText("" + items.getDataT());
					holder.text_data2.setText("" + items.getDataH());

				} else {

					// Shock numbers restart at 1: subtract mDataNumTH, and one more when the
					// temperature/humidity heading sits above on the same page. Example with 5
					// such records: offset 0 row 7 shows 7 - 5 - 1 = 1; offset 10 row 1 shows 11 -
					// 5 = 6.
					if ((mArrayPage < mDataNumTH)
							& (mDataNumTH < (mArrayPage + position))) {
						holder.text_no.setText(""
								+ (mArrayPage + position - mDataNumTH - 1));
					} else {
						holder.text_no.setText(""
								+ (mArrayPage + position - mDataNumTH));
					}

					holder.text_date.setText("" + items.getDateS());
					holder.text_data1.setText("" + items.getDataSX());
					holder.text_data2.setText("" + items.getDataSY());
					holder.text_data3.setText("" + items.getDataSZ());

				}
			}
			return convertView;
		}

		private class ViewHolder {
			TextView text_no;
			TextView text_date;
			TextView text_data1;
			TextView text_data2;
			TextView text_data3;
		}

		/**
		 * Rows whose date is the "----" marker report as disabled, which also makes getView draw
		 * them as headings.
		 */
		@Override
		public boolean isEnabled(int position) {
			// 見出し行は選択不可;
			return !getItem(position).getDateTH().startsWith(
					"----");
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent;

		switch (v.getId()) {

		case R.id.btn_read_detail_back:
			checkNull();
			finish();
			break;

		case R.id.btn_read_detail_home:
			// Returns RESULT_OK with an intent naming TitleActivity instead of starting it.
			intent = new Intent(this, TitleActivity.class);
			setResult(RESULT_OK, intent);
			checkNull();
			finish();
			break;

		case R.id.btn_read_detail_up:
			// Moves back one unit only if that stays at or above 0; the page is rebuilt even when
			// the offset did not change.
			if (mArrayPage - mArrayUnit >= 0) {
				// 最初でない;
				mArrayPage = (mArrayPage - mArrayUnit);
			}
			mItemArray.clear();
			loadData();
			setListView();
			break;

		case R.id.btn_read_detail_down:
			// Moves forward only while the new offset is still below mMaxCount, so the last page
			// always holds at least one record.
			if (mArrayPage + mArrayUnit < mMaxCount) {
				// 最後でない;
				mArrayPage = (mArrayPage + mArrayUnit);
			}
			mItemArray.clear();
			loadData();
			setListView();
			break;

		default:
			break;
		}
	}
}
