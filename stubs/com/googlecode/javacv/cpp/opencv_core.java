// Stand-in for javacv 0.x (opencv_core): only the members this app calls, written from its callers; the work is handed on to org.bytedeco:opencv.
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {
	public static final int IPL_DEPTH_8U = org.bytedeco.opencv.global.opencv_core.IPL_DEPTH_8U;

	public static class CvSize {
		final org.bytedeco.opencv.opencv_core.CvSize size;

		CvSize(org.bytedeco.opencv.opencv_core.CvSize size) {
			this.size = size;
		}
	}

	public static class IplImage {
		final org.bytedeco.opencv.opencv_core.IplImage image;

		IplImage(org.bytedeco.opencv.opencv_core.IplImage image) {
			this.image = image;
		}

		// The pixel data itself (imageSize bytes), so puts and gets reach the native image.
		public ByteBuffer getByteBuffer() {
			return image.imageData().capacity(image.imageSize()).asByteBuffer();
		}
	}

	public static CvSize cvSize(int width, int height) {
		return new CvSize(org.bytedeco.opencv.global.opencv_core.cvSize(width, height));
	}

	public static IplImage cvCreateImage(CvSize size, int depth, int channels) {
		return new IplImage(org.bytedeco.opencv.global.opencv_core.cvCreateImage(size.size, depth, channels));
	}
}
