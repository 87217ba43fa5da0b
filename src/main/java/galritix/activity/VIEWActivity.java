/*
 * Shows the readings stored in Global.gReadDataFile in pages of mUnit entries, with one checked
 * row serving as the current selection. Each onResume binds the views, loads the page starting at
 * offset mPage, and rebuilds the list through setListView. The paging arrows move mPage by mUnit
 * and reload. The detail, delete and mail buttons act on the checked row. mPage is an entry offset
 * rather than a page index, and it is shared by the adapter's row numbering, the delete index and
 * the extras sent to the detail screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import galritix.appli.R;
import galritix.util.Global;
import galritix.util.ReadData;

public class VIEWActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * When true, initView first writes 300 generated readings to the data file and then loads the
	 * first page from it.
	 */
	private boolean debug=false;
	private ListView mListViewView;
	private ImageButton mBtnViewDetail,mBtnViewDelete,mBtnViewMail,mBtnViewHome;
	private ArrayList<ReadData> mReadList;
	private ReadData mReadData;
	
	private ImageView mBtnViewUp,mBtnViewDown;
	private AlertDialog mDlg;
	private int mDflag=0;		// 1,すべて削除

	/**
	 * Offset of the first entry shown, always moved in steps of mUnit; the third page has mPage
	 * 10.
	 */
	private int mPage=0;
	/**
	 * Total number of entries in the file, refreshed by setListView. The down arrow uses it to
	 * stop paging past the end.
	 */
	private int mMaxCount=0;
	private int mUnit=5;
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_view2);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The order matters: initView creates and fills mReadList, and setListView builds the
		// adapter from it.
		initView();
		setListView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Checked for null because backHome may already have cleared and dropped the list.
		if(mReadList!=null){
			mReadList.clear();
			mReadList=null;
		}
	}

	private void initView(){

		mListViewView = (ListView)findViewById(R.id.listview_view);
		mBtnViewDetail = (ImageButton) findViewById(R.id.btn_view_detail);
		mBtnViewDelete = (ImageButton) findViewById(R.id.btn_view_delete);
		mBtnViewMail = (ImageButton) findViewById(R.id.btn_view_mail);
		mBtnViewHome = (ImageButton) findViewById(R.id.btn_view_home);
		mBtnViewUp = (ImageView) findViewById(R.id.btn_view_up);
		mBtnViewDown = (ImageView) findViewById(R.id.btn_view_down);		
		
		mListViewView.setOnItemClickListener(this);
		mListViewView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		mBtnViewDetail.setOnClickListener(this);
		mBtnViewDelete.setOnClickListener(this);
		mBtnViewMail.setOnClickListener(this);
		mBtnViewHome.setOnClickListener(this);
		mBtnViewUp.setOnClickListener(this);
		mBtnViewDown.setOnClickListener(this);		
		// A new list is created on every resume because onPause sets the field to null.
		mReadList = new ArrayList<ReadData>();

//テスト用		
		if(debug){
			for(int cnt=0;cnt<300;cnt++){
				mReadData=null;
				mReadData=new ReadData(Global.gInitReading ,this);
				// Builds a distinct year for each entry: cnt 7 gives "2007", 42 gives "2042" and
				// 150 gives "2150".
				if(cnt<10)
					mReadData.setStartTime("200" + cnt + "/1/1 0:00");	
				else if(cnt<100)
					mReadData.setStartTime("20" + cnt + "/1/1 0:00");
				else if(cnt<1000)
					mReadData.setStartTime("2" + cnt + "/1/1 0:00");
				mReadList.add(mReadData);
				Global.changeReadData(Global.gReadDataFile,mReadList.get(cnt),-1,getApplicationContext());
			}
			
			try {
				mReadList.clear();
				mReadList.addAll(Global.readReadData(Global.gReadDataFile,mUnit,mPage,getApplicationContext()));
				} catch (IOException e) {
					e.printStackTrace();
			}	
			
			// Returns early because the first page has already been loaded from the generated
			// data.
			return;
		}
		
		mReadList.clear();
		try {
			// Loads the page selected by mUnit and mPage; if an IOException occurs, the list stays
			// empty and the buttons are disabled.
			mReadList.addAll(Global.readReadData(Global.gReadDataFile,mUnit,mPage,getApplicationContext()));
			} catch (IOException e) {
				e.printStackTrace();
		}
		
	}
	
	//listview の表示
	protected void setListView(){
		ListAdapter adapter;
		// The adapter wraps mReadList itself, so a later clear and addAll followed by setListView
		// shows the new page.
		adapter = new ReadDataAdapter (getApplicationContext(),mReadList);
		mListViewView.setAdapter(adapter);	
		// An empty list gets the background colour instead of white.
		if(mListViewView.getCount()<=0)
			mListViewView.setBackgroundColor(Color.parseColor(Global.gBackGroud));
		else
			mListViewView.setBackgroundColor(Color.parseColor(Global.gColorWhite));			
		if(mReadList.size()>0){
			mBtnViewDetail.setEnabled(true);				
			mBtnViewDelete.setEnabled(true);
			mBtnViewMail.setEnabled(true);
						
			// 常にリスト最上位行を選択状態にする
			for(int cnt=0;cnt<mListViewView.getCount();cnt++){
				if(((ReadData)mListViewView.getItemAtPosition(cnt)).getListCheck()){
					((ReadData)mListViewView.getItemAtPosition(cnt)).setListCheck(false);
					mListViewView.invalidateViews();
					break;
				}
			}
			ReadData item = (ReadData) mListViewView.getItemAtPosition(0);
			item.setListCheck(!item.getListCheck());
			mListViewView.invalidateViews();			
			
			try {
				// The total is read only when the page is not empty; the empty branch hides both
				// arrows without it.
				mMaxCount=Global.readDataCount(Global.gReadDataFile,getApplicationContext());
				
				
				// Chooses which arrows to show. With 12 entries and a unit of 5, mPage 0 shows
				// only down, mPage 5 shows both, and mPage 10 shows only up because 15 >= 12. With
				// 5 or fewer entries both arrows are hidden.
				if(mUnit<mMaxCount){
					mBtnViewDown.setVisibility(View.VISIBLE);
					mBtnViewUp.setVisibility(View.VISIBLE);
					if(mPage+mUnit<mMaxCount && mPage>0){
						mBtnViewDown.setEnabled(true);
						mBtnViewDown.setVisibility(View.VISIBLE);
						mBtnViewUp.setEnabled(true);
						mBtnViewUp.setVisibility(View.VISIBLE);
						return;
					}
					if(mPage+mUnit>=mMaxCount){
						mBtnViewDown.setEnabled(false);
						mBtnViewDown.setVisibility(View.INVISIBLE);
						mBtnViewUp.setEnabled(true);
						mBtnViewUp.setVisibility(View.VISIBLE);
						return;	
					}
					if(mPage<=0){
						mBtnViewDown.setEnabled(true);
						mBtnViewDown.setVisibility(View.VISIBLE);
						mBtnViewUp.setEnabled(false);
						mBtnViewUp.setVisibility(View.INVISIBLE);
					}
					return;
				}else{
					mBtnViewDown.setEnabled(false);
					mBtnViewDown.setVisibility(View.INVISIBLE);
					mBtnViewUp.setEnabled(false);
					mBtnViewUp.setVisibility(View.INVISIBLE);
					return;
				}	
			} catch (IOException e) {
				e.printStackTrace();
			}					
			
		}else{
			mBtnViewDetail.setEnabled(false);				
			mBtnViewDelete.setEnabled(false);
			mBtnViewMail.setEnabled(false);
			mBtnViewDown.setEnabled(false);
			mBtnViewDown.setVisibility(View.INVISIBLE);
			mBtnViewUp.setEnabled(false);
			mBtnViewUp.setVisibility(View.INVISIBLE);
		}
	}
	
//	 listviewのitem パターン　1 click box(radioboutton)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		ListView listView = (ListView) parent;
		// Single selection: clears whichever row is checked, then toggles the clicked row.
		// Clicking the row that is already checked clears it and toggles it back on, so one row
		// stays selected.
		for(int cnt=0;cnt<listView.getCount();cnt++){
			if(((ReadData)listView.getItemAtPosition(cnt)).getListCheck()){
				((ReadData)listView.getItemAtPosition(cnt)).setListCheck(false);
				listView.invalidateViews();
				break;
			}
		}
		ReadData item = (ReadData) listView.getItemAtPosition(position);
		item.setListCheck(!item.getListCheck());
		listView.invalidateViews();
	}	

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_view_detail:
			Intent intent=new Intent(this, VIEWDETAILActivity.class);
			int i=0;
			while ((i < mListViewView.getCount())&&!((ReadData)mListViewView.getItemAtPosition(i)).getListCheck()) i++;
			intent.putExtra("list", i);
			// The detail screen receives both the row within the page and the page offset; request
			// code 0 is matched in onActivityResult.
			intent.putExtra("page", mPage);
			startActivityForResult(intent,0);
			break;
		case R.id.btn_view_delete:
			showDeleteDialog();
			break;
		case R.id.btn_view_mail:
			int j=0;
			while ((j < mListViewView.getCount())&&!((ReadData)mListViewView.getItemAtPosition(j)).getListCheck()) j++;			
			Global.mSPread = getSharedPreferences("READActivity", Activity.MODE_PRIVATE);
			Global.mSPview = getSharedPreferences("VIEWActivity", Activity.MODE_PRIVATE);
			
			// If either activity's preference file has passwordFlg set, the CSV is built directly
			// without a prompt.
			if(Global.mSPread.getBoolean("passwordFlg",false) || Global.mSPview.getBoolean("passwordFlg",false)){
				
				Global.makeCSV(mReadList.get(j),this);
				break;
			}else{
				// Otherwise both stored password strings are cleared before the password dialog is
				// shown.
				SharedPreferences.Editor editorRead = Global.mSPread.edit();
				SharedPreferences.Editor editorView = Global.mSPview.edit();
				editorRead.putString("passwordString", null);
				editorView.putString("passwordString", null);
				editorRead.commit();
				editorView.commit();
				Global.showPasswordDialog(mReadList.get(j),this);
				break;
			}
		case R.id.btn_view_home:
			backHome();
			break;
		case R.id.btn_view_up:
			// 一つ前ページを表示する			
			if(mPage-mUnit>=0) 
				mPage-=mUnit;
			mReadList.clear();
			try {
				mReadList.addAll(Global.readReadData(Global.gReadDataFile,mUnit,mPage,getApplicationContext()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			setListView();
			break;
		case R.id.btn_view_down:
			// Advances only while the new offset is still below the total recorded by the last
			// setListView.
			if(mPage+mUnit<mMaxCount) mPage+=mUnit;
			mReadList.clear();
			try {
				mReadList.addAll(Global.readReadData(Global.gReadDataFile,mUnit,mPage,getApplicationContext()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			setListView();
			break;
		default:
		break;
	}
}	
	
	//listview Adapter
	public class ReadDataAdapter extends ArrayAdapter<ReadData>{
		
		private class ViewHolder {
				ImageView rdobtn;
				TextView txtview1;
				TextView txtview2;
				TextView txtview3;
				TextView txtview4;
		}		
	    Context context;
	    LayoutInflater inflater;
		int tmpposi=0;
	 
		//コンストラクタ
		public ReadDataAdapter(Context context,ArrayList<ReadData> objects) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, objects);
			this.context = context;
			inflater = LayoutInflater.from(context);                
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
			{
				ReadData item = getItem(position);
				ViewHolder viewHolder;
				// Recycled rows keep their child views in a ViewHolder tag, so the findViewById
				// calls run only for newly inflated rows.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.view_listitem2, null);
					viewHolder = new ViewHolder();
					viewHolder.rdobtn = (ImageView)convertView.findViewById(R.id.radiobtn_view_list);					
					viewHolder.txtview1 = (TextView) convertView.findViewById(R.id.textview_view_namelist);
					viewHolder.txtview2 = (TextView) convertView.findViewById(R.id.textview_view_starttime);
					viewHolder.txtview3 = (TextView) convertView.findViewById(R.id.textview_view_endtime);
					viewHolder.txtview4 = (TextView) convertView.findViewById(R.id.textview_view_tagid);

					convertView.setTag(viewHolder);

				}
				else {
					viewHolder = (ViewHolder)convertView.getTag();
				}
				
				//radioボタン設定
				viewHolder.rdobtn.setImageResource(Global.getRadioBtnId(item.getListCheck()));
				
				// Numbers rows across the whole file: row 2 with mPage 10 shows 2+1+10 = 13.
				int num = position+1+mPage;
				
				viewHolder.txtview1.setText(getResources().getString(R.string.common_number)+num+" "+item.getDataName());
				viewHolder.txtview2.setText(getResources().getString(R.string.common_measurement_start_time)+"："+item.getStartTime());
				viewHolder.txtview3.setText(getResources().getString(R.string.common_measurement_end_time)+"："+item.getEndTime());
				viewHolder.txtview4.setText(getResources().getString(R.string.common_tagid)+"："+item.getIdm());
			return convertView;
		}			
	}		

	//リストとビューの削除
	private void delete(){
		int posi=0;
		// 0 deletes the checked row; the value 1, chosen in the dialog, deletes everything.
		if(mDflag==0){
			while ((posi < mListViewView.getCount())&&!((ReadData)mListViewView.getItemAtPosition(posi)).getListCheck()) posi++;
			try {			
				// The delete index is absolute: the page offset plus the checked row's position.
				Global.deleteData(Global.gReadDataFile,getApplicationContext(),mPage+posi);
				// When the only entry on a later page is removed, steps back one page so the
				// reload is not empty. With 11 entries at mPage 10, deleting the last one moves
				// mPage to 5.
				if(posi==0 && mReadList.size()==1 && mPage-mUnit>=0) mPage-=mUnit;
				
				mReadList.clear();
				mReadList.addAll(Global.readReadData(Global.gReadDataFile,mUnit,mPage,getApplicationContext()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			setListView();
		}else{
			try {	
				Global.deleteAllData(Global.gReadDataFile, getApplicationContext());
				mReadList.clear();
				// After everything is deleted, the page at the current mPage is reloaded and
				// setListView handles the empty result.
				mReadList.addAll(Global.readReadData(Global.gReadDataFile,mUnit,mPage,getApplicationContext()));	
			} catch (IOException e) {
				e.printStackTrace();
			}
			setListView();
		}
	}	
	
	//削除の方法ダイアログ
	private void showDeleteDialog() {
		View v=getLayoutInflater().inflate(R.layout.layout_dialog, null);
		((TextView)((ViewGroup)v).getChildAt(1)).setText(R.string.dialog_delete_method);
		mDflag=0;
		mDlg=new AlertDialog.Builder(this)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setCustomTitle(v)
			.setSingleChoiceItems(R.array.view_delete_mode,0,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int item) {
					// item is the chosen index of view_delete_mode; 1 means delete all. It is reset
					// to 0 each time the dialog opens, to match the preselected item 0.
					mDflag=item;
				}
			})		
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					delete();
					// The dialog reference is dropped after either button.
					mDlg=null;
				}
			})
			.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mDlg=null;
			}
		}).show();
	}

	
		
	// HOME画面に戻る
	private void backHome(){
		// Guarded because onPause may already have set the list to null.
		if(mReadList!=null){
			mReadList.clear();
			mReadList=null;
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		backHome();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen can return "back" = 1 to close this screen as well.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				if(extras.getInt("back")==1) backHome();				
			}
		}
    }

	
}
