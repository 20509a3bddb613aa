package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talvatia.lite.solutionist.R;

public class MyImageView extends ImageView {
	
	public MyImageView(Context context) {
		super(context);
	}
	
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Refits on every measure pass, so the guide image is decoded and scaled again each time.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		fitSize();
	}

	
	public void fitSize() {
		int vw = getWidth();
		int vh = getHeight();
		
		Bitmap src = Utils.decodeResource(getResources(), R.drawable.guide_pore_female);
		if (src != null) {
			Rect r = calcBestFit(src.getWidth(), src.getHeight());
			int dest_width = r.width();
			int dest_height = r.height();
			// A fit with no area shows the unscaled source instead.
			if (dest_width > 0 && dest_height > 0) {
				Bitmap scaledImage = Bitmap.createScaledBitmap(src, dest_width, dest_height, false);
				src.recycle();
				setImageBitmap(scaledImage);
			} else {
				setImageBitmap(src);
			}
		}
		
	}
	
	/**
	 * Fits the image inside the screen, not the view, keeping its aspect ratio. Example: an
	 * 800x600 image on a 1080x720 display first becomes 1080x810, which is too tall, so it ends as
	 * 960x720 with left 60 and top 0.
	 */
	private Rect calcBestFit(int image_width, int image_height) {
		// 1. 화면의 비율보다 높이가 더 큰 경우 : 화면의 높이를 꽉 채우고 가로는 비율에 맞게 축소 (가로의 중심이 중앙에 와야 한다.)
		// 2. 화면의 비율보다 폭이 더 큰 경우 : 화면의 가로를 꽉 채추고 세로는 비율에 맞게 축소 (세로의 중심이 중앙에 와야 한다.)
		int pw = 0;	// 이미지 영역의 왼쪽 가로폭
		int ph = 0;	// 이미지 영역의 상단 세로폭
		int dest_width, dest_height;

		float src_ratio = (float)image_width / (float)image_height;
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		int view_width = wm.getDefaultDisplay().getWidth();
		int view_height = wm.getDefaultDisplay().getHeight();
		
		dest_width = view_width;
		dest_height = (int)(dest_width / src_ratio);
		
		// The width-first fit overflowed the height, so the height is pinned and the width is
		// recomputed from the ratio.
		if (dest_height > view_height) {
			dest_height = view_height;
			dest_width = (int)(dest_height * src_ratio);
		}
		
		pw = (view_width / 2) - (dest_width / 2);
		ph = (view_height / 2) - (dest_height / 2);
		
		return new Rect(pw, ph, pw+dest_width, ph + dest_height);
	}
	
	
	
	
	
	
}
