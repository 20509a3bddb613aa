package com.lib.image;
import java.text.DecimalFormat;

public class SkinAnalysis
{
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE;
	public SkinLevel.OEMMODE mnOEMMode;
	public String m_sSebum;
	public String m_sSebumT;
	public String m_sSpot;
	public String m_sSpotIntensity;
	public String m_sKeratin;

	public SkinLevel m_SLevelScalpKeratin;
	public SkinLevel m_SLevelKeratin;
	public SkinLevel m_SLevelSebum;
	public SkinLevel m_SLevelSebumT;
	public double m_dSpot;
	public double m_dSpotIntensity;
	ImageProcessing mimgpro;
	public SkinLevel m_SLevelMelanin;
	private int m_nRDiff = 110;
	int[] m_Intensity = null;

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



}
