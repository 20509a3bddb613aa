/*
 * Checks the customer list's rules on a tablet. The name, gender and group filters combine and
 * still apply after a re-sort. Group assignment touches only the checked customers. The group
 * filter follows edits made in the group screen. setUp stores one VIP group and four customers
 * before each test, and list() opens CustomerListActivity directly, so the list reads whatever the
 * test stored before calling it.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.db.DatabaseAdapter;
import com.talvatia.lite.solutionist.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The customer list's rules: filters combined and kept, group assignment and the group filter's label. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class CustomerListRulesTest {
	/**
	 * Application context for every database call and for launching the list.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();
	private int mVip;
	private int mKim;
	private int mLee;
	private int mPark;
	private int mHan;

	@Before
	public void setUp() throws Exception {
		// Kim, Park and Han have gender 1, the one the female filter keeps; Kim, Lee and Han are
		// VIP, and the first three share the last name Ara.
		mVip = CustomerHost.addGroup("VIP");
		mKim = AppHost.addCustomer("Kim", "Ara", 30, 1, "", mVip, 0);
		mLee = AppHost.addCustomer("Lee", "Ara", 40, 0, "", mVip, 1);
		mPark = AppHost.addCustomer("Park", "Ara", 20, 1, "", 0, 2);
		mHan = AppHost.addCustomer("Han", "Bo", 50, 1, "", mVip, 0);
	}

	private Activity list() {
		// prepare runs before the list is started straight from an intent rather than through the
		// main menu.
		AppHost.prepare();
		return AppHost.launch(new Intent(mContext, CustomerListActivity.class));
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.customer_list);
	}

	@Test
	public void nameGenderAndGroupFiltersCombineAndHoldThroughSortAndRefresh() throws Exception {
		Activity list = list();
		// names are stored URL-encoded; the search runs on the decoded "First Last"
		((EditText) list.findViewById(R.id.btn_crm_search)).setText("m A");
		// "m A" spans the space between the two names and matches only Kim Ara.
		assertEquals(Arrays.asList("Kim Ara"), CustomerHost.column(rows(list), "name"));
		((EditText) list.findViewById(R.id.btn_crm_search)).setText("Ara");
		// "Ara" matches three customers and leaves out Han Bo.
		assertEquals(Arrays.asList("Kim Ara", "Lee Ara", "Park Ara"), CustomerHost.column(rows(list), "name"));
		list.findViewById(R.id.btn_all_gender).performClick();
		AppHost.pickDialogItem(2); // female
		list.findViewById(R.id.btn_all_group).performClick();
		AppHost.pickDialogItem(1); // VIP
		// Female drops Lee and VIP drops Park, leaving Kim; the group dialog lists All Groups then
		// VIP.
		assertEquals(Arrays.asList("Kim Ara"), CustomerHost.column(rows(list), "name"));
		list.findViewById(R.id.btn_all_group).performClick();
		AppHost.pickDialogItem(0); // All Groups
		// Back to All Groups, with female and "Ara" still set: Kim and Park.
		assertEquals(Arrays.asList("Kim Ara", "Park Ara"), CustomerHost.column(rows(list), "name"));

		// re-sorting reloads the list: the filters the screen shows still apply
		list.findViewById(R.id.sortname).performClick();
		// The name sort reverses to Park, Kim, and neither Han nor Lee comes back.
		assertEquals(Arrays.asList("Park Ara", "Kim Ara"), CustomerHost.column(rows(list), "name"));
	}

	@Test
	public void assignWritesTheChosenGroupToTheCheckedCustomersOnly() throws Exception {
		// Kim gets a dated diagnosis and full details, email and memo included, so the comparison
		// at the end covers more than the group.
		DatabaseAdapter db = new DatabaseAdapter(mContext).open();
		db.addSkinDiagnosis(mKim, new JSONArray().put(new JSONObject().put("Name", "Hydration").put("Result", 40)), "2026-02-01 10:00:00");
		db.close();
		DBHelper.updateUserInfo(mContext, mKim, "", "Kim", "Ara", "Kim Ara", 30, 1, "kim@example.com", "a memo", mVip, "", 0);
		JSONObject before = DBHelper.getUser(mContext, mKim);
		// Staff is added before the list opens, so the assign dialog offers No Group, Staff, VIP.
		int staff = CustomerHost.addGroup("Staff");
		Activity list = list();

		// Kim (VIP) and Park (none) to Staff
		AppHost.row(rows(list), 1).findViewById(R.id.btn_checkbox).performClick();
		// Rows are in name order, Han, Kim, Lee, Park, so rows 1 and 3 are Kim and Park.
		AppHost.row(rows(list), 3).findViewById(R.id.btn_checkbox).performClick();
		list.findViewById(R.id.btn_crm_assign_group).performClick();
		AppHost.pickDialogItem(1); // No Group, Staff, VIP
		// group_id is read back as a string, hence "" + id.
		assertEquals("" + staff, DBHelper.getUser(mContext, mKim).getString("group_id"));
		assertEquals("" + staff, DBHelper.getUser(mContext, mPark).getString("group_id"));
		assertEquals("" + mVip, DBHelper.getUser(mContext, mLee).getString("group_id"));
		assertEquals("" + mVip, DBHelper.getUser(mContext, mHan).getString("group_id"));

		// Kim back to no group: group 0, everything else as it was
		AppHost.row(rows(list), 1).findViewById(R.id.btn_checkbox).performClick();
		// Park keeping Staff below shows the first assignment cleared the checks, so this click
		// checks Kim alone.
		list.findViewById(R.id.btn_crm_assign_group).performClick();
		AppHost.pickDialogItem(0);
		JSONObject after = DBHelper.getUser(mContext, mKim);
		assertEquals("0", after.getString("group_id"));
		// Putting the old group back and comparing whole records shows assigning changed nothing
		// but group_id.
		after.put("group_id", before.getString("group_id"));
		assertEquals(before.toString(), after.toString());
		assertEquals("" + staff, DBHelper.getUser(mContext, mPark).getString("group_id"));
	}

	@Test
	public void groupFilterFollowsARenameAndFallsBackWhenItsGroupIsDeleted() throws Exception {
		Activity list = list();
		list.findViewById(R.id.btn_all_group).performClick();
		AppHost.pickDialogItem(1); // VIP
		TextView label = (TextView) list.findViewById(R.id.btn_all_group);

		// The group editor is opened for a result, and the rename goes through DBHelper with the
		// editor as context; closing it returns to the list.
		Activity groups = CustomerHost.open(list, R.id.btn_crm_edit_group);
		DBHelper.updateGroupInfo(groups, mVip, "Gold");
		groups.findViewById(R.id.btn_close).performClick();
		CustomerHost.returnTo(list, groups);
		// The label now reads Gold, and the filter still keeps the renamed group's members: Han,
		// Kim and Lee.
		assertEquals("Gold", label.getText().toString());
		assertEquals(Arrays.asList("Han Bo", "Kim Ara", "Lee Ara"), CustomerHost.column(rows(list), "name"));

		groups = CustomerHost.open(list, R.id.btn_crm_edit_group);
		DBHelper.deleteGroup(groups, mVip);
		groups.findViewById(R.id.btn_close).performClick();
		CustomerHost.returnTo(list, groups);
		// Once its group is deleted the filter falls back to All Groups, and all four customers
		// are listed.
		assertEquals(list.getString(R.string.AllGroup), label.getText().toString());
		assertEquals(4, rows(list).getAdapter().getCount());
	}
}
