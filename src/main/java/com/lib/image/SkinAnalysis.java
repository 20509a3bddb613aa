package com.lib.image;

import android.graphics.Rect;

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

}
