/*
 * One test of the product settings panel, with a device whose serial is null. It waits for the
 * load task to fill all 54 images of the grid and checks each view's tag against its index. It
 * then replaces the first product with a picked gallery image and deletes it again with a long
 * press, which brings back the default drawable.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingProductTest extends AppHost.WithDevice {
	/**
	 * Gallery folder for the picked product image.
	 */
	@Rule
	public TemporaryFolder mPhone = new TemporaryFolder();

	@Test
	public void theGridShowsEachModeAndLevelAndAProductIsReplacedFromTheGalleryAndDeleted() throws Exception {
		AppHost.MediaStoreHost media = AppHost.mediaStore();
		mDevice = AppHost.startDevice();
		// a device without a serial registers as an unknown device, whose products need no activation
		mDevice.setVar("SERIAL", null);
		SettingActivity settings = SettingHost.settings(AppHost.registeredHome());
		settings.findViewById(R.id.setting_product).performClick();
		// the layout's images, which the load task replaces with the product images (the default where none is stored)
		assertEquals(54, settings.mProductList.size());
		ImageView[] views = new ImageView[54];
		Drawable[] layout = new Drawable[54];
		// Keeps the drawables that come from the layout, so the loop below can tell which views
		// the load task has replaced.
		for (int i = 0; i < 54; i++) {
			views[i] = (ImageView) settings.findViewById(settings.mProductList.get(i).getImageResourceId(settings));
			layout[i] = views[i].getDrawable();
		}
		// Waits up to 10 seconds, while the main looper runs, watching only the last view; the
		// loop after it then checks all 54.
		assertTrue(AppHost.awaitRunning(() -> views[53].getDrawable() != layout[53], 10000));
		for (int i = 0; i < 54; i++) {
			// Each view's tag equals its position in mProductList.
			assertEquals(i, views[i].getTag());
			assertTrue(String.valueOf(i), views[i].getDrawable() != layout[i] && views[i].getDrawable() instanceof BitmapDrawable);
		}

		// a tap opens the gallery; the picked image becomes the product's image
		ImageView moisture = (ImageView) settings.findViewById(R.id.skin_moisture_moisture);
		File picked = SettingHost.png(mPhone.newFolder("DCIM"), "cream.png", Color.MAGENTA, 40, 40);
		SettingHost.pick(settings, R.id.skin_moisture_moisture, media.add(picked));
		// skin_moisture_moisture is item 0 of mProductList; its file is found from the product
		// root path and the item's file name.
		File product = new File(Utils.getRecommendProductFilePath(settings.getProductRootPath(), settings.mProductList.get(0).getImageFileName(settings)));
		// The pick is stored byte for byte, and since PNG keeps exact colours the centre pixel is
		// exactly magenta.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(product.toPath()));
		Bitmap shown = ((BitmapDrawable) moisture.getDrawable()).getBitmap();
		assertEquals(Color.MAGENTA, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

		// a long press offers to delete it, which brings the default image back
		moisture.performLongClick();
		AppHost.idle();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The long-press menu has Delete as its first item.
		assertEquals(settings.getString(R.string.Delete), menu.getItems()[0].toString());
		menu.clickOnItem(0);
		assertFalse(product.exists());
		Bitmap reset = ((BitmapDrawable) moisture.getDrawable()).getBitmap();
		// The default drawable is scaled to the shown bitmap's size without filtering, and the two
		// must match pixel for pixel.
		assertTrue(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(settings.getResources(), R.drawable.setting_product), reset.getWidth(), reset.getHeight(), false).sameAs(reset));
	}
}
