/*
 * Drives the diagnosis screen, in which each bundle in mItems is one page of a vertical pager,
 * beside a list of labels. Key presses, label clicks and direct selection all move the pager. The
 * page-change listener then resets every label and highlights the selected one. Once a page
 * settles, only its bundle stays resumed and every other bundle is paused. Labels also show
 * whether each item is finished, which is read from the bundle's result value. Camera key input is
 * turned off while the pager settles and turned back on when it goes idle.
 */
package com.talvatia.lite.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.core.view.MyPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.FixedSpeedScroller;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.VerticalViewPager;

import java.lang.reflect.Field;

public class DiagnosisHighVersionActivity extends DiagnosisActivity {

	private VerticalViewPager mPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("AC", "call high create");
		setContentView(R.layout.diagnosis_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initSubViews() {
		mPager = (VerticalViewPager) findViewById(R.id.diagnosis_pager);

		// replace the pager's scroller with a linear one
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext(), new Interpolator() {
				public float getInterpolation(float t) {
					return t;
				}
			});
			mScroller.set(mPager, scroller);
		} catch (Exception e) {
            Log.e( "AC", e.toString(), e);
		}

		mPager.setAdapter(new DiagnosisAdapter());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.v("PAGE", "arg0 : " + arg0);
				LiteCamera camera = CameraData.getInstance().getCameraInstance();
				switch (arg0) {
					// Key input is off while settling and on again at idle. The dragging state
					// changes nothing, and a null camera is skipped.
					case ViewPager.SCROLL_STATE_SETTLING:
						if (camera != null) {
							camera.setKeyEnable(false);
						}
						break;
					case ViewPager.SCROLL_STATE_IDLE:
						if (camera != null) {
							camera.setKeyEnable(true);
						}
						break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// A zero offset and zero pixel offset mean page arg0 is exactly in place. All
				// other bundles are paused before the target resumes.
				if (arg1 == 0.0f && arg2 == 0) {
                    DiagnosisBundle target = mItems[arg0];
					for(DiagnosisBundle bundle : mItems) {
						if (bundle != target) bundle.onPause();
					}
					target.onResume();
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				// All labels are reset before the new one is highlighted, so no more than one
				// stays selected.
				clearSelection();
                DiagnosisBundle diagnosisBundle = mItems[arg0];
				setSelection(diagnosisBundle.getDiagnosisLabel(), true, false);
			}
		});
	}

	@Override
	protected int clearSelection() {
		// Returns the index of the last label whose marker was showing before the reset, or -1 if
		// none was.
		int index = -1;

		for (int i = 0; i < mItems.length; i++)
			if (setSelection(mItems[i].getDiagnosisLabel(), false, false))
				index = i;

		return index;
	}

	@Override
	protected boolean setSelection(View view, boolean isSelected, Boolean isUp) {
        DiagnosisBundle bundle = (DiagnosisBundle) view.getTag();
		// A non-zero result value marks the item as finished.
		boolean isFinish = (bundle.getResultValue() != 0);

		View selection = view.findViewById(R.id.selection);
		TextView tv_name = (TextView) view.findViewById(R.id.name);

		// Read before the visibility changes, so the return value reports the previous state.
		boolean isPrevSelected = selection.isShown();

		selection.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
		int runningType = ConnectActivity.getRunningType(this);
		// Running types 1 and 2 use the hair accent colour; any other type uses the skin colour.
		boolean hairType = (runningType == 1) || (runningType == 2);
		int selectTextColor = hairType ? getResources().getColor(R.color.color_hair) : getResources().getColor(R.color.color_skin);

		// Selected: accent colour at 24sp. Unselected and finished: light grey (153,153,153).
		// Unselected and pending: dark grey (51,51,51) at 14sp.
		tv_name.setTextColor(isSelected ? selectTextColor : (isFinish ? Color.rgb(153, 153, 153) : Color.rgb(51, 51, 51)));
		tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? 24 : 14);

		// A finished item shows its completion icon whether or not it is selected.
		view.findViewById(R.id.ic_complete).setVisibility(isFinish ? View.VISIBLE : View.GONE);

		return isPrevSelected;
	}

	@Override
	protected void setSelectionDirect(int position) {
		mPager.setCurrentItem(position);
	}

	@Override
	protected void onKeyDown() {
		int cur = mPager.getCurrentItem();
		cur++;
		// Wraps forward; with 5 pages, page 4 moves to page 0.
		cur = (cur > mPager.getAdapter().getCount() - 1) ? 0 : cur;

		mPager.setCurrentItem(cur);
	}

	@Override
	protected void onKeyUp() {
		int cur = mPager.getCurrentItem();
		cur--;
		// Wraps backward; with 5 pages, page 0 moves to page 4.
		cur = (cur < 0) ? mPager.getAdapter().getCount() - 1 : cur;

		mPager.setCurrentItem(cur);
	}

	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final boolean isPreviewVisible = CameraData.getInstance().isPreviewVisible();
				// If the camera preview is showing, the current bundle's preview is stopped before
				// the pager moves to the clicked bundle's page.
				if ( isPreviewVisible ) {
					getCurrentBundle().stopPreview(false);
				}

                final DiagnosisBundle clickBundle = (DiagnosisBundle) view.getTag();
				mPager.setCurrentItem(clickBundle.getIndex());
			}
		};
	}

	class DiagnosisAdapter extends MyPagerAdapter {

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
			// Dropping a page from the pager also pauses its bundle.
			mItems[position].onPause();
		}

		@Override
		public void finishUpdate(View arg0) {}

		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// always recreate pages on data change
			return -2;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
            View v = mItems[position].getView();
			((ViewGroup) collection).addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((View) arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {}

        /**
         * Unlike the compare screen's adapter, this one leaves dialogs open when the primary page
         * changes.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {}
	}

	@Override
	protected DiagnosisBundle getCurrentBundle() {
		// The current bundle is the one at the pager's current position.
		int nCurrentIndex = mPager.getCurrentItem();
		return mItems[nCurrentIndex];
	}
}
