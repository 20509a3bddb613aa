package com.talvatia.lite.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list that lays its adapter's items out from left to right and scrolls sideways by drag and
 * fling. Only the items on screen are children: child 0 holds getFirstVisiblePosition(), and views
 * that leave the screen are handed back to the adapter as convertView. Items are as tall as the
 * list (less padding) unless their layout params say otherwise.
 */
public class HListView extends AdapterView<ListAdapter> {

	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	private ListAdapter mAdapter = null;
	private boolean mDataChanged = false;

	/** Adapter position of child 0, and the left edge it is laid out at. */
	private int mFirstPosition = 0;
	private int mFirstLeft = 0;

	/** Views that left the screen, by item view type. */
	private final SparseArray<ArrayList<View>> mRecycled = new SparseArray<ArrayList<View>>();
	/** The item view type each made view was made for. */
	private final HashMap<View, Integer> mViewTypes = new HashMap<View, Integer>();

	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker = null;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;

	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging = false;
	private boolean mLongPressed = false;
	private int mLastFlingX;

	private OnScrollStateChangedListener mScrollStateListener = null;
	private OnScrollStateChangedListener.ScrollState mScrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	private final Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			int index = childIndexAt(mDownX, mDownY);
			OnItemLongClickListener listener = getOnItemLongClickListener();
			if (index < 0 || listener == null) {
				return;
			}
			int position = mFirstPosition + index;
			mLongPressed = listener.onItemLongClick(HListView.this, getChildAt(index), position, mAdapter.getItemId(position));
			if (mLongPressed) {
				performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mScroller.computeScrollOffset()) {
				reportScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
				return;
			}
			int x = mScroller.getCurrX();
			boolean atEdge = moveBy(mLastFlingX - x);
			mLastFlingX = x;
			if (atEdge) {
				mScroller.forceFinished(true);
				reportScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
				return;
			}
			postOnAnimation(this);
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mScroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Shows the new adapter from its first item.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}

		stopFling();
		removeAllViewsInLayout();
		mRecycled.clear();
		mViewTypes.clear();
		mFirstPosition = 0;
		mFirstLeft = getPaddingLeft();
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	/** An adapter that reports a negative count is taken as empty. */
	@Override
	public int getCount() {
		return mAdapter == null ? 0 : Math.max(0, mAdapter.getCount());
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Brings the item at position to the left edge. */
	@Override
	public void setSelection(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		stopFling();
		recycleAllChildren();
		mFirstPosition = position;
		mFirstLeft = getPaddingLeft();
		mDataChanged = true;
		requestLayout();
	}

	/**
	 * Accepts null. The listener may be replaced from inside its own callback.
	 */
	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mScrollStateListener = listener;
	}

	private void reportScrollState(OnScrollStateChangedListener.ScrollState state) {
		if (mScrollState == state) {
			return;
		}
		mScrollState = state;
		OnScrollStateChangedListener listener = mScrollStateListener;
		if (listener != null) {
			listener.onScrollStateChanged(state);
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Without an exact height the list is as tall as its first item.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY || getCount() == 0) {
			return;
		}

		View first = getChildCount() > 0 ? getChildAt(0) : null;
		if (first == null) {
			first = mAdapter.getView(0, null, this);
			mViewTypes.put(first, mAdapter.getItemViewType(0));
			addToRecycled(first);
		}
		ViewGroup.LayoutParams lp = first.getLayoutParams();
		int childHeightSpec = (lp != null && lp.height >= 0)
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);

		int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mDataChanged = true;
	}

	/**
	 * After a data or size change the children are rebuilt from the same first position and left
	 * edge, then pulled back inside the ends.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (mAdapter == null) {
			removeAllViewsInLayout();
			return;
		}

		if (mDataChanged) {
			mDataChanged = false;
			recycleAllChildren();
			int count = getCount();
			if (mFirstPosition >= count) {
				mFirstPosition = Math.max(0, count - 1);
				mFirstLeft = getPaddingLeft();
			}
		}

		moveBy(0);
	}

	/**
	 * Moves the items by dx pixels (positive to the right), adds and removes children to cover the
	 * screen and keeps the first item from leaving the left end and the last from leaving the right
	 * end. Returns whether an end stopped the move.
	 */
	private boolean moveBy(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
		if (getChildCount() > 0) {
			mFirstLeft = getChildAt(0).getLeft();
		}
		fill();

		int childCount = getChildCount();
		if (childCount == 0) {
			return dx != 0;
		}

		int start = getPaddingLeft();
		int end = getWidth() - getPaddingRight();
		int correction = 0;
		View last = getChildAt(childCount - 1);
		if (mFirstPosition + childCount == getCount() && last.getRight() < end) {
			correction = end - last.getRight();
		}
		View first = getChildAt(0);
		if (mFirstPosition == 0 && first.getLeft() + correction > start) {
			correction = start - first.getLeft();
		}

		if (correction != 0) {
			for (int i = 0; i < childCount; i++) {
				getChildAt(i).offsetLeftAndRight(correction);
			}
			mFirstLeft = getChildAt(0).getLeft();
			fill();
		}

		invalidate();
		return correction != 0;
	}

	/**
	 * Adds the items that now reach into the screen on either side, then drops those wholly off
	 * it, always keeping one child so the positions stay anchored.
	 */
	private void fill() {
		int count = getCount();
		int start = getPaddingLeft();
		int end = getWidth() - getPaddingRight();

		if (getChildCount() == 0) {
			if (mFirstPosition >= count) {
				return;
			}
			View child = makeChild(mFirstPosition, 0);
			layoutChild(child, mFirstLeft);
		}

		int edge = getChildAt(getChildCount() - 1).getRight();
		int next = mFirstPosition + getChildCount();
		while (edge < end && next < count) {
			View child = makeChild(next, -1);
			layoutChild(child, edge);
			edge = child.getRight();
			next++;
		}

		edge = getChildAt(0).getLeft();
		while (edge > start && mFirstPosition > 0) {
			mFirstPosition--;
			View child = makeChild(mFirstPosition, 0);
			layoutChild(child, edge - child.getMeasuredWidth());
			edge = child.getLeft();
		}

		while (getChildCount() > 1 && getChildAt(0).getRight() <= start) {
			recycleChild(0);
			mFirstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= end) {
			recycleChild(getChildCount() - 1);
		}

		mFirstLeft = getChildAt(0).getLeft();
	}

	private View makeChild(int position, int index) {
		View convertView = null;
		ArrayList<View> scrap = mRecycled.get(mAdapter.getItemViewType(position));
		if (scrap != null && !scrap.isEmpty()) {
			convertView = scrap.remove(scrap.size() - 1);
		}
		View child = mAdapter.getView(position, convertView, this);
		mViewTypes.put(child, mAdapter.getItemViewType(position));

		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		addViewInLayout(child, index, lp, true);

		int contentHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
		int widthSpec = lp.width >= 0
				? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY), 0, lp.height);
		child.measure(widthSpec, heightSpec);
		return child;
	}

	private void layoutChild(View child, int left) {
		int top = getPaddingTop();
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}

	private void recycleChild(int index) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		addToRecycled(child);
	}

	private void recycleAllChildren() {
		while (getChildCount() > 0) {
			recycleChild(getChildCount() - 1);
		}
	}

	/** Keeps view under the type it was made for: after a data change its position may hold another type. */
	private void addToRecycled(View view) {
		Integer type = mViewTypes.remove(view);
		if (type == null || type < 0) {
			return;
		}
		ArrayList<View> scrap = mRecycled.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			mRecycled.put(type, scrap);
		}
		scrap.add(view);
	}

	private int childIndexAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	private void stopFling() {
		removeCallbacks(mFlingRunnable);
		mScroller.forceFinished(true);
	}

	private void beginDrag(float x) {
		mDragging = true;
		mLastX = x;
		removeCallbacks(mLongPressRunnable);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		reportScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
	}

	private void trackMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endTouch() {
		removeCallbacks(mLongPressRunnable);
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Takes the touch from the items once it has moved sideways past the touch slop, or at once
	 * when it lands during a fling (which it stops).
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			endTouch();
			trackMovement(ev);
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			mLongPressed = false;
			if (!mScroller.isFinished()) {
				stopFling();
				beginDrag(mDownX);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			trackMovement(ev);
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				beginDrag(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null) {
			return false;
		}

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mDragging) {
				postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			trackMovement(ev);
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				beginDrag(ev.getX());
			}
			if (mDragging) {
				int dx = (int) (ev.getX() - mLastX);
				mLastX += dx;
				moveBy(dx);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				trackMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mLastFlingX = 0;
					mScroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
					reportScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
					postOnAnimation(mFlingRunnable);
				} else {
					reportScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
				}
			} else if (!mLongPressed) {
				int index = childIndexAt(ev.getX(), ev.getY());
				if (index >= 0) {
					int position = mFirstPosition + index;
					if (mAdapter.isEnabled(position)) {
						performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
					}
				}
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				reportScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
			}
			endTouch();
			return true;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		endTouch();
		stopFling();
		reportScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
	}
}
