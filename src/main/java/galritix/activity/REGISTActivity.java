/*
 * Manages a paged, checkable list of stored mail addresses and lets the user add, edit, delete and
 * check them through modal dialogs. onResume binds the views and calls settingData, which loads
 * one page of mUnit items from offset mPage through Global, builds the adapter, sets the arrow
 * buttons and enables edit and delete from the checked count. Each change is written back through
 * Global with the file position mPage plus the list position, and the page is then reloaded. mDlg
 * holds the single dialog allowed at a time and is also how the text watcher reaches the OK
 * button. Leaving the screen warns when no stored address is checked.
 */
package galritix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galritix.appli.R;
import galritix.util.Global;
import galritix.util.MailAddressFilter;
import galritix.util.MailData;

/**
 * Serves as its own click, list-item and text listener, so one onClick switches on view id and the
 * TextWatcher methods validate whichever address field the current dialog holds.
 */
public class REGISTActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher{

    private ListView mListViewMailadress;
    private ImageButton mBtnMailadressAdd;
    private ImageButton mBtnMailadressDelete;
    private ImageButton mBtnMailadressEdit;
    private ImageButton mBtnRegistHome;
    private ImageView mBtnRegistUp;
    private ImageView mBtnRegistDown;
    /**
     * Address field of the latest add or edit dialog; the text watcher colours it and the OK
     * handlers read it.
     */
    private EditText mEditView;
    /**
     * Items of the page on screen, backing the adapter; their getRegist flags are the check marks
     * counted by countChecked and deleteAdress.
     */
    private ArrayList<MailData> mMailArray;
    /**
     * The dialog currently up, or null; every dialog button resets it to null, and a new dialog is
     * built only when it is null or not showing.
     */
    private AlertDialog mDlg;
    /**
     * Fed to an InputFilter.LengthFilter in both dialogs, so typing or pasting stops at 255
     * characters.
     */
    private final int email_lengthmax = 255;    /*入力できるメールアドレスの上限文字数*/
    /**
     * Offset of the first shown item among all stored addresses, not a page number; it moves in
     * steps of mUnit, so with mUnit 7 pages start at 0, 7, 14.
     */
    private int mPage = 0;
    /**
     * Total stored count from the last readDataCount in setListView; the down arrow compares
     * against it, so it is only as current as the last reload.
     */
    private int mMaxCount = 0;
    /**
     * Items per page, passed to readMailData together with mPage.
     */
    private int mUnit = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ヘッダを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_regist2);
        // Adjust-pan moves the window instead of resizing it when the keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views and the list are rebound on every resume because onPause drops them; mPage is
        // kept, so the same page comes back.
        initRegist();
        settingData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases view references and the list; initRegist rebuilds them in onResume, so nothing
        // may use these fields between pause and resume.
        mListViewMailadress = null;
        mBtnMailadressAdd = null;
        mBtnMailadressEdit = null;
        mBtnMailadressDelete = null;
        mBtnRegistHome = null;

        if(mMailArray != null){
            mMailArray.clear();
            mMailArray = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 宣言
     */
    private void initRegist(){
        mListViewMailadress = (ListView)findViewById(R.id.listViewMailadress);
        mBtnMailadressAdd = (ImageButton)findViewById(R.id.btn_regist_add);
        mBtnMailadressEdit = (ImageButton)findViewById(R.id.btn_regist_edit);
        mBtnMailadressDelete = (ImageButton)findViewById(R.id.btn_regist_del);
        mBtnRegistHome = (ImageButton)findViewById(R.id.btn_regist_home);
        mBtnRegistUp = (ImageView) findViewById(R.id.btn_regist_up);
        mBtnRegistDown = (ImageView) findViewById(R.id.btn_regist_down);

        // Multiple choice mode is set, but the check shown on each row is the item's own flag,
        // drawn by the adapter and toggled in onItemClick.
        mListViewMailadress.setOnItemClickListener(this);
        mListViewMailadress.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mBtnMailadressAdd.setOnClickListener(this);
        mBtnMailadressEdit.setOnClickListener(this);
        mBtnMailadressDelete.setOnClickListener(this);
        mBtnRegistHome.setOnClickListener(this);
        mBtnRegistUp.setOnClickListener(this);
        mBtnRegistDown.setOnClickListener(this);

        mMailArray = new ArrayList<>();
        mMailArray.clear();
    }

    /**
     * リスト項目の設定、ボタンの使用可/不可
     */
    protected void settingData(){
        //登録状態によっては編集、削除ができないようにする
        int res = Global.judgeMailAdressResgist(getApplicationContext());
        // Result codes 1 and 2 disable edit and delete here; countChecked runs next and sets both
        // again from the number of checked items.
        switch(res){
            case 1:
            case 2:
                mBtnMailadressEdit.setEnabled(false);
                mBtnMailadressDelete.setEnabled(false);
                break;
        }
        setListView();
        //選択数に応じて編集、削除ボタンの使用可/不可を設定する
        countChecked();
    }

    /**
     * リストビューの設定
     */
    protected void setListView(){
        mMailArray.clear();
        try{
            // An exception from the read is only printed, leaving the list empty, which the code
            // below treats as no mail.
            mMailArray.addAll(Global.readMailData(Global.gMailAdressFile, mUnit, mPage, getApplicationContext()));
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // The adapter wraps mMailArray itself, so toggling an item's flag changes the same object
        // that is later written back.
        ListAdapter adapter = new MailDataAdapter(getApplicationContext(),mMailArray);
        mListViewMailadress.setAdapter(adapter);

        if(mListViewMailadress.getCount() <= 0){
            mListViewMailadress.setBackgroundColor(Color.parseColor(Global.gBackGroud));
        }
        else{
            mListViewMailadress.setBackgroundColor(Color.parseColor(Global.gColorWhite));
        }

        /*メール件数が0件であればページ送りボタンを消す*/
        if(mMailArray.size() <= 0) {
            // With an empty page both arrows are hidden, whatever mMaxCount is.
            mBtnRegistDown.setEnabled(false);
            mBtnRegistDown.setVisibility(View.INVISIBLE);
            mBtnRegistUp.setEnabled(false);
            mBtnRegistUp.setVisibility(View.INVISIBLE);
        }
        else{
            /*最新のデータ量を確認して、ページによってボタンの表示・非表示を動かす*/
            try {
                // Example with mUnit 7 and 16 stored: mPage 0 shows only down, mPage 7 shows both
                // since 14 < 16, and mPage 14 shows only up since 21 >= 16.
                mMaxCount = Global.readDataCount(Global.gMailAdressFile, getApplicationContext());

                if (mUnit < mMaxCount) {
                    mBtnRegistDown.setVisibility(View.VISIBLE);
                    mBtnRegistUp.setVisibility(View.VISIBLE);
                    if ((mPage + mUnit) < mMaxCount && mPage > 0) {               //両方

                        //アロー
                        mBtnRegistDown.setEnabled(true);
                        mBtnRegistDown.setVisibility(View.VISIBLE);
                        mBtnRegistUp.setEnabled(true);
                        mBtnRegistUp.setVisibility(View.VISIBLE);

                    } else if ((mPage + mUnit) >= mMaxCount) {            //上のみ
                        //アロー
                        mBtnRegistDown.setEnabled(false);
                        mBtnRegistDown.setVisibility(View.INVISIBLE);
                        mBtnRegistUp.setEnabled(true);
                        mBtnRegistUp.setVisibility(View.VISIBLE);
                    } else if (mPage <= 0) {                          //下のみ
                        //アロー
                        mBtnRegistDown.setEnabled(true);
                        mBtnRegistDown.setVisibility(View.VISIBLE);
                        mBtnRegistUp.setEnabled(false);
                        mBtnRegistUp.setVisibility(View.INVISIBLE);
                    }
                } else{         /*一度にすべて表示できるときはすべてボタンを消す*/

                    mBtnRegistDown.setEnabled(false);
                    mBtnRegistDown.setVisibility(View.INVISIBLE);
                    mBtnRegistUp.setEnabled(false);
                    mBtnRegistUp.setVisibility(View.INVISIBLE);
                }
            }catch (IOException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * ボタンクリック時の処理
     * @param clicked View
     */
    @Override
    public void onClick(View clicked) {

        Button positivebutton;
        View view;

        // Add and edit build nearly the same dialog and differ in the starting text, the OK action
        // and whether OK starts disabled.
        switch(clicked.getId()){
            /* 戻るボタン*/
            case R.id.btn_regist_home:
                this.goHome();
                break;

            /* 追加ボタン*/
            case R.id.btn_regist_add:
                // The empty branch does nothing while a dialog is showing, so a second tap cannot
                // open a second dialog.
                if(mDlg != null && mDlg.isShowing())
                {
                }
                else {
                    LayoutInflater dialogInflater = LayoutInflater.from(this);
                    View dialogLayout = dialogInflater.inflate(R.layout.address_dialog, (LinearLayout) findViewById(R.id.layout_dlg_address));
                    mEditView = (EditText)dialogLayout.findViewById(R.id.edit_dlg_address);

                    // The visible-password variation keeps the text plain and stops the keyboard
                    // from suggesting words.
                    mEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Length is capped at email_lengthmax alongside MailAddressFilter on every
                    // input.
                    InputFilter[] filters    = {new InputFilter.LengthFilter(email_lengthmax) , new MailAddressFilter()};
                    mEditView.setFilters(filters);

                    // The watcher is attached before the dialog exists, but the field is empty
                    // until the user types, and by then mDlg is set.
                    mEditView.addTextChangedListener(this);
                    LayoutInflater titleInflater = getLayoutInflater();
                    View titleView = titleInflater.inflate(R.layout.layout_dialog, null);
                    // Takes the second child of the custom title layout as its text view, so the
                    // layout must keep a TextView at index 1.
                    TextView titleText = (TextView) ((ViewGroup)titleView).getChildAt(1);
                    titleText.setText(R.string.dialog_enter_address);
                    // Not cancellable, so only OK or Cancel closes it, and both reset mDlg.
                    mDlg = new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setCustomTitle(titleView)
                            .setView(dialogLayout)
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //入力されたメールアドレスを一時保存しておく変数
                                    MailData tmp = new MailData();
                                    tmp.setMailAdress(mEditView.getText().toString());
                                    mMailArray.add(tmp);
                                    // -1 is passed in place of a file position, where edits pass
                                    // mPage + cnt; settingData then reloads the page from storage,
                                    // replacing what was just added to mMailArray.
                                    Global.changeMailData(Global.gMailAdressFile, tmp, -1, getApplicationContext());
                                    settingData();
                                    mDlg = null;
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mDlg = null;
                                }
                            })
                            .show();

                    //入力されるまでOKボタンを無効にする
                    positivebutton = mDlg.getButton(AlertDialog.BUTTON_POSITIVE);
                    // getButton only returns a button after show(), hence this order;
                    // onTextChanged enables OK once the text passes its checks.
                    positivebutton.setEnabled(false);
                }
                break;

            /* 編集ボタン*/
            case R.id.btn_regist_edit:

                if(mDlg != null && mDlg.isShowing())
                {
                }
                else {
                    LayoutInflater dialogInflater = LayoutInflater.from(this);
                    View dialogLayout = dialogInflater.inflate(R.layout.address_dialog, (LinearLayout) findViewById(R.id.layout_dlg_address));
                    mEditView = (EditText)dialogLayout.findViewById(R.id.edit_dlg_address);

                    mEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    InputFilter[] filters    = {new InputFilter.LengthFilter(email_lengthmax) , new MailAddressFilter()};
                    mEditView.setFilters(filters);

                    //最初にチェックされている項目を探す
                    int index;
                    // Stops at the first checked item; countChecked enables the edit button only
                    // when exactly one item is checked.
                    for(index = 0; index < mMailArray.size(); index++){
                        if(mMailArray.get(index).getRegist() == true){
                            break;
                        }
                    }
                    //リスナー内で使うためfinalで保持する
                    final int cnt = index;

                    // The text is set before the watcher is added, so filling in the old address
                    // fires no validation and OK starts enabled.
                    mEditView.setText(mMailArray.get(cnt).getMailAdress());
                    mEditView.addTextChangedListener(this);
                    LayoutInflater titleInflater = getLayoutInflater();
                    view = titleInflater.inflate(R.layout.layout_dialog, null);
                    TextView titleText = (TextView) ((ViewGroup)view).getChildAt(1);
                    titleText.setText(R.string.dialog_enter_address);
                    mDlg = new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setCustomTitle(view)
                            .setView(dialogLayout)
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton){
                                    mMailArray.get(cnt).setMailAdress(mEditView.getText().toString());
                                    // The file position is the page offset plus the row, e.g. the
                                    // third row (cnt 2) on the page starting at 7 is written at 9.
                                    Global.changeMailData(Global.gMailAdressFile, mMailArray.get(cnt),(mPage + cnt), getApplicationContext());
                                    settingData();
                                    mDlg = null;
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton){
                                    mDlg = null;
                                }
                            })
                            .show();
                }
                break;

                /*削除ボタン*/
            case R.id.btn_regist_del:
                judgeDelete();
                break;

            case R.id.btn_regist_up:
                // Steps back only when a whole step stays at or above zero: 7 goes to 0, while 0
                // stays 0; the page is reloaded either way.
                if((mPage - mUnit) >= 0){
                    mPage -= mUnit;
                }
                setListView();
                // The new page's items carry their own flags, so the buttons are recounted.
                countChecked();
                break;

            case R.id.btn_regist_down:
                // Steps forward only while the next offset is below mMaxCount, e.g. 7 to 14 with
                // 16 stored, but not 14 to 21.
                if((mPage + mUnit) < mMaxCount){
                    mPage += mUnit;
                }
                setListView();
                countChecked();
                break;
        }
    }


    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // Runs before each edit with the old text; if that was empty, OK is disabled until
        // onTextChanged judges the new text.
        Button positivebutton = mDlg.getButton(AlertDialog.BUTTON_POSITIVE);
        String checkString = s.toString();

        if(checkString.length() <= 0){
            // 空文字のときはOKボタンを無効にする
            editError(positivebutton);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Validates the whole text after every change and ends either red with OK disabled or
        // black with OK enabled.
        Button positivebutton = mDlg.getButton(AlertDialog.BUTTON_POSITIVE);
        String checkString = s.toString();
        String[] tmp2;

        if(checkString.length() <= 0){
            // 空文字のときはOKボタンを無効にする
            editError(positivebutton);
        }else{
            /*@の前後判定*/
            tmp2 = checkString.split("\\@",0);
            if((tmp2.length == 2)) {
                /*@前の文字の長さ判定*/
                if (tmp2[0].length() < 1 || tmp2[0].length() > 30) {
                    // A local part outside 1 to 30 characters is rejected, including the empty one
                    // from "@b.cd".
                    editError(positivebutton);
                }
                /* 正規表現では最後の文字の判定ができないため以下の処理を行う。 */
                /* @前の最後の文字が'.'のとき */
                else if (tmp2[0].substring(tmp2[0].length() - 1).equals(".")) {
                    editError(positivebutton);
                }
                /*@前の最初の文字が'.'のとき*/
                else if (tmp2[0].substring(0, 1).equals(".")) {
                    editError(positivebutton);
                }
                /*@後の最初の文字が'.'のとき*/
                else if (tmp2[1].substring(0, 1).equals(".")) {
                    editError(positivebutton);
                }
                /*@後の最後の文字が'.'のとき*/
                else if (tmp2[1].substring(tmp2[1].length() - 1).equals(".")) {
                    editError(positivebutton);
                }
                else{
                    /*'..'の判定*/
                    String[] multidot1 = tmp2[0].split("\\.\\.",0);
                    // Any ".." before the @ splits that part into more than one piece, e.g. "a..b"
                    // gives ["a","b"].
                    if (multidot1.length > 1){
                        editError(positivebutton);
                    }
                    else{
                        // Only the last dot-separated label of the domain is checked for two or
                        // more characters: "mail.co" passes, "mail.c" fails, and "co" with no dot
                        // passes as its own last label.
                        String[] domain2 = tmp2[1].split("\\.",0);
                        int length2 = domain2.length;
                        /*正規表現による判定だけではドメインの.以下の文字が2文字以上の判定ができないためここで確認する*/
                        if (domain2[length2 - 1].length() < 2) {
                            editError(positivebutton);
                        } else {
                            /*エラーがない場合*/
                            mEditView.setTextColor(Color.parseColor(Global.gColorBlack));
                            // The only place OK is enabled, so every check above must pass first.
                            positivebutton.setEnabled(true);
                        }
                    }
                }
            }else{
                editError(positivebutton);
            }
        }
    }

    /*正しくない文字列の時にメールアドレス編集画面を設定する*/
    private void editError(Button btn){
        // Marks the field red and disables OK; only the all-checks-passed branch of onTextChanged
        // turns it black and enables OK again.
        mEditView.setTextColor(Color.parseColor(Global.gColorRed));
        btn.setEnabled(false);
    }

    /**
     * リストクリック時の処理
     * @param parent AdapterVew
     * @param view View
     * @param position int
     * @param id long
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Toggles the tapped item's flag, redraws the rows, and writes the item back at mPage +
        // position, e.g. row 2 on the page starting at 7 is stored at 9.
        ListView listView = (ListView) parent;
        MailData item = (MailData) listView.getItemAtPosition(position);
        item.setRegist(!item.getRegist());
        // invalidateViews makes getView run again, which reads getRegist for the check image.
        listView.invalidateViews();
        Global.changeMailData(Global.gMailAdressFile, item, mPage + position, getApplicationContext());
        countChecked();
    }

    /**
     * チェックされている数を数え、ボタンの使い方を変更する
     */
    protected void countChecked () {
        /*チェックされているメールアドレスが1つのときEDITが、1つ以上のときDELETEが可能になる*/
        int checkcount = 0;
        for (int cnt = 0; cnt < mMailArray.size(); cnt++) {
            if (mMailArray.get(cnt).getRegist() == true) {
                checkcount++;
            }
        }
        // Both bounds hold only for a count of exactly 1: edit needs one checked item, delete
        // needs at least one.
        if (checkcount <= 1 && checkcount >= 1){
            mBtnMailadressEdit.setEnabled(true);
        }else {
            mBtnMailadressEdit.setEnabled(false);
        }
        if(checkcount > 0){
            mBtnMailadressDelete.setEnabled(true);
        }else{
            mBtnMailadressDelete.setEnabled(false);
        }
    }

    /**
     * リストをもとに削除可能か判断
     */
    protected void judgeDelete(){
        View view;

        // Looks up the stored file among the app's private files; with no file, no dialog appears
        // and nothing is deleted.
        String[] res = getApplicationContext().fileList();
        /*ファイル有無を確認する*/
        List<String> flist = Arrays.asList(res);
        if(flist.contains(Global.gMailAdressFile)){
            /*ダイアログが出現してないことを確認*/
            if(mDlg == null || (mDlg.isShowing() == false)){
                view = getLayoutInflater().inflate(R.layout.layout_dialog, null);
                TextView titleText = (TextView) ((ViewGroup)view).getChildAt(1);
                titleText.setText(R.string.dialog_delete_address);

                // Confirmation only; OK calls deleteAdress, which acts on the checked items of the
                // current page.
                mDlg =  new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCustomTitle(view)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteAdress();
                                mDlg = null;

                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mDlg = null;
                            }
                        })
                        .show();
            }
        }

    }

    /**
     * メールリストアイテムの削除
     */
    protected void deleteAdress(){
        /* 削除するメールアドレス位置を格納する*/
        int checkpos [] = new int[mMailArray.size()];
        /*その位置を格納する配列の現在の大きさ*/
        int num = 0;
        /*チェックされているメールアドレスの位置を配列に書き込む*/
        for (int cnt = 0; cnt < mMailArray.size(); cnt++) {
            if (mMailArray.get(cnt).getRegist() == true) {
                checkpos[num] = cnt;
                num++;
            }
        }
        /*後ろから順に削除する*/
        for(int delete = (num-1) ; delete >= 0 ; delete--){
            // Removing from the highest position down keeps the lower collected positions valid:
            // with rows 1 and 4 checked, 4 goes first, since removing 1 first would shift row 4 to
            // 3. checkpos holds int, so remove takes the index overload, not the object one.
            mMailArray.remove(checkpos[delete]);
            try{
                // The stored position checkpos + mPage is deleted in the same descending order; a
                // failed delete is printed and the loop goes on.
                Global.deleteData(Global.gMailAdressFile, getApplicationContext(),(checkpos[delete] + mPage));
            }catch(IOException e){
                e.printStackTrace();
            }
        }

        //表示中のページが空になった場合は前のページに戻る
        if(mMailArray.size() <= 0 && (mPage - mUnit) >= 0){
            // Example with 15 stored and mPage 14: deleting the single item on that page empties
            // the list, so mPage goes back to 7.
            mPage -= mUnit;
        }
        //再度リストにセットして表示を更新したのち、選択チェックを再度行う
        setListView();
        countChecked();
    }

    /**
     * お家に帰る処理
     */
    protected void goHome(){
        // Uses the same check as the system back key; the activity finishes only from
        // beforeReturnCheckAdress.
        beforeReturnCheckAdress();
    }

    /**
     * OSの戻るボタン押下時も登録確認を行う
     */
    @Override
    public void onBackPressed(){
        // Replaces the default back behaviour, so back never finishes the activity directly.
        beforeReturnCheckAdress();
    }

    /**
     * 戻る時にメールアドレスが正しく登録されているかを調べる
     */
    protected void beforeReturnCheckAdress(){
        // メールアドレスを全件取り出す
        ArrayList<MailData> tmp = new ArrayList<>();
        tmp.clear();
        try{
            // Reads all stored addresses, not just the page; a read failure is printed and counts
            // as none.
            tmp.addAll(Global.readAllMailData(Global.gMailAdressFile, getApplicationContext()));
        }
        catch(Exception e){
            e.printStackTrace();
        }

        int size = tmp.size();
        int use = 0;
        for(int cnt = 0; cnt < size; cnt++){
            if((tmp.get(cnt)).getRegist()){
                use++;
            }
        }

        // With no stored address or none checked, a warning dialog appears where OK leaves anyway
        // and Cancel stays; otherwise the activity finishes at once.
        if((size <= 0) || (use == 0)){

            // If a dialog is already up, nothing happens and the press is ignored.
            if(mDlg == null || (mDlg.isShowing() == false)){
                View view = getLayoutInflater().inflate(R.layout.layout_dialog, null);
                TextView titleText = (TextView) ((ViewGroup)view).getChildAt(1);
                titleText.setText(R.string.dialog_not_mail_address);

                mDlg =  new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCustomTitle(view)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mDlg = null;
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mDlg = null;
                            }
                        })
                        .show();
            }
        }
        else{
            finish();
        }
    }

    /**
     * アダプタ
     */
    public class MailDataAdapter extends ArrayAdapter<MailData>{
        Context context;
        LayoutInflater inflater;

        public MailDataAdapter(Context context, ArrayList<MailData> objects){
            // Passes 0 as the resource id because getView inflates its own row layout.
            super(context, 0, objects);
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            MailData item = getItem(position);

            ViewHolder viewHolder;
            // A new row is inflated and its two views cached in a ViewHolder tag only when no old
            // row is offered; otherwise the cached views are reused and refilled.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.mail_listitem2, null);
                viewHolder = new ViewHolder();
                viewHolder.chkbox = (ImageView)convertView.findViewById(R.id.checkBoxMailList);
                viewHolder.txtview = (TextView)convertView.findViewById(R.id.textViewMailList);
                convertView.setTag(viewHolder);
            }else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The check image comes from the item's flag through Global.getCheckBtnId and is set
            // on every call, reused rows included.
            viewHolder.chkbox.setImageResource(Global.getCheckBtnId(item.getRegist()));
            viewHolder.txtview.setText(item.getMailAdress());

            return convertView;
        }

        /**
         * Caches the row's check image and text views so findViewById runs once per inflated row.
         */
        private class ViewHolder{
            ImageView chkbox;
            TextView txtview;
        }
    }
}
