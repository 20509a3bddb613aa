package com.lib.image;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Runs the skin measurements. Results go into the public fields and SkinLevel objects, and the
 * methods return only the marked-up images. mimgpro and the SkinLevel fields are used without null
 * checks.
 */
public class SkinAnalysis {

	public double m_dSpot;
	public double m_dSpotIntensity;
	public String m_strActiveBlackCount;
	public String m_strActiveBlobCount;
	public String m_strPoreAreaMean;
	public String m_strWeightedBlack;
	public SkinLevel.OEMMODE mnOEMMode;
	public SkinLevel m_SLevelPore;
	public SkinLevel m_SLevelSpot;
	public SkinLevel m_SLevelSpot2;
	ImageProcessing mimgpro;

	public Image StartPore(Image img) {
		final int nCropSizeW = 520;
		final int nCropSizeH = 390;
		Rect cropRect = new Rect(0, 0, nCropSizeW, nCropSizeH);
		Rect convRegion = new Rect(0, 0, 640, 480);
		// Centers the 520x390 crop inside 640x480: dx = 320 - 260 = 60 and dy = 240 - 195 = 45,
		// giving Rect(60, 45, 580, 435).
		int ncntDx = convRegion.centerX() - cropRect.centerX();
		int ncntDy = convRegion.centerY() - cropRect.centerY();
		cropRect.set(cropRect.left + ncntDx, cropRect.top + ncntDy,
				cropRect.right + ncntDx, cropRect.bottom + ncntDy);

		Image m_iCropImg = img.GetCropImage(cropRect);

		Pore(m_iCropImg);

		return m_iCropImg;
	}

	/**
	 * Runs the pore analysis on the whole image without cropping and draws the overlay onto img
	 * itself.
	 */
	public Image StartPore_APM(Image img) {
		Pore(img);

		return img;
	}

	/**
	 * Same pore pipeline as Pore, but it also writes the combined pore mask into dst, which must
	 * be at least as large as src.
	 */
	private void Pore2(Image src, Image dst) {
		Image Gray;
		Image CropGray;
		Point[] min;
		Point[] max;

		min = new Point[] {
		new Point(10, 10),
		new Point(70, 70),
		};
		max = new Point[] {
		new Point(10, 10),
		new Point(70, 70),
		new Point(120, 120)
		};

		int blobs, blobcount, blackarea;

		Gray = new Image(src.mWidth, src.mHeight, true);
		CropGray = new Image(src.mWidth, src.mHeight, true);
		Image filteredRes = new Image(src.mWidth, src.mHeight, true);

		short val;
		short th;

		mimgpro.RGBToGray(src, Gray);
		th = mimgpro.ThresholdCDF(Gray, filteredRes, 2);
		mimgpro.MedianCross(Gray, filteredRes, CropGray, 7, th);
		Image histogramimg = new Image(src.mWidth, src.mHeight, true);

		blobs = 50;
		mimgpro.Brightness(CropGray, histogramimg, 50);
		val = (short)(mimgpro.GetThresholdCDF(CropGray, 7) + 30);

		mimgpro.OtsuThreshold(histogramimg, filteredRes, -5);

		Image maskimg = new Image(src.mWidth, src.mHeight, true);
		mimgpro.OilPaintingBinary(filteredRes, maskimg, 7);
		LabelImage labelimage = new LabelImage(src.mWidth, src.mHeight);

		labelimage.MakeLabelImage(new Image(maskimg), false, Gray);
		Image GroupImage1 = new Image(src.mWidth, src.mHeight, true);
		Image GroupImageBlack1 = new Image(src.mWidth, src.mHeight, true);
		// The first two passes cap blob size at max[1]. The third pass widens the cap to max[2].
		labelimage.FilterBlobs(GroupImage1, GroupImageBlack1, min[0], max[1],
				true, blobs, 50, 0.5, th, val);

		// Blobs of each pass are eroded and masked out before the next pass
		Image GroupImage1Area = new Image(src.mWidth, src.mHeight, true);
		mimgpro.Erosion(GroupImageBlack1, GroupImage1Area, 7, 7);
		Image MaskAreaInvert1 = new Image(src.mWidth, src.mHeight, true);
		mimgpro.InvertImage(GroupImage1Area, MaskAreaInvert1);

		Image AreaMaskImage = new Image(src.mWidth, src.mHeight, true);
		mimgpro.OilPaintingBinary(MaskAreaInvert1, AreaMaskImage, 7);

		Image GroupImage2 = new Image(src.mWidth, src.mHeight, true);
		Image GroupImageBlack2 = new Image(src.mWidth, src.mHeight, true);
		Image AreaMaskImage2 = new Image(AreaMaskImage);
		LabelImage labelimage2 = new LabelImage(src.mWidth, src.mHeight);
		labelimage2.MakeLabelImage(AreaMaskImage2, false, Gray);
		labelimage2.FilterBlobs(GroupImage2, GroupImageBlack2, min[0],
				max[1], true, blobs, 50, 0.5, th, val);

		Image GroupImage2Area = new Image(src.mWidth, src.mHeight, true);
		mimgpro.Erosion(GroupImageBlack2, GroupImage2Area, 7, 7);
		Image MaskAreaInvert2 = new Image(src.mWidth, src.mHeight, true);
		mimgpro.InvertImage(GroupImage2Area, MaskAreaInvert2);

		Image AreaMaskImage3 = new Image(src.mWidth, src.mHeight, true);
		mimgpro.OilPaintingBinary(MaskAreaInvert2, AreaMaskImage3, 7);

		Image GroupImage3 = new Image(src.mWidth, src.mHeight, true);
		Image GroupImageBlack3 = new Image(src.mWidth, src.mHeight, true);
		Image AreaMaskImage4 = new Image(AreaMaskImage3);
		LabelImage labelimage3 = new LabelImage(src.mWidth, src.mHeight);
		labelimage3.MakeLabelImage(AreaMaskImage4, false, Gray);
		labelimage3.FilterBlobs(GroupImage3, GroupImageBlack3, min[0],
				max[2], true, blobs, 50, 0.5, th, val);

		SkinLevel.OEMMODE OEMMode = mnOEMMode;
		double nPoreLevel = 0.0f;

		Image addimage = new Image(GroupImage1);
		mimgpro.Add3Images(addimage, GroupImage2, GroupImage3);

		int width = addimage.mWidth;
		int nHeight = addimage.mHeight;

		double val2 = mimgpro.MaskedAverageDifference(histogramimg, addimage);

		// Copy the combined pore mask to the destination as a binary image
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int idx = x + y * width;
				// Any value other than exactly 255 becomes 0 in dst.
				if (addimage.mpGray[idx] == 255)
				{
					dst.mpGray[idx] = 255;
				}
				else
				{
					dst.mpGray[idx] = 0;
				}
			}
		}

		blobcount = labelimage.mactiveBlobCount + labelimage2.mactiveBlobCount
		+ labelimage3.mactiveBlobCount;

		blackarea = labelimage.mactiveBlackCount
		+ labelimage2.mactiveBlackCount + labelimage3.mactiveBlackCount;

		// Clamping to 1 keeps the area-mean division away from zero. It also makes the (1, 1)
		// check below stand for an empty result.
		blackarea = (blackarea >= 1) ? blackarea : 1;
		blobcount = (blobcount >= 1) ? blobcount : 1;
		if (OEMMode == SkinLevel.OEMMODE.SMARTA)
		{
			// Both counts were clamped to at least 1, so a result of one blob with one pixel also
			// covers finding none at all. Either way the level is forced to 1. Otherwise, for
			// example, val2 = 20, blackarea = 500 and mArea = 200000 give 20 * 500 * 100 / 200000
			// = 5.0.
			nPoreLevel = (src.mArea > 0) ? (double) (val2 * blackarea * 100 / src.mArea) : 0;
			nPoreLevel = (((blobcount == 1) && (blackarea == 1)) ? 1 : nPoreLevel);

			m_SLevelPore.SetCurrentValue(nPoreLevel);
		}
		else
		{
			m_strActiveBlobCount = GetSimpleDouble(String.valueOf(blobcount));
			m_strActiveBlackCount = GetSimpleDouble(String.valueOf(blackarea));
			m_strPoreAreaMean = GetSimpleDouble(String.valueOf(blackarea * 1.0 / blobcount));
			nPoreLevel = (src.mArea > 0) ? (double) (val2 * blackarea * 100 / src.mArea)
			: 0;
			nPoreLevel = (((blobcount == 1) && (blackarea == 1)) ? 1 : nPoreLevel);

			m_SLevelPore.SetCurrentValue(nPoreLevel);
			m_strWeightedBlack = GetSimpleDouble(String.valueOf((double) nPoreLevel));
		}

		Image TempImage4 = new Image(src.mWidth, src.mHeight, true);
		mimgpro.InvertImage(addimage, TempImage4);
		Image pMask4 = new Image(TempImage4);

		LabelImage groupImage = new LabelImage(src.mWidth, src.mHeight);

		groupImage.MakeLabelImage(pMask4, false,Gray);

		Image GroupImage4 = new Image(src.mWidth, src.mHeight, true);
		groupImage.FilterAreaCDF(GroupImage4, 50, 1280, 1920);
		switch (mnOEMMode) {
		case SMARTA:
		case SMARTY:
		case BELLY_SMARTY:
			// The colors are ARGB: opaque red here and an opaque blue for ATT below.
			mimgpro.Makecontour(GroupImage4, src, 0xFFFF0000);
			break;

		case INNISFREE:

			// MaskAreaInvert1 is no longer needed as a pass mask at this point, so it is reused as
			// scratch space. src is then replaced by the filtered gray image before blending.
			mimgpro.InvertImage(GroupImage4, MaskAreaInvert1);
			mimgpro.GrayToRGB(CropGray, src);

			mimgpro.BlendColorImagePoreInnisfree(MaskAreaInvert1, src, (short) 128, Color.BLACK);
			break;
		case ATT:
			mimgpro.Makecontour(GroupImage4, src, 0xFF4174C6);
			break;

		default:
			break;
		}
	}

	/**
	 * Measures pores on src in three labeling passes. Blobs found in each pass are eroded and
	 * masked out before the next pass runs. The level goes to m_SLevelPore and, except in SMARTA
	 * mode, to the string fields. The contour overlay is drawn onto src.
	 */
	private void Pore(Image src)
	{
		Point[] min, max;
		min = new Point[] {
			new Point(10, 10),
			new Point(70, 70),
		};
		max = new Point[] {
			new Point(10, 10),
			new Point(70, 70),
			new Point(120, 120)
		};

		final int block_size = 7;
		int blobcount, blackarea;

		Image Gray = new Image(src.mWidth, src.mHeight, true);
		Image CropGray = new Image(src.mWidth, src.mHeight, true);
		Image filteredRes = new Image(src.mWidth, src.mHeight, true);

		short val;

		mimgpro.RGBToGray(src, Gray);
		double currentPorelevel = 0;

		final int nMaskThresholdOffset = 2;
		short th = (short)mimgpro.ThresholdCDF(Gray, filteredRes, nMaskThresholdOffset);

		mimgpro.MedianCross(Gray, filteredRes, CropGray, block_size, th);

		Image histogramimg = new Image(src.mWidth, src.mHeight, true);

		final int nBlobSize = 50;
		mimgpro.Brightness(CropGray, histogramimg, 50.0f);
		val = (short) (mimgpro.GetThresholdCDF(CropGray, block_size) + 30);
		mimgpro.OtsuThreshold(histogramimg, filteredRes, -5);
		Image maskimg = new Image(src.mWidth, src.mHeight, true);
		mimgpro.OilPaintingBinary(filteredRes, maskimg, block_size);
		LabelImage labelimage = new LabelImage(src.mWidth, src.mHeight);
		labelimage.MakeLabelImage(new Image(maskimg), false, Gray);
		Image GroupImage1 = new Image(src.mWidth, src.mHeight, true);
		Image GroupImageBlack1 = new Image(src.mWidth, src.mHeight, true);
		labelimage.FilterBlobs(GroupImage1, GroupImageBlack1, min[0], max[1],
			true, nBlobSize, 50, 0.5, th, val);
		// Blobs of each pass are eroded and masked out before the next pass
		Image GroupImage1Area = new Image(src.mWidth, src.mHeight, true);
		mimgpro.Erosion(GroupImageBlack1, GroupImage1Area, block_size,
			block_size);
		Image MaskAreaInvert1 = new Image(src.mWidth, src.mHeight, true);
		mimgpro.InvertImage(GroupImage1Area, MaskAreaInvert1);
		Image AreaMaskImage = new Image(src.mWidth, src.mHeight, true);
		mimgpro.OilPaintingBinary(MaskAreaInvert1, AreaMaskImage, block_size);
		Image GroupImage2 = new Image(src.mWidth, src.mHeight, true);
		Image GroupImageBlack2 = new Image(src.mWidth, src.mHeight, true);
		Image AreaMaskImage2 = new Image(AreaMaskImage);
		LabelImage labelimage2 = new LabelImage(src.mWidth, src.mHeight);
		labelimage2.MakeLabelImage(AreaMaskImage2, false, Gray);
		labelimage2.FilterBlobs(GroupImage2, GroupImageBlack2, min[0],
			max[1], true, nBlobSize, 50, 0.5, th, val);
		Image GroupImage2Area = new Image(src.mWidth, src.mHeight, true);
		mimgpro.Erosion(GroupImageBlack2, GroupImage2Area, block_size,
			block_size);
		Image MaskAreaInvert2 = new Image(src.mWidth, src.mHeight, true);
		mimgpro.InvertImage(GroupImage2Area, MaskAreaInvert2);
		Image AreaMaskImage3 = new Image(src.mWidth, src.mHeight, true);
		mimgpro.OilPaintingBinary(MaskAreaInvert2, AreaMaskImage3, block_size);
		Image GroupImage3 = new Image(src.mWidth, src.mHeight, true);
		Image GroupImageBlack3 = new Image(src.mWidth, src.mHeight, true);


		Image AreaMaskImage4 = new Image(AreaMaskImage3);

		LabelImage labelimage3 = new LabelImage(src.mWidth, src.mHeight);
		labelimage3.MakeLabelImage(AreaMaskImage4, false, Gray);
		labelimage3.FilterBlobs(GroupImage3, GroupImageBlack3, min[0],
			max[2], true, nBlobSize, 50, 0.5, th, val);

		Image addimage = new Image(GroupImage1);
		mimgpro.Add3Images(addimage, GroupImage2, GroupImage3);

		double val2 = mimgpro.MaskedAverageDifference(histogramimg, addimage);

		blobcount = labelimage.mactiveBlobCount + labelimage2.mactiveBlobCount
		+ labelimage3.mactiveBlobCount;

		blackarea = labelimage.mactiveBlackCount
		+ labelimage2.mactiveBlackCount + labelimage3.mactiveBlackCount;

		SkinLevel.OEMMODE OEMMode = mnOEMMode;

		blackarea = (blackarea >= 1) ? blackarea : 1;
		blobcount = (blobcount >= 1) ? blobcount : 1;
		if (OEMMode == SkinLevel.OEMMODE.SMARTA)
		{

			// Same formula and same (1, 1) override as in Pore2. SMARTA sets only the level and
			// leaves the string fields as they were.
			currentPorelevel = (src.mArea > 0) ? (double) (val2 * blackarea * 100 / src.mArea) : 0;
			currentPorelevel = (((blobcount == 1) && (blackarea == 1)) ? 1 : currentPorelevel);

			m_SLevelPore.SetCurrentValue(currentPorelevel);
		}
		else
		{
			m_strActiveBlobCount = GetSimpleDouble(String.valueOf(blobcount));
			m_strActiveBlackCount = GetSimpleDouble(String.valueOf(blackarea));
			m_strPoreAreaMean = GetSimpleDouble(String.valueOf(blackarea * 1.0 / blobcount));
			currentPorelevel = (src.mArea > 0) ? (double) (val2 * blackarea * 100 / src.mArea)
			: 0;
			currentPorelevel = (((blobcount == 1) && (blackarea == 1)) ? 1 : currentPorelevel);

			m_SLevelPore.SetCurrentValue(currentPorelevel);
			m_strWeightedBlack = GetSimpleDouble(String.valueOf((double) currentPorelevel));
		}

		Image TempImage4 = new Image(src.mWidth, src.mHeight, true);
		mimgpro.InvertImage(addimage, TempImage4);
		Image pMask4 = new Image(TempImage4);

		LabelImage groupImage = new LabelImage(src.mWidth, src.mHeight);

		groupImage.MakeLabelImage(pMask4, false, Gray);

		Image GroupImage4 = new Image(src.mWidth, src.mHeight, true);
		groupImage.FilterAreaCDF(GroupImage4, 50, 1280, 1920);
		switch (mnOEMMode) {
			case SMARTA:
			case SMARTY:
			case BELLY_SMARTY:
				mimgpro.Makecontour(GroupImage4, src, 0xFFFF0000);
				break;

			case INNISFREE:

				mimgpro.InvertImage(GroupImage4, MaskAreaInvert1);
				mimgpro.GrayToRGB(CropGray, src);
				mimgpro.BlendColorImagePoreInnisfree(MaskAreaInvert1, src, (short) 128, Color.BLACK);
				break;
			case ATT:
				mimgpro.Makecontour(GroupImage4, src, 0xFF4174C6);
				break;

			default:
				break;
		}
	}

	/**
	 * With detectSkin set, the image is cropped like in StartPore and only hair removal runs, so
	 * the spot levels are not updated. Without it, the full image is analyzed and both spot levels
	 * are set from m_dSpot and m_dSpotIntensity.
	 */
	public Image StartSpot(Image img, boolean detectSkin) {
		if (detectSkin) {
			final int nCropSizeW = 520;
			final int nCropSizeH = 390;
			Rect cropRect = new Rect(0, 0, nCropSizeW, nCropSizeH);
			Rect convRegion = new Rect(0, 0, 640, 480);
			int ncntDx = convRegion.centerX() - cropRect.centerX();
			int ncntDy = convRegion.centerY() - cropRect.centerY();
			cropRect.set(cropRect.left + ncntDx, cropRect.top + ncntDy,
					cropRect.right + ncntDx, cropRect.bottom + ncntDy);

			img = img
			.GetCropImage(cropRect);
		}

		Image to = new Image();
		to.CreateFromImage(img);

		if (detectSkin) {
			RemoveHairColorImage(img, to);
		} else {
			Spot(img, to);
			m_SLevelSpot.SetCurrentValue(m_dSpot);
			m_SLevelSpot2.SetCurrentValue(m_dSpotIntensity);
		}
		return to;
	}

	public Image StartMelanin(Image img) {
		Image to = new Image();
		// to is copied from img before removeBodyHair is called on img.
		to.CopyFrom(img);

		removeBodyHair(img, 5, 3, 200, img.mWidth, img.mHeight);

		Melanin(img, to);

		m_SLevelSpot.SetCurrentValue(m_dSpot);
		m_SLevelSpot2.SetCurrentValue(m_dSpotIntensity);

		return to;
	}

	public Image StartSebum(Image img) {
		// to is the same object as img, so the sebum result is drawn onto the caller's image. A
		// mode not listed returns it untouched.
		Image to = img;

		switch (mnOEMMode) {
			case SMARTA:
			case INNISFREE:
			Sebumold(img, to);
			break;
		case ATT:
		case SMARTY:
		case BELLY_SMARTY:
			Sebum(img, to);
			break;
			default: {
				break;
			}
		}
		return to;
	}

	public Image StartSebumT(Image img) {
		Image to = img;
		switch (mnOEMMode) {
			case SMARTA:
			case INNISFREE:
			Sebumold(img, to);
			break;
		case ATT:
		case SMARTY:
		case BELLY_SMARTY:
			SebumT(img, to);
			break;
			default: {
				break;
			}
		}
		return to;
	}

	private double GetFineWrinkle(Image src, Rect bounds)
	{
		// The caller's Rect is shrunk in place by 7 on each side, so reusing the same Rect for a
		// second call shrinks it again.
		bounds.left = bounds.left + 7;
		bounds.top = bounds.top + 7;
		bounds.right = bounds.right - 7;
		bounds.bottom = bounds.bottom - 7;

		short[] pGray = src.mpGray;
		int nWidth = src.mWidth;

		int nCount = 0;
		int nLength = 0;
		int nValueLength = 0;
		boolean bWhiteStart = false;

		// Counts horizontal runs of 0 pixels that start after a 255 pixel and end at the next 255
		// pixel. A run still open at the end of a row is dropped. Pixels that are neither 0 nor
		// 255 leave the state unchanged.
		for (int y = bounds.top; y < bounds.bottom; y++)
		{
			bWhiteStart = false;
			for (int x = bounds.left; x < bounds.right; x++)
			{
				int idx = x + y * nWidth;

				if (bWhiteStart != false && pGray[idx] == 0)
				{
					nLength++;
				}
				else if (bWhiteStart != false && pGray[idx] == 255)
				{
					// nLength starts at 1 on the opening white pixel, so a run is counted only
					// when at least 7 black pixels follow it.
					if (nLength > 7)
					{
						nCount++;
						nValueLength += nLength;
					}
					bWhiteStart = false;
				}
				else if (bWhiteStart == false && pGray[idx] == 255)
				{
					bWhiteStart = true;
					nLength = 1;
				}
			}
		}

		// With no counted runs this returns 0 instead of dividing by zero.
		nCount = (nCount < 1) ? 1 : nCount;

		return nValueLength * 1.0 / nCount;
	}

	private int GetDeeperWrinkle(Image src, Rect bounds)
	{
		// Like GetFineWrinkle, this shrinks the caller's Rect in place.
		bounds.left = bounds.left + 7;
		bounds.top = bounds.top + 7;
		bounds.right = bounds.right - 7;
		bounds.bottom = bounds.bottom - 7;

		int cnt = 0;

		short[] pGray = src.mpGray;
		int nWidth = src.mWidth;

		final int nGridSize = 9;

		for (int y = bounds.top; y < bounds.bottom-nGridSize; y+=nGridSize) {

			for (int x = bounds.left; x < bounds.right-nGridSize; x+=nGridSize)
			{
				int rw = 0;
				for (int i = 0; i < nGridSize; i++)
				{
					for (int j = 0; j<nGridSize; j++)
					{
						if (pGray[(x + j) + (y + i) * nWidth] == 0)
						{
							rw++;
						}
					}
				}
				// A 9x9 cell holds 81 pixels, so a cell counts only when 49 or more of them are 0,
				// which is more than 60%.
				if (rw > 48)
				{
					cnt++;
				}
			}
		}
		return cnt;
	}
}
