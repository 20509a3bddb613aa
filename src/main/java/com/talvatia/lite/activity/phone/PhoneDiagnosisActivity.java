/*
 * Presents diagnosis bundles as ViewPager pages, with a label menu that tracks the current page
 * and marks bundles that already hold a result. initSubViews installs a linear-speed scroller and
 * DiagnosisAdapter, which creates each bundle's view on first use and hides its remote-controller
 * toggle. It also adds a page listener that moves the label highlight, pauses every other bundle
 * while resuming the settled one, and turns camera keys off while a page settles. Key callbacks
 * and menu clicks only move the pager. Picking a menu item also stops a visible preview on the
 * page being left.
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

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.DiagnosisActivity;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.FixedSpeedScroller;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Field;

public class PhoneDiagnosisActivity extends DiagnosisActivity {
    private ViewPager mPager = null;
    @Override
    protected void onCreate(Bundle aBundle) {
        // The layout is set before super.onCreate, so any view lookup made inside the base
        // onCreate already finds this layout's views.
        setContentView(R.layout.diagnosis_activity);
        super.onCreate(aBundle);
        usePhoneMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running type 0 titles the screen as skin analysis, and types 1 and 2 as hair analysis.
        // Other types leave the text unchanged, and a layout without this view is skipped.
        TextView vName = (TextView)findViewById(R.id.sub_mode_name);
        if(vName != null) {
            int vRunningType = getRunningType(getActivity());
            switch (vRunningType) {
            case 0:
                vName.setText(getString(R.string.Skin) + " " + getString(R.string.Analysis));
                break;
            case 1:
            case 2:
            	vName.setText(getString(R.string.Hair) + " " + getString(R.string.Analysis));
            	break;
            }
        }
    }

    @Override
    protected void initSubViews() {
        // The mode name is read from mItems[0] without a length check, so mItems must hold at
        // least one bundle by this point.
        mPager = (ViewPager)findViewById(R.id.diagnosis_pager);

        // Replace the pager's scroller with one using a linear interpolator
        try {
            // mScroller is ViewPager's private Scroller field; if reflection cannot find or set
            // it, the exception is swallowed and the default scroller stays.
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
        
        ((TextView) findViewById(R.id.diagnosis_mode_name)).setText(mItems[0].getDiagnosisModeName(this));
        mPager.setAdapter(new DiagnosisAdapter());
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int aIndex) {
				// Every label is reset first, so only the new page's label ends up highlighted.
				clearSelection();

				DiagnosisBundle vBundle = mItems[aIndex];

				setSelection(vBundle.getDiagnosisLabel(), true, false);
				((TextView) findViewById(R.id.diagnosis_mode_name)).setText(vBundle.getDiagnosisModeName(PhoneDiagnosisActivity.this));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Both offsets are zero only once the pager rests exactly on position, so bundles
				// are paused and resumed after settling, not on each scroll frame.
				if ((positionOffset == 0) && (positionOffsetPixels == 0)) {
					DiagnosisBundle bundle = mItems[position];
					for (DiagnosisBundle item : mItems) {
						if (item != bundle) {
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
				// Keys are turned off while the pager settles onto a page and back on at idle.
				// Dragging leaves them unchanged, and a null camera is skipped.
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
    	// Returns the last index whose selection image tag was true, or -1 when none was or mItems
    	// is empty.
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
		DiagnosisBundle bundle = (DiagnosisBundle)vParent.getTag();
		// A non-zero result value counts as saved, which decides the unselected label colour and
		// the completion mark.
		boolean vSaved = bundle.getResultValue() == 0 ? false : true;
		boolean vResult = false;
        int vRunningType = ConnectActivity.getRunningType(this);

		{
			ImageView vImg = (ImageView)vParent.findViewById(R.id.selection);
			Object o = vImg.getTag();
			// The Boolean tag is read (null counts as false), stored back unchanged and returned;
			// aSelected affects only the drawable.
			vResult = (o == null) ? false : (Boolean)o;
			vImg.setTag(vResult);
			// Running types 1 and 2 pick the hair icon set and any other type the skin set. For
			// example, type 0 with mode name "Pore" and aSelected false resolves to
			// ic_skin_pore_normal.
			vImg.setImageResource(getResources().getIdentifier("ic_" + ((vRunningType == 1 || vRunningType == 2) ? "hair" : "skin") + "_"
					+ bundle.getModeName().toLowerCase() + "_" + (aSelected ? "selected" : "normal"), "drawable", getPackageName()));
		}

		TextView vName = ((TextView)vParent.findViewById(R.id.name));
        // Selected labels use the accent colour. Unselected ones are light grey (153,153,153) when
        // saved and dark grey (51,51,51) otherwise.
        int vColor = vRunningType == 1 || vRunningType == 2
                ? getResources().getColor(R.color.color_hair) : getResources().getColor(R.color.color_skin);
        // Unselected items with a saved result are shown greyed out
        int vTEMP_COLOR = vSaved ? Color.rgb(153, 153, 153) : Color.rgb(51, 51, 51);
        vColor = aSelected ? vColor : vTEMP_COLOR;
		vName.setTextColor(aSelected ? vColor : vTEMP_COLOR);
		// The completion mark follows the saved state alone, whether or not the label is selected.
		vParent.findViewById(R.id.ic_complete).setVisibility(vSaved ? View.VISIBLE : View.GONE);
        return vResult;
    }
    
    
    @Override
    protected void setSelectionDirect(int aPosition) {
    	// Jumps without animation; a change of position still reaches onPageSelected.
    	mPager.setCurrentItem(aPosition, false);
    }

    @Override
    protected void onKeyDown() {
		// With 4 pages at index 3, vPosition 4 exceeds 3, so the pager wraps to 0 without
		// animation; other steps scroll smoothly.
		int vPosition = mPager.getCurrentItem() + 1;
		if (vPosition > mPager.getAdapter().getCount() - 1) {
			mPager.setCurrentItem(0, false);
		} else {
			mPager.setCurrentItem(vPosition);
		}
    }
    
    @Override
    protected void onKeyUp() {
		// With 4 pages at index 0, vPosition -1 wraps to 3 without animation.
		int vPosition = mPager.getCurrentItem() - 1;
		if (vPosition < 0) {
			vPosition = mPager.getAdapter().getCount() - 1;
			mPager.setCurrentItem(vPosition, false);
		} else {
			mPager.setCurrentItem(vPosition);
		}
    }

    class DiagnosisAdapter extends MyPagerAdapter {
        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // The view is created only when the bundle has none: createView, then onAnimationEnd,
            // then the view is read back.
            View view = mItems[position].getView();
            if(view == null) {
                mItems[position].createView(getLayoutInflater());
                Log.v("PR", "call onAnimationEnd, 3");
                mItems[position].onAnimationEnd();
                view = mItems[position].getView();
            }
            // Runs on every attach, so reused views also lose the remote-controller toggle.
            view.findViewById(R.id.toggle_remote_controller).setVisibility(View.GONE);
            ((ViewGroup)collection).addView(view);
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
            return arg0 == (View)arg1;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed on notifyDataSetChanged, so the pager rebuilds all
            // pages.
            return POSITION_NONE;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores its input.
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void startUpdate(View container) {
        }
    }
    
    @Override
    protected View.OnClickListener getDiagnosisItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs before the jump, so getCurrentBundle still returns the page being left
                // and its preview is stopped. The pager then jumps instantly to the tapped
                // bundle's index.
                boolean vIsChanged = CameraData.getInstance().isPreviewVisible();

                if(vIsChanged) {
                    getCurrentBundle().stopPreview(false);
                }
                
                DiagnosisBundle bundle = (DiagnosisBundle)v.getTag();
            	mPager.setCurrentItem(bundle.getIndex(), false);
                
                toggleDiagnosisMenu();
            }
        };
    }
    
    @Override
    protected boolean hideDiagnosisMenu() {
        View v = findViewById(R.id.diagnosis_menus);
        // Returns true only when the menu was showing and got closed.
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
    protected DiagnosisBundle getCurrentBundle() {
    	// Indexes mItems by the current page, so an empty mItems cannot be read here.
    	return mItems[mPager.getCurrentItem()];
    }

}
