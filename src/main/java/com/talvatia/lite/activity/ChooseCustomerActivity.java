/*
 * Shows the customer list as a floating window pinned to the top of the screen, sized once it is
 * attached to 70% of the default display's width and 60% of its height.
 */
package com.talvatia.lite.activity;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class ChooseCustomerActivity extends CustomerListActivity {
	@Override
	public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The int cast truncates any fraction; for example, a 1080x1920 display gives a 756x1152
        // window.
        int width = (int) (display.getWidth() * .7);
        int height = (int) (display.getHeight() * .6);
        Window window = getWindow();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getDecorView().getLayoutParams();
        params.gravity = Gravity.TOP;
        params.width = width;
        params.height = height;
        getWindowManager().updateViewLayout(window.getDecorView(), params);
	}
}
