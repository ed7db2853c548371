/*
 * A text view that opens a PopupWindow list of area codes under a chosen anchor view and shows the
 * picked code as "+code". init(Fragment) must run first: it builds the list, the adapter and the
 * popup. The list comes from InitData, or from three built-in entries when that list is empty. A
 * manual-entry row is always placed last, and an email row can be placed first. Selecting a row
 * goes through upDateInfo, which sets position; getArea, getCode and upDateAreaUI all read
 * areaCodeList at that index. isShowPopupWindow and a delayed reset keep a second showView from
 * reopening the popup while it is closing.
 */
package com.jaltano.sdk.overseas.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.login.adapter.AreaCodeAdapter;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the area list, the popup and its anchor. The selection is kept as an index into
 * areaCodeList, not as a copied value.
 */
public class SelectAreaCodeView extends AppCompatTextView {

    private ListView lv_area_list;
    private TextView tv_area_code;
    private AreaCodeAdapter adapter;
    private List<InitData.Area_code> areaCodeList;
    private Activity mActivity;
    private Fragment fragment;
    private Context mContext;
    private View targetView;
    //选择项的position位置
    private int position;
    /**
     * Read once by initView for setOutsideTouchable, but read again on every outside touch by the
     * touch interceptor.
     */
    private boolean isClickClose = true;
    /**
     * When true, initData puts an entry with code "BN_OS_Email" at index 0. Its area field holds a
     * drawable name, not a place name.
     */
    private boolean isAddEmailView = false;
    //列表的宽度
    private int totalWid = 0;
    //列表的高度
    private int totalHei = 0;
    //默认显示项数
    private int num = 4;

    private PopupWindow popupWindow;
    /** 默认的地区代码 */
    private String[] codeList = {"852","853","886"};
    /**
     * Parallel to codeList: index i of each array forms one built-in entry.
     */
    private String[] areaList = {"中國香港","中國澳門","中國臺灣"};
    /** 是否正在显示PopupWindow */
    private boolean isShowPopupWindow = false;
    /**
     * Kept so that showView can remove the listener it added on an earlier call before adding a
     * new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public SelectAreaCodeView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        // Stays -1 until upDateInfo runs; initData normally sets it to 0.
        position = -1;
    }

    /**
     * 设置点击外部是否关闭PopupWindow
     * @param flag true-点击外部可关闭, false-点击外部不关闭（注：PopupWindow未销毁，只能手动关闭）
     */
    public void setOnClickClose(boolean flag){
        isClickClose = flag;
    }

    /**
     * 获取当前选中的城市
     * @return 未选择城市时,返回“” 城市名称
     */
    public String getArea() {
        // Indexes by position, so init must have built the list and set a selection before this is
        // called.
        if(!TextUtils.isEmpty(areaCodeList.get(position).getArea())) {
            return areaCodeList.get(position).getArea();
        }
        return "";
    }


    /**
     * 获取当前选中的代码
     * @return 未选择代码时,返回“” 选中的地区代码
     */
    public String getCode() {
        if(!TextUtils.isEmpty(areaCodeList.get(position).getCode())) {
            return areaCodeList.get(position).getCode();
        }
        return "";
    }

    /**
     * 设置ListView的背景色
     * @param color
     */
    public void setListViewColor(int color) {
        if(lv_area_list != null) {
            lv_area_list.setBackgroundColor(color);
        }
    }

    public void setEmailView(boolean flag) {
        isAddEmailView = flag;
        if(!isAddEmailView){
            // Removes the leading email entry and moves position down one, so it still points at
            // the same item. If the email row itself was selected (position 0), position stays 0
            // and now points at the former second row. Setting the adapter again makes the list
            // redraw from the shortened list.
            if(areaCodeList != null && areaCodeList.size() > 0 && areaCodeList.get(0).getCode().equals("BN_OS_Email")){
                areaCodeList.remove(0);
                if(position > 0){
                    position--;
                }
                if(lv_area_list != null && adapter != null){
                    lv_area_list.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * 初始化数据,控件
     */
    public void init(Fragment fragment) {
        try{
            this.fragment = fragment;
            mActivity = fragment.getActivity();
            tv_area_code = this;
            lv_area_list = new ListView(mActivity);
            lv_area_list.setDividerHeight(0);
            lv_area_list.setBackgroundColor(Color.WHITE);
            areaCodeList = new ArrayList<>();
            initView();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    public void initView(){
        initData();
        // The width adds 16dp to the widest measured row. Both sizes come from getListViewWidth,
        // which initData calls.
        popupWindow = new PopupWindow(lv_area_list, totalWid + UIManager.dip2px(mActivity,16), totalHei);
        // Alpha is zero, so this background is fully transparent.
        Drawable bg = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(bg);
        popupWindow.update();
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(isClickClose);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try{
                    // Outside touches are always consumed. When closing on outside touch is off,
                    // the popup stays open.
                    if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if(isClickClose) {
                            //点击外部可关闭PopupWindow
                            closePopupWindow();
                        }
                        return true;
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
                return false;
            }
        });
    }

    /**
     * 初始化列表数据
     */
    public void initData(){
        // Any trailing manual-entry row and leading email row are removed before they are added
        // again, so a second call does not add duplicates.
        areaCodeList = InitData.getInitData().getContent().getArea_code();
        if(areaCodeList.size() <= 0){
            for(int i = 0; i < codeList.length; i++) {
                InitData initData = new InitData();
                InitData.Area_code areaCode = initData.new Area_code();
                areaCode.setArea(areaList[i]);
                areaCode.setCode(codeList[i]);
                areaCodeList.add(areaCode);
            }
        }

        // Compares the area label with the localized manual-entry text; this is how that row is
        // recognized.
        if(areaCodeList.get(areaCodeList.size() - 1).getArea().equals(UIManager.getText("bn_os_input_area_code"))){
            areaCodeList.remove(areaCodeList.size() - 1);
        }

        InitData initData = new InitData();
        InitData.Area_code areaCode = initData.new Area_code();
        areaCode.setArea(UIManager.getText("bn_os_input_area_code"));
        // An empty code marks this last row as the manual-entry row. upDateInfo treats the last
        // index this way.
        areaCode.setCode("");
        areaCodeList.add(areaCode);
        // With fewer than two entries, the list gets no adapter and no click listener. The sizes
        // stay 0 and position is not set.
        if(areaCodeList.size() < 2){
            return;
        }
        if(areaCodeList.get(0).getCode().equals("BN_OS_Email")){
            areaCodeList.remove(0);
        }
        if(isAddEmailView){
            InitData initData1 = new InitData();
            InitData.Area_code areaCode1 = initData1.new Area_code();
            areaCode1.setCode("BN_OS_Email");
            areaCode1.setArea("bn_os_select_email_icon");
            areaCodeList.add(0,areaCode1);
        }
        lv_area_list.setBackgroundResource(UIManager.getDrawable(mActivity,"bn_os_layout_etx_gray"));
        //隐藏滚动条
        lv_area_list.setVerticalScrollBarEnabled(false);
        adapter = new AreaCodeAdapter(mActivity,areaCodeList);
        lv_area_list.setAdapter(adapter);
        getListViewWidth();
        // Selects the first row by default, which is the email row when isAddEmailView is true.
        upDateInfo(0);
        lv_area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                upDateInfo(i);
                closePopupWindow();
            }
        });
    }

    /**
     * 显示PopupWindow
     * @param view PopupWindow以View为基准，左下角显示(包含在基准View的范围内)
     */
    public void showView(View view) {
        try{
            if(view != null){
                targetView = view;
            }else{
                targetView = tv_area_code;
            }
            if(fragment != null) {
                if(layoutListener != null){
                    // Only one layout listener stays registered at a time.
                    fragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try{
                            if(popupWindow != null && popupWindow.isShowing()){
                                // Moves and resizes the popup against the anchor after each layout
                                // pass, using the same -1dp offset as showAsDropDown.
                                popupWindow.update(targetView, 0, UIManager.dip2px(mActivity, -1), totalWid + UIManager.dip2px(mActivity, 16), totalHei);
                            }
                        }catch (Throwable e){
                            e.printStackTrace();
                            StatisticsReporter.getInstance().uploadErrorInfo(e);
                        }
                    }
                };
                fragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
            // Skipped while a popup is open or within 200 ms of closePopupWindow, because the flag
            // is reset only after that delay.
            if(!isShowPopupWindow) {
                isShowPopupWindow = true;
                // Type 2 shows the upward arrow while the list is open.
                upDateAreaUI(2);
                popupWindow.showAsDropDown(targetView,0, UIManager.dip2px(mActivity, -1));
            }
        }catch (Throwable e) {
            // 显示失败时静默忽略
        }
    }

    /**
     * 更新UI显示 至指定地区代码位置
     */
    public void setAreaCode(String areaCode) {
        // Always writes into the last row, the manual-entry row, and selects it.
        position = areaCodeList.size()-1;
        areaCodeList.get(position).setCode(areaCode);
        setText("+"+areaCode);
    }

    /**
     * 设置地区代码
     */
    public void showSetAreaCodeView() {
        final EditText editText = new EditText(mActivity);
        editText.setTextColor(Color.BLACK);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        try {
            // Uses reflection to set the private cursor-resource field of TextView. If the field
            // is missing or not accessible, the error is only printed and the default cursor is
            // used.
            Field textCursorDrawable = TextView.class.getDeclaredField("mCursorDrawableRes");
            textCursorDrawable.setAccessible(true);
            textCursorDrawable.set(editText, UIManager.getDrawable(mActivity, "bn_os_cursor_color"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        AlertDialog.Builder areaCodeDialog = new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT);
        areaCodeDialog.setTitle(UIManager.getText("bn_os_input_area_code"));
        areaCodeDialog.setView(editText);
        areaCodeDialog.setNegativeButton(UIManager.getText("bn_os_btn_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling returns the selection to the first row, because the manual-entry row
                // was cleared before this dialog opened.
                upDateInfo(0);
            }
        });
        areaCodeDialog.setPositiveButton(UIManager.getText("bn_os_btn_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Spaces are removed, so "85 2" is stored as "852". The code goes into the row at
                // position, which upDateInfo set to the last index.
                String areaCode = editText.getText().toString().replace(" ", "");
                setText("+" + areaCode.trim());
                areaCodeList.get(position).setCode(areaCode.trim());
                dialog.dismiss();
            }
        });
        areaCodeDialog.create().show();

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Waits 50 ms after show() before asking for the soft keyboard, so the dialog's EditText
        // has focus first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText,0);
                } catch (Throwable t) {
                    t.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(t);
                }
            }
        }, 50);
    }

    /**
     * 更新地区选择区域UI
     */
    public void upDateAreaUI(int type){
        // The email row shows its own icon at 40dp square at the start, whatever the type. Other
        // rows show an end arrow: type 2 for open, any other value for closed.
        if(areaCodeList.get(position).getCode().equals("BN_OS_Email")){
            //email
            Drawable selectEmail = mActivity.getResources().getDrawable(UIManager.getDrawable(mActivity, areaCodeList.get(position).getArea()));
            int endPlusSize = UIManager.dip2px(mActivity,40);
            selectEmail.setBounds(0,0,endPlusSize,endPlusSize);
            tv_area_code.setCompoundDrawables(selectEmail,null,null,null);
        }else{
            //phone
            if(type == 2) {
                Drawable dropUp = mActivity.getResources().getDrawable(UIManager.getDrawable(mActivity, "bn_os_select_tel_icon_2"));
                tv_area_code.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dropUp, null);
            }else {
                Drawable dropDown = mActivity.getResources().getDrawable(UIManager.getDrawable(mActivity, "bn_os_select_tel_icon"));
                tv_area_code.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dropDown, null);
            }
        }
    }

    /**
     * 选择地区代码后 更新UI显示 至指定地区代码位置
     */
    public void upDateInfo(int i) {
        position = i;
        // Choosing the last row clears its code, shows its label and opens the input dialog.
        // Because the code is now empty, the block below then changes nothing.
        if(position == areaCodeList.size()-1){
            areaCodeList.get(position).setCode("");
            setText(areaCodeList.get(position).getArea());
            showSetAreaCodeView();
        }
        if (!TextUtils.isEmpty(areaCodeList.get(position).getCode())) {
            // For the email row, the text is cleared and the icon named by the row's area field is
            // drawn at the start.
            if(areaCodeList.get(position).getCode().equals("BN_OS_Email")) {
                setText("");
                Drawable selectEmail = mActivity.getResources().getDrawable(UIManager.getDrawable(mActivity, areaCodeList.get(position).getArea()));
                int endPlusSize = UIManager.dip2px(mActivity,40);
                selectEmail.setBounds(0,0,endPlusSize,endPlusSize);
                tv_area_code.setCompoundDrawables(selectEmail,null,null,null);
            }else {
                setText("+"+areaCodeList.get(position).getCode());
            }
        }
    }

    /**
     * 手动计算ListView Item总宽度与高度
     */
    public void getListViewWidth() {
        try {
            // Both sizes start at WRAP_CONTENT (-2). Any measured width larger than that replaces
            // it.
            totalHei = LinearLayout.LayoutParams.WRAP_CONTENT;
            totalWid = LinearLayout.LayoutParams.WRAP_CONTENT;
            View listItem = null;
            for (int i = 0; i < areaCodeList.size(); i++) {
                View listItemTemp = adapter.getView(i, null, lv_area_list);
                listItem = listItemTemp;
                //预先计算子布局宽度范围
                listItem.measure(0, 0);
                //计算子项View 的宽
                int wid  = listItem.getMeasuredWidth();
                if (wid > totalWid) {
                    totalWid = wid;
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWid, LinearLayout.LayoutParams.WRAP_CONTENT);
            lv_area_list.setLayoutParams(params);
            // The height is capped only when there are more rows than num. For example, 6 rows of
            // 120 px with num 4 give 480 px plus 2dp. With num rows or fewer, the height stays
            // WRAP_CONTENT.
            if (areaCodeList.size() > num && listItem != null) {
                //计算子项View 的高
                totalHei = listItem.getMeasuredHeight();
                totalHei = totalHei * num;
                totalHei = totalHei + UIManager.dip2px(mActivity,2);
            }
        } catch (Throwable t) {
            // 计算失败时保留已得到的尺寸
        }
    }

    /**
     * 初始化显示项数
     * @param num
     */
    public void setShowNum(int num) {
        // Read only by getListViewWidth, so it affects the popup height only when set before init.
        this.num = num;
    }

    public void closePopupWindow(){
        try{
            // Type 1 restores the closed-state arrow. This happens even if the popup was not
            // showing.
            upDateAreaUI(1);
            if(popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            // Clears the show guard 200 ms later on the current thread's Handler. Until then,
            // showView does nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShowPopupWindow = false;
                }
            },200);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
