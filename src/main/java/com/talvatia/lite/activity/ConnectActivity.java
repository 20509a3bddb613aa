/*
 * Base activity that the app's screens extend to share one camera connection, the main menu and
 * server tasks. It registers receivers for remote-controller visibility, GPS changes and, outside
 * MainActivity, camera connection state. connectCamera puts one root listener on the shared
 * LiteCamera that forwards each callback to the listener CameraData holds and turns connection,
 * key and battery events into local broadcasts that drive dialogs and icons. On phones a left
 * SlidingMenu carries the menu, and navigation waits until it closes. AsyncTasks check the store
 * version, certify and download product bundles, migrate legacy storage and export a shareable
 * PDF, reporting to mHandler.
 */
package com.talvatia.lite.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.talvatia.lite.activity.phone.PhoneDiagnosisActivity;
import com.talvatia.lite.activity.phone.PhoneHomeActivity;
import com.talvatia.lite.activity.tablet.TabletHomeActivity;
import com.talvatia.lite.base.ACameraListener;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.update.NetworkUtil;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.CoverPageFactory;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.ResultLayout;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;
import com.talvatia.lite.utils.ZipUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Subclasses call setContentView, usePhoneMenu (phones) and connectCamera as they need; everything
 * here reads connection and camera state from the CameraData singleton, not from fields of this
 * instance, so any screen sees the same device.
 */
public class ConnectActivity extends WakeLockActivity {
	private static final String TAG = "TEST";

	/**
	 * Handles the remote-controller on/off actions and GPS provider changes for the whole life of
	 * the activity; registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = null;
	/**
	 * Stays null for MainActivity, which gets no connection-state receiver; onDestroy checks for
	 * null before unregistering it.
	 */
	private BroadcastReceiver mConnectReceiver = null;
	
	/**
	 * Set when the user accepts taking over a connection, so the dialogs that would follow the old
	 * socket closing are skipped; cleared again on the Wi-Fi, clean-block and deny paths of
	 * onConnectChanged.
	 */
	private boolean disableShowDialog = false;
	/**
	 * Created only by usePhoneMenu; while it is null, every menu helper falls back to the
	 * activity's own views or does nothing.
	 */
	private SlidingMenu mSlidingMenu = null;
	/**
	 * Permissions and data folders are handled first, then the receivers are registered, so a
	 * subclass's later setup runs with both in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkPermission();
		
		// Initialises the SoundManager singleton with the application context so later static play
		// calls (click, shutter, ping) have a context to use.
		SoundManager.getInstance(getApplicationContext());
		// The last else branch toasts any other action, but the filter below admits only the three
		// actions tested here.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Besides changing visibility now, the choice is saved as SHOW_REMOTE so
				// onCreateView can restore it on views inflated later.
				if ("REMOTE_CONTROLLER_ON".equals(intent.getAction())) {
					View remote = findViewById(R.id.remote_controller);
					if (remote != null) {
						Log.v("REM", "show remote on 5");
						remote.setVisibility(View.VISIBLE);
					}
					LitePreference.setBoolean(context, "SHOW_REMOTE", true);
				} else if ("REMOTE_CONTROLLER_OFF".equals(intent.getAction())) {
					View remote = findViewById(R.id.remote_controller);
					if (remote != null)
						remote.setVisibility(View.GONE);
					LitePreference.setBoolean(context, "SHOW_REMOTE", false);
				} else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
					Log.i(TAG, "android.location.PROVIDERS_CHANGED");
					// GPS is checked at each provider change; isGpsEnabled reports true below API
					// 26, so older devices never see this dialog.
					if (!isGpsEnabled()) {
						Utils.showMessageDialog(ConnectActivity.this, getString(R.string.GpsEnableMessage));
					}
				} else
					Toast.makeText(ConnectActivity.this, intent.getAction(), Toast.LENGTH_SHORT).show();
			}

		};

		// Both literal actions equal the public REMOTE_CONTROLLER_ON and REMOTE_CONTROLLER_OFF
		// constants declared further down.
		IntentFilter filter = new IntentFilter();
		filter.addAction("REMOTE_CONTROLLER_ON");
		filter.addAction("REMOTE_CONTROLLER_OFF");
		filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

		// On Android 13 and later the receiver is registered as not exported, so other apps cannot
		// send to it; older releases take no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

		// MainActivity does not get this receiver, so connection-state dialogs and icon updates
		// from broadcasts happen only on the other screens.
		if (!(this instanceof MainActivity)) {
			mConnectReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Log.v("READY", "onReceive, action : " + intent.getAction());
					if (ACTION_CONNECT_STATE_CHANGED.equals(intent.getAction())) {
						// The state travels as a serializable enum extra, put there by the root
						// listener's onConnection in connectCamera.
						final CONNECTION_STATE state = (CONNECTION_STATE) intent.getExtras().get("CONNECTION_STATE");
						// The work is passed through a new thread back to the UI thread, so it is
						// queued and runs after this onReceive has returned rather than inside it.
						new Thread(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (mHandler != null) mHandler.sendEmptyMessage(MSG_DEVICE_STATUS_CHANGED);
										ConnectActivity.this.onConnectChanged(state);
									}
								});
							}
						}).start();
					} else if (ACTION_DISCONNECT_DEVICE.equals(intent.getAction())) {
						// A plain disconnect only notifies the handler; the dialog for a lost
						// connection comes from the DISCONNECTED state through onConnectChanged.
						if (mHandler != null) mHandler.sendEmptyMessage(MSG_DEVICE_STATUS_CHANGED);
					}
				}

			};

			IntentFilter connectFilter = new IntentFilter();
			connectFilter.addAction(ACTION_CONNECT_STATE_CHANGED);
			connectFilter.addAction(ACTION_DISCONNECT_DEVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mConnectReceiver, connectFilter, RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mConnectReceiver, connectFilter);
			}

			Log.v("READY", "regist connect..");
		}
	}

	/**
	 * Each layout set through here gets the CRM, diagnosis and view menu entries enabled unless
	 * the running type is INACTIVE; entries missing from the layout are skipped.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		View menuCrm = findViewById(R.id.main_menu_crm);
		View menuDiagnosis = findViewById(R.id.main_menu_diagnosis);
		View menuView = findViewById(R.id.main_menu_view);
		
		// getRunningType is cached in a static field, so this reads the value last set by
		// setRunningType in any activity.
		if (ConnectActivity.getRunningType(this) != ConnectActivity.RUNNING_TYPE_INACTIVE) {
			if (menuCrm != null) menuCrm.setEnabled(true);
			if (menuDiagnosis != null) menuDiagnosis.setEnabled(true);
			if (menuView != null) menuView.setEnabled(true);
		} else {
			if (menuCrm != null) menuCrm.setEnabled(false);
			if (menuDiagnosis != null) menuDiagnosis.setEnabled(false);
			if (menuView != null) menuView.setEnabled(false);
		}			
	}

	/**
	 * Called for each view inflated into this activity, so the remote controller's visibility is
	 * resynced with the saved preference as the layout is built.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view = super.onCreateView(name, context, attrs);
		
		View remote = findViewById(R.id.remote_controller);
		if (remote != null) {
			View resultLayout = findViewById(R.id.result_layout);
			View compareLayout = findViewById(R.id.compare_layout);
			// Keep the remote controller untouched while a result or compare screen is shown
			if (resultLayout != null && resultLayout.isShown()) return view;
			if (compareLayout != null && compareLayout.isShown()) return view;
			
			// SHOW_REMOTE defaults to true, so the remote is shown until a REMOTE_CONTROLLER_OFF
			// broadcast has saved false.
			remote.setVisibility(LitePreference.getBoolean(context, "SHOW_REMOTE", true) ? View.VISIBLE : View.GONE);
		}
		
		return view;
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}
	
	/**
	 * Works as a toggle: a visible action-menu group is hidden, otherwise its TextView children
	 * are mirrored into a PopupMenu anchored at the given view.
	 */
	protected void toggleActionMenu(Context context, View anchor) { 
		ViewGroup actionMenu = (ViewGroup) findViewById(R.id.action_menu_group);
		if (actionMenu != null) {
			Log.v("AC", "actionMenu : " + actionMenu + ", isShown : " + actionMenu.isShown());
			// Only the hide branch changes the group itself; the show branch leaves it hidden and
			// shows the popup instead.
			if (actionMenu.isShown())
				actionMenu.setVisibility(View.GONE);
			else {
				PopupMenu menu = new PopupMenu(context, anchor);
				android.view.Menu screenMenu = menu.getMenu();
				for (int i = 0; i < actionMenu.getChildCount(); i++) {
					View child = actionMenu.getChildAt(i);
					if (child instanceof TextView) {
						final TextView textView = (TextView) child;
						
						// Each item keeps the colour of its source TextView by wrapping the text
						// in a span of that view's default text colour.
						SpannableString spanString = new SpannableString(textView.getText());
						spanString.setSpan(new ForegroundColorSpan(textView.getTextColors().getDefaultColor()), 0, spanString.length(), 0);

						final MenuItem item = screenMenu.add(spanString);
						item.setEnabled(textView.isEnabled());
						// Choosing an item clicks the mirrored TextView, so its existing click
						// handling runs unchanged; its enabled state is copied so disabled entries
						// cannot be chosen.
						item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem mitem) {
								textView.performClick();
								return false;
							}
						});
					}
				}
				menu.show();
			}
		}
	}
	
	// Turns a dotted version string into a comparable number
	private long value(String string) {
	    string = string.trim();
	    // Splits at the last dot and weights the left part by 100, so each part must stay below
	    // 100 to keep order; "1.2.3" gives (1*100+2)*100+3 = 10203, and "1.10" gives 110, above
	    // "1.9" at 109.
	    if(string.contains(".")){
	        final int index = string.lastIndexOf(".");
	        return value(string.substring(0,index)) * 100 + value(string.substring(index+1));
	    }
	    else {
	        return Long.valueOf(string);
	    }
	}
	
	/**
	 * Runs the network request on the calling thread, so it is called from checkVersion's
	 * background task; true means the installed version is lower than the one on the store page.
	 */
	protected Boolean isNeededUpdate() {
		// Both versions start as the installed one, so if the page yields nothing the comparison
		// is equal and the result is false.
		String newVersion = "0.0", curVersion = "0.0";
	    try {
	        newVersion = curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	        Log.v("MAR", "curVersion : " + curVersion);
	        final Document document;

	        // Fetches the app's public store details page with a 30-second timeout and a desktop
	        // browser user agent and referrer.
	        Connection connecter = Jsoup.connect(
	                "https://play.google.com/store/apps/details?id=" + getPackageName())
	                .timeout(30000)
	                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
	                .referrer("http://www.google.com");
	        document = connecter.get();
	        
	        if (document != null) {
	            // First looks for an element whose itemprop is softwareVersion and takes its own
	            // text.
	            Elements element = document.select("div[itemprop=softwareVersion]");

	            if (element != null && element.size() > 0) {
	                newVersion = element.first().ownText();
	            } else {
	                // Otherwise finds elements whose own text contains Current Version and takes
	                // text from their siblings; each sibling overwrites newVersion, so the last
	                // one wins.
	                Elements elments = document.getElementsContainingOwnText("Current Version");
	                for (Element ele : elments) {
	                    if (ele.siblingElements() != null) {
	                        Elements sibElemets = ele.siblingElements();
	                        for (Element sibElemet : sibElemets) {
	                        	newVersion = sibElemet.text();
	                        }
	                    }
	                }
	            }
	        }
	        Log.v("TT", "curVersion : " + curVersion + ", newVersion : " + newVersion);
	        return value(curVersion) < value(newVersion);
	    } catch (Exception e) {
	        Log.v("MAR", e.toString(), e);
	    	e.printStackTrace();
	        // Any failure, including no network or a version text that value cannot parse, returns
	        // null rather than false, and checkVersion passes that on to mHandler unchanged.
	        return null;
	    }
	}

	/**
	 * -1 means not yet loaded; getRunningType fills it from preferences on first use, and it is
	 * shared by all activity instances.
	 */
	private static int mRunningType = -1;
	public static final int RUNNING_TYPE_SKIN = 0;
	public static final int RUNNING_TYPE_HAIR2 = 1;
	public static final int RUNNING_TYPE_HAIR3 = 2;
	public static final int RUNNING_TYPE_INACTIVE = 3;
	
	/**
	 * Saves the mode under RUNNING_MODE and updates the static cache, so later getRunningType
	 * calls in any activity see it at once.
	 */
	public void setRunningType(int type) {
		LitePreference.setInt(ConnectActivity.this, "RUNNING_MODE", type);
		mRunningType = type; 
	}
	
	/**
	 * Defaults to RUNNING_TYPE_SKIN when nothing has been saved.
	 */
	public static int getRunningType(Context context) {
		if (mRunningType == -1)
			mRunningType = LitePreference.getInt(context, "RUNNING_MODE", RUNNING_TYPE_SKIN);
	    return mRunningType;
	}

	/**
	 * The result layout of the running type. Running type 1 goes with the 202 bundles and type 2
	 * with the 203 bundles, as in initItemList and peekProduct; any other value uses the skin layout.
	 */
	protected ResultLayout inflateResultLayout() {
		int runningType = getRunningType(this);
		// 1 and 2 are RUNNING_TYPE_HAIR2 and RUNNING_TYPE_HAIR3; SKIN and INACTIVE both fall to
		// the skin layout.
		int layout = runningType == 1 ? R.layout.hair_result2_layout : runningType == 2 ? R.layout.hair_result3_layout : R.layout.skin_result_layout;
		return (ResultLayout)getLayoutInflater().inflate(layout, null);
	}
	
	/**
	 * Reacts on the UI thread to a connection-state broadcast with the dialog that state needs,
	 * then updates the Wi-Fi icon; CameraData's previous state tells what led up to the current
	 * one.
	 */
	private void onConnectChanged(final CONNECTION_STATE state) {
		Log.v("READY", "state : " + state);
		// May be null when no camera has been connected, so every use below is null-checked.
		final LiteCamera camera = CameraData.getInstance().getCameraInstance();
		
		switch (state) {
			case CONNECTION_STATE_DISCONNECTED:
				Log.v("CON", "disableShowDialog : " + disableShowDialog);
				// A disconnect raised by our own takeover is silent; otherwise the user sees the
				// GPS prompt if GPS is off, else the disconnect dialog.
				if (!disableShowDialog) {
					if (!isGpsEnabled()) {
						Utils.showMessageDialog(ConnectActivity.this, getString(R.string.GpsEnableMessage));
					} else
						Utils.showDisconnectDialog(ConnectActivity.this);
				}
			break;
			
			case CONNECTION_STATE_WIFI:
				// Reaching Wi-Fi right after a takeover attempt tells the user the other device
				// allowed it, unless the message is suppressed.
				if (CameraData.getInstance().getPrevConnectionState() == CONNECTION_STATE.CONNECTION_TRY_CONNECT_ALREADY_CONNECTED) {
					if (!disableShowDialog)
						Utils.showMessageDialog(ConnectActivity.this, getString(R.string.ConnectByOtherDeviceAllow));
				}
				// Clearing the flag here lets the next disconnect show its dialog again.
				disableShowDialog = false;
			break;
			
			case CONNECTION_TRY_CONNECT_ALREADY_CONNECTED:
				// Another device already holds the camera; OK closes that earlier socket and takes
				// over, while Cancel drops our own attempt.
				Utils.showYesNoDialog(this, getString(R.string.ReconnectMessage), getString(R.string.OK), getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {
						final LiteCamera camera = CameraData.getInstance().getCameraInstance();
						if (camera != null) camera.disconnectPrevSocket();
						// Set so the disconnect that follows closing the earlier socket shows no
						// dialog.
						disableShowDialog = true;
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {
						// Cancel closes our socket, clears the camera and shows Wi-Fi off; the
						// setWifiIcon after the switch has already shown off for this state.
						final LiteCamera camera = CameraData.getInstance().getCameraInstance();
						if (camera != null) camera.disconnectCurrentSocket();
						if (camera != null) camera.clear();
						setWifiIcon(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
					}
				});

			break;
			
			case CONNECTION_STATE_CONNECT_FAILED:
				// A failed connect clears the camera before asking the user to wait, so no
				// half-open session is kept.
				if (camera != null) camera.clear();
				Utils.showMessageDialog(ConnectActivity.this, getString(R.string.WaitConnectDifferentDevice));
			break;
			
			case CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE:
				if (camera != null) camera.clear();

				// The message depends on the state before the drop: after a request from another
				// device it reads as a disconnect by that device, after our own takeover attempt
				// as a denial; any other previous state shows nothing.
				if (CameraData.getInstance().getPrevConnectionState() == CONNECTION_STATE.CONNECTION_STATE_CONNECTION_REQ_FROM_OTHER_DEVICE) {
					Utils.showMessageDialog(ConnectActivity.this, getString(R.string.DisconnectByOtherDevice));
				} else if (CameraData.getInstance().getPrevConnectionState() == CONNECTION_STATE.CONNECTION_TRY_CONNECT_ALREADY_CONNECTED) {
					Utils.showMessageDialog(ConnectActivity.this, getString(R.string.ConnectionDenied));
				}
			break;
			
			case CONNECTION_STATE_CONNECTION_REQ_FROM_OTHER_DEVICE :
				// Another device wants the camera: a running hydration measurement is cancelled
				// and the preview is left with a menu-down key, each before the user is asked.
				if (CameraData.getInstance().isHydrationDiagnosising())
				{
					CameraData.getInstance().setHydrationCancel(true);
					if (camera != null) camera.onKey(KEY_ID.KEY_ID_MENU_DOWN, KEY_STATE.KEY_STATE_UP);					
				}
				if (CameraData.getInstance().isPreviewVisible()) {
					if (camera != null) camera.onKey(KEY_ID.KEY_ID_MENU_DOWN, KEY_STATE.KEY_STATE_UP);
				}
				Log.v("READY", "call showYesNo?");
				// The prompt is posted 100 ms later, giving the key events above time to be
				// handled before the dialog opens.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Utils.showYesNoDialog(ConnectActivity.this, getString(R.string.OtherDeviceConnectTryMessage), getString(R.string.Allow), getString(R.string.Deny), new DialogInterface.OnClickListener() {
							public void onClick(android.content.DialogInterface dialog, int which) {
								// Allow gives the camera up: our socket is closed, the camera
								// cleared and the icon set to Wi-Fi off.
								final LiteCamera camera = CameraData.getInstance().getCameraInstance();
								if (camera != null) camera.disconnectCurrentSocket();
								if (camera != null) camera.clear();
								setWifiIcon(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
							}
						}, new DialogInterface.OnClickListener() {
							public void onClick(android.content.DialogInterface dialog, int which) {
								// Deny keeps our link, clears the suppress flag and closes the
								// other device's socket.
								disableShowDialog = false;
								final LiteCamera camera = CameraData.getInstance().getCameraInstance();
								if (camera != null) camera.disconnectPrevSocket();
							}
						});
					}
				}, 100);
			break;
			
			case CONNECTION_STATE_CLEAN_BLOCK_MODE:
				Log.v("READY", "CameraData.getInstance().getPrevConnectionState() : " + CameraData.getInstance().getPrevConnectionState() + ", disableShowDialog : " + disableShowDialog);
				// A clean-block after a request from another device means that request was
				// cancelled, which the user is told unless dialogs are suppressed.
				if (CameraData.getInstance().getPrevConnectionState() == CONNECTION_STATE.CONNECTION_STATE_CONNECTION_REQ_FROM_OTHER_DEVICE && !disableShowDialog) {
					Utils.showMessageDialog(ConnectActivity.this, getString(R.string.ConnectByOtherDeviceCancel));
					Log.v("READY", "CameraData.getInstance().isPingProcessRunning() : " + CameraData.getInstance().isPingProcessRunning());
					// While the ping process is still running the link is treated as alive: the
					// camera goes back to Wi-Fi and the method returns before the final icon
					// update, which would show Wi-Fi off for this state.
					if (CameraData.getInstance().isPingProcessRunning()) {
						if (camera != null) camera.setConnectionState(CONNECTION_STATE.CONNECTION_STATE_WIFI);
						setWifiIcon(CONNECTION_STATE.CONNECTION_STATE_WIFI);
						disableShowDialog = false;
						return;
					}
				}
				
				disableShowDialog = false;
			break;
		}

		// Every path except the early return ends here; setWifiIcon shows the on icon only for
		// CONNECTION_STATE_WIFI.
		setWifiIcon(state);
	}
	
	/**
	 * Swaps keys and values into a new HashMap; when two keys share a value only one survives,
	 * whichever the key-set iteration reaches last.
	 */
	public static <K,V> Map<V,K> invertMap(Map<K,V> map) {
	    Map<V,K> rev = new HashMap<V, K>();
	    for(K key : map.keySet())
	        rev.put(map.get(key), key);
	    return rev;
	}

	/**
	 * Any failure, including having no focused view, is caught and only printed.
	 */
	protected void hideKeyboard() {
		InputMethodManager imm;
		try {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing view or an empty or null string leaves the current text as it is.
	 */
	protected void setText(View root, int id, String string) {
		TextView text = (TextView) root.findViewById(id);
		if (text == null) return;

		if (!TextUtils.isEmpty(string)) text.setText(string);
	}

	/**
	 * Undoes both registerReceiver calls from onCreate; the connect receiver exists only outside
	 * MainActivity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mReceiver);
		if (mConnectReceiver != null) unregisterReceiver(mConnectReceiver);
	}
	
	/**
	 * Returns true when the back action was used to close the open phone menu, so the caller can
	 * stop there.
	 */
	protected boolean backUsedFromSlidingMenu() {
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent(true);
			return true;
		}
		
		return false;
	}

	protected SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
	
	/**
	 * Navigation waiting for the phone menu to finish closing; set by runClickNextStep and run
	 * once, then cleared, by the closed listener.
	 */
	private Runnable mSlidingRunnable = null;
	
	/**
	 * Attaches a left SlidingMenu to this activity's content, marks the entry for the current
	 * screen as selected and wires listeners that refresh the menu on open and run pending
	 * navigation once closed.
	 */
	protected void usePhoneMenu() {
		try {
			Log.v("MAIN", "usePhone?");
			mSlidingMenu = new SlidingMenu(this);
			mSlidingMenu.setMode(SlidingMenu.LEFT);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			mSlidingMenu.setShadowDrawable(R.drawable.shadow);
			mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			mSlidingMenu.setFadeDegree(0.35f);
			mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			mSlidingMenu.setMenu(R.layout.menu);
			// The selected entry is picked by the concrete subclass; screens not in this list get
			// no selection.
			if (this instanceof HomeActivity)
				mSlidingMenu.findViewById(R.id.main_menu_home).setSelected(true);
			else if (this instanceof CustomerListActivity)
				mSlidingMenu.findViewById(R.id.main_menu_crm).setSelected(true);
			else if (this instanceof DiagnosisActivity)
				mSlidingMenu.findViewById(R.id.main_menu_diagnosis).setSelected(true);
			else if (this instanceof ViewActivity)
				mSlidingMenu.findViewById(R.id.main_menu_view).setSelected(true);
			else if (this instanceof SettingActivity)
				mSlidingMenu.findViewById(R.id.main_menu_settings).setSelected(true);

			// Each time the menu opens, the menu entries' enabled state and the header text,
			// colour and icon are refreshed from the running type, since it may have changed while
			// the menu was closed.
			mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
				@Override
				public void onOpen() {
					View main_menu_crm = mSlidingMenu.findViewById(R.id.main_menu_crm);
					View main_menu_diagnosis = mSlidingMenu.findViewById(R.id.main_menu_diagnosis);
					View main_menu_view = mSlidingMenu.findViewById(R.id.main_menu_view);
					if (ConnectActivity.getRunningType(ConnectActivity.this) != ConnectActivity.RUNNING_TYPE_INACTIVE) {
						if (main_menu_crm != null) main_menu_crm.setEnabled(true);
						if (main_menu_diagnosis != null) main_menu_diagnosis.setEnabled(true);
						if (main_menu_view != null) main_menu_view.setEnabled(true);
					} else {
						if (main_menu_crm != null) main_menu_crm.setEnabled(false);
						if (main_menu_diagnosis != null) main_menu_diagnosis.setEnabled(false);
						if (main_menu_view != null) main_menu_view.setEnabled(false);
					}
					
					final TextView menuText = (TextView) mSlidingMenu.findViewById(R.id.toggle_mode_name);
					View menu_top = mSlidingMenu.findViewById(R.id.toggle_menu_top);
					ImageView menu_icon = (ImageView) mSlidingMenu.findViewById(R.id.toggle_menu_icon);
					// INACTIVE has no case here, so its header keeps whatever it showed before,
					// and the inactive markers are hidden only for the three active modes.
					switch (ConnectActivity.getRunningType(ConnectActivity.this)) {
						case ConnectActivity.RUNNING_TYPE_SKIN:
							findViewById(R.id.inactive_bg_circle).setVisibility(View.GONE);
							findViewById(R.id.inactive_mode_name).setVisibility(View.GONE);
							menuText.setText(R.string.SkinSolutionist);
							menu_top.setBackgroundColor(getResources().getColor(R.color.color_skin));
							menu_icon.setImageResource(R.drawable.home_skin_icon_selected);
						break;
						
						case ConnectActivity.RUNNING_TYPE_HAIR2:
							findViewById(R.id.inactive_bg_circle).setVisibility(View.GONE);
							findViewById(R.id.inactive_mode_name).setVisibility(View.GONE);
							menuText.setText(R.string.Hair2Solutionist);
							menu_top.setBackgroundColor(getResources().getColor(R.color.color_hair));
							menu_icon.setImageResource(R.drawable.home_hair_silver_3ea_selected);
							break;
							
						case ConnectActivity.RUNNING_TYPE_HAIR3:
							findViewById(R.id.inactive_bg_circle).setVisibility(View.GONE);
							findViewById(R.id.inactive_mode_name).setVisibility(View.GONE);
							menuText.setText(R.string.Hair3Solutionist);
							menu_top.setBackgroundColor(getResources().getColor(R.color.color_hair));
							menu_icon.setImageResource(R.drawable.home_hair_silver_selected);
							break;
					}
				}
			});
			
			mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
				@Override
				public void onClose() {
					Log.v("CLOSE", "onClose, mSlidingRunnable : " + mSlidingRunnable);
				}
			});
			
			// Pending navigation runs only after the close animation ends; it is cleared after
			// running so it fires once.
			mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					Log.v("CLOSE", "onCloseed, mSlidingRunnable : " + mSlidingRunnable);
					if (mSlidingRunnable != null) {
						mSlidingRunnable.run();
						mSlidingRunnable = null;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected boolean isSolutionist() {
		return true;
	}
	
	protected void hideActionMenu() {
	}
	
	/**
	 * On phones the main-menu ids live inside the SlidingMenu rather than the content layout, so
	 * lookups for them go there; if the menu has not been built yet they fall back to the normal
	 * lookup.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View findViewById(int id) {
		switch (id) {
			case R.id.main_menu_crm:
			case R.id.main_menu_diagnosis:
			case R.id.main_menu_view:
			case R.id.main_menu_home:
			case R.id.main_menu_settings:
				if (isPhone()) {
					if (mSlidingMenu != null)
						return mSlidingMenu.findViewById(id);
				}
			break;
		}
		return super.findViewById(id);
	}
	
	/**
	 * On phones this is the SlidingMenu, null until usePhoneMenu has run; on tablets it is the
	 * main_menus view in the layout.
	 */
	public View getMainMenuView() {

		if (isPhone())
			return mSlidingMenu;
		else
			return findViewById(R.id.main_menus);
	}
	
	/**
	 * Back closes an open phone menu first and only leaves the screen when no menu is showing.
	 */
	@Override
	public void onBackPressed() {
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle(true);
			return;
		}
		
		super.onBackPressed();
	}

	/**
	 * Only the action-menu icon reacts, toggling the phone menu if one exists.
	 */
	public void onMainClick(View view) {
		Log.v("MAIN", "onMainClick? mSlidingMenu : " + mSlidingMenu + ", R.id.ic_action_menu : " + R.id.ic_action_menu + ", view.getid : " + view.getId());
		
		if (view.getId() == R.id.ic_action_menu) {
			if (mSlidingMenu != null) mSlidingMenu.toggle(true);
		}
	}

	public void onMainMenuClick(View view) {
		onMainMenuClick(view,null);
	}

	/**
	 * Resolves the target screen from the clicked menu entry and starts it through
	 * runClickNextStep; extras, when given, are copied into the new screen's intent.
	 */
	public void onMainMenuClick(View view,final Intent extras) {
		destroyAllActivityWithoutMe();
		Class<?> runnerClass = null;
		switch (view.getId()) {
			case R.id.main_menu_crm:
				runnerClass = getMyClass(this, "CustomerListActivity");
				break;
			case R.id.main_menu_diagnosis:
				// Without extras the diagnosis entry first asks for a skin group; with extras it
				// goes straight on.
				if (extras == null)
				{
					AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.Asian), getString(R.string.European), getString(R.string.BlackSkin)}, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int which) {
							Class<?> runnerClass = getMyClass(ConnectActivity.this, "DiagnosisActivity");
						
							int skinType;
							// Maps the chosen row to the stored skin-type value: row 1 gives 1,
							// row 2 gives 2, and row 0 or anything else gives 0.
							switch (which) {
								case 1: skinType = 1; break;
								case 2: skinType = 2; break;
								default: skinType = 0; break;
							}
							SharedData.getInstance().setSkinTypeValue(skinType);
							
							runClickNextStep(extras, runnerClass);
						}
					}).create());
				} else
				{
					runClickNextStep(extras, getMyClass(this, "DiagnosisActivity"));
				}
				// Diagnosis returns here, so the preview check below applies only to the other
				// entries.
				return;
			case R.id.main_menu_view:
				runnerClass = getMyClass(this, "ViewActivity");
				break;
			case R.id.main_menu_home:
				if (isPhone()) {
					Log.v("AC", "call in connectActivity");
					runnerClass = PhoneHomeActivity.class;
				} else {
					runnerClass = TabletHomeActivity.class;
				}
				break;
			case R.id.main_menu_settings:
				runnerClass =  getMyClass(this, "SettingActivity");
			break;
			default:
				return;
		}
		// Any visible camera preview is stopped before leaving for the chosen screen.
		if (CameraData.getInstance().isPreviewVisible()) {
			CameraData.getInstance().stopPreview();
		}
		
		runClickNextStep(extras, runnerClass);
	}

	/**
	 * Starts runnerClass as the next screen, first closing an open phone menu and deferring the
	 * start until it has closed.
	 */
	private void runClickNextStep(final Intent extras, Class<?> runnerClass) {
		// The call is parked in mSlidingRunnable; when the closed listener runs it the menu is no
		// longer showing, so the second call takes the start branch.
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle(true);
			mSlidingRunnable = new Runnable() {
				@Override
				public void run() {
					Log.v("CLOSE", "run!");
					// The menu has closed, so the step runs as on a screen without it.
					runClickNextStep(extras, runnerClass);
				}
			};
		} else if (runnerClass != null) {
			// A different screen is started, with a fade, and this one finishes; choosing the
			// current screen does nothing unless it is a diagnosis screen.
			if (runnerClass != getClass()) {
				if (extras != null)
				{
					startActivity(new Intent(this, runnerClass).putExtras(extras));
				} else
				{
					startActivity(new Intent(this, runnerClass));
				}
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			} else if (runnerClass == DiagnosisActivity.class
					|| runnerClass == PhoneDiagnosisActivity.class
					|| runnerClass == DiagnosisHighVersionActivity.class
					|| runnerClass == DiagnosisLowVersionActivity.class) {
				// Choosing the diagnosis screen while already on it rebuilds the activity instead
				// of starting a second copy.
				recreate();
			}

		}
	}
	
	/**
	 * Maps the four remote buttons to key-up events for the root listener; with no root listener
	 * registered the click is ignored.
	 */
	public void onRemoteClick(int id) {
		ACameraListener listener = CameraData.getInstance().getCameraRootListener();
		if (listener == null) return;

		switch (id) {
			case R.id.remote_btn_down:
				listener.onKey(KEY_ID.KEY_ID_MENU_DOWN, KEY_STATE.KEY_STATE_UP);
				break;
			case R.id.remote_btn_mode:
				listener.onKey(KEY_ID.KEY_ID_MENU_MODE, KEY_STATE.KEY_STATE_UP);
				break;
			case R.id.remote_btn_up:
				listener.onKey(KEY_ID.KEY_ID_MENU_UP, KEY_STATE.KEY_STATE_UP);
				break;
			case R.id.remote_btn_camera:
				listener.onKey(KEY_ID.KEY_ID_MENU_CAMERA, KEY_STATE.KEY_STATE_UP);
				break;
		}
	}
	
	public void onRemoteClick(View v) {
		onRemoteClick(v.getId());
	}

	/**
	 * Makes this activity's fallback listener the one the root listener forwards to.
	 */
	public void setListener() {
		CameraData.getInstance().setCameraListener(mCameraListener);
	}

	/**
	 * Fallback that only keeps the Wi-Fi icon in step with connection changes; it returns false
	 * for every event, leaving each one unconsumed.
	 */
	private CameraListener mCameraListener  = new CameraListener() {
		@Override
		public boolean onPreviewReady() {
			return false;
		}

		@Override
		public boolean onPreviewFailed() {
			return false;
		}

		@Override
		public boolean onPreview(byte[] data) {
			return false;
		}

		@Override
		public boolean onMessageReceived(String message) {
			return false;
		}
		
		@Override
		public boolean onConnection(CONNECTION_STATE connectState) { 
			setWifiIcon(connectState);
			
			return false;
		}
		
		@Override
		public boolean onShot(byte[] jpgBuffer) {
			return false;
		}
	};

	/**
	 * Action names for the app's local broadcasts; the connection and disconnect actions are sent
	 * by the root listener in connectCamera and received by mConnectReceiver.
	 */
	public static final String ACTION_CONNECT_STATE_CHANGED = "ACTION_CONNECT_STATE_CHANGED";
	public static final String ACTION_DISCONNECT_DEVICE = "ACTION_DISCONNECT_DEVICE";
	public static final String REMOTE_CONTROLLER_ON = "REMOTE_CONTROLLER_ON";
	public static final String REMOTE_CONTROLLER_OFF = "REMOTE_CONTROLLER_OFF";

	public static final String ACTION_SHOW_COVER_IMAGE = "ACTION_SHOW_COVER_IMAGE";
	public static final String ACTION_HIDE_COVER_IMAGE = "ACTION_HIDE_COVER_IMAGE";
	public static final String ACTION_BATTERY_CHECK = "ACTION_BATTERY_CHECK";
	public static final String ACTION_KEY_ACTION = "ACTION_KEY_ACTION";

	public static final String KEY_COMPARE_FILES = "COMPARE_FILES";
	public static final String KEY_COMPARE_NAMES = "COMPARE_NAMES";
	public static final String KEY_MODE_NAME = "MODE_NAME";
	public static final String KEY_ORG_FILE = "ORG_FILE";

	/**
	 * Shows a one-time notice for a newly attached device listing the modes its model supports,
	 * then restarts at MainActivity once the dialog is dismissed.
	 */
	private void doDeviceChange() {
		DeviceInfo checkUpdateTargetDevice = LitePreference.getNotNoticationedDevice(this);
		Log.v("DEV", "doDeviceChange, device : " + checkUpdateTargetDevice);
		if (checkUpdateTargetDevice != null) {
			// The pending record is cleared before the dialog opens, so later resumes or attach
			// broadcasts do not show it again.
			LitePreference.setNotNoticationedDevice(this, null);
			
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.DeviceConnectMessage) + " ");
			DeviceInfo.ModelType modelType = checkUpdateTargetDevice.getModelType();
			Log.v("DEV", "modelType : " + modelType);
			// FULL lists all three modes, HAIR both hair modes, and SKIN, HAIR2 and HAIR3 one
			// each; any other model type ends the message after the lead text.
			if (modelType.equals(DeviceInfo.ModelType.FULL)) {
				sb.append(getString(R.string.Skin) + "," + getString(R.string.Hair202) + "," + getString(R.string.Hair203));
			} else if (modelType.equals(DeviceInfo.ModelType.SKIN)) {
				sb.append(getString(R.string.Skin));
			} else if (modelType.equals(DeviceInfo.ModelType.HAIR)) {
				sb.append(getString(R.string.Hair202) + "," + getString(R.string.Hair203));
			} else if (modelType.equals(DeviceInfo.ModelType.HAIR2)) {
				sb.append(getString(R.string.Hair202));
			} else if (modelType.equals(DeviceInfo.ModelType.HAIR3)) {
				sb.append(getString(R.string.Hair203));
			}
			
			Utils.showMessageDialog(ConnectActivity.this, sb.toString(), getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}, new DialogInterface.OnDismissListener() {
				// Leaving is tied to dismissal rather than to the OK button, so closing the dialog
				// any way restarts at MainActivity in a new task and finishes this screen.
				@Override
				public void onDismiss(DialogInterface dialog) {
					Intent intent=new Intent(ConnectActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * Each resume refreshes the Wi-Fi and battery icons from current state, shows any pending
	 * device notice, marks the screen active for key dispatch and checks whether legacy data needs
	 * migrating.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// The connection state is read only when a camera instance exists; otherwise the icon
		// keeps its layout default.
		if (CameraData.getInstance().getCameraInstance() != null) setWifiIcon(LiteCamera.getConnectionState());
		
		// This receiver is registered on every resume and unregistered on every pause, so it only
		// acts while the screen is in front.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BATTERY_CHECK);
		filter.addAction(ACTION_KEY_ACTION);
		filter.addAction("ACTION_NEW_DEVICE_ATTACHED");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, filter);
		}
		decodeBatteries();

		doDeviceChange();

		// Key events from the device are dispatched again once this is false; the flag is static,
		// so it reflects whichever screen paused or resumed last.
		mIsPaused = false;
		
		runDataMigration();
	}

	/**
	 * Static so a newly opened screen shows the last level reported by the device; -1 means
	 * unknown.
	 */
	private static int mBatteryLevel = -1, mBatteryCharge;

	/**
	 * Picks the Wi-Fi view from the phone menu or the tablet layout and also updates the remote
	 * controller's copy; only CONNECTION_STATE_WIFI shows the on icon.
	 */
	protected void setWifiIcon(CONNECTION_STATE state) {
		ImageView main = null;
		if (isPhone())
		{
			if (mSlidingMenu != null)
				main = (ImageView) mSlidingMenu.findViewById(R.id.main_menu_wifi);
		} else {
			main = (ImageView) findViewById(R.id.main_menu_wifi);
		}
		
		Log.v("READY", "setWifiIcon, state : " + state);
		
		int res = R.drawable.ic_wifi_off;
		switch (state) {
			case CONNECTION_STATE_WIFI:
				res = R.drawable.ic_wifi_on_skin;
			break;
		}
		
		if (main != null) main.setImageResource(res);
		ImageView remote = (ImageView) findViewById(R.id.remote_ic_wifi);
		if (remote != null) remote.setImageResource(res);
	}

	/**
	 * Detaches both the root listener and the camera's own listener before clearing, so no
	 * callbacks reach a screen after the camera is dropped; the shared instance is then removed,
	 * so connectCamera will build a new one.
	 */
	protected void disconnectCamera() {
		final LiteCamera camera;

		CameraData.getInstance().setCameraListenerRoot(null);

		camera = CameraData.getInstance().getCameraInstance();
		if (camera != null) {
			camera.setCameraListener(null);
			camera.clear();
			CameraData.getInstance().setCameraInstance(null);
		}
	}

	/**
	 * Active only between onResume and onPause: refreshes the battery icons, closes the phone menu
	 * on a device key press, or shows the new-device notice.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_BATTERY_CHECK.equals(intent.getAction())) {
				decodeBatteries();
			} else if (ACTION_KEY_ACTION.equals(intent.getAction())) {
				backUsedFromSlidingMenu();
			} else if ("ACTION_NEW_DEVICE_ATTACHED".equals(intent.getAction())) {
		    	doDeviceChange();
		    }
		}
	};

	/**
	 * Receivers must be unregistered in the callback that pairs with their registration, here
	 * matching onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mIsPaused = true;
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Checked by the root listener to drop key events while no screen is in front.
	 */
	private static boolean mIsPaused = false;

	private boolean isPaused() {
		return mIsPaused;
	}

	/**
	 * Builds the shared LiteCamera and its root listener only once; when CameraData already holds
	 * an instance, nothing changes.
	 */
	protected void connectCamera() {
		LiteCamera camera = null;
		camera = CameraData.getInstance().getCameraInstance();

		if (camera == null) {
			camera = new LiteCamera(this);
			CameraData.getInstance().setCameraInstance(camera);

			// Each callback is forwarded to CameraData's current listener, so screens swap
			// listeners without touching the camera; a missing listener means the event is
			// reported as not handled.
			ACameraListener rootListener = new ACameraListener() {
				@Override
				public boolean onPreviewReady() {
					Log.i("WE", "MSG, ACameraListener, onPreviewReady");

					ACameraListener listener = CameraData.getInstance().getCameraListener();
					return listener == null ? false : listener.onPreviewReady();
				}

				@Override
				public boolean onPreviewFailed() {
					Log.i("READY", "MSG, ACameraListener, onPreviewFailed");

					ACameraListener listener = CameraData.getInstance().getCameraListener();
					return listener == null ? false : listener.onPreviewFailed();
				}

				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state) {
					Log.i("READY", "MSG, ACameraListener, onKey, keyId : " + keyId + ", state : " + state);

					try {
						ArrayList<ACameraListener> keyListeners = CameraData.getInstance().getKeyListeners();
						// A key-down only broadcasts ACTION_KEY_ACTION, which closes an open phone
						// menu on the screen in front; the real dispatch happens on key-up.
						if (state == KEY_STATE.KEY_STATE_DOWN) {
							sendBroadcast(new Intent(ACTION_KEY_ACTION));
							return true;
						}

						if (keyListeners == null) return false;

						// Key-ups arriving while no screen is in front are dropped unhandled.
						if (isPaused()) return false;

						// Key listeners are asked in list order and the first that returns true
						// takes the key; if none does, a click sound plays and the key still
						// counts as handled.
						for (ACameraListener listener : keyListeners) {
							if (listener.onKey(keyId, state)) return true;
						}
						SoundManager.playClick();
						return true;
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
					}
					return false;
				}

				@Override
				public boolean onConnection(CONNECTION_STATE connectionState) {
					Log.i("READY", "MSG, ACameraListener, onConnection, connectionState : " + connectionState);
					
					Log.v("READY", "send state.. : " + connectionState);
					sendBroadcast(new Intent(ACTION_CONNECT_STATE_CHANGED).putExtra("CONNECTION_STATE", connectionState));

					// Any state other than Wi-Fi resets both battery values to unknown and asks
					// the screen to redraw the battery icons.
					switch (connectionState) {
						case CONNECTION_STATE_WIFI:
						break;

						default:
							mBatteryLevel = mBatteryCharge = -1;
							sendBroadcast(new Intent(ACTION_BATTERY_CHECK));
						break;
					}

					ACameraListener listener = CameraData.getInstance().getCameraListener();
					return listener == null ? false : listener.onConnection(connectionState);
				}

				@Override
				public boolean onDisconnection() {
					Log.i("READY", "MSG, ACameraListener, onDisconnection");

					// A disconnect is only broadcast; connection receivers decide what the user
					// sees.
					sendBroadcast(new Intent(ACTION_DISCONNECT_DEVICE));
					return false;
				}

				@Override
				public boolean onPreview(final byte[] bytes) {
					ACameraListener listener = CameraData.getInstance().getCameraListener();
					return listener == null ? false : listener.onPreview(bytes);
				}

				@Override
				public boolean onShot(byte[] jpgBuffer) {
					ACameraListener listener = CameraData.getInstance().getCameraListener();
					if (listener == null) return false;

					// The shutter sound plays only when some screen is listening for the shot.
					SoundManager.playShutter();
					return listener.onShot(jpgBuffer);
				}

				@Override
				public boolean onMoisture(int moistureValue) {
					Log.i("READY", "MSG, ACameraListener, onMoisture : " + moistureValue);

					ACameraListener listener = CameraData.getInstance().getCameraListener();
					return listener == null ? false : listener.onMoisture(moistureValue);
				}

				@Override
				public boolean onIdle(int minuteLeft) {
					Log.i("READY", "MSG, ACameraListener, onIdle value : " + minuteLeft);

					ACameraListener listener = CameraData.getInstance().getCameraListener();
					if (listener == null) return false;

					SoundManager.playButtonPing();
					return listener.onIdle(minuteLeft);
				}

				@Override
				public boolean onMessageReceived(String message) {
					Log.i("READY", "MSG, ACameraListener, onMessageReceived message : " + message);

					Log.v("BT", "message : " + message);
					// Battery reports look like "BT:3,CH:4": the level is the number between "BT:"
					// and ",CH", and the charge state is everything after "CH:", giving level 3
					// and charge 4. The message is still passed to the current listener
					// afterwards.
					if (message.contains("BT")) {
						mBatteryLevel = Integer.parseInt(message.substring(message.indexOf("BT:") + 3, message.indexOf(",CH")));
						mBatteryCharge = Integer.parseInt(message.substring(message.indexOf("CH:") + 3));
						
						Log.v("BT", "bt : " + mBatteryLevel + ", ch : " + mBatteryCharge);
						sendBroadcast(new Intent(ACTION_BATTERY_CHECK));
					}

					ACameraListener listener = CameraData.getInstance().getCameraListener();
					return listener == null ? false : listener.onMessageReceived(message);
				}
			};

			// Kept in CameraData as well so onRemoteClick and disconnectCamera can reach the same
			// listener.
			CameraData.getInstance().setCameraListenerRoot(rootListener);
			camera.setCameraListener(rootListener);
		}
	}

	/**
	 * Draws mBatteryLevel and mBatteryCharge into each battery view; charge 4 adds the charging
	 * background, and levels 0 and 1 show the red empty icon with a fade animation.
	 */
	protected void decodeBatteries() {
		Log.v("BT", "decodeBatteries");
		ImageView[] batterys = getBatteryIndicator();
		Log.v("BT", "batterys : " + batterys);
		if (batterys != null) {
			int resId = -1;
	
			Animation anim = null;
			for (ImageView battery : batterys) {
				Log.v("BT", "battery : " + battery);
				anim = null;
	
				if (mBatteryCharge == 4)
					battery.setBackgroundResource(R.drawable.ic_battery_charge);
				else
					battery.setBackgroundDrawable(null);
	
				// Level 5 maps to the four-bar icon down to level 2 for one bar; unknown (-1)
				// shows ic_battery_four, and any value not listed leaves resId at -1 so the image
				// is not changed.
				switch (mBatteryLevel) {
					case -1:
						resId = R.drawable.ic_battery_four;
					break;
	
					case 5:
						resId = R.drawable.ic_battery_4_skin;
					break;
	
					case 4:
						resId = R.drawable.ic_battery_3_skin;
					break;
	
					case 3:
						resId = R.drawable.ic_battery_2_skin;
					break;
	
					case 2:
						resId = R.drawable.ic_battery_1_skin;
					break;
	
					case 0:
					case 1:
						resId = R.drawable.ic_battery_empty_red;
	
						anim = AnimationUtils.loadAnimation(this, R.anim.fadeinout);
					break;
				}
	
				// resId is declared outside the loop, so the guard only skips the image when no
				// case matched.
				if (resId > 0) battery.setImageResource(resId);
	
				// Any earlier animation is cleared whenever the level no longer calls for one.
				if (anim != null) {
					battery.setAnimation(anim);
					anim.startNow();
				} else
					battery.setAnimation(null);
			}
		}
	}

	/**
	 * Returns a one-element array from the phone menu or from the tablet's main menu view, or null
	 * when that container does not exist yet.
	 */
	protected ImageView[] getBatteryIndicator() {
		if (isPhone())
		{
			if (mSlidingMenu != null)
				return new ImageView[] { (ImageView) mSlidingMenu.findViewById(R.id.menu_battery) };
		} else {
			Log.v("BT", "getMainMenuView() : " + getMainMenuView());
			if (getMainMenuView() == null) return null;
			return new ImageView[] { (ImageView) getMainMenuView().findViewById(R.id.menu_battery) };
		}
		
		return null;
	}

	/**
	 * Limits for getBitmapFromUri: halving stops once one more halving would take either side
	 * below its limit.
	 */
	private final int MAX_WIDTH = 800, MAX_HEIGHT = 600;

	/**
	 * Decodes an image from a content or file URI string, subsampled by a power of two so it stays
	 * near 800x600 or larger; any failure returns null.
	 */
	public Bitmap getBitmapFromUri(String uri) {
		Uri fileUri = Uri.parse(uri);
		try {
			int scale = 1;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try (InputStream is = getContentResolver().openInputStream(fileUri)) {
				Utils.decodeStream(is, null, o);
			}
			int width = o.outWidth, height = o.outHeight;
			// A 4000x3000 image halves to 2000x1500 (scale 2) and 1000x750 (scale 4); 500 is below
			// 800, so the loop stops and the image decodes at about 1000x750.
			while (!(width / 2 < MAX_WIDTH || height / 2 < MAX_HEIGHT)) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
			// The stream is opened a second time because the bounds-only pass above has already
			// read the first.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = scale;
			try (InputStream is = getContentResolver().openInputStream(fileUri)) {
				return Utils.decodeStream(is, null, opt);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same two-pass subsampled decode as the string overload, taking a parsed Uri.
	 */
	public Bitmap getBitmapFromUri(Uri uri) {
		try {
			int scale = 1;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try (InputStream is = getContentResolver().openInputStream(uri)) {
				Utils.decodeStream(is, null, o);
			}
			int width = o.outWidth, height = o.outHeight;
			while (!(width / 2 < MAX_WIDTH || height / 2 < MAX_HEIGHT)) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = scale;
			try (InputStream is = getContentResolver().openInputStream(uri)) {
				return Utils.decodeStream(is, null, opt);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final String PRODUCT_ROOT_FOLDER = "Product";
	
	/**
	 * Root folder under the app's data directory that holds each device's unpacked product bundle.
	 */
	public static String SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH()
	{
		return Define.ROOT_DIR() + PRODUCT_ROOT_FOLDER;
	}
	
	/**
	 * Returns the product folder for the current device, creating it if missing; with no current
	 * device it returns a fixed all-zero serial folder without creating it.
	 */
	protected String getProductRootPath() {
		String productRootPath = SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH();

		String serialNumber = getCurrentSerialNumber();
		
		// getCurrentSerialNumber is null when no current device is saved, which takes this branch.
		if (TextUtils.isEmpty(serialNumber)) {
			return productRootPath.concat("/000000000000000");
		} else {
			productRootPath = productRootPath.concat("/" + serialNumber);
	
			final File productRootPathFolder = new File(productRootPath);
			if (!productRootPathFolder.exists()) {
				try {
					productRootPathFolder.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
	
				}
			}
		}
		Log.d(TAG, "getProductRootPath, " + productRootPath);
		return productRootPath;
	}
	
	/**
	 * Builds the same path for the given serial without touching the file system.
	 */
	protected String getProductRootPath(String serialNumber) {
		String productRootPath = SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH();
		
		if (TextUtils.isEmpty(serialNumber)) {
			productRootPath = productRootPath.concat("/000000000000000");
		} else {
			productRootPath = productRootPath.concat("/" + serialNumber);
		}
		
		return productRootPath;
	}

	/**
	 * Returns 0 when the package cannot be found.
	 */
	public int getApplicationVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("ApplicationUtils", "Unable to get application version: " + e.getMessage());
		}
		return versionCode;
	}

	/**
	 * Returns "V" followed by the installed versionName, or just "V" if the package cannot be
	 * found.
	 */
	public String getApplicationVersionString() {
		String versionString = "V";
		try {
			versionString = versionString + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("ApplicationUtils", "Unable to get application version: " + e.getMessage());
		}
		return versionString;
	}

	/**
	 * Runs isNeededUpdate in the background behind a waiting dialog and posts
	 * MSG_CHECK_VERSION_COMPLETE with its Boolean, which may be null.
	 */
	protected void checkVersion() {
		new AsyncTask<String, Object, Boolean>() {
			private ProgressDialog mProgress = null;
			
			@Override
			protected void onPreExecute() {
				try {
					mProgress = ProgressDialog.show(ConnectActivity.this, null, getString(R.string.Waiting));
				} catch (Exception e) {
					Log.e("DIALOG", e.toString(), e);
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
				}
				
				// The result reaches the screen only through mHandler, which setHandler can
				// replace.
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = MSG_CHECK_VERSION_COMPLETE;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
			
			@Override
			protected Boolean doInBackground(String... params) {
				return isNeededUpdate();
			}
		}.execute((String[]) null);
	}
	
	/**
	 * Downloads and unpacks the product bundle for each device at the given positions in the saved
	 * device list, then posts MSG_DOWNLOAD_COMPLETE with true, false or null.
	 */
	public void doProductDownload(final Integer[] index) {
		new AsyncTask<Integer, String, Boolean>() {
			private HttpURLConnection con = null;

			@Override
			protected void onPreExecute() {
				Utils.showProgressDialog(ConnectActivity.this, getString(R.string.ProductDownloading));
			}
			
			@Override
			protected Boolean doInBackground(Integer... indexes) {
				// A null index array yields false; the early returns below for a missing download
				// URL yield null.
				if (indexes == null) return false;
				
				InputStream is = null;
				FileOutputStream os = null;

				try {
					// Certification runs first so that mProductVersion and each device's download
					// URL are fresh; the device list is read only after it has saved them.
					doCertificationInner(indexes);

					ArrayList<DeviceInfo> devices = getDeviceList();
					for (int i = 0; i < indexes.length; i++) {
						DeviceInfo info = devices.get(indexes[i]);
						Log.v("KOK", "info.getDownloadURL() : " + info.getDownloadURL());
						// A device without a download URL, empty or the text "null", stops the
						// whole run with null, including devices after it.
						if (TextUtils.isEmpty(info.getDownloadURL())) return null;
						if ("null".equals(info.getDownloadURL())) return null;
						
						URL url = new URL(SERIAL_SERVER_ADDRESS + "/" + info.getDownloadURL());
						// Every device downloads to the same zip under the product root; any old
						// file there is deleted first.
						String path = SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH() + "/" + SERIAL_RECOMMENDED_PRODUCT_FILE_NAME;
						if (new File(path).exists()) new File(path).delete();

						Log.i(TAG, "Download : " + url.getPath() + " -> " + path);
						con = (HttpURLConnection) url.openConnection();
						con.setReadTimeout(25000);
						con.setConnectTimeout(25000);
						con.setDoInput(true);
						con.connect();

						is = new BufferedInputStream(url.openStream());
						os = new FileOutputStream(path);

						int length = 0;
						byte[] bytes = new byte[8192];
						// Copies in 8 KB chunks; when the task is cancelled the partial zip is
						// deleted and the run returns false.
						while ((length = is.read(bytes)) != -1) {
							if (isCancelled())
							{
								os.close(); os = null;
								is.close(); is = null;
								
								new File(path).delete();
							
								return false;
							}
							os.write(bytes, 0, length);
						}
						Log.i(TAG, "Download Complete");
						os.flush();
						os.close();
						os = null;
						is.close();
						is = null;
						
						// The device's folder is wiped and recreated before unzipping, so files
						// from an earlier bundle do not remain.
						String productRootPath = getProductRootPath(info.getOrgSerialNumber());
						if (new File(productRootPath).exists()) {
							Log.i(TAG, "Delete Unzip Folder..");
							ZipUtils.deleteFolder(productRootPath);
						}
						new File(productRootPath).mkdirs();

						try {
							ZipUtils.unzip(path, productRootPath);

							File root = new File(productRootPath);
							Log.v("FFCC", "root : " + root);
							File[] files = root.listFiles();
							// Renames each top-level entry through Utils.getProductRename using
							// its lower-cased name, keeping the extension: "ABC.PNG" becomes the
							// rename of "abc" plus ".png"; names without a dot are renamed whole.
							for (File f : files) {
								Log.v("FFCC", "f : " + f);
								String name = f.getName();
								String cut = name.toLowerCase();
								Log.v("FFCC", "name : " + name + ", cut : " + cut);
								if (cut.contains(".")) {
									String ext = name.substring(cut.indexOf('.')).toLowerCase();
									String rename = Utils.getProductRename(cut.substring(0, cut.indexOf('.')));
									Log.v("FFCC", "changes : " + rename);
									f.renameTo(new File(productRootPath + "/" + rename + ext));
								} else {
									String rename = Utils.getProductRename(cut);
									Log.v("FFCC", "changes : " + rename);
									f.renameTo(new File(productRootPath + "/" + rename));
								}
							}
							
							// The version saved is the one certification fetched for this same
							// position, and the list is stored after each device so earlier
							// successes survive a later failure.
							info.setVersion(mProductVersion[i]);
							devices.set(indexes[i], info);
							LitePreference.setDeviceInfoList(ConnectActivity.this, devices);
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					}
					
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					// Closes whatever the loop left open, on success or failure, and disconnects
					// the connection.
					try {
						if (os != null) os.close();
						if (is != null) is.close();

						if (con != null) con.disconnect();
						con = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// The progress dialog is dismissed on completion; when the task is cancelled this
			// method is not called.
			@Override
			protected void onPostExecute(Boolean product) {
				Utils.dismissProgressDialog();
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = MSG_DOWNLOAD_COMPLETE;
					msg.obj = product;
					mHandler.sendMessage(msg);
				}
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		}.execute(index);
	}
	
	/**
	 * Asks the serial server about each selected device, records its certification state, whether
	 * an update is needed and, if so, its download URL, then saves the list; returns the indexes,
	 * or null on any failure.
	 */
	private Integer[] doCertificationInner(Integer[] index) {
		try {
			// Waits one second before the first request.
			Thread.sleep(1000);
			ArrayList<DeviceInfo> devices = getDeviceList();
			mProductVersion = new int[index.length];
			for (int i = 0; i < index.length; i++) {
				DeviceInfo info = devices.get(index[i]);
				
				String certificationPath = SERIAL_CERTIFICATION_ADDRESS + "/" + info.getOrgSerialNumber();
				Log.i(TAG, "certificationPath[" + i + "]: " + certificationPath);

				String certificationResult = NetworkUtil.GET(certificationPath);
				// An empty server reply aborts with null before anything is saved.
				if (TextUtils.isEmpty(certificationResult)) return null;
				
				mProductVersion[i] = parseCheckSerialResult(certificationResult);
				// Server version -2 marks a failed check; a version at or below the stored one,
				// including -1 for no version, needs no update; only a higher version triggers the
				// download-URL lookup, e.g. stored 5 and server 7.
				if (mProductVersion[i] == -2) {
					info.setCertificationState(0);
					info.setNeedUpdate(false);
				} else if (mProductVersion[i] <= info.getVersion()) {
					info.setCertificationState(1);
					info.setNeedUpdate(false);
				} else {
					info.setCertificationState(1);
					info.setNeedUpdate(true);

					String productDownloadURLPath = SERIAL_RECOMMENDED_PRODUCT_DOWNLOAD_URL_ADDRESS + "/" + info.getOrgSerialNumber();
					Log.i(TAG, "productDownloadURLPath : " + productDownloadURLPath);
					String productDonwloadURLResult = NetworkUtil.GET(productDownloadURLPath);
					info.setDownloadURL(parseGetDownloadURLResult(productDonwloadURLResult));
				}
				
				devices.set(index[i], info);
			}

			// The updated list is saved, then the current-device record is replaced with the
			// updated entry of the same serial so both stay in step.
			LitePreference.setDeviceInfoList(this, devices);
			
			DeviceInfo currentInfo = LitePreference.getCurrentDevice(getActivity());
			if (currentInfo != null) {
				for (int i = 0; i < devices.size(); i++) {
					DeviceInfo info = devices.get(i);
					
					if (currentInfo.getOrgSerialNumber().equals(info.getOrgSerialNumber())) {
						LitePreference.setCurrentDevice(getActivity(), info);
					}
				}
			}

			return index;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Filled by doCertificationInner, one entry per index, and read by doProductDownload at the
	 * same positions.
	 */
	private int[] mProductVersion = null;	//-2:FAIL, -1:NO VERSION, otherwise the product version
	/**
	 * Runs doCertificationInner in the background behind a waiting dialog and posts
	 * MSG_CERTIFICATION_COMPLETE with the indexes, or null on failure; a null index array does
	 * nothing.
	 */
	public void doCertification(final Integer[] index) {
		if (index == null) return;
		
		new AsyncTask<Integer, Object, Integer[]>() {
			@Override
			protected void onPreExecute() {
				Utils.showProgressDialog(ConnectActivity.this, getString(R.string.Waiting));
			}
			
			@Override
			protected void onPostExecute(Integer[] certification) {
				Utils.dismissProgressDialog();
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = MSG_CERTIFICATION_COMPLETE;
					msg.obj = certification;
					mHandler.sendMessage(msg);
				}
			}
			
			@Override
			protected Integer[] doInBackground(Integer... arg0) {
				return doCertificationInner(index);
			}
		}.execute(index);
	}
	
	/**
	 * Reads Result.isSuccess and Result.version from the server reply: isSuccess "0" gives -2, an
	 * empty or "null" version gives -1, otherwise the version number; malformed JSON also gives
	 * -1.
	 */
	private int parseCheckSerialResult(String data) {
		Log.i(TAG, "parseCheckSerialResult : " + data);
		int retCode = -1;
		
		JSONObject jsonObject = null;
		JSONObject result = null;
		
		try {
			jsonObject = new JSONObject(data);
			result = jsonObject.getJSONObject("Result");
			if (result != null) {
				if (Integer.parseInt(result.getString("isSuccess")) == 0) {
					Log.i(TAG, "UPDATE CHECK FAIELD : " + result.getString("errorMessage"));
					return -2;
				} else {
					String version = result.getString("version");
					// A missing version is -1, which doCertificationInner treats as no update.
					if (TextUtils.isEmpty(version) || "null".equals(version)) return retCode;

					retCode = Integer.valueOf(version);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retCode;
	}
	
	/**
	 * Original serial of the saved current device, or null when none is saved.
	 */
	public String getCurrentSerialNumber() {
		DeviceInfo info = LitePreference.getCurrentDevice(this);
		if (info == null) return null;

		return info.getOrgSerialNumber();
	}
	
	/**
	 * Returns Result.downloadUrl from the reply, or null when isSuccess is "0" or the reply cannot
	 * be parsed.
	 */
	private String parseGetDownloadURLResult(String data) {
		Log.i(TAG, "parseGetDownloadURLResult : " + data);

		JSONObject jsonObject;
		
		JSONObject result = null;
		try {
			jsonObject = new JSONObject(data);
			result = jsonObject.getJSONObject("Result");
			if (result != null) {
				if (Integer.parseInt(result.getString("isSuccess")) == 0) {
					Log.i(TAG, "UPDATE CHECK FAIELD : " + result.getString("errorMessage"));
					return null;
				}
				return result.getString("downloadUrl");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public ArrayList<DeviceInfo> getDeviceList() {
		return LitePreference.getDeviceInfoList(this);
	}
	
	/**
	 * Returns the first saved device whose original serial equals the argument, or null when none
	 * matches or the argument is null.
	 */
	public DeviceInfo getDeviceItem(String orgSerialNumber) {
		if (orgSerialNumber == null) return null;
		
		ArrayList<DeviceInfo> list = getDeviceList();
		for (DeviceInfo info : list) {
			if (info.getOrgSerialNumber().equals(orgSerialNumber))
				return info;
		}
		
		return null;
	}
	
	private final String SERIAL_SERVER_ADDRESS = "http://serial-server.example";
    /**
     * Certification and download-URL lookups append a device's original serial number to these
     * paths.
     */
    protected final String SERIAL_CERTIFICATION_ADDRESS = SERIAL_SERVER_ADDRESS + "/api/serial";
    protected final String SERIAL_RECOMMENDED_PRODUCT_DOWNLOAD_URL_ADDRESS = SERIAL_SERVER_ADDRESS + "/api/downurl";
    public final String SERIAL_RECOMMENDED_PRODUCT_FILE_NAME = "product.zip";

	/**
	 * Codes the background tasks put in msg.what when posting results to mHandler.
	 */
	final int MSG_CHECK_VERSION_COMPLETE = 1000;
	final int MSG_CERTIFICATION_COMPLETE = 1001;
    final int MSG_DOWNLOAD_COMPLETE = 1003;
 	final int MSG_DEVICE_STATUS_CHANGED = 2000; 
	
	/**
	 * Default handler; for the two completion codes it only reads msg.obj into a local and does
	 * nothing further with it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object result = null;

			switch (msg.what) {
				case MSG_CHECK_VERSION_COMPLETE:
					result = msg.obj;
				break;
				
				case MSG_CERTIFICATION_COMPLETE:
					result = msg.obj;
				break;
			}
		}
	};
    
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Lets a screen take over the completion and status messages; a null handler makes the tasks
	 * and receivers skip posting.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	/**
	 * Checks the GPS provider on API 26 and later, treating any failure as disabled; older
	 * releases always report true.
	 */
	protected boolean isGpsEnabled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        LocationManager lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE) ;
	        boolean gps_enabled=false;
	        try {
	            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        } catch(Exception ex) {}
	        
	        return gps_enabled;
		} else
			return true;
	}
	
	private static final int REQUEST_CODE_PERMISSION = 0;

	/**
	 * Requests, in one call, every permission still denied that applies to this API level, and
	 * returns true when a request was made.
	 */
	private boolean checkFunctionPermission() {
		List<String> listPermissionsNeeded = new ArrayList<>();
		
		// External-storage read and write are requested only below API 29, media location only
		// from 29; camera and both location permissions are requested on every level.
		if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			if (Build.VERSION.SDK_INT < 29) {
				Log.d("TEST", "listPermissionsNeeded.add : READ_EXTERNAL_STORAGE");
				listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
		}
		if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_DENIED) {
			if (Build.VERSION.SDK_INT >= 29) {
				Log.d("TEST", "listPermissionsNeeded.add : ACCESS_MEDIA_LOCATION");
				listPermissionsNeeded.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
			}
		}
		
		if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			if (Build.VERSION.SDK_INT < 29) {
				Log.d("TEST", "listPermissionsNeeded.add : WRITE_EXTERNAL_STORAGE");
				listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
		if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
			Log.d("TEST", "listPermissionsNeeded.add : CAMERA");
			listPermissionsNeeded.add(Manifest.permission.CAMERA);
		}
		
		if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
			Log.d("TEST", "listPermissionsNeeded.add : ACCESS_FINE_LOCATION");
			listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		
		if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
			Log.d("TEST", "listPermissionsNeeded.add : ACCESS_COARSE_LOCATION");
			listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		// Nothing is requested when all permissions are already granted, and false is returned.
		if (!listPermissionsNeeded.isEmpty()) {
			requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_PERMISSION);
			return true;
		}
		
		return false;
	}
	
	/**
	 * When a request was issued the data folders are created at once anyway; otherwise they are
	 * created only if the Product folder is missing.
	 */
	private void checkPermission() {
		if (checkFunctionPermission()) {
			createDataFolder();
			mkdirs(new File(Define.ROOT_DIR()), true);
			mkdirs(new File(Define.TEMP_DIR()), true);
		} else if (!new File(Define.ROOT_DIR() + PRODUCT_ROOT_FOLDER).exists()) {
			createDataFolder();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_PERMISSION) {
			Log.i(TAG, "REQUEST_CODE_PERMISSION");

			int size = grantResults.length;
			for (int i = 0; i < size; i++) {
				Log.i(TAG, "permissions[i]:" + permissions[i]);
				Log.i(TAG, "grantResults[i]:" + grantResults[i]);
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					if (Build.VERSION.SDK_INT >= 23) { 
						// The storage rationale values are only logged and do not affect the flow.
						android.util.Log.e(TAG, "shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)" + shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE));
						android.util.Log.e(TAG, "shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)" + shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));
						
						if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
							showPermissionInfoDlg();
							return;
						} else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							showPermissionInfoDlg();
							return;
						} else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
							showPermissionInfoDlg();
							return;
						}
					}
					Log.i(TAG, "REQUEST_CODE_PERMISSION return");
					return;
				}
			}
			// Every permission was granted, so the folder setup is rechecked.
			checkPermission();
		}
	}

	/**
	 * Non-cancellable dialog: Yes opens this app's system settings page and No does not, but both
	 * finish the activity.
	 */
	private void showPermissionInfoDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.NeedWritePermissionInfo)
				.setCancelable(false)
				.setPositiveButton(R.string.Yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent appDetailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
										.setData(Uri.parse("package:" + getPackageName()));
								startActivity(appDetailIntent);
								finish();
							}
						})
				.setNegativeButton(R.string.No,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Creates the thumbnail and example-image folders and copies every bundled asset under Product
	 * into the data root, on a background thread.
	 */
	private void createDataFolder() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File fileUserThumbnail = new File(Define.USER_THUMBNAIL_DIR());
				mkdirs(fileUserThumbnail, true);

				File fileExampleImage = new File(Define.VIEW_TAKEN_FOLDER());
				mkdirs(fileExampleImage, false);
				
				try {
					// Asset files overwrite any same-named files already in the product folder.
					String[] list = getAssets().list(PRODUCT_ROOT_FOLDER);
					for (String file : list) {
						InputStream is = getAssets().open(PRODUCT_ROOT_FOLDER + "/" + file);
						assetsFileCopy(is, PRODUCT_ROOT_FOLDER, file);
					}
				} catch (IOException e) {
					Log.e("FOLDER", e.toString(), e);
				}

				// Reads the customer list and only logs each customer's folder path.
				try {
					JSONArray array = DBHelper.getUserList(getActivity());
					for (int i = 0; i < array.length(); i++) {
						final String diagFolder = array.getJSONObject(i).getString("customer_dir_path");
						Log.v("FOLDER", "diagFolder : " + diagFolder);
					}
				} catch (Exception e) {
					Log.e("DB", e.toString(), e);
				}
			}
		}).start();
	}
	
	/**
	 * Copies one stream into folder prefix under the data root in 1 KB chunks, creating the folder
	 * first; errors are printed, and both streams are closed on any path.
	 */
	public void assetsFileCopy(InputStream is, String prefix, String file) {
		FileOutputStream outputStream = null;
		try {
			File folder = new File(Define.ROOT_DIR() + prefix);
			mkdirs(folder, true);
			
			byte[] buffer = new byte[1024];
	        int length;
	        
	        File target = new File(folder, file);
			outputStream = new FileOutputStream(target);
			while ((length = is.read(buffer, 0, 1024)) > 0) {
				outputStream.write(buffer, 0, length);
				outputStream.flush();
			}
			outputStream.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Counts regular files under a path recursively; a missing or unreadable path counts 0 and a
	 * plain file counts 1.
	 */
	private int getFileCount(File file) {
		int count = 0;

		if (!file.exists() || !file.canRead()) return 0;

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null) return 0;

			for (File f : files) {
				if (f.isFile())
					count++;
				else
					count += getFileCount(f);
			}
		} else {
			count++;
		}

		return count;
	}
	
	/**
	 * Held as fields so the migration task can dismiss both dialogs when it finishes.
	 */
	android.app.AlertDialog migrationDlg = null;
	ProgressDialog fileCopyDlg = null;
	
	/**
	 * On API 28 and below, while IS_FIRST_ANDROID_30 is unset, offers to copy a legacy folder in
	 * external storage into the data root; refusing or failing finishes the activity.
	 */
	private void runDataMigration() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			boolean isFirstLaunch = LitePreference.getBoolean(getActivity(), "IS_FIRST_ANDROID_30", true);
			Log.v("CCCCC", "isFirstLaunch : " + isFirstLaunch);
			
			if (isFirstLaunch) {
				final File talvaTiaFolder = new File(Environment.getExternalStorageDirectory() + "/TalvaTia/Solutionist/");
			    int fileCount = 0;
				if (talvaTiaFolder.exists())
					fileCount = getFileCount(talvaTiaFolder);
				
				// The prompt appears only when the legacy folder holds files, and, as this runs in
				// every onResume, it returns each time until a copy succeeds.
				if (fileCount > 0) {
					migrationDlg = new android.app.AlertDialog.Builder(getActivity())
						.setMessage(R.string.NeededAndroid30Patch)
						.setPositiveButton(R.string.Yes , new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Copies the whole legacy tree in the background while a
								// non-cancellable dialog shows progress.
								new AsyncTask<Void, Integer, Boolean>() {
								    private int mCurrent = 0;
								    
								    @Override
									protected void onPreExecute() {
								    	fileCopyDlg = ProgressDialog.show(getActivity(), null, getString(R.string.CalcNeedesFiles));
								    	fileCopyDlg.setCancelable(false);
								    	fileCopyDlg.setCanceledOnTouchOutside(false);
								    }
								    
									@Override
									protected void onProgressUpdate(Integer... values) {
										// values[0] is the number of files copied so far and
										// values[1] the total counted before copying.
										fileCopyDlg.setMessage(getString(R.string.Copying) + " (" + values[0] + "/" + values[1] + ")");
									}

									@Override
									protected Boolean doInBackground(Void... params) {
										try {
											File talvaTiaFolder = new File(Define.ROOT_DIR());
										    File root = new File(Environment.getExternalStorageDirectory() + "/TalvaTia/Solutionist/");
										    int fileCount = getFileCount(root);
										    copyFolder(root, talvaTiaFolder, fileCount);
											
										    
											return true;
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										return false;
									}
									
									@Override
									protected void onPostExecute(Boolean result) {
										Log.v("CCCCC", "aBoolean : " + result);
										if (result)
										{
											// Only a full copy clears the flag; any exception
											// leaves it set and finishes the activity.
											LitePreference.setBoolean(getActivity(), "IS_FIRST_ANDROID_30", false);
										} else
										{
											Toast.makeText(getActivity(), R.string.ExitCauseCopyFailed, Toast.LENGTH_SHORT).show();
											finish();
										}
										
										migrationDlg.dismiss();
										fileCopyDlg.dismiss();
									}

									// Recreates the directory tree under dest and copies each file
									// in 1 KB chunks, publishing progress per file; the return
									// value is 1 for a file and 0 for a directory.
									public int copyFolder(File src, File dest, int totalFileCount) throws IOException {
										int ret = 0;
										InputStream r = null;
										OutputStream w = null;  // writer

										if (src.isDirectory()) {
											if (!dest.exists()) dest.mkdir();

											// Directories are made one level at a time, so each
											// parent exists before its children are copied.
											for (String file : src.list())
												copyFolder(new File(src, file), new File(dest, file), totalFileCount);
											ret = 0;
										} else {
											// mCurrent counts files across all calls, so progress
											// runs from 1 to totalFileCount.
											mCurrent++;
											publishProgress(mCurrent, totalFileCount);

											try {
												r = new FileInputStream(src);
												w = new FileOutputStream(dest);
												byte buffer[] = new byte[1024];
												int length;
												while ((length = r.read(buffer)) > 0)
													w.write(buffer, 0, length);

												r.close();
												w.close();
											} finally {
												if (r != null) r.close();
												if (w != null) w.close();
											}
											ret = 1;
										}

										return ret;
									}
								}.execute();
							}
						})
						.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Refusing leaves the data in place, clears the dialog held by
								// AramDialog and finishes the activity.
								AramDialog.getInstance().setDialog(null);
								Toast.makeText(getActivity(), R.string.ExitCauseCopyFailed, Toast.LENGTH_SHORT).show();
								finish();
							}
						})
						.setCancelable(false)
						.create();
					
					migrationDlg.show();
				}
			}
		}
	}

	/**
	 * State of the running export; the background and UI steps read these fields rather than the
	 * method's arguments.
	 */
	private AsyncTask mExportResultTask = null;
	private String mExportDate, mExportHtmlFileName, mExportPdfFileName, mExportReceiver;
	private WebView mExportWebview;
	private JSONObject mExportCustomerData;
	
	/**
	 * Builds a result HTML page for the customer, renders it to PDF, loads it into the WebView,
	 * prints it to PDF again when the page has loaded, and opens a share intent addressed to the
	 * customer's email.
	 */
	public void exportResultPdf(WebView wv, String date, JSONObject customerData) {
		Log.d("TEST", "exportResultPdf, wv : " + wv + ", date : " + date + ", customerData : " + customerData);

		// Starting a new export cancels the previous task.
		if (mExportResultTask != null) {
			mExportResultTask.cancel(true);
		}
		
		mExportDate = date;
		mExportWebview = wv;
		mExportCustomerData = customerData;
		mExportResultTask = new AsyncTask<Object, Object, String[]>() {
			@Override
			protected void onPreExecute() {
				Log.d("TEST", "exportResultPdf, show progress");
				Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
			}

			@Override
			protected String[] doInBackground(Object... params) {
				Log.d("TEST", "exportResultPdf, doInBackground");
				
				new File(Define.EMAIL_FOLDER()).mkdirs();
				
				// The date is made file-name friendly: dashes become underscores and it is cut to
				// 10 characters, so a "yyyy-MM-dd HH:mm" value becomes "yyyy_MM_dd".
				mExportDate = mExportDate.replace('-', '_');
				Log.d("TEST", "exportResultPdf, mExportDate : " + mExportDate);
				if (mExportDate.length() > 10) {
					mExportDate = mExportDate.substring(0, 10);
					Log.d("TEST", "exportResultPdf, short mExportDate : " + mExportDate);
				}
				
				String head = "Guest";
				String receiver = null;
				
				// Without customer data the name stays Guest and there is no receiver; if the name
				// is read but email is missing, the name is kept and the receiver stays null.
				if (mExportCustomerData != null) {
					try {
						head = mExportCustomerData.getString("name");
						receiver = mExportCustomerData.getString("email");
					} catch (Exception e) {
						Log.e("NAME", e.toString(), e);
					}
				}
				Log.d("TEST", "exportResultPdf, userName : " + head + ", receiver : " + receiver);

				// Names are the URL-encoded customer name and the date; the HTML path includes the
				// email folder while the PDF name is a bare file name joined to that folder later.
				mExportHtmlFileName = String.format("%s%s_%s.html", Define.EMAIL_FOLDER(), URLEncoder.encode(head), mExportDate);;
				Log.d("TEST", "exportResultPdf, mExportHtmlFileName : " + mExportHtmlFileName);
				mExportPdfFileName = String.format("%s_%s.pdf", URLEncoder.encode(head), mExportDate);
				Log.d("TEST", "exportResultPdf, mExportPdfFileName : " + mExportPdfFileName);
				
				CoverPageFactory.exportHtmlFile(getActivity(), mExportHtmlFileName, mExportCustomerData, mExportDate, getRunningType(getActivity()));

				Document document = null;
				try {
					// The page is parsed as XML syntax so it can be converted to a W3C document
					// for the PDF renderer.
					document = Jsoup.parse(new File(mExportHtmlFileName), "UTF-8");
					document.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
				} catch (IOException e) {
					e.printStackTrace();
				}

				final File file = new File(Define.EMAIL_FOLDER(), mExportPdfFileName);
				Uri uri = null;

				// From API 23 the file's path comes from the FileProvider URI; older releases use
				// a plain file URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					uri = FileProvider.getUriForFile(getActivity(), "com.talvatia.lite.solutionist.provider", file);
				} else {
					uri = Uri.fromFile(file);
				}

				OutputStream os;
				try {
					os = new FileOutputStream(file);
					try {
						// openhtmltopdf renders the parsed page into the PDF file; on failure the
						// stream is closed and the error is only printed.
						PdfRendererBuilder builder = new PdfRendererBuilder();
						builder.withUri(uri.getPath());
						builder.toStream(os);
						builder.withW3cDocument(new W3CDom().fromJsoup(document), "/");
						builder.run();
						os.flush();
						os.close();
					} catch (Throwable e2) {
						try {
							os.close();
						} catch (Throwable e3) {
							e2.addSuppressed(e3);
						}
						throw e2;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

				// Holds the HTML path for loading in the WebView and the receiver address, which
				// may be null.
				String[] ret = new String[2];
				ret[0] = mExportHtmlFileName;
				ret[1] = receiver;

				return ret;
			}

			@Override
			protected void onPostExecute(final String[] result) {
				Log.d("TEST", "exportResultPdf, onPostExecute");
				
				
				// Without a WebView the export stops with a failure message coded WVC_EW.
				if (mExportWebview == null) {
					Log.d("TEST", "exportResultPdf, mExportWebview is null");

					Utils.dismissProgressDialog();
					Utils.showMessageDialog(getActivity(), getString(R.string.FailSendEmail) + "\n code : WVC_EW");
					return;
				}
				
				try {
					// File access is enabled so the WebView can open the local HTML file and
					// anything it references through file URLs.
					mExportWebview.getSettings().setAllowFileAccess(true);
					mExportWebview.getSettings().setAllowFileAccessFromFileURLs(true);
					mExportWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
					String filePath = "file://" + new File(result[0]).getAbsolutePath();
					Log.d("TEST", "exportResultPdf, filePath : " + filePath);

					mExportWebview.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String str) {
							return false;
						}
						
						@Override
						public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
							Utils.dismissProgressDialog();
							Utils.showMessageDialog(getActivity(), getString(R.string.FailSendEmail) + "\n code : WVC_RE");
						}
						
						@Override
						public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
							Utils.dismissProgressDialog();
							Utils.showMessageDialog(getActivity(), getString(R.string.FailSendEmail) + "\n code : WVC_RHE");
						}
						
						// Once the page has loaded, prints it through the WebView's print adapter
						// into the email folder under the same PDF name, then shares that file.
						@Override
						public void onPageFinished(WebView webView, String url) {
							Log.d("TEST", "exportResultPdf, onPageFinished, url : " + url);
							
							try {
								String jobName = getString(R.string.app_name) + " Document";
								Log.d("TEST", "exportResultPdf, createWebPrintJob, jobName : " + jobName);
								
								// The print output is A4 at 600 by 600 dpi with no margins.
								PrintAttributes attributes = new PrintAttributes.Builder()
										.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
										.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
										.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
										.build();

								PdfPrint pdfPrint = new PdfPrint(attributes);
								pdfPrint.print(mExportWebview.createPrintDocumentAdapter(jobName), new File(Define.EMAIL_FOLDER()), mExportPdfFileName);
								Log.d("TEST", "exportResultPdf, createWebPrintJob, " + mExportPdfFileName + " created");
							} catch (Exception e) {
								Log.d("TEST", "exportResultPdf, createWebPrintJob, " + mExportPdfFileName + " failed -> " + e.getMessage());
								
								Utils.dismissProgressDialog();
								Utils.showMessageDialog(getActivity(), getString(R.string.FailSendEmail) + "\n code : WVC_CWPJ");
								return;
							}
							
							Utils.dismissProgressDialog();
							
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							
							// The receiver is added only when the customer data gave an email
							// address.
							if (!TextUtils.isEmpty(result[1])) {
								Log.d("TEST", "exportResultPdf, createWebPrintJob, set receiver : " + result[1]);
								shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{result[1]});
							}
							
							shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
							shareIntent.putExtra(Intent.EXTRA_TEXT,  "");
							
							Uri uri;
							File file = new File(Define.EMAIL_FOLDER(), mExportPdfFileName);
							
							// The shared PDF is addressed the same way as when it was written: a
							// FileProvider URI from API 23, a plain file URI before.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
							{
								uri = FileProvider.getUriForFile(getActivity(), "com.talvatia.lite.solutionist.provider", file);
							} else
							{
								uri = Uri.fromFile(file);
							}
							Log.d("TEST", "exportResultPdf, createWebPrintJob, set extra : " + uri);
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							
							shareIntent.setType("message/rfc822");
							
							// The HTML file is removed once the page has loaded, before the share
							// chooser opens.
							new File(mExportHtmlFileName).delete();
							startActivity(shareIntent);
						}
					});
					// Loading starts the WebViewClient callbacks above; the success path ends in
					// onPageFinished and the error callbacks report their codes.
					wv.loadUrl(filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mExportResultTask.execute(new Object());
	}
}
