/*
 * Binds area code entries into the shared account-row layout for a ListView, reusing each row's
 * views through a holder kept in the view tag. The list sits in a static field that each
 * constructor overwrites, so every instance shows the list given to the latest one. Each row's
 * text is chosen from the entry's code and area.
 */
package com.jaltano.sdk.overseas.login.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.List;

public final class AreaCodeAdapter extends BaseAdapter {
	private static List<InitData.Area_code> areaCodes;
	private int selectedIndex;
	private Activity activity;

	public AreaCodeAdapter(Activity inflater, List<InitData.Area_code> commonmodels) {
		setAreaCodes(commonmodels);
		activity = inflater;
	}

	/**
	 * Reads the static list without a guard and outside any try, so it must be non-null before the
	 * ListView asks for a count.
	 */
	public final int getCount() {
		return areaCodes.size();
	}

	/**
	 * Returns the boxed position rather than the area code entry.
	 */
	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		AreaCodeViewHolder holder = null;
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(this.activity).inflate(UIManager.getLayout(this.activity, "bn_os_lv_user_unfold_item"), parent, false);
				holder = new AreaCodeViewHolder();
				holder.lineView = convertView.findViewById(UIManager.getID(this.activity, "bn_os_view_line"));
				holder.nameText = (TextView) convertView.findViewById(UIManager.getID(this.activity, "bn_os_tv_user_name"));
				holder.deleteButton = (Button) convertView.findViewById(UIManager.getID(this.activity, "bn_os_btn_del_user"));
				holder.iconView = (ImageView) convertView.findViewById(UIManager.getID(this.activity, "bn_os_iv_login_type"));
				convertView.setTag(holder);
			} else {
				holder = (AreaCodeViewHolder) convertView.getTag();
			}

			// Only the first row hides its divider line.
			if (position == 0) {
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}

			// Reset on every bind because a recycled row may still show the email icon from an
			// earlier entry.
			holder.iconView.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			// With both fields set, the localized input prompt shows alone, code BN_OS_Email shows
			// the email icon, and anything else reads, e.g., code "86" and area "China" → "+86 ,
			// China".
			if (!TextUtils.isEmpty(areaCodes.get(position).getCode()) && !TextUtils.isEmpty(areaCodes.get(position).getArea())) {
				if (areaCodes.get(position).getArea().equals(UIManager.getText("bn_os_input_area_code"))) {
					holder.nameText.setText(areaCodes.get(position).getArea());
				} else if (areaCodes.get(position).getCode().equals("BN_OS_Email")) {
					holder.iconView.setVisibility(View.VISIBLE);
					int width = UIManager.dip2px(this.activity, 37.0F);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
					layoutParams.leftMargin = UIManager.dip2px(this.activity, 10.0F);
					layoutParams.rightMargin = UIManager.dip2px(this.activity, -12.0F);
					holder.iconView.setLayoutParams(layoutParams);
					holder.iconView.setBackgroundResource(UIManager.getDrawable(this.activity, "bn_os_float_email_icon"));
					holder.nameText.setText(",  Email");
				} else {
					holder.nameText.setText("+" + areaCodes.get(position).getCode() + " , " + areaCodes.get(position).getArea());
				}
			} else {
				// With one field empty the other is shown; with both empty the text is not set
				// here.
				if (!TextUtils.isEmpty(areaCodes.get(position).getCode())) {
					holder.nameText.setText(areaCodes.get(position).getCode());
				} else {
					if (!TextUtils.isEmpty(areaCodes.get(position).getArea())) {
						holder.nameText.setText(areaCodes.get(position).getArea());
					}
				}
			}

		} catch (Throwable e) {
			// Errors are only printed; the row is still returned.
			e.printStackTrace();
		}

		return convertView;
	}

	class AreaCodeViewHolder {
		private AreaCodeAdapter adapter;
		public View lineView;
		public TextView nameText;
		public ImageView iconView;
		private Button deleteButton;

		private AreaCodeViewHolder() {
			this.adapter = AreaCodeAdapter.this;
		}
	}

	/**
	 * Static, so it replaces the list for every adapter instance.
	 */
	private static void setAreaCodes(List<InitData.Area_code> areaCodes) {
		AreaCodeAdapter.areaCodes = areaCodes;
	}

}
