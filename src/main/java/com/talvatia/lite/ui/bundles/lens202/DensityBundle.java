/*
 * Runs a manual hair-density diagnosis on the captured image. runDiagnosis opens a dialog over the
 * image, and the user taps to place markers worth 1, 2 or 3. The sum of the marker values times
 * five becomes the external result, which HairConverter turns into a score. showDialog takes a
 * snapshot of the current markers. Confirming in onDialogOk renders the image and its markers into
 * a 640x480 JPEG and refreshes the result views, while cancelling restores the snapshot in the
 * dismiss listener. The touch listener, onClick and the dialog callbacks share mCounts,
 * mBackground and mSelectedCount, and onShot clears them so a new image starts from zero.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.HairDiagnosisBundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class DensityBundle extends HairDiagnosisBundle implements OnClickListener {

	private final String TAG = getClass().getSimpleName();
	
	public DensityBundle(Activity activity, JSONObject info) {
		super(activity, info);
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.HairDensity);
	}

	@Override
	public String getJSONKeyName() {
		return "HairDensity";
	}

	@Override
	public String getLenseType() {
		return "202";
	}

	@Override
	protected int getLED() {
		return 10;
	}

	/**
	 * Value given to each new marker. The three selector icons change it in onClick, and
	 * showDialog resets it to 1 every time it opens.
	 */
	private int mSelectedCount = 1;
	
	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getMode() {
		return "MODE_HAIR_DENSITY";
	}

	@Override
	public String getModeName() {
		return "Density";
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		notUseCompare();
	}

	@Override
	protected void runDiagnosis() {
		// Without the original image there is nothing to mark, so the diagnosis stops with a
		// failure toast before any dialog state is touched.
		if( ! new File(getOrgFileName()).exists() ) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
			return;
		}
		
		showDialog();
		
		alwaysUseAnalysis();
	}

    /**
     * Selects only the icon whose id matches and clears the other two, so a single marker value
     * looks active; an id outside the three leaves all of them unselected.
     */
    private void initSelectedIcon(int selectedId) {
    	int arrIds[] = {
    			R.id.density_dialog_1,
    			R.id.density_dialog_2,
    			R.id.density_dialog_3
    	};
    	
    	for( int id : arrIds ) {
    		View v = mDensityView.findViewById(id);
    		if( selectedId == id ) 		v.setSelected(true);
    		else						v.setSelected(false);
    	}
    }
    
    @Override
    protected void refreshResultDescription() {
        super.refreshResultDescription();
        
        // The external value is the marker density. A positive value is shown with no decimals, so
        // 37.6 shows as "38" plus the unit; zero shows "0" only when the score is 100 and is blank
        // otherwise.
        double value = getExternResultValue();
        TextView tv = (TextView)getView().findViewById(R.id.diagnosis_result_sub_result);
        if( tv != null ) {
        	if( value > 0 )	
        		tv.setText(String.format("%.0f %s", value, getString(R.string.DensityUnit)));
        	else			
        		if( getResultValue() == 100 )	tv.setText("0 " + getString(R.string.DensityUnit));
        		else 							tv.setText("");
        }
        
    }

    /**
     * Sums the marker values rather than counting markers: markers of 1, 3 and 2 give 6, and an
     * empty list gives 0. mCounts must already be non-null.
     */
    private int getCount() {
    	int nCount = 0;
		for( CountDots dot_tmp : mCounts ) 	nCount += dot_tmp.mCount;
		return nCount;
    }
    
    /**
     * Shows the density (total × 5) and the raw total; for example, a total of 6 shows 30 units
     * and "Total 6". Phones put the total in a separate label, while other devices put both on one
     * line.
     */
    private void doCount() {
        TextView mTvCount = (TextView)mDensityView.findViewById(R.id.density_count);
        int nCount = getCount();
        
    	// Keeps the colour resource string from its fourth character on, to append after '#' in
    	// the font tags.
    	String color = getActivity().getResources().getString(R.color.color_hair).substring(3);
    	Spanned html = null;
    	if( ConnectActivity.isPhone(getActivity()) ) {
    		html = Html.fromHtml(String.format("<font color='#" + color + "'>%d</font> %s ", (nCount * 5), getString(R.string.DensityUnit)));
    		TextView tvCountTotal = (TextView)mDensityView.findViewById(R.id.density_count_total);
    		tvCountTotal.setText(Html.fromHtml(String.format("(%s <font color='#" + color + "'>%d</font> %s)", 
    				getString(R.string.Total), nCount, getString(R.string.EA))));
    	} else {
    		html = Html.fromHtml(String.format("<font color='#" + color + "'>%d</font> %s  (%s <font color='#" + color + "'>%d</font> %s)", 
    				(nCount * 5), getString(R.string.DensityUnit), 
    				getString(R.string.Total), nCount, getString(R.string.EA)));
    		
    	}
    	mTvCount.setText(html);
    }
    
    private ArrayList<CountDots> mCounts = null;    
	/**
	 * Only ACTION_UP adds a marker, centred on the point where the finger lifted and carrying the
	 * current mSelectedCount. Returning true for every event keeps the listener receiving the
	 * whole gesture. Each marker is added to both the layout and mCounts so the two stay in step,
	 * and undo and reset rely on that.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			if( ev.getAction() == MotionEvent.ACTION_UP ){
				CountDots dot = new CountDots(getActivity(), mSelectedCount, ev.getX(), ev.getY());
				mBackground.addView(dot);
				mCounts.add(dot);
				doCount();
				
				getView().playSoundEffect(SoundEffectConstants.CLICK);
			}
			return true;
		}
	};

	@Override
	public boolean onShot(byte[] data) {
		// Setting mCounts to null makes the next showDialog start with an empty list, and the
		// results are zeroed before the superclass handles the new image.
		mCounts = null;
        setResultValue(0);
        setExternResultValue(0);
		return super.onShot(data);
	}
	
	/**
	 * Marker view size, computed once through Utils.getDipFromPx. It is used for layout margins
	 * and for centring the dot and the number, both on screen and in the saved image.
	 */
	private final int WIDTH = (int)Utils.getDipFromPx(getActivity(), 50);
	private final int HEIGHT = (int)Utils.getDipFromPx(getActivity(), 70);
	private Dialog mDialog = null;
	
	private View mDensityView = null;
	private RelativeLayout mBackground = null;  
	/**
	 * Shallow snapshot of the markers when the dialog opens; the dismiss listener puts it back
	 * into mCounts on cancel.
	 */
	private ArrayList<CountDots> mCopyDots = null;
	/**
	 * Set by the cancel buttons or the dialog's cancel listener, then read and reset in the
	 * dismiss listener.
	 */
	private boolean mIsCanceled = false;
	
	private void showDialog() {
		// Dismisses any open dialog first so that mDialog tracks only one dialog.
		if( mDialog != null ) {
			mDialog.dismiss();
			mDialog = null;
		}
		
		// This dialog flag is cleared again only in the dismiss listener.
		CameraData.getInstance().setIsDialog(true);
		
		mDensityView = getActivity().getLayoutInflater().inflate(R.layout.density_dialog, null);
		mBackground = (RelativeLayout)mDensityView.findViewById(R.id.img_picture);
		mBackground.setOnTouchListener(mTouchListener);
		Bitmap bitmap = Utils.decodeFile(getOrgFileName());
		mBackground.setBackgroundDrawable(new BitmapDrawable(bitmap));
		
		if( mCounts == null )	mCounts = new ArrayList<CountDots>();
		
		// The copy holds the same CountDots objects, so a cancel restores which markers exist.
		// Markers never move once placed.
		mCopyDots = new ArrayList<CountDots>();
		for( CountDots dot : mCounts ) 	mCopyDots.add(dot);
		
		doCount();
		
		int arrDotIds[] = {
			R.id.density_dialog_1,
			R.id.density_dialog_2,
			R.id.density_dialog_3,
		};
		
		for( int id : arrDotIds ) {
			ImageView icon = (ImageView)mDensityView.findViewById(id);
			icon.setOnClickListener(this);
		}
		
		mSelectedCount = 1;
		initSelectedIcon(R.id.density_dialog_1);
		
		mDensityView.findViewById(R.id.density_dialog_undo).setOnClickListener(this);
		mDensityView.findViewById(R.id.density_dialog_reset).setOnClickListener(this);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		
		Log.v("AK", "call diagnosis, mCounts.length : " + mCounts.size());
		// Markers from an earlier session may still be attached to an old layout. They are
		// detached before being added to the new background, because Android refuses to add a view
		// that already has a parent.
		for(  final CountDots dot_tmp : mCounts ) {
			ViewParent vp = dot_tmp.getParent();
			Log.v("AK", "dot : " + dot_tmp + ", vp : " + vp);
			
			if( vp != null ) ((ViewGroup)vp).removeView(dot_tmp);
			mBackground.addView(dot_tmp);
		}
		
		// Phones use a full-screen dialog with its own close and OK buttons, and each handler
		// dismisses the dialog itself.
		if( ConnectActivity.isPhone(getActivity()) ) {
			mDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
			mDialog.setContentView(mDensityView);
			mDensityView.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onDialogCancel();
					mDialog.dismiss();
				}
			});
			mDensityView.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onDialogOk();
					mDialog.dismiss();
				}
			});
		} else {
			// Without the dummy view, standard AlertDialog buttons are used and they dismiss after
			// the click. Otherwise the layout's own buttons are wired; density_ok does not dismiss
			// here because onDialogOk dismisses the dialog itself.
			if( mDensityView.findViewById(R.id.density_dialog_size_dummy) == null ) {
				mDialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.HairDensity)
	                .setView(mDensityView)
	                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        onDialogOk();
	                    }
	                })
	                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
	
	                    public void onClick(DialogInterface dialog, int which) {
	                        onDialogCancel();
	                    }
	                })
	                .create();
			} else {
				mDialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.HairDensity)
					.setView(mDensityView)
					.create();
				
				View v = mDensityView.findViewById(R.id.density_ok);
				if( v != null )	{
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onDialogOk();
						}
					});
				}
				
				v = mDensityView.findViewById(R.id.density_cancel);
				if( v != null )	{
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onDialogCancel();
							mDialog.dismiss();
						}
					});
				}
			}
			// Only the non-phone dialogs are made non-cancelable. On phones, back still cancels
			// through the listener below.
			mDialog.setCancelable(false);
		}
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.v("AK", "onCancel call");
				
				mIsCanceled = true;
			}
		});
		// Single cleanup point for every close path. It detaches the markers so they can be
		// re-added next time and, on cancel, restores the snapshot. For example, opening with 2
		// markers, adding 3 and cancelling brings the list back to 2. It then resets mIsCanceled
		// for the next session.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog = null;
				for( CountDots dot_tmp : mCounts ) 	mBackground.removeView(dot_tmp);
				
				if( mIsCanceled ) {
					mCounts.clear();
					for( CountDots dot_tmp : mCopyDots ) 	mCounts.add(dot_tmp);
				}
				Log.v("AK", "mIsCanceled : " + mIsCanceled + ", mCounts.leng : " + mCounts.size());
				
				mCopyDots.clear();
				mCopyDots = null;
				mIsCanceled = false;
				
				CameraData.getInstance().setIsDialog(false);
			}
		});
        
		AramDialog.getInstance().showDialog(mDialog);
	}
	
	private void onDialogCancel() {
		mIsCanceled = true;
	}
	
	/**
	 * The external value is the total × 5, and the score comes from HairConverter. The score is
	 * raised to at least 1 when any marker exists, so a nonzero density never shows a score of 0.
	 */
	private void onDialogOk() {
		HairConverter convert = new HairConverter();
		convert.setMode("MODE_HAIR_DENSITY");
		int nExtResult = getCount() * 5;
		int nResult = convert.getScore(nExtResult);
		if( nExtResult > 0 ) nResult = Math.max(nResult, 1);
		
		Log.v("HD", "score : " + nResult);
		
		setResultValue(nResult);
        setExternResultValue(nExtResult);
		
		for( CountDots dot : mCounts )	dot.setDrawingCacheEnabled(true);
		mBackground.setDrawingCacheEnabled(true);
		Drawable draw = mBackground.getBackground();
		// The bitmap takes the background view's current size, and the background drawable is
		// painted first. Each marker is then drawn at leftMargin + WIDTH/2, which cancels the
		// offset set in CountDots: (int)x − (WIDTH>>1) + (WIDTH>>1) returns the tapped x exactly.
		Bitmap org = Bitmap.createBitmap(mBackground.getWidth(), mBackground.getHeight(), Bitmap.Config.RGB_565);
		
		final Canvas canvas = new Canvas(org);
		
		draw.draw(canvas);
		
		for( CountDots dot : mCounts ) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dot.getLayoutParams();
			canvas.drawCircle((WIDTH >> 1) + params.leftMargin, (HEIGHT >> 1) + params.topMargin, Utils.getDipFromPx(getActivity(), 3), dot.mPaint);
			canvas.drawText(""+dot.mCount, (WIDTH >> 1) + params.leftMargin, (HEIGHT >> 1) - Utils.getDipFromPx(getActivity(), 7) + params.topMargin, dot.mTextPaint);
		}
		
		// The rendered image is scaled to a fixed 640x480 whatever the view's aspect ratio,
		// without filtering.
		Bitmap scaledOrg = Bitmap.createScaledBitmap(org
				, 640, 480, false);
		
		for( CountDots dot : mCounts )	dot.setDrawingCacheEnabled(false);
		mBackground.setDrawingCacheEnabled(false);
		
		// A failure while writing the file is only printed; the result values are already set, so
		// the UI still refreshes.
		try {
			String filePath = getDiagFileName();
			
			FileOutputStream fos = new FileOutputStream(filePath);
			try {
			
			scaledOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			
				fos.flush();
			} finally {
				fos.close();
			}

			Utils.scanFile(getActivity(), filePath);
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		doResultAnimation();

        showDiagImage();
        refreshRatingBar();
        refreshResultDescription();
        refreshProgress(true, false);
        refreshDiagnosisBtn();

        View mBtnCompare = (View)getView().findViewById(R.id.compare_btn);
        if( mBtnCompare != null ) mBtnCompare.setEnabled(true);
        
        // Dismissing runs the dismiss listener, which detaches the markers and sets mDialog to
        // null. mIsCanceled is false at this point, so the markers are kept for the next session.
        mDialog.dismiss();
        notifyDiagnosis();
	}
	

	@Override
	public void refreshProgress(boolean bAni, boolean bAve) {
		Log.v("PR", "call refreshProgress, this : " + this);

		if( getView() == null )			return;
		
        // The average bar shows the standard value for the user's age and skin type.
        if( bAve ) {
            AramProgress aramDensity = (AramProgress) getView().findViewById(R.id.progress_ave);
            aramDensity.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), bAni);
        }    	
        
        AramProgress aramDensity = (AramProgress) getView().findViewById(R.id.progress_value);
        int nValue = getResultValue();
		Log.v("DE", "value : " + nValue);
        aramDensity.setProgress(nValue, bAni);
	}

	@Override
	public int getResultValue() {
		// A stored score of 0 with a positive density is reported as 1, which matches the floor
		// applied in onDialogOk.
		int nRet = super.getResultValue();
		if( nRet == 0 ) {
			Log.v("DE", "getExternResultValue() : " + getExternResultValue() + ", getExternResultValue() > 0 : " + (getExternResultValue() > 0));
			if( getExternResultValue() > 0 ) nRet = 1;
		}
		
		return nRet;
	}

	@Override
	public int getCurrentModeLevel() {
		HairConverter convert = new HairConverter();
		convert.setMode(getMode());
		double nDensity = getExternResultValue();
		
		// A score of 100 maps to level 1, a positive density maps to a level from the score, and
		// no measurement gives 0.
		if( getResultValue() == 100 )					return 1;
		else if( nDensity > 0 ) 						return HairConverter.getLevelFromScore(getResultValue());
		
		return 0;
	}

	/**
	 * Marker view of WIDTH×HEIGHT, placed by margins so its centre sits on the tap point. It draws
	 * a dot with its value above it.
	 */
	class CountDots extends ImageView {
		private Paint mPaint = null, mTextPaint = null;
		public int mCount = 0;
		public Point mPoint = null;
				
		public CountDots(Context context, int count, float x, float y) {
			super(context);
			mCount = count;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
			params.leftMargin = (int)x - (WIDTH >> 1);
			params.topMargin = (int)y - (HEIGHT >> 1);
			setLayoutParams(params);
			
			mPaint = new Paint();
			mTextPaint = new Paint();
			mTextPaint.setTextSize(Utils.getDipFromPx(getActivity(), 22));
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setDither(true);
			mTextPaint.setAntiAlias(true);
			mTextPaint.setLinearText(true);
			mTextPaint.setStrokeWidth(2.0f);
			
			// Values 1, 2 and 3 are red, blue and green; any other value keeps the default paint
			// colour.
			switch( mCount ) {
			case 1 : mPaint.setColor(Color.RED); mTextPaint.setColor(Color.RED); break;
			case 2 : mPaint.setColor(Color.BLUE); mTextPaint.setColor(Color.BLUE); break;
			case 3 : mPaint.setColor(Color.GREEN); mTextPaint.setColor(Color.GREEN); break;
			}
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawCircle(WIDTH >> 1, HEIGHT >> 1, Utils.getDipFromPx(getActivity(), 3), mPaint);
			canvas.drawText(""+mCount, WIDTH / 2, HEIGHT / 2 - Utils.getDipFromPx(getActivity(), 7), mTextPaint);
		}
	}

	/**
	 * Returns the open dialog, or null once the dismiss listener has run.
	 */
	@Override
	protected Dialog getDiagnosisDialog() {
		return mDialog;
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.density_dialog_1 :
			mSelectedCount = 1;
            initSelectedIcon(v.getId());
			break;
		case R.id.density_dialog_2 :
			mSelectedCount = 2;
            initSelectedIcon(v.getId());
			break;
		case R.id.density_dialog_3 :
			mSelectedCount = 3;
            initSelectedIcon(v.getId());
			break;
		// Reset removes every marker but leaves the snapshot alone, so cancelling after a reset
		// brings the markers back.
		case R.id.density_dialog_reset :
			for( CountDots dot : mCounts ) 	mBackground.removeView(dot);
			mCounts.clear();
			doCount();
			break;
		// Undo removes the most recently placed marker. On an empty list it only refreshes the
		// label.
		case R.id.density_dialog_undo :
			if( mCounts.size() > 0 ) {
				mBackground.removeView(mCounts.remove(mCounts.size() - 1));
			}
			doCount();
			break;
		}
	}
}
