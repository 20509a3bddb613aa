/*
 * Runs a capture screen that takes skin or hair camera shots and shows the latest ones in a one-,
 * two- or four-pane grid, with a paint layer on top. When the selected item is the hair-loss
 * status, the phone's own camera is used through the inner Preview surface and takeShot1x.
 * Otherwise the external camera is driven through CameraData: its frames reach onPreview, an
 * MjpegView or a WebView stream, and its pictures reach onShot. Every shot is written under a
 * per-type folder and recorded in mTakenFiles. initView then redraws the current grid from the
 * newest entries. The shared CameraData preview-visible flag gates touches, keys, back and pane
 * taps. startPreview must run before onPreviewReady, onShot and stopPreview, because it sets
 * mJpegLayout, which they all use.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.MjpegView;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;
import com.talvatia.paint.PaintLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ViewActivity extends ConnectActivity implements View.OnClickListener
{
	private final static String TAG = "TEST";
	private final static int RESULT_FOR_ZOOM = 0;
    
    /**
     * Holds the paths of the saved shots in the order they were taken. A retake replaces its own
     * entry in onShot rather than appending. initView shows the last one, two or four entries.
     * While the list is non-empty, save and pen controls are enabled and leaving the screen asks
     * for confirmation.
     */
    private ArrayList<String> mTakenFiles = new ArrayList<String>();
    /**
     * Set when a shot or preview is requested with neither a WiFi nor a USB link and a ping is
     * started. The WIFI branch of the connection callback consumes it by calling
     * startPreview(null) and clearing it.
     */
    private boolean isCameraPreviewRequest = false;
    protected void setIsCameraPreviewRequest(boolean isCameraPreviewRequest)
    {
    	this.isCameraPreviewRequest = isCameraPreviewRequest;
    }
    
    /**
     * String resource ids of the measurement items for the running type, filled once in onCreate.
     * Their order is the order of the LED picker list and the wrap-around cycle used by the up and
     * down keys.
     */
    protected ArrayList<Integer> mRunningItems = new ArrayList<Integer>();
    /**
     * Offsets that centre a 480x640 crop inside the device preview size, set in
     * Preview.surfaceCreated. For example, a 1280x720 preview gives (1280-480)/2 = 400 and
     * (720-640)/2 = 40.
     */
    protected int mMarginWidth = 0;
	protected int mMarginHeight = 0;
	
    /**
     * Long-click handler bound to one pane. A long press on a pane that already shows a shot
     * offers Retake, Zoom and Cancel. mOwner is the pane given at construction, so the shot lookup
     * always reads that pane's own image view.
     */
    private class MyOnLongClickListener implements View.OnLongClickListener
    {
    	private View mOwner = null;
    	
    	public MyOnLongClickListener(View v)
    	{
    		this.mOwner = v;
    	}
    	
		@Override
		public boolean onLongClick(View v) 
		{
			// Returning false leaves the long press unconsumed while a preview is up or the user
			// is drawing.
			if(CameraData.getInstance().isPreviewVisible())
				return false;
			
			if(isPenMode())
			{
				return false;
			}
			
			// The shot image view's tag is the file path set by decodeFileAndTag; a pane without a
			// tag has no shot, so no menu appears.
			String file = (String)mOwner.findViewById(getShotResId()).getTag();
			if(file != null)
			{
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(ViewActivity.this)
						.setItems(new String[] { getString(R.string.Retake), getString(R.string.Zoom), getString(R.string.Cancel) } , new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										
										// Choices are ignored while the camera resolution wait is
										// active.
										if(Utils.isNowWaitingCamResolution())
											return ;
										
										// For Retake without a WiFi or USB link, a ping is started and the
										// request is remembered. Only a later WIFI connection
										// event replays it as startPreview. If a ping is already
										// running, the disconnect dialog is shown instead.
										if(which == 0 && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && 
												ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB )
										{
											if(CameraData.getInstance().isPingProcessRunning() == false)
											{
												LiteCamera camera = CameraData.getInstance().getCameraInstance();
												
												if(camera != null)
													camera.makeCameraPing();
												
												isCameraPreviewRequest = true;
											}
											else
											{
												Utils.showDisconnectDialog(ViewActivity.this);
											}
											
											return ;
										}
										
										// The tag is read again at click time, so the menu acts on
										// whatever file the pane shows when the user picks an
										// item.
										String file = (String)mOwner.findViewById(ViewActivity.this.getShotResId()).getTag();
										
										// Retake passes the file so startPreview stores its list
										// index in mIndex, and onShot then overwrites that entry.
										// Zoom opens ZoomImageActivity with the path under
										// FILE_NAME. Cancel, item 2, does nothing.
										if(which == 0)
										{
											ViewActivity.this.startPreview(file);
										}
										else if(which == 1)
										{
											ViewActivity.this.startActivity(new Intent(ViewActivity.this, ZoomImageActivity.class).putExtra("FILE_NAME", file));
										}
										
									}
								}).setCancelable(true).create());
				return true;
			}
			
			return false;
		}
    	
    }
    
    /**
     * Given to PaintLayout in initView. It copies the pen state into mIsPenMode, which blocks the
     * long-click menu and key handling through isEnableKey, and it disables the three view-mode
     * buttons while drawing.
     */
    private PaintLayout.PenModeChangedListener mPenModeChangedListener = new PaintLayout.PenModeChangedListener() 
    {
		@Override
		public void onPenModeChanged(boolean isPenMode) 
		{
			mIsPenMode = isPenMode;
			int[] ids = { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4 };
			
			if(isPenMode)
			{
				for(int i=0; i<3; i++)
				{
					View temp = findViewById(ids[i]);
					if(temp != null)
					{
						temp.setEnabled(false);
					}
				}
			}
			else
			{
				for(int i=0; i<3; i++)
				{
					View temp = findViewById(ids[i]);
					if(temp != null)
					{
						temp.setEnabled(true);
					}
				}
			}
		}
	};
    
    /**
     * Inflated once in onWindowFocusChanged. Exactly one of them is child 0 of mViewModesCover at
     * a time, and identity checks against that child decide the current mode everywhere. mView4 is
     * only created on non-phone devices.
     */
    private View mView1 = null;
    private View mView2 = null;
    private View mView4 = null;
    private RelativeLayout mViewModesCover  = null;
    
    /**
     * Created lazily by getKeyListener, so the same instance is registered in onCreate and removed
     * in onDestroy.
     */
    protected KeyListener mKeyListener = null;
    private int mViewModeCoverHeight = 0;
    /**
     * Index in mTakenFiles of the shot being retaken, or -1 when startPreview got a file that is
     * not in the list, such as null, so the next shot is appended.
     */
    private int mIndex  = 0;
    
    /**
     * The pane picked by getCurrentMjpegView in startPreview. It holds the preview views, the
     * cancel button and the camera-switch button used until the preview stops.
     */
    private RelativeLayout mJpegLayout = null;
    /**
     * Surface that owns the device camera during a hair-loss preview.
     */
    private Preview mPreview = null;
    /**
     * On phones, the image view that each device preview frame is drawn into.
     */
    private ImageView mPreviewCover = null;
    
    /**
     * Re-entry guards: one stops startPreview from building a second device preview, the other
     * stops takeShot1x from issuing a second takePicture before the first callback returns.
     */
    private boolean isHairLossPreview = false;
    private boolean isHairLossShot = false;

    private boolean mIsPenMode = false;
    /**
     * Index of the device camera that Preview opens; the switch button advances it and wraps to 0
     * at Camera.getNumberOfCameras().
     */
    private int mCameraIndex = 0;
    protected int getCameraIndex()
    {
    	return mCameraIndex;
    }
    
    protected Preview getPreview()
    {
    	return mPreview;
    }
    
    /**
     * Dispatches pane taps, the LED item picker, save and preview cancel. Pane taps share the
     * ping-and-remember logic with the long-click Retake and onCameraKey.
     */
    public void onClick(View v)
    {
		switch(v.getId())
		{
		case R.id.view_1:
		case R.id.view_2_1:
		case R.id.view_2_2:
		case R.id.view_4_1:
		case R.id.view_4_2:
		case R.id.view_4_3:
		case R.id.view_4_4:
			{
							
				if(Utils.isNowWaitingCamResolution())
					return ;
				
				// Without a WiFi or USB link a ping is started and the request remembered, or the
				// disconnect dialog is shown if a ping is already running.
				if(ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && 
						ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB )
				{
					if(CameraData.getInstance().isPingProcessRunning() == false)
					{
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						
						if(camera != null)
							camera.makeCameraPing();
						
						isCameraPreviewRequest = true;
					}
					else
					{
						Utils.showDisconnectDialog(this);
					}
					
					return ;
				}
				String file = (String)findViewById(v.getId()).findViewById(getShotResId()).getTag();
						
	        	// While a preview is up, tapping any pane takes the shot: through the device
	        	// camera for hair loss, or by asking the external camera otherwise. With no
	        	// preview, only a tap on an empty pane starts one. startPreview(null) then lets
	        	// getCurrentMjpegView choose the target pane, which is the first empty pane in
	        	// layout order.
	        	if(CameraData.getInstance().isPreviewVisible())
	        	{
	        		String led = ((TextView)findViewById(R.id.btn_viewer_led)).getText().toString();
	        		
	        		if(isHairLoss(led))
	        		{
	        			takeShot1x(true);
	        		}
	        		else
	        		{
	        			CameraData.getInstance().getCameraInstance().takeShot(true);	
	        		}
	        	}
	        	else
	        	{
	        		if(TextUtils.isEmpty(file))
	        			startPreview(null);
	        	}
	        	
				break;
			}
		case R.id.btn_viewer_led:
			
			// The picker lists mRunningItems in order. The chosen label becomes the LED button's
			// text, which is the only record of the selected item; getLED, isHairLoss and
			// getOrgFileName all read it back from there.
			String[] items = new String[mRunningItems.size()];
			
			for(int i=0; i<mRunningItems.size(); i++)
			{
				items[i] = getString(mRunningItems.get(i));
			}
			
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(ViewActivity.this).setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// The label is taken from the dialog's own adapter at the clicked position.
					ListView lv = ((AlertDialog)dialog).getListView();
					String str = (String)lv.getAdapter().getItem(which);
					
					((TextView)findViewById(R.id.btn_viewer_led)).setText(str);
				}
			}).create());
			
			break;
		case R.id.save:
			{
				// The paint layer's capture. Without it nothing is saved.
				Bitmap saveBitmap = ((PaintLayout)findViewById(R.id.paint_layout)).getCaptureBitmap();
				if(saveBitmap == null)
					return ;
				
				Bitmap thumbnail = null;
				Canvas mCanvas = null;
				
				View currentView = mViewModesCover.getChildAt(0);
				
				if(currentView == mView1)
				{
					String file = (String)mView1.findViewById(getShotResId()).getTag();
		        	// Canvas size follows the mode: 640x480 for one pane, 1280x480 from
		        	// createView2Bitmap for two side by side, and 1280x960 for the 2x2 grid. Each
		        	// cell is 640x480.
		        	thumbnail = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
		    		mCanvas = new Canvas(thumbnail);
		    		
		    		saveView1(mCanvas, file);
				}
				else if(currentView == mView2)
				{
					String file1 = (String)mView2.findViewById(R.id.view_2_1).findViewById(getShotResId()).getTag();
					String file2 = (String)mView2.findViewById(R.id.view_2_2).findViewById(getShotResId()).getTag();
					
		        	thumbnail = createView2Bitmap();
		    		mCanvas = new Canvas(thumbnail);
		    		
		    		saveView2(mCanvas, file1, file2);
		    		// Only the strip the two panes cover of the 4:3 box goes over the two shots.
		    		int top = saveBitmap.getHeight() * mView2.getTop() / mViewModesCover.getHeight();
		    		// The crop runs from the top to the bottom of the two-pane strip. For example,
		    		// a 960 high cover with the strip from 240 to 720 and a 480 high capture gives
		    		// top 120 and bottom 360, so a 240 high band is kept. Math.min keeps the crop
		    		// inside the capture.
		    		int bottom = saveBitmap.getHeight() * mView2.getBottom() / mViewModesCover.getHeight();
		    		saveBitmap = Bitmap.createBitmap(saveBitmap, 0, top, saveBitmap.getWidth(), Math.min(bottom, saveBitmap.getHeight()) - top);
				}			
				else if(currentView == mView4)
				{
					String file1 = (String)mView4.findViewById(R.id.view_4_1).findViewById(getShotResId()).getTag();
					String file2 = (String)mView4.findViewById(R.id.view_4_2).findViewById(getShotResId()).getTag();
					String file3 = (String)mView4.findViewById(R.id.view_4_3).findViewById(getShotResId()).getTag();
					String file4 = (String)mView4.findViewById(R.id.view_4_4).findViewById(getShotResId()).getTag();
					
		        	thumbnail = Bitmap.createBitmap(1280, 960, Bitmap.Config.RGB_565);
		    		mCanvas = new Canvas(thumbnail);
		    		
		    		saveView4(mCanvas, file1, file2, file3, file4);
				}
					
				// The paint capture is stretched over the whole canvas and drawn over the shots.
				// drawToCanvasIfNotNull recycles the scaled copy after drawing.
				drawToCanvasIfNotNull(mCanvas, Bitmap.createScaledBitmap(saveBitmap, mCanvas.getWidth(), mCanvas.getHeight(), false), 0, 0);
				
				FileOutputStream out = null;
				try
				{
					// The name comes from getCaptureDefaultFileName; the DCIM/Camera folder is
					// created if it does not exist.
					String fileName = getCaptureDefaultFileName();
					String temp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
					
					File folder = new File(temp);
					if (!folder.exists())
			        {
						folder.mkdirs();
			        }
					
					File copy = new File(folder, fileName);
					out = new FileOutputStream(copy);
					// Written at quality 100. The thumbnail is recycled, the file is handed to the
					// media scanner, and then a notification that opens it is posted.
					thumbnail.compress(Utils.getCompressFormat(), 100, out);
					out.flush();
				    out.close();
				    
				    thumbnail.recycle();
				    
				    Utils.scanFile(this, copy.getPath());
				    setNotification(copy.toString() + " " + getString(R.string.SaveComplete), copy.toString());
				}
				catch(Exception e)
				{
					// Any failure is shown to the user as a toast carrying the exception text. The
					// finally block closes the stream again, which has no effect on an already
					// closed FileOutputStream.
					e.printStackTrace();
					Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
				}
				finally
				{
					if(out != null)
					{
						try
						{
							out.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				
				break;
			}
		// The cancel button gets this listener in onPreviewReady.
		case R.id.preview_cancel_button:
			stopPreview(false);
			break;
		}
    }

    
    
    /**
     * Overridable size of the two-pane save canvas; by default two 640x480 cells side by side.
     */
    protected Bitmap createView2Bitmap()
    {
    	return Bitmap.createBitmap(640*2, 480, Bitmap.Config.RGB_565);
    }
    
	/**
	 * Draws the single shot into cell (0,0). A null decode result falls back to the default image
	 * inside drawToCanvasIfNotNull.
	 */
	protected void saveView1(Canvas mCanvas, String file)
	{
		drawToCanvasIfNotNull(mCanvas, Utils.decodeFile(file), 0, 0);
	}
    
    /**
     * Places view_2_1 in the left cell and view_2_2 in the right cell.
     */
    protected void saveView2(Canvas mCanvas, String file1, String file2)
	{
		drawToCanvasIfNotNull(mCanvas, Utils.decodeFile(file1), 0, 0);
		drawToCanvasIfNotNull(mCanvas, Utils.decodeFile(file2), 1, 0);
	}
    
    /**
     * Cell order is view_4_1 top-left, view_4_2 top-right, view_4_3 bottom-left and view_4_4
     * bottom-right, matching the grid on screen.
     */
    protected void saveView4(Canvas mCanvas, String file1, String file2, String file3, String file4)
	{
		drawToCanvasIfNotNull(mCanvas, Utils.decodeFile(file1), 0, 0);
		drawToCanvasIfNotNull(mCanvas, Utils.decodeFile(file2), 1, 0);
		
		drawToCanvasIfNotNull(mCanvas, Utils.decodeFile(file3), 0, 1);
		drawToCanvasIfNotNull(mCanvas, Utils.decodeFile(file4), 1, 1);
	}
    
    /**
     * Builds the combined-image name from a per-type prefix, the pane count of the current mode
     * and a timestamp. For example, type 1 in two-pane mode gives "HAIRVIEW_II_Split2_" followed
     * by the time and ".png". An unlisted type adds no prefix.
     */
    private String getCaptureDefaultFileName()
    {
		View currentView = mViewModesCover.getChildAt(0);
		StringBuilder sb = new StringBuilder();
		int type = ConnectActivity.getRunningType(this);
		
		switch(type)
		{
		case 0: sb.append("SKINVIEW_Split"); break;
		case 1: sb.append("HAIRVIEW_II_Split"); break;
		case 2: sb.append("HAIRVIEW_III_Split"); break;
		}
		
		
		if(currentView == mView1)
		{
			sb.append(1);
		}
		else if(currentView == mView2)
		{
			sb.append(2);
		}
		else if(currentView == mView4)
		{
			sb.append(4);
		}
		
		sb.append("_");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		sb.append(formatter.format(new Date(System.currentTimeMillis())));
		sb.append(".png");
		
		return sb.toString();
    }
    
    /**
     * While the resolution wait is on, every touch is swallowed. While a preview is up, only an
     * ACTION_UP inside the active pane or the remote controller gets through. It is replayed as a
     * synthetic DOWN and then the UP, because the real DOWN was already swallowed and children
     * need a complete gesture to register a click. Everything else is consumed by returning true.
     */
    public boolean dispatchTouchEvent(MotionEvent event)
    {
    	if(Utils.isNowWaitingCamResolution())
    		return true;
    	
    	if(CameraData.getInstance().isPreviewVisible())
    	{
    		if(event.getAction() == MotionEvent.ACTION_UP)
    		{
				View parent = getCurrentMjpegView(null);
    			
        		Log.v("TOU", "parent : " + parent);
    			if(parent != null)
    			{
    				Rect r = new Rect();
    				parent.getGlobalVisibleRect(r);
    				
    				Log.v("TOU", "r.contains(x, y) : " + r.contains((int)event.getX(), (int)event.getY()));
    				
        			if(r.contains((int)event.getX(), (int)event.getY()))
        			{
        				// obtain copies the event so its action can be changed; the copy is
        				// recycled right after dispatch.
        				MotionEvent down = MotionEvent.obtain(event);
    					down.setAction(MotionEvent.ACTION_DOWN);
    					
        				super.dispatchTouchEvent(down);
        				down.recycle();
        				return super.dispatchTouchEvent(event);
        			}
    			}
    			
    			View controller = findViewById(R.id.remote_controller);
    			if(controller != null)
    			{
    				if(controller != null)
    	    		{
    	        		Rect r = new Rect();
    	        		controller.getGlobalVisibleRect(r);
    	        		if(r.contains((int)event.getX(), (int)event.getY()))
    	        		{
    	        			MotionEvent down = MotionEvent.obtain(event);
    						down.setAction(MotionEvent.ACTION_DOWN);
    						
    	        			super.dispatchTouchEvent(down);
    	        			down.recycle();
    	        			return super.dispatchTouchEvent(event);
    	        		}
    	    		}
    			}
    			
    		}
    	
    		return true;
    	}
    	else
    	{
    		return super.dispatchTouchEvent(event);
    	}
    }
    
    /**
     * Posts a notification whose tap opens the saved image. From API 23 the file is shared as a
     * content URI through the FileProvider authority packageName + ".provider" with read and write
     * grants; older versions use a file URI. The fixed id 500 means each save replaces the
     * previous notification.
     */
    private void setNotification(String str, String filePath)
    {
    	final Intent intent = new Intent(Intent.ACTION_VIEW);
    	Uri uri = null;
    	
    	File file = new File(filePath);
    	
    	if(Build.VERSION.SDK_INT >= 23)
        {
    		uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
    		
    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        else
        {
        	uri = Uri.fromFile(file);
        }

    	intent.setDataAndType(uri, "image/jpeg");
    	
    	PendingIntent contentIntent = null;
    	
    	if(Build.VERSION.SDK_INT >= 23)
    	{
    		// The immutable flag is used from API 23; older versions take the mutable flag.
    		contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	}
    	else
    	{
    		contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    	}
    	
    	NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	String channelId = getPackageName() + ".save";
    	// Notification channels exist only from API 26, where the channel must be registered
    	// before the builder's channel id takes effect.
    	if(Build.VERSION.SDK_INT >= 26)
    	{
    		notificationManager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.SaveComplete), NotificationManager.IMPORTANCE_DEFAULT));
    	}
    	Notification notification = new NotificationCompat.Builder(this, channelId)
						        .setContentTitle(getString(R.string.SaveComplete))
						        .setContentText(str)
						        .setSmallIcon(R.drawable.icon)
						        .setAutoCancel(true)
						        .setContentIntent(contentIntent)
						        .setOnlyAlertOnce(true)
						        .setOngoing(false)
						        .setTicker(str)
						        .build();
    	
    	notificationManager.notify(500, notification);
    	Toast.makeText(getActivity(), getString(R.string.SaveComplete), Toast.LENGTH_SHORT).show();
    }
    
	/**
	 * Draws a bitmap at a 640x480 grid cell, for example (1,1) at pixel (640,480). Null input is
	 * replaced by the default image scaled to one cell. The drawn bitmap is recycled, so callers
	 * must not use it afterwards.
	 */
	protected void drawToCanvasIfNotNull(Canvas mCanvas, Bitmap draw, int posX, int posY) 
	{
		if(draw == null)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			draw = Bitmap.createScaledBitmap(Utils.decodeResource(getResources(), R.drawable.default_img, options), 640, 480, false);
		}
		
		if (draw != null) 
		{
			mCanvas.drawBitmap(draw, posX * 640, posY * 480, null);
			try
			{
				draw.recycle();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Switches the grid mode by making the clicked mode's view the only child of the container. It
	 * moves the selected state to the clicked button, then repopulates the panes through initView.
	 * Clicking the current mode does nothing.
	 */
	public void onViewChangeClick(View target)
	{
		View currentView = mViewModesCover.getChildAt(0);
		View clickView = null;
		switch(target.getId())
		{
		case R.id.btn_viewer_1:
			clickView = mView1;
			break;
		case R.id.btn_viewer_2:
			clickView = mView2;
			break;
		case R.id.btn_viewer_4:
			clickView = mView4;
			break;
		}
		
		if(currentView == clickView)
			return ;
		
		mViewModesCover.removeAllViews();
		mViewModesCover.addView(clickView);
		
		int[] ids = { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4 };
		
		for(int i=0; i<3; i++)
		{
			View temp = findViewById(ids[i]);
			if(temp != null)
			{
				temp.setSelected(false);
			}
		}
		
		target.setSelected(true);
		initView(clickView);
	}
	
	/**
	 * The tag set here is the pane's shot path, which later code uses both as the "pane has a
	 * shot" test and for retake, zoom and save. The image is shown as the background loaded from
	 * the path, with padding and foreground cleared.
	 */
	private void decodeFileAndTag(ImageView view, String file)
    {
    	Log.v("VV", "view : " + view + ", name : " + file);
		view.setTag(file);
		view.setPadding(0, 0, 0, 0);
		view.setBackgroundDrawable(new BitmapDrawable(file));
		view.setImageDrawable(null);
    }
	
	protected PaintLayout getPaintLayout()
	{
		return (PaintLayout)findViewById(R.id.paint_layout);
	}
	
	protected View getPaintParentLayout()
	{
		return getPaintLayout();
	}
	
    /**
     * Fills the given mode's panes from mTakenFiles: the newest file for one pane, or the newest
     * two or four through decodeByIndex. It then re-attaches the paint layer with the pen-mode
     * listener and calls the onPostInitView hook.
     */
    protected void initView(View view)
    {	
		PaintLayout pl = getPaintLayout();
		
    	if(view == mView1)
    	{	
    		if(mTakenFiles.size() > 0)
    		{	
    			ImageView shot = (ImageView)mView1.findViewById(getShotResId());
    			decodeFileAndTag(shot, mTakenFiles.get(mTakenFiles.size()-1));
    		}
    	}
    	else if(view == mView2)
    	{
    		decodeByIndex(mView2, 2);
    	}
    	else if(view == mView4)
    	{
    		decodeByIndex(mView4, 4);
    	}
    	
		pl.initView(getPaintParentLayout(), mPenModeChangedListener);
		
		onPostInitView(view);
    }
    
    protected void onPostInitView(View view)
    {
    	
    }
    
    /**
     * Walks the newest count files from last to first. File i goes to pane (i % count) + 1, so
     * every shot keeps a fixed pane by its position in the list. For example, with count 4 and 6
     * files, i runs 5 to 2, giving panes 2, 1, 4 and 3. The i >= 0 check skips slots when fewer
     * files exist.
     */
    private void decodeByIndex(View target, int count)
    {
		int size = mTakenFiles.size();
	
		for(int i=size-1; i>size-(count+1); i--)
		{
			if(i >= 0)
			{
				String idString = "view_" + count + "_" + (i % count + 1);
				int id = getResources().getIdentifier(idString, "id", getPackageName());
				
				Log.v("VV", "idString, id, getPackageName() : " + idString + "id" + getPackageName());
				decodeFileAndTag((ImageView)target.findViewById(id).findViewById(getShotResId()),  mTakenFiles.get(i));
			}
		}
    }
    
 	/**
 	 * The sliding menu gets first chance. An open preview is closed next; otherwise the press acts
 	 * as a click on the home menu item.
 	 */
 	public void onBackPressed() 
  	{
 		if(backUsedFromSlidingMenu())
 			return ;
 		
 		if(CameraData.getInstance().isPreviewVisible())
 		{
 			stopPreview(false);
 		}
 		else
 		{
 			onMainMenuClick(getMainMenuView().findViewById(R.id.main_menu_home));
 		}
  	}
    
  	/**
  	 * With shots on screen, leaving asks for confirmation, and a click on the current view item is
  	 * ignored. With no shots the click passes straight to the superclass.
  	 */
  	public void onMainMenuClick(final View clickView)
	{
		if(mTakenFiles.size() == 0)
		{
			super.onMainMenuClick(clickView);
		}
		else
		{	
			if(clickView.getId() == R.id.main_menu_view)
				return ;
			
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(ViewActivity.this).setMessage(R.string.ViewExitMessage)
					.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							ViewActivity.super.onMainMenuClick(clickView);
						}
					}).setNegativeButton(R.string.No, null).create());
		}
	}
  	   
	/**
	 * Each time the activity creates a view, it makes the remote controller visible if that view
	 * already exists.
	 */
	public View onCreateView(String paramString, Context paramContext, AttributeSet paramAttributeSet)
	{
		View controller = super.onCreateView(paramString, paramContext, paramAttributeSet);
		
		View remoteController = findViewById(R.id.remote_controller);
		if(remoteController != null)
			remoteController.setVisibility(View.VISIBLE);
		
		return controller;
	}
	
	 /**
	  * Sets the default item from the running type, hair-loss status for types 1 and 2 and pore
	  * otherwise. It empties the temp folder, loads the item list and registers the key listener.
	  * The default must be the first entry of mRunningItems so key cycling starts from a known
	  * position.
	  */
	 @Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
       super.onCreate(savedInstanceState);
       
       setContentView(getLayoutId());
       
       TextView led = (TextView)findViewById(R.id.btn_viewer_led);
       int type = ConnectActivity.getRunningType(ViewActivity.this);
       
       switch(type)
       {
		case 1:
		case 2:
			led.setText(R.string.HairLossStatus);
			break;
		default:
			led.setText(R.string.Pore);
			break;
       }
      
       File tempFolder = new File(Define.TEMP_DIR());
       mkdirs(tempFolder, true);
       
       // Temp files are deleted only when this screen installs its listeners.
       if(isSetListener())
       {
    	   Log.v("USER", "delete? isSetListener() : " + isSetListener());
    	   
    	   File[] files = tempFolder.listFiles();
	       if(files != null)
	       {
	    	   for(File f : files)
	    	   {
	    		   f.delete();
	    	   }
	       }
       }
       
       initRunningItems();
       if(!isPhone())
    	   decodeMainIcon();
       
       if(isSetListener())
       {
    	   setKeyListener(true);
       }
       
	}
	 
	 /**
	  * Marks the view entry of the main menu as selected; onCreate skips this on phones.
	  */
	 protected void decodeMainIcon()
	 {
		View temp = findViewById(R.id.main_menu_view);
		if(temp != null)
			temp.setSelected(true);
	 }
	 
	 /**
	  * Type 1 gets seven hair items, type 2 gets four, and any other type gets five skin items.
	  * The list order is the key-cycle and picker order.
	  */
	 protected void initRunningItems()
	 {
		 int type = ConnectActivity.getRunningType(ViewActivity.this);
	       
	        switch(type)
	        {
	        case 1:
				{
		        	mRunningItems.add(R.string.HairLossStatus);
		        	mRunningItems.add(R.string.ScalpStatus);
		        	mRunningItems.add(R.string.HairDensity);
		        	mRunningItems.add(R.string.KeratinOfScalp);
		        	mRunningItems.add(R.string.ExposureOfScalp);
		        	mRunningItems.add(R.string.HairThickness);
		        	mRunningItems.add(R.string.HairPoreStatus);
					break;
				}
	        case 2:
	        	{
	        		mRunningItems.add(R.string.HairLossStatus);
	        		mRunningItems.add(R.string.HairPoreStatus);
	        		mRunningItems.add(R.string.HairThickness);
	        		mRunningItems.add(R.string.CuticleStatus);
	        		break;
	        	}
	        default:
	        	mRunningItems.add(R.string.Pore);
	        	mRunningItems.add(R.string.Melanin);
	        	mRunningItems.add(R.string.Acne);
	        	mRunningItems.add(R.string.Wrinkle);
	        	mRunningItems.add(R.string.Sensitivity);
	        	break;
	        }
	 }
	 
	 /**
	  * Subclass hook; returning false skips the temp cleanup, the key listener and the camera
	  * listener.
	  */
	 protected boolean isSetListener()
	 {
		 return true;
	 }
	 
	 protected View getView1()
	 {
		 return mView1;
	 }
	 
	 protected View getView2()
	 {
		 return mView2;
	 }
	 
	 /**
	  * The grid is built on first focus because the base layout's height is known only after
	  * layout. The mViewModesCover null check makes this run once. It is skipped entirely for
	  * CustomerListActivity.
	  */
	 public void onWindowFocusChanged(boolean hasFocus)
	 {
		 super.onWindowFocusChanged(hasFocus);
		 
		 if(!(this instanceof CustomerListActivity) && hasFocus == true && mViewModesCover == null)
		 {	
			ViewGroup base = (ViewGroup)findViewById(R.id.layout_base);
			
			mViewModesCover = new RelativeLayout(this);
			// A 4:3 box fitted to the base height, for example a height of 600 gives a width of
			// ceil(600/0.75) = 800.
			int WIDTH = (int)Math.ceil(base.getHeight() / 0.75);
			int HEIGHT = base.getHeight();
			
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(WIDTH, HEIGHT);
			mViewModesCover.setLayoutParams(params);
			base.addView(mViewModesCover);
			
			mView1 = getLayoutInflater().inflate(R.layout.view_mode_1, null);
			mView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT));
			mView1.findViewById(R.id.view_1).setOnLongClickListener(new MyOnLongClickListener(mView1.findViewById(R.id.view_1)));
			
			mView2 = getLayoutInflater().inflate(R.layout.view_mode_2, null);
			
			// The two-pane strip is half the box height on tablets and full height on phones,
			// centred vertically.
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT / (isPhone() == true ? 1 : 2));
			params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mView2.setLayoutParams(params2);
			mView2.findViewById(R.id.view_2_1).setOnLongClickListener(new MyOnLongClickListener(mView2.findViewById(R.id.view_2_1)));
			mView2.findViewById(R.id.view_2_2).setOnLongClickListener(new MyOnLongClickListener(mView2.findViewById(R.id.view_2_2)));
			
			if(isPhone() == false)
			{	
				mView4 = getLayoutInflater().inflate(R.layout.view_mode_4, null);
				mView4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT));
				mView4.findViewById(R.id.view_4_1).setOnLongClickListener(new MyOnLongClickListener(mView4.findViewById(R.id.view_4_1)));
				mView4.findViewById(R.id.view_4_2).setOnLongClickListener(new MyOnLongClickListener(mView4.findViewById(R.id.view_4_2)));
				mView4.findViewById(R.id.view_4_3).setOnLongClickListener(new MyOnLongClickListener(mView4.findViewById(R.id.view_4_3)));
				mView4.findViewById(R.id.view_4_4).setOnLongClickListener(new MyOnLongClickListener(mView4.findViewById(R.id.view_4_4)));
			}
			findViewById(R.id.btn_viewer_1).setSelected(true);
			mViewModesCover.addView(mView1);
		 }
	 }
	 
	/**
	 * The camera listener is installed on every resume.
	 */
	@Override
	public void onResume()
	{
		super.onResume();	
		
		if(isSetListener())
		{
			setListener();
		}
	}
	
	/**
	 * Removes the key listener added in onCreate so CameraData stops calling into a destroyed
	 * activity.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(isSetListener())
		{
			setKeyListener(false);
		}
	}
	
	public void setKeyListener(boolean isAdd)
	{
		KeyListener keyListener = getKeyListener();
		if(keyListener == null)
			return ;
		
		if(isAdd)
		{
			CameraData.getInstance().setKeyListener(keyListener);	
		}
		else
		{
			CameraData.getInstance().removeKeyListener(keyListener);
		}
	}
	
	protected boolean isPenMode()
	{
		return mIsPenMode;
	}
	
	/**
	 * Previous item with wrap-around. For example, in the skin list the item before Pore is
	 * Sensitivity.
	 */
	protected int getPrevStringResource(int resId)
	{
		int pos = mRunningItems.indexOf(resId);
		if(pos == 0)
			return mRunningItems.get(mRunningItems.size() - 1);
		else
			return mRunningItems.get(pos - 1);
	}
	
	/**
	 * Next item with wrap-around. For example, in the skin list the item after Sensitivity is
	 * Pore.
	 */
	protected int getNextStringResource(int resId)
	{
		int pos = mRunningItems.indexOf(resId);
		
		Log.v("LP", "pos : " + pos + ", mRunningItems.size() : " + mRunningItems.size());
		
		if(pos == mRunningItems.size() - 1)
			return mRunningItems.get(0);
		else
			return mRunningItems.get(pos + 1);
	}
	
	protected boolean isEnableKey()
	{
		return (isPenMode() == false);
	}
	
	/**
	 * Maps hardware keys while pen mode is off. The camera key goes to onCameraKey. Up or down
	 * with no preview moves the LED button to the previous or next item: down steps forward and up
	 * steps back. With a preview up, either key stops it.
	 */
	public KeyListener getKeyListener()
	{
		if(mKeyListener == null)
			mKeyListener = new KeyListener() 
			{
			
					@Override
					public boolean onKey(KEY_ID keyId, KEY_STATE state) 
					{
						Log.v("PA", "onKey, keyId : " + keyId + ", state : " + state);
						
						if(isEnableKey() == false)
							return false;
						
						switch(keyId)
						{
						case KEY_ID_MENU_CAMERA:
							{
								return onCameraKey();
							}
						case KEY_ID_MENU_DOWN:
						case KEY_ID_MENU_UP:
							{	
								
								SoundManager.playClick();
								
								if(CameraData.getInstance().isPreviewVisible() == false)
								{
									final TextView led = (TextView)findViewById(R.id.btn_viewer_led);
									final String currentString = led.getText().toString();
									
									int nextId = -1;
									
									Log.v("LP", "start.. this : " + this + ", context : " + ViewActivity.this);
									ConnectActivity.getRunningType(ViewActivity.this);
									
									Log.v("LP", "mRunningItems.size() : " + mRunningItems.size());
									
									// Finds the current item by comparing the button text with
									// each item's label. Hair-loss ids take their label from
									// getHairLossConvertString so subclasses can rename them.
									for(int i=0; i<mRunningItems.size(); i++)
									{
										String str = null;
										int id = mRunningItems.get(i);
										
										if(isHairLoss(id))
										{
											str = getHairLossConvertString(id);
										}
										else
										{
											str = getString(id);
										}
										
										Log.v("LP", "led : " + currentString + ", str : " + str);
										
										if(currentString.equals(str))
										{
											if(keyId == KEY_ID.KEY_ID_MENU_DOWN)
											{
												nextId = getNextStringResource(id);
											}
											else
											{
												nextId = getPrevStringResource(id);
											}
											
											break;
										}
									}
									
									Log.v("LP", "next : " + nextId + ", string : " + getString(nextId));
									led.setText(nextId);
									
									return true;
								}
								else
								{
									stopPreview(false);
									return true;
								}
							}
						}
						
						return false;
					}
			};
			
		return mKeyListener;
	}
	
	/**
	 * Shared shot and preview trigger used by the camera key and the camera-switch button. It
	 * bails out while the pen button is selected, the resolution wait is on or isEnableShot is
	 * false. A missing link starts a ping and returns false. Otherwise it takes a shot if a
	 * preview is visible, or starts one.
	 */
	protected boolean onCameraKey()
	{
		View penMode = findViewById(R.id.btn_penmode);
		if(penMode != null && penMode.isSelected())
			return false;
		
		if(Utils.isNowWaitingCamResolution())
			return false;
		
		if(isEnableShot() == false)
			return false;
		
		if(ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB )
		{
			if(CameraData.getInstance().isPingProcessRunning() == false)
			{
				LiteCamera camera = CameraData.getInstance().getCameraInstance();
				
				if(camera != null)
					camera.makeCameraPing();
				
				isCameraPreviewRequest = true;
			}
			else
			{
				Utils.showDisconnectDialog(this);
			}
			return false;
		}
		
		Log.v("PA", "CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
		
    	if(CameraData.getInstance().isPreviewVisible())
    	{
	    	String led = ((TextView)findViewById(R.id.btn_viewer_led)).getText().toString();
	        
	    	if(isHairLoss(led))
	    	{
	    		Log.v("PA", "call take");
	    		// The key path passes false, so takeShot1x also removes the native preview views
	    		// after saving.
	    		takeShot1x(false);
	    	}
	    	else
	    	{
	    		CameraData.getInstance().getCameraInstance().takeShot(true);	
	    	}
    	}
    	else
    	{
    		startPreview(null);
    	}
		
		return true;
	}
	
	/**
	 * Registers a fresh CameraListener whose preview and shot callbacks forward to this activity.
	 * Connection changes are handled on the UI thread: a disconnect with the cancel button
	 * showing, or a takeover by another device, closes the preview, and a WiFi link replays a
	 * remembered preview request.
	 */
	public void setListener()
	{
		CameraListener listener = new CameraListener()
		{
			@Override
			public boolean onPreview(byte[] data)
			{
				return ViewActivity.this.onPreview(data);
			}

			@Override
			public boolean onPreviewReady()
			{
				return ViewActivity.this.onPreviewReady();
			}

			@Override
			public boolean onShot(byte[] data)
			{
				return ViewActivity.this.onShot(data);
			}

			@Override
			public boolean onMessageReceived(String recvMsg) 
			{
				return false;
			}
			
			@Override
			public boolean onConnection(CONNECTION_STATE connState) 
			{
				// The cancel button is visible only between onPreviewReady and stopPreview, so it
				// marks an open external preview.
				if(connState == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED)
				{
			    	if(mJpegLayout != null && mJpegLayout.findViewById(R.id.preview_cancel_button).isShown())
			    	{
			    		ViewActivity.this.runOnUiThread(new Runnable()
			    		{
							@Override
							public void run() 
							{		
								stopPreview(false);
							}
			    		});
			    	}
				}
				else if(connState == CONNECTION_STATE.CONNECTION_STATE_WIFI)
				{
					ViewActivity.this.runOnUiThread(new Runnable()
		    		{
						@Override
						public void run() 
						{
							if(isCameraPreviewRequest)
							{	
								startPreview(null);
								isCameraPreviewRequest = false;
							}
						}
		    		});
				}
				else if(connState == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE)
				{
					ViewActivity.this.runOnUiThread(new Runnable()
		    		{
						@Override
						public void run() 
						{
							if(CameraData.getInstance().isPreviewVisible())
							{
								stopPreview(false);
							}
						}
		    		});
				}
				return false;
			}

			@Override
			public boolean onPreviewFailed() 
			{
				return ViewActivity.this.onPreviewFailed();
			}
		};
		
		CameraData.getInstance().setCameraListener(listener);
	}
	
	/**
	 * Converts the current item label into the numeric code passed to CameraData.startPreview.
	 * Skin items give 2, 4, 7, 6 or 5, plus 30 when Fitzpatrick mode is on and the stored skin
	 * type value is 14 or 15, so Acne becomes 37. Hair items depend on the running type, and an
	 * unmatched label stays 0.
	 */
	protected int getLED()
	{
		int led = 0;
		TextView currentLed = (TextView)findViewById(R.id.btn_viewer_led);

		if(currentLed.getText().toString().equals(getResources().getString(R.string.Pore)))
			led = 2;
		else if(currentLed.getText().toString().equals(getResources().getString(R.string.Melanin)))
			led = 4;
		else if(currentLed.getText().toString().equals(getResources().getString(R.string.Acne)))
			led = 7;
		else if(currentLed.getText().toString().equals(getResources().getString(R.string.Wrinkle)))
			led = 6;
		else if(currentLed.getText().toString().equals(getResources().getString(R.string.Sensitivity)))
			led = 5;
		
		// The Fitzpatrick offset applies only to skin codes, since hair codes are set in the else
		// branch.
		if(led != 0)
		{
			if(CameraData.getInstance().isUseFitzpatrick())
			{
				if(SharedData.getInstance().getSkinTypeValue(getActivity()) == 14 || SharedData.getInstance().getSkinTypeValue(getActivity()) == 15)
				{
					led += 30;
				}
			}
		}
		else
		{
			int type = ConnectActivity.getRunningType(ViewActivity.this);
			
			if(type == 2)
			{
				if(currentLed.getText().toString().equals(getResources().getString(R.string.HairThickness)))
					led = 16;
				else if(currentLed.getText().toString().equals(getResources().getString(R.string.HairPoreStatus)))
					led = 15;
				else if(currentLed.getText().toString().equals(getResources().getString(R.string.CuticleStatus)))
					led = 17;
			}
			else if(type == 1)
			{
				if(currentLed.getText().toString().equals(getResources().getString(R.string.ScalpStatus)))
					led = 10;
				else if(currentLed.getText().toString().equals(getResources().getString(R.string.HairDensity)))
					led = 10;
				else if(currentLed.getText().toString().equals(getResources().getString(R.string.KeratinOfScalp)))
					led = 11;
				else if(currentLed.getText().toString().equals(getResources().getString(R.string.ExposureOfScalp)))
					led = 12;
				else if(currentLed.getText().toString().equals(getResources().getString(R.string.HairThickness)))
					led = 14;
				else if(currentLed.getText().toString().equals(getResources().getString(R.string.HairPoreStatus)))
					led = 13;
			}
		}
		
		return led;
	}
	
	/**
	 * Picks the pane a preview should use. With no start file it takes the first empty pane, or
	 * rotates by shot count when all panes are full. With a start file it takes the pane whose tag
	 * equals that file, defaulting to the first pane. It returns null when child 0 is none of the
	 * three modes.
	 */
	protected RelativeLayout getCurrentMjpegView(String startFile)
	{
		View currentView = mViewModesCover.getChildAt(0);
		int currentIndex = mTakenFiles.size();
		
		if(startFile == null)
		{
			if(currentView == mView1)
			{
				return (RelativeLayout)mView1;
			}
			else if(currentView == mView2)
			{
				String file1 = (String)mView2.findViewById(R.id.view_2_1).findViewById(getShotResId()).getTag();
				String file2 = (String)mView2.findViewById(R.id.view_2_2).findViewById(getShotResId()).getTag();
				
				if(TextUtils.isEmpty(file1))
				{
					return (RelativeLayout)mView2.findViewById(R.id.view_2_1);
				}
				else if(TextUtils.isEmpty(file2))
				{
					return (RelativeLayout)mView2.findViewById(R.id.view_2_2);
				}
				else
				{
					// Matches where decodeByIndex will put the next shot. For example, with 3
					// files the next goes to view_2_(3 % 2 + 1), which is view_2_2.
					String viewIdName = "view_2_" + (currentIndex % 2 + 1);
					return (RelativeLayout)mView2.findViewById(getResources().getIdentifier(viewIdName, "id", getPackageName()));
				}
			}
			else if(currentView == mView4)
			{
				String file1 = (String)mView4.findViewById(R.id.view_4_1).findViewById(getShotResId()).getTag();
				String file2 = (String)mView4.findViewById(R.id.view_4_2).findViewById(getShotResId()).getTag();
				String file3 = (String)mView4.findViewById(R.id.view_4_3).findViewById(getShotResId()).getTag();
				String file4 = (String)mView4.findViewById(R.id.view_4_4).findViewById(getShotResId()).getTag();
				
				if(TextUtils.isEmpty(file1))
				{
					return (RelativeLayout)mView4.findViewById(R.id.view_4_1);
				}
				else if(TextUtils.isEmpty(file2))
				{
					return (RelativeLayout)mView4.findViewById(R.id.view_4_2);
				}
				else if(TextUtils.isEmpty(file3))
				{
					return (RelativeLayout)mView4.findViewById(R.id.view_4_3);
				}
				else if(TextUtils.isEmpty(file4))
				{
					return (RelativeLayout)mView4.findViewById(R.id.view_4_4);
				}
				else
				{
					String viewIdName = "view_4_" + (currentIndex % 4 + 1);
					return (RelativeLayout)mView4.findViewById(getResources().getIdentifier(viewIdName, "id", getPackageName()));
				}
			}
		}
		else
		{
			if(currentView == mView1)
			{
				return (RelativeLayout)mView1;
			}
			else if(currentView == mView2)
			{
				String file2 = (String)mView2.findViewById(R.id.view_2_2).findViewById(getShotResId()).getTag();
				
				if(startFile.equals(file2))
				{
					return (RelativeLayout)mView2.findViewById(R.id.view_2_2);
				}
				else
				{
					return (RelativeLayout)mView2.findViewById(R.id.view_2_1);
				}
			}
			else if(currentView == mView4)
			{
				
				String file2 = (String)mView4.findViewById(R.id.view_4_2).findViewById(getShotResId()).getTag();
				String file3 = (String)mView4.findViewById(R.id.view_4_3).findViewById(getShotResId()).getTag();
				String file4 = (String)mView4.findViewById(R.id.view_4_4).findViewById(getShotResId()).getTag();
								
				if(startFile.equals(file2))
				{
					return (RelativeLayout)mView4.findViewById(R.id.view_4_2);
				}
				else if(startFile.equals(file3))
				{
					return (RelativeLayout)mView4.findViewById(R.id.view_4_3);
				}
				else if(startFile.equals(file4))
				{
					return (RelativeLayout)mView4.findViewById(R.id.view_4_4);
				}
				else
				{
					return (RelativeLayout)mView4.findViewById(R.id.view_4_1);
				}
				
			}
		}

		return null;
	}
	
	/**
	 * The selected item uses the device camera path only when the LED text equals the hair-loss
	 * status label.
	 */
	protected boolean isHairLoss(String str)
	{
		return getString(R.string.HairLossStatus).equals(str);
	}
	
	/**
	 * Subclass hook for the label of a hair-loss id during key cycling; by default the plain
	 * resource string.
	 */
	protected String getHairLossConvertString(int resId)
	{
		return getString(resId);
	}
	
	/**
	 * Opens a preview in the pane from getCurrentMjpegView and records the retake index. For hair
	 * loss it builds a device camera Preview inside the pane, marks the preview visible and calls
	 * onPreviewReady directly. Otherwise it asks CameraData for an external preview with the
	 * getLED code and starts a progress timer whose expiry stops the preview; onPreviewReady stops
	 * that timer.
	 */
	protected void startPreview(String startFile)
	{
		mIndex  = mTakenFiles.indexOf(startFile);
		mJpegLayout = getCurrentMjpegView(startFile);

    	String led = ((TextView)findViewById(R.id.btn_viewer_led)).getText().toString();
        
    	// The two flags make a second call during a running device preview or shot a no-op.
    	if(isHairLoss(led))
    	{
    		if(isHairLossShot)
				return ;
			
    		if(isHairLossPreview)
    			return ;
    		
			isHairLossPreview = true;

    		FrameLayout native_image = (FrameLayout)mJpegLayout.findViewById(R.id.camera_image_native);
    		native_image.setVisibility(View.VISIBLE);
    		
    		mPreview = new Preview(getActivity());
    		
    		// The 1x1 surface keeps the camera running while the preview callback renders frames
    		// into the full-size black cover.
    		if(isPhone(getActivity()))
    		{
    			// The camera surface is kept at 1x1; frames are shown through the cover image
    			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(1, 1);
    			mPreview.setLayoutParams(params1);
    			
    			mPreviewCover = new ImageView(getActivity());
    			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				mPreviewCover.setLayoutParams(params2);
				mPreviewCover.setBackgroundColor(Color.BLACK);
    		}
    		
    		native_image.addView(mPreview);
    		
    		if(isPhone(getActivity()))
        		native_image.addView(mPreviewCover);
    		
    		View cameraSwitching = mJpegLayout.findViewById(R.id.preview_camera_switching);
    		cameraSwitching.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{
					// Advances the camera index with wrap-around, so with two cameras it goes 0,
					// 1, 0. The preview is stopped and restarted through onCameraKey, and
					// Preview.surfaceCreated then opens the new index.
					mCameraIndex++;

					if(mCameraIndex >= Camera.getNumberOfCameras())
					{
						mCameraIndex = 0;
					}
					
					stopPreview(false);
					
	    			onCameraKey();
				}
    		});
    		
    		cameraSwitching.setVisibility(View.VISIBLE);
    		
    		// The flag is set here because no external preview-ready callback comes for the device
    		// camera.
    		CameraData.getInstance().setPreviewVisible(true);	
    		onPreviewReady();
    	}
    	else
    	{
    		// The timer stops the preview if the camera never reports it ready.
    		CameraData.getInstance().startPreview(getLED());
    		
    		Utils.startProgressTimer(this, new Runnable()
    		{
				@Override
				public void run() 
				{
					stopPreview(false);
				}
    		});
    	}	
	}
	
	/**
	 * Draws each external frame into the pane's MjpegView. Panes whose camera_image is another
	 * view type ignore frames.
	 */
	public boolean onPreview(byte[] data)
	{
		View cameraImage = mJpegLayout.findViewById(R.id.camera_image);
    	
    	if(cameraImage != null && cameraImage instanceof MjpegView)
    	{
    		MjpegView mjpeg = (MjpegView)cameraImage;
    		mjpeg.drawImage(data);
    	}
      	return false;
	}
	
	/**
	 * Locks the screen into preview state. It disables paint, pen, remove, the view-mode buttons
	 * and the item picker, hides save, and wires the cancel button. camera_image is hidden for
	 * hair loss because the native surface shows the picture. stopPreview reverses these steps.
	 */
	public boolean onPreviewReady()
	{
		Utils.stopProgressTimer(this);
		
		getPaintParentLayout().setEnabled(false);
		
		findViewById(R.id.btn_penmode).setEnabled(false);
		findViewById(R.id.btn_remove).setEnabled(false);
		
		View cameraImage = mJpegLayout.findViewById(R.id.camera_image);
    	String led = ((TextView)findViewById(R.id.btn_viewer_led)).getText().toString();
    	if(isHairLoss(led))
    		cameraImage.setVisibility(View.GONE);
    	else
    	{
    		cameraImage.setVisibility(View.VISIBLE);
    	}
    	
    	View cancel = mJpegLayout.findViewById(R.id.preview_cancel_button);
    	cancel.setVisibility(View.VISIBLE);
    	cancel.setOnClickListener(this);
    	
    	((PaintLayout)findViewById(R.id.paint_layout)).clearGesture();
    	
    	int[] ids = {R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4};
    	for(int i=0; i<ids.length; i++)
    	{
    		View btn = findViewById(ids[i]);
    		if(btn != null)
    		{
    			btn.setEnabled(false);
    		}
    	}
    	
    	findViewById(R.id.btn_viewer_led).setEnabled(false);
    	findViewById(R.id.save).setVisibility(View.GONE);
    	
    	return true;
	}
	
	public boolean onPreviewFailed()
	{
		stopPreview(false);
		return true;
	}
	
	/**
	 * When the pane's camera_image is a WebView, it shows the stream as an HTML page and makes a
	 * tap act like a pane tap. The cover stays visible while the page loads. No preview layout
	 * means nothing is done.
	 */
	public boolean onPreviewWebview()
	{
		View cameraImage = null;
		
		if(mJpegLayout != null)
			cameraImage = mJpegLayout.findViewById(R.id.camera_image);
		
		Log.v("CAM", "mJpegLayout : " + mJpegLayout + ", cameraImage : " + cameraImage);
		
		if(cameraImage != null && cameraImage instanceof WebView)
		{
			WebView wv = (WebView)cameraImage;
			Log.v("CAM", "onPreviewWebview, wv : " + wv);
			
			wv.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						if(ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && 
								ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB )
						{
							if(CameraData.getInstance().isPingProcessRunning() == false)
							{
								LiteCamera camera = CameraData.getInstance().getCameraInstance();
								
								if(camera != null)
									camera.makeCameraPing();
								
								isCameraPreviewRequest = true;
							}
							else
							{
								Utils.showDisconnectDialog(ViewActivity.this);
							}
							
							return true;
						}
						
						// The pane is looked up again by its id through the whole activity to read
						// its shot tag.
						String file = (String)findViewById(mJpegLayout.getId()).findViewById(getShotResId()).getTag();
						
						if(CameraData.getInstance().isPreviewVisible())
						{
							String led = ((TextView)findViewById(R.id.btn_viewer_led)).getText().toString();
							
							if(isHairLoss(led))
							{
								takeShot1x(false);
							}
							else
							{
								CameraData.getInstance().getCameraInstance().takeShot(true);
							}
						}
						else
						{
							if(TextUtils.isEmpty(file))
								startPreview(null);
						}
						
						return true;
					}
					
					return false;
				}
			});
			
			WebSettings settings = wv.getSettings();
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setJavaScriptEnabled(true);
			settings.setLoadsImagesAutomatically(true);
			settings.setLoadWithOverviewMode(true);
			
			wv.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
					// Keeps any navigation inside the same WebView instead of leaving the app.
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) 
				{
					Log.v("FF", "onPageFinished");
					super.onPageFinished(view, url);
					mJpegLayout.findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) 
				{
					Log.v("FF", "onPageStarted");
					super.onPageStarted(view, url, favicon);
					mJpegLayout.findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
					view.setVisibility(View.VISIBLE);
				}
			});
			
			Log.v("CAM", "loaddata..");
			// The image source is relative, so it resolves against the base URL built from
			// Define.DOMAIN.
			wv.loadDataWithBaseURL("https://" + Define.DOMAIN + ":8080",
					"<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" /></html>",
					"text/html", "utf-8", null);
		}
		
		return false;
	}
	
	/**
	 * Overridable layout resource for subclasses.
	 */
	protected int getLayoutId()
	{
		return R.layout.view_activity;
	}
	
	/**
	 * Overridable id of the shot image view inside each pane.
	 */
	protected int getShotResId()
	{
		return R.id.shot_image;
	}

	
	protected boolean isEnableShot()
	{
		return true;
	}
	
	/**
	 * Used only while cycling items with keys, to decide which ids take their label from
	 * getHairLossConvertString.
	 */
	protected boolean isHairLoss(int resId)
	{
		return(resId == R.string.HairLoss || resId == R.string.HairLossFront || resId == R.string.HairLossTemporal);
	}
	
	/**
	 * SurfaceView that owns the device Camera from surfaceCreated until surfaceDestroyed and sets
	 * the shared margins used to crop frames and shots.
	 */
	class Preview extends SurfaceView implements SurfaceHolder.Callback 
	{
	    SurfaceHolder mHolder;
	    
	    Camera mCamera;
	    Bitmap mBitmap = null;
	    int mPreviewFormat = 0;
	    int mWidth = 0;
	    int mHeight = 0;
	    
	    Preview(Context context) 
	    {
	        super(context);
	        
	        // Install a SurfaceHolder.Callback so we get notified when the
	        // underlying surface is created and destroyed.
	        mHolder = getHolder();
	        mHolder.addCallback(this);
	        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        
	        mBitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
	    }
	    
	    public Camera getCamera()
	    {
	    	return mCamera;
	    }
	    
	    /**
	     * Opens the camera at mCameraIndex, attaches the surface and applies parameters through
	     * Utils. The crop margins are derived from the preview size that results. On IOException
	     * the camera is released and nulled, so surfaceChanged returns early.
	     */
	    public void surfaceCreated(SurfaceHolder holder) 
	    {
	        mCamera = Camera.open(mCameraIndex);
	        try 
	        {
	        	mCamera.setPreviewDisplay(holder);
	        	
	        	Camera.Parameters p = Utils.setCameraParams(getActivity(), mCamera, mCameraIndex);
            	
	        	mMarginWidth = (p.getPreviewSize().width - 480) / 2;
	    		mMarginHeight = (p.getPreviewSize().height - 640) /2;
	    			            	
	        } 
	        catch (IOException exception) 
	        {
	            mCamera.release();
	            mCamera = null;
	        }
	    }
	    
	    /**
	     * Clears the shared preview flag. The frame callback is detached before stopping so no
	     * frame arrives after release.
	     */
	    public void surfaceDestroyed(SurfaceHolder holder) 
	    {
	    	Log.v("GG", "destroy?");
	    	CameraData.getInstance().setPreviewVisible(false);
	    	
	    	if(mCamera != null)
	    	{
	    		mCamera.setPreviewCallback(null);
	    		mCamera.stopPreview();
	    		mCamera.release();
	    		mCamera = null;
	    	}
	        
	        try
	        {
	        	mBitmap.recycle();
	        	mBitmap = null;
	        }
	        catch(Exception e)
	        {
	        	
	        }
	    }
	    
	    /**
	     * On phones the surface is 1x1, so frames are delivered to mPreviewCallback and drawn into
	     * the cover image.
	     */
	    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	    {
	    	CameraData.getInstance().setPreviewVisible(true);
	    	
	    	if(mCamera == null)
	    		return ;
	    	
	    	if(isPhone(getActivity()))
	        {
	        	mCamera.setPreviewCallback(mPreviewCallback);
	        }
	        
	        mCamera.startPreview();
	    }
	    
	    /**
	     * Converts each frame to a displayed bitmap. It crops a 480x640 region at the margins to
	     * JPEG at quality 50, decodes it, and rotates it 90 degrees for a back camera or 270 for a
	     * front one. Mirroring is applied only to a front camera on a phone. With margins 400 and
	     * 40 the crop is (400,40)-(880,680).
	     */
	    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback()
		{
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) 
			{
				Log.v("FRAME", "data : " + data);
				Utils.setTime(0);
				
				Camera.Parameters parameters = camera.getParameters();
				
				int w = parameters.getPreviewSize().width;
				int h = parameters.getPreviewSize().height;
				
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(mCameraIndex, cameraInfo);
				
				boolean isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				
				int rotate = 90;
				
				if(isFrontCamera)
					rotate = 270;
				
				boolean isMirror = isFrontCamera;
				
				if(isMirror)
					isMirror = isPhone(getActivity());
				
				YuvImage mYuvImage = new YuvImage(data, parameters.getPreviewFormat(), w, h, null);
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				mYuvImage.compressToJpeg(new Rect(mMarginWidth, mMarginHeight, mMarginWidth + 480, mMarginHeight + 640), 50, out);
				byte[] data2 = out.toByteArray();
				
				Bitmap preview = null;

				preview = Utils.rotate(Utils.decodeByteArray(data2, 0, data2.length), rotate, isMirror);
				
				mPreviewCover.setImageBitmap(preview);
				
				Utils.setTime(1);
			}
		};
	}
	
	
	
	/**
	 * An open preview is closed when the activity pauses, so no camera or stream stays active in
	 * the background.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if(CameraData.getInstance().isPreviewVisible())
		{
			stopPreview(false);
		}
	}
	
	/**
	 * Closes the preview opened by startPreview; it does nothing unless the preview flag is set.
	 * Hair loss tears down the native surface and switch button, while the external path hides
	 * camera_image and stops a WebView. It then re-enables the mode and item buttons. Save, paint,
	 * pen and remove come back only when at least one shot exists.
	 */
	public void stopPreview(final boolean isSHot)
	{
    	Utils.stopProgressTimer(this);
    	Log.v("PA", "stopPreview, isSHot : " + isSHot + ", CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
    	
    	if(CameraData.getInstance().isPreviewVisible() == false)
    		return ;
    	
    	View cameraImage = null;   	
    	String led = ((TextView)findViewById(R.id.btn_viewer_led)).getText().toString();
        
    	if(isHairLoss(led))
    	{
    		FrameLayout native_image = (FrameLayout)mJpegLayout.findViewById(R.id.camera_image_native);
    		native_image.removeAllViews();
    		native_image.setVisibility(View.GONE);
    		
    		mJpegLayout.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);
    	}
    	else
    	{
	    	cameraImage = mJpegLayout.findViewById(R.id.camera_image);
	    	
			if(cameraImage != null)
			{
				cameraImage.setVisibility(View.GONE);
				
				if(cameraImage instanceof WebView)
				{
					WebView wv = (WebView)cameraImage;
					wv.stopLoading();
					
					wv.loadUrl(null);
				}
			}
    	}
    	
    	CameraData.getInstance().stopPreview();
    	
		if(mJpegLayout != null)
		{	
			View cancel = mJpegLayout.findViewById(R.id.preview_cancel_button);
			cancel.setOnClickListener(null);
			cancel.setVisibility(View.GONE);
		}
		
    	int[] ids = {R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4};
    	for(int i=0; i<ids.length; i++)
    	{
    		View btn = findViewById(ids[i]);
    		if(btn != null)
    		{
    			btn.setEnabled(true);
    		}
    	}

    	findViewById(R.id.btn_viewer_led).setEnabled(true);
		
		if(mTakenFiles.size() > 0)
		{
			getPaintParentLayout().setEnabled(true);
			findViewById(R.id.save).setVisibility(View.VISIBLE);
			
			findViewById(R.id.btn_penmode).setEnabled(true);
			findViewById(R.id.btn_remove).setEnabled(true);			
		}
		
    	// Clears the guard only for hair loss, so a new device preview can start.
    	if(isHairLoss(led))
			isHairLossPreview = false;
	}
	
	/**
	 * Stops both previews, then writes the picture scaled to 640x480 to the path from
	 * getOrgFileName. It records the file, enables save and pen controls and redraws the current
	 * grid. Null data only stops the preview. Returns false in every case.
	 */
	public boolean onShot(byte[] data)
	{
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if(camera!=null) camera.stopPreview();
		stopPreview(true);
		
		if(data != null)
		{
			String fileName = getOrgFileName();
			Log.v("PA", "fileName : " + fileName);
			FileOutputStream out = null;
	        
			try
	        {
	        	out = new FileOutputStream(fileName);
	        	// Any source size is brought to 640x480 so the save canvases can place every shot
	        	// in a fixed cell.
	        	Bitmap fileSaveImage = DiagnosisBundle.get640480bitmap(Utils.decodeByteArray(data, 0, data.length));
	        	fileSaveImage.compress(Utils.getCompressFormat(), 100, out);
				out.flush();
			    out.close();
			    
			    fileSaveImage.recycle();
			    
			    Utils.scanFile(this, new File(fileName).getPath());
			    
			    // A negative index appends a new shot. Otherwise the entry is replaced in place,
			    // so decodeByIndex keeps the retaken shot in the same pane.
			    if(mIndex < 0)
			    {
				    mTakenFiles.add(fileName);
			    }
			    else
			    {
			    	mTakenFiles.remove(mIndex);
			    	mTakenFiles.add(mIndex, fileName);
			    }
			    
			    if(mTakenFiles.size() > 0)
			    {
			    	findViewById(R.id.save).setVisibility(View.VISIBLE);
			    	getPaintParentLayout().setEnabled(true);

			    	findViewById(R.id.btn_penmode).setEnabled(true);
	    			findViewById(R.id.btn_penmode).setSelected(false);
	    			findViewById(R.id.btn_remove).setEnabled(true);
			    }
	        }
	        catch(IOException e)
	        {
	        	Log.e(TAG, e.toString(), e);
	        }
	        finally
	        {
	        	if(out != null)
	        	{
	        		try
	        		{
	        			out.close();
	        		}
	        		catch(IOException e)
	        		{
	        			Log.e(TAG, e.toString(), e);
	        		}
	        	}
	        }
			
			// Runs after success or failure, so the grid always reflects the current list.
			initView(mViewModesCover.getChildAt(0));
		}
		return false;    
	}
	
	/**
	 * Takes a device camera picture, mirrored and cropped by Utils with the stored margins, and
	 * passes it to onShot. isHairLossShot blocks repeat calls until the callback finishes, and is
	 * reset at once if there is no camera. With isShotOnly false the native preview views are also
	 * removed after the shot is saved.
	 */
	protected void takeShot1x(boolean isShotOnly)
	{
		if(isHairLossShot)
			return ;
		
		isHairLossShot = true;
		
		if(isShotOnly)
		{
    		if(mPreview.getCamera() == null)
    		{
    			isHairLossShot = false;
				return ;
    		}
			
			mPreview.getCamera().takePicture(null, null,  new Camera.PictureCallback() 
			{
				@Override
				public void onPictureTaken(byte[] data, Camera camera) 
				{
					byte[] dest = Utils.getNativeCameraMirror(getActivity(), data, getCameraIndex(), mMarginWidth, mMarginHeight);
					onShot(dest);
					isHairLossShot = false;
				}
			});
			
		}
		else
		{
			if(mPreview.getCamera() == null)
			{
				isHairLossShot = false;
				return ;
			}
			
			mPreview.getCamera().takePicture(null, null, new Camera.PictureCallback() 
			{
				@Override
				public void onPictureTaken(byte[] data, Camera camera) 
				{
					byte[] dest = Utils.getNativeCameraMirror(getActivity(), data, getCameraIndex(), mMarginWidth,mMarginHeight);
					onShot(dest);

					FrameLayout native_image = (FrameLayout)mJpegLayout.findViewById(R.id.camera_image_native);
		    		native_image.removeAllViews();
		    		native_image.setVisibility(View.GONE);
		    		
		    		mJpegLayout.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);

					isHairLossShot = false;
				}
			});
		}
		
	}
	
	/**
	 * Builds VIEW_TAKEN_FOLDER plus a per-type folder and then Snapshot/ or Images/, creating it
	 * if needed. For example, type 1 with isSnapshot false gives "HAIR II/Images/". An unlisted
	 * type gives only the last part.
	 */
	protected File getViewParentFolder(boolean isSnapshot)
	{
		String subFolder = "";
		int type = ConnectActivity.getRunningType(this);
		
		switch(type)
		{
		case 0:
			subFolder = "SKIN/";
			break;
		case 1:
			subFolder = "HAIR II/";
			break;
		case 2:
			subFolder+="HAIR III/";
			break;
		}
		
		if(isSnapshot)
		{
			subFolder += "Snapshot/";
		}
		else
		{
			subFolder += "Images/";
		}
		
		
		File folder = new File(Define.VIEW_TAKEN_FOLDER() + subFolder);
		folder.mkdirs();
		
		return folder;
	}
	
	/**
	 * Builds the full path for a new shot from the item label, the running type and a timestamp.
	 * For example, Melanin on type 0 gives SKINVIEW_Melanin_VGA_ followed by the time and ".png",
	 * inside the SKIN/Images folder.
	 */
	protected String getOrgFileName()
	{
		Calendar.getInstance();
		
		String item = ((TextView)findViewById(R.id.btn_viewer_led)).getText().toString();
		
		// Labels are mapped to fixed English tokens so file names do not depend on the UI
		// language; an unmatched label is used as it stands.
		if(getString(R.string.Pore).equals(item))
			item = "Pore";
		else if(getString(R.string.Melanin).equals(item))
			item = "Melanin";
		else if(getString(R.string.Acne).equals(item))
			item = "Acne";
		else if(getString(R.string.HairThickness).equals(item))
			item = "Thickness";
		else if(getString(R.string.HairPoreStatus).equals(item))
			item = "HairPore";
		else if(getString(R.string.HairLossStatus).equals(item))
			item = "HairLoss";
		else if(getString(R.string.ScalpStatus).equals(item))
			item = "ScalpStatus";
		else if(getString(R.string.HairDensity).equals(item))
			item = "HairDensity";
		else if(getString(R.string.KeratinOfScalp).equals(item))
			item = "KeratinOfScalp";
		else if(getString(R.string.ExposureOfScalp).equals(item))
			item = "ExposureOfScalp";
		else if(getString(R.string.CuticleStatus).equals(item))
			item = "Cuticle";
		else if(getString(R.string.Wrinkle).equals(item))
			item = "Wrinkle";
		else if(getString(R.string.Sensitivity).equals(item))
			item = "Sensitivity";
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String nowString = formatter.format(new Date(System.currentTimeMillis()));
		
		String fileName = "";
		Log.v("KO", "getRunningType(this) : " + getRunningType(this));
		int type = ConnectActivity.getRunningType(this);
		
		switch(type)
		{
		case 0: fileName = String.format("SKINVIEW_%s_%s_%s.png", item, "VGA", nowString); break;
		case 1: fileName = String.format("HAIRVIEW_II_%s_%s_%s.png", item, "VGA", nowString); break;
		case 2: fileName = String.format("HAIRVIEW_III_%s_%s_%s.png", item, "VGA", nowString); break;
		}
		
		File viewParent = getViewParentFolder(false);
		File copy = new File(viewParent, fileName);
		
		return copy.toString();
	}
	
}
