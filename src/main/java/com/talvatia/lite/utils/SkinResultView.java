/*
 * Draws a skin-analysis radar chart onto a canvas, either for the on-screen phone view or for an
 * HTML export. Every constructor calls init, which sets up the superclass with five modes, the
 * BOUNDARY graph type and three border layers. onDrawPhone draws background rings, then a spoke to
 * each axis, then places the per-axis click views around the chart. It also toggles blinking
 * caution icons for levels 1–2 and plots the score polygon. mPhoneViewCreated persists across
 * draws, so click views are repositioned on every draw until the first non-HTML draw finishes.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.talvatia.lite.solutionist.R;

import java.util.ArrayList;

public class SkinResultView extends ResultView {
	private static final int MARGIN = 72;
	/**
	 * Added to r when computing the label anchor (icon_x/icon_y), pushing it outward beyond the
	 * outer ring.
	 */
	private int mCautionIconSize = 0;
	/**
	 * While false, each draw repositions every view in mClickViews; it turns true only after a
	 * non-HTML draw.
	 */
	private boolean mPhoneViewCreated = false;
	
	public SkinResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SkinResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SkinResultView(Context context) {
		super(context);
		init();
	}

	@Override
	protected int getAlphaColor() {
		// Colour used for the score polygon drawn at the end of onDrawPhone.
		return getResources().getColor(R.color.color_skin_alpha);
	}

	/**
	 * Shared by all constructors; setWillNotDraw(false) makes the framework call this view's
	 * drawing code.
	 */
	private void init() {
		String[] modes = new String[] { "MODE_PORE", "MODE_MELANIN", "MODE_ACNE", "MODE_WRINKLE", "MODE_SENSITIVITY" };
		changeSettings(modes, ResultView.Type.BOUNDARY, 3, false);
		setWillNotDraw(false);
	}
	
	@Override
	protected void onDrawPhone(Canvas canvas, boolean includeFooter, boolean html) {
		if( isInEditMode() ) return;
		
		getContext();
		
		// One label per axis, indexed like getModes(), getScores() and getLevels().
		final String[] LABELS = getResultString();
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		Paint textPaint = new Paint();
		textPaint.setColor(Color.rgb(0x99, 0x99, 0x99));
		textPaint.setTextSize(html ? 10f : (12 * metrics.density));
		textPaint.setAntiAlias(true);
		
		// Wrap widths are capped per axis by label count; with 5 labels, for example, the top
		// label may reach 216 px and the side ones 72 or 144. For other counts every entry stays
		// 0.
		final int MAX_WIDTH[] = new int[LABELS.length];
		if( LABELS.length == 3 ) {
			MAX_WIDTH[0] = Math.min(216, (int)textPaint.measureText(LABELS[0]));
			MAX_WIDTH[1] = Math.min(144, (int)textPaint.measureText(LABELS[1]));
			MAX_WIDTH[2] = Math.min(144, (int)textPaint.measureText(LABELS[2]));
		}
		else if( LABELS.length == 4 ) {
			MAX_WIDTH[0] = Math.min(144, (int)textPaint.measureText(LABELS[0]));
			MAX_WIDTH[1] = Math.min(144, (int)textPaint.measureText(LABELS[1]));
			MAX_WIDTH[2] = Math.min(144, (int)textPaint.measureText(LABELS[2]));
			MAX_WIDTH[3] = Math.min(144, (int)textPaint.measureText(LABELS[3]));
		}
		else if( LABELS.length == 5 ) {
			MAX_WIDTH[0] = Math.min(216, (int)textPaint.measureText(LABELS[0]));
			MAX_WIDTH[1] = Math.min(72, (int)textPaint.measureText(LABELS[1]));
			MAX_WIDTH[2] = Math.min(144, (int)textPaint.measureText(LABELS[2]));
			MAX_WIDTH[3] = Math.min(144, (int)textPaint.measureText(LABELS[3]));
			MAX_WIDTH[4] = Math.min(72, (int)textPaint.measureText(LABELS[4]));
		}
		else if( LABELS.length == 6 ) {
			MAX_WIDTH[0] = Math.min(216, (int)textPaint.measureText(LABELS[0]));
			MAX_WIDTH[1] = Math.min(72, (int)textPaint.measureText(LABELS[1]));
			MAX_WIDTH[2] = Math.min(72, (int)textPaint.measureText(LABELS[2]));
			MAX_WIDTH[3] = Math.min(216, (int)textPaint.measureText(LABELS[3]));
			MAX_WIDTH[4] = Math.min(72, (int)textPaint.measureText(LABELS[4]));
			MAX_WIDTH[5] = Math.min(72, (int)textPaint.measureText(LABELS[5]));
		}
		else if( LABELS.length == 7 ) {
			MAX_WIDTH[0] = Math.min(216, (int)textPaint.measureText(LABELS[0]));
			MAX_WIDTH[1] = Math.min(72, (int)textPaint.measureText(LABELS[1]));
			MAX_WIDTH[2] = Math.min(72, (int)textPaint.measureText(LABELS[2]));
			MAX_WIDTH[3] = Math.min(144, (int)textPaint.measureText(LABELS[3]));
			MAX_WIDTH[4] = Math.min(144, (int)textPaint.measureText(LABELS[4]));
			MAX_WIDTH[5] = Math.min(72, (int)textPaint.measureText(LABELS[5]));
			MAX_WIDTH[6] = Math.min(72, (int)textPaint.measureText(LABELS[6]));
		}

		int w;
		int h;
		if (isInEditMode() == true) {
			w = getWidth();
			h = getHeight();
		} else {
			w = canvas.getWidth();
			h = canvas.getHeight();
		}

		int[] mScores = getScores();
		int[] mLevels = getLevels();
		
		// A zero-width canvas draws nothing.
		if( w > 0 ) {
			int size = Math.min(w, h);
			Paint paint = new Paint();
			paint.setStrokeWidth(3);
			paint.setAntiAlias(true);
			// The outer radius is half the shorter side minus two 72 px margins minus a converted
			// 10-unit gap; for a 1080 px side that is 540 − 144 − the converted value.
			int r = (size >> 1) - (72 * 2) - (int) Utils.getDipFromPx(getContext(), 10.0f); 
			int cx = (w >> 1);
			int cy = (h >> 1);
			if( !includeFooter ) {
				cy -= 72;	
			}

			// With five modes, w_step is 72° and the axes sit at −90, −18, 54, 126 and 198
			// degrees. Any odd count moves the centre down 25 dp.
			int CNT = getModes().length;
			double w_step = 360 / (double) CNT;
			if( CNT % 2 != 0 ) {
				cy += 25 * metrics.density;
			}
			
			Path p = new Path();
			
			int layer_cnt = getGraphBorderCount();
			
			int colors[] = getBorderColors();

			// Evenly spaced rings: ring c has radius r/layer_cnt*(layer_cnt−c), so r=300 with 3
			// layers gives 300, 200 and 100.
			if( getType() != ResultView.Type.BOUNDARY ) { 
				for( int c = 0; c < colors.length; c++ ) {
					int color = colors[c]; 				
					int nr = (int) ((r / (double) layer_cnt) * (layer_cnt - c));
					p = new Path();
					p.moveTo(cx, cy - nr);
					paint.setColor(color);
					for( int i = 0; i < CNT; i++ ) {
						Log.i("SkinResultView", "[" + i + "/" + c + "]" + "cx : " + cx + ", cy : " + cy + ", r : " + r + ", nr : " + nr);
						double x = cx + (Math.cos(Math.toRadians((i * w_step) - 90)) * nr);
						double y = cy + (Math.sin(Math.toRadians((i * w_step) - 90)) * nr);
						p.lineTo((float) x, (float) y);
					}
					canvas.drawPath(p, paint);
				}	
			} else {
				// Each axis takes its border from its diagnosis range, using the last entry for
				// c=0 and moving inward. For example, r=300 and border 60 gives 300 − (int)(3*40)
				// = 180. Each range needs at least colors.length entries.
				int[][] defaultLevels = getDiagnosisRanges();
				for( int c = 0; c < colors.length; c++ ) {
					int color = colors[c];
					p = new Path();					
					paint.setColor(color);
					for( int i = 0; i < CNT; i++ ) {
						int border = defaultLevels[i][defaultLevels[i].length - 1 - c];
						int nr = r - (int)(r / 100.0 * (100 - border));
						if (i==0) p.moveTo(cx, cy - nr);
						Log.i("SkinResultView", "[" + i + "/" + c + "]" + "cx : " + cx + ", cy : " + cy + ", r : " + r + ", nr : " + nr + ", border : " + border);
						double x = cx + (Math.cos(Math.toRadians((i * w_step) - 90)) * (double)nr);
						double y = cy + (Math.sin(Math.toRadians((i * w_step) - 90)) * (double)nr);
						p.lineTo((float) x, (float) y);						
					}
					canvas.drawPath(p, paint);
				}
			}
			
			paint.setStrokeWidth(1f);
			paint.setColor(Color.rgb(0xF0, 0xF0, 0xF0));
			
			// The caution bitmap is scaled to 10×10 for HTML draws and both bitmaps are recycled
			// after this loop.
			Bitmap caution_bm = Utils.decodeResource(getResources(), R.drawable.ic_caution);
			int iconSize = (int)10;
			Bitmap caution_bm_1 = Bitmap.createScaledBitmap(caution_bm, iconSize, iconSize, false);
			
			// 안내선 그리기 
			// 문자열 그리기
			for( int i = 0; i < CNT; i++ ) {
				// Subtracting 90 makes axis 0 point straight up.
				double angle = (i * w_step) - 90;
				float x = (float) (cx + (Math.cos(Math.toRadians(angle)) * r));
				float y = (float) (cy + (Math.sin(Math.toRadians(angle)) * r));

				double icon_x = (cx + (Math.cos(Math.toRadians(angle)) * (mCautionIconSize + r)));
				double icon_y = (cy + (Math.sin(Math.toRadians(angle)) * (mCautionIconSize + r)));

				canvas.drawLine(cx, cy, x, y, paint);
				Rect bounds = new Rect();
				String label = LABELS[i];
				textPaint.getTextBounds(label, 0, label.length(), bounds);
				
				// Non-positive angles become 360 − angle before the modulo, so −90 maps to 90 and
				// −18 maps to 18, while 54, 126 and 198 stay as they are.
				if( angle > 0 ) {
				}
				else {
					angle = 360 - angle;
				}
				angle %= 360.0;
				
				double width_half = 0.0;
				double height_half = 0.0;
				
				// After that mapping, 90 means the top axis, so its label is centred horizontally.
				// Angles strictly between 90 and 270 shift left by the full label width; the other
				// angles are only centred vertically.
				if( angle == 0 ) {
					width_half = 0.0;
					height_half = bounds.height() / 2.0;
				}
				else if( angle == 90 ) {
					width_half = bounds.width() / 2.0;
					height_half = 0.0;
				}
				else if( angle == 180 ) {
					width_half = bounds.width();
					height_half = bounds.height() / 2.0;
				}
				else if( angle == 270 ) {
					width_half = bounds.width() / 2.0;
					height_half = bounds.height();
				}
				else {
					if( angle > 90 && angle < 270 )
						width_half = (bounds.width());
					height_half = bounds.height() / 2.0;
				}
				
				double final_x = (icon_x) - width_half;
				double final_y = (icon_y) - height_half;
				
				Rect final_bounds = new Rect();
				
				// 라인피드 처리.
				{
					// Newlines become spaces, then words are packed greedily while the measured
					// width stays within MAX_WIDTH[i]. On overflow, the line built so far is
					// flushed and the word starts a new line. A single word that overflows on its
					// own is flushed alone.
					ArrayList<String> strs = new ArrayList<String>();
					String[] texts = label.replace("\n", " ").split(" ");
					StringBuilder sb = new StringBuilder();

					for( int j = 0; j < texts.length; j++ ) {
						String prev = sb.toString();

						if( sb.length() > 0 ) sb.append(" ");
						
						sb.append(texts[j]);

						textPaint.getTextBounds(sb.toString(), 0, sb.length(), final_bounds);
						
						if( final_bounds.width() > MAX_WIDTH[i] ) {
							if( sb.toString().contains(" ") ) {
								Log.i("SkinResultView", "SkinResultView, text needs line feed at prev word. " + prev);
								strs.add(prev);
								sb.delete(0, sb.length());
								sb.append(texts[j]);
								if( j == (texts.length - 1) ) strs.add(sb.toString());
							}
							else {
								Log.i("SkinResultView", "SkinResultView, text needs line feed. " + sb.toString());
								strs.add(sb.toString());
								sb.delete(0, sb.length());
							}
						}
						else if( j == (texts.length - 1) ) {
							Log.i("SkinResultView", "SkinResultView, last text. " + sb.toString());
							strs.add(sb.toString());
						}
					}

					if( strs.size() > 0 ) {
						for( int k = 0; k < strs.size(); k++ ) {
							String lf_text = strs.get(k);
							
							Rect lf_bounds = new Rect();
							
							textPaint.getTextBounds(lf_text, 0, lf_text.length(), lf_bounds);
							
							int lf_gap = (MAX_WIDTH[i] - lf_bounds.width()) / 2;
						}
					}
				}
				
				Log.i("SkinResultView", "SkinResultView, text bound : " + label + "[" + bounds.width() + "/" + bounds.height() + "], final [" + final_x + "/" + final_y + "]");
				
				// Each click view's box is the label bounds plus 72 px on every side, centred on
				// the outer-ring vertex. For a 100×20 label at (500,200), the margins are 378/118
				// and the size is 244×164.
				if( mPhoneViewCreated == false ) {
					int drmx = (int)(x-(bounds.width() / 2 + (72)));
					int drmy = (int)(y-(bounds.height() / 2 + (72)));
					int ldw = bounds.width() + (72 * 2);
					int ldh = bounds.height() + (72 * 2);
					
					if( isInEditMode() == false ) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ldw, ldh);
						lp.leftMargin = drmx;
						lp.topMargin = drmy;
						mClickViews[i].setLayoutParams(lp);
					}
					
					Log.i("SkinResultView", "SkinResultView, x/y : " + x + "/" + y + ", finalX/Y : " + final_x + "/" + final_y + ", marginX/Y : " + drmx + "/" + drmy + ", boxSize : " + ldw + "/" + ldh);
				}
				
				
				// The 10 px bitmap is offset by 10 px so it sits up and to the left of the vertex.
				if( mLevels[i] >= 1 && mLevels[i] <= 2 && html == true ) {
					canvas.drawBitmap(caution_bm_1, x - 10f, y - 10f, null);
				}
			}
			
			caution_bm.recycle();
			caution_bm_1.recycle();
			
			// HTML draws don't set the flag, so an export doesn't stop later phone layouts.
			if( html == false ) {
				mPhoneViewCreated = true;
			}
			
			paint.setColor(getDotColor());
			
			p.reset();
			
			// On each draw, a looping 1 s fadeinout animation is restarted on each caution icon
			// for levels 1–2; other levels hide the icon. mClickViews, mScores and mLevels must
			// each hold at least CNT entries.
			for( int i = 0; i < CNT; i++ ) {
				View ic = mClickViews[i].findViewById(R.id.ic_caution);
				Log.v("SCO", "mLevels[" + i + "] : " + mLevels[i]);
				if( mLevels[i] >= 1 && mLevels[i] <= 2 ) {
					ic.setVisibility(View.VISIBLE);
					Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
					ani.setRepeatCount(Animation.INFINITE);
					ani.setDuration(1000);
					ic.startAnimation(ani);
				}
				else {
					ic.setVisibility(View.GONE);
				}

				double angle = Math.toRadians((i * w_step) - 90);
				// Scores scale linearly from the centre: with r=300, a score of 70 is placed 210
				// px out.
				double value = r / 100.0;
				float x = (float) (cx + (Math.cos(angle) * (value * mScores[i])));
				float y = (float) (cy + (Math.sin(angle) * (value * mScores[i])));
				
				if( i == 0 ) {
					p.moveTo(x, y);
				}
				else {
					p.lineTo(x, y);
				}
				canvas.drawCircle(x, y, (html == true ? 3 : 6), paint);
			}

			// The score points are joined in axis order and drawn with the alpha colour over the
			// dots.
			paint.setColor(getAlphaColor());
			canvas.drawPath(p, paint);
			
			paint.setStrokeWidth(1f);
			paint.setTextSize(15f);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.rgb(0x99, 0x99, 0x99));
		}
	}
	/**
	 * Returns five grey shades when the border count is 5 and three otherwise. Their order runs
	 * from darkest to white, matching the ring loop's outer-to-inner order.
	 */
	private int[] getBorderColors() {
		if(getGraphBorderCount() != 5 )
			return new int[] {Color.rgb(0xCC, 0xCC, 0xCC), Color.rgb(0xE0, 0xE0, 0xE0), Color.rgb(0xFF, 0xFF, 0xFF)}; 
		return new int[] {Color.rgb(0xAA, 0xAA, 0xAA), Color.rgb(0xBB, 0xBB, 0xBB), Color.rgb(0xCC, 0xCC, 0xCC), Color.rgb(0xE0, 0xE0, 0xE0), Color.rgb(0xFF, 0xFF, 0xFF)};
	}
}
