/*
 * Checks how GestureGroup keeps an off-screen capture bitmap under native graphics. The first
 * layout creates the capture at the view's size, and each stroke fed through touchEvent is painted
 * into it and added as a child view. A later layout at another size leaves the capture as it is,
 * while clear drops the strokes and makes a new capture. The two helpers give the view an exact
 * size and feed one horizontal stroke, so the pixel checks can name exact coordinates.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talvatia.paint.GestureGroup;
import com.talvatia.paint.Pallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerCaptureCanvasTest {

	/**
	 * EXACTLY specs force the measured size to width by height whatever the view would prefer, and
	 * layout at the origin fixes its bounds; the capture's size is checked against these numbers.
	 */
	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/**
	 * One horizontal stroke at row y from x 20 to x 180: a down, two moves and an up, all sharing
	 * the down time t, so x 60, 100 and 140 on that row lie on the line.
	 */
	private static void stroke(GestureGroup group, boolean pen, float y) {
		long t = SystemClock.uptimeMillis();
		group.touchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0), pen);
		group.touchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0), pen);
		group.touchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 180, y, 0), pen);
		group.touchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 180, y, 0), pen);
	}

	@Test
	public void strokesGoIntoTheCaptureMadeAtTheFirstLayoutUntilClearMakesANewOne() {
		GestureGroup group = new GestureGroup(RuntimeEnvironment.getApplication());
		layout(group, 200, 150);
		// The capture already exists after this first layout and takes its 200 by 150 size.
		Bitmap capture = group.getCaptureBitmap();
		assertEquals(200, capture.getWidth());
		assertEquals(150, capture.getHeight());
		Pallet pallet = new Pallet();
		pallet.setPenColor(Color.BLUE);
		group.setPallet(pallet);

		// the pen draws opaque, the brush at alpha 0x55; each stroke is a view of its own
		stroke(group, true, 20);
		stroke(group, false, 100);
		// These pixels are read straight from the capture with no draw of the view in between, so
		// the strokes must have been painted into it as their events arrived.
		assertEquals(Color.BLUE, capture.getPixel(60, 20));
		assertEquals(Color.BLUE, capture.getPixel(140, 20));
		assertEquals(0x550000FF, capture.getPixel(140, 100));
		// Row 60 lies between the strokes at rows 20 and 100, so nothing is painted there.
		assertEquals(Color.TRANSPARENT, capture.getPixel(100, 60));
		// One child per stroke, pen and brush alike.
		assertEquals(2, group.getChildCount());

		// a later layout at another size keeps the capture and what it holds
		layout(group, 400, 300);
		// Same object, not merely the same content.
		assertSame(capture, group.getCaptureBitmap());

		group.clear();
		Bitmap fresh = group.getCaptureBitmap();
		assertNotSame(capture, fresh);
		// The fresh capture keeps the first layout's 200 by 150 size, not the later 400 by 300.
		assertEquals(200, fresh.getWidth());
		assertEquals(150, fresh.getHeight());
		assertEquals(Color.TRANSPARENT, fresh.getPixel(60, 20));
		assertEquals(0, group.getChildCount());
		// A stroke after clear lands in the fresh capture, not in the old one.
		stroke(group, true, 60);
		assertEquals(Color.BLUE, fresh.getPixel(100, 60));
	}
}
