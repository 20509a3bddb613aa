/*
 * Holds one image as a flat row-major pixel array indexed y*mWidth+x, either packed ARGB ints in
 * mpRGB or gray values in mpGray, chosen by mIsGray. The creation and copy methods allocate only
 * the array for the chosen mode, so the pixel loops check mIsGray before touching an array.
 * SetHSIFast and MirrorImage edit the RGB pixels in place, GetCropImage builds a new image from a
 * sub-rectangle, and the static helpers pack and unpack channels or write a Bitmap to a file.
 */
package com.lib.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Image {

	public int mWidth;
	public int mHeight;

	public int mArea;
	public boolean mIsGray;

	public int[] mpRGB;
	public short[] mpGray;

	public float MIN3(float a, float b, float c) {
		return (a < b ? (a < c ? a : c) : (b < c ? b : c));
	}

	/**
	 * Clamps to 0..255 and then truncates, so 255.9 gives 255, 12.7 gives 12 and -3 gives 0.
	 */
	public short MINMAX(double v) {
		v = v < 0 ? 0 : v;
		v = v > 255 ? 255 : v;

		return (short) v;
	}

	public Image() {
		ResetImage();
	}

	public Image(int width, int height, boolean isGray) {
		ResetImage();
		CreateImage(width, height, isGray);
	}

	public Image(Image srcimage) {
		ResetImage();
		CopyFrom(srcimage);
	}

	public void ResetImage() {
		mWidth = 0;
		mHeight = 0;
		mArea = mWidth * mHeight;
		mIsGray = true;
		mpRGB = null;
		mpGray = null;
	}

	public void CreateImage(int width, int height, boolean isGray) {
		mWidth = width;
		mHeight = height;
		mArea = mWidth * mHeight;
		mIsGray = isGray;

		if (isGray)
			mpGray = new short[mArea];
		else
			mpRGB = new int[mArea];
	}

	public void CreateMelaninImage() {
		mWidth = 9;
		mHeight = 1;
		mArea = mWidth * mHeight;
		mIsGray = false;
		mpRGB = new int[mArea];

		mpRGB[0] = -2435631;
		mpRGB[1] = -4078924;
		mpRGB[2] = -4410207;
		mpRGB[3] = -4408207;
		mpRGB[4] = -2776952;
		mpRGB[5] = -6459559;
		mpRGB[6] = -8825278;
		mpRGB[7] = -11651810;
		mpRGB[8] = -13098741;
	}

	public void CreateHemoglobinImage() {
		mWidth = 7;
		mHeight = 1;
		mArea = mWidth * mHeight;
		mIsGray = false;
		mpRGB = new int[mArea];

		mpRGB[0] = -2435631;
		mpRGB[1] = -4410207;
		mpRGB[2] = -2776952;
		mpRGB[3] = -6723510;
		mpRGB[4] = -7438961;
		mpRGB[5] = -318033;
		mpRGB[6] = -65536;

	}

	/**
	 * Takes size and mode from the source but not its pixels; the new array starts as all zeros.
	 */
	public void CreateFromImage(Image srcimage) {
		mWidth = srcimage.mWidth;
		mHeight = srcimage.mHeight;
		mArea = mWidth * mHeight;
		mIsGray = srcimage.mIsGray;

		if (mIsGray) {
			mpGray = new short[mArea];
		} else {
			mpRGB = new int[mArea];
		}
	}

	public void CopyFrom(Image srcimage) {
		mWidth = srcimage.mWidth;
		mHeight = srcimage.mHeight;
		mArea = mWidth * mHeight;
		mIsGray = srcimage.mIsGray;

		if (mIsGray) {
			mpGray = new short[mArea];
			System.arraycopy(srcimage.mpGray, 0, mpGray, 0, srcimage.mpGray.length);
		} else {
			mpRGB = new int[mArea];
			System.arraycopy(srcimage.mpRGB, 0, mpRGB, 0, srcimage.mpRGB.length);
		}
	}

	public Image GetCropImage(Rect cropRect) {
		Rect imgRect = new Rect(0, 0, mWidth, mHeight);

		// A rect that runs past the right or bottom edge returns this image itself, not a copy, so
		// writes to the result change this image.
		if (cropRect.bottom > mHeight || cropRect.right > mWidth || cropRect == imgRect)
			return this;
		Image cropImage = new Image();
		cropImage.CreateImage(cropRect.width(), cropRect.height(), mIsGray);

		int ROIwidth = cropRect.width();
		if (mIsGray) {
			for (int y = 0; y < cropRect.height(); y++) {
				// Copies one row per pass: with mWidth 100 and a crop at left 10, top 20, width
				// 30, row 0 takes 30 pixels from index 2010 into index 0.
				System.arraycopy(mpGray, (cropRect.top + y) * mWidth + cropRect.left, cropImage.mpGray, y * ROIwidth, ROIwidth);
			}
		}

		else {
			for (int y = 0; y < cropRect.height(); y++) {
				System.arraycopy(mpRGB, (cropRect.top + y) * mWidth + cropRect.left, cropImage.mpRGB, y * ROIwidth, ROIwidth);
			}
		}

		return cropImage;
	}

	/**
	 * Converts each RGB pixel to hue, saturation and intensity, scales each, and converts back.
	 * Hue grows by H/360 of itself, saturation and intensity by S/100 and I/100 of themselves, so
	 * I = 50 makes intensity 1.5 times larger and I = -100 makes it zero. Gray images and
	 * out-of-range arguments leave the pixels unchanged.
	 */
	public void SetHSIFast(int Hvalue, int Svalue, int Ivalue) {
		if (mIsGray)
			return;

		int H = Hvalue;
		int S = Svalue;

		int I = Ivalue;

		if (H < -360 || H > 360 || S < -100 || S > 100 || I < -100 || I > 100)
			return;

		float R_double, G_double, B_double;
		float localH, localS, localI;

		float r, g, b;

		for (int i = 0; i < mArea; i++) {

			// Channels become fractions 0..1; the source alpha is dropped.
			R_double = (float) (((mpRGB[i] >> 16) & 0xFF) / 255.0);
			G_double = (float) (((mpRGB[i] >> 8) & 0xFF) / 255.0);
			B_double = (float) ((mpRGB[i] & 0xFF) / 255.0);

			float Min_v = MIN3(R_double, G_double, B_double);

			// With R, G and B equal the hue formula's denominator is zero, so gray pixels take hue
			// 0 and saturation 0 here.
			if (R_double == G_double && G_double == B_double) {
				localH = 0;
				localS = 0;
				localI = R_double;
			} else {
				localI = (R_double + G_double + B_double) / 3f;
				localS = 1f - 3f / (R_double + G_double + B_double) * Min_v;
				float temp_h = (float) ((R_double - G_double * 0.5 - B_double * 0.5)
						/ Math.sqrt((R_double - G_double) * (R_double - G_double)
								+ (R_double - B_double) * (G_double - B_double)));

				// Clamped because acos accepts only -1..1 and rounding can push the ratio past it;
				// 57.29577951 converts radians to degrees.
				if (temp_h >= 1.0f)
					localH = 0f;
				else if (temp_h <= -1.0)
					localH = 180f;
				else
					localH = (float) ((float) Math.acos(temp_h) * 57.29577951);

				// acos yields only 0..180 degrees, so a hue with blue above green is mirrored to
				// 360 minus that angle.
				if (B_double > G_double)
					localH = 360 - localH;

				if (localH < 0)
					localH += 360;
			}

			localH = localH + H / 360f * localH;
			localS = localS + S / 100f * localS;
			localI = localI + I / 100f * localI;

			// Zero intensity writes 0, which is black with alpha 0, not opaque black.
			if (localI == 0)
				mpRGB[i] = 0;
			else if (localS == 0) {
				short temp = MINMAX(localI * 255f);
				mpRGB[i] = 0xFF000000 | ((temp << 16) | (temp << 8) | temp);

			} else {
				localI *= 3f;

				if (localH <= 120f) {
					float temp1 = (float) ((1.0 - localS) / 3.0);
					float temp2 = (float) ((localS * Math.cos((float) (localH * 0.017453293))
							/ Math.cos((float) ((60.0 - localH) * 0.017453293)) + 1.0) / 3.0);
					float temp3 = (float) (1.0 - temp2 - temp1);

					b = temp1 * localI;
					r = temp2 * localI;
					g = temp3 * localI;
				} else if (localH > 120f && localH <= 240f) {
					localH -= 120f;
					float temp1 = (1f - localS) / 3f;
					float temp2 = (float) ((localS * Math.cos((float) (localH * 0.017453293))
							/ Math.cos((float) ((60.0 - localH) * 0.017453293)) + 1.0) / 3.0);
					float temp3 = 1f - temp1 - temp2;

					r = temp1 * localI;
					g = temp2 * localI;
					b = temp3 * localI;
				} else {
					localH -= 240f;
					float temp2 = (1f - localS) / 3f;
					float temp1 = (float) ((localS * Math.cos((float) (localH * 0.017453293))
							/ Math.cos((float) ((60.0 - localH) * 0.017453293)) + 1.0) / 3.0);
					float temp3 = 1f - temp2 - temp1;

					g = temp2 * localI;
					b = temp1 * localI;
					r = temp3 * localI;
				}

				mpRGB[i] = 0xFF000000
						| (((MINMAX(r * 255f)) << 16) | ((MINMAX(g * 255f)) << 8) | (MINMAX(b * 255f)));
			}

		}
	}

	public void GetImgRect(Rect imgRect) {
		imgRect.left = 0;
		imgRect.top = 0;
		imgRect.right = mWidth;
		imgRect.bottom = mHeight;
	}

	/**
	 * The format follows the path's ending: png gives PNG and anything else JPEG. The stream opens
	 * before the try, so the finally closes it once it exists, including when compress throws.
	 */
	public static void saveImage(Bitmap bitmap, int quality, String outFilePath) throws IOException {
		OutputStream output = new FileOutputStream(outFilePath);

		try {
			Bitmap.CompressFormat comformat = Bitmap.CompressFormat.JPEG;

			String fLowerPath = outFilePath.toLowerCase();
			if (fLowerPath.endsWith("jpg") || fLowerPath.endsWith("jpeg")) {
				comformat = Bitmap.CompressFormat.JPEG;
			} else if (fLowerPath.endsWith("png")) {
				comformat = Bitmap.CompressFormat.PNG;
			}
			bitmap.compress(comformat, quality, output);
		} finally {
			output.close();
		}
	}

	public void MirrorImage() {
		if (mIsGray)
			return;
		int[] srccpy = new int[mArea];
		// The copy keeps the unflipped pixels, since writing in place would overwrite pixels not
		// yet read; with width 4, x 0 takes x 3 and x 3 takes x 0.
		System.arraycopy(mpRGB, 0, srccpy, 0, mpRGB.length);

		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				mpRGB[y * mWidth + x] = srccpy[(mWidth - 1 - x) + mWidth * y];
			}
		}
	}

	public static int GetBValue(int rgb) {
		return (int) (rgb & 0xFF);
	}

	public static int GetGValue(int rgb) {
		return (int) ((rgb >> 8) & 0xFF);
	}

	public static int GetRGBValue(int r, int g, int b) {
		return (int) (0xFF000000 | ((r << 16) | (g << 8) | b));
	}

	public static int GetRValue(int rgb) {
		return (int) ((rgb >> 16) & 0xFF);
	}
}
