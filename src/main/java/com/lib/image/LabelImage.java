package com.lib.image;

import android.graphics.Point;

import java.util.Arrays;
import java.util.Vector;

/**
 * Labels the 4-connected regions of a binary mask into Blobs and paints the blobs that pass the
 * Blob checks into gray output images as 255 on 0. mactiveBlobCount and mactiveBlackCount hold
 * the number of blobs painted by the last filter call and their pixels.
 */
public class LabelImage {
	public int mactiveBlobCount = 0;
	public int mactiveBlackCount = 0;

	private int mWidth;
	private int mHeight;
	private int[] mLabel;
	private Vector<Blob> mBlobs = new Vector<Blob>();

	public LabelImage(int w, int h) {
		mWidth = w;
		mHeight = h;
		mLabel = new int[w * h];
	}

	/**
	 * Gives every region of mask pixels that are 255 (bWhite) or 0 (!bWhite) its own label, from
	 * 1 up, and one Blob holding its points and the gray levels of gray at those points.
	 */
	public void MakeLabelImage(Image mask, boolean bWhite, Image gray) {
		short nFore = (short) (bWhite ? 255 : 0);
		int[] stack = new int[mWidth * mHeight];

		mBlobs.removeAllElements();
		Arrays.fill(mLabel, 0);
		for (int start = 0; start < mWidth * mHeight; start++) {
			if (mLabel[start] != 0 || mask.mpGray[start] != nFore)
				continue;

			Blob blob = new Blob();
			blob.mlabel = mBlobs.size() + 1;
			mBlobs.add(blob);

			// Flood fill from start; each pixel is labelled when pushed, so it is added once.
			int nTop = 0;
			stack[nTop++] = start;
			mLabel[start] = blob.mlabel;
			while (nTop > 0) {
				int nPos = stack[--nTop];
				int x = nPos % mWidth;
				int y = nPos / mWidth;
				blob.AddPoint(new Point(x, y), gray.mpGray[nPos]);

				if (x > 0 && mLabel[nPos - 1] == 0 && mask.mpGray[nPos - 1] == nFore) {
					mLabel[nPos - 1] = blob.mlabel;
					stack[nTop++] = nPos - 1;
				}
				if (x < mWidth - 1 && mLabel[nPos + 1] == 0 && mask.mpGray[nPos + 1] == nFore) {
					mLabel[nPos + 1] = blob.mlabel;
					stack[nTop++] = nPos + 1;
				}
				if (y > 0 && mLabel[nPos - mWidth] == 0 && mask.mpGray[nPos - mWidth] == nFore) {
					mLabel[nPos - mWidth] = blob.mlabel;
					stack[nTop++] = nPos - mWidth;
				}
				if (y < mHeight - 1 && mLabel[nPos + mWidth] == 0 && mask.mpGray[nPos + mWidth] == nFore) {
					mLabel[nPos + mWidth] = blob.mlabel;
					stack[nTop++] = nPos + mWidth;
				}
			}
		}
	}

	/**
	 * A blob is kept when its size lies between ptmin and ptmax with at least nminpixel points
	 * (Blob.CheckSizeMinMax), its fullness and aspect pass CheckShape(nFullness, shaperatio) and
	 * its darkest gray is at most nGrayMin (CheckGrayMin). Kept blobs go to out. Blobs too large
	 * for ptmax go to outBlack, so that a caller can erode them and label them again.
	 */
	public void FilterBlobs(Image out, Image outBlack, Point ptmin, Point ptmax, boolean bAnd,
			int nminpixel, int nFullness, double shaperatio, short nGrayLevel, short nGrayMin) {
		mactiveBlobCount = 0;
		mactiveBlackCount = 0;
		for (Blob blob : mBlobs) {
			int nSize = blob.CheckSizeMinMax(ptmin, ptmax, bAnd, nminpixel, nGrayLevel);
			if (nSize == 2 && blob.CheckShape(nFullness, shaperatio) && blob.CheckGrayMin(nGrayMin)) {
				Paint(blob, out);
				mactiveBlobCount++;
				mactiveBlackCount += blob.mptarray.size();
			} else {
				blob.mActive = false;
				if (nSize == 1)
					Paint(blob, outBlack);
			}
		}
	}

	/**
	 * Keeps the blobs of at least nminpixel points that are less than nMaxWidth wide and less
	 * than nMaxHeight high, and paints them into out.
	 */
	public void FilterAreaCDF(Image out, int nminpixel, int nMaxWidth, int nMaxHeight) {
		mactiveBlobCount = 0;
		mactiveBlackCount = 0;
		for (Blob blob : mBlobs) {
			if (blob.CheckSize(nminpixel) && blob.mrect.width() < nMaxWidth && blob.mrect.height() < nMaxHeight) {
				Paint(blob, out);
				mactiveBlobCount++;
				mactiveBlackCount += blob.mptarray.size();
			} else {
				blob.mActive = false;
			}
		}
	}

	private void Paint(Blob blob, Image img) {
		for (Point pt : blob.mptarray)
			img.mpGray[pt.x + pt.y * mWidth] = 255;
	}
}
