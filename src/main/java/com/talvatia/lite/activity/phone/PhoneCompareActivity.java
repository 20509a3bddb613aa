/*
 * Shows the comparison bundles as swipeable ViewPager pages, with a label menu whose highlight
 * follows the current page. initSubViews does the wiring: it swaps the pager's scroller, installs
 * DiagnosisAdapter, which builds each bundle's view the first time it is needed, and adds a page
 * listener. That listener moves the label highlight, pauses every other bundle while resuming the
 * settled one, and turns camera keys off while a page settles. Key callbacks, menu clicks and
 * setSelectionDirect only move the pager, and the label updates come from that listener.
 * getCurrentBundle reads the shared mItems array at the pager's current position.
 */
package com.talvatia.lite.activity.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MyPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.activity.CompareActivity;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.bundles.CompareBundle;
import com.talvatia.lite.utils.FixedSpeedScroller;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.lang.reflect.Field;

public class PhoneCompareActivity extends CompareActivity {
    /**
     * Assigned in initSubViews; every method that drives the pager assumes that has already run.
     */
    private ViewPager mPager = null;
    @Override
    protected void onCreate(Bundle aBundle) {
        // The layout is set before super.onCreate, so any findViewById done inside the base
        // onCreate already sees this layout.
        setContentView(R.layout.diagnosis_compare_activity);
        super.onCreate(aBundle);
        usePhoneMenu();

        findViewById(R.id.main_menu_diagnosis).setSelected(true);
        // INVISIBLE rather than GONE, so the result button still takes up its space in the layout.
        findViewById(R.id.btn_show_result).setVisibility(View.INVISIBLE);
    }

    /**
     * Left empty, so the base class's main-menu selection does nothing here; the diagnosis entry
     * is marked selected once in onCreate instead.
     */
    @Override
    protected void setSelectedMainManu(int aType) {
    }
    
    @Override
    protected void initSubViews() {
    	// The mode name below is read from mItems[0], so it is left unset when mItems is
    	// empty.
    	mPager = (ViewPager)findViewById(R.id.diagnosis_pager);

		// Replace the pager's scroller with one using a linear interpolator
		try {
			// mScroller is ViewPager's private Scroller field, reached through reflection. If the
			// field is missing or cannot be set, the exception is swallowed and the pager keeps
			// its default scroller.
			final Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			FixedSpeedScroller fss = new FixedSpeedScroller(mPager.getContext(), new Interpolator() {
				@Override
				public float getInterpolation(float input) {
					return input;
				}
			});
			scroller.set(mPager, fss);

		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

		if(mItems.length > 0)
			((TextView) findViewById(R.id.diagnosis_mode_name)).setText(mItems[0].getDiagnosisModeName(this));
    	mPager.setAdapter(new DiagnosisAdapter());
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int aIndex) {
                // Every label is reset before the new page's label is highlighted, so only the
                // current page's label shows as selected.
                clearSelection();
                CompareBundle vBundle = mItems[aIndex];
                setSelection(vBundle.getDiagnosisLabel(), true, false);
				((TextView) findViewById(R.id.diagnosis_mode_name)).setText(vBundle.getDiagnosisModeName(PhoneCompareActivity.this));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Both offsets are zero only when the pager rests exactly on position, so pausing
				// and resuming happen after a page has settled and not on intermediate scroll
				// frames.
				if((positionOffset == 0) && (positionOffsetPixels == 0)) {
					CompareBundle bundle = mItems[position];
					for(CompareBundle item : mItems) {
						if(item != bundle) {
							item.onPause();
						}
					}
					bundle.onResume();
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.v("PAGE", "arg0 : " + arg0);
				LiteCamera lc = CameraData.getInstance().getCameraInstance();
				// Keys go off while the pager animates toward a page and back on when it goes
				// idle. The dragging state leaves them as they were, and no call is made without a
				// camera instance.
				switch (arg0) {
				case ViewPager.SCROLL_STATE_SETTLING:
					if(lc != null)
						lc.setKeyEnable(false);
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					if(lc != null)
						lc.setKeyEnable(true);
					break;
				}
			}
		});
    }
    
    @Override
    protected int clearSelection() {
    	// Draws each label unselected and returns the last index whose selection image carried a
    	// true tag, or -1 when none did or mItems is empty.
    	int vCurrent = -1;
    	
        for(int i = 0; i < mItems.length; i++) {
        	if(setSelection(mItems[i].getDiagnosisLabel(), false, false)) {
        		vCurrent = i;
        	}
        }
        return vCurrent;
    }
    
    @Override
    protected boolean setSelection(View vParent, boolean aSelected, Boolean aAutoStart) {
		// The label's tag holds its bundle, which supplies the mode name used in the icon name.
		CompareBundle bundle = (CompareBundle)vParent.getTag();
		boolean vResult = false;
        int vRunningType = ConnectActivity.getRunningType(this);
		{
			ImageView vImg = (ImageView)vParent.findViewById(R.id.selection);
			Object o = vImg.getTag();
			// The image's Boolean tag is read (null counts as false), written back unchanged and
			// returned; aSelected picks only the drawable, not this tag.
			vResult = (o == null) ? false : (Boolean)o;
			vImg.setTag(vResult);
			// The drawable is looked up by name: running types 1 and 2 use the hair set and any
			// other type the skin set. For example, type 2 with mode name "Pore" and aSelected
			// true resolves to ic_hair_pore_selected.
			vImg.setImageResource(getResources().getIdentifier("ic_" + ((vRunningType == 1 || vRunningType == 2) ? "hair" : "skin") + "_"
					+ bundle.getModeName().toLowerCase() + "_" + (aSelected ? "selected" : "normal"), "drawable", getPackageName()));
		}

		TextView vName = ((TextView)vParent.findViewById(R.id.name));
        int vColor = vRunningType == 1 || vRunningType == 2
                ? getResources().getColor(R.color.color_hair) : getResources().getColor(R.color.color_skin);
        // A selected label takes the hair or skin accent colour; an unselected one is dark grey
        // (51,51,51).
        vName.setTextColor(aSelected ? vColor : Color.rgb(51, 51, 51));
		// The completion mark is hidden on this screen whatever the selection.
		vParent.findViewById(R.id.ic_complete).setVisibility(View.GONE);
        return vResult;
    }
    
    @Override
    protected void setSelectionDirect(int aPosition) {
    	// Jumps without scroll animation; when the position changes, the page listener still
    	// updates the labels.
    	mPager.setCurrentItem(aPosition, false);
    }

    @Override
    protected void onKeyDown() {
		// Moves forward one page with a smooth scroll and wraps to page 0 without animation. With
		// 4 pages at index 3, vPosition 4 exceeds 3, so the pager jumps to 0.
		int vPosition = mPager.getCurrentItem() + 1;
		if (vPosition > mPager.getAdapter().getCount() - 1) {
			mPager.setCurrentItem(0, false);
		} else {
			mPager.setCurrentItem(vPosition);
		}
    }
    
    @Override
    protected void onKeyUp() {
		// Moves back one page and wraps to the last page without animation. With 4 pages at index
		// 0, vPosition -1 becomes 3.
		int vPosition = mPager.getCurrentItem() - 1;
		if (vPosition < 0) {
			vPosition = mPager.getAdapter().getCount() - 1;
			mPager.setCurrentItem(vPosition, false);
		} else {
			mPager.setCurrentItem(vPosition);
		}    
    }

    /**
     * Each bundle's own view serves as the page object, which is why isViewFromObject compares by
     * identity.
     */
    class DiagnosisAdapter extends MyPagerAdapter {
        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
        	Utils.setTime(1);
        	Log.v("TIME", "instant, position : " + position);
            // A view is built only when getView returns null: createView runs, then
            // onAnimationEnd, then the view is read back. Later calls re-add whatever view the
            // bundle already holds.
            View view = mItems[position].getView();
            if(view == null) {
                mItems[position].createView(getLayoutInflater());
                Log.v("PR", "call onAnimationEnd, 3");
                mItems[position].onAnimationEnd();
                view = mItems[position].getView();
            }
            ((ViewGroup)collection).addView(view);
        	Utils.setTime(2);
            return view;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager)collection).removeView((View)view);
            if(mItems[position] != null) {
                mItems[position].onPause();
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
        	boolean vIs = (arg0 == (View)arg1);
        	Utils.setTime(8);
        	Log.v("TIME", "is : " + vIs);
            return vIs;
        }

		@Override
		public void finishUpdate(View container) {
        	Utils.setTime(5);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
        	Utils.setTime(6);
		}

		@Override
		public Parcelable saveState() {
        	Utils.setTime(4);
			// The adapter saves no state, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
        	Utils.setTime(3);
		}

		@Override
		public int getItemPosition(Object object) {
        	Utils.setTime(7);
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so all pages are destroyed and instantiated again.
			return POSITION_NONE;
		}

        @Override
        public void onFinishLoading() {
            // Closes both the plain dialog and the progress dialog shown through Utils.
            Utils.dismissDialog();
            Utils.dismissProgressDialog();
        }
    }
    
    @Override
    protected View.OnClickListener getDiagnosisItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraData.getInstance().isPreviewVisible();
                
                // A menu item's tag is its bundle, and getIndex serves as that bundle's pager
                // position; the jump is instant and the menu is toggled afterwards.
                CompareBundle bundle = (CompareBundle)v.getTag();
            	mPager.setCurrentItem(bundle.getIndex(), false);
                
                toggleDiagnosisMenu();
            }
        };
    }

    private void toggleDiagnosisMenu() {
        View vAction = findViewById(R.id.ic_action_diagnosis_menu_toggle);
        View v = findViewById(R.id.diagnosis_menus);
        ((ImageView)vAction).setImageResource(v.isShown() ? R.drawable.ic_action_arrow_down : R.drawable.ic_action_arrow_up);
        v.setVisibility(v.isShown() ? View.GONE : View.VISIBLE);
        // Passes the menu's state after the flip.
        CameraData.getInstance().setResultView((v.isShown()));
   }
    
    @Override
    protected boolean hideDiagnosisMenu() {
        View v = findViewById(R.id.diagnosis_menus);
        // Returns true only when it actually closed the menu, and false when the menu was not
        // showing.
        if(v.isShown()) {
        	View vAction = findViewById(R.id.ic_action_diagnosis_menu_toggle);
            v.setVisibility(View.GONE);
            ((ImageView)vAction).setImageResource(R.drawable.ic_action_arrow_down);
            CameraData.getInstance().setResultView(false);
            return true;
        }
        
        return false;
    }

    @Override
    public void onClick(View vView) {
    	switch(vView.getId()) {
        case R.id.ic_action_diagnosis_menu_toggle:
            toggleDiagnosisMenu();
            break;
        case R.id.ic_action_results_option :
            toggleActionMenu(this, vView);
            break;
        default:
            super.onClick(vView);
            break;
    	}
    }

    @Override
    protected CompareBundle getCurrentBundle() {
    	// Indexes mItems by the current page, so mItems must not be empty.
    	return mItems[mPager.getCurrentItem()];
    }

}
