package com.lib.image;
import java.lang.reflect.Array;

public class SkinAnalysis {

    private int m_nTL = 75;
    private int m_nTA = 5;
    private int m_nTA2 = 25;
    private int m_nHWeight = 10;
    public SkinLevel m_SLevelHemoglobin;
    ImageProcessing mimgpro;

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

    private int m_nSkinToneR_Cheek, m_nSkinToneG_Cheek, m_nSkinToneB_Cheek;
    private int m_nSkinToneR_Neck, m_nSkinToneG_Neck, m_nSkinToneB_Neck;
    private int m_nSkinToneL_Cheek;   // LAB 값을 이용한 볼과 턱의 피부 톤 조사
    private int m_nSkinToneL_Neck;   // LAB 값을 이용한 볼과 턱의 피부 톤 조사
    private int m_nSkinToneLABA_Cheek, m_nSkinToneLABB_Cheek;			// 볼에 대한 a*, b* 값
    private int m_nSkinToneLABA_Neck, m_nSkinToneLABB_Neck;			// 턱에 대한 a*. b* 값
    private int m_nSkinToneH_Cheek, m_nSkinToneH_Neck;   // 색상, Hue
    private int m_nSkinToneMelanin_Cheek, m_nSkinToneMelanin_Neck;	// 멜라닌 양 추출
    private int m_nSkinToneHb_Cheek, m_nSkinToneHb_Neck;	// 헤모글로빈 양 추출, a* 값의 합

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
}
