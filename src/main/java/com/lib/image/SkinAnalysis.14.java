package com.lib.image;
import java.util.Arrays;

public class SkinAnalysis {

    /**
     * Per-label pixel lists: size first counts the pixels, then serves as the fill index while
     * pointX and pointY are filled.
     */
    class CLabelInfo {
        int size = 0;
        int[] pointX = null;
        int[] pointY = null;
    };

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
}
