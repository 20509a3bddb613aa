package com.lib.image;
import java.util.HashMap;

/**
 * Runs skin and scalp analyses chosen by mnSeriesName and mnOEMMode. The threshold fields below
 * keep their values between calls, so a method that takes thresholds changes them for every later
 * call that doesn't set them itself.
 */
public class SkinAnalysis {
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$NDIAGMODE;
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE;
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME;

	public SkinLevel.SERIESNAME mnSeriesName;
	public SkinLevel.OEMMODE mnOEMMode;
	// Hemoglobin and acne
	private int m_nTL = 75;
	private int m_nTA = 5;
	private int m_nTA2 = 25;
	private int m_nTWhite = 100;
	private int m_nTRed = 100;
	private int m_nSize = 20;
	private int m_nHWeight = 10;
	// scalp Keratin
	private int m_nKeratinTh1 = 5;
	private int m_nKeratinTh2 = 20;
	private int m_nKeratinWeight = 10;
	// Cuticle
	private int m_nCuticleTh1 = 10;
	private int m_nCuticleTh2 = 10;
	private int m_nCuticleRemoveSize = 2;
	private int m_nCuticleRemoveDo = 1;
	private int m_nCuticleWeight = 10;
	// Melanin
	private int m_nMelaninL = 75;
	private int m_nMelaninB1 = 90;
	private int m_nMelaninA = 10;
	private int m_nMelaninB2 = 40;
	private int m_nMelaninR1 = 1;
	private int m_nMelaninRL = 2;
	private int m_nMelaninW = 10;
	// HairDensity
	private int m_nHairLThr = 50;
	private int m_nHairGThr = 70;
	// ScalpRedness
	private int m_nScalpRedL = 70;
	private int m_nScalpRedA1 = 15;
	private int m_nScalpRedA2 = 25;
	private int m_nScalpRedWeight = 10;
	// ScalpKeratin
	private int m_nKeratinTh3 = 30;
	private int m_nKeratinG = 230;

	public void doSkinMelanin6(Image image, Image image2, int nThL, int nThBs1, int nThAs, int nThBs2,
			int nMelaninWS) {
		// series index as numbered by the switch table
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
		case 5:
			// Hair is removed from image before the copy, so image2 starts from the hair-free
			// pixels and not the raw input.
			removeBodyHair2(image, image.mWidth, image.mHeight);
			image2.CopyFrom(image);
			// These fields must be set before StartNewMelanin5, which reads them rather than
			// taking them as arguments.
			m_nMelaninL = nThL;
			m_nMelaninB1 = nThBs1;
			m_nMelaninA = nThAs;
			m_nMelaninB2 = nThBs2;
			m_nMelaninW = nMelaninWS;
			StartNewMelanin5(image, image2);
			break;

		default:
			image2.CopyFrom(image);
			break;
		}
	}

	public void doSkinMelanin7(Image image, Image image2, Image image3, int nThL, int nThBs1, int nThAs, int nThBs2,
			int nThRHR1, int nThRHR1L, int nMelaninWS) {
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
		case 5:
			removeBodyHair2(image, image.mWidth, image.mHeight);
			image3.CopyFrom(image);
			m_nMelaninL = nThL;
			m_nMelaninB1 = nThBs1;
			m_nMelaninA = nThAs;
			m_nMelaninB2 = nThBs2;
			m_nMelaninR1 = nThRHR1;
			m_nMelaninRL = nThRHR1L;
			m_nMelaninW = nMelaninWS;
			StartNewMelanin6(image, image2, image3);
			break;

		default:
			image3.CopyFrom(image);

			break;
		}
	}

	public void doSkinHemoglobin(Image image, Image image2) {
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
			image2.CopyFrom(image);
			// These three are reset to their defaults, but m_nHWeight is not, so a weight left by
			// doSkinHemoglobin4 or doScalpRedness2 still applies here.
			m_nTL = 75;
			m_nTA = 5;
			m_nTA2 = 25;
			StartHemoglobin2(image, image2);
			break;
		case 5:
			image2.CopyFrom(image);
			// No thresholds are set on this path, so it uses whatever m_nTL and m_nTA the last
			// call stored.
			StartHemoglobin(image, image2);
			break;

		default:
			image2.CopyFrom(image);
			break;
		}
	}

	public void doSkinHemoglobin2(Image image, Image image2, int Threshold_L, int Threshold_A) {
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
		case 5:
			image2.CopyFrom(image);
			m_nTL = Threshold_L;
			m_nTA = Threshold_A;
			StartHemoglobin(image, image2);
			break;
		default:
			image2.CopyFrom(image);

			break;
		}
	}

	public void doSkinHemoglobin3(Image image, Image image2, int Threshold_L, int Threshold_A, int Threshold_A2) {
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
			image2.CopyFrom(image);
			m_nTL = Threshold_L;
			m_nTA = Threshold_A;
			m_nTA2 = Threshold_A2;
			// The weight is forced back to 10, unlike doSkinHemoglobin4, which takes it from the
			// caller.
			m_nHWeight = 10;
			StartHemoglobin2(image, image2);
			break;
		default:
			image2.CopyFrom(image);
			break;
		}
	}

	public void doSkinHemoglobin4(Image image, Image image2, int Threshold_L, int Threshold_A, int Threshold_A2,
			int Weight) {
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
		case 5:
			image2.CopyFrom(image);
			m_nTL = Threshold_L;
			m_nTA = Threshold_A;
			m_nTA2 = Threshold_A2;
			m_nHWeight = Weight;
			StartHemoglobin2(image, image2);
			break;
		default:
			image2.CopyFrom(image);

			break;
		}
	}

	/**
	 * Returns the mean CIE-Lab a* over all pixels. An image with zero width or height gives 0.0 /
	 * 0, which is NaN.
	 */
	public double getAColorMean(Image image) {
		int width = image.mWidth;
		int height = image.mHeight;
		int[] pData = image.mpRGB;
		int nCount = width * height;
		double mean = 0.0;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int idx = i + j * width;
				// Each int packs the channels as 0xRRGGBB in its low 24 bits. Any higher byte is
				// dropped by the masks.
				int R = (pData[idx] >> 16) & 0xff;
				int G = (pData[idx] >> 8) & 0xff;
				int B = (pData[idx]) & 0xff;

				// RGB to CIE-Lab a*
				double Red = R;
				double Green = G;
				double Blue = B;

				double Y = (Red * 0.298912 + Green * 0.586611 + Blue * 0.114478) / 255.0;
				// Dividing by 0.981, close to the sum of the X weights, brings white (255,255,255)
				// to X of about 1.0, matching Y. A neutral gray such as 128,128,128 then gives X
				// and Y within about 0.0002 of each other and a* of about -0.03.
				double X = (0.606881 * Red + 0.173505 * Green + 0.200336 * Blue) / 255.0 / 0.981;

				// Both branches carry the factor 116, so the term below divides it back out. The
				// linear branch equals 116 * (7.787X + 16/116).
				if (X > 0.008856)
					X = Math.pow(X, 1.0 / 3.0) * 116.0;
				else
					X = X * 7.787 * 116.0 + 16.0;

				if (Y > 0.008856)
					Y = Math.pow(Y, 1.0 / 3.0) * 116.0;
				else
					Y = Y * 7.787 * 116.0 + 16.0;

				mean += (X - Y) * 500.0 / 116.0;
			}
		}
		return mean / nCount;
	}

	public Image doSkinTexture(Image image, Image image2, boolean b3D) {
		// A new blank image is returned on every call. It only receives depth data in the 3D
		// branch, and otherwise stays blank.
		Image image3D = new Image(image.mWidth, image.mHeight, false);
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
		case 4:
		case 6:
			if (b3D) {
				Image imageDepth = doSkin3D(image, 8, 60, 140, true);
				Image imageRough = StartRoughness(image, true, imageDepth);
				// The depth map is computed on image before roughness is computed, and
				// StartRoughness gets it as input.
				reSize_3D(image3D, imageDepth);
				image2.CopyFrom(imageRough);
			} else {
				image2.CopyFrom(StartRoughness(image, false, null));
			}
			break;
		default:
			image2.CopyFrom(image);
			break;
		}
		return image3D;
	}

	public void doSkinAcne(Image image, Image image2) {
		if (mnSeriesName == SkinLevel.SERIESNAME.APM) {
			image2.CopyFrom(StartSkinUV2(image));
		} else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
			image2.CopyFrom(StartSkinUV(image));
		} else {
			image2.CopyFrom(image);
		}
	}

	/**
	 * The three thresholds are stored only for APM and ASN2. For any other series they keep their
	 * earlier values.
	 */
	public void doSkinAcne_T(Image image, Image image2, int nWhite, int nRed, int nSize) {
		if (mnSeriesName == SkinLevel.SERIESNAME.APM) {
			m_nTWhite = nWhite;
			m_nTRed = nRed;
			m_nSize = nSize;
			image2.CopyFrom(StartSkinUV2_C(image));
		} else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
			m_nTWhite = nWhite;
			m_nTRed = nRed;
			m_nSize = nSize;
			image2.CopyFrom(StartSkinUV_C(image));
		} else {
			image2.CopyFrom(image);
		}
	}

	/**
	 * For series other than the two handled, image2 is left untouched and not copied, unlike the
	 * skin methods.
	 */
	public void doScalpRedness(Image image, Image image2) {
		if (mnSeriesName == SkinLevel.SERIESNAME.ASN) {
			image2.CopyFrom(StartHairHemoglobin2(image));
		} else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2 || mnSeriesName == SkinLevel.SERIESNAME.APM) {
			image2.CopyFrom(StartHairHemoglobin_APM(image));
		}
	}

	public void doScalpRedness2(Image image, Image image2, int Threshold_L, int Threshold_A, int Threshold_A2,
			int Weight) {
		if (mnSeriesName == SkinLevel.SERIESNAME.ASN2 || mnSeriesName == SkinLevel.SERIESNAME.APM) {
			image2.CopyFrom(image);
			m_nTL = Threshold_L;
			m_nTA = Threshold_A;
			m_nTA2 = Threshold_A2;
			m_nHWeight = Weight;
			StartHairHemoglobin3(image, image2);
		}
	}

	public void doScalpRedness3(Image image, Image image2, int nRedL, int nRedA1, int nRedA2, int nRedWeight,
			int nHairLThr, int nHairGThr) {
		if (mnSeriesName == SkinLevel.SERIESNAME.ASN2 || mnSeriesName == SkinLevel.SERIESNAME.APM) {
			image2.CopyFrom(image);
			m_nScalpRedL = nRedL;
			m_nScalpRedA1 = nRedA1;
			m_nScalpRedA2 = nRedA2;
			m_nScalpRedWeight = nRedWeight;
			m_nHairLThr = nHairLThr;
			m_nHairGThr = nHairGThr;
			StartHairHemoglobin4(image, image2);
		}
	}

	/**
	 * For series other than the ones handled, image2 is left unchanged.
	 */
	public void doScalpKeratin(Image image, Image image2) {
		if (mnSeriesName == SkinLevel.SERIESNAME.ASN) {
			image2.CopyFrom(StartKeratin(image));
		} else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2 || mnSeriesName == SkinLevel.SERIESNAME.APM) {
			image2.CopyFrom(StartKeratinAPM(image));
		}
	}

	public void doScalpKeratin2(Image image, Image image2, int nTh1, int nTh2, int nWeight) {
		if (mnSeriesName == SkinLevel.SERIESNAME.ASN2 || mnSeriesName == SkinLevel.SERIESNAME.APM) {
			m_nKeratinTh1 = nTh1;
			m_nKeratinTh2 = nTh2;
			m_nKeratinWeight = nWeight;
			image2.CopyFrom(StartKeratinAPM(image));
		}
	}

	public void doScalpKeratin3(Image image, Image image2, int nTh1, int nTh2, int nWeight, int nHairLThr,
			int nHairGThr) {
		// Only ASN2 runs here, and doScalpKeratin4 handles only APM.
		if (mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
			m_nKeratinTh1 = nTh1;
			m_nKeratinTh2 = nTh2;
			m_nKeratinWeight = nWeight;
			m_nHairLThr = nHairLThr;
			m_nHairGThr = nHairGThr;
			image2.CopyFrom(StartKeratin2(image));
		}
	}

	public void doScalpKeratin4(Image image, Image image2, int nTh1, int nTh2, int nTh3, int nG, int nWeight,
			int nHairLThr, int nHairGThr) {
		if (mnSeriesName == SkinLevel.SERIESNAME.APM) {
			m_nKeratinTh1 = nTh1;
			m_nKeratinTh2 = nTh2;
			m_nKeratinTh3 = nTh3;
			m_nKeratinG = nG;
			m_nKeratinWeight = nWeight;
			m_nHairLThr = nHairLThr;
			m_nHairGThr = nHairGThr;
			image2.CopyFrom(StartKeratin3(image));
		}
	}

	public void doHairDensity(Image image, Image image2) {
		// Only the table value 4 runs the analysis. Every other mode copies the input through
		// unchanged.
		if ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()] != 4) {
			image2.CopyFrom(image);
		} else {
			image2.CopyFrom(StartHairdensity(image));
		}
	}

	public void doHairDensity2(Image image, Image image2, int nHairLThr) {
		if ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()] != 4) {
			image2.CopyFrom(image);
		} else {
			image2.CopyFrom(StartHairdensity2(image, nHairLThr));
		}
	}

	public void doHairCuticle(Image image, Image image2, Image image3) {
		if ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()] != 4) {
			image3.CopyFrom(image);
		} else {
			image3.CopyFrom(StartHaircuticle(image, image2));
		}
	}

	public void doHairCuticle2(Image image, Image image2, Image image3, int nTh1, int nTh2, int nRemoveSize,
			int nRemoveDo, int nWeight) {
		if ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()] != 4) {
			image3.CopyFrom(image);
		} else {
			// Stored before the call because StartHaircuticle reads these fields. doHairCuticle
			// reuses whatever values were left here.
			m_nCuticleTh1 = nTh1;
			m_nCuticleTh2 = nTh2;
			m_nCuticleRemoveSize = nRemoveSize;
			m_nCuticleRemoveDo = nRemoveDo;
			m_nCuticleWeight = nWeight;
			image3.CopyFrom(StartHaircuticle(image, image2));
		}
	}

	/**
	 * Builds the parameter map for one diagnosis mode. Keys whose value depends on the series are
	 * left out for any series other than APM and ASN2, so a lookup of them returns null. Unknown
	 * modes give an empty map.
	 */
	public HashMap<String, Object> getAlgoParameter(SkinLevel.NDIAGMODE ndiagmode, int algoValue, boolean bDefault) {
		HashMap<String, Object> mapAlgoValue = new HashMap<String, Object>();
		// algoValue is clamped to 0..99 first, so the derived values below stay in range. For
		// example, 150 - algoValue spans 51..150.
		if (algoValue < 0)
			algoValue = 0;
		else if (algoValue >= 100)
			algoValue = 99;
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$NDIAGMODE()[ndiagmode.ordinal()]) {
		case 1:
			if (bDefault) {
				if (mnSeriesName == SkinLevel.SERIESNAME.APM)
					mapAlgoValue.put("R", 99);
				else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2)
					mapAlgoValue.put("R", 88);
			} else {
				mapAlgoValue.put("R", 150 - algoValue);
			}
			break;
		case 2:
		case 3:
			if (mnSeriesName == SkinLevel.SERIESNAME.APM) {
				mapAlgoValue.put("H", 91);
				mapAlgoValue.put("L", 85);
			} else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				mapAlgoValue.put("H", 108);
				mapAlgoValue.put("L", 106);
			}

			if (ndiagmode == SkinLevel.NDIAGMODE.Pore) {
				mapAlgoValue.put("S", 3);
			} else if (ndiagmode == SkinLevel.NDIAGMODE.PoreK) {
				mapAlgoValue.put("S", 4);
			}

			if (bDefault) {
				mapAlgoValue.put("W", 8);
			} else {
				// W has its own range of 1..30 on top of the 0..99 clamp. An input of 0 becomes 1,
				// and 45 becomes 30.
				if (algoValue < 1)
					algoValue = 1;
				else if (algoValue > 30)
					algoValue = 30;
				mapAlgoValue.put("W", algoValue);
			}

			break;
		case 4:
			if (bDefault) {
				mapAlgoValue.put("L", 80);
			} else {
				mapAlgoValue.put("L", algoValue);
			}
			mapAlgoValue.put("B1", 90);
			mapAlgoValue.put("A", 10);
			mapAlgoValue.put("B2", 40);
			mapAlgoValue.put("R1", 1);
			mapAlgoValue.put("RL", 3);

			if (mnSeriesName == SkinLevel.SERIESNAME.APM)
				mapAlgoValue.put("W", 10);
			else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2)
				mapAlgoValue.put("W", 50);

			break;
		case 5:
			if (bDefault) {
				mapAlgoValue.put("W", 100);

				if (mnSeriesName == SkinLevel.SERIESNAME.APM)
					mapAlgoValue.put("R", 79);
				else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2)
					mapAlgoValue.put("R", 100);
			} else {
				mapAlgoValue.put("W", 150 - algoValue);

				if (mnSeriesName == SkinLevel.SERIESNAME.APM)
					mapAlgoValue.put("R", 129 - algoValue);
				else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2)
					mapAlgoValue.put("R", 150 - algoValue);
			}
			mapAlgoValue.put("S", 39);
			break;
		case 6:
			mapAlgoValue.put("H", 70);
			mapAlgoValue.put("L", 40);
			mapAlgoValue.put("T0", 60);
			mapAlgoValue.put("T1", 30);
			mapAlgoValue.put("T2", 100);
			mapAlgoValue.put("T3", 100);

			if (bDefault) {
				if (mnSeriesName == SkinLevel.SERIESNAME.APM)
					mapAlgoValue.put("W1", 15);
				else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2)
					mapAlgoValue.put("W1", 8);
			} else {
				// W1 is clamped to 1..40.
				if (algoValue < 1)
					algoValue = 1;
				else if (algoValue > 40)
					algoValue = 40;
				mapAlgoValue.put("W1", algoValue);
			}

			mapAlgoValue.put("W2", 30);

			if (mnSeriesName == SkinLevel.SERIESNAME.APM)
				mapAlgoValue.put("W3", 10);
			else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2)
				mapAlgoValue.put("W3", 5);

			if (mnSeriesName == SkinLevel.SERIESNAME.ASN2)
				mapAlgoValue.put("W4", 30);

			mapAlgoValue.put("C0", 10);
			mapAlgoValue.put("C1", 20);
			mapAlgoValue.put("C2", 10);

			break;
		case 7:
			if (mnSeriesName == SkinLevel.SERIESNAME.APM)
				mapAlgoValue.put("L", 75);
			else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2)
				mapAlgoValue.put("L", 70);

			if (bDefault) {
				if (mnSeriesName == SkinLevel.SERIESNAME.APM)
					mapAlgoValue.put("A", 12);
				else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2)
					mapAlgoValue.put("A", 15);
			} else {
				// With algoValue in 0..99, A spans 1..100.
				mapAlgoValue.put("A", 100 - algoValue);
			}

			mapAlgoValue.put("A2", 25);

			mapAlgoValue.put("W", 10);
			break;
		case 8:
		case 9:
			if (mnSeriesName == SkinLevel.SERIESNAME.APM) {
				mapAlgoValue.put("TH1", 0);
			} else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				mapAlgoValue.put("TH1", 5);
			}

			if (bDefault) {
				if (mnSeriesName == SkinLevel.SERIESNAME.APM)
					mapAlgoValue.put("TH2", 15);
				else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2)
					mapAlgoValue.put("TH2", 20);
			} else {
				// TH2 spans 1..100. For example, algoValue 85 gives 15, the APM default.
				mapAlgoValue.put("TH2", 100 - algoValue);
			}

			if (mnSeriesName == SkinLevel.SERIESNAME.APM) {
				mapAlgoValue.put("TH3", 0);
				mapAlgoValue.put("G", 200);
			}

			mapAlgoValue.put("W", 10);

			if (mnSeriesName == SkinLevel.SERIESNAME.APM) {
				mapAlgoValue.put("HL", 60);
			} else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				mapAlgoValue.put("HL", 50);
			}
			mapAlgoValue.put("HG", 70);

			break;
		case 10:
			mapAlgoValue.put("L", 70);

			if (bDefault) {
				mapAlgoValue.put("A1", 10);
			} else {
				// The value is inverted and then capped at 50. Any algoValue up to 50 yields the
				// cap, e.g. 30 becomes 70 and then 50. Only 51..99 gives 49 down to 1.
				algoValue = 100 - algoValue;
				if (algoValue < 0)
					algoValue = 0;
				else if (algoValue > 50)
					algoValue = 50;
				mapAlgoValue.put("A1", algoValue);
			}

			mapAlgoValue.put("A2", 25);

			mapAlgoValue.put("W", 10);

			if (mnSeriesName == SkinLevel.SERIESNAME.APM) {
				mapAlgoValue.put("HL", 60);
			} else if (mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
				mapAlgoValue.put("HL", 50);
			}
			mapAlgoValue.put("HG", 70);

			break;
		default:
			break;
		}

		return mapAlgoValue;
	}
}
