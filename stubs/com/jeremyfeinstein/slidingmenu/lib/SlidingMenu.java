// Stand-in for the SlidingMenu library: only the members this app calls, written from its callers.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A left menu behind the activity's content. Opening slides the content to the right until only
 * the behind offset of it is left on screen; a tap on that part, or toggle/showContent, slides it
 * back. With TOUCHMODE_MARGIN a swipe to the right that starts at the content's left edge opens
 * the menu.
 */
public class SlidingMenu extends RelativeLayout {

	public static final int LEFT = 0;

	public static final int TOUCHMODE_MARGIN = 0;

	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private static final int ANIMATION_DURATION = 250;

	/** Width, in dp, of the content's left strip where a swipe opens the menu. */
	private static final int TOUCH_MARGIN_DP = 48;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;

	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private Drawable mShadowDrawable = null;
	private float mFadeDegree = 0;
	private final Paint mFadePaint = new Paint();

	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private final int mTouchSlop;
	private final int mTouchMargin;
	private float mDownX;
	private boolean mDownInMargin = false;
	private boolean mCloseOnUp = false;

	private boolean mMenuShowing = false;

	private OnOpenListener mOpenListener = null;
	private OnCloseListener mCloseListener = null;
	private OnClosedListener mClosedListener = null;

	private final Runnable mClosedRunnable = new Runnable() {
		@Override
		public void run() {
			mBehind.setVisibility(View.INVISIBLE);
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
		}
	};

	public SlidingMenu(Context context) {
		super(context);

		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mFadePaint.setColor(Color.BLACK);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTouchMargin = (int) (TOUCH_MARGIN_DP * context.getResources().getDisplayMetrics().density);
	}

	/** The menu always lies on the left, so LEFT, the one mode there is, changes nothing. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays on screen while the menu is open; the menu fills the rest. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = mBehindOffset;
		mBehind.setLayoutParams(lp);
		if (mMenuShowing) {
			mAbove.setTranslationX(openTranslation());
		}
	}

	/** How dark, from 0 to 1, the menu starts when it begins to open. */
	public void setFadeDegree(float degree) {
		mFadeDegree = Math.max(0, Math.min(1, degree));
		invalidate();
	}

	/**
	 * Moves the activity's content into this view and puts this view in its place. The content
	 * gets the window background, so the menu does not show through it. The style is always taken
	 * as SLIDING_CONTENT: what slides is the content below any action bar.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			mAbove.addView(child);
		}

		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		if (background != 0) {
			mAbove.setBackgroundResource(background);
		}

		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu layout behind the content, replacing any earlier menu. */
	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		View menu = LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false);
		mBehind.addView(menu);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	/** Called once the menu has gone, always after the call that closed it has returned. */
	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle(boolean animate) {
		if (mMenuShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	/** Slides the content back over the menu. Does nothing when the menu is not showing. */
	public void showContent(boolean animate) {
		if (!mMenuShowing) {
			return;
		}
		mMenuShowing = false;
		removeCallbacks(mClosedRunnable);
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}
		if (animate) {
			slideTo(0).withEndAction(mClosedRunnable);
		} else {
			mAbove.animate().cancel();
			mAbove.setTranslationX(0);
			invalidate();
			post(mClosedRunnable);
		}
	}

	private void showMenu(boolean animate) {
		if (mMenuShowing) {
			return;
		}
		mMenuShowing = true;
		removeCallbacks(mClosedRunnable);
		mBehind.setVisibility(View.VISIBLE);
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
		if (animate) {
			slideTo(openTranslation());
		} else {
			mAbove.animate().cancel();
			mAbove.setTranslationX(openTranslation());
			invalidate();
		}
	}

	private android.view.ViewPropertyAnimator slideTo(float translationX) {
		return mAbove.animate().translationX(translationX).setDuration(ANIMATION_DURATION)
				.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						invalidate();
					}
				});
	}

	private int openTranslation() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing) {
			mAbove.animate().cancel();
			mAbove.setTranslationX(openTranslation());
		}
	}

	/**
	 * While the menu is open, a touch on the visible part of the content is taken to close it.
	 * While it is closed, a swipe to the right from the content's left margin is taken to open it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMenuShowing) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mCloseOnUp = ev.getX() >= mAbove.getTranslationX();
			}
			return mCloseOnUp;
		}
		return trackOpenSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && mCloseOnUp) {
				mCloseOnUp = false;
				showContent(true);
			}
			return true;
		}
		trackOpenSwipe(ev);
		return mDownInMargin;
	}

	private boolean trackOpenSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownInMargin = mTouchModeAbove == TOUCHMODE_MARGIN && mDownX < mTouchMargin;
			mCloseOnUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownInMargin && ev.getX() - mDownX > mTouchSlop) {
				mDownInMargin = false;
				showMenu(true);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownInMargin = false;
			break;
		}
		return false;
	}

	/**
	 * Darkens the uncovered part of the menu by the fade degree (fully at the start of opening,
	 * not at all once open) and draws the shadow along the content's left edge.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int edge = (int) (mAbove.getLeft() + mAbove.getTranslationX());
		if (edge <= 0) {
			return;
		}

		int open = openTranslation();
		if (mFadeDegree > 0 && open > 0) {
			float closedFraction = 1 - Math.min(1, edge / (float) open);
			mFadePaint.setAlpha((int) (255 * mFadeDegree * closedFraction));
			canvas.drawRect(0, 0, edge, getHeight(), mFadePaint);
		}

		if (mShadowDrawable != null && mShadowWidth > 0) {
			mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
