/*
 * Phone variant of the customer list that adds the phone menu and sends the results-option button
 * to whichever action menu is in front.
 */
package com.talvatia.lite.activity.phone;

import android.os.Bundle;
import android.view.View;

import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.utils.Log;

public class PhoneCustomerListActivity extends CustomerListActivity {
    @Override
    protected void onCreate(Bundle aBundle) {
        super.onCreate(aBundle);
        
        Log.v("REC", "this");
        // The phone menu is added and the CRM entry marked only when isSetListener holds.
        if(isSetListener()) {
            usePhoneMenu();
            findViewById(R.id.main_menu_crm).setSelected(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void goToMain() {
    	// Returns home by running the main-menu click handler on the sliding menu's home entry.
    	onMainMenuClick(getSlidingMenu().findViewById(R.id.main_menu_home));
    }

    @Override
    public void onClick(View vView) {
    	switch(vView.getId()) {
        case R.id.ic_action_results_option :
            CustomerLayout layout = getCustomerLayout();
            Log.v("TT", "toggle.. layout : " + layout + ", isShow : " + (layout != null && layout.isShown()));
            // A customer layout that is shown handles its own action menu; otherwise the
            // activity's menu toggles.
            if(layout != null && layout.isShown()) {
                layout.toggleActionMenu(this, vView);
            } else {
                toggleActionMenu(this, vView);
            }
            break;
        default:
            super.onClick(vView);
            // Any other click is handled by the base class and then closes the action menu.
            hideActionMenu();
            break;
    	}
    }
}
