package com.lib.image;

/**
 * Holds one SkinLevel per measured item, plus the current OEM mode and series. A mode configures
 * only the levels named in its case. Every other level keeps whatever range and mode it last
 * received.
 */
public class SkinAnalysis {

	/**
	 * SMARTA is shared by ASN_ARAM, APM_ARAM and ASN2_ARAM, so only the pair of OEM mode and
	 * series tells those configurations apart.
	 */
	public SkinLevel.OEMMODE mnOEMMode;
	public SkinLevel.SERIESNAME mnSeriesName;

	public SkinLevel m_SLevelWrinkle;
	public SkinLevel m_SLevelMelanin;
	public SkinLevel m_SLevelSebum;
	public SkinLevel m_SLevelSebumT;
	public SkinLevel m_SLevelTexture;
	public SkinLevel m_SLevelPore;	
	public SkinLevel m_SLevelAcne;
	/**
	 * APM_ARAM, APM_KIEHLS and ASN2_ARAM set this field with dmRedness, while ASN_AMOS sets
	 * m_SLevelRedness instead.
	 */
	public SkinLevel m_SLevelScalpRedness;	
	public SkinLevel m_SLevelScalpKeratin;	
	/**
	 * Differs from m_SLevelHairdensity only in letter case. APM_ARAM, APM_KIEHLS and ASN2_ARAM set
	 * this field, while ASN_AMOS sets the other one.
	 */
	public SkinLevel m_SLevelHairDensity;
	public SkinLevel m_SLevelHairThickness;
	public SkinLevel m_SLevelHairCuticle;
	public SkinLevel m_SLevelSpot;
	public SkinLevel m_SLevelSpot2;	
	public SkinLevel m_SLevelRL2;
	public SkinLevel m_SLevelMoisture;
	public SkinLevel m_SLevelWPowder;
	public SkinLevel m_SLevelKeratin;
	public SkinLevel m_SLevelHairdensity;
	public SkinLevel m_SLevelHemoglobin;	
	public SkinLevel m_SLevelHairSebum;
	public SkinLevel m_SLevelRedness;
	public SkinLevel m_SLevelWrinkleNew;
		
	/**
	 * Each constant maps to one OEMMODE and SERIESNAME pair in SetFULLOEMMode. APM_KIEL and
	 * APM_KIEHLS are distinct constants with distinct OEM modes, KIEL and KIEHLS10.
	 */
	public static enum FULLOEMMODE{ ASN_ARAM, ASN_SKINVIEW, ASN_INNISFREE, ASN_NIVEA, ASN_AMOS,
									APM_ARAM, APM_KERASKIN, APM_KIEL, ASN2_ARAM, APM_KIEHLS, };

	// Sets the OEM mode, series and the reference level ranges for the given mode.
	private void SetFULLOEMMode(FULLOEMMODE FULLOEMMode)
	{
		// The switch has no default. Every constant has a case, but a new constant without one
		// would leave all fields unchanged. A null argument throws NullPointerException before any
		// field is touched. Each m_SLevel field used by the chosen case must already be non-null.
		switch (FULLOEMMode)
		{
		case ASN_ARAM:
			// Both fields are assigned before any SetMedium call because every call below passes
			// them on. Moving these lines after the calls would give each level the mode and
			// series left from the previous call.
			mnOEMMode = SkinLevel.OEMMODE.SMARTA;
			mnSeriesName = SkinLevel.SERIESNAME.ASN;
			
			// Every SetMedium call passes four ascending numbers starting at 0, for example 0 < 40
			// < 65 < 100. The last one is the top of the scale and varies per level and mode.
			m_SLevelMoisture.SetMedium(0, 40, 65, 100, true, SkinLevel.DiagMODE.dmMoisture, SkinLevel.PMODE.pMoisture, mnOEMMode, mnSeriesName);
			m_SLevelSebum.SetMedium(0, 4.2, 48.4, 100, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebum, mnOEMMode, mnSeriesName);
			m_SLevelSebumT.SetMedium(0, 4.2, 48.4, 100, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebum, mnOEMMode, mnSeriesName);
			m_SLevelWrinkle.SetMedium(0, 20, 27.8, 40, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWPowder, mnOEMMode, mnSeriesName);

			m_SLevelMelanin.SetMedium(0, 75.7, 177.4, 300, false, SkinLevel.DiagMODE.dmSpot, SkinLevel.PMODE.pSpot2, mnOEMMode, mnSeriesName);

			m_SLevelRL2.SetMedium(0, 12.85, 15.07, 30, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pRL2, mnOEMMode, mnSeriesName);
			m_SLevelWPowder.SetMedium(0, 20, 27.8, 40, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWPowder, mnOEMMode, mnSeriesName);

			m_SLevelPore.SetMedium(0, 47.80, 112.89, 300, false, SkinLevel.DiagMODE.dmPore, SkinLevel.PMODE.pPore, mnOEMMode, mnSeriesName);

			m_SLevelSpot.SetMedium(0, 3.61, 36.13, 100, false, SkinLevel.DiagMODE.dmSpot, SkinLevel.PMODE.pSpot, mnOEMMode, mnSeriesName);
			m_SLevelSpot2.SetMedium(0, 75.7, 177.4, 300, false, SkinLevel.DiagMODE.dmSpot, SkinLevel.PMODE.pSpot2, mnOEMMode, mnSeriesName);
			
			m_SLevelWrinkleNew.SetMedium(0, 18, 27.8, 40, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWPowder, mnOEMMode, mnSeriesName);		
			
			break;

		// This case leaves SebumT, Wrinkle, Melanin and WrinkleNew untouched. After switching from
		// ASN_ARAM, those keep the ASN_ARAM ranges with OEM mode SMARTA.
		case ASN_SKINVIEW:
			mnOEMMode = SkinLevel.OEMMODE.SKINVIEW;
			mnSeriesName = SkinLevel.SERIESNAME.ASN;
			
			m_SLevelMoisture.SetMedium(0, 40, 65, 100, true, SkinLevel.DiagMODE.dmMoisture, SkinLevel.PMODE.pMoisture, mnOEMMode, mnSeriesName);
			
			m_SLevelSebum.SetMedium(0, 2.89, 12.48, 100, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebum, mnOEMMode, mnSeriesName);

			m_SLevelRL2.SetMedium(0, 10.90, 12.93, 30, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pRL2, mnOEMMode, mnSeriesName);
			m_SLevelWPowder.SetMedium(0, 12.53, 14.84, 30, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWPowder, mnOEMMode, mnSeriesName);

			m_SLevelPore.SetMedium(0, 47.80, 112.89, 300, false, SkinLevel.DiagMODE.dmPore, SkinLevel.PMODE.pPore, mnOEMMode, mnSeriesName);

			m_SLevelSpot.SetMedium(0, 5.04, 40.38, 100, false, SkinLevel.DiagMODE.dmSpot, SkinLevel.PMODE.pSpot, mnOEMMode, mnSeriesName);
			m_SLevelSpot2.SetMedium(0, 75.7, 177.4, 300, false, SkinLevel.DiagMODE.dmSpot, SkinLevel.PMODE.pSpot2, mnOEMMode, mnSeriesName);

			break;

		// Every range matches ASN_SKINVIEW; only the OEM mode differs.
		case ASN_INNISFREE:
			mnOEMMode = SkinLevel.OEMMODE.INNISFREE;
			mnSeriesName = SkinLevel.SERIESNAME.ASN;
			
			m_SLevelMoisture.SetMedium(0, 40, 65, 100, true, SkinLevel.DiagMODE.dmMoisture, SkinLevel.PMODE.pMoisture, mnOEMMode, mnSeriesName);
			
			m_SLevelSebum.SetMedium(0, 2.89, 12.48, 100, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebum, mnOEMMode, mnSeriesName);

			m_SLevelRL2.SetMedium(0, 10.90, 12.93, 30, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pRL2, mnOEMMode, mnSeriesName);
			m_SLevelWPowder.SetMedium(0, 12.53, 14.84, 30, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWPowder, mnOEMMode, mnSeriesName);
			
			m_SLevelPore.SetMedium(0, 47.80, 112.89, 300, false, SkinLevel.DiagMODE.dmPore, SkinLevel.PMODE.pPore, mnOEMMode, mnSeriesName);
			
			m_SLevelSpot.SetMedium(0, 5.04, 40.38, 100, false, SkinLevel.DiagMODE.dmSpot, SkinLevel.PMODE.pSpot, mnOEMMode, mnSeriesName);
			m_SLevelSpot2.SetMedium(0, 75.7, 177.4, 300, false, SkinLevel.DiagMODE.dmSpot, SkinLevel.PMODE.pSpot2, mnOEMMode, mnSeriesName);

			break;			
			
		case ASN_NIVEA:
			mnOEMMode = SkinLevel.OEMMODE.NIVEA;
			mnSeriesName = SkinLevel.SERIESNAME.ASN;
			
			m_SLevelMoisture.SetMedium(0, 40, 65, 100, true, SkinLevel.DiagMODE.dmMoisture, SkinLevel.PMODE.pMoisture, mnOEMMode, mnSeriesName);
			
			m_SLevelSebum.SetMedium(0, 0.27, 4.56, 50, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebum, mnOEMMode, mnSeriesName);
			m_SLevelSebumT.SetMedium(0, 0.27, 4.56, 50, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebumT, mnOEMMode, mnSeriesName);

			m_SLevelRL2.SetMedium(0, 12.85, 15.07, 30, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pRL2, mnOEMMode, mnSeriesName);
			m_SLevelWPowder.SetMedium(0, 12.87, 15.63, 30, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWPowder, mnOEMMode, mnSeriesName);

			m_SLevelPore.SetMedium(0, 47.80, 112.89, 300, false, SkinLevel.DiagMODE.dmPore, SkinLevel.PMODE.pPore, mnOEMMode, mnSeriesName);

			m_SLevelSpot.SetMedium(0, 3.61, 36.13, 100, false, SkinLevel.DiagMODE.dmSpot, SkinLevel.PMODE.pSpot, mnOEMMode, mnSeriesName);
			m_SLevelSpot2.SetMedium(0, 75.7, 177.4, 300, false, SkinLevel.DiagMODE.dmSpot, SkinLevel.PMODE.pSpot2, mnOEMMode, mnSeriesName);
			
			break;

		// Only scalp and hair levels are set here. Skin levels such as Moisture or Pore keep the
		// ranges of the previously selected mode.
		case ASN_AMOS:
			mnOEMMode = SkinLevel.OEMMODE.AMOS;
			mnSeriesName = SkinLevel.SERIESNAME.ASN;
			
			m_SLevelKeratin.SetMedium(0.0, 25.59, 34.13, 38.0, false, SkinLevel.DiagMODE.dmKeratin, SkinLevel.PMODE.pKeratin, mnOEMMode, mnSeriesName);
			m_SLevelHairdensity.SetMedium(0.0, 130.0, 250.0, 350.0, true, SkinLevel.DiagMODE.dmHairdensity, SkinLevel.PMODE.pHairdensity, mnOEMMode, mnSeriesName);
			
			m_SLevelRedness.SetMedium(0.0, 20.64, 104.77, 240.0, false, SkinLevel.DiagMODE.dmRedness, SkinLevel.PMODE.pRedness, mnOEMMode, mnSeriesName);

			m_SLevelHairThickness.SetMedium(0.0, 76.5, 97.5, 120.0, true, SkinLevel.DiagMODE.dmHairThickness, SkinLevel.PMODE.pHairThickness, mnOEMMode, mnSeriesName);
			m_SLevelHairSebum.SetMedium(0.0, 15.0, 35.0, 50.0, false, SkinLevel.DiagMODE.dmHairSebum, SkinLevel.PMODE.pHairSebum, mnOEMMode, mnSeriesName);

			break;
			
		case APM_ARAM:
		case APM_KIEHLS:
			// Only APM_ARAM and APM_KIEHLS reach this case, so one branch always matches and
			// mnOEMMode is always reassigned.
			if (FULLOEMMode == FULLOEMMODE.APM_ARAM )
				mnOEMMode = SkinLevel.OEMMODE.SMARTA;
			else if (FULLOEMMode == FULLOEMMODE.APM_KIEHLS)
				mnOEMMode = SkinLevel.OEMMODE.KIEHLS10;

			mnSeriesName = SkinLevel.SERIESNAME.APM;

			m_SLevelMoisture.SetMedium(0, 40, 65, 100, true, SkinLevel.DiagMODE.dmMoisture, SkinLevel.PMODE.pMoisture, mnOEMMode, mnSeriesName);
			m_SLevelSebum.SetMedium(0, 4.2, 48.4, 100, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebum, mnOEMMode, mnSeriesName);
			m_SLevelSebumT.SetMedium(0, 4.2, 48.4, 100, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebumT, mnOEMMode, mnSeriesName);
			
			// The same level uses very different scales per mode. Wrinkle tops out at 40 in
			// ASN_ARAM, 100 in APM_KERASKIN, 4000 here and 480000 in ASN2_ARAM. Readings are only
			// comparable within one mode.
			m_SLevelWrinkle.SetMedium(0, 350, 1500, 4000, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWrinkle, mnOEMMode, mnSeriesName);
			
			m_SLevelMelanin.SetMedium(0, 115, 550, 2000, false, SkinLevel.DiagMODE.dmMelanin, SkinLevel.PMODE.pMelanin, mnOEMMode, mnSeriesName);
			m_SLevelPore.SetMedium(0, 27, 58, 500, false, SkinLevel.DiagMODE.dmPore, SkinLevel.PMODE.pPore, mnOEMMode, mnSeriesName);
			
			m_SLevelTexture.SetMedium(0, 12.85, 15.07, 30, false, SkinLevel.DiagMODE.dmTexture, SkinLevel.PMODE.pTexture, mnOEMMode, mnSeriesName);
			
			m_SLevelHemoglobin.SetMedium(0, 40, 220, 2000, false, SkinLevel.DiagMODE.dmHemoglobin, SkinLevel.PMODE.pHemoglobin, mnOEMMode, mnSeriesName);			
			m_SLevelAcne.SetMedium(0, 1, 6.5, 30, false, SkinLevel.DiagMODE.dmAcne, SkinLevel.PMODE.pAcne, mnOEMMode, mnSeriesName);

			m_SLevelScalpRedness.SetMedium(0, 4.5, 40.4, 2000, false, SkinLevel.DiagMODE.dmRedness, SkinLevel.PMODE.pRedness, mnOEMMode, mnSeriesName);
			m_SLevelScalpKeratin.SetMedium(0, 1.01, 2.21, 20, false, SkinLevel.DiagMODE.dmKeratin, SkinLevel.PMODE.pKeratin, mnOEMMode, mnSeriesName);
			m_SLevelHairThickness.SetMedium(0, 76.5, 97.5, 120, true, SkinLevel.DiagMODE.dmHairThickness, SkinLevel.PMODE.pHairThickness, mnOEMMode, mnSeriesName);
			m_SLevelHairDensity.SetMedium(0, 130, 250, 350, true, SkinLevel.DiagMODE.dmHairdensity, SkinLevel.PMODE.pHairdensity, mnOEMMode, mnSeriesName);
			m_SLevelHairCuticle.SetMedium(0, 9, 18, 100, true, SkinLevel.DiagMODE.dmHairCuticle, SkinLevel.PMODE.pHairCuticle, mnOEMMode, mnSeriesName);			
			
			break;

		// Skin ranges equal those of APM_ARAM, but no scalp or hair level is set, so those keep
		// their earlier values.
		case APM_KIEL:
			mnOEMMode = SkinLevel.OEMMODE.KIEL;
			mnSeriesName = SkinLevel.SERIESNAME.APM;
			
			m_SLevelMoisture.SetMedium(0, 40, 65, 100, true, SkinLevel.DiagMODE.dmMoisture, SkinLevel.PMODE.pMoisture, mnOEMMode, mnSeriesName);
			m_SLevelSebum.SetMedium(0, 4.2, 48.4, 100, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebum, mnOEMMode, mnSeriesName);
			m_SLevelSebumT.SetMedium(0, 4.2, 48.4, 100, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebumT, mnOEMMode, mnSeriesName);
			
			m_SLevelWrinkle.SetMedium(0, 350,  1500, 4000, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWrinkle, mnOEMMode, mnSeriesName);
			m_SLevelMelanin.SetMedium(0, 115, 550, 2000, false, SkinLevel.DiagMODE.dmMelanin, SkinLevel.PMODE.pMelanin, mnOEMMode, mnSeriesName);
			m_SLevelPore.SetMedium(0, 27, 58, 500, false, SkinLevel.DiagMODE.dmPore, SkinLevel.PMODE.pPore, mnOEMMode, mnSeriesName);
			m_SLevelTexture.SetMedium(0, 12.85, 15.07, 30, false, SkinLevel.DiagMODE.dmTexture, SkinLevel.PMODE.pTexture, mnOEMMode, mnSeriesName);
			m_SLevelHemoglobin.SetMedium(0, 40, 220, 2000, false, SkinLevel.DiagMODE.dmHemoglobin, SkinLevel.PMODE.pHemoglobin, mnOEMMode, mnSeriesName);
			m_SLevelAcne.SetMedium(0, 1, 6.5, 30, false, SkinLevel.DiagMODE.dmAcne, SkinLevel.PMODE.pAcne, mnOEMMode, mnSeriesName);
			
			break;

		case APM_KERASKIN:
			mnOEMMode = SkinLevel.OEMMODE.KERASKIN;
			mnSeriesName = SkinLevel.SERIESNAME.APM;
			
			m_SLevelMoisture.SetMedium(0, 40, 65, 100, true, SkinLevel.DiagMODE.dmMoisture, SkinLevel.PMODE.pMoisture, mnOEMMode, mnSeriesName);
			
			// Here Sebum and SebumT get different ranges (0, 2.89, 10.48, 50 against 0, 2.46,
			// 10.61, 50). Every other mode that sets both gives them the same numbers.
			m_SLevelSebum.SetMedium(0, 2.89, 10.48, 50, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebum, mnOEMMode, mnSeriesName);
			m_SLevelSebumT.SetMedium(0, 2.46, 10.61, 50, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebumT, mnOEMMode, mnSeriesName);
			
			m_SLevelWrinkle.SetMedium(0, 7.10, 21.50, 100, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWrinkle, mnOEMMode, mnSeriesName);
			
			m_SLevelMelanin.SetMedium(0, 60, 200, 600, false, SkinLevel.DiagMODE.dmMelanin, SkinLevel.PMODE.pMelanin, mnOEMMode, mnSeriesName);
			m_SLevelHemoglobin.SetMedium(0, 380, 670, 2000, false, SkinLevel.DiagMODE.dmHemoglobin, SkinLevel.PMODE.pHemoglobin, mnOEMMode, mnSeriesName);
			
			m_SLevelPore.SetMedium(0, 4.60, 11.25, 50, false, SkinLevel.DiagMODE.dmPore, SkinLevel.PMODE.pPore, mnOEMMode, mnSeriesName);
			
			m_SLevelTexture.SetMedium(0, 12.85, 15.07, 30, false, SkinLevel.DiagMODE.dmTexture, SkinLevel.PMODE.pTexture, mnOEMMode, mnSeriesName);
			m_SLevelAcne.SetMedium(0, 2.70, 6.10, 30, false, SkinLevel.DiagMODE.dmAcne, SkinLevel.PMODE.pAcne, mnOEMMode, mnSeriesName);
			
			m_SLevelRL2.SetMedium(0, 12.85, 15.07, 30, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pRL2, mnOEMMode, mnSeriesName);
			m_SLevelWPowder.SetMedium(0, 5.46, 11.47, 15, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWPowder, mnOEMMode, mnSeriesName);
			
			m_SLevelSpot.SetMedium(0, 3.61, 36.13, 100, false, SkinLevel.DiagMODE.dmSpot, SkinLevel.PMODE.pSpot, mnOEMMode, mnSeriesName);
			m_SLevelSpot2.SetMedium(0, 75.7, 177.4, 300, false, SkinLevel.DiagMODE.dmSpot, SkinLevel.PMODE.pSpot2, mnOEMMode, mnSeriesName);

			break;		
			
		// Every range equals APM_ARAM except Wrinkle, which uses 0, 10000, 60000, 480000. The
		// series is ASN2 instead of APM.
		case ASN2_ARAM:
			mnOEMMode = SkinLevel.OEMMODE.SMARTA;
			mnSeriesName = SkinLevel.SERIESNAME.ASN2;
	
			m_SLevelMoisture.SetMedium(0.0, 40.0, 65.0, 100.0, true, SkinLevel.DiagMODE.dmMoisture, SkinLevel.PMODE.pMoisture, mnOEMMode, mnSeriesName);
			m_SLevelSebum.SetMedium(0.0, 4.2, 48.4, 100.0, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebum, mnOEMMode, mnSeriesName);
			m_SLevelSebumT.SetMedium(0.0, 4.2, 48.4, 100.0, true, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebumT, mnOEMMode, mnSeriesName);
			m_SLevelWrinkle.SetMedium(0.0, 10000.0,  60000.0, 480000.0, false, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWrinkle, mnOEMMode, mnSeriesName);
			
			m_SLevelMelanin.SetMedium(0.0, 115.0, 550.0, 2000.0, false, SkinLevel.DiagMODE.dmMelanin, SkinLevel.PMODE.pMelanin, mnOEMMode, mnSeriesName);
			m_SLevelPore.SetMedium(0.0, 27.0, 58.0, 500.0, false, SkinLevel.DiagMODE.dmPore, SkinLevel.PMODE.pPore, mnOEMMode, mnSeriesName);		
			m_SLevelHemoglobin.SetMedium(0.0, 40.0, 220.0, 2000.0, false, SkinLevel.DiagMODE.dmHemoglobin, SkinLevel.PMODE.pHemoglobin, mnOEMMode, mnSeriesName);			
			
			m_SLevelAcne.SetMedium(0.0, 1.0, 6.5, 30.0, false, SkinLevel.DiagMODE.dmAcne, SkinLevel.PMODE.pAcne, mnOEMMode, mnSeriesName);
			m_SLevelTexture.SetMedium(0.0, 12.85, 15.07, 30.0, false, SkinLevel.DiagMODE.dmTexture, SkinLevel.PMODE.pTexture, mnOEMMode, mnSeriesName);

			m_SLevelScalpRedness.SetMedium(0.0, 4.5, 40.4, 2000.0, false, SkinLevel.DiagMODE.dmRedness, SkinLevel.PMODE.pRedness, mnOEMMode, mnSeriesName);
			m_SLevelScalpKeratin.SetMedium(0.0, 1.01, 2.21, 20.0, false, SkinLevel.DiagMODE.dmKeratin, SkinLevel.PMODE.pKeratin, mnOEMMode, mnSeriesName);
			m_SLevelHairThickness.SetMedium(0.0, 76.5, 97.5, 120.0, true, SkinLevel.DiagMODE.dmHairThickness, SkinLevel.PMODE.pHairThickness, mnOEMMode, mnSeriesName);
			m_SLevelHairDensity.SetMedium(0.0, 130.0, 250.0, 350.0, true, SkinLevel.DiagMODE.dmHairdensity, SkinLevel.PMODE.pHairdensity, mnOEMMode, mnSeriesName);
			m_SLevelHairCuticle.SetMedium(0.0, 9.0, 18.0, 100.0, true, SkinLevel.DiagMODE.dmHairCuticle, SkinLevel.PMODE.pHairCuticle, mnOEMMode, mnSeriesName);
		
			break;
		}

	}	
}
