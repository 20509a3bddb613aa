/*
 * Turns a raw skin measurement for one analysis mode into a five-step level, an age-based standard
 * value, or a score, all from hard-coded tables chosen by mode id and skin-type code.
 * getDiagnosisBoundaryValue supplies five ascending upper bounds ending at 100. Both getSkinLevel
 * and convertToScore walk those bounds to find the band that holds the value. For hydration and
 * elasticity the level counts up with the band index; for every other mode it counts down. The
 * class is static and keeps no state.
 */
package com.talvatia.lite.ui.algorithm;

import com.talvatia.lite.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SkinDefineData {
	/**
	 * Codes 1, 10, 11 and 12 select identical tables in every method here; any other skin-type
	 * value falls through to the separate second table in each branch.
	 */
	private static final int SKIN_TYPR_WESTERN = 1; // 서양인
	private static final int SKIN_TYPE_NIGERIA = 10; // 나이지리아
	private static final int SKIN_TYPE_EGYPT = 11; // 이집트
	private static final int SKIN_TYPE_ASIA = 12; // 아시아

	// 공용지표 Moisture(수분), Elasticity(탄력) 이 두개의 지표는 값이 클 수록 건강한 지표이다.
	// 즉, 지표의 값이 크면 높을수록 지표의 수분, 탄력레벨이 높아진다. (다른 지표들과 순위가 반대임.)

	public static int getSkinLevel(String p_chPartId, int p_nCurrentValue, int p_nSkinType) {

		// Stays -1 only for a value of zero or less, because after the clamp below every positive
		// value fits the last bound of 100, provided the mode has a boundary table.
		int nLevel = -1;

		// Hydration and elasticity count levels upward from the band index; other modes count down
		// from 5.
		boolean bReverse = false;
		if ("MODE_HYDRATION".equalsIgnoreCase(p_chPartId) || "MODE_ELASTICITY".equalsIgnoreCase(p_chPartId)) {
			bReverse = true;
		}

		// The clamp guarantees that the scan below matches at the last bound at the latest.
		if (p_nCurrentValue > 100) {
			p_nCurrentValue = 100;
		}

		// Moisture 값이 클수록 건강한 수분 레벨을 나타내는 것으로 다른 지표와는 레벨을 나타내는 순위가 반대임.
		int[] prArray = getDiagnosisBoundaryValue(p_chPartId, p_nSkinType);

		if (p_nCurrentValue <= 0) {
			nLevel = -1;
		} else {
			// Picks the first bound at or above the value. Example, skin type 1: hydration 30
			// stops at bound 39 (index 2) and gives level 3, while pore 30 stops at bound 40
			// (index 0) and gives level 5.
			for (int i = 0; i < prArray.length; i++) {
				if (p_nCurrentValue <= prArray[i]) {
					if (bReverse) {
						nLevel = i + 1;
					} else {
						nLevel = 5 - i;
					}
					break;
				} else {
					continue;
				}
			}
		}

		return nLevel;
	}

	/**
	 * Returns the expected value for the mode at the given age, or -1 for a mode id not listed.
	 * Sebum uses its own fixed numbers and ignores skin type.
	 */
	public static int getStandardValue(String p_chPartId, int p_nAge, int p_nSkinType) {
		int nStandard = -1;

		int[] prStandard = null;

		// Age buckets index the six-entry tables: under 20 is 0, each following decade adds one,
		// and 60 or more is 5. Example: age 35, skin type 1, pore gives index 2 and standard 35.
		int nLevelStandard = 0;
		if(p_nAge < 20) {
			nLevelStandard = 0;
		} else if(p_nAge < 30) {
			nLevelStandard = 1;
		} else if(p_nAge < 40) {
			nLevelStandard = 2;
		} else if(p_nAge < 50) {
			nLevelStandard = 3;
		} else if(p_nAge < 60) {
			nLevelStandard = 4;
		} else {
			nLevelStandard = 5;
		}

		if ("MODE_HYDRATION".equalsIgnoreCase(p_chPartId) || "MODE_ELASTICITY".equalsIgnoreCase(p_chPartId)) {

			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prStandard = new int[] {50, 50, 48, 45, 40, 40};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prStandard = new int[] {50, 50, 48, 45, 40, 40};
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prStandard = new int[] {50, 50, 48, 45, 40, 40};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prStandard = new int[] {50, 50, 48, 45, 40, 40};
			} else {
				prStandard = new int[] {55, 55, 53, 50, 49, 49};
			}

		} else if ("MODE_PORE".equalsIgnoreCase(p_chPartId)) {

			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prStandard = new int[] {15, 30, 35, 40, 45, 45};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prStandard = new int[] {15, 30, 35, 40, 45, 45};;
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prStandard = new int[] {15, 30, 35, 40, 45, 45};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prStandard = new int[] {15, 30, 35, 40, 45, 45};
			} else {
				prStandard = new int[] {10, 20, 25, 30, 32, 32};
			}

		} else if ("MODE_ACNE".equalsIgnoreCase(p_chPartId)) {

			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prStandard = new int[] {10, 30, 38, 45, 50, 50};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prStandard = new int[] {10, 30, 38, 45, 50, 50};;
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prStandard = new int[] {10, 30, 38, 45, 50, 50};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prStandard = new int[] {10, 30, 38, 45, 50, 50};
			} else {
				prStandard = new int[] {5, 25, 33, 40, 45, 45};
			}

		} else if ("MODE_MELANIN".equalsIgnoreCase(p_chPartId)) {

			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prStandard = new int[] {15, 23, 32, 45, 50, 55};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prStandard = new int[] {15, 23, 32, 45, 50, 55};;
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prStandard = new int[] {15, 23, 32, 45, 50, 55};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prStandard = new int[] {15, 23, 32, 45, 50, 55};
			} else {
				prStandard = new int[] {10, 18, 25, 40, 45, 48};
			}

		} else if ("MODE_SENSITIVITY".equalsIgnoreCase(p_chPartId)) {
			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prStandard = new int[] {8, 14, 19, 24, 25, 27};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prStandard = new int[] {8, 14, 19, 24, 25, 27};;
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prStandard = new int[] {8, 14, 19, 24, 25, 27};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prStandard = new int[] {8, 14, 19, 24, 25, 27};
			} else {
				prStandard = new int[] {5, 10, 15, 17, 20, 20};
			}
		} else if ("MODE_WRINKLE".equalsIgnoreCase(p_chPartId)) {
			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prStandard = new int[] {8, 12, 20, 35, 43, 52};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prStandard = new int[] {8, 12, 20, 35, 43, 52};;
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prStandard = new int[] {8, 12, 20, 35, 43, 52};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prStandard = new int[] {8, 12, 20, 35, 43, 52};
			} else {
				prStandard = new int[] {5, 8, 15, 32, 38, 42};
			}
		} else if ("MODE_SEBUM".equalsIgnoreCase(p_chPartId)) {

			//Sebum Standard
			if (p_nAge <= 20) {
				// Sebum returns at once from age alone. Its cutoffs are inclusive (age 20 gives
				// 61, age 50 gives 59), unlike the exclusive bucket bounds above.
				nStandard = 61;
				return nStandard;
			} else if (p_nAge <= 50) {
				nStandard = 59;
				return nStandard;
			} else {
				nStandard = 58;
				return nStandard;
			}
		}

		// prStandard stays null for an unlisted mode, which leaves nStandard at -1.
		if(prStandard != null) {
			// Every table has six entries, so buckets 0 to 5 always fall in range.
			if ((nLevelStandard >= 0) && (nLevelStandard < prStandard.length)) {
				nStandard = prStandard[nLevelStandard];
			} else {
				nStandard = -1;
			}
		}

		return nStandard;
	}

	/**
	 * Returns a fresh five-element array of ascending upper bounds ending at 100, or null for any
	 * mode id not listed, MODE_SEBUM included.
	 */
	public static int[] getDiagnosisBoundaryValue(String p_chPartId, int p_nSkinType) {
		int[] prArray = null;

		if ("MODE_HYDRATION".equalsIgnoreCase(p_chPartId) || "MODE_ELASTICITY".equalsIgnoreCase(p_chPartId)) {

			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prArray = new int[]{9, 19, 39, 59, 100};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prArray = new int[]{9, 19, 39, 59, 100};
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prArray = new int[]{9, 19, 39, 59, 100};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prArray = new int[]{9, 19, 39, 59, 100};
			} else {
				prArray = new int[] {19, 39, 59, 79, 100};
			}
		} else if ("MODE_PORE".equalsIgnoreCase(p_chPartId)) {
			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prArray = new int[] {40, 60, 80, 95, 100};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prArray = new int[] { 40, 60, 80, 95, 100};
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prArray = new int[] {40, 60, 80, 95, 100};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prArray = new int[] {40, 60, 80, 95, 100};
			} else {
				prArray = new int[] {20, 40, 60, 80, 100};
			}
		} else if ("MODE_ACNE".equalsIgnoreCase(p_chPartId)) {
			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prArray = new int[] {20, 50, 65, 90, 100};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prArray = new int[] {20, 50, 65, 90, 100};
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prArray = new int[] {20, 50, 65, 90, 100};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prArray = new int[] {20, 50, 65, 90, 100};
			} else {
				prArray = new int[] {5, 20, 50, 65, 100};
			}
		} else if ("MODE_MELANIN".equalsIgnoreCase(p_chPartId)) {
			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prArray = new int[] {40, 60, 80, 95, 100};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prArray = new int[] {40, 60, 80, 95, 100};
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prArray = new int[] {40, 60, 80, 95, 100};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prArray = new int[] {40, 60, 80, 95, 100};
			} else {
				prArray = new int[] {20, 40, 60, 80, 100};
			}
		} else if ("MODE_SENSITIVITY".equalsIgnoreCase(p_chPartId)) {
			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prArray = new int[] {25, 40, 60, 80, 100};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prArray = new int[] {25, 40, 60, 80, 100};
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prArray = new int[] {25, 40, 60, 80, 100};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prArray = new int[] {25, 40, 60, 80, 100};
			} else {
				prArray = new int[] {10, 25, 40, 60, 100};
			}
		} else if ("MODE_WRINKLE".equalsIgnoreCase(p_chPartId)) {
			if(p_nSkinType == SKIN_TYPR_WESTERN) { // 서양인
				prArray = new int[] {25, 38, 60, 80, 100};
			} else if(p_nSkinType == SKIN_TYPE_NIGERIA) { // 나이지리아
				prArray = new int[] {25, 38, 60, 80, 100};
			} else if(p_nSkinType == SKIN_TYPE_EGYPT) { // 이집트
				prArray = new int[] {25, 38, 60, 80, 100};
			} else if(p_nSkinType == SKIN_TYPE_ASIA) { // 아시아
				prArray = new int[] {25, 38, 60, 80, 100};
			} else {
				prArray = new int[] {10, 25, 38, 60, 100};
			}
		}

		return prArray;
	}

	// convertToScore
	public static int convertToScore(String p_chPartId, int p_nSkinType, int p_nCurrentValue) {

		// Maps the value piecewise-linearly from the mode's boundary bands onto score bands 20
		// points wide, so band k's upper bound scores 20*(k+1). A value above every bound comes
		// back unchanged.
		Log.i("SkinDefineData", "convertToScore, modeName : "+p_chPartId+", skinType : "+p_nSkinType+", value : "+p_nCurrentValue);

		List<int[]> prTemp = new ArrayList<int[]>();
		List<int[]> prCompare = new ArrayList<int[]>();
		float fRatio = 0;
		// 구간에 해당하지 않으면 입력값을 그대로 반환
		int nValue = p_nCurrentValue;

		// 수치로 변환할 구간
		int[] prArray = getDiagnosisBoundaryValue(p_chPartId, p_nSkinType);

		// 구간에 따른 책정된 점수
		int[] pnRiskFactorsIrSkinScoring = {20, 40, 60, 80, 100};

		// 값에 맞는 수치 변환
		for (int i = 0; i < prArray.length; i++) {
			// Pairs each bound with its band's top score. For skin type 1 hydration this gives
			// (9,20), (19,40), (39,60), (59,80) and (100,100). The boundary table must not be null
			// here.
			prTemp.add(new int[]{prArray[i], pnRiskFactorsIrSkinScoring[i]});
		}

		for (int i = 0; i < prTemp.size(); i++) {
			int[] prFirst;
			if (i > 0) {
				prFirst = prTemp.get(i - 1);
			} else {
				// The first band starts from the point (0,0).
				prFirst = new int[]{0, 0};
			}

			int[] prSecond = prTemp.get(i);

			// The ratio is measurement units per score point in this band. Example: the first skin
			// type 1 hydration band spans 9 units over 20 points, a ratio of 0.45.
			fRatio = Math.abs((float) prSecond[0] - prFirst[0]) / Math.abs((float) prSecond[1] - prFirst[1]);
			// Skips bands whose bound lies below the value, so only the first band that reaches
			// the value is evaluated.
			if (p_nCurrentValue > prSecond[0]) {
				continue;
			} else if (p_nCurrentValue == 0) {
				// A zero value scores 1 rather than 0.
				nValue = 1;
				// 수치 수정(기존 0 -> 1 로 변경)
				Log.i("SkinDefineData", "Adjust Value : " + p_nCurrentValue + " -> " + nValue);
			} else {
				if (fRatio == 1) {
					// Example: for another skin type, the first pore band runs from (0,0) to
					// (20,20) with ratio 1, so value 13 scores 13.
					nValue = prFirst[1] + (p_nCurrentValue - prFirst[0]);
				} else {
					// The int cast truncates. Example: skin type 1 hydration value 5 gives 0 +
					// (int)(5 / 0.45) = 11.
					nValue = prFirst[1] + (int) ((p_nCurrentValue - prFirst[0]) / fRatio);
				}
				// Caps a value sitting exactly on a bound at that band's top score.
				if ((p_nCurrentValue == prSecond[0]) && (nValue > prSecond[1])) {
					nValue = prSecond[1];
				}
				// A value one above the previous bound scores at least one point above that
				// bound's score. Example: skin type 1 acne value 21, ratio 1.5, gives 20 + (int)(1
				// / 1.5) = 20, which is raised to 21.
				if ((p_nCurrentValue == (prFirst[0] + 1)) && (nValue <= prFirst[1])) {
					nValue = prFirst[1] + 1;
				}
				// When the value itself is below the ratio and its scaled offset truncates to 0,
				// the score is forced to 1. Example: skin type 1 pore value 1, ratio 2, gives
				// offset 0.5, which truncates to 0, so the score becomes 1.
				if ((p_nCurrentValue < fRatio) && ((int) ((p_nCurrentValue - prFirst[0]) / fRatio) == 0)) {
					nValue = 1;
				}
				// 수치 수정
				Log.i("SkinDefineData", "Adjust Value : " + p_nCurrentValue + " -> " + nValue + "(" + fRatio + ")");
			}
			// Only the first matching band is evaluated.
			break;
		}
		return nValue;
	}
}
