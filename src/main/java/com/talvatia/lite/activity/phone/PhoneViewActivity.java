/*
 * Phone variant of ViewActivity. It supplies the paint layout and its parent view, and a
 * fixed-size bitmap for two-image saves. It also draws one or two decoded image files onto the
 * save canvas through drawToCanvasIfNotNull. The two-image save passes the same trailing arguments
 * for both files except the last, which is 0 for the first file and 1 for the second.
 */
package com.talvatia.lite.activity.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.talvatia.lite.activity.ViewActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Utils;
import com.talvatia.paint.PaintLayout;

public class PhoneViewActivity extends ViewActivity {
	private static final String TAG = "TEST";
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		usePhoneMenu();
		findViewById(R.id.main_menu_view).setSelected(true);
		
	}
	@Override
	protected PaintLayout getPaintLayout() {
		return (PaintLayout)findViewById(R.id.paint_layout);
	}
	
	@Override
	protected View getPaintParentLayout(){
		return findViewById(R.id.paint_layout_parent);
	}
	
	@Override 
	protected void saveView1(Canvas canvas, String path1){
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(path1), 0 ,0);
	}
	
	@Override 
	protected void saveView2(Canvas canvas, String path1, String path2){
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(path1), 0, 0);
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(path2), 0, 1);
	}
	
	@Override
	protected Bitmap createView2Bitmap(){
		// RGB_565 stores two bytes per pixel and no alpha, so this 640 by 960 bitmap takes
		// 1,228,800 bytes.
		return Bitmap.createBitmap(640, 960, Bitmap.Config.RGB_565);
	}	
}
