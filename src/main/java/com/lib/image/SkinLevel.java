/*
 * Turns one raw skin or hair measurement into scores: a 0–99 standard value, a display value, a
 * small level number and a text label. The mapping tables are picked by the measurement kind
 * (PMODE), the device variant (OEMMODE) and, for some kinds, the series. SetMedium fixes the modes
 * and thresholds, SetCurrentValue stores the raw value, and every query then recomputes from those
 * fields. GetStandardValue routes by OEM to one of three mappings: piecewise-linear interpolation
 * over an 11-point breakpoint table, a three-band linear scale, or a ten-step bucketing of the
 * interpolated result; its table setters overwrite the shared range10 and rangeDisp arrays as a
 * side effect. GetDisplayValue and GetAgeStandardValue reuse those freshly written arrays to remap
 * a standard value. The sum methods combine two SkinLevel objects into one level or value.
 */
package com.lib.image;

/**
 * The query methods write into this instance's range10, rangeDisp and age arrays on every call, so
 * an object describes one measurement at a time and a later query can replace the tables an
 * earlier one loaded.
 */
public class SkinLevel {
	//progress mode
		public enum DiagMODE{
	        /**
	         * Picks the label set in GetResultStringA; only dmMoisture, dmSebum, dmWrinkle, dmPore
	         * and dmSpot have labels there, and every other mode yields an empty string.
	         */
	        dmMoisture, dmSebum, dmWrinkle, dmPore, dmMelanin, dmTexture,dmHemoglobin, dmAcne, dmSpot, dmKeratin, dmHairdensity, dmRedness, dmHairThickness, dmHairSebum, dmHairCuticle
	    }
		public enum NDIAGMODE{
	        Sebum, Pore, PoreK, Melanin, Acne, Wrinkle, Sensitivity, Keratin, KeratinK, Redness
	    }
	//Product Name mode
		public enum PMODE{
	        /**
	         * Selects which range table GetStandardValueA10 loads and which age table
	         * GetAgeStandardValue loads. pTexture and pRL2 share the roughness table, pWrinkle and
	         * pWPowder the wrinkle table, and pSpot and pSpot2 the spot table. pBox has no case in
	         * either switch, so it works on whatever tables the previous call left in place.
	         */
	        pMoisture, pSebum, pSebumT, pWrinkle, pPore, pMelanin, pTexture, pHemoglobin, pAcne, pRL2, pWPowder, pSpot, pSpot2, pBox, pKeratin, pHairdensity, pRedness, pHairThickness, pHairSebum, pHairCuticle
	        //pBox   best skin sarea  
			//pWPowder 는 WrinklePowder
	    }
	//Oem mode
		public enum OEMMODE{
	        //SKINVIEW 기준
	        SKINVIEW, INNISFREE, NIVEA, SMARTA, AMOS, KERASKIN, KIEL, KIEHLS10, SMARTY, BELLY_SMARTY, ATT
	    }
		
	//series name mode
		public enum SERIESNAME{
	    	/**
	    	 * Used only to choose a sub-table inside some range and age setters; where a setter
	    	 * tests for specific series, a series matching none of them leaves that setter's table
	    	 * unchanged.
	    	 */
	    	ASN, APM, ASG, ATS, ASN2
	    }
	//변수 선언    
	    public DiagMODE mnMode;
	    /**
	     * Chooses the level scale, the standard-value path and most breakpoint tables; every
	     * switch on it throws NullPointerException while it is null, so SetMedium has to run
	     * before any level or value query.
	     */
	    OEMMODE mnOEMMode;
	    /**
	     * Measurement kind that picks the range table in GetStandardValueA10 and the age table in
	     * GetAgeStandardValue; the sebum pairing in GetSumStandardValue also tests it.
	     */
	    public PMODE mnPMode;
	    /**
	     * Series that picks sub-tables. A null series compares unequal to every constant, so for
	     * SMARTA it takes the ageavgNew branch in GetAgeStandardValue, whose test is != ASN.
	     */
	    SERIESNAME mnSeriesName;

	    /**
	     * Lower clamp for the raw value in GetStandardValueA3, paired with mdMaxReal as the upper
	     * clamp; the defaults give the range 0 to 99.
	     */
	    public double mdMinReal	= 0;
	    public double mdMaxReal	= 99;
	    /**
	     * Band edges for the raw value. Below mdMLow is the low band and at or above mdMHigh is
	     * the high band, both in GetStandardValueA3 and in GetStandardLevelD3.
	     */
	    public double mdMLow		= 30;
	    public double mdMHigh	= 70;
	    /**
	     * Margin in points kept away from band edges. LinearValue10 clamps into mnOffset..100 -
	     * mnOffset, GetStandardValueA3 keeps each 33-point band mnOffset inside its limits, and
	     * AssertSLevelValue pushes values to 33 ± mnOffset or 66 ± mnOffset.
	     */
	    public int mnOffset = 1;
	    /**
	     * True when a higher raw value means a higher level; false swaps levels 0 and 2 in
	     * GetStandardLevelD3 and in both AssertSLevelValue methods.
	     */
	    public boolean mbAsend = true;
	    /**
	     * Raw measurement that every level and value query reads; it is never clamped in place,
	     * only copies of it are.
	     */
	    public double mCurValue	= 0;
	    /**
	     * Becomes true once SetCurrentValue runs; nothing in this class sets it back to false.
	     */
	    public boolean mbEnable = false;
	    /**
	     * Eleven ascending raw-value breakpoints. The segment from range10[k] to range10[k+1] maps
	     * linearly onto standard values 10k to 10k + 10. The Set...RangeA10 method that
	     * GetStandardValueA10 picks rewrites it.
	     */
	    private double[] range10 = new double[11];
	    /**
	     * Average raw value per age decade, indexed by age / 10 clamped to 0..10; the Set...AgeAvg
	     * methods fill it and only GetAgeStandardValue reads it.
	     */
	    private double[] ageavg = new double[11];
	    /**
	     * Display breakpoints paired with the standard steps 0, 10, ..., 100: standard 10k shows
	     * as rangeDisp[k]. Most setters reset it to even steps, and a few mode and series pairs
	     * give it a different curve.
	     */
	    private int[] rangeDisp = new int[11];
	    /**
	     * Display values per age decade that GetAgeStandardValue returns directly, without
	     * remapping, for SMARTA outside the ASN series.
	     */
	    private int[] ageavgNew = new int[11];
	    
	//set - 초기값 변경
	    public void SetMedium(double _minReal, double _mLow, double _mHigh, double _maxReal, boolean _asend, DiagMODE _mode, PMODE _PMode, OEMMODE _OEMMode, SERIESNAME _seriename)
	    {
	    	// Only stores the arguments, in the order min, low, high, max; nothing is validated,
	    	// and the tables stay untouched until the next query rebuilds them. GetStandardValueA3
	    	// divides by mdMLow - mdMinReal, mdMHigh - mdMLow and mdMaxReal - mdMHigh, so equal
	    	// edges make those quotients non-finite before the int cast.
	    	mdMinReal		= _minReal;
	    	mdMaxReal		= _maxReal;
	    	mdMLow			= _mLow;
	    	mdMHigh			= _mHigh;
	    	mbAsend		= _asend;
	    	mnMode		= _mode;
	    	mnPMode		= _PMode;
	    	mnOEMMode	= _OEMMode;
	    	mnSeriesName = _seriename;
	    }
	//현재 값 설정
	    public void SetCurrentValue(double _curValue)
	    {
	    	// Stores the raw value without range checks; the mapping in use clamps it later, to
	    	// mdMinReal..mdMaxReal in GetStandardValueA3 or to the top of the breakpoint table in
	    	// GetLinearValue10.
	    	mCurValue = _curValue;
	    	mbEnable = true;
	    }
	//현재 값 반환
	    public double GetCurrentValue()
	    {
	    	return mCurValue;
	    }
	    
	//레벨 값 반환 : OEM별로 Mosture, Sebum(매핑테이블 인덱스)
	    public int GetStandardLevel()
	    {	 
	    	// The level scale depends on the OEM. SKINVIEW, AMOS and INNISFREE give 0–2 from the
	    	// raw value against mdMLow and mdMHigh. NIVEA, SMARTA and any OEM without a case give
	    	// 1–5, KERASKIN and KIEL give 0–5, and KIEHLS10 gives 1–10. Those last three scales
	    	// come from GetStandardValue, so they also refill the shared tables.
	    	int nV = 0;   
	        switch (mnOEMMode)
	        {
	            case SKINVIEW://moisture
	            case AMOS://moisture
	                nV = GetStandardLevelD3(mCurValue);
	                break;
	            case INNISFREE://sebum
					nV = GetStandardLevelD3(mCurValue);
					break;
				case NIVEA:	//moisture
				case SMARTA://moisture
					nV = GetStandardLevelD5(mCurValue);
					break;
	            case KERASKIN: //moisture
	            case KIEL://moisture
	            	nV = GetStandardLevelD6(mCurValue);
	            	break;
	            case KIEHLS10:
	            	nV = GetStandardLevelD10();
	            	break;
	            // SMARTY, BELLY_SMARTY and ATT land here and use the five-level scale.
	            default:
	            	nV = GetStandardLevelD5(mCurValue);
	            	break;
	        }
	        return nV;
	    }
	//KIEHLS인 경우 1~10 레벨 반환
	    private int GetStandardLevelD10()
	    {
	    	int n;
	    	int nV = 0;
	    	// KIEHLS10 routes GetStandardValue through GetStandardValueA3, whose result lies
	    	// between mnOffset and 99 - mnOffset. With the default offset of 1 that is 1 to 98,
	    	// which reaches all ten levels.
	    	int mnV = GetStandardValue();
	    	
	    	// Level 10 is the fallback for standard values above 90; the chain below has
	    	// upper-inclusive edges, so 10 gives 1 and 11 gives 2.
	    	n = 10;
	    	
			if(mnV <= 10 ) n = 1;
			else if(mnV <= 20 ) n = 2;
			else if(mnV <= 30 ) n = 3;
			else if(mnV <= 40 ) n = 4;
			else if(mnV <= 50 ) n = 5;
			else if(mnV <= 60) n = 6;
			else if(mnV <= 70 ) n = 7;
			else if(mnV <= 80 ) n = 8;
			else if(mnV <= 90 ) n = 9;
			
			nV = n;
		
			return nV;
	    }
	//KERASKIN, KIEL
	    private int GetStandardLevelD6(double fV)
	    {
	    	int n;
	    	int nV = 0;
	    	// Six levels in 15-point steps with upper-inclusive edges, computed from the standard
	    	// value rather than the argument; for example, standard 46 is above 45 and at most 60,
	    	// so it gives 3.
	    	int mnV = GetStandardValue();
	    	
			if(mnV <= 15 ) n = 0;
			else if(mnV <= 30 ) n = 1;
			else if(mnV <= 45 ) n = 2;
			else if(mnV <= 60) n = 3;
			else if(mnV <= 75 ) n = 4;
			else n = 5;
			
			nV = n;
			
			return nV;
	    }
	//NIVEA, SMARTA
	    private int GetStandardLevelD5(double fV)
	    {
	    	int n;
	    	int nV = 0;
	    	// Five levels in 20-point steps, upper-inclusive, computed from the standard value: 20
	    	// gives 1, 21 gives 2, 46 gives 3, and anything above 80 gives 5.
	    	int mnV = GetStandardValue();
	    	
			if(mnV <= 20 ) n = 1;
			else if(mnV <= 40 ) n = 2;
			else if(mnV <= 60 ) n = 3;
			else if(mnV <= 80 ) n = 4;
			else n = 5;
			
			nV = n;
			
			return nV;
	    }
	//SKINVIEW, INNISFREE, AMOS
	    private int GetStandardLevelD3(double fV)
	    {
	        int nV = 0;
	        // Compares the raw value itself, not a standard value, so these OEMs' levels ignore
	        // the range tables and leave them untouched. Ascending with defaults 30 and 70, raw
	        // 29.9 is level 0, raw 30 is level 1 and raw 70 is level 2; descending swaps 0 and 2.
	        if (mbAsend)
	        {
	            if (fV < mdMLow) nV = 0;
	            else if (fV >= mdMHigh) nV = 2;
	            else nV = 1;
	        }
	        else
	        {
	            if (fV < mdMLow) nV = 2;
	            else if (fV >= mdMHigh) nV = 0;
	            else nV = 1;
	        }
	        return nV;
	    }
	 //내부에서 10.20.30~~90 100
	    public int GetStandardValue()
	    {
	    	// Recomputed on every call from mCurValue. The A10 path rewrites range10 and usually
	    	// rangeDisp, and the A3 path rewrites rangeDisp; GetDisplayValue relies on that
	    	// refresh.
	    	return GetStandardValuebyOEMMode(mCurValue);
	    }
	    //OEM 분류시 어떤 매핑테이블을 가져갈것인지 매핑(current interface)
	    private int GetStandardValuebyOEMMode(double value)
	    {
	        // Six OEMs use table interpolation and INNISFREE uses the ten-step bucketing of that
	        // interpolation. Every other OEM, namely KIEHLS10, SMARTY, BELLY_SMARTY and ATT, uses
	        // the three-band scale built from mdMinReal..mdMaxReal.
	        switch (mnOEMMode)
	        {
	            case SKINVIEW:
	            case NIVEA:
	            case SMARTA:
	            case AMOS:
	            case KERASKIN:
	            case KIEL:
	            	return GetStandardValueA10(value);
	            case INNISFREE:
	            	return GetStandardValueD10(value);
	            default:
	            	return GetStandardValueA3(value);
	        }
	    }
	 //내부의 10.20.30~~90 100에서 OEM별 매핑
	    public int GetDisplayValue()
	    {
	    	// This call also refills rangeDisp through the A10 setters, so it must come before the
	    	// rangeDisp lookups below. The A3 path, which KIEHLS10 takes, sets rangeDisp to the
	    	// even 0–100 steps, so the display value then follows the standard value.
	    	int nStandard = GetStandardValue();
	    	int nV = 0, div, base, dv;
	    	// Splits the standard value into its ten-block and the remainder inside it, then
	    	// interpolates between rangeDisp[div] and rangeDisp[div + 1] in integer arithmetic.
	    	// Example with the wrinkle APM curve (25 at 40, 31 at 50): standard 46 gives div 4,
	    	// base 40, dv 6 and 25 + 6 * 6 / 10 = 25 + 3 = 28.
	    	div = nStandard / 10;
	    	base = div * 10;
	    	// A standard value of 100 or more maps straight to 100, which also keeps div + 1
	    	// inside the 11-entry array.
	    	if(div >= 10)
	    		nV = 100;
	    	else
	    	{
	    		dv = rangeDisp[div+1]-rangeDisp[div];

	    		// Multiplying before dividing by 10 keeps the fraction until the last step. With
	    		// even display steps dv is 10, so the display equals the standard value.
	    		nV = rangeDisp[div] + ((nStandard - base) * dv/10);
	    	}
	    	return nV;
	    }
	    private int LinearValue10(int a1, int a2, double value)
	    {
	    	int nV = -1;
	    	int nOffset = mnOffset;
	    	// The midpoint divided by 10 recovers the segment index. For example, (90, 99) gives
	    	// 94 and index 9, so the bounds are range10[9] and range10[10]; (0, 10) gives index 0.
	    	int i1 = (a1+a2)/2;
	    	double range1 = range10[i1/10];
	    	double range2 = range10[i1/10+1];
	    	
	    	// Only the upper bound is tested; at or above it the method returns -1 so the caller
	    	// tries the next segment. Because the caller goes upward, a value reaching here is
	    	// normally at or above range1. A value below range10[0] extrapolates under a1 and is
	    	// then clamped up to mnOffset.
	    	if(value < range2)
	    	{
	    		// Linear interpolation truncated toward zero by the int cast. Example with the
	    		// SKINVIEW moisture table: 50 lies between range10[4] = 46.25 and range10[5] =
	    		// 52.5, so the result is 40 + 10 * 3.75 / 6.25 = 46.
	    		nV = (int)(a1 + (a2-a1) * (value -range1) / (range2-range1)); 
	    		// The clamp keeps results within mnOffset of both ends. With the default offset, a
	    		// value just above range10[0] gives 1, never 0, and the highest segment result is
	    		// 99.
	    		if(nV < nOffset)
	    			nV = nOffset;
	    		if(nV > (100-nOffset))
	    			nV = 100-nOffset;
	    		
	    	}
	    	
	    	return nV;
	    }
	    private int GetLinearValue10(double value)
	    {
	        int nV = 0;
	        
	   	 	// Walks the ten segments from lowest to highest and stops at the first whose upper
	   	 	// breakpoint exceeds the value. This relies on range10 ascending; with a dip in the
	   	 	// table, an earlier segment would catch a value that belongs to a later one.
	   	 	nV = LinearValue10(0, 10, value);
	        if (nV <= -1) nV = LinearValue10(10, 20, value);
	        if (nV <= -1) nV = LinearValue10(20, 30, value);
	        if (nV <= -1) nV = LinearValue10(30, 40, value);
	        if (nV <= -1) nV = LinearValue10(40, 50, value);
	        if (nV <= -1) nV = LinearValue10(50, 60, value);
	        if (nV <= -1) nV = LinearValue10(60, 70, value);
	        if (nV <= -1) nV = LinearValue10(70, 80, value);
	        if (nV <= -1) nV = LinearValue10(80, 90, value);
	        if (nV <= -1)
	        {
	        	 // The top segment runs only from 90 to 99, so it spreads its raw span over 9
	        	 // points instead of 10.
	        	 nV = LinearValue10(90, 99, value);

	            // A value at or above range10[10] fits no segment and gets 99.
	            if (nV < 0) nV = 99;
	        }
   	 	
	        return nV;
	    }
	    //현재 oem별 
	    private void SetMoistureRangeA10()
	    {
	    	// Raw moisture breakpoints per OEM: INNISFREE shares the SKINVIEW table, and NIVEA,
	    	// SMARTA and KIEL share another. Any other OEM, such as AMOS, leaves range10 as the
	    	// previous call set it, while rangeDisp is still reset to even steps below.
	    	switch (mnOEMMode) {
	    	//SK
			case SKINVIEW:
			case INNISFREE:
				range10[0] = 0;
		        range10[1] = 13.33;
		        range10[2] = 26.67;
		        range10[3] = 40;
		        range10[4] = 46.25;
		        range10[5] = 52.5;
		        range10[6] = 58.75;
		        range10[7] = 65;
		        range10[8] = 76.3;
		        range10[9] = 87.6;
		        range10[10] = 99;
				break;
			case NIVEA:
			case SMARTA:
			case KIEL:
				range10[0] = 0;
		        range10[1] = 21;
		        range10[2] = 28;
		        range10[3] = 30;
		        range10[4] = 32;
		        range10[5] = 33;
		        range10[6] = 35;
		        range10[7] = 36;
		        range10[8] = 37;
		        range10[9] = 40;
		        range10[10] = 73;
				break;
			case KERASKIN:
		        range10[0] = 0;
		        range10[1] = 10;
		        range10[2] = 20;
		        range10[3] = 30;
		        range10[4] = 36;
		        range10[5] = 44;
		        range10[6] = 50;
		        range10[7] = 56;
		        range10[8] = 64;
		        range10[9] = 80;
		        range10[10] = 99;
				break;
			default:
				break;
	        }
	    	
	        // Even display steps make GetDisplayValue return the standard value unchanged for
	        // moisture.
	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	    }

	 //oem별 sebum set
	    private void SetSebumRangeA10()
	    {
	    	// The NIVEA-group table doubles from 1.05 to 33.6 over its first breakpoints, so in
	    	// that range each doubling of raw sebum moves the standard value by 10. The SKINVIEW
	    	// and KERASKIN tables share their top two breakpoints. OEMs without a case, such as
	    	// AMOS, keep the previous range10.
	    	switch (mnOEMMode) {
	    	//innisfree sk
			case SKINVIEW:
			case INNISFREE:
				 range10[0] = 0;
			     range10[1] = 1.41;
			     range10[2] = 2.02;
			     range10[3] = 2.89;
			     range10[4] = 4.15;
			     range10[5] = 6.04;
			     range10[6] = 8.78;
			     range10[7] = 12.48;
			     range10[8] = 18.5;
			     range10[9] = 29.9;
			     range10[10] = 91.58;
				break;
				//nivea, smarta  base 
			case NIVEA:
			case SMARTA:
			case KIEL:
			case KIEHLS10:
				range10[0] = 0; 
			     range10[1] = 1.05; 
			     range10[2] = 2.1;  
			     range10[3] = 4.2; 
			     range10[4] = 8.4;
			     range10[5] = 16.8; 
			     range10[6] = 33.6; 
			     range10[7] = 48.4;
			     range10[8] = 63.9;
			     range10[9] = 79.4; 
			     range10[10] = 100; 
				break;
			case KERASKIN:
				 range10[0] = 0;
			     range10[1] = 0.41;
			     range10[2] = 1.02;
			     range10[3] = 2.89;
			     range10[4] = 3.15;
			     range10[5] = 4.04;
			     range10[6] = 5.78;
			     range10[7] = 10.48;
			     range10[8] = 18.5;
			     range10[9] = 29.9;
			     range10[10] = 91.58;
				break;
			default:
				break;
			}

	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	    }
	    
	    private void SetSebumTRangeA10()
	    {
	    	// Same OEM grouping as SetSebumRangeA10, and the NIVEA-group table is identical to the
	    	// sebum one. SKINVIEW/INNISFREE and KERASKIN use a second set whose first ten
	    	// breakpoints match each other and differ only in the top one.
	    	switch (mnOEMMode) {
	    	//innisfree sk
			case SKINVIEW:
			case INNISFREE:
				range10[0] = 0;
				range10[1] = 1.2;
				range10[2] = 1.72;
				range10[3] = 2.46;
				range10[4] = 3.53;
				range10[5] = 5.13;
				range10[6] = 7.46;
				range10[7] = 10.61;
				range10[8] = 15.73;
				range10[9] = 25.42;
				range10[10] = 77.84;
				break;
				//nivea, smarta  base 
			case NIVEA:
			case SMARTA:
			case KIEL:
			case KIEHLS10:
				range10[0] = 0; 
			     range10[1] = 1.05; 
			     range10[2] = 2.1;  
			     range10[3] = 4.2; 
			     range10[4] = 8.4;
			     range10[5] = 16.8; 
			     range10[6] = 33.6; 
			     range10[7] = 48.4;
			     range10[8] = 63.9;
			     range10[9] = 79.4; 
			     range10[10] = 100; 
				break;
			case KERASKIN:
				range10[0] = 0;
				range10[1] = 1.2;
				range10[2] = 1.72;
				range10[3] = 2.46;
				range10[4] = 3.53;
				range10[5] = 5.13;
				range10[6] = 7.46;
				range10[7] = 10.61;
				range10[8] = 15.73;
				range10[9] = 25.42;
				range10[10] = 91.58;
				break;
			default:
				break;
			}

	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	    }

	    private void SetWrinkleRangeA10()
	    {
	    	// rangeDisp is reset to even steps before the switch so that the APM branch below can
	    	// replace it; doing the reset afterwards would erase the APM curve.
	    	rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	        // SKINVIEW and INNISFREE share a table, while NIVEA and KERASKIN each have their own;
	        // AMOS has no case and keeps the previous range10.
	        switch (mnOEMMode) 
	        {
	        //innisfree sk
				case SKINVIEW:
				case INNISFREE:
					
					range10[0] = 0;
			        range10[1] = 11.73;
			        range10[2] = 12.44;
			        range10[3] = 12.87;
			        range10[4] = 13.38;
			        range10[5] = 13.99;
			        range10[6] = 14.72;
			        range10[7] = 15.63;
			        range10[8] = 16.63;
			        range10[9] = 18.51;
			        range10[10] = 25.0;
					break;
				case NIVEA:
					range10[0] = 0;
			        range10[1] = 8.11;
			        range10[2] = 10.44;
			        range10[3] = 11.74;
			        range10[4] = 13.07;
			        range10[5] = 15.1;
			        range10[6] = 16.66;
			        range10[7] = 17.57;
			        range10[8] = 18.58;
			        range10[9] = 20.0;
			        range10[10] = 22.0;
					break;
				case KIEL:
				case KIEHLS10:
				case SMARTA:
					// For KIEL, KIEHLS10 and SMARTA the table depends on the series, and any
					// series other than APM, ASN2 or ASN leaves range10 unchanged.
					if(mnSeriesName == SERIESNAME.APM) {
						range10[0] = 0;
						range10[1] = 20;
						range10[2] = 40;
						range10[3] = 80;
						range10[4] = 120;
						range10[5] = 160;
						range10[6] = 340;
						range10[7] = 400;
						range10[8] = 800;
						range10[9] = 3000;
						range10[10] = 10000;
						
						// APM display curve that compresses the middle of the standard scale; for
						// example, standard 50 displays as 31 and standard 80 as 60.
						rangeDisp[0] = 0;
			            rangeDisp[1] = 5;
			            rangeDisp[2] = 10;
			            rangeDisp[3] = 17;
			            rangeDisp[4] = 25;
			            rangeDisp[5] = 31;
			            rangeDisp[6] = 38;
			            rangeDisp[7] = 49;
			            rangeDisp[8] = 60;
			            rangeDisp[9] = 80;
			            rangeDisp[10] = 100;
					}
					else if(mnSeriesName == SERIESNAME.ASN2) {
						// ASN2 uses wide raw breakpoints up to 4000 but keeps the even display
						// steps set above.
						range10[0] = 0;
						range10[1] = 50;
						range10[2] = 100;
						range10[3] = 200;
						range10[4] = 300;
						range10[5] = 450;
						range10[6] = 600;
						range10[7] = 1000;
						range10[8] = 1400;
						range10[9] = 2000;
						range10[10] = 4000;
					}
					else if(mnSeriesName == SERIESNAME.ASN) {
						range10[0] = 0;
						range10[1] = 10;
						range10[2] = 18;
						range10[3] = 20;
						range10[4] = 22;
						range10[5] = 23.7;
						range10[6] = 25.5;
						range10[7] = 27.8;
						range10[8] = 29;
						range10[9] = 33;
						range10[10] = 40;
					}
					break;
				case KERASKIN:
					range10[0] = 0;
			        range10[1] = 11.51;
			        range10[2] = 13.34;
			        range10[3] = 15.05;
			        range10[4] = 16.64;
			        range10[5] = 17.71;
			        range10[6] = 18.37;
			        range10[7] = 19.01;
			        range10[8] = 19.7;
			        range10[9] = 21.67;
			        range10[10] = 25.0;
					break;
				default:
					break;
			}
	    }

	    private void SetRoughnessRangeA10()
	    {
	    	// This setter never writes rangeDisp, so GetDisplayValue uses whatever curve an
	    	// earlier call left there. SKINVIEW, INNISFREE and NIVEA share one table and SMARTA
	    	// and KERASKIN another; KIEL and AMOS keep the previous range10.
	    	switch (mnOEMMode) {
	    	//sm nivea
			case SKINVIEW:
			case INNISFREE:
			case NIVEA:
				
			range10[0] = 0;
			range10[1] = 75;
	        range10[2] = 98.42;
	        range10[3] = 141.76;
	        range10[4] = 168.33;
	        range10[5] = 196.39;
	        range10[6] = 223.49;
	        range10[7] = 236.7;
	        range10[8] = 264.18;
	        range10[9] = 281.8;
	        range10[10] = 350;
	        
				break;
			case SMARTA:
			case KERASKIN:
				range10[0] = 0;
		        range10[1] = 3;
		        range10[2] = 7;
		        range10[3] = 8.6;
		        range10[4] = 10;
		        range10[5] = 11.5;
		        range10[6] = 12;
		        range10[7] = 13;
		        range10[8] = 15;
		        range10[9] = 16;
		        range10[10] = 25;
				break;
			default:
				break;
	    	
			}
	    }

	    private void SetPoreRangeA10()
	    {
	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	        // NIVEA, SMARTA, KIEL and KIEHLS10 choose by series. APM and ASN2 share one table, and
	        // every other series, including null, takes the standard table that KERASKIN also
	        // uses.
	        switch (mnOEMMode) {
	        
			case SKINVIEW:
			case INNISFREE:
				range10[0] = 0;
		        range10[1] = 9;
		        range10[2] = 25;
		        range10[3] = 47.8;
		        range10[4] = 60.11;
		        range10[5] = 75.29;
		        range10[6] = 93.07;
		        range10[7] = 112.89;
		        range10[8] = 140.97;
		        range10[9] = 171.07;
		        range10[10] = 300; 
				break;
			case NIVEA:
			case SMARTA:
			case KIEL:
			case KIEHLS10:
				if(mnSeriesName == SERIESNAME.APM) {
					range10[0] = 0;
					range10[1] = 18;
					range10[2] = 22;
					range10[3] = 27;
					range10[4] = 32;
					range10[5] = 41;
					range10[6] = 50;
					range10[7] = 58;
					range10[8] = 65;
					range10[9] = 100;
					range10[10] = 500;
				}
				else if(mnSeriesName == SERIESNAME.ASN2) {
					range10[0] = 0;
					range10[1] = 18;
					range10[2] = 22;
					range10[3] = 27;
					range10[4] = 32;
					range10[5] = 41;
					range10[6] = 50;
					range10[7] = 58;
					range10[8] = 65;
					range10[9] = 100;
					range10[10] = 500;
				}
				else {
					//stardared value
					range10[0] = 0;
			        range10[1] = 1.4;
			        range10[2] = 3.73;
			        range10[3] = 4.6;
			        range10[4] = 6.8;
			        range10[5] = 7.77;
			        range10[6] = 9.01;
			        range10[7] = 11.25;
			        range10[8] = 13.27;
			        range10[9] = 15.75;
			        range10[10] = 50;
				}
				break;
			case KERASKIN:
				//stardared value
				range10[0] = 0;
		        range10[1] = 1.4;
		        range10[2] = 3.73;
		        range10[3] = 4.6;
		        range10[4] = 6.8;
		        range10[5] = 7.77;
		        range10[6] = 9.01;
		        range10[7] = 11.25;
		        range10[8] = 13.27;
		        range10[9] = 15.75;
		        range10[10] = 50;
				break;
			default:
				break;
			}
	    }

	    private void SetSpotRangeA10()
	    {
	    	 // Like the roughness setter, this leaves rangeDisp unchanged. AMOS has no case, so it
	    	 // keeps the previous range10.
	    	 switch (mnOEMMode) {
			case SKINVIEW:
			case INNISFREE:
			range10[0] = 0; 
		        range10[1] = 18.82; 
		        range10[2] = 47.24;
		        range10[3] = 73.65;
		        range10[4] = 94.88;
		        range10[5] = 112.88;
		        range10[6] = 133.65;
		        range10[7] = 159.24;
		        range10[8] = 182.76;
		        range10[9] = 201.24; 
		        range10[10] = 419; 
				break;
			//nivea, smarta, kiel
			case NIVEA:
			case SMARTA:
			case KIEL:
			case KIEHLS10:
				range10[0] = 0; 
		        range10[1] = 7.65; 
		        range10[2] = 9.24; // aver 
		        range10[3] = 11.76;
		        range10[4] = 18.76;
		        range10[5] = 38.35;
		        range10[6] = 81.06;
		        range10[7] = 123.24;
		        range10[8] = 168.53;
		        range10[9] = 215.65; 
		        range10[10] = 356.24; 
				break;
			case KERASKIN:
				range10[0] = 0; 
		        range10[1] = 11.76; 
		        range10[2] = 14.59; // aver 
		        range10[3] = 19.41;
		        range10[4] = 22.53;
		        range10[5] = 29.65;
		        range10[6] = 36.53;
		        range10[7] = 45.34;
		        range10[8] = 68.53;
		        range10[9] = 85.65; 
		        range10[10] = 105.65; 
				break;
			default:
				break;
			}

	        
	    }

	    private void SetMelaninRangeA10()
	    {
	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	        // Only SMARTA, KIEL, KIEHLS10 and KERASKIN get breakpoints; SKINVIEW, INNISFREE, NIVEA
	        // and AMOS keep the previous range10. KERASKIN uses the same numbers as its spot
	        // table.
	        switch (mnOEMMode) {
			case SMARTA:
			case KIEL: 
			case KIEHLS10:
				
				// APM's top breakpoint of 2000 makes the last segment very wide, so raw values
				// from 30 up to 2000 all map into 90–99.
				if(mnSeriesName == SERIESNAME.APM) {
					range10[0] = 0;
					range10[1] = 0.2;
					range10[2] = 0.5;
					range10[3] = 1.5;
					range10[4] = 3;
					range10[5] = 6;
					range10[6] = 10;
					range10[7] = 15;
					range10[8] = 20;
					range10[9] = 30;
					range10[10] = 2000;
				}
				else if(mnSeriesName == SERIESNAME.ASN2) {
					range10[0] = 0;
			        range10[1] = 15;
			        range10[2] = 30;
			        range10[3] = 45;
			        range10[4] = 60;
			        range10[5] = 75;
			        range10[6] = 90;
			        range10[7] = 150;
			        range10[8] = 250;
			        range10[9] = 400;
			        range10[10] = 2000;
				}
				else {
					//standard value
					range10[0] = 0;
					range10[1] = 20;
					range10[2] = 40;
					range10[3] = 60;
					range10[4] = 90;
					range10[5] = 120;
					range10[6] = 160;
					range10[7] = 200;
					range10[8] = 250;
					range10[9] = 350;
					range10[10] = 600;
				}

	        	break;
			case KERASKIN:
				range10[0] = 0; 
		        range10[1] = 11.76; 
		        range10[2] = 14.59; // aver 
		        range10[3] = 19.41;
		        range10[4] = 22.53;
		        range10[5] = 29.65;
		        range10[6] = 36.53;
		        range10[7] = 45.34;
		        range10[8] = 68.53;
		        range10[9] = 85.65; 
		        range10[10] = 105.65; 
				break;
			default:
				break;
			}
	    }

	    private void SetHemoglobinRangeA10()
	    {
	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	        // SMARTA, KIEL and KIEHLS10 also get a compressed display curve whatever the series,
	        // for example standard 50 shows as 33. KERASKIN keeps even steps.
	        switch (mnOEMMode) {
			case SMARTA:
			case KIEL: 
			case KIEHLS10:
				range10[0] = 0;
				range10[1] = 3;
				range10[2] = 5;
				range10[3] = 40;
				range10[4] = 80;
				range10[5] = 110;
				range10[6] = 150;
				range10[7] = 220;
				range10[8] = 300;
				range10[9] = 450;
				range10[10] = 2000; 
				
				rangeDisp[0] = 0;
		        rangeDisp[1] = 5;
		        rangeDisp[2] = 10;
		        rangeDisp[3] = 17;
		        rangeDisp[4] = 25;
		        rangeDisp[5] = 33;
		        rangeDisp[6] = 40;
		        rangeDisp[7] = 50;
		        rangeDisp[8] = 60;
		        rangeDisp[9] = 80;
		        rangeDisp[10] = 100;
				break;
			case KERASKIN:
				//standard value
				range10[0] = 0;
				range10[1] = 190;
				range10[2] = 300;
				range10[3] = 380;
				range10[4] = 460;
				range10[5] = 515;
				range10[6] = 570;
				range10[7] = 670;
				range10[8] = 780;
				range10[9] = 900;
				range10[10] = 2000;
				break;
			default:
				break;
			}
	    }

	    private void SetKeratinRangeA10()
	    {
	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	        // Chooses only by series, not by OEM. APM and ASN2 share both tables, and any other
	        // series keeps the previous range10 while rangeDisp stays at even steps.
	        if(mnSeriesName == SERIESNAME.ASN) {
	        	range10[0] = 0;
		        range10[1] = 15.45;
		        range10[2] = 20.61;
		        range10[3] = 25.59;
		        range10[4] = 26.72;
		        range10[5] = 28.26;
		        range10[6] = 31;
		        range10[7] = 34.13;
		        range10[8] = 35.75;
		        range10[9] = 36.63;
		        range10[10] = 38;
	        }
	        else if(mnSeriesName == SERIESNAME.APM) {
	        	//APM
        		range10[0] = 0;
    	        range10[1] = 0.15;
    	        range10[2] = 0.55;
    	        range10[3] = 1.01;
    	        range10[4] = 1.2;
    	        range10[5] = 1.37;
    	        range10[6] = 1.8;
    	        range10[7] = 2.21;
    	        range10[8] = 2.6;
    	        range10[9] = 3;
    	        range10[10] = 20; 
    	        
    	        rangeDisp[0] = 0;
    	        rangeDisp[1] = 7;
    	        rangeDisp[2] = 14;
    	        rangeDisp[3] = 22;
    	        rangeDisp[4] = 30;
    	        rangeDisp[5] = 40;
    	        rangeDisp[6] = 50;
    	        rangeDisp[7] = 60;
    	        rangeDisp[8] = 70;
    	        rangeDisp[9] = 85;
    	        rangeDisp[10] = 100;
	        }
	        else if(mnSeriesName == SERIESNAME.ASN2) {
        		range10[0] = 0;
    	        range10[1] = 0.15;
    	        range10[2] = 0.55;
    	        range10[3] = 1.01;
    	        range10[4] = 1.2;
    	        range10[5] = 1.37;
    	        range10[6] = 1.8;
    	        range10[7] = 2.21;
    	        range10[8] = 2.6;
    	        range10[9] = 3;
    	        range10[10] = 20; 
    	        
    	        rangeDisp[0] = 0;
    	        rangeDisp[1] = 7;
    	        rangeDisp[2] = 14;
    	        rangeDisp[3] = 22;
    	        rangeDisp[4] = 30;
    	        rangeDisp[5] = 40;
    	        rangeDisp[6] = 50;
    	        rangeDisp[7] = 60;
    	        rangeDisp[8] = 70;
    	        rangeDisp[9] = 85;
    	        rangeDisp[10] = 100;
	        }
	        
	    }

	    private void SetAcneRangeA10()
	    {
	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	        
	        // ASN2 and APM share breakpoints, but only APM gets the uneven display curve. Any
	        // other series, such as ASN, leaves range10 unchanged.
	        if(mnSeriesName == SERIESNAME.ASN2) {
	        	range10[0] = 0;
		        range10[1] = 0.2;
		        range10[2] = 0.33;
		        range10[3] = 1;
		        range10[4] = 2;
		        range10[5] = 3.5;
		        range10[6] = 5;
		        range10[7] = 6.5;
		        range10[8] = 8;
		        range10[9] = 10;
		        range10[10] = 30;
	        }
	        else if(mnSeriesName == SERIESNAME.APM) {
	        	range10[0] = 0;
    	        range10[1] = 0.2;
    	        range10[2] = 0.33;
    	        range10[3] = 1;
    	        range10[4] = 2;
    	        range10[5] = 3.5;
    	        range10[6] = 5;
    	        range10[7] = 6.5;
    	        range10[8] = 8;
    	        range10[9] = 10;
    	        range10[10] = 30;
    	        
    	        rangeDisp[0] = 0;
    	        rangeDisp[1] = 3;
    	        rangeDisp[2] = 5;
    	        rangeDisp[3] = 12;
    	        rangeDisp[4] = 20;
    	        rangeDisp[5] = 35;
    	        rangeDisp[6] = 50;
    	        rangeDisp[7] = 58;
    	        rangeDisp[8] = 65;
    	        rangeDisp[9] = 83;
    	        rangeDisp[10] = 100;
	        }
	        
	    }

	    private void SetHairdensityRangeA10()
	    {
	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	        // Only SMARTA and AMOS have a table, spaced every 30 from 70 to 310 with a top of 350.
	        switch (mnOEMMode) {
			case SMARTA:
			case AMOS: 
				range10[0] = 0;
		        range10[1] = 70;
		        range10[2] = 100;
		        range10[3] = 130;
		        range10[4] = 160;
		        range10[5] = 190;
		        range10[6] = 220;
		        range10[7] = 250;
		        range10[8] = 280;
		        range10[9] = 310;
		        range10[10] = 350;
		        
				break;
				default:
					break;
			}
	    }

	    private void SetRednessRangeA10()
	    {
	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	        // Chooses by series as the keratin setter does. ASN has its own breakpoints, while APM
	        // and ASN2 share one table plus the same display curve as keratin APM.
	        if(mnSeriesName == SERIESNAME.ASN) {
	        	range10[0] = 0;
		        range10[1] = 2.26;
		        range10[2] = 10.54;
		        range10[3] = 20.64;
		        range10[4] = 22.74;
		        range10[5] = 46.1;
		        range10[6] = 94.96;
		        range10[7] = 104.77;
		        range10[8] = 121.28;
		        range10[9] = 158.55;
		        range10[10] = 240;
	        }
	        else if(mnSeriesName == SERIESNAME.APM || mnSeriesName == SERIESNAME.ASN2) {
	        	//apm, asn2
	        	range10[0] = 0;
    	        range10[1] = 1.5;
    	        range10[2] = 3.7;
    	        range10[3] = 4.5;
    	        range10[4] = 11.5;
    	        range10[5] = 18.6;
    	        range10[6] = 29.5;
    	        range10[7] = 40.4;
    	        range10[8] = 48;
    	        range10[9] = 60;
    	        range10[10] = 100;
    	        
        	   rangeDisp[0] = 0;
    	        rangeDisp[1] = 7;
    	        rangeDisp[2] = 14;
    	        rangeDisp[3] = 22;
    	        rangeDisp[4] = 30;
    	        rangeDisp[5] = 40;
    	        rangeDisp[6] = 50;
    	        rangeDisp[7] = 60;
    	        rangeDisp[8] = 70;
    	        rangeDisp[9] = 85;
    	        rangeDisp[10] = 100;
	        }
	        
	    }

	    private void SetHairThicknessRangeA10()
	    {
	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	        // Only SMARTA and AMOS get breakpoints; every other OEM keeps the previous range10.
	        switch (mnOEMMode) {
			case SMARTA:
			case AMOS: 
				range10[0] = 0;
		        range10[1] = 46.3;
		        range10[2] = 69.7;
		        range10[3] = 76.5;
		        range10[4] = 79.9;
		        range10[5] = 84.3;
		        range10[6] = 92.6;
		        range10[7] = 97.5;
		        range10[8] = 101.8;
		        range10[9] = 108.2;
		        range10[10] = 120;
		        
				break;
				default:
					break;
			}
	    }
	    
	    private void SetHairCuticleRangeA10()
	    {
	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	        // Only SMARTA gets breakpoints, and they are spaced closely up to 20 with a top of
	        // 100; other OEMs keep the previous range10.
	        if(mnOEMMode == OEMMODE.SMARTA) {
	        	range10[0] = 0;
		        range10[1] = 3;
		        range10[2] = 6;
		        range10[3] = 9;
		        range10[4] = 12;
		        range10[5] = 14;
		        range10[6] = 16;
		        range10[7] = 18;
		        range10[8] = 19;
		        range10[9] = 20;
		        range10[10] = 100; 
	        }
	    }

	    private void SetHairSebumRangeA10()
	    {
	        rangeDisp[0] = 0;
	        rangeDisp[1] = 10;
	        rangeDisp[2] = 20;
	        rangeDisp[3] = 30;
	        rangeDisp[4] = 40;
	        rangeDisp[5] = 50;
	        rangeDisp[6] = 60;
	        rangeDisp[7] = 70;
	        rangeDisp[8] = 80;
	        rangeDisp[9] = 90;
	        rangeDisp[10] = 100;
	        // Spaced every 5 from 0 to 50, so for SMARTA and AMOS a raw value v in that range
	        // gives about 2v. For example, raw 23 lies between 20 and 25 and gives 40 + 10 * 3 / 5
	        // = 46.
	        switch (mnOEMMode) {
			case SMARTA:
			case AMOS:
				range10[0] = 0;
		        range10[1] = 5;
		        range10[2] = 10;
		        range10[3] = 15;
		        range10[4] = 20;
		        range10[5] = 25;
		        range10[6] = 30;
		        range10[7] = 35;
		        range10[8] = 40;
		        range10[9] = 45;
		        range10[10] = 50; 
		        
				break;
				default:
					break;
			}
	       
	    }

	    //각 PMODE별 range --> Range 값에 따른 레벨 값 매핑 to GetStandardValue(System Result Mapping Table)
	    private int GetStandardValueA10(double value)
	    {
	        // Loads the breakpoint table for the current mode, and through it the OEM and series,
	        // before interpolating; the load must come first because GetLinearValue10 reads
	        // range10. pBox, the one mode without a case, interpolates on the previous table, and
	        // a null mode throws NullPointerException.
	        switch (mnPMode)
	        {
	            case pMoisture:
	                SetMoistureRangeA10();
	                break;
	            case pSebum:
	                SetSebumRangeA10();
	                break;
	            case pSebumT:
	            	SetSebumTRangeA10();
	                break;
	            case pWrinkle:
	                SetWrinkleRangeA10();
	                break;
	            case pPore:
	                SetPoreRangeA10();
	                break;
	            case pMelanin:
	                SetMelaninRangeA10();
	                break;
	            case pTexture:
	            case pRL2:
	                SetRoughnessRangeA10();
	                break;
	            case pHemoglobin:
	                SetHemoglobinRangeA10();
	                break;
	            case pAcne:
	                SetAcneRangeA10();
	                break;
	            case pWPowder:
	                SetWrinkleRangeA10();
	                break;
	            case pKeratin:
	                SetKeratinRangeA10();
	                break;
	            case pSpot:
	            case pSpot2:
	                SetSpotRangeA10();
	                break;
	            case pHairdensity:
	            	SetHairdensityRangeA10();
	            	break;
	            case pRedness:
	            	SetRednessRangeA10();
	            	break;
	            case pHairThickness:
	            	SetHairThicknessRangeA10();
	            	break;
	            case pHairSebum:
	            	SetHairSebumRangeA10();
	            	break;
	            case pHairCuticle:
                    SetHairCuticleRangeA10();
                break;
            default:
                    break;
	        }
	        
	        // The result lies in mnOffset..100 - mnOffset, or is 99 from the fallback, and does
	        // not depend on rangeDisp.
	        return GetLinearValue10(value); //value 매핑테이블 range에 따른 레벨값 매핑
	    }
	    
	//"연령대별 점수" func
	    //현재 설정된 age기준, age입력할때 표시되는 값 해석 (age 입력만 담당하는 func)
	    public int GetAgeStandardValue(int age)
	    {
	    	int nV = 0;
	    	int div, base, dv, mnV;
	    	// set when the switch fills ageavgNew; the other modes fill only ageavg
	    	boolean bAgeavgNew = false;
	    	
	    	// Loads the age table for the current mode. For each mode that has a New table, SMARTA
	    	// outside the ASN series takes it; every other OEM and series pair fills ageavg.
	    	switch (mnPMode)
	        {
	            case pMoisture:
	            	if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) {
	            		SetMoistureAgeAvgNew(); bAgeavgNew = true;
	            	}
	            	else {
	            		SetMoistureAgeAvg();
	            	}
	                break;
	            case pSebum:
	            	if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) {
	            		SetSebumAgeAvgNew(); bAgeavgNew = true;
	            	}
	            	else {
	            		SetSebumAgeAvg();
	            	}
	                break;
	            case pSebumT:
	            	if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) {
	            		SetSebumAgeAvgNew(); bAgeavgNew = true;
	            	}
	            	else {
	            		SetSebumTAgeAvg();
	            	}
	                break;
	            case pWrinkle:
	            case pWPowder:
	            	if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) {
	            		SetWrinkleAgeAvgNew(); bAgeavgNew = true;
	            	}
	            	else {
	            		SetWrinkleAgeAvg();
	            	}
	                break;
	            case pPore:
	            	if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) {
	            		SetPoreAgeAvgNew(); bAgeavgNew = true;
	            	}
	            	else {
	            		SetPoreAgeAvg();
	            	}
	                break;
	            case pMelanin:
	            	if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) {
	            		SetMelaninAgeAvgNew(); bAgeavgNew = true;
	            	}
	            	else {
	            		SetMelaninAgeAvg();
	            	}
	                break;
	            // pTexture, pRL2, pSpot, pSpot2, pKeratin and the hair modes have no New table, so
	            // they go through ageavg for every OEM, SMARTA included.
	            case pTexture:
	                SetTextureAgeAvg();
	                break;
	            case pHemoglobin:
	                if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) {
	            		SetHemoglobinAgeAvgNew(); bAgeavgNew = true;
	            	}
	            	else {
	            		SetHemoglobinAgeAvg();
	            	}
	                break;
	            case pAcne:
	            	if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) {
	            		SetAcneAgeAvgNew(); bAgeavgNew = true;
	            	}
	            	else {
	            		SetAcneAgeAvg();
	            	}
	                break;
	            // pRL2 uses the wrinkle averages.
	            case pRL2:
	                SetWrinkleAgeAvg();
	                break;
	            case pSpot:
	            case pSpot2:
	                SetSpotAgeAvg();
	                break;
	            case pKeratin:
	            	SetKeratinAgeAvg();
	                break;
	            case pHairdensity:
	            	SetHairdensityAgeAvg();
	            	break;
	            case pRedness:
	            	SetRednessAgeAvg();
	            	break;
	            case pHairThickness:
	            	SetHairThicknessAgeAvg();
	            	break;
	            case pHairSebum:
	            	SetHairSebumAgeAvg();
	            	break;
	            // pHairCuticle and pBox load nothing, so ageavg keeps the values from the last
	            // call.
	            default:
	                    break;
	        }
	        // Decade index: age 35 gives 3 and ages from 100 up give 10. Integer division
	        // truncates toward zero, so ages down to -9 give 0 and lower ages are clamped to 0.
	        div = age/10; 
	    	if(div < 0) div = 0;
	    	else if(div > 10) div = 10;
	    	
	    	// SMARTA outside the ASN series keeps display values directly in ageavgNew, so no
	    	// mapping is needed for the modes that have such a table.
	    	if(bAgeavgNew) {
	    		// These tables already hold display values, so they bypass the range tables and
	    		// rangeDisp entirely.
	    		nV = ageavgNew[div];
	    	}
	    	else {
	    		// Maps the decade's raw average like a measurement, which also refills range10 and
	    		// rangeDisp for the lookup below. Example for SKINVIEW moisture at age 35:
	    		// ageavg[3] = 55.1 interpolates to 50 + 10 * 2.6 / 6.25 = 54, and even display
	    		// steps keep it at 54.
	    		mnV = GetStandardValuebyOEMMode(ageavg[div]);
	    		base = (mnV/10)*10;
	    		// Same remapping as GetDisplayValue, with div reused for the ten-block of the
	    		// standard value.
	    		div = mnV / 10;
	    		if(div >= 10) nV = 100;
	    		else {
	    			dv = rangeDisp[div+1]-rangeDisp[div];
	    			nV = rangeDisp[div] + ((mnV - base) * dv/10);
	    		}
	    	}
	    	return nV;
	    }
	    
//---------------------------------------intergrated	    
	    //레벨 기반 Disp영역으로 Mapping(example Standard value(위 함수) --> 레벨에 따른 DisplayValue(아래 함수))
	    private int GetStandardValueA3(double value)
	    {
	        int nV = 0;
	        double fV = value;
	        // Resets rangeDisp to even steps, so GetDisplayValue and GetAgeStandardValue return
	        // the standard value unchanged on this path.
	        for (int i = 0; i < rangeDisp.length; i++) rangeDisp[i] = i * 10;
	        // Only fV is clamped, and the band test below uses the unclamped value. A raw value
	        // beyond mdMaxReal therefore still lands at the top of the high band.
	        if (fV < mdMinReal) fV = mdMinReal;
	        if (fV > mdMaxReal) fV = mdMaxReal;

	        if (value < mdMLow)
	        {
	            // Each band spans 33 points, and 33 - 2 * mnOffset of them are used so the band
	            // keeps mnOffset clear of both ends. With defaults (0, 30, 70, 99, offset 1), raw
	            // 15 gives 15 * 31 / 30 + 1 = 16.5, which is cast to 16.
	            nV = (int)((fV - mdMinReal) * (33 - 2 * mnOffset) / (mdMLow - mdMinReal) + mnOffset);
	            if (nV < mnOffset) nV = mnOffset;
	            else if (nV > (33 - mnOffset)) nV = 33 - mnOffset;
	        }
	        else if (value < mdMHigh)
	        {
	            // The middle band starts at 33 + mnOffset; raw 50 gives 20 * 31 / 40 + 34 = 49.5,
	            // which is cast to 49.
	            nV = (int)((fV - mdMLow) * (33 - 2 * mnOffset) / (mdMHigh - mdMLow) + 33 + mnOffset);
	            if (nV < 33 + mnOffset) nV = 33 + mnOffset;
	            else if (nV > (66 - mnOffset)) nV = 66 - mnOffset;
	        }
	        else
	        {
	            // The high band tops out at 99 - mnOffset; raw 99 gives 29 * 31 / 29 + 67 = 98.
	            nV = (int)((fV - mdMHigh) * (33 - 2 * mnOffset) / (mdMaxReal - mdMHigh) + 66 + mnOffset);
	            if (nV < 66 + mnOffset) nV = 66 + mnOffset;
	            else if (nV > (99 - mnOffset)) nV = 99 - mnOffset;
	        }

	        return nV;
	    }

	    private int GetStandardValueD10(double value)
	    {
	        int nV = 0;
	        // Buckets the interpolated value into ten steps with edges at 10, 20, 33, 40, 50, 60,
	        // 66, 80 and 90. For example, 35 gives 40, 65 gives 70, 66 gives 80 and anything from
	        // 90 gives 99. Since GetStandardValueA10 has already loaded range10 and rangeDisp,
	        // GetDisplayValue can remap this result.
	        int mnV = GetStandardValueA10(value);
	        if (mnV < 10) nV = 10;
	        else if (mnV < 20) nV = 20;
	        else if (mnV < 33) nV = 30;
	        else if (mnV < 40) nV = 40;
	        else if (mnV < 50) nV = 50;
	        else if (mnV < 60) nV = 60;
	        else if (mnV < 66) nV = 70;
	        else if (mnV < 80) nV = 80;
	        else if (mnV < 90) nV = 90;
	        else nV = 99;
	        return nV;
	    }
	    
	//레벨 값 String 출력
	    public String GetResultStringA(int nlvl)
	    { 
	        String szResult="";
	        // Text exists only for levels 0, 1 and 2 of five modes; any other level or mode
	        // returns the empty string. The labels are Korean strings.
	        switch (mnMode)
	        {
	            case dmMoisture:
	                switch (nlvl)
	                {
	                    case 0:
	                        szResult = "수분부족"; break;
	                    case 1:
	                        szResult = "수분보통"; break;
	                    case 2:
	                        szResult = "수분적당"; break;
	                }
	                break;
	            case dmSebum:
	                switch (nlvl)
	                {
	                    case 0:
	                        szResult = "유분부족"; break;
	                    case 1:
	                        szResult = "유분보통"; break;
	                    case 2:
	                        szResult = "유분과다"; break;
	                }
	                break;
	            case dmWrinkle:
	                switch (nlvl)
	                {
	                    case 0:
						
	                        szResult = "주름개선"; break;
	                    case 1:
	                        szResult = "주름보통"; break;
	                    case 2:
	                        szResult = "주름적음"; break;
	                }
	                break;
	            case dmPore:
	                switch (nlvl)
	                {
	                    case 0:
	                        szResult = "피부결모공개선"; break;
	                    case 1:
	                        szResult = "피부결모공보통"; break;
	                    case 2:
	                        szResult = "피부결모공좋음"; break;
	                }
	                break;  
	            case dmSpot:
	                switch (nlvl)
	                {
	                    case 0:
	                        szResult = "기미,잡티개선"; break;
	                    case 1:
	                        szResult = "기미,잡티보통"; break;
	                    case 2:
	                        szResult = "기미,잡티적음"; break;
	                }
	                break;  
	        }
	        return szResult;
	    }
	    public String GetResultString()
	    {
	    	// Levels come from GetStandardLevel, so a label appears only when the OEM's scale
	    	// yields 0–2. On the 1–5, 0–5 and 1–10 scales, levels above 2 give an empty string.
	    	int nlvl = GetStandardLevel();
	        return GetResultStringA(nlvl);
	    }
//--- 피부타입 진단문구
	    public String GetSkinType(int nSebum, int nWater)
	    {
	    	// Table indexed [sebum level][moisture level], each 0–2; the same wording appears in
	    	// more than one cell.
	    	String[][] skinType = new String[3][3];
	        skinType[2][2] = "지성";
	        skinType[1][2] = "중성";
	        skinType[0][2] = "중건성";

	        skinType[2][1] = "중지성";
	        skinType[1][1] = "중성";
	        skinType[0][1] = "중건성";

	        skinType[2][0] = "중지성";
	        skinType[1][0] = "건성";
	        skinType[0][0] = "건성";
	        
	        // Bounds are checked before indexing, so levels outside 0..2 give an empty string
	        // rather than ArrayIndexOutOfBoundsException.
	        return (nSebum >= 0 && nSebum < 3 && nWater < 3 && nWater >= 0) ? skinType[nSebum][nWater] : "";
	    }
	//--- 피부상태 진단문구
	    public String GetSkinCare(int nSebum, int nWater)
	    {
	        // Same [sebum][moisture] layout as GetSkinType, so the two results for one pair of
	        // levels come from the same cell.
	        String[][] skinCare = new String[3][3];
	        skinCare[2][2] = "피지모공관리";
	        skinCare[1][2] = "유지관리";
	        skinCare[0][2] = "유분보충관리";

	        skinCare[2][1] = "유수분관리";
	        skinCare[1][1] = "유지관리";
	        skinCare[0][1] = "수분관리";

	        skinCare[2][0] = "유수분관리";
	        skinCare[1][0] = "보습관리";
	        skinCare[0][0] = "보습관리";
	        
	        return (nSebum >= 0 && nSebum < 3 && nWater < 3 && nWater >= 0) ? skinCare[nSebum][nWater] : "";
	    }
	    
	//------ 레벨 범위에서 범위 벗어나면 범위로 수정 --> SUM LEVEL과 관련된 함수
	    //10등급 ked
	    private int AssertSLevelValueD10(int nLevel, int nValue)
	    {
	    	int n = nValue;
	    	
	    	// Moves a combined standard value into the decade block that matches the combined
	    	// level when the two disagree. Ascending, level 0 caps at 30, level 1 lifts values at
	    	// or below 33 to 40 and lowers values above 66 to 70, and level 2 lifts values at or
	    	// below 66 to 80. Descending swaps the roles of levels 0 and 2.
	    	if(mbAsend) {
	    		if(nLevel == 0 && nValue > 33) n= 30;
	    		else if(nLevel == 1 && nValue <= 33) n = 40;
	    		else if(nLevel == 1 && nValue > 66) n = 70;
	    		else if(nLevel == 2 && nValue <= 66) n = 80;
	    	}
	    	else {
	    		if(nLevel == 2 && nValue > 33) n= 30;
	    		else if(nLevel == 1 && nValue <= 33) n = 40;
	    		else if(nLevel == 1 && nValue > 66) n = 70;
	    		else if(nLevel == 0 && nValue <= 66) n = 80;
	    	}
	    	
	    	// Then truncates to a multiple of 10 below 99, matching the ten-step output of
	    	// GetStandardValueD10; for example, 57 becomes 50 and 99 stays 99.
	    	if(n < 99) n = n - (n%10); 
	        
	        return n;
	    }
	    //3등급 ked
	    private int AssertSLevelValue(int nLevel, int nValue)
	    {
	    	int n = nValue;
	    	int nOffset = mnOffset;
	    	
	    	// Applies the same agreement rule on the 33/66 band edges, without rounding, placing
	    	// the value mnOffset inside the right band. With offset 1, level 1 and value 25 give
	    	// 34, and level 0 and value 50 give 32.
	    	if(mbAsend) {
	    		if(nLevel == 0 && nValue >  33)  n = 33-nOffset;
	    		else if(nLevel == 1 && nValue <= 33) n = 33+nOffset;
	    		else if(nLevel == 1 && nValue >  66) n = 66-nOffset;
	    		else if(nLevel == 2 && nValue <= 66) n = 66+nOffset;
	    	}
	    	else {
	    		if(nLevel == 2 && nValue >  33)  n = 33-nOffset;
	    		else if(nLevel == 1 && nValue <= 33) n = 33+nOffset;
	    		else if(nLevel == 1 && nValue >  66) n = 66-nOffset;
	    		else if(nLevel == 0 && nValue <= 66) n = 66+nOffset;
	    	}
	    	return n;
	    }
	    
//----- 두 레벨(0,1,2)의 조합 인덱스 반환 (0~8)---------------------------
	    public int GetStandardSumLevelMode(int nLevelA, int nLevelB)
	    {
	    	// Encodes the pair as nLevelA * 3 + nLevelB, from 0 to 8; a level outside 0..2 throws
	    	// ArrayIndexOutOfBoundsException.
	    	int[][] levelSum = new int[3][3];

	        levelSum[0][0] = 0;
	        levelSum[0][1] = 1;
	        levelSum[0][2] = 2;
	        
	        levelSum[1][0] = 3;
	        levelSum[1][1] = 4;
	        levelSum[1][2] = 5;
	        
	        levelSum[2][0] = 6;
	        levelSum[2][1] = 7;
	        levelSum[2][2] = 8;
	        
	        return levelSum[nLevelA][nLevelB];
	    }

	    //3등급 ked
	    private int GetStandardSumLevel(int nLevelA, int nLevelB)
	    {
	    	// A symmetric table that acts as thresholds on the sum of the levels: a sum of 0 or 1
	    	// gives 0, 2 gives 1, and 3 or 4 gives 2, so levels 0 and 2 combine to 1. Levels
	    	// outside 0..2 throw ArrayIndexOutOfBoundsException.
	    	int[][] levelSum = new int[3][3];

	        levelSum[0][0] = 0;
	        levelSum[0][1] = 0;
	        levelSum[0][2] = 1;
	        
	        levelSum[1][0] = 0;
	        levelSum[1][1] = 1;
	        levelSum[1][2] = 2;
	        
	        levelSum[2][0] = 1;
	        levelSum[2][1] = 2;
	        levelSum[2][2] = 2;
	        
	        return levelSum[nLevelA][nLevelB];
	    }
	    
//----- input Level Sum Grade Function (두 레벨의 반올림 평균)---------------------------
	    private int GetStandardSumLevelK(int nLevelA, int nLevelB)
	    {
	        // Mean of the two levels rounded half up by adding 1 before integer division: 3 and 4
	        // give 4, and 2 and 4 give 3. This works on any level scale.
	        int nMin = (nLevelA + nLevelB + 1)/2;
	        return nMin;
	    }
	    
	 //두개의 input factor에 대한 level 및 result 값 반환    
	    public int GetSumLevel(SkinLevel factorA, SkinLevel factorB)
	    {
	    	// Each factor computes its level with its own OEM and tables, but the combining rule
	    	// below follows this object's OEM.
	    	int nLevelA = factorA.GetStandardLevel();
	        int nLevelB = factorB.GetStandardLevel();

	        int nLevel = 0;
	        // These five OEMs use the rounded mean. The others use the 3×3 table, which needs both
	        // factors' levels in 0..2.
	        if (mnOEMMode == OEMMODE.KERASKIN || mnOEMMode == OEMMODE.KIEL || mnOEMMode == OEMMODE.KIEHLS10
	                || mnOEMMode == OEMMODE.NIVEA || mnOEMMode == OEMMODE.SMARTA)
	            nLevel = GetStandardSumLevelK(nLevelA, nLevelB);
	        else
	            nLevel = GetStandardSumLevel(nLevelA, nLevelB);

	        return nLevel;
	    }

	    public int GetSumStandardValue(SkinLevel factorA, SkinLevel factorB)
	    {
	    	int nV;
	    	int nOffset;
	    	int sVa, sVb, mnV;
	    	
	        // Sebum followed by T-zone sebum takes its own formula, and only in this argument
	        // order; any other pair goes through the level-agreement path.
	        if (factorA.mnPMode == PMODE.pSebum && factorB.mnPMode == PMODE.pSebumT)
	        {
	        	sVa = factorA.GetStandardValue();
	        	sVb = factorB.GetStandardValue();
	        	mnV = (sVa + sVb) / 2;
	            if ((sVa < 50) && (sVb < 50))
	            {
	                // Both values low: the 0–49 mean is squeezed into 0–39; for example, 30 and 40
	                // give a mean of 35 and 35 * 39 / 49 = 27.
	                nV = mnV * 39 / 49;
	            }
	            else if ((sVa >= 50) && (sVb >= 50))
	            {
	                // Both values high: the result is 60 plus the mean above 50 scaled by 39/49;
	                // for example, 70 and 80 give a mean of 75 and 60 + 25 * 39 / 49 = 79.
	                nV = 60 + (mnV - 50) * 39 / 49;
	            }
	            else
	            {
	                // One low and one high: the result lands between the two ranges above; for
	                // example, 30 and 70 give a mean of 50 and 40 + 25 * 19 / 49 = 49.
	                nV = 40 + (mnV - 25) * 19 / 49;
	            }
	        }
	        else
	        {
	        	// The combined level follows this object's OEM rule. The clamp below is chosen by
	        	// factorA's OEM but applies this object's mbAsend and mnOffset.
	        	int nlvl = GetSumLevel(factorA, factorB);
	            
	        	// Plain integer mean of the two standard values; each GetStandardValue call
	        	// refills that factor's own tables, not this object's.
	        	mnV = (factorA.GetStandardValue() + factorB.GetStandardValue()) / 2;
	        	nOffset = factorA.mnOffset;
	        	
	            switch (factorA.mnOEMMode)
	            {
	                case SKINVIEW:
				case NIVEA:
				case SMARTA:
	                case KERASKIN:
	                case KIEL:
	                case KIEHLS10:
						nV = AssertSLevelValue(nlvl, mnV);
		                break;
	                case INNISFREE:
		                // INNISFREE standard values come in ten-steps from GetStandardValueD10, so
		                // its clamp rounds the mean down to a multiple of 10.
		                nV = AssertSLevelValueD10(nlvl, mnV);
		                break;
	                default:
	                	nV = AssertSLevelValue(nlvl, mnV);
		                break;
	            }                
	        }

	        return nV;
	    }
	//연령대에 따른 평균 값 설정
	    private void SetMoistureAgeAvg() {
	    	// Average raw moisture per age decade. Indexes 0–2 share one value and 6–10 another,
	    	// so every age under 30 sees one average and every age from 60 up sees another.
	    	// KERASKIN repeats the SKINVIEW values.
	    	switch (mnOEMMode) {
	    	case SKINVIEW:
	    	case INNISFREE:
	    		ageavg[2] = 53.2; ageavg[1] = 53.2; ageavg[0] = 53.2; ageavg[3] = 55.1; ageavg[4] = 55.1; ageavg[5] = 57.2; ageavg[10] = 58.6; ageavg[9] = 58.6; ageavg[8] = 58.6; ageavg[7] = 58.6; ageavg[6] = 58.6;
	    	break;
	    	case NIVEA:
	    		ageavg[2] = 33; ageavg[1] = 33; ageavg[0] = 33; ageavg[3] = 33; ageavg[4] = 33; ageavg[5] = 34; ageavg[10] = 35; ageavg[9] = 35; ageavg[8] = 35; ageavg[7] = 35; ageavg[6] = 35;
	    	break;
	    	case SMARTA:
	    	case KIEL:
	    		ageavg[2] = 34; ageavg[1] = 34; ageavg[0] = 34; ageavg[3] = 34; ageavg[4] = 33; ageavg[5] = 33; ageavg[10] = 33; ageavg[9] = 33; ageavg[8] = 33; ageavg[7] = 33; ageavg[6] = 33;
	    	break;
	    	// AMOS has an empty case, leaving ageavg as the previous call set it.
	    	case AMOS:
	    			
	    	break;
	    	case KERASKIN:
	    		ageavg[2] = 53.2; ageavg[1] = 53.2; ageavg[0] = 53.2; ageavg[3] = 55.1; ageavg[4] = 55.1; ageavg[5] = 57.2; ageavg[10] = 58.6; ageavg[9] = 58.6; ageavg[8] = 58.6; ageavg[7] = 58.6; ageavg[6] = 58.6;
	    	break;
	    	default:
	    	break;
	    	}
	    }
	    private void SetMoistureAgeAvgNew() {
	    	// Display values returned directly by GetAgeStandardValue: 55 below 30, then 50.
	    	ageavgNew[2] = 55; ageavgNew[1] = 55; ageavgNew[0] = 55; ageavgNew[3] = 50; ageavgNew[4] = 50; ageavgNew[5] = 50; ageavgNew[10] = 50; ageavgNew[9] = 50; ageavgNew[8] = 50; ageavgNew[7] = 50; ageavgNew[6] = 50;
	    }
	    
	   private void SetSebumAgeAvgNew() {
	    	ageavgNew[2] = 61; ageavgNew[1] = 61; ageavgNew[0] = 61; ageavgNew[3] = 59; ageavgNew[4] = 59; ageavgNew[5] = 59; ageavgNew[10] = 58; ageavgNew[9] = 58; ageavgNew[8] = 58; ageavgNew[7] = 58; ageavgNew[6] = 58;
	    }
	    private void SetSebumAgeAvg() {
	    	// KERASKIN shares the SKINVIEW sebum averages, and NIVEA and the SMARTA group share
	    	// another set; other OEMs keep the previous ageavg.
	    	switch (mnOEMMode) {
	    	case SKINVIEW:
	    	case INNISFREE:
	    	case KERASKIN:
	    		ageavg[2] = 9.3; ageavg[1] = 9.3; ageavg[0] = 9.3; ageavg[3] = 8.3; ageavg[4] = 8.3; ageavg[5] = 8.4; ageavg[10] = 8.0; ageavg[9] = 8.0; ageavg[8] = 8.0; ageavg[7] = 8.0; ageavg[6] = 8.0;
	    	break;
	    	case NIVEA:
	    		ageavg[2] = 35.9; ageavg[1] = 35.9; ageavg[0] = 35.9; ageavg[3] = 32.4; ageavg[4] = 32.1; ageavg[5] = 32.0; ageavg[10] = 30.2; ageavg[9] = 30.2; ageavg[8] = 30.2; ageavg[7] = 30.2; ageavg[6] = 30.2;
	    	break;
	    	case KIEHLS10:
	    	case SMARTA:
	    	case KIEL:
	    		ageavg[2] = 35.9; ageavg[1] = 35.9; ageavg[0] = 35.9; ageavg[3] = 32.4; ageavg[4] = 32.1; ageavg[5] = 32.0; ageavg[10] = 30.2; ageavg[9] = 30.2; ageavg[8] = 30.2; ageavg[7] = 30.2; ageavg[6] = 30.2;
	    	break;
	    	default:
	    	break;
	    	}
	    }
	//old is also sebumT
	    private void SetSebumTAgeAvg() {
	    	// Same values as SetSebumAgeAvg for every OEM.
	    	switch (mnOEMMode) {
	    	case SKINVIEW:
	    	case INNISFREE:
	    	case KERASKIN:
	    			ageavg[2] = 9.3; ageavg[1] = 9.3; ageavg[0] = 9.3; ageavg[3] = 8.3; ageavg[4] = 8.3; ageavg[5] = 8.4; ageavg[10] = 8.0; ageavg[9] = 8.0; ageavg[8] = 8.0; ageavg[7] = 8.0; ageavg[6] = 8.0;
	    	break;
	    	case NIVEA:
	    		ageavg[2] = 35.9; ageavg[1] = 35.9; ageavg[0] = 35.9; ageavg[3] = 32.4; ageavg[4] = 32.1; ageavg[5] = 32.0; ageavg[10] = 30.2; ageavg[9] = 30.2; ageavg[8] = 30.2; ageavg[7] = 30.2; ageavg[6] = 30.2;
	    	break;
	    	case KIEHLS10:
	    	case SMARTA:
	    	case KIEL:
	    			ageavg[2] = 35.9; ageavg[1] = 35.9; ageavg[0] = 35.9; ageavg[3] = 32.4; ageavg[4] = 32.1; ageavg[5] = 32.0; ageavg[10] = 30.2; ageavg[9] = 30.2; ageavg[8] = 30.2; ageavg[7] = 30.2; ageavg[6] = 30.2;
	    	break;
	    	default:
	    	break;
	    	}
	    }
	    
	    private void SetWrinkleAgeAvgNew() {
	    	// Display values rising with age: 5 for decades 0 and 1, 8 for the twenties, then 15,
	    	// 32 and 38, and 42 from 60.
	    	ageavgNew[2] = 8; ageavgNew[1] = 5; ageavgNew[0] = 5; ageavgNew[3] = 15; ageavgNew[4] = 32; ageavgNew[5] = 38; ageavgNew[10] = 42; ageavgNew[9] = 42; ageavgNew[8] = 42; ageavgNew[7] = 42; ageavgNew[6] = 42;
	    }
	    private void SetWrinkleAgeAvg() {
	    	// SKINVIEW/INNISFREE, NIVEA and KERASKIN each have one set; AMOS and other OEMs
	    	// without a case keep the previous ageavg.
	    	switch (mnOEMMode) {
	    	case SKINVIEW:
	    	case INNISFREE:
	    			ageavg[2] = 13.3; ageavg[1] = 13.3; ageavg[0] = 13.3; ageavg[3] = 13.9; ageavg[4] = 14.1; ageavg[5] = 14.3; ageavg[10] = 15.0; ageavg[9] = 15.0; ageavg[8] = 15.0; ageavg[7] = 15.0; ageavg[6] = 15.0;
	    	break;
	    	case NIVEA:
	    			ageavg[2] = 12.86; ageavg[1] = 12.86; ageavg[0] = 12.86; ageavg[3] = 14.80; ageavg[4] = 15.34; ageavg[5] = 15.76; ageavg[10] = 16.94; ageavg[9] = 16.94; ageavg[8] = 16.94; ageavg[7] = 16.94; ageavg[6] = 16.94;
	    	break;
	    	case KIEHLS10:
	    	case SMARTA:
	    	case KIEL:
	    		// For the SMARTA group the averages follow the series, and any series other than
	    		// APM, ASN2 or ASN leaves ageavg unchanged.
	    		if(mnSeriesName == SERIESNAME.APM) {
	    			ageavg[2] = 5.86; ageavg[1] = 5.86; ageavg[0] = 5.86; ageavg[3] = 9.10; ageavg[4] = 9.30; ageavg[5] = 9.60; ageavg[10] = 10.6; ageavg[9] = 10.6; ageavg[8] = 10.6; ageavg[7] = 10.6; ageavg[6] = 10.6;
	    		}
	    		else if(mnSeriesName == SERIESNAME.ASN2) {
	    			ageavg[2] = 42.02; ageavg[1] = 42.02; ageavg[0] = 42.02; ageavg[3] = 59.49; ageavg[4] = 63.96; ageavg[5] = 67.52; ageavg[10] = 78.08; ageavg[9] = 78.08; ageavg[8] = 78.08; ageavg[7] = 78.08; ageavg[6] = 78.08;
	    		}
	    		else if(mnSeriesName == SERIESNAME.ASN) {
	    			ageavg[2] = 21.69; ageavg[1] = 21.69; ageavg[0] = 21.69; ageavg[3] = 23.45; ageavg[4] = 23.97; ageavg[5] = 24.46; ageavg[10] = 26.21; ageavg[9] = 26.21; ageavg[8] = 26.21; ageavg[7] = 26.21; ageavg[6] = 26.21;
	    		}
	    	break;
	    	case KERASKIN:
	    			ageavg[2] = 46.86; ageavg[1] = 46.86; ageavg[0] = 46.86; ageavg[3] = 63.64; ageavg[4] = 68.41; ageavg[5] = 72.79; ageavg[10] = 86.31; ageavg[9] = 86.31; ageavg[8] = 86.31; ageavg[7] = 86.31; ageavg[6] = 86.31;
	    	break;
	    	default:
	    	break;
	    	}
	    }
	    private void SetTextureAgeAvg() {
	    	// Only SKINVIEW, INNISFREE, NIVEA and SMARTA have texture averages; every other OEM
	    	// keeps the previous ageavg.
	    	switch (mnOEMMode) {
	    	case SKINVIEW:
	    	case INNISFREE:
	    	case NIVEA: 
	    		ageavg[2] = 156.22; ageavg[1] = 156.22; ageavg[0] = 156.22; ageavg[3] = 187.22; ageavg[4] = 207.25; ageavg[5] = 219.9; ageavg[10] = 224.29; ageavg[9] = 224.29; ageavg[8] = 224.29; ageavg[7] = 224.29; ageavg[6] = 224.29;
	    	break;
	    	case SMARTA:
	    			ageavg[2] = 9.36; ageavg[1] = 9.36; ageavg[0] = 9.36; ageavg[3] = 11.01; ageavg[4] = 11.70; ageavg[5] = 11.93; ageavg[10] = 12.06; ageavg[9] = 12.06; ageavg[8] = 12.06; ageavg[7] = 12.06; ageavg[6] = 12.06;
	    	break;
	    	default:
	    	break;
	    	}
	    }
	    
	    private void SetPoreAgeAvgNew() {
	    	// Display values for SMARTA outside ASN: 10 for the first two decades, 20 for the
	    	// twenties, then rising to 32.
	    	ageavgNew[2] = 20; ageavgNew[1] = 10; ageavgNew[0] = 10; ageavgNew[3] = 25; ageavgNew[4] = 30; ageavgNew[5] = 32; ageavgNew[10] = 32; ageavgNew[9] = 32; ageavgNew[8] = 32; ageavgNew[7] = 32; ageavgNew[6] = 32;
	    }
	    
	    private void SetPoreAgeAvg() {
	    	// The SMARTA group chooses by series: APM has its own averages, and every other series
	    	// takes the set that NIVEA and KERASKIN also use.
	    	switch (mnOEMMode) {
	    	case SKINVIEW:
	    	case INNISFREE:
	    			ageavg[2] = 84.5; ageavg[1] = 84.5; ageavg[0] = 84.5; ageavg[3] = 88.5; ageavg[4] = 87.2; ageavg[5] = 94.0; ageavg[10] = 99.9; ageavg[9] = 99.9; ageavg[8] = 99.9; ageavg[7] = 99.9; ageavg[6] = 99.9;
	    	break;
	    	case NIVEA:
	    	case KERASKIN:
	    			ageavg[2] = 8.41; ageavg[1] = 8.41; ageavg[0] = 8.41; ageavg[3] = 8.69; ageavg[4] = 8.76; ageavg[5] = 9.12; ageavg[10] = 9.78; ageavg[9] = 9.78; ageavg[8] = 9.78; ageavg[7] = 9.78; ageavg[6] = 9.78;
	    	break;
	    	case KIEHLS10:
	    	case SMARTA:
	    	case KIEL:
	    		if(mnSeriesName == SERIESNAME.APM) {
	    			ageavg[2] = 31.41; ageavg[1] = 31.41; ageavg[0] = 31.41; ageavg[3] = 35.69; ageavg[4] = 40.76; ageavg[5] = 46.12; ageavg[10] = 55.78; ageavg[9] = 55.78; ageavg[8] = 55.78; ageavg[7] = 55.78; ageavg[6] = 55.78;
	    		}
	    		else {
	    			ageavg[2] = 8.41; ageavg[1] = 8.41; ageavg[0] = 8.41; ageavg[3] = 8.69; ageavg[4] = 8.76; ageavg[5] = 9.12; ageavg[10] = 9.78; ageavg[9] = 9.78; ageavg[8] = 9.78; ageavg[7] = 9.78; ageavg[6] = 9.78;
	    		}
	    	break;
	    	default:
	    	break;
	    	}
	    }
	    
	    private void SetSpotAgeAvg() {
	    	// Three sets: SKINVIEW/INNISFREE, the NIVEA and SMARTA group, and KERASKIN; AMOS keeps
	    	// the previous ageavg.
	    	switch (mnOEMMode) {
	    	case SKINVIEW:
	    	case INNISFREE:
	    		ageavg[2] = 85.2; ageavg[1] = 85.2; ageavg[0] = 85.2; ageavg[3] = 107; ageavg[4] = 121.2; ageavg[5] = 130.9; ageavg[10] = 135.2; ageavg[9] = 135.2; ageavg[8] = 135.2; ageavg[7] = 135.2; ageavg[6] = 135.2;
	    	break;
			case NIVEA:
			case SMARTA:
			case KIEL:
			case KIEHLS10:
				ageavg[2] = 15.57; ageavg[1] = 15.57; ageavg[0] = 15.57; ageavg[3] = 31.95; ageavg[4] = 55.46; ageavg[5] = 75.41; ageavg[10] = 83.61; ageavg[9] = 83.61; ageavg[8] = 83.61; ageavg[7] = 83.61; ageavg[6] = 83.61;
				break;
			case KERASKIN:
	    		ageavg[2] = 21.11; ageavg[1] = 21.11; ageavg[0] = 21.11; ageavg[3] = 27.32; ageavg[4] = 32.41; ageavg[5] = 35.62; ageavg[10] = 37.06; ageavg[9] = 37.06; ageavg[8] = 37.06; ageavg[7] = 37.06; ageavg[6] = 37.06;
	    		break;
	    	default:
	    	break;
	    	}
	    }
	   
	    private void SetAcneAgeAvgNew() {
	    	// Display values for SMARTA outside ASN, from 5 in the first two decades to 45 from
	    	// the fifties on.
	    	ageavgNew[2] = 25; ageavgNew[1] = 5; ageavgNew[0] = 5; ageavgNew[3] = 33; ageavgNew[4] = 40; ageavgNew[5] = 45; ageavgNew[10] = 45; ageavgNew[9] = 45; ageavgNew[8] = 45; ageavgNew[7] = 45; ageavgNew[6] = 45;
	    }
	    private void SetAcneAgeAvg() {
	    	
	    	// Only the SMARTA group has acne averages; every other OEM keeps the previous ageavg.
	    	switch (mnOEMMode) {
	    	case SMARTA:
	    	case KIEL:
	    	case KIEHLS10:
	    		ageavg[2] = 1.35; ageavg[1] = 1.35; ageavg[0] = 1.35; ageavg[3] = 2.39; ageavg[4] = 3.31; ageavg[5] = 4.31; ageavg[10] = 6.25; ageavg[9] = 6.25; ageavg[8] = 6.25; ageavg[7] = 6.25; ageavg[6] = 6.25;
	    	break;
	    	default:
	    	break;
	    	}
	    }
	    
	    private void SetMelaninAgeAvgNew() {
	    	// Display values for SMARTA outside ASN, from 10 in the first two decades to 48 from
	    	// 60.
	    	ageavgNew[2] = 18; ageavgNew[1] = 10; ageavgNew[0] = 10; ageavgNew[3] = 25; ageavgNew[4] = 40; ageavgNew[5] = 45; ageavgNew[10] = 48; ageavgNew[9] = 48; ageavgNew[8] = 48; ageavgNew[7] = 48; ageavgNew[6] = 48;
	    }
	    
	    private void SetMelaninAgeAvg() {
	    	switch (mnOEMMode) {
	    	case SMARTA:
	    	case KIEL:
	    	case KIEHLS10:
	    		// Unlike the other series-based setters, ASN has its own branch here, and the
	    		// final else covers ASN2 and any other series, null included.
	    		if(mnSeriesName == SERIESNAME.APM) {
	    			ageavg[2] = 75.35; ageavg[1] = 75.35; ageavg[0] = 75.35; ageavg[3] = 82.39; ageavg[4] =96.61; ageavg[5] = 106.81; ageavg[10] = 115.61; ageavg[9] = 115.61; ageavg[8] = 115.61; ageavg[7] = 115.61; ageavg[6] = 115.61;
	    		}
	    		else if(mnSeriesName == SERIESNAME.ASN) {
	    			ageavg[2] = 22.35; ageavg[1] = 22.35; ageavg[0] = 22.35; ageavg[3] = 42.39; ageavg[4] =52.61;ageavg[5] =  59.81; ageavg[10] = 61.61; ageavg[9] = 61.61; ageavg[8] = 61.61; ageavg[7] = 61.61; ageavg[6] = 61.61;
	    		}
	    		else {
	    			ageavg[2] = 19.35; ageavg[1] = 19.35; ageavg[0] = 19.35; ageavg[3] = 28.39; ageavg[4] =34.61;ageavg[5] =  38.81; ageavg[10] = 40.61; ageavg[9] = 40.61; ageavg[8] = 40.61; ageavg[7] = 40.61; ageavg[6] = 40.61;
	    		}
	    	break;
	    	default:
	    	break;
	    	}
	    }
	    
	    private void SetHemoglobinAgeAvgNew() {
	    	// Display values for SMARTA outside ASN, from 5 in the first two decades to 20 from
	    	// the fifties on.
	    	ageavgNew[2] = 10; ageavgNew[1] = 5; ageavgNew[0] = 5; ageavgNew[3] = 15; ageavgNew[4] = 17; ageavgNew[5] = 20; ageavgNew[10] = 20; ageavgNew[9] = 20; ageavgNew[8] = 20; ageavgNew[7] = 20; ageavgNew[6] = 20;
	    }
	    
	    
	    //smarta, kiehls
	    private void SetHemoglobinAgeAvg() {
	    	// SMARTA group and KERASKIN only; the KERASKIN averages sit on its much wider
	    	// hemoglobin scale, with breakpoints up to 2000.
	    	switch (mnOEMMode) {
	    	case SMARTA:
	    	case KIEL:
	    	case KIEHLS10:
	    		ageavg[2] = 51.81; ageavg[1] = 51.81; ageavg[0] = 51.81; ageavg[3] = 83.33; ageavg[4] = 123.14; ageavg[5] = 160.9; ageavg[10] = 211.17; ageavg[9] = 211.17; ageavg[8] = 211.17; ageavg[7] = 211.17; ageavg[6] = 211.17;
	    	break;
	    	case KERASKIN:
	    		ageavg[2] = 408.81; ageavg[1] = 408.81; ageavg[0] = 408.81; ageavg[3] = 668.33; ageavg[4] = 850.14; ageavg[5] = 966.90; ageavg[10] = 1018.17; ageavg[9] = 1018.17; ageavg[8] = 1018.17; ageavg[7] = 1018.17; ageavg[6] = 1018.17;
	    	break;
	    	default:
	    	break;
	    	}
	    }
	    
	    private void SetKeratinAgeAvg() {
	    	
	    	// AMOS only. Here decade 6 has its own value apart from decades 7–10, unlike the
	    	// tables above where 6–10 share one value.
	    	if(mnOEMMode == OEMMODE.AMOS) {
	    			ageavg[2] = 21.54; ageavg[1] = 21.54; ageavg[0] = 21.54; ageavg[3] = 21.36; ageavg[4] = 21.81; ageavg[5] = 19.58; ageavg[6] = 17.36; ageavg[10] = 15.18; ageavg[9] = 15.18; ageavg[8] = 15.18; ageavg[7] = 15.18;
	    	}
	    	
	    }
	    
	    private void SetHairdensityAgeAvg() {
	    	
	    	// AMOS only, with the average falling from 260 under 30 to 130 from 70.
	    	if(mnOEMMode == OEMMODE.AMOS) {
	    			ageavg[2] = 260; ageavg[1] = 260; ageavg[0] = 260; ageavg[3] = 250; ageavg[4] = 235; ageavg[5] = 220; ageavg[6] = 200; ageavg[10] = 130; ageavg[9] = 130; ageavg[8] = 130; ageavg[7] = 130;
	    	}
	    	
	    }
	    
	    private void SetRednessAgeAvg() {
	    	
	    	// AMOS only; the average peaks in the forties and is lowest from 70 on.
	    	if(mnOEMMode == OEMMODE.AMOS) {
	    			ageavg[2] = 66.3; ageavg[1] = 66.3; ageavg[0] = 66.3; ageavg[3] = 78.03; ageavg[4] = 85.16; ageavg[5] = 75.48; ageavg[6] = 61.21; ageavg[10] = 57.3; ageavg[9] = 57.3; ageavg[8] = 57.3; ageavg[7] = 57.3;
	    	}
	    	
	    }
	   
	    
	    private void SetHairThicknessAgeAvg() {
	    	
	    	if(mnOEMMode == OEMMODE.AMOS) {
	    			// AMOS only, with the average falling from 99.7 under 30 to 76.3 from 70.
	    			ageavg[2] = 99.7; ageavg[1] = 99.7; ageavg[0] = 99.7; ageavg[3] = 94.6; ageavg[4] = 95.5; ageavg[5] = 87.6; ageavg[6] = 81.8; ageavg[10] = 76.3; ageavg[9] = 76.3; ageavg[8] = 76.3; ageavg[7] = 76.3;
	    	}
	    	
	    }
	      
	    private void SetHairSebumAgeAvg() {
	    	
	    	// AMOS only; here decade 6 shares its value with decades 7–10, unlike the other AMOS
	    	// tables.
	    	if(mnOEMMode == OEMMODE.AMOS) {
	    			ageavg[2] = 26.15; ageavg[1] = 26.15; ageavg[0] = 26.15; ageavg[3] = 29.81; ageavg[4] = 26.73; ageavg[5] = 23.14; ageavg[6] = 8.46; ageavg[10] = 8.46; ageavg[9] = 8.46; ageavg[8] = 8.46; ageavg[7] = 8.46;
	    	}
	    	
	    }
	   
}
