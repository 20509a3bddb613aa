/*
 * Fills SettingActivity's product image views with thumbnails and wires their click handling.
 * onPreExecute runs on the UI thread: it makes sure the product directory exists, tags each
 * product view with its list index and attaches click and long-press listeners. doInBackground
 * walks the same list, loading a cached ".thumb" file, building one from the full image, or
 * falling back to a placeholder. It hands each view and bitmap to onProgressUpdate, which sets the
 * image on the UI thread.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

class ThumbnailLoadTask extends AsyncTask<String, Object, String> {
    final SettingActivity activity;
    private ProgressDialog mProgress = null;
    String productRootPath = null;

    ThumbnailLoadTask(final SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        SettingActivity.ProductInfo info = activity.mProductList.get(0);
        ImageView view = (ImageView) activity.findViewById(info.getImageResourceId(activity));
        for (int i = 0; i < activity.mProductList.size(); i++) {
            try {
                SettingActivity.ProductInfo productInfo = activity.mProductList.get(i);
                Bitmap bitmap = null;
                int resId = productInfo.getImageResourceId(activity);
                Log.v("PR", "resId : " + resId);
                // A negative resource id means the product has no view to fill, so it is skipped.
                if (resId < 0) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                ImageView iv = (ImageView) activity.findViewById(resId);
                String filepath = Utils.getRecommendProductFilePath(activity.getProductRootPath(), productInfo.getImageFileName(activity));
                File file = new File(filepath);
                Log.v("PR", "file : " + filepath);
                if (file.exists()) {
                    // The thumbnail cache sits beside the image at the same path with ".thumb"
                    // appended; when it exists, the full image is not decoded at all.
                    File thumbFile = new File(filepath + ".thumb");
                    if (thumbFile.exists()) {
                        bitmap = Utils.decodeFile(thumbFile.toString());
                        Log.v("PA", "load thumb");
                    } else {
                        int itemWidth = iv.getWidth();
                        // Before layout the view reports width 0, so a measure with unspecified
                        // specs is tried, and 233 pixels is used if that also yields 0.
                        if (itemWidth == 0) {
                            iv.measure(0, 0);
                            itemWidth = iv.getMeasuredWidth();
                        }
                        if (itemWidth == 0) {
                            itemWidth = 233;
                        }
                        Log.v("WIDH", "width : " + itemWidth);

                        if (itemWidth > 0) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // This first pass only reads the image bounds into options.outWidth;
                            // its returned bitmap is replaced by the next decode.
                            options.inJustDecodeBounds = true;
                            bitmap = Utils.decodeFile(filepath, options);

                            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                            // Integer division gives the downsampling factor. A 1000-pixel-wide
                            // image in a 233-pixel view gives 1000 / 233 = 4, so the decoded
                            // bitmap is 250 pixels wide. An image narrower than the view gives 0,
                            // which BitmapFactory treats as 1.
                            sampleOptions.inSampleSize = options.outWidth / itemWidth;
                            bitmap = Utils.decodeFile(filepath, sampleOptions);

                            if (bitmap != null) {
                                // The downsampled bitmap is stored as JPEG at quality 100, so
                                // later runs take the cached branch above.
                                FileOutputStream fos = new FileOutputStream(filepath + ".thumb");
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                            }
                        } else {
                            bitmap = Utils.decodeFile(filepath);
                        }
                    }
                } else {
                    // A product with no stored image shows the placeholder drawable, the same one
                    // DeleteProductListener restores.
                    bitmap = Utils.decodeResource(activity.getResources(), R.drawable.setting_product);
                }
                // Sends the view, bitmap, list size and index to onProgressUpdate; only the first
                // two change the screen.
                publishProgress(iv, bitmap, activity.mProductList.size(), i);
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("PR", e.toString(), e);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        mProgress = null;
    }

    @Override
    protected void onPreExecute() {
        Log.v("PR", "onPre");
        for (int i = 0; i < activity.mProductList.size(); i++) {
            try {
                int resId = activity.mProductList.get(i).getImageResourceId(activity);
                productRootPath = activity.getProductRootPath();
                File file = new File(productRootPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                ImageView iv = (ImageView) activity.findViewById(resId);
                // The tag holds the list position so the long-press handler can recover the
                // product index from the view alone.
                iv.setTag(i);
                iv.setOnClickListener((view) -> activity.onProductClick(view));
                iv.setOnLongClickListener((view) -> {
                    // Offer deletion only for locally stored product images
                    if (TextUtils.isEmpty(LitePreference.getCurrentDevice(activity).getDownloadURL())) {
                        int productIndex = (int) view.getTag();
                        SettingActivity.ProductInfo info = activity.mProductList.get(productIndex);

                        File file1 = new File(Utils.getRecommendProductFilePath(activity.getProductRootPath(), info.getImageFileName(activity)));
                        // Deletion is offered only if the file exists. Returning true consumes the
                        // long press, while false leaves it unconsumed.
                        if (file1.exists()) {
                            AlertDialog deleteProductListDialog = new AlertDialog.Builder(activity)
                                    .setItems(new String[]{activity.getString(R.string.Delete)}, new DeleteProductListener(this, productIndex, view))
                                    .create();
                            AramDialog.getInstance().showDialog(deleteProductListDialog);
                            return true;
                        }
                    }

                    return false;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Object... obj) {
        ImageView vv = (ImageView) obj[0];
        Bitmap bitmap = (Bitmap) obj[1];
        vv.setImageBitmap(bitmap);

        int count = (Integer) obj[2];
        int total = (Integer) obj[3];
    }
}
