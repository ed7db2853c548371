/*
 * Renders saved accounts for SelectUserFragment's popup list and lets a row delete its account.
 * Each row shows a display name picked by the icon AccountLoginHelper maps to the entry's
 * loginType, and entries with a channel key grow taller to show channel, role and server. The list
 * lives in a static field set by the constructor and by setUserList, so all instances share it. A
 * delete goes to AccountLoginHelper, then the fragment refreshes its list and hides the popup.
 */
package com.jaltano.sdk.overseas.login.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.login.view.SelectUserFragment;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.HashMap;
import java.util.List;

public final class UserInfoAdapter extends BaseAdapter {
	private static List<HashMap<String, Object>> userList;
	private int mode;
	private SelectUserFragment loginView;
	private Activity activity;

	public UserInfoAdapter(SelectUserFragment uiLoginManager, List<HashMap<String, Object>> data,int viewType) {
		setUserList(data);
		this.loginView = uiLoginManager;
		activity = loginView.getActivity();
		// viewType 4 switches rows to white text with the icon hidden; any other value leaves the
		// text colours from the layout.
		this.viewType = viewType;
	}

	public final int getCount() {
		return userList.size();
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}
	/**
	 * Though declared below the constructor, this initializer runs before the constructor body, so
	 * the value assigned there is kept.
	 */
	private int viewType = 0;
	public final View getView(final int position, View convertView, ViewGroup parent) {

		UserInfoViewHolder holder = null;

		// Views are looked up once per inflated row and cached in the tag for recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(UIManager.getLayout(activity, "bn_os_lv_user_unfold_item"), parent, false);
			holder = new UserInfoViewHolder();
			holder.lineView = convertView.findViewById(UIManager.getID(activity, "bn_os_view_line"));
			holder.nameText = (TextView) convertView.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
			holder.deleteButton = (Button) convertView.findViewById(UIManager.getID(activity, "bn_os_btn_del_user"));
			holder.iconView = (ImageView) convertView.findViewById(UIManager.getID(activity, "bn_os_iv_login_type"));

			holder.switchLayout = (RelativeLayout) convertView.findViewById(UIManager.getID(activity, "bn_os_rl_sw_layout"));
			holder.roleNameText = (TextView) convertView.findViewById(UIManager.getID(activity, "bn_os_tv_sw_role_name"));
			holder.serverNameText = (TextView) convertView.findViewById(UIManager.getID(activity, "bn_os_tv_sw_server_name"));
			holder.pwdText = (TextView)convertView.findViewById(UIManager.getID(activity, "bn_os_tv_sw_user_pwd"));
			convertView.setTag(holder);
		} else {
			holder = (UserInfoViewHolder) convertView.getTag();
		}

		if (position == 0) {
			holder.lineView.setVisibility(View.GONE);
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
		}

		if(viewType == 4){
			holder.nameText.setTextColor(Color.WHITE);
			holder.roleNameText.setTextColor(Color.WHITE);
			holder.serverNameText.setTextColor(Color.WHITE);
			holder.pwdText.setTextColor(Color.WHITE);
			holder.iconView.setVisibility(View.INVISIBLE);
		}


		// Each bind starts collapsed at 37dp with the switch block hidden, so a recycled row
		// expanded to 50dp for a channel entry shrinks back.
		holder.switchLayout.setVisibility(View.GONE);
		holder.pwdText.setVisibility(View.GONE);
		ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
		layoutParams.height = UIManager.dip2px(this.activity, 37.0F);
		convertView.setLayoutParams(layoutParams);

		HashMap userData = userList.get(position);
		try {

			// Entries with channel also need roleName and serverName; a missing one throws inside
			// the try, leaving the row partly filled. Only when both are empty does each line show
			// the none text; if just one is empty it shows its label with nothing after.
			if (userData.containsKey("channel")) {//判断是否有channel字段
				holder.switchLayout.setVisibility(View.VISIBLE);
				holder.pwdText.setVisibility(View.VISIBLE);
				layoutParams.height = UIManager.dip2px(this.activity, 50.0F);
				convertView.setLayoutParams(layoutParams);

				String channel = userData.get("channel").toString();//用户channel
				holder.pwdText.setText(MyCommon.toUpperCaseFirstOne(channel));

				String roleName = userData.get("roleName").toString();//角色名
				String serverName = userData.get("serverName").toString();//角色对应的服务器名称

				if(TextUtils.isEmpty(roleName)&&TextUtils.isEmpty(serverName)){
					holder.roleNameText.setText(UIManager.getText("bn_os_sw_role_name")+UIManager.getText("bn_os_sw_none"));
					holder.serverNameText.setText(UIManager.getText("bn_os_sw_server_name")+UIManager.getText("bn_os_sw_none"));
				}else{
					holder.roleNameText.setText(UIManager.getText("bn_os_sw_role_name")+roleName);
					holder.serverNameText.setText(UIManager.getText("bn_os_sw_server_name")+serverName);
				}

			}


		}catch (Throwable t){
			// Failures here are logged and binding continues with the name and icon.
			t.printStackTrace();
			Log.d("UserInfoItemAdapter roleData is Fail msg:"+t.getMessage());
		}

		// userName and loginType must exist; this is outside the try, so a missing key throws out
		// of getView.
		holder.nameText.setText(userList.get(position).get("userName").toString());
		String loginType = userList.get(position).get("loginType").toString();

		int typeIcon = AccountLoginHelper.getInstance().getLoginTypeIcon(loginType);

		// The icon resource id decides the label: email, Facebook and Google icons show the email
		// field, the phone icon shows, e.g., areaCode "44" and tel "12345" → "+44 12345" (only the
		// number when areaCode is empty), and others keep userName.
		if (typeIcon == UIManager.getDrawable(activity, "bn_os_btn_email_login") || typeIcon == UIManager.getDrawable(activity, "bn_os_btn_facebook_login") || typeIcon == UIManager.getDrawable(activity, "bn_os_btn_google_login")) {
			holder.nameText.setText(userList.get(position).get("email").toString());
		} else if (typeIcon == UIManager.getDrawable(activity, "bn_os_btn_tel_login")) {
			String areaCode = userList.get(position).get("areaCode").toString();
			String tel = userList.get(position).get("tel").toString();
			if (!TextUtils.isEmpty(areaCode)) {
				holder.nameText.setText("+" + areaCode + " " + tel);
			} else {
				holder.nameText.setText(tel);
			}
		}

		// The icon is applied as a background even when viewType 4 left the view invisible.
		holder.iconView.setBackgroundResource(typeIcon);
		final UserInfoAdapter clickAdapter = this;
		final UserInfoViewHolder clickHolder = holder;

		// Set again on every bind so the listener captures this row's position. It deletes by
		// userName but passes the displayed text, which may be an email or phone, to
		// refreshUserList; any error is silently dropped.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                try {
                    AccountLoginHelper.getInstance().deleteUser(userList.get(position).get("userName").toString());
                    clickAdapter.loginView.refreshUserList(clickHolder.nameText.getText().toString());
                    clickAdapter.loginView.hidePopup();
                } catch (Throwable e) {

                }

            }
        });
		return convertView;
	}

	final class UserInfoViewHolder {

		private UserInfoAdapter adapter;
		public View lineView;
		public TextView nameText;
		public ImageView iconView;
        private Button deleteButton;

        //Switch 
        public RelativeLayout switchLayout;
        public TextView roleNameText;
        public TextView serverNameText;
        public TextView pwdText;


		private UserInfoViewHolder() {
			this.adapter = UserInfoAdapter.this;
		}

	}

	/**
	 * Public and static, so any caller replaces the list that every instance reads.
	 */
	public static void setUserList(List<HashMap<String, Object>> data) {
		UserInfoAdapter.userList = data;
	}

}
