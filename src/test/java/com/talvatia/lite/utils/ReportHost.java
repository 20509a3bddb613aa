package com.talvatia.lite.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.internal.view.menu.MenuItemImpl;
import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * The report tests' part of the host: a customer with sessions saved as the diagnosis screen saves
 * them, the way from the start to a saved session or to the compare screen, and the mail app that
 * receives the report.
 */
final class ReportHost {
	private ReportHost() {
	}

	/** Starts the app with the device on, OKs the registration and taps the suite's home icon (0 for skin). */
	static ConnectActivity home(int icon) {
		// FileProvider keeps the roots it read first for the rest of the JVM; a device's never move, the host's are new in each test
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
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

	/** Main menu → customers → the first customer's row; returns the list with its panel open. */
	static CustomerListActivity panel(ConnectActivity home) {
		home.getMainMenuView().findViewById(R.id.main_menu_crm).performClick();
		CustomerListActivity list = (CustomerListActivity) AppHost.follow(home);
		ListView rows = (ListView) list.findViewById(R.id.customer_list);
		rows.getAdapter().getView(0, null, rows).performClick();
		AppHost.idle();
		assertTrue(list.getCustomerLayout().isShown());
		return list;
	}

	/** The panel's history: its rows' views and saved sessions. */
	static ListView history(CustomerListActivity list) {
		return list.getCustomerLayout().findViewById(R.id.diagnosis_list);
	}

	/** Taps the panel's first saved session; returns the diagnosis screen showing it, once its waiting dialog closed. */
	static Activity openSession(CustomerListActivity list) {
		ListView history = history(list);
		history.getAdapter().getView(0, null, history).performClick();
		AppHost.idle();
		return settle(AppHost.follow(list));
	}

	/** Checks the panel's two saved sessions and taps compare; returns the compare screen, once its waiting dialog closed. */
	static Activity compareBoth(CustomerListActivity list) {
		ListView history = history(list);
		history.getAdapter().getView(0, null, history).findViewById(R.id.diagnosis_check).performClick();
		history.getAdapter().getView(1, null, history).findViewById(R.id.diagnosis_check).performClick();
		View compare = list.getCustomerLayout().findViewById(R.id.btn_customer_compare_diagnosis);
		if (compare.isShown()) {
			compare.performClick();
		} else {
			choose(list.getCustomerLayout().findViewById(R.id.ic_action_results_option), (TextView) compare);
		}
		AppHost.idle();
		return settle(AppHost.follow(list));
	}

	/** Waits for the screen's items, then lets the screen's one second pass after which it closes its waiting dialog. */
	private static Activity settle(Activity screen) {
		ViewGroup items = screen.findViewById(R.id.diagnosis_item_list);
		assertTrue(AppHost.await(() -> items.getChildCount() > 0, 5000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return screen;
	}

	/** Taps the option button and, in the popup menu it opens, the entry of the target's text. */
	private static void choose(View option, TextView target) {
		option.performClick();
		AppHost.idle();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			MenuItem item = popup.getMenu().getItem(i);
			if (item.getTitle().toString().equals(target.getText().toString())) {
				((MenuItemImpl) item).invoke();
				return;
			}
		}
		throw new AssertionError("no menu entry " + target.getText());
	}

	/**
	 * Presses the screen's send_email as a user does (on a phone from its results-option menu), plays
	 * the mail app: checks the intent it is sent and returns the HTML behind the intent's URI, read
	 * through the ContentResolver.
	 */
	static String sendEmail(Activity screen, String email) throws IOException {
		TextView send = screen.findViewById(R.id.send_email);
		if (send.isShown()) {
			send.performClick();
		} else {
			choose(screen.findViewById(R.id.ic_action_results_option), send);
		}
		assertTrue(AppHost.await(() -> shadowOf(screen).peekNextStartedActivity() != null, 20000));
		Intent sent = shadowOf(screen).getNextStartedActivity();
		if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
			sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("message/rfc822", sent.getType());
		assertArrayEquals(new String[] {email}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(uri);
		assertEquals(screen.getPackageName() + ".provider", uri.getAuthority());
		try (InputStream in = screen.getContentResolver().openInputStream(uri)) {
			return new String(Utils.getBytesFromInputStream(in), StandardCharsets.UTF_8);
		}
	}

	/** Adds a customer as the new-customer screen stores one (gender 1 female, 0 male). */
	static int addCustomer(String first, String last, int age, int gender, String email) {
		AppHost.prepare();
		return (int) DBHelper.addUser(RuntimeEnvironment.getApplication(), "", first, last, first + " " + last, age, gender, email, "",
				0, "", 0, "2026-01-05 09:00:00");
	}

	/**
	 * Saves a session as DiagnosisActivity.addDiagnosisJson does: each item {DisplayName, Name,
	 * Result, ExValue?, Index?, Result_Ext, ImagePath} (hair loss also Result_Ext2, ImagePath2) with
	 * its pictures in Customer/<user>/<folder>/; type 0 skin, 1 hair 202, 2 hair 203. An item is
	 * {Name, DisplayName, the bundle's file name or null, Result, Index or null[, ExValue]}.
	 */
	static void session(int userId, int type, String folder, int color, Object[]... items) throws Exception {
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
				obj.put("Result_Ext" + suffix, folder + "/" + write(picture(userId, folder, files[i] + "_diag.jpg"), color).getName());
				obj.put("ImagePath" + suffix, folder + "/" + write(picture(userId, folder, files[i] + ".png"), color).getName());
			}
			data.put(obj);
		}
		assertTrue(type == 1 ? DBHelper.addHair2Diagnosis(RuntimeEnvironment.getApplication(), userId, data)
				: type == 2 ? DBHelper.addHair3Diagnosis(RuntimeEnvironment.getApplication(), userId, data)
				: DBHelper.addSkinDiagnosis(RuntimeEnvironment.getApplication(), userId, data));
	}

	static Object[] item(Object... values) {
		return values;
	}

	/** A saved picture of the customer's session. */
	static File picture(int userId, String folder, String name) {
		return new File(Define.USER_IMAGE_DIR() + userId + "/" + folder, name);
	}

	/** The file's bytes as the report embeds them. */
	static String base64(File file) throws IOException {
		return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
	}

	/** The drawable's picture as the report embeds it (decoded and written again by Utils.getStreamFromResource). */
	static String base64(int resId) throws IOException {
		try (InputStream in = Utils.getStreamFromResource(RuntimeEnvironment.getApplication(), resId)) {
			return Base64.encodeToString(Utils.getBytesFromInputStream(in), Base64.NO_WRAP);
		}
	}

	/** The report's item page whose head is the title, up to the next page. */
	static String page(String html, String title) {
		int head = html.indexOf("<h2>" + title + "</h2>");
		assertTrue("no page " + title, head >= 0);
		int start = html.lastIndexOf("<div class=\"page", head);
		int end = html.indexOf("<div class=\"page", head);
		return html.substring(start, end < 0 ? html.length() : end);
	}

	/** A 640x480 picture of one colour with a dark square in the middle, as a camera or an analysis gives one. */
	private static File write(File file, int color) throws IOException {
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		Paint p = new Paint();
		p.setColor(0xff202020);
		new Canvas(bmp).drawRect(200, 140, 440, 340, p);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
