package com.talvatia.lite.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.solutionist.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The report tests' part of the host: the way from a customer's panel to a saved session or to the
 * compare screen, the mail app that receives the report, and the report's parts.
 */
final class ReportHost {
	private ReportHost() {
	}

	/** The panel's history: its rows' views and saved sessions. */
	static ListView history(CustomerListActivity list) {
		return list.getCustomerLayout().findViewById(R.id.diagnosis_list);
	}

	/** Taps the panel's first saved session; returns the diagnosis screen showing it, once its waiting dialog closed. */
	static Activity openSession(CustomerListActivity list) {
		AppHost.row(history(list), 0).performClick();
		AppHost.idle();
		return settle(AppHost.follow(list));
	}

	/** Checks the panel's two saved sessions and taps compare; returns the compare screen, once its waiting dialog closed. */
	static Activity compareBoth(CustomerListActivity list) {
		AppHost.row(history(list), 0).findViewById(R.id.diagnosis_check).performClick();
		AppHost.row(history(list), 1).findViewById(R.id.diagnosis_check).performClick();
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
		MenuItem item = AppHost.popupEntry(option, target.getText());
		if (item == null) {
			throw new AssertionError("no menu entry " + target.getText());
		}
		((MenuItemImpl) item).invoke();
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
}
