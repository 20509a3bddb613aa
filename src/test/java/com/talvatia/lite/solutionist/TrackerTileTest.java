/*
 * Checks the tracker tile end to end: a SolutionistTracker posts a basic START tile through
 * TrackerTileManager, and each press runs SolutionistTrackerService with the button's intent,
 * which posts the next data tile built from the last saved diagnosis. The tests read the one
 * posted tile after every step, so setUp must clear it first. The first test steps through the
 * three saved items and wraps around; the second starts with no diagnosis and checks that an
 * intent with a changed validation key leaves the tile as it was.
 */
package com.talvatia.lite.solutionist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.shealth.tracker.TrackerTile;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;
import com.talvatia.lite.activity.MainActivity;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.plugintracker.SolutionistTracker;
import com.talvatia.lite.solutionist.plugintracker.service.SolutionistTrackerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerTileTest {
	private static final String TRACKER_ID = "com.talvatia.lite.solutionist.tracker";
	private static final String TILE_ID = "solutionist_tile";

	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Without this removal the other test's tile would still be posted, and postedTile's check for
	 * exactly one tile would fail.
	 */
	@Before
	public void setUp() {
		// the host stand-in keeps its tiles for the whole run
		new TrackerTileManager(mContext).remove(TRACKER_ID, TILE_ID);
	}

	/** A moisture and sebum diagnosis of one customer, saved as DiagnosisActivity saves it. */
	private void saveDiagnosis() throws Exception {
		int userId = (int) DBHelper.addUser(mContext, "", "Mina", "Kim", "Mina Kim", 30, 1, "", "", 0, "", 0, "2024-01-01 10:00:00");
		// The item order (Hydration 45, Sebum_U 30, Sebum_T 60) is the order the NEXT button walks
		// through in the first test.
		JSONArray items = new JSONArray()
				.put(new JSONObject().put("DisplayName", "Hydration").put("Name", "Hydration").put("Result", 45))
				.put(new JSONObject().put("DisplayName", "Sebum").put("Name", "Sebum_U").put("Result", 30)
						.put("Result_Ext", "Sebum_U_diag.jpg").put("ImagePath", "Sebum_U.png"))
				.put(new JSONObject().put("DisplayName", "Sebum").put("Name", "Sebum_T").put("Result", 60)
						.put("Result_Ext", "Sebum_T_diag.jpg").put("ImagePath", "Sebum_T.png"));
		assertTrue(DBHelper.addSkinDiagnosis(mContext, userId, items));
	}

	private static TrackerTile postedTile() {
		// Exactly one tile must be posted, so a second post or an empty list fails here rather
		// than in a later value check.
		List<TrackerTile> tiles = TrackerTileManager.getPostedTiles();
		assertEquals(1, tiles.size());
		return tiles.get(0);
	}

	/** The host runs the service the tile's button names, with the button's intent. */
	private static TrackerTile press(TrackerTile tile) {
		// The button must be of intent type 1, the kind that names the service; a type-0 button
		// opens MainActivity instead, as the second test shows.
		assertEquals(1, tile.getButtonIntentType());
		// Runs one create and start cycle of the service, then reads whatever tile that cycle left
		// posted.
		Robolectric.buildService(SolutionistTrackerService.class, tile.getButtonIntent()).create().startCommand(0, 1);
		return postedTile();
	}

	private void assertDataTile(TrackerTile tile, int title, String value) {
		// Data tiles use template 2, against 0 for the START tile; the titles are compared as
		// resolved text rather than as resource ids.
		assertEquals(2, tile.getTemplate());
		assertEquals(mContext.getString(title), mContext.getString(tile.getTitle()));
		assertEquals(value, tile.getContentValue());
		assertEquals("NEXT", tile.getButtonLabel());
	}

	@Test
	public void tileStartsBasicAndItsButtonStepsThroughTheLastDiagnosis() throws Exception {
		saveDiagnosis();
		SolutionistTracker tracker = new SolutionistTracker();
		tracker.onCreate(mContext, TRACKER_ID);
		tracker.onSubscribed(mContext, TRACKER_ID);
		TrackerTile tile = postedTile();
		assertEquals(0, tile.getTemplate());
		assertEquals("START", tile.getButtonLabel());

		tile = press(tile);
		assertDataTile(tile, R.string.shealth_moisture, "45");
		// The tile's date, formatted to the second, must equal the saved diagnosis_date.
		assertEquals(DBHelper.getLastDiagnosis(mContext).getString("diagnosis_date"),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tile.getDate()));
		tile = press(tile);
		assertDataTile(tile, R.string.shealth_sebumu, "30");
		tile = press(tile);
		assertDataTile(tile, R.string.shealth_sebumt, "60");
		// past the last item it starts again at the first
		tile = press(tile);
		assertDataTile(tile, R.string.shealth_moisture, "45");

		// a tile request later shows the item the tile is on
		new TrackerTileManager(mContext).remove(TRACKER_ID, TILE_ID);
		SolutionistTracker again = new SolutionistTracker();
		again.onCreate(mContext, TRACKER_ID);
		again.onTileRequested(mContext, TRACKER_ID, TILE_ID);
		assertDataTile(postedTile(), R.string.shealth_moisture, "45");
	}

	@Test
	public void withoutDiagnosisStartOpensTheAppAndAWrongKeyChangesNothing() throws Exception {
		SolutionistTracker tracker = new SolutionistTracker();
		tracker.onCreate(mContext, TRACKER_ID);
		tracker.onSubscribed(mContext, TRACKER_ID);
		TrackerTile tile = postedTile();
		assertEquals(0, tile.getTemplate());
		assertEquals("START", tile.getButtonLabel());
		// With no diagnosis saved, the START button is of type 0 and its intent targets
		// MainActivity.
		assertEquals(0, tile.getButtonIntentType());
		assertEquals(MainActivity.class.getName(), tile.getButtonIntent().getComponent().getClassName());

		saveDiagnosis();
		tracker.onTileRequested(mContext, TRACKER_ID, TILE_ID);
		tile = postedTile();
		assertEquals(1, tile.getButtonIntentType());
		// Copying the tile's own intent keeps every other extra, so only validation_key differs
		// from what the service expects.
		Intent forged = new Intent(tile.getButtonIntent()).putExtra("validation_key", "forged");
		Robolectric.buildService(SolutionistTrackerService.class, forged).create().startCommand(0, 1);
		// The posted tile is still the one read before the service ran.
		assertEquals(tile, postedTile());
	}
}
