/*
 * Shows a grid of login methods taken from InitManager's login list and sends a tapped entry to
 * the matching login flow. onCreateView inflates the layout once and caches it in rootView. It
 * wires the back and close buttons and builds a SimpleAdapter that maps each row's "image" and
 * "text" keys onto the item layout. It then reads the fragment bundle to hide the back button or
 * jump straight to the "login" fragment. A grid tap reads the row's "type" key and hands it to
 * onLoginTypeSelected, which either shows a progress dialog and starts a LoginManager2 call or
 * switches fragments.
 */
package com.jaltano.sdk.overseas.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.InitManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.HashMap;
import java.util.List;

public final class LoginMethodFragment extends SdkFragment implements View.OnClickListener {
    /**
     * Inflated on the first onCreateView and kept, so later calls return the same tree without
     * rebinding views, adapter or listeners.
     */
    private View rootView;
    private GridView loginGrid;
    /**
     * Rows shared by the adapter and the click listener. Each map needs a "type" value, read with
     * toString on click, plus the "image" and "text" values the adapter binds.
     */
    List<HashMap<String, Object>> loginTypes;
    private SimpleAdapter adapter;
    private Button backButton;
    private Button closeButton;



    /**
     * Looks up the layout id by resource name through UIManager instead of using a generated
     * constant.
     */
    private int getLayoutId(){
        return UIManager.getLayout(activity,"bn_os_fragment_more_login_method");
    }


    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        try {
            // Everything inside this guard runs only on the first call, including the bundle
            // checks, so later calls skip them and return the cached view.
            if (this.rootView == null) {
                // Inflated with a null parent, so the layout params on the XML root are not
                // resolved against container.
                this.rootView = inflater.inflate(getLayoutId(), null);

                backButton=(Button) rootView.findViewById(UIManager.getID(activity,"bn_os_btn_back"));
                closeButton=(Button) rootView.findViewById(UIManager.getID(activity,"bn_os_btn_close"));
                loginGrid=(GridView) rootView.findViewById(UIManager.getID(activity,"bn_os_gv_login_list"));

                backButton.setOnClickListener(this);
                closeButton.setOnClickListener(this);


                loginTypes=InitManager.getInstance().getLoginListRange(3,-1);

                // The from and to arrays pair by index: "image" fills the icon view and "text"
                // fills the label view of each grid cell.
                this.adapter = new SimpleAdapter(this.activity,this.loginTypes, UIManager.getLayout(activity,"bn_os_login_type_item"), new String[]{"image", "text"}, new int[]{UIManager.getID(activity,"bn_os_iv_login_type"), UIManager.getID(activity,"bn_os_tv_text"),});
                this.loginGrid.setAdapter(this.adapter);

                this.loginGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes loginTypes directly, so the list must stay as the
                        // adapter saw it. The row must carry a "type" value, because toString is
                        // called on it.
                        LoginMethodFragment.this.onLoginTypeSelected(((HashMap)loginTypes.get(position)).get("type").toString());

                    }
                });
                if (this.getFragmentBundle() != null) {
                    // Using containsKey together with getBoolean means an absent key and a false
                    // value both leave the back button visible.
                    if (this.getFragmentBundle().containsKey("hideBack") && this.getFragmentBundle().getBoolean("hideBack")) {
                        this.backButton.setVisibility(View.GONE);
                    }

                    // isAutoReg hides the back button the same way hideBack does.
                    if (this.getFragmentBundle().containsKey("isAutoReg") && this.getFragmentBundle().getBoolean("isAutoReg")) {
                        this.backButton.setVisibility(View.GONE);
                    }

                    if (this.getFragmentBundle().containsKey("type")) {
                        String type = this.getFragmentBundle().getString("type");
                        // Only the exact strings "email" or "userName" switch at once to the
                        // "login" fragment, passing this same bundle on. Null, empty or other
                        // values leave the grid showing.
                        if (!TextUtils.isEmpty(type) && (type.equals("email") || type.equals("userName"))) {
                            this.showFragment(this.getActivity(), "login", this.getFragmentBundle());
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            // Any setup failure dismisses an open dialog, shows the loading-failure text and
            // reports the error. rootView is still returned, whatever state it reached.
            e.printStackTrace();
            if (this.dialogFragment != null) {
                this.dialogFragment.dismiss();
            }

            MyCommon.showText(this.getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }

        return this.rootView;
    }


    /**
     * Repeats the view lookups and button wiring from onCreateView, so rootView must already be
     * inflated.
     */
    private void bindViews() {
        backButton=(Button) rootView.findViewById(UIManager.getID(activity,"bn_os_btn_back"));
        closeButton=(Button) rootView.findViewById(UIManager.getID(activity,"bn_os_btn_close"));
        loginGrid=(GridView) rootView.findViewById(UIManager.getID(activity,"bn_os_gv_login_list"));

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }


    /**
     * Repeats the list, adapter and bundle handling from onCreateView. It needs bindViews to have
     * set loginGrid and backButton first.
     */
    private void initList() {
        loginTypes=InitManager.getInstance().getLoginListRange(3,-1);

        this.adapter = new SimpleAdapter(this.activity,this.loginTypes, UIManager.getLayout(activity,"bn_os_login_type_item"), new String[]{"image", "text"}, new int[]{UIManager.getID(activity,"bn_os_iv_login_type"), UIManager.getID(activity,"bn_os_tv_text"),});
        this.loginGrid.setAdapter(this.adapter);

        this.loginGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginMethodFragment.this.onLoginTypeSelected(((HashMap)loginTypes.get(position)).get("type").toString());

            }
        });
        if (this.getFragmentBundle() != null) {
            if (this.getFragmentBundle().containsKey("hideBack") && this.getFragmentBundle().getBoolean("hideBack")) {
                this.backButton.setVisibility(View.GONE);
            }

            if (this.getFragmentBundle().containsKey("isAutoReg") && this.getFragmentBundle().getBoolean("isAutoReg")) {
                this.backButton.setVisibility(View.GONE);
            }

            if (this.getFragmentBundle().containsKey("type")) {
                String type = this.getFragmentBundle().getString("type");
                if (!TextUtils.isEmpty(type) && (type.equals("email") || type.equals("userName"))) {
                    this.showFragment(this.getActivity(), "login", this.getFragmentBundle());
                }
            }
        }
    }



    @Override
    public final void onClick(View view) {
        // Clicks are matched by id against the cached buttons, and any other id is ignored.
        int id = view.getId();
        if (id == this.backButton.getId()) {
            this.onBack();
        }
        else if (id == this.closeButton.getId()) {
            // Close does not step back like onBack. Instead it reports code 2 with the cancel text
            // wrapped by MyCommon.jsonMsg.
            this.onCallback(2, MyCommon.jsonMsg(UIManager.getText("bn_os_login_cancel")));
        }

    }

    public final void onLoginTypeSelected(String type) {
        // Types are matched case-sensitively, and unknown ones reach default and do nothing. A
        // null type throws from the string switch.
        switch (type) {
            case "facebook":
                // Facebook and Google show the signing-in dialog before handing this fragment to
                // LoginManager2, while Naver receives the activity and shows no dialog.
                this.showDialog(UIManager.getText("bn_os_login_in"));
                LoginManager2.getInstance().loginWithFacebook(this);
                break;
            case "google":
                this.showDialog(UIManager.getText("bn_os_login_in"));
                LoginManager2.getInstance().loginWithGoogle(this);
                break;
            // "mail" and "username" both open the "login" fragment with no bundle.
            case "mail":
                this.showFragment(this.getActivity(), "login", null);
                break;
            case "quickreg":
                this.showDialog(UIManager.getText("bn_os_fast_sign_up_in"));
                LoginManager2.getInstance().signUpAuto(false);
                break;
            case "phone":
                // A fresh bundle with "type" set to "phone" goes to the "selectLogin" fragment.
                Bundle bundle = new Bundle();
                bundle.putString("type", "phone");
                this.showFragment(this.getActivity(), "selectLogin", bundle);
                break;
            case "naver":
                LoginManager2.getInstance().loginWithNaver(activity);
                break;
            case "username":
                this.showFragment(this.getActivity(), "login", (Bundle)null);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one row in the shape the adapter and click listener expect. getLoginButtonInfo is
     * called twice: index 0 supplies the label and index 1 supplies the image.
     */
    private HashMap<String, Object> createLoginItem(final String t) {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", t);
        map.put("text", AccountLoginHelper.getInstance().getLoginButtonInfo(activity, t)[0]);
        map.put("image", AccountLoginHelper.getInstance().getLoginButtonInfo(activity, t)[1]);
        return map;
    }


    public final void onDestroyView() {
        super.onDestroyView();
    }

    private void goBack() {
        this.onBack();
    }


    public final void onStart() {
        super.onStart();
    }

    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public final void onResume() {
        super.onResume();
    }


    /**
     * After the superclass call, every result is forwarded to the static
     * LoginManager2.onActivityResult. Errors are printed and reported rather than rethrown.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            LoginManager2.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable ex) {
            ex.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }

    }


}
