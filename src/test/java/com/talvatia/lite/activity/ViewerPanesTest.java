/*
 * Checks the four-pane layout on a tablet. Before each pane is tapped, the item chosen from the
 * LED list sets the command the device gets. The test then waits for that pane to stream the
 * preview with the save button hidden, and a second tap must give a shot whose file name carries
 * the item's name. The device previews one solid colour, so streaming is seen by sampling the
 * centre pixel.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerPanesTest extends AppHost.WithDevice {
	private static final int PREVIEW = Color.rgb(0, 160, 80);

	@Test
	public void fourPanesEachStreamTheItemChosenForThem() throws Exception {
		mDevice = AppHost.startDevice();
		mDevice.setPreview(AppHost.jpeg(PREVIEW, 640, 480));
		ViewActivity viewer = ViewerHost.openViewer(false);
		AppHost.tap(viewer, viewer.findViewById(R.id.btn_viewer_4));
		assertTrue(viewer.findViewById(R.id.btn_viewer_4).isSelected());

		// The four arrays are parallel: pane i streams item i and the device must receive command
		// i followed by ",PV:1".
		int[] panes = { R.id.view_4_1, R.id.view_4_2, R.id.view_4_3, R.id.view_4_4 };
		int[] items = { R.string.Melanin, R.string.Acne, R.string.Wrinkle, R.string.Sensitivity };
		String[] leds = { "MD:04", "MD:07", "MD:06", "MD:05" };
		for (int i = 0; i < 4; i++) {
			View pane = viewer.findViewById(panes[i]);
			ViewerHost.chooseItem(viewer, viewer.getString(items[i]));
			// Cleared first, so awaitCommand matches only what this tap sends.
			mDevice.clearCommands();
			AppHost.tap(viewer, pane);
			assertNotNull(mDevice.awaitCommand(leds[i] + ",PV:1", 5000));
			View stream = pane.findViewById(R.id.camera_image);
			// Polled, because the frames arrive asynchronously; the centre pixel must be near the
			// preview colour.
			assertTrue(AppHost.await(() -> stream.isShown() && AppHost.near(ViewerHost.pixel(stream, stream.getWidth() / 2, stream.getHeight() / 2), PREVIEW, 12), 5000));
			assertEquals(View.GONE, viewer.findViewById(R.id.save).getVisibility());
			// a tap on the streaming pane takes the shot, which then fills that pane
			AppHost.tap(viewer, pane);
			assertTrue(AppHost.await(() -> pane.findViewById(R.id.shot_image).getTag() != null, 10000));
			// The tag holds the shot's file path, and the item's English name sits between
			// underscores in it.
			assertTrue(((String) pane.findViewById(R.id.shot_image).getTag()).contains("_" + new String[] { "Melanin", "Acne", "Wrinkle", "Sensitivity" }[i] + "_"));
		}
	}
}
