/*
 * Saves a user and a two-item skin diagnosis, then drives the tracker through create, subscribe
 * and tile request with the fixed tracker and tile ids. It then presses the posted tile's button
 * twice by running the tracker's service from the button's intent. After each step, print lists
 * every posted tile, so the output shows how the tile changes from one step to the next.
 */
package com.talvatia.lite;

import android.content.Context;

import com.samsung.android.sdk.shealth.tracker.TrackerTile;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.plugintracker.SolutionistTracker;
import com.talvatia.lite.solutionist.plugintracker.service.SolutionistTrackerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the health app's part for the tracker tile (README): subscribes, requests the tile,
 * presses its button and prints the tile posted each time. A diagnosis is saved first, as the
 * app saves one.
 */
@RunWith(RobolectricTestRunner.class)
public class TileExample {
	private static final String TRACKER_ID = "com.talvatia.lite.solutionist.tracker";
	private static final String TILE_ID = "solutionist_tile";

	@Test
	public void tile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The long row id returned by addUser is narrowed to int for addSkinDiagnosis, which ties
		// the diagnosis to this user.
		int userId = (int) DBHelper.addUser(context, "", "Mina", "Kim", "Mina Kim", 30, 1, "", "", 0, "", 0, "2024-01-01 10:00:00");
		DBHelper.addSkinDiagnosis(context, userId, new JSONArray()
				.put(new JSONObject().put("DisplayName", "Hydration").put("Name", "Hydration").put("Result", 45))
				.put(new JSONObject().put("DisplayName", "Sebum").put("Name", "Sebum_U").put("Result", 30)));

		SolutionistTracker tracker = new SolutionistTracker();
		tracker.onCreate(context, TRACKER_ID);
		tracker.onSubscribed(context, TRACKER_ID);
		print(context, "subscribed");
		tracker.onTileRequested(context, TRACKER_ID, TILE_ID);
		print(context, "tile requested");
		for (int i = 0; i < 2; i++) {
			// The first posted tile is read again at the start of each round, so the second press
			// uses the button of whatever tile the first press left posted. The printed label is
			// the one read before that press.
			TrackerTile tile = TrackerTileManager.getPostedTiles().get(0);
			// the button's intent runs the tracker's service (intent type 1)
			Robolectric.buildService(SolutionistTrackerService.class, tile.getButtonIntent()).create().startCommand(0, 1);
			print(context, tile.getButtonLabel() + " pressed");
		}
	}

	private static void print(Context context, String step) {
		// The title is a string resource id resolved through context, and each button intent must
		// name a component or the print throws.
		for (TrackerTile tile : TrackerTileManager.getPostedTiles()) {
			System.out.println(step + ": template " + tile.getTemplate() + ", title \"" + context.getString(tile.getTitle())
					+ "\", value " + tile.getContentValue() + ", date " + tile.getDate() + ", button " + tile.getButtonLabel()
					+ " -> " + tile.getButtonIntent().getComponent().getShortClassName());
		}
	}
}
