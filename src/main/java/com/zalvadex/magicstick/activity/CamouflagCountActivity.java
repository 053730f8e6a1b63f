package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.view.SelectNumDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the contact shown for the fake incoming call: one of two presets or one custom contact,
 * stored under "camouflags_count".
 */
public class CamouflagCountActivity extends BaseActivity {


	private LinearLayout countLayout;
	private RelativeLayout slot1Layout, slot2Layout,slot3Layout;
	private CheckBox check1,check2, check3;
	private TextView name1View, name2View, phone3View, phone2View, name3View, phone1View;
	private String selectedValue;

	/**
	 * The stored value is either a preset name or "name##number" for the custom slot. The custom
	 * row is shown only for a custom entry. A value matching none of these leaves the checkboxes
	 * as laid out.
	 */
	private void restoreSelection(String soap) {
		if (soap.equals("王总")) {
			check1.setChecked(true);
			check2.setChecked(false);
            check3.setChecked(false);
			slot3Layout.setVisibility(View.GONE);
		} else if (soap.equals("李静")) {
			check1.setChecked(false);
			check2.setChecked(true);
            check3.setChecked(false);
			slot3Layout.setVisibility(View.GONE);
		} else if (soap.contains("##")) {
			check1.setChecked(false);
			check2.setChecked(false);
            check3.setChecked(true);
			String[] soaps = soap.split("##", -1);
			name3View.setText(soaps[0]);
			phone3View.setText(formatPhone(soaps[1]));
			slot3Layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Groups a number as 3-4-4 with spaces, e.g. "13800138000" becomes "138 0013 8000". Spaces are
	 * dropped except at indices 3 and 8, so an already formatted number comes back unchanged. Null
	 * or empty input gives an empty result.
	 */
	public String formatPhone(String phoneStr) {
		StringBuilder result = new StringBuilder();
		if (phoneStr == null || phoneStr.length() == 0) {
			return result.toString();
		}
		for (int i = 0; i < phoneStr.length(); i++) {
			if (i == 3 || i == 8 || phoneStr.charAt(i) != ' ') {
				result.append(phoneStr.charAt(i));
				if ((result.length() == 4 || result.length() == 9)
						&& result.charAt(result.length() - 1) != ' ') {
					result.insert(result.length() - 1, ' ');
				}
			}
		}
		return result.toString();
	}

	@Override
	protected void initData() {
		setTitle2("选择来电联系人");
		addContentView(R.layout.activity_camouflags_count);

		slot1Layout = (RelativeLayout) findViewById(R.id.rl_phone_count_1);
		slot2Layout = (RelativeLayout) findViewById(R.id.rl_phone_count_2);
		slot3Layout = (RelativeLayout) findViewById(R.id.rl_phone_count_3);
		name1View = (TextView) findViewById(R.id.rl_phone_count_name_1);
		name2View = (TextView) findViewById(R.id.rl_phone_count_name_2);
		name3View = (TextView) findViewById(R.id.rl_phone_count_name_3);
		phone1View = (TextView) findViewById(R.id.rl_phone_count_phone_1);
		phone2View = (TextView) findViewById(R.id.rl_phone_count_phone_2);
		phone3View = (TextView) findViewById(R.id.rl_phone_count_phone_3);

		check1 = (CheckBox) findViewById(R.id.cb_select_1);
		check2 = (CheckBox) findViewById(R.id.cb_select_2);
        check3 = (CheckBox) findViewById(R.id.cb_select_3);
		countLayout = (LinearLayout) findViewById(R.id.ll_camouflags_count);
	}

	@Override
	protected void initViews() {
		// With nothing stored, the first preset is selected.
		restoreSelection((String) PrefsHelper.getValue(this, "camouflags_count","王总"));
	}

	@Override
	protected void initListeners() {
		countLayout.setOnClickListener(this);
		slot1Layout.setOnClickListener(this);
		slot2Layout.setOnClickListener(this);
		slot3Layout.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.rl_phone_count_1:
				PrefsHelper.putValue((Context) this, "camouflags_count", (Object) "王总");
				check1.setChecked(true);
				check2.setChecked(false);
                check3.setChecked(false);
				break;
			case R.id.rl_phone_count_2:
				PrefsHelper.putValue((Context) this, "camouflags_count", (Object) "李静");
				check1.setChecked(false);
				check2.setChecked(true);
                check3.setChecked(false);
				break;
			case R.id.rl_phone_count_3:
				// Stores the displayed, already spaced number. restoreSelection formats it again,
				// which leaves it unchanged.
				PrefsHelper.putValue((Context) this, "camouflags_count", (Object) (name3View.getText()+"##"+phone3View.getText()));
				check1.setChecked(false);
				check2.setChecked(false);
                check3.setChecked(true);
				break;
			case R.id.ll_camouflags_count:
				Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 0);
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver reContentResolveroll = getContentResolver();
			if (data != null) {
			    Uri contactData = data.getData();
				try {
				    	// Reset here so a second pick does not append to the previous name and
				    	// number.
				    	selectedValue = "";
				        Cursor cursor = managedQuery(contactData, null, null, null, null);
				        cursor.moveToFirst();
				        String username = cursor.getString(cursor
				                .getColumnIndex(PhoneLookup.DISPLAY_NAME));
				        String contactId = cursor.getString(cursor
				                .getColumnIndex(Contacts._ID));

				        // Reads every phone number of the picked contact. The count decides
				        // between saving directly, showing a toast, or offering a choice dialog.
				        Cursor phone = reContentResolveroll.query(
				                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				                null,
				                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				                        + " = " + contactId, null, null);

					selectedValue += username;
					name3View.setText(username);

				        List<String> phonelist = new ArrayList<>();
				        try {
				        while (phone.moveToNext()) {
				            String usernumber = phone.getString(phone
				                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				            phonelist.add(usernumber);
						}
				        } finally {
				            phone.close();
				        }

				        if (phonelist.size() == 1) {
						String num = phonelist.get(0);
						phone3View.setText(formatPhone(num));
						selectedValue += "##"+phonelist.get(0);
						PrefsHelper.putValue((Context) CamouflagCountActivity.this,"camouflags_count", (Object) selectedValue);
						check1.setChecked(false);
						check2.setChecked(false);
                        check3.setChecked(true);
						slot3Layout.setVisibility(View.VISIBLE);
				        } else if (phonelist.size() == 0){
						AndroidUtils.showToastOnUiThread("该联系人没有号码信息");
				        } else {
						// With several numbers, nothing is saved until the user picks one in the
						// dialog.
						SelectNumDialog dialog = new SelectNumDialog(CamouflagCountActivity.this,phonelist,new SelectNumDialog.OnNumberSelectedListener() {
							@Override
							public void onNumberSelected(String number) {
								phone3View.setText(formatPhone(number));
								selectedValue += "##"+number;
								PrefsHelper.putValue((Context) CamouflagCountActivity.this,"camouflags_count", (Object) selectedValue);
								check1.setChecked(false);
								check2.setChecked(false);
								check3.setChecked(true);
								slot3Layout.setVisibility(View.VISIBLE);
							}
						});
						dialog.show();
				        }
				} catch (Exception e) {
					// Any failure, including a null cursor or a denied contacts permission, ends
					// in this same toast.
					AndroidUtils.showToastOnUiThread("请先开启获取联系人权限");
				}
			}
		}
	}
}
