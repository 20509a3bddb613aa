package com.lib.image;
import java.util.Arrays;

public class SkinAnalysis {
	
	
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

}
