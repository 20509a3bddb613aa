/*
 * Skin-diagnosis version of the customer screen. After the base init it fills the name fields and
 * wires the sort header and the customer_info panel buttons. getDatabaseList loads this customer's
 * rows from DBHelper by user_id, and decodeItem binds one row's measurements into an item view.
 * Info and close clicks reach onClick, which toggles or hides customer_info and passes other ids
 * to the base class; hasHideCustomerInfo closes that panel and reports whether it was open.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneSkinCustomerLayout extends CustomerLayout {

	public PhoneSkinCustomerLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	public PhoneSkinCustomerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PhoneSkinCustomerLayout(Context context) {
		super(context);
	}
	@Override
	public void init(JSONObject customerInfo, HashMap<String,String> groupNames) {
		super.init(customerInfo, groupNames);

		// In a layout editor preview there is no customer data or listener to attach, so setup
		// stops after the base init.
		if (isInEditMode()) return;

		// The sort header calls reverseSortOption before doSortList, so doSortList runs with the
		// option as reverseSortOption left it.
		findViewById(R.id.sortdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reverseSortOption();
				doSortList();
			}
		});

		// Each getString throws when its key is absent, and the catch then skips every later line,
		// so a missing name field also leaves both close buttons without a listener.
		try {
			findViewById(R.id.btn_user_info).setOnClickListener(this);

			setText(R.id.registcustomer, customerInfo.getString("name"));
			setText(R.id.first_name_view, customerInfo.getString("first_name"));
			setText(R.id.last_name_view, customerInfo.getString("last_name"));

			findViewById(R.id.btn_close).setOnClickListener(this);
			// The plain lookup above returns the first btn_close found in the whole tree; this one
			// searches only inside customer_info, so the panel's own close button is wired as
			// well.
			findViewById(R.id.customer_info).findViewById(R.id.btn_close).setOnClickListener(this);

		}
		catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public boolean hasHideCustomerInfo() {
		// isShown is true only when the panel and all its ancestors are visible, so a panel inside
		// a hidden parent counts as closed and is left unchanged.
		View v = findViewById(R.id.customer_info);

		if (v.isShown()) {
			v.setVisibility(View.GONE);

			return true;
		}

		return false;
	}

	@Override
	protected JSONArray getDatabaseList() {
		JSONArray list;

		try {
			// Any failure, including a customer record without user_id, yields an empty array
			// instead of an exception.
			list = DBHelper.getSkinDiagList(getContext(), getCustomerInfo().getInt("user_id"));

		}
		catch (Exception e) {
			e.printStackTrace();

			list = new JSONArray();
		}

		return list;
	}

	@Override
	public void onClick(View v) {
		View customerInfo = findViewById(R.id.customer_info);

		switch (v.getId()) {
		case R.id.btn_user_info:
			Log.v("US", "btnUserInfo, isVisible : " + customerInfo.isShown());

			customerInfo.setVisibility(customerInfo.isShown() ? View.GONE : View.VISIBLE);

			break;

		case R.id.btn_close:
			customerInfo.setVisibility(View.GONE);

			break;

		default:
			super.onClick(v);
		}
	}

	/**
	 * Binds diagList, a list of entries with Name and Result, into convertView; height is the
	 * pixel span that a Result of 100 maps to when placing a bullet.
	 */
	@Override
	protected void decodeItem(View convertView, JSONArray diagList, float height) {
		try {
			// -1 marks a sebum reading not yet seen; the zone texts are written only once both
			// readings are positive.
			int sebumU = -1;
			int sebumT = -1;

			// Every field is reset first, so a measurement absent from diagList shows a dash or no
			// bullet instead of whatever the view held before.
			setText(convertView, R.id.hydration, "-");
			setText(convertView, R.id.elasticity, "-");

			setText(convertView, R.id.uzone, "-");
			setText(convertView, R.id.tzone, "-");
			setText(convertView, R.id.utzone, "-");

			convertView.findViewById(R.id.pore).findViewById(R.id.bullet).setVisibility(View.GONE);
			convertView.findViewById(R.id.melanin).findViewById(R.id.bullet).setVisibility(View.GONE);
			convertView.findViewById(R.id.acne).findViewById(R.id.bullet).setVisibility(View.GONE);
			convertView.findViewById(R.id.wrinkle).findViewById(R.id.bullet).setVisibility(View.GONE);
			convertView.findViewById(R.id.sensitivity).findViewById(R.id.bullet).setVisibility(View.GONE);

			// Entries are matched by exact Name, so unknown names are ignored and a repeated name
			// overwrites the earlier one. Any JSON error ends the loop and skips the skin_type
			// step.
			for (int i=0;i<diagList.length();i++) {
				JSONObject diagData = diagList.getJSONObject(i);

				if (diagData.getString("Name").equals("Hydration")) {
					int res = diagData.getInt("Result");

					setText(convertView, R.id.hydration, ""+res);
					// Elasticity is derived from the hydration result and the customer's age, then
					// truncated to an int.
					setText(convertView, R.id.elasticity, ""+(int)getElasticityValue(res, getCustomerInfo().getInt("age")));
				}

				if (diagData.getString("Name").equals("Sebum_U")) {
					sebumU = diagData.getInt("Result");
				}

				if (diagData.getString("Name").equals("Sebum_T")) {
					sebumT = diagData.getInt("Result");
				}

				if (diagData.getString("Name").equals("Pore")) {
					int res = diagData.getInt("Result");

					View bullet = convertView.findViewById(R.id.pore).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					// The offset is the result as a percentage of height: with height 200 and res
					// 35 the top margin is 2 * 35 = 70 px.
					params.topMargin = (int)(0 + ((height / 100) * (float)res));
					
					Log.v("GRA", "height : " + height + ", res : " + res + ", gab : " + 0 + ", margin : " + params.topMargin);
					
					bullet.setLayoutParams(params);
				}

				if (diagData.getString("Name").equals("Melanin")) {
					int res = diagData.getInt("Result");

					View bullet = convertView.findViewById(R.id.melanin).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)(0 + ((height / 100) * (float)res));
					bullet.setLayoutParams(params);
				}

				if (diagData.getString("Name").equals("Acne")) {
					int res = diagData.getInt("Result");

					View bullet = convertView.findViewById(R.id.acne).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)(0 + ((height / 100) * (float)res));
					bullet.setLayoutParams(params);
				}

				if (diagData.getString("Name").equals("Wrinkle")) {
					int res = diagData.getInt("Result");

					View bullet = convertView.findViewById(R.id.wrinkle).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)(0 + ((height / 100) * (float)res));
					bullet.setLayoutParams(params);
				}

				if (diagData.getString("Name").equals("Sensitivity")) {
					int res = diagData.getInt("Result");

					View bullet = convertView.findViewById(R.id.sensitivity).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
					params.topMargin = (int)(0 + ((height / 100) * (float)res));
					bullet.setLayoutParams(params);
				}

				// This check runs after every entry, so once both readings are known it repeats
				// for each later entry. A reading of 0 or a missing one leaves the zone fields at
				// a dash.
				if (sebumU > 0 && sebumT > 0) {
					int total = (sebumU + sebumT);
					int gab = Math.abs(sebumT - sebumU);

					setText(convertView, R.id.uzone, ""+sebumU);
					setText(convertView, R.id.tzone, ""+sebumT);

					// U 10 and T 15 give total 25 and gap 5, so Dry. U 40 and T 50 give total 90
					// and gap 10, so Oily. U 20 and T 30 give total 50, which falls between the
					// bands and is Combination, as is any gap above 50 or any total above 200.
					if ((total <= 30) && (total >= 0)) {
						if (gab <= 50) {
							setText(convertView, R.id.utzone, getContext().getString(R.string.Dry));
						}
						else {
							setText(convertView, R.id.utzone, getContext().getString(R.string.Combination));
						}
					}
					else if ((total >= 70) && (total <= 200)) {
						if (gab <= 50) {
							setText(convertView, R.id.utzone, getContext().getString(R.string.Oily));
						}
						else {
							setText(convertView, R.id.utzone, getContext().getString(R.string.Combination));
						}
					}
					else {
						setText(convertView, R.id.utzone, getContext().getString(R.string.Combination));
					}
				}
			}

			// A skin_type of 2 hides all five bullet panels and any other value shows them. A
			// missing skin_type throws into the catch and leaves their visibility as it was.
			int skinType = getCustomerInfo().getInt("skin_type");

			convertView.findViewById(R.id.pore).setVisibility((skinType == 2) ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.melanin).setVisibility((skinType == 2) ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.acne).setVisibility((skinType == 2) ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.wrinkle).setVisibility((skinType == 2) ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.sensitivity).setVisibility((skinType == 2) ? View.GONE : View.VISIBLE);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	protected int getItemLayoutId() { return R.layout.skin_customer_diagnosis_item; }

}
