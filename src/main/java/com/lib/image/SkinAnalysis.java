package com.lib.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_imgproc;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds the analysis parameters, the per-category SkinLevel results and the text results for one
 * chosen mode.
 */
public class SkinAnalysis {
	/**
	 * Moving constants changes their ordinal() values.
	 */
	public enum FULLOEMMODE{
		ASN_ARAM,
		ASN_SKINVIEW,
		ASN_INNISFREE,
		ASN_NIVEA, 
		ASN_AMOS,
		APM_ARAM,
		APM_KERASKIN,
		APM_KIEL,
		ASN2_ARAM,
		APM_KIEHLS
		};

	Image m_EdgeImage;
	Image mpMelaninImage;
	Image mpHemoglobinImage;
	ImageProcessing mimgpro;
	/**
	 * This stays null until something assigns it.
	 */
	int[] m_Intensity = null;
	public SkinLevel.OEMMODE mnOEMMode;
	public SkinLevel.SERIESNAME mnSeriesName;
	public String m_strWtX="";
	public String m_strWstdY="";
	public String m_strWstdX="";
	
	private int m_nSkinToneR_Neck, m_nSkinToneR_Cheek;
	private int m_nSkinToneB_Neck, m_nSkinToneB_Cheek;
	private int m_nSkinToneG_Neck, m_nSkinToneG_Cheek;
	private int m_nSkinToneH_Neck, m_nSkinToneH_Cheek;
	private int m_nSkinToneLABA_Neck, m_nSkinToneLABA_Cheek;
	private int m_nSkinToneLABB_Neck, m_nSkinToneLABB_Cheek;
	private int m_nSkinToneL_Neck, m_nSkinToneL_Cheek;
	private int	m_nSkinToneHb_Neck, m_nSkinToneHb_Cheek;
	private int m_nSkinToneMelanin_Neck, m_nSkinToneMelanin_Cheek;
	
	// thresholds
	private int m_nTL=75, m_nTA=5, m_nTA2=25;
	/**
	 * These are the default analysis parameters. They keep these values until changed after
	 * construction.
	 */
	private float m_fTS=1, m_fTR=1, m_fTG=1, m_fTB=1;
	private int m_nTMelaninL=78, m_nRDiff=110, m_nDiffGB=15, m_nDiffRB1=15, m_nDiffRB2=5;
	private	int m_nWeight=5,m_nTWhite=100, m_nTRed= 100, m_nSize=20;
	private	int m_nHWeight=10,m_nWrHTh=40,m_nWrLTh=20;
	private	int m_nWrWidth1=20,m_nWrRatio1=5,m_nWrWidth2=10,m_nWrRatio2=2;
	private	int m_nWrWeight=0;
	private	int m_nPrHTh=30,m_nPrLTh=70,m_nPrSize=5,m_nPrWeight=10,m_nWrTh=35;
	private	int	m_nWr2Th0=50,	m_nWr2Th1=20,	m_nWr2Th2=100,	m_nWr2Th3=30;
	private	int	m_nWr2Weight1 =10,	m_nWr2Weight2 =20,	m_nWr2Weight3 =12,	m_nWr2Weight4 =130;
	private	int	m_nWr2Color0 =10,	m_nWr2Color1 =10,	m_nWr2Color2 =10;
	private	int	m_nKeratinTh1 = 5,	m_nKeratinTh2 =20,	m_nKeratinWeight =10;
	private	int	m_nCuticleTh1 =10,	m_nCuticleTh2 =10,	m_nCuticleRemoveSize =2,	m_nCuticleRemoveDo =1,	m_nCuticleWeight =10;
	private	int	m_nMelaninL =75,		m_nMelaninB1 =90,	m_nMelaninA =10,		m_nMelaninB2 =40;
	private int	m_nMelaninR1 =1,		m_nMelaninRL =2,		m_nMelaninW = 10;
	
	// hair
	private	int m_nHairLThr =50, m_nHairGThr =70;
	private int m_nScalpRedL =70,	m_nScalpRedA1 =15,	m_nScalpRedA2 = 25;
	private int m_nKeratinTh3 =30;
	private	int m_nScalpRedWeight = 10;
	private int m_nKeratinG =230;
	
	public double m_dSpot = 0;
	public double m_dSpotIntensity = 0;
	
	/**
	 * This is an empty rectangle until an image area is set.
	 */
	public Rect m_rtImage = new Rect(0,0,0,0);

	/**
	 * These are allocated here, so readers need no null check unless the public field is
	 * reassigned.
	 */
	public WrinkleResult mWrinkleRY = new WrinkleResult();
	public WrinkleResult mWrinkleRX = new WrinkleResult();
	
	/**
	 * These result strings start as null, unlike m_strWtX, m_strWstdY and m_strWstdX, which start
	 * empty. Check for null before reading them.
	 */
	public String m_strL, m_strRL2, m_strBox, m_strWPowder, 
				  m_sKeratin, m_sHairdensity, m_sHemoglobin;
	public String m_sSebum, m_sSebumT, m_sSpot, m_sSpotIntensity;
	public String m_strRedTone, 
				  m_strWwY, m_strWcY,m_strWtY, m_strWwXYSum, m_strActiveBlobCount, m_strActiveBlackCount,m_strWeightedBlack,m_strPoreAreaMean;
	
	/**
	 * The constructor allocates every one of these, so none is null after construction unless a
	 * caller reassigns it.
	 */
	public SkinLevel m_SLevelWrinkle, m_SLevelMelanin, m_SLevelSebum	 ,m_SLevelSebumT		,m_SLevelTexture	, m_SLevelPore			,m_SLevelAcne, 
					 m_SLevelScalpRedness	,m_SLevelScalpKeratin,m_SLevelHairDensity, m_SLevelHairThickness ,m_SLevelHairCuticle	,m_SLevelSpot			,m_SLevelSpot2,
					 m_SLevelRL2			,m_SLevelBOX		, m_SLevelMoisture, m_SLevelWPowder,  m_SLevelKeratin, m_SLevelHairdensity, m_SLevelHemoglobin,
					 m_SLevelHairSebum, m_SLevelRedness;
	public SkinLevel m_SLevelWrinkleNew, m_SLevelWrinkleThin, m_SLevelWrinkleThick;
	
	
    public SkinAnalysis(FULLOEMMODE mode){
	
		m_SLevelWrinkle = new SkinLevel();
		m_SLevelMelanin = new SkinLevel();
		m_SLevelSebum = new SkinLevel();
		m_SLevelSebumT = new SkinLevel();
		m_SLevelTexture = new SkinLevel();
		m_SLevelPore = new SkinLevel();
		m_SLevelAcne = new SkinLevel();
		m_SLevelScalpRedness = new SkinLevel();
		m_SLevelScalpKeratin = new SkinLevel();
		m_SLevelHairDensity = new SkinLevel();
		m_SLevelHairThickness = new SkinLevel();
		m_SLevelHairCuticle = new SkinLevel();
		m_SLevelSpot = new SkinLevel();
		m_SLevelSpot2 = new SkinLevel();
		m_SLevelRL2 = new SkinLevel();
		m_SLevelBOX = new SkinLevel();
		m_SLevelMoisture = new SkinLevel();
		m_SLevelWPowder = new SkinLevel();
		m_SLevelKeratin = new SkinLevel();
		m_SLevelHairdensity = new SkinLevel();
		m_SLevelHemoglobin = new SkinLevel();
		m_SLevelHairSebum = new SkinLevel();
		m_SLevelRedness = new SkinLevel();
		m_SLevelWrinkleNew = new SkinLevel();
		m_SLevelWrinkleThin = new SkinLevel();
		m_SLevelWrinkleThick = new SkinLevel();

		mimgpro=new ImageProcessing();

		mpMelaninImage = new Image();
		mpMelaninImage.CreateMelaninImage();
		mpHemoglobinImage = new Image();
		mpHemoglobinImage.CreateHemoglobinImage();

		// The mode is applied only after every level object, the processing helper and both
		// melanin and hemoglobin images exist, so nothing it reaches from this object is still
		// null.
		SetFULLOEMMode(mode);
	
	}

	/*
	 * Holds one SkinLevel per measured item, plus the current OEM mode and series. A mode configures
	 * only the levels named in its case. Every other level keeps whatever range and mode it last
	 * received.
	 */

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

	/*
	 * Dispatches wrinkle, sebum, pore and melanin measurement by OEM mode or series. Tuning lives in
	 * mutable fields, so calls are not independent: the parameterised variants leave their values in
	 * place for later calls.
	 */
	/**
	 * Case labels in this class are values of this table taken at an enum ordinal, not ordinals
	 * themselves, so case 4 does not mean the fifth OEMMODE constant.
	 */
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE;
	// Fills the table on first use: each constant maps to ordinal()+1, the numbering the case labels use.
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()
	{
		if ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE != null) return $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE;
		int[] t = new int[SkinLevel.OEMMODE.values().length];
		for (SkinLevel.OEMMODE e : SkinLevel.OEMMODE.values()) t[e.ordinal()] = e.ordinal() + 1;
		return $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE = t;
	}
	/**
	 * Same mapping for SERIESNAME; switches on mnSeriesName use these table values as their case
	 * labels.
	 */
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME;
	// Fills the table on first use: each constant maps to ordinal()+1, the numbering the case labels use.
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()
	{
		if ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME != null) return $SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME;
		int[] t = new int[SkinLevel.SERIESNAME.values().length];
		for (SkinLevel.SERIESNAME e : SkinLevel.SERIESNAME.values()) t[e.ordinal()] = e.ordinal() + 1;
		return $SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME = t;
	}

	//********************************************************* doSkinWrinkle ******************************************
	public Image doSkinWrinkle(Image cFaceOrigin,Image  cFaceWrinkle,boolean bImage3D)
	{
		// The returned image receives data only through reSize_3D in the 3D branches; on the 2D
		// and default paths it is returned as constructed.
		Image returnImage = new Image(cFaceOrigin.mWidth,cFaceOrigin.mHeight,false);
		
		// case values are the indices from the generated OEMMODE switch table
		switch($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()])
		{
			case 4:
			{
				if(bImage3D) 
				{
					// Weight & Normal Vector Map(3D) 제작
					Image cMask3D = doSkin3D(cFaceOrigin,4,50,50,true);
					
					// 처리
					m_nWrTh = 35;			
					// Only these four wrinkle fields are reset here; widths, ratios and the m_nWr2
					// fields keep whatever an earlier doSkinWrinkle2 to 6 call stored.
					m_nWrHTh = 40;					    
				    m_nWrLTh = 20;
					m_nWrWeight = 10;
					
					Image cTemp = null;
					if( mnSeriesName == SkinLevel.SERIESNAME.APM )
						cTemp = StartWrinkle_New_Half(cFaceOrigin,true,cMask3D);
					else
						cTemp = StartWrinkle_Thickness_Half(cFaceOrigin,true,cMask3D);
					reSize_3D(returnImage, cMask3D);
					cFaceWrinkle.CopyFrom(cTemp);
				}
				else
				{
					Image cTemp = StartWrinkle_Thickness_Half(cFaceOrigin,false,null);
				    cFaceWrinkle.CopyFrom(cTemp);
				}				
				break;
			}
			case 6:
			{
				cFaceWrinkle.CopyFrom(StartWrinkleFineNDeeper(cFaceOrigin));
				// Case 6 builds the 3D mask whether or not bImage3D is set.
				reSize_3D(returnImage, doSkin3D(cFaceOrigin,4,50,50,true));
				break;
			}
			default:
							
		        cFaceWrinkle.CopyFrom(cFaceOrigin);
				break;
		}
		
		return returnImage;		
	}
	
	//********************************************************* doSkinWrinkle2 ******************************************
	public Image doSkinWrinkle2(Image cFaceOrigin,Image  cFaceWrinkle,boolean bImage3D,
			int wrTh,int wrHTh, int wrLTh,int wrWidth1, int wrRatio1, int wrWidth2,int wrRatio2,int wrWeight )
	{
		Image returnImage = new Image(cFaceOrigin.mWidth,cFaceOrigin.mHeight,false);
		
		switch($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()])
		{
			case 4:
			{
				if(bImage3D) 
				{
					Image cMask3D = doSkin3D(cFaceOrigin,4,50,50,true);
										
					// Parameters go into fields that outlive this call, so later calls, including
					// the 2D branch of other variants, run with these values.
					m_nWrTh = wrTh;
					m_nWrHTh = wrHTh;					    
				    m_nWrLTh = wrLTh;
				    m_nWrWidth1 = wrWidth1;
				    m_nWrRatio1 = wrRatio1;
				    m_nWrWidth2 = wrWidth2;
				    m_nWrRatio2 = wrRatio2;
				    m_nWrWeight = wrWeight;

					Image cTemp = StartWrinkle_Thickness_Half(cFaceOrigin,true,cMask3D);
					reSize_3D(returnImage, cMask3D);
					cFaceWrinkle.CopyFrom(cTemp);
				}
				else
				{
					// The 2D branch ignores the passed thresholds and runs with the current field
					// values.
					Image cTemp = StartWrinkle_Thickness_Half(cFaceOrigin,false,null);
				    cFaceWrinkle.CopyFrom(cTemp);
				}				
				break;
			}
			default:
				  cFaceWrinkle.CopyFrom(cFaceOrigin);
				break;
		}
		
		return returnImage;		
	}

	public Image doSkinWrinkle3(Image cFaceOrigin,Image  cFaceWrinkle,boolean bImage3D,
			int wrHTh, int wrLTh,int wr2Th1, int wr2Th2,int wr2Th3, int wr2Weight1, int wr2Weight2,int wr2Weight3)
	{
		Image returnImage = new Image(cFaceOrigin.mWidth,cFaceOrigin.mHeight,false);
		
		switch($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()])
		{
			case 4:
			{
				if(bImage3D) 
				{
					Image cMask3D = doSkin3D(cFaceOrigin,4,50,50,true);
					
					
					// m_nWr2Th0, m_nWr2Weight4 and the colour fields are not set here, so
					// StartWrinkle_Thickness_Half2 uses values left by an earlier call or the
					// defaults (50, 130, 10).
					m_nWrHTh = wrHTh;					    
				    m_nWrLTh = wrLTh;				 
				    m_nWr2Th1 = wr2Th1;
				    m_nWr2Th2 = wr2Th2;
				    m_nWr2Th3 = wr2Th3;
				    m_nWr2Weight1 = wr2Weight1;
				    m_nWr2Weight2 = wr2Weight2;
				    m_nWr2Weight3 = wr2Weight3;

					Image cTemp = StartWrinkle_Thickness_Half2(cFaceOrigin,true,cMask3D);
					reSize_3D(returnImage, cMask3D);
					cFaceWrinkle.CopyFrom(cTemp);
				}
				else
				{
					Image cTemp = StartWrinkle_Thickness_Half(cFaceOrigin,false,null);
				    cFaceWrinkle.CopyFrom(cTemp);
				}				
				break;
			}
			default:
				  cFaceWrinkle.CopyFrom(cFaceOrigin);
				break;
		}
		
		return returnImage;		
	}

	public Image doSkinWrinkle4(Image cFaceOrigin,Image  cFaceWrinkle,boolean bImage3D,
			int wrHTh, int wrLTh,int wr2Th0,int wr2Th1, int wr2Th2,int wr2Th3, int wr2Weight1, int wr2Weight2, int wr2Weight3)
	{
		Image returnImage = new Image(cFaceOrigin.mWidth,cFaceOrigin.mHeight,false);
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
		case 4:
		case 7:
		{
				if(bImage3D) 
				{
					Image cMask3D = doSkin3D(cFaceOrigin,4,50,50,true);
					
					
					m_nWrHTh = wrHTh;					    
				    m_nWrLTh = wrLTh;				 
				    m_nWr2Th0 = wr2Th0; 
				    m_nWr2Th1 = wr2Th1;
				    m_nWr2Th2 = wr2Th2;
				    m_nWr2Th3 = wr2Th3;
				    m_nWr2Weight1 = wr2Weight1;
				    m_nWr2Weight2 = wr2Weight2;
				    m_nWr2Weight3 = wr2Weight3;

					Image cTemp = StartWrinkle_Thickness_Half2(cFaceOrigin,true,cMask3D);
					reSize_3D(returnImage, cMask3D);
					cFaceWrinkle.CopyFrom(cTemp);
				}
				else
				{
					Image cTemp = StartWrinkle_Thickness_Half(cFaceOrigin,false,null);
				    cFaceWrinkle.CopyFrom(cTemp);
				}				
				break;
			}
			default:
				  cFaceWrinkle.CopyFrom(cFaceOrigin);
				break;
		}
		
		return returnImage;		
	}
	
	public Image doSkinWrinkle5(Image cFaceOrigin,Image  cFaceWrinkle,boolean bImage3D,
			int wrHTh, int wrLTh,int wr2Th0,int wr2Th1, int wr2Th2,int wr2Th3, int wr2Weight1, int wr2Weight2, int wr2Weight3,
			int wr2Color0,int wr2Color1, int wr2Color2){
		
		Image returnImage = new Image(cFaceOrigin.mWidth,cFaceOrigin.mHeight,false);
		
		// Dispatch here goes through the series table, not the OEM mode table used by
		// doSkinWrinkle to doSkinWrinkle4.
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
		case 5:
			if(bImage3D){
				Image cMask3D = doSkin3D(cFaceOrigin,4,50,50,true);
				//处理
				m_nWrHTh = wrHTh;					    
			    m_nWrLTh = wrLTh;				 
			    m_nWr2Th0 = wr2Th0; 
			    m_nWr2Th1 = wr2Th1;
			    m_nWr2Th2 = wr2Th2;
			    m_nWr2Th3 = wr2Th3;
			    m_nWr2Weight1 = wr2Weight1;
			    m_nWr2Weight2 = wr2Weight2;
			    m_nWr2Weight3 = wr2Weight3;
			    // Within case 2/5 this yields 130 for APM and 120 for the other series mapped
			    // there.
			    if( mnSeriesName == SkinLevel.SERIESNAME.APM ){
			    	m_nWr2Weight4 = 130;
			    }
			    else{
			    	m_nWr2Weight4 = 120;
			    }
			    m_nWr2Color0 = wr2Color0;
			    m_nWr2Color1 = wr2Color1;
			    m_nWr2Color2 = wr2Color2;
			    Image cTemp = StartWrinkle_Thickness_Half2(cFaceOrigin,true,cMask3D);
				reSize_3D(returnImage, cMask3D);
				cFaceWrinkle.CopyFrom(cTemp);
			}
			else{
				Image cTemp = StartWrinkle_Thickness_Half(cFaceOrigin,false,null);
			    cFaceWrinkle.CopyFrom(cTemp);
			}
			break;
		default:
			cFaceWrinkle.CopyFrom(cFaceOrigin);
			break;
		}
		return returnImage;
	}
	
	// Same as doSkinWrinkle5, with m_nWr2Weight4 set to 100 + offset
	public Image doSkinWrinkle6(Image cFaceOrigin,Image  cFaceWrinkle,boolean bImage3D,
			int wrHTh, int wrLTh,int wr2Th0,int wr2Th1, int wr2Th2,int wr2Th3, int wr2Weight1, int wr2Weight2,
			int wr2Weight3,int offset,
			int wr2Color0,int wr2Color1, int wr2Color2){
		
		Image returnImage = new Image(cFaceOrigin.mWidth,cFaceOrigin.mHeight,false);
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
		case 5:
			if(bImage3D){
				Image cMask3D = doSkin3D(cFaceOrigin,4,50,50,true);
				//处理
				m_nWrHTh = wrHTh;					    
			    m_nWrLTh = wrLTh;				 
			    m_nWr2Th0 = wr2Th0; 
			    m_nWr2Th1 = wr2Th1;
			    m_nWr2Th2 = wr2Th2;
			    m_nWr2Th3 = wr2Th3;
			    m_nWr2Weight1 = wr2Weight1;
			    m_nWr2Weight2 = wr2Weight2;
			    m_nWr2Weight3 = wr2Weight3;
			    // Offset 30 gives 130, the APM weight of doSkinWrinkle5, and offset 20 gives 120,
			    // its other-series weight; a negative offset drops below 100.
			    m_nWr2Weight4 = 100 + offset;

			    m_nWr2Color0 = wr2Color0;
			    m_nWr2Color1 = wr2Color1;
			    m_nWr2Color2 = wr2Color2;
			    Image cTemp = StartWrinkle_Thickness_Half2(cFaceOrigin,true,cMask3D);
				reSize_3D(returnImage, cMask3D);
				cFaceWrinkle.CopyFrom(cTemp);
			}
			else{
				Image cTemp = StartWrinkle_Thickness_Half(cFaceOrigin,false,null);
			    cFaceWrinkle.CopyFrom(cTemp);
			}
			break;
		default:
			cFaceWrinkle.CopyFrom(cFaceOrigin);
			break;
		}
		return returnImage;
	}
	
	
	private void saveImage(Image image, String sPath)
	{
		int[] colors = null;
		if( image.mpRGB != null ){
			colors = image.mpRGB;
		}else if( image.mpGray != null ){
			short[] pdata = image.mpGray;
			int len = pdata.length;
			colors = new int[len];
			short temp;
			for( int i = 0; i < len; ++i ){
				temp = pdata[i];
				// Each gray sample is repeated into all three channels.
				colors[i] = Image.GetRGBValue(temp, temp, temp);
			}
		}
		// Bitmap.createBitmap needs at least mWidth*mHeight colours in the array.
		Bitmap bitmap = Bitmap.createBitmap( colors, image.mWidth, image.mHeight, Bitmap.Config.ARGB_8888);
        
        FileOutputStream fos;
        try {
			fos = new FileOutputStream(sPath);
			// Quality 100 is the highest JPEG setting. Any exception is only printed and the
			// method returns normally.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
	        fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	//********************************************************* doSkinSebum ******************************************
	public void doSkinSebum(Image cFaceOrigin,Image cFaceSebum,boolean bNormal)
	{
		double dSebumValue = 0.0;
		// The sebum routines work on this copy; modes with no case leave it as a plain copy and
		// store 0.0.
		cFaceSebum.CopyFrom(cFaceOrigin); 
		
		switch($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()])
		{
		case 1:
		case 2:
			dSebumValue = Sebumold(cFaceOrigin,cFaceSebum);
			break;
		case 4:
			dSebumValue = SebumNew(cFaceOrigin,cFaceSebum);
			break;
		case 6:
			dSebumValue = SebumCoreK(cFaceOrigin,cFaceSebum);
			break;
		case 3:
			dSebumValue = SebumCore(cFaceOrigin,cFaceSebum);
			break;
		}
						
		// bNormal selects which level receives the value. Both level fields must already be
		// assigned, as nothing in this class creates them.
		if(bNormal)	m_SLevelSebum.SetCurrentValue(dSebumValue);
		else m_SLevelSebumT.SetCurrentValue(dSebumValue);
	}

	//********************************************************* doSkinSebum2 ******************************************
	public void doSkinSebum2(Image cFaceOrigin,Image cFaceSebum,boolean bNormal,int rDiff)
	{
		double dSebumValue = 0.0;
		cFaceSebum.CopyFrom(cFaceOrigin); 
		
		switch($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()])
		{		
		case 2:
		case 5:
			// m_nRDiff changes only for the matched series and stays in effect for later
			// doSkinSebum calls; unmatched series store 0.0.
			this.m_nRDiff = rDiff;
			dSebumValue = SebumNew(cFaceOrigin,cFaceSebum);
			break;
		}
						
		if(bNormal)	m_SLevelSebum.SetCurrentValue(dSebumValue);
		else m_SLevelSebumT.SetCurrentValue(dSebumValue);
	}

	
	//********************************************************* doSkinPore ******************************************
	public Image doSkinPore(Image cFaceOrigin,Image  cFacePore,boolean bImage3D)
	{
		Image  returnImage = new Image(cFaceOrigin.mWidth,cFaceOrigin.mHeight,false);
		
		switch($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()])
		{
			case 4:
			{
				if(bImage3D)
				{
					// Weight & Normal Vector Map(3D) 제작
					Image cMask3D = doSkin3D(cFaceOrigin,8,60,140,true);
					
					Image cTemp = null;
					m_nPrHTh = 30;
					m_nPrLTh = 70;
					m_nPrWeight = 10;
					if( mnSeriesName == SkinLevel.SERIESNAME.APM )
						cTemp =  StartPore_PoreSize(cFaceOrigin,true,cMask3D);
					else
						cTemp = StartPore_New(cFaceOrigin,true,cMask3D);
					reSize_3D(returnImage, cMask3D);
					cFacePore.CopyFrom(cTemp);
				}
				else
				{
					cFacePore.CopyFrom(StartPore_New(cFaceOrigin,false,null));
				}
				break;
			}
			case 6:
			{
				if(bImage3D)
				{
					Image cMask3D = doSkin3D(cFaceOrigin,8,60,140,true);
										
					Image cTemp = StartPore_New(cFaceOrigin,true,cMask3D);					
					reSize_3D(returnImage, cMask3D);
					cFacePore.CopyFrom(cTemp);
				}
				else
				{
					cFacePore.CopyFrom(StartPore_New(cFaceOrigin,false,null));
				}	
				
				break;
			}
			// Unlike doSkinWrinkle, unmatched modes leave cFacePore untouched instead of copying
			// the original into it.
			default:
							
				break;
		}
		
		return returnImage;
	}

	public Image doSkinPore2(Image cFaceOrigin,Image  cFacePore,boolean bImage3D, int prHTh, int prLTh, int prWeight)
	{
		Image  returnImage = new Image(cFaceOrigin.mWidth,cFaceOrigin.mHeight,false);
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
		case 4:
		case 7:
		{
			if(bImage3D)
			{
				Image cMask3D = doSkin3D(cFaceOrigin,8,60,140,true);
				
				Image cTemp = null;
				m_nPrHTh = prHTh;
				m_nPrLTh = prLTh;
				// A size of 0 persists, and doSkinPore's APM path then uses it too, since
				// doSkinPore never resets m_nPrSize.
				m_nPrSize = 0;
				m_nPrWeight = prWeight;
				cTemp =  StartPore_PoreSize(cFaceOrigin,true,cMask3D);
				
				reSize_3D(returnImage, cMask3D);
				cFacePore.CopyFrom(cTemp);
			}
			else
			{
				cFacePore.CopyFrom(StartPore_New(cFaceOrigin,false,null));
			}				
			break;
		}
		}
		
		return returnImage;
	}
	
	public Image doSkinPore3(Image cFaceOrigin,Image  cFacePore,boolean bImage3D, int prHTh, int prLTh, int prSize, int prWeight)
	{
		Image  returnImage = new Image(cFaceOrigin.mWidth,cFaceOrigin.mHeight,false);
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()]) {
		case 4:
		case 7:
		{
			if(bImage3D)
			{
				Image cMask3D = doSkin3D(cFaceOrigin,8,60,140,true);
				
				Image cTemp = null;
				m_nPrHTh = prHTh;
				m_nPrLTh = prLTh;
				// Size is scaled by 5, so prSize 2 gives 10 and the field default of 5 matches
				// prSize 1.
				m_nPrSize = prSize*5;
				m_nPrWeight = prWeight;
				cTemp =  StartPore_PoreSize(cFaceOrigin,true,cMask3D);
				
				reSize_3D(returnImage, cMask3D);
				cFacePore.CopyFrom(cTemp);
			}
			else
			{
				cFacePore.CopyFrom(StartPore_New(cFaceOrigin,false,null));
			}				
			break;
		}
		}
		
		return returnImage;
	}
	
	public Image doSkinPore4(Image cFaceOrigin,Image  cFacePore,boolean bImage3D, int prHTh, int prLTh, int prSize, int prWeight)
	{
		Image  returnImage = new Image(cFaceOrigin.mWidth,cFaceOrigin.mHeight,false);
		
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
		case 5:
		{
			if(bImage3D)
			{
				Image cMask3D = doSkin3D(cFaceOrigin,8,60,140,true);
				
				Image cTemp = null;
				m_nPrHTh = prHTh;
				m_nPrLTh = prLTh;
				m_nPrSize = prSize*5;
				m_nPrWeight = prWeight;
				cTemp =  StartPore_PoreSize2(cFaceOrigin,true,cMask3D);
				
				reSize_3D(returnImage, cMask3D);
				cFacePore.CopyFrom(cTemp);
			}
			else
			{
				cFacePore.CopyFrom(StartPore_New(cFaceOrigin,false,null));
			}				
			break;
		}
		}
		
		return returnImage;
	}
	//********************************************************* doSkinMelanin ******************************************
	public void doSkinMelanin(Image cFaceOrigin,Image cFaceMelanin)
	{
		switch($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()])
		{
		case 1:
			// Hair removal rewrites cFaceOrigin in place, so the caller's image changes. The copy
			// must follow it so the melanin output starts from the cleaned pixels.
			removeBodyHair(cFaceOrigin,5,3,200,cFaceOrigin.mWidth,cFaceOrigin.mHeight);
			cFaceMelanin.CopyFrom(cFaceOrigin);	
			Melanin(cFaceOrigin,cFaceMelanin);
			break;
		case 2:
			if( mnOEMMode == SkinLevel.OEMMODE.KERASKIN )
			{
				removeBodyHair(cFaceOrigin,5,3,200,cFaceOrigin.mWidth,cFaceOrigin.mHeight);
				cFaceMelanin.CopyFrom(cFaceOrigin);	
				Melanin(cFaceOrigin,cFaceMelanin);
			}
			else
			{
				removeBodyHair2(cFaceOrigin,cFaceOrigin.mWidth,cFaceOrigin.mHeight);
				cFaceMelanin.CopyFrom(cFaceOrigin);
				// These presets persist after the call. m_nWeight is not reset, so a value set by
				// doSkinMelanin5 stays in effect.
				m_nTMelaninL = 85;
				m_nDiffGB = 15;
				m_nDiffRB1 = 15;
				m_nDiffRB2 = 5;
				
				StartNewMelanin3(cFaceOrigin,cFaceMelanin);
			}
			break;
		case 5:
			removeBodyHair(cFaceOrigin,5,3,200,cFaceOrigin.mWidth,cFaceOrigin.mHeight);
			cFaceMelanin.CopyFrom(cFaceOrigin);	
			// Only the lightness threshold changes here; StartNewMelanin otherwise sees the
			// current diff fields.
			m_nTMelaninL = 80;
			StartNewMelanin(cFaceOrigin,cFaceMelanin);			
			break;
		default:
			cFaceMelanin.CopyFrom(cFaceOrigin);
			break;
		}		
	}
	
	public void doSkinMelanin2(Image cFaceOrigin,Image cFaceMelanin, float TS,float TR,float TG,float TB){
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
			removeBodyHair(cFaceOrigin,5,3,200,cFaceOrigin.mWidth,cFaceOrigin.mHeight);
			cFaceMelanin.CopyFrom(cFaceOrigin);
			// For other OEM modes in this case the hair is removed and the image copied, but no
			// melanin pass runs and the T factors are ignored.
			if( mnOEMMode == SkinLevel.OEMMODE.KERASKIN ) {
				this.m_fTS = TS;
				this.m_fTR = TR;
				this.m_fTG = TG;
				this.m_fTB = TB;
				Melanin(cFaceOrigin,cFaceMelanin);
			}
			break;
		default:
			cFaceMelanin.CopyFrom(cFaceOrigin);
			break;
		}
	}

	public void doSkinMelanin3(Image cFaceOrigin,Image cFaceMelanin, int TMelaninL){
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 5:
		case 2:
			removeBodyHair(cFaceOrigin,5,3,200,cFaceOrigin.mWidth,cFaceOrigin.mHeight);
			cFaceMelanin.CopyFrom(cFaceOrigin);	
			this.m_nTMelaninL = TMelaninL;
			StartNewMelanin(cFaceOrigin,cFaceMelanin);
			break;
		default:
			cFaceMelanin.CopyFrom(cFaceOrigin);
			break;
		}	
	}
	
	public void doSkinMelanin4(Image cFaceOrigin,Image cFaceMelanin,int tMelaninL,
		int diffGB,int diffRB1,int diffRB2){
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 2:
			removeBodyHair2(cFaceOrigin,cFaceOrigin.mWidth,cFaceOrigin.mHeight);
			cFaceMelanin.CopyFrom(cFaceOrigin);	
			
			m_nTMelaninL = tMelaninL;
			m_nDiffGB = diffGB;
			m_nDiffRB1 = diffRB1;
			m_nDiffRB2 = diffRB2;
			
			StartNewMelanin3(cFaceOrigin,cFaceMelanin);
			break;
		default:
			cFaceMelanin.CopyFrom(cFaceOrigin);
			break;
		}
	}
	
	public void doSkinMelanin5(Image cFaceOrigin,Image cFaceMelanin,int tMelaninL,
			int diffGB,int diffRB1,int diffRB2,int nWeight){
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 5:
		case 2:
			removeBodyHair2(cFaceOrigin,cFaceOrigin.mWidth,cFaceOrigin.mHeight);
			cFaceMelanin.CopyFrom(cFaceOrigin);	
			
			m_nTMelaninL = tMelaninL;
			m_nDiffGB = diffGB;
			m_nDiffRB1 = diffRB1;
			m_nDiffRB2 = diffRB2;
			m_nWeight = nWeight;
			
			StartNewMelanin3(cFaceOrigin,cFaceMelanin);
			break;
		default:
			cFaceMelanin.CopyFrom(cFaceOrigin);
			break;
		}
	}

	public void doSkinMelaninTest(Image cFaceOrigin,Image cFaceMelanin,int tMelaninL, int diffGB, int diffRB1,
			int diffRB2, int nWeight){
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME()[mnSeriesName.ordinal()]) {
		case 5:
		case 2:
			removeBodyHair2(cFaceOrigin,cFaceOrigin.mWidth,cFaceOrigin.mHeight);
			cFaceMelanin.CopyFrom(cFaceOrigin);	
			
			m_nTMelaninL = tMelaninL;
			m_nDiffGB = diffGB;
			m_nDiffRB1 = diffRB1;
			m_nDiffRB2 = diffRB2;
			m_nWeight = nWeight;
			
			// Same setup as doSkinMelanin5, but runs StartNewMelanin4.
			StartNewMelanin4(cFaceOrigin,cFaceMelanin);
			break;
		default:
			cFaceMelanin.CopyFrom(cFaceOrigin);
			break;
		}
	}

	/*
	 * Runs skin and scalp analyses chosen by mnSeriesName and mnOEMMode. The threshold fields below
	 * keep their values between calls, so a method that takes thresholds changes them for every later
	 * call that doesn't set them itself.
	 */
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$NDIAGMODE;
	// Fills the table on first use: each constant maps to ordinal()+1, the numbering the case labels use.
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$NDIAGMODE() {
		if ($SWITCH_TABLE$com$lib$image$SkinLevel$NDIAGMODE != null) return $SWITCH_TABLE$com$lib$image$SkinLevel$NDIAGMODE;
		int[] t = new int[SkinLevel.NDIAGMODE.values().length];
		for (SkinLevel.NDIAGMODE e : SkinLevel.NDIAGMODE.values()) t[e.ordinal()] = e.ordinal() + 1;
		return $SWITCH_TABLE$com$lib$image$SkinLevel$NDIAGMODE = t;
	}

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

	/*
	 * Computes skin tone values and edge maps. m_EdgeImage is created by doPointsCorrection1 and read
	 * by doPointsCorrection2 and doPointsCorrection3, so those two must not run before it.
	 */
	
	/**
	 * Series other than APM and ASN2 leave 0 for cases 1, 6, 7, 8 and 9; modes outside the listed
	 * cases also give 0.
	 */
	public int getDefaultSimpleValue(SkinLevel.NDIAGMODE mode){
		int nSimpleValue = 0;
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$NDIAGMODE()[mode.ordinal()]) {
	        case 1:
	            if(mnSeriesName == SkinLevel.SERIESNAME.APM) nSimpleValue = 51;
	            else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) nSimpleValue = 62;
	            break;
	        case 2:
	        case 3:
	            nSimpleValue = 8;
	            break;
	        case 4:
	            nSimpleValue = 80;
	            break;
	        case 5:
	            nSimpleValue = 50;
	            break;
	        case 6:
	            if(mnSeriesName == SkinLevel.SERIESNAME.APM) nSimpleValue = 15;
	            else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) nSimpleValue = 8;
	            break;
	        case 7:
	            if(mnSeriesName == SkinLevel.SERIESNAME.APM) nSimpleValue = 88;
	            else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) nSimpleValue = 85;
	            break;
	        case 8:
	        case 9:
	            if(mnSeriesName == SkinLevel.SERIESNAME.APM) nSimpleValue = 85;
	            else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) nSimpleValue = 80;
	            break;
	        case 10:
	            nSimpleValue = 90;
	            break;
	        default:
	            break;
		}
		return nSimpleValue;
	}
	
	public HashMap<String, Object> getAlgoParameter(SkinLevel.NDIAGMODE mode, int nCheck){
		return getAlgoParameter(mode, nCheck, false);
	}	
	
	public HashMap<String, Object> doSkinTone(Image LeftCheek, Image RightCheek){
		HashMap<String, Object> mapTone = new HashMap<String, Object>();
		// Any other OEM mode returns the map empty.
		if($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()] == 4){
			doSkinToneOneImage(LeftCheek, true);
			doSkinToneOneImage(RightCheek, false);
    	
			SkinLevel mSkinLevelMelanin = new SkinLevel();
			SkinLevel mSkinLevelHb = new SkinLevel();					
			mSkinLevelMelanin.SetMedium(0.0, 15.0, 50.0, 500.0, false, SkinLevel.DiagMODE.dmMelanin, SkinLevel.PMODE.pMelanin, mnOEMMode, mnSeriesName);
			mSkinLevelHb.SetMedium(0.0, 300.0, 1300.0, 3000.0, false, SkinLevel.DiagMODE.dmHemoglobin, SkinLevel.PMODE.pHemoglobin, mnOEMMode, mnSeriesName);
		
			// Scales the summed cheek and neck values by 50/90000, that is divides by 1800: 900 +
			// 900 gives 1.0.
			double dbMelanin = (double)(m_nSkinToneMelanin_Cheek+m_nSkinToneMelanin_Neck);
			dbMelanin *= 50.;
			dbMelanin /= 90000;
			mSkinLevelMelanin.SetCurrentValue(dbMelanin);
			double dbHb = (double)(m_nSkinToneHb_Cheek+m_nSkinToneHb_Neck);
			dbHb *= 50.;
			dbHb /= 90000;
			mSkinLevelHb.SetCurrentValue(dbHb);
		
			int nMaxH = 93, nMinH = 50;
			int nMaxL = 98, nMinL = 56;
			int nAveH = (m_nSkinToneH_Cheek+m_nSkinToneH_Neck)/2;
			int nAveL = (m_nSkinToneL_Cheek+m_nSkinToneL_Neck)/2;					
			nAveH = getMaxMin(nAveH, nMaxH, nMinH);
			nAveL = getMaxMin(nAveL, nMaxL, nMinL);
			// Maps the H range 50..93 onto 0..99 with integer maths: 71 gives 21*99/43 = 48.
			nAveH = (nAveH-nMinH)*(100-1)/(nMaxH-nMinH);
			nAveL = (nAveL-nMinL)*(100-1)/(nMaxL-nMinL);
			mapTone.put("Hue", nAveH);
			mapTone.put("L", nAveL);
		
			int nCheekH = getMaxMin((m_nSkinToneH_Cheek), nMaxH, nMinH); 
			int nCheekL = getMaxMin((m_nSkinToneL_Cheek), nMaxL, nMinL);
			nCheekH = (nCheekH-nMinH)*(100-1)/(nMaxH-nMinH);
			nCheekL = (nCheekL-nMinL)*(100-1)/(nMaxL-nMinL);
			mapTone.put("Hue1", nCheekH);
			mapTone.put("L1", nCheekL);
		
			mapTone.put("OriginHue", (m_nSkinToneH_Cheek+m_nSkinToneH_Neck)/2);
			mapTone.put("OriginL", (m_nSkinToneL_Cheek+m_nSkinToneL_Neck)/2);
			mapTone.put("OriginA", (m_nSkinToneLABA_Cheek+m_nSkinToneLABA_Neck)/2);
			mapTone.put("OriginB", (m_nSkinToneLABB_Cheek+m_nSkinToneLABB_Neck)/2);	 		
			mapTone.put("OriginHue1", m_nSkinToneH_Cheek);
			mapTone.put("OriginL1", m_nSkinToneL_Cheek);
			mapTone.put("OriginA1", m_nSkinToneLABA_Cheek);
			mapTone.put("OriginB1", m_nSkinToneLABB_Cheek);
			
			int nMaxLRatio = 65, nMinLRatio = 85;
			int nMaxHRatio = 50, nMinHRatio = 80;
			int nCheekHGraph = m_nSkinToneH_Cheek;
			int nCheekLGraph = m_nSkinToneL_Cheek;
			int nNeckHGraph = (m_nSkinToneH_Cheek+m_nSkinToneH_Neck)/2;
			int nNeckLGraph = (m_nSkinToneL_Cheek+m_nSkinToneL_Neck)/2;				
			// Passes 85 before 65, the larger bound first, matching the order used for getMaxMin
			// above.
			nCheekLGraph = getMaxMin(nCheekLGraph, nMinLRatio, nMaxLRatio);
			nNeckLGraph = getMaxMin(nNeckLGraph, nMinLRatio, nMaxLRatio);
			nCheekHGraph = getMaxMin(nCheekHGraph, nMinHRatio, nMaxHRatio);
			nNeckHGraph = getMaxMin(nNeckHGraph, nMinHRatio, nMaxHRatio);
		
			mapTone.put("GraphHue1", nCheekHGraph);
			mapTone.put("GraphHue2", nNeckHGraph);
			mapTone.put("GraphL1", nCheekLGraph);
			mapTone.put("GraphL2", nNeckLGraph);
		
			mapTone.put("Melanin", mSkinLevelMelanin.GetStandardValue());
			mapTone.put("Hemoglobin", mSkinLevelHb.GetStandardValue());		 		
			// Color.rgb builds an opaque ARGB int; each averaged channel must lie within 0..255.
			mapTone.put("RGB", Color.rgb(((m_nSkinToneR_Cheek+m_nSkinToneR_Neck)/2), ((m_nSkinToneG_Cheek+m_nSkinToneG_Neck)/2), ((m_nSkinToneB_Cheek+m_nSkinToneB_Neck)/2)));
			mapTone.put("RGBR", (m_nSkinToneR_Cheek+m_nSkinToneR_Neck)/2);
			mapTone.put("RGBG", (m_nSkinToneG_Cheek+m_nSkinToneG_Neck)/2);
			mapTone.put("RGBB", (m_nSkinToneB_Cheek+m_nSkinToneB_Neck)/2);
			mapTone.put("RGBR1", m_nSkinToneR_Cheek);
			mapTone.put("RGBG1", m_nSkinToneG_Cheek);
			mapTone.put("RGBB1", m_nSkinToneB_Cheek);
		}
	    
		return mapTone;
	}
	
	public HashMap<String, Object> convertRGBtoHLAB(int r, int g, int b){
		HashMap<String, Object> mapTone = new HashMap<String, Object>();
		double du = r;
		double dv = g;
		double fv = b;
		double X, Y, Z, fX, fY, fZ;
		double L, a, b_, H;

		Y = (0.298912*du + 0.586611*dv + 0.114478*fv) / 255.;
		// X and Z are divided by 0.981 and 1.182 so that white maps close to 1.0 on each axis; for
		// r = g = b = 255, Y is about 1.0 and L about 100.
		X = (0.606881*du + 0.173505*dv + 0.200336*fv) / 255. / 0.981;
		Z = (0.066097*dv + 1.116157*fv) / 255. / 1.182;

		// The 0.008856 cut-off switches to the linear branch for dark values; 7.787*X*116 + 16
		// equals 116 times (7.787*X + 16/116).
		if (X > 0.008856)
			fX = Math.pow(X, 1.0 / 3.0) * 116.0;
		else
			fX = 7.787 * X * 116.0 + 16.0;

		if (Y > 0.008856)
			fY = Math.pow(Y, 1.0 / 3.0) * 116.0;
		else
			fY = 7.787 * Y * 116.0 + 16.0;

		if (Z > 0.008856)
			fZ = Math.pow(Z, 1.0 / 3.0) * 116.0;
		else
			fZ = 7.787 * Z * 116.0 + 16.0;

		L = fY - 16;
		a = (fX - fY) * 500.0 / 116.0;
		b_ = (fY - fZ) * 200.0 / 116.0;
    		
		// Uses atan rather than atan2, so hue is within -90..90 and opposite a/b quadrants give
		// the same value; a and b both 0 yields NaN, which the int cast turns into 0.
		H = Math.atan(b_/a);
		H = H*180./3.141592;
		
		mapTone.put("Hue", (int)H);
		mapTone.put("L", (int)L);
		mapTone.put("A", (int)a);
		mapTone.put("B", (int)b_);
		return mapTone;
	}
	
	public int calcBlackEye(Image mSourceImg, Image mTargetImg, int nBright, int nBlackEyeCof){
		// Returns -1 when the coefficient is 0, so the integer divisions below never divide by
		// zero.
		if(nBlackEyeCof == 0) return -1;
		mTargetImg.CopyFrom(mSourceImg);
		int w = mSourceImg.mWidth, h = mSourceImg.mHeight;
		int[] rgb = mSourceImg.mpRGB;	
    	
		int i = 0, j = 0, k = 0;
		int nBlackArea_width = 0;
    	
		int[]   pPixels = new int [w * h];
		int nLAB_L = 0;
		double Y, fY;
		int nResult_L = 0;
		double du = 0.0, dv = 0.0, fv = 0.0;
		double L;
		double dTmp = 0.0;
    	
		for(j = 0; j < h; j++){
			for(i = 0; i < w; i++){
				k = (j * w + i);
				du = (double)((rgb[k] >> 16) & 0xff);// Get R, G, B separately
				dv = (double)((rgb[k] >> 8 ) & 0xff);
				fv = (double)((rgb[k]      ) & 0xff);
				//Luminance Y from RGB
				Y = (0.298912*du + 0.586611*dv + 0.114478*fv) / 255.;
				//L* of L*a*b from Y
				if (Y > 0.008856)
					 fY = Math.pow(Y, 1.0/3.0) * 116.0;
				else
					fY = 7.787 * Y * 116.0 + 16.0;
    				
				L = fY - 16;
				nLAB_L = (int)L;
    			
				nResult_L += nLAB_L;
    			
				pPixels[k] = nLAB_L;
			}
		}
    			
		int nResultLight = 0;
		// The image must have at least one pixel, or this divides by zero.
		nResultLight = nResult_L/(w * h);
    			
		for(j = 0; j < h; j++){
			for(i = 0; i < w; i++){
				k = (j * w + i);
				// Pixels darker than mean L minus nBright turn blue; pixels brighter than mean L
				// plus nBright turn red; all others keep the copied colour.
				if(pPixels[k] < (nResultLight - nBright)){
					// The division is done in int before the result is stored as a double, so the
					// fraction is lost: a gap of 7 with nBlackEyeCof 3 adds 2.
					dTmp = ((nResultLight - nBright) - pPixels[k])/nBlackEyeCof;
                    mTargetImg.mpRGB[k] = Image.GetRGBValue(0, 0, 255);
                    nBlackArea_width += (int)dTmp;
				}
				if(pPixels[k] > (nResultLight + nBright)){
					dTmp = (pPixels[k] - (nResultLight + nBright))/nBlackEyeCof;
                    mTargetImg.mpRGB[k] = Image.GetRGBValue(255, 0, 0);
                    nBlackArea_width += (int)dTmp;
				}
			}
		}
    			
		return nBlackArea_width;
	}
	
	public void doAutoCal(Bitmap mImagePath, Bitmap mSavePath){
		long startTime = System.currentTimeMillis();
		int w = (int)mImagePath.getWidth();
		int h = (int)mImagePath.getHeight();

		int edges[] = new int[w * h];
		int angles[] = new int[w * h];
		int[][] pGx = new int [3][3];
		int[][] pGy = new int [3][3];

		//Convert bitmap to IplImage
		Bitmap bmGrayOut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);				
		opencv_core.IplImage pcvImage = opencv_core.cvCreateImage(opencv_core.cvSize(w, h), opencv_core.IPL_DEPTH_8U, 4); //Bitmap
		opencv_core.IplImage rgb = opencv_core.cvCreateImage(opencv_core.cvSize(w, h), opencv_core.IPL_DEPTH_8U, 3);
		opencv_core.IplImage pGrayimage = opencv_core.cvCreateImage(opencv_core.cvSize(w, h), opencv_core.IPL_DEPTH_8U, 3);
		opencv_core.IplImage pH = opencv_core.cvCreateImage(opencv_core.cvSize(w, h), opencv_core.IPL_DEPTH_8U, 1);
		opencv_core.IplImage detectedEdges = opencv_core.cvCreateImage(opencv_core.cvSize(w, h), opencv_core.IPL_DEPTH_8U, 1); // CANNY
		ByteBuffer dst = rgb.getByteBuffer();
		for(int i = 0; i < h; i++){
			for(int j = 0; j < w; j++){
				int nR = ((mImagePath.getPixel(j, i) >> 16) & 0xff);// Get R, G, B
				int nG = ((mImagePath.getPixel(j, i) >> 8 ) & 0xff);
				int nB = ((mImagePath.getPixel(j, i)      ) & 0xff);

				// The 3-channel IplImage is filled with blue first and red last in each pixel, the
				// byte order OpenCV expects for colour images.
				int nCurrentPosition1 = (i*w+j)*3 + 2;
				int nCurrentPosition2 = (i*w+j)*3 + 1;
				int nCurrentPosition3 = (i*w+j)*3;
				
				dst.put(nCurrentPosition1, (byte) nR);
	            dst.put(nCurrentPosition2, (byte) nG);
	            dst.put(nCurrentPosition3, (byte) nB);
			}
		}
		opencv_imgproc.cvCvtColor(rgb, pGrayimage, 52);
		ByteBuffer dst1 = pGrayimage.getByteBuffer();
		ByteBuffer dst2 = pH.getByteBuffer();
		// Take the second channel of the converted image
		for(int i = 0; i < h; i++)
		{
			for(int j = 0; j < w; j++)
			{
				int nCurrentPos2 = (i*w+j);
				int nCurrentPos1 = (i*w+j)*3;
				// Copies channel 1 of each converted 3-byte pixel into the single-channel image
				// used for smoothing and Canny.
				dst2.put(nCurrentPos2, dst1.get(nCurrentPos1+1));
			}
		}
		opencv_imgproc.cvSmooth(pH, pH, opencv_imgproc.CV_GAUSSIAN, 3);
		opencv_imgproc.cvSmooth(pH, pH, opencv_imgproc.CV_MEDIAN, 3);
		
		// CANNY
		opencv_imgproc.cvCanny(pH, detectedEdges, 50.0, 100.0, 3);
		
		ByteBuffer edge = detectedEdges.getByteBuffer();
		for(int i = 0; i < h; i++){
			for(int j = 0; j < w; j++){
				int nPos = i*w+j;
				edges[nPos] = 0xff & edge.get(nPos);
			}
		}
		
		// Sobel kernels
		pGx[0][0] = -1;
		pGx[1][0] = 0;
		pGx[2][0] = 1;
		pGx[0][1] = -2;
		pGx[1][1] = 0;
		pGx[2][1] = 2;
		pGx[0][2] = -1;
		pGx[1][2] = 0;
		pGx[2][2] = 1;
		pGy[0][0] = -1;
		pGy[1][0] = -2;
		pGy[2][0] = -1;
		pGy[0][1] = 0;
		pGy[1][1] = 0;
		pGy[2][1] = 0;
		pGy[0][2] = 1;
		pGy[1][2] = 2;
		pGy[2][2] = 1;
		
	    // Neighbour offsets start at the left pixel and go clockwise with y pointing down: left,
	    // up-left, up, up-right, right, down-right, down, down-left.
	    int [] dx = { -1, -1,  0,  1, 1, 1, 0, -1 };
	    int [] dy = {  0, -1, -1, -1, 0, 1, 1,  1 };
	    int x, y, Mx, My, adr, k, Dir;
	    // Canny writes edge pixels as 255 and the rest as 0, so "> 250" means "is an edge pixel".
	    int level = 250;
	    for(y = 0; y < h; y++){
		  for(x = 0; x < w; x++){
			  adr = x + y * w;
			  if(edge.get(adr) != 0){
				  Mx = 0;
				  My = 0;
				  Dir = -1;
				  int total_dir = 0;
				  int total_zero = 0;
				  int flend = 0;
				  int first_dir = 0;
				  // Walk the 8 neighbours around once, back to the first one
				  for(k = 0; k <= 8; k++){
					int local_dir = (k%8);
				    if( x + dx[local_dir] >= 0 && x + dx[local_dir] < w
					    && y + dy[local_dir] >= 0 && y + dy[local_dir] < h ){
		    			int ppSrc = dx[ local_dir ] + x + ( y + dy[ local_dir ] ) * w;
		    			int val1 = 0xff & dst2.get(ppSrc);
		    			int val = 0xff & edge.get(ppSrc);
    					if(k == 0)
						{
							first_dir = (val > level)?1:0;
						}
    					if(val > level){
    						if(k == 8 && first_dir != 0)
    							total_zero--;
    						if(flend == 0)
    							total_zero++;
    						flend = 1;
					    	total_dir ++;
					    	Dir = k;
					    }
    					else
    						flend = 0;
    					if( k < 8 ){
    						// The Sobel weight is looked up by the neighbour's offset shifted into
    						// 0..2; the centre weight is 0 in both kernels, so skipping it changes
    						// nothing.
    						Mx += pGx[dx[k] + 1][dy[k] + 1]*val1;
    						My += val1*pGy[dx[k] + 1][dy[k] + 1];
    					}
					}
				  }
				  int val = (int)Math.sqrt( Mx*Mx + My*My );
				  if( val > 255 ) val = 255;
				  int bAngle;
				  // The angle is kept only when the gradient is non-zero, at most two edge hits
				  // were counted and the edge neighbours form one unbroken run.
				  if( val > 0 && total_dir <= 2 && total_zero == 1 ){
					  // Mx == 0 is taken as 90 degrees to avoid dividing by zero; 57.29579... is
					  // 180/pi. Angles are truncated to int before the 22.5-degree band tests
					  // below.
					  angles[ adr ] = (int)(((Mx==0)?(1.570796):(Math.atan( (double)My/Mx)))*57.29579143313326 );
					  bAngle = 1;
				  }
				  else {
					  angles[ adr ] = 0;
					  bAngle = 0;
				  }
				  if(bAngle != 0){
					  if(angles[ adr ] >= -22.5 && angles[ adr ] < 22.5)
						  Dir = 0;
					  else if(angles[ adr ] >= 22.5 && angles[ adr ] < 67.5)
						  Dir = 5;
					  else if(angles[ adr ] >= 67.5)
						  Dir = 6;
					  else if(angles[ adr ] < -67.5)
						  Dir = 4;
					  else if(angles[ adr ] == -67.5)
						  Dir = 3;
				  }
			  }else
				  angles[ adr ] = 0;
		  }
	    }
	    
		//Save EdgeImage
		opencv_imgproc.cvCvtColor(detectedEdges, pcvImage, opencv_imgproc.CV_GRAY2RGBA);
		bmGrayOut.copyPixelsFromBuffer(pcvImage.getByteBuffer());
		
        // The file name carries the elapsed seconds; an existing file with that name is deleted
        // first, and a failed save is only printed.
        String strFileName = "/sdcard/SampleTestImages/Temp/03CANNY_" + String.format("Time " + (System.currentTimeMillis() - startTime) / (1000.0)) + ".jpg";
			try {
				File savePng = new File(strFileName);
				if(savePng.exists())
				{
					savePng.delete();
				}
				Image.saveImage(bmGrayOut, 100, strFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public void doPointsCorrection1(Image ImagePath, int threadhold, int radius)
	{
        int w = ImagePath.mWidth;    			
        int h = ImagePath.mHeight;
        int[] rgb = ImagePath.mpRGB;
        		
        int n = w * h;
        int[] src = new int[n];
        int[] dst = new int[n];
        m_EdgeImage = new Image();
        m_EdgeImage.CreateImage(w, h, true);
        		
        for(int j = 0; j < h; j++){
        	for(int i = 0; i < w; i++){
        		int k = j * w + i;
        		double du = (double)((rgb[k] >> 16) & 0xff);// Get R, G, B separately
        		double dv = (double)((rgb[k] >> 8 ) & 0xff);
        		double fv = (double)((rgb[k]      ) & 0xff);
        		// Grey level from the 0.299/0.587/0.114 luma weights, truncated to int.
        		double X = (0.299 * du+ 0.587 * dv + 0.114 * fv);
        		src[k] = (int)X;
        	}
        }
        		
        // Gaussian writes into dst and the median filter writes back into src, so the edge step
        // and the copy below both read src.
        doGaussian(src, dst, w, h);
        doMedianFilter(dst, src, w, h);
        doSusanEdge(src, w, h, threadhold, radius);
	
        short[] gray = m_EdgeImage.mpGray;
        		
        for(int i = 0; i < h; i++){
        	for(int j = 0; j < w; j++){
        		int k = i * w + j;
        		gray[k] = (short)src[k];
        	}
        }
	}
	
	public void doPointsCorrection2(int nFirstPointX, int nFirstPointY, int nLastPointX, int nLastPointY, int nCorrectionRange)
	{
		int w = m_EdgeImage.mWidth;
		int h = m_EdgeImage.mHeight;
		short[] gray = m_EdgeImage.mpGray;
		
		int nStart = -nCorrectionRange;    		
		short nMaxVal = 0;
		int nMaxX = nFirstPointX;
		int nMaxY = nFirstPointY;
		
		// Same window search as in doPointsCorrection3, done for the first point and then for the
		// last.
		for(int i = nStart; i <= nCorrectionRange; i++)
			for(int j = nStart; j <= nCorrectionRange; j++)
			{
				if(nFirstPointX+j < 0 || nFirstPointX+j >= w)
    				continue;
    			if(nFirstPointY+i < 0 || nFirstPointY+i >= h)
    				continue;
    			int k = (nFirstPointX + j) + (nFirstPointY + i) * w;
    			if(gray[k] > nMaxVal)
    			{
    				nMaxVal = gray[k];
    				nMaxX = nFirstPointX+j;
    				nMaxY = nFirstPointY+i;
    			}    	
			}
    	
		nStart = -nCorrectionRange;    		
		nMaxVal = 0;
		nMaxX = nLastPointX;
		nMaxY = nLastPointY;
		
		for(int i = nStart; i <= nCorrectionRange; i++)
			for(int j = nStart; j <= nCorrectionRange; j++)
			{
				if(nLastPointX+j < 0 || nLastPointX+j >= w)
    				continue;
    			if(nLastPointY+i < 0 || nLastPointY+i >= h)
    				continue;
    			int k = (nLastPointX + j) + (nLastPointY + i) * w;
    			if(gray[k] > nMaxVal)
    			{
    				nMaxVal = gray[k];
    				nMaxX = nLastPointX+j;
    				nMaxY = nLastPointY+i;
    			}    	
			}			
	}
	public void doPointsCorrection3(int[] ptxX, int[] ptxY, int nCorrectionRange, int pointNum)
	{
		int w = m_EdgeImage.mWidth;
		int h = m_EdgeImage.mHeight;
		short[] gray = m_EdgeImage.mpGray;
		
		// pointNum must not exceed the length of either array; the points are moved in place.
		for(int l = 0; l < pointNum; l++){
		
			int nStart = -nCorrectionRange;	
			short nMaxVal = 0;
			int nMaxX = ptxX[l];
			int nMaxY = ptxY[l];
			
			// Move each point to the strongest edge within the range
			for(int i = nStart; i <= nCorrectionRange; i++)
				for(int j = nStart; j <= nCorrectionRange; j++)
				{
					if(ptxX[l]+j < 0 || ptxX[l]+j >= w)
	    				continue;
	    			if(ptxY[l]+i < 0 || ptxY[l]+i >= h)
	    				continue;
	    			int k = (ptxX[l] + j) + (ptxY[l] + i) * w;
	    			// Strict ">" keeps the first maximum in top-left to bottom-right order; if the
	    			// whole window is 0 the point stays where it was.
	    			if(gray[k] > nMaxVal)
	    			{
	    				nMaxVal = gray[k];
	    				nMaxX = ptxX[l]+j;
	    				nMaxY = ptxY[l]+i;
	    			}    	
				}
	    	ptxX[l] = nMaxX;
	    	ptxY[l] = nMaxY;
		}
	}

    /* SUSAN 연산자를 이용한 에지 검출 */
    private void doSusanEdge(int[] data, int width, int height, int sigma, int t) {
        // Values in data must lie in 0..255, because each centre-minus-neighbour difference
        // indexes the table at offset +255. The loop skips the outer one-pixel frame, and that
        // frame is zeroed at the end.
        int[] pnSusan = new int[511], tmp = new int[width * height];
        int i, j, x, y, max = -10000, min = 10000, n;
        double w;
        // SUSAN 연산자를 위한 look-up 테이블
        for (i = -255; i < 256; i++) {
            // The table holds 100*exp(-(d/sigma)^6). With sigma=10, a difference of 0 gives 100,
            // 10 gives 36, and 20 gives 0.
            w = (double) i / sigma;
            w = w * w;
            w = w * w * w;
            w = -w;
            w = 100 * Math.exp(w);
            pnSusan[i + 255] = (int) w;
            // A negative d means the neighbour is brighter. Such neighbours count as fully
            // similar, so only darker neighbours lower n.
            if (i < 0) pnSusan[i + 255] = 100;
        }
        // 반전된 Susan 연산자 만들기
        for (y = 1; y < height - 1; y++) {
            for (x = 1; x < width - 1; x++) {
                // The centre counts as 100, so n ranges from 100 to 900. Only n<=t produces a
                // response, t-n; every other pixel stays 0.
                n = 100;
                for (i = -1; i <= 1; i++) {
                    for (j = -1; j <= 1; j++) {
                        if (i != 0 || j != 0) {
                            n += pnSusan[data[x + y * width] - data[(x + j) + (y + i) * width] + 255];
                        }
                    }
                }
                if (n <= t) {
                    tmp[x + y * width] = t - n;
                }
                // 정규화 시킬 때 사용될 최대 최소값 찾아내기
                if (max < tmp[x + y * width]) max = tmp[x + y * width];
                if (min > tmp[x + y * width]) min = tmp[x + y * width];
            }
        }
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                // Subtracting min and scaling by max maps the responses onto 0..255.
                data[x + y * width] = (tmp[x + y * width] - min) * 255 / max;
                if (data[x + y * width] < 0) data[x + y * width] = 0;
            }
        }
        for (x = 0; x < width; x++) {
            data[x] = 0;
            data[(height - 1) * width + x] = 0;
        }
        for (y = 0; y < height; y++) {
            data[y * width + 0] = 0;
            data[y * width + width - 1] = 0;
        }
    }

    /* doSkinToneOneImage - 한 이미지에서 정보를 추출 */
    private void doSkinToneOneImage(Image img, boolean bCheek) {
        // The image must be at least 300x300, or the central window indexes outside mpRGB. Results
        // go to the Cheek fields when bCheek is true, otherwise to the Neck fields.
        int width = img.mWidth, height = img.mHeight;
        int melanin = 0;		// 멜라닌 양 추출
        int hb = 0;				// 헤모글로빈 양 추출, a* 값의 합
        int i, j;
        int dseta = 3;
        int r = 0, g = 0, b = 0, sumr = 0, sumg = 0, sumb = 0;
        int dst_r;
        double L = 0.f, a = 0.f, b2 = 0.f, fx = 0.f, fy = 0.f, fz = 0.f;
        double cX = 0.981, cZ = 1.182;        // 표준조명의 계산을 위한 상수
        double Y, X, Z;

        // 이미지 중앙의 300x300 영역을 검사함
        int dx = width / 2 - 150, dy = height / 2 - 150;

        int[] pnRGB = img.mpRGB;

        for (j = dy; j < dy + 300; j++) {
            for (i = dx; i < dx + 300; i++) {
                r = pnRGB[i + j * width] >> 16 & 0xff;
                g = pnRGB[i + j * width] >> 8 & 0xff;
                b = pnRGB[i + j * width] & 0xff;

                sumr += r;
                sumg += g;
                sumb += b;
                // fx and fy carry the factor 116, so L*=fy-16 and a*=500(fx-fy)/116. Pure white
                // (255,255,255) gives Y of about 1.0, L* of about 100 and a* of about 0.
                X = (r * 0.606881 + g * 0.173505 + b * 0.200336) / 255.0;
                Y = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;
                X /= cX;
                if (X > 0.008856) fx = 116.0 * Math.pow(X, 1.0 / 3.0);
                else fx = X * 7.787 * 116.0 + 16.0;
                if (Y > 0.008856) fy = 116.0 * Math.pow(Y, 1.0 / 3.0);
                else fy = Y * 7.787 * 116.0 + 16.0;
                L = fy - 16.0;
                a = (fx - fy) * 500.0;
                a /= 116.0;

                if (a > 255) dst_r = 255;
                else if (a < 0) dst_r = 0;
                else dst_r = (int) a;

                boolean b_L = false, b_A = false;
                int option = 0;

                // 피부 톤 추출 습에 필요
                if (L < 75) b_L = true;
                if (dst_r >= 5) b_A = true;

                // Option 1 means dark only (L*<75), 2 means red only (clipped a*>=5), 3 means
                // both, and 0 means neither, so the pixel is not counted. These literals match the
                // defaults of m_nTL and m_nTA but do not read those fields.
                if (b_A == true) {
                    if (b_L == true) option = 3;    // 멜라닌 있고, a* 있음
                    else option = 2;// 멜라닌 없고, a* 있음
                }
                if (b_L == true) {
                    if (option != 3) option = 1;    // 멜라닌만 있음
                }

                // 멜라닌 양 추출
                if (option == 1 || (option == 3 && g - b > 0)) {
                    // Dark pixels with g>b add 75-L* to melanin, so L*=60 adds 15. Other red
                    // pixels add their clipped a* to hb.
                    int len = 75 - (int) L;
                    if (len < 0) len = 0;
                    melanin += len;
                }

                // 헤모글로빈 양 추출
                else if (option == 2 || (option == 3 && g - b <= 0))
                    hb += dst_r;
            }
        }

        if (bCheek == true) {
            m_nSkinToneMelanin_Cheek = melanin;
            m_nSkinToneHb_Cheek = hb;
        } else {
            m_nSkinToneMelanin_Neck = melanin;
            m_nSkinToneHb_Neck = hb;
        }

        int nNum = 300 * 300;

        // This is an integer mean over 90000 pixels. Each channel sum is at most 22,950,000, which
        // fits in an int.
        r = sumr / nNum;
        g = sumg / nNum;
        b = sumb / nNum;

        X = (r * 0.606881 + g * 0.173505 + b * 0.200336) / 255.0;
        Y = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;
        // Z is computed only for the averaged colour, because b* is needed only here.
        Z = (g * 0.066097 + b * 1.116157) / 255.0;
        X /= cX;
        Z /= cZ;
        if (X > 0.008856) fx = 116.0 * Math.pow(X, 1.0 / 3.0);
        else fx = X * 7.787 * 116.0 + 16.0;
        if (Y > 0.008856) fy = 116.0 * Math.pow(Y, 1.0 / 3.0);
        else fy = Y * 7.787 * 116.0 + 16.0;
        if (Z > 0.008856) fz = 116.0 * Math.pow(Z, 1.0 / 3.0);
        else fz = Z * 7.787 * 116.0 + 16.0;
        L = fy - 16.0;
        a = (fx - fy) * 500.0;
        a /= 116.0;
        b2 = (fy - fz) * 200.0;
        b2 /= 116.0;
        // dseta를 구함
        if (bCheek == true) {
            m_nSkinToneL_Cheek = (int) L;
            // The tiny replacement keeps b2/a finite. The hue is atan in degrees, so it lies in
            // -90..90 and cannot tell opposite quadrants apart.
            if (a == 0) a = 0.0000001;    // divided by zero exception 예외 처리
            dseta = (int) (Math.atan(b2 / a) * 180.0 / 3.141592);
            m_nSkinToneH_Cheek = dseta;
            m_nSkinToneR_Cheek = r;
            m_nSkinToneG_Cheek = g;
            m_nSkinToneB_Cheek = b;
            m_nSkinToneLABA_Cheek = (int) a;
            m_nSkinToneLABB_Cheek = (int) b2;
        } else {
            m_nSkinToneL_Neck = (int) L;
            if (a == 0) a = 0.0000001;
            dseta = (int) (Math.atan(b2 / a) * 180.0 / 3.141592);
            m_nSkinToneH_Neck = dseta;
            m_nSkinToneR_Neck = r;
            m_nSkinToneG_Neck = g;
            m_nSkinToneB_Neck = b;
            m_nSkinToneLABA_Neck = (int) a;
            m_nSkinToneLABB_Neck = (int) b2;
        }
    }


    private Image doSkin3D(Image img, int nRidgeLength, int nAdjustHigh, int nAdjustLow, boolean bHalf) {
        // mimgpro must be set before this method is called. The result is written into the mpGray
        // of the returned image, which is the half-size image when bHalf is set.
        int width = img.mWidth, height = img.mHeight;
        int x, y, i, j, sum, n;
        Image imgGray = new Image(), imgHalf = new Image();
        imgGray.CreateImage(width, height, true);
        mimgpro.RGBToGray(img, imgGray);

        short[] sdst = imgGray.mpGray;

        // Each output pixel is the average of a 2x2 block, and an odd last row or column is
        // dropped. width and height are replaced, so every later step works at half size.
        if (bHalf == true) {
            // width, height값의 변화가 있기 때문에 다음과 같이 한다.
            int srcWidth = width;
            width = width / 2;
            height = height / 2;
            imgHalf.CreateImage(width, height, true);
            short[] sdst_dst = imgHalf.mpGray;

            for (y = 0; y < height; y++) {
                for (x = 0; x < width; x++) {
                    sum = sdst[x * 2 + srcWidth * (y * 2)];
                    sum += sdst[x * 2 + 1 + srcWidth * (y * 2)];
                    sum += sdst[x * 2 + srcWidth * (y * 2 + 1)];
                    sum += sdst[x * 2 + 1 + srcWidth * (y * 2 + 1)];
                    sum = sum / 4;
                    sdst_dst[x + width * y] = (short) sum;
                }
            }
            sdst = sdst_dst;
        }
        int i_mask_size;    // 사용되는 마스크를 담기 위해 이용
        double f;
        int i_mask[][];

        i_mask = (int[][]) Array.newInstance(int.class, 3, 3);
        i_mask_size = 3;

        int size = width * height;
        int[] dst = new int[size];
        int[] tmp_dst = new int[size];
        // 가우시안 필터링을 하여 tmp_dst로 반환
        {
            // The 1-2-1 kernel sums to 16. n adds only the in-bounds weights, so border pixels are
            // renormalised; a corner sums to 9.
            i_mask[0][0] = 1;
            i_mask[1][0] = 2;
            i_mask[2][0] = 1;
            i_mask[0][1] = 2;
            i_mask[1][1] = 4;
            i_mask[2][1] = 2;
            i_mask[0][2] = 1;
            i_mask[1][2] = 2;
            i_mask[2][2] = 1;

            for (y = 0; y < height; y++) {
                for (x = 0; x < width; x++) {
                    sum = 0;
                    n = 0;
                    for (i = -(i_mask_size / 2); i <= i_mask_size / 2; i++) {
                        for (j = -(i_mask_size / 2); j <= i_mask_size / 2; j++) {
                            if (x + i >= 0 && y + j >= 0) {
                                if (x + i < width && y + j < height) {
                                    sum += sdst[x + i + width * (y + j)] * i_mask[i + i_mask_size / 2][j + i_mask_size / 2];                    // 계산영에 해당하는 mask_source 영상과 mask kernel을 부분 합산
                                    n += i_mask[i + i_mask_size / 2][j + i_mask_size / 2];         // mask kernel 합산
                                }
                            }
                        }
                    }
                    sum /= n;
                    tmp_dst[x + y * width] = sum;
                }
            }
        }

        // 가우시안 필터링 된 영과 그렇지 않은 영상과의 차를 구함
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                // The result is the difference from one ninth of the blurred value.
                dst[x + y * width] = sdst[x + y * width] - tmp_dst[x + y * width] / 9;
            }
        }
        // tmp_dst에 형태 요소 영상 생성
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                sum = 0;
                n = 0;
                for (i = -(i_mask_size / 2); i <= i_mask_size / 2; i++) {
                    for (j = -(i_mask_size / 2); j <= i_mask_size / 2; j++) {
                        if (x + i >= 0 && y + j >= 0) {
                            if (x + i < width && y + j < height) {
                                sum += dst[x + i + width * (y + j)] * i_mask[i + i_mask_size / 2][j + i_mask_size / 2];                    // 계산영에 해당하는 mask_source 영상과 mask kernel을 부분 합산
                                n += i_mask[i + i_mask_size / 2][j + i_mask_size / 2];         // mask kernel 합산
                            }
                        }
                    }
                }
                // This takes the square root of a weighted local mean of dst. A negative mean
                // gives NaN, and casting NaN to int yields 0.
                tmp_dst[x + y * width] = (int) Math.sqrt((double) sum / n);
            }
        }
        // gray 최대치 255로 하고 sdst에 3차원 영상 생성,  tmp_dst는 형태요소영상
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                if (tmp_dst[x + y * width] > 0) {
                    // The value is the ratio to the local scale, times 15. It is capped at 255
                    // here; negatives pass through to the final pass, which raises them to
                    // nAdjustLow.
                    f = dst[x + y * width] / (double) tmp_dst[x + y * width] * 15.0;
                    n = (int) f;
                } else n = 0;

                if (n > 255) n = 255;
                sdst[x + y * width] = (short) n;
            }
        }

        int x_dev[], y_dev[];
        // The diagonal step is about nRidgeLength/sqrt(2) per axis. For 10 this is sqrt(200)=14,
        // halved to 7, so all eight probes lie at roughly the same distance.
        int nlength = (int) (nRidgeLength * nRidgeLength);
        nlength *= 2;
        nlength = (int) Math.sqrt(nlength);
        nlength = nlength / 2;
        x_dev = new int[8];
        y_dev = new int[8];
        x_dev[0] = 0;
        y_dev[0] = -nRidgeLength;
        x_dev[1] = nRidgeLength;
        y_dev[1] = 0;
        x_dev[2] = 0;
        y_dev[2] = nRidgeLength;
        x_dev[3] = -nRidgeLength;
        y_dev[3] = 0;
        x_dev[4] = nlength;
        y_dev[4] = -nlength;
        x_dev[5] = nlength;
        y_dev[5] = nlength;
        x_dev[6] = -nlength;
        y_dev[6] = nlength;
        x_dev[7] = -nlength;
        y_dev[7] = -nlength;

        // Pixels are updated in place in row-major order, so later pixels compare against values
        // that were already replaced.
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                int no_ridge = 0;
                int no_ridge_value = 0;
                int gravity_color = 0;
                int no_ridge_num = 0;
                if (sdst[x + y * width] < 200) {    // 밝은 것은 절대 없음
                    for (n = 0; n < 8; n++) {
                        if (x + x_dev[n] >= 0 && x + x_dev[n] < width) {
                            if (y + y_dev[n] >= 0 && y + y_dev[n] < height) {
                                gravity_color = sdst[x + x_dev[n] + width * (y + y_dev[n])];
                                // A probe counts as not brighter when it is below centre+15. If at
                                // most two probes are not brighter, the pixel takes the mean of
                                // the brighter probes.
                                if (sdst[x + y * width] + 15 > gravity_color) {
                                    no_ridge++;
                                } else {
                                    no_ridge_num++;
                                    no_ridge_value += gravity_color;
                                }
                            }
                        }
                    }
                    if (no_ridge <= 2) {
                        sdst[x + y * width] = (short) (no_ridge_value / no_ridge_num);
                    }
                }
            }
        }

        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                n = sdst[x + y * width];
                // This clamps n to [nAdjustLow, 255-nAdjustHigh]. With high=20 and low=10, 250
                // becomes 235 and 3 becomes 10.
                n += nAdjustHigh;    // 포화되어 최소치로 들어가는 것 예방
                if (n > 255) n = 255;
                n -= nAdjustHigh;
                n -= nAdjustLow;
                if (n < 0) n = 0;
                n += nAdjustLow;
                sdst[x + y * width] = (short) n;
            }
        }	// nadjust end
        if (bHalf) return imgHalf;
        else return imgGray;
    }

    private void StartHemoglobin(Image imgPass, Image imgPass2) {
        // imgPass2 must have the same size as imgPass. Only hemoglobin pixels in it are
        // overwritten; all others keep their previous colour.
        double l = m_nTL;
        int width = imgPass.mWidth, height = imgPass.mHeight;
        int[] pnRGB = imgPass.mpRGB;
        int i, j;
        int r = 0, g = 0, b = 0;
        double L = 0.f, a = 0.f, fx = 0.f, fy = 0.f;
        double cX = 0.981;        // 표준조명의 계산을 위한 상수
        double Y, X;
        boolean b_L, b_A;
        int option;        // 1일 때는 멜라닌만 있는 경우
        int total_hb = 0;
        int value;
        int[] tmp_dst = new int[width * height];
        int hb_color;
        int G_minus, B_minus;
        int a_power, threshold_a = m_nTA;    // a* 값의 최소치로, 헤모글로빈 양으로 몇% 추출할만한가 임계값

        for (j = 0; j < height; j++) {
            for (i = 0; i < width; i++) {
                r = pnRGB[i + j * width] >> 16 & 0xff;
                g = pnRGB[i + j * width] >> 8 & 0xff;
                b = pnRGB[i + j * width] & 0xff;
                // L*a*b로 변환
                X = (r * 0.606881 + g * 0.173505 + b * 0.200336) / 255.0;
                Y = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;
                X /= cX;

                if (X > 0.008856) fx = 116.0 * Math.pow(X, 1.0 / 3.0);
                else fx = X * 7.787 * 116.0 + 16.0;
                if (Y > 0.008856) fy = 116.0 * Math.pow(Y, 1.0 / 3.0);
                else fy = Y * 7.787 * 116.0 + 16.0;

                L = fy - 16.0;
                a = (fx - fy) * 500.0;
                a /= 116.0;

                // a* 값을 0 ~ 255로 제한한다.
                if (a > 255) value = 255;
                else if (a < 0) value = 0;
                else value = (int) a;
                b_L = false;
                b_A = false;
                option = 0;
                if (L < l) b_L = true;
                if (value >= threshold_a) {
                    b_A = true;
                    // a_power : 색의 진한 정도를 파악하여, 가중치를 부여한다.
                    a_power = (int) (value * 1.5);
                } else a_power = 0;

                if (b_A == true) {
                    if (b_L == true) option = 3;    // 멜라닌, 헤모글로빈이 있음
                    else option = 2;    // 멜라닌이 없고, 헤모글로빈이 있음
                }
                if (b_L == true) {
                    if (option != 3) option = 1;    //  멜라이만 있는 경우
                }

                // 헤모글로빈이 없는 부분
                if (option != 2 && option != 3) {
                    tmp_dst[i + j * width] = 0;
                }
                // 헤모글로빈을 추출하는 부분
                else {
                    G_minus = g - a_power;
                    B_minus = b - a_power;
                    if (B_minus < 0) B_minus = 0;
                    if (G_minus < 0) G_minus = 0;
                    hb_color = Image.GetRGBValue(Math.min((255), 150 + a_power), G_minus, B_minus);

                    imgPass2.mpRGB[i + j * width] = hb_color;
                    total_hb += value / 3;
                    // tmp_dst can reach 1275 before makeHbImage. Afterwards, only entries exactly
                    // equal to 255 add 15 and turn pure red.
                    tmp_dst[i + j * width] = value * 5;            // 헤모글로빈은 밝은 계열로 나타난다
                }
            }
        }

        // 3x3 gray scale mph
        makeHbImage(tmp_dst, width, height);

        for (j = 0; j < height; j++) {
            for (i = 0; i < width; i++) {
                if (tmp_dst[i + j * width] == 255) {
                    total_hb += 15;            // 3x3마스크를 하였는데, 255가 나왔다는 이야기는 그 영역에서는 피부 모세혈관 및 홍조가 존재한다고 판단할 수 있을 듯
                    imgPass2.mpRGB[i + j * width] = Image.GetRGBValue((255), 0x00, 0x00);
                }
            }
        }

        // The score is the mean contribution per pixel, times 100.
        double result = total_hb * 100.0 / (width * height);
        m_SLevelHemoglobin.SetCurrentValue(result);
    }

    /* 두 개의 a* 임계값과 가중치를 사용하는 헤모글로빈 추출 */
    private void StartHemoglobin2(Image imgPass, Image imgPass2) {
        double l = m_nTL;
        int width = imgPass.mWidth, height = imgPass.mHeight;
        int[] pnRGB = imgPass.mpRGB;
        int i, j;
        int r = 0, g = 0, b = 0;
        double L = 0.f, a = 0.f, fx = 0.f, fy = 0.f;
        double cX = 0.981;        // 표준조명의 계산을 위한 상수
        double Y, X;
        int option;        // 1일 때는 멜라닌만 있는 경우
        int total_hb = 0;
        int value;
        int[] tmp_dst = new int[width * height];
        int hb_color;
        int G_minus, B_minus;
        int a_power, threshold_a = m_nTA, threshold_a2 = m_nTA2;    // a* 값의 최소치로, 헤모글로빈 양으로 몇% 추출할만한가 임계값
        // The weight is in tenths, so the default of 10 gives 1.0.
        float fHW = m_nHWeight / 10.0F;

        for (j = 0; j < height; j++) {
            for (i = 0; i < width; i++) {
                r = pnRGB[i + j * width] >> 16 & 0xff;
                g = pnRGB[i + j * width] >> 8 & 0xff;
                b = pnRGB[i + j * width] & 0xff;
                // L*a*b로 변환
                X = (r * 0.606881 + g * 0.173505 + b * 0.200336) / 255.0;
                Y = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;
                X /= cX;

                if (X > 0.008856) fx = 116.0 * Math.pow(X, 1.0 / 3.0);
                else fx = X * 7.787 * 116.0 + 16.0;
                if (Y > 0.008856) fy = 116.0 * Math.pow(Y, 1.0 / 3.0);
                else fy = Y * 7.787 * 116.0 + 16.0;

                L = fy - 16.0;
                a = (fx - fy) * 500.0;
                a /= 116.0;

                // a* 값을 0 ~ 255로 제한한다.
                if (a > 255) value = 255;
                else if (a < 0) value = 0;
                else value = (int) a;
                option = 0;
                a_power = 0;

                // Dark pixels are classed as melanin first and become option 3 only at a*>=m_nTA2.
                // A dark pixel with a* below m_nTA2 is not counted. A light pixel with
                // m_nTA<=a*<m_nTA2 becomes option 2.
                if (L < l) {    // 멜라닌
                    option = 1;
                } else if (value >= threshold_a) {
                    // a_power : 색의 진한 정도를 파악하여, 가중치를 부여한다.
                    a_power = (int) (value * 2.);
                    option = 2;
                }

                // 기미나 잡티에 가까운 멜라닌 분별을 위해 다른 a*값을 주어본다.
                if (value >= threshold_a2) {
                    a_power = (int) (value * 2.);
                    if (option == 1) option = 3;    // 멜라닌, 헤모글로빈이 있음
                    else option = 2;    // 멜라닌이 없고, 헤모글로빈이 있음
                }

                // 헤모글로빈이 없는 부분
                if (option != 2 && option != 3) {
                    tmp_dst[i + j * width] = 0;
                }
                // 헤모글로빈을 추출하는 부분
                else {
                    G_minus = g - a_power;
                    B_minus = b - a_power;
                    if (B_minus < 0) B_minus = 0;
                    if (G_minus < 0) G_minus = 0;
                    hb_color = Image.GetRGBValue(Math.min((255), 150 + a_power), G_minus, B_minus);

                    imgPass2.mpRGB[i + j * width] = hb_color;
                    // The integer division happens before the weight is applied. With value=20 and
                    // fHW=1.5, 20/3=6, times 1.5 gives 9.
                    total_hb += (int) (value / 3 * fHW);    // 가중치를 곱함
                    tmp_dst[i + j * width] = value * 5;            // 헤모글로빈은 밝은 계열로 나타난다
                }
            }
        }

        // 3x3 gray scale mph
        makeHbImage(tmp_dst, width, height);

        for (j = 0; j < height; j++) {
            for (i = 0; i < width; i++) {
                if (tmp_dst[i + j * width] == 255) {
                    // The bonus is 15*fHW, truncated, so 1.5 gives 22.
                    total_hb += (int) (15 * fHW);            // 3x3마스크를 하였는데, 255가 나왔다는 이야기는 그 영역에서는 피부 모세혈관 및 홍조가 존재한다고 판단할 수 있을 듯
                    imgPass2.mpRGB[i + j * width] = Image.GetRGBValue((255), 0x00, 0x00);
                }
            }
        }

        double result = total_hb * 100.0 / (width * height);
        m_SLevelHemoglobin.SetCurrentValue(result);
    }

	/*
	 * Melanin passes read packed 0xRRGGBB pixels from skinImage and write shaded pixels into
	 * resultImage at the same index. They store a score in m_SLevelMelanin, which must be set first.
	 */

	private void StartNewMelanin(Image skinImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;
		int Weight;
		double level;
		double Lindex;
		int addr;
		double Yi;
		double Y;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;

		level = (double) m_nTMelaninL;
		Weight = 0;
		for (int i = 0; i < colSize; i++) {
			for (int j = 0; j < rowSize; j++) {
				addr = i * rowSize + j;
				int vRValue = ((rvalue[addr] >> 16) & 0x0ff);
				int vGValue = ((rvalue[addr] >> 8) & 0x0ff);
				int vBValue = (rvalue[addr] & 0xff);
				// Luma weights sum to 1.0, so Y stays in 0..255. The branches below give L* in
				// 0..100: white gives 116-16=100, and below Yi=0.008856 the linear branch reduces
				// to 903.3*Yi.
				Y = ((vRValue * 0.298912) + (vGValue * 0.586611) + (vBValue * 0.114478));
				Yi = (Y / 255.0);
				if (Yi > 0.008856) {
					Lindex = (116 * Math.pow(Yi, 1 / 3.0));
				} else {
					Lindex = ((Yi * 7.787 * 116) + 16);
				}
				Lindex = Lindex - 16;
				if (Lindex < level) {
					int nTemp = 0;
					int skinDarkWeight = 0;

					// Since Lindex < m_nTMelaninL, the weight is at least 5, e.g. L=70.4 gives
					// (78-70)*5=40.
					skinDarkWeight = (m_nTMelaninL - (int) Lindex) * 5;

					// The score grows piecewise with the darkness below the threshold
					int nLevel = m_nTMelaninL - (int) Lindex;
					// Depths 0..4 stay unchanged, 5..9 become 5..13, and 10 and up become 15 plus
					// 5 per step, e.g. 12 gives 25.
					if (nLevel < 0) {
						nLevel = 0;
					} else if (nLevel >= 5) {
						if (nLevel < 10) {
							nLevel = (nLevel - 5) * 2 + 5;
						} else {
							nLevel = (nLevel - 10) * 5 + 15;
						}
					}
					Weight += (nLevel + m_nWeight);
					// Subtracts the weight, then a term that grows with distance from 255: R=200,
					// weight 25 gives 175-(80*20/255)=169. Green and blue use 30/255, so they drop
					// more than red.
					nTemp = vRValue - skinDarkWeight - ((255 - (vRValue - skinDarkWeight)) * 20 / 255);
					vGValue = vGValue - skinDarkWeight - ((255 - (vGValue - skinDarkWeight)) * 30 / 255);
					vBValue = vBValue - skinDarkWeight - ((255 - (vBValue - skinDarkWeight)) * 30 / 255);

					if (nTemp < 0) {
						nTemp = 0;
					}
					if (vGValue < 0) {
						vGValue = 0;
					}
					if (vBValue < 0) {
						vBValue = 0;
					}
					mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
				}
			}
		}
		// Mean weight per pixel times 100. The dividend is double, so an empty image gives NaN
		// instead of an exception.
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 / (rowSize * colSize));
	}

	private void StartNewMelanin2(Image skinImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;

		int skinDarkWeight = 0;
		int Weight;
		double L, a;
		double r, g, b;
		double X, Y;
		int vRValue, vGValue, vBValue;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;

		Weight = 0;
		double Xi, Yi;
		for (int j = 0; j < colSize; j++) {
			for (int i = 0; i < rowSize; i++) {
				int addr = j * rowSize + i;
				vRValue = (rvalue[addr] >> 16) & 0x0ff;
				vGValue = (rvalue[addr] >> 8) & 0x0ff;
				vBValue = rvalue[addr] & 0xff;
				r = (vRValue);
				g = (vGValue);
				b = (vBValue);
				Y = ((r * 0.298912) + (g * 0.586611) + (b * 0.114478));
				// These weights sum to 0.980722, which is why Xi is divided by 0.981: white gives
				// Xi close to 1.
				X = ((r * 0.606881) + (g * 0.173505) + (b * 0.200336));

				Yi = (Y / 255.0);
				Xi = (X / 255.0) / 0.981;

				if (Xi > 0.008856)
					X = (116 * Math.pow(Xi, 1 / 3.0));
				else
					X = ((Xi * 7.787 * 116) + 16);

				if (Yi > 0.008856)
					Y = (116 * Math.pow(Yi, 1 / 3.0));
				else
					Y = ((Yi * 7.787 * 116) + 16);

				L = Y - 16;
				// X and Y already carry the factor 116, so dividing by 116 leaves 500*(fX-fY).
				a = (500 * (X - Y)) / 116;

				int nTemp = 0;

				// Dark pixels that are not strongly red are scored by lightness. All others are
				// scored by red excess below.
				if (L < 75 && vRValue < 160) {

					skinDarkWeight = 75 - (int) L;
					int nVStart = 10;
					int nVSpan1 = 10;
					int nVSpan2 = 40;
					int nLSpan1 = 5;
					int nLSpan2 = 15;
					// Slopes are 10/5=2 and 40/(15-5)=4. Depth d maps to 10+2d below 5, 20+4(d-5)
					// below 15, and 60+4(d-15) beyond, e.g. d=8 gives 32. Since L<75, d is at
					// least 1.
					int nSLeve1 = nVSpan1 / nLSpan1;
					int nSLeve2 = nVSpan2 / (nLSpan2 - nLSpan1);

					if (skinDarkWeight < 0) {
						skinDarkWeight = 0;
					} else if (skinDarkWeight < nLSpan1) {
						skinDarkWeight = nVStart + (skinDarkWeight) * nSLeve1;
					} else if (skinDarkWeight < nLSpan2) {
						skinDarkWeight = nVStart + (skinDarkWeight - nLSpan1) * nSLeve2 + nVSpan1;
					} else {
						skinDarkWeight = nVStart + (skinDarkWeight - nLSpan2) * 4 + nVSpan1 + nVSpan2;
					}
					Weight += (skinDarkWeight);
				} else {
					int min, max;
					if (vBValue < vGValue) {
						min = vBValue;
						max = vGValue;
					} else {
						min = vGValue;
						max = vBValue;
					}
					// Red excess over the smaller of green and blue: R=180, G=120, B=100 gives 80,
					// weight 8.
					int nVRGB = (vRValue - min);
					if (nVRGB < 0)
						nVRGB = 0;
					if (nVRGB > 255)
						nVRGB = 255;

					// Low a* always scores the red excess. Higher a* scores only when red clearly
					// dominates.
					if (a < 3) {
						skinDarkWeight = (nVRGB) / 10;
						Weight += (skinDarkWeight);
					} else if (((nVRGB >= 110) && (vRValue < 180)) || ((nVRGB > 100) && ((vRValue - max) < 50))) {
						skinDarkWeight = (nVRGB) / 10;
						Weight += (skinDarkWeight);
					} else {
						skinDarkWeight = 0;
					}
				}
				if (skinDarkWeight > 0) {
					// The factor 5 lets large weights pass 255, and the clamps below then turn a
					// channel into 0.
					int nShade = skinDarkWeight * 5;
					nTemp = vRValue - nShade - ((255 - (vRValue - nShade)) * 20 / 255);
					vGValue = vGValue - nShade - ((255 - (vGValue - nShade)) * 30 / 255);
					vBValue = vBValue - nShade - ((255 - (vBValue - nShade)) * 30 / 255);

					if (nTemp < 0) {
						nTemp = 0;
					}
					if (vGValue < 0) {
						vGValue = 0;
					}
					if (vBValue < 0) {
						vBValue = 0;
					}
					mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
				}
			}
		}
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 / (rowSize * colSize));
	}

	private void StartNewMelanin3(Image skinImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;
		double level;
		double Lindex;
		int addr;
		double Yi;
		double Y;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;

		level = (double) m_nTMelaninL;
		int Weight = 0;
		for (int i = 0; i < colSize; i++) {
			for (int j = 0; j < rowSize; j++) {
				addr = i * rowSize + j;
				int vRValue = ((rvalue[addr] >> 16) & 0x0ff);
				int vGValue = ((rvalue[addr] >> 8) & 0x0ff);
				int vBValue = (rvalue[addr] & 0xff);
				Y = ((vRValue * 0.298912) + (vGValue * 0.586611) + (vBValue * 0.114478));
				Yi = (Y / 255.0);
				if (Yi > 0.008856) {
					Lindex = (116 * Math.pow(Yi, 1 / 3.0));
				} else {
					Lindex = ((Yi * 7.787 * 116) + 16);
				}
				Lindex = Lindex - 16;
				if (Lindex < level) {
					// Marks only pixels where green exceeds blue by more than m_nDiffGB, or red
					// exceeds blue by at least m_nDiffRB2 but less than m_nDiffRB1.
					if ((vGValue - vBValue) > m_nDiffGB
							|| ((vRValue - vBValue) < m_nDiffRB1 && (vRValue - vBValue) >= m_nDiffRB2)) {

						int nTemp = 0;
						int skinDarkWeight = 0;

						// Because Lindex < m_nTMelaninL (78), this is at least 2*(85-77)=16.
						skinDarkWeight = 2 * (85 - (int) Lindex);

						Weight += (skinDarkWeight + m_nWeight);
						nTemp = vRValue - skinDarkWeight - ((255 - (vRValue - skinDarkWeight)) * 20 / 255);
						vGValue = vGValue - skinDarkWeight - ((255 - (vGValue - skinDarkWeight)) * 30 / 255);
						vBValue = vBValue - skinDarkWeight - ((255 - (vBValue - skinDarkWeight)) * 30 / 255);

						// Red loses the weight a second time, so marked pixels shift away from
						// red.
						nTemp = nTemp - skinDarkWeight;

						if (nTemp < 0) {
							nTemp = 0;
						}
						if (vGValue < 0) {
							vGValue = 0;
						}
						if (vBValue < 0) {
							vBValue = 0;
						}
						mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
					}
				}
			}
		}
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 / (rowSize * colSize));
	}

	private void StartNewMelanin4(Image skinImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;

		double level;
		double Lindex;
		int addr;
		double Yi;
		double Y;
		int vRValue, vGValue, vBValue;
		int Weight;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;

		level = (double) m_nTMelaninL;
		Weight = 0;
		for (int i = 0; i < colSize; i++) {
			for (int j = 0; j < rowSize; j++) {
				addr = i * rowSize + j;
				vRValue = (int) ((rvalue[addr] >> 16) & 0x0ff);
				vGValue = (int) ((rvalue[addr] >> 8) & 0x0ff);
				vBValue = (int) (rvalue[addr] & 0xff);

				Y = ((vRValue * 0.298912) + (vGValue * 0.586611) + (vBValue * 0.114478));
				Yi = (Y / 255.0);
				if (Yi > 0.008856) {
					Lindex = (116 * Math.pow(Yi, 1 / 3.0));
				} else {
					Lindex = ((Yi * 7.787 * 116) + 16);
				}
				Lindex = Lindex - 16;

				if (Lindex < level) {

					if ((vGValue - vBValue) > m_nDiffGB
							|| ((vRValue - vBValue) < m_nDiffRB1 && (vRValue - vBValue) >= m_nDiffRB2)) {

						int nTemp = 0;
						int skinDarkWeight = 0;

						skinDarkWeight = 2 * (85 - (int) Lindex);

						nTemp = vRValue - skinDarkWeight - ((255 - (vRValue - skinDarkWeight)) * 20 / 255);
						vGValue = vGValue - skinDarkWeight - ((255 - (vGValue - skinDarkWeight)) * 30 / 255);
						vBValue = vBValue - skinDarkWeight - ((255 - (vBValue - skinDarkWeight)) * 30 / 255);

						nTemp = nTemp - skinDarkWeight;

						if (nTemp < 0) {
							nTemp = 0;
						}
						if (vGValue < 0) {
							vGValue = 0;
						}
						if (vBValue < 0) {
							vBValue = 0;
						}

						// Counts marked pixels, so the score is the percentage of marked pixels,
						// 0..100.
						Weight++;

						mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
					}
				}
			}
		}
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 / (rowSize * colSize));
	}

	private void StartNewMelanin5(Image skinImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;

		int skinDarkWeight = 0;
		int Weight;
		double L, a;
		double r, g, b;
		double X, Y;
		int vRValue, vGValue, vBValue;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;

		Weight = 0;
		double Xi, Yi;
		for (int j = 0; j < colSize; j++) {
			for (int i = 0; i < rowSize; i++) {
				int addr = j * rowSize + i;
				vRValue = (rvalue[addr] >> 16) & 0x0ff;
				vGValue = (rvalue[addr] >> 8) & 0x0ff;
				vBValue = rvalue[addr] & 0xff;
				r = (vRValue);
				g = (vGValue);
				b = (vBValue);
				Y = ((r * 0.298912) + (g * 0.586611) + (b * 0.114478));
				X = ((r * 0.606881) + (g * 0.173505) + (b * 0.200336));

				Yi = (Y / 255.0);
				Xi = (X / 255.0) / 0.981;

				if (Xi > 0.008856)
					X = (116 * Math.pow(Xi, 1 / 3.0));
				else
					X = ((Xi * 7.787 * 116) + 16);

				if (Yi > 0.008856)
					Y = (116 * Math.pow(Yi, 1 / 3.0));
				else
					Y = ((Yi * 7.787 * 116) + 16);

				a = (500 * (X - Y)) / 116;
				L = Y;

				// a* clamped to 0..255
				int nA;
				if (a > 255.0)
					nA = 255;
				else if (a < 0.0)
					nA = 0;
				else
					nA = (int) a;

				int nTemp = 0;
				int nValue = 0;
				if ((int) (L - 16) < m_nMelaninL) {
					if (nA <= 0) {
						nValue = (m_nMelaninL - (int) (L - 16));
						nValue = nValue < 0 ? 0 : nValue;
					} else if ((vBValue < m_nMelaninB1 && nA <= m_nMelaninA) || vBValue < m_nMelaninB2) {
						nValue = (m_nMelaninL - (int) (L - 16));
						nValue = nValue < 0 ? 0 : nValue;
					}
				}
				// Only when m_nMelaninL is 0, since the test above then never passes. A fixed
				// limit of 75 applies, and only to pixels with positive a*.
				if (m_nMelaninL == 0 && nA > 0 && ((vBValue < m_nMelaninB1 && nA <= m_nMelaninA) || vBValue < m_nMelaninB2)) {
					nValue = (75 - (int) (L - 16));
					nValue = nValue < 0 ? 0 : nValue;
				}

				skinDarkWeight = nValue * 2;

				// Every pixel is written, even with weight 0, and the distance term still lowers
				// it: G=100 becomes 100-(155*30/255)=82.
				nTemp = vRValue - skinDarkWeight - ((255 - (vRValue - skinDarkWeight)) * 20 / 255);
				vGValue = vGValue - skinDarkWeight - ((255 - (vGValue - skinDarkWeight)) * 30 / 255);
				vBValue = vBValue - skinDarkWeight - ((255 - (vBValue - skinDarkWeight)) * 30 / 255);

				nTemp = nTemp - skinDarkWeight;
				if (nTemp < 0)
					nTemp = 0;
				if (vGValue < 0)
					vGValue = 0;
				if (vBValue < 0)
					vBValue = 0;

				Weight += (skinDarkWeight);

				mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
			}
		}
		// The default m_nMelaninW of 10 gives a factor of 1.0.
		double dMultiplier = m_nMelaninW / 10.0;
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 * dMultiplier / (rowSize * colSize));
	}

	private void StartNewMelanin6(Image skinImage, Image actionImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;

		int nThresholdMean;
		int nWidth = rowSize;
		int nHeight = colSize;
		int nPixelCount = nWidth * nHeight;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;
		int[] nSrcIntVal = new int[nPixelCount];

		// Correction reads actionImage at the same indices, so it must match skinImage in size.
		boolean bSupportWhiteBalance = (0 < m_nMelaninR1);
		if (bSupportWhiteBalance) {
			// Mean lightness of the white-balance reference image
			int nTotal = 0;
			int[] skinImagePixelsWhiteBalance = actionImage.mpRGB;

			for (int i = 0; i < colSize; i++) {
				for (int j = 0; j < rowSize; j++) {
					int addr = i * rowSize + j;
					int nTempRGB = skinImagePixelsWhiteBalance[addr];

					int vRValue = ((nTempRGB >> 16) & 0x0ff);
					int vGValue = ((nTempRGB >> 8) & 0x0ff);
					int vBValue = (nTempRGB & 0xff);
					double Yi = ((vRValue * 0.298912) + (vGValue * 0.586611) + (vBValue * 0.114478)) / 255.0;

					int nTempY = (int) ((Yi > 0.008856 ? (116 * Math.pow(Yi, 1 / 3.0)) : (Yi * 7.787 * 116 + 16)) - 16);

					nTotal += nTempY;

					nSrcIntVal[addr] = nTempY;
				}
			}
			// Integer division, so an empty image throws ArithmeticException here. The default
			// m_nMelaninRL adds 2, e.g. mean 60 gives 62.
			nThresholdMean = (nTotal / nPixelCount) + m_nMelaninRL;
		} else {
			nThresholdMean = 80;
		}

		int Weight = 0;
		int nSrcL = 0;
		double L, a;
		double r, g, b;
		double X, Y;
		double Xi, Yi;
		for (int j = 0; j < colSize; j++) {
			for (int i = 0; i < rowSize; i++) {
				int addr = j * rowSize + i;
				if (bSupportWhiteBalance) {
					nSrcL = nSrcIntVal[addr];
				}
				int vRValue = (rvalue[addr] >> 16) & 0x0ff;
				int vGValue = (rvalue[addr] >> 8) & 0x0ff;
				int vBValue = rvalue[addr] & 0xff;
				r = (vRValue);
				g = (vGValue);
				b = (vBValue);
				Y = ((r * 0.298912) + (g * 0.586611) + (b * 0.114478));
				X = ((r * 0.606881) + (g * 0.173505) + (b * 0.200336));

				Yi = (Y / 255.0);
				Xi = (X / 255.0) / 0.981;

				if (Xi > 0.008856)
					X = (116 * Math.pow(Xi, 1 / 3.0));
				else
					X = ((Xi * 7.787 * 116) + 16);

				if (Yi > 0.008856)
					Y = (116 * Math.pow(Yi, 1 / 3.0));
				else
					Y = ((Yi * 7.787 * 116) + 16);

				L = Y - 16;
				a = (500 * (X - Y)) / 116;

				// Lightness shifted by the pixel's offset from the reference mean
				int nL;
				if (bSupportWhiteBalance) {
					// A pixel whose reference is darker than the mean is lifted: mean 62,
					// reference 50, L 55 gives 67.
					nL = (int) L + (nThresholdMean - nSrcL);
				} else {
					nL = (int) L;
				}

				// a* clamped to 0..255
				int nA;
				if (a > 255.0)
					nA = 255;
				else if (a < 0.0)
					nA = 0;
				else
					nA = (int) a;

				int nMelaninL = m_nMelaninL;
				int nTemp = 0;
				int nValue = 0;
				if (nL < nMelaninL) {
					if (nA <= 0) {
						nValue = (nMelaninL - nL);
						nValue = nValue < 0 ? 0 : nValue;
					} else if ((vBValue < m_nMelaninB1 && nA <= m_nMelaninA) || vBValue < m_nMelaninB2) {
						nValue = (nMelaninL - nL);
						nValue = nValue < 0 ? 0 : nValue;
					}
				}
				if (nMelaninL == 0 && nA > 0 && ((vBValue < m_nMelaninB1 && nA <= m_nMelaninA) || vBValue < m_nMelaninB2)) {
					nValue = (75 - nL);
					nValue = nValue < 0 ? 0 : nValue;
				}

				int skinDarkWeight = nValue * 2;

				nTemp = vRValue - skinDarkWeight - ((255 - (vRValue - skinDarkWeight)) * 20 / 255);
				vGValue = vGValue - skinDarkWeight - ((255 - (vGValue - skinDarkWeight)) * 30 / 255);
				vBValue = vBValue - skinDarkWeight - ((255 - (vBValue - skinDarkWeight)) * 30 / 255);

				nTemp = nTemp - skinDarkWeight;
				if (nTemp < 0)
					nTemp = 0;
				if (vGValue < 0)
					vGValue = 0;
				if (vBValue < 0)
					vBValue = 0;

				Weight += (skinDarkWeight);

				mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
			}
		}
		double dMultiplier = m_nMelaninW / 10.0;
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 * dMultiplier / nPixelCount);
	}

	private void calcWrinkle(Image rgbImage, Image grayImage, boolean horizontal)
	{
		short[] grayValue = rgbImage.mpGray;
		int rowSize = rgbImage.mWidth;
		int colSize = rgbImage.mHeight;
		int[] lightgroups = new int[16];
		int groups = 4;
		int xstep, ystep, addr;
		// The image minus a 2-pixel margin is split into 4x4 blocks. A width or height under 6
		// makes a step 0, and the division below then throws ArithmeticException.
		xstep = (rowSize - 2) / groups;
		ystep = (colSize - 2) / groups;
		int min = 255, max = 0;
		for (int i = 0; i < groups; i++) {
			for (int j = 0; j < groups; j++) {
				int total = 0;
				for (int xi = 0; xi < xstep; xi++) {
					for (int yj = 0; yj < ystep; yj++) {
						addr = yj + (j * ystep);
						addr = addr * rowSize;
						addr += xi + (i * xstep);
						total = total + grayValue[addr];
					}
				}
				// The mean is inverted, so darker blocks score higher.
				int lightgray = 255 - (total / (xstep * ystep));
				lightgroups[i * groups + j] = lightgray;
				min = min > lightgray ? lightgray : min;
				max = max < lightgray ? lightgray : max;
			}
		}
		// Threshold: the smallest group value above the overall minimum
		int secondMin = 255;
		// If every block equals the minimum, the threshold stays 255.
		for (int i = 0; i < (groups * groups); i++) {
			if ((lightgroups[i] > min) && (secondMin > lightgroups[i]))
				secondMin = lightgroups[i];
		}

		int mStart = -10;
		int mEndSearch = 10;
		int mThreshhold = secondMin;
		double mResult = 0;
		double mAverage = 0;
		double mWidth = 0;
		double mFreq = 0;
		int mWmax = 0;
		int mStd = 0;
		int skipcount = 0;
		int onlyWCount = 0;
		WrinkleResult wr = null;

		// Runs 21 offsets from -10 to 10. Skipped results are left out of the sums.
		for (int i = mStart; i <= mEndSearch; i++) {
			wr = new WrinkleResult();
			GetWrinkle2(rgbImage, grayImage, i, mEndSearch, mThreshhold, horizontal, true, wr);
			if (wr.mbSkip) {
				skipcount++;
			} else {
				mResult += wr.mWResult;
				mAverage += wr.mWaverage;
				mWidth += wr.mWwidth;
				mFreq += wr.mWFreq;
				onlyWCount += wr.mWcount;
				mStd += wr.mStd;
				mWmax = (wr.mWmax > mWmax) ? wr.mWmax : mWmax;
			}
		}
		// Kept at least 1, so when every run is skipped the results are zeros rather than a
		// division error.
		int count = ((mEndSearch - mStart) + 1) - skipcount;
		count = (count < 1) ? 1 : count;

		// mWrinkleRY and mWrinkleRX start null and must be assigned before this call. The int sums
		// mWcount and mStd average by truncation, and mWmax keeps the maximum.
		if (horizontal) {
			mWrinkleRY.mWResult = mResult / count;
			mWrinkleRY.mWaverage = mAverage / count;
			mWrinkleRY.mWwidth = mWidth / count;
			mWrinkleRY.mWFreq = mFreq / count;
			mWrinkleRY.mWcount = onlyWCount / count;
			mWrinkleRY.mStd = mStd / count;
			mWrinkleRY.mWmax = mWmax;
		} else {
			mWrinkleRX.mWResult = mResult / count;
			mWrinkleRX.mWaverage = mAverage / count;
			mWrinkleRX.mWwidth = mWidth / count;
			mWrinkleRX.mWFreq = mFreq / count;
			mWrinkleRX.mWcount = onlyWCount / count;
			mWrinkleRX.mStd = mStd / count;
			mWrinkleRX.mWmax = mWmax;
		}
	}


    // ----------------------------------------------------------------
    // GetWrinkle2 — wrinkle statistics along one scan line
    // ----------------------------------------------------------------
    private void GetWrinkle2(Image srcImg, Image dstImg, int nLine, int nLineCount, int nBase, boolean bVertical,
            boolean bReserved, WrinkleResult result) {
        short[] arIn = srcImg.mpGray;
        short[] arOut = dstImg.mpGray;
        int width = srcImg.mWidth;
        int height = srcImg.mHeight;
        // Margins scale with a 640x480 reference. At that size start is 100 and marginY is 50,
        // giving a horizontal length of 440 and a vertical length of 380.
        int start = width * 100 / 640;
        int marginY = height * 50 / 480;
        int line;
        int linePos;
        int len;
        if (!bVertical) {
            line = height / 2;
            // nLine moves the scan line off the centre in steps of (half size minus margin) /
            // nLineCount. For 640x480 with nLineCount 4 and nLine 1, the step is 190 / 4 = 47.5,
            // so linePos is 240 + 47 = 287.
            linePos = (int) (nLine * ((line - marginY) * 1.0 / nLineCount)) + line;
            len = width - start * 2;
        } else {
            len = height - marginY * 2;
            line = width / 2;
            linePos = (int) (nLine * ((line - start) * 1.0 / nLineCount)) + line;
            // start is reassigned only after linePos has used its horizontal value. Vertical scans
            // begin marginY rows down instead.
            start = marginY;
        }
        if (linePos != 0) {
            line = linePos;
        }

        // inverted grey profile along the scan line
        int[] profile = new int[len];
        int sum = 0;
        for (int k = 0; k < len; k++) {
            // Grey is inverted so that darker pixels give larger profile values.
            profile[k] = 255 - (!bVertical ? arIn[start + k + line * width] : arIn[(start + k) * width + line]);
            sum += profile[k];
        }
        int avg = sum / len;
        double widthSum = 0.0;
        // A non-positive nBase falls back to this line's own average.
        if (nBase <= 0) {
            nBase = avg;
        }
        int run = 0;
        int darkSum = 0;
        int sqSum = 0;
        int count = 0;
        int maxDiff = 0;
        boolean bSkip = false;
        for (int k = 0; k < len; k++) {
            int diff = profile[k] - nBase;
            sqSum += diff * diff;
            // A pixel at least 10 above the base is dark. It is painted 255 in dstImg and extends
            // the current run.
            if (diff >= 10) {
                if (!bVertical) {
                    arOut[start + k + line * width] = 255;
                } else {
                    arOut[line + (start + k) * width] = 255;
                }
                run++;
            } else {
                // a dark run of 2..20 pixels counts as a wrinkle, a run over 30 marks the line as skipped
                if (run >= 2 && run <= 20) {
                    widthSum += run;
                    count++;
                } else if (run > 30) {
                    bSkip = true;
                }
                run = 0;
            }
            if (diff > maxDiff) {
                maxDiff = diff;
            }
            if (diff >= 10) {
                darkSum += diff;
            }
        }
        // count is at least 1 so mWFreq can divide by it. A line with no wrinkle therefore reports
        // mWcount 1.
        if (count < 1) {
            count = 1;
        }
        result.mWcount = count;
        result.mWwidth = widthSum;
        double dCount = count;
        // mWFreq is the mean run width times 100. For example, runs of 4, 5 and 6 give widthSum
        // 15, mWFreq 500 and mWResult 1.5 + 1.5 = 3.0.
        result.mWFreq = 100.0 * widthSum / dCount;
        result.mWaverage = darkSum;
        result.mWmax = maxDiff;
        result.mbSkip = bSkip;
        result.mStd = sqSum * 10.0 / len / nBase;
        result.mWResult = dCount * 0.5 + widthSum / 10.0;
    }

    // ----------------------------------------------------------------
    // StartWrinkle
    // ----------------------------------------------------------------
    public Image StartWrinkle(Image srcImg, boolean bRemoveHair, boolean bBothDirections) {
        // This method analyses the full image but returns only the centred crop. Fresh result
        // objects make sure no values from an earlier call leak into the strings.
        mWrinkleRY = null;
        mWrinkleRX = null;
        mWrinkleRY = new WrinkleResult();
        mWrinkleRX = new WrinkleResult();
        Image grayImg = new Image();
        Image wrinkleImg = new Image();
        grayImg.CreateImage(srcImg.mWidth, srcImg.mHeight, true);
        if (bRemoveHair) {
            RemoveHair(srcImg, grayImg);
        } else {
            mimgpro.RGBToGray(srcImg, grayImg);
        }
        wrinkleImg.CreateImage(srcImg.mWidth, srcImg.mHeight, true);
        calcWrinkle(grayImg, wrinkleImg, true);
        if (bBothDirections) {
            calcWrinkle(grayImg, wrinkleImg, false);
        }
        m_strWtY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWaverage));
        m_strWwY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth));
        m_strWcY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWcount));
        m_strWtX = GetSimpleDouble(String.valueOf(mWrinkleRX.mWaverage));
        m_strWstdY = GetSimpleDouble(String.valueOf(mWrinkleRY.mStd));
        m_strWstdX = GetSimpleDouble(String.valueOf(mWrinkleRX.mStd));
        // centre a 520x390 crop inside the 640x480 frame
        Rect cropRect = new Rect(0, 0, 520, 390);
        Rect frameRect = new Rect(0, 0, 640, 480);
        // The offsets are 320 - 260 = 60 and 240 - 195 = 45, so the crop is (60,45)-(580,435).
        // These coordinates are fixed whatever size srcImg has.
        int offsetX = frameRect.centerX() - cropRect.centerX();
        int offsetY = frameRect.centerY() - cropRect.centerY();
        cropRect.set(cropRect.left + offsetX, cropRect.top + offsetY, cropRect.right + offsetX, cropRect.bottom + offsetY);
        return srcImg.GetCropImage(cropRect);
    }

    // ----------------------------------------------------------------
    // StartWrinkleInnisfree — crops first, then analyses the crop
    // ----------------------------------------------------------------
    public Image StartWrinkleInnisfree(Image srcImg, boolean bRemoveHair, boolean bBothDirections, boolean bReplaceBlack) {
        // This method crops first, so every statistic and the returned image refer to the 520x390
        // crop.
        mWrinkleRY = null;
        mWrinkleRX = null;
        mWrinkleRY = new WrinkleResult();
        mWrinkleRX = new WrinkleResult();
        Image grayImg = new Image();
        Image wrinkleImg = new Image();
        // centre a 520x390 crop inside the 640x480 frame
        Rect cropRect = new Rect(0, 0, 520, 390);
        Rect frameRect = new Rect(0, 0, 640, 480);
        int offsetX = frameRect.centerX() - cropRect.centerX();
        int offsetY = frameRect.centerY() - cropRect.centerY();
        cropRect.set(cropRect.left + offsetX, cropRect.top + offsetY, cropRect.right + offsetX, cropRect.bottom + offsetY);
        Image cropImg = srcImg.GetCropImage(cropRect);
        grayImg.CreateImage(cropImg.mWidth, cropImg.mHeight, true);
        if (bRemoveHair) {
            RemoveHair(cropImg, grayImg);
        } else {
            mimgpro.RGBToGray(cropImg, grayImg);
            // bReplaceBlack only has an effect when hair removal is off.
            if (bReplaceBlack) {
                mimgpro.ReplaceImagePixel(grayImg, grayImg, (short) 0, (short) 255);
            }
        }
        wrinkleImg.CreateImage(cropImg.mWidth, cropImg.mHeight, true);
        calcWrinkle(grayImg, wrinkleImg, true);
        if (bBothDirections) {
            calcWrinkle(grayImg, wrinkleImg, false);
        }
        m_strWtY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWaverage));
        m_strWwY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth));
        m_strWcY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWcount));
        m_strWtX = GetSimpleDouble(String.valueOf(mWrinkleRX.mWaverage));
        m_strWstdY = GetSimpleDouble(String.valueOf(mWrinkleRY.mStd));
        m_strWstdX = GetSimpleDouble(String.valueOf(mWrinkleRX.mStd));
        // Sums the total run widths of both scan directions.
        m_strWwXYSum = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth + mWrinkleRX.mWwidth));
        return cropImg;
    }

    // ----------------------------------------------------------------
    // doHairDetection — marks hair pixels (with a 3x3 border) in hairMask
    // ----------------------------------------------------------------
    private void doHairDetection(Image src, boolean[] hairMask) {
        int width = src.mWidth;
        int height = src.mHeight;
        // Images narrower than 600 pixels use hair size 10, otherwise 15.
        int nHairSize = width < 600 ? 10 : 15;
        int[] arData = src.mpRGB;
        int size = width * height;
        int[] arL = new int[size];
        int[] arFiltered = new int[size];
        int[] arGray = new int[size];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = y * width + x;
                int r = arData[c] >> 16 & 0xFF;
                int g = arData[c] >> 8 & 0xFF;
                int b = arData[c] & 0xFF;
                arGray[c] = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                // CIE L* of the luminance
                double lum = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;
                // Both branches subtract 16. Above the cutoff this gives 116*cbrt(lum) - 16, and
                // below it gives about 903.3*lum. For lum 0.5, 116 * 0.794 - 16 comes to 76.
                arL[c] = (int) ((lum > 0.008856 ? Math.pow(lum, 1.0 / 3.0) * 116.0 : lum * 7.787 * 116.0 + 16.0)
                        - 16.0);
            }
        }
        makeHairImage(arL, width, height, nHairSize);
        // The mask reads arFiltered, so the median filter must run after makeHairImage.
        doMedianFilter(arL, arFiltered, width, height);
        // hairMask must hold width*height entries. It is cleared first so marks from an earlier
        // image do not survive.
        Arrays.fill(hairMask, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = y * width + x;
                int hairV = arFiltered[c];
                int grayV = arGray[c];
                // A pixel counts as hair if its filtered L* is at least 50 or its grey is below
                // 70. Its 3x3 neighbourhood is then marked, clipped at the image border.
                if (hairV >= m_nHairLThr || grayV < m_nHairGThr) {
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dy = -1; dy <= 1; dy++) {
                            int nx = x + dx;
                            if (nx >= 0) {
                                int ny = y + dy;
                                if (ny >= 0 && nx < width && ny < height) {
                                    hairMask[nx + ny * width] = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // RemoveHair — grey-scale path
    // ----------------------------------------------------------------
    public void RemoveHair(Image imgIn, Image imgOut) {
        Image tempImg    = new Image();
        Image tempImg2   = new Image();
        Image maskImg    = new Image();
        Image maskImg2   = new Image();
        Image invertImage = new Image();

        tempImg.CreateImage(imgIn.mWidth, imgIn.mHeight, true);
        tempImg2.CreateImage(imgIn.mWidth, imgIn.mHeight, true);
        maskImg.CreateImage(imgIn.mWidth, imgIn.mHeight, true);
        maskImg2.CreateImage(imgIn.mWidth, imgIn.mHeight, true);
        invertImage.CreateImage(imgIn.mWidth, imgIn.mHeight, true);

        mimgpro.RGBToGray(imgIn, tempImg);
        mimgpro.EqualizeHistogram(tempImg, tempImg2);
        short nThreshold = 60;
        short nMatchValue = 80;
        mimgpro.ThresholdImage(tempImg2, maskImg, nThreshold);
        mimgpro.ErosionThreshold(maskImg, invertImage, 5, 5, tempImg2, nMatchValue);

        int nDilationWinSize = 5;
        mimgpro.ReplaceSameGrayPixelBlock(invertImage, maskImg2, nDilationWinSize);

        int nRemoveSize  = 35;
        int nWindowXSize = 7;
        int nWindowYSize = 7;
        mimgpro.MaskedRankOrderFilter(tempImg, imgOut, maskImg2, tempImg2, nRemoveSize, nWindowXSize, nWindowYSize);
    }

    // ----------------------------------------------------------------
    // RemoveHair2 — alternate technique using CDF threshold + MedianCross
    // ----------------------------------------------------------------
    public void RemoveHair2(Image imgIn, Image imgOut) {
        short nThreshold;
        Image IImgProc = new Image(imgIn.mWidth, imgIn.mHeight, true);
        Image MaskImg  = new Image();

        IImgProc.CreateImage(imgIn.mWidth, imgIn.mHeight, true);
        MaskImg.CreateImage(imgIn.mWidth, imgIn.mHeight, true);

        mimgpro.RGBToGray(imgIn, IImgProc);
        // The threshold returned here feeds MedianCross, so this call must come first.
        nThreshold = mimgpro.ThresholdCDF(IImgProc, MaskImg, 5.0);
        mimgpro.MedianCross(IImgProc, MaskImg, imgOut, 9, nThreshold);
    }

    // ----------------------------------------------------------------
    // RemoveBodyHair — basic luminance-based body-hair removal
    // ----------------------------------------------------------------
    private void removeBodyHair(Image src, int krnTh, int nBright, int nDark, int width, int height) {
        // neighbour offsets: x+dx, y+dy
        final int dx[] = new int[8], dy[] = new int[8];

        // The eight neighbours sit krnTh away on the axes and krnDia away on the diagonals. For
        // krnTh 5, sqrt(50) is 7.07, truncated to 7 and halved to 3, so each diagonal neighbour is
        // at (±3, ±3).
        int krnDia = (int)Math.sqrt(krnTh * krnTh + krnTh * krnTh) / 2;

        dx[0] = 0;           dy[0] = -krnTh;
        dx[1] = krnTh;       dy[1] = 0;
        dx[2] = 0;           dy[2] =  krnTh;
        dx[3] = -krnTh;      dy[3] = 0;

        dx[4] =  krnDia;     dy[4] = -krnDia;
        dx[5] =  krnDia;     dy[5] =  krnDia;
        dx[6] = -krnDia;     dy[6] =  krnDia;
        dx[7] = -krnDia;     dy[7] = -krnDia;

        Image i0 = new Image(width, height, true);

        mimgpro.RGBToGray(src, i0);

        // Pixels are replaced in place in src.mpRGB in raster order, so a neighbour above or to
        // the left may already hold its new colour. The grey test reads the i0 snapshot taken
        // before the loop.
        int arData[] = src.mpRGB;    // r,g,b
        short arIn[] = i0.mpGray;

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = row * width + col;
                short currV = arIn[c];
                if (currV < nDark) {
                    int arDarkCnt = 0;
                    int arAreaCnt = 0;
                    int sumV = 0;
                    int sumR = 0;
                    int sumG = 0;
                    int sumB = 0;
                    for (int m = 0; m < 8; m++) {
                        if (col + dx[m] >= 0 && col + dx[m] < width &&
                                row + dy[m] >= 0 && row + dy[m] < height) {
                            int n = dx[m] + col + (row + dy[m]) * width;
                            short neighV = arIn[n];
                            if (currV + 5 > neighV) arDarkCnt++; // DarkCount
                            else { // background white or other color
                                arAreaCnt++;
                                sumV += neighV;
                                sumR += arData[n] >> 16 & 0xFF;
                                sumG += arData[n] >> 8 & 0xFF;
                                sumB += arData[n] & 0xFF;
                            }
                        }
                    }
                    // At most nBright neighbours may be dark, and at least one must be brighter so
                    // the divisions below have a nonzero divisor. The pixel becomes the mean
                    // colour of its brighter neighbours.
                    if (arDarkCnt <= nBright && arAreaCnt > 0) {
                        int mean = sumV / arAreaCnt;
                        arData[c] = Image.GetRGBValue(sumR / arAreaCnt, sumG / arAreaCnt, sumB / arAreaCnt);
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // RemoveBodyHair2 — Y-channel based removal
    // ----------------------------------------------------------------
    private void removeBodyHair2(Image src, int width, int height) {
        final int dx[] = new int[8], dy[] = new int[8];
        int krnDia = (int)Math.sqrt(50) / 2;

        dx[0] = 0; dy[0] = -5;
        dx[1] = 5; dy[1] = 0;
        dx[2] = 0; dy[2] = 5;
        dx[3] = -5; dy[3] = 0;

        dx[4] =  krnDia; dy[4] = -krnDia;
        dx[5] =  krnDia; dy[5] =  krnDia;
        dx[6] = -krnDia; dy[6] =  krnDia;
        dx[7] = -krnDia; dy[7] = -krnDia;

        Image i0 = new Image(width, height, true);
        mimgpro.RGBToGray(src, i0);

        int i, arYUV[] = new int[width * height];
        int arData[] = src.mpRGB;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                i = y * width + x;
                double lum = ((arData[i] >> 16 & 0xFF) * 0.298912 + (arData[i] >> 8 & 0xFF) * 0.586611
                        + (arData[i] & 0xFF) * 0.114478) / 255.0;
                // CIE L* of the luminance
                arYUV[i] = (int)((lum > 0.008856 ? Math.pow(lum, 1.0/3.0) * 116.0 : lum * 7.787 * 116.0 + 16.0)
                        - 16.0);
            }
        }

        int col, row, c, m, b, r, g;
        short currV, neighV;
        short arIn[] = i0.mpGray;

        for (row = 0; row < height; row++) {
            for (col = 0; col < width; col++) {
                c = col + (row) * width;
                currV = arIn[c];
                // Only pixels with grey below 200 and red minus blue at most 50 are candidates.
                if (currV < 200 && (arData[c] >> 16 & 0xFF) - (arData[c] & 0xFF) <= 50) {
                    int currSkinValue = arYUV[c];
                    int arDarkCnt = 0;
                    int arSkinLikeV = 0;
                    int arAreaCnt = 0;
                    int sumR = 0;
                    int sumB = 0;
                    int sumG = 0;

                    for (m = 0; m < 8; m++) {
                        if (col + dx[m] < 0 || col + dx[m] >= width ||
                                row + dy[m] < 0 || row + dy[m] >= height) continue;

                        int n = col + dx[m] + (row + dy[m]) * width;
                        neighV = arIn[n];
                        int neighSkinV = arYUV[n];
                        r = (arData[n] >> 16 & 0xFF);
                        g = (arData[n] >> 8 & 0xFF);
                        b = (arData[n] & 0xFF);

                        if ((currV+10) > neighV) arDarkCnt++; // DarkCount
                        else { // background white or other color
                            arAreaCnt++;
                            sumR += r;
                            sumG += g;
                            sumB += b;
                        }

                        // This test is separate from the dark test, so one neighbour can add its
                        // colour and raise arAreaCnt twice.
                        if (currSkinValue < neighSkinV - 5 && currSkinValue < 80 && neighV < 170) {
                            arSkinLikeV++;
                            sumR += r;
                            sumG += g;
                            sumB += b;
                            arAreaCnt++;
                        }
                    }

                    // When arSkinLikeV exceeds 3, arAreaCnt is at least 4, so this division is
                    // safe on either branch.
                    if ((arDarkCnt <= 4 && arAreaCnt > 0) || arSkinLikeV > 3) {
                        arData[c] = Image.GetRGBValue(sumR / arAreaCnt, sumG / arAreaCnt, sumB / arAreaCnt);
                    }
                }

            }
        }
    }

    // ----------------------------------------------------------------
    // RemoveBodyHair5 — removal on a single-channel value array
    // ----------------------------------------------------------------

    private void removeBodyHair5(int[] pdata, int radious, int p1, int p2, int p3, int p4, int w, int h, boolean p) {

        final int dx[] = new int[8], dy[] = new int[8];
        int krnTh = radious;
        int krnDia = (int)Math.sqrt(krnTh * krnTh + krnTh * krnTh) / 2;

        dx[0] = 0;           dy[0] = -krnTh;
        dx[1] = krnTh;       dy[1] = 0;
        dx[2] = 0;           dy[2] =  krnTh;
        dx[3] = -krnTh;      dy[3] = 0;

        dx[4] =  krnDia;     dy[4] = -krnDia;
        dx[5] =  krnDia;     dy[5] =  krnDia;
        dx[6] = -krnDia;     dy[6] =  krnDia;
        dx[7] = -krnDia;     dy[7] = -krnDia;

        int row, col, m, c, neighV;

        int[] arData = new int[w*h];
        // The snapshot keeps every neighbour test on the original values while pdata is
        // overwritten. pdata must not hold more than w*h entries, or arraycopy throws.
        System.arraycopy(pdata, 0, arData, 0, pdata.length);
        for (row = 0; row < h; row++){
            for (col = 0; col < w; col++){
                // pixels
                int arCnt = 0, arAreaCnt = 0;
                c = row * w + col;
                int currSkinValue = arData[c];
                if (currSkinValue < p2) {
                    arAreaCnt = 0;
                    arCnt = 0;
                    int tr = 0;
                    // 8 neighbours at the kernel boundary
                    for (m = 0; m < 8; m++) {
                        if (col + dx[m] < 0 || col + dx[m] >= w || row + dy[m] < 0 || row + dy[m] >= h) continue;
                        // c is reused here for the neighbour index, which is why the write below
                        // recomputes row * w + col.
                        c = col + dx[m] + (row + dy[m]) * w;
                        neighV = arData[c];
                        if (currSkinValue + p3 > neighV) arCnt++;
                        else {
                            tr += neighV;
                            arAreaCnt++;
                        }
                    }
                    // Replaces the value with the mean of the brighter neighbours when p is true,
                    // otherwise with the constant 10.
                    if (arCnt <= p4 && arAreaCnt > 0) {
                        tr /= arAreaCnt;
                        if (p == true) pdata[row * w + col] = tr;
                        else pdata[row * w + col] = 10;
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // RemoveHairColorImage — color-image path (grey threshold + MedianCross)
    // ----------------------------------------------------------------
    public void RemoveHairColorImage(Image imgIn, Image imgOut) {
        Image IImgProc  = new Image(imgIn.mWidth, imgIn.mHeight, true);
        Image MaskImg   = new Image();
        Image ClosedImg = new Image();
        Image MedianImg = new Image();

        MaskImg.CreateFromImage(IImgProc);
        ClosedImg.CreateFromImage(IImgProc);
        MedianImg.CreateFromImage(IImgProc);

        mimgpro.RGBToGray(imgIn, IImgProc);
        mimgpro.UnsharpMF(IImgProc, MaskImg, 0.9f);
        // The order matters: sharpen, threshold, erode 3x3, then filter the original colour image
        // with the eroded mask and the returned threshold.
        short nThreshold = mimgpro.ThresholdCDF(MaskImg, MedianImg, 5.0);
        mimgpro.Erosion(MedianImg, ClosedImg, 3, 3);
        mimgpro.MedianCrossColor(imgIn, ClosedImg, imgOut, 9, nThreshold);
    }

    // ----------------------------------------------------------------
    // RemoveHairColorImage_Q — quarter-size variant
    // ----------------------------------------------------------------
    public void RemoveHairColorImage_Q(Image imgIn, Image imgOut) {
        short nThreshold;
        Image IImgProc  = new Image(imgIn.mWidth, imgIn.mHeight, true);
        Image MaskImg   = new Image();
        Image ClosedImg = new Image();
        Image MedianImg = new Image();

        MaskImg.CreateFromImage(IImgProc);
        ClosedImg.CreateFromImage(IImgProc);
        MedianImg.CreateFromImage(IImgProc);

        mimgpro.RGBToGray(imgIn, IImgProc);
        mimgpro.UnsharpMF(IImgProc, MaskImg, 0.9f);
        nThreshold = mimgpro.ThresholdCDF(MaskImg, MedianImg, 5.0);
        mimgpro.Erosion(MedianImg, ClosedImg, 3, 3);

        // Odd widths and heights drop their last column or row.
        int w = imgIn.mWidth  / 2;
        int h = imgIn.mHeight / 2;

        Image qImg = new Image(w, h, false);

        int[] arIn  = imgIn.mpRGB;
        int[] arOut = qImg.mpRGB;

        int x2, y2, s, i;
        int r, g, b;
        // average each 2x2 block into one pixel
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                x2 = x * 2;
                y2 = y * 2;
                s = x2 + y2 * imgIn.mWidth;
                // Each channel is the sum of a 2x2 block, divided by 4 below. For example, red
                // values 10, 20, 30 and 41 give 101 / 4 = 25.
                r = (short)(arIn[s] >> 16 & 0xFF) + (short)(arIn[s+1] >> 16 & 0xFF) + (short)(arIn[s + imgIn.mWidth] >> 16 & 0xFF) + (short)(arIn[s + imgIn.mWidth + 1] >> 16 & 0xFF);
                g = (short)(arIn[s] >> 8 & 0xFF) + (short)(arIn[s+1] >> 8 & 0xFF) + (short)(arIn[s + imgIn.mWidth] >> 8 & 0xFF) + (short)(arIn[s + imgIn.mWidth + 1] >> 8 & 0xFF);
                b = (short)(arIn[s] & 0xFF) + (short)(arIn[s+1] & 0xFF) + (short)(arIn[s + imgIn.mWidth] & 0xFF) + (short)(arIn[s + imgIn.mWidth + 1] & 0xFF);
                i = x + y * w;
                arOut[i] = Image.GetRGBValue(r / 4, g / 4, b / 4);
            }
        }

        // imgOut starts as a full copy of the input, so its mpRGB must be at least as long as the
        // input's. The quarter filter then writes into it.
        System.arraycopy(arIn, 0, imgOut.mpRGB, 0, arIn.length);
        mimgpro.MedianCrossColor_Quarter(qImg, ClosedImg, imgOut, 5, nThreshold);    // 1/2
    }


	/*
	 * Both methods dereference mimgpro and the SkinLevel fields, so these must be set before either is
	 * called. Results are kept as strings and SkinLevel values.
	 */

    /**
     * Computes the fine (RL2) and deeper (BOX) measures on the hair-free binary crop, then the
     * wrinkle level. Returns the crop, which the blend calls may change.
     */
    public Image StartWrinkleFineNDeeper(Image imageColor) {
    	Rect rectCrop = new Rect(0, 0, 520, 390);
    	Rect rectSrc = new Rect(0, 0, 640, 480);
    	// This centres the crop: dx = 320 − 260 = 60 and dy = 240 − 195 = 45, giving (60,
    	// 45)–(580, 435). These coordinates are fixed whatever size the input is.
    	int dx = rectSrc.centerX() - rectCrop.centerX();
    	int dy = rectSrc.centerY() - rectCrop.centerY();
    	rectCrop.set(
    			rectCrop.left + dx,
    			rectCrop.top + dy,
    			rectCrop.right + dx,
    			rectCrop.bottom + dy
    			);
    	Image imageRGB = imageColor.GetCropImage(rectCrop);
    	
    	double	dMRL;
    	int		nBOX;
    	
    	Image imageRHFree = new Image();
    	Image imageRHBin = new Image();
    	int nWidth = imageRGB.mWidth, nHeight = imageRGB.mHeight;
    	boolean bWrinkleEyeArea = true;
    	imageRHFree.CreateImage(nWidth, nHeight, true);
    	imageRHBin.CreateImage(imageRGB.mWidth, imageRGB.mHeight, true);
    	
    	//remove hair noise
    	RemoveHair(imageRGB, imageRHFree);
    	//make binary image
        CrossShapedBinary(imageRHFree, imageRHBin);
        
        Rect rectRL2 = new Rect(0, 0, imageRGB.mWidth, imageRGB.mHeight);	
        dMRL = GetFineWrinkle(imageRHBin, rectRL2);
    	nBOX = GetDeeperWrinkle(imageRHBin, rectRL2);
    	
        m_strRL2 = GetSimpleDouble(String.valueOf(dMRL));
        m_strBox = GetSimpleDouble(String.valueOf(nBOX));
    	
        m_SLevelRL2.SetCurrentValue(dMRL);
    	m_SLevelBOX.SetCurrentValue(nBOX);

    	//level wrinkle
    	{
    		Image 	imageColor_UnsharpMF = new Image(),
					imageColor_Brightness = new Image(),
					imageGray_Median = new Image(),
					imageBinary_Otsu = new Image();
	    	
	    	imageColor_UnsharpMF.CreateImage(imageRGB.mWidth, imageRGB.mHeight, true);
	    	imageColor_Brightness.CreateImage(imageRGB.mWidth, imageRGB.mHeight, true);
	    	imageGray_Median.CreateImage(imageRGB.mWidth, imageRGB.mHeight, true);
	    	imageBinary_Otsu.CreateImage(imageRGB.mWidth, imageRGB.mHeight, true);
	    	
	    	mimgpro.UnsharpMF(imageRHFree, imageColor_UnsharpMF, (float) 0.7);
	    	mimgpro.Brightness(imageColor_UnsharpMF, imageColor_Brightness, 50.0F);
	    	mimgpro.Median(imageColor_Brightness, imageGray_Median, 3, 3);
	    	
	    	short nBarn = -15;
	    	short nRtnBarn =
	    			mimgpro.OtsuThreshold(imageGray_Median, imageBinary_Otsu, nBarn);
	    	
	    	// The case numbers come from the table lookup, not directly from the enum ordinal.
	    	int nModeCase = $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()];
	    	// width of the area that is left out of the wrinkle level
	    	int nWLevelOffset;
	    	switch(nModeCase)
	    	{
	    		case 1:
	    		case 4:
	    		case 6:
	    			bWrinkleEyeArea = mimgpro.BlendColorImageWrinkle(
		    			imageGray_Median, imageRGB,
		    			(short)(nRtnBarn - nBarn)
		    			);
	    			
	    			nWLevelOffset = imageRGB.mWidth / 3;
	    			break;
	    		case 2:
	    			// This case first overwrites the cropped colour image with the hair-free image
	    			// as RGB, so both the blend and the returned image start from it.
	    			mimgpro.GrayToRGB(imageRHFree, imageRGB);
	    			
					bWrinkleEyeArea = mimgpro.BlendColorImageWrinkleInnisfree(
							imageGray_Median, imageRGB,
			    			(short)(nRtnBarn - nBarn)
							);
					
					nWLevelOffset = imageRGB.mWidth / 3;
	    			break;
	    		case 3:
	    			bWrinkleEyeArea = mimgpro.BlendColorImageWrinkleNivea(
				    			imageGray_Median, imageRGB,
				    			(short)(nRtnBarn - nBarn)
				    			);
	    			
	    			nWLevelOffset = 0;
	    			break;
	    		default :
	    			nWLevelOffset = 0;
	    			break;
	    	}
	    	
	    	double dWPowder;
	    	// true skips the left nWLevelOffset columns and false skips the right ones. For a
	    	// 520-wide crop the offset is 173, so x covers 173..520 or 0..347. Case 3 and the
	    	// default use offset 0 and score the whole width.
	    	if(bWrinkleEyeArea) {
	    		dWPowder = GetFineWrinkle(imageBinary_Otsu,
	    				new Rect(nWLevelOffset, 0, imageRGB.mWidth, imageRGB.mHeight));
	    	}
	    	else {
	    		dWPowder = GetFineWrinkle(imageBinary_Otsu,
	    				new Rect(0, 0, imageRGB.mWidth - nWLevelOffset, imageRGB.mHeight));
	    	}
	    	
		    m_strWPowder = GetSimpleDouble(String.valueOf(dWPowder));
		    
		    m_SLevelWPowder.SetCurrentValue(dWPowder);
	    	// The powder level and the wrinkle level receive the same value.
	    	m_SLevelWrinkle.SetCurrentValue(dWPowder);
    	}
    	
    	return imageRGB;
    }
    
    /**
     * Scores wrinkles as edge blobs outside non-skin areas and the zones around dark blobs.
     * Returns the skin-filtered image with wrinkle pixels darkened by 10.
     */
    public Image StartWrinkle_APM(Image imageOriginal, Image imageResult) {
    	int er = imageOriginal.mWidth;
    	int es = imageOriginal.mHeight;
    	int nArea = er * es;
    	
        m_Intensity = new int[nArea];
        
    	Image imageGray = new Image();
    	imageGray.CreateImage(imageOriginal.mWidth, imageOriginal.mHeight, true);
    	
    	mimgpro.RGBToGray(imageOriginal, imageGray);

        // Marks are written into imageResult's pixels after this copy: wrinkles are painted
        // 0xF0505050, and excluded or border wrinkles 0xF0808080.
        imageResult.CopyFrom(imageOriginal);

        boolean m_isEx[]            = new boolean[nArea];
        int     m_ResampleImage[]   = new int[nArea];
        int     m_GrayImage[]       = new int[nArea];
        int     m_EdgeImage[]       = new int[nArea];
        boolean m_TestImage[]       = new boolean[nArea];
        
		int[] pRGBImageTemp = imageResult.mpRGB;
		short[] pGrayImageMedian = imageGray.mpGray;
		
		// To remove area that is not skin (bright and weakly colored)
		for (int i = 0; i < imageOriginal.mArea; i++) {
			int nRed = (pRGBImageTemp[i] >> 16) & 0xFF;
			int nGreen = (pRGBImageTemp[i] >> 8) & 0xFF;
			
			// Gray above 150 with red and green within 50 of each other counts as not skin.
			if (pGrayImageMedian[i] > 150 && Math.abs(nRed - nGreen) < 50) m_isEx[i] = true;
			else m_isEx[i] = false;
		}
		
		// To remove pixels that differ strongly from the mean of their block
    	for (int yy = 5; yy < es; yy += 10) {
    		// The 11x11 blocks are centred every 10 px, so neighbouring blocks share a row or
    		// column. Only upper bounds need checking, since xx − 5 and yy − 5 are never negative.
    		// nCount is at least 1, and the mean s1 / nCount is an integer.
    		for (int xx = 5; xx < er; xx += 10) {
    			int s1 = 0;
    			int nCount = 0;
    			
    			for (int i = -5; i <= 5; i++) {
    				for (int j = -5; j <= 5; j++) {
    					int x_ = xx + i;
    					int y_ = yy + j;
    					if (x_ < er && y_ < es) {
    						s1 += pGrayImageMedian[x_ + y_ * er];
    						nCount++;
    					}
    				}
    			}
    			
    			for (int i = -5; i <= 5; i++) {
    				for (int j = -5; j <= 5; j++) {
    					int x_ = xx + i;
    					int y_ = yy + j;
    					if (x_ < er && y_ < es
    							&& Math.abs(s1 / nCount - pGrayImageMedian[x_ + y_ * er]) > 20) {
    						m_isEx[x_ + y_ * er] = true;
    					}
    				}
    			}
    		}
    	}
    	
    	// Clip gray level into [80, 155]
    	for (int y = 0; y < es; y++) {
    		for (int x = 0; x < er; x++) {
    			// This clamps gray to [80, 155]. Adding 100 and capping at 255 caps the value at
    			// 155, and the floor is 80; for example, 40 becomes 80 and 200 becomes 155.
    			int value = pGrayImageMedian[x + y * er] + 100;
    			if (value > 255) value = 255;
    			value -= 100;
    			int clipped = value - 80;
    			if (clipped < 0) clipped = 0;
    			clipped += 80;
    			m_GrayImage[x + y * er] = (short) clipped;
    		}
    	}
    	
    	// Minimum Filter
    	for (int y = 0; y < es; y++) {
    		for (int x = 0; x < er; x++) {
    			int minV = 255;
    			for (int i = -1; i <= 1; i++) {
    				for (int j = -1; j <= 1; j++) {
    					int xr = x + i;
    					int yr = y + j;
    					if ((xr < 0) || (xr >= er) || (yr < 0) || (yr >= es))
    						continue;
    					if (m_GrayImage[xr + yr * er] < minV)
    						minV = m_GrayImage[xr + yr * er];
    				}
    			}
    			m_ResampleImage[x + y * er] = minV;
        	}
        }
        	
        // Maximum Filter
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		int maxV = 0;
        		for (int i = -1; i <= 1; i++) {
        			for (int j = -1; j <= 1; j++) {
        				int xr = x + i;
        				int yr = y + j;
        				if ((xr < 0) || (xr >= er) || (yr < 0) || (yr >= es))
        					continue;
        				if (m_ResampleImage[xr + yr * er] > maxV)
        					maxV = m_ResampleImage[xr + yr * er];
        			}
        		}
        		m_GrayImage[x + y * er] = maxV;
        	}
        }
        	
        // Maximum Filter
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		int maxV = 0;
        		for (int i = -1; i <= 1; i++) {
        			for (int j = -1; j <= 1; j++) {
        				int xr = x + i;
        				int yr = y + j;
        				if ((xr < 0) || (xr >= er) || (yr < 0) || (yr >= es))
        					continue;
        				if (m_GrayImage[xr + yr * er] > maxV)
        					maxV = m_GrayImage[xr + yr * er];
        			}
        		}
        		m_ResampleImage[x + y * er] = maxV;
        	}
        }

        // Minimum Filter
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		int minV = 255;
        		for (int i = -1; i <= 1; i++) {
        			for (int j = -1; j <= 1; j++) {
        				int xr = x + i;
        				int yr = y + j;
        				if ((xr < 0) || (xr >= er) || (yr < 0) || (yr >= es))
        					continue;
        				if (m_ResampleImage[xr + yr * er] < minV)
        					minV = m_ResampleImage[xr + yr * er];
        			}
        		}
        		m_GrayImage[x + y * er] = minV;
        	}
        }
        	
        // Gaussian Filter - to Blur
        int m1[][] = new int[5][5];
        m1[0][0]=2;    m1[1][0]=7;     m1[2][0]=12;     m1[3][0]=7;     m1[4][0]=2;
        m1[0][1]=7;    m1[1][1]=31;    m1[2][1]=52;     m1[3][1]=31;    m1[4][1]=7;
        m1[0][2]=12;   m1[1][2]=52;    m1[2][2]=127;    m1[3][2]=52;    m1[4][2]=12;
        m1[0][3]=7;    m1[1][3]=31;    m1[2][3]=52;     m1[3][3]=31;    m1[4][3]=7;
        m1[0][4]=2;    m1[1][4]=7;     m1[2][4]=12;     m1[3][4]=7;     m1[4][4]=2;
        	
        // The weights sum to 571. At the border only in-range weights are summed, so edge pixels
        // stay normalised.
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		int accV = 0, accm = 0;
        		for (int i = -2; i <= 2; i++) {
        			for (int j = -2; j <= 2; j++) {
        				int xr = x + i;
        				int yr = y + j;
        				if ((xr < 0) || (yr < 0) || (xr >= er) || (yr >= es))
        					continue;
        				accV += m_GrayImage[xr + yr * er] * m1[i + 2][j + 2];
        				accm += m1[i + 2][j + 2];
        			}
        		}
        		m_ResampleImage[x + y * er] = accV / accm;
        	}
        }
        	
        // Sobel Filter - to Edge Detection
        int m2[][] = new int[3][3];
        int m3[][] = new int[3][3];
        m2[0][0]=-1;   m2[1][0]=0;  m2[2][0]=1;
        m2[0][1]=-2;   m2[1][1]=0;  m2[2][1]=2;
        m2[0][2]=-1;   m2[1][2]=0;  m2[2][2]=1;
        m3[0][0]=-1;   m3[1][0]=-2; m3[2][0]=-1;
        m3[0][1]=0;    m3[1][1]=0;  m3[2][1]=0;
        m3[0][2]=1;    m3[1][2]=2;  m3[2][2]=1;

        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		int accVert = 0;
        		int hasMoreThan130 = 0;
        		int accHorz = 0;
        		int noneExPart = 1;
        		for (int i = -1; i <= 1; i++) {
        			for (int j = -1; j <= 1; j++) {
        				int xr = x + i;
        				int yr = y + j;
        				if ((xr < 0) || (yr < 0) || (xr >= er) || (yr >= es))
        					continue;
        				accHorz += m_ResampleImage[xr + yr * er] * m2[i + 1][j + 1];
        				accVert += m_ResampleImage[xr + yr * er] * m3[i + 1][j + 1];
        				if (m_isEx[xr + yr * er]) noneExPart = 0;
        				if (m_ResampleImage[xr + yr * er] > 130) hasMoreThan130 = 1;
        			}
        		}
        		int edge = (int) Math.sqrt(accHorz * accHorz + accVert * accVert);
        		if (edge > 255) edge = 255;
					
        		m_EdgeImage[x + y * er] = edge;
        		m_GrayImage[x + y * er] = 0;
        		// The centre is one of the nine samples, so this test passes exactly when the
        		// centre pixel is at most 130. A pixel with an excluded neighbour gets edge 0 and
        		// is never marked.
        		if (!m_isEx[x + y * er] && (hasMoreThan130 == 0 || m_ResampleImage[x + y * er] <= 130)) {
        			if (noneExPart == 0) edge = 0;
        			if (edge > 15) {
        				pRGBImageTemp[x + y * er] = 0xF0505050;
        				m_GrayImage[x + y * er] = 1;
        				m_TestImage[x + y * er] = true;
        			}
        			else m_TestImage[x + y * er] = false;
        		}
        	}
        }
        	
        // Binary image of dark, flat area, the threshold raised until something is found
        boolean allZero = true;
        // Thresholds 85, 90, ..., 110 are tried in turn. The loop stops after the first pass that
        // finds any dark, flat pixel (edge under 20, blurred gray under the threshold), and the
        // shrink runs in that same pass.
        for (int nThres = 85; nThres <= 110 && allZero; nThres += 5) {
        	for (int y = 0; y < es; y++) {
        		for (int x = 0; x < er; x++) {
        			if (m_EdgeImage[x + y * er] < 20 && m_ResampleImage[x + y * er] < nThres) {
        				m_ResampleImage[x + y * er] = 255;
        				allZero = false;
        			}
        			else {
        				m_ResampleImage[x + y * er] = 0;
        			}
        			// m_EdgeImage keeps an unchanged copy of the mask, so the shrink below can
        			// clear m_ResampleImage in place while still reading the original zeros.
        			m_EdgeImage[x + y * er] = m_ResampleImage[x + y * er];
        		}
        	}

        	if (!allZero) {
        		// To shrink the detected region
        		for (int y = 0; y < es; y++) {
        			for (int x = 0; x < er; x++) {
        				// Every background pixel clears its 5x5 neighbourhood, so a region pixel
        				// survives only if all pixels within 2 of it are in the region.
        				if (m_EdgeImage[x + y * er] == 0) {
        					for (int i = -2; i <= 2; i++) {
        						for (int j = -2; j <= 2; j++) {
        							int xr = x + i;
        							int yr = y + j;
        							if ((xr < 0) || (yr < 0) || (xr >= er) || (yr >= es))
        								continue;
        							m_ResampleImage[xr + yr * er] = 0;
        						}
        					}
        				}
        			}
        		}
        		
        		boolean bShrunkEmpty = true;
        		for (int y = 0; y < es; y++) {
        			for (int x = 0; x < er; x++) {
        				if (m_ResampleImage[x + y * er] > 0) bShrunkEmpty = false;
        				// The encoding flips here: surviving region pixels become 0 (unlabelled)
        				// and background becomes -1. Labels start at 1 so they stay apart from
        				// both.
        				if (m_ResampleImage[x + y * er] == 0) m_ResampleImage[x + y * er] = -1;
        				else m_ResampleImage[x + y * er] = 0;
        				// Once a dark region is found, all earlier exclusions are dropped, and
        				// only the boxes around dark blobs exclude pixels.
        				m_isEx[x + y * er] = false;
        			}
        		}
        		
        		// Nothing left after shrinking: take the unshrunk region
        		if (bShrunkEmpty) {
        			for (int y = 0; y < es; y++) {
        				for (int x = 0; x < er; x++) {
        					m_ResampleImage[x + y * er] = m_EdgeImage[x + y * er];
        					if (m_ResampleImage[x + y * er] == 0) m_ResampleImage[x + y * er] = -1;
        					else m_ResampleImage[x + y * er] = 0;
        				}
        			}
        		}
        	}
        }
        
        // 4-Neighbor offsets and a circular queue for labeling
        int dirX[] = {-1, 0, 1, 0, 1, 1, -1, -1};
        int dirY[] = {0, -1, 0, 1, 1, -1, -1, 1};
        int queueX[] = new int[100000];
        int queueY[] = new int[100000];
        
        // Label the detected region and exclude the area around each blob
        if (!allZero) {
        	int nLabel = 1;
        	for (int y = 0; y < es; y++) {
        		for (int x = 0; x < er; x++) {
        			if (m_ResampleImage[x + y * er] == 0) {
        				m_ResampleImage[x + y * er] = nLabel;
        				queueX[0] = x;
        				queueY[0] = y;
        				int yMin = y, yMax = y, xMin = x, xMax = x;
        				int size = 1;
        				boolean bRun = true;
        				int tail = 1;
        				int head = 0;
        				while (bRun) {
        					int xs = queueX[head];
        					int ys = queueY[head];
        					head++;
        					if (head == 100000) head = 0;
        					// Only the first four offsets are used, giving 4-connected blobs. The
        					// queue is a ring of 100000 entries whose indices wrap to 0.
        					for (int d = 0; d < 4; d++) {
        						int xr = xs + dirX[d];
        						int yr = ys + dirY[d];
        						if (xr >= 0 && xr < er && yr >= 0 && yr < es) {
        							if (m_ResampleImage[xr + yr * er] == 0) {
        								size++;
        								if (xr < xMin) xMin = xr;
        								if (xr > xMax) xMax = xr;
        								if (yr < yMin) yMin = yr;
        								if (yr > yMax) yMax = yr;
        								m_ResampleImage[xr + yr * er] = nLabel;
        								queueX[tail] = xr;
        								queueY[tail] = yr;
        								tail++;
        								if (tail == 100000) tail = 0;
        							}
        						}
        					}
        					if (head == tail) bRun = false;
        				}
        				nLabel++;
        				if (size > 1) {
        					int x0 = xMin - 3;
        					// Each blob of two or more pixels excludes its bounding box, widened
        					// by 3 px sideways and 103 px up and down and clipped to the image.
        					// For example, a blob over x 100..120 and y 200..205 excludes x
        					// 97..123 and y 97..308.
        					int y0 = yMin - 103;
        					int x1 = xMax + 3;
        					int y1 = yMax + 103;
        					if (x0 < 0) x0 = 0;
        					if (x1 >= er) x1 = er - 1;
        					if (y0 < 0) y0 = 0;
        					if (y1 >= es) y1 = es - 1;
        					for (; x0 <= x1; x0++) {
        						for (int yr = y0; yr <= y1; yr++) {
        							m_isEx[x0 + yr * er] = true;
        						}
        					}
        				}
        			}
        		}
        	}
        }

        // Drop excluded and border pixels, count the rest
        int nCount = 0;
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		if (m_isEx[x + y * er]) {
        			m_ResampleImage[x + y * er] = 255;
        			if (m_GrayImage[x + y * er] == 1) {
        				pRGBImageTemp[x + y * er] = 0xF0808080;
        			}
        			m_GrayImage[x + y * er] = -1;
        		}
        		else if (x != 0 && x != er - 1 && y != 0 && y != es - 1) {
        			m_ResampleImage[x + y * er] = 0;
        		}
        		else {
        			m_ResampleImage[x + y * er] = 0;
        			if (m_GrayImage[x + y * er] == 1) {
        				pRGBImageTemp[x + y * er] = 0xF0808080;
        			}
        			m_GrayImage[x + y * er] = -1;
        		}
        		// Every pixel restarts as -1, and only wrinkle pixels (gray level 1) that are
        		// neither excluded nor on the border become 0 for labelling. nCount counts all
        		// pixels that are neither excluded nor on the border.
        		m_ResampleImage[x + y * er] = -1;
        		if (m_GrayImage[x + y * er] >= 0) {
        			nCount++;
        			if (m_GrayImage[x + y * er] > 0) {
        				m_ResampleImage[x + y * er] = 0;
        			}
        		}
        	}
        }

        // Label the wrinkle pixels, weight each blob by its size and extent
        int nLabel = 1;
        int nTotal = 0;
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		if (m_ResampleImage[y * er + x] == 0) {
        			m_ResampleImage[y * er + x] = nLabel;
        			queueX[0] = x;
        			queueY[0] = y;
        			int yMax = y, yMin = y, xMax = x, xMin = x;
        			boolean bRun = true;
        			int size = 1;
        			int tail = 1;
        			int head = 0;
        			while (bRun) {
        				int xs = queueX[head];
        				int ys = queueY[head];
        				head++;
        				if (head == 100000) head = 0;
        				for (int d = 0; d < 4; d++) {
        					int xr = xs + dirX[d];
        					int yr = ys + dirY[d];
        					if (xr >= 0 && xr < er && yr >= 0 && yr < es) {
        						if (m_ResampleImage[xr + yr * er] == 0) {
        							size++;
        							if (xr < xMin) xMin = xr;
        							if (xr > xMax) xMax = xr;
        							if (yr < yMin) yMin = yr;
        							if (yr > yMax) yMax = yr;
        							m_ResampleImage[xr + yr * er] = nLabel;
        							queueX[tail] = xr;
        							queueY[tail] = yr;
        							tail++;
        							if (tail == 100000) tail = 0;
        						}
        					}
        				}
        				if (head == tail) bRun = false;
        			}
        			nLabel++;
        			int xLen = xMax - xMin;
        			int yLen = yMax - yMin;
        			// Each blob adds its pixel count times the longer bounding-box side minus one.
        			// A straight 20-pixel horizontal line adds 20 × 19 = 380, and a single pixel
        			// adds 0.
        			nTotal += size * (Math.abs(xLen) > Math.abs(yLen) ? Math.abs(xLen) : Math.abs(yLen));
        		}
        	}
        }
        
        double sqr;
        // With no countable pixel the score is 0.0001 instead of a division by zero.
        if (nCount == 0) {
        	sqr = 0.0001;
        }
        else {
        	// 10·log10(nTotal / nCount) + 10. For example, nTotal 380 over nCount 38000 gives
        	// 10·(−2) + 10 = −10. An nTotal of 0 with nCount above 0 gives log10(0), which is
        	// negative infinity.
        	sqr = Math.log10((double) nTotal / nCount) * 10.0 + 10.0;
        }
        
        m_strWPowder = GetSimpleDouble(String.valueOf(sqr));
    	
        m_SLevelWPowder.SetCurrentValue(sqr);
        m_SLevelWrinkle.SetCurrentValue(sqr);
        
        Image imageFiltered = doSkin3D(imageOriginal, 7, 50, 50, false);//skin filter(), don't 'unsharp mask'
        
        // Darken the detected wrinkle pixels
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		if (m_TestImage[y * er + x]) {
        			// m_TestImage still holds every pixel marked in the edge pass, including ones
        			// excluded later, so those pixels are darkened too.
        			imageFiltered.mpGray[y * er + x] -= 10;
        		}
        	}
        }
        
        return imageFiltered;
    }
	
	private Image StartWrinkle_Thickness_New(Image Src, boolean isFullFace,Image TrG)
	{

		int w = Src.mWidth / 2;
		int h = Src.mHeight / 2;
		Image sub = new Image(w, h, false);
		
		reSize_ColorLinear(Src, sub, w, h);
		
		int w1 = Src.mWidth / 4;
		int h1 = Src.mHeight / 4;
		Image sub1 = new Image(w1, h1, false);
		reSize_ColorLinear(sub, sub1, w1, h1);
		
		Image TMPimg = new Image();
		TMPimg.CopyFrom(sub);

		int[] V = new int[w1 * h1];
		
		// 채도 값
		int[] S = new int[w1 * h1];

		// 밝기(Y) 값 추출
		int t, tmp, ColorV, r, g, b, x, y;
		double dr, dg, db, maxnum, minnum;

		for (y = 0; y < h1;y++)
		{
			for (x = 0; x < w1;x++)
			{
				t = y * w1 + x;

				r = (sub1.mpRGB[t] >> 16) & 0x000000FF;
				g = (sub1.mpRGB[t] >> 8) & 0x000000FF;
				b = (sub1.mpRGB[t]) & 0x000000FF;

				dr = r;
				dg = g;
				db = b;

				ColorV = (int) ((0.299 * dr) + (0.587 * dg) + (0.114 * db));
				// Brightness is clamped to 20..215: ColorV 250 gives 255-60+20 = 215, ColorV 10
				// gives max(-10,0)+20 = 20, and values in between are kept.
				tmp = ColorV + 40 > 255 ? 255 : ColorV + 40;
				tmp -= 40;
				tmp -= 20;
				tmp = tmp < 0 ? 0 : tmp;
				tmp += 20;
				V[t] = tmp;

				// HLS 채도 계산
				dr = r / 255.0;
				dg = g / 255.0;
				db = b / 255.0;
				maxnum = dr > db ? (dr > dg ? dr : dg) : (db > dg ? db : dg);
				minnum = dr < db ? (dr < dg ? dr : dg) : (db < dg ? db : dg);
				// For pure black or pure white the division is 0/0; the NaN casts to 0, so S is 0
				// there.
				tmp = (maxnum + minnum) / 2 < 0.5 ? (int) ((maxnum - minnum) / (maxnum + minnum) * 255) : (int) ((maxnum - minnum) / (2 - (maxnum + minnum)) * 255);
				S[t] = tmp;
			}
		}

		removeNoise(V, 2, true,  3, 180, w1, h1);
		removeNoise(V, 1, false, 3, 160, w1, h1);
		removeNoise(V, 2, false, 3, 130, w1, h1);
		
		int[] TMPSrc = new int[w1 * h1];
		int[] V2 = new int[w1 * h1];
		int[] TC = new int[w1 * h1];
		int[] TMPTC = new int[w1 * h1];

		System.arraycopy(V, 0, TMPSrc, 0, TMPSrc.length);
		System.arraycopy(V, 0, TC, 0, TC.length);
		makePyrWrinkle(TMPSrc, TMPTC, 3, w1, h1);

		System.arraycopy(S, 0, V2, 0, V2.length);
		makeWrinkle(V2, 2, w1, h1,false);

		int[] TMPImgUpDown = new int[w1 * h1];

		// 밝기 주름 응답이 크고 채도 응답이 작은 화소를 후보로 표시
		for (y = 0; y < h1;y++)
		{
			for (x = 0; x < w1;x++)
			{
				t = y * w1 + x;
				dg = TMPSrc[t];
				db = V2[t];

				if (dg >= 50 && db < 100)
					TMPImgUpDown[t] = 255;
				else
					TMPImgUpDown[t] = 0;
			}
		}

	
		int[] TCImg = new int[w1 * h1];
		// TCImg 복사
		System.arraycopy(TMPImgUpDown, 0, TCImg, 0, TCImg.length);
		// Skeleton
		makeSkeletonImage(TCImg, w1, h1);

		//===============주름방향성 확인==============================
		makeLineOrientationImage(TCImg, w1, h1);
		int[] PRhist = new int[6];
		for (int i = 0; i < 6;i++) PRhist[i] = 0;
		int r1 = 0, angle, HistSum, Hist1Value, Hist2Value, Hist4Value = 0;
		for (y = 0; y < h1;y++)
		{
			for (x = 0; x < w1;x++)
			{
				t = y * w1 + x;
				r1 = TCImg[t];

				// A value of 255 is skipped; every other value is read as an angle in degrees.
				if (r1 == 255) continue;

				angle = r1;
				// Bins overlap: bin K counts [K*30, K*30+60), so every angle is counted in two
				// bins. Bin 5 wraps angles below 30 to 180..209.
				for (int K = 0; K < 6; K++)
				{
					if (K == 5 && angle < 30)
						angle = angle + 180;
					if (angle >= K * 30 && angle < (K + 2) * 30)
						PRhist[K] = PRhist[K] + 1;
				}
			}
		} 
		//=====Histogram

		// =======Main methodology===============
		HistSum = 0;
		Hist1Value = 0;
		Hist2Value = 0;
		int Hist_Flag = 0;
		int Angle1 = 0, Angle2 = 0;
		for (int i = 0; i < 6; i++)
		{
			HistSum = HistSum + PRhist[i];
			// Keeps the two largest bins. On ties, the earlier bin wins.
			if (PRhist[i] > Hist1Value)
			{
				Hist2Value = Hist1Value;
				Hist1Value = PRhist[i];

				Angle2 = Angle1;
				Angle1 = i;
			}
			else if (PRhist[i] > Hist2Value)
			{
				Hist2Value = PRhist[i];
				Angle2 = i;
			}	
		} 
		
		Hist4Value = HistSum / 6;
		Hist_Flag = (Hist1Value + Hist2Value) / (double) HistSum >= 0.5 ? 1 : 0;

		int Hist_Flag2 = 0;
		for (int i = 0; i < 6; i++)
		{
			if (PRhist[i] > Hist4Value)
				Hist_Flag2 = Hist_Flag2 + 1;
		}

		// HistSum counts each line pixel twice, so this needs about 500 pixels. It also covers
		// HistSum 0, where the ratio above is NaN.
		if (HistSum < 1000)
			Hist_Flag = 0;
		else
		{
			// A peaked histogram, with at most two bins above the mean, turns painting on even if
			// the top-two share was below half.
			Hist_Flag = Hist_Flag2 <= 2 ? 1 : Hist_Flag;
		}
		 
		//=====================Line Paint===========================

		Arrays.fill(TMPTC, 0);

		if (Hist_Flag == 1)
		{ 
			for (y = 0; y < h1;y++)
			{
				for (x = 0; x < w1;x++)
				{
					t = y * w1 + x;
					r1 = TCImg[t];
					angle = r1;

					if (Angle1 == 5 && angle < 30)
						angle = angle + 180;
					if (angle >= Angle1 * 30 && angle < (Angle1 + 2) * 30)
						TMPTC[t] = 255;

					if (Angle2 == 5 && angle < 30)
						angle = angle + 180;
					if (angle >= Angle2 * 30 && angle < (Angle2 + 2) * 30)
						TMPTC[t] = 255;

					if (TMPTC[t] == 255)
					{ 
						// j is the x offset and i the y offset. Growth only reaches neighbours
						// whose wrinkle response is at least 50.
						for (int j = -1; j < 2; j++)
						{
							for (int i = -1; i < 2; i++)
							{ 
								if ((x + j) < 0 || (x + j) >= w1)
									continue;
								if ((y + i) < 0 || (y + i) >= h1)
									continue;

								if (TMPSrc[(x + j) + ((y + i) * w1)] >= 50)
									TMPTC[(x + j) + ((y + i) * w1)] = 255;
							}
						}
					}
				}
			} 
			 
		} 

		int[] TCImg2 = new int[w1 * h1];

		Arrays.fill(TCImg2, 0);

		// =========================== 최종 라인 ==============
		for (y = 0; y < h1 * 2;y++)
		{
			for (x = 0; x < w1 * 2;x++)
			{
				t = y * w1 * 2 + x;
				r1 = TMPTC[x / 2 + (y / 2) * w1];
				if (r1 == 255 && TMPImgUpDown[x / 2 + (y / 2) * w1] != 0)
				{
					TMPimg.mpRGB[t] = Image.GetRGBValue(255, 80, 27);					
					TCImg2[x / 2 + (y / 2) * w1] = 1;
				}
				
			}
		} 
		

		int w2 = w1 / 2;
		int h2 = h1 / 2;
		int[] TEX = new int[w2 * h2];
		int[] TEX2 = new int[w2 * h2]; 

		reSize_Linear(TC, TEX, w2, h2);
		doGaussian(TEX, TEX2, w2, h2);
		
		int[] GradTexture = TEX2;
		int[] Tes = new int[w2 * h2];

		// sub2 is the same array as Tes, so the clearing below also wipes the makePyrWrinkle
		// output.
		int[] sub2 = Tes;

		makePyrWrinkle(GradTexture, Tes, 3, w2, h2);

		sizeFilter(Tes, GradTexture, 120, w2, h2);

		for (int i = 0; i < sub2.length; i++) sub2[i] = 0;

		int r2;
		for (y = 0; y < h1;y++)
		{
			for (x = 0; x < w1;x++)
			{
				t = y * w1 + x;
				r2 = x / 2 + (y / 2) * w2;
				if ((GradTexture[r2]) >=60  && TMPImgUpDown[t] == 255)
				{
					sub2[r2] = 255;
				} 
			}
		} 

		System.arraycopy(sub2, 0, GradTexture, 0, sub2.length);
		sizeFilter(sub2, GradTexture, 15, w2, h2);
		short[] PruTexL = null;
		if (isFullFace) PruTexL = TrG.mpGray;

		int Sumel = 0;
		int sx, sy;
		// Each quarter-size cell t is visited four times. A cell marked 1 adds 4 to Sumel and one
		// marked 4 adds 16; with isFullFace, PruTexL[t] drops by 40.
		for (y = 0; y < h1 * 2; y++)
		{
			for (x = 0; x < w1 * 2;x++)
			{				
				sy = y / 2;
				sx = x / 2;
				t = sy * w1 + sx;
				r2 = sx / 2 + (sy / 2) * w2;
				
				if (GradTexture[r2] != 0)
				{
					TMPimg.mpRGB[y * w1 * 2 + x] = Image.GetRGBValue(150, 30, 10);
					TCImg2[t] = 4;
				}

				if (TCImg2[t] != 0)
				{
					Sumel = Sumel + TCImg2[t];
					if (isFullFace) PruTexL[t] -= 10;
				}				
			}
		}

		// Sumel is divided by the quarter-size pixel count, so the value can exceed 100 (up to
		// 1600).
		m_SLevelWrinkle.SetCurrentValue((Sumel / (double)V.length) * 100);
		
		return TMPimg;
	}
   

	/**
	 * Detects wrinkles on a half-size copy of the image, marks them in the returned image
	 * and updates the wrinkle level.
	 */
	private Image StartWrinkle_New_Half(Image aImage, boolean bFlag, Image aOrigin) {
		int w = aImage.mWidth/2;
		int h = aImage.mHeight/2;
		Image bImage = new Image(w, h, false);
		reSize_ColorLinear(aImage, bImage, w, h);
		Image rImage = new Image();
		rImage.CopyFrom(bImage);
		int i, j, k, total = w*h;
		int gray[] = new int[total];
		int sat[] = new int[total];
		int pRGB[] = bImage.mpRGB;

		// Gray image
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			gray[k] = (int)(((pRGB[k]>>16)&0xff)*0.299 + ((pRGB[k]>>8)&0xff)*0.587 + (pRGB[k]&0xff)*0.114);
		}
		
		removeBodyHair5(gray, 3, 5, 200, 5, 2, w, h, true);

		int TH0 = m_nWrHTh, TH1 = m_nWrLTh;
		// HSL saturation and clipped gray levels
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;

			int R = (pRGB[k] >> 16)&0xff;
			int G = (pRGB[k] >> 8)&0xff;
			int B = pRGB[k]&0xff;

			double r = (double)R, g = (double)G, b = (double)B;
			r = r / 255.0; g = g / 255.0; b = b / 255.0;
			double min, max, s, l, temp;
			if(r>b) {
				if(r>g) max = r;
				else max = g;
			}
			else {
				if(b>g) max = b;
				else max = g;
			}
			if(r<b) {
				if(r<g) min = r;
				else min = g;
			}
			else {
				if(b<g) min = b;
				else min = g;
			}
			temp = max + min;
			l = temp/2.0;
			double q;
			// Pure black or pure white gives 0/0 here; the NaN casts to 0 in Java, so such pixels
			// get saturation 0.
			if(l<0.5) q = (max-min)/(max+min);
			else q = (max-min)/(2-max-min);
			s = q;
			// Adding 100, capping at 255 and removing 100 limits saturation to 0..155. For
			// example, s=0.8 gives 204, which is stored as 155.
			sat[k] = 100+(int)(s*255.0);
			if(sat[k]>255) sat[k] = 255;
			sat[k] -= 100;

			// These six steps clamp gray to [TH1, 255-TH0], which is [20, 215] with the defaults.
			// For example, 230 becomes 215 and 5 becomes 20.
			gray[k] += TH0;
			if(gray[k]>255) gray[k]=255;
			gray[k] -= TH0;
			gray[k] -= TH1;
			if(gray[k]<0) gray[k] = 0;
			gray[k] += TH1;
		}

		removeNoise(gray, 3, true, 3, 180, w, h);
		removeNoise(gray, 2, false, 3, 160, w, h);

		makeLocalNormImage(gray, w, h);
		
		int pData[] = new int[total];
		int wData[] = new int[total];
		System.arraycopy(gray, 0, pData, 0, total);
		makeWrinkleImage3(pData, 5, w, h, false);

		removeBodyHair5(sat, 4, 4, 140, 10, 5, w, h, false);

		TH0=m_nWrTh;
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			int A = pData[k];
			// Pixels with saturation 20 or below are cleared in both pData and wData, not just
			// dropped as candidates.
			if(sat[k]>20) {
				if(A>=TH0) wData[k] = A;
				else wData[k] = 0;
			}
			else {
				wData[k] = 0;
				pData[k] = 0;
			}
		}

		// Label the wrinkle candidates and get their line orientations
		int pData1[] = new int[total], pData2[] = new int[total];
		System.arraycopy(wData, 0, pData1, 0, total);
		// From here on, pData2 is read as each pixel's label and pData1 as its orientation. Labels
		// run from 1 to nLabel-1, so every per-label array has nLabel entries.
		int nLabel = postWrinkle5(pData1, pData2, w, h);
		makeLineOrientationImage(pData1, w, h);

		// Orientation histogram per label (6 overlapping 60 degree bins)
		int nOri[][] = new int[6][nLabel];
		int nMOri[] = new int[nLabel];
		int nlTotalOri[] = new int[nLabel];
		int nlEachOri[] = new int[nLabel];

		for(i=0;i<6;i++)
		for(j=0;j<nLabel;j++) nOri[i][j] = 0;
		for(j=1;j<nLabel;j++) nlEachOri[j] = 0;

		boolean bVisited[] = new boolean[total];
		int pLabel[] = new int[total];
		int xPos[] = new int[total];
		int yPos[] = new int[total];
		for(i=0;i<h;i++)
			for(j=0;j<w;j++) {
				k = i*w+j;
				if(wData[k]!=0) pLabel[k] = 0;
				else pLabel[k] = -1;
				int lb = pData2[k], orien = pData1[k];
				if(lb>0) {
					// Bin m covers [m*30, (m+2)*30), so each orientation lands in two bins. Bin 5
					// covers [150, 210), so orientations under 30 are shifted by 180 only for that
					// last bin. For example, 10 counts in bin 0 and, as 190, in bin 5.
					for(int m=0;m<6;m++) {
						if(m==5) {
							if(orien<30) orien+=180;
						}
						if(orien>=m*30 && orien<(m+2)*30) nOri[m][lb]++;
					}
					nlEachOri[lb]++;
					pLabel[k] = lb;
				}
				// Every pixel starts as true. The fill below sets false once a pixel is enqueued,
				// so each pixel enters xPos/yPos at most once and the queue never exceeds total.
				bVisited[k] = true;
			}

		// The dominant bin is the first one with the highest count, so ties go to the lower bin.
		for(k=1;k<nLabel;k++) if(nlEachOri[k]!=0) {
			int max = nOri[0][k];
			nMOri[k] = 0;
			for(int m=1;m<6;m++)
				if(max<nOri[m][k]) {
					max = nOri[m][k];
					nMOri[k] = m;
				}
		}

		// Grow each label over the connected candidate pixels (breadth-first)
		int nDx[] = {-1, 0, 1, 0, 1, 1, -1, -1};
		int nDy[] = {0, -1, 0, 1, 1, -1, -1, 1};
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			// pLabel is -1 for background and 0 for an unlabeled candidate. The first label
			// reached in raster order takes over every connected candidate, including pixels that
			// carried other labels.
			if(pLabel[k]>0&&bVisited[k]) {
				bVisited[k]=false;
				int nLa = pLabel[k];
				xPos[0] = j;
				yPos[0] = i;
				int nCount = 0,nAct = 1;
				boolean bContinue = true;
				while(bContinue) {
					int cx = xPos[nCount], cy = yPos[nCount];
					nCount++;

					for(int m=0;m<8;m++) {
						if(cx+nDx[m]>=0&&cx+nDx[m]<w&&cy+nDy[m]>=0&&cy+nDy[m]<h) {
							int nTot = (cx+nDx[m])+(cy+nDy[m])*w;
							if(pData2[nTot]>0) pData2[nTot] = nLa;
							if(pLabel[nTot]==0) {
								pLabel[nTot] = nLa;
								xPos[nAct] = cx+nDx[m];
								yPos[nAct] = cy+nDy[m];
								nAct++;
								bVisited[nTot] = false;
							}
							else if(pLabel[nTot]>0&&bVisited[nTot]) {
								pLabel[nTot]=nLa;
								bVisited[nTot]=false;
								xPos[nAct] = nDx[m]+cx;
								yPos[nAct] = nDy[m]+cy;
								nAct++;
							}
						}
					}
					// The fill ends when every enqueued pixel has been expanded.
					if(nCount==nAct) bContinue = false;
				}
			}
		}

		CLabelInfo pLabelInfo[] = new CLabelInfo[nLabel];
		for(k=0;k<nLabel;k++) pLabelInfo[k] = new CLabelInfo();

		// Label sizes and orientation sums within the dominant bin
		for(k=0;k<nLabel;k++) nlTotalOri[k]=nlEachOri[k]=0;
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			if(pLabel[k]>0) pLabelInfo[pLabel[k]].size++;

			int lb = pData2[k], orien = pData1[k];
			if(lb>0) {
				if(nMOri[lb]==5) {
					if(orien<30) orien+=180;
				}
				// Only orientations inside the dominant bin go into the mean.
				if(orien>=nMOri[lb]*30 && orien<(nMOri[lb]+2)*30) {
					nlTotalOri[lb] += orien;
					nlEachOri[lb]++;
				}
			}
		}

		int xMin[] = new int[nLabel], yMin[] = new int[nLabel], xMax[] = new int[nLabel], yMax[] = new int[nLabel];
		int nLength[] = new int[nLabel], nWidth[] = new int[nLabel];
		for(k=1;k<nLabel;k++)
		if(pLabelInfo[k].size!=0) {
			pLabelInfo[k].pointX = new int[pLabelInfo[k].size];
			pLabelInfo[k].pointY = new int[pLabelInfo[k].size];
			// size is reset so it can serve as the write index while the points are collected
			// below.
			pLabelInfo[k].size = 0;
			yMin[k] = h;
			xMin[k] = w;
			yMax[k] = 0;
			xMax[k] = 0;
		}
		// Mean orientation per label, normalized to [0, 180)
		for(k=1;k<nLabel;k++)
		if(nlEachOri[k]!=0) {
			nlTotalOri[k] /= nlEachOri[k];
			// Bin 5 can average up to 209; this and the loop fold the mean back into [0, 180).
			if(nMOri[k]==5&&nlTotalOri[k]>=180) nlTotalOri[k] -= 180;
			for(;;) {
				if(nlTotalOri[k]<0||nlTotalOri[k]>=180) {
					if(nlTotalOri[k]<0) nlTotalOri[k]+=180;
					else if(nlTotalOri[k]>=180) nlTotalOri[k]-=180;
				}
				else break;
			}
		}
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			int lb = pLabel[k];
			if(lb>0) {
				pLabelInfo[lb].pointX[pLabelInfo[lb].size] = j;
				pLabelInfo[lb].pointY[pLabelInfo[lb].size++] = i;

				if(xMin[lb]>j) xMin[lb] = j;
				if(xMax[lb]<j) xMax[lb] = j;

				if(yMin[lb]>i) yMin[lb] = i;
				if(yMax[lb]<i) yMax[lb] = i;
			}
		}

		// Length and width of each label along its orientation
		int xStart[] = new int[2],yStart[] = new int[2], xhigh[] = new int[2], xlow[] = new int[2], yhigh[] = new int[2], ylow[] = new int[2];
		for(k=1;k<nLabel;k++)
		if(pLabelInfo[k].size!=0) {
			int xCenter = (xMin[k]+xMax[k])/2, yCenter = (yMin[k]+yMax[k])/2;
			int newX, newY, newEndX, newEndY;
			// Steep lines (45 to 135 exclusive) are stepped along y and the others along x, which
			// keeps the slope used in the division bounded. At exactly 90 the tangent is
			// unbounded, so that case is handled separately.
			if(nlTotalOri[k]>45&&nlTotalOri[k]<135) {
				newY = yMin[k]; newEndY = yMax[k];

				if(nlTotalOri[k]==90) {
					newX=xCenter;
					newEndX=xCenter;
				}
				else {
					// The constant converts degrees to radians.
					double ang = Math.tan((nlTotalOri[k])*0.0174532888888890);
					newX = (int)((double)(newY-yCenter)/ang)+xCenter;
					newEndX = (int)((double)(newEndY-yCenter)/ang)+xCenter;
					if(newX<xMin[k]) newX = xMin[k];
					else if(newX>xMax[k]) newX = xMax[k];
					if(newEndX<xMin[k]) newEndX = xMin[k];
					else if(newEndX>xMax[k]) newEndX = xMax[k];
				}
			}
			else {
				double ang = Math.tan((nlTotalOri[k])*0.0174532888888890);
				newX=xMin[k]; newEndX = xMax[k];
				newY=(int)((newX-xCenter)*ang)+yCenter;
				newEndY = (int)(ang*(newEndX-xCenter))+yCenter;
				if(newY<yMin[k]) newY = yMin[k];
				else if(newY>yMax[k]) newY = yMax[k];

				if(newEndY<yMin[k]) newEndY = yMin[k];
				else if(newEndY>yMax[k]) newEndY = yMax[k];
			}

			// Two sample points near the ends; find the label's extent across the line there
			xStart[0] = (newX*9+newEndX)/10; yStart[0] = (newY*9+newEndY)/10;
			xStart[1] = (newEndX*9+newX)/10; yStart[1] = (newEndY*9+newY)/10;
			for(int m=0;m<2;m++) {
				int orienX = xStart[m];
				int orienY = yStart[m];
				if(nlTotalOri[k]>45&&nlTotalOri[k]<135) {
					if(nlTotalOri[k]==90) {
						for(int p=xMin[k];p<=xMax[k];p++)
						if(pLabel[orienY*w+p]==k) {
							xlow[m]=p;
							ylow[m]=orienY;
							break;
						}
						for(int p=xMax[k];p>=xMin[k];p--)
						if(pLabel[orienY*w+p]==k) {
							xhigh[m]=p;
							yhigh[m]=orienY;
							break;
						}
					}
					else {
						double ang = Math.tan((nlTotalOri[k])*0.0174532888888890);
						ang = -1/ang; // slope of the perpendicular
						boolean flag = false;
						for(int p=xMin[k];p<=xMax[k];p++) {
							int sy = (int)((p-orienX)*ang)+orienY;
							if(sy<yMin[k]) sy = yMin[k];
							else if(sy>yMax[k]) sy = yMax[k];
							if(pLabel[sy*w+p]==k) {
								xlow[m]=p;
								ylow[m]=sy;
								flag = true;
								break;
							}
						}
						// If no label pixel lies on the perpendicular, the sample point itself
						// stands in for that end.
						if(!flag) {
							xlow[m]=xStart[m];
							ylow[m]=yStart[m];
						}

						flag = false;
						for(int p=xMax[k];p>=xMin[k];p--) {
							int sy = (int)((p-orienX)*ang)+orienY;
							if(sy<yMin[k]) sy = yMin[k];
							else if(sy>yMax[k]) sy = yMax[k];
							if(pLabel[sy*w+p]==k) {
								xhigh[m]=p;
								yhigh[m]=sy;
								flag = true;
								break;
							}
						}
						if(!flag) {
							xhigh[m]=xStart[m];
							yhigh[m]=yStart[m];
						}
					}
				}
				else {
					double ang = Math.tan((nlTotalOri[k])*0.0174532888888890);
					if(nlTotalOri[k]==0) {
						for(int p=yMin[k];p<=yMax[k];p++)
						if(pLabel[p*w+orienX]==k) {
							xlow[m]=orienX;
							ylow[m]=p;
							break;
						}
						for(int p=yMax[k];p>=yMin[k];p--)
						if(pLabel[p*w+orienX]==k) {
							xhigh[m]=orienX;
							yhigh[m]=p;
							break;
						}
					}
					else {
						ang = -1/ang; // slope of the perpendicular
						boolean flag = false;
						for(int p=yMin[k];p<=yMax[k];p++) {
							int sx = (int)((p-orienY)/ang)+orienX;
							if(sx<xMin[k]) sx = xMin[k];
							else if(sx>xMax[k]) sx = xMax[k];
							if(pLabel[p*w+sx]==k) {
								xlow[m]=sx;
								ylow[m]=p;
								flag = true;
								break;
							}
						}
						if(!flag) {
							xlow[m]=xStart[m];
							ylow[m]=yStart[m];
						}

						flag = false;
						for(int p=yMax[k];p>=yMin[k];p--) {
							int sx = (int)((p-orienY)/ang)+orienX;
							if(sx<xMin[k]) sx = xMin[k];
							else if(sx>xMax[k]) sx = xMax[k];
							if(pLabel[p*w+sx]==k) {
								xhigh[m]=sx;
								yhigh[m]=p;
								flag = true;
								break;
							}
						}
						if(!flag) {
							xhigh[m]=xStart[m];
							yhigh[m]=yStart[m];
						}
					}
				}
			}

			// Midpoints across the line at both ends
			xStart[0] = (xlow[0]+xhigh[0])/2; yStart[0] = (ylow[0]+yhigh[0])/2;
			xStart[1] = (xlow[1]+xhigh[1])/2; yStart[1] = (ylow[1]+yhigh[1])/2;

			// Refined orientation through the two midpoints
			if(xStart[0]==xStart[1]) nlTotalOri[k] = 90;
			else nlTotalOri[k] = (int)(Math.atan((double)(yStart[0]-yStart[1])/(xStart[0]-xStart[1]))*57.29579143313326);
			if(nlTotalOri[k]>180) nlTotalOri[k] -= 180;
			else if(nlTotalOri[k]<0) nlTotalOri[k]+=180;

			// End points of the line through the center, clipped to the bounding box
			int nXp[] = new int[4], nYp[] = new int[4];
			int nXlow, nYlow, nXhigh, nYhigh;
			if(nlTotalOri[k]==0) {
				nXlow = xMin[k]; nXhigh = xMax[k]; nYlow = nYhigh = yCenter;
			}
			else if(nlTotalOri[k]==90) {
				nXlow = nXhigh = xCenter; nYlow = yMin[k]; nYhigh = yMax[k];
			}
			else {
				double ang = Math.tan(nlTotalOri[k]*0.0174532888888890);
				// Points 0 to 3 are where the center line meets x=xMin, y=yMin, x=xMax and y=yMax.
				// The comparisons below pick one of them for each end.
				nXp[0] = xMin[k]; nYp[0] = (int)((nXp[0]-xCenter)*ang)+yCenter;
				nXp[1] = (int)((yMin[k]-yCenter)/ang)+xCenter; nYp[1] = yMin[k];
				nXp[2] = xMax[k]; nYp[2] = (int)((nXp[2]-xCenter)*ang)+yCenter;
				nXp[3] = (int)((yMax[k]-yCenter)/ang)+xCenter; nYp[3] = yMax[k];
				if(nYp[0]>nYp[2]) {
					if(nYp[0]<nYp[3]) {nXlow = nXp[0]; nYhigh = nYp[0];}
					else {nXlow = nXp[3]; nYhigh = nYp[3];}
					if(nYp[2]<nYp[1]) {nXhigh = nXp[1]; nYlow = nYp[1];}
					else {nXhigh = nXp[2]; nYlow = nYp[2];}
				}
				else {
					if(nYp[2]<nYp[3]) {nXlow = nXp[2]; nYhigh = nYp[2];}
					else {nXlow = nXp[3]; nYhigh = nYp[3];}
					if(nYp[0]<nYp[1]) {nXhigh = nXp[1]; nYlow = nYp[1];}
					else {nXhigh = nXp[0]; nYlow = nYp[0];}
				}
			}

			// Largest distance of the label from the center line on each side
			int nLeft=0,nRight=0, inTX,inTY, nNewDist;
			if(nlTotalOri[k]>45&&nlTotalOri[k]<135) {
				if(nlTotalOri[k]==90) {
					inTX = xCenter;
					for(int p=nYlow;p<=nYhigh;p++) {
						nNewDist=0;
						for(int m=xMin[k];m<=inTX;m++)
						if(pLabel[m+p*w]==k) {
							nNewDist=inTX-m;
							break;
						}
						if(nLeft<nNewDist) nLeft=nNewDist;

						nNewDist=0;
						for(int m=xMax[k];m>=inTX;m--)
						if(pLabel[p*w+m]==k) {
							nNewDist=m-inTX;
							break;
						}
						if(nRight<nNewDist) nRight=nNewDist;
					}
				}
				else {
					double tan = Math.tan((nlTotalOri[k])*0.0174532888888890);
					double ang = -1/tan;
					for(int p=nYlow;p<=nYhigh;p++) {
						inTX = (int)((p-yCenter)/tan)+xCenter;

						nNewDist=0;
						for(int m=xMin[k];m<=inTX;m++) {
							int n = m-inTX;
							int ny = (int)(n*ang)+p;
							if(ny<yMin[k]) ny = yMin[k];
							else if(ny>yMax[k]) ny = yMax[k];

							if(pLabel[ny*w+m]==k) {
								nNewDist = (int)Math.sqrt(n*n+(ny-p)*(ny-p));
								break;
							}
						}
						if(nLeft<nNewDist) nLeft=nNewDist;

						nNewDist = 0;
						for(int m=xMax[k];m>=inTX;m--) {
							int n = m-inTX;
							int ny = (int)(n*ang)+p;
							if(ny<yMin[k]) ny = yMin[k];
							else if(ny>yMax[k]) ny = yMax[k];
							if(pLabel[ny*w+m]==k) {
								nNewDist = (int)Math.sqrt(n*n+(ny-p)*(ny-p));
								break;
							}
						}
						if(nRight<nNewDist) nRight=nNewDist;
					}
				}
			}
			else {
				double tan = Math.tan((nlTotalOri[k])*0.0174532888888890);
				if(nlTotalOri[k]==0) {
					inTY = yCenter;
					for(int m=nXlow;m<=nXhigh;m++) {
						nNewDist=0;
						for(int p=yMin[k];p<=inTY;p++)
						if(pLabel[p*w+m]==k) {
							nNewDist=inTY-p;
							break;
						}
						if(nLeft<nNewDist) nLeft=nNewDist;

						nNewDist=0;
						for(int p=yMax[k];p>=inTY;p--)
						if(pLabel[p*w+m]==k) {
							nNewDist=p-inTY;
							break;
						}
						if(nRight<nNewDist) nRight=nNewDist;
					}
				}
				else {
					double ang = -1/tan;
					for(int m=nXlow;m<=nXhigh;m++) {
						inTY = (int)((m-xCenter)*tan)+yCenter;
						nNewDist=0;
						for(int p=yMin[k];p<=inTY;p++) {
							int n = p-inTY;
							int nx = (int)(n/ang)+m;
							if(nx<xMin[k]) nx = xMin[k];
							else if(nx>xMax[k]) nx = xMax[k];
							if(pLabel[p*w+nx]==k) {
								nNewDist = (int)Math.sqrt(n*n+(nx-m)*(nx-m));
								break;
							}
						}
						if(nLeft<nNewDist) nLeft=nNewDist;

						nNewDist = 0;
						for(int p=yMax[k];p>=inTY;p--) {
							int n = p-inTY;
							int nx = (int)(n/ang)+m;
							if(nx<xMin[k]) nx = xMin[k];
							else if(nx>xMax[k]) nx = xMax[k];
							if(pLabel[p*w+nx]==k) {
								nNewDist = (int)Math.sqrt(n*n+(nx-m)*(nx-m));
								break;
							}
						}
						if(nRight<nNewDist) nRight=nNewDist;
					}
					// Swapping the sides leaves nWidth unchanged, since it is their sum.
					if(nlTotalOri[k]<90) {
						int nTemp = nLeft;
						nLeft = nRight;
						nRight = nTemp;
					}
				}
			}

			int nBLen = nXhigh-nXlow;
			int nBHei = nYlow-nYhigh;
			// For example, end points 30 apart in x and 40 in y give a length of 50.
			nLength[k] = (int)Math.sqrt(nBLen*nBLen+nBHei*nBHei);
			nWidth[k] = nLeft+nRight;
		}

		// Keep long, thin labels as wrinkles, mark them and compute the level
		double sum = 0;
		// Output is written into rImage's pixels, while colors are read from bImage, which stays
		// unchanged.
		int pOld[] = rImage.mpRGB;
		short g_pOrigin[] = null;
		if(bFlag) g_pOrigin = aOrigin.mpGray;
		double param1 = m_nWrRatio1/10.0, param2 = m_nWrRatio2/10.0;
		int wrinkles = 0;
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			int lb = pLabel[k];
			boolean flag = false;
			if(lb>0) {
				// A zero length makes hw infinite or NaN, so both tests fail and the label is not
				// accepted.
				double hw = (double)nWidth[lb]/nLength[lb];
				// Ratios are in tenths, so the defaults accept a length over 20 with width/length
				// under 0.5, or a length over 10 with a ratio under 0.2. For example, length 25
				// and width 10 give 0.4, which is accepted.
				if((nLength[lb]>m_nWrWidth1&&hw<param1)||(nLength[lb]>m_nWrWidth2&&hw<param2)) {
					wrinkles++;
					// Each accepted pixel adds 1 + (weight-10)/10 = weight/10 to the level. With
					// the default weight 0, the level is always 0.
					sum += (m_nWrWeight-10);
					if(bFlag) g_pOrigin[k] -= 10;
					flag = true;
				}
				int r = (pRGB[k]>>16)&0xff;
				int g = (pRGB[k]>>8)&0xff;
				int b = pRGB[k]&0xff;
				int m;
				// Red is capped at 205 and green and blue are raised to at least 10. These caps
				// are written for every labeled pixel, accepted or not.
				if(r+50>255) r = 205;
				if(g-10<0) g = 10;
				if(b-10<0) b = 10;

				// Darken pixels of accepted wrinkles
				m=r-(flag==true?30:0);
				if(m<0) m = 0;
				r = m;

				m=g-(flag==true?30:0);
				if(m<0) m = 0;
				g = m;

				m=b-(flag==true?30:0);
				if(m<0) m = 0;
				b = m;

				pOld[k] = Image.GetRGBValue(r, g, b);
			}
		}
		// The level is given as a percentage of the half-size pixel count.
		m_SLevelWrinkle.SetCurrentValue((wrinkles+sum/10.0)/total*100.0);

		return rImage;
	}
	
	/**
	 * Halves the image, finds wrinkle pixels at full, half and quarter scale, and darkens them in
	 * the returned copy. The score goes to m_SLevelWrinkle, which must be set beforehand.
	 */
	public Image StartWrinkle_Thickness_Half(Image TempSrc, boolean bUseTrans, Image TempKernel)
	{
		// Odd sizes drop the last row or column.
		int nWidth = TempSrc.mWidth / 2;
		int nHeight = TempSrc.mHeight / 2;

		Image SrcImg = new Image(nWidth, nHeight, false);
		reSize_ColorLinear(TempSrc, SrcImg, nWidth, nHeight);

		Image DestImg = new Image();
		DestImg.CopyFrom(SrcImg);

		int[] gray_Y = new int[nWidth*nHeight];
		int[] gray_S = new int[nWidth*nHeight];

		int Y;
		double SMax,SMin,SL;
		int R,G,B;
		int i,j;

		int[] pData = SrcImg.mpRGB;
		int nWrHTh = m_nWrHTh;
		int nWrLTh = m_nWrLTh;

		// luminance (Y) and saturation (S) of every pixel
		for(i=0;i<nHeight;i++)
			for(j=0;j<nWidth;j++)
			{
				R = (pData[j+i*nWidth] >> 16) & 0xFF;
				G = (pData[j+i*nWidth] >> 8) & 0xFF;
				B = (pData[j+i*nWidth]) & 0xFF;

				Y = (int)(0.299 * (double)R + 0.587 * (double)G +
						0.114 * (double)B);

				// Clamps Y into [nWrLTh, 255 - nWrHTh], which is 20..215 with the defaults: 230
				// becomes 215 and 10 becomes 20.
				Y += nWrHTh;
				if (Y > 255) Y = 255;
				Y -= nWrHTh;
				Y -= nWrLTh;
				if (Y < 0) Y = 0;
				Y = Y + nWrLTh;
				gray_Y[j+i*nWidth] = Y;

				double R_255 = (double)R / 255.0;
				double G_255 = (double)G / 255.0;
				double B_255 = (double)B / 255.0;

				// max and min of R, G, B
				if ( R_255 > B_255 )
				{
					if ( R_255 > G_255 ) SMax = R_255;
					else SMax = G_255;
				}
				else
				{
					if ( B_255 > G_255 ) SMax = B_255;
					else SMax = G_255;
				}
				if ( R_255 < B_255 )
				{
					if ( R_255 < G_255 ) SMin = R_255;
					else SMin = G_255;
				}
				else
				{
					if ( B_255 < G_255 ) SMin = B_255;
					else SMin = G_255;
				}
				// HSL saturation, scaled to 0..255
				SL = SMax + SMin; 
				// For black or white pixels SL is 0 or 2, giving 0/0 = NaN, which the int cast
				// turns into 0.
				if ( (SL/2.0) < 0.5 ) gray_S[j+i*nWidth] = (int)( ((SMax - SMin) / SL) * 255.0 );
				else gray_S[j+i*nWidth] = (int)( ((SMax - SMin) / (2.0 - SL)) * 255.0 );
			}


			// Noise removal runs only for APM and ASN2.
			if( mnSeriesName == SkinLevel.SERIESNAME.APM ||  mnSeriesName == SkinLevel.SERIESNAME.ASN2)
			{
				removeNoise(gray_Y, 3, true, 3, 180, nWidth, nHeight);
				removeNoise(gray_Y, 2, false, 3, 160, nWidth, nHeight);
				removeNoise(gray_Y, 3, false, 3, 130, nWidth, nHeight);
			}

			// makeWrinkle works on copies, so gray_Y keeps the clamped luminance. gray_BaseOrg
			// keeps it for the depth score after gray_Y is reused for marks.
			int[] gray_BaseOrg = new int[nWidth*nHeight];
			int[] pData_Y = new int[nWidth*nHeight];
			int[] pData_S = new int[nWidth*nHeight];
			System.arraycopy(gray_Y,0,pData_Y,0,nWidth*nHeight);
			makeWrinkle(pData_Y, 4, nWidth, nHeight, true);
			System.arraycopy(gray_S,0,pData_S,0,nWidth*nHeight);
			makeWrinkle(pData_S, 4, nWidth, nHeight, false);
			System.arraycopy(gray_Y,0,gray_BaseOrg,0,nWidth*nHeight);

			int nThreshold;
			int nThreshold2;
			if( mnSeriesName == SkinLevel.SERIESNAME.APM ||  mnSeriesName == SkinLevel.SERIESNAME.ASN2 )
			{
				nThreshold = m_nWrTh;
				nThreshold2 = m_nWrWidth1;
			}
			else
			{
				// Other series use fixed thresholds, and nThreshold stays 10 for all three levels.
				nThreshold = 10;
				nThreshold2 = 30;
			}
			int[] gray_TestMask = new int[nWidth*nHeight];
			for(i=0;i<nHeight;i++)
				for(j=0;j<nWidth;j++)
				{
					int nDataOffset = j + i*nWidth;
					int nValue;
					int nValue2;

					nValue = pData_Y[nDataOffset];
					nValue2 = pData_S[nDataOffset];
					// A candidate pixel has a strong luminance response and a weak saturation
					// response.
					if ( nValue >= nThreshold && nValue2 < nThreshold2 )  gray_TestMask[nDataOffset] = 255;
					else gray_TestMask[nDataOffset] = 0;
				}

				// level 1 (full size)
				int[] gray_Wr1Result = new int[nWidth*nHeight];
				int nWidth1 = nWidth / 1;
				int nHeight1 = nHeight / 1;
				int[] gray_YOrg = new int[nWidth*nHeight];
				// The loop below overwrites gray_Y with level marks, so level 2 starts from this
				// copy.
				System.arraycopy(gray_Y,0,gray_YOrg,0,nWidth*nHeight);
				System.arraycopy(gray_Y,0,pData_Y,0,nWidth*nHeight);
				makeWrinkle(pData_Y,3,nWidth1,nHeight1,false);
				if( mnSeriesName == SkinLevel.SERIESNAME.APM ||  mnSeriesName == SkinLevel.SERIESNAME.ASN2 )
				{
					// From here nThreshold is the threshold for levels 1 to 3.
					nThreshold = m_nWrWidth2;
				}
				int[] pData_Dest = DestImg.mpRGB;
				int[] pData_Mask = gray_TestMask;
				for(i=0;i<nHeight;i++)
					for(j=0;j<nWidth;j++)
					{
						int nDataOffset = j + i*nWidth;
						int nOffset = (i/1)*nWidth1+ j/1;
						int nValue = pData_Y[nOffset];
						if( nValue >= nThreshold && pData_Mask[nDataOffset] == 255 )
						{
							gray_Y[nDataOffset] = 100;
							// Level 1 always stores 0 here, while levels 2 and 3 store 4 and 32,
							// with level 3 overwriting. Only level-2/3 hits can be colored or
							// scored.
							gray_Wr1Result[nDataOffset] = 0;
						}
						else
						{
							gray_Y[nDataOffset] = 0;
							gray_Wr1Result[nDataOffset] = 0;
						}
					}

					// level 2 (half size)
					int nWidth2 = nWidth / 2;
					int nHeight2 = nHeight / 2;

					int[] gray_BaseTemp = new int[nWidth2*nHeight2];
					int[] gray_BaseTemp2 = new int[nWidth2*nHeight2];
					int[] gray_Wr2Dest = new int[nWidth2*nHeight2];
					int[] gray_Wr2Mask = new int[nWidth2*nHeight2];
					int[] gray_Wr2Result = new int[nWidth2*nHeight2];
					int[] gray_Wr2Src = new int[nWidth2*nHeight2];

					reSize_Linear(gray_YOrg, gray_Wr2Src, nWidth2, nHeight2);
					doGaussian(gray_Wr2Src, gray_BaseTemp, nWidth2, nHeight2);
					// Level 3 downsamples this copy, taken before makePyrWrinkle and sizeFilter
					// reuse gray_BaseTemp.
					System.arraycopy(gray_BaseTemp,0,gray_BaseTemp2,0,nWidth2*nHeight2);

					System.arraycopy(gray_BaseTemp,0,gray_Wr2Result,0,nWidth2*nHeight2);
					makePyrWrinkle(gray_BaseTemp, gray_Wr2Dest, 3, nWidth2, nHeight2);
					sizeFilter(gray_Wr2Dest, gray_BaseTemp, 10, nWidth2, nHeight2);
					// Indexing with i/2 and j/2 stays inside the half-size arrays only when nWidth
					// and nHeight are even. Level 3 needs multiples of 4, so the source size
					// should be a multiple of 8.
					for(i=0;i<nHeight;i++)
						for(j=0;j<nWidth;j++)
						{
							int nDataOffset = j + i*nWidth;
							int nOffset = (i/2)*nWidth2 + j/2;
							int nValue = gray_BaseTemp[nOffset];

							if ( nValue >= nThreshold && gray_TestMask[nDataOffset] == 255)
							{
								gray_Y[nDataOffset] = gray_Y[nDataOffset] + 1;
								gray_Wr1Result[nDataOffset] = 4;
							}
							if ( nValue >= nThreshold ) gray_Wr2Mask[nOffset] = 255;
							else gray_Wr2Mask[nOffset] = 0;

						}
						// level 3 (quarter size)
						int nWidth3 = nWidth / 4;
						int nHeight3 = nHeight / 4;

						int[] gray_BaseTemp3 = new int[nWidth3*nHeight3];
						int[] gray_Wr3Dest = new int[nWidth3*nHeight3];
						int[] gray_Wr3Src = new int[nWidth3*nHeight3];

						reSize_Linear(gray_BaseTemp2, gray_Wr3Src, nWidth3, nHeight3);
						doGaussian(gray_Wr3Src, gray_BaseTemp3, nWidth3, nHeight3);
						makePyrWrinkle(gray_BaseTemp3, gray_Wr3Dest, 3, nWidth3, nHeight3);
						sizeFilter(gray_Wr3Dest, gray_BaseTemp3, 5, nWidth3, nHeight3);

						for(i=0;i<nHeight;i++)
							for(j=0;j<nWidth;j++)
							{
								int nDataOffset = j + i*nWidth;
								int nOffset = (i/4)*nWidth3 + j/4;
								int nValue = gray_BaseTemp3[nOffset];

								if ( nValue >= nThreshold && gray_TestMask[nDataOffset] == 255)
								{
									gray_Y[nDataOffset] = gray_Y[nDataOffset] + 1;
									gray_Wr1Result[nDataOffset] = 32;
								}
								// When nWidth is a multiple of 4, nWidth3*2 equals nWidth2, so
								// this is the half-size offset. Level-3 hits also set the level-2
								// mask.
								if ( nValue >= nThreshold ) gray_Wr2Mask[j/2 + i/2*nWidth3*2] = 255;

							}

							// Keeps the mask as it was before postWrinkle; the final loop compares
							// both.
							int[] gray_TestMask2 = new int[gray_Wr2Mask.length];
							System.arraycopy(gray_Wr2Mask, 0, gray_TestMask2, 0, gray_Wr2Mask.length);
							postWrinkle(gray_TestMask2, gray_Wr2Mask, nWidth2, nHeight2 );
							postWrinkle2(gray_Wr2Mask, nWidth2, nHeight2);
							short[] pGrayDataTran2 = null;
							if(bUseTrans)
								pGrayDataTran2 = TempKernel.mpGray;

							double nMaxValue = m_nWrRatio2 / 10.0 + 2.0;
							int nWrinkleArea = 0;

							for(i=0;i<nHeight;i++)
								for(j=0;j<nWidth;j++)
								{
									int idx = j + i*nWidth;
									int idx2 = j/2 + i/2*nWidth2;
									// gray_TestMask2 is the mask before postWrinkle and
									// gray_Wr2Mask the mask after both post passes. A pixel keeps
									// its level-2/3 mark when its half-size cell reads 200 after
									// and not 50 before; every other pixel goes through the
									// clearing below.
									if ( gray_TestMask2[idx2] != 50 && gray_Wr2Mask[idx2] == 200)
									{
									}
									else
									{
										// gray_Y here is one of 0, 1, 2, 100, 101 or 102: 0 or 100
										// from level 1, plus one per hit at levels 2 and 3. A
										// remainder of 1 or 2 picks exactly the pixels hit at
										// level 2 or 3.
										if ( gray_Y[idx] % 50 == 1 || gray_Y[idx] % 50 == 2 )
											gray_Wr1Result[idx] = 0;
										if ( gray_Y[idx] == 101 || gray_Y[idx] == 102 )
											gray_Wr1Result[idx] = 0;
									}
									if ( gray_Wr1Result[idx] != 0 )
									{
										R = (pData[idx] >> 16) & 0x000000FF;
										G = (pData[idx] >> 8) & 0x000000FF;
										B = (pData[idx]) & 0x000000FF;

										// R above 205 becomes 205, and G or B below 10 becomes 10.
										if ( R + 50 > 255 ) R = 205;
										if ( G - 10 < 0 ) G = 10;
										if ( B - 10 < 0 ) B = 10;


										int nPro = 100 - gray_BaseOrg[idx];

										// Buckets the depth: up to 0 gives 1, 1..5 gives 2, 6..10
										// gives 5, 11..15 gives 12, and larger values stay as they
										// are. A base of 92 gives 8, then 5.
										if(nPro <= 0)
											nPro = 1;
										else if(nPro <= 5)
											nPro = 2;
										else if(nPro <= 10)
											nPro = 5;
										else if(nPro <= 15)
											nPro = 12;

										// nMaxValue is 2.2 with the defaults (2 / 10.0 + 2.0).
										// While m_nWrWeight is 0, every term is 0 and the level
										// stays 0.
										nWrinkleArea += (int)(Math.pow(nPro, nMaxValue) * m_nWrWeight / 10.0);

										if(bUseTrans)
										{
											// When bUseTrans is set, TempKernel.mpGray must cover
											// nWidth*nHeight at this half-size indexing; the short
											// decrement wraps below -32768.
											pGrayDataTran2[idx] -= 10;
										}

										nPro = nPro + 10;
										R = R - nPro;
										if ( R < 0 ) R = 0;
										G = G - nPro;
										if ( G < 0 ) G = 0;
										B = B - nPro;
										if ( B < 0 ) B = 0;

										pData_Dest[idx] = Image.GetRGBValue(R, G, B);
									}
								}

								// The sum of per-pixel scores as a percentage of the half-size
								// pixel count.
								double level = ((double)nWrinkleArea/(double)(nWidth * nHeight)) * 100.0;
								m_SLevelWrinkle.SetCurrentValue(level);

								return DestImg;
	}
	
	/**
	 * Same detection as StartWrinkle_Thickness_Half, with the m_nWr2 thresholds and no post-mask
	 * filtering. Shallow and deep pixels get different colors and weights.
	 */
	public Image StartWrinkle_Thickness_Half2(Image TempSrc, boolean bUseTrans, Image TempKernel)
	{
		int nWidth = TempSrc.mWidth / 2;
		int nHeight = TempSrc.mHeight / 2;

		Image SrcImg = new Image(nWidth, nHeight, false);
		reSize_ColorLinear(TempSrc, SrcImg, nWidth, nHeight);

		Image DestImg = new Image();
		DestImg.CopyFrom(SrcImg);

		int[] gray_Y = new int[nWidth*nHeight];
		int[] gray_S = new int[nWidth*nHeight];

		int Y;
		double SMax,SMin,SL;
		int R,G,B;
		int i,j;

		int[] pData = SrcImg.mpRGB;
		int nWrHTh = m_nWrHTh;
		int nWrLTh = m_nWrLTh;

		// luminance (Y) and saturation (S) of every pixel
		for(i=0;i<nHeight;i++)
			for(j=0;j<nWidth;j++)
			{
				R = (pData[j+i*nWidth] >> 16) & 0xFF;
				G = (pData[j+i*nWidth] >> 8) & 0xFF;
				B = (pData[j+i*nWidth]) & 0xFF;

				Y = (int)(0.299 * (double)R + 0.587 * (double)G +
						0.114 * (double)B);

				Y += nWrHTh;
				if (Y > 255) Y = 255;
				Y -= nWrHTh;
				Y -= nWrLTh;
				if (Y < 0) Y = 0;
				Y = Y + nWrLTh;
				gray_Y[j+i*nWidth] = Y;

				double R_255 = (double)R / 255.0;
				double G_255 = (double)G / 255.0;
				double B_255 = (double)B / 255.0;

				// max and min of R, G, B
				if ( R_255 > B_255 )
				{
					if ( R_255 > G_255 ) SMax = R_255;
					else SMax = G_255;
				}
				else
				{
					if ( B_255 > G_255 ) SMax = B_255;
					else SMax = G_255;
				}
				if ( R_255 < B_255 )
				{
					if ( R_255 < G_255 ) SMin = R_255;
					else SMin = G_255;
				}
				else
				{
					if ( B_255 < G_255 ) SMin = B_255;
					else SMin = G_255;
				}
				// HSL saturation, scaled to 0..255
				SL = SMax + SMin; 
				if ( (SL/2.0) < 0.5 ) gray_S[j+i*nWidth] = (int)( ((SMax - SMin) / SL) * 255.0 );
				else gray_S[j+i*nWidth] = (int)( ((SMax - SMin) / (2.0 - SL)) * 255.0 );
			}


			if( mnSeriesName == SkinLevel.SERIESNAME.APM ||  mnSeriesName == SkinLevel.SERIESNAME.ASN2)
			{
				removeNoise(gray_Y, 3, true, 3, 180, nWidth, nHeight);
				removeNoise(gray_Y, 2, false, 3, 160, nWidth, nHeight);
				removeNoise(gray_Y, 3, false, 3, 130, nWidth, nHeight);
			}

			int[] gray_BaseOrg = new int[nWidth*nHeight];
			int[] pData_Y = new int[nWidth*nHeight];
			int[] pData_S = new int[nWidth*nHeight];
			System.arraycopy(gray_Y,0,pData_Y,0,nWidth*nHeight);
			makeWrinkle(pData_Y, 4, nWidth, nHeight, true);
			System.arraycopy(gray_S,0,pData_S,0,nWidth*nHeight);
			makeWrinkle(pData_S, 4, nWidth, nHeight, false);
			System.arraycopy(gray_Y,0,gray_BaseOrg,0,nWidth*nHeight);

			// With the defaults, candidates need a luminance response of at least 50 and a
			// saturation response below 100.
			int nThreshold = m_nWr2Th0;
			int nThreshold2 = m_nWr2Th2;

			int[] gray_TestMask = new int[nWidth*nHeight];
			for(i=0;i<nHeight;i++)
				for(j=0;j<nWidth;j++)
				{
					int nDataOffset = j + i*nWidth;
					int nValue;
					int nValue2;

					nValue = pData_Y[nDataOffset];
					nValue2 = pData_S[nDataOffset];
					if ( nValue >= nThreshold && nValue2 < nThreshold2 )  gray_TestMask[nDataOffset] = 255;
					else gray_TestMask[nDataOffset] = 0;
				}

				// level 1 (full size)
				int[] gray_Wr1Result = new int[nWidth*nHeight];
				int nWidth1 = nWidth / 1;
				int nHeight1 = nHeight / 1;
				int[] gray_YOrg = new int[nWidth*nHeight];
				System.arraycopy(gray_Y,0,gray_YOrg,0,nWidth*nHeight);
				System.arraycopy(gray_Y,0,pData_Y,0,nWidth*nHeight);
				makeWrinkle(pData_Y,3,nWidth1,nHeight1,false);
				if( mnSeriesName == SkinLevel.SERIESNAME.APM ||  mnSeriesName == SkinLevel.SERIESNAME.ASN2 )
				{
					nThreshold = m_nWr2Th1;
				}

				int[] pData_Dest = DestImg.mpRGB;
				int[] pData_Mask = gray_TestMask;
				for(i=0;i<nHeight;i++)
					for(j=0;j<nWidth;j++)
					{
						int nDataOffset = j + i*nWidth;
						int nOffset = (i/1)*nWidth1+ j/1;
						int nValue = pData_Y[nOffset];
						if( nValue >= nThreshold && pData_Mask[nDataOffset] == 255 )
						{
							gray_Y[nDataOffset] = 100;
							gray_Wr1Result[nDataOffset] = 0;
						}
						else
						{
							gray_Y[nDataOffset] = 0;
							gray_Wr1Result[nDataOffset] = 0;
						}
					}

					// level 2 (half size)
					int nWidth2 = nWidth / 2;
					int nHeight2 = nHeight / 2;

					int[] gray_BaseTemp = new int[nWidth2*nHeight2];
					int[] gray_BaseTemp2 = new int[nWidth2*nHeight2];
					int[] gray_Wr2Dest = new int[nWidth2*nHeight2];
					int[] gray_Wr2Mask = new int[nWidth2*nHeight2];
					int[] gray_Wr2Result = new int[nWidth2*nHeight2];
					int[] gray_Wr2Src = new int[nWidth2*nHeight2];

					reSize_Linear(gray_YOrg, gray_Wr2Src, nWidth2, nHeight2);
					doGaussian(gray_Wr2Src, gray_BaseTemp, nWidth2, nHeight2);
					System.arraycopy(gray_BaseTemp,0,gray_BaseTemp2,0,nWidth2*nHeight2);

					System.arraycopy(gray_BaseTemp,0,gray_Wr2Result,0,nWidth2*nHeight2);
					makePyrWrinkle(gray_BaseTemp, gray_Wr2Dest, 3, nWidth2, nHeight2);
					sizeFilter(gray_Wr2Dest, gray_BaseTemp, 10, nWidth2, nHeight2);

					for(i=0;i<nHeight;i++)
						for(j=0;j<nWidth;j++)
						{
							int nDataOffset = j + i*nWidth;
							int nOffset = (i/2)*nWidth2 + j/2;
							int nValue = gray_BaseTemp[nOffset];

							if ( nValue >= nThreshold && gray_TestMask[nDataOffset] == 255)
							{
								gray_Y[nDataOffset] = gray_Y[nDataOffset] + 1;
								gray_Wr1Result[nDataOffset] = 4;
							}
							if ( nValue >= nThreshold ) gray_Wr2Mask[nOffset] = 255;
							else gray_Wr2Mask[nOffset] = 0;

						}
						// level 3 (quarter size)
						int nWidth3 = nWidth / 4;
						int nHeight3 = nHeight / 4;

						int[] gray_BaseTemp3 = new int[nWidth3*nHeight3];
						int[] gray_Wr3Dest = new int[nWidth3*nHeight3];
						int[] gray_Wr3Src = new int[nWidth3*nHeight3];

						reSize_Linear(gray_BaseTemp2, gray_Wr3Src, nWidth3, nHeight3);
						doGaussian(gray_Wr3Src, gray_BaseTemp3, nWidth3, nHeight3);
						makePyrWrinkle(gray_BaseTemp3, gray_Wr3Dest, 3, nWidth3, nHeight3);
						sizeFilter(gray_Wr3Dest, gray_BaseTemp3, 5, nWidth3, nHeight3);

						for(i=0;i<nHeight;i++)
							for(j=0;j<nWidth;j++)
							{
								int nDataOffset = j + i*nWidth;
								int nOffset = (i/4)*nWidth3 + j/4;
								int nValue = gray_BaseTemp3[nOffset];

								if ( nValue >= nThreshold && gray_TestMask[nDataOffset] == 255)
								{
									gray_Y[nDataOffset] = gray_Y[nDataOffset] + 1;
									gray_Wr1Result[nDataOffset] = 32;
								}
								if ( nValue >= nThreshold ) gray_Wr2Mask[j/2 + i/2*nWidth3*2] = 255;

							}


							short[] pGrayDataTran2 = null;
							if(bUseTrans)
								pGrayDataTran2 = TempKernel.mpGray;

							double sv = ((double)m_nWr2Weight1 / (double)10);
							int allPro = 0;

							for(i=0;i<nHeight;i++)
								for(j=0;j<nWidth;j++)
								{
									int idx = j + i*nWidth;

									if ( gray_Wr1Result[idx] != 0)
									{
										R = (pData[idx] >> 16) & 0x000000FF;
										G = (pData[idx] >> 8) & 0x000000FF;
										B = (pData[idx]) & 0x000000FF;

										if ( R + 50 > 255 ) R = 205;
										if ( G - 10 < 0 ) G = 10;
										if ( B - 10 < 0 ) B = 10;

										// wrinkle depth level
										int nPro = m_nWr2Weight4 - gray_BaseOrg[idx];
										if(nPro <= 0)
											nPro = 1;
										int nWrinkleMaxLevel = m_nWr2Th3;
										if(nPro > nWrinkleMaxLevel)
											nPro = nWrinkleMaxLevel;

										int nR, nG, nB;
										double dWeight;
										// With the defaults, depths below 12 get +10 and weight
										// 10. Deeper ones get +25 and weight 20*3+10 = 70.
										if(nPro < m_nWr2Weight3)
										{
											nPro += 10;
											if ( m_nWr2Color0 == 0)
											{
												nR = m_nWr2Color2;
												nB = nR;
												nG = nB;
											}
											else
											{
												int nColor = m_nWr2Color1;
												// With nColor 10, each channel drops by nPro.
												nR = R - nPro * nColor / 10;
												if ( nR < 0 ) nR = 0;
												nG = G - nPro * nColor / 10;
												if ( nG < 0 ) nG = 0;
												nB = B - nColor * nPro / 10;
												if ( nB < 0 ) nB = 0;
											}

											dWeight = 10.0;
										}
										else
										{
											nPro += 25;
											int nColor = m_nWr2Color0;
											if ( nColor == 0)
											{
												nR = m_nWr2Color2;
												nB = nR;
												nG = nB;
											}
											else
											{
												nR = R - nPro * nColor / 10;
												if ( nR < 0 ) nR = 0;
												nG = G - nPro * nColor / 10;
												if ( nG < 0 ) nG = 0;
												nB = B - nColor * nPro / 10;
												if ( nB < 0 ) nB = 0;
											}
											dWeight = m_nWr2Weight2 * 3 + 10.0;
										}

										pData_Dest[idx] = Image.GetRGBValue(nR, nG, nB);

										// With the +10 and +25 offsets, nPro is at least 11 here,
										// so only the last two cases apply. 11 maps to 10 and 37
										// maps to 61, which adds 61*70/10 = 427 with sv 1.0.
										if(nPro <= 0)
											nPro = 1;
										else if(nPro <= 6)
											nPro = (nPro/2) + 1;
										else if(nPro <= 10)
											nPro = nPro - 2;
										else if(nPro <= 14)
											nPro = 9 + (3*(nPro-10)/2);
										else
											nPro = 15 + 2*(nPro-14);

										allPro += (int)(Math.pow(nPro, sv) * dWeight / 10.0);
										if(bUseTrans)
										{
											pGrayDataTran2[idx] -= 10;
										}
									}
								}
								double level = ((double)allPro/(double)(nWidth * nHeight)) * 100.0;
								m_SLevelWrinkle.SetCurrentValue(level);


							return DestImg;
	}

	/*
	 * Skin texture analysis on packed RGB images; grayscale buffers hold one 0..255 value per pixel in
	 * row-major order.
	 */
	
	private void makeLocalNormImage(int[] pImage, int nWidth, int nHeight)
	{
		
		// Scales the ring radius with the width: 640 gives 15 and 320 gives 7. The name says half,
		// but this value is used as the full radius.
		int nWinSize = 15 * nWidth / 640;
		int nSizeX = nWidth / 2, nSizeY = nHeight / 2, nSize = nSizeX * nSizeY;
		int[] pImageOrig = new int[nSize];
		int[] pSizeImage = new int[nSize];
		int totalValue, v;
		int nCnt, len;
		
		this.reSize_Linear(pImage, pSizeImage, nSizeX, nSizeY);
		this.doGaussian(pSizeImage, pImageOrig, nSizeX, nSizeY);
		
		int nWinSizeHalf = nWinSize;
		int nMaskSize = (nWinSizeHalf * 2 + 1) * (nWinSizeHalf * 2 + 1);
		boolean[] bMask = new boolean[nMaskSize];
		int[] pMaskX = new int[nMaskSize], pMaskY = new int[nMaskSize];

		// ring of radius nWinSizeHalf, 3 pixels wide
		for (int y = -nWinSizeHalf; y <= nWinSizeHalf; y++)
		{
			for ( int x = -nWinSizeHalf; x <= nWinSizeHalf; x++)
			{
				// The mask is indexed with y as the column and x as the row; the ring is
				// symmetric, so the swap does not change which cells are set.
				len = (nWinSizeHalf + y) + (nWinSizeHalf + x) * (nWinSizeHalf * 2 + 1);
				double xy;
				xy = y * y + x * x;
				if (Math.sqrt(xy) <= nWinSizeHalf)
				{
					// Keeps the band with radius-3 < distance <= radius, so for radius 15 it keeps
					// distances 12 up to 15.
					if (Math.sqrt(xy) <= (nWinSizeHalf-3) ) bMask[len] = false;
					else bMask[len] = true;
				}
				else bMask[len] = false;
			}
		}
		
		nCnt = 0;
		// The four axis extremes are added here because the loop below stops one short of the
		// radius and never reaches them.
		pMaskX[nCnt] = nWinSizeHalf;				pMaskY[nCnt++] = 0;
		pMaskX[nCnt] = -nWinSizeHalf;				pMaskY[nCnt++] = 0;
		pMaskX[nCnt] = 0;							pMaskY[nCnt++] = nWinSizeHalf;
		pMaskX[nCnt] = 0;							pMaskY[nCnt++] = -nWinSizeHalf;
		
		// keep only the ring pixels that touch the outside of the ring
		int bt_x[] = {-1, 0, 1, 0, 1, 1, -1, -1};
		int bt_y[] = {0, -1, 0, 1, 1, -1, -1, 1};
		for ( int y = -nWinSizeHalf+1; y <= nWinSizeHalf-1; y++)
		{
			for (int x = -nWinSizeHalf+1; x <= nWinSizeHalf-1; x++)
			{
				if ( ((y==0)&&(x==0)) ) continue;
				if ( !bMask[nWinSizeHalf + y + (nWinSizeHalf + x) * (nWinSizeHalf * 2 + 1)] ) continue;

				boolean bBound = false;
				for (int i = 0; i < 8; i++)
				{
					// A ring pixel is kept if any of its 8 neighbours is outside the band, on
					// either the inner or the outer side.
					if ( bMask[nWinSizeHalf + y + bt_x[i] + (nWinSizeHalf + x + bt_y[i]) * (nWinSizeHalf * 2 + 1)] == false )
						bBound = true;
				}
				if ( bBound == false ) continue;

				pMaskX[nCnt] = y;
				pMaskY[nCnt++] = x;
			}
		}
		

		// Averages are read from a snapshot, so writing results into pImageOrig cannot affect
		// later windows.
		System.arraycopy(pImageOrig, 0, pSizeImage, 0, nSize);

		int[] pTmpImage = pSizeImage;
		for (int y = 0; y < nSizeY; y++)
		for (int x = 0; x < nSizeX; x++)
		{
			int key = x + y * nSizeX;
			int curPixel = pTmpImage[key];
			
			totalValue = 0;
			int totalPixel = 0;
			for (int k = 0; k < nCnt; k++)
			{
				if ((x + pMaskX[k] < 0) || (x + pMaskX[k] >= nSizeX)) continue;
				if ((y + pMaskY[k] < 0) || (y + pMaskY[k] >= nSizeY)) continue;

				v = pTmpImage[x + pMaskX[k] + (y + pMaskY[k]) * nSizeX];
				if (v < 0) v += 256;
				
				
				totalPixel++;
				totalValue += v;
			}
			// totalPixel counts only the ring offsets that fall inside the image.
			v = totalValue / totalPixel;
			if (v > 255) v = 255;
			if (v < 0) v = 0;
			pImageOrig[key] = v;
		}
		
		
		for (int y = 0; y < nHeight; y++)
		for (int x = 0; x < nWidth; x++)
		{
			int key = x + y * nWidth;
			
			// Subtracts the ring mean of the half-size image and recentres on 120. Example: pixel
			// 90 with ring mean 100 gives 110, then clamped to 0..255.
			v =pImage[key] - pImageOrig[x / 2 + (y / 2) * (nSizeX)] + 120;
			
			if (v > 255) v = 255;
			if (v < 0) v = 0;
			pImage[key] = v;
		}

	}
	
	private void makeLocalNormImage5(int[] pImage, int nWidth, int nHeight)
	{
		
		int nSizeX = nWidth / 2, nSizeY = nHeight / 2, nSize = nSizeX * nSizeY;
		int[] pImageOrig = new int[nSize];
		int[] pSizeImage = new int[nSize];
		int totalValue, v;
		int nCnt, len;
		
		this.reSize_Linear(pImage, pSizeImage, nSizeX, nSizeY);
		this.doGaussian(pSizeImage, pImageOrig, nSizeX, nSizeY);
		
		
		// Fixed ring of 15 < distance <= 18, whatever the image size.
		int nWinSizeHalf = 18; 
		int nMaskSize = (nWinSizeHalf * 2 + 1) * (nWinSizeHalf * 2 + 1);
		boolean[] bMask = new boolean[nMaskSize];
		int[] pMaskX = new int[nMaskSize], pMaskY = new int[nMaskSize];

		// ring of radius nWinSizeHalf, 3 pixels wide
		for (int y = -nWinSizeHalf; y <= nWinSizeHalf; y++)
		{
			for ( int x = -nWinSizeHalf; x <= nWinSizeHalf; x++)
			{
				len = (nWinSizeHalf + y) + (nWinSizeHalf + x) * (nWinSizeHalf * 2 + 1);
				double xy;
				xy = y * y + x * x;
				if (Math.sqrt(xy) <= nWinSizeHalf)
				{
					if (Math.sqrt(xy) <= (15) ) bMask[len] = false;
					else bMask[len] = true;
				}
				else bMask[len] = false;
			}
		}
		
		nCnt = 0;
		pMaskX[nCnt] = nWinSizeHalf;				pMaskY[nCnt++] = 0;
		pMaskX[nCnt] = -nWinSizeHalf;				pMaskY[nCnt++] = 0;
		pMaskX[nCnt] = 0;							pMaskY[nCnt++] = nWinSizeHalf;
		pMaskX[nCnt] = 0;							pMaskY[nCnt++] = -nWinSizeHalf;
		
		// keep only the ring pixels that touch the outside of the ring
		int bt_x[] = {-1, 0, 1, 0, 1, 1, -1, -1};
		int bt_y[] = {0, -1, 0, 1, 1, -1, -1, 1};
		for ( int y = -nWinSizeHalf+1; y <= nWinSizeHalf-1; y++)
		{
			for (int x = -nWinSizeHalf+1; x <= nWinSizeHalf-1; x++)
			{
				if ( ((y==0)&&(x==0)) ) continue;
				if ( !bMask[nWinSizeHalf + y + (nWinSizeHalf + x) * (nWinSizeHalf * 2 + 1)] ) continue;

				boolean bBound = false;
				for (int i = 0; i < 8; i++)
				{
					if ( bMask[nWinSizeHalf + y + bt_x[i] + (nWinSizeHalf + x + bt_y[i]) * (nWinSizeHalf * 2 + 1)] == false )
						bBound = true;
				}
				if ( bBound == false ) continue;

				pMaskX[nCnt] = y;
				pMaskY[nCnt++] = x;
			}
		}
		

		System.arraycopy(pImageOrig, 0, pSizeImage, 0, nSize);

		int[] pTmpImage = pSizeImage;
		for (int y = 0; y < nSizeY; y++)
		for (int x = 0; x < nSizeX; x++)
		{
			int key = x + y * nSizeX;
			int curPixel = pTmpImage[key];
			
			totalValue = 0;
			int totalPixel = 0;
			for (int k = 0; k < nCnt; k++)
			{
				// positions outside the image are clamped to the border
				int Xpos = x + pMaskX[k];
				// Clamping means every offset contributes, so totalPixel always equals nCnt (at
				// least 4) and the division below never sees zero.
				if (Xpos < 0) Xpos = 0;
				else if (Xpos >= nSizeX) Xpos = nSizeX - 1;
				
				int Ypos = y + pMaskY[k];
				if (Ypos < 0) Ypos = 0;
				else if (Ypos >= nSizeY) Ypos = nSizeY - 1;
				
				v = pTmpImage[Xpos + Ypos * nSizeX];
				
				totalPixel++;
				totalValue += v;
			}
			v = totalValue / totalPixel;
			if (v > 255) v = 255;
			if (v < 0) v = 0;
			pImageOrig[key] = v;
		}
		
		
		for (int y = 0; y < nHeight; y++)
		for (int x = 0; x < nWidth; x++)
		{
			int key = x + y * nWidth;
			
			v =pImage[key] - pImageOrig[x / 2 + (y / 2) * (nSizeX)] + 120;
			
			if (v > 255) v = 255;
			if (v < 0) v = 0;
			pImage[key] = v;
		}

	}
	
	/**
	 * 3x3 median. The window is insertion-sorted in descending order; pixelArray holds the full 9.
	 */
	private void doMedianFilter(int[] pRawImage, int[] pResult, int nWidth, int nHeight)
	{
		int rank = 9;
		int[] pixelArray = new int[rank];
		for (int y = 0; y < nHeight; y++)
		for (int x = 0; x < nWidth; x++)
		{
			int m_nCounter = 0;
			for (int i = -1; i <= 1; i++)
			{
				for (int j = -1; j <= 1; j++)
				{
					if (x + i < 0) continue;
					if (x + i >= nWidth) continue;
					if (y + j < 0) continue;
					if (y + j >= nHeight) continue;
					
					int v = pRawImage[x + i + (y + j) * nWidth];
					if (v < 0) v += 256;
					
					int mid = 0;
					boolean flag = true;

					// 找到第一个小于该像素值的位置
					for (int k = 0; k < m_nCounter && flag; k++) 
					{
						if (v > pixelArray[k])
						{
							flag = false;
							mid = k;
						}
					}
					// 在该位置插入新像素值，后面的值后移
					if (flag == false) 
					{
						
						for (int k = m_nCounter - 1; k >= mid; k--) 
							pixelArray[k + 1] = pixelArray[k];

						pixelArray[mid] = v;
						m_nCounter++;
					}
					else
					{
						// 不大于列表中任何值，直接放在数组最后。
						pixelArray[m_nCounter] = v;
						m_nCounter++;
					}
				}
			}
			// 返回中间值
			pResult[x + y*nWidth] = pixelArray[m_nCounter / 2];
		}
	}
	
	/**
	 * 3x3 binomial blur. The divisor is the sum of the weights actually used, so edges stay
	 * unbiased. Example: a corner uses 4+2+2+1 = 9, and the interior uses 16. Integer division
	 * truncates.
	 */
	private void doGaussian(int[] pRawImage, int[] pResult, int nWidth, int nHeight)
	{
		int rank = 3;
		int [][] m_dGauss = new int[rank][rank];
		
		m_dGauss[0][0] = 1;
		m_dGauss[1][0] = 2;
		m_dGauss[2][0] = 1;
		m_dGauss[0][1] = 2;
		m_dGauss[1][1] = 4;
		m_dGauss[2][1] = 2;
		m_dGauss[0][2] = 1;
		m_dGauss[1][2] = 2;
		m_dGauss[2][2] = 1;
		
		for (int y = 0; y < nHeight; y++)
		for (int x = 0; x < nWidth; x++)
		{
			int sum = 0;
			int total = 0;
			for (int i = -1; i <= 1; i++)
			{
				for (int j = -1; j <= 1; j++)
				{
					if (x + i < 0) continue;
					if (x + i >= nWidth) continue;
					if (y + j < 0) continue;
					if (y + j >= nHeight) continue;
					int v = pRawImage[x + i + (y + j) * nWidth];
					if (v < 0) v += 256;
					sum += (v * m_dGauss[i+1][j+1]);
					total += m_dGauss[i+1][j+1];
				}
			}
			pResult[x + y*nWidth] = sum / total;
		}
	}
	
	/**
	 * Processes only 640x480 input and returns any other size unchanged as the same object.
	 * m_SLevelWrinkleNew must be set before the call.
	 */
	public Image StartWrinkle_Thickness(Image inputImage_RGB)
	{
		
		int nWidth = inputImage_RGB.mWidth;
		int nHeight = inputImage_RGB.mHeight;
		
		if (nWidth != 640 || nHeight != 480) return inputImage_RGB;
		
		Image result_Image_rgb = new Image();
		result_Image_rgb.CopyFrom(inputImage_RGB);
		int size = nWidth * nHeight;

		int[] grayImageOrig = new int[size];
		int[] grayImage = new int[size];
		
		int[] pRawImage = inputImage_RGB.mpRGB;
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = y*nWidth + x;
				
				int colorR = ((pRawImage[key]) >> 16) & 0xFF;
				int colorG = ((pRawImage[key]) >> 8) & 0xFF;
				int colorB = (pRawImage[key]) & 0xFF;
				
				// The +40 / cap 255 / -40 steps limit gray to 215, and the -20 / floor 0 / +20
				// steps lift it to at least 20. Example: luminance 250 gives 215 and luminance 10
				// gives 20.
				int grayValue = (int)(0.299 * colorR + 0.587 * colorG + 0.114 * colorB + 40);
				if (grayValue > 255) grayValue = 255;
				grayValue -= 40;
				
				grayValue -= 20;
				
				if (grayValue < 0) grayValue = 0;
				grayImage[key] = grayValue + 20;
				
				// HSL saturation
				double r, g, b, min, max, l, d; 
				
				r = (double) (colorR)/255.0;
				g = (double) (colorG)/255.0;
				b = (double) (colorB)/255.0;

				if (r > b )
				{
					if (r > g)
						max = r;
					else
						max = g;
				}
				else
				{
					if (b > g)
						max = b;
					else
						max = g;
				}

				if (r < b )
				{
					if (r < g)
						min = r;
					else
						min = g;
				}
				else
				{
					if (b < g)
						min = b;
					else
						min = g;
				}

				l = (max+min) / 2;

				// For pure black or pure white, max equals min and the divisor is 0, so d is NaN;
				// the cast then turns it into 0.
				if (l < 0.5)
				d = (max - min) / (max+min);
				else
				d = (max - min) / (2 - max - min);

				grayImageOrig[key] = (int)(d * 255);
			}
		}
		
		int[] pTmpImage1 = new int[size];
		int[] pTmpImage2 = new int[size];
		int level = 7;
		System.arraycopy(grayImage, 0, pTmpImage1, 0, size);
		this.makeWrinkle(pTmpImage1, level, nWidth, nHeight, true);
		
		System.arraycopy(grayImageOrig, 0, pTmpImage2, 0, size);
		this.makeWrinkle(pTmpImage2, level, nWidth, nHeight, false);
		
		
		int[] m_bInnerMap = new int[size];
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				
				// A pixel counts as inside skin only with a gray response of at least 10 and a
				// saturation response below 30.
				if (pTmpImage1[key] >= 10 && pTmpImage2[key] < 30)
				{
					m_bInnerMap[key] = 255;
				}
				else
				{
					m_bInnerMap[key] = 0;
				}
			}
		}
		
		
		// wrinkle level per pixel: 1, 2, 4 or 8
		int[] pLevelMap = new int[size];
		int dbxy = 1;
		int dbWidth = nWidth / dbxy;
		int dbHeight = nHeight / dbxy;

		int[] pGrayCopy = new int[size];
		int[] pOrgImage = grayImage;
		// The untouched gray copy must be taken before the loop below, because pOrgImage aliases
		// grayImage and overwrites it.
		System.arraycopy(grayImage, 0, pGrayCopy, 0, size);
		// This reuses pTmpImage1, which is no longer needed now that m_bInnerMap is built. With
		// dbxy = 1, key2 equals key.
		int[] pDBImage = pTmpImage1;
		System.arraycopy(grayImage, 0, pDBImage, 0, size);
		this.makeWrinkle(pDBImage, 3, dbWidth, dbHeight, false);

		int[] pResultRGB = result_Image_rgb.mpRGB;
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				int key2 = (x / dbxy) + (y / dbxy) * dbWidth;
				
				boolean flag = false;
				if (pDBImage[key2] >= 10)
					flag = true;
				
				if (flag && m_bInnerMap[key] == 255 )
				{
					pResultRGB[key] = Image.GetRGBValue(165, 30, 30);
					// pOrgImage codes the hits: 50 for level 1 and 100 for level 2, then +1 for
					// each quarter-size and eighth-size hit. For example, 52 means level 1 plus
					// both coarse hits.
					pOrgImage[key] = 50;
					pLevelMap[key] = 1;
				}
				else
				{
					pOrgImage[key] = 0;
					pLevelMap[key] = 0;
				}
			}
		}
		
		
		int dsize = size / 4;			int dWidth = nWidth / 2;			int dHeight = nHeight / 2;
		int[] pTmpImage3 = new int[dsize];
		int[] pTmpImage4 = new int[dsize];
		pTmpImage2 = new int[dsize];
		
		this.reSize_Linear(pGrayCopy, pTmpImage3, dWidth, dHeight);
		// Keeps the half-size gray because pTmpImage3 is consumed by the wrinkle and size filters;
		// the quarter-size level is built from this copy.
		System.arraycopy(pTmpImage3, 0, pTmpImage4, 0, dsize);
		
		this.makePyrWrinkle(pTmpImage3, pTmpImage2, 3, dWidth, dHeight);
		
		pDBImage = pTmpImage3;
		this.sizeFilter(pTmpImage2, pDBImage, 20, dWidth, dHeight);
		
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				int key2 = (x / 2) + (y / 2) * dWidth;
				
				boolean flag = false;
				if (pDBImage[key2] >= 10)
					flag = true;
				
				if (flag && m_bInnerMap[key] == 255 )
				{
					pResultRGB[key] = Image.GetRGBValue(120, 5, 5);
					pOrgImage[key] = 100;pLevelMap[key] = 2;
				}
			}
		}
		
		
		dsize = dsize / 4;			dWidth = nWidth / 4;			dHeight = nHeight / 4;
		pTmpImage1 = new int[dsize];
		pTmpImage2 = new int[dsize];
		int[] pTmpImage5 = new int[dsize];
		int[] pTmpImage6 = new int[dsize];
		
		this.reSize_Linear(pTmpImage4, pTmpImage1, dWidth, dHeight);
		// pTmpImage5 preserves the quarter-size gray, and the eighth-size level is resized from
		// it.
		System.arraycopy(pTmpImage1, 0, pTmpImage5, 0, dsize);
		System.arraycopy(pTmpImage1, 0, pTmpImage6, 0, dsize);
		

		int[] pOrgImage_4 = new int[dsize];
		
		this.makePyrWrinkle(pTmpImage1, pTmpImage2, 3, dWidth, dHeight);
		pDBImage = pTmpImage1;
		this.sizeFilter(pTmpImage2, pDBImage, 10, dWidth, dHeight);
		
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				int key2 = (x / 4) + (y / 4) * dWidth;
				
				boolean flag = false;
				if (pDBImage[key2] >= 10)
					flag = true;
				
				if (flag && m_bInnerMap[key] == 255)
				{
					pResultRGB[key] = Image.GetRGBValue(60, 5, 5);
					// This increments even where no fine level was hit, giving 1 or 2 there.
					pOrgImage[key]++;pLevelMap[key] = 4;
				}
				
				if (pDBImage[key2] >= 10)
					pOrgImage_4[key2] = 255;
				else
					pOrgImage_4[key2] = 0;
			}
		}
		
		dsize = dsize / 4;			dWidth = nWidth / 8;			dHeight = nHeight / 8;
		
		pTmpImage1 = new int[dsize];
		pTmpImage2 = new int[dsize];
		
		this.reSize_Linear(pTmpImage5, pTmpImage1, dWidth, dHeight);
		this.makePyrWrinkle(pTmpImage1, pTmpImage2, 3, dWidth, dHeight);
		
		
		pDBImage = pTmpImage1;
		this.sizeFilter(pTmpImage2, pDBImage, 5, dWidth, dHeight);

		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				int key2 = (x / 8) + (y / 8) * dWidth;
				
				boolean flag = false;
				if (pDBImage[key2] >= 10)
					flag = true;
				
				if (flag && m_bInnerMap[key] == 255)
				{
					pResultRGB[key] = Image.GetRGBValue(0, 0, 0);
					pOrgImage[key]++;
					pLevelMap[key] = 8;
				}
				if (pDBImage[key2] >= 10)
					pOrgImage_4[x / 4 + (y / 4) * dWidth * 2] = 255;
			}
		}


		// post-processing runs on the quarter-size map
		int qWidth = nWidth / 4;
		int qHeight = nHeight / 4;
		pTmpImage3 = new int[qWidth * qHeight];
		System.arraycopy(pOrgImage_4, 0, pTmpImage3, 0, qWidth * qHeight);
		this.postWrinkle(pTmpImage3, pOrgImage_4, qWidth, qHeight);
		

		
		int size_sum = 0;
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				// Where the post-processed quarter map reads 50, pixels with only coarse hits
				// revert to the original colour. The 51/52 and 101/102 branches run after that and
				// restore levels 1 and 2, so the order of these checks matters.
				if (pTmpImage3[x / 4 + (y / 4) * qWidth] == 50)
				{
					if ((pOrgImage[key] % 50 == 1) || (pOrgImage[key] % 50 == 2))
					{
						pResultRGB[key] = pRawImage[key];
						pLevelMap[key] = 0;
					}
					if ((pOrgImage[key] == 51) || (pOrgImage[key] == 52))
					{
						pResultRGB[key] = Image.GetRGBValue(165, 30, 30);
						pLevelMap[key] = 1;
					}
					if ((pOrgImage[key] == 101) || (pOrgImage[key] == 102))
					{
						pResultRGB[key] = Image.GetRGBValue(120, 5, 5);
						pLevelMap[key] = 2;
					}
				}
				
				// Accumulates level weights 1, 2, 4 or 8. Example: 1000 level-1 pixels plus 100
				// level-8 pixels give 1800; divided by 307200 that is about 0.0059.
				if (pLevelMap[key] != 0)
					size_sum += pLevelMap[key];

				if (pLevelMap[key] != 8) pLevelMap[key] = 0;
				if (pLevelMap[key] != 1) pLevelMap[key] = 0;
			}
		}
		
		// thickness level
		m_SLevelWrinkleNew.SetCurrentValue((double)size_sum / (double)size);
		return result_Image_rgb;
	}
	
	/**
	 * Checks 8 probes at distance nRadius and replaces the pixel with the mean of the contrasting
	 * probes. Updates are in place and run in raster order, so later pixels can read values
	 * already replaced.
	 */
	private void removeNoise(int[] pImage, int nRadius, boolean flagColor, int nNumContrastPixel, int thresHold, int nWidth, int nHeight)
	{
		int x, y;
		
		
		int key, key2;
		
		// Diagonal probe offset. Example: nRadius 10 gives (int)sqrt(200) = 14, halved to 7.
		int MIN_RADIUS = (int)Math.sqrt(nRadius*nRadius + nRadius*nRadius) / 2;
		int[] bt_x = new int[8];
		int[] bt_y = new int[8];
		
		int bt_i;
		bt_x[0] = 0;			bt_y[0] = -nRadius;
		bt_x[1] = nRadius;		bt_y[1] = 0;
		bt_x[2] = 0;			bt_y[2] = nRadius;
		bt_x[3] = -nRadius;		bt_y[3] = 0;
		bt_x[4] = MIN_RADIUS;	bt_y[4] = -MIN_RADIUS;
		bt_x[5] = MIN_RADIUS;	bt_y[5] = MIN_RADIUS;
		bt_x[6] = -MIN_RADIUS;	bt_y[6] = MIN_RADIUS;
		bt_x[7] = -MIN_RADIUS;	bt_y[7] = -MIN_RADIUS;
		
		
		int sumPixel, sumValue, averageValue, totalPixel, vcenter;
		
		int v;
		for (y = 0; y < nHeight; y++)
		for (x = 0; x < nWidth; x++)
		{
			key = x + y * nWidth;
			
			vcenter = pImage[key];
			// Only pixels above thresHold (when flagColor is set) or below it (when it is not) are
			// considered.
			if (flagColor && vcenter <= thresHold ) continue;
			else if (!flagColor && vcenter >= thresHold) continue;
			
			sumPixel = 0;
			sumValue = 0;
			totalPixel = 0;
			for (bt_i = 0; bt_i < 8; bt_i++)
			{

				if (x + bt_x[bt_i] < 0) continue;
				if (x + bt_x[bt_i] >= nWidth) continue;
				if (y + bt_y[bt_i] < 0) continue;
				if (y + bt_y[bt_i] >= nHeight) continue;
			

				key2 = x + bt_x[bt_i] + (y + bt_y[bt_i])*nWidth;

				v = pImage[key2];
				if (v < 0) v += 256;
				
				if (flagColor)
				{
					// A probe within 5 below the centre, or anywhere above it, counts as similar
					// and is left out of the average.
					if (vcenter - 5 < v)
					{
						sumPixel++;
						continue;
					}
				}
				else
				{
					if (vcenter + 10 > v)
					{
						sumPixel++;
						continue;
					}
				}
				
				sumValue += v;
				totalPixel++;
			}
			
			// The pixel is left as is when too many probes are similar or when none contrast.
			if (sumPixel > nNumContrastPixel) continue;
			if (totalPixel <= 0) continue;
			averageValue = sumValue / totalPixel;
			
			pImage[key] = averageValue;
		}
	}
	

    /*! clear every 8-connected region of dataDst that reaches a nonzero pixel of dataTemp */
    private void removeNoCuticle(int[] dataDst, int[] dataTemp, int iW, int iH) 
    {
        int a, b, x, y, z, s, t, idx2, count;
        int cnt, sz;
        // Queue and region list each hold up to iW*iH entries, enough since each pixel is enqueued
        // at most once.
        int[] Sx = new int[iW * iH];
        int[] Sy = new int[iW * iH];
        int[] Dx = new int[iW * iH];
        int[] Dy = new int[iW * iH];
        int[] mask = new int[iW * iH];
        int cont;
        int dx[] = {-1,0,1,0, 1,1,-1,-1};
        int dy[] = {0,-1,0,1, 1,-1,-1,1};

        for( b=0; b<iH; b++ ) {
            for( a=0; a<iW; a++ ) {
                z = a + b*iW;
                if( dataDst[z]>0 ) {
                    mask[z] = 0;
                } else {
                    mask[z] = -1;
                }
            }
        }

        // Labels only mark pixels as visited; mask is not read after the scan.
        cnt = 1;
        for( b=0; b<iH; b++ ) {
            for( a=0; a<iW; a++ ) {
                cont = 0;
                z = a + b*iW;
                if( mask[z]==0 ) {
                    mask[z] = cnt;
                    Sx[0] = a;
                    Sy[0] = b;
                    Dx[0] = a;
                    Dy[0] = b;
                    sz = 1;
                    t = 0;
                    // Sx/Sy are used as a circular queue
                    if( Sx.length == 1) s = 0;
                    else s = 1;
                    count = 1;
                    while( count!=0 ) {
                        x = Sx[t];
                        y = Sy[t];
                        t++;
                        if( t==Sx.length ) {
                            t = 0;
                        }
    
                        for( z=0; z<8; z++ ) {
                            if( x+dx[z]<0 || x+dx[z]>=iW ) continue;
                            if( y+dy[z]<0 || y+dy[z]>=iH ) continue;
                            idx2 = dx[z] + x + (dy[z] + y)*iW;
                            if( mask[idx2]==0 ) {
                                mask[idx2] = cnt;
                                Sx[s] = x+dx[z];
                                Sy[s] = y+dy[z];
                                s++;
                                Dx[sz] = x+dx[z];
                                Dy[sz] = y+dy[z];
                                sz++;
                                if( dataTemp[idx2]!=0 ) {
                                    cont = 1;
                                }
                                if( s==Sx.length ) {
                                    s = 0;
                                }
                            }
                        } // for
        
                        if( t==s ) {
                            count = 0;
                        }
                    } // while
                    cnt++;
                    
                    // Cleared pixels keep their label in mask, so the scan never seeds them again.
                    if( cont!=0 ) {
                        for( z=0; z<sz; z++ ) {
                            dataDst[Dx[z]+Dy[z]*iW] = 0;
                        }
                    }
                }
            } // for
        } // for
        
    }  /*! removeNoCuticle */
    
    /*! trace wrinkle lines through the regions of dataDst (255 line, 100 branch or end),
        write the renumbered labels of the marked regions to dataTemp and return the next free label */
    private int postWrinkle5(int[] dataDst, int[] dataTemp, int iW, int iH)  
    {
        int s, t, idx1, idx2, count;
        int x, y, r, idx, z, a, b, c;
        int[] Sx = new int[iW * iH];
        int[] Sy = new int[iW * iH];
        int[] mask = new int[iW * iH];
        int[] mask4 = new int[iW * iH];
        int cnt, max;
        // Entries 0 to 7 are the 8 neighbours used by the flood fills; 8 to 55 are set later for
        // the ridge test, so loops before that use only z<8.
        int[] dx = new int[56];
        int[] dy = new int[56];

        dx[0] = -1;
        dy[0] = 0;
        dx[1] = 0;
        dy[1] = -1;
        dx[2] = 1;
        dy[2] = 0;
        dx[3] = 0;
        dy[3] = 1;
        dx[4] = 1;
        dy[4] = 1;
        dx[5] = 1;
        dy[5] = -1;
        dx[6] = -1;
        dy[6] = -1;
        dx[7] = -1;
        dy[7] = 1;
        
        for( b=0; b<iH; b++ ) {
            for( a=0; a<iW; a++ ) {
                z = a + b*iW;
                if( dataDst[z]==0 ) { // zero pixels are background
                    mask[z] = -1;
                } else {
                    mask[z] = 0;
                }
            }
        }
        
        cnt = 1;
        for( b=0; b<iH; b++ ) {
            for( a=0; a<iW; a++ ) {
                z = a + b*iW;
                if( mask[z]==0 ) {
                    mask[z] = cnt;
                    Sx[0] = a;
                    Sy[0] = b;
                    s = 0;
                    t = 1;
                    count = 1;
                    while( count!=0 ) {
                        x = Sx[s];
                        y = Sy[s];
                        s++;
                        for( z=0; z<8; z++ ) {
                            if( x+dx[z]<0 || x+dx[z]>=iW ) continue;
                            if( y+dy[z]<0 || y+dy[z]>=iH ) continue;
                            idx2 = dx[z] + x + (dy[z] + y)*iW;
                            if( mask[idx2]==0 ) {
                                mask[idx2] = cnt;
                                Sx[t] = x+dx[z];
                                Sy[t] = y+dy[z];
                                t++;
                            }
                        } // for
        
                        if( s==t ) {
                            count = 0;
                        }
                    } // while

                    // Regions under 15 pixels go back to 0 and end up as background at 197. Their
                    // later pixels in raster order are seeded again, so cnt can run well past the
                    // number of kept regions; li, regionFlag and map1 are all sized by cnt.
                    if( t<15 ) {
                        for( z=0; z<t; z++ ) {
                            mask[Sx[z]+Sy[z]*iW] = 0;
                        }
                    }

                    cnt++;
                } // if
            } // for
        } // for
        
        int[] map = new int[iW * iH];
        // Keeps the input intensities for choosing the trace path, since dataDst is cleared below
        // to hold the output. The copy length is dataDst.length, so dataDst must not be longer
        // than iW*iH.
        System.arraycopy(dataDst, 0, map, 0, dataDst.length);
        
        CLabelInfo[] li = new CLabelInfo[cnt];
        for( a=0; a<cnt; a++ ) {
            li[a] = new CLabelInfo();
        }
        
        for( b=0; b<iH; b++ ) {
            for( a=0; a<iW; a++ ) {
                z = a + b*iW;
                if( mask[z]>0 ) {} else mask[z] = -1;
                if( mask[z]>0 ) {
                    li[mask[z]].size++;
                }
                dataDst[z] = 0;
            } // for
        } // for

        // size is reset so it serves as the fill index in the next pass; label 0 never gets
        // arrays.
        for( b=1; b<cnt; b++ ) {
            if( li[b].size==0 ) continue;
            
            li[b].pointX = new int[li[b].size];
            li[b].pointY = new int[li[b].size];
            li[b].size = 0;
        } // for

        for( b=0; b<iH; b++ ) {
            for( a=0; a<iW; a++ ) {
                z = a + b*iW;
            
                if( mask[z]>0 ) {
                    li[mask[z]].pointX[li[mask[z]].size] = a;
                    li[mask[z]].pointY[li[mask[z]].size] = b;
                    li[mask[z]].size++;
                    
                    mask4[z] = 0;
                } else {
                    mask4[z] = -1;
                }
            } // for
        } // for

        // distance
        int[] Sz;
        c = 0;
        for( b=1; b<cnt; b++ ) {
            if( li[b].size==0 ) continue;
            
            Sz = new int[li[b].size];
            max = 0;
            idx = 0;
            // The start point is the pixel with the largest summed dist to all others of its
            // region, in time quadratic in region size; ties keep the earliest in raster order.
            for( a=0; a<li[b].size; a++ ) {
                Sz[a] = 0;
                for( r=0; r<li[b].size; r++ ) {
                    if( r==a ) continue;
                    Sz[a] += dist(li[b].pointX[a],li[b].pointY[a],li[b].pointX[r],li[b].pointY[r]);
                } // for
                if( max<Sz[a] ) {  // for maximum
                    max = Sz[a];
                    idx = a;
                }
            } // for
            mask4[li[b].pointX[idx]+li[b].pointY[idx]*iW] = 1;
            
            Sx[c] = li[b].pointX[idx];
            Sy[c] = li[b].pointY[idx];
            c++;
        } // for

        // grow step distances from the start points of all regions
        s = 0;
        t = c;
        // With no kept region the queue is empty and Sx[0] must not be read.
        if( c==0 ) {
            count = 0;
        } else {
            count = 1;
        }
        // Breadth-first from all start points at once. Each region pixel ends with its 8-connected
        // step count from its own start point, the start itself being 1 and a diagonal neighbour
        // 2. Regions are separate 8-connected components, so no front crosses into another.
        while( count!=0 ) {
            a = Sx[s];
            b = Sy[s];
            s++;

            for( z=0; z<8; z++ ) {
                if( dx[z]+a<0 || dx[z]+a>=iW ) continue;
                if( dy[z]+b<0 || dy[z]+b>=iH ) continue;
                idx2 = dx[z] + a + (dy[z] + b)*iW;
                if( mask4[idx2]==0 ) {
                    mask4[idx2] = mask4[a+b*iW]+1;

                    Sx[t] = dx[z]+a;
                    Sy[t] = dy[z]+b;
                    t++;
                }
            } // for

            if( s==t ) {
                count = 0;
            }
        } // while

        // extended neighbourhood up to a distance of 4
        dx[8] = -2;
        dy[8] = 0;
        dx[9] = 0;
        dy[9] = -2;
        dx[10] = 2;
        dy[10] = 0;
        dx[11] = 0;
        dy[11] = 2;
        dx[12] = -2;
        dy[12] = -1;
        dx[13] = -1;
        dy[13] = -2;
        dx[14] = 2;
        dy[14] = -1;
        dx[15] = 1;
        dy[15] = -2;
        dx[16] = 2;
        dy[16] = 1;
        dx[17] = 1;
        dy[17] = 2;
        dx[18] = -2;
        dy[18] = 1;
        dx[19] = -1;
        dy[19] = 2;
        dx[20] = -3;
        dy[20] = 1;
        dx[21] = -3;
        dy[21] = 0;
        dx[22] = -3;
        dy[22] = -1;
        dx[23] = -1;
        dy[23] = -3;
        dx[24] = 0;
        dy[24] = -3;
        dx[25] = 1;
        dy[25] = -3;
        dx[26] = -1;
        dy[26] = 3;
        dx[27] = 0;
        dy[27] = 3;
        dx[28] = 1;
        dy[28] = 3;
        dx[29] = 3;
        dy[29] = -1;
        dx[30] = 3;
        dy[30] = 0;
        dx[31] = 3;
        dy[31] = 1;
        dx[32] = 2;
        dy[32] = -2;
        dx[33] = 2;
        dy[33] = 2;
        dx[34] = -2;
        dy[34] = 2;
        dx[35] = -2;
        dy[35] = -2;
        dx[36] = -4;
        dy[36] = 1;
        dx[37] = -4;
        dy[37] = 0;
        dx[38] = -4;
        dy[38] = -1;
        dx[39] = -1;
        dy[39] = -4;
        dx[40] = 0;
        dy[40] = -4;
        dx[41] = 1;
        dy[41] = -4;
        dx[42] = -1;
        dy[42] = 4;
        dx[43] = 0;
        dy[43] = 4;
        dx[44] = 1;
        dy[44] = 4;
        dx[45] = 4;
        dy[45] = -1;
        dx[46] = 4;
        dy[46] = 0;
        dx[47] = 4;
        dy[47] = 1;
        dx[48] = 3;
        dy[48] = -2;
        dx[49] = 3;
        dy[49] = 2;
        dx[50] = -3;
        dy[50] = 2;
        dx[51] = -3;
        dy[51] = -2;
        dx[52] = 2;
        dy[52] = -3;
        dx[53] = 2;
        dy[53] = 3;
        dx[54] = -2;
        dy[54] = 3;
        dx[55] = -2;
        dy[55] = -3;

        int ridge, N;
        int A, C, H, U, V, X, Y, W;

        int[] mark = new int[iW * iH];
        Arrays.fill(mark, 0);

        for( b=0; b<iH; b++ ) {
            for( a=0; a<iW; a++ ) {
                z = a + b*iW;

                if( mask4[z]>0 ) {  // for ridge
                    mark[z] = 50;
                    N = mask4[z];
                    A = mask[z];

                    ridge = 0;
                    // A pixel stays 100 only if no pixel of its own region within the 56 offsets
                    // is farther from the start, i.e. it is a local maximum of the step distance.
                    for( idx2=0; idx2<56; idx2++ ) {
                        if( ridge==1 ) break;

                        X = dx[idx2] + a;
                        Y = dy[idx2] + b;

                        if( X<0 || X>=iW ) continue;
                        if( Y<0 || Y>=iH ) continue;

                        W = X + Y*iW;

                        if( mask[W] == A ) {
                            if( N<mask4[W] && mask4[W]>0 ) {
                                ridge = 1;
                            }
                        }
                    } // for

                    if( ridge == 0 ) {
                        mark[z] = 100;
                    }

                    // Start points get 255 even when they are also local maxima.
                    if( mask4[z] == 1 ) {
                        mark[z] = 255; // point
                    }

                } // if

            } // for
        } // for

        int[] nPx = new int[8];
        int[] nPy = new int[8];

        for( b=0; b<iH; b++ ) {
            for( a=0; a<iW; a++ ) {
                idx = a + b*iW;

                if( mark[idx] == 100 ) {
                    mark[idx] = 80;
                    // t, y: current point; s, z: coordinate sums
                    t = a;
                    s = t;
                    z = b;
                    y = z;

                    V = 1;
                    // Walk over adjacent 100 pixels, turning each into 80 so it is not traced
                    // again, and sum their coordinates; the neighbour scan restarts from each new
                    // point.
                    for( idx2=0; idx2<8; idx2++ ) {
                        if( t+dx[idx2]<0 || t+dx[idx2]>=iW ) continue;
                        if( y+dy[idx2]<0 || y+dy[idx2]>=iH ) continue;
                        
                        idx1 = t + dx[idx2] + (y + dy[idx2])*iW;
                        if( mark[idx1]==100 ) {
                            mark[idx1] = 80;

                            s += t + dx[idx2];
                            z += y + dy[idx2];
                            V++;
                            t += dx[idx2];
                            y += dy[idx2];
                            idx2 = 0;
                        }
                    }
                    
                    // V counts the seed, so it is never 0. The integer mean of the walked points
                    // (x 10, 11, 13 gives 11) becomes the start of the trace and need not lie in
                    // the region.
                    if( V>0 ) {
                        s /= V;
                        z /= V;

                        A = s + z*iW;
                        mark[A] = 206;
                        dataDst[A] = 255;
                    }

                    // The trace steps down from the seed's distance, though it starts at the mean
                    // point.
                    N = mask4[idx];

                    // follow the brightest pixel one step closer to the start point each time
                    count = 1;
                    while( count!=0 ) {
                        U = 0;
                        for( idx2=0; idx2<8; idx2++ ) {
                            if( s+dx[idx2]<0 || s+dx[idx2]>=iW ) continue;
                            if( z+dy[idx2]<0 || z+dy[idx2]>=iH ) continue;

                            idx1 = s + dx[idx2] + (z+dy[idx2])*iW;
                            if( mask4[idx1]==N-1 ) {
                                nPx[U] = s + dx[idx2];
                                nPy[U] = z + dy[idx2];
                                U++;
                            }
                        }

                        C = 0;
                        H = 0;
                        for( idx2=0; idx2<U; idx2++ ) {
                            V = map[nPx[idx2]+nPy[idx2]*iW];
                            // Values are treated as signed bytes, so a stored -56 counts as 200.
                            // The brightest original pixel wins, ties keep the first one found,
                            // and a 0 pixel never displaces the first candidate.
                            if( V<0 ) V += 256;
                            if( V>C ) {
                                H = idx2;
                                C = V;
                            }
                        }

                        // Stop when the next step lands on a start point (N is 2, so its closer
                        // neighbours hold 1) or on a line already traced, or when no neighbour is
                        // one step closer.
                        if( N==2||U==0||mark[nPx[H] + nPy[H]*iW]==206 ) {
                            count = 0;
                        }

                        idx1 = nPx[H] + nPy[H]*iW;
                        mark[idx1] = 206;
                        dataDst[idx1] = 255;

                        N--;
                        s = nPx[H];
                        z = nPy[H];
                    } // while

                } // if

            } // for
        } // for

        /*! reduce double line */
        int F3, F5, FF3, FF5, KE1, KE2, hit, i, j;
        int[] kx = {-1, -1,  0,  1, 1,  1,  0, -1};
        int[] ky = { 0, -1, -1, -1, 0,  1,  1,  1};
        for( j=0; j<iH; j++ ) {
            for( i=0; i<iW; i++ ) {
                idx1 = i + j*iW;

                if( mark[idx1]==206 ) {
                    F3 = F5 = 0;
                    FF3 = FF5 = 0;
                    KE1 = KE2 = 0;
                    U = 0;

                    // F3 rises for a 206 neighbour unless the ring neighbour before it just raised
                    // it; a rise at a==7 is undone when a==0 also rose, because the ring closes
                    // there. F5 does the same but also counts 186 neighbours.
                    for( a=0; a<8; a++ ) {
                        if( i+kx[a]<0 || i+kx[a]>=iW ) continue;
                        if( j+ky[a]<0 || j+ky[a]>=iH ) continue;
                        
                        idx2 = i + kx[a] + (j + ky[a])*iW;

                        if( mark[idx2]==206 ) {
                            if( KE1!=0 ) {
                                KE1 = 0;
                            } else {
                                F3++;
                                if( a==7 && FF3!=0 ) {
                                    F3--;
                                }
                                KE1 = 1;
                                if( a==0 ) {
                                    FF3 = 1;
                                }
                            }

                            if( KE2!=0 ) {
                                KE2 = 0;
                            } else {
                                F5++;
                                if( a==7 && FF5!=0 ) {
                                    F5--;
                                }
                                KE2 = 1;
                                if( a==0 ) {
                                    FF5 = 1;
                                }
                            }

                            nPx[U] = i + kx[a];
                            nPy[U] = j + ky[a];
                            U++;
                            hit = 1;
                        } else {
                            hit = 0;
                            KE1 = 0;
                        }

                        if( mark[idx2]==186 ) {
                            if( KE2==0 ) {
                                F5++;
                                if( a==7 && FF5!=0 ) {
                                    F5--;
                                }
                                KE2 = 1;
                                if( a==0 ) {
                                    FF5 = 1;
                                }
                                continue;
                            }
                        } else if( hit!=0 ) {
                            continue;
                        }
                        KE2 = 0;
                    }

                    // F3 above 2 marks a junction: the pixel and its 206 neighbours become 186, so
                    // those neighbours are skipped when the scan reaches them and later pixels
                    // count them only in F5. F5 of 1 marks a line end.
                    if( F3>2 ) {
                        mark[idx1] = 186;

                        for( a=0; a<U; a++ ) {
                            mark[nPx[a]+nPy[a]*iW] = 186;
                        }

                        dataDst[idx1] = 100;
                    } else if( F5==1 ) {
                        dataDst[idx1] = 100;
                    }

                }

            }

        }

        boolean[] regionFlag = new boolean[cnt];
        for( a=1; a<cnt; a++ ) {
            regionFlag[a] = false;
        } // for

        for( b=0; b<iH; b++ ) {
            for( a=0; a<iW; a++ ) {
                z = a + b*iW;

                if( dataDst[z]==100 || dataDst[z]==255 ) {
                    if( mask[z]>0 ) {
                        regionFlag[mask[z]] = true;
                    }
                }
            } // for
        } // for

        idx2 = 1;
        int[] map1 = new int[cnt];
        // Flagged labels are renumbered densely from 1: flags on labels 3 and 7 give 1 and 2, and
        // the method returns 3.
        for( a=1; a<cnt; a++ ) {
            if( regionFlag[a] ) {
                map1[a] = idx2;
                idx2++;
            }
        } // for

        for( b=0; b<iH; b++ ) {
            for( a=0; a<iW; a++ ) {
                z = a + b*iW;

                // Only 255 and 100 pixels inside a kept region get a label; line pixels placed
                // outside every region get 0.
                if( (dataDst[z]==100||dataDst[z]==255) && mask[z]>0 ) {
                    dataTemp[z] = map1[mask[z]];
                } else {
                    dataTemp[z] = 0;
                }
            } // for
        } // for

        return idx2;
    }  /*! postWrinkle5 */ 
	
	/**
	 * 用于后处理得到的块
	 * @param data
	 * @param w
	 * @param h
	 */
	private void postWrinkle2(int[] data,int w,int h){
		int size=w*h;
		int []pos=new int[size];
		int[]dp=new int[size];
		int []all=new int[(h+2)*(w+2)];
		int []Q_x=new int[size];
		int []Q_y=new int[size];
		int []stack_x=new int[size];
		int []stack_y=new int[size];
		int dx[]={-1,0,1,0,1,1,-1,-1};
		int dy[]={0,-1,0,1,1,-1,-1,1};
		
		// The distance grid has a one-pixel zero border, so the image edge also counts as
		// background.
		int w2=w+2;
		Arrays.fill(all, 0);
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++)
			{
				int t = j + i * w;
				if (data[t]!=0)
				{
					pos[t] = 0;
					all[j+1+(i+1)*w2]=1000;
				}
				else
				{
					pos[t] = -1;						
					all[j+1+(i+1)*w2]=0;
				}
			}
		//遍历
		for(int i=1;i<=h;i++)
			for(int j=1;j<=w;j++){
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+i*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+i*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+(i+1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+(i+1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+(i+1)*w2]+1);
			}
		// This backward sweep, after the forward one, gives every pixel its eight-neighbour
		// distance to the nearest zero pixel or the border. 1000 marks pixels not yet reached.
		for(int i=h;i>0;i--)
			for(int j=w;j>0;j--){
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+i*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+i*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+(i+1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+(i+1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+(i+1)*w2]+1);
				dp[j-1+(i-1)*w]=all[j+i*w2];
			}

		//染色
		int color=1;
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++)
			{
				if (pos[j + i * w] == 0)
				{
					int res = 1;
					int running = 1;
					pos[j + i * w] = color;
					Q_x[0] = j;
					Q_y[0] = i;
					stack_x[0] = j;
					stack_y[0] = i;
					// The queue is circular over size slots, and with a single pixel the next slot
					// wraps to 0 at once. Each pixel is coloured before it is queued, so it enters
					// only once and the queue never overruns.
					int ind = 1 == size ? 0 : 1;
					int head = 0;
					while (running != 0)
					{
						int tmpx=Q_x[head],tmpy=Q_y[head];
							head++;if (head == size) head = 0;
							for (int k = 0; k < 8; k++)
								if (tmpx + dx[k] >= 0 && tmpx + dx[k] < w && dy[k] + tmpy >= 0 && dy[k] + tmpy < h)
								{
									int tt = dx[k] + tmpx;
									tt += (dy[k] + tmpy)*w;
									if (pos[tt] == 0)
									{
										pos[tt] = color;
										Q_x[ind] = tmpx + dx[k];
										Q_y[ind] = tmpy + dy[k];
										ind++;
										stack_x[res] = dx[k] + tmpx;
										stack_y[res] = dy[k] + tmpy;
										res++;
										if (ind == size) ind = 0;
									}
								}
						
						// Equal indices mean the queue is empty.
						if (head == ind) running = 0;
							
					}
					color++;
					//处理连通块
					if (res>200)
					{
						// Regions over 200 pixels become 200, regions of 11 to 200 become 150 or
						// 50, and smaller ones keep their values.
						for (int k = 0; k < res;k++)
						{
							data[stack_x[k] + stack_y[k] * w]=200;
						}
					}
					else if (res>10)//找到半径
					{
						int min_x = w;
						int min_y = h;
						int max_x = 0;
						int max_y = 0;
						int max_d = 0;
						for (int k = 0; k < res; k++)
						{
							int g = stack_x[k] + stack_y[k] * w;
							if (dp[g] > max_d) max_d=dp[g];
							if (min_x > stack_x[k]) min_x = stack_x[k];
							if (max_x < stack_x[k]) max_x = stack_x[k];
							if (min_y > stack_y[k]) min_y = stack_y[k];
							if (max_y < stack_y[k])	max_y = stack_y[k];
						}
						int mdd=(max_x - min_x + 1 + max_y - min_y + 1)/2;
						int color1=150;
						// The sum is halved in integers before scaling. With 100 pixels in a 10 by
						// 10 box, mdd is 10 and the limit is (10+10)/2*0.2 = 2.0, so a largest
						// distance of 3 gives 50.
						if(max_d>((int)Math.sqrt(res)+mdd)/2*0.2) color1=50;
						
						for (int k = 0; k < res; k++)
						{
							data[stack_x[k] + stack_y[k] * w] = color1;
						}
					}

				}
			}
		
	}
	
	/**
	 * Flood-fills eight-connected regions where oridata is positive and collects each region's
	 * pixels whose data is nonzero. Those pixels are set to 50 when the region passes the size,
	 * density and shape tests below.
	 */
	private void  postWrinkle(int[] data,int[] oridata,int w,int h){
        int size=w*h;
        int []visited=new int[size];
        int []stack_x=new int[size];
        int []stack_y=new int[size];
        int dx[]={-1,0,1,0,1,1,-1,-1};
        int dy[]={0,-1,0,1,1,-1,-1,1};
        int []gx=new int[size];
        int []gy=new int[size];
        int g_cnt=0;
        for (int i = 0; i < h; i++){
            for (int j = 0; j < w; j++)
            {
                int t = j + i * w;
                if (oridata[t]>0)
                {
                    visited[t] = 0;
                }
                else
                {
                    visited[t] = -1;                        
                }
            }
            g_cnt=0;
        }
        int color=1;
        for (int i = 0; i < h; i++){
            for (int j = 0; j < w; j++)
            {
                if (visited[j + i * w] == 0)
                {
                    visited[j + i * w] = color;
                    stack_x[0] = j;
                    stack_y[0] = i;
                    int ind = 1 == size ? 0 : 1;
                    int head = 0;
                    int res = 1;
                    int min_x=w;
                    int max_x=0;
                    int min_y=h;
                    int max_y=0;
                    while (res > 0)
                    {
                        int tmpx=stack_x[head],tmpy=stack_y[head];
                            head++;if (head == size) head = 0;
                            for (int k = 0; k < 8; k++)
                                if (tmpx + dx[k] >= 0 && tmpx + dx[k] < w && dy[k] + tmpy >= 0 && dy[k] + tmpy < h)
                                {
                                    int tt = dx[k] + tmpx;
                                    tt += (dy[k] + tmpy)*w;
                                    if (visited[tt] == 0)
                                    {
                                        visited[tt] = color;
                                        stack_x[ind] = tmpx + dx[k];
                                        stack_y[ind] = tmpy + dy[k];
                                        ind++;
                                        if(data[tt]!=0){
                                            gx[g_cnt]=dx[k] + tmpx;
                                            gy[g_cnt]=dy[k]+ tmpy;
                                            if(gx[g_cnt]<min_x)min_x=gx[g_cnt];
                                            if(gx[g_cnt]>max_x)max_x=gx[g_cnt];
                                            if(gy[g_cnt]<min_y)min_y=gy[g_cnt];
                                            if(gy[g_cnt]>max_y)max_y=gy[g_cnt];
                                            g_cnt++;    
                                        }
                                        if (ind == size) ind = 0;
                                    }
                                }
                        
                        if (head == ind) res = 0;
                            
                    }
                    color++;
                    // 对连通块的判定
                    int flag=0;
                    // A region qualifies only if its box of data pixels spans at most a third of
                    // the image each way, at least 8 each way, and at least 12 one way. Spans are
                    // max minus min, so 9 columns give 8.
                    if( (max_x-min_x)*3<=w && (max_y-min_y)*3<=h && max_x-min_x>=8 && max_y-min_y>=8&&(max_x-min_x>=12||max_y-min_y>=12)){
                        // Data pixels must outnumber half the box area: a 20 by 10 span needs more
                        // than 100 of them.
                        if( (max_x-min_x)*(max_y-min_y)<g_cnt*2){
                            double tmp=(max_x-min_x)/(double)(max_y-min_y);
                            if(tmp>=0.4&&tmp<=2.5)flag=1;
                        }
                    }
                    if(flag!=0){
                        for(int qq=0;qq<g_cnt;qq++){
                            data[gx[qq] + gy[qq] * w]=50;
                        }
                    }
                }
                // Clearing here keeps one region's collected pixels out of the next.
                g_cnt=0;
            }
        }
        
    }

    /**
     * Finds pores on a half-size copy of img, working mostly at quarter size. Returns the
     * half-size copy with pore outlines drawn and sets m_SLevelPore to the weighted mean pore
     * size.
     */
    private Image StartPore_PoreSize(Image img, boolean bOut, Image pMImage) {
        // Odd widths and heights are rounded down.
        int nX = img.mWidth / 2;
        int nY = img.mHeight / 2;
        Image img2 = new Image(nX, nY, false);
        reSize_ColorLinear(img, img2, nX, nY);
        Image mimage = new Image();
        // Outlines are drawn on this copy, while img2 is still read through p.
        mimage.CopyFrom(img2);
        int nI = 0;
        int nI2 = 0;
        int nI3 = 0;
        int nIJD = 0;
        double nI_Gray = 0;
        int i2 = nX * nY;
        int[] pMask = new int[i2];
        int[] p = img2.mpRGB;
        int nHThres = m_nPrHTh;
        int nLThres = m_nPrLTh;
        // Gray level shifted up by the high threshold, then clipped into [nLThres, 255 - nHThres]
        for (nI2 = 0; nI2 < nY; nI2++) {
            for (nIJD = 0; nIJD < nX; nIJD++) {
                nI_Gray = 0.299 * ((p[nI2 * nX + nIJD] >> 16) & 0x0ff) + 0.587 * ((p[nI2 * nX + nIJD] >> 8) & 0x0ff) + 0.114 * ((p[nI2 * nX + nIJD]) & 0x0ff);
                // With the defaults 30 and 70, gray 100 gives 100, gray 50 gives 70 and gray 240
                // gives 225. The net effect is the gray value clamped to [70, 225].
                nI = (int) nI_Gray + nHThres;
                if (nI > 255) {
                    nI = 255;
                }
                if (nI > nHThres + nLThres) {
                    nI_Gray = nI - nHThres - nLThres;
                } else {
                    nI_Gray = 0;
                }
                pMask[nI2 * nX + nIJD] = (int) nI_Gray + nLThres;
            }
        }
        int nX2 = nX / 2;
        int nY2 = nY / 2;
        int[] pMaskN = new int[i2];
        int[] pMaskA = new int[nX2 * nY2];
        int[] pMaskR = new int[nX2 * nY2];
        int[] pMaskP = new int[nX2 * nY2];
        // pMaskN takes the clipped gray values before makePoreImage runs on pMask, and the
        // quarter-size map is built from this copy.
        System.arraycopy(pMask, 0, pMaskN, 0, i2);
        makePoreImage(pMask, 10, nX, nY, true);
        reSize_Linear(pMaskN, pMaskR, nX2, nY2);
        doMedianFilter(pMaskR, pMaskA, nX2, nY2);
        makePoreImage(pMaskA, 15, nX2, nY2, false);
        // pMaskR and pMaskP start as copies so the erosion below reads only the untouched pMaskA.
        // Eroding in place would let each cleared pixel clear its neighbours in turn.
        System.arraycopy(pMaskA, 0, pMaskR, 0, nX2 * nY2);
        System.arraycopy(pMaskA, 0, pMaskP, 0, nX2 * nY2);
        int[] pCheck = new int[nX2 * nY2];
        // First 4 entries: direct neighbours, first 8: 3x3 ring, all 20: extended ring
        int[] dx = {-1, 0, 1, 0, 1, 1, -1, -1, -2, 0, 2, 0, -2, -1, 2, 1, 2, 1, -2, -1};
        int[] dy = {0, -1, 0, 1, 1, -1, -1, 1, 0, -2, 0, 2, -1, -2, -1, -2, 1, 2, 1, 2};
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                // Every zero pixel of pMaskA clears its 3x3 ring in pMaskP but only its 4 direct
                // neighbours in pMaskR, so pMaskP gets the stronger erosion. Background gets
                // pCheck -1 and foreground starts unlabelled at 0.
                if (pMaskA[nI2 * nX2 + nIJD] == 0) {
                    for (nI3 = 0; nI3 < 8; nI3++) {
                        if (dx[nI3] + nIJD < 0 || dx[nI3] + nIJD >= nX2 || dy[nI3] + nI2 < 0 || dy[nI3] + nI2 >= nY2) {
                            continue;
                        }
                        pMaskP[nIJD + dx[nI3] + (nI2 + dy[nI3]) * nX2] = 0;
                        if (nI3 < 4) {
                            pMaskR[nIJD + dx[nI3] + (nI2 + dy[nI3]) * nX2] = 0;
                        }
                    }
                    pCheck[nI2 * nX2 + nIJD] = -1;
                } else {
                    pCheck[nI2 * nX2 + nIJD] = 0;
                }
            }
        }
        // A pixel is labelled before it is queued, so each fill queues it only once. The queue
        // must hold the largest region, and its capacity is half the pixel count.
        int nSX = nX2 * nY2 / 2;
        int nQ = 0;
        int nNum = 1;
        int[] pSX = new int[nSX];
        int[] pSY = new int[nSX];
        // Label connected regions; small, bright regions lying fully inside the eroded mask are kept
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                // A region is seeded only at a pixel that survived the 4-neighbour erosion. The
                // fill then spreads to every still-unlabelled pMaskA foreground pixel, because
                // background already holds -1.
                if (((pMaskR[nI2 * nX2 + nIJD] == 0) || (pCheck[nI2 * nX2 + nIJD] != 0))) {
                    continue;
                }
                pCheck[nI2 * nX2 + nIJD] = nNum;
                pSX[0] = nIJD;
                pSY[0] = nI2;
                if (pMaskP[nI2 * nX2 + nIJD] == 0) {
                    // nQ stays 1 only if the seed and every neighbour seen during the fill are
                    // cleared in pMaskP, meaning no part of the region survives the 3x3 erosion.
                    nQ = 1;
                } else {
                    nQ = 0;
                }
                boolean bWorking = true;
                int nStP = 0;
                int nEdP = 1;
                do {
                    int nCX = pSX[nStP];
                    int nCY = pSY[nStP++];
                    for (nI3 = 0; nI3 < 8; nI3++) {
                        if (dx[nI3] + nCX < 0 || dx[nI3] + nCX >= nX2 || dy[nI3] + nCY < 0 || dy[nI3] + nCY >= nY2) {
                            continue;
                        }
                        if (pMaskP[nCX + dx[nI3] + (nCY + dy[nI3]) * nX2] != 0) {
                            nQ = 0;
                        }
                        if (pCheck[nCX + dx[nI3] + (nCY + dy[nI3]) * nX2] == 0) {
                            pCheck[nCX + dx[nI3] + (nCY + dy[nI3]) * nX2] = nNum;
                            pSX[nEdP] = nCX + dx[nI3];
                            pSY[nEdP++] = nCY + dy[nI3];
                        }
                    }
                    if (nStP == nEdP) {
                        bWorking = false;
                    }
                } while (bWorking);
                if (nQ != 0) {
                    // nI4 and nI5 track the minimum x and y, nI7 and nI8 the maximum, and nI6 the
                    // peak pMaskA value.
                    int nI4 = nX2;
                    int nI5 = nX2;
                    int nI6 = 0;
                    int nI7 = 0;
                    int nI8 = 0;
                    for (nI3 = 0; nI3 < nEdP; nI3++) {
                        int nL = pSX[nI3] + pSY[nI3] * nX2;
                        // Thin regions get 500 added to their label, and the pass after labelling
                        // treats any pCheck above 500 as removed.
                        pCheck[nL] += 500;
                        if (pMaskA[nL] > nI6) {
                            nI6 = pMaskA[nL];
                        }
                        if (pSX[nI3] < nI4) {
                            nI4 = pSX[nI3];
                        }
                        if (pSX[nI3] > nI7) {
                            nI7 = pSX[nI3];
                        }
                        if (pSY[nI3] < nI5) {
                            nI5 = pSY[nI3];
                        }
                        if (pSY[nI3] > nI8) {
                            nI8 = pSY[nI3];
                        }
                    }
                    // A thin region is kept, with the 500 taken back, if its bounding box spans at
                    // most 5 pixels each way and its peak pMaskA value is at least 130.
                    if ((nI7 - nI4 < 5) && (nI8 - nI5 < 5) && (nI6 >= 130)) {
                        for (nI3 = 0; nI3 < nEdP; nI3++) {
                            pCheck[pSX[nI3] + pSY[nI3] * nX2] -= 500;
                        }
                    }
                }
                nNum++;
            }
        }
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                if (pCheck[nI2 * nX2 + nIJD] > 500) {
                    pMaskR[nI2 * nX2 + nIJD] = 0;
                    pCheck[nI2 * nX2 + nIJD] = 0;
                } else if (pCheck[nI2 * nX2 + nIJD] > 0) {
                    // Kept pixels get a nonzero value from 200 to 249. Only zero versus nonzero
                    // matters to the distance transform.
                    pMaskR[nI2 * nX2 + nIJD] = 200 + pCheck[nI2 * nX2 + nIJD] % 50;
                } else {
                    pMaskR[nI2 * nX2 + nIJD] = 0;
                }
            }
        }
        // Per-label peaks, indexed by the pCheck label, which is below nNum. Max_Px holds the
        // brightest pMaskA value and Max_Px2 the largest distance to background.
        int[] Max_Px = new int[nNum];
        int[] Max_Px2 = new int[nNum];
        for (nI3 = 0; nI3 < nNum; nI3++) {
            Max_Px[nI3] = 0;
            Max_Px2[nI3] = 0;
        }
        // Chamfer distance transform on a map padded by one pixel on each side
        float[] pDis2 = new float[(nY2 + 2) * (nX2 + 2)];
        int[] pDis3 = new int[nX2 * nY2];
        Arrays.fill(pDis2, 0);
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                if (pMaskR[nI2 * nX2 + nIJD] != 0) {
                    // 1000 stands for "not yet reached". The zero padding makes the image border
                    // count as background.
                    pDis2[nIJD + 1 + (nI2 + 1) * (nX2 + 2)] = 1000;
                } else {
                    pDis2[nIJD + 1 + (nI2 + 1) * (nX2 + 2)] = 0;
                }
            }
        }
        // Forward pass. Each pass takes the minimum over all 8 neighbours, adding 1 for a straight
        // step and 1.4 for a diagonal one. For example, a pixel two columns right of background
        // gets 2, and one diagonal step from background gets 1.4.
        for (nI2 = 1; nI2 <= nY2; nI2++) {
            for (nIJD = 1; nIJD <= nX2; nIJD++) {
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + nI2 * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + nI2 * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + (nI2 - 1) * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + (nI2 + 1) * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + (nI2 - 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + (nI2 + 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + (nI2 - 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + (nI2 + 1) * (nX2 + 2)] + 1.4f);
            }
        }
        // The backward pass finishes the propagation. Values are final here, so the truncated
        // distance and the per-label peaks are recorded in the same sweep.
        for (nI2 = nY2; nI2 > 0; nI2--) {
            for (nIJD = nX2; nIJD > 0; nIJD--) {
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + nI2 * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + nI2 * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + (nI2 - 1) * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + (nI2 + 1) * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + (nI2 - 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + (nI2 + 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + (nI2 - 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + (nI2 + 1) * (nX2 + 2)] + 1.4f);
                pDis3[nIJD - 1 + (nI2 - 1) * nX2] = (int) pDis2[nIJD + nI2 * (nX2 + 2)];
                // pDis2 is positive only where pMaskR was nonzero, and all those pixels carry a
                // label from 1 to nNum - 1, so the Max_Px indices stay in range.
                if (pDis2[nIJD + nI2 * (nX2 + 2)] > 0) {
                    if (pMaskA[nIJD - 1 + (nI2 - 1) * nX2] > Max_Px[pCheck[nIJD - 1 + (nI2 - 1) * nX2]]) {
                        Max_Px[pCheck[nIJD - 1 + (nI2 - 1) * nX2]] = pMaskA[nIJD - 1 + (nI2 - 1) * nX2];
                    }
                    if (pDis3[nIJD - 1 + (nI2 - 1) * nX2] > Max_Px2[pCheck[nIJD - 1 + (nI2 - 1) * nX2]]) {
                        Max_Px2[pCheck[nIJD - 1 + (nI2 - 1) * nX2]] = pDis3[nIJD - 1 + (nI2 - 1) * nX2];
                    }
                }
                // pMaskR is cleared as it is read so it can hold the seed marks next.
                pMaskR[nIJD - 1 + (nI2 - 1) * nX2] = 0;
            }
        }
        int[] pCheck2 = new int[nX2 * nY2];
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nQ2 = nI2 * nX2 + nIJD;
                int nLValue = pMaskA[nQ2];
                if (pCheck[nQ2] > 0) {
                    // 100 marks pixels at their region's brightest value. 200 marks pixels at its
                    // deepest point, but only when that depth is at least 2.
                    if (nLValue >= Max_Px[pCheck[nQ2]]) {
                        pMaskR[nQ2] = 100;
                    }
                    if (Max_Px2[pCheck[nQ2]] >= 2 && pDis3[nQ2] >= Max_Px2[pCheck[nQ2]]) {
                        pMaskR[nQ2] = 200;
                    }
                }
                pCheck2[nQ2] = -1;
                pMaskA[nQ2] = 0;
            }
        }
        // Open a square seed area around each region's peak pixels
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nQ2 = nI2 * nX2 + nIJD;
                if (pCheck[nQ2] > 0 && pMaskR[nQ2] != 0) {
                    // The seed square's radius is the region's depth minus 3, with a floor of 0.
                    // For example, depth 5 opens a 5x5 square, while depth 3 or less opens only
                    // the pixel itself.
                    int nRR = Max_Px2[pCheck[nQ2]] - 3;
                    if (nRR < 0) {
                        nRR = 0;
                    }
                    for (int nI6 = -nRR; nI6 <= (nRR); nI6++) {
                        for (int nI7 = -nRR; nI7 <= (nRR); nI7++) {
                            if (((nIJD + nI6 >= 0) && (nIJD + nI6 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                // pCheck2 of 0 means "open to labelling". Everything else stays -1
                                // and is never reached by the fills below.
                                pCheck2[(nIJD + nI6) + (nI2 + nI7) * nX2] = 0;
                                pMaskA[(nIJD + nI6) + (nI2 + nI7) * nX2] = 100;
                            }
                        }
                    }
                }
                pMaskP[nQ2] = 0;
            }
        }
        boolean[] bMarked = new boolean[nX2 * nY2];
        int nNum2 = 1;
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pCheck2[nI6] == 0) {
                    int nI7 = pCheck[nI6];
                    pCheck2[nI6] = nNum2;
                    pSX[0] = nIJD;
                    pSY[0] = nI2;
                    boolean bWorking = true;
                    int nStP = 0;
                    int nEdP = 1;
                    do {
                        int nCX = pSX[nStP];
                        int nCY = pSY[nStP++];
                        for (nI3 = 0; nI3 < 20; nI3++) {
                            if (((nCX + dx[nI3] < 0) || (nCX + dx[nI3] >= nX2) || (nCY + dy[nI3] < 0) || (nCY + dy[nI3] >= nY2))) {
                                continue;
                            }
                            nI6 = nCX + dx[nI3] + (nCY + dy[nI3]) * nX2;
                            if (pCheck2[nI6] != 0) {
                                continue;
                            }
                            // The fill uses the 20-pixel neighbourhood. It takes only open pixels
                            // that share the seed's first-stage label or had none (pCheck 0 or
                            // -1), so seeds from different regions stay apart.
                            if ((pCheck[nI6] == nI7) || (pCheck[nI6] <= 0)) {
                                pCheck2[nI6] = nNum2;
                                pSX[nEdP] = nCX + dx[nI3];
                                pSY[nEdP++] = nCY + dy[nI3];
                            }
                        }
                        if (nStP == nEdP) {
                            bWorking = false;
                        }
                    } while (bWorking);
                    nNum2++;
                }
                bMarked[nI6] = true;
            }
        }
        // Merge nearby labels unless the merged part would grow beyond 60 pixels
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pCheck2[nI6] > 0) {
                    for (nI3 = -4; nI3 <= 4; nI3++) {
                        for (int nI7 = -4; nI7 <= 4; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                // The neighbour's label nL2 is overwritten across its 8-connected
                                // part. If that part exceeds 60 pixels, every pixel it relabelled
                                // gets nL2 back.
                                if ((pCheck2[(nIJD + nI3) + (nI2 + nI7) * nX2] > 0) && (pCheck2[nI6] != pCheck2[(nIJD + nI3) + (nI2 + nI7) * nX2])) {
                                    int nL2 = pCheck2[(nIJD + nI3) + (nI2 + nI7) * nX2];
                                    pCheck2[(nIJD + nI3) + (nI2 + nI7) * nX2] = pCheck2[nI6];
                                    pSX[0] = nIJD + nI3;
                                    pSY[0] = nI2 + nI7;
                                    boolean bWorking = true;
                                    int nStP = 0;
                                    int nEdP = 1;
                                    do {
                                        int nCX = pSX[nStP];
                                        int nCY = pSY[nStP++];
                                        for (int nK = 0; nK < 8; nK++) {
                                            if (((nCX + dx[nK] < 0) || (nCX + dx[nK] >= nX2) || (nCY + dy[nK] < 0) || (nCY + dy[nK] >= nY2))) {
                                                continue;
                                            }
                                            int nI8 = nCX + dx[nK] + (nCY + dy[nK]) * nX2;
                                            if ((pCheck2[nI8] == nL2)) {
                                                pCheck2[nI8] = pCheck2[nI6];
                                                pSX[nEdP] = nCX + dx[nK];
                                                pSY[nEdP++] = nCY + dy[nK];
                                            }
                                        }
                                        if (nStP == nEdP) {
                                            bWorking = false;
                                        }
                                    } while (bWorking);
                                    // nEdP counts the pixels relabelled in this fill.
                                    if (nEdP > 60) {
                                        for (int nK = 0; nK < nEdP; nK++) {
                                            pCheck2[pSX[nK] + pSY[nK] * nX2] = nL2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pCheck2[nI6] > 0) {
                    for (nI3 = -2; nI3 <= 2; nI3++) {
                        for (int nI7 = -2; nI7 <= 2; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                int nI8 = (nIJD + nI3) + (nI2 + nI7) * nX2;
                                // Labels spread 5x5 into pMaskP only over pixels that were not
                                // first-stage background. Where two labels meet, the pixel is set
                                // to 0, leaving a gap between them.
                                if ((pCheck[nI8] >= 0)) {
                                    if (pMaskP[nI8] == 0) {
                                        pMaskP[nI8] = pCheck2[nI6];
                                    } else if ((pMaskP[nI8] != pCheck2[nI6])) {
                                        bMarked[nI8] = false;
                                        pMaskP[nI8] = 0;
                                    }
                                }
                            }
                        }
                    }
                    pMaskA[nI6] = 100 + pCheck2[nI6] % 100;
                } else {
                    pMaskA[nI6] = 0;
                }
            }
        }
        // Closing step: each label grows by one pixel into empty neighbours, reading the snapshot
        // in pMaskR. The next loop then clears labelled pixels that touch an empty one.
        System.arraycopy(pMaskP, 0, pMaskR, 0, nX2 * nY2);
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pMaskR[nI6] != 0) {
                    for (nI3 = -1; nI3 <= 1; nI3++) {
                        for (int nI7 = -1; nI7 <= 1; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                int nI8 = (nIJD + nI3) + (nI2 + nI7) * nX2;
                                if (pMaskR[nI8] == 0) {
                                    pMaskP[nI8] = pMaskR[nI6];
                                }
                            }
                        }
                    }
                }
            }
        }
        System.arraycopy(pMaskP, 0, pMaskR, 0, nX2 * nY2);
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pMaskP[nI6] == 0) {
                    for (nI3 = -1; nI3 <= 1; nI3++) {
                        for (int nI7 = -1; nI7 <= 1; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                int nI8 = (nIJD + nI3) + (nI2 + nI7) * nX2;
                                if ((pMaskP[nI8] != 0)) {
                                    pMaskR[nI8] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
        // 8-neighbourhood in circular order, used to thin the region borders
        int nNeiX[] = {-1, -1, 0, 1, 1, 1, 0, -1};
        int nNeiY[] = {0, -1, -1, -1, 0, 1, 1, 1};
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nQQ = nIJD + nI2 * nX2;
                if (pMaskR[nQQ] != 0) {
                    int nCNum = 0;
                    int nBSto = 0;
                    int nNF = 0;
                    int nFPo = 100;
                    for (nI3 = 0; nI3 < 8; nI3++) {
                        if (((nIJD + nNeiX[nI3] >= 0) && (nIJD + nNeiX[nI3] < nX2) && (nI2 + nNeiY[nI3] >= 0) && (nI2 + nNeiY[nI3] < nY2))) {
                            int nQNei = (nIJD + nNeiX[nI3]) + (nI2 + nNeiY[nI3]) * nX2;
                            if ((pMaskR[nQNei] != 0) && (nNF == 0)) {
                                // nCNum counts labelled neighbours and nBSto counts runs of
                                // consecutive labelled neighbours around the ring. The step at
                                // neighbour 7 joins a run that wraps around from neighbour 0.
                                nBSto++;
                                nNF = 1;
                            }
                            if ((pMaskR[nQNei] != 0)) {
                                if (nFPo == 100) {
                                    nFPo = nI3;
                                }
                                nCNum++;
                                // A pixel touching a different label is cleared, so adjacent
                                // labels never merge.
                                if (pMaskR[nQQ] != pMaskR[nQNei]) {
                                    pMaskR[nQQ] = 0;
                                }
                                if ((nI3 == 7) && (nFPo == 0)) {
                                    if (nCNum <= 2) {
                                        nBSto = 1;
                                    } else if ((nCNum == 3)) {
                                        if ((nBSto <= 2)) {
                                            nBSto--;
                                            // Reading neighbour 6 here needs no bounds check: this
                                            // branch runs only for neighbour 7, which passed the
                                            // check, so row nI2 + 1 exists.
                                            if (pMaskR[(nIJD + nNeiX[6]) + (nI2 + nNeiY[6]) * nX2] == 0) {
                                                nNF = 1;
                                                nFPo = 7;
                                            } else {
                                                nFPo = 6;
                                            }
                                        }
                                    }

                                }
                            } else {
                                if (pMaskR[nQNei] == 0) {
                                    nNF = 0;
                                    continue;
                                }
                            }
                            nNF = 1;
                        }
                    }
                    // Spurs are cleared: pixels with at most two labelled neighbours in one run,
                    // or three in one run starting at an odd (diagonal) index. Changes happen in
                    // place, so later pixels see earlier removals.
                    if (nCNum <= 2) {
                        if ((nBSto <= 1)) {
                            pMaskR[nQQ] = 0;
                        }
                    } else if (nCNum <= 3) {
                        if (nBSto <= 1) {
                            if ((nFPo % 2) == 1) {
                                pMaskR[nQQ] = 0;
                            }
                        }
                    }
                }
            }
        }
        // This second thinning pass uses the same rules, but here nBSto counts neighbours and
        // nCNum counts runs.
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nQQ = nIJD + nI2 * nX2;
                if (pMaskR[nQQ] != 0) {
                    int nCNum = 0;
                    int nBSto = 0;
                    int nNF = 0;
                    int nFPo = 100;
                    for (nI3 = 0; nI3 < 8; nI3++) {
                        if (((nIJD + nNeiX[nI3] >= 0) && (nIJD + nNeiX[nI3] < nX2) && (nI2 + nNeiY[nI3] >= 0) && (nI2 + nNeiY[nI3] < nY2))) {
                            int nQNei = (nIJD + nNeiX[nI3]) + (nI2 + nNeiY[nI3]) * nX2;
                            if ((pMaskR[nQNei] != 0) && (nNF == 0)) {
                                nCNum++;
                                nNF = 1;
                            }
                            if ((pMaskR[nQNei] != 0)) {
                                if (nFPo == 100) {
                                    nFPo = nI3;
                                }
                                nBSto++;
                                if (pMaskR[nQQ] != pMaskR[nQNei]) {
                                    pMaskR[nQQ] = 0;
                                }
                                if ((nI3 == 7) && (nFPo == 0)) {
                                    if (nBSto <= 2) {
                                        nCNum = 1;
                                    } else if ((nBSto == 3)) {
                                        if ((nCNum <= 2)) {
                                            nCNum--;
                                            // As in the first pass, neighbour 7 passing the bounds
                                            // check guarantees that row nI2 + 1 exists for this
                                            // read.
                                            if (pMaskR[(nIJD + nNeiX[6]) + (nI2 + nNeiY[6]) * nX2] != 0) {
                                                nFPo = 6;
                                            } else {
                                                nFPo = 7;
                                            }
                                        }
                                    }

                                }
                            } else {
                                if (pMaskR[nQNei] == 0) {
                                    nNF = 0;
                                    continue;
                                }
                            }
                            nNF = 1;
                        }
                    }
                    if ((nBSto <= 2)) {
                        if ((nCNum <= 1)) {
                            pMaskR[nQQ] = 0;
                        }
                    } else if (nBSto <= 3) {
                        if ((nCNum <= 1)) {
                            if ((nFPo % 2) == 1) {
                                pMaskR[nQQ] = 0;
                            }
                        }
                    }
                }
            }
        }
        // Opening step: every labelled pixel touching an empty one is cleared, and the next loop
        // grows the survivors back by one pixel.
        System.arraycopy(pMaskR, 0, pMaskP, 0, nX2 * nY2);
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pMaskR[nI6] == 0) {
                    for (nI3 = -1; nI3 <= 1; nI3++) {
                        for (int nI7 = -1; nI7 <= 1; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                int nI8 = (nIJD + nI3) + (nI2 + nI7) * nX2;
                                if (pMaskR[nI8] != 0) {
                                    pMaskP[nI8] = 0;
                                }
                            }

                        }
                    }
                }
            }
        }
        System.arraycopy(pMaskP, 0, pMaskR, 0, nX2 * nY2);
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pMaskP[nI6] != 0) {
                    for (nI3 = -1; nI3 <= 1; nI3++) {
                        for (int nI7 = -1; nI7 <= 1; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                int nI8 = (nIJD + nI3) + (nI2 + nI7) * nX2;
                                if (pMaskP[nI8] == 0) {
                                    pMaskR[nI8] = pMaskP[nI6];
                                }
                            }
                        }
                    }
                }
            }
        }
        int[] PNum = new int[nNum2];
        for (nI3 = 0; nI3 < nNum2; nI3++) {
            PNum[nI3] = 0;
        }
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nLValue = pMaskR[nI2 * nX2 + nIJD];
                if (nLValue > 0) {
                    // Labels are below nNum2 because merging only reuses existing labels. PNum[0]
                    // stays 0.
                    PNum[nLValue]++;
                }
            }
        }
        // Drop labels not larger than m_nPrSize and count the remaining pores
        int nC = 0;
        for (nI3 = 0; nI3 < nNum2; nI3++) {
            // Sizes are counted on the quarter-size grid. With m_nPrSize 5, a pore needs at least
            // 6 pixels there.
            if (PNum[nI3] <= m_nPrSize) {
                PNum[nI3] = 0;
            }
            if (PNum[nI3] > 0) {
                nC++;
            }
        }
        for (nI2 = 0; nI2 < nY; nI2++) {
            for (nIJD = 0; nIJD < nX; nIJD++) {
                int nL = nI2 * nX + nIJD;
                // Nearest-neighbour upscale: each half-size pixel reads the quarter-size cell at
                // (x/2, y/2).
                int nCur = pMaskR[nIJD / 2 + nI2 / 2 * nX2];
                if (nCur > 0) {
                    if (PNum[nCur] <= m_nPrSize) {
                        nCur = 0;
                    }
                }
                pMaskN[nL] = nCur;
            }
        }
        short pGray[] = null;
        // When bOut is set, pMImage must be non-null and its gray plane must use the nX by nY
        // layout of the half-size image.
        if (bOut) {
            pGray = pMImage.mpGray;
        }
        // Outline the pores in the output image and darken them in the gray image
        for (nI2 = 0; nI2 < nY; nI2++) {
            for (nIJD = 0; nIJD < nX; nIJD++) {
                int nL = nI2 * nX + nIJD;
                if (pMaskN[nL] != 0) {
                    boolean bEdge = false;
                    for (nI3 = -1; nI3 <= 1; nI3++) {
                        for (int nI7 = -1; nI7 <= 1; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY))) {
                                int nI6 = (nIJD + nI3) + (nI2 + nI7) * nX;
                                // A pixel is an outline pixel if any in-range 3x3 neighbour has
                                // another label, including 0.
                                if (pMaskN[nI6] != pMaskN[nL]) {
                                    mimage.mpRGB[nL] = Image.GetRGBValue(255, 30, 10);
                                    bEdge = true;
                                    break;
                                }
                            }
                        }
                        if (bEdge) {
                            break;
                        }
                    }
                    if (bOut) {
                        pGray[nL] = (short) (pGray[nL] - 10);
                    }
                }
            }
        }
        double nLTotalC = 0;
        for (nI3 = 0; nI3 < nNum2; nI3++) {
            // For example, with m_nPrWeight 10, surviving pores of 8 and 12 pixels give a total of
            // 20 and an average of 10. A weight of 20 would double both.
            nLTotalC = nLTotalC + (double) PNum[nI3] * m_nPrWeight / 10.0;
        }
        // m_SLevelPore must be assigned before this runs. With no surviving pore, nC is 0 and the
        // value is NaN.
        m_SLevelPore.SetCurrentValue((double) nLTotalC / nC);
        return mimage;
    }

	/* Utility for calculation of skin condition */

    /**
     * Finds pores at half and quarter resolution, stores the score in m_SLevelPore (which must be
     * non-null), and returns a half-size copy of the input with pore outlines drawn in.
     */
    private Image StartPore_PoreSize2(Image pImgInput, boolean bIsPorePart, Image pImgOut) {
        // Temporary half pore image
        int nChangeTo2HalfWidth = pImgInput.mWidth / 2;
        int nChangeTo2HalfHeight = pImgInput.mHeight / 2;
        // Memory allocation
        Image pImgHalfPore = new Image(nChangeTo2HalfWidth, nChangeTo2HalfHeight, false);
        reSize_ColorLinear(pImgInput, pImgHalfPore, nChangeTo2HalfWidth, nChangeTo2HalfHeight);
        // Processed pore image
        Image pImgPore = new Image();
        // Outlines are drawn into this copy, which is what the method returns.
        pImgPore.CopyFrom(pImgHalfPore);
        //---------------------------------------------------------------------------
        int nHalfSize = nChangeTo2HalfWidth * nChangeTo2HalfHeight;
        int[] pqnPore = new int[nHalfSize];

        //---------------------------------------------------------------------------
        // Contrast stretching
        //---------------------------------------------------------------------------
        int[] pRGB = pImgHalfPore.mpRGB;
        int Hth = this.m_nPrHTh;
        int Lth = this.m_nPrLTh;
        for (int y = 0; y < nChangeTo2HalfHeight; y++) {
            for (int x = 0; x < nChangeTo2HalfWidth; x++) {
                int n = y * nChangeTo2HalfWidth + x;
                // Low value stretching
                int nGray = (int) ((pRGB[n] >> 16 & 0xff) * 0.299 + (pRGB[n] >> 8 & 0xff) * 0.587
                        + (pRGB[n] & 0xff) * 0.114) + Hth;
                if (nGray > 255) {
                    nGray = 255;
                }
                // Middle value stretching
                int nStretch = nGray - Hth - Lth;
                if (nStretch < 0) {
                    nStretch = 0;
                }
                pqnPore[n] = nStretch + Lth;
            }
        }

        // Second halving, giving a quarter of the input size. For example, 640x480 becomes 320x240
        // and then 160x120. Odd sizes round down.
        int nPyramidWidth2 = nChangeTo2HalfWidth / 2;
        int nPyramidHeight2 = nChangeTo2HalfHeight / 2;
        int nPyramidSize = nPyramidWidth2 * nPyramidHeight2;

        int[] pnHalfPore = new int[nHalfSize];
        int[] pnPore = new int[nPyramidSize];
        int[] pnPreTmp = new int[nPyramidSize];
        int[] pnPorePixel = new int[nPyramidSize];

        // This keeps the stretched values, and the resize below reads this copy.
        System.arraycopy(pqnPore, 0, pnHalfPore, 0, nHalfSize);
        //---------------------------------------------------------------------------
        makePoreImage(pqnPore, 10, nChangeTo2HalfWidth, nChangeTo2HalfHeight, true);

        // Resize
        reSize_Linear(pnHalfPore, pnPreTmp, nPyramidWidth2, nPyramidHeight2);

        // Median filter
        doMedianFilter(pnPreTmp, pnPore, nPyramidWidth2, nPyramidHeight2);

        // Pore level
        makePoreImage(pnPore, 15, nPyramidWidth2, nPyramidHeight2, false);

        // Pore position
        System.arraycopy(pnPore, 0, pnPreTmp, 0, nPyramidSize);
        System.arraycopy(pnPore, 0, pnPorePixel, 0, nPyramidSize);
        //---------------------------------------------------------------------------
        // Region labels: -1 background, 0 not yet labelled
        int[] pnPreTmp2 = new int[nPyramidSize];
        // Neighbour offsets: first 4 are 4-connected, first 8 are 8-connected, all 20 reach distance 2
        int[] dx2 = {-1, 0, 1, 0, 1, 1, -1, -1, -2, 0, 2, 0, -2, -1, 2, 1, 2, 1, -2, -1};
        int[] dy2 = {0, -1, 0, 1, 1, -1, -1, 1, 0, -2, 0, 2, -1, -2, -1, -2, 1, 2, 1, 2};

        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPore[n] == 0) {
                    // Erode around background pixels
                    for (int i = 0; i < 8; i++) {
                        // Two erosions are built at once. pnPorePixel loses all 8 neighbours of
                        // each background pixel, while pnPreTmp loses only the 4 edge neighbours.
                        if (dx2[i] + x >= 0 && dx2[i] + x < nPyramidWidth2 && dy2[i] + y >= 0 && dy2[i] + y < nPyramidHeight2) {
                            int m = dx2[i] + x + (dy2[i] + y) * nPyramidWidth2;
                            pnPorePixel[m] = 0;
                            if (i < 4) {
                                pnPreTmp[m] = 0;
                            }
                        }
                    }
                    // pnPreTmp2 uses -1 for background and 0 for a pore pixel not yet labelled.
                    pnPreTmp2[n] = -1;
                } else {
                    pnPreTmp2[n] = 0;
                }
            }
        }

        int nStackSize = nPyramidSize / 2;
        int[] ppNextPorePixel = new int[nStackSize];
        int[] pNextPorePixel = new int[nStackSize];

        int nLabelCount = 1;
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                // Seeds come only from pixels that survived the 4-neighbour erosion. The fill then
                // spreads 8-connected through every pore pixel not yet labelled (pnPreTmp2 == 0),
                // so a region's extent is its full unfiltered shape.
                if (pnPreTmp[n] != 0 && pnPreTmp2[n] == 0) {
                    pnPreTmp2[n] = nLabelCount;
                    // Push position
                    ppNextPorePixel[0] = x;
                    pNextPorePixel[0] = y;
                    // Region with no eroded pore pixel in it
                    boolean bIsolated = pnPorePixel[n] == 0;
                    boolean bSearch = true;
                    int CurrentPorePixel = 0;
                    int NextPorePixel = 1;
                    while (bSearch) {
                        // Pop current position
                        int px = ppNextPorePixel[CurrentPorePixel];
                        int py = pNextPorePixel[CurrentPorePixel];
                        CurrentPorePixel++;
                        for (int i = 0; i < 8; i++) {
                            if (dx2[i] + px >= 0 && dx2[i] + px < nPyramidWidth2 && dy2[i] + py >= 0 && dy2[i] + py < nPyramidHeight2) {
                                int m = dx2[i] + px + (py + dy2[i]) * nPyramidWidth2;
                                if (pnPorePixel[m] != 0) {
                                    bIsolated = false;
                                }
                                // Push position
                                if (pnPreTmp2[m] == 0) {
                                    pnPreTmp2[m] = nLabelCount;
                                    ppNextPorePixel[NextPorePixel] = dx2[i] + px;
                                    pNextPorePixel[NextPorePixel] = dy2[i] + py;
                                    NextPorePixel++;
                                }
                            }
                        }
                        if (CurrentPorePixel == NextPorePixel) {
                            bSearch = false;
                        }
                    }

                    int nTopIndex = nPyramidWidth2;
                    int nLeftIndex = nTopIndex;
                    int nMaxLevel = 0;
                    int nRightIndex = 0;
                    int nBottomIndex = 0;
                    for (int i = 0; i < NextPorePixel; i++) {
                        int m = ppNextPorePixel[i] + pNextPorePixel[i] * nPyramidWidth2;
                        if (bIsolated) {
                            // Isolated regions are tagged with +500 and border regions with +1000.
                            // The pass at 195 erases every label above 500. For example, isolated
                            // label 3 becomes 503 and is removed, unless the small-and-strong rule
                            // below restores it to 3.
                            pnPreTmp2[m] += 500;
                        }
                        int nLevel = pnPore[m];
                        if (nLevel > nMaxLevel) {
                            nMaxLevel = nLevel;
                        }
                        if (ppNextPorePixel[i] < nLeftIndex) {
                            nLeftIndex = ppNextPorePixel[i];
                        }
                        if (ppNextPorePixel[i] > nRightIndex) {
                            nRightIndex = ppNextPorePixel[i];
                        }
                        if (pNextPorePixel[i] < nTopIndex) {
                            nTopIndex = pNextPorePixel[i];
                        }
                        if (pNextPorePixel[i] > nBottomIndex) {
                            nBottomIndex = pNextPorePixel[i];
                        }
                    }

                    // Keep small, strong isolated regions
                    if (bIsolated && nRightIndex - nLeftIndex < 5 && nBottomIndex - nTopIndex < 5 && nMaxLevel >= 130) {
                        for (int i = 0; i < NextPorePixel; i++) {
                            pnPreTmp2[ppNextPorePixel[i] + pNextPorePixel[i] * nPyramidWidth2] -= 500;
                        }
                    }
                    // Regions touching the image border
                    if (nLeftIndex <= 0 || nTopIndex <= 0 || nRightIndex >= nPyramidWidth2 - 1 || nBottomIndex >= nPyramidHeight2 - 1) {
                        for (int i = 0; i < NextPorePixel; i++) {
                            pnPreTmp2[ppNextPorePixel[i] + pNextPorePixel[i] * nPyramidWidth2] += 1000;
                        }
                    }
                    nLabelCount++;
                }
            }
        }

        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPreTmp2[n] > 500) {
                    pnPreTmp[n] = 0;
                    pnPreTmp2[n] = 0;
                } else if (pnPreTmp2[n] > 0) {
                    // This gives a nonzero marker in 200..249. Only its nonzero-ness is read by
                    // the cost map.
                    pnPreTmp[n] = pnPreTmp2[n] % 50 + 200;
                } else {
                    pnPreTmp[n] = 0;
                }
            }
        }

        //---------------------------------------------------------------------------
        int[] pnMaxHeight = new int[nLabelCount];
        int[] pnMaxDepth = new int[nLabelCount];
        for (int i = 0; i < nLabelCount; i++) {
            pnMaxHeight[i] = 0;
            pnMaxDepth[i] = 0;
        }
        // Find region of interesting
        float[] pfCostMap = new float[(nPyramidHeight2 + 2) * (nPyramidWidth2 + 2)];
        int[] pnPoreDepth = new int[nPyramidSize];
        Arrays.fill(pfCostMap, 0.0F);
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                if (pnPreTmp[y * nPyramidWidth2 + x] != 0)
                    pfCostMap[(x + 1) + (y + 1) * (nPyramidWidth2 + 2)] = 1000.0F;
                else
                    pfCostMap[(x + 1) + (y + 1) * (nPyramidWidth2 + 2)] = 0.0F;
            }
        }
        // Forward raster
        for (int y = 1; y <= nPyramidHeight2; y++)
            for (int x = 1; x <= nPyramidWidth2; x++) {
                // Two-pass chamfer distance with cost 1 for edge steps and 1.4 for diagonal steps.
                // Background cells and the zero padding are 0, so each pore pixel ends up holding
                // its distance to the nearest background or to the image edge. For example, a
                // pixel two steps right of background gets 2.0, and a diagonal neighbour of
                // background gets 1.4.
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + y * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + y * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + (y - 1) * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + (y + 1) * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + (y - 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + (y + 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + (y - 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + (y + 1) * (nPyramidWidth2 + 2)] + 1.4f);
            }
        // Backward raster
        for (int y = nPyramidHeight2; y > 0; y--) {
            for (int x = nPyramidWidth2; x > 0; x--) {
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + y * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + y * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + (y - 1) * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + (y + 1) * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + (y - 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + (y + 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + (y - 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + (y + 1) * (nPyramidWidth2 + 2)] + 1.4f);

                int n = (y - 1) * nPyramidWidth2 + x - 1;
                // Truncation means a distance of 1.4 is stored as depth 1. Only cells that started
                // at 1000 are above 0, so pnPreTmp2[n] is a kept label (1..500) here.
                pnPoreDepth[n] = (int) pfCostMap[x + y * (nPyramidWidth2 + 2)];
                if (pfCostMap[x + y * (nPyramidWidth2 + 2)] > 0.0F) {
                    int nLevel = pnPore[n];
                    if (nLevel > pnMaxHeight[pnPreTmp2[n]]) {
                        pnMaxHeight[pnPreTmp2[n]] = nLevel;
                    }
                    if (pnPoreDepth[n] > pnMaxDepth[pnPreTmp2[n]]) {
                        pnMaxDepth[pnPreTmp2[n]] = pnPoreDepth[n];
                    }
                }
                // Cleared so that the next pass can mark only peak and deepest pixels.
                pnPreTmp[n] = 0;
            }
        }
        //---------------------------------------------------------------------------
        int[] pnRegion = new int[nPyramidSize];
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                int nLevel = pnPore[n];
                if (pnPreTmp2[n] > 0) {
                    // Pore structure
                    if (nLevel >= pnMaxHeight[pnPreTmp2[n]]) {
                        pnPreTmp[n] = 100;
                    }
                    if (pnMaxDepth[pnPreTmp2[n]] >= 2 && pnPoreDepth[n] >= pnMaxDepth[pnPreTmp2[n]]) {
                        pnPreTmp[n] = 200;
                    }
                }
                // pnRegion and pnPore are reset here for reuse as the seed map and seed mask.
                pnRegion[n] = -1;
                pnPore[n] = 0;
            }
        }
        //---------------------------------------------------------------------------
        // Seed areas around pore centres
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPreTmp2[n] > 0 && pnPreTmp[n] != 0) {
                    // The seed square has side 2 * (maxDepth - 3) + 1, and never less than 1. For
                    // example, a depth of 5 gives a 5x5 seed. pnRegion uses 0 to mark seeds and -1
                    // for everything else.
                    int nRadius = pnMaxDepth[pnPreTmp2[n]] - 3;
                    if (nRadius < 0) {
                        nRadius = 0;
                    }
                    for (int i = -nRadius; i <= nRadius; i++) {
                        for (int j = -nRadius; j <= nRadius; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2 && y + j >= 0 && y + j < nPyramidHeight2) {
                                int m = (x + i) + (y + j) * nPyramidWidth2;
                                pnRegion[m] = 0;
                                pnPore[m] = 100;
                            }
                        }
                    }
                }
                // pnPorePixel is cleared for reuse as the region-owner map.
                pnPorePixel[n] = 0;
            }
        }
        //---------------------------------------------------------------------------
        // Region growing from the seeds
        boolean[] done = new boolean[nPyramidSize];
        // Region ids start at 1, and 0 means no region.
        int nRegionCount = 1;
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnRegion[n] == 0) {
                    int nLabel = pnPreTmp2[n];
                    pnRegion[n] = nRegionCount;
                    // Push position
                    ppNextPorePixel[0] = x;
                    pNextPorePixel[0] = y;
                    boolean bSearch = true;
                    int CurrentPorePixel = 0;
                    int NextPorePixel = 1;
                    while (bSearch) {
                        // Pop current position
                        int px = ppNextPorePixel[CurrentPorePixel];
                        int py = pNextPorePixel[CurrentPorePixel];
                        CurrentPorePixel++;
                        // All 20 offsets are used, so growth can step over a one-pixel gap. Growth
                        // stays within seed pixels that carry the same label, or label 0 or -1.
                        for (int i = 0; i < 20; i++) {
                            if (px + dx2[i] >= 0 && px + dx2[i] < nPyramidWidth2 && py + dy2[i] >= 0 && py + dy2[i] < nPyramidHeight2) {
                                n = px + dx2[i] + (py + dy2[i]) * nPyramidWidth2;
                                if (pnRegion[n] == 0 && (pnPreTmp2[n] == nLabel || pnPreTmp2[n] <= 0)) {
                                    // Push position
                                    pnRegion[n] = nRegionCount;
                                    ppNextPorePixel[NextPorePixel] = px + dx2[i];
                                    pNextPorePixel[NextPorePixel] = py + dy2[i];
                                    NextPorePixel++;
                                }
                            }
                        }
                        if (CurrentPorePixel == NextPorePixel) {
                            bSearch = false;
                        }
                    }
                    nRegionCount++;
                }
                done[n] = true;
            }
        }
        //---------------------------------------------------------------------------
        // Merge nearby regions unless the merged part grows too large
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnRegion[n] > 0) {
                    for (int i = -4; i <= 4; i++) {
                        for (int j = -4; j <= 4; j++) {
                            int nx = x + i;
                            if (nx >= 0 && nx < nPyramidWidth2) {
                                int ny = y + j;
                                if (ny >= 0 && ny < nPyramidHeight2) {
                                    int m = nx + ny * nPyramidWidth2;
                                    if (pnRegion[m] > 0 && pnRegion[n] != pnRegion[m]) {
                                        int nOldRegion = pnRegion[m];
                                        pnRegion[m] = pnRegion[n];
                                        // Push position
                                        ppNextPorePixel[0] = nx;
                                        pNextPorePixel[0] = ny;
                                        boolean bSearch = true;
                                        int CurrentPorePixel = 0;
                                        int NextPorePixel = 1;
                                        while (bSearch) {
                                            // Pop current position
                                            int px = ppNextPorePixel[CurrentPorePixel];
                                            int py = pNextPorePixel[CurrentPorePixel];
                                            CurrentPorePixel++;
                                            for (int k = 0; k < 8; k++) {
                                                if (px + dx2[k] >= 0 && px + dx2[k] < nPyramidWidth2 && py + dy2[k] >= 0
                                                        && py + dy2[k] < nPyramidHeight2) {
                                                    int q = px + dx2[k] + (py + dy2[k]) * nPyramidWidth2;
                                                    if (pnRegion[q] == nOldRegion) {
                                                        // Push position
                                                        pnRegion[q] = pnRegion[n];
                                                        ppNextPorePixel[NextPorePixel] = px + dx2[k];
                                                        pNextPorePixel[NextPorePixel] = py + dy2[k];
                                                        NextPorePixel++;
                                                    }
                                                }
                                            }
                                            if (CurrentPorePixel == NextPorePixel) {
                                                bSearch = false;
                                            }
                                        }
                                        // Undo the merge for large parts
                                        if (NextPorePixel > 60) {
                                            for (int k = 0; k < NextPorePixel; k++) {
                                                pnRegion[ppNextPorePixel[k] + pNextPorePixel[k] * nPyramidWidth2] = nOldRegion;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        //---------------------------------------------------------------------------
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnRegion[n] > 0) {
                    for (int i = -2; i <= 2; i++) {
                        for (int j = -2; j <= 2; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2) {
                                if (y + j >= 0 && y + j < nPyramidHeight2) {
                                    int m = (x + i) + (y + j) * nPyramidWidth2;
                                    // This skips pixels that were background in the level image.
                                    if (pnPreTmp2[m] >= 0) {
                                        int nOwner = pnPorePixel[m];
                                        if (nOwner == 0) {
                                            pnPorePixel[m] = pnRegion[n];
                                        }
                                        // Merged sub-regions
                                        else if (nOwner != pnRegion[n]) {
                                            done[m] = false;
                                            pnPorePixel[m] = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Region ids are folded into the range 100..199.
                    pnPore[n] = pnRegion[n] % 100 + 100;
                } else {
                    pnPore[n] = 0;
                }
            }
        }
        // Dilation reads the snapshot and writes to pnPorePixel, so one pass grows regions by at
        // most one pixel. Where several regions reach the same pixel, the last one in scan order
        // wins.
        System.arraycopy(pnPorePixel, 0, pnPreTmp, 0, nPyramidSize);
        //---------------------------------------------------------------------------
        // Edge linking
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPreTmp[n] != 0) {
                    for (int i = -1; i <= 1; i++) {
                        for (int j = -1; j <= 1; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2) {
                                if (y + j >= 0 && y + j < nPyramidHeight2) {
                                    int m = (x + i) + (y + j) * nPyramidWidth2;
                                    if (pnPreTmp[m] == 0) {
                                        pnPorePixel[m] = pnPreTmp[n];
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        System.arraycopy(pnPorePixel, 0, pnPreTmp, 0, nPyramidSize);
        //---------------------------------------------------------------------------
        // Remove non-connected regions
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                if (pnPorePixel[y * nPyramidWidth2 + x] == 0) {
                    for (int i = -1; i <= 1; i++) {
                        for (int j = -1; j <= 1; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2) {
                                if (y + j >= 0 && y + j < nPyramidHeight2) {
                                    int m = (x + i) + (y + j) * nPyramidWidth2;
                                    if (pnPorePixel[m] != 0) {
                                        pnPreTmp[m] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        //---------------------------------------------------------------------------
        // Remove weakly connected pixels
        int[] dx = {-1, -1, 0, 1, 1, 1, 0, -1};
        int[] dy = {0, -1, -1, -1, 0, 1, 1, 1};

        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPreTmp[n] != 0) {
                    int nNeighbors = 0;
                    int nSegments = 0;
                    int nPrevSet = 0;
                    int nFirstIndex = 100;
                    for (int i = 0; i < 8; i++) {
                        if (dx[i] + x >= 0 && dx[i] + x < nPyramidWidth2 && dy[i] + y >= 0 && dy[i] + y < nPyramidHeight2) {
                            int m = dx[i] + x + (y + dy[i]) * nPyramidWidth2;
                            if (pnPreTmp[m] != 0 && nPrevSet == 0) {
                                nSegments++;
                            }
                            if (pnPreTmp[m] != 0) {
                                if (nFirstIndex == 100) {
                                    nFirstIndex = i;
                                }
                                nNeighbors++;
                                // A neighbour with a different region id clears this pixel, which
                                // keeps a gap between touching regions.
                                if (pnPreTmp[n] != pnPreTmp[m]) {
                                    pnPreTmp[n] = 0;
                                }
                                // The last neighbour closes the ring with the first one
                                if (i == 7 && nFirstIndex == 0) {
                                    if (nNeighbors <= 2) {
                                        nSegments = 1;
                                    } else if (nNeighbors == 3 && nSegments <= 2) {
                                        nSegments--;
                                        if (pnPreTmp[dx[6] + x + (dy[6] + y) * nPyramidWidth2] == 0) {
                                            nFirstIndex = 7;
                                        } else {
                                            nFirstIndex = 6;
                                        }
                                    }
                                }
                                nPrevSet = 1;
                            } else {
                                nPrevSet = 0;
                            }
                        }
                    }
                    // A pixel is removed when it has at most two neighbours in a single run, or
                    // three in a single run that starts on a diagonal. pnPreTmp is changed in
                    // place, so later pixels in the scan already see these removals.
                    if (nNeighbors <= 2 && nSegments <= 1) {
                        pnPreTmp[n] = 0;
                    } else if (nNeighbors <= 3 && nSegments <= 1 && nFirstIndex % 2 == 1) {
                        pnPreTmp[n] = 0;
                    }
                }
            }
        }

        // Same test as the pass above, run again so that pixels exposed by the first pass are also
        // removed. The swapped if/else at 561 selects the same index as before.
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = x + y * nPyramidWidth2;
                if (pnPreTmp[n] != 0) {
                    int nSegments = 0;
                    int nNeighbors = 0;
                    int nFirstIndex = 100;
                    int nPrevSet = 0;
                    for (int i = 0; i < 8; i++) {
                        if (dx[i] + x >= 0 && dx[i] + x < nPyramidWidth2 && dy[i] + y >= 0 && dy[i] + y < nPyramidHeight2) {
                            int m = dx[i] + x + (y + dy[i]) * nPyramidWidth2;
                            if (pnPreTmp[m] != 0 && nPrevSet == 0) {
                                nSegments++;
                            }
                            if (pnPreTmp[m] != 0) {
                                if (nFirstIndex == 100) {
                                    nFirstIndex = i;
                                }
                                nNeighbors++;
                                if (pnPreTmp[n] != pnPreTmp[m]) {
                                    pnPreTmp[n] = 0;
                                }
                                if (i == 7 && nFirstIndex == 0) {
                                    if (nNeighbors <= 2) {
                                        nSegments = 1;
                                    } else if (nNeighbors == 3 && nSegments <= 2) {
                                        nSegments--;
                                        if (pnPreTmp[dx[6] + x + (dy[6] + y) * nPyramidWidth2] != 0) {
                                            nFirstIndex = 6;
                                        } else {
                                            nFirstIndex = 7;
                                        }
                                    }
                                }
                                nPrevSet = 1;
                            } else {
                                nPrevSet = 0;
                            }
                        }
                    }
                    if (nNeighbors <= 2 && nSegments <= 1) {
                        pnPreTmp[n] = 0;
                    } else if (nNeighbors <= 3 && nSegments <= 1 && nFirstIndex % 2 == 1) {
                        pnPreTmp[n] = 0;
                    }
                }
            }
        }
        System.arraycopy(pnPreTmp, 0, pnPorePixel, 0, nPyramidSize);
        //---------------------------------------------------------------------------
        // Remove non-connected regions
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                if (pnPreTmp[y * nPyramidWidth2 + x] == 0) {
                    for (int i = -1; i <= 1; i++) {
                        for (int j = -1; j <= 1; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2) {
                                if (y + j >= 0 && y + j < nPyramidHeight2) {
                                    int m = (x + i) + (y + j) * nPyramidWidth2;
                                    if (pnPreTmp[m] != 0) {
                                        pnPorePixel[m] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        System.arraycopy(pnPorePixel, 0, pnPreTmp, 0, nPyramidSize);
        //---------------------------------------------------------------------------
        // Edge linking
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPorePixel[n] != 0) {
                    for (int i = -1; i <= 1; i++) {
                        for (int j = -1; j <= 1; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2) {
                                if (y + j >= 0 && y + j < nPyramidHeight2) {
                                    int m = (x + i) + (y + j) * nPyramidWidth2;
                                    if (pnPorePixel[m] == 0) {
                                        pnPreTmp[m] = pnPorePixel[n];
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        //---------------------------------------------------------------------------
        // Pixel count of each region
        int[] pqnPore2 = new int[nRegionCount];
        for (int i = 0; i < nRegionCount; i++) {
            pqnPore2[i] = 0;
        }

        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int p = pnPreTmp[y * nPyramidWidth2 + x];
                if (p > 0) {
                    // Ids in pnPreTmp come from pnRegion and are below nRegionCount, so they index
                    // safely. Index 0 is never counted.
                    pqnPore2[p]++;
                }
            }
        }

        int nPoreCount = 0;
        for (int i = 0; i < nRegionCount; i++) {
            // Regions of m_nPrSize pixels or fewer (5 by default) are dropped. nPoreCount counts
            // those that remain.
            if (pqnPore2[i] <= m_nPrSize) {
                pqnPore2[i] = 0;
            }
            if (pqnPore2[i] > 0) {
                nPoreCount++;
            }
        }

        for (int y = 0; y < nChangeTo2HalfHeight; y++) {
            for (int x = 0; x < nChangeTo2HalfWidth; x++) {
                int n = y * nChangeTo2HalfWidth + x;
                // Nearest-neighbour upscale, in which each quarter-size pixel covers a 2x2 block
                // of the half-size image.
                int m = pnPreTmp[x / 2 + y / 2 * nPyramidWidth2];
                if (m > 0) {
                    if (pqnPore2[m] <= m_nPrSize) {
                        pnHalfPore[n] = 0;
                    } else {
                        pnHalfPore[n] = m;
                    }
                } else {
                    pnHalfPore[n] = m;
                }
            }
        }
        //---------------------------------------------------------------------------
        short[] pPorePixel = null;
        if (bIsPorePart) {
            pPorePixel = pImgOut.mpGray;
        }
        for (int y = 0; y < nChangeTo2HalfHeight; y++) {
            for (int x = 0; x < nChangeTo2HalfWidth; x++) {
                int n = y * nChangeTo2HalfWidth + x;
                // Pore pixel
                if (pnHalfPore[n] != 0) {
                    for (int i = -1; i <= 1; i++) {
                        for (int j = -1; j <= 1; j++) {
                            if (x + i >= 0 && x + i < nChangeTo2HalfWidth) {
                                if (y + j >= 0 && y + j < nChangeTo2HalfHeight
                                        && pnHalfPore[(x + i) + (y + j) * nChangeTo2HalfWidth] != pnHalfPore[n]) {
                                    // Pore edge
                                    pImgPore.mpRGB[n] = Image.GetRGBValue(255, 30, 10);
                                }
                            }
                        }
                    }
                    if (bIsPorePart) {
                        // Requires pImgOut.mpGray to hold at least nHalfSize values on the
                        // half-size stride. No clamp is applied.
                        pPorePixel[n] -= 10;
                    }
                }
            }
        }
        // The score is the mean pixel count of the surviving pores, scaled by m_nPrWeight / 10.
        // For example, with the default weight 10, pores of 8 and 12 pixels give 20 / 2 = 10.
        double fSkinValue = 0.0;
        for (int i = 0; i < nRegionCount; i++) {
            fSkinValue += (double) pqnPore2[i] * m_nPrWeight / 10.0;
        }
        m_SLevelPore.SetCurrentValue(fSkinValue / nPoreCount);
        //---------------------------------------------------------------------------
        return pImgPore;
    }
	
	/**
	 * Builds a pore overlay on a half-size copy of image and stores the share of pore pixels, in
	 * percent, in m_SLevelPore, which must be set before the call. When bIRView is true,
	 * refImage.mpGray must cover the half-size grid.
	 */
	private Image StartPore_New(Image image, boolean bIRView, Image refImage) {
		int nScale = 2;
		int nImageWidth = image.mWidth / nScale;
		int nImageHeight = image.mHeight / nScale;
		Image he = new Image(nImageWidth, nImageHeight, false);
		this.reSize_ColorLinear(image, he, nImageWidth, nImageHeight);

		Image originImg = new Image();
		originImg.CopyFrom(he);
		
		int nSize = nImageWidth * nImageHeight;
		int nValue = 20;
		int[] pPoreImage = new int[nSize];
		int[] p = he.mpRGB;
		for (int y = 0; y < nImageHeight; y++) {
			for (int x = 0; x < nImageWidth; x++) {
				int nIdx = x + y * nImageWidth;
				// Luma is clamped to 20..155: 10 gives 20, 80 stays 80, 200 gives 155.
				int colorValue = (int)((0.299 * ((p[nIdx]>>16) & 0x000000ff) + 0.587 * ((p[nIdx]>>8) & 0x000000ff) + 0.114 * (p[nIdx] & 0x000000ff)));
				colorValue += 100;
				if (colorValue > 255) colorValue = 255;										
				colorValue -= 100 + nValue;
				if (colorValue < 0) colorValue = 0;
				
				pPoreImage[nIdx] = colorValue + nValue;
			}
		}

		int nResizeWidth = nImageWidth / 2;
		int nResizeHeight = nImageHeight / 2;
		int[] backupImg = new int[nSize];
		int[] pore_map = new int[nResizeWidth * nResizeHeight];
		// makePoreImage overwrites its input, so the half-size map is built from this untouched
		// copy.
		System.arraycopy(pPoreImage, 0, backupImg, 0, nSize);
		int nSizeLimit = 10;
		makePoreImage(pPoreImage, nSizeLimit, nImageWidth, nImageHeight, true);
		this.reSize_Linear(backupImg, pore_map, nResizeWidth, nResizeHeight);
		makePoreImage(pore_map, nSizeLimit, nResizeWidth, nResizeHeight, false);
		this.postPore(pore_map, nResizeWidth, nResizeHeight);
		
		int[] pMouse_pore = new int[nSize];
		int[] pMouse_pore2 = new int[nSize];
		int x, y, i, j, pos1;

		Arrays.fill(pMouse_pore, 0);
		int posX, posY;
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				posX = x / nScale;
				posY = y / nScale;
				pos1 = posY * nResizeWidth + posX;
				// pore_map has one cell per 2x2 block of the half-size grid, and cells above 100
				// count as pore.
				if (pore_map[pos1] > 100) {
					pMouse_pore[x + y * nImageWidth] = 0xff;
					for (j = -2; j <= 2; j++) {
						for (i = -2; i <= 2; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							if (pPoreImage[pos] > 0)
								pMouse_pore[pos] = 0xff;
						}
					}
				}
			}
		}
		
		// Each block ends up holding the state of its last pixel written, the bottom-right one.
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore[pos1] > 0)
					pore_map[x / nScale + (y / nScale) * nResizeWidth] = 0xff;
				else
					pore_map[x / nScale + (y / nScale) * nResizeWidth] = 0x00;
			}
		}

		this.postPore(pore_map, nResizeWidth, nResizeHeight);

		Arrays.fill(pMouse_pore, 0);
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				posX = x / nScale;
				posY = y / nScale;
				pos1 = posY * nResizeWidth + posX;
				if (pore_map[pos1] > 100) {
					pMouse_pore[x + y * nImageWidth] = 0xff;
					for (j = -2; j <= 2; j++) {
						for (i = -2; i <= 2; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							if (pPoreImage[pos] > 0)
								pMouse_pore[pos] = 0xff;
						}
					}
				}
			}
		}

		Arrays.fill(pMouse_pore2, 0);
		// The count is taken before the smoothing passes below, so they do not change rPore.
		int nPoreCount = 0;
		/*Pore Count*/
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore[pos1] > 0) {
					nPoreCount++;
					for (j = -1; j <= 1; j++) {
						for (i = -1; i <= 1; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;
							pMouse_pore2[mx + my * nImageWidth] = 0xff;
						}
					}
				}
			}
		}
		
		// Every pass reads one buffer and writes the other, so a change never spreads further
		// within the same pass. The order is grow, shrink, shrink, grow.
		System.arraycopy(pMouse_pore2, 0, pMouse_pore, 0, nSize);

		// Any unmarked pixel clears its 3x3 neighbourhood.
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore2[pos1] == 0) {
					for (j = -1; j <= 1; j++) {
						for (i = -1; i <= 1; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							pMouse_pore[pos] = 0;
						}
					}
				}
			}
		}
		
		System.arraycopy(pMouse_pore, 0, pMouse_pore2, 0, nSize);

		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore[pos1] == 0) {
					for (j = -1; j <= 1; j++) {
						for (i = -1; i <= 1; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							pMouse_pore2[pos] = 0;
						}
					}
				}
			}
		}
		
		System.arraycopy(pMouse_pore2, 0, pMouse_pore, 0, nSize);

		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore2[pos1] > 0) {
					for (j = -1; j <= 1; j++) {
						for (i = -1; i <= 1; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							pMouse_pore[pos] = 0xff;
						}
					}
				}
			}
		}
		
		short[] pGray = null;
		// The gray plane is indexed with the half-size width.
		if (bIRView)
			pGray = refImage.mpGray;
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore[pos1] > 0) {
					for (j = -1; j <= 1; j++) {
						for (i = -1; i <= 1; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							if (pMouse_pore[pos] == 0) {
								// Only marked pixels with an unmarked neighbour are coloured,
								// which draws an outline rather than a filled area.
								originImg.mpRGB[y * nImageWidth + x] = Image.GetRGBValue(255, 30, 10);
							}
						}
					}

					if (bIRView)
						pGray[y * nImageWidth + x] = (short) (pGray[y * nImageWidth + x] - 10);
				}
			}
		}

		// For example, 768 counted pixels on a 320x240 grid give 1.0.
		double rPore = nPoreCount * 100.0 / (double) (nImageWidth * nImageHeight);
		this.m_SLevelPore.SetCurrentValue(rPore);

		return originImg;
	}

	/**
	 * Replaces each value with the average rise of the points on a ring of radius nSizeLimit over
	 * the centre, times 10. Results are capped at 255, and anything below nMinLimit becomes 0. rgb
	 * must hold nWidth*nHeight values.
	 */
	private void makePoreImage(int[] rgb, int nSizeLimit, int nWidth, int nHeight, boolean bIrView) {
		int nSize = nSizeLimit * 2 + 1;
		int nMax = nSize * nSize;
		int nCount;
		boolean[] pVisited = new boolean[nMax];
		boolean[] pRemain = new boolean[nMax];
		int[] pX = new int[nMax];
		int[] pY = new int[nMax];
		int nS;
		int x0, y0, x1, y1;
		
		// Marks the disc of radius nSizeLimit in a (2*nSizeLimit+1)-square grid centred on (0,0).
		x0 = y0 = nSizeLimit;
		x1 = y1 = -nSizeLimit;
		for (int y = y1; y <= y0; y++) {
			for (int x = x1; x <= x0; x++) {
				int nPos = (y + nSizeLimit) * nSize + x + nSizeLimit;
				if (Math.sqrt(x * x + y * y) <= nSizeLimit) {
					pRemain[nPos] = true;
				} else {
					pRemain[nPos] = false;
				}
				pVisited[nPos] = false;
			}
		}

		// The four axis extremes are added here because the loop below skips the outer rows and
		// columns. That skip keeps every 8-neighbour lookup inside the grid.
		pX[0] = x0;
		pY[0] = 0;
		pX[1] = x1;
		pY[1] = 0;
		pX[2] = 0;
		pY[2] = y0;
		pX[3] = 0;
		pY[3] = y1;
		nCount = 4;

		int nSubX, nSubY, k, nPos;
		int nArrayX[] = new int[] { -1, 0, 1, 0, 1, 1, -1, -1 };
		int nArrayY[] = new int[] { 0, -1, 0, 1, 1, -1, -1, 1 };
		boolean isExistValue;
		// collect the inner points of the disc that touch its outside
		for (int x = x1 + 1; x <= x0 - 1; x++) {
			for (int y = y1 + 1; y <= y0 - 1; y++) {
				if (y == 0 && x == 0)
					continue;

				nPos = (y + nSizeLimit) * nSize + x + nSizeLimit;
				if (pRemain[nPos]) {
					isExistValue = false;
					for (k = 0; k < 8; k++) {
						nSubX = x + nArrayX[k];
						nSubY = y + nArrayY[k];
						if (pRemain[(nSubY + nSizeLimit) * nSize + nSubX + nSizeLimit] == false) {
							isExistValue = true;
						}
					}

					if (isExistValue) {
						pX[nCount] = x;
						pY[nCount] = y;
						nCount++;
						pVisited[(y + nSizeLimit) * nSize + x + nSizeLimit] = true;
					}
				}

			}
		}

		int p, q;
		isExistValue = true;
		int[] pSortX = new int[nCount - 4];
		int[] pSortY = new int[nCount - 4];
		pVisited[nSizeLimit * nSize + (nSizeLimit - 1) + nSizeLimit] = false;
		pSortX[0] = nSizeLimit - 1;
		pSortY[0] = 0;
		nS = 1;
		// follow the outline point by point, starting at (nSizeLimit - 1, 0)
		while (isExistValue) {
			isExistValue = false;

			p = pSortX[nS - 1];
			q = pSortY[nS - 1];

			for (k = 0; k < 4; k++) {
				nSubX = nArrayX[k] + p;
				nSubY = nArrayY[k] + q;
				if (pVisited[(nSubY + nSizeLimit) * nSize + nSubX + nSizeLimit]) {
					isExistValue = true;
					pSortX[nS] = nSubX;
					pSortY[nS] = nSubY;
					pVisited[(nSubY + nSizeLimit) * nSize + nSubX + nSizeLimit] = false;
					nS++;
					break;
				}
			}
		}

		int[] pImage = new int[nWidth * nHeight];
		int x2, y2, nBright;
		// Reads come from this copy, so values already written to rgb never feed later pixels.
		System.arraycopy(rgb, 0, pImage, 0, rgb.length);
		int nMinLimit = 100;
		// ASN2 keeps weaker responses, at 75 instead of 100.
		if (mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
			nMinLimit = 75;
		}

		for (y0 = 0; y0 < nHeight; y0++) {
			for (x0 = 0; x0 < nWidth; x0++) {
				nPos = x0 + y0 * nWidth;
				nBright = pImage[nPos];

				int nN = 0;
				int nBrightSum = 0;
				for (k = 0; k < nCount; k++) {
					x2 = pX[k];
					y2 = pY[k];
					if (x0 + x2 < 0 || x0 + x2 >= nWidth)
						continue;
					if (y0 + y2 < 0 || y0 + y2 >= nHeight)
						continue;

					nN++;
					// Only ring points brighter than the centre add to the sum.
					int nSubBright = pImage[x2 + x0 + (y2 + y0) * nWidth] - nBright;
					if (nSubBright < 0)
						nSubBright = 0;
					nBrightSum += nSubBright;
				}

				int nDarkFactor = 0;
				// In IR view, dark pixels get extra weight: brightness 140 adds 20.
				if (bIrView && nBright <= 180) {
					nDarkFactor = (180 - nBright) / 2;
				}
				nPos = x0 + y0 * nWidth;
				// For example, a sum of 900 over 60 ring points gives 150.
				nBright = nBrightSum * 10 / nN + nDarkFactor;
				if (nBright > 255)
					nBright = 255;
				if (nBright < nMinLimit)
					nBright = 0;
				rgb[nPos] = nBright;
			}
		}
	}

	/***************************************************/
	/**	@Class : SkinAnalysis
	*/

    /**
     * Rewrites pPore in place: every input pixel above 0 ends with a code taken from its depth
     * inside the blob and from later region tests, while other pixels keep their value. pDist
     * holds the truncated depth, so 2.4 becomes 2.
     */
    private void postPore(int [] pPore, int nWidth, int nHeight){
        int nSize = nWidth*nHeight;
        int x, y, i, k, p;
        int [] pLabel = new int [nSize];
        int [] pLX = new int [nSize];
        int [] pLY = new int [nSize];
        int [] pRX = new int [nSize];
        int [] pRY = new int [nSize];
        int [] pScanF = new int [nSize];
        int [] mx = new int []{ -1, 0, 1, 0, 1, 1, -1, -1 };
        int [] my = new int []{ 0, -1, 0, 1, 1, -1,-1, 1 };
        int nLabelNo = 1;

        // Distance Transformation
        float [] pDTMap = new float [(nWidth+2)*(nHeight+2)];
        int [] pDist = new int [nSize];
        Arrays.fill(pDTMap, 0);
        for ( y=0; y<nHeight; y++  ) {
            for ( x=0; x<nWidth; x++  ) {
                if(pPore[x+y*nWidth]>0){        //porform distance transformation
                    // 1000 marks a depth not yet known. The two passes below replace it with a
                    // chamfer distance: 1.0 per straight step and 1.4 per diagonal step.
                    pDTMap[ (x+1)+(y+1)*(nWidth+2) ] = (1000.0f);
                } else pDTMap[ (x+1)+(y+1)*(nWidth+2) ] = 0;
            }
        }

        for ( y=1; y<=nHeight; y++  ) {
            for ( x=1; x<=nWidth; x++  ) {
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x-1)+y*(nWidth+2) ]+1.0f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x+1)+y*(nWidth+2) ]+1.0f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x)+(y-1)*(nWidth+2) ]+1.0f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x)+(y+1)*(nWidth+2) ]+1.0f);

                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x-1)+(y-1)*(nWidth+2) ]+1.4f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x-1)+(y+1)*(nWidth+2) ]+1.4f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x+1)+(y-1)*(nWidth+2) ]+1.4f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x+1)+(y+1)*(nWidth+2) ]+1.4f);
            }
        }

        // The backward pass brings in distances from below and from the right, which the forward
        // pass could not reach.
        for ( y=nHeight; y>0; y--  ) {
            for ( x=nWidth; x>0; x--  ) {
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x-1)+y*(nWidth+2) ]+1.0f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x+1)+y*(nWidth+2) ]+1.0f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x)+(y-1)*(nWidth+2) ]+1.0f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x)+(y+1)*(nWidth+2) ]+1.0f);

                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x-1)+(y-1)*(nWidth+2) ]+1.4f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x-1)+(y+1)*(nWidth+2) ]+1.4f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x+1)+(y-1)*(nWidth+2) ]+1.4f);
                pDTMap[ x+y*(nWidth+2) ] = (float)Math.min(pDTMap[ x+y*(nWidth+2)],pDTMap[ (x+1)+(y+1)*(nWidth+2) ]+1.4f);

                if(pDTMap[ x+y*(nWidth+2) ]>0){
                    // Depth up to 1.4 gives label 1 with code 30, depth up to 2.4 gives label 2
                    // with code 60, and anything deeper gives label 3 with code 90.
                    if(pDTMap[ x+y*(nWidth+2) ] <=1.4f){//radius 1 pore
                        pLabel[(x-1)+(y-1)*nWidth] = 1;
                        pPore[(x-1)+(y-1)*nWidth] = 30;
                    }else if(pDTMap[ x+y*(nWidth+2) ] <=2.4f){//radius 2 pore
                        pLabel[(x-1)+(y-1)*nWidth] = 2;
                        pPore[(x-1)+(y-1)*nWidth] = 60;
                    }else{//radius -3 pore
                        pLabel[(x-1)+(y-1)*nWidth] = 3;
                        pPore[(x-1)+(y-1)*nWidth] = 90;
                    }

                }else pLabel[(x-1)+(y-1)*nWidth] = 0;
                pDist[(x-1)+(y-1)*nWidth] = (int)pDTMap[ x+y*(nWidth+2) ];
            }
        }

        for ( y=0; y<nHeight; y++  ) {
            for ( x=0; x<nWidth; x++  ) {
                // Each 3x3 neighbour of a label-3 pixel that is still labelled gets +100 and label
                // 4. The check for a code below 100 stops a pixel from gaining 100 twice, so 90
                // becomes 190 and never 290.
                if(pLabel[x+y*nWidth] != 3) continue;
                for(i=-1;i<=1;i++){
                    for(k=-1;k<=1;k++){
                        if((x+i)<0 || (x+i)>=nWidth) continue;
                        if((y+k)<0 || (y+k)>=nHeight) continue;
                        p = (x+i)+(y+k)*nWidth;
                        if(pLabel[p] > 0 && pPore[p] < 100) {
                            pPore[p] += 100;
                            pLabel[p] = 4;
                        }
                    }
                }

            }
        }

        // Pore Labeling

        for ( y=0; y<nHeight; y++  ) {
            for ( x=0; x<nWidth; x++  ) {
                // 0 marks a seed not yet visited and -1 marks a pixel that is excluded. Only
                // labels 2 and above, that is 2, 3 and 4, take part.
                if(pLabel[y*nWidth+x]>=2) pScanF[x+y*nWidth]=0;
                else pScanF[x+y*nWidth]=-1;
            }
        }

        // Breadth-first fill using a circular queue, with pLX/pLY read at k and written at i. Each
        // pixel is queued at most once, so nSize slots are enough. pRX/pRY keep every member of
        // the region for the steps that follow.
        for ( y=0; y<nHeight; y++  ) {
            for ( x=0; x<nWidth; x++  ) {
                p = y*nWidth+x;
                if (pScanF[p] == 0) {
                    pScanF[p] = nLabelNo;
                    pLX[0] = x; pLY[0] = y;
                    pRX[0] = x; pRY[0] = y;

                    k = 0;
                    // The seed takes slot 0. On a one-pixel image the tail wraps to 0 at once, so
                    // k==i ends the loop after a single step.
                    i = (1==nSize) ? 0 : 1;
                    int nRight=1;
                    boolean bScanning = true;
                    boolean bIsNear = false;
                    while(bScanning){
                        int cx=pLX[k], cy=pLY[k];
                        k++; if(k==nSize) k=0;

                        for(int m =0;m<8;m++){

                            if(cx+mx[m]<0||cx+mx[m]>=nWidth||cy+my[m]<0||cy+my[m]>=nHeight )continue;
                            int nx = cx + mx[m], ny = cy + my[m];
                            int nPos = nx + ny * nWidth;
                            if (pScanF[nPos] == 0) {
                                pScanF[nPos] = nLabelNo;
                                pLX[i] = nx; pLY[i] = ny; i++;
                                pRX[nRight] = nx; pRY[nRight] = ny; nRight++;

                                // If label 4 appears within a 7x7 window of a pixel the fill
                                // reached, the whole region counts as near.
                                for (int m1 = -3; m1 <= 3; m1++) {
                                    for (int k1 = -3; k1 <= 3; k1++) {
                                        if ((nx + m1) < 0 || (nx + m1) >= nWidth) continue;
                                        if ((ny + k1) < 0 || (ny + k1) >= nHeight) continue;
                                        if (pLabel[nx + m1 + (ny + k1) * nWidth] == 4) {
                                            bIsNear = true;
                                        }
                                    }
                                }
                                if (i==nSize) i=0;
                            }
                        }
                        if(k==i) {bScanning = false;}
                    }
                    nLabelNo +=1;
                    // In a near region, members with labels 2 and 3 are reset to code 15 and label
                    // 0. Label-4 members keep their value.
                    if (bIsNear) {
                        for (i = 0; i < nRight; i++) {
                            int nx = pRX[i], ny = pRY[i];
                            if (pLabel[nx + ny * nWidth] >= 4) continue;
                            pPore[nx + ny * nWidth] = 15;
                            pLabel[nx + ny * nWidth] = 0;
                        }
                    }
                }
            }
        }

        for ( y=0; y<nHeight; y++  ) {
            for ( x=0; x<nWidth; x++  ) {
                // Each 5x5 neighbour of a remaining label-2 pixel that is still labelled gets +100
                // and label 4. This includes label-1 pixels.
                if(pLabel[x+y*nWidth] != 2) continue;
                for(i=-2;i<=2;i++){
                    for(k=-2;k<=2;k++){
                        if((x+i)<0 || (x+i)>=nWidth) continue;
                        if((y+k)<0 || (y+k)>=nHeight) continue;
                        p = (x+i)+(y+k)*nWidth;
                        if(pLabel[p] > 0 && pPore[p] < 100) {
                            pPore[p] += 100;
                            pLabel[p] = 4;
                        }
                    }
                }
            }
        }

        for ( y=0; y<nHeight; y++  ) {
            for ( x=0; x<nWidth; x++  ) {
                p = y*nWidth+x;
                if (pLabel[p] >= 4) pScanF[x+y*nWidth]=0;
                else pScanF[x+y*nWidth]=-1;
            }
        }

        // This fill is 4-connected. The first four mx/my entries are left, up, right and down.
        for (y = 0; y < nHeight; y++) {
            for (x = 0; x < nWidth; x++) {
                p = x + y * nWidth;
                if (pScanF[p] == 0) {
                    pScanF[p] = nLabelNo;
                    pLX[0] = x; pLY[0] = y;
                    pRX[0] = x; pRY[0] = y;

                    k = 0;
                    i = (1==nSize) ? 0 : 1;
                    int nRight=1;
                    boolean bScanning = true;

                    while(bScanning){
                        int cx=pLX[k], cy=pLY[k];
                        k++; if(k==nSize) k=0;

                        for(int m =0;m<4;m++){

                            if(mx[m]+cx<0||mx[m]+cx>=nWidth||my[m]+cy<0||my[m]+cy>=nHeight )continue;
                            int nx = cx + mx[m], ny = cy + my[m];
                            int nPos = nx + ny * nWidth;
                            if (pScanF[nPos] == 0) {
                                pScanF[nPos] = nLabelNo;
                                pLX[i] = nx; pLY[i] = ny; i++;
                                pRX[nRight] = nx; pRY[nRight] = ny; nRight++;

                                if (i==nSize) i=0;
                            }
                        }
                        if(k==i) {bScanning = false;}
                    }
                    nLabelNo +=1;
                    // A region of five pixels or fewer is always erased with code 80.
                    if (nRight > 5) {
                        int cx = 0;
                        int cy = 0;
                        int nMaxDist = 0;
                        float fMaxRadius = 0;
                        for (int m = 0; m < nRight; m++) {
                            cx += pRX[m];
                            cy += pRY[m];
                        }
                        // Integer division truncates the centroid toward zero.
                        cx = cx / nRight;
                        cy = cy / nRight;
                        for (int m = 0; m < nRight; m++) {
                            if (pDist[pRX[m] + pRY[m] * nWidth] > nMaxDist)
                                nMaxDist = pDist[pRX[m] + pRY[m] * nWidth];

                            float fRadius = (float)
                                    Math.sqrt((cx-pRX[m])*(cx-pRX[m])+(cy-pRY[m])*(cy-pRY[m]));
                            if (fRadius > fMaxRadius) fMaxRadius = fRadius;
                        }
                        // A region is erased when it reaches far from its centroid but has no deep
                        // pixel. For nRight = 25, sqrt is 5: it is erased when its farthest pixel
                        // lies more than 4.7 from the centroid and no pixel has depth 3 or more.
                        if (fMaxRadius+0.3f > Math.sqrt(nRight) &&
                                (((int) Math.sqrt(nRight)+1)/2 > nMaxDist)) {
                            for (int m = 0; m < nRight; m++) {
                                pPore[pRX[m] + pRY[m] * nWidth] = 80;
                                pLabel[pRX[m] + pRY[m] * nWidth] = 0;
                            }
                        }
                    } else{
                        for (int m = 0; m < nRight; m++) {
                            pPore[pRX[m] + pRY[m] * nWidth] = 80;
                            pLabel[pRX[m] + pRY[m] * nWidth] = 0;
                        }
                    }
                }
            }
        }

    }

    /**
     * Finds the 8-connected blobs of pData > 0 and counts how many of their pixels have pMask set.
     * The seed always counts, even when its mask is zero. When a blob's count is not above nSize,
     * its counted pixels are zeroed in pMask. With nSize 10, a count of 11 keeps the blob and a
     * count of 10 clears it. pData is only read.
     */
    private void  sizeFilter(int [] pData, int [] pMask,
                             int nSize, int nWidth, int nHeight)
    {
        int      nTotal = nWidth*nHeight;
        int [] pFlag = new int [ nTotal];
        int [] pLX = new int [ nTotal];
        int [] pLY = new int [ nTotal];
        int [] pRX = new int [ nTotal];
        int [] pRY = new int [ nTotal];

        int [] mx = new int []{ -1, 0, 1, 0, 1, 1, -1, -1 };
        int [] my = new int []{ 0, -1, 0, 1, 1, -1,-1, 1 };
        int q, p, k, i, x, y;
        int m;
        int nID = 1;
        // noise size filtering

        for(y=0;y<nHeight;y++){
            for(x=0;x<nWidth;x++){
                p = y*nWidth+x;
                if(pData[p]>0) pFlag[p]=0;
                else pFlag[p]=-1;
            }
        }

        for(y=0;y<nHeight;y++){
            for(x=0;x<nWidth;x++){
                p = x+y*nWidth;
                if(pFlag[p]==0){
                    pFlag[p]=nID;
                    pLX[ 0 ]=x; pLY[ 0 ]=y;
                    pRX[ 0 ]=x; pRY[ 0 ]=y;
                    k=0;
                    // The seed takes slot 0. On a one-pixel image the tail must wrap to 0 at once.
                    i = (1==nTotal) ? 0 : 1;    // QUEUE init.
                    int nRight=1;
                    boolean bDelete = true;
                    boolean bScanning= true;
                    while(bScanning) {
                        int cx = pLX[k], cy = pLY[k];
                        k++; if(k==nTotal) k=0;

                        for(m=0;m<8;m++){
                            if(cx+mx[m]<0||cx+mx[m]>=nWidth||cy+my[m]<0||cy+my[m]>=nHeight )continue;
                            q=cx+mx[m]+(cy+my[m])*nWidth;
                            if(pFlag[q]==0){
                                pFlag[q]=nID;
                                pLX[ i ]=cx+mx[m];
                                pLY[ i ]=cy+my[m];
                                ++i;
                                if(pMask[q]!=0){
                                    pRX [ nRight ]=mx[m]+cx;
                                    pRY [ nRight ]=my[m]+cy;
                                    ++ nRight;
                                }
                                if(nRight > nSize) bDelete =false;
                                if (i==nTotal) i=0;
                            }
                        }
                        if(k==i) bScanning=false;
                    }

                    nID+=1;
                    if(bDelete){
                        for(k=0;k<nRight; k++){
                            pMask[pRX[k]+pRY[k]*nWidth]=0;
                        }
                    }
                }
            }
        }
    }

    /**
     * 2x2 box average. pSrc must be 2*nWidth by 2*nHeight, and nWidth and nHeight give the output
     * size. The sum is truncated, so 1+2+2+2 gives 1.
     */
    private void reSize_Linear (int [] pSrc, int [] pDst, int nWidth, int nHeight){
        int x, y;
        int nSrcW = nWidth * 2;
        int nSum;

        for (y = 0; y < nHeight; y++) {
            for (x = 0; x < nWidth; x++) {
                nSum = pSrc[x * 2 + y*2*nSrcW] + pSrc[x * 2+1 + y*2*nSrcW] +
                        pSrc[x * 2 + (y*2+1)*nSrcW] + pSrc[x * 2+1 + (y*2+1)*nSrcW];
                pDst[x + y*nWidth] = nSum/4;
            }
        }
    }

    /**
     * Nearest-neighbour 2x enlargement of the gray buffer into gray RGB pixels. Rows of rBuff are
     * taken as nWidth/2 wide.
     */
    private void reSize_3D(Image rFrame, Image rBuff){
        int x, y;

        int nWidth = rFrame.mWidth;
        int nHeight = rFrame.mHeight;
        int nSrcW = nWidth/2;

        for (y = 0; y < nHeight; y++) {
            for (x = 0; x < nWidth; x++) {
                short nVal = rBuff.mpGray[x/2 + (y/2)*nSrcW];
                rFrame.mpRGB[x + y*nWidth] = Image.GetRGBValue(nVal,nVal,nVal);
            }
        }
    }

    private void reSize_3D_2(Image rFrame, Image rBuff){
        int x, y;

        int nWidth = rFrame.mWidth;
        int nHeight = rFrame.mHeight;
        int nSrcW = nWidth/2;

        for (y = 0; y < nHeight; y++) {
            for (x = 0; x < nWidth; x++) {
                rFrame.mpGray[x + y*nWidth] = rBuff.mpGray[x/2 + (y/2)*nSrcW];
            }
        }
    }

    /**
     * 2x2 average of rFrame's gray values into rBuff, which is half as wide and half as high.
     */
    private void reSize_3D_Reduce(Image rFrame, Image rBuff){
        int x, y;

        int nWidth = rFrame.mWidth;
        int nHeight = rFrame.mHeight;
        int nSrcW = nWidth/2;
        int nValue;
        for (y = 0; y < nHeight/2; y++) {
            for (x = 0; x < nWidth/2; x++) {
                nValue = rFrame.mpGray[x * 2 + y*2*nWidth] + rFrame.mpGray[x * 2+1 + y*2*nWidth] +
                        rFrame.mpGray[x * 2 + (y*2+1)*nWidth] + rFrame.mpGray[x * 2+1 + (y*2+1)*nWidth];
                nValue = nValue /4;
                rBuff.mpGray[x + y*nSrcW] = (short)nValue;
            }
        }
    }

    /**
     * Averages each 8-bit channel over a 2x2 block. The largest sum is 4*255 = 1020, which fits
     * easily. The top byte of the source pixels is never read.
     */
    private void reSize_ColorLinear (Image rSrc, Image rDst, int nWidth, int nHeight){
        int x, y;
        int nSrcW = nWidth *2;
        int nSumR, nSumG, nSumB;
        int [] pSrc = rSrc.mpRGB;
        int [] pDst = rDst.mpRGB;
        for (y = 0; y < nHeight; y++) {
            for (x = 0; x < nWidth; x++) {
                nSumR = (pSrc[x * 2 + y*2*nSrcW] >> 16 & 0xFF);
                nSumG = (pSrc[x * 2 + y*2*nSrcW] >> 8 & 0xFF);
                nSumB = (pSrc[x * 2 + y*2*nSrcW] & 0xFF);
                nSumR+= (pSrc[x * 2 +1+ y*2*nSrcW] >> 16 & 0xFF);
                nSumG+= (pSrc[x * 2 +1+ y*2*nSrcW] >> 8 & 0xFF);
                nSumB+= (pSrc[x * 2 +1+ y*2*nSrcW] & 0xFF);

                nSumR+= (pSrc[x * 2 + (y*2+1)*nSrcW] >> 16 & 0xFF);
                nSumG+= (pSrc[x * 2 + (y*2+1)*nSrcW] >> 8 & 0xFF);
                nSumB+= (pSrc[x * 2 + (y*2+1)*nSrcW] & 0xFF);
                nSumR+= (pSrc[x * 2+1 + (y*2+1)*nSrcW] >> 16 & 0xFF);
                nSumG+= (pSrc[x * 2+1 + (y*2+1)*nSrcW] >> 8 & 0xFF);
                nSumB+= (pSrc[x * 2+1 + (y*2+1)*nSrcW] & 0xFF);
                pDst[x + y*nWidth] = Image.GetRGBValue(nSumR/4, nSumG / 4, nSumB / 4);
            }
        }
    }


    /**
     * Builds 20 sample offsets: the four axis points at distance 3, plus the 16 points with
     * max(|x|,|y|) = 2. Those 16 all lie inside the radius-3 disc and each touches a point outside
     * it. Offset index k is (x+3)+(y+3)*7, so 24 is the centre.
     */
    private void makeCuticleImage(int [] pBuffer, int nWidth, int nHeight){
        boolean [] bCircle = new boolean [49];
        boolean [] bLine = new boolean [49];
        int [] mx = new int[49];
        int [] my = new int[49];
        int [] xx = new int []{-1, 0, 1, 0, 1, 1, -1, -1};
        int [] yy = new int []{0, -1, 0, 1, 1, -1, -1, 1};
        for( int x=-3; x<=3; x++) {
            for (int y = -3; y <= 3; y++) {
                int k = (x + 3) + (y + 3) * 7;
                if (Math.sqrt(x * x + y * y) <= 3)
                    bCircle[k] = true;
                else bCircle[k] = false;
                bLine[k] = false;
            }
        }
        int cnt = 0;
        mx[cnt] = 3; my[cnt] = 0; cnt++;
        mx[cnt] = -3; my[cnt] = 0; cnt++;
        mx[cnt] = 0; my[cnt] = 3; cnt++;
        mx[cnt] = 0; my[cnt] = -3; cnt++;
        for( int x=-2; x<=2; x++) {
            for (int y = -2; y <= 2; y++) {
                if (x==0 && y == 0 ) continue;
                int k = (x + 3) + (y + 3) * 7;
                if (!bCircle[k])  continue;
                boolean bPixel = false;
                for(int i = 0; i<8; i++)
                {
                    if(!bCircle[(x+xx[i]+3) + (y+yy[i]+3) * 7]) bPixel = true;
                }
                if(bPixel){
                    mx[cnt] = x; my[cnt] = y; bLine[k] = true; cnt++;

                }
            }
        }

        // Index 26 is offset (2,0), where the walk below starts, so it is cleared first.
        bLine[26] = false;

        // cnt is 20 here, so the walk has room for the 16 ring points.
        int [] pMx  = new int[cnt-4];
        int [] pMy  = new int[cnt-4];
        boolean bScan = true;
        int nMove = 0;
        pMx[nMove]=2;   pMy[nMove]=0; nMove++;
        int xPos = 2;
        int yPos = 0;
        while(bScan){
            boolean bScanning = false;
            for(int i = 0; i<4; i++)
            {
                if(bLine[(xPos+xx[i]+3) + (yPos+yy[i]+3) * 7])
                {
                    xPos+=xx[i];
                    yPos+=yy[i];
                    bLine[(xPos+3) + (yPos+3) * 7] = false;
                    pMx[nMove] = xPos; pMy[nMove] = yPos; nMove++;
                    bScanning = true;
                    break;
                }
            }
            if(!bScanning) bScan=false;
        }
        // The filter reads from this copy so that values already written do not feed into later
        // pixels. pBuffer must not be longer than nWidth*nHeight, or arraycopy throws.
        int [] pBuff = new int[ nWidth * nHeight];
        System.arraycopy(pBuffer, 0, pBuff, 0, pBuffer.length);
        for( int y=0; y<nHeight; y++) {
            for (int x = 0; x < nWidth; x++) {
                int nPos = x+y* nWidth;
                int nDiff = 0;
                int nVal = pBuff[nPos];
                int nSum = 0;
                int nCount = 0;
                int k = 0;
                for (k = 0; k < cnt; k++) {
                    if (x + mx[k] < 0 || x + mx[k] >= nWidth || y + my[k] < 0 || y + my[k] >= nHeight) continue;
                    nDiff = nVal - pBuff[x + mx[k] + (y + my[k]) * nWidth];
                    ++nCount;
                    // Differences below m_nCuticleTh1 count as 0, and this includes every negative
                    // one.
                    if (nDiff < m_nCuticleTh1) nDiff = 0;

                    // a zero neighbour contributes nothing
                    if(pBuff[x + mx[k] + (y + my[k]) * nWidth] == 0)  nDiff = 0;
                    nSum += nDiff;
                }
                // A pixel above 200 keeps its input value.
                if(nVal > 200) continue;
                // Zero-valued neighbours still count here. When no offset falls inside the image,
                // as on a 1x1 image, nCount is 0 and the division throws. For a centre of 100 with
                // all 20 neighbours at 80, the result is 400/20 = 20. With all neighbours at 95,
                // every difference of 5 is dropped and the result is 0.
                nVal = nSum/ nCount;
                if(nVal > 255) nVal = 255;
                if(nVal < m_nCuticleTh2) nVal = 0;
                pBuffer[nPos] = nVal;
            }
        }

    }


	/*
	 * Ring-stencil filters over grey-level images. Each method reads dstData as width*height row-major
	 * pixels and overwrites it in place.
	 */
	
	
	/**
	 * Marks pixels of value 60 or more whose average difference from a radius-15 ring exceeds 20
	 * as 255. Every other pixel keeps its input value.
	 */
	private void makeHbImage(int[] dstData, int width, int height) {
		int ex, ey;
		int nMask = 15;
		int nSize = nMask*2+1;
		double gdist;

		// Cell (ex, ey) is stored at (ey + nMask) + (ex + nMask) * nSize, so ey steps by 1 and ex
		// by nSize.
		boolean[] MASK = new boolean[nSize * nSize];
		boolean[] InMask = new boolean[nSize * nSize];

		// circular mask of radius nMask
		for (ey = -nMask; ey <= nMask; ey++)
			for (ex = -nMask; ex <= nMask; ex++) {
				gdist = Math.sqrt((double) (ex * ex + ey * ey));  // x*x + y*y
				if (gdist <= nMask)
					MASK[ey + nMask + (ex + nMask)*nSize] = true;
				else
					MASK[ey + nMask + (ex + nMask)*nSize] = false;

				InMask[ey + nMask + (ex + nMask)*nSize] = false;
			}

		int MaskLen = 0;
		int[] ChkA = new int[nSize * nSize];
		int[] ChkB = new int[nSize * nSize];
		int m;
		boolean bBorder;

		// Within the circle, the outermost grid rows and columns hold only these four points,
		// since any other cell there lies farther than nMask. The border scan below never reaches
		// them, so they are added first.
		ChkA[MaskLen] = nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = -nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = nMask;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = -nMask;

		MaskLen++;

		int m_nSearchCnt = 8;
		int[] m_nXdir = new int[m_nSearchCnt];
		int[] m_nYdir = new int[m_nSearchCnt];
		// Entries 0-3 are the four direct steps and 4-7 the diagonals. The trace uses only the
		// first four, so this order must be kept.
		m_nXdir[0] = -1;
		m_nXdir[1] = 0;
		m_nXdir[2] = 1;
		m_nXdir[3] = 0;
		m_nXdir[4] = 1;
		m_nXdir[5] = 1;
		m_nXdir[6] = -1;
		m_nXdir[7] = -1;
		m_nYdir[0] = 0;
		m_nYdir[1] = -1;
		m_nYdir[2] = 0;
		m_nYdir[3] = 1;
		m_nYdir[4] = 1;
		m_nYdir[5] = -1;
		m_nYdir[6] = -1;
		m_nYdir[7] = 1;

		// collect the inner border points of the mask (centre excluded)
		for (ey = -nMask + 1; ey <= nMask - 1; ey++)
			for (ex = -nMask + 1; ex <= nMask - 1; ex++) {
				if (ex == 0 && ey == 0) {
					continue;
				}
				// The scan stays one cell inside the grid, so the 8-neighbour lookups at m + dx +
				// dy * nSize never leave the array.
				m = (ey + nMask) + ((ex + nMask)) * nSize;
				if (MASK[m] == true) {
					bBorder = false;
					for (int i = 0; i < m_nSearchCnt; i++) {
						if ((MASK[m + (m_nXdir[i] +
								(m_nYdir[i] * nSize))] == false)) {
							bBorder = true;
						}
					}
					if (bBorder) {
						// ey becomes the X offset and ex the Y offset. The circle is symmetric, so
						// the ring is the same either way.
						ChkA[MaskLen] = ey;
						ChkB[MaskLen] = ex;
						InMask[m] = true;
						MaskLen++;
					}
				}
			}

		// Clears the start point (nMask-1, 0) so the trace cannot step back onto it.
		InMask[(nMask - 1) + nMask + nMask*nSize] = false;

		int StartX;
		int StartY;
		// Counts only the scanned border points, not the four extremes. Each step clears the point
		// it visits, so the trace writes at most this many.
		int MaskSize = MaskLen - 4 ;

		int[] MaskX = new int[MaskSize];
		int[] MaskY = new int[MaskSize];

		StartX = nMask - 1;
		StartY = 0;
		MaskX[0] = StartX;
		MaskY[0] = StartY;

		int CurX = StartX;
		int CurY = StartY;

		// trace the border into an ordered list, following the 4-connected neighbours
		boolean bNextMarkerFound = true;
		int MaskLength = 1;

		while (bNextMarkerFound)
			if (bNextMarkerFound) {
				// The walk stops when no direct neighbour is still an unvisited border point.
				for (m = 0; m < 4; m++) {
					if (InMask[CurX + m_nXdir[m] + (nMask) + ((CurY +
							m_nYdir[m] + (nMask)))*nSize] == true)
					{
						CurX += m_nXdir[m];
						CurY += m_nYdir[m];
						InMask[CurX + nMask + (CurY + nMask) * nSize] = false;
						MaskX[MaskLength] = CurX;
						MaskY[MaskLength] = CurY;
						MaskLength++;
						bNextMarkerFound = true;
						break;
					} else
						bNextMarkerFound = false;
				}
			}

		// Copy of the input image
		int[] tmpWorkBuff = new int[width*height];
		// A work copy is needed because dstData is also the output: pixels set earlier must not
		// feed later ring sums. dstData.length must equal width*height.
		System.arraycopy(dstData, 0, tmpWorkBuff, 0, dstData.length);


		// Extract stencil
		int val1, val2;
		int total, cnt;
		int Xwid, Yhei, X, Y;

		for (Yhei = 0; Yhei < height; Yhei++)
			for (Xwid = 0; Xwid < width; Xwid++) {
				val1 = tmpWorkBuff[Xwid + Yhei * width];

				// Pixels below 60 are left exactly as they were.
				if (val1 >= 60)
				{
					total = 0;
					cnt = 0;
					for (m = 0; m < MaskLen; m++) {
						X = ChkA[m] + Xwid;
						Y = ChkB[m] + Yhei;

						if (X >= 0 && X < width && Y >= 0 && Y < height) {
							val2 = tmpWorkBuff[X + Y*width];

							cnt++;
							// A zero-valued ring pixel still counts toward cnt but adds nothing.
							// Differences under 5, including negative ones, also add nothing.
							if (val2 != 0)
								val2 = val1 - val2;
							if (val2 < 5)
								val2 = 0;

							total = total + val2;
						}
					}

					// Only ring points inside the image are averaged, so edge pixels are not
					// diluted by missing samples. Example: 100 samples summing to 2500 give 25,
					// which passes the threshold.
					total = total/cnt;

						if(total > 255)
							total = 255;

					// Hb threshold
					if(total >20) {
							dstData[Xwid + Yhei * width] = 255;
					}
				}
			}
	}

	/**
	 * Writes every pixel as the clamped average difference from a radius-12 ring, zeroed below
	 * m_nKeratinTh2.
	 */
	private void makeKeratinImage(int[] dstData, int width, int height) {
		int ex, ey;
		int nMask = 12;
		int nSize = nMask*2+1;
		double gdist = 0.0;

		boolean[] MASK = new boolean[nSize * nSize];
		boolean[] InMask = new boolean[nSize * nSize];

		// circular mask of radius nMask
		for (ey = -nMask; ey <= nMask; ey++)
			for (ex = -nMask; ex <= nMask; ex++) {
				gdist = Math.sqrt((double) (ex * ex + ey * ey));
				if (gdist <= nMask)
					MASK[ey + nMask + (ex + nMask) * nSize] = true;
				else
					MASK[ey + nMask + (ex + nMask) * nSize] = false;
				InMask[ey + nMask + (ex + nMask) * nSize] = false;
			}

		int MaskLen = 0;
		int[] ChkA = new int[nSize * nSize];
		int[] ChkB = new int[nSize * nSize];

		int m;
		boolean bBorder;
		ChkA[MaskLen] = nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;
		ChkA[MaskLen] = -nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;
		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = nMask;

		MaskLen++;
		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = -nMask;

		MaskLen++;

		int m_nSearchCnt = 8;
		int[] m_nXdir = new int[m_nSearchCnt];
		int[] m_nYdir = new int[m_nSearchCnt];
		m_nXdir[0] = -1;
		m_nXdir[1] = 0;
		m_nXdir[2] = 1;
		m_nXdir[3] = 0;
		m_nXdir[4] = 1;
		m_nXdir[5] = 1;
		m_nXdir[6] = -1;
		m_nXdir[7] = -1;
		m_nYdir[0] = 0;
		m_nYdir[1] = -1;
		m_nYdir[2] = 0;
		m_nYdir[3] = 1;
		m_nYdir[4] = 1;
		m_nYdir[5] = -1;
		m_nYdir[6] = -1;
		m_nYdir[7] = 1;


		// collect the inner border points of the mask (centre excluded)
		for (ey = -nMask + 1; ey <= nMask - 1; ey++)
			for (ex = -nMask + 1; ex <= nMask - 1; ex++) {
				if (ex == 0 && ey == 0)
					continue;
				m = (ey + nMask) + ((ex + nMask)) * nSize;
				if (MASK[m] == true) {
					bBorder = false;
					for (int i = 0; i < m_nSearchCnt; i++)
						if ((MASK[m + (m_nXdir[i] + (m_nYdir[i] * nSize))] == false))
							bBorder = true;
					if (bBorder) {
						ChkA[MaskLen] = ey;
						ChkB[MaskLen] = ex;
						InMask[m] = true;
						MaskLen++;
					}
				}
			}

		InMask[(nMask - 1) + nMask + nMask * nSize] = false;

		int StartX;
		int StartY;
		int MaskSize = MaskLen - 4;
		int[] MaskX = new int[MaskSize];
		int[] MaskY = new int[MaskSize];
		StartX = nMask - 1;
		StartY = 0;
		MaskX[0] = StartX;
		MaskY[0] = StartY;

		// trace the border into an ordered list, following the 4-connected neighbours
		boolean bNextMarkerFound = true;
		int MaskLength = 1;
		int CurX = StartX;
		int CurY = StartY;

		while (bNextMarkerFound) {
			if (bNextMarkerFound) {
				for (m = 0; m < 4; m++) {
					if (InMask[CurX + m_nXdir[m] + (nMask) + ((CurY + m_nYdir[m] + (nMask))) * nSize] == true) {
						CurX += m_nXdir[m];
						CurY += m_nYdir[m];
						InMask[CurX + nMask + (CurY + nMask) * nSize] = false;
						MaskX[MaskLength] = CurX;
						MaskY[MaskLength] = CurY;
						MaskLength++;
						bNextMarkerFound = true;
						break;
					} else {
						bNextMarkerFound = false;
					}
				}
			}
		}

		// Input Image Data Extract
		int[] tmpWorkBuff = new int[width*height];
		System.arraycopy(dstData, 0, tmpWorkBuff, 0, dstData.length);


		// Extract stencil
		int val1, val2;
		int total, cnt;
		int Xwid, Yhei, X, Y;

		for (Yhei = 0; Yhei < height; Yhei++)
			for (Xwid = 0; Xwid < width; Xwid++) {
				val1 = tmpWorkBuff[Xwid + Yhei * width];
				total = 0;
				cnt = 0;
				for (m = 0; m < MaskLen; m++) {
					X = ChkA[m] + Xwid;
					Y = ChkB[m] + Yhei;

					if (X >= 0 && X < width && Y >= 0 && Y < height) {
						val2 = tmpWorkBuff[X + Y * width];
						cnt++;
						if (val2 != 0) val2 = val1 - val2;
						// Example with Th1 = 5: centre 80 and ring value 77 give 3, which is
						// dropped; ring value 70 gives 10, which is kept.
						if (val2 < m_nKeratinTh1) val2 = 0;

						total = total + val2;
					}
				}

				total = total / cnt;
				if (total > 255) total = 255;
				// Example with Th2 = 20: an average of 15 becomes 0, while 25 is written as 25.
				if (total < m_nKeratinTh2) total = 0;
				dstData[Xwid + Yhei * width] = total;
			}
	}

	/**
	 * Handles dark pixels (below 70) using the ring of radius nMask. nMask must be at least 2: for
	 * 1 the border list is empty and MaskX[0] is out of range.
	 */
	private void makeHairImage(int[] dstData, int width, int height, int nMask) {
		int nSize = nMask*2+1;
		double gdist = 0.0;

		boolean[] MASK = new boolean[nSize * nSize];
		boolean[] InMask = new boolean[nSize * nSize];

		// circular mask of radius nMask
		for (int ey = -nMask; ey <= nMask; ey++) {
			for (int ex = -nMask; ex <= nMask; ex++) {
				gdist = Math.sqrt((double) (ex * ex + ey * ey));
				if (gdist <= nMask) {
					MASK[(ey + nMask) + (ex + nMask) * nSize] = true;
				} else {
					MASK[(ey + nMask) + (ex + nMask) * nSize] = false;
				}

				InMask[(ey + nMask) + (ex + nMask) * nSize] = false;
			}
		}

		int m;
		//Area Mask
		int MaskLen = 0;
		int[] ChkA = new int[nSize * nSize];
		int[] ChkB = new int[nSize * nSize];

		boolean bBorder;
		ChkA[MaskLen] = nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;
		ChkA[MaskLen] = -nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;
		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = nMask;

		MaskLen++;
		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = -nMask;

		MaskLen++;

		 int m_nSearchCnt = 8;
		int[] m_nXdir = new int[m_nSearchCnt];
		int[] m_nYdir = new int[m_nSearchCnt];
		m_nXdir[0] = -1;
		m_nXdir[1] = 0;
		m_nXdir[2] = 1;
		m_nXdir[3] = 0;
		m_nXdir[4] = 1;
		m_nXdir[5] = 1;
		m_nXdir[6] = -1;
		m_nXdir[7] = -1;
		m_nYdir[0] = 0;
		m_nYdir[1] = -1;
		m_nYdir[2] = 0;
		m_nYdir[3] = 1;
		m_nYdir[4] = 1;
		m_nYdir[5] = -1;
		m_nYdir[6] = -1;
		m_nYdir[7] = 1;

		// collect the inner border points of the mask (centre excluded)
		for (int ey = -nMask + 1; ey <= nMask - 1; ey++) {
			for (int ex = -nMask + 1; ex <= nMask - 1; ex++) {
				if (ex == 0 && ey == 0) continue;
				m = (ey + nMask) + ((ex + nMask)) * nSize;
				if (MASK[m] == true) {
					bBorder = false;
					for (int i = 0; i < m_nSearchCnt; i++) {
						if ((MASK[m + (m_nXdir[i] + (m_nYdir[i] * nSize))] == false)) {
							bBorder = true;
						}
					}
					if (bBorder) {
						ChkA[MaskLen] = ey;
						ChkB[MaskLen] = ex;
						InMask[m] = true;
						MaskLen++;
					}
				}
			}
		}

		InMask[(nMask - 1) + nMask + nMask * nSize] = false;

		int StartX;
		int StartY;
		int MaskSize = MaskLen - 4;
		int[] MaskX = new int[MaskSize];
		int[] MaskY = new int[MaskSize];
		StartX = nMask - 1;
		StartY = 0;
		MaskX[0] = StartX;
		MaskY[0] = StartY;

		// trace the border into an ordered list, following the 4-connected neighbours
		int CurX = StartX;
		int CurY = StartY;
		boolean bNextMarkerFound = true;
		int MaskLength = 1;
		while (bNextMarkerFound) {
			if (bNextMarkerFound) {
				for (m = 0; m < 4; m++) {
					if (InMask[CurX + m_nXdir[m] + (nMask) + ((CurY + m_nYdir[m] + (nMask))) * nSize] == true) {
						CurX += m_nXdir[m];
						CurY += m_nYdir[m];
						InMask[CurX + nMask + (CurY + nMask) * nSize] = false;
						MaskX[MaskLength] = CurX;
						MaskY[MaskLength] = CurY;
						MaskLength++;
						bNextMarkerFound = true;
						break;
					} else {
						bNextMarkerFound = false;
					}
				}
			}
		}

	// Input Image Data Extract
	int[] tmpWorkBuff = new int[width*height];
	System.arraycopy(dstData, 0, tmpWorkBuff, 0, dstData.length);

	// Extract stencil
	int val1, val2;
	int total;
	int Xwid, Yhei, X, Y;
	int cnt;
	for (Yhei = 0; Yhei < height; Yhei++) {
		for (Xwid = 0; Xwid < width; Xwid++) {
			val1 = tmpWorkBuff[Xwid + Yhei * width];

			// Pixels of 70 or more are always written as 0.
			if (val1 < 70) { // hair threshold
				total = 0;
				cnt = 0;
				// Uses every second ring entry: extremes 0 and 2, then alternate border points in
				// scan order.
				for (m = 0; m < MaskLen; m += 2) {
					X = ChkA[m] + Xwid;
					Y = ChkB[m] + Yhei;

					if (X >= 0 && X < width && Y >= 0 && Y < height) {
						val2 = tmpWorkBuff[X + Y * width];
						// A positive value means the ring pixel is brighter than the centre. Only
						// non-negative differences are counted and averaged.
						val2 = val2 - val1;

						if (val2 >= 0) {
							cnt++;

							total += val2;
						}
					}
			}

				// cnt is 0 when no ring point lies in the image or none is at least as bright. The
				// pixel then gets total 0. Example: an average of 60 becomes 300, cut to 255.
				total = (cnt == 0) ? 0 : total / cnt;
				total = 5*total;

				if (total > 255) {
					dstData[Xwid + Yhei * width] = 255;
				} else {
					dstData[Xwid + Yhei * width] = total;
				}
			} else {
				dstData[Xwid + Yhei * width] = 0;
			}
		}
	}
}


	/**
	 * Radius-15 ring average like makeHbImage, but applied to every pixel and scaled by 5 into the
	 * 0-255 output.
	 */
	private void makeUVImage(int[] dstData, int width, int height) {
		int ex, ey;
		int nMask = 15;
		int nSize = nMask*2+1;
		double gdist;

		boolean[] MASK = new boolean[nSize * nSize];
		boolean[] InMask = new boolean[nSize * nSize];

		// circular mask of radius nMask
		for (ey = -nMask; ey <= nMask; ey++)
			for (ex = -nMask; ex <= nMask; ex++) {
				gdist = Math.sqrt((double) (ex * ex + ey * ey));
				if (gdist <= nMask)
					MASK[ey + nMask + (ex + nMask)*nSize] = true;
				else
					MASK[ey + nMask + (ex + nMask)*nSize] = false;
				InMask[ey + nMask + (ex + nMask)*nSize] = false;
			}

		int MaskLen = 0;
		int[] ChkA = new int[nSize * nSize];
		int[] ChkB = new int[nSize * nSize];
		int m;
		boolean bBorder;

		ChkA[MaskLen] = nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = -nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = nMask;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = -nMask;

		MaskLen++;

		 int m_nSearchCnt = 8;
		int[] m_nXdir = new int[m_nSearchCnt];
		int[] m_nYdir = new int[m_nSearchCnt];
		m_nXdir[0] = -1;
		m_nXdir[1] = 0;
		m_nXdir[2] = 1;
		m_nXdir[3] = 0;
		m_nXdir[4] = 1;
		m_nXdir[5] = 1;
		m_nXdir[6] = -1;
		m_nXdir[7] = -1;
		m_nYdir[0] = 0;
		m_nYdir[1] = -1;
		m_nYdir[2] = 0;
		m_nYdir[3] = 1;
		m_nYdir[4] = 1;
		m_nYdir[5] = -1;
		m_nYdir[6] = -1;
		m_nYdir[7] = 1;

		// collect the inner border points of the mask (centre excluded)
		for (ey = -nMask + 1; ey <= nMask - 1; ey++)
			for (ex = -nMask + 1; ex <= nMask - 1; ex++) {
				if (ex == 0 && ey == 0) {
					continue;
				}
				m = (ey + nMask) + ((ex + nMask)) * nSize;
				if (MASK[m] == true) {
					bBorder = false;
					for (int i = 0; i < m_nSearchCnt; i++) {
						if ((MASK[m + (m_nXdir[i] +
								(m_nYdir[i] * nSize))] == false)) {
							bBorder = true;
						}
					}
					if (bBorder) {
						ChkA[MaskLen] = ey;
						ChkB[MaskLen] = ex;
						InMask[m] = true;
						MaskLen++;
					}
				}
			}

		InMask[(nMask - 1) + nMask + nMask*nSize] = false;

		int StartX;
		int StartY;
		int MaskSize = MaskLen - 4 ;

		int[] MaskX = new int[MaskSize];
		int[] MaskY = new int[MaskSize];

		StartX = nMask - 1;
		StartY = 0;
		MaskX[0] = StartX;
		MaskY[0] = StartY;

		int CurX = StartX;
		int CurY = StartY;

		// trace the border into an ordered list, following the 4-connected neighbours
		boolean bNextMarkerFound = true;
		int MaskLength = 1;

		while (bNextMarkerFound)
			if (bNextMarkerFound) {
				for (m = 0; m < 4; m++) {
					if (InMask[CurX + m_nXdir[m] + (nMask) + ((CurY +
							m_nYdir[m] + (nMask)))*nSize] == true)
					{
						CurX += m_nXdir[m];
						CurY += m_nYdir[m];
						InMask[CurX + nMask + (CurY + nMask) * nSize] = false;
						MaskX[MaskLength] = CurX;
						MaskY[MaskLength] = CurY;
						MaskLength++;
						bNextMarkerFound = true;
						break;
					} else
						bNextMarkerFound = false;
				}
			}

		// Copy of the input image
		int[] tmpWorkBuff = new int[width*height];
		System.arraycopy(dstData, 0, tmpWorkBuff, 0, dstData.length);


		// Extract stencil
		int val1, val2;
		int total, cnt, total1, cnt1;
		int Xwid, Yhei, X, Y;

		for (Yhei = 0; Yhei < height; Yhei++)
			for (Xwid = 0; Xwid < width; Xwid++) {
				val1 = tmpWorkBuff[Xwid + Yhei * width];

				total = 0;
				cnt = 0;
				total1 = 0;
				cnt1 = 0;

				for (m = 0; m < MaskLen; m++) {
					X = ChkA[m] + Xwid;
					Y = ChkB[m] + Yhei;

					if (X >= 0 && X < width && Y >= 0 && Y < height) {
						val2 = tmpWorkBuff[X + Y*width];

						cnt++;
						if (val2 != 0)
							val2 = val1 - val2;
						if (val2 < 5) {
							val2 = 0;
						} else {
							cnt1++;
						}

						total = total + val2;
					}
				}

				// total1 is computed from the same sum, averaged over only the differences of 5 or
				// more.
				if (cnt1 != 0)
					total1 = total/cnt1;
				total = total/cnt;

				if (total > 255)
					total = 255;
				// The average is clamped to 255 before scaling, so the product is at most 1275.
				// Example: 40 becomes 200, and 60 becomes 300, which is written as 255.
				total = 5*total;			// UV Ratio

				if(total > 255) {
					dstData[Xwid + Yhei * width] = 255;
				} else {
					dstData[Xwid + Yhei * width] = total;
				}
			}
	}
	
	
	/**
	 * Same as makeUVImage, but with a caller-given radius and half the ring samples. nMask must be
	 * at least 2 for the border list to be non-empty.
	 */
	private void makeUVImage2(int[] dstData, int width, int height, int nMask) {
		int ex, ey;		
		int nSize = nMask*2+1;
		double gdist = 0.0;

		boolean[] MASK = new boolean[nSize * nSize];
		boolean[] InMask = new boolean[nSize * nSize];

		// circular mask of radius nMask
		for (ey = -nMask; ey <= nMask; ey++)
			for (ex = -nMask; ex <= nMask; ex++) {
				gdist = Math.sqrt((double) (ex * ex + ey * ey));  // x*x + y*y
				if (gdist <= nMask)
					MASK[ey + nMask + (ex + nMask)*nSize] = true;
				else
					MASK[ey + nMask + (ex + nMask)*nSize] = false;
				InMask[ey + nMask + (ex + nMask)*nSize] = false;
			}
		
		int MaskLen = 0;
		int[] ChkA = new int[nSize * nSize];
		int[] ChkB = new int[nSize * nSize];
		int m;
		boolean bBorder;

		ChkA[MaskLen] = nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = -nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = nMask;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = -nMask;

		MaskLen++;

		int m_nSearchCnt = 8;
		int[] m_nXdir = new int[m_nSearchCnt];
		int[] m_nYdir = new int[m_nSearchCnt];
		m_nXdir[0] = -1;
		m_nXdir[1] = 0;
		m_nXdir[2] = 1;
		m_nXdir[3] = 0;
		m_nXdir[4] = 1;
		m_nXdir[5] = 1;
		m_nXdir[6] = -1;
		m_nXdir[7] = -1;
		m_nYdir[0] = 0;
		m_nYdir[1] = -1;
		m_nYdir[2] = 0;
		m_nYdir[3] = 1;
		m_nYdir[4] = 1;
		m_nYdir[5] = -1;
		m_nYdir[6] = -1;
		m_nYdir[7] = 1;
		
		// collect the inner border points of the mask (centre excluded)
		for (ey = -nMask + 1; ey <= nMask - 1; ey++)
			for (ex = -nMask + 1; ex <= nMask - 1; ex++) {
				if (ex == 0 && ey == 0) {
					continue;
				}
				m = (ey + nMask) + ((ex + nMask)) * nSize;
				if (MASK[m] == true) {
					bBorder = false;
					for (int i = 0; i < m_nSearchCnt; i++) {
						if ((MASK[m + (m_nXdir[i] +
								(m_nYdir[i] * nSize))] == false)) {
							bBorder = true;
						}
					}
					if (bBorder) {
						ChkA[MaskLen] = ey;
						ChkB[MaskLen] = ex;
						InMask[m] = true;
						MaskLen++;
					}
				}
			}

		InMask[(nMask - 1) + nMask + nMask*nSize] = false;

		int StartX;
		int StartY;
		int MaskSize = MaskLen - 4 ;

		int[] MaskX = new int[MaskSize];
		int[] MaskY = new int[MaskSize];

		StartX = nMask - 1;
		StartY = 0;
		MaskX[0] = StartX;
		MaskY[0] = StartY;

		int CurX = StartX;
		int CurY = StartY;

		// trace the border into an ordered list, following the 4-connected neighbours
		boolean bNextMarkerFound = true;
		int MaskLength = 1;

		while (bNextMarkerFound)
			if (bNextMarkerFound) {
				for (m = 0; m < 4; m++) {
					if (InMask[CurX + m_nXdir[m] + (nMask) + ((CurY +
							m_nYdir[m] + (nMask)))*nSize] == true)
					{
						CurX += m_nXdir[m];
						CurY += m_nYdir[m];
						InMask[CurX + nMask + (CurY + nMask) * nSize] = false;
						MaskX[MaskLength] = CurX;
						MaskY[MaskLength] = CurY;
						MaskLength++;
						bNextMarkerFound = true;
						break;
					} else
						bNextMarkerFound = false;
				}
			}
		
		// Copy of the input image
		int[] tmpWorkBuff = new int[width*height];
		System.arraycopy(dstData, 0, tmpWorkBuff, 0, dstData.length);


		// Extract stencil
		int val1, val2;
		int total, cnt, total1, cnt1;
		int Xwid, Yhei, X, Y;

		for (Yhei = 0; Yhei < height; Yhei++)
			for (Xwid = 0; Xwid < width; Xwid++) {
				val1 = tmpWorkBuff[Xwid + Yhei * width];

				total = 0;
				cnt = 0;
				total1 = 0;
				cnt1 = 0;

				// Every second entry is sampled, so cnt is roughly half the ring length for
				// interior pixels.
				for (m = 0; m < MaskLen; m += 2) {
					X = ChkA[m] + Xwid;
					Y = ChkB[m] + Yhei;

					if (X >= 0 && X < width && Y >= 0 && Y < height) {
						val2 = tmpWorkBuff[X + Y*width];

						cnt++;
						if (val2 != 0)
							val2 = val1 - val2;
						if (val2 < 5) {
							val2 = 0;
						} else {
							cnt1++;
						}

						total = total + val2;
					}
				}

				if (cnt1 != 0)
					total1 = total/cnt1;
				total = total/cnt;

				if (total > 255)
					total = 255;
				total = 5*total;
				if(total > 255) {
					dstData[Xwid + Yhei * width] = 255;
				} else {
					dstData[Xwid + Yhei * width] = total;
				}
			}
	} 
	
	
	private void makeLineOrientationImage(int[] imgData, int w, int h) {
		int i, j, w_len;
		int[] dx = new int[] {-1, -1,  0,  1, 1, 1, 0, -1};
		int[] dy = new int[] { 0, -1, -1, -1, 0, 1, 1,  1};
		int[] label = new int[w*h];
		for (j=0; j<h; j++) for (i=0; i<w; i++) {
			int idx = i + j*w;
			// 255 marks line pixels to fill, 100 marks end points (-1), and all else is blocked
			// (-2). The image is then reset to 255, so only components given an angle get a
			// different value.
			if (imgData[idx] == 255) label[idx] = 0;
			else if (imgData[idx] == 100) label[idx] = -1;
			else label[idx] = -2;
			imgData[idx] = 255;
		}
		
		int idx = 1, x0, y0, k, r, c;
		int[] qx = new int[w*3], qy = new int[w*3];
		int qPos, qLen, ec;
		int[] ex = new int[2], ey = new int[2];
		boolean ip, flg, flag;
		double deg, gap = 0;

		for (j=0; j<h; j++) {
			for (i=0; i<w; i++) {
				if (label[i+j*w] == 0) {
					// Start filling
					label[i+j*w] = idx;
					qx[0] = i;
					qy[0] = j;
					ec = qPos = 0;
					qLen = 1;
					flg = true;
					while (flg) {
						// Next position to expand
						x0 = qx[qPos];
						y0 = qy[qPos];
						qPos++;
						flag = true;
						ip = false;
						// Expand to neighbours
						for (k=0; k<8 && flag; k++) {
							if ((x0+dx[k]<0)||(x0+dx[k]>=w)) continue;
							if ((y0+dy[k]<0)||(y0+dy[k]>=h)) continue;
							w_len = x0+dx[k]+(y0+dy[k])*w;
							// Check edge condition
							if (ip) {
								if ((gap==0)&&((k==4)||(k==7))) continue;
								if ((gap==1)&&((k==4)||(k==5))) continue;
								if ((gap==2)&&((k==5)||(k==6))) continue;
								if ((gap==3)&&((k==6)||(k==7))) continue;
							}
							if (label[w_len] == -1) {
								ex[ec] = dx[k]+x0;
								ey[ec] = dy[k]+y0;
								ec++;
								// The same end pixel seen twice in a row is counted once. A second
								// distinct end point stops the whole fill.
								if ((ec==2)&&(ex[0]==ex[1])&&(ey[0]==ey[1])) {
									ec--;
									ip = false;
								}
								else ip = true;
								// In most case, one line can only away from another line
								// at most on one pixel. If we meet 2 end point, it should stop search
								if ((ec==2)) {
									flag = false;
									flg = false;
									gap = k;
								}
								else gap = k;
							}
							else if (label[w_len] == 0) {
								label[w_len] = idx;
								qx[qLen] = x0+dx[k];
								qy[qLen++] = y0+dy[k];
							}
						}
						if (qPos == qLen) flg = false;
					}
					// With a single end point, the second end is the pixel of this component
					// farthest from it in city-block distance.
					if (ec == 1) {
						int mx = 0, my = 0, tm, tg = 0;
						// find all pixels, select one have longest distance
						// to end point
						for (k=0; k<qPos; k++) {
							tm = Math.abs(ex[0]-qx[k])+Math.abs(ey[0]-qy[k]);
							if (tg < tm) {
								tg = tm;
								mx = qx[k];
								my = qy[k];
							}
						}
						ex[1] = mx;
						ey[1] = my;
						ec++;
					}
					if (ec != 2) {
						idx++;
						continue;
					}
					if (ex[0] > ex[1])
						deg = Math.atan((double)(ey[0]-ey[1])/(ex[0]-ex[1]))*57.29579143313326;
					else if (ex[0] == ex[1]) deg = 90.0;
					else {
						deg = Math.atan((double)(ey[1]-ey[0])/(ex[1]-ex[0]))*57.29579143313326;
					}
					if (deg < 0) deg += 180.0;
					
					flg = true;
					// A short component (10 pixels or fewer) is only written when its first end
					// has exactly one labelled neighbour and its second end has at most one.
					if (qLen<=10) {
						r = ex[0];
						c = ey[0];
						ec = 0;
						for (k=0; k<8; k++) {
							if ((r+dx[k]>=0)&&(r+dx[k]<w)&&
								((c+dy[k]>=0)&&((c+dy[k])<h)) &&
								(label[r+dx[k] + (c+dy[k])*w] >= 0)) ec++;
						}
						if (ec == 1) {
							flg = true;
							r = ex[1];
							c = ey[1];
							ec = 0;
							for (k=0; k<8; k++) {
								if ((r+dx[k]>=0)&&(r+dx[k]<w)&&
									((c+dy[k]>=0)&&((c+dy[k])<h)) &&
									(label[(r+dx[k]) + (c+dy[k])*w] >= 0)) {
									ec++;
								}
							}
							if (ec > 1) flg = false;
						}
					}
					if (flg) {
						for (k=0; k<qLen; k++) {
							imgData[qx[k]+qy[k]*w] = (int)deg;
						}
						imgData[ex[0]+ey[0]*w] = (int)deg;
						imgData[ex[1]+ey[1]*w] = (int)deg;
					}
					idx++;
				}
			}
		}
		
	}

	private void makeSkeletonImage(int[] imgData, int w, int h) {
		int i, j, k;
		int[] dx = new int[] {-1, -1,  0,  1, 1, 1, 0, -1};
		int[] dy = new int[] { 0, -1, -1, -1, 0, 1, 1,  1};
		int[] label = new int[w*h];
		int[] maxDis = new int[w*h];
		// One-pixel border of zeros around the image. Foreground starts at 1000, and two raster
		// passes give the 4-neighbour distance to the nearest background, so a one-pixel-wide line
		// gets 1.
		int[] distance = new int[(w+2)*(h+2)];
		Arrays.fill(distance, 0);
		for (j=0; j<h; j++) for (i=0; i<w; i++) {
			if (imgData[i+j*w] > 0) {
				distance[(i+1)+(j+1)*(w+2)] = 1000;
				label[i+j*w] = 0;
			}
			else label[i+j*w] = -1;
		}
		int a, b, c, cf, ce, cc;
		int md = 0;

		for (j = 1; j<= h; j++) {
			for (i=1; i<=w; i++) {
				distance[i + j*(w+2)] = 
					Math.min(distance[i + j*(w+2)], distance[(i-1) + j*(w+2)]+1);
				distance[i + j*(w+2)] = 
					Math.min(distance[i + j*(w+2)], distance[(i+1) + j*(w+2)]+1);
				distance[i + j*(w+2)] = 
					Math.min(distance[i + j*(w+2)], distance[i + (j-1)*(w+2)]+1);
				distance[i + j*(w+2)] = 
					Math.min(distance[i + j*(w+2)], distance[i + (j+1)*(w+2)]+1);
			}
		}
		for (j = h; j>0; j--) {
			for (i=w; i>0; i--) {
				distance[i + j*(w+2)] = 
					Math.min(distance[i + j*(w+2)], distance[(i-1) + j*(w+2)]+1);
				distance[i + j*(w+2)] = 
					Math.min(distance[i + j*(w+2)], distance[(i+1) + j*(w+2)]+1);
				distance[i + j*(w+2)] = 
					Math.min(distance[i + j*(w+2)], distance[i + (j-1)*(w+2)]+1);
				distance[i + j*(w+2)] = 
					Math.min(distance[i + j*(w+2)], distance[i + (j+1)*(w+2)]+1);
				if (distance[i + j*(w+2)] > md) md = distance[i + j*(w+2)];
				maxDis[i-1 + (j-1)*w] = distance[i + j*(w+2)];
			}
		}
		int flag;
		// Pixels are peeled in layers of increasing distance, removing one only when its neighbour
		// pattern allows it.
		for (k=1; k<=md; k++) {
			for (j=0; j<h; j++) for (i=0; i<w; i++) {
				if ((maxDis[i+j*w] > 0)&&(maxDis[i+j*w] <= k)) {
					a = b = c = ce = cc = cf = 0;
					for (int t=0; t<8; t++) {
						if ((i+dx[t]<0)||(i+dx[t]>=w)) continue;
						if ((j+dy[t]<0)||(j+dy[t]>=h)) continue;
						if (maxDis[i+dx[t] + (j+dy[t])*w] > 0) {
							a ++;
							if (t == 0) ce = 1;
							if (t%2 == 0) cf = 1;
							if (cc == 0) cc = 1;
							if (cc == 2) c = 1;
						}
						else if (cf == 1) {
							cf = 0;
							continue;
						} else {
							if (cc == 1) cc = 2;
							if (c == 1) b = 1;
						}
					}
					if ((a>=3)&&(a<=7)&&(b==0)&&((c==0)||(ce==1))) {
						imgData[i+j*w] = 0;
						maxDis[i+j*w] = 0;
						label[i+j*w] = -1;
					}
				}
			}
		}
		// Circular queue: positions wrap at qx.length.
		int[] qx = new int[w*h/3], qy = new int[w*h/3];
		int idx = 1, qPos = 0, qLen;
		int tmp_idx;
		for (j=0; j<h; j++) for (i=0; i<w; i++) {
			if (label[i+j*w] == 0) {
				label[i+j*w] = idx;
				qPos = 0;
				qx[qPos] = i;
				qy[qPos] = j;
				tmp_idx = 1;
				qLen = (tmp_idx == qx.length)?(0):(1);
				flag = 1;
				qPos = 0;
				while (flag == 1) {
					int x0 = qx[qPos];
					int y0 = qy[qPos];
					qPos++;
					if (qPos == qx.length) qPos = 0;
					for (int t=0; t<8; t++) {
						if ((x0+dx[t]<0)||(x0+dx[t]>=w)) continue;
						if ((y0+dy[t]<0)||(y0+dy[t]>=h)) continue;
						int w_len = x0+dx[t]+(y0+dy[t])*w;
						if (label[w_len] == 0) {
							label[w_len] = idx;
							qx[qLen] = x0+dx[t];
							qy[qLen] = y0+dy[t];
							qLen++;
							tmp_idx++;
							if (qLen == qx.length) qLen = 0;
						}
					}
					if (qPos == qLen) flag = 0;
				}
				idx++;
				// Remove these small branch
				if (tmp_idx <= 5) {
					for (k=0; k<qLen; k++) {
						imgData[qx[k]+qy[k]*w] = 20;
					}
				}
			}
		}
		int n_cnt;
		for (j=0; j<h; j++) for (i=0; i<w; i++) {
			if ((label[i+j*w] <= 0)||(imgData[i+j*w] == 20)) continue;
			a = b = c = n_cnt = 0;
			for (k=0; k<8; k++) {
				if ((i+dx[k]<0)||((i+dx[k])>=w)) continue;
				if ((j+dy[k]<0)||((j+dy[k])>=h)) continue;
				if (label[(i+dx[k]) + (j+dy[k])*w] > 0) {
					a++;
					if (k == 0) b = 1;
					if (c == 0) {
						n_cnt ++;
						c = 1;
					}
					if ((k == 7)&&(b == 1)) n_cnt--;
				}
				else if (!(c == 0)) c = 0;
			}
			// 100 marks an end (one neighbour run, fewer than 3 neighbours) or a junction (3 or
			// more runs).
			if (((n_cnt==1)&&(a<3))||(n_cnt >= 3)) imgData[i+j*w] = 100;
		}
		for (j=0; j<h; j++) for (i=0; i<w; i++) {
			if (imgData[i+j*w] == 100) {
				a = 1;
				for (k=0; k<8; k++) {
					if ((i+dx[k]<0)||(i+dx[k]>=w)) continue;
					if ((j+dy[k]<0)||(j+dy[k]>=h)) continue;
					if (imgData[i+dx[k] + (j+dy[k])*w] == 255) a = 0;
				}
				// A marked pixel with no plain skeleton neighbour becomes 40.
				if (a == 1) imgData[i+j*w] = 40;
			}
		}
		int tmp = 0;
		for (j=0; j<h; j++) for (i=0; i<w; i++) {
			if (imgData[i+j*w] == 100) {
				a = 0;
				flag = 1;
				b = 0;
				for (k=0; k<8; k++) {
					if ((i+dx[k]<0)||(i+dx[k]>=w)) continue;
					if ((j+dy[k]<0)||((j+dy[k])>=h)) continue;
					if ((flag == 1)&&(imgData[(i+dx[k]) + (j+dy[k])*w] == 100)) {
						a++;
						b = 0;
						for (int t=0; t<8; t++) {
							if ((i+dx[k]+dx[t]<0)||(i+dx[k]+dx[t]>=w)) continue;
							if ((j+dy[k]+dy[t]<0)||(j+dy[k]+dy[t]>=h)) continue;
							if (imgData[(i+dx[t]+dx[k]) + (j+dy[k]+dy[t])*w] != 0) b++;
						}
						tmp = (j+dy[k])*w+(i+dx[k]);
						flag = 0;
					}
					else {
						if (imgData[(i+dx[k]) + (j+dy[k])*w] != 0) a++;
					}
				}
				// For two adjacent marked pixels, only one keeps the 100 mark.
				if ((a > 0)&&(b > 0)) {
					if (a >= b) imgData[tmp] = 40;
					else imgData[i+j*w] = 40;
				}
			}
		}
	}

	private void makePyrWrinkle(int[] ima, int[] Ima, int rad, int w, int h) {
		makeWrinkleImage(ima, rad, w, h, false, true, Ima);
	}

	private void makeWrinkle(int[] ima, int rad, int w, int h, boolean inv_flg) {
		makeWrinkleImage(ima, rad, w, h, inv_flg, false, null);
	}

	private void makeWrinkleImage(int[] ima, int rad, int w, int h, boolean inv_flg, 
												boolean Im_flg, int[] Ima) {
		boolean[] cflg = new boolean[(rad*2+1)*(rad*2+1)];
		boolean[] rflg = new boolean[(rad*2+1)*(rad*2+1)];
		int[] cpx = new int[(rad*2+1)*(rad*2+1)];
		int[] cpy = new int[(rad*2+1)*(rad*2+1)];
		int i, j, k, x, y, cp = 4;
		int R = rad*2+1;


		for (x=-rad; x<=rad; x++) for (y=-rad; y<=rad; y++) {
			if (Math.sqrt(x*x + y*y) <= rad) {
				cflg[(y + rad) + (x+rad)*R] = true;  // in
			}
			else cflg[(y+rad)+(x+rad)*R] = false;
			rflg[(y+rad) + (x+rad)*R] = false;
		}
		cpx[0] = rad; cpy[0] = 0;
		cpx[1] = -rad; cpy[1] = 0;
		cpx[2] = 0; cpy[2] = rad;
		cpx[3] = 0; cpy[3] = -rad;
		// neighbour offsets, the first four are 4-connected
		int[] dx = new int[] {-1,  0,  1, 0, 1,  1, -1, -1};
		int[] dy = new int[] { 0, -1,  0, 1, 1, -1, -1,  1};
		int flg = 1;
		// Ring points are disc pixels with at least one 8-neighbour outside the disc. Slots 0..3
		// already hold the four axis points at full radius, so cp starts at 4.
		for (x=-rad+1; x<=rad-1; x++) for (y=-rad+1; y<=rad-1; y++) {
			if ((x==0)&&(y==0)) continue;
			if (!cflg[(y+rad) + (x+rad)*R]) continue;
			flg = 0;
			for (i=0; i<8; i++) {
				if (!cflg[(y+dx[i]+rad) + (x+dy[i]+rad)*R]) {
					flg = 1;
					break;
				}
			}
			if (flg == 1) {
				cpx[cp] = y;
				cpy[cp] = x;
				rflg[(y+rad) + (x+rad)*R] = true;
				cp++;
			}
		}
		// Walk along the ring starting from (rad-1, 0)
		rflg[(rad-1+rad)+(0+rad)*R] = false;
		int[] bx = new int[cp-4];
		int[] by = new int[cp-4];
		int md = 1, cx, cy;
		cx = rad-1;
		cy = 0;
		bx[0] = cx;
		by[0] = cy;
		boolean redo = true;
		while (redo) {
			redo = false;
			for (i=0; i<4; i++) {
				if (rflg[(cx+dx[i]+rad) + (cy+dy[i]+rad)*R]) {
					cx += dx[i];
					cy += dy[i];
					rflg[(cx+rad) + (cy+rad)*R] = false;
					bx[md] = cx;
					by[md] = cy;
					md++;
					redo = true;
					break;
				}
			}
		}
		int[] ResIma = new int[w*h];
		// The filter reads from this copy while writing results back into ima, so pixels already
		// filtered never feed into their neighbours' sums.
		System.arraycopy(ima, 0, ResIma, 0, ima.length);
		if (Im_flg) Arrays.fill(Ima, 0);
		int k_x, k_y, res, sum = 0;
		for (j=0; j<h; j++) for (x=0; x<w; x++) {
			sum = 0;
			res = 0;
			int m1 = ResIma[x+j*w];
			for (k=0; k<cp; k++) {
				k_x = cpx[k] + x;
				k_y = cpy[k]+j;
				if ((k_x<0)||(k_x>=w)) continue;
				if ((k_y<0)||(k_y>=h)) continue;
				int m2 = ResIma[k_x+k_y*w];
				res++;
				m2 -= m1;
				if (m2<0) m2 = 0;
				sum += m2;
			}
			if (inv_flg) {
				m1 = m1>180?0:(180-m1)/2;
			} else m1 = 0;
			// Average positive rise over the in-bounds ring points, scaled by 10. For example, 8
			// points with rises summing to 40 give 40*10/8 = 50, and an inverted pixel of 100 adds
			// (180-100)/2 = 40, giving 90.
			sum = sum*10/res;
			sum += m1;
			sum = (sum>255)?255:sum;
			// Responses under 30 are zeroed after clamping to 255, so output is either 0 or in
			// 30..255.
			sum = (sum<30)?0:sum;
			ima[x+j*w] = sum;
			if ((!Im_flg)||(sum == 0)) continue;
			// Only in the Ima mode: each nonzero response sets its 3x3 block in Ima to 255.
			for (int xx=-1; xx<=1; xx++) {
				if ((x+xx<0)||(x+xx>=w)) continue;
				for (int yy=-1; yy<=1; yy++) {
					if ((j+yy<0)||(j+yy>=h)) continue;
					Ima[(x+xx)+(j+yy)*w] = 255;
				}
			}
		}
	}


	/**
	 * For each pixel below 120, scores the mean positive rise from the pixel to samples on a disc
	 * of radius rd (the four axis ends plus the disc border), times 10. It adds (180-v)/2 when
	 * bWPowder is set and clamps to 255. Pixels at 120 or above become 0.
	 */
	private void makeWrinkleImage3( int[] pResult, int rd, int nW, int nH, boolean bWPowder )
	{
	    int i, j, x = 0, y, dx, dy, s = rd*2 + 1, a = s*s;
	    boolean[] p = new boolean[a], vis = new boolean[a];
	    int[] dxx = new int[ a], dyy = new int[ a];
	    int[] tx, ty, p0;
	    int cnt = 0, m, n;
	    for (m = -rd; m <= rd; m++)
	        for (n = -rd; n <= rd; n++)
	        {
	            if ( Math.sqrt( m*m + n*n ) <= rd )
	                p[m+rd + s*(rd+n)] = true;
	            else
	                p[m+rd + s*(rd+n)] = false;

	            vis[m+rd + s*(rd+n)] = false;
	        }

	    dx = rd;
	    dy = 0;
	    dxx[ 0] = dx;
	    dyy[ 0] = dy;

	    dx = -rd;
	    dy = 0;
	    dxx[ 1] = dx;
	    dyy[ 1] = dy;

	    dx = 0;
	    dy = rd;
	    dxx[ 2] = dx;
	    dyy[ 2] = dy;

	    dx = 0;
	    dy =-rd;
	    dxx[ 3] = dx;
	    dyy[ 3] = dy;

	    // neighbour directions: first 4 are 4-connected, all 8 are 8-connected
	    int dx0[] = {-1,  0, 1, 0, 1,  1,-1,-1};
	    int dy0[] = { 0, -1, 0, 1, 1, -1,-1, 1};

	    // collect the border points of the disc
	    cnt = 4;
	    for (m = -rd+1; m < rd; m++)
	        for (n = -rd+1; n < rd; n++)
	        {
	            if (m==0 && n==0) continue;
	            // A disc point is on the border when one of its 8 neighbours lies outside the
	            // disc. m and n stop one short of rd so neighbour lookups stay inside the s x s
	            // grid.
	            if (p[n+rd + s*(m+rd)] == false) continue;
	            boolean b = false;
	            for (j=0;j<8;j++)
	                if (p[n+rd+dx0[j] + s*(rd+m+dy0[j])] == false)
	                { b = true; break; }
	            if (b == true)
	            {
	                dxx[ cnt] = n;
	                dyy[ cnt] = m;
	                cnt++;
	                vis[n+rd + s*(m+rd)] = true;
	            }
	        }
	    // The trace starts at (rd-1, 0), which is recorded directly, so its flag is cleared to
	    // keep the walk from taking it again.
	    vis[rd-1+rd+(rd+0)*s] = false;
	    int pcnt = cnt-4;
	    tx = new int[pcnt];
	    ty = new int[pcnt];
	    int st = 0;
	    dx = rd-1;
	    dy = 0;
	    tx[st] = dx; ty[st] = dy; st++;
	    // trace the border starting from (rd-1, 0)
	    boolean bChange = true;
	    while (bChange == true)
	    {
	        bChange = false;
	        for (i=0;i<4;i++)
	            if (vis[dx+dx0[i]+rd+ s*(dy+dy0[i]+rd)] == true)
	            {
	                dx += dx0[i];
	                dy += dy0[i];
	                vis[(dx+rd) + s*(dy+rd)] = false;

	                tx[st] = dx; ty[st] = dy; st++;
	                bChange = true;
	                break;
	            }
	    }



	    p0 = new int[ (nW*nH) ];
	    // Neighbours are read from this copy, so values already written to pResult do not feed
	    // later pixels. pResult must hold no more than nW*nH entries.
	    System.arraycopy(pResult, 0, p0, 0, pResult.length );
	    for (y=0;y<nH;y++)
	        for (x=0;x<nW;x++)
	        {
	            int nIndex = x + y*nW;
	            int sum = 0, nMax = p0[ nIndex];
	            if (nMax<120)
	            {
	                int cnt2 = 0;
	                for (i=0;i<cnt;i++)
	                {
	                    if (x+dxx[i] < 0 || x+dxx[i] >= nW) continue;
	                    if (y+ dyy[i] < 0 || y+ dyy[i] >= nH) continue;
	                    int nVal = p0[ (x+dxx[i]) + (y+ dyy[i])*nW];
	                    cnt2++;
	                    nVal = nVal-nMax;
	                    if (nVal<0) nVal = 0;
	                    sum+= nVal;
	                }
	                int m2 = 0;
	                if (bWPowder == true && nMax <=180)
	                    m2 = (180-nMax)/2;

	                sum = sum*10;
	                // Example: value 100 with bWPowder and a summed rise of 60 over 12 in-bounds
	                // samples gives 600/12 + 40 = 90.
	                m = sum/cnt2 + m2;

	                if (m>255) m = 255;
	                pResult[ nIndex] = m;
	            }
	            else pResult[ nIndex] = 0;
	        }
	}

	/**
	 * Computes a score from imgSrc into m_strWPowder and m_SLevelWPowder, so mimgpro and
	 * m_SLevelWPowder must be set first. imgSrc's RGB pixels are repainted in place, and the same
	 * object is returned.
	 */
	public Image StartWrinkle_ASN( Image imgSrc)
	{
		int nLength = imgSrc.mWidth*imgSrc.mHeight;
		m_Intensity = new int[nLength];

		Image imgWrinkle = new Image();

		imgWrinkle.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
		{
			mimgpro.RGBToGray(imgSrc, imgWrinkle);
		}

		Image imgSkinSwitch = new Image();
		imgSkinSwitch.CopyFrom(imgSrc);

		int nHistogram[];

		int nW = imgSrc.mWidth;
		int nH = imgSrc.mHeight;

		int i, j, k, m;
		
		int nMax, nCnt = 0;

		int nSea;

		int nEx, nEy;

	    int []pFlagImage = new int[nW*nH];
	    boolean []m_pGrayFlagImage = new boolean[nW*nH];

		int [] pSmoothImage = new int[nW*nH];
		int [] pCenterImage = new int[nW*nH];
		boolean bSet = true;

		int RGBData[] = imgSrc.mpRGB;
	    short []GrayData =  imgWrinkle.mpGray;

		//피부추출
		int r=0, g=0;

		//base
		int nBaseGray = 200;
		int nDiffGray = 10;

		for( i = 0; i < imgSrc.mArea; i++ )
		{
			r = (RGBData[i] >> 16) & 0xff; 
			g = (RGBData[i] >> 8) & 0xff;  

			// true marks a pixel as excluded: brighter than 200, or darker than 150 with red and
			// green within 10 of each other.
			if (GrayData[i] > nBaseGray || (GrayData[i] < 150 && Math.abs(r-g) < nDiffGray))
				m_pGrayFlagImage[i] = true;
			else
				m_pGrayFlagImage[i] = false;

		}	
		
		//mask 
		int nMaskSize = 5;
		// Windows are 11x11, centred every 10 pixels; pixels more than 25 from their window mean
		// are excluded. Rows and columns start at 5, so only the upper bounds need checking.
		for ( i = nMaskSize; i < nH; i += nMaskSize*2 )
		{
			for ( j = nMaskSize; j < nW; j += nMaskSize*2 )
			{
				nCnt = 0;
				nMax = 0;

				for ( k = -nMaskSize; k <= nMaskSize; k++)
				{
					for (m = -nMaskSize; m <= nMaskSize; m++)
					{
						if (j+k < nW && i+m < nH)
						{
							nMax = nMax + (int)GrayData[(j+k)+(i+m)*nW];		
							nCnt++;
						}
					}
				}

				nMax = nMax / nCnt;

				for (k = -nMaskSize; k <= nMaskSize; k++)
				{
					for (m = -nMaskSize; m <= nMaskSize; m++)
					{
						if ((j+k < nW && i+m < nH) && (Math.abs(nMax - (int)GrayData[(j+k)+(i+m)*nW]) > 25))
						{
							m_pGrayFlagImage[(j+k)+(i+m)*nW] = true;
						}
					}
				}
			}
		}

		//mask 

		//histogram
		nHistogram = new int[256];
		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				if (m_pGrayFlagImage[i*nW+j] == false)
					nHistogram[ GrayData[i*nW+j]]++;
			}
		}
		//histogram		

		nMax = 0; nCnt = 0;
		for (i = 0; i < 256; i++)
		{
			if ( nHistogram[i] > nCnt )
			{
				nCnt = nHistogram[i];
				nMax = i;
			}
		}

		// Everything brighter than the histogram mode minus 15 is excluded; a mode of 140 keeps
		// only pixels at 125 or darker.
		nMax = nMax - 15;
		
		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				if (GrayData[i*nW+j] > nMax)
				{
					m_pGrayFlagImage[i*nW+j] = true;
				}
			}			
		}

		// Clamps every grey value to 100..195 in place: +60, capping at 255 and -60 caps at 195,
		// then -100, flooring at 0 and +100 floors at 100. This writes into imgWrinkle before the
		// median filter reads it.
		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				GrayData[i*nW+j] += 60;

				if( GrayData[i*nW+j] > 255 )
					GrayData[i*nW+j] = 255;

				GrayData[i*nW+j] -= 60;

				GrayData[i*nW+j] -= 100;

				if( GrayData[i*nW+j] < 0 )
					GrayData[i*nW+j] = 0;

				GrayData[i*nW+j] += 100;
			}
		}

		Image imgTemp = new Image( );
		imgTemp.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
		mimgpro.Median(imgWrinkle, imgTemp, 3, 3);

		//blur

	    int [][] nBlurFilter = new int[5][5];
		short[] TempData = imgTemp.mpGray;

		nBlurFilter[0][0] = 2;	   nBlurFilter[1][0] = 7; nBlurFilter[2][0] = 12; nBlurFilter[3][0] = 7;    nBlurFilter[4][0] = 2;
		nBlurFilter[0][1] = 7;     nBlurFilter[1][1] = 31; nBlurFilter[2][1] = 52; nBlurFilter[3][1] = 31;  nBlurFilter[4][1] =  7;
		nBlurFilter[0][2] = 12;	   nBlurFilter[1][2] = 52; nBlurFilter[2][2] = 127; nBlurFilter[3][2] = 52; nBlurFilter[4][2] = 12;
		nBlurFilter[0][3] = 7; 	   nBlurFilter[1][3] = 31; nBlurFilter[2][3] = 52; nBlurFilter[3][3] = 31;  nBlurFilter[4][3] = 7;
		nBlurFilter[0][4] = 2;     nBlurFilter[1][4] = 7;  nBlurFilter[2][4] = 12; nBlurFilter[3][4] = 7;    nBlurFilter[4][4] = 2;

		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				nEx = nEy = 0;
				nCnt = 0;

				for (k = -2; k <= 2; k++)
				{
					for(m = -2; m <= 2; m++)
					{
						if( (j+k >= 0) && (i+m >= 0) && ((j+k) < nW) && ((i+m) < nH ))
						{
						   nCnt = TempData[(j+k) + (i+m)*nW];

				           // A negative sample is read as its value plus 256.
				           if ( nCnt < 0 ) nCnt = nCnt + 256;

						   nEx = nEx + nCnt * nBlurFilter[k+2][m+2];
						   nEy = nEy + nBlurFilter[k+2][m+2];
						}
					}
				}

				// Dividing by the sum of in-bounds weights keeps border pixels at full brightness;
				// the full kernel sums to 571.
				pSmoothImage[i*nW+j] = nEx/nEy;
			}
		}

		//blur

		//sobel
	    int sobel1[][] = new int[3][3];
		int sobel2[][] = new int[3][3];

		sobel1[0][0] = -1;    sobel1[1][0] =  0;   sobel1[2][0] = 1;
		sobel1[0][1] = -2;    sobel1[1][1] =  0;   sobel1[2][1] = 2;
		sobel1[0][2] = -1;    sobel1[1][2] =  0;   sobel1[2][2] = 1;
		sobel2[0][0] = -1;    sobel2[1][0] = -2;   sobel2[2][0] = -1;
		sobel2[0][1] =  0;    sobel2[1][1] =  0;   sobel2[2][1] =  0;
		sobel2[0][2] =  1;    sobel2[1][2] =  2;   sobel2[2][2] =  1;

		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				nEx = 0; nEy = 0;

				if (m_pGrayFlagImage[i*nW + j] == false)
					nCnt = 1;
				else
					nCnt = 0;

				for (k = -1; k <= 1; k++)
				{
					for (m = -1; m <= 1; m++)
					{
						if ((j + k >= 0) && (i + m >= 0) && ((j + k) < nW) && ((i + m) < nH))
						{
							nEx = nEx + pSmoothImage[(j + k) + (i + m) * nW] * sobel1[k + 1][m + 1];
							nEy = nEy + pSmoothImage[(j + k) + (i + m) * nW] * sobel2[k + 1][m + 1];

							if (m_pGrayFlagImage[(j + k) + (i + m) * nW] == true)
								nCnt = 0;
						}
					}
				}

				nEx = (int)Math.sqrt(nEx * nEx + nEy * nEy);

				if (nEx > 255)
					nEx = 255;

				pFlagImage[i * nW + j] = nEx;

				pCenterImage[i * nW + j] = 0;

				// A pixel becomes a centre only when it and every in-bounds neighbour are unmasked
				// and the gradient exceeds 20. It is also painted into imgSrc, which is changed in
				// place.
				if (m_pGrayFlagImage[i * nW + j] == false)
				{
					if (nCnt == 0)
						nEx = 0;

					if (nEx > 20)
					{
						RGBData[i * nW + j] = 0xf0505050;
						pCenterImage[i * nW + j] = 1;
					}
				}
			}
		}
		
		// 임계값 Temp
		boolean bCheck = true;
		// Each pass overwrites pSmoothImage and pFlagImage with its binary result, so a later pass
		// tests the previous pass's output rather than the blurred grey. The loop stops after the
		// first pass that finds any candidate.
		for (nSea = 120; nSea <= 130 && bCheck; nSea = nSea + 5)
		{
			for (i = 0; i < nH; i++)
			{
				for (j = 0; j < nW; j++)
				{
					if ( (pFlagImage[j + i * nW] < 20 && pSmoothImage[j + i * nW] < nSea))
					{
						pSmoothImage[j + i * nW] = 255;
						bCheck = false; // 주름이 있다면
					}
					else
						pSmoothImage[j + i * nW] = 0;
				
					pFlagImage[j + i * nW] = pSmoothImage[j + i * nW]; 
				}
			}

			if (bCheck)
				continue;

			// 주름이 있다면
			for (i = 0; i < nH; i++)
			{
				for (j = 0; j < nW; j++)
				{
					// Clears the 5x5 neighbourhood of every non-candidate, so only candidates
					// whose whole 5x5 window is candidate survive.
					if ((pFlagImage[j + i * nW] == 0))
					{
						for (k = -2; k <= 2; k++)
						{
							for (m = -2; m <= 2; m++)
							{
								if( (j+k >= 0) && (i+m >= 0) && ((j+k) < nW) && ((i+m) < nH ))
									pSmoothImage[(j+k) + (i+m)*nW] = 0;
							}
						}
					}
				}
			}

			boolean bEmpty = true;

			for (i = 0; i < nH; i++)
			{
				for (j = 0; j < nW; j++)
				{
					if (pSmoothImage[j + i * nW] > 0)
						bEmpty = false;

					// Re-encodes for labelling: surviving pixels become 0 (unlabelled) and the
					// rest -1 (background). The exclusion mask is reset so the labelling below
					// rebuilds it.
					if (pSmoothImage[j + i * nW] == 0)
						pSmoothImage[j + i * nW] = -1;
					else
						pSmoothImage[j + i * nW] = 0;

					m_pGrayFlagImage[j + i * nW] = false;
				}
			}

			if (!bEmpty)
				continue;

			// If erosion left nothing, the un-eroded candidates from pFlagImage are labelled
			// instead.
			for (i = 0; i < nH; i++)
			{
				for (j = 0; j < nW; j++)
				{
					pSmoothImage[j + i * nW] = pFlagImage[j + i * nW];

				
					if (pSmoothImage[j + i * nW] == 0)
						pSmoothImage[j + i * nW] = -1;
					else
						pSmoothImage[j + i * nW] = 0;
				}
			}
		}

		int dx0[] = {-1,  0, 1, 0, 1,  1,-1,-1};
		int dy0[] = { 0, -1, 0, 1, 1, -1,-1, 1};
		int nDXCount = 4;

		int n_st = 0;
		int [] dx = new int[100000];
		int [] dy = new int[100000];

		if (bCheck == false)
		{
			//labeling
			nSea = 1;
			int n_ed = 0;
			int x = 0;
			int y = 0;
			int nMinX=0, nMaxX=0, nMinY=0, nMaxY = 0;
			for (i = 0; i < nH; i++)
			{
				for (j = 0; j < nW; j++)
				{
					if (pSmoothImage[j + i * nW] == 0)
					{
						pSmoothImage[j + i * nW] = nSea;
						n_st = 0;
						n_ed = 1;
						nCnt = 1;
						dx[n_st] = j;
						dy[n_st] = i;
						bSet = true;
						nMinX = nMaxX = j;
						nMinY = nMaxY = i;

						while (bSet == true)
						{
							x = dx[n_st];
							y = dy[n_st];
							n_st++;

							// The queue wraps at 100000 entries, so the pending frontier of one
							// component must stay below that.
							if (n_st == 100000)
								n_st = 0;

							for (k = 0; k < nDXCount; k++)
							{

								if ((dx0[k] + x < 0) || (dx0[k] + x >= nW) || (dy0[k] + y < 0) || (dy0[k] + y >= nH))
									continue;

								if (pSmoothImage[(dx0[k] + x) + (dy0[k] + y) * nW] == 0)
								{
									nCnt ++;

									if ((x + dx0[k]) < nMinX)
										nMinX = dx0[k] + x;

									if ((x + dx0[k]) > nMaxX)
										nMaxX = dx0[k] + x;

									if ((y + dy0[k]) < nMinY)
										nMinY = dy0[k] + y;

									if ((y + dy0[k]) > nMaxY)
										nMaxY = y + dy0[k];

									pSmoothImage[(dx0[k] + x) + (dy0[k] + y) * nW] = nSea;
									dx[n_ed] = dx0[k] + x;
									dy[n_ed] = dy0[k] + y;
									n_ed ++;
									if (n_ed == 100000)
										n_ed = 0;
								}
							}

							if (n_st == n_ed)
								bSet = false;
						}

						nSea++;

						// Components of more than one pixel get their bounding box, padded by 3
						// and clamped to the image, added to the exclusion mask.
						if (nCnt > 1)
						{
							nMinX = nMinX - 3;
							nMinY = nMinY - 3;

							nMaxX = nMaxX + 3;
							nMaxY = nMaxY + 3;

							if (nMinX < 0) nMinX = 0;
							if (nMaxX >= nW) nMaxX = nW - 1;
							if (nMinY < 0) nMinY = 0;
							if (nMaxY >= nH) nMaxY = nH - 1;

							// Here y walks columns and x walks rows; the index stays column +
							// row*nW.
							for (y = nMinX; y <= nMaxX; y++)
							{
								for (x = nMinY; x <= nMaxY; x++)
								{
									m_pGrayFlagImage[y + x * nW] = true;
								}
							}
						}
					}
				}
			}
		}

		int nArea = 0;


		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				if (m_pGrayFlagImage[i * nW + j] == true)
				{
					pSmoothImage[j + i * nW] = 255;

					if (pCenterImage[i * nW + j] == 1)
						RGBData[i * nW + j] = 0xf0808080;

					pCenterImage[j + i * nW] = -1;
				}
				else
				{
					if (!(j == 0 || j == nW - 1 || i == 0 || i == nH - 1))
					{
						pSmoothImage[j + i * nW] = 0;
					}
					else
					{
						pSmoothImage[j + i * nW] = 0;

						if (pCenterImage[i * nW + j] == 1)
							RGBData[i * nW + j] = 0xf0808080;

						pCenterImage[i * nW + j] = -1;
					}
				}

				// pSmoothImage is reset to -1 everywhere; only centre pixels that are unmasked and
				// off the image border become 0 and get labelled below. nArea counts every
				// unmasked interior pixel, centre or not.
				pSmoothImage[j + i * nW] = -1;

				if (pCenterImage[j + i * nW] >= 0)
				{
					nArea++;

					if (pCenterImage[j + i * nW] > 0)
						pSmoothImage[j + i * nW] = 0;
				}
			}
		}
		
		//labeling
		nSea = 1;
		int n_ed = 0;
		int x = 0;
		int y = 0;
		int nMinX = 0, nMaxX = 0, nMinY = 0, nMaxY = 0;
		int nCnt2 = 0;
		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				if (pSmoothImage[j + i * nW] == 0)
				{
					pSmoothImage[j + i * nW] = nSea;
					n_st = 0;
					n_ed = 1;
					nCnt = 1;
					dx[n_st] = j;
					dy[n_st] = i;
					bSet = true;
					nMinX = nMaxX = j;
					nMinY = nMaxY = i;
					

					while (bSet == true)
					{
						x = dx[n_st];
						y = dy[n_st];
						n_st++;

						if (n_st == 100000)
							n_st = 0;

						for (k = 0; k < nDXCount; k++)
						{

							if ((dx0[k] + x < 0) || (dx0[k] + x >= nW) || (dy0[k] + y < 0) || (dy0[k] + y >= nH))
								continue;

							if (pSmoothImage[(dx0[k] + x) + (dy0[k] + y) * nW] == 0)
							{
								nCnt ++;

								if (x + dx0[k] < nMinX)
									nMinX = x + dx0[k];

								if (x + dx0[k] > nMaxX)
									nMaxX = x + dx0[k];

								if (y + dy0[k] < nMinY)
									nMinY = y + dy0[k];

								if (y + dy0[k] > nMaxY)
									nMaxY = y + dy0[k];

								pSmoothImage[(dx0[k] + x) + (dy0[k] + y) * nW] = nSea;
								dx[n_ed] = dx0[k] + x;
								dy[n_ed] = dy0[k] + y;
								n_ed ++;
								if (n_ed == 100000)
									n_ed = 0;
							}
						}

						if (n_st == n_ed)
							bSet = false;
					}

					nSea++;

					nEx = Math.abs(nMaxX - nMinX);
					nEy = Math.abs(nMaxY - nMinY);

					// Each component adds its pixel count times its longer bounding-box side; a
					// single pixel adds 0.
					if (nEx > nEy)
						nCnt2 = nCnt2 + nCnt * Math.abs(nMaxX - nMinX);
					else
						nCnt2 = nCnt2 + nCnt * Math.abs(nMaxY - nMinY);
				}
			}
		}
		
		double dValue;
		if (nArea == 0)
			dValue = 0.0;
		else
			dValue = 30 + 10 * Math.log10((double)nCnt2 / nArea);

		m_strWPowder = GetSimpleDouble( dValue+"" );
		
		m_SLevelWPowder.SetCurrentValue(dValue);
	    return  imgSrc;
	}

/**
 * Sets a pixel to 255 when it is at least 1 above a mean of itself (counted twice) and 12 samples
 * at 4, 6 and 7 pixels along each axis, else 0. A 7-pixel margin stays unwritten so every offset
 * lies inside the image. Example: samples of 100 and a centre of 110 give (1200+220)/14 ≈ 101.4,
 * and 110 ≥ 102.4, so 255.
 */
private void CrossShapedBinary(Image psrc, Image pobj)
{
	int i,j;
	int length = 0;
	short[] result;
	short[] src;
	double sum;
	
	src = psrc.mpGray;
	result = pobj.mpGray;
	
	int WIDTH = psrc.mWidth;
	int HEIGHT = psrc.mHeight;
		
	for( j = 7; j < HEIGHT-7; j++ )
		for( i = 7; i < WIDTH - 7; i++ )
		{
			length = j*WIDTH+i;
			int nSX = WIDTH*4;
			int nSX1 = WIDTH*6;
			int nSX2 = WIDTH*7;

			sum = 	(double)((double)src[length+4]+(double)src[length+6]+ (double)src[length+7]+
			                 (double)src[length-4]+(double)src[length-6]+ (double)src[length-7]+
			                 (double)src[length+nSX]+(double)src[length+nSX1]+(double)src[length+nSX2]+
			                 (double)src[length-nSX]+(double)src[length-nSX1]+(double)src[length-nSX2]+(double)2*src[length]);
			
			sum = sum/14.0;								
			if( src[length] < sum + 1 )
				result[length] = 0;
			else
				result[length] = (short)255;
		}				

}

	/*
	 * Runs the skin measurements. Results go into the public fields and SkinLevel objects, and the
	 * methods return only the marked-up images. mimgpro and the SkinLevel fields are used without null
	 * checks.
	 */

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

	/**
	 * Returns a copy of image with strong texture edges drawn in gray and sets m_SLevelTexture to
	 * the mean edge strength. pUVimg is touched only when bForehead is true.
	 */
	private Image StartRoughness(Image image, boolean bForehead, final Image pUVimg)
	{
		int t;
		int i, j;
		int ii, jj;
		int w, h;

		w = image.mWidth;
		h = image.mHeight;
		int[] n;
		int sum = 0;
		int x, y;

		Image grayOrg = new Image(w, h, true);
		mimgpro.RGBToGray(image, grayOrg);

		short[] pGray = grayOrg.mpGray;

		int[][] n2 = new int[3][3];
		int area = w * h;
		int wight = 0;
		int[] gry = new int[area];
		n= new int[area];		
		
		n2[0][0] = 1; 
		n2[1][0] = 2; 
		n2[2][0] = 1; 
		
		n2[0][1] = 2; 
		n2[1][1] = 4; 
		n2[2][1] = 2; 
		
		n2[0][2] = 1; 
		n2[1][2] = 2; 
		n2[2][2] = 1; 

		// 3x3 weighted smoothing of the gray image
		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				sum = 0;
				wight = 0;
				for (ii = -1; ii <= 1; ii++) {
					for (jj = -1; jj <= 1; jj++) {
						// Out-of-range taps are skipped and the sum is divided by the weights
						// actually used, so border pixels stay normalized. The centre tap is
						// always in range, so wight is never zero.
						if((j+ii < 0) || (i+jj < 0)) continue;
						if((j+ii >= w) || (i+jj >= h)) continue;
						wight += n2[ii+1][jj+1];
						sum += n2[ii+1][jj+1] * pGray[j+ii+(i+jj) * w];
					}
				}

				gry[i * w + j] = sum / wight;
			}
		}

		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				n[i * w + j] = pGray[i * w + j] - gry[i * w + j]/9;
			}
		}
		
		// local deviation of the high-pass image
		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				sum = 0;
				wight = 0;
				for (ii = -1; ii <= 1; ii++) {
					for (jj = -1; jj <= 1; jj++) {
						if((j+ii < 0) || (i+jj < 0)) continue;
						if((j+ii >= w) || (i+jj >= h)) continue;
						wight += n2[ii+1][jj+1];
						sum += n2[ii+1][jj+1] * n[j+ii+(i+jj) * w];
					}
				}

				// A negative weighted sum makes Math.sqrt return NaN, which the int cast turns
				// into 0, so the next step writes 0 for that pixel.
				gry[i * w + j] = (int)Math.sqrt((double)sum / (double)wight);
			}
		}		

		// normalize the high-pass value by its local deviation
		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				if (gry[i * w + j] > 0)
					t = (int)(((double)n[i * w + j] / (double)gry[i * w + j]) * 15);
				else
					t = 0;
				// Only the upper end is capped. Negative results are stored as they are and read
				// back below as t + 256.
				if(t > 255) t = 255;

				pGray[i * w + j] = (short)t;
			}
		}

		// (int)Math.sqrt(450) is 21, and integer halving gives 10, so diagonal samples sit about
		// 14 pixels away, close to the 15 of the axis samples.
		int diag = (int) Math.sqrt(450) / 2;
		int dx[] = {0, 15, 0, -15, diag, diag, -diag, -diag};
		int dy[] = {-15, 0, 15, 0, -diag, diag, diag, -diag};

		int skin;
		int md;
		int l;
		int ll;
		int k;

		// replace dark pixels that have few darker neighbours by the mean of the brighter ones
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				skin = pGray[x + y * w];

				if(skin < 200)
				{
					md = 0;
					l = 0;
					ll = 0;

					for(k=0;k<8;k++)
					{
						if((x + dx[k] < 0) || (x + dx[k] >= w)) continue;
						if((y + dy[k] < 0) || (y + dy[k] >= h)) continue;

						t = pGray[x + dx[k] + (y + dy[k]) * w];
						if(t < 0) t = t + 256;

						if(skin + 15 > t)
						{
							md++;
						}
						else
						{
							l = l + t;
							ll++;
						}
					}
					if(md <= 2)
					{
						// Needs at least one brighter sample inside the image. With none, ll is 0
						// and the integer division throws ArithmeticException.
						pGray[x + y * w] = (short)(l / ll);
					}
				}
			}
		}

		// clamp to the range 30..195
		for(i=0;i<area;i++)
		{
			// Worked numbers: 250 becomes 195, 10 becomes 30, and a stored -5 is read as 251 and
			// becomes 195.
			t = pGray[i];
			if(t < 0) t = t + 256;
			t = t + 60;
			if(t > 255) t = 255;
			t = t - 60;
			t = t - 30;
			if(t < 0) t = 0;

			gry[i] = t + 30;
		}

		// Weights sum to 571 in the interior. Edges again divide by the taps used.
		int[][] n3 = new int[5][5];

		n3[0][0] = 2;  n3[1][0] = 7;  n3[2][0] = 12; n3[3][0] = 7;  n3[4][0] = 2;
		n3[0][1] = 7;  n3[1][1] = 31; n3[2][1] = 52; n3[3][1] = 31; n3[4][1] = 7;
		n3[0][2] = 12; n3[1][2] = 52; n3[2][2] = 127; n3[3][2] = 52; n3[4][2] = 12;
		n3[0][3] = 7;  n3[1][3] = 31; n3[2][3] = 52; n3[3][3] = 31; n3[4][3] = 7;
		n3[0][4] = 2;  n3[1][4] = 7;  n3[2][4] = 12; n3[3][4] = 7;  n3[4][4] = 2;

		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				sum = 0;
				wight = 0;
				for (ii = -2; ii <= 2; ii++) {
					for (jj = -2; jj <= 2; jj++) {
						if((j+ii < 0) || (i+jj < 0)) continue;
						if((j+ii >= w) || (i+jj >= h)) continue;
						
						wight += n3[ii+2][jj+2];
						sum += n3[ii+2][jj+2] * gry[j+ii+(i+jj) * w];
					}
				}
				pGray[i * w + j] = (short)(sum / wight);
			}
		}

		Image copyImage = new Image(w, h, false);
		
		copyImage.CopyFrom(image);

		int[] RGB = copyImage.mpRGB;

		int[][] filter1 = new int[3][3];
		int[][] filter2 = new int[3][3];
		
		filter1[0][0] = -1; filter1[1][0] = 0; filter1[2][0] = 1;
		filter1[0][1] = -2; filter1[1][1] = 0; filter1[2][1] = 2;
		filter1[0][2] = -1; filter1[1][2] = 0; filter1[2][2] = 1;

		filter2[0][0] = -1; filter2[1][0] = -2; filter2[2][0] = -1;
		filter2[0][1] =  0; filter2[1][1] =  0; filter2[2][1] =  0;
		filter2[0][2] =  1; filter2[1][2] =  2; filter2[2][2] =  1;

		int halfW = w / 2;
		int result = 0;
		int gx, gy, mag, c;
		short g;

		// Sobel edge magnitude; strong edges are marked in the result image
		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				gx = 0;
				gy = 0;
				for (ii = -1; ii <= 1; ii++) {
					for (jj = -1; jj <= 1; jj++) {
						if((j+ii < 0) || (i+jj < 0)) continue;
						if((j+ii >= w) || (i+jj >= h)) continue;

						g = pGray[j+ii+(i+jj) * w];
						gx += filter1[ii+1][jj+1] * g;
						gy += g * filter2[ii+1][jj+1];
					}
				}

				mag = (int)Math.sqrt(gx * gx + gy * gy);
				if(mag > 255) mag = 255;

				if(mag > 20) {
					result += mag;
					// Stronger edges are drawn darker: mag 21 gives gray 118, mag 255 gives 1.
					c = 128 - mag / 2;
					RGB[i * w + j] = Image.GetRGBValue(c, c, c);
					if(bForehead) {
						// Each UV pixel covers a 2x2 block here, so it can drop by up to 16 in one
						// call. No lower bound is applied.
						pUVimg.mpGray[j / 2 + i / 2 * halfW] -= 4;
					}
				}
			}
		}

		// Averaged over every pixel, not only the marked ones.
		m_SLevelTexture.SetCurrentValue((double)result / area);

		return copyImage;
	}

	/**
	 * Overwrites pImg's own pixels with 0 where gray is below 70 and -1 (all bits set) elsewhere,
	 * and returns pImg itself. The value is dark pixels per thousand: 500 of 100000 gives 5.0.
	 */
	public Image StartHairdensity(Image pImg) {
		Image v = new Image();
		v.CreateImage(pImg.mWidth, pImg.mHeight, true);
		mimgpro.RGBToGray(pImg, v);

		short []pg = v.mpGray;
		int []pr = pImg.mpRGB;

		int i;
		double ld;

		double result;
		ld = 0;

		for (i = 0; i < pImg.mArea; i++) {
			if (pg[i] < 70) {
				pr[i] = 0;
				ld += 1;
			} else {
				pr[i] = -1;
			}
		}
		result = ld * 1000 / pImg.mArea;

		// The OEM mode decides which level receives the value. Only the non-SMARTA path also fills
		// m_sHairdensity.
		if (mnOEMMode == SkinLevel.OEMMODE.SMARTA) {
			m_SLevelHairDensity.SetCurrentValue(result);	
		} else {
			m_sHairdensity = GetSimpleDouble(String.valueOf(result));
			m_SLevelHairdensity.SetCurrentValue(result);
		}

		return pImg;
	}

	/**
	 * nRadius is stored as m_nHairLThr before detection runs. The result is hair pixels per
	 * thousand.
	 */
	private Image StartHairdensity2(Image pImg, int nRadius) {
		int w = pImg.mWidth;
		int h = pImg.mHeight;

		boolean[] val = new boolean[w * h];

		m_nHairLThr = nRadius;
		m_nHairGThr = 70;

		doHairDetection(pImg, val);

		Image ret = new Image();
		ret.CopyFrom(pImg);

		int sum = 0;
		for (int i = 0; i < w * h; i++) {
			if (val[i]) {
				ret.mpRGB[i] = 0;
				sum++;
			} else
				ret.mpRGB[i] = -1;
		}

		double result = (double) sum * 1000.0d / pImg.mArea;

		m_SLevelHairDensity.SetCurrentValue(result);

		return ret;
	}

	/**
	 * Acne score from round bright blobs of at least 21 pixels. Accepted blobs are painted into
	 * the returned copy.
	 */
	private Image StartSkinUV2(Image pImg) {
		Image ret = null;

		int w = pImg.mWidth;
		int h = pImg.mHeight;
		ret = new Image();
		ret.CopyFrom(pImg);

		int[] pr = pImg.mpRGB;
		int[] pr3 = ret.mpRGB;
		int i, k;
		int x, y, sx, sy;
		int SP, SREC;
		int R, G, B;
		int ii, pp;

		int[] pr2 = new int[w * h];
		for (i = 0; i < w * h; i++) {
			pp = pr[i];
			R = pp >> 16 & 0xff;
			G = pp >> 8 & 0xff;
			B = pp & 0xff;

			// BT.601 luma weights.
			pr2[i] = (int) (R * 0.299 + G * 0.587 + B * 0.114);
		}

		makeUVImage(pr2, w, h);


		int[] pmask = new int[w * h];

		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				ii = x + y * w;
				if (pr2[ii] > 100) {
					pmask[ii] = 0;
				} else {
					pmask[ii] = -1;
				}
			}
		}

		int o;

		int[] search1dx = { -1, 0, 1, 0, 1, 1, -1, -1 };
		int[] search1dy = { 0, -1, 0, 1, 1, -1, -1, 1 };

		// circular queue of blob pixel coordinates
		int[] GPArray = new int[(int) (0.5 * w * h)];
		int[] SPArray = new int[(int) (0.5 * w * h)];
		// histogram of pixel distances from the blob centre
		int[] SPArray2 = new int[30];
		int GP = 0;
		int fill = 1;
		double tresult = 0;

		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				ii = x + y * w;
				if (pmask[ii] == 0) {

					// Labels start at 1, so they never collide with 0 (unvisited candidate) or -1
					// (excluded).
					pmask[x + y * w] = fill;
					GPArray[GP] = x;
					SPArray[GP] = y;

					int count = 1;
					SP = 0;
					// A one-slot queue wraps its write index to 0 at once.
					if (1 == GPArray.length)
						SREC = 0;
					else
						SREC = 1;

					// flood fill of the blob over 8 neighbours
					boolean bloop = true;
					while (bloop) {
						sx = GPArray[SP];
						sy = SPArray[SP];
						SP++;
						if (SP == GPArray.length)
							SP = 0;

						for (k = 0; k < 8; k++) {
							if (search1dx[k] + sx < 0)
								continue;
							if (search1dx[k] + sx >= w)
								continue;
							if (search1dy[k] + sy < 0)
								continue;
							if (search1dy[k] + sy >= h)
								continue;

							if (pmask[(search1dx[k] + sx) + (sy + search1dy[k])
									* w] == 0) {

								pmask[(search1dx[k] + sx) + (sy + search1dy[k])
										* w] = fill;
								GPArray[SREC] = (search1dx[k] + sx);
								SPArray[SREC] = (sy + search1dy[k]);

								SREC++;
								count++;

								if (SREC == GPArray.length)
									SREC = 0;
							}
						}
						if (SP == SREC)
							bloop = false;
					}

					if (count > 20) {

						for (i = 0; i < 30; i++)
							SPArray2[i] = 0;

						int topx = 0;
						int topy = 0;
						// While the queue has not wrapped, slots 0..SREC-1 hold exactly the blob,
						// and their mean is its centre.
						for (k = 0; k < SREC; k++) {
							topx += GPArray[k];
							topy += SPArray[k];
						}

						int topcir = topx / SREC;
						int topcir2 = topy / SREC;

						int maxtd = 0;
						boolean bnot = false;
						boolean bcircle = true;

						// a blob counts only if it is roughly round
						for (k = 0; k < SREC; k++) {
							o = calcUDist(GPArray[k], SPArray[k], topcir, topcir2);
							if (o > 15)
								bcircle = false;
							if (o > 29)
								o = 29;
							SPArray2[o] += 1;
							if (maxtd < o)
								maxtd = o;
							// bnot is set once any one-pixel distance ring holds more than 10
							// pixels.
							if (SPArray2[o] > 10)
								bnot = true;
						}

						// A blob reaching past radius 5 is kept only if some ring is that crowded.
						if ((maxtd > 5) && (!bnot))
							bcircle = false;

						if (bcircle) {
							// count^1.3 weights large blobs more than proportionally: 21 pixels
							// add about 52, and 100 pixels add about 398.
							tresult = tresult + Math.pow(count, 1.3);

							for (k = 0; k < SREC; k++) {
								pr3[GPArray[k] + SPArray[k] * w] = Image.GetRGBValue(240, 229, 36);

							}
						}
					}

					fill += 1;
				}
			}
		}
		// Score per 100 image pixels.
		tresult = tresult * 100.0d / (double) (w * h);

		m_SLevelAcne.SetCurrentValue(tresult);

		return ret;
	}

	/**
	 * Like StartSkinUV2, but candidates are bright in filtered luma or in filtered red, blobs join
	 * over 4 neighbours, and any blob over m_nSize pixels counts with no roundness test.
	 */
	private Image StartSkinUV2_C(Image pImg)
	{	
		Image ret = null;		
		int w = pImg.mWidth;
		int h = pImg.mHeight;
		ret = new Image();	
		ret.CopyFrom(pImg);
		
		int[] pr = pImg.mpRGB;
		int[] pr3 = ret.mpRGB;
		int i, k;
		int x, y, sx, sy;
		int SP, SREC;
		int R, G, B;
		int ii, pp;
		
		int[] pr2 = new int[w * h];
		for (i = 0; i < w * h; i++) {
			pp = pr[i];
			R = pp >> 16 & 0xff;
			G = pp >> 8 & 0xff;
			B = pp & 0xff;
			
			pr2[i] = (int) (R * 0.299 + G * 0.587 + B * 0.114);
		}
		
		makeUVImage2(pr2, w, h, 13);
			
		int[] pmask = new int[w * h];
		
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				ii = x + y * w;
				
				if (pr2[ii] > m_nTWhite) { 
					pmask[ii] = 0;
				}
				else {					
					pmask[ii] = -1;
				}
			}			
		}
				
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {		

				ii = x + y * w;
				
				// This reuses pr2 for the red channel, so it must come after the luma mask has
				// been taken.
				pr2[ii] = pr[ii] >> 16 & 0xff;
							
			}
		}

		makeUVImage2(pr2, w, h, 10);
		
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				ii = x + y * w;
				
				// Only adds candidates, so the mask is the union of the luma and red tests.
				if (pr2[ii] > m_nTRed) {
					pmask[ii] = 0;
				}			
			}			
		}
		
		int[] search1dx = { -1, 0, 1, 0, 1, 1, -1, -1 };
		int[] search1dy = { 0, -1, 0, 1, 1, -1, -1, 1 };
		
		// circular queue of blob pixel coordinates
		int[] GPArray = new int[(int) (0.5 * w * h)];
		int[] SPArray = new int[(int) (0.5 * w * h)];

		int GP = 0;
		int fill = 1;
		double tresult = 0;

		boolean bBlob = true;
	
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {						

				if (pmask[x+y*w] == 0){		

					pmask[x + y * w] = fill;		
					
					GPArray[GP] = x;
					SPArray[GP] = y;
	
					int count = 1;				
					SP = 0;
					if (1 == GPArray.length)
						SREC = 0;
					else
						SREC = 1;
	
					bBlob = true;
	
					// flood fill of the blob over 4 neighbours
					while (bBlob) {
						sx = GPArray[SP];
						sy = SPArray[SP];
						SP++;
						
						if (SP == GPArray.length) SP = 0;					
	
						// The first four offsets are the axis neighbours.
						for (k = 0; k < 4; k++) {
							if (search1dx[k] + sx < 0)
								continue;
							if (search1dx[k] + sx >= w)
								continue;
							if (search1dy[k] + sy < 0)
								continue;
							if (search1dy[k] + sy >= h)
								continue;
	
							if (pmask[(search1dx[k] + sx) + (sy + search1dy[k]) * w] == 0) {
															
								pmask[(search1dx[k] + sx) + (sy + search1dy[k]) * w] = fill;
								
								GPArray[SREC] = (search1dx[k] + sx);
								SPArray[SREC] = (sy + search1dy[k]);
	
								SREC++;
								count++;
							
								if (SREC == GPArray.length)
									SREC = 0;
							}
						}
						
						if (SP == SREC) bBlob = false;						
					}
					
					if (count > m_nSize) {
						
						tresult = tresult + Math.pow(count, 1.3);
						
						for (k = 0; k < SREC; k++) {
							int k2 = GPArray[k] + SPArray[k] * w;
							
							pr3[k2] = Image.GetRGBValue(240, 229, 36);
							
						}
					} 
										
					fill += 1;					
				}
			}
		}
		tresult = tresult * 100.0d / (double) (w * h);
		
		m_SLevelAcne.SetCurrentValue(tresult);
		
		return ret;
	}

	private int calcUDist(int x, int y, int x2, int y2) {
		int diffX = x - x2;
		int diffY = y - y2;

		// Euclidean distance rounded to nearest: (3,4) gives 5, and (1,1) gives 1.
		return (int) (Math.sqrt(diffX * diffX + diffY * diffY) + 0.5);
	}

	/**
	 * Chebyshev distance, the larger axis difference: (3,4) gives 4.
	 */
	private int dist(int x, int y, int x2, int y2) {
		int diffX = Math.abs(x - x2);
		int diffY = Math.abs(y - y2);

		int max = diffX > diffY ? Math.abs(x - x2) : Math.abs(y - y2);
		return max;
	}

    
    

	private Image StartSkinUV(Image imgin)
	{
		int nWidth = imgin.mWidth;
		int nHeight = imgin.mHeight;
	    
	    Image imgout = new Image();
	    imgout.CopyFrom(imgin);
	    
		int[] pRGB = imgin.mpRGB;
		int[] pImage;
		int nSize = nWidth * nHeight;
		pImage = new int[nSize];
		
		int R,G,B;
		for(int y = 0; y < nHeight; y++)
		{
			for(int x = 0; x < nWidth; x++)
			{
				int idx = y * nWidth + x;
				R = pRGB[idx] >> 16 & 0xff;
				G = pRGB[idx] >> 8 & 0xff;
				B = pRGB[idx] & 0xff;
				pImage[idx] = (int)(R*0.299+G*0.587+B*0.114);
			}
		}
	     
		makeUVImage(pImage, nWidth, nHeight);
       
		int[] pResult = new int[nSize];
		for(int y = 0; y < nHeight; y++)
    	{
    		for(int x = 0; x < nWidth; x++)
    		{
    			int idx = y * nWidth + x;

    			// 0 marks an unlabelled candidate and -1 marks background. Labels count up from 1,
    			// so they never clash with either mark.
    			if(pImage[idx] > 0)
    				pResult[idx] = 0;
    			else
    				pResult[idx] = -1;
    		}
    	}

    	/***********************************************************
    	/* make label
    	/**********************************************************/

		int mr, cr, mc, ri;
		// The a/b pairs give 4-connected neighbours: left, up, right, down.
		int[] a = new int[]{-1, 0, 1, 0};
		int[] b = new int[]{0, -1, 0, 1};

		// ll holds x and lr holds y, and both share one circular index. mr reads from the front
		// and cr writes to the back.
		int[] ll, lr;
		int qTableSize = nSize/2;
		ll = new int[qTableSize];
		lr = new int[qTableSize];

		int numLabel, pixcount;
		double hole = 0.0;
		numLabel = 1;
		// pixcount starts at 1 to count the seed pixel. It is reset to 1 after each region.
		pixcount = 1;

		for(int y = 0; y < nHeight; y++)
		{	
			for(int x = 0; x < nWidth; x++)
			{
				int idx1 = x + y*nWidth;
				if(pResult[idx1] == 0)
				{
					pResult[idx1] = numLabel;
					ll[0] = x;
					lr[0] = y;
					mr = 0;
					cr = 1;
					if(cr == qTableSize)
						cr = 0;

					// flood fill through a circular queue until it runs empty
					do
					{
						mc = ll[mr];
						ri = lr[mr];
						mr++;

						if(mr == qTableSize)
							mr = 0;
						for(int r = 0; r < 4; r++)
						{
							if(mc + a[r]>-1 && mc + a[r] < nWidth && b[r] + ri > -1 && b[r] + ri < nHeight)
							{
								if (pResult[a[r] + mc + (ri + b[r])*nWidth] == 0)
								{
									pResult[a[r] + mc + (ri + b[r])*nWidth] = numLabel;
									ll[cr] = a[r] + mc;
									lr[cr] = b[r] + ri;
									cr++;
									pixcount++;

									if(cr == qTableSize) 
										cr = 0;
								}
							}
						} 
					} while(mr != cr);

					if(pixcount > 20) // only regions larger than 20 pixels
					{
						for(int j = 0; j < cr; j++)
						{
							 int idx = ll[j] + lr[j] * nWidth;
							 imgout.mpRGB[idx] = Image.GetRGBValue(240, 229, 36);
						}
						// Each kept region adds pixcount^1.3, which weights large regions more
						// than their area. A 100-pixel region adds about 398, and on a 10000-pixel
						// image that alone gives 3.98.
						hole += Math.pow((double) pixcount, 1.3);
					}

					pixcount = 1;
					numLabel++;
				}
			}
		}

		int all =  nWidth*nHeight;
		double fArea = (hole * 100.0) / (double)all;

		m_SLevelAcne.SetCurrentValue( fArea );
		return imgout;
	}

	private Image StartSkinUV_C(Image imgin)
	{
		int nWidth = imgin.mWidth;
		int nHeight = imgin.mHeight;

		Image imgout = new Image();
	    imgout.CopyFrom(imgin);
	    
		int[] pRGB = imgin.mpRGB;
		int[] pImage;
		int nSize = nWidth * nHeight;
		pImage = new int[nSize];
		
		int R,G,B;
		for(int y = 0; y < nHeight; y++)
		{
			for(int x = 0; x < nWidth; x++)
			{
				int idx = y * nWidth + x;
				R = pRGB[idx] >> 16 & 0xff;
				G = pRGB[idx] >> 8 & 0xff;
				B = pRGB[idx] & 0xff;
				pImage[idx] = (int)(R*0.299+G*0.587+B*0.114);
			}
		}

		makeUVImage2(pImage, nWidth, nHeight, 12);
		int[] pResult = new int[nSize];
	
		for(int y = 0; y < nHeight; y++)
		{
	    	for(int x = 0; x < nWidth; x++)
	    	{
	    	    int idx = y * nWidth + x;
	
	    		if(pImage[idx] > m_nTWhite) // 하얀 색 검출
	    			pResult[idx] = 0;
	    		else
	    			pResult[idx] = -1;
	    	}
	    }
		
		// This step must follow the white mask above, because pImage is reused for the red
		// channel. The second pass only adds candidates, so a pixel counts if it is white or red
		// enough.
		for(int y = 0; y < nHeight; y++)
		{
			for(int x = 0; x < nWidth; x++)
			{
				int idx = y * nWidth + x;
				pImage[idx] = pRGB[idx] >> 16 & 0xff;
			}
		}

		makeUVImage2(pImage, nWidth, nHeight, 10);
		
		for(int y = 0; y < nHeight; y++)
		{
			for(int x = 0; x < nWidth; x++)
			{
				int idx = y * nWidth + x;
				
				if(pImage[idx] > m_nTRed ) // red값이 m_nTRed보다 큰 색 검출
					pResult[idx] = 0;
			}
		}
	
		/***********************************************************
		/* make label
		/**********************************************************/
		int mr, cr, mc, ri;
		int[] a = new int[]{-1, 0, 1, 0};
		int[] b = new int[]{0, -1, 0, 1};
	
		int[] ll, lr;
		int qTableSize = nSize;
		ll = new int[qTableSize];
		lr = new int[qTableSize];
	
		int numLabel, pixcount;
		double hole = 0.0;
		numLabel = 1;
		pixcount = 1;
	
		for(int y = 0; y < nHeight; y++)
		{	
			for(int x = 0; x < nWidth; x++)
			{
				int idx1 = x + y*nWidth;
				if(pResult[idx1] == 0)
				{
					pResult[idx1] = numLabel;
					ll[0] = x;
					lr[0] = y;
					mr = 0;
					cr = 1;
					if (cr == qTableSize)
						cr = 0;
			
					// flood fill through a circular queue until it runs empty
					do
					{
						mc = ll[mr];
						ri = lr[mr];
						mr++;
			
						if (mr == qTableSize)
							mr = 0;
						for (int r = 0; r < 4; r++)
						{
							if (mc + a[r]>-1 && mc + a[r] < nWidth && b[r] + ri > -1 && b[r] + ri < nHeight)
							{
								if (pResult[a[r] + mc + (ri + b[r])*nWidth] == 0)
								{
									pResult[a[r] + mc + (ri + b[r])*nWidth] = numLabel;
									ll[cr] = a[r] + mc;
									lr[cr] = b[r] + ri;
									cr++;
									pixcount++;
			
									if (cr == qTableSize)
										cr = 0;
								}
							}
						}
					} while (mr != cr);
						
					if(pixcount > m_nSize ) // 일정이상의 사이즈만 검출
					{
						for(int j = 0; j < cr; j++)
						{
							 int idx = ll[j] + lr[j] * nWidth;
							 imgout.mpRGB[idx] = Image.GetRGBValue(240, 229, 36);
						}
						hole += Math.pow( pixcount, 1.3);
					}

					pixcount = 1;
					numLabel++;
				}
			}
		}
		
		int all =  nWidth*nHeight;
		double fArea = (hole * 100.0) / all;
	
		m_SLevelAcne.SetCurrentValue( fArea );
	
		return imgout;
	}

	public Image  StartHairHemoglobin(Image imgin) 
	{
		int[] pRGB = imgin.mpRGB;
	    
		double cnt=0.0, all=0.0, thresh=0;
		float r, g, b, ttf, hue;
		all = imgin.mArea;
		int matcho = 0, r1, g1, b1;
		short r2, g2, b2;
	    
		Image imggray = new Image();
		imggray.CreateImage(imgin.mWidth, imgin.mHeight, true);
		mimgpro.RGBToGray(imgin, imggray);	    
	    
		// The 6-pixel border keeps HairArea's 11x11 window (range 5) inside the image, since
		// HairArea does no bounds checks.
		for(int y = 6 ; y < imgin.mHeight-6; y++)
		{
			for(int x = 6; x < imgin.mWidth-6; x++)
			{
				int idx = x+imgin.mWidth*y;
				r = (float)(Image.GetRValue(pRGB[idx]) / 255.0);
				g = (float)(Image.GetGValue(pRGB[idx]) / 255.0);
				b = (float)(Image.GetBValue(pRGB[idx]) / 255.0);
	            
				hue = 0;
				// Pure gray pixels make the denominator zero, so they skip the formula and keep
				// hue 0.
				if(r != g || g != b)
				{
					ttf = (float)((r - g * 0.5 - b * 0.5) / Math.sqrt((r - g) * (r - g) + (r - b) * (g - b)));
					if     (ttf >= 1) hue = 0;
					else if(ttf <= -1)hue = 180;
					else  hue = (float)((float)Math.acos(ttf) * 57.29577951);
					if (b > g) hue = 360 - hue;
					
					if (hue < 0)hue += 360;
				}
	                        
				r1 = Image.GetRValue(pRGB[idx]);
				g1 = Image.GetGValue(pRGB[idx]);
				b1 = Image.GetBValue(pRGB[idx]);
	            
				// Only hues of 60 or below, or 270 and above, go on to the redness score.
				if( hue > 60 && (hue < 270)) continue;    // skip hair hues
	            
				if(HairArea(imggray.mpGray, x, y, 5, imgin.mWidth, imgin.mHeight)) continue; 
				
	            // Red value 구하기
				matcho = MatchHemoglobinColor(pRGB[idx]);
				// Squaring weights strong matches more. The result is never negative, so the test
				// only drops zero.
				matcho = matcho * matcho;
				if(matcho > 0) cnt+=matcho;
	            
				r2 = MINMAX(r1 + (matcho * 5));
				g2 = MINMAX(g1 - (matcho * 10));
				b2 = MINMAX(b1 - (matcho * 10));
				// This writes into the caller's pixels, and the returned copy is taken afterwards
				// so it carries the tint.
				pRGB[idx] = Image.GetRGBValue(r2, g2, b2);
			}
		}
	    
		thresh=(double)(cnt*100.0/(double)all);
	    
		// The score goes to scalp redness in SMARTA mode. Otherwise it goes to redness, and only
		// in that mode is m_sHemoglobin set.
		if (mnOEMMode == SkinLevel.OEMMODE.SMARTA)
			m_SLevelScalpRedness.SetCurrentValue( thresh );
		else
		{
			m_SLevelRedness.SetCurrentValue(thresh);
			m_sHemoglobin = GetSimpleDouble(String.valueOf(thresh));
		}
	    
		Image imgout = new Image();
		imgout.CopyFrom(imgin);
	    
		return imgout;
	}

    public Image  StartHairHemoglobin2(Image imgin)
    {
       int nWidth = imgin.mWidth;
       int nHeight = imgin.mHeight;

	   int[] pRGB = imgin.mpRGB;

       int nSize = nWidth*nHeight;

       boolean bskin[] = new boolean[nSize];

       int[] pImage = new int[nSize];
       int[] pImage_local = new int[nSize];
       for(int y = 0; y < nHeight; y++)
       {
           for(int x = 0; x < nWidth; x++)	
           {
       		int idx = y * nWidth + x;
               int R = pRGB[idx] >> 16 & 0xff;
               int G = pRGB[idx] >> 8 & 0xff;
               int B = pRGB[idx] & 0xff;
               pImage[idx] = (int)(R*0.299+G*0.587+B*0.114);

			   // A separate copy keeps the raw gray values for the test below alongside the
			   // locally normalised ones.
			   pImage_local[idx] = pImage[idx];
           }	
       }

       makeLocalNormImage5(pImage_local, nWidth, nHeight);

       Arrays.fill(bskin, true);

       // exclude the neighbourhood of dark (hair) pixels
       int nRange = 5;
       for(int y = 0; y < nHeight; y++)
       {
    		for(int x = 0; x < nWidth; x++)
    		{
    			int idx = y * nWidth + x;

				int nGray = pImage[idx];
				int nNorm = pImage_local[idx];

				// Dark pixels count as hair: gray below 70, or normalised at most 110 with gray
				// below 120. Each one clears an 11x11 window, clipped at the edges.
				if(nGray < 70 || ((nNorm <= 110) && (nGray < 120)))
				{
					for(int i=-nRange; i<=nRange; i++) {
						for(int j=-nRange; j<=nRange; j++) {
							int xx = x+i;
							int yy = y+j;
							if(xx < 0 || yy < 0 || xx >= nWidth || yy >= nHeight) continue;
							bskin[xx+yy*nWidth] = false;
						}
					}
				}
    		}
        }

    	double cnt = 0.0;
    	for (int y = 0; y < nHeight; y++) {
    		for (int x = 0; x < nWidth; x++) {
                int idx = y * nWidth + x;
				if(bskin[idx] == false) continue;
	                
    			int R = pRGB[idx] >> 16 & 0xff;
    			int G = pRGB[idx] >> 8 & 0xff;
    			int B = pRGB[idx] & 0xff;

    			float r = (float)(R / 255.0);
    			float g = (float)(G / 255.0);
    			float b = (float)(B / 255.0);
	                
    			float ttf = (float)((r - g * 0.5 - b * 0.5) / Math.sqrt((r - g) * (r - g) + (r - b) * (g - b)));
    			float hue;
	                    
    			if(ttf >= 1) hue = 0;
    			else if(ttf <= -1) hue = 180;
    			else {
    				hue = (float)Math.acos(ttf) * 57.29578F;
    			}
	                    
    			if (b > g) hue = 360 - hue;
    			if (hue < 0) hue += 360;
                    
    			// skip hair hues; gray pixels give NaN and are skipped too
    			if(!(hue <= 60 || hue >= 270)) continue;
	                    
		    	int matcho = MatchHemoglobinColor(pRGB[idx]);
				matcho *= matcho;
				if(matcho > 0) cnt += matcho;
	                    
				int r2 = MINMAX(R + (matcho * 5));
				int g2 = MINMAX(G - (matcho * 10));
				int b2 = MINMAX(B - (matcho * 10));
				pRGB[idx] = Image.GetRGBValue(r2, g2, b2);
			}
		}
	    
		double thresh = (double)(cnt * 100.0 / imgin.mArea);
	    
		if( mnOEMMode == SkinLevel.OEMMODE.SMARTA) {
			m_SLevelScalpRedness.SetCurrentValue(thresh);
		}
		else {
			m_SLevelRedness.SetCurrentValue(thresh);
			m_sHemoglobin = GetSimpleDouble(String.valueOf(thresh));
		}

		Image imgout = new Image();
		imgout.CopyFrom(imgin);
	    
		return imgout;
    }
    
    /**
     * Precondition: x and y must lie at least nRange pixels from every edge, because the window is
     * indexed without bounds checks. Returns true if any pixel in the (2*nRange+1)^2 window is
     * below 70; range 5 gives 121 pixels.
     */
    public boolean HairArea(short pTempBuffer[], int x, int y, int nRange, int Width, int Height)
    {
        int Pos = x + ( y* Width);

        for(int j = -nRange; j <= nRange; j++) {
           for(int k =-nRange; k <= nRange; k++) {
               int posi = Pos + k + (j * Width);
               if(pTempBuffer[posi] < 70) return true;
           }
        }
        return false;
    }

	public Image StartKeratinNOR(Image imgin) {
		int nWidth = imgin.mWidth;
		int nHeight = imgin.mHeight;
		int x,y,i,j;
	    
		int Pos;
		double thresh = 0;
		short matcho;

		Image imggray = new Image();
		imggray.CreateImage(imgin.mWidth, imgin.mHeight, true);
		mimgpro.RGBToGray(imgin, imggray);
		
		Image imgout = new Image();
		imgout.CopyFrom(imggray);

		short[] pRGBArrayOri = imggray.mpGray;
		// Reads go to the untouched gray copy and writes go to imgout, so scores already written
		// never feed into later neighbourhoods.
		short[] pRGBArray = imgout.mpGray;
	    
		// The 10-pixel border keeps the 7x7 window (offsets -3..3) in bounds.
		for (y = 10; y < nHeight - 10; y++) {
			for (x = 10; x < nWidth - 10; x++) {
				Pos = x + (y * nWidth);
				if (pRGBArrayOri[Pos] > 170) {
					thresh += 255.0;
					pRGBArray[Pos] = 255;

					matcho = 1000;
					// A bright pixel earns a bonus of 1000 only if its whole 7x7 window is at
					// least 170. Setting i and j to 4 leaves both loops at the first darker
					// neighbour.
					for (i = -3; i < 4; i++) {
						for (j = -3; j < 4; j++) {
							if (pRGBArrayOri[Pos + j + (i * nWidth)] < 170) {
								matcho = 0;
								i = 4;
								j = 4;
							}
						}
					}

					thresh += (double) matcho;
				} else if (pRGBArrayOri[Pos] > 120) {
					int cnt = 0;
					double sum = 0.0;
					double avg = 0.0;
					double sD = 0.0;
					for (i = -3; i < 4; i++) {
						for (j = -3; j < 4; j++) {
							int moffset = Pos + j + (i * nWidth);
							if (pRGBArrayOri[moffset] > 100) {
								sum += (int) pRGBArrayOri[moffset];
								cnt++;
							}
						}
					}
					// cnt is at least 1 here, because the centre pixel itself is above 120 and so
					// passes the >100 test.
					avg = sum / ((double) cnt);
					int sT = 0;
					for (i = -3; i < 4; i++) {
						for (j = -3; j < 4; j++) {
							int moffset = Pos + j + (i * nWidth);
							if (pRGBArrayOri[moffset] > 100) {
								sD += (pRGBArrayOri[moffset] - avg) * (pRGBArrayOri[moffset] - avg);
							} else
								sT++;
						}
					}

					sD = Math.sqrt(sD / (double) cnt);

					// A mid-gray pixel scores only when its neighbours vary (deviation above 10)
					// and none of the 49 are 100 or below. An integer gray of 150 adds 15 plus sD.
					if ((sD > 10.00) && (sT < 1)) {
						thresh = thresh + ((pRGBArrayOri[Pos] / 10) + sD);
						pRGBArray[Pos] = (short) ((pRGBArrayOri[Pos] / 10) + sD);
					} else {
						pRGBArray[Pos] = 0;
					}
				} else {
					pRGBArray[Pos] = 0;
				}
			}
		}

		thresh = thresh * 10.0 / (double) (nWidth * nHeight);

		m_sKeratin = GetSimpleDouble(String.valueOf(thresh));
		m_SLevelKeratin.SetCurrentValue(thresh);

		// The caller's image object is what gets returned.
		mimgpro.GrayToRGB(imgout, imgin);
		return imgin;
	}
   
    private Image StartHaircuticle(Image imgOri, Image imgMask) {
		int Pos, x, y, posGray;
		double all;
    	
    	int nWidth = imgOri.mWidth;
    	int nHeight = imgOri.mHeight;
    	
		Image imggray = new Image();
		imggray.CreateImage(imgOri.mWidth, imgOri.mHeight, true);
		mimgpro.RGBToGray(imgOri, imggray);

		short[] pGray = imggray.mpGray;

		int[] pMinus = new int[nWidth * nHeight];
		int i, j;

		for(y = 0; y < nHeight; y++)
		{
	    	for(x = 0; x < nWidth; x++)
	    	{
				Pos = y * nWidth + x;
	    			
				if(imgMask.mpGray[Pos] > 0)
					pMinus[Pos] = pGray[Pos];
				else
					pMinus[Pos] = 0;
	    	}
		}

		makeCuticleImage(pMinus, nWidth, nHeight);

		int nSize = nWidth * nHeight;
		int[] pMinusClone = new int[nSize];
		System.arraycopy(pMinus, 0, pMinusClone, 0, nSize); 
    	
    	// Reads pMinus but writes only pMinusClone, so each zero pixel of the original clears its
    	// own square and cleared pixels never spread further. The default size 2 gives a 5x5
    	// square.
    	for(y = 0; y < nHeight; y++) {
			for(x = 0; x < nWidth; x++) {
				Pos = y * nWidth + x;
				if (pMinus[Pos] == 0) { 			//검은색인 경우
					for (i = -m_nCuticleRemoveSize; i <= m_nCuticleRemoveSize; i++) {
						for (j = -m_nCuticleRemoveSize; j <= m_nCuticleRemoveSize; j++) {
							int xx = x + i;
							int yy = y + j;
							if ((xx < 0) || (xx >= nWidth) || (yy < 0) || (yy >= nHeight)) continue;
							int posClone = xx + yy * nWidth;
							pMinusClone[posClone] = 0;
						}
					}
				}
			}
    	}

		// removeNoCuticle runs only when m_nCuticleRemoveDo is exactly 1.
		if (m_nCuticleRemoveDo == 1) removeNoCuticle(pMinus, pMinusClone, nWidth, nHeight);

		Image imgout = new Image();
		imgout.CopyFrom(imgOri);
		
		all = 0.0;
		int maskcount = 0;
		for(y = 0; y < nHeight; y++)
		{
	    	for(x = 0; x < nWidth; x++)
	    	{
				Pos = y * nWidth + x;
				posGray = imgMask.mpGray[Pos];
				if(posGray  > 0)
				{
					maskcount++;
						
					if(pMinus[Pos] != 0)
					{
						all++;
						imgout.mpRGB[Pos] = Image.GetRGBValue(255, 225, 240);
					}
					else
						imgout.mpRGB[Pos] = Image.GetRGBValue(0, 0, 0);
				}
			}
		}

    	if( mnOEMMode == SkinLevel.OEMMODE.SMARTA) {
    		// This is the share of mask pixels left non-zero, scaled by weight/10. For example,
    		// 300 of 1200 with weight 10 gives 25. An empty mask gives 0.0/0, which is NaN.
    		m_SLevelHairCuticle.SetCurrentValue(all / (double)maskcount * 100.0 * (double)m_nCuticleWeight / 10.0);
    	}

    	return imgout;
    }
 


	/*
	 * Scalp redness and keratin scoring on packed 0xRRGGBB pixels. Each Start method stores a score in
	 * a SkinLevel and returns or fills a marked image. mimgpro and the SkinLevel fields are
	 * dereferenced without checks, so they must be set before any call.
	 */

    /**
     * Uses fixed thresholds, L 75 and A 5, rather than the m_nT fields. Marks go into imgDest,
     * which is returned.
     */
    private Image StartHairHemoglobin_APM(Image imgSrc) {
        int nWidth = imgSrc.mWidth;
        int nHeight = imgSrc.mHeight;
        int lpGrayBuf[] = null;
        Image imgGray = new Image();
        Image imgDest = new Image();
        int nGray = 0;
        int label = 0;
        int X = 0, Y = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        double X1 = 0.0;
        double Y1 = 0.0;
        double fFX = 0.0;
        double fFY = 0.0;
        double fL = 0.0;
        double fA = 0.0;
        int nHemo = 0;

        imgGray.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
        mimgpro.RGBToGray(imgSrc, imgGray);
        imgDest.CopyFrom(imgSrc);
        short[] lpGraySrcTemp = imgGray.mpGray;

        lpGrayBuf = new int[nWidth * nHeight];
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                // Working copy in an int buffer. From here on, zero means "not skin", so a pixel
                // whose gray is already 0 is also skipped.
                lpGrayBuf[Y * nWidth + X] = lpGraySrcTemp[Y * nWidth + X];
            }
        }

        //머리카락과 모공 제거
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                // The threshold reads the untouched gray image, not lpGrayBuf, so zeroing
                // neighbours never cascades. A pixel under 100 clears only its own 3x3 block,
                // clipped at the image edges.
                nGray = lpGraySrcTemp[Y * nWidth + X];
                if (nGray < 100) {
                    for (int x = -1; x <= +1; x++) {
                        for (int y = -1; y <= +1; y++) {
                            int xn = X + x;
                            if ((xn >= 0) && (xn < nWidth)) {
                                int yn = Y + y;
                                if ((yn >= 0) && (yn < nHeight)) {
                                    label = xn + yn * nWidth;
                                    lpGrayBuf[label] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        //Hemo
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                label = Y * nWidth + X;

                if (lpGrayBuf[label] != 0) { //skin candidate
                    r = (imgSrc.mpRGB[label] >> 16) & 0xFF;
                    g = (imgSrc.mpRGB[label] >> 8) & 0xFF;
                    b = (imgSrc.mpRGB[label]) & 0xFF;

                    //RGB->XYZ(RgbToXYZ)
                    X1 = (0.606881 * r + 0.173505 * g + 0.200336 * b) / 255.0 / 0.981;
                    Y1 = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;

                    //XYZ -> LAB (f(X) and f(Y) scaled by 116)
                    if (X1 > 0.008856) {
                        fFX = Math.pow(X1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFX = X1 * 7.787 * 116.0 + 16.0;
                    }
                    if (Y1 > 0.008856) {
                        fFY = Math.pow(Y1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFY = Y1 * 7.787 * 116.0 + 16.0;
                    }

                    fL = fFY - 16.0;
                    fA = (fFX - fFY) * 500.0 / 116.0;

                    // Negative A (the green side) becomes 0, so such pixels never reach any
                    // redness threshold.
                    if (fA > 255.0) {
                        fA = 255;
                    } else if (fA < 0.0) {
                        fA = 0;
                    }

                    int nMdL = (fL < 75) ? 1 : 0;  //1 dark, 0 bright
                    int nHbAdd = (fA >= 5) ? (int) (fA) * 5 : 0;
                    int nMemo = (fA >= 5) ? (nMdL == 1) ? 3 : 2 : 0;   // 0 normal, 1 brown, 2 hemo, 3 hemo-brown

                    // Bright pixels with A ≥ 5 always count. Dark ones count only when green does
                    // not exceed blue.
                    if (nMemo == 2 || (nMemo == 3 && (g - b) <= 0)) {
                        // Hemo
                        int gg = g - (nHbAdd);
                        int bb = b - (nHbAdd);
                        if (bb < 0) bb = 0;
                        if (gg < 0) gg = 0;
                        // Example: A = 10 gives nHbAdd 50, so red is 250 and green and blue each
                        // drop by 50, floored at 0.
                        int rr = nHbAdd + 200;
                        if (rr > 255) rr = 255;

                        imgDest.mpRGB[label] = Image.GetRGBValue(rr, gg, bb);

                        nHemo += (int) (fA);
                    }
                }
            }
        }

        // Divides by all pixels, including cleared hair and pore pixels. An empty image gives 0/0,
        // which is NaN in double arithmetic.
        double fHemo = (double) nHemo * 100 / (double) (nWidth * nHeight);
        m_SLevelScalpRedness.SetCurrentValue(fHemo);

        return imgDest;
    }

    /**
     * Writes only flagged pixels into the caller's imgDest, which must hold at least as many
     * pixels as imgSrc. All other pixels keep what the caller put there.
     */
    private void StartHairHemoglobin3(Image imgSrc, Image imgDest) {
        int nWidth = imgSrc.mWidth;
        int nHeight = imgSrc.mHeight;
        int lpGrayBuf[] = null;
        Image imgGray = new Image();
        int nGray = 0;
        int label = 0;
        int X = 0, Y = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        double X1 = 0.0;
        double Y1 = 0.0;
        double fFX = 0.0;
        double fFY = 0.0;
        double fL = 0.0;
        double fA = 0.0;
        int nHemo = 0;

        imgGray.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
        mimgpro.RGBToGray(imgSrc, imgGray);
        short[] lpGraySrcTemp = imgGray.mpGray;

        lpGrayBuf = new int[nWidth * nHeight];
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                lpGrayBuf[Y * nWidth + X] = lpGraySrcTemp[Y * nWidth + X];
            }
        }

        //머리카락과 모공 제거
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                nGray = lpGraySrcTemp[Y * nWidth + X];
                if (nGray < 100) {
                    for (int x = -1; x <= 1; x++) {
                        for (int y = -1; y <= 1; y++) {
                            int xn = X + x;
                            if ((xn >= 0) && (xn < nWidth)) {
                                int yn = Y + y;
                                if ((yn >= 0) && (yn < nHeight)) {
                                    label = xn + yn * nWidth;
                                    lpGrayBuf[label] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        double fL_BoundaryValue = m_nTL;
        int[] lpHb = new int[nWidth * nHeight];
        // Float division keeps fractions, so 10 means a factor of 1.0 and 15 means 1.5.
        float fScalpRed = m_nHWeight / (float) 10;

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                label = X + Y * nWidth;

                if (lpGrayBuf[label] != 0) { //skin candidate
                    r = (imgSrc.mpRGB[label] >> 16) & 0xFF;
                    g = (imgSrc.mpRGB[label] >> 8) & 0xFF;
                    b = (imgSrc.mpRGB[label]) & 0xFF;

                    //RGB->XYZ(RgbToXYZ)
                    X1 = (0.606881 * r + 0.173505 * g + 0.200336 * b) / 255.0 / 0.981;
                    Y1 = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;

                    //XYZ -> LAB (f(X) and f(Y) scaled by 116)
                    if (X1 > 0.008856) {
                        fFX = Math.pow(X1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFX = X1 * 7.787 * 116.0 + 16.0;
                    }

                    if (Y1 > 0.008856) {
                        fFY = Math.pow(Y1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFY = Y1 * 7.787 * 116.0 + 16.0;
                    }

                    fL = fFY - 16.0;
                    fA = (fFX - fFY) * 500.0 / 116.0;

                    if (fA > 255.0) {
                        fA = 255;
                    } else if (fA < 0.0) {
                        fA = 0;
                    }

                    // Dark pixels (L below m_nTL) become hemo only once A reaches m_nTA2. Bright
                    // ones qualify from m_nTA. Both are then tinted with nHbAdd = 2·A.
                    int nMdL = (fL < fL_BoundaryValue) ? 1 : 0;  //1 dark, 0 bright
                    int nHbAdd = (nMdL == 0 && fA >= m_nTA) ? (int) (fA) * 2 : 0;
                    int nMemo = (nMdL == 1) ? 1 : (fA >= m_nTA) ? 2 : 0;   // 0 normal, 1 brown, 2 hemo, 3 hemo-brown
                    nHbAdd = (fA >= m_nTA2) ? (int) (fA) * 2 : nHbAdd;
                    nMemo = (fA >= m_nTA2) ? (nMemo == 1) ? 3 : 2 : nMemo;

                    if (nMemo == 2 || (nMemo == 3)) {
                        // Hemo
                        int gg = g - (nHbAdd);
                        int bb = b - (nHbAdd);
                        if (bb < 0) bb = 0;
                        if (gg < 0) gg = 0;
                        int rr = nHbAdd + 150;
                        if (rr > 255) rr = 255;

                        imgDest.mpRGB[label] = Image.GetRGBValue(rr, gg, bb);

                        // Adds the truncated A/3 times the weight. With m_nHWeight 10 the weight
                        // is 1.0, so A = 20 adds 6.
                        nHemo += (int) (((int) (fA / 3) * fScalpRed));

                        // Can reach 1275 and is not capped at 255. Pixels that are not skin
                        // candidates keep the 0 the array was created with.
                        lpHb[label] = (int) fA * 5;
                    } else {
                        lpHb[label] = 0;
                    }
                }
            }
        }
        makeHbImage(lpHb, nWidth, nHeight);

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                label = X + Y * nWidth;
                // Only values exactly 255 after makeHbImage count here. Such a pixel may already
                // have added A/3 above and now adds 15·weight more.
                if (lpHb[label] == 255) {
                    nHemo += (int) (15 * fScalpRed);
                    imgDest.mpRGB[label] = Image.GetRGBValue(255, 0, 0);
                }
            }
        }

        double fHemo = (double) nHemo * 100 / (double) (nWidth * nHeight);
        m_SLevelScalpRedness.SetCurrentValue(fHemo);
    }

    /**
     * Same flow as StartHairHemoglobin3, but it uses the m_nScalpRed fields and doHairDetection,
     * and its score counts pixels rather than summing A.
     */
    private void StartHairHemoglobin4(Image imgSrc, Image imgDest) {
        int nWidth = imgSrc.mWidth;
        int nHeight = imgSrc.mHeight;
        int label = 0;
        int X = 0, Y = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        double X1 = 0.0;
        double Y1 = 0.0;
        double fFX = 0.0;
        double fFY = 0.0;
        double fL = 0.0;
        double fA = 0.0;
        int nHemo = 0;
        double fL_BoundaryValue;
        double fScalpRed;

        boolean[] lpbHair = new boolean[nWidth * nHeight];
        doHairDetection(imgSrc, lpbHair);

        fL_BoundaryValue = m_nScalpRedL;
        int[] lpHb = new int[nWidth * nHeight];

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                label = X + (Y * nWidth);

                // The hair mask replaces the gray < 100 test here, and hair is not grown into its
                // neighbours.
                if (lpbHair[label] == true) { //hair
                    lpHb[label] = 0;
                } else {
                    r = (imgSrc.mpRGB[label] >> 16) & 0xFF;
                    g = (imgSrc.mpRGB[label] >> 8) & 0xFF;
                    b = (imgSrc.mpRGB[label]) & 0xFF;

                    //RGB->XYZ(RgbToXYZ)
                    X1 = (0.606881 * r + 0.173505 * g + 0.200336 * b) / 255.0 / 0.981;
                    Y1 = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;

                    //XYZ -> LAB (f(X) and f(Y) scaled by 116)
                    if (X1 > 0.008856) {
                        fFX = Math.pow(X1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFX = X1 * 7.787 * 116.0 + 16.0;
                    }

                    if (Y1 > 0.008856) {
                        fFY = Math.pow(Y1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFY = Y1 * 7.787 * 116.0 + 16.0;
                    }

                    fL = fFY - 16.0;
                    fA = (fFX - fFY) * 500.0 / 116.0;

                    if (fA > 255.0) {
                        fA = 255;
                    } else if (fA < 0.0) {
                        fA = 0;
                    }

                    int nMdL = (fL < fL_BoundaryValue) ? 1 : 0;  //1 dark, 0 bright
                    int nHbAdd = (nMdL == 0 && fA >= m_nScalpRedA1) ? (int) (fA) * 2 : 0;
                    int nMemo = (nMdL == 1) ? 1 : (fA >= m_nScalpRedA1) ? 2 : 0;   // 0 normal, 1 brown, 2 hemo, 3 hemo-brown
                    nHbAdd = (fA >= m_nScalpRedA2) ? (int) (fA) * 2 : nHbAdd;
                    nMemo = (fA >= m_nScalpRedA2) ? (nMemo == 1) ? 3 : 2 : nMemo;

                    if (nMemo == 2 || (nMemo == 3)) {
                        // Hemo
                        int gg = g - (nHbAdd * 2);
                        int bb = b - (nHbAdd * 2);
                        if (bb < 0) bb = 0;
                        if (gg < 0) gg = 0;
                        int rr = nHbAdd + 200;
                        if (rr > 255) rr = 255;

                        imgDest.mpRGB[label] = Image.GetRGBValue(rr, gg, bb);

                        // Counts pixels, not A. The pure-red pass below recolours pixels without
                        // adding to the count.
                        nHemo += 1;

                        lpHb[label] = (int) fA * 5;
                    } else {
                        lpHb[label] = 0;
                    }
                }
            }
        }
        makeHbImage(lpHb, nWidth, nHeight);

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                label = X + Y * nWidth;
                if (lpHb[label] == 255) {
                    imgDest.mpRGB[label] = Image.GetRGBValue(255, 0, 0);
                }
            }
        }

        fScalpRed = m_nScalpRedWeight / (double) 10;
        // Percentage of hemo pixels, scaled by m_nScalpRedWeight/10. Example: 30720 of 640x480 =
        // 307200 pixels with weight 10 gives 10.0.
        double fHemo = (double) nHemo * 100 * fScalpRed / (double) (nWidth * nHeight);
        m_SLevelScalpRedness.SetCurrentValue(fHemo);
    }

    /**
     * Marks keratin on a half-size copy and returns it. Pixels under gray 100 and their neighbours
     * are removed first, as in the hemoglobin methods.
     */
    private Image StartKeratinAPM(Image imgSrcColor) {
        // Works at half size. Integer division drops an odd last row or column, so width 641 gives
        // 320.
        int nWidth = imgSrcColor.mWidth / 2;
        int nHeight = imgSrcColor.mHeight / 2;
        Image imgSrc = new Image(nWidth, nHeight, false);

        int lpGrayBuf[] = null;
        Image imgGray = new Image();
        Image imgDest = new Image();
        int nGray = 0;
        int label = 0;
        int X = 0, Y = 0;
        int nKeratinCount = 0;

        reSize_ColorLinear(imgSrcColor, imgSrc, nWidth, nHeight);

        imgGray.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
        mimgpro.RGBToGray(imgSrc, imgGray);
        imgDest.CopyFrom(imgSrc);
        short[] lpGraySrcTemp = imgGray.mpGray;

        lpGrayBuf = new int[nWidth * nHeight];
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                lpGrayBuf[Y * nWidth + X] = lpGraySrcTemp[Y * nWidth + X];
            }
        }

        //머리카락과 모공 제거
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                nGray = lpGraySrcTemp[Y * nWidth + X];
                if (nGray < 100) {
                    for (int x = -1; x <= +1; x++) {
                        for (int y = -1; y <= +1; y++) {
                            int xn = X + x;
                            if ((xn >= 0) && (xn < nWidth)) {
                                int yn = Y + y;
                                if ((yn >= 0) && (yn < nHeight)) {
                                    label = xn + yn * nWidth;
                                    lpGrayBuf[label] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        makeKeratinImage(lpGrayBuf, nWidth, nHeight);

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                // The one-pixel frame is never marked or counted, yet the score below still
                // divides by the full area.
                if (X == 0 || Y == 0 || X == nWidth - 1 || Y == nHeight - 1) continue;

                label = Y * nWidth + X;
                if (lpGrayBuf[label] > 0) {
                    imgDest.mpRGB[label] = Image.GetRGBValue(249, 249, 166);
                    nKeratinCount++;
                }
            }
        }

        double fScalpRed = m_nKeratinWeight / (double) 10;
        double fHemo = (double) nKeratinCount * 100 * fScalpRed / (double) (nWidth * nHeight);

        // The score is stored only in SMARTA mode. The marked image is returned in every mode.
        if (mnOEMMode == SkinLevel.OEMMODE.SMARTA)
            m_SLevelScalpKeratin.SetCurrentValue(fHemo);

        return imgDest;
    }

    /**
     * As StartKeratinAPM, but removal is driven by doHairDetection on the resized image.
     */
    private Image StartKeratin2(Image imgSrcColor) {
        int nWidth = imgSrcColor.mWidth / 2;
        int nHeight = imgSrcColor.mHeight / 2;
        Image imgSrc = new Image(nWidth, nHeight, false);

        int lpGrayBuf[];
        Image imgGray = new Image();
        Image imgDest = new Image();
        int label = 0;
        int X = 0, Y = 0;
        int nKeratinCount = 0;
        double fScalpRed;
        double fHemo;

        reSize_ColorLinear(imgSrcColor, imgSrc, nWidth, nHeight);

        imgGray.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
        mimgpro.RGBToGray(imgSrc, imgGray);
        imgDest.CopyFrom(imgSrc);
        short[] lpGraySrcTemp = imgGray.mpGray;

        boolean[] lpbHair = new boolean[nWidth * nHeight];
        lpGrayBuf = new int[nWidth * nHeight];
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                lpGrayBuf[Y * nWidth + X] = lpGraySrcTemp[Y * nWidth + X];
            }
        }

        doHairDetection(imgSrc, lpbHair);

        // clear the neighbourhood of every hair pixel
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                // Reads lpbHair, which this loop never changes, so clearing a neighbourhood never
                // spreads further.
                if (lpbHair[Y * nWidth + X] == true) {
                    for (int x = -1; x <= +1; x++) {
                        for (int y = -1; y <= +1; y++) {
                            int xn = X + x;
                            if ((xn >= 0) && (xn < nWidth)) {
                                int yn = Y + y;
                                if ((yn >= 0) && (yn < nHeight)) {
                                    label = xn + yn * nWidth;
                                    lpGrayBuf[label] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        makeKeratinImage(lpGrayBuf, nWidth, nHeight);

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                if (X == 0 || Y == 0 || X == nWidth - 1 || Y == nHeight - 1) continue;

                label = Y * nWidth + X;
                if (lpGrayBuf[label] > 0) {
                    imgDest.mpRGB[label] = Image.GetRGBValue(249, 249, 166);
                    nKeratinCount++;
                }
            }
        }

        fScalpRed = m_nKeratinWeight / (double) 10;
        fHemo = (double) nKeratinCount * 100 * fScalpRed / (double) (nWidth * nHeight);

        if (mnOEMMode == SkinLevel.OEMMODE.SMARTA)
            m_SLevelScalpKeratin.SetCurrentValue(fHemo);

        return imgDest;
    }

    //keratin3
    private Image StartKeratin3(Image imgSrcColor) {
        int nWidth = imgSrcColor.mWidth / 2;
        int nHeight = imgSrcColor.mHeight / 2;
        Image imgSrc = new Image(nWidth, nHeight, false);

        int lpGrayBuf[];
        Image imgGray = new Image();
        Image imgDest = new Image();
        int label = 0;
        int X, Y;
        int g;
        int nKeratinCount = 0;
        double fScalpRed;
        double fHemo;

        reSize_ColorLinear(imgSrcColor, imgSrc, nWidth, nHeight);

        imgGray.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
        mimgpro.RGBToGray(imgSrc, imgGray);
        imgDest.CopyFrom(imgSrc);
        short[] lpGraySrcTemp = imgGray.mpGray;

        boolean[] lpbHair = new boolean[nWidth * nHeight];
        lpGrayBuf = new int[nWidth * nHeight];
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                lpGrayBuf[Y * nWidth + X] = lpGraySrcTemp[Y * nWidth + X];
            }
        }

        doHairDetection(imgSrc, lpbHair);

        // clear the neighbourhood of every hair pixel
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                if (lpbHair[Y * nWidth + X] == true) {
                    for (int x = -1; x <= +1; x++) {
                        for (int y = -1; y <= +1; y++) {
                            int xn = X + x;
                            if ((xn >= 0) && (xn < nWidth)) {
                                int yn = Y + y;
                                if ((yn >= 0) && (yn < nHeight)) {
                                    label = xn + yn * nWidth;
                                    lpGrayBuf[label] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        makeKeratinImage(lpGrayBuf, nWidth, nHeight);

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                if (X == 0 || Y == 0 || X == nWidth - 1 || Y == nHeight - 1) continue;

                label = Y * nWidth + X;
                g = (imgSrc.mpRGB[label] >> 8) & 0xFF;

                // Stricter than StartKeratin2: a pixel needs a value above m_nKeratinTh3, or any
                // nonzero value where the resized green exceeds m_nKeratinG.
                if (lpGrayBuf[label] > m_nKeratinTh3 || (g > m_nKeratinG && lpGrayBuf[label] > 0)) {
                    imgDest.mpRGB[label] = Image.GetRGBValue(249, 249, 166);
                    nKeratinCount++;
                }
            }
        }

        fScalpRed = m_nKeratinWeight / (double) 10;
        fHemo = (double) nKeratinCount * 100 * fScalpRed / (double) (nWidth * nHeight);

        if (mnOEMMode == SkinLevel.OEMMODE.SMARTA)
            m_SLevelScalpKeratin.SetCurrentValue(fHemo);

        return imgDest;
    }


	public Image StartKeratin(Image img)
	{
		int Width = img.mWidth;
		int Height = img.mHeight;
		
		// edge 구하기

		int DistOfEdge[] = new int[Width * Height];
		byte IsEdge[] = new byte[Width * Height]; // 0: 제외, 1: 어두운 엣지, 2: 밝은 비엣지, 3: 밝은 엣지

		Image img_gray = new Image();
		img_gray.CreateImage(img.mWidth, img.mHeight, true);
		mimgpro.RGBToGray(img, img_gray);

		Image img_edge = new Image();
		img_edge.CopyFrom(img);
		int edge_size = 3;

		int[][] XOperator = new int[edge_size][edge_size];
		int[][] YOperator = new int[edge_size][edge_size];
		XOperator[0][0] = -3;
		XOperator[1][0] = 0;
		XOperator[2][0] = 3;
		XOperator[0][1] = -10;
		XOperator[1][1] = 0;
		XOperator[2][1] = 10;
		XOperator[0][2] = -3;
		XOperator[1][2] = 0;
		XOperator[2][2] = 3;
		YOperator[0][0] = -3;
		YOperator[1][0] = -10;
		YOperator[2][0] = -3;
		YOperator[0][1] = 0;
		YOperator[1][1] = 0;
		YOperator[2][1] = 0;
		YOperator[0][2] = 3;
		YOperator[1][2] = 10;
		YOperator[2][2] = 3;
		short[] pGray = img_gray.mpGray;

		for (int i = 0; i < Height; i++)
		{
			for (int j = 0; j < Width; j++)
			{
				// 3x3 주변 픽셀과 검출자를 convolution 처리
				int sumx = 0, sumy = 0;

				for (int p = -1; p <= 1; p++)
				{
					for (int q = -1; q <= 1; q++)
					{
						if (j + p < 0 || i + q < 0 || j + p >= Width || i + q >= Height)
						{
						}
						else
						{
							// The first kernel index follows the x offset, so XOperator gives the
							// horizontal gradient with weights 3, 10, 3.
							sumx += (pGray[(j + p) + (i + q) * Width] * XOperator[p + 1][q + 1]);	
							sumy += (pGray[(j + p) + (i + q) * Width] * YOperator[p + 1][q + 1]);
						}
					}
				}
				// 기울기 크기를 DistOfEdge에 저장하고, 180 이하이면 엣지가 아닌 것으로 본다.

				DistOfEdge[i * Width + j] = (int) Math.sqrt(sumx * sumx + sumy * sumy);
				// A gradient magnitude of 180 or less is stored as 0, so a nonzero DistOfEdge
				// means an edge.
				if(DistOfEdge[i * Width + j] <= 180)
				{
					DistOfEdge[i * Width + j]=0;
				}
			}
		}

		// 머리카락 이미지에서 찾자
		int[] pRGB = img.mpRGB;
		
		for (int y = 0; y < img.mArea; y++)
		{
			int r = (pRGB[y] >> 16) & 0xff;
			int g = (pRGB[y] >> 8) & 0xff;
			int b = pRGB[y] & 0xff;
			int max=Math.max(Math.max(r, g), b);
			if(max<130)//pixel이 너무 어두우면 대상에서 제외함
			{
				IsEdge[y]=0;
			}
			else
			{
				IsEdge[y]=1;
			}
		}

		// 어두운 픽셀 주변 11x11 영역을 대상에서 제외
		for(int i=0;i<Height;i++)
			for(int j=0;j<Width;j++)
			{
				// This runs after the brightness pass and overwrites it: any pixel within 5 of a
				// gray value under 100 is excluded, whatever its colour.
				if(pGray[i*Width+j] < 100)
				{
					for(int l=-5;l<=5;l++)
					{
						for(int k=-5;k<=5;k++)
						{
							if(j+l<0||i+k<0||j+l>=Width||i+k>=Height)
								continue;
							else
							{
								IsEdge[(j + l) + (i + k) * Width]=0;
							}
						}
					}
				}
			}

		// 대상 픽셀 히스토그램에서 500개를 넘는 가장 밝은 luminance를 찾자.
		int hist[] = new int[256];

		for(int i=0;i<Height;i++)
			for(int j=0;j<Width;j++)
			{
				if(IsEdge[i*Width+j] != 0)
				{
					hist[pGray[i*Width+j]]++;
				}
			}

		int hair_lum=255; // 어둡다비교의 기준으로
		// hair_lum becomes the brightest level holding more than 500 candidate pixels. If no level
		// does, the loop ends at -1 and the clamp makes every candidate count as bright.
		for(hair_lum=255;hair_lum>=0;hair_lum--)
		{
			if(hist[hair_lum]<=500)continue;
			else break;
		}
		if(hair_lum<0)hair_lum=0;

		// 대상 픽셀은 0, 나머지는 -1
		int index[] = new int[Width * Height];
		// m_Intensity and index are the same array, so component labels written below replace the
		// 0/-1 marks.
		m_Intensity = index;
		for (int y = 0; y < Height; y++)
		{
			for (int x = 0; x < Width; x++)
			{
				int curselect = y * Width + x;

				if(IsEdge[curselect] != 0)
				{
					if(pGray[curselect] >= hair_lum) // 상대적으로 밝다
					{
						if(DistOfEdge[curselect]!=0)
						{
							IsEdge[curselect]=3;
						}
						else
						{
							IsEdge[curselect]=2;
						}
					}
					else // 상대적으로 어둡다
					{
						if(DistOfEdge[curselect]!=0)
						{
							IsEdge[curselect]=1;
						}
						else
						{
							IsEdge[curselect]=0;
						}
					}
				}
				else
				{
					IsEdge[curselect]=0;
				}
								
				// IsEdge ends as 3 for a bright edge, 2 for a bright non-edge, 1 for a dark edge
				// and 0 for excluded; any nonzero class becomes a labelling candidate.
				if(IsEdge[curselect]>0)
				{	
					index[curselect]=0;
				}
				else
				{
					index[curselect]=-1;
				}
			}
		}

		// Queue indices wrap to 0 at 50000, so the breadth-first fill reuses slots; the fill stops
		// when the read index catches up with the write index.
		int[] xQue = new int[50000];
		int[] yQue = new int[50000];

		int k1 = 0, i1 = 0, u = 1, indexNumber = 1, indexCurrentIndex = 1, maxSize = 0, shortSize = 0;
		for (int y = 0; y < Height; y++)
		{
			for (int x = 0; x < Width; x++)
			{
				if (m_Intensity[y * Width + x] == 0)
				{
					indexCurrentIndex = indexNumber;
					//BFS
					m_Intensity[y * Width + x] = indexCurrentIndex;
					xQue[0] = x;
					yQue[0] = y;
					k1 = 1;
					i1 = 0;
					shortSize = 1;

					do
					{
						int cur_x = xQue[i1];
						int cur_y = yQue[i1];

						i1++;
						if (i1 == 50000)
							i1 = 0;

						for(int n = 0; n < 4; n++)
						{
							int new_x, new_y;
							switch(n)
							{
							case 0:
								new_x=cur_x+1;
								new_y=cur_y;
								break;
							case 1:
								new_x=cur_x;
								new_y=cur_y+1;
								break;
							case 2:
								new_x=cur_x-1;
								new_y=cur_y;
								break;
							default:
								new_x=cur_x;
								new_y=cur_y-1;
								break;
							}

							if(new_x < 0 || new_y < 0 || new_x >= Width || new_y >= Height)
								continue;
							if (m_Intensity[new_x + new_y * Width] == 0)
							{
								shortSize++;

								m_Intensity[new_x + new_y * Width] = indexCurrentIndex;

								xQue[k1] = new_x;
								yQue[k1] = new_y;
								k1++;
								if (k1 == 50000)
									k1 = 0;
							}
						}
					} while (i1 != k1);

					indexNumber++;
					if (shortSize > maxSize)
						maxSize = shortSize;
					// u starts at 1 and counts components of at least 5 pixels, so the
					// per-component arrays use slots 1 to u-1 and slot 0 stays unused.
					if(shortSize>=5)
						u++;
				}
			}
		}

		//[Dynamic Assignment]
		int m_Size[] = new int[indexNumber];
		for (int i = 0; i < indexNumber; i++)
			m_Size[i] = 0;

		int nAssignNumber = 1;

		for(int i = 0; i < Height; i++)
			for(int j = 0; j < Width; j++)
			{
				indexCurrentIndex = m_Intensity[i * Width + j];
				if (indexCurrentIndex > 0)
				{	
					m_Size[indexCurrentIndex]++;
				}
			}
		
		int maxX[][] = new int[u][maxSize];
		int maxY[][] = new int[u][maxSize];	
		int[] uCountSize = new int[u];
		int[] uGroupNumber= new int[u];
		int[] temp= new int[indexNumber];
		
		// temp maps a label to its compact slot; components under 5 pixels also get an entry, but
		// the size check below keeps them from being used.
		for(int i=1;i<indexNumber;i++)
		{
			temp[i]=nAssignNumber;
			if(m_Size[i]<5) 
				continue;
			else
			{	
				uGroupNumber[temp[i]] = i;
					uCountSize[nAssignNumber] = 0;
					
					nAssignNumber++;
				
			}
		}


		for(int i=0;i<Height;i++)
		{
			for(int j=0;j<Width;j++)
			{
				indexCurrentIndex = m_Intensity[i * Width + j];
				if (indexCurrentIndex > 0&&m_Size[indexCurrentIndex]>=5)
				{	
				
						maxX[temp[indexCurrentIndex]][uCountSize[temp[indexCurrentIndex]]] = j;
						maxY[temp[indexCurrentIndex]][uCountSize[temp[indexCurrentIndex]]] = i;
						uCountSize[temp[indexCurrentIndex]]++;
					
				}
			}

		}
		
		
		for(int i=1;i<nAssignNumber;i++)
		{
			int in=0;
			int change=0;
			int bright_count=0;
			for(int j=0;j<uCountSize[i];j++)
			{
					int currentSelected=maxX[i][j] + maxY[i][j]*Width;

					if(m_Intensity[currentSelected]==uGroupNumber[i])
					{	
						in++;
						if(IsEdge[currentSelected]==3)
						{
							change++;
							bright_count++;
						}
						else if(IsEdge[currentSelected]==2)
						{
							bright_count++;
						}
						else if(IsEdge[currentSelected]==1)
						{
							change++;
						}
					}
			}

			// A component is cleared to 0 unless it has at least 5 pixels, edge pixels make up at
			// least 10% of it, and it has a bright pixel; for example, 3 edge pixels in 40 gives
			// 0.075, so that component is cleared.
			if(in<5 || change/(double)in<0.1 || change==0 || bright_count==0)
			{//If the ratio of edge pixels is too small, the region is too small, or it has no bright pixel
				for(int j=0;j<uCountSize[i];j++)
				{
					int currentSelected=maxX[i][j] + maxY[i][j]*Width;
					m_Intensity[currentSelected]=0;
				}
			}
		}


		// 백그라운드를 0으로 하자
		double kearatin_pixel_ratio;
		int pixelkeratin=0;
		for (int y = 0; y < Height; y++)
		{
			for (int x = 0; x < Width; x++)
			{
				// Border pixels are skipped and keep the colours copied from img.
				if(x==0||y==0||x==Width-1||y==Height-1)continue;
				
				int curselect = y * Width + x;
				if(m_Intensity[curselect]>0){
					img_edge.mpRGB[curselect]= 0xffffffff;
					pixelkeratin++;
				}
				else{
					img_edge.mpRGB[curselect]= 0x0;
				}
			}
		}
		// The count is raised to 1 so that log10 below gets a positive argument.
		if(pixelkeratin==0)
		{
			pixelkeratin=1;
		}
		// This is 1000 times the fraction of pixels that are set. For a 640x480 image with 3072
		// set pixels the ratio is 10, so the score is 20 + 10 = 30. One pixel gives about -4.87.
		kearatin_pixel_ratio = pixelkeratin*10.0/(Width * Height)*100.0;

		double realKeratinscore = 20+ ((double)Math.log10(kearatin_pixel_ratio)*10);


		// In SMARTA mode only the scalp level is set; m_sKeratin keeps its previous value.
		if (mnOEMMode == SkinLevel.OEMMODE.SMARTA)
		{
			m_SLevelScalpKeratin.SetCurrentValue(realKeratinscore);
		}
		else
		{

			m_sKeratin=GetSimpleDouble(String.valueOf(realKeratinscore));
			m_SLevelKeratin.SetCurrentValue(realKeratinscore);
		}

		Image rtnimg = new Image();
		rtnimg.CopyFrom(img_edge);


		return rtnimg;
	}

	private double Sebumold( Image img, Image seimg)
	{
		double pa = 0;
		seimg.SetHSIFast(0, 100, 0);

		int nWidth = img.mWidth, nHeight = img.mHeight;
		int pSE[] = seimg.mpRGB;

		int r, g, b, v, count = 0;
		for (int i = 0; i < img.mArea; i++)
		{
			r = (pSE[i] >> 16) & 0xff;
			g = (pSE[i] >> 8) & 0xff;
			b = pSE[i] & 0xff;

			v = 170;

			// Matching pixels become opaque red; all other pixels get the fixed false colour.
			if ((r > (g + v)) && (r > (b + v)))
			{
				pSE[i] = (255 << 24) | (255 << 16);
				count++;
			}
			else
				pSE[i] = (255 << 24) | (255 << 16) | (225 << 8) | 240;  //false color change 
		}

		// Both branches compute the same percentage; only the non-SMARTA branch records it.
		if (mnOEMMode == SkinLevel.OEMMODE.SMARTA)
		{
			pa = 100.0 * (count) / (nWidth * nHeight);
		}
		else
		{
			pa = 100.0 * (count) / (nWidth * nHeight);
			m_sSebum=GetSimpleDouble(String.valueOf(pa));
			m_SLevelSebum.SetCurrentValue(pa);
		}

		return pa;
	}

	private double Sebum(Image img,Image seimg)
	{
		double pa=0;
		// For a mode with no case here, pa stays 0 and 0 is still recorded.
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()])
		{
		case 3:
			pa = SebumCore(img, seimg);
			break;
		case 4:
			pa = SebumNew(img,seimg);
			break;
		case 6:
			pa = SebumCoreK(img,seimg);
			break;
		}
		
		m_sSebum=GetSimpleDouble(String.valueOf(pa));
		m_SLevelSebum.SetCurrentValue(pa);
		return pa;
	}

	private void SebumT(Image img, Image seimg)
	{
		double pa=0;
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()])
		{
		case 3:
			pa = SebumCore(img, seimg);
			break;
		case 4:
			pa = SebumNew(img,seimg);
			break;
		case 6:
			pa = SebumCoreK(img,seimg);
			break;
		}
		
		m_sSebumT = GetSimpleDouble(String.valueOf(pa));
		m_SLevelSebumT.SetCurrentValue(pa);
		
	}

	private double SebumCore( Image img, Image seimg)
	{
		double pa = 0;
		int i, nWidth = img.mWidth, nHeight = img.mHeight;

		int pSE[] = seimg.mpRGB;

		int r, g, b, count = 0;
		for (i = 0; i < img.mArea; i++)
		{
			r = (pSE[i] >> 16) & 0xff;
			g = (pSE[i] >> 8) & 0xff;
			b = pSE[i] & 0xff;


			if      ((r > 150) && (r - g)>80 && (r - b>70))
			{
				pSE[i] = (255 << 24) | (255 << 16);
				count++;
			}
			else
			{

				pSE[i] = (255 << 24) | (255 << 16) | (225 << 8) | 240;  //false color change 
			}
		}


		// The loop reads img.mArea entries of seimg, so seimg needs at least that many pixels; the
		// result is a percentage of the area.
		pa = 100.0 * (count) / (nWidth * nHeight);

		return pa;
	}
	
	
	private double SebumNew( Image img, Image seimg)
	{
		double pa = 0;
		int i, nWidth = img.mWidth, nHeight = img.mHeight;

		int pSE[] = seimg.mpRGB;

		int RGBAverage, count = 0;
		for (i = 0; i < img.mArea; i++)
		{
			// Red minus the integer mean of green and blue; r=240, g=100, b=101 gives 140, which
			// passes the default threshold of 110.
			RGBAverage = ((pSE[i] >> 16) & 0xff) - (((pSE[i] >> 8) & 0xff) + (pSE[i] & 0xff)) / 2;


			if (RGBAverage>m_nRDiff)
			{
				pSE[i] = (255 << 24) | (255 << 16);
				count++;
			}
			else
				pSE[i] = (255 << 24) | (255 << 16) | (225 << 8) | 240;  //false color change 
		}


		pa = 100.0 * (count) / (nWidth * nHeight);

		return pa;
	}
	
	
	private double SebumCoreK( Image img, Image seimg)
	{
		double pa = 0;
		int i, nWidth = img.mWidth, nHeight = img.mHeight;

		int pSE[] = seimg.mpRGB;

		int r, g, b, count = 0;
		for (i = 0; i < img.mArea; i++)
		{
			r = (pSE[i] >> 16) & 0xff;
			g = (pSE[i] >> 8) & 0xff;
			b = pSE[i] & 0xff;


			if ((r - g)>80 && (r - b)>100)
			{
				pSE[i] = (255 << 24) | (255 << 16);
				count++;
			}
			else
				pSE[i] = (255 << 24) | (255 << 16) | (225 << 8) | 240;  //false color change 
		}


		pa = 100.0 * (count) / (nWidth * nHeight);

		return pa;
	}


	private void Spot(  Image img,  Image seimg)
	{
		int i;
		mimgpro.ErosionColor(img, seimg, 3, 3);
		double sp = 0;
		seimg.SetHSIFast(0, 100, 0);

		int nWidth = img.mWidth, nHeight = img.mHeight;
		int[] pSE = seimg.mpRGB;

		int r, g, b, count = 0, cX = 0;
		for (i = 0; i < img.mArea; i++)
		{
			r = (pSE[i] >> 16) & 0xff;
			g = (pSE[i] >> 8) & 0xff;
			b = pSE[i] & 0xff;

			int diff_value = Math.abs(g-b);
			if (r> g+13 && r>b+27 && diff_value>15)
			{
				int tr = r,tg = g, tb = b;
				// Red is pushed up and green and blue down; r=155 adds (255*20)/255 = 20.
				tr = tr + (r+100)*20/255;
				tg = tg - (255-g)*30/255;
				tb = tb - (255-b)*30/255;
				pSE[i] = (255 << 24)|MINMAX(tr)<<16|MINMAX(tg)<<8| MINMAX(tb);
				count++; cX+=r*2+g/2+b/2;
			}
		}

		sp = count * 100.0 / (nWidth*nHeight);
		m_dSpot = sp;
		// The divisor is at least 1, so intensity is 0 when nothing matched.
		m_dSpotIntensity = cX * 1.0 / ((count < 1) ? 1 : count);

		
		m_sSpot=GetSimpleDouble(String.valueOf(sp));
		m_sSpotIntensity=GetSimpleDouble(String.valueOf(m_dSpotIntensity));
	}
	
	private void Melanin(  Image img,  Image seimg)
	{	
		int i, nWidth = img.mWidth, nHeight = img.mHeight;
		int nMatchMelainin = 0;
		int SumIndex[] = new int[1];
		
		int[] pSE = seimg.mpRGB;
		
		int spot_count = 0, spot_i = 0;

		Image img_gray_scale = new Image();
		img_gray_scale.CreateImage(img.mWidth, img.mHeight, true);
		
		mimgpro.RGBToGray(img, img_gray_scale);

			int[] nHis = new int[256];
			short[] pGray = img_gray_scale.mpGray;

			// 누적 히스토그램 5%, 70% 지점의 휘도
			int Min = 0, Max = 255;
			// If the histogram is not found, Min and Max stay 0 and 255, so bright becomes 50.
			if(mimgpro.FindHistogram(nHis, pGray, img_gray_scale.mWidth, img_gray_scale.mHeight))
			{
				double[] nHisP = new double[256];
				int nCumu = 0;

					// nHisP holds the cumulative fraction; the +1 below turns "last level under
					// 5%" into the first level reaching 5%, and the same holds for 70%.
					for (i=0; i<256; i++) { nCumu+= nHis[i]; nHisP[i] = nCumu*1.0/img_gray_scale.mArea; }
					for (i=0; i<256; i++)
					{
						if (nHisP[i]<0.05) Min = i;
						if (nHisP[i]<0.7 ) Max = i;
					}
					if (Min<255) Min++;
					if (Max<255) Max++;
			}

			for (i = 0; i < img.mArea; i++)
			{
				nMatchMelainin = MatchMelaninColor((int)(img.mpRGB[i]));
				int r = (img.mpRGB[i] >> 16) & 0xFF;
				int g = (img.mpRGB[i] >> 8) & 0xFF;
				int b = img.mpRGB[i] & 0xFF;
				
				// Strongly red pixels (r-g more than four times g-b while r>125) and pixels with
				// r>225 are left uncoloured.
				if(nMatchMelainin !=0 && !((r - g > (g - b) * 4 && r > 125) || r > 225 ))
				{
					SumIndex[0] += nMatchMelainin;

					spot_i = nMatchMelainin * 10;
					spot_count++;
					
					// Modes with no case here leave a matched pixel in seimg unchanged.
					switch($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()])
					{
					case 1:
					case 2:
					case 4:
						r = r+ nMatchMelainin*15;
						r=r + (r+100)*20/255;
						if(r>255) r = 255;
						g = g - spot_i;
						g = g - (255-g)*30/255;
						if(g<0) g = 0;
						b = b - spot_i;
						b = b - (255-b)*30/255;
						if(b<0) b = 0;
						
						pSE[i] = Image.GetRGBValue(r, g, b);
						break;
					case 3:
						pSE[i] = (0xff << 24) | (0x41 << 16) | (0x74 << 8) | 0xc6;
						break;
					case 6:
						pSE[i] = (0xf0 << 24) | (0x50 << 16) | (0x50 << 8) | 0x50;
						break;
					}
				}
				else
				{
					pSE[i] = img.mpRGB[i];
				}


			}
			
			// Contrast between the 5% and 70% levels on a 0-50 scale; Min 40 and Max 142 give 20.
			double bright = (Max-Min)*50.0/255.0;
			
			m_dSpot = (bright + ((double)spot_count*80.0/(nWidth * nHeight))) ;
			// SumIndex*100/(area) is integer division, so the fraction is truncated.
			m_dSpotIntensity = (3*bright + (SumIndex[0]*100/(nWidth * nHeight))) ;
		
			m_sSpot=GetSimpleDouble(String.valueOf(m_dSpot));
			m_sSpotIntensity=GetSimpleDouble(String.valueOf(m_dSpotIntensity));
			
			m_SLevelMelanin.SetCurrentValue(m_dSpotIntensity);
	}

	private String GetSimpleDouble(String src)
	{

		if(src == "" || src == null)
			return  "0";
	    // Formatting uses the default locale, so the decimal separator can differ; 12.3456 gives
	    // "12.35".
	    DecimalFormat numFormat = new DecimalFormat("0.00");

	    return numFormat.format(Double.valueOf(src));
	}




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

	/**
	 * size first counts a label's pixels, then serves as the fill index for pointX and pointY.
	 */
	class CLabelInfo {
		int size = 0;
		int pointX[] = null;
		int pointY[] = null;
	}
}
