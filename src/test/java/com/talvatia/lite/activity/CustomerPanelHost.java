package com.talvatia.lite.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.talvatia.lite.AppHost;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.LitePreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The compare and image management tests' part of the host: sessions saved as the diagnosis screen
 * saves them, the way from the start to a customer's panel of a registered device, and a user's
 * fingers on the panel.
 */
final class CustomerPanelHost {
	private CustomerPanelHost() {
	}

	/** Starts the app with the device on, OKs the registration and returns the home screen; icon (0 for none) picks the suite there. */
	static ConnectActivity home(int icon) {
		Activity home = AppHost.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(AppHost.await(() -> LitePreference.getCurrentDevice(home) != null, 10000));
		assertTrue(AppHost.await(() -> AppHost.shownDialog() != null, 5000));
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		ConnectActivity active = (ConnectActivity) AppHost.follow(home);
		if (icon != 0) {
			active.findViewById(icon).performClick();
			AppHost.idle();
		}
		return active;
	}

	/** Main menu → customers → the customer's row (by position); returns the list with the row's panel open. */
	static CustomerListActivity panel(ConnectActivity home, int row) {
		home.getMainMenuView().findViewById(R.id.main_menu_crm).performClick();
		CustomerListActivity list = (CustomerListActivity) AppHost.follow(home);
		ListView rows = (ListView) list.findViewById(R.id.customer_list);
		rows.getAdapter().getView(row, null, rows).performClick();
		AppHost.idle();
		assertTrue(list.getCustomerLayout().isShown());
		return list;
	}

	/** The panel's history row view at position, as its list shows it. */
	static View historyRow(CustomerLayout panel, int position) {
		ListView history = panel.findViewById(R.id.diagnosis_list);
		return history.getAdapter().getView(position, null, history);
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
			list.getCustomerLayout().findViewById(R.id.ic_action_results_option).performClick();
			AppHost.idle();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			for (int i = 0; i < popup.getMenu().size(); i++) {
				MenuItem item = popup.getMenu().getItem(i);
				if (item.getTitle().toString().equals(((TextView) button).getText().toString())) {
					if (item.isEnabled()) {
						((MenuItemImpl) item).invoke();
					}
				}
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

	/** A finger down and up at the middle of the view. */
	static void tap(Activity activity, View view) {
		touch(activity, view, 50);
	}

	/** A finger held on the middle of the view until the long press, then lifted. */
	static void longPress(Activity activity, View view) {
		touch(activity, view, ViewConfiguration.getLongPressTimeout() + 100);
	}

	private static void touch(Activity activity, View view, long ms) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
	}

	/** The texts of the shown TextViews under the view. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Adds a customer as the new-customer screen stores one (gender 1 female, 0 male). */
	static int addCustomer(String first, String last, int age, int gender, int skinType) {
		return (int) DBHelper.addUser(context(), "", first, last, first + " " + last, age, gender, "", "",
				0, "", skinType, "2026-01-05 09:00:00");
	}

	/** A 640x480 picture of one colour with a dark square in the middle, as a camera or an analysis gives one. */
	static Bitmap picture(int color) {
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		Paint p = new Paint();
		p.setColor(0xff202020);
		new Canvas(bmp).drawRect(200, 140, 440, 340, p);
		return bmp;
	}

	/** Writes the picture to the file, as PNG or JPEG by its name. */
	static File write(File file, int color) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture(color).compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static String sLastSession = null;

	/**
	 * Saves a session as DiagnosisActivity.addDiagnosisJson does: each item {DisplayName, Name, Result,
	 * ExValue?, Index?, Result_Ext, ImagePath} with its pictures moved to Customer/<user>/<yyyyMMdd_HHmmss>/
	 * of the time of saving (those of hair loss also Result_Ext2, ImagePath2), the row by DBHelper;
	 * type 0 skin, 1 hair 202, 2 hair 203. An item is {Name, DisplayName, the bundle's file name or
	 * null, Result, Index or null[, ExValue]}; the session's pictures have the colour given. Sessions
	 * are saved in different seconds, as a user's are.
	 */
	static void session(int userId, int type, int color, Object[]... items) throws Exception {
		AppHost.prepare();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		assertTrue(AppHost.await(() -> !format.format(new Date()).equals(sLastSession), 3000));
		String folder = format.format(new Date());
		JSONArray data = new JSONArray();
		for (Object[] item : items) {
			JSONObject obj = new JSONObject().put("DisplayName", item[1]).put("Name", item[0]).put("Result", item[3]);
			if (item.length > 5) {
				obj.put("ExValue", item[5]);
			}
			if (item[4] != null) {
				obj.put("Index", item[4]);
			}
			String[] files = "HairLoss".equals(item[0]) ? new String[] {"HairLoss_front", "HairLoss_temporal"}
					: item[2] == null ? new String[0] : new String[] {(String) item[2]};
			for (int i = 0; i < files.length; i++) {
				String suffix = i == 0 ? "" : "2";
				File dir = new File(Define.USER_IMAGE_DIR() + userId, folder);
				obj.put("Result_Ext" + suffix, folder + "/" + write(new File(dir, files[i] + "_diag.jpg"), color).getName());
				obj.put("ImagePath" + suffix, folder + "/" + write(new File(dir, files[i] + ".png"), color).getName());
			}
			data.put(obj);
		}
		Context context = context();
		assertTrue(type == 1 ? DBHelper.addHair2Diagnosis(context, userId, data)
				: type == 2 ? DBHelper.addHair3Diagnosis(context, userId, data) : DBHelper.addSkinDiagnosis(context, userId, data));
		sLastSession = format.format(new Date()); // the row's date is no later than this second
	}

	static Object[] item(Object... values) {
		return values;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The system's gallery as far as the app asks it: the DATA column of the picture a content Uri names. */
	public static class Gallery extends ContentProvider {
		private static final List<File> sPictures = new ArrayList<File>();

		/** Offers the file as the picture a user picks; returns its content Uri. */
		static Uri offer(File file) {
			Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
			sPictures.add(file);
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sPictures.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {sPictures.get((int) ContentUris.parseId(uri) - 1).getPath()});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
