/*
 * Collects pixels into a blob one at a time: AddPoint grows the bounding rect and keeps a running
 * gray minimum, maximum and sum. The Check methods then test pixel count, rect size, fill and
 * aspect ratio, or contact with an image edge, and the Get methods derive average gray, blackness
 * and fullness. The Check and Get methods read only the state built up by AddPoint, so points are
 * added before filtering. ResetBlob returns the blob to its empty state and marks it inactive
 * until the next first point.
 */
package com.lib.image;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Vector;

/**
 * A region of points with its bounding rect and gray statistics. Right and bottom of the rect are
 * exclusive. Any failed check sets mActive to false.
 */
public class Blob {
	public int mlabel = 0;
	public boolean mActive = true;
	public Vector<Point> mptarray = new Vector<Point>();
	public Rect mrect = new Rect(0, 0, 0, 0);
	public int m_nGrayMin = 255;
	public int m_nGrayMax = 0;
	public double m_nGraySum = 0;

	public void AddPoint(Point pt, int nGray) {

		mptarray.add(pt);
		if (!mrect.contains(pt.x, pt.y)) {
			// An empty rect contains nothing, so the first point always lands here and makes a 1x1
			// rect; it also re-activates a blob cleared by ResetBlob.
			if (mptarray.size() == 1) {
				mActive = true;
				mrect.set(pt.x, pt.y, pt.x + 1, pt.y + 1);
			} else {
				// One point can stretch only one side per axis, since it cannot lie both left of
				// left and at or past right.
				if (mrect.left > pt.x) {
					mrect.left = pt.x;
				} else if (mrect.right < pt.x + 1) {
					mrect.right = pt.x + 1;
				}
				if (mrect.top > pt.y) {
					mrect.top = pt.y;
				} else if (mrect.bottom < pt.y + 1) {
					mrect.bottom = pt.y + 1;
				}
			}
		}

		// A negative gray skips the statistics, but the point is still counted, so GetGrayAverage
		// divides by all points.
		if (nGray > -1) {
			if (m_nGrayMax < nGray) {
				m_nGrayMax = nGray;
			}
			if (m_nGrayMin > nGray)
				m_nGrayMin = nGray;
			m_nGraySum += nGray;
		}

	}

	public void ResetBlob() {
		mptarray.removeAllElements();
		mrect.setEmpty();
		mlabel = 0;
		mActive = false;
		m_nGrayMin = 255;
		m_nGrayMax = 0;
		m_nGraySum = 0;
	}

	public boolean CheckSizeSmall(int nWidth, int nHeight, boolean bWidthHeight) {
		if (bWidthHeight) {
			if (mrect.width() > nWidth && mrect.height() > nHeight)
				return true;
		} else {
			if (mrect.width() > nWidth || mrect.height() > nHeight)
				return true;
		}
		mActive = false;
		return false;

	}

	/**
	 * Returns 2 when the rect lies strictly between ptmin and ptmax and the pixel count passes, 1
	 * when the rect is not below ptmax on both axes, else 0, which also deactivates. With ptmin
	 * (5,5) and ptmax (50,50), a 60x10 rect gives 1 and a 20x20 rect with enough pixels gives 2.
	 */
	public int CheckSizeMinMax(Point ptmin, Point ptmax, boolean bAnd,
			int nminpixel, short nGrayLevel) {
		int nResult = 0;
		boolean bSub = false;

		bSub = CheckSize(nminpixel);

		if (bAnd) {
			if (mrect.width() > ptmin.x && mrect.height() > ptmin.y
					&& mrect.width() < ptmax.x && mrect.height() < ptmax.y
					&& bSub) {
				nResult = 2;
			} else if (mrect.width() < ptmax.x && mrect.height() < ptmax.y)
				nResult = 0;
			else
				nResult = 1;
		} else {
			if ((mrect.width() > ptmin.x || mrect.height() > ptmin.y)
					&& (mrect.width() < ptmax.x || mrect.height() < ptmax.y)
					&& bSub)
				nResult = 2;
			else if (mrect.width() < ptmax.x && mrect.height() < ptmax.y) {
				nResult = 0;
			} else
				nResult = 1;
		}

		if (nResult == 0) {
			mActive = false;
		}
		return nResult;

	}

	public boolean CheckSize(int nminpixel) {
		if (mptarray.size() < nminpixel) {
			mActive = false;
			return false;
		}

		return true;
	}

	public boolean CheckGrayMin(short nGray) {
		if (m_nGrayMin <= nGray && CheckSize(25)) {
			return true;
		}
		return false;
	}

	public boolean CheckShape(double limitperecnt, double shaperatio) {
		int nSize = mptarray.size();
		double nFullness = GetFullness();
		double nourac;
		double a_b;
		double b_a;

		a_b = mrect.width() * 1.0 / mrect.height();
		b_a = mrect.height() * 1.0 / mrect.width();

		if (a_b > b_a) {
			nourac = b_a;
		} else {
			nourac = a_b;
		}

		// Large, dense blobs pass without the limits: 400 points, 50 percent fullness and ratio
		// 0.6 give 400*50*0.6/100 = 120, above 100.
		if (nSize * nFullness * nourac / 100.0 > 100) {
			return true;
		}

		if (nFullness < limitperecnt ||	 nourac < shaperatio) {
			mActive = false;
			return false;

		}
		return true;

	}

	public boolean IsBorderOfImage(Rect rect) {
		if (rect.left == mrect.left || rect.top == mrect.top
				|| rect.right == mrect.right || rect.bottom == mrect.bottom) {
			mActive = false;
			return true;
		}
		return false;
	}

	public double GetGrayAverage() {
		if (mptarray.size() < 1)
			return 0.0;
		return m_nGraySum * 1.0 / mptarray.size();
	}

	public int GetBlackness() {
		return (int) ((255 - GetGrayAverage()) * mptarray.size() / 10.0);
	}

	public double GetFullness() {
		// Percent of the bounding rect covered by points: 30 points in a 6x10 rect give 50.
		return mptarray.size() * 100.0 / (mrect.width() * mrect.height());

	}

	public Blob() {

	}

}
