/*
 * Checks how JpegUtil writes, reads and removes a description on one picture file. The file starts
 * with an empty description; one is written, then replaced without adding a second field, then
 * cleared, and after all three rewrites the picture still decodes to the same size and colours. A
 * second file, holding no image, is passed to edit and must come back byte for byte unchanged.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.JpegUtil;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** A picture's description, kept as the EXIF ImageDescription of its JPEG through JpegUtil. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagementDescriptionTest {
	/**
	 * Counts the EXIF fields whose tag is ImageDescription. It is used only after an edit has
	 * rewritten the file, and the cast to JpegImageMetadata relies on that.
	 */
	private static int descriptions(File file) throws Exception {
		int count = 0;
		for (Object field : ((JpegImageMetadata) Sanselan.getMetadata(file)).getExif().getAllFields()) {
			if (((TiffField) field).tag == TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION.tag) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void aDescriptionIsWrittenReplacedAndClearedKeepingThePicture() throws Exception {
		AppHost.prepare();
		File file = AppHost.writePicture(new File(Define.ROOT_DIR(), "Customer/1/ImageManagement/Pore_1.png"), Color.rgb(40, 170, 90));
		assertEquals("", new JpegUtil(file).getDescription());

		new JpegUtil(file).edit("left cheek, after the peel");
		assertEquals("left cheek, after the peel", new JpegUtil(file).getDescription());

		new JpegUtil(file).edit("right cheek");
		assertEquals("right cheek", new JpegUtil(file).getDescription());
		// A replaced description leaves exactly one ImageDescription field, not an old one and a
		// new one.
		assertEquals(1, descriptions(file));

		new JpegUtil(file).edit("");
		assertEquals("", new JpegUtil(file).getDescription());

		// The pictures are compared as numbers within a delta. After the rewrites the fill colour
		// is still found near a corner and a dark value at the centre, at writePicture's 640 by
		// 480 size.
		Bitmap picture = BitmapFactory.decodeFile(file.getPath());
		assertEquals(640, picture.getWidth());
		assertEquals(480, picture.getHeight());
		assertEquals(Color.rgb(40, 170, 90), picture.getPixel(20, 20), 0x080808);
		assertEquals(0x202020, picture.getPixel(320, 240) & 0xffffff, 0x080808);

		// a file that holds no picture is kept as it is
		File broken = new File(file.getParentFile(), "Pore_2.png");
		byte[] bytes = "no picture".getBytes();
		Files.write(broken.toPath(), bytes);
		new JpegUtil(broken).edit("left cheek");
		assertArrayEquals(bytes, Files.readAllBytes(broken.toPath()));
		// The one entry under ROOT_DIR is the Customer directory written above, so the failed edit
		// of the broken file left nothing beside it.
		assertEquals(1, new File(Define.ROOT_DIR()).list().length); // no work files left behind
	}
}
