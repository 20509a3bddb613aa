/*
 * Sets up the home screen for the registered diagnosis device. onCreate checks GPS and decides
 * whether this launch runs the update checks. It then connects the camera, empties the temp
 * directory, prepares the algorithm directory and data file, and picks a running type and visible
 * mode icons by comparing the current registered device with the previous one. initView rebuilds
 * the whole layout on every call, so tapping a mode icon stores a new running type and redraws
 * through the no-argument initView with the last visibility flags. A key listener built on first
 * use is attached to the shared CameraData in onResume and removed in onPause.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//메인 가운데 이미지를 보여줌

public abstract class HomeActivity extends ConnectActivity {

    /**
     * Static, so its value carries over to later instances of any subclass. onCreate reloads it
     * from the FROM_LAUNCHER preference, and doCheckAutoUpdate clears it before running the update
     * checks so they run once per true value.
     */
    private static boolean mIsFirst = true;
    private static final String TAG = "TEST";
    /**
     * Device that was current when an instance last finished its preference work in onCreate. It
     * is static so the next instance can see it.
     */
    private static DeviceInfo mLastDevice;

    /**
     * Request code sent with the store intent; onActivityResult only forwards it to super.
     */
    private int REQUEST_CODE_APP_UPDATE = 1000;

    /**
     * Kept so that a GPS prompt still on screen is dismissed before a new one replaces it.
     */
    private AlertDialog mGpsInfoPopup;

    /**
     * Last icon visibility passed to initView(boolean, boolean, boolean), reused by initView()
     * when a mode icon is tapped.
     */
    private boolean mShowSkin , mShowHair2, mShowHair3;

    private KeyListener mKeyListener;

    {
        mGpsInfoPopup = null;
        // All three start true, so initView() called before any device-based call shows every
        // icon.
        mShowSkin = mShowHair2 = mShowHair3 = true ;
        mKeyListener = null ;
    }

    /**
     * Layout resource that initView sets as the content view on each call.
     */
    protected abstract int getLayout();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.v("UPD", "mLastDevice : " + mLastDevice);

        // The prompt cannot be cancelled by back or outside taps, and its OK button only closes
        // it; GPS itself is not changed here.
        if (!isGpsEnabled()) {
            if (null != mGpsInfoPopup) {
                mGpsInfoPopup.dismiss();
                mGpsInfoPopup = null;
            }
            mGpsInfoPopup = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.GpsEnableMessage).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mGpsInfoPopup.dismiss();
                }
            }).create();
            mGpsInfoPopup.show();
        }

        if (null != mLastDevice) {

            DeviceInfo currentDeviceInfo = LitePreference.getCurrentDevice(this);

            if (null != currentDeviceInfo) {
                Log.v("UPD", "current : " + currentDeviceInfo.getOrgSerialNumber());

                if (!currentDeviceInfo.getOrgSerialNumber().equals(currentDeviceInfo.getOrgSerialNumber())) {
                    mIsFirst = true;
                }
            }

        } else {
            mIsFirst = true;
        }

        // mIsFirst ends up as the FROM_LAUNCHER preference, which reads true when never stored.
        // False is written back right after, so a later onCreate skips the update checks until the
        // preference is set true again.
        mIsFirst = LitePreference.getBoolean(this, "FROM_LAUNCHER", true);

        Log.v("FMF","mIsFirst : " + mIsFirst);

        LitePreference.setBoolean(this , "FROM_LAUNCHER" , false);
        // Stored for the next instance to read in its own onCreate.
        mLastDevice = LitePreference.getCurrentDevice(this);

        Log.v("UPD", "mIsFirst : " + mIsFirst);

        // The flag work runs before super.onCreate. connectCamera and doCheckAutoUpdate follow,
        // and doCheckAutoUpdate also installs the message handler.
        super.onCreate(savedInstanceState);

        connectCamera();

        doCheckAutoUpdate();


        // TEMP DIR
            File tempDir = new File(Define.TEMP_DIR());
            mkdirs(tempDir, true);
            // listFiles returns null when the path is not a readable directory, so the loop only
            // runs on a real listing and deletes each entry in it.
            File[] files = tempDir.listFiles();
            Utils.clearHashMap();
            if (null != files) {
                if (null != files) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }

            // 알고리즘 관련.
            mkdirs(new File(Define.ALGO_DIR()), false); // algorithm direcory

            // Runs the folder migration at most once per install; the IS_FOLDER_RENAMED preference
            // guards it.
            doCheckFolderRenamed();

            try {
                // The asset is copied only when the file is missing, so an existing copy is never
                // overwritten.
                File destFile = new File(Define.ALGO_DIR() + "algo_wrinkle.dat");
                if (!destFile.exists()) {
                    InputStream inputStream = getAssets().open("algo_wrinkle.dat");
                    FileOutputStream fileOutputStream = null;
                    try {
                        // The whole asset is read into one buffer sized by available() and written
                        // out in a single call.
                        int size = inputStream.available();
                        byte[] buffer = new byte[size];
                        inputStream.read(buffer);

                        fileOutputStream = new FileOutputStream(destFile);
                        fileOutputStream.write(buffer);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception e) {
                        // A partial file is removed so the existence check retries the copy on the
                        // next launch. The exception is rethrown to the outer catch, which only
                        // prints it.
                        destFile.delete();
                        throw e;
                    } finally {
                        inputStream.close();
                        if (null != fileOutputStream) {
                            fileOutputStream.close();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        // The previous device is read before it is overwritten with the current one, so the
        // comparison below sees the device from the last launch.
        DeviceInfo prevDevice = LitePreference.getPrevDevice(this);
        DeviceInfo currentDevice = LitePreference.getCurrentDevice(this);
        LitePreference.setPrevDevice(this, currentDevice);   //여기서 prevdevice에 계속 저장

        // With no device, running type 3 is stored and initView returns early, before any mode
        // icon is added.
        if(currentDevice == null){  // 기기가 하나도 등록 되지 않았을때
            setRunningType(3);
            initView(false,false,false); //아무것도 안깔려있어도 일단 HOME은 실행하게
        }else {
            // Each case resets the running type only when there is no previous device or the
            // serial differs. For the same device the last chosen mode is kept: a FULL device that
            // was left on type 2 stays on 2 and shows all three icons.
            switch (currentDevice.getModelType()) {
                case SKIN:

                    if(prevDevice == null
                            || (!prevDevice.getOrgSerialNumber().equals(currentDevice.getOrgSerialNumber()))) {
                        //set skin diagnose
                        setRunningType(0);//이전 기기가 다르다면 검사타입을 피부로 설정
                    }
                    initView(true,false,false);  //set 하나만 사용가능
                    break;

                case HAIR:

                    if(prevDevice == null || (!prevDevice.getOrgSerialNumber().equals(currentDevice.getOrgSerialNumber()))) {
                        //set hair diagnose
                        setRunningType(1);
                    }
                    // HAIR shows both hair icons and defaults to type 1 when the device changed.
                    initView(false,true,true); //모발2,3 세트는  하나로
                    break;

                case FULL:

                    if(prevDevice == null || (!prevDevice.getOrgSerialNumber().equals(currentDevice.getOrgSerialNumber()))) {
                        //set skin diagnose
                        setRunningType(0);//피부로 설정
                    }

                    initView(true,true,true);
                    break;

                case HAIR2:
                    if(prevDevice == null || (!prevDevice.getOrgSerialNumber().equals(currentDevice.getOrgSerialNumber()))) {
                        setRunningType(1);
                            //set hair diagnose
                    }
                    initView(false,true,false);
                    break;

                case HAIR3:
                    if(prevDevice == null || (!prevDevice.getOrgSerialNumber().equals(currentDevice.getOrgSerialNumber()))) {

                        setRunningType(2);
                        //set hair diagnose
                    }
                    initView(false,false,true);
                    break;

                // Any other model type leaves this method without calling initView.
                default:
                    break;
            }
        }
    }

    /**
     * Returns the GENERAL_SETTING extra and finishes the activity when it is true, so a caller can
     * stop its own setup on a true result.
     */
    protected boolean finishIfRotateCall() {
        final boolean isFromSettingRotate = getIntent().getBooleanExtra("GENERAL_SETTING", false);
        Log.v("ORI","isFromSettingRotate  : " + isFromSettingRotate);
        if (isFromSettingRotate) {
            finish();
        }
        return isFromSettingRotate;
    }

    private void doCheckFolderRenamed() {
        if(!LitePreference.getBoolean(getActivity() , "IS_FOLDER_RENAMED" , false)) {

            // onPreExecute shows a progress dialog on the UI thread. doInBackground moves each
            // user's image folder from the old name-and-date form to a folder named by user id,
            // and onPostExecute closes the dialog and sets the flag.
            new AsyncTask<Object, Object, Object>() {


                @Override
                protected void onPreExecute() {
                    Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
                }

                @Override
                protected Object doInBackground(Object... params) {

                    try {
                        JSONArray users = DBHelper.getUserList(getActivity());

                        for (int i = 0; i < users.length(); i++) {
                            try {
                            JSONObject jUser = users.getJSONObject(i);
                            String diagFolder = jUser.getString("customer_dir_path");
                            Log.v("FOLDER", "diagFolder : " + diagFolder);
                            // Users with an empty customer_dir_path are skipped and their records
                            // are not rewritten.
                            if (!TextUtils.isEmpty(diagFolder)) {
                                // Compacts the registration time: a value shaped yyyy-MM-dd
                                // HH:mm:ss becomes yyyyMMdd_HHmmss.
                                String registeredDate = jUser.getString("registered_date").replaceAll("-", "").replaceAll(":", "").replace(' ', '_');
                                // Old folder name is the URL-encoded name, an underscore and the
                                // compacted time. URLEncoder turns a space into a plus, so the
                                // name "A B" gives "A+B_" followed by the time.
                                File oldFolder = new File(Define.USER_IMAGE_DIR() + URLEncoder.encode(jUser.getString("name")) + "_" + registeredDate + "/");
                                if (oldFolder.exists()) {
                                    // Rename happens only when the old folder exists; the target
                                    // is USER_IMAGE_DIR plus the numeric user id.
                                    File newFolder = new File(Define.USER_IMAGE_DIR() + jUser.getInt("user_id"));
                                    oldFolder.renameTo(newFolder);
                                }
                                // Writes the record back with the fields read above and an empty
                                // string for the one argument not taken from the record.
                                DBHelper.updateUserInfo(getActivity(), jUser.getInt("user_id"), jUser.getString("profile_image_path"),
                                        jUser.getString("first_name"), jUser.getString("last_name"),
                                        jUser.getString("name"), jUser.getInt("age"), jUser.getInt("gender"),
                                        jUser.getString("email"), jUser.getString("memo"), jUser.getInt("group_id"),
                                        "", jUser.getInt("skin_type"));
                            }
                            } catch (Exception e) {
                                // A bad record is logged and skipped, and the loop goes on with the next user.
                                Log.e("DB", e.toString(), e);
                            }
                        }
                    } catch (Exception e) {
                        // A failure to read the user list is only logged, and the renamed flag is
                        // still set afterwards.
                        Log.e("DB", e.toString(), e);
                    }


                    return null;
                }

                @Override
                protected void onPostExecute(Object res) {
                    Utils.dismissProgressDialog();
                    // Set on the UI thread after the background work ends, so later onCreate calls
                    // do not start the migration again.
                    LitePreference.setBoolean(getActivity(), "IS_FOLDER_RENAMED", true);
                }

            }.execute(new Object());
        }
    }

    /**
     * Redraws with the visibility stored by the last full initView call.
     */
    protected void initView(){
        initView(mShowSkin,mShowHair2,mShowHair3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * setContentView replaces the whole view tree, so new icon views and listeners are made on
     * every call. The running type picks the images and the three flags pick which icons show.
     */
    protected void initView(boolean showSkin,boolean showHair2,boolean showHair3) {//디바이스 타입에 따라 아이콘 및 사진변경

            mShowSkin = showSkin;
            mShowHair2 = showHair2;
            mShowHair3 = showHair3;

        setContentView(getLayout());

        if(isPhone())
            usePhoneMenu();

        ImageView bg_image = (ImageView) findViewById(R.id.home_bg_image);
        ImageView logo = (ImageView) findViewById(R.id.home_logo);
        ImageView mtitle = (ImageView)findViewById(R.id.home_mode);

        ImageView skinicon = new  ImageView(this);
        ImageView hair2icon = new  ImageView(this);
        ImageView hair3icon = new  ImageView(this);

        logo.setImageResource(R.drawable.home_logo_skin);

        Log.v("SERI","getRunningType(this) : " + getRunningType(this));

        // Type 3 returns right after setting its images. No icons, listeners, custom background,
        // version text, battery or wifi state are applied for it.
        switch (getRunningType(HomeActivity.this)){
            case 0:

                logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                bg_image.setImageResource(R.drawable.home_default);
                mtitle.setImageResource(R.drawable.home_skin);
                skinicon.setImageResource(R.drawable.home_skin_icon_selected);
                hair2icon.setImageResource(R.drawable.home_hair2_icon);
                hair3icon.setImageResource(R.drawable.home_hair3_icon);
                break;

            case 1:

                logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                bg_image.setImageResource(R.drawable.home_hair);
                mtitle.setImageResource(R.drawable.home_hair_two);
                skinicon.setImageResource(R.drawable.home_skin_icon);
                hair2icon.setImageResource(R.drawable.home_hair_silver_3ea_selected);
                hair3icon.setImageResource(R.drawable.home_hair3_icon);
                break;

            case 2:

                logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                bg_image.setImageResource(R.drawable.home_hair);
                mtitle.setImageResource(R.drawable.home_hair_three);
                skinicon.setImageResource(R.drawable.home_skin_icon);
                hair2icon.setImageResource(R.drawable.home_hair2_icon);
                hair3icon.setImageResource(R.drawable.home_hair_silver_selected);
                break;

            case 3: // INACTIVE STATE


                logo.setScaleType(ImageView.ScaleType.FIT_END);
                bg_image.setImageResource(R.drawable.home_bg_inactive);
                mtitle.setImageResource(R.drawable.home_inactive);
                return;

        }

        // Ids let onChangeClick tell which icon was tapped.
        skinicon.setId(R.id.home_skin_icon);

        ViewGroup vg = (ViewGroup) findViewById(R.id.home_icons);
        vg.addView(skinicon);

        skinicon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onChangeClick(v);
            }

        });

        hair2icon.setId(R.id.home_hair2_icon);
        hair3icon.setId(R.id.home_hair3_icon);

        hair2icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onChangeClick(v);
            }

        });

        hair3icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onChangeClick(v);
            }

        });


        // Hidden icons are still added to the container, but as GONE they take no space.
        skinicon.setVisibility(showSkin ? View.VISIBLE : View.GONE);
        hair2icon.setVisibility(showHair2 ? View.VISIBLE : View.GONE);
        hair3icon.setVisibility(showHair3 ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left margin computed by Utils.getDipFromPx from 50, used to space an icon from the one
        // before it.
        param2.leftMargin = (int)Utils.getDipFromPx(this, 50);

        // The first visible icon sits flush and later ones get the margin. For HAIR, with skin
        // hidden, hair2 is flush and hair3 is spaced; for HAIR3 alone, with skin and hair2 hidden,
        // hair3 is flush.
        if(showSkin){ //피부가 보일때 최대 2개 허용
            vg.addView(hair2icon, param2);
        }else
            vg.addView(hair2icon);

        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param3.leftMargin = (int)Utils.getDipFromPx(this, 50);
        if(!showSkin && !showHair2)
            vg.addView(hair3icon);
        else
            vg.addView(hair3icon,param3);
        // May replace the background image set by the switch above with a saved custom image for
        // the running type.
        applybackgroundImages();

        findViewById(R.id.main_menu_home).setSelected(true);
        try {
            // Shows this package's versionName; a lookup failure only prints the stack trace.
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView version = (TextView) findViewById(R.id.version);
            version.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        decodeBatteries();
        // The wifi icon is updated only when CameraData already holds a camera instance.
        if (null != CameraData.getInstance().getCameraInstance()) {
            setWifiIcon(LiteCamera.getConnectionState());
        }
    }

    private void doCheckAutoUpdate() {
        Log.v("UPD", "mIsFirst : " + mIsFirst + ", LitePreference.getBoolean(HomeActivity.this, PrefKey.AUTO_UPDATE, true) :  " + LitePreference.getBoolean(this, "AUTO_UPDATE", true));
        // Clearing the flag first means a second call in the same process skips the product check
        // and the update prompt.
        if (mIsFirst) {
            mIsFirst = false;
            doUpdateProduct();

            if (LitePreference.getBoolean(this, "AUTO_UPDATE", true)) {

                // isNeededUpdate runs off the UI thread and the dialog is built in onPostExecute
                // on it. A null result counts as no update.
                new AsyncTask<Object, Object, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Object... params) {

                        return isNeededUpdate();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        Log.v("MAR", "res : " + result);
                        if (null != result && result) {
                            AramDialog.getInstance().showDialog(new AlertDialog.Builder(HomeActivity.this).

                                    setMessage(getString(R.string.ProgressUpdate)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent goMarket = new Intent(Intent.ACTION_VIEW);
                                    // Opens the store page for this package through an ACTION_VIEW
                                    // intent; Cancel does nothing.
                                    goMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                                    startActivityForResult( goMarket, REQUEST_CODE_APP_UPDATE);
                                }
                            }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create());
                        }
                    }


                }.execute(new Object());

            }
        }

        // Installed on every call, whether or not the update checks ran.
        setHandler(new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final int WHAT = msg.what;

                if (WHAT == 1001) {
                    // obj must be an Integer array of indexes into getDeviceList(); any other type
                    // makes the cast throw, and null ends handling without calling super.
                    final Integer[] serialIndexs = (Integer[]) msg.obj;

                    if (null == serialIndexs) {
                        return;
                    }

                    ArrayList<DeviceInfo> devs = getDeviceList();
                    // The first indexed device that needs an update shows one prompt that
                    // downloads for all given indexes, and the break keeps it to a single dialog.
                    for (int i = 0; i < serialIndexs.length; i++) {
                        if (devs.get(serialIndexs[i]).isNeedUpdate()) {
                            Log.v("UPD" , "here?");

                            Utils.showYesNoDialog(HomeActivity.this, getResources().getString(R.string.ProductDownloadPopup), getResources().getString(R.string.OK), getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doProductDownload(serialIndexs);
                                }
                            }, null);

                            break;
                        }
                    }

                } else if (WHAT == 1003) {
                    // Only an explicit Boolean false shows the failure message; true, null or any
                    // other object shows the completion message.
                    Utils.showMessageDialog(HomeActivity.this, getResources().getString(Boolean.FALSE.equals(msg.obj) ? R.string.RecommendProductDownloadFailed : R.string.UpdateComplete));

                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Runs only when AUTO_DOWNLOAD is on, which is the default, and the current device exists.
     */
    private void doUpdateProduct() {
        DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
        Log.v("UPD", "LitePreference.getBoolean(this, PrefKey.AUTO_DOWNLOAD, true) : " + LitePreference.getBoolean(this, "AUTO_DOWNLOAD", true) + ", info : " + info);
        if (LitePreference.getBoolean(this, "AUTO_DOWNLOAD", true)) {

            if (null != info && null != info) {
                // Only certification state 1 proceeds. The current device's index in the stored
                // list is found by serial and sent as a one-element array: a match at position 2
                // of three gives doCertification([2]), and no match calls nothing.
                if (info.getCertificationState() == 1) {
                    int insx = -1;
                    ArrayList<DeviceInfo> devices = LitePreference.getDeviceInfoList(getActivity());

                    for (int j = 0; j < devices.size(); j++) {
                        DeviceInfo dev = devices.get(j);
                        if (info.getOrgSerialNumber().equals(dev.getOrgSerialNumber())) {
                            insx = j;
                            break;
                        }
                    }
                    Log.v("UPD", "serialNumberIndexs : " + insx);
                    if (insx >= 0) {
                        doCertification(new Integer[]{insx});
                    }
                } else {
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
    }


    private void applybackgroundImages() {
		ImageView iv = (ImageView) findViewById(R.id.home_bg_image);
		Log.v("home", "iv : " + iv);
		if (null != iv) {
			
			// Each running type has its own saved background path; null means none was saved.
			String imgPath = LitePreference.getBackground(HomeActivity.this,getRunningType(HomeActivity.this));
			Log.v("home", "imagePath : " + imgPath);
			if (null == imgPath) {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
			  Log.i(TAG , "image file is null -> load default images");
                // The default branch covers type 0 and any other value. Types 1 and 2 use the same
                // hair image, and the phone and tablet layouts use different drawables.
                switch(getRunningType(this)) {
                     default:
                    iv.setImageResource(isPhone() ? R.drawable.home_bg_skin : R.drawable.home_default);
                    break;
                     case 2:
                    iv.setImageResource(!isPhone() ? R.drawable.home_hair: R.drawable.home_bg_hair);
                    break;

                     case 1:
                    iv.setImageResource(!isPhone() ? R.drawable.home_hair : R.drawable.home_bg_hair);
                    break;
            }

			} else {
			    // A saved image is shown centred and scaled to fit instead of stretched.
			    iv.setScaleType(ImageView.ScaleType.FIT_CENTER); //이것도 때에따라 넣어야할때 있음
				Bitmap bm = getBitmapFromUri(imgPath);
				BitmapDrawable drawable = new BitmapDrawable(bm);
				iv.setImageDrawable(drawable);
			}
		
		}
		
	}

    @Override
    public void onResume() {
        super.onResume();
        setKeyListener(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setKeyListener(false);
    }

    /**
     * Adds or removes this activity's listener on the shared CameraData, so keys reach it only
     * between onResume and onPause.
     */
    public void setKeyListener(boolean bAdd) {
        KeyListener li = getKeyListener();
        if (null == li) {
            return;
        }

        if (bAdd) {
            CameraData.getInstance().setKeyListener(li);
        } else {
            CameraData.getInstance().removeKeyListener(li);
        }
    }


    /**
     * An id outside the three icons leaves the running type unchanged but still redraws.
     */
    public void onChangeClick(View v){
        switch(v.getId()){
            case R.id.home_skin_icon:
                setRunningType(0);
                break;
            case R.id.home_hair2_icon:
                setRunningType(1);
                break;
            case R.id.home_hair3_icon:
                setRunningType(2);
                break;
        }

        initView();

    }
    /**
     * Built once per instance and then reused, so the object removed in onPause is the same one
     * added in onResume.
     */
    public KeyListener getKeyListener() {
        if (null == mKeyListener) {
            mKeyListener = new KeyListener() {
                @Override
                public boolean onKey(final KEY_ID key, KEY_STATE keyState) {
                    // Key events are ignored while CameraData reports keys disabled.
                    if(!CameraData.getInstance().isKeyEnable()) {
                        return false;
                    }
                    switch (key) {
                        case KEY_ID_MENU_MODE: {
                            // The mode key acts like a tap on the diagnosis menu item; every key
                            // returns false.
                            onMainMenuClick(findViewById(R.id.main_menu_diagnosis));
                        }
                        break;

                        default: {

                        }
                    }
                    return false;
                }
            };
        }
        return mKeyListener;
    }



}
