/*
 * Creates or edits one customer record. onCreate fills the form either from a CUSTOMER_INFO JSON
 * extra, which is edit mode and shows a delete button, or from stored defaults; a CHOOSE_CUSTOMER
 * extra then locks skin type, age and gender to SharedData values. onClick handles each button:
 * the pickers write mSelectedGroup, mSelectedSkinType and mIsFemailSelected, and the photo menu
 * starts camera or gallery activities. Their results come back through onActivityResult, which may
 * start a crop before setting mUserThumbnail. saveUserInfo validates the fields, writes the
 * thumbnail to a file and inserts or updates the row through DBHelper. On non-phone screens the
 * window is shrunk, and a 10 ms timer swaps two save-button layouts while the root view is shifted
 * from its first position.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCustomerActivity extends ConnectActivity {
    private static final String TAG = "TEST";
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell camera,
     * gallery and crop results apart.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_IMAGE_FROM_GALLERY = 1;
    private static final int REQUEST_IMAGE_CROP = 2;
    /**
     * Compared with Build.VERSION.SDK_INT. At this level and above, the camera is given a
     * FileProvider output Uri, and results are read through the content resolver rather than from
     * file paths.
     */
    private static final int ANDROID_NOUGA = 24;
    /**
     * Maps group_id to group_name and is rebuilt by getGroupList. Edit mode looks names up by id
     * here, and the group picker goes the other way, from a chosen name back to an id.
     */
    private HashMap<String, String> mGroupNames = new HashMap<String, String>();
    /**
     * Group id as a string. It stays null when no group is chosen, and saveUserInfo then stores
     * group 0.
     */
    private String mSelectedGroup = null;
    /**
     * Age labels in ascending order. saveUserInfo turns index i into age (i + 1) * 10, so index 0
     * is saved as 10 and index 7 as 80.
     */
    private String[] mAgeList = null;
    /**
     * Non-null only in edit mode. saveUserInfo checks it to choose update or insert, and the
     * delete confirmation reads user_id from it.
     */
    private JSONObject mCustomerInfo = null;
    private String blockCharacterSet = "+!@#$%;*/?\\:\"<>|" ;
    /**
     * Applied to both name fields in onCreate. Android passes the text being inserted as source;
     * returning "" drops it and returning null keeps it as typed.
     */
    protected InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Checks whether the whole inserted text occurs inside blockCharacterSet. A single
            // typed '@' is found and dropped, while a longer insert passes unless the set contains
            // it as a run. A deletion passes an empty source, which every string contains, and
            // returning "" leaves the deletion as it was.
            if (source != null && blockCharacterSet.contains(""+source)) {
                return "";
            }
            return null;
        }
    };

    /**
     * The output Uri handed to the camera on newer devices. onActivityResult prefers it over
     * data.getData() and then clears it; choosing the gallery sets it to null so the picked item's
     * Uri is used.
     */
    private Uri mImageCaptureUri;

    /**
     * The file behind the last Uri built by getCaptureFileUri, or null if building it failed.
     */
    private File mImageCaptureFile = null;
    /**
     * Index into Define.SkinTypeResource. It is saved as the skin_type column and also selects the
     * label text shown.
     */
    private int mSelectedSkinType = 0;
    /**
     * True for female. It is saved as gender 1 (else 0), and it picks both the toggle background
     * and the placeholder picture.
     */
    private boolean mIsFemailSelected = true;
    /**
     * The current profile picture. Null shows the gender placeholder, and on save it means no
     * image file is written and an empty path is stored.
     */
    private Bitmap mUserThumbnail = null;

    /**
     * The form is built in a fixed order: age labels, then the group map, then edit-mode values,
     * then the skin label, then the CHOOSE_CUSTOMER overrides, which replace anything set before
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("PN","New!");
        setContentView(R.layout.new_customer_activity);

        mAgeList = new String[]{
                getString(R.string.Age10),
                getString(R.string.Age20),
                getString(R.string.Age30),
                getString(R.string.Age40),
                getString(R.string.Age50),
                getString(R.string.Age60),
                getString(R.string.Age70),
                getString(R.string.Age80)
        };

        // Must run before the edit-mode block, because that block looks up the group label in
        // mGroupNames by id.
        getGroupList();

        if (getIntent().hasExtra("CUSTOMER_INFO")) {
            try {
                // Every field below uses getString or getInt, which throw on a missing key. The
                // catch then stops filling at that point, so later fields keep their defaults;
                // skin type, for example, stays 0.
                mCustomerInfo = new JSONObject(getIntent().getStringExtra("CUSTOMER_INFO"));
                findViewById(R.id.btn_delete_user).setVisibility(View.VISIBLE);
                findViewById(R.id.registered_date).setVisibility(View.VISIBLE);
                setText(R.id.registcustomer, R.string.EditCustomerInfo);
                // Keeps only the text before the first space, so a stored "yyyy-MM-dd HH:mm:ss"
                // value shows just its date part.
                setText(R.id.registered_date, getString(R.string.RegDate) + " : " + mCustomerInfo.getString("registered_date").split(" ")[0]);
                setText(R.id.first_name_view, mCustomerInfo.getString("first_name"));
                setText(R.id.last_name_view, mCustomerInfo.getString("last_name"));
                setText(R.id.age_selector, Utils.getAgeUnit(getActivity(), mCustomerInfo.getString("age")));
                mSelectedGroup = mCustomerInfo.getString("group_id");
                Log.v("MOD","groupId : " + mSelectedGroup);
                if (!TextUtils.isEmpty(mSelectedGroup)) {
                    // Despite its name, this variable holds the group name looked up for the id,
                    // and that name becomes the selector label.
                    String groupId = mGroupNames.get(mSelectedGroup);
                    Log.v("MOD","mSelectedGroup : " + mSelectedGroup);
                    ((TextView)findViewById(R.id.group_selector)).setText(groupId);
                }

                String imagePath = mCustomerInfo.getString("profile_image_path");
                // The picture is loaded only when the stored path is non-empty and the file still
                // exists; otherwise the placeholder is shown below.
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    Bitmap bitmap = Utils.decodeFile(imagePath);
                    if (bitmap != null)
                        mUserThumbnail = bitmap;
                }
                // "1" means female, the same encoding saveUserInfo writes.
                mIsFemailSelected = "1".equals(mCustomerInfo.getString("gender"));
                findViewById(R.id.select_gender).setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
                if (mUserThumbnail == null)
                    ((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
                else
                    ((ImageView)findViewById(R.id.user_info_picture)).setImageBitmap(mUserThumbnail);
                setText(R.id.email, mCustomerInfo.getString("email"));
                setText(R.id.memo, mCustomerInfo.getString("memo"));
                mSelectedSkinType = mCustomerInfo.getInt("skin_type");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // New customer with no groups: the label reads AllGroup and mSelectedGroup stays null,
            // which is saved as group 0.
            if (mGroupNames.size() <= 0) ((TextView)findViewById(R.id.group_selector)).setText(R.string.AllGroup);
            // New customers start with the stored SKIN_TYPE preference, or
            // Define.getSkinTypeAsian() when none is stored.
            mSelectedSkinType = LitePreference.getInt(this, "SKIN_TYPE", Define.getSkinTypeAsian());
        }

        // Runs in both modes, so the label always matches mSelectedSkinType before any override.
        setText(R.id.skintype_selector, Define.getSkinTypeString(getActivity(), mSelectedSkinType));


        // Choosing mode copies skin type, age and gender from SharedData and disables those
        // pickers, so the saved record matches the current session values. Gender counts as female
        // only when SharedData reports exactly "gender_female".
        if (getIntent().hasExtra("CHOOSE_CUSTOMER") && getIntent().getBooleanExtra("CHOOSE_CUSTOMER", false)) {
            mSelectedSkinType = SharedData.getInstance().getSkinTypeValue(this);
            setText(R.id.skintype_selector, Define.getSkinTypeString(getActivity(), mSelectedSkinType));
            findViewById(R.id.skintype_selector).setEnabled(false);

            setText(R.id.age_selector, Utils.getAgeUnit(getActivity(), SharedData.getInstance().getAgeValue()));
            findViewById(R.id.age_selector).setEnabled(false);

            mIsFemailSelected = "gender_female".equals(SharedData.getInstance().getUserGender());
            findViewById(R.id.select_gender).setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
            ((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
            findViewById(R.id.select_gender).setEnabled(false);
        }
        ((EditText)findViewById(R.id.first_name_view)).setFilters(new InputFilter[]{ filter });
        ((EditText)findViewById(R.id.last_name_view)).setFilters(new InputFilter[]{ filter });

        findViewById(R.id.registcustomer).requestFocus();
    }



    /**
     * Clears the map first, so calling this again replaces the map instead of merging. An entry
     * missing group_id or group_name is skipped on its own without stopping the loop.
     */
    protected void getGroupList() {
        JSONArray groupList = DBHelper.getGroupList(this);
        mGroupNames.clear();
        for (int i = 0; i < groupList.length(); i++) {
            try {
                JSONObject obj = groupList.getJSONObject(i);
                mGroupNames.put(obj.getString("group_id"), obj.getString("group_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty input returns false before the pattern is tried. saveUserInfo calls this only
     * for a non-empty email, so a blank email is still accepted there.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Does nothing when the id has no view in the current layout.
     */
    protected void setText(int resId, String text) {
        TextView view = (TextView) findViewById(resId);
        if (view != null)
            view.setText(text);
    }

    protected void setText(int resId, int strId) {
        setText(resId, getString(strId));
    }


    /**
     * Handles every clickable view of the form by id. Picker dialogs only update fields and
     * labels; nothing is written to the database until btn_ok calls saveUserInfo.
     */
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.user_info_picture:
                final String[] items;
                // With no picture the menu has three entries; with a picture it also offers
                // RemovePicture first.
                if (mUserThumbnail == null)
                    items = new String[]{getString(R.string.TakePicture), getString(R.string.SelectPicture), getString(R.string.Cancel)};
                else
                    items = new String[]{getString(R.string.RemovePicture), getString(R.string.TakePicture), getString(R.string.SelectPicture), getString(R.string.Cancel)};

                AramDialog.getInstance().showDialog(
                        (new AlertDialog.Builder(this)).setItems(items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Shifts the three-entry menu onto the four-entry
                                        // numbering so one switch serves both. In the short menu
                                        // TakePicture (which 0) becomes case 1, and Cancel (which
                                        // 2) becomes 3 and falls to default.
                                        if (items.length == 3)
                                            which += 1;
                                        switch (which) {
                                            case 0:
                                                // Removing the picture only clears the field and
                                                // shows the placeholder. An image file written by an
                                                // earlier save is left as it is.
                                                mUserThumbnail = null;
                                                ((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
                                                break;
                                            case 1:
                                                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                // On older devices no output Uri is supplied, so the
                                                // result is read later from data.getData().
                                                if (Build.VERSION.SDK_INT >= ANDROID_NOUGA) {
                                                    mImageCaptureUri = getCaptureFileUri();
                                                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                                                }
                                                // When no app can take the capture intent, nothing
                                                // is started and the menu simply closes.
                                                if (imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
                                                    startActivityForResult(imageCaptureIntent, REQUEST_IMAGE_CAPTURE);
                                                }
                                                break;
                                            case 2:
                                                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                // Clearing the capture Uri makes onActivityResult
                                                // read the picked image from the result Intent.
                                                mImageCaptureUri = null;
                                                if (galleryIntent.resolveActivity(getPackageManager()) != null) {
                                                    startActivityForResult(galleryIntent, REQUEST_IMAGE_FROM_GALLERY);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                        ).create());
                break;
            case R.id.btn_ok: {
                saveUserInfo();
                break;
            }
            case R.id.btn_close:
                // Closing returns RESULT_CANCELED without saving, and finish() also hides the
                // keyboard and plays the exit animation.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_delete_user:
                Log.v("PN","deletE?");
                // The button is visible only in edit mode. RESULT_OK is set and the screen closes
                // only if deleteUser returns without throwing; on an exception the dialog closes
                // and the form stays.
                AramDialog.getInstance().showDialog( (new AlertDialog.Builder(getActivity()))
                        .setMessage(R.string.DeleteProcess)
                        .setPositiveButton(R.string.OK,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try{
                                            DBHelper.deleteUser(NewCustomerActivity.this, mCustomerInfo.getInt("user_id"));
                                            setResult(RESULT_OK);
                                            finish();
                                        }catch ( Exception e ){
                                            e.printStackTrace();
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.Cancel, null) // 아무일도 없이 dialog 닫힌다.
                        .create());
                break;
            case R.id.age_selector: {
                // age 선택 버튼을 클릭할 경우 Dialog를 이용해서 목록을 출력한다.
                AramDialog.getInstance().showDialog( (new AlertDialog.Builder(this)).setItems(mAgeList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TextView)findViewById(R.id.age_selector)).setText(mAgeList[which]);
                    }
                    }).create());
                break;
            }

            case R.id.skintype_selector: {
                // 피부타입 선택 버튼을 클릭할 경우 Dialog를 이용해서 목록을 출력한다.
                final String[] skinType = new String[Define.SkinTypeResource.length];
                for (int i = 0; i < Define.SkinTypeResource.length; i++)
                    skinType[i] = getString(Define.SkinTypeResource[i]);

                AramDialog.getInstance().showDialog(
                        (new AlertDialog.Builder(this)).setItems(skinType, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSelectedSkinType = which;
                            ((TextView)findViewById(R.id.skintype_selector)).setText(skinType[mSelectedSkinType]);
                            }
                }).create());

                break;
            }

            case R.id.group_selector: {
                // With no groups the click does nothing, and the label set in onCreate stays.
                if (mGroupNames.size() > 0) {
                    // The names are sorted, so list positions do not match the map order. The
                    // click handler reads the chosen name back from the adapter and then maps it
                    // to an id with invertMap.
                    String[] groupNameArray = mGroupNames.values().toArray(new String[0]);
                    Arrays.sort(groupNameArray, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            try {
                                return o1.compareTo(o2);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }
                        }
                    });
                    AramDialog.getInstance().showDialog(
                        (new AlertDialog.Builder(this)).setItems(groupNameArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String groupName = (String)((AlertDialog)dialog).getListView().getAdapter().getItem(which);
                                Map invMap = invertMap(mGroupNames);
                                mSelectedGroup = (String) invMap.get(groupName);
                                ((TextView)findViewById(R.id.group_selector)).setText(groupName);
                            }
                        }).create());
                }
                break;
            }
            case R.id.select_gender: {
                // The placeholder picture follows the gender only while no photo is set; a chosen
                // photo stays when the gender is toggled.
                mIsFemailSelected = !mIsFemailSelected;
                v.setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
                if (mUserThumbnail == null)
                    ((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
                break;
            }
        }
    }

    /* 카메라 앱에서 촬영된 사진이 저장될 파일의 FileProvider Uri를 만든다 */
    private Uri getCaptureFileUri() {
        // Returns null when the capture file cannot be created, and mImageCaptureFile is reset to
        // null as well.
        Uri uri = null;
        try{
            mImageCaptureFile = createCaptureFile();
            // The authority is the package name plus ".provider"; it must match the FileProvider
            // authority the app declares, or getUriForFile throws.
            uri = FileProvider.getUriForFile(this, getPackageName()+".provider", mImageCaptureFile);
        }catch(IOException e) {
            e.printStackTrace();
            mImageCaptureFile = null;
        }
        Log.v("USER", "getCaptureFileUri:" +  uri);
        return uri;
    }
    /* 카메라 촬영을 통해서 사진이 파일로 저장될 주소가 필요함에 따라 저장될 주소의 파일명을 설정함 */
    private File createCaptureFile() throws IOException {
        // The name is the current time in milliseconds, so each capture gets a new name. Only the
        // directory is created here; the image file itself is left for the camera app to write.
        String imageFileName = String.valueOf(System.currentTimeMillis())+".jpg";
        File file = new File( Define.TEMP_DIR() );
        file.mkdirs();
        File image = new File(file, imageFileName);
        return image;
    }
    /* 파일 경로의 이미지로 Crop을 요청한다 */
        private void cropImage(String path)
        {
            // The file is shared through the same FileProvider authority. This variant asks for a
            // square 100 by 100 result returned inside the Intent, which getBitmapFromData reads
            // from the "data" extra when the result has no readable Uri.
            Uri u =  FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider", new File(path));

            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(u, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 100 );
            intent.putExtra("outputY", 100);
            intent.putExtra("return-data", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_IMAGE_CROP);
    }

    /* Uri의 이미지로 Crop을 요청한다.
    * 결과가 저장될 FileProvider의 주소를 새로 생성하고 Crop 앱에 Uri 권한을 부여한다 */
public void cropImage(Uri uri) {
        // Uri variant, used on older devices from setNewThumbnail(Uri). It first grants read and
        // write on the source to the com.android.camera package by name, then again to whichever
        // crop activity resolves.
        grantUriPermission("com.android.camera", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent intent = new Intent("com.android.camera.action.CROP");
        //set the data and type.
        intent.setDataAndType(uri, "image/*");

        // If no activity handles the crop action, the method returns quietly and the uncropped
        // image already shown stays as the thumbnail.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();

        //if empty return
        if (size == 0) {
            return;
        }
        grantUriPermission(list.get(0).activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100 );
        intent.putExtra("outputY", 100);
        intent.putExtra("scale", true);
        // A fresh capture file receives the crop output. With return-data false, the crop app
        // writes to this Uri instead of returning the bitmap in the Intent.
        Uri outPutUri = getCaptureFileUri();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //pass uri so that it can be saved on it
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // The copy is aimed at the first resolved crop activity by component name, the same
        // package that was granted access to both Uris.
        Intent i = new Intent(intent);
        ResolveInfo res=list.get(0);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        grantUriPermission(res.activityInfo.packageName, outPutUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
        startActivityForResult(i, REQUEST_IMAGE_CROP);
}

    private String createImageFile(String name) {
        // Builds a path in the thumbnail directory from the customer name and a yyyyMMdd_HHmmss
        // timestamp. URLEncoder replaces spaces and other reserved characters, so "first last"
        // becomes "first+last_<timestamp>.png".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
        return Define.USER_THUMBNAIL_DIR() + URLEncoder.encode(name + "_" + timeStamp) + ".png";
    }


    // 카메라 촬영, 앨범 선택, Crop 결과를 받아 프로필 사진을 설정한다.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles camera and gallery results by either cropping large images or using small ones
        // directly; crop results become the thumbnail.
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and a capture Uri set for them stays until the
        // next capture result uses it.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:       //카메라 촬영으로 사진 가져오기
            case REQUEST_IMAGE_FROM_GALLERY:  //앨범에서 사진 가져오기
                Log.v("USER", "onActivityResult");
                Uri photoUri = null;
                // A pending capture Uri wins over the Intent's data on newer devices, and it is
                // cleared so a later gallery result is not mistaken for a capture.
                if (Build.VERSION.SDK_INT >= ANDROID_NOUGA) {
                    if (mImageCaptureUri != null) {
                        photoUri = mImageCaptureUri;
                        mImageCaptureUri = null;
                    } else
                        photoUri = data.getData();
                } else
                    photoUri = data.getData();
                if (photoUri == null) {
                    Toast.makeText(this, "uri 없는 참조", Toast.LENGTH_SHORT).show();
                    return;
                }
                // For a content Uri whose path is empty, a path is put together from TEMP_DIR and
                // the last path segment.
                String from = photoUri.getPath();
                if (Build.VERSION.SDK_INT >= ANDROID_NOUGA) {
                    if (TextUtils.isEmpty(from)) {
                        String tempName = photoUri.getLastPathSegment();
                        from = Define.TEMP_DIR()+ tempName;
                    }
                    File file = new File(from);
                    Bitmap photo = null;
                    // Reads the dimensions with two bounds-only decodes of the content Uri.
                    // Anything over 100 pixels in either direction goes through the crop step;
                    // anything smaller is used directly.
                    int width = getImageWidthAndHeight(photoUri, DIRECTION.WIDTH);
                    int height = getImageWidthAndHeight(photoUri, DIRECTION.HEIGHT);
                    if(width > 100 || height > 100){
                        try {
                            // ImageDecoder is used from API 28; older versions decode through
                            // MediaStore.Images.Media.getBitmap.
                            if (Build.VERSION.SDK_INT >= 28)
                                photo= ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), photoUri));
                            else
                                photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        // The full image is written to one fixed file under ROOT_DIR, replacing
                        // any earlier one, and the crop app then reads that file.
                        String savePath = Define.ROOT_DIR() + "profile_temp.png";
                        try {
                            // Only camera shots wider than tall are rotated 90 degrees, so a 4000
                            // by 3000 capture becomes 3000 by 4000 before cropping.
                            if (requestCode == REQUEST_IMAGE_CAPTURE && photo.getWidth() > photo.getHeight()) // 가로로 사진
                                photo = Utils.rotate(photo, 90);
                            FileOutputStream fos = new FileOutputStream(savePath);
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            cropImage(savePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                       setNewThumbnail(photoUri);
                    }

                }
                else {
                    // Older devices work from the Uri's file path: the bounds read into options
                    // decide between cropping the file and using the Uri directly.
                    if (!TextUtils.isEmpty(from)) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        Bitmap photo = Utils.decodeFile(from, options);

                        if (options.outWidth > 100  || options.outHeight > 100) {
                            cropImage(from);
                        } else {
                            setNewThumbnail(photoUri);
                        }
                    }
                }

                break;
            case REQUEST_IMAGE_CROP: {
                // Crop results arrive either as a Uri or as an Intent extra; getBitmapFromData
                // tries both, and a null result leaves the current thumbnail unchanged.
                Bitmap photo = getBitmapFromData(data);
                if (photo != null) {
                    setNewThumbnail(photo);
                }

                break;
            }
        }
    }
    private enum DIRECTION{
        WIDTH, HEIGHT
    }
    /**
     * Opens the Uri through the content resolver and decodes bounds only, so no pixels are loaded.
     * The stream is closed by try-with-resources, and each dimension costs a separate open and
     * decode.
     */
    private int getImageWidthAndHeight(Uri imageUri, final DIRECTION direction){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream is = getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  direction == DIRECTION.WIDTH ? options.outWidth :  options.outHeight;
    }
    /**
     * Tries to decode the result's data Uri first. Any exception there is caught and, like a null
     * bitmap, leads to the "data" extra, which holds the bitmap when the crop was asked to return
     * data.
     */
    private Bitmap getBitmapFromData(Intent data){
        Bitmap photo = null;
        Uri photoUri = data.getData();

        try {
            if (Build.VERSION.SDK_INT >= 28)
                photo= ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), photoUri));

            else
                photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
        } catch(Exception e) {
            e.printStackTrace();
        }

        if (photo == null) {

            final Bundle extras = data.getExtras();
            // CROP된 BITMAP
            if (extras != null) {
                photo = extras.getParcelable("data");
                if (photo != null) {
                    ByteArrayOutputStream storage = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, storage);
                }
            }
        }
        return photo;
    }

    private void setNewThumbnail(String imagePath) {
        ImageView imageView = (ImageView)findViewById(R.id.user_info_picture);
        if (mUserThumbnail != null) {
            imageView.setImageDrawable(null);
            imageView.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
            mUserThumbnail = null;
        }
        mUserThumbnail = Utils.decodeFile(imagePath);
        imageView.setImageBitmap(mUserThumbnail);
    }

    //앨범에서 직접 큰 사이즈의 이미지인 경우 앱 사이즈로 crop 하는 함수
    private void setNewThumbnail(Uri uri) {
        // Resets the view to the placeholder and drops the old thumbnail before decoding the new
        // one, so a failed decode leaves the placeholder shown.
        ImageView imageView = (ImageView)findViewById(R.id.user_info_picture);
        if (mUserThumbnail != null) {
            imageView.setImageDrawable(null);
            imageView.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
            mUserThumbnail = null;
        }
        Bitmap resizePhoto = null;
        // Newer devices decode the full stream with no size check; callers send only images of 100
        // pixels or less this way.
        if (Build.VERSION.SDK_INT >= ANDROID_NOUGA) {
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                resizePhoto = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (uri != null) {
            try {
                resizePhoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                // Older devices show the full image at once, and an image over 100 pixels also
                // starts a crop whose result replaces it later through the crop result.
                if(resizePhoto.getHeight() > 100 || resizePhoto.getWidth() > 100){
                    cropImage(uri);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (resizePhoto != null) {
            mUserThumbnail = resizePhoto;
            imageView.setImageBitmap(resizePhoto);
        }
    }

    /**
     * Same reset as the Uri variant, then stores and shows the bitmap, which may be null and then
     * clears the image.
     */
    private void setNewThumbnail(Bitmap photo) {
        ImageView imageView = (ImageView)findViewById(R.id.user_info_picture);
        if (mUserThumbnail != null) {
            imageView.setImageDrawable(null);
            imageView.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
            mUserThumbnail = null;
        }
        mUserThumbnail = photo;

        imageView.setImageBitmap(photo);
    }

    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        String path = null;

        try{
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor == null)  return null;

            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);

            if (cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return path;
    }
    private void saveUserInfo() {
        // Reads the form, checks required names and email format, then stores the record. The
        // screen closes with RESULT_OK only when the database call yields an id of 0 or more.
        EditText firsetNameView = (EditText)findViewById(R.id.first_name_view);
        EditText lastNameView = (EditText)findViewById(R.id.last_name_view);
        EditText emailView = (EditText)findViewById(R.id.email);
        EditText memoView = (EditText)findViewById(R.id.memo);
        TextView ageView = (TextView)findViewById(R.id.age_selector);
        String firstName = firsetNameView.getText().toString();
        String lastName = lastNameView.getText().toString();
        String email = emailView.getText().toString();
        String memo = memoView.getText().toString();
        String ageSelect = ageView.getText().toString();
        // Defaults to 10 when the label matches no entry. A label equal to mAgeList[2] gives (2 +
        // 1) * 10 = 30.
        int age = 10;
        for (int i = 0; i < mAgeList.length; i++) {
            if (ageSelect.equals(mAgeList[i])) {
                age = (i + 1)*10;
            }
        }
        int gender = mIsFemailSelected ? 1 : 0;
        // Both names are required and are checked before the email. An empty email is allowed, but
        // a non-empty one must match the email pattern.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            AramDialog.getInstance().showDialog((new AlertDialog.Builder(this)).
                                        setMessage(R.string.PleaseInputInfo).
                                        setNeutralButton(R.string.OK, null).create());
        } else if (!TextUtils.isEmpty(email) && !isValidEmail(email)) {
            AramDialog.getInstance().showDialog(
                     (new AlertDialog.Builder(this)).setMessage(R.string.InvalidEmailAddr).setNeutralButton(R.string.OK,
                            new DialogInterface.OnClickListener() {

                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                                       // After the invalid-email warning, focus returns to the
                                       // email field for correction.
                                       findViewById(R.id.email).requestFocus();

                    }
                 }).create());
        }else {

            int groupId = 0;          // All group id is 0

            // Without a selection the record is stored under group 0.
            if (mSelectedGroup != null) groupId = Integer.parseInt(mSelectedGroup);
            long id = -1;
            String name = firstName + " " + lastName;
            String profile_image_path = "";
            // Each save writes the thumbnail to a new timestamped file. A write failure is only
            // logged, and the path is still passed to the database.
            if (mUserThumbnail != null) {
                profile_image_path = createImageFile(name);
                try {
                    FileOutputStream out = new FileOutputStream(profile_image_path);
                    mUserThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Used only when a new row is added; updates leave the registered date as it is.
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String registeredDate = sdfNow.format(new Date(System.currentTimeMillis()));
            if (mCustomerInfo != null) {
                try {
                    Log.v("MEMO","memo : " + memo);
                    // The id returned by updateUserInfo decides below whether the screen closes.
                    // If the update throws, id stays -1 and the form stays open.
                    id = DBHelper.updateUserInfo(this,
                            mCustomerInfo.getInt("user_id"),
                            TextUtils.isEmpty(profile_image_path) ? "" : profile_image_path,
                            firstName, lastName, name,
                            age,
                            gender,
                            TextUtils.isEmpty(email) ? "" : email,
                            TextUtils.isEmpty(memo) ? "" : memo,
                            groupId,
                            "",
                            mSelectedSkinType
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // addUser returns the new row's id. The row is then fetched for the log, and
                // updateUserInfo writes the same values again under that id.
                id = DBHelper.addUser(this,
                            TextUtils.isEmpty(profile_image_path) ? "" : profile_image_path,
                            firstName, lastName, name,
                            age,
                            gender,
                            TextUtils.isEmpty(email) ? "" : email,
                            TextUtils.isEmpty(memo) ? "" : memo,
                            groupId,
                            "",
                            mSelectedSkinType,
                            registeredDate
                );

                JSONObject userInfo = DBHelper.getUser(this, (int)id);
                Log.e("TAG", "userInfo:"+userInfo);

                DBHelper.updateUserInfo(this,
                        (int)id,
                        TextUtils.isEmpty(profile_image_path) ? "" : profile_image_path,
                        firstName, lastName, name,
                        age,
                        gender,
                        TextUtils.isEmpty(email) ? "" : email,
                        TextUtils.isEmpty(memo) ? "" : memo,
                        groupId,
                        "",
                        mSelectedSkinType
                );
            }

            // A negative id keeps the form open with no message.
            if (id >= 0) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /* 키보드보임 감지 */
    private Timer mCheckTimer = null;
    /**
     * First observed screen position of the root view. A y value of -1 means the baseline has not
     * been captured yet.
     */
    private int [] mViewPositionsInit = new int[]{-1,-1};
    /**
     * Latest screen position, compared with the baseline on each timer tick.
     */
    private int [] mViewPositions = new int[]{-1, -1};
    private View mRootView = null;
    private View mMemoView = null;
    /**
     * True while the root view sits away from its baseline. onAddedRunner reads it to choose which
     * save-button layout is visible.
     */
    private boolean mIsAdded = false;
    /**
     * Cancelling the timer stops its 10 ms ticks, which would otherwise keep posting work to views
     * of a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCheckTimer != null) {
            mCheckTimer.cancel();
            mCheckTimer = null;
        }
    }

    /**
     * Hides the keyboard before closing and then replaces the exit transition with the downtopout
     * animation.
     */
    @Override
    public void finish() {
        hideKeyboard();

        super.finish();
        overridePendingTransition(-1, R.anim.downtopout);
    }

    /**
     * Only non-phone screens are resized: width 70% and height 60% of the display, anchored at the
     * top. A 1920 by 1200 display gives a 1344 by 720 window.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if(!isPhone()){

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = (int) (display.getWidth() * 0.7); //Display 사이즈의 70%
            int height = (int) (display.getHeight() * 0.6);  //Display 사이즈의 60%
            View view = getWindow().getDecorView();
            WindowManager.LayoutParams lpNotes = (WindowManager.LayoutParams)view.getLayoutParams();
            lpNotes.gravity = Gravity.TOP;
            lpNotes.width = width;
            lpNotes.height = height;
            this.getWindowManager().updateViewLayout(view, lpNotes);
            // 키보드보임 감지
            if (mCheckTimer == null) {
                mRootView = findViewById(R.id.new_customer_activity);
                mMemoView = findViewById(R.id.memo);
                mCheckTimer = new Timer();
                // Runs every 10 ms after a 10 ms delay on the timer thread and posts each check to
                // the UI thread, since view positions must be read there.
                mCheckTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        // Skips ticks until the memo field has been laid out, so the baseline is
                        // never taken from an unmeasured layout.
                        if (mMemoView.getHeight() > 0) {
                            // The baseline is captured once, on the first tick where the memo
                            // field is laid out.
                            if (mViewPositionsInit[1] == -1) {
                                mRootView.getLocationOnScreen(mViewPositionsInit);
                            }
                            mRootView.getLocationOnScreen(mViewPositions);
                            // Any vertical change from the baseline counts as shifted. A baseline
                            // y of 200 and a current y of 80 differ by 120, so mIsAdded becomes
                            // true.
                            if (mViewPositionsInit[1] - mViewPositions[1] != 0) {
                                if(mIsAdded == false) {
                                    mIsAdded = true;
                                }
                            } else {
                                if (mIsAdded == true) {
                                    mIsAdded = false;
                                }
                            }
                            // Called on every tick, so the button layouts follow mIsAdded within
                            // about 10 ms.
                            onAddedRunner();
                        }
                            }
                        });
                    }
                }, 10, 10);
            }
        }
    }
    // 키보드보임 감지
    protected void onAddedRunner() {
        // Shows the temporary save-button layout while the view is shifted and the original one
        // otherwise, keeping exactly one of the two visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsAdded) {
                    findViewById(R.id.btn_save_temp_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_save_original_layout).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.btn_save_temp_layout).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_save_original_layout).setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
