package com.lib.image;
import java.util.Arrays;

public class SkinAnalysis
{
	
	/**
	 * 用于后处理得到的块
	 * @param data
	 * @param w
	 * @param h
	 */
	private void postWrinkle2(int[] data,int w,int h){
		int size=w*h;
		int []pos=new int[size];
		int[]dp=new int[size];
		int []all=new int[(h+2)*(w+2)];
		int []Q_x=new int[size];
		int []Q_y=new int[size];
		int []stack_x=new int[size];
		int []stack_y=new int[size];
		int dx[]={-1,0,1,0,1,1,-1,-1};
		int dy[]={0,-1,0,1,1,-1,-1,1};
		
		// The distance grid has a one-pixel zero border, so the image edge also counts as
		// background.
		int w2=w+2;
		Arrays.fill(all, 0);
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++)
			{
				int t = j + i * w;
				if (data[t]!=0)
				{
					pos[t] = 0;
					all[j+1+(i+1)*w2]=1000;
				}
				else
				{
					pos[t] = -1;						
					all[j+1+(i+1)*w2]=0;
				}
			}
		//遍历
		for(int i=1;i<=h;i++)
			for(int j=1;j<=w;j++){
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+i*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+i*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+(i+1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+(i+1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+(i+1)*w2]+1);
			}
		// This backward sweep, after the forward one, gives every pixel its eight-neighbour
		// distance to the nearest zero pixel or the border. 1000 marks pixels not yet reached.
		for(int i=h;i>0;i--)
			for(int j=w;j>0;j--){
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+i*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+i*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+(i+1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j-1+(i+1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+(i-1)*w2]+1);
				all[j+i*w2]=Math.min(all[j+i*w2], all[j+1+(i+1)*w2]+1);
				dp[j-1+(i-1)*w]=all[j+i*w2];
			}

		//染色
		int color=1;
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++)
			{
				if (pos[j + i * w] == 0)
				{
					int res = 1;
					int running = 1;
					pos[j + i * w] = color;
					Q_x[0] = j;
					Q_y[0] = i;
					stack_x[0] = j;
					stack_y[0] = i;
					// The queue is circular over size slots, and with a single pixel the next slot
					// wraps to 0 at once. Each pixel is coloured before it is queued, so it enters
					// only once and the queue never overruns.
					int ind = 1 == size ? 0 : 1;
					int head = 0;
					while (running != 0)
					{
						int tmpx=Q_x[head],tmpy=Q_y[head];
							head++;if (head == size) head = 0;
							for (int k = 0; k < 8; k++)
								if (tmpx + dx[k] >= 0 && tmpx + dx[k] < w && dy[k] + tmpy >= 0 && dy[k] + tmpy < h)
								{
									int tt = dx[k] + tmpx;
									tt += (dy[k] + tmpy)*w;
									if (pos[tt] == 0)
									{
										pos[tt] = color;
										Q_x[ind] = tmpx + dx[k];
										Q_y[ind] = tmpy + dy[k];
										ind++;
										stack_x[res] = dx[k] + tmpx;
										stack_y[res] = dy[k] + tmpy;
										res++;
										if (ind == size) ind = 0;
									}
								}
						
						// Equal indices mean the queue is empty.
						if (head == ind) running = 0;
							
					}
					color++;
					//处理连通块
					if (res>200)
					{
						// Regions over 200 pixels become 200, regions of 11 to 200 become 150 or
						// 50, and smaller ones keep their values.
						for (int k = 0; k < res;k++)
						{
							data[stack_x[k] + stack_y[k] * w]=200;
						}
					}
					else if (res>10)//找到半径
					{
						int min_x = w;
						int min_y = h;
						int max_x = 0;
						int max_y = 0;
						int max_d = 0;
						for (int k = 0; k < res; k++)
						{
							int g = stack_x[k] + stack_y[k] * w;
							if (dp[g] > max_d) max_d=dp[g];
							if (min_x > stack_x[k]) min_x = stack_x[k];
							if (max_x < stack_x[k]) max_x = stack_x[k];
							if (min_y > stack_y[k]) min_y = stack_y[k];
							if (max_y < stack_y[k])	max_y = stack_y[k];
						}
						int mdd=(max_x - min_x + 1 + max_y - min_y + 1)/2;
						int color1=150;
						// The sum is halved in integers before scaling. With 100 pixels in a 10 by
						// 10 box, mdd is 10 and the limit is (10+10)/2*0.2 = 2.0, so a largest
						// distance of 3 gives 50.
						if(max_d>((int)Math.sqrt(res)+mdd)/2*0.2) color1=50;
						
						for (int k = 0; k < res; k++)
						{
							data[stack_x[k] + stack_y[k] * w] = color1;
						}
					}

				}
			}
		
	}
	
	/**
	 * Flood-fills eight-connected regions where oridata is positive and collects each region's
	 * pixels whose data is nonzero. Those pixels are set to 50 when the region passes the size,
	 * density and shape tests below.
	 */
	private void  postWrinkle(int[] data,int[] oridata,int w,int h){
        int size=w*h;
        int []visited=new int[size];
        int []stack_x=new int[size];
        int []stack_y=new int[size];
        int dx[]={-1,0,1,0,1,1,-1,-1};
        int dy[]={0,-1,0,1,1,-1,-1,1};
        int []gx=new int[size];
        int []gy=new int[size];
        int g_cnt=0;
        for (int i = 0; i < h; i++){
            for (int j = 0; j < w; j++)
            {
                int t = j + i * w;
                if (oridata[t]>0)
                {
                    visited[t] = 0;
                }
                else
                {
                    visited[t] = -1;                        
                }
            }
            g_cnt=0;
        }
        int color=1;
        for (int i = 0; i < h; i++){
            for (int j = 0; j < w; j++)
            {
                if (visited[j + i * w] == 0)
                {
                    visited[j + i * w] = color;
                    stack_x[0] = j;
                    stack_y[0] = i;
                    int ind = 1 == size ? 0 : 1;
                    int head = 0;
                    int res = 1;
                    int min_x=w;
                    int max_x=0;
                    int min_y=h;
                    int max_y=0;
                    while (res > 0)
                    {
                        int tmpx=stack_x[head],tmpy=stack_y[head];
                            head++;if (head == size) head = 0;
                            for (int k = 0; k < 8; k++)
                                if (tmpx + dx[k] >= 0 && tmpx + dx[k] < w && dy[k] + tmpy >= 0 && dy[k] + tmpy < h)
                                {
                                    int tt = dx[k] + tmpx;
                                    tt += (dy[k] + tmpy)*w;
                                    if (visited[tt] == 0)
                                    {
                                        visited[tt] = color;
                                        stack_x[ind] = tmpx + dx[k];
                                        stack_y[ind] = tmpy + dy[k];
                                        ind++;
                                        if(data[tt]!=0){
                                            gx[g_cnt]=dx[k] + tmpx;
                                            gy[g_cnt]=dy[k]+ tmpy;
                                            if(gx[g_cnt]<min_x)min_x=gx[g_cnt];
                                            if(gx[g_cnt]>max_x)max_x=gx[g_cnt];
                                            if(gy[g_cnt]<min_y)min_y=gy[g_cnt];
                                            if(gy[g_cnt]>max_y)max_y=gy[g_cnt];
                                            g_cnt++;    
                                        }
                                        if (ind == size) ind = 0;
                                    }
                                }
                        
                        if (head == ind) res = 0;
                            
                    }
                    color++;
                    // 对连通块的判定
                    int flag=0;
                    // A region qualifies only if its box of data pixels spans at most a third of
                    // the image each way, at least 8 each way, and at least 12 one way. Spans are
                    // max minus min, so 9 columns give 8.
                    if( (max_x-min_x)*3<=w && (max_y-min_y)*3<=h && max_x-min_x>=8 && max_y-min_y>=8&&(max_x-min_x>=12||max_y-min_y>=12)){
                        // Data pixels must outnumber half the box area: a 20 by 10 span needs more
                        // than 100 of them.
                        if( (max_x-min_x)*(max_y-min_y)<g_cnt*2){
                            double tmp=(max_x-min_x)/(double)(max_y-min_y);
                            if(tmp>=0.4&&tmp<=2.5)flag=1;
                        }
                    }
                    if(flag!=0){
                        for(int qq=0;qq<g_cnt;qq++){
                            data[gx[qq] + gy[qq] * w]=50;
                        }
                    }
                }
                // Clearing here keeps one region's collected pixels out of the next.
                g_cnt=0;
            }
        }
        
    }
}
