/*
 * Shows a grid of the third-party sign-in providers that the current user can still bind, then
 * starts the chosen provider's sign-in. onCreateView inflates the layout once and runs bindViews
 * before loadLoginTypes. A tap on the grid goes through ItemClickHandler to handleLoginType, which
 * starts the sign-in and records a provider code in loginType. BindAccountLoginListener and
 * BindResultCallback read that field to bind the account and report the outcome through
 * dialogFragment's callback, and activity results are forwarded to LoginManager2.
 */
package com.jaltano.sdk.overseas.floatwidget.view.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.login.model.FacebookLoginModel;
import com.jaltano.sdk.overseas.login.model.GoogleLoginModel;
import com.jaltano.sdk.overseas.login.model.NaverLoginModel;
import com.jaltano.sdk.overseas.manager.InitManager;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.SelectAreaCodeView;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class BindAccountFragment extends SdkFragment implements View.OnClickListener {

    /**
     * Log tag, also used as the log prefix by the listener and the result callback.
     */
    static String TAG = "FloatBindAccountFragment" ;

    private Button backButton;
    private Button closeButton;
    private View dividerLine;
    private TextView bindTextView;
    private Button moreLoginButton;
    private RelativeLayout logoLayout;
    private RelativeLayout telLayout;
    private TextView titleView;
    private GridView loginListView;
    private Button extraButton;
    private RelativeLayout headerLayout;
    private RelativeLayout footerLayout;
    private RelativeLayout contentLayout ;
    private RelativeLayout bodyLayout ;
    private LinearLayout buttonLayout;

    /**
     * Entries shown by the grid, each a map read by "type", "image" and "text". ItemClickHandler
     * indexes it by grid position, so it must stay the same list the adapter was built on.
     */
    List<HashMap<String, Object>> loginTypes ;
    private SimpleAdapter loginAdapter;

    private String[] providerNames = new String[]{"Facebook" , "Google" , "Naver"};
    /**
     * Provider code of the last sign-in started: 1 Facebook, 2 Google, 3 Naver. It is sent to the
     * server as the bind type and decides which provider the result callback signs out of. It
     * stays 1 until handleLoginType sets it.
     */
    int loginType = 1 ;
    private SelectAreaCodeView areaCodeView;
    private EditText inputField;

    /**
     * Inflated once and kept, so a later onCreateView on the same instance returns the same views
     * without binding them or loading the list again.
     */
    private View rootView;

    private int pageMode = 1 ;

    private int getLoginListLayout(){
        return UIManager.getLayout(activity ,  "bn_os_fragment_select_login_list");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Any failure while building the page shows a loading-failure message and is reported.
        // rootView is then returned as it stands, which is null if inflation itself threw.
        try {
            if(rootView == null){
                rootView = layoutinflater.inflate(getLoginListLayout(), null);
                // The order matters: loadLoginTypes uses loginListView, dividerLine and
                // backButton, which are found here.
                bindViews() ;
                loadLoginTypes();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    /**
     * Copies the remaining elements into a new ArrayList in iteration order; an exhausted iterator
     * gives an empty list.
     */
    private static <T> List<T> toList(Iterator<T> iterator) {
        List<T> list = new ArrayList<T>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    private void bindViews() {
        backButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));
        closeButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_close"));
        dividerLine = rootView.findViewById(UIManager.getID(activity, "bn_os_view_line"));
        bindTextView = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_bind_text"));
        loginListView = (GridView) rootView.findViewById(UIManager.getID(activity, "bn_os_gv_login_list"));
        logoLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_logo"));
        titleView = (TextView)rootView.findViewById(UIManager.getID(activity, "bn_os_tv_title"))  ;
        telLayout  =  (RelativeLayout)rootView.findViewById(UIManager.getID(activity, "bn_os_layout_tel_view")) ;
        // The layout's Google block is always hidden on this page.
        rootView.findViewById(UIManager.getID(activity,"bn_os_show_google_login_layout")).setVisibility(View.GONE);

        // Place the login grid or the phone layout below the title, depending on the UI type
        if(SDKManager.getInstance().getSdkUiType() == 1 && !isPhoneMode()){
            // Phone mode wins over every UI type, because the second branch catches it first. Type
            // 3 gets the same placement as type 1. Any other type outside phone mode adds no rule,
            // so the layout keeps its default position.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginListView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, titleView.getId());
            loginListView.setLayoutParams(params);
        } else if (SDKManager.getInstance().getSdkUiType() == 2 || isPhoneMode()){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) telLayout.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, titleView.getId());
            telLayout.setLayoutParams(params);
        } else if(SDKManager.getInstance().getSdkUiType() == 3 && !isPhoneMode()){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginListView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, titleView.getId());
            loginListView.setLayoutParams(params);
        }
        logoLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(UIManager.getText("bn_os_select_binding_method"));
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Called by ItemClickHandler with an entry's "type". Only facebook, google and naver set
     * loginType and pass loginCallback; the other cases open other pages or start auto sign-up,
     * and unknown types do nothing. Since loadLoginTypes removes quickreg, username, mail and
     * phone, the grid only reaches the three provider cases.
     */
    public final void handleLoginType(String type){
        switch (type) {
            case "quickreg":
                showDialog(UIManager.getText("bn_os_fast_sign_up_in"));
                LoginManager2.getInstance().signUpAuto(false);
                break;
            case "phone":
                Bundle bundle = new Bundle() ;
                bundle.putString("type" , "phone");
                showFragment(getActivity() , "selectLogin" , bundle);
                break ;
            case "facebook":
                FacebookLoginModel.getInstance().loginWithFragment(BindAccountFragment.this , loginCallback);
                loginType = 1  ;
                break;
            case "google":
                GoogleLoginModel.getInstance().signIn(BindAccountFragment.this, loginCallback);
                loginType = 2  ;
                break;
            case "naver":
                NaverLoginModel.getInstance().login(activity , loginCallback);
                loginType = 3  ;
                break;
            case "username":
            case "mail":
                showFragment(getActivity() , "login" , null);
                break;

            default:
                break;
        }
    }

    /**
     * HK builds take the range (0,2) of the configured login list, and other builds take (0,3).
     * Non-provider types and the types named in the dialog bundle's "bindList" are then removed
     * before the grid is filled.
     */
    private void loadLoginTypes(){
        if( SdkInfo.getInstance().getSdkType(activity).equals("HK") ){
            loginTypes = InitManager.getInstance().getLoginListRange(0 ,2) ;

        }else{
            loginTypes = InitManager.getInstance().getLoginListRange(0 ,3) ;
        }

        // Only third-party accounts can be bound here
        for(int i = (loginTypes.size() - 1); i >= 0 ; i--){
            // Indexes run from the end, so remove(i) only shifts entries that were already
            // checked; a forward loop would skip the entry that follows each removal.
            HashMap<String , Object> itemMap = loginTypes.get(i) ;
            if(itemMap.get("type").equals("quickreg") || itemMap.get("type").equals("username") ||
                            itemMap.get("type").equals("mail") || itemMap.get("type").equals("phone")){
                loginTypes.remove(i) ;
            }
        }
        // Hide the types that are already bound
        ArrayList<String> bindList = (ArrayList<String>) dialogFragment.getBundleInfo().getSerializable("bindList") ;
        // Removal goes through the iterator, so the list can shrink while it is walked. A null
        // entry or a missing bindList leaves the entries in place. Example: facebook, google and
        // naver with bindList ["google"] leave facebook and naver.
        Iterator it = loginTypes.iterator();
        while (it.hasNext()){
            HashMap<String , Object> item = (HashMap<String, Object>) it.next() ;
            if(item == null || bindList == null)
                continue ;
            for(int i = 0 ; i < bindList.size() ; i++){
                if(item.get("type").equals(bindList.get(i))){
                    it.remove();
                }
            }
        }
        // Each entry's "image" and "text" values fill the item layout's icon and text views, in
        // the order of loginTypes.
        loginAdapter = new SimpleAdapter(activity, loginTypes, UIManager.getLayout(activity, "bn_os_login_type_item"),
                new String[]{"image", "text"}, new int[]{
                UIManager.getID(activity, "bn_os_iv_login_type"), UIManager.getID(activity, "bn_os_tv_text")});

        // Fewer than four entries get one column each, so two providers make a two-column row;
        // four or more keep the layout's column count.
        if (loginTypes.size() < 4){
            loginListView.setNumColumns(loginTypes.size());
        }
        loginAdapter.notifyDataSetChanged();

        List<HashMap<String, Object>> more = InitManager.getInstance().getLoginListRange(0, -1);
        moreLoginButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_more_login"));
        // Appends " >" to the label's current text. This runs once per inflated view, because
        // onCreateView loads only when rootView is new.
        moreLoginButton.setText(moreLoginButton.getText() + " >");
        moreLoginButton.setOnClickListener(this);
        if(SdkInfo.getInstance().getSdkType(activity).equals("HK")){
            if (more.size() > 3) {
                dividerLine.setVisibility(View.VISIBLE);
                moreLoginButton.setVisibility(View.VISIBLE);
            } else {
                dividerLine.setVisibility(View.GONE);
                moreLoginButton.setVisibility(View.GONE);
            }
        }else{
            if (more.size() > 4){
                dividerLine.setVisibility(View.VISIBLE);
                moreLoginButton.setVisibility(View.VISIBLE);
            }else{
                dividerLine.setVisibility(View.GONE);
                moreLoginButton.setVisibility(View.GONE);
            }
        }

        loginListView.setAdapter(loginAdapter);
        loginListView.setOnItemClickListener(new ItemClickHandler(this));

        // The bind page never shows the more-login entry or the back button
        moreLoginButton.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View view) {
        // Only the close button acts here. It reports code 2 with a bind-failure message through
        // onCallback, so closing the page counts as a failed bind.
        int id = view.getId();
        if (closeButton.getId() == id) {
            onCallback(2, MyCommon.jsonMsg(UIManager.getText("bn_os_bind_fail")));
        }
    }

    private void goBack(){
        onBack();
    }

    /**
     * A single listener serves all three providers and tells them apart only by reading loginType.
     */
    private LoginListener loginCallback = new BindAccountLoginListener(BindAccountFragment.this) ;

    /**
     * True only when the fragment bundle exists and its "type" equals "phone"; a null bundle gives
     * false.
     */
    private boolean isPhoneMode(){
        if(getFragmentBundle() != null && getFragmentBundle().containsKey("type") && "phone".equals(getFragmentBundle().get("type"))){
            return  true  ;
        }
        return false ;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to LoginManager2's static handler. A failure there is
        // logged and reported, not rethrown.
        try {
            LoginManager2.getInstance() ;
            LoginManager2.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }
}
