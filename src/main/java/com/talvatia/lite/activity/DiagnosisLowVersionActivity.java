/*
 * Runs the diagnosis screen without a pager. Only the selected bundle's view sits in the contents
 * container, next to labels that show which items are finished. mCurrentLayout holds the label
 * selected most recently, for key navigation and getCurrentBundle. Each change clears every label,
 * which pauses and detaches the shown bundle, then selects the new label, which attaches, restarts
 * and animates its bundle. The slide direction comes from comparing the new index with the one
 * that was cleared.
 */
package com.talvatia.lite.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.Log;

public class DiagnosisLowVersionActivity extends DiagnosisActivity {

    private View mCurrentLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.diagnosis_low_versionactivity);
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void initSubViews() {}

	@Override
	protected int clearSelection() {
		int index = -1;

		for(int i=0; i<mItems.length; i++) if (setSelection(mItems[i].getDiagnosisLabel(), false, false)) index = i;

		return index;
	}

	@Override
	protected boolean setSelection(View view, boolean isSelected, Boolean isUp) {

        // Deselection never resets this field, so after clearing it still names the old label for
        // the key handlers.
        if(isSelected) mCurrentLayout = view;

        DiagnosisBundle bundle = (DiagnosisBundle) view.getTag();
		// A non-zero result value marks the item as finished. Unselected finished labels turn
		// light grey, pending ones dark grey, and the completion icon appears only for finished
		// items.
		boolean isFinish = (bundle.getResultValue() != 0);

		View selection = view.findViewById(R.id.selection);
		TextView tv_name = (TextView) view.findViewById(R.id.name);

		boolean isPrevSelected = selection.isShown();

		selection.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
		int runningType = ConnectActivity.getRunningType(this);
		boolean hairType = (runningType == 1) || (runningType == 2);
		int selectTextColor = hairType ? getResources().getColor(R.color.color_hair) : getResources().getColor(R.color.color_skin);

		tv_name.setTextColor(isSelected ? selectTextColor : (isFinish ? Color.rgb(153, 153, 153) : Color.rgb(51, 51, 51)));
		tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? 24 : 14);

		view.findViewById(R.id.ic_complete).setVisibility(isFinish ? View.VISIBLE : View.GONE);

        final ViewGroup container = (ViewGroup) findViewById(R.id.contents);
        if (isSelected) {
            // When isUp is null, animation id 0 is set, and further down the preview is hidden and
            // onAnimationEnd is called at once. Otherwise true selects topdownin and false selects
            // downtopin.
            if (isUp == null) {
                bundle.setAnimation(0);
            } else {
                bundle.setAnimation(isUp ? R.anim.topdownin : R.anim.downtopin);
            }
            container.addView(bundle.getView());
            // Pausing and then resuming restarts the bundle each time its view is attached.
            bundle.onPause();
            bundle.onResume();
            bundle.startAnim();
            if (isUp == null) {
            	CameraData.getInstance().setPreviewVisible(false);
				Log.v("PR", "call onAnimationEnd, 2");
            	bundle.onAnimationEnd();
			}
        } else {
            // 선택 해제 됐을때 View 를 삭제한다.
            for (int i=0; i<container.getChildCount(); i++) {
                // Only a bundle whose view is in the container is paused and removed, so clearing
                // labels that were not shown leaves their bundles alone.
                if (container.getChildAt(i) == bundle.getView()) {
                    bundle.onPause();
                    container.removeView(bundle.getView());
                }
            }
        }
		return isPrevSelected;
	}

	@Override
	protected void setSelectionDirect(int position) {
	    int nChangeIndex = clearSelection();
        DiagnosisBundle diagnosisBundle = mItems[position];

        // Moving to a lower index than the cleared one counts as up. For example, going from 4 to
        // 2 gives isUp true. If nothing was selected before, null is passed.
        if(nChangeIndex >= 0) setSelection(diagnosisBundle.getDiagnosisLabel(), true, (diagnosisBundle.getIndex() < nChangeIndex));
        else setSelection(diagnosisBundle.getDiagnosisLabel(), true, null);
	}

	@Override
	protected void onKeyDown() {
		clearSelection();

		for(int i=0; i<mItems.length; i++) {
            DiagnosisBundle bundle = mItems[i];
			// The loop finds the old label's index and selects the next label, wrapping from last
			// to first, always with isUp false.
			if(bundle.getDiagnosisLabel() == mCurrentLayout) {
				if(i==(mItems.length-1)) setSelection(mItems[0].getDiagnosisLabel(), true, false);
				else setSelection(mItems[i+1].getDiagnosisLabel(), true, false);
				break;
			}
		}
	}

	@Override
	protected void onKeyUp() {
		clearSelection();

		for(int i=0; i<mItems.length; i++) {
            DiagnosisBundle bundle = mItems[i];
			// Selects the previous label, wrapping from first to last, always with isUp true.
			if(bundle.getDiagnosisLabel() == mCurrentLayout){
				if(i==0) setSelection(mItems[mItems.length-1].getDiagnosisLabel(), true, true);
				else setSelection(mItems[i-1].getDiagnosisLabel(), true, true);
				break;
			}
		}
	}

	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean bPreviewVisible = CameraData.getInstance().isPreviewVisible();
				// A visible preview is stopped on the current bundle before the selection changes.
				if ( bPreviewVisible ) {
					getCurrentBundle().stopPreview(false);
				}

				int nChangeIndex = clearSelection();

                DiagnosisBundle clickBundle = (DiagnosisBundle) view.getTag();

				// Uses the same direction rule as setSelectionDirect, applied to the clicked label
				// view.
				if(nChangeIndex >= 0) setSelection(view, true, (clickBundle.getIndex() < nChangeIndex));
				else setSelection(view, true, null);
			}
		};
	}

	@Override
	protected DiagnosisBundle getCurrentBundle() {
		// This requires a label to have been selected, because mCurrentLayout starts as null.
		return (DiagnosisBundle) mCurrentLayout.getTag();
	}
}
