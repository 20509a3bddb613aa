package com.lib.image;

import java.util.Arrays;

public class SkinAnalysis
{
	
	public SkinLevel m_SLevelWrinkle;
	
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
   
}
