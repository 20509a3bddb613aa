package com.talvatia.lite.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.widget.HListView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The compare and image management tests' part of the host: sessions saved as the diagnosis screen
 * saves them, and a user's fingers on a customer's panel.
 */
final class CustomerPanelHost {
	private CustomerPanelHost() {
	}

	/** The panel's history row view at position, as its list shows it. */
	static View historyRow(CustomerLayout panel, int position) {
		return AppHost.row((ListView) panel.findViewById(R.id.diagnosis_list), position);
	}

	/** The saved session the panel's history shows at position. */
	static JSONObject historyItem(CustomerLayout panel, int position) {
		ListView history = panel.findViewById(R.id.diagnosis_list);
		return (JSONObject) history.getAdapter().getItem(position);
	}

	/** Taps the action: its button on a tablet, its entry of the results-option menu on a phone (title: the button's text). */
	static void action(CustomerListActivity list, int id) {
		View button = list.getCustomerLayout().findViewById(id);
		if (list.isPhone()) {
			MenuItem item = AppHost.popupEntry(list.getCustomerLayout().findViewById(R.id.ic_action_results_option), ((TextView) button).getText());
			if (item != null && item.isEnabled()) {
				((MenuItemImpl) item).invoke();
			}
		} else if (button.isShown() && button.isEnabled()) {
			button.performClick();
		}
		AppHost.idle();
	}

	/** Whether the action can be taken: its button on a tablet, its menu entry on a phone. */
	static boolean canTake(CustomerListActivity list, int id) {
		return list.getCustomerLayout().findViewById(id).isEnabled();
	}

	/** Opens the panel's image management tab; its list of pictures. */
	static HListView imageTab(CustomerLayout panel) {
		panel.findViewById(R.id.img_crm_img_management).performClick();
		AppHost.idle();
		return panel.findViewById(R.id.img_list);
	}

	private static String sLastSession = null;

	/**
	 * Saves a session as AppHost.saveSession does, its pictures in Customer/<user>/<yyyyMMdd_HHmmss>/
	 * of the time of saving, as DiagnosisActivity.addDiagnosisJson moves them. Sessions are saved in
	 * different seconds, as a user's are.
	 */
	static void session(int userId, int type, int color, Object[]... items) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		assertTrue(AppHost.await(() -> !format.format(new Date()).equals(sLastSession), 3000));
		AppHost.saveSession(userId, type, format.format(new Date()), color, items);
		sLastSession = format.format(new Date()); // the row's date is no later than this second
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
