package com.lib.image;

import android.graphics.Bitmap;
import java.io.FileOutputStream;

/**
 * Dispatches wrinkle, sebum, pore and melanin measurement by OEM mode or series. Tuning lives in
 * mutable fields, so calls are not independent: the parameterised variants leave their values in
 * place for later calls.
 */
public class SkinAnalysis
{
	/**
	 * Case labels in this class are values of this table taken at an enum ordinal, not ordinals
	 * themselves, so case 4 does not mean the fifth OEMMODE constant.
	 */
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE;
	/**
	 * Same mapping for SERIESNAME; switches on mnSeriesName use these table values as their case
	 * labels.
	 */
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$SERIESNAME;

	// Skin_Level Structure
	public SkinLevel m_SLevelSebumT;
	public SkinLevel m_SLevelSebum;
	
	/**
	 * Both mode fields must be set before any do* method runs, since every switch calls ordinal()
	 * on one of them.
	 */
	public SkinLevel.OEMMODE mnOEMMode;
	public SkinLevel.SERIESNAME mnSeriesName;

	//Melanin[Start]
	private float m_fTS = 1.0f, m_fTR = 1.0f, m_fTG = 1.0f, m_fTB = 1.0f;
	private int m_nTMelaninL = 78;
	private int m_nRDiff = 110, m_nDiffGB = 15, m_nDiffRB1 = 15, m_nDiffRB2 = 5, m_nWeight = 5;
	//Melanin[End]

	// Wrinkle
	private int m_nWrHTh = 40, m_nWrLTh = 20, m_nWrWidth1 = 20, m_nWrRatio1 = 5;
	private int m_nWrWidth2 = 10, m_nWrRatio2 = 2;
	private int m_nWrWeight = 0;
	
	// Pore
	private int m_nPrHTh = 30, m_nPrLTh = 70, m_nPrSize = 5, m_nPrWeight = 10;
	
	//Wrinkle Param
	private int m_nWrTh = 35, m_nWr2Th0 = 50, m_nWr2Th1 = 20, m_nWr2Th2 = 100, m_nWr2Th3 = 30;	
	private int m_nWr2Weight1 = 10, m_nWr2Weight2 = 20, m_nWr2Weight3 = 12, m_nWr2Weight4 = 130;
	private int m_nWr2Color0 = 10, m_nWr2Color1 = 10, m_nWr2Color2 = 10;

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
}
