package com.lib.image;
import java.util.Arrays;

/***************************************************/
/**	@Class : SkinAnalysis
*/

public class SkinAnalysis {

    //////////////////////////////Private Variable Part///////////////////////////
    private int        m_nCuticleTh1 = 10;
    private int        m_nCuticleTh2 = 10;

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

}
