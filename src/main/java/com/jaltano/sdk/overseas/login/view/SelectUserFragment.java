/*
 * Shows the first saved account with a quick-login button, a button that switches to another login
 * screen, and an unfold button that drops a PopupWindow list of all saved accounts below the
 * account row. loadUserList reads the accounts from AccountLoginHelper and merges channel, role
 * and server names from a JSON array in the "swAccount" preferences. It then builds the adapter
 * and sizes the popup. selectedIndex marks the chosen row; selectUser updates the shown name and
 * icon, and the login button submits that row's map. The popup is created on each opening and
 * nulled on hiding; an unfolding flag blocks reopening until 200 ms after hidePopup.
 */
package com.jaltano.sdk.overseas.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.login.adapter.UserInfoAdapter;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SelectUserFragment extends SdkFragment implements View.OnClickListener {
	private Button loginButton;
	private TextView userNameText;
	private Button selectUserButton;
	private Button unfoldButton;

	//弹窗展开中标记，防止重复展开
	private boolean unfolding = false;
	private ListView userListView;
	private RelativeLayout userInfoLayout;
	private UserInfoAdapter adapter;
	private List<HashMap<String, Object>> userList;
	//当前选择的用户
	private int selectedIndex = 0;
	/**
	 * Package-visible so PopupTouchListener can check it; hidePopup sets it to null.
	 */
	PopupWindow popupWindow;
	/**
	 * Popup height: WRAP_CONTENT for three or fewer accounts, otherwise the capped value computed
	 * in loadUserList.
	 */
	private int popupHeight = 0;
	private View view;
	private int sdkUiType;
	private ImageView loginTypeIcon;

	public SelectUserFragment() {
	}
	
	/**
	 * Also stores the UI type in sdkUiType. Type 4 picks the legend layout.
	 */
	private int getLayoutId() {
		sdkUiType = SDKManager.getInstance().getSdkUiType();
		if(sdkUiType == 4) {
			return UIManager.getLayout(activity, "bn_os_fragment_select_user_legend");
		}
		return UIManager.getLayout(activity, "bn_os_fragment_select_user");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Built only once per instance; later calls return the cached view unchanged.
			if(view == null){
				sdkUiType = SDKManager.getInstance().getSdkUiType();
				if(sdkUiType == 4) {
					view = inflater.inflate(UIManager.getLayout(activity, "bn_os_fragment_select_user_legend"), null);
				} else {
					view = inflater.inflate(UIManager.getLayout(activity, "bn_os_fragment_select_user"), null);
				}
				userNameText = (TextView) view.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
				loginTypeIcon = (ImageView) view.findViewById(UIManager.getID(activity, "bn_os_iv_login_type"));
				loginButton = (Button) view.findViewById(UIManager.getID(activity, "bn_os_btn_login"));
				selectUserButton = (Button) view.findViewById(UIManager.getID(activity, "bn_os_btn_select_user"));
				unfoldButton = (Button) view.findViewById(UIManager.getID(activity, "bn_os_btn_user_unfold"));
				// The list is created in code and becomes the popup's content view; loadUserList
				// fills it.
				userListView = new ListView(getActivity());
				userListView.setBackgroundColor(Color.WHITE);
				userListView.setDividerHeight(0);
				userInfoLayout = (RelativeLayout) view.findViewById(UIManager.getID(activity, "bn_os_layout_user_info"));
				loginButton.setOnClickListener(this);
				selectUserButton.setOnClickListener(this);
				unfoldButton.setOnClickListener(this);
				//填充用户列表
				loadUserList();
			}
		} catch(Throwable e) {
			e.printStackTrace();
			if(dialogFragment != null) {
				dialogFragment.dismiss();
			}
			MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
			com.jaltano.sdk.overseas.statistics.StatisticsReporter.getInstance().uploadErrorInfo(e);
		}
		return view;
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Repeats the onCreateView lookups against the cached view, creating a new ListView that has
	 * no adapter until loadUserList runs.
	 */
	private void bindViews() {
		userNameText = (TextView) view.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
		loginTypeIcon = (ImageView) view.findViewById(UIManager.getID(activity, "bn_os_iv_login_type"));
		loginButton = (Button) view.findViewById(UIManager.getID(activity, "bn_os_btn_login"));
		selectUserButton = (Button) view.findViewById(UIManager.getID(activity, "bn_os_btn_select_user"));
		unfoldButton = (Button) view.findViewById(UIManager.getID(activity, "bn_os_btn_user_unfold"));
		userListView = new ListView(getActivity());
		userListView.setBackgroundColor(Color.WHITE);
		userListView.setDividerHeight(0);
		userInfoLayout = (RelativeLayout) view.findViewById(UIManager.getID(activity, "bn_os_layout_user_info"));
		loginButton.setOnClickListener(this);
		selectUserButton.setOnClickListener(this);
		unfoldButton.setOnClickListener(this);
	}

	//填充用户列表
	private void loadUserList() {
		// The result is used without a null check. An empty list returns at once, leaving the
		// adapter null and the name text, unfold button and popup height as they were.
		userList = com.jaltano.sdk.overseas.login.model.AccountLoginHelper.getInstance().getAllUsers();
		if(userList.size() <= 0) {
			return;
		}
		//选择默认（第一个）用户
		selectUser(0);
		if(userList.size() <= 0) {
			//没有用户时不显示折叠按钮
			unfoldButton.setVisibility(View.GONE);
		} else {
			unfoldButton.setVisibility(View.VISIBLE);
		}
		//从sdk中读取有渠道来源的账号
		try {
			// Accounts carrying a channel source are read as a JSON array string; a missing or
			// empty value skips the merge.
			String s = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("swAccount", Context.MODE_PRIVATE).getString("swAccountJSON", "");
			if(!TextUtils.isEmpty(s)) {
				JSONArray jsonArray = new JSONArray(s);
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					String userName = json.optString("userName");
					long time = json.optLong("ts");
					String channel = json.optString("loginType");
					String roleName = json.optString("roleName", "");
					String serverName = json.optString("serverName", "");
					//用户名和时间一致时匹配渠道信息
					for(int j = 0; j < userList.size(); j++) {
						// An entry matches only when both the user name and the timestamp,
						// compared as a decimal string against the map's "time", are equal; for
						// example ts 12345 matches time "12345". Matching rows gain channel,
						// roleName and serverName, and unmatched entries are ignored.
						if(userName.equals(userList.get(j).get("userName"))
								&& String.valueOf(time).equals(userList.get(j).get("time"))) {
							userList.get(j).put("channel", channel);
							userList.get(j).put("roleName", roleName);
							userList.get(j).put("serverName", serverName);
						}
					}
				}
			}
		} catch (Throwable t) {
			// Malformed JSON or any other failure ends the merge and is only logged; rows merged
			// before that keep their new keys.
			t.printStackTrace();
			Log.d("处理迁移账号列表 异常：" + t.getMessage());
		}

		String bgName;
		if(sdkUiType == 4) {
			bgName = "bn_os_layout_etx_gray_legend";
		} else {
			bgName = "bn_os_layout_etx_gray";
		}
		userListView.setBackgroundResource(UIManager.getDrawable(activity, bgName));
		userListView.setVerticalScrollBarEnabled(false);
		adapter = new UserInfoAdapter(SelectUserFragment.this, userList, sdkUiType);
		userListView.setAdapter(adapter);
		//计算listview每个元素的总高度
		popupHeight = WindowManager.LayoutParams.WRAP_CONTENT;
		// Only the first row is measured, with unspecified specs, and its height stands for every
		// row.
		View listItem = adapter.getView(0, null, userListView);
		listItem.measure(0, 0);
		//只把前面3个用户显示出来
		if(userList.size() > 3) {
			popupHeight = 3 * listItem.getMeasuredHeight();
			if(popupHeight > UIManager.dip2px(getActivity(), 111)) {
				popupHeight = UIManager.dip2px(getActivity(), 111);
			}
			popupHeight += UIManager.dip2px(getActivity(), 2);
		}

		// Tapping a row selects it and closes the popup.
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectUser(position);
				hidePopup();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == loginButton.getId()) {
			//快速登录用户
			showDialog(UIManager.getText("bn_os_login_in"));
			// An out-of-range index, such as with an empty list, closes the just-opened dialog and
			// shows an error instead of logging in.
			if(userList.size() > selectedIndex) {
				com.jaltano.sdk.overseas.login.manager.LoginManager2.getInstance().loginWithParams(userList.get(selectedIndex));
			} else {
				closeDialog();
				MyCommon.showText(getActivity(), UIManager.getText("bn_os_select_user_error"));
			}
		}
		if (vid == selectUserButton.getId()) {
			//切换登录信息
			if(sdkUiType == 4) {
				showFragment(getActivity(), "login", null);
			} else {
				showFragment(getActivity(), "selectLogin", null);
			}
		}
		if(vid == unfoldButton.getId()) {
			// Taps while open, or within 200 ms of hidePopup, are ignored; only hidePopup's
			// delayed task clears the flag.
			if(unfolding) {
				return;
			}
			unfolding = true;
			if(popupWindow == null) {
				// Width follows the account row's current width. A new popup is built on each
				// opening because hidePopup nulls it, so it picks up the current popupHeight.
				popupWindow = new PopupWindow(userListView, userInfoLayout.getWidth(), popupHeight);
			}
			// ColorDrawable(0) is a fully transparent background.
			ColorDrawable dw = new ColorDrawable(0);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.update();
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			int yPos = userInfoLayout.getBottom();
			// Shown below the account row with a -1dp vertical offset, so it overlaps the row's
			// bottom edge by 1dp.
			popupWindow.showAsDropDown(userInfoLayout, 0, UIManager.dip2px(getActivity(), -1));
			String iconName;
			if(sdkUiType == 4) {
				iconName = "bn_os_btn_unfold_icon_legend";
			} else {
				iconName = "bn_os_btn_unfold_icon";
			}
			// The unfold icon shows rotated 180 degrees while open; hidePopup restores the
			// unrotated resource.
			unfoldButton.setBackgroundDrawable(ScreenUtils.getRotationImage(getActivity(), UIManager.getDrawable(activity, iconName), null, 180));
			popupWindow.setTouchInterceptor(new PopupTouchListener(this));
		}
	}

	public String getUserName() {
		return userNameText.getText().toString();
	}
	
	/**
	 * Returns the map at selectedIndex. An empty list or an index past the end makes the get call
	 * fail.
	 */
	public HashMap<String, Object> getSelectedUser() {
		return userList.get(selectedIndex);
	}

	//选择用户 刷新显示
	public void selectUser(int index) {
		try {
			// Stored before the empty check, so the index changes even when nothing is displayed.
			this.selectedIndex = index;
			//如果没有会员数据
			if(userList.size() <= 0) {
				userNameText.setText("");
				return;
			}
			// Each key must be present and non-null. A missing one throws before the text changes,
			// and the catch leaves the previous display.
			String loginType = userList.get(index).get("loginType").toString();
			String userName = userList.get(index).get("userName").toString();
			String email = userList.get(index).get("email").toString();
			String tel = userList.get(index).get("tel").toString();
			String areaCode = userList.get(index).get("areaCode").toString();
			this.userNameText.setText(userName);
			int tableIcon = com.jaltano.sdk.overseas.login.model.AccountLoginHelper.getInstance().getLoginTypeIcon(loginType);
			if(loginTypeIcon != null) {
				loginTypeIcon.setBackgroundResource(tableIcon);
			}
			// The shown text depends on the login-type icon. Email, Facebook and Google accounts
			// show the email. Phone accounts show "+areaCode tel", e.g. "+44 5551234", or just tel
			// when there is no area code. Other types keep the user name.
			if(tableIcon == UIManager.getDrawable(activity, "bn_os_btn_email_login")
					|| tableIcon == UIManager.getDrawable(activity, "bn_os_btn_facebook_login")
					|| tableIcon == UIManager.getDrawable(activity, "bn_os_btn_google_login")) {
				//邮箱、Facebook、Google账号显示邮箱
				this.userNameText.setText(email);
			} else if(tableIcon == UIManager.getDrawable(activity, "bn_os_btn_tel_login")) {
				//手机账号显示区号和手机号
				if (!TextUtils.isEmpty(areaCode)) {
					this.userNameText.setText("+" + areaCode + " " + tel);
				} else {
					this.userNameText.setText(tel);
				}
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}

	public void refreshUserList(String userName) {
		// Any failure in this method is swallowed without logging, including a null adapter when
		// loadUserList returned early.
		try {
			userList = com.jaltano.sdk.overseas.login.model.AccountLoginHelper.getInstance().getAllUsers();
			// The new list goes to the adapter through a static setter before notifying it.
			UserInfoAdapter.setUserList(userList);
			adapter.notifyDataSetChanged();
			// The first row is reselected only when the displayed text equals the given userName.
			if(this.userNameText.getText().toString().equals(userName)) {
				selectUser(0);
			}
			// Three or fewer accounts fall back to wrap-content height, applied when the popup is
			// next created.
			if(userList.size() <= 3) {
				popupHeight = WindowManager.LayoutParams.WRAP_CONTENT;
			} else if(userList.size() <= 1) {
				unfoldButton.setVisibility(View.GONE);
			}
			// With no accounts left, the dialog is dismissed and login restarts on "login" or
			// "selectLogin" with the back button hidden, reusing the dialog's callback.
			if(userList.size() <= 0) {
				dialogFragment.dismiss();
				Bundle bundle = new Bundle();
				bundle.putBoolean("hideBack", true);
				if(sdkUiType == 4) {
					com.jaltano.sdk.overseas.login.model.AccountLoginHelper.getInstance().startLogin(activity, "login", bundle, dialogFragment.getCallBack());
				} else {
					com.jaltano.sdk.overseas.login.model.AccountLoginHelper.getInstance().startLogin(activity, "selectLogin", bundle, dialogFragment.getCallBack());
				}
			}
		} catch(Throwable t) {
		}

	}
	
	/**
	 * Same steps as the unfold branch of onClick, but without the unfolding guard.
	 */
	private void showPopup() {
		if(popupWindow == null) {
			popupWindow = new PopupWindow(userListView, userInfoLayout.getWidth(), popupHeight);
		}
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.update();
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		int yPos = userInfoLayout.getBottom();
		popupWindow.showAsDropDown(userInfoLayout, 0, UIManager.dip2px(getActivity(), -1));
		String iconName;
		if(sdkUiType == 4) {
			iconName = "bn_os_btn_unfold_icon_legend";
		} else {
			iconName = "bn_os_btn_unfold_icon";
		}
		unfoldButton.setBackgroundDrawable(ScreenUtils.getRotationImage(getActivity(), UIManager.getDrawable(activity, iconName), null, 180));
		//点击Popup之外其他地方使Popup消失
		popupWindow.setTouchInterceptor(new PopupTouchListener(SelectUserFragment.this));
	}
	
	/**
	 * Resets the icon even when no popup is showing. A showing popup is dismissed and nulled.
	 */
	public void hidePopup() {
		String iconName;
		if(sdkUiType == 4) {
			iconName = "bn_os_btn_unfold_icon_legend";
		} else {
			iconName = "bn_os_btn_unfold_icon";
		}
		unfoldButton.setBackgroundResource(UIManager.getDrawable(activity, iconName));
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		//延迟重置展开标记
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Until this runs, onClick ignores unfold taps, including one arriving right after
				// the outside touch that closed the popup.
				unfolding = false;
			}
		}, 200);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
}
