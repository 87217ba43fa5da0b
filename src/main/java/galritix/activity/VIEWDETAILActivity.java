/*
 * Shows one saved measurement record: a summary table of limits, pass marks, counts, extremes,
 * averages and standard deviations, and under it a paged list of the temperature/humidity readings
 * followed by the shock readings. onCreate reads the record with Global.readReadData, using the
 * "list" and "page" extras. It then runs initViewDetail, initSetData, loadData and setListView in
 * that order, because each later step uses the counts, mode and byte array set by initViewDetail.
 * The list rows and the statistics both decode the same packed array of 17-byte blocks. The
 * up/down buttons move mArrayPage and rebuild mDetailList, which the adapter reads along with the
 * shared paging fields.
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

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import galritix.appli.R;
import galritix.util.Global;
import galritix.util.ReadData;

/**
 * Implements OnClickListener itself, so onClick dispatches on the view id of the four buttons
 * registered in initViewDetail.
 */
public class VIEWDETAILActivity extends Activity implements View.OnClickListener{
	private ListView mListViewDetail ;
	private ImageView mBtnUp;
	private ImageView mBtnDown;
	private ImageButton mBtnHome;
	private ImageButton mBtnBack;
	private TextView mTextDataName;
	
	/**
	 * Holds the records returned by Global.readReadData; only index mGetNum (0) is ever read.
	 */
	private ArrayList<ReadData> mReadList;
	/**
	 * Rows of the current page only: header markers plus up to mArrayUnit data rows. loadData
	 * rebuilds it on every page change, and the adapter reads it.
	 */
	private ArrayList<Detail> mDetailList;
	/**
	 * mTHCount and mSCount are the numbers of temperature/humidity and shock records in mByteData.
	 * mMaxCount is their sum, the length of the combined sequence that the pages step through.
	 */
	private int mTHCount;
	private int mSCount;
	private int mMaxCount;
	/**
	 * Measurement mode of the record: the code shows humidity only outside modes 0 and 2, and
	 * shock only in modes above 1.
	 */
	private int mMode;
	/**
	 * Packed readings in 17-byte blocks: block k holds temperature/humidity record k at offsets
	 * 0-7 and shock record k at offsets 8-16.
	 */
	private byte[] mByteData;
	
	/**
	 * The three-entry id arrays cover the temperature, humidity and shock columns; the five-entry
	 * arrays below cover temperature, humidity and shock X, Y, Z. initSetData and setAvgAndSD
	 * write to them by index in that column order.
	 */
	private int mIntUpLimitId [] = {R.id.text_viewdetail_uplimit1, R.id.text_viewdetail_uplimit2, R.id.text_viewdetail_uplimit3};
	private int mIntDownLimitId [] = {R.id.text_viewdetail_downlimit1, R.id.text_viewdetail_downlimit2, R.id.text_viewdetail_downlimit3};
	private int mIntResultId [] = {R.id.text_viewdetail_result1, R.id.text_viewdetail_result2, R.id.text_viewdetail_result3};
	private int mIntDataNumId [] = {R.id.text_viewdetail_datanum1, R.id.text_viewdetail_datanum2, R.id.text_viewdetail_datanum3, 
			 R.id.text_viewdetail_datanum4, R.id.text_viewdetail_datanum5};
	private int mIntUpNgId [] = {R.id.text_viewdetail_upng1, R.id.text_viewdetail_upng2, R.id.text_viewdetail_upng3, R.id.text_viewdetail_upng4, R.id.text_viewdetail_upng5};
	private int mIntDownNgId [] = {R.id.text_viewdetail_downng1, R.id.text_viewdetail_downng2, R.id.text_viewdetail_downng3, R.id.text_viewdetail_downng4, R.id.text_viewdetail_downng5};
	private int mIntMaxId [] = {R.id.text_viewdetail_max1, R.id.text_viewdetail_max2, R.id.text_viewdetail_max3, R.id.text_viewdetail_max4, R.id.text_viewdetail_max5};
	private int mIntMinId [] = {R.id.text_viewdetail_min1, R.id.text_viewdetail_min2, R.id.text_viewdetail_min3, R.id.text_viewdetail_min4, R.id.text_viewdetail_min5};
	private int mIntAvgId [] = {R.id.text_viewdetail_avg1, R.id.text_viewdetail_avg2, R.id.text_viewdetail_avg3, R.id.text_viewdetail_avg4, R.id.text_viewdetail_avg5};
	private int mIntSDId [] = {R.id.text_viewdetail_sd1, R.id.text_viewdetail_sd2, R.id.text_viewdetail_sd3, R.id.text_viewdetail_sd4, R.id.text_viewdetail_sd5};

	/**
	 * Sized from the id arrays so that initViewDetail can fill each one with the same loop index.
	 */
	private TextView[] mTextUpLimit = new TextView[mIntUpLimitId.length];
	private TextView[] mTextDownLimit = new TextView[mIntDownLimitId.length];
	private TextView[] mTextResult = new TextView[mIntResultId.length];
	private TextView[] mTextDataNum = new TextView[mIntDataNumId.length];
	private TextView[] mTextUpNg = new TextView[mIntUpNgId.length];
	private TextView[] mTextDownNg = new TextView[mIntDownNgId.length];
	private TextView[] mTextMax = new TextView[mIntMaxId.length];
	private TextView[] mTextMin = new TextView[mIntMinId.length];
	private TextView[] mTextAvg = new TextView[mIntAvgId.length];
	private TextView[] mTextSD = new TextView[mIntSDId.length];
	
	/**
	 * mUnit is the number of records requested from Global.readReadData; mGetNum is the index read
	 * from the result.
	 */
	private int mUnit = 1;
	/**
	 * mList and mPage come from the intent extras; their sum selects which stored record is read.
	 */
	private int mList = 0;
	private int mPage = 0;
	private int mGetNum = 0;
	/**
	 * mArrayPage is the 0-based position, in the combined sequence (temperature/humidity records
	 * first, then shock records), of the first data row on the page. It moves in steps of
	 * mArrayUnit, the number of data rows per page.
	 */
	private int mArrayPage = 0;
	private int mArrayUnit = 5;	
	
	/**
	 * Renders mDetailList with two row layouts: four columns for temperature/humidity and five for
	 * shock. The layout for a row is chosen from mArrayPage + position compared with mTHCount, so
	 * it relies on loadData having put its header rows at the matching positions.
	 */
	public class ViewDetailDataAdapter extends ArrayAdapter<Detail>{
		Context context;
		LayoutInflater inflater;
		int tmpposi = 0;
		public ViewDetailDataAdapter(Context context,ArrayList<Detail> objects){
			super(context,0,objects);
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder viewholder;
			int layoutId;
			// Position 0 is the leading header, so mArrayPage + position <= mTHCount means the row
			// is still in the temperature/humidity part. Example with mTHCount 7 and page 5:
			// positions 0-2 use this layout, and position 3 (5+3 = 8) is the shock header. When
			// the page starts exactly at mTHCount, every row is shock, the leading header
			// included.
			if(mArrayPage + position < (mTHCount + 1) && mArrayPage != (mTHCount)){
				layoutId = R.layout.view_detail_listitem1;
				if(convertView != null && (convertView.getId() == layoutId)){
					viewholder = (ViewHolder)convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.view_detail_listitem1, null);
					viewholder = new ViewHolder();
					viewholder.txtview0 = (TextView) convertView.findViewById(R.id.text_view_detail_no1);
					viewholder.txtview1 = (TextView) convertView.findViewById(R.id.text_view_detail_date1);
					viewholder.txtview2 = (TextView) convertView.findViewById(R.id.text_view_detail_data1);
					viewholder.txtview3 = (TextView) convertView.findViewById(R.id.text_view_detail_data2);
					convertView.setTag(viewholder);
				}
			} else {
				layoutId = R.layout.view_detail_listitem2;
				if(convertView != null && (convertView.getId() == layoutId)){
					viewholder = (ViewHolder)convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.view_detail_listitem2, null);
					viewholder = new ViewHolder();
					viewholder.txtview0 = (TextView) convertView.findViewById(R.id.text_view_detail_no2);
					viewholder.txtview1 = (TextView) convertView.findViewById(R.id.text_view_detail_date2);
					viewholder.txtview2 = (TextView) convertView.findViewById(R.id.text_view_detail_data3);
					viewholder.txtview3 = (TextView) convertView.findViewById(R.id.text_view_detail_data4);
					viewholder.txtview4 = (TextView) convertView.findViewById(R.id.text_view_detail_data5);
					convertView.setTag(viewholder);
				}
			}
			// Header rows are the ones loadData marked with "----"; see isEnabled.
			if(!isEnabled(position)){
				// header row
				if(position == 0 && mArrayPage < mTHCount){
					viewholder.txtview0.setText(getResources().getString(R.string.common_number));
					viewholder.txtview1.setText(getResources().getString(R.string.common_date_and_time_of_mesurement)
							+ "\n" + getResources().getString(R.string.common_interval1)
							+ mReadList.get(mGetNum).getMeasureSense()
							+ getResources().getString(R.string.common_interval2));
					viewholder.txtview2.setText(getResources().getString(R.string.common_ondo));
					viewholder.txtview3.setText(getResources().getString(R.string.common_shitsudo));
				} else {
					viewholder.txtview0.setText(getResources().getString(R.string.common_number));
					viewholder.txtview1.setText(getResources().getString(R.string.common_date_and_time_of_mesurement)
							+ "\n" + getResources().getString(R.string.common_start_shock1)
							+ mReadList.get(mGetNum).getShockThres()
							+ getResources().getString(R.string.common_start_shock2));
					viewholder.txtview2.setText(getResources().getString(R.string.common_shougeki_x));
					viewholder.txtview3.setText(getResources().getString(R.string.common_shougeki_y));
					viewholder.txtview4.setText(getResources().getString(R.string.common_shougeki_z));
				}
			} else {
				Detail detail = getItem(position);	
				if(mArrayPage + position < (mTHCount + 1) && mArrayPage != (mTHCount)){
					// Row numbers are 1-based. The leading header takes position 0, so page 0
					// position 1 shows 1, for record index 0.
					viewholder.txtview0.setText(""+(mArrayPage + position));
					viewholder.txtview1.setText(""+detail.getDateTH());
					viewholder.txtview2.setText(""+detail.getTemp());	
					viewholder.txtview3.setText(""+detail.getHumi());
				} else { 
					// Shock numbering restarts at 1. With mTHCount 7 and page 5, position 4
					// follows the mid-page header and gives 5+4-7-1 = 1. On page 10 there is no
					// mid-page header, so position 1 gives 10+1-7 = 4.
					if(mArrayPage < mTHCount && mTHCount < mArrayPage + position){
						viewholder.txtview0.setText(""+(mArrayPage + position - mTHCount - 1));
					} else {
						viewholder.txtview0.setText(""+(mArrayPage + position - mTHCount));
					}
					viewholder.txtview1.setText(""+detail.getDateS());
					viewholder.txtview2.setText(""+detail.getSX());
					viewholder.txtview3.setText(""+detail.getSY());
					viewholder.txtview4.setText(""+detail.getSZ());
				}
			}
			return convertView;
		}	
		@Override
		public boolean isEnabled(int position){
			Detail detail = getItem(position);
			return !detail.getDateTH().startsWith("----");
		}
		private class ViewHolder {
			TextView txtview0;
			TextView txtview1;
			TextView txtview2;
			TextView txtview3;
			TextView txtview4;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView, because Android rejects window features requested after
	    // the content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_viewdetail2);
	    Intent inputintent = getIntent();
		mList = inputintent.getIntExtra("list", 0);
		mPage = inputintent.getIntExtra("page", 0);
		initViewDetail();
		initSetData();
		loadData();
		setListView();
	}
	private void initViewDetail(){
		// The list is disabled and not focusable, so its rows only display data and take no
		// touches or selection. Paging is done with the up/down buttons.
		mListViewDetail = (ListView)findViewById(R.id.listview_viewdetail);
		mListViewDetail.setFocusable(false);
		mListViewDetail.setFocusableInTouchMode(false);
		mListViewDetail.setChoiceMode(ListView.CHOICE_MODE_NONE);
		mListViewDetail.setEnabled(false);
		mTextDataName = (TextView)findViewById(R.id.text_viewdetail_dataname);
		for (int cnt=0;cnt<mIntUpLimitId.length;cnt++) {
			mTextUpLimit[cnt] = (TextView) findViewById(mIntUpLimitId[cnt]);
			mTextDownLimit[cnt] = (TextView) findViewById(mIntDownLimitId[cnt]);
			mTextResult[cnt] = (TextView) findViewById(mIntResultId[cnt]);
		}
		for (int cnt=0;cnt<mIntDataNumId.length;cnt++) {
			mTextDataNum[cnt] = (TextView) findViewById(mIntDataNumId[cnt]);
			mTextUpNg[cnt] = (TextView) findViewById(mIntUpNgId[cnt]);
			mTextDownNg[cnt] = (TextView) findViewById(mIntDownNgId[cnt]);
			mTextMax[cnt] = (TextView) findViewById(mIntMaxId[cnt]);
			mTextMin[cnt] = (TextView) findViewById(mIntMinId[cnt]);
			mTextAvg[cnt] = (TextView) findViewById(mIntAvgId[cnt]);
			mTextSD[cnt] = (TextView) findViewById(mIntSDId[cnt]);
		}
		mBtnUp =(ImageView)findViewById(R.id.btn_viewdetail_up);
		mBtnDown =(ImageView)findViewById(R.id.btn_viewdetail_down);
		mBtnHome =(ImageButton)findViewById(R.id.btn_viewdetail_home);
		mBtnBack =(ImageButton)findViewById(R.id.btn_viewdetail_back);
		mBtnUp.setOnClickListener(this);
		mBtnDown.setOnClickListener(this);
		mBtnHome.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mReadList = new ArrayList<ReadData>();
		mReadList.clear();
		mDetailList = new ArrayList<Detail>();
		mDetailList.clear();
		try {
			// Requests mUnit (1) records at index mPage + mList. An IOException is only printed
			// and leaves mReadList empty, while every get(mGetNum) below needs at least one
			// element.
			mReadList.addAll(Global.readReadData(Global.gReadDataFile, mUnit, mPage + mList, getApplicationContext()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When getDataNumFlg is set, the saved-data counts replace the measured counts. These
		// counts bound every loop over mByteData and all of the paging.
		if(mReadList.get(mGetNum).getDataNumFlg()){
			mTHCount = mReadList.get(mGetNum).getSaveDataNumTH();
			mSCount = mReadList.get(mGetNum).getSaveDataNumS();
		} else {
			mTHCount = mReadList.get(mGetNum).getMeasureNum()[0];
			mSCount = mReadList.get(mGetNum).getMeasureNum()[1];		
		}
		mMaxCount = mTHCount + mSCount;
		mMode = mReadList.get(mGetNum).getMeasureMode();
		mByteData = mReadList.get(mGetNum).getMeasureData();
	}
	/**
	 * Fills the summary table from values the record already holds. Only the averages and standard
	 * deviations are computed here from raw bytes, by setAvgAndSD at the end.
	 */
	private void initSetData(){
		mTextDataName.setText(mReadList.get(mGetNum).getDataName());
		String _do = getResources().getString(R.string.common_do);
		String percent = getResources().getString(R.string.common_percent);
		String gravity = getResources().getString(R.string.common_gravity);
		String hyphen = getResources().getString(R.string.common_hyphen);
		// Index 0 of getMaxMinTemp and getMaxMinHumi goes to the upper-limit row and index 1 to
		// the lower-limit row. Shock has only an upper threshold, so its lower cell is a hyphen.
		for(int cnt=0; cnt<2; cnt++){
			switch(cnt){
			case 0:
				mTextUpLimit[0].setText(Float.toString(mReadList.get(mGetNum).getMaxMinTemp()[cnt]) + _do);
				mTextUpLimit[1].setText(Integer.toString(mReadList.get(mGetNum).getMaxMinHumi()[cnt]) + percent);
				mTextUpLimit[2].setText(Integer.toString(mReadList.get(mGetNum).getShockThres()) + gravity);
				break;
			case 1:
				mTextDownLimit[0].setText(Float.toString(mReadList.get(mGetNum).getMaxMinTemp()[cnt]) + _do);
				mTextDownLimit[1].setText(Integer.toString(mReadList.get(mGetNum).getMaxMinHumi()[cnt]) + percent);
				mTextDownLimit[2].setText(hyphen);
				break;
			}
		}
		String maru = getResources().getString(R.string.viewdetail_maru);
		String batsu = getResources().getString(R.string.viewdetail_batsu);
		// A column gets maru only when it has no readings above or below its limits. Shock checks
		// all three axes and has no lower count.
		if((mReadList.get(mGetNum).getTempUpLimitNum() == 0) && (mReadList.get(mGetNum).getTempDownLimitNum() == 0)){
			mTextResult[0].setText(maru);
		} else {
			mTextResult[0].setText(batsu);
		}
		if((mReadList.get(mGetNum).getHumiUpLimitNum() == 0) && (mReadList.get(mGetNum).getHumiDownLimitNum() == 0)){
			mTextResult[1].setText(maru);
		} else {
			mTextResult[1].setText(batsu);
		}
		if((mReadList.get(mGetNum).getShockUpLimitNum()[0] == 0) 
				&& (mReadList.get(mGetNum).getShockUpLimitNum()[1] == 0) 
				&& (mReadList.get(mGetNum).getShockUpLimitNum()[2] == 0)){
			mTextResult[2].setText(maru);
		} else {
			mTextResult[2].setText(batsu);
		}
		// Counts come directly from getMeasureNum: index 0 for temperature and humidity, and index
		// 1 for each shock axis.
		mTextDataNum[0].setText(Integer.toString(mReadList.get(mGetNum).getMeasureNum()[0]));
		// Modes 0 and 2 show no humidity, and only modes above 1 show shock. The same two tests
		// repeat for each row of the table below.
		if(mReadList.get(mGetNum).getMeasureMode() == 0 || mReadList.get(mGetNum).getMeasureMode() == 2){
			mTextDataNum[1].setText(hyphen);
		} else {
			mTextDataNum[1].setText(Integer.toString(mReadList.get(mGetNum).getMeasureNum()[0]));
		}
		if(mReadList.get(mGetNum).getMeasureMode() > 1){
			mTextDataNum[2].setText(Integer.toString(mReadList.get(mGetNum).getMeasureNum()[1]));
			mTextDataNum[3].setText(Integer.toString(mReadList.get(mGetNum).getMeasureNum()[1]));
			mTextDataNum[4].setText(Integer.toString(mReadList.get(mGetNum).getMeasureNum()[1]));
		} else {
			mTextDataNum[2].setText(hyphen);
			mTextDataNum[3].setText(hyphen);
			mTextDataNum[4].setText(hyphen);
		}
		mTextUpNg[0].setText(Integer.toString(mReadList.get(mGetNum).getTempUpLimitNum()));
		if(mReadList.get(mGetNum).getMeasureMode() == 0 || mReadList.get(mGetNum).getMeasureMode() == 2){
			mTextUpNg[1].setText(hyphen);
		} else {
			mTextUpNg[1].setText(Integer.toString(mReadList.get(mGetNum).getHumiUpLimitNum()));
		}
		if(mReadList.get(mGetNum).getMeasureMode() > 1){
			mTextUpNg[2].setText(Integer.toString(mReadList.get(mGetNum).getShockUpLimitNum()[0]));
			mTextUpNg[3].setText(Integer.toString(mReadList.get(mGetNum).getShockUpLimitNum()[1]));
			mTextUpNg[4].setText(Integer.toString(mReadList.get(mGetNum).getShockUpLimitNum()[2]));
		} else {
			mTextUpNg[2].setText(hyphen);
			mTextUpNg[3].setText(hyphen);
			mTextUpNg[4].setText(hyphen);
		}		
		mTextDownNg[0].setText(Integer.toString(mReadList.get(mGetNum).getTempDownLimitNum()));
		if(mReadList.get(mGetNum).getMeasureMode() == 0 || mReadList.get(mGetNum).getMeasureMode() == 2){
			mTextDownNg[1].setText(hyphen);
		} else {
			mTextDownNg[1].setText(Integer.toString(mReadList.get(mGetNum).getHumiDownLimitNum()));
		}
		// Shock has no lower limit and no minimum, so these cells are always hyphens.
		mTextDownNg[2].setText(hyphen);
		mTextDownNg[3].setText(hyphen);
		mTextDownNg[4].setText(hyphen);
		
		mTextMax[0].setText(Float.toString(mReadList.get(mGetNum).getMeasureMaxTemp()));
		if(mReadList.get(mGetNum).getMeasureMode() == 0 || mReadList.get(mGetNum).getMeasureMode() == 2){
			mTextMax[1].setText(hyphen);
		} else {
			mTextMax[1].setText(Integer.toString(mReadList.get(mGetNum).getMeasureMaxHumi()));
		}
		if(mReadList.get(mGetNum).getMeasureMode() > 1){
			mTextMax[2].setText(Integer.toString(mReadList.get(mGetNum).getMeasureMaxShock()[0]));
			mTextMax[3].setText(Integer.toString(mReadList.get(mGetNum).getMeasureMaxShock()[1]));
			mTextMax[4].setText(Integer.toString(mReadList.get(mGetNum).getMeasureMaxShock()[2]));
		} else {
			mTextMax[2].setText(hyphen);
			mTextMax[3].setText(hyphen);
			mTextMax[4].setText(hyphen);
		}
		
		mTextMin[0].setText(Float.toString(mReadList.get(mGetNum).getMeasureMinTemp()));
		if(mReadList.get(mGetNum).getMeasureMode() == 0 || mReadList.get(mGetNum).getMeasureMode() == 2){
			mTextMin[1].setText(hyphen);
		} else {
			mTextMin[1].setText(Integer.toString(mReadList.get(mGetNum).getMeasureMinHumi()));
		}
		mTextMin[2].setText(hyphen);
		mTextMin[3].setText(hyphen);
		mTextMin[4].setText(hyphen);
		setAvgAndSD();
	}
	
	/**
	 * Population statistics. The mean is rounded half up to one decimal before the deviations are
	 * taken. The sum of squared deviations is divided by the count and rounded to one decimal, and
	 * its square root is rounded again to one decimal. Example with temperatures 20.0, 22.0 and
	 * 24.0: mean 22.0, variance (4+0+4)/3 = 2.7, SD sqrt(2.7) = 1.6.
	 */
	private void setAvgAndSD(){
		String hyphen = getResources().getString(R.string.common_hyphen);
		BigDecimal avg = BigDecimal.ZERO;
		BigDecimal sum = BigDecimal.ZERO;
		BigDecimal va = BigDecimal.ZERO;
		// mTHCount must be above zero here, because BigDecimal.divide throws ArithmeticException
		// for a zero divisor.
		for(int cnt=0; cnt<mTHCount; cnt++){
			sum = sum.add(returnTemp(mByteData, cnt));
		}
		avg = sum.divide(new BigDecimal(mTHCount), 1, BigDecimal.ROUND_HALF_UP);
		mTextAvg[0].setText(avg.toString());
		for(int cnt=0; cnt<mTHCount; cnt++){
			va = (va.add((returnTemp(mByteData, cnt))
					.subtract(avg).multiply((returnTemp(mByteData, cnt))
					.subtract(avg))));
		}
		va = va.divide(new BigDecimal(mTHCount), 1, BigDecimal.ROUND_HALF_UP);	
		// new BigDecimal(double) takes the exact binary value of the square root; setScale then
		// rounds it to one decimal.
		mTextSD[0].setText((new BigDecimal(Math.sqrt(va.doubleValue())).setScale(1, BigDecimal.ROUND_HALF_UP)).toString());
		if(mReadList.get(mGetNum).getMeasureMode() == 0 || mReadList.get(mGetNum).getMeasureMode() == 2){
			mTextAvg[1].setText(hyphen);
			mTextSD[1].setText(hyphen);
		} else {
			BigDecimal avgH = BigDecimal.ZERO;
			BigDecimal sumH = BigDecimal.ZERO;
			BigDecimal vaH = BigDecimal.ZERO;
			for(int cnt=0; cnt<mTHCount; cnt++){
				// Humidity is byte 7 of each block, read unsigned with & 0xff, so its range is
				// 0-255 rather than -128 to 127.
				BigDecimal dataH = new BigDecimal(mByteData[cnt*17+7]&0xff);
				sumH = sumH.add(dataH);
			}
			avgH = sumH.divide(new BigDecimal(mTHCount), 1, BigDecimal.ROUND_HALF_UP);
			mTextAvg[1].setText(avgH.toString());
			for(int cnt=0; cnt<mTHCount; cnt++){
				vaH = (vaH.add((new BigDecimal(mByteData[cnt*17+7]&0xff))
						.subtract(avgH).multiply((new BigDecimal(mByteData[cnt*17+7]&0xff))
						.subtract(avgH))));
			}
			vaH = vaH.divide(new BigDecimal(mTHCount), 1, BigDecimal.ROUND_HALF_UP);	
			mTextSD[1].setText((new BigDecimal(Math.sqrt(vaH.doubleValue())).setScale(1, BigDecimal.ROUND_HALF_UP)).toString());
		}
		if(mReadList.get(mGetNum).getMeasureMode() > 1 && mSCount > 0){
			BigDecimal sumx = BigDecimal.ZERO;
			BigDecimal sumy = BigDecimal.ZERO;
			BigDecimal sumz = BigDecimal.ZERO;
			BigDecimal vaSX = BigDecimal.ZERO;
			BigDecimal vaSY = BigDecimal.ZERO;
			BigDecimal vaSZ = BigDecimal.ZERO;
			for(int cnt=0; cnt<mSCount; cnt++){
				BigDecimal dataSX = new BigDecimal(Math.abs(mByteData[cnt*17+14]));
				sumx = sumx.add(dataSX);
				BigDecimal dataSY = new BigDecimal(Math.abs(mByteData[cnt*17+15]));
				sumy = sumy.add(dataSY);
				BigDecimal dataSZ = new BigDecimal(Math.abs(mByteData[cnt*17+16]));
				sumz = sumz.add(dataSZ);
			}
			BigDecimal avgx = sumx.divide(new BigDecimal(mSCount), 1, BigDecimal.ROUND_HALF_UP);
			BigDecimal avgy = sumy.divide(new BigDecimal(mSCount), 1, BigDecimal.ROUND_HALF_UP);
			BigDecimal avgz = sumz.divide(new BigDecimal(mSCount), 1, BigDecimal.ROUND_HALF_UP);
			mTextAvg[2].setText(hyphen);
			mTextAvg[3].setText(hyphen);
			mTextAvg[4].setText(hyphen);
			for(int cnt=0; cnt<mSCount; cnt++){
				vaSX = (vaSX.add((new BigDecimal(Math.abs(mByteData[cnt*17+14]))
						.subtract(avgx)).multiply((new BigDecimal(Math.abs(mByteData[cnt*17+14]))
						.subtract(avgx)))));
				vaSY = (vaSY.add((new BigDecimal(Math.abs(mByteData[cnt*17+15]))
						.subtract(avgy)).multiply((new BigDecimal(Math.abs(mByteData[cnt*17+15]))
						.subtract(avgy)))));
				vaSZ = (vaSZ.add((new BigDecimal(Math.abs(mByteData[cnt*17+16]))
						.subtract(avgz)).multiply((new BigDecimal(Math.abs(mByteData[cnt*17+16]))
						.subtract(avgz)))));
			}
			vaSX = vaSX.divide(new BigDecimal(mSCount), 1, BigDecimal.ROUND_HALF_UP);
			vaSY = vaSY.divide(new BigDecimal(mSCount), 1, BigDecimal.ROUND_HALF_UP);
			vaSZ = vaSZ.divide(new BigDecimal(mSCount), 1, BigDecimal.ROUND_HALF_UP);
			mTextSD[2].setText(hyphen);
			mTextSD[3].setText(hyphen);
			mTextSD[4].setText(hyphen);
		} else {
			mTextAvg[2].setText(hyphen);
			mTextAvg[3].setText(hyphen);
			mTextAvg[4].setText(hyphen);
			mTextSD[2].setText(hyphen);
			mTextSD[3].setText(hyphen);
			mTextSD[4].setText(hyphen);
		}
	}
	
	// Each record is 17 bytes; byte 5 holds the integer part (sign in bit 7), byte 6 the tenths
	private BigDecimal returnTemp(byte tmp[], int cnt){
		// Reads byte 5 as signed, takes its absolute value, adds the tenths and reapplies the sign
		// from bit 7. Example: byte 5 = 0xFB (-5) and byte 6 = 4 give 5 + 0.4 = 5.4, negated to
		// -5.4. Byte 5 = 25 and byte 6 = 3 give 25.3.
		BigDecimal dataT = new BigDecimal(tmp[cnt*17+5]);
		BigDecimal data_T = new BigDecimal(tmp[cnt*17+6]);
		dataT = dataT.abs();
		dataT = dataT.add(data_T.divide(BigDecimal.TEN,1, BigDecimal.ROUND_HALF_UP));
		if((tmp[cnt*17+5]&0x80) == 0x80){
			dataT = dataT.multiply(BigDecimal.valueOf(-1));
		}
		return dataT;
	}
	
	/**
	 * Builds a new adapter over mDetailList on each call, then shows or hides the arrows based on
	 * mArrayPage and mMaxCount. Example with mMaxCount 11: page 0 shows down only, page 5 shows
	 * both, and page 10 shows up only. When mMaxCount is at most mArrayUnit, everything fits on
	 * one page and both arrows are hidden.
	 */
	protected void setListView(){
		ListAdapter detailList = new ViewDetailDataAdapter(getApplicationContext(), mDetailList);
		mListViewDetail.setAdapter(detailList);
		// An empty list gets the background color instead of white.
		if(mListViewDetail.getCount() <= 0){
			mListViewDetail.setBackgroundColor(Color.parseColor(Global.gBackGroud));
		} else {
			mListViewDetail.setBackgroundColor(Color.parseColor(Global.gColorWhite));
		}
		if(mDetailList.size() <= 0)	{
			mBtnDown.setEnabled(false); mBtnDown.setVisibility(View.INVISIBLE);
			mBtnUp.setEnabled(false); mBtnUp.setVisibility(View.INVISIBLE);		
		} else if(mArrayUnit < mMaxCount){
			mBtnDown.setVisibility(View.VISIBLE);
			mBtnUp.setVisibility(View.VISIBLE);
			if((mArrayPage + mArrayUnit < mMaxCount) && (mArrayPage > 0)){
				mBtnDown.setEnabled(true); mBtnDown.setVisibility(View.VISIBLE);
				mBtnUp.setEnabled(true); mBtnUp.setVisibility(View.VISIBLE);
			} else if(mArrayPage + mArrayUnit >= (mMaxCount)) {
				mBtnDown.setEnabled(false); mBtnDown.setVisibility(View.INVISIBLE);
				mBtnUp.setEnabled(true); mBtnUp.setVisibility(View.VISIBLE);
			} else if(mArrayPage <= 0) {
				mBtnDown.setEnabled(true); mBtnDown.setVisibility(View.VISIBLE);
				mBtnUp.setEnabled(false); mBtnUp.setVisibility(View.INVISIBLE);
			}
		} else {
			mBtnDown.setEnabled(false); mBtnDown.setVisibility(View.INVISIBLE);
			mBtnUp.setEnabled(false); mBtnUp.setVisibility(View.INVISIBLE);
		}
	}
	
	// Fills one page of rows; header rows ("----") extend the page by one row each
	private void loadData(){
		int cnt;
		// unit is the loop bound. It grows by one for each header inserted, so the page still
		// holds up to mArrayUnit data rows.
		int unit = mArrayUnit;		
		for(cnt=0 ; cnt<unit;cnt++){
			Detail tmp = new Detail();
			// Once both headers are on the page, the end of the data is one row further on. The
			// break stops after the last shock record. Example with mTHCount 7, mSCount 4 and page
			// 10: cnt 1 reads index 10 (shock record 3), and cnt 2 breaks because 12 > 11.
			if(unit == (mArrayUnit + 2)){
				if(mArrayPage + cnt > ((mTHCount + 1) + mSCount)){ break;}
			} else {
				if(mArrayPage + cnt > (mTHCount + mSCount)){ break;}
			}
			// Row 0 is always a header. A second header goes where the combined position reaches
			// mTHCount + 1. The exception is a page that starts exactly at mTHCount: there the
			// leading header already serves the shock part.
			if((cnt == 0) || (mArrayPage + cnt == (mTHCount + 1) && (mArrayPage != mTHCount))){
				tmp.setDateTH("----");
				unit ++;
			} else if((mArrayPage < mTHCount) && (mTHCount < (mArrayPage + cnt))){
				tmp.setAllData(mByteData, (mArrayPage+cnt) - 2, mTHCount, mSCount, mArrayPage);
			} else {
				tmp.setAllData(mByteData, (mArrayPage+cnt) - 1, mTHCount, mSCount, mArrayPage);
			}
			mDetailList.add(tmp);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_viewdetail_up:
			if((mArrayPage - mArrayUnit) >= 0){ mArrayPage = mArrayPage - mArrayUnit;}
			mDetailList.clear();
			loadData();
			setListView();
			break;
		case R.id.btn_viewdetail_down:
			if((mArrayPage + mArrayUnit) < mMaxCount){ mArrayPage = mArrayPage + mArrayUnit;}
			mDetailList.clear();
			loadData();
			setListView();
			break;
		// Home returns "back" = 1 to the caller. The back button sets no result, and the system
		// back key (onBackPressed) returns "back" = 0.
		case R.id.btn_viewdetail_home:
			checkNull();
			Intent inintent = new Intent();
			inintent.putExtra("back", 1);
			setResult(RESULT_OK, inintent);
			finish();
			break;
		case R.id.btn_viewdetail_back:
			checkNull();
			finish();
			break;
		}
	}
	@Override
	public void onBackPressed(){
		checkNull();
		Intent intent = new Intent();
		intent.putExtra("back", 0);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Empties and drops both lists. Any later use of mDetailList or mReadList would throw
	 * NullPointerException, so each caller calls finish() right after.
	 */
	private void checkNull(){
		if(mDetailList != null){
			mDetailList.clear();
			mDetailList = null;
		}
		if(mReadList != null){
			mReadList.clear();
			mReadList = null;
		}	
	}
	
	/**
	 * One list row, in one of three forms: a header marker in mDateTH, a temperature/humidity row
	 * (mDateTH, mTemp, mHumi) or a shock row (mDateS, mSX, mSY, mSZ). All values are kept as
	 * display strings.
	 */
	public class Detail {
		/**
		 * Starts as "0" rather than null because isEnabled calls startsWith on it for every row,
		 * shock rows included.
		 */
		private String mDateTH = "0";
		private String mDateS;
		private String mTemp;
		private String mHumi;
		private String mSX;
		private String mSY;
		private String mSZ;
				
		public void setDateTH(String data){
			mDateTH = data;
		}
		public String getDateTH(){
			return mDateTH;
		}
		public void setDateS(String data){
			mDateS = data;
		}
		public String getDateS(){
			return mDateS;
		}
		public void setTemp(String data){
			mTemp = data;	
		}
		public String getTemp(){
			return mTemp;
		}
		public void setHumi(String data){
			mHumi = data;
		}
		public String getHumi(){
			return mHumi;
		}
		public void setSX(String data){
			mSX = data;
		}
		public String getSX(){
			return mSX;
		}
		public void setSY(String data){
			mSY = data;
		}
		public String getSY(){
			return mSY;
		}
		public void setSZ(String data){
			mSZ = data;
		}
		public String getSZ(){
			return mSZ;
		}
		/**
		 * cnt is the 0-based index in the combined sequence. Below thcnt, it decodes
		 * temperature/humidity record cnt from block cnt. Otherwise, only in modes 2 and 3, it
		 * decodes shock record cnt - thcnt from bytes 8-16 of block cnt - thcnt; in other modes
		 * the row stays empty. It reads the enclosing activity's mMode.
		 */
		public void setAllData(byte[] data, int cnt, int thcnt, int scnt, int page){
			if(thcnt > cnt){
				// The year is stored as an offset from 2000, and each field is padded to two
				// digits, so month 3 becomes "03". The time ends in ":00" because these bytes hold
				// no seconds for temperature/humidity readings.
				int yearTH = (data[cnt*17]&0xff)+2000;
				int monthTH = data[cnt*17+1]&0xff;
				int dayTH = data[cnt*17+2]&0xff;
				int hourTH = data[cnt*17+3]&0xff;
				int minTH = data[cnt*17+4]&0xff;
				setDateTH(String.format("%1$02d", yearTH)+"/"+String.format("%1$02d", monthTH)
						+"/"+String.format("%1$02d", dayTH) + "\n"
						+String.format("%1$02d", hourTH)+":"+String.format("%1$02d", minTH)+":00");
				// Uses the same sign handling as returnTemp, done in float: byte 5 = 25 and byte 6
				// = 3 give 25 + 0.3.
				float dataT = data[cnt*17+5];
				float data_T = data[cnt*17+6];
				dataT = (float) (Math.abs(dataT) + (data_T/10.0));
				if((data[cnt*17+5]&0x80) == 0x80){
					dataT = dataT*(-1);
				}
				setTemp(String.valueOf(dataT));
				// Humidity is shown only in modes 1 and 3; otherwise the cell shows "-".
				if(mMode == 1 || mMode == 3){
					int dataH = data[cnt*17+7]&0xff;
					setHumi(String.valueOf(dataH));
				} else {
					setHumi("-");
				}
			} else if((thcnt <= cnt)&&((mMode == 2) || (mMode == 3))){
				int yearS = (data[(cnt - thcnt)*17+8]&0xff)+2000;
				int monthS = data[(cnt - thcnt)*17+9]&0xff;
				int dayS = data[(cnt - thcnt)*17+10]&0xff;
				int hourS = data[(cnt - thcnt)*17+11]&0xff;
				int minS = data[(cnt - thcnt)*17+12]&0xff;
				int secondS = data[(cnt - thcnt)*17+13]&0xff;
				setDateS(String.format("%1$02d", yearS)+"/"+String.format("%1$02d", monthS)
						+"/"+String.format("%1$02d", dayS) +"\n"
						+String.format("%1$02d", hourS)+":"+String.format("%1$02d", minS)
						+":"+String.format("%1$02d", secondS));
				// Shock axis values are signed bytes shown as they are, so they range from -128 to
				// 127.
				int dataSX = data[(cnt - thcnt)*17+14];
				setSX(String.valueOf(dataSX));
				int dataSY = data[(cnt - thcnt)*17+15];
				setSY(String.valueOf(dataSY));
				int dataSZ = data[(cnt - thcnt)*17+16];
				setSZ(String.valueOf(dataSZ));	
			}
		}
	}
}
