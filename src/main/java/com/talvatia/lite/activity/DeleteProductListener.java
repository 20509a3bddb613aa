/*
 * Handles the Delete choice in a product's long-press dialog. It looks up the product by index in
 * the owning SettingActivity's list and builds the same file path the thumbnail loader reads. It
 * then swaps the view back to the placeholder image and removes the stored file if present.
 */
package com.talvatia.lite.activity;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Utils;

import java.io.File;

class DeleteProductListener implements DialogInterface.OnClickListener {
    final ThumbnailLoadTask task;
    final int productIndex;
    final View view;

    DeleteProductListener(final ThumbnailLoadTask task, final int productIndex, final View view) {
        this.task = task;
        this.productIndex = productIndex;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingActivity.ProductInfo info = task.activity.mProductList.get(productIndex);
        String source = Utils.getRecommendProductFilePath(task.activity.getProductRootPath(), info.getImageFileName(task.activity));
        File file = new File(source);
        ImageView imageView = (ImageView) view;
        Drawable drawable = imageView.getDrawable();
        // Only a view currently showing a decoded bitmap is reset to the placeholder; any other
        // drawable is left alone, while the file below is still deleted.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap();
            imageView.setImageResource(R.drawable.setting_product);
        }
        if (file.exists()) {
            file.delete();
        }
    }
}
