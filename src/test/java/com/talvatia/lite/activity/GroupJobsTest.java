/*
 * Drives the group editor opened from the customer list's edit-group button, once per tablet and
 * phone configuration. Groups are added by typing a name and pressing Enter in the list's last
 * row, and renamed and deleted through the group that was clicked last. Checked customers are then
 * assigned to a group, and the list is filtered by it. The results are checked both in what the
 * lists show and in the groups and customers DBHelper has stored. Two helpers type text as a
 * keyboard would and find the text field the phone puts in a dialog.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The group job from the customer list's edit-group button, on tablet and phone. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GroupJobsTest extends AppHost.OnTabletAndPhone {
	/**
	 * The name is not used here; the qualifiers go to the base class and pick the tablet or phone
	 * layout.
	 */
	public GroupJobsTest(String name, String qualifiers) {
		super(qualifiers, true);
	}

	/**
	 * Sets the text, then sends a whole Enter press, key down and then key up, so the field's
	 * Enter handling commits the name. The idle call lets the resulting work finish before the
	 * caller checks anything.
	 */
	private static void enter(EditText editor, String text) {
		editor.setText(text);
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		AppHost.idle();
	}

	/**
	 * Searches depth first, children in order, for the first EditText at or below the view. It
	 * returns null when there is none, including for a leaf view that is not an EditText.
	 */
	private static EditText editorIn(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		// The instanceof test in the loop condition ends the loop at once for a plain View, so the
		// cast is only reached for a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editorIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void addRenameDeleteAndAssignGroups() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Lee is added so that the customer list has a row between the two customers who get
		// checked later, at rows 0 and 2.
		int kim = AppHost.addCustomer("Kim", "Ara", 30, 1, "", 0, 0);
		AppHost.addCustomer("Lee", "Bo", 40, 0, "", 0, 0);
		int park = AppHost.addCustomer("Park", "Cy", 20, 1, "", 0, 0);
		Activity list = AppHost.menu(AppHost.registeredHome(), R.id.main_menu_crm);
		Activity groups = CustomerHost.open(list, R.id.btn_crm_edit_group);
		assertEquals(WakeLockActivity.getMyClass(list, "GroupListActivity"), groups.getClass());
		ListView rows = groups.findViewById(R.id.group_list_view);

		// add three groups through the footer's name field; a name twice is refused
		for (String name : new String[] {"VIP", "Staff", "Old", "VIP"}) {
			// Each click adds a footer row, which is the adapter's last position, and the name is
			// typed there. The fourth name repeats VIP, so its refusal message is the one still
			// shown after the loop.
			groups.findViewById(R.id.btn_new_group).performClick();
			AppHost.idle();
			enter((EditText) AppHost.row(rows, rows.getAdapter().getCount() - 1).findViewById(R.id.group_name), name);
		}
		assertEquals(groups.getString(R.string.ExistGroupName), AppHost.shownMessage());
		AppHost.pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
		// The stored list is sorted by name, and the repeated VIP was not added.
		assertEquals(Arrays.asList("Old", "Staff", "VIP"), CustomerHost.column(rows, "group_name"));

		// rename the checked Staff
		AppHost.row(rows, 1).performClick();
		// Row 1 in that sorted order is Staff, so the click before this makes Staff the group that
		// the rename button acts on.
		groups.findViewById(R.id.btn_rename_group).performClick();
		AppHost.idle();
		EditText editor = groups instanceof GroupListActivity ? (EditText) groups.findViewById(R.id.group_editor)
				: editorIn(AppHost.shownDialog().getWindow().getDecorView()); // the phone asks in a dialog
		// The editor opens holding the current name.
		assertEquals("Staff", editor.getText().toString());
		enter(editor, "Team");

		// delete the checked Old
		AppHost.row(rows, 0).performClick();
		// Row 0 is Old; the positive dialog button confirms the delete.
		groups.findViewById(R.id.btn_delete_group).performClick();
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Team sorts before VIP, which shows both that the rename was stored and that Old is gone.
		assertEquals(Arrays.asList("Team", "VIP"), CustomerHost.column(rows, "group_name"));
		groups.findViewById(R.id.btn_close).performClick();
		CustomerHost.returnTo(list, groups);

		// assign the checked Kim and Park to VIP, then filter by it
		ListView customers = (ListView) list.findViewById(R.id.customer_list);
		AppHost.row(customers, 0).findViewById(R.id.btn_checkbox).performClick();
		AppHost.row(customers, 2).findViewById(R.id.btn_checkbox).performClick();
		list.findViewById(R.id.btn_crm_assign_group).performClick();
		AppHost.pickDialogItem(2); // No Group, Team, VIP
		// The stored group list has Team at index 0 and VIP at index 1; unlike the dialog, it has
		// no No Group entry.
		String vip = DBHelper.getGroupList(context).getJSONObject(1).getString("group_id");
		assertEquals(vip, DBHelper.getUser(context, kim).getString("group_id"));
		assertEquals(vip, DBHelper.getUser(context, park).getString("group_id"));
		assertEquals(2, DBHelper.getGroupList(context).getJSONObject(1).getInt("customer_count"));

		list.findViewById(R.id.btn_all_group).performClick();
		AppHost.pickDialogItem(2); // All Groups, Team, VIP
		// Filtering by VIP leaves only the two customers assigned to it, and VIP is then shown on
		// the list screen.
		assertEquals(Arrays.asList("Kim Ara", "Park Cy"), CustomerHost.column(customers, "name"));
		assertTrue(AppHost.texts(list).contains("VIP"));
	}
}
