/*
 * Drives a comparison screen in which each bundle in mItems is one page of a vertical pager, with
 * a matching list of labels whose highlight follows the current page. Key presses, label clicks
 * and direct selection all end in mPager.setCurrentItem. The page-change listener then resets
 * every label and highlights the selected one. Once a page settles, every other bundle is paused
 * and that page's bundle is resumed. Camera key input is turned off while the pager settles and
 * turned back on when it goes idle.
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
import com.talvatia.lite.ui.bundles.CompareBundle;
import com.talvatia.lite.utils.FixedSpeedScroller;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.talvatia.lite.utils.VerticalViewPager;

import java.lang.reflect.Field;

public class CompareHighVersionActivity extends CompareActivity {

	/**
	 * Maps pager position i straight to mItems[i] and shows that bundle's own view rather than
	 * inflating a new page.
	 */
	class DiagnosisAdapter extends MyPagerAdapter {

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
			// Dropping a page from the pager also pauses its bundle, so a bundle whose view is
			// detached is not left resumed.
			mItems[position].onPause();
		}

		@Override
		public void finishUpdate(View arg0) {
		}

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
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Any open dialog or progress dialog is closed each time the pager reports its primary
			// page.
			Utils.dismissDialog();
			Utils.dismissProgressDialog();
		}
	}

	private VerticalViewPager mPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set and the result button hidden before super.onCreate runs, so
		// these views already exist during the parent's creation.
		setContentView(R.layout.diagnosis_compare_activity);
		findViewById(R.id.btn_show_result).setVisibility(View.GONE);

		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initSubViews() {
		mPager = (VerticalViewPager) findViewById(R.id.diagnosis_pager);

		// Reflection replaces ViewPager's private mScroller with a FixedSpeedScroller whose
		// interpolator returns its input unchanged, giving linear page motion. If the field cannot
		// be found or set, the pager keeps its default scroller.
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
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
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
				// A zero offset and zero pixel offset mean page arg0 sits exactly in place. Every
				// other bundle is paused before the target resumes, so only the settled page's
				// bundle is running.
				if (arg1 == 0.0f && arg2 == 0) {
					CompareBundle target = mItems[arg0];
					for(CompareBundle bundle : mItems) {
						if (bundle != target) bundle.onPause();
					}
					target.onResume();
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				// All labels are reset before the new one is highlighted, so no more than one
				// label stays selected.
				clearSelection();
				CompareBundle diagnosisBundle = mItems[arg0];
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
		CompareBundle bundle = (CompareBundle) view.getTag();

		View selection = view.findViewById(R.id.selection);
		TextView tv_name = (TextView) view.findViewById(R.id.name);

		// isShown is read before the visibility changes, so the return value reports the previous
		// state.
		boolean isPrevSelected = selection.isShown();

		selection.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        // Running types 1 and 2 use the hair accent colour; any other type uses the skin colour.
        int runningType = ConnectActivity.getRunningType(this);
        boolean hairType = (runningType == 1) || (runningType == 2);
        int selectTextColor = hairType ? getResources().getColor(R.color.color_hair) : getResources().getColor(R.color.color_skin);

		// A selected label gets the accent colour at 24sp; an unselected one gets dark grey
		// (51,51,51) at 14sp.
		tv_name.setTextColor(isSelected ? selectTextColor : Color.rgb(51, 51, 51));
		tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? 24 : 14);

		// The completion icon is hidden on every compare label, whether or not it is selected.
		view.findViewById(R.id.ic_complete).setVisibility(View.GONE);
		return isPrevSelected;
	}

	@Override
	protected void setSelectionDirect(int position) {
		// The label update for this jump comes from the page-change listener, not from this
		// method.
		mPager.setCurrentItem(position);
	}

	@Override
	protected void onKeyDown() {
		int cur = mPager.getCurrentItem();
		cur++;
		// Moves forward and wraps from the last page to the first. With 5 pages, page 4 becomes 5,
		// which is greater than 4, so page 0 is shown.
		cur = (cur > mPager.getAdapter().getCount() - 1) ? 0 : cur;

		mPager.setCurrentItem(cur);
	}

	@Override
	protected void onKeyUp() {
		int cur = mPager.getCurrentItem();
		cur--;
		// Moves back and wraps from the first page to the last. With 5 pages, page 0 becomes -1,
		// so page 4 is shown.
		cur = (cur < 0) ? mPager.getAdapter().getCount() - 1 : cur;

		mPager.setCurrentItem(cur);
	}

	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CameraData.getInstance().isPreviewVisible();

				final CompareBundle clickBundle = (CompareBundle) view.getTag();
				// The tag of the clicked label is its bundle, and the pager jumps to that bundle's
				// index; the highlight follows through onPageSelected.
				mPager.setCurrentItem(clickBundle.getIndex());
			}
		};
	}

	@Override
	protected CompareBundle getCurrentBundle() {
		// The current bundle is the one at the pager's current position.
		int nCurrentIndex = mPager.getCurrentItem();
		return mItems[nCurrentIndex];
	}

}
