package com.lib.image;
import android.graphics.Rect;

public class SkinAnalysis {
	class CLabelInfo {
		int size;
		int[] pointX;
		int[] pointY;

		CLabelInfo() {
			size = 0;
			pointX = null;
			pointY = null;
		}
	}

	/**
	 * At 1.0 these scale factors leave the melanin sample unchanged.
	 */
	private float m_fTS = 1.0f;
	private float m_fTR = 1.0f;
	private float m_fTG = 1.0f;
	private float m_fTB = 1.0f;

	public String m_strWwY;

	public String m_strWtX = "";
	public String m_strWtY;

	public String m_strWstdY = "";
	public String m_strWstdX = "";

	public String m_strWcY;

	public String m_strWwXYSum;

	/**
	 * Returns the mode ordinal of the enabled category with the lowest level, capped at 2; if no
	 * enabled category reaches 2, it returns 2 itself, not an ordinal.
	 */
	public int GetManagementMode() {
		int MinLevel = 2;
		int Temp = 0;
		int Temp2 = 0;
		Temp = m_SLevelRL2.GetSumLevel(m_SLevelRL2, m_SLevelWPowder);
		if (Temp < MinLevel && m_SLevelRL2.mbEnable == true) {
			MinLevel = Temp;
		}
		Temp2 = m_SLevelSpot.GetSumLevel(m_SLevelSpot, m_SLevelSpot2);
		if (Temp2 < MinLevel && m_SLevelSpot.mbEnable == true) {
			MinLevel = Temp2;
		}

		if (m_SLevelPore.GetStandardLevel() < MinLevel
				&& m_SLevelPore.mbEnable == true) {
			MinLevel = m_SLevelPore.GetStandardLevel();
		}
		// Moisture counts as present when mCurValue > 0; mbEnable is not checked here.
		if (m_SLevelMoisture.GetStandardLevel() < MinLevel
				&& m_SLevelMoisture.mCurValue > 0) {
			MinLevel = m_SLevelMoisture.GetStandardLevel();
		}
		if (m_SLevelSebum.GetStandardLevel() < MinLevel
				&& m_SLevelSebum.mbEnable == true) {
			MinLevel = m_SLevelSebum.GetStandardLevel();
		}

		// Ties resolve in this order: RL2, Spot, Pore, Moisture, Sebum.
		if (Temp == MinLevel && m_SLevelRL2.mbEnable == true) {
			return m_SLevelRL2.mnMode.ordinal();
		} else if (Temp2 == MinLevel && m_SLevelSpot.mbEnable == true) {
			return m_SLevelSpot.mnMode.ordinal();
		} else if (m_SLevelPore.GetStandardLevel() == MinLevel
				&& m_SLevelPore.mbEnable == true) {
			return m_SLevelPore.mnMode.ordinal();
		} else if (m_SLevelMoisture.GetStandardLevel() == MinLevel
				&& m_SLevelMoisture.mCurValue > 0) {
			return m_SLevelMoisture.mnMode.ordinal();
		} else if (m_SLevelSebum.GetStandardLevel() == MinLevel
				&& m_SLevelSebum.mbEnable == true) {
			return m_SLevelSebum.mnMode.ordinal();
		}
		return MinLevel;

	}

	// Returns the index of the melanin reference colour with the largest projection
	private int MatchMelaninColor(int X) {
		float[] fColor = new float[6];
		float fAngle = 0, fMaxAngle = 0;
		int nIndex = 0;
		fColor[0] = Image.GetRValue(X) * m_fTS * m_fTR;
		fColor[1] = Image.GetGValue(X) * m_fTS * m_fTG;
		fColor[2] = Image.GetBValue(X) * m_fTS * m_fTB;
		fColor[3] = Image.GetRValue(mpMelaninImage.mpRGB[0]);
		fColor[4] = Image.GetGValue(mpMelaninImage.mpRGB[0]);
		fColor[5] = Image.GetBValue(mpMelaninImage.mpRGB[0]);

		fMaxAngle = mimgpro.Projection(fColor);
		// Reference colours are row 0 of the reference image, one per column. Each step projects
		// the sample onto the reference direction: dot product over the reference length.
		for (int k = 1; k < mpMelaninImage.mWidth; k++) {
			fColor[3] = Image.GetRValue(mpMelaninImage.mpRGB[k]);
			fColor[4] = Image.GetGValue(mpMelaninImage.mpRGB[k]);
			fColor[5] = Image.GetBValue(mpMelaninImage.mpRGB[k]);

			float top = fColor[0] * fColor[3] + fColor[1] * fColor[4]
					+ fColor[2] * fColor[5];
			float bottom2 = fColor[3] * fColor[3] + fColor[4] * fColor[4]
					+ fColor[5] * fColor[5];
			// A black reference gives 0/0 = NaN, which never wins, or a positive top over 0, which
			// gives Infinity and always wins.
			fAngle = (float) (top / Math.sqrt(bottom2));

			// A strict comparison keeps the earliest index on ties.
			if (fMaxAngle < fAngle) {
				fMaxAngle = fAngle;
				nIndex = k;
			}
		}
		return nIndex;
	}

	// Returns the index of the hemoglobin reference colour with the largest projection
	private int MatchHemoglobinColor(int X) {
		float[] fColor = new float[6];
		float fAngle = 0, fMaxAngle = 0;
		int nIndex = 0;

		// Unlike the melanin match, the sample is not scaled by the m_fT factors.
		fColor[0] = Image.GetRValue(X);
		fColor[1] = Image.GetGValue(X);
		fColor[2] = Image.GetBValue(X);
		fColor[3] = Image.GetRValue(mpHemoglobinImage.mpRGB[0]);
		fColor[4] = Image.GetGValue(mpHemoglobinImage.mpRGB[0]);
		fColor[5] = Image.GetBValue(mpHemoglobinImage.mpRGB[0]);

		fMaxAngle = mimgpro.Projection(fColor);
		for (int k = 1; k < mpHemoglobinImage.mWidth; k++) {
			fColor[3] = Image.GetRValue(mpHemoglobinImage.mpRGB[k]);
			fColor[4] = Image.GetGValue(mpHemoglobinImage.mpRGB[k]);
			fColor[5] = Image.GetBValue(mpHemoglobinImage.mpRGB[k]);

			float top = fColor[0] * fColor[3] + fColor[1] * fColor[4]
					+ fColor[2] * fColor[5];
			float bottom2 = fColor[3] * fColor[3] + fColor[4] * fColor[4]
					+ fColor[5] * fColor[5];
			fAngle = (float) (top / Math.sqrt(bottom2));

			if (fMaxAngle < fAngle) {
				fMaxAngle = fAngle;
				nIndex = k;
			}
		}
		return nIndex;
	}

	public Image StartEvenness(Image pImage, boolean bHair, boolean bDim,
			boolean bReplaceImagePixel) {
		mWrinkleRY = null;
		mWrinkleRX = null;

		// Fresh results, so values from a previous run never carry into the strings below.
		mWrinkleRY = new WrinkleResult();
		mWrinkleRX = new WrinkleResult();
		Image SmallerImage = new Image();
		Image TempImage = new Image();

		// Crop a 520x390 region centred in the 640x480 frame
		Rect rectFT = new Rect(0, 0, 520, 390);
		Rect rectFrame = new Rect(0, 0, 640, 480);
		// For 640x480 the shifts are 320-260 = 60 and 240-195 = 45, giving the crop
		// (60,45)-(580,435).
		int nShiftw = rectFrame.centerX() - rectFT.centerX();
		int nShifth = rectFrame.centerY() - rectFT.centerY();

		rectFT.set((rectFT.left + nShiftw), (rectFT.top + nShifth),
				(rectFT.right + nShiftw), (rectFT.bottom + nShifth));

		// Despite its name, this is the colour crop. The gray data goes into SmallerImage, and
		// this crop is what gets returned.
		Image GrayImage = pImage.GetCropImage(rectFT);
		SmallerImage.CreateImage(GrayImage.mWidth, GrayImage.mHeight, true);
		if (bHair)
			RemoveHair2(GrayImage, SmallerImage);
		else {
			mimgpro.RGBToGray(GrayImage, SmallerImage);
			if (bReplaceImagePixel) {
				mimgpro.ReplaceImagePixel(SmallerImage, SmallerImage,
						(short) 0, (short) 255);
			}
		}

		TempImage.CreateImage(GrayImage.mWidth, GrayImage.mHeight, true);
		calcWrinkle(SmallerImage, TempImage, true);
		if (bDim) {
			calcWrinkle(SmallerImage, TempImage, false);
		}

		m_strWtY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWaverage));
		m_strWwY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth));
		m_strWcY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWcount));
		m_strWtX = GetSimpleDouble(String.valueOf(mWrinkleRX.mWaverage));

		// Widths are summed before formatting, not formatted separately.
		m_strWwXYSum = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth
				+ mWrinkleRX.mWwidth));

		m_strWstdY = GetSimpleDouble(String.valueOf(mWrinkleRY.mStd));
		m_strWstdX = GetSimpleDouble(String.valueOf(mWrinkleRX.mStd));
		return GrayImage;
	}

	public Image StartWrinkleRemovePore(Image pImage, boolean bHair,
			boolean bDim, boolean bReplaceImagePixel) {
		mWrinkleRY = null;
		mWrinkleRX = null;

		mWrinkleRY = new WrinkleResult();
		mWrinkleRX = new WrinkleResult();
		Image SmallerImage = new Image();
		Image TempImage = new Image();

		// Crop a 520x390 region centred in the 640x480 frame
		Rect rectFT = new Rect(0, 0, 520, 390);
		Rect rectFrame = new Rect(0, 0, 640, 480);
		// Same 60/45 shift as in StartEvenness. pImage is assumed to be at least 580x435.
		int nShiftw = rectFrame.centerX() - rectFT.centerX();
		int nShifth = rectFrame.centerY() - rectFT.centerY();

		rectFT.set((rectFT.left + nShiftw), (rectFT.top + nShifth),
				(rectFT.right + nShiftw), (rectFT.bottom + nShifth));

		Image GrayImage = pImage.GetCropImage(rectFT);
		SmallerImage.CreateImage(GrayImage.mWidth, GrayImage.mHeight, true);
		// This path uses RemoveHair, while StartEvenness uses RemoveHair2.
		if (bHair)
			RemoveHair(GrayImage, SmallerImage);
		else {
			mimgpro.RGBToGray(GrayImage, SmallerImage);
			if (bReplaceImagePixel) {
				mimgpro.ReplaceImagePixel(SmallerImage, SmallerImage,
						(short) 0, (short) 255);
			}
		}

		TempImage.CreateImage(GrayImage.mWidth, GrayImage.mHeight, true);
		calcWrinkle(SmallerImage, TempImage, true);
		if (bDim) {
			calcWrinkle(SmallerImage, TempImage, false);
		}

		m_strWtY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWaverage));
		m_strWwY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth));
		m_strWcY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWcount));
		m_strWtX = GetSimpleDouble(String.valueOf(mWrinkleRX.mWaverage));

		m_strWwXYSum = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth
				+ mWrinkleRX.mWwidth));

		m_strWstdY = GetSimpleDouble(String.valueOf(mWrinkleRY.mStd));
		m_strWstdX = GetSimpleDouble(String.valueOf(mWrinkleRX.mStd));
		return GrayImage;
	}

	/**
	 * Clamps to 0..255, then truncates toward zero; 12.7 gives 12. NaN fails both tests and casts
	 * to 0.
	 */
	private short MINMAX(double n) {
		if (n < 0)
			n = 0;
		else if (n > 255)
			n = 255;

		return (short) n;
	}

	/**
	 * Wraps only once, so -30 becomes 330 before clamping, but -400 becomes -40 and clamps to
	 * nMin. 0 and 360 are left as they are.
	 */
	private int getMaxMin(int nRead, int nMax, int nMin) {
		if (nRead < 0)
			nRead += 360;
		else if (nRead > 360)
			nRead -= 360;

		if (nRead > nMax)
			return nMax;
		if (nRead < nMin)
			return nMin;
		return nRead;
	}

	public SkinLevel m_SLevelSebum;
	public SkinLevel m_SLevelPore;
	public SkinLevel m_SLevelSpot;
	public SkinLevel m_SLevelSpot2;

	public SkinLevel m_SLevelRL2;

	public SkinLevel m_SLevelMoisture;
	public SkinLevel m_SLevelWPowder;

	public WrinkleResult mWrinkleRY = null;
	public WrinkleResult mWrinkleRX = null;

	Image mpMelaninImage;
	Image mpHemoglobinImage;
	ImageProcessing mimgpro;

	public enum FULLOEMMODE {
		ASN_ARAM, ASN_SKINVIEW, ASN_INNISFREE, ASN_NIVEA, ASN_AMOS, APM_ARAM, APM_KERASKIN, APM_KIEL, ASN2_ARAM, APM_KIEHLS
	}
}
