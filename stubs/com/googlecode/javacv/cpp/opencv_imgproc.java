// Stand-in for javacv 0.x (opencv_imgproc): only the members this app calls, written from its callers; the work is handed on to org.bytedeco:opencv.
package com.googlecode.javacv.cpp;

public class opencv_imgproc {
	public static final int CV_GAUSSIAN = org.bytedeco.opencv.global.opencv_imgproc.CV_GAUSSIAN;
	public static final int CV_MEDIAN = org.bytedeco.opencv.global.opencv_imgproc.CV_MEDIAN;
	public static final int CV_GRAY2RGBA = org.bytedeco.opencv.global.opencv_imgproc.CV_GRAY2RGBA;

	public static void cvCvtColor(opencv_core.IplImage src, opencv_core.IplImage dst, int code) {
		org.bytedeco.opencv.global.opencv_imgproc.cvCvtColor(src.image, dst.image, code);
	}

	// The 4-argument form is the C API's cvSmooth with size2 0 and both sigmas 0.
	public static void cvSmooth(opencv_core.IplImage src, opencv_core.IplImage dst, int smoothtype, int size1) {
		org.bytedeco.opencv.global.opencv_imgproc.cvSmooth(src.image, dst.image, smoothtype, size1, 0, 0, 0);
	}

	public static void cvCanny(opencv_core.IplImage src, opencv_core.IplImage dst, double threshold1, double threshold2, int apertureSize) {
		org.bytedeco.opencv.global.opencv_imgproc.cvCanny(src.image, dst.image, threshold1, threshold2, apertureSize);
	}
}
