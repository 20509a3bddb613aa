/*
 * Changes a TextView's text colors and background images according to the value returned by
 * ConnectActivity.getRunningType. Text colors come from one of three color state list resources,
 * chosen by running type. When the running type is not 0, the background named in XML or passed to
 * setBackgroundResource is replaced by a drawable looked up by its entry name, with a trailing
 * "_skin" turned into "_hair". A state list background is rebuilt instead: its XML text is read
 * from a raw resource with the same entry name, its drawable names are rewritten, and each item is
 * parsed into a new StateListDrawable.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class STextView extends TextView {

    public STextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The background is resolved first and the text color second. The one-argument constructor
        // has no attributes, so it only sets the text color.
        init(context, attrs);
        init();
    }

    public STextView(Context context) {
        super(context);
        init();
    }

    public STextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        init();
    }
    
    private void init() {
        // Returns early in the layout editor preview, so neither the running type nor the color
        // resources are looked up there.
        if (isInEditMode()) {
            return;
        }
        
        int runningType = ConnectActivity.getRunningType(getContext());
        int resColorStateList;
        
        // Types 1 and 2 share one color list, type 0 has its own, and any other value falls to the
        // third. The chosen list overrides any textColor from XML because it is set after the
        // superclass constructor has run.
        switch (runningType) {
        case 1:
        case 2:
            resColorStateList = R.drawable.hair_main_menu_text_color;
            break;
        case 0:
            resColorStateList = R.drawable.skin_main_menu_text_color;
            break;
        default:
            resColorStateList = R.drawable.none_main_menu_text_color;
            break;
        }

        this.setTextColor(getContext().getResources().getColorStateList(resColorStateList));
    }
    
    
    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        
        if (ConnectActivity.getRunningType(getContext()) == 0) {
            return;
        }
        checkBackground(context, attrs);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Only resources of type drawable are renamed. An id of 0, running type 0, or another
        // resource type such as a color goes to the normal path. For example, an entry named
        // "tab_bg_skin" is shown as "tab_bg_hair".
        if (resid != 0 && ConnectActivity.getRunningType(getContext()) != 0
                && "drawable".equals(getContext().getResources().getResourceTypeName(resid))) {
            String name = getContext().getResources().getResourceEntryName(resid);
            setBitmapDrawable(getContext(), name);
        } else {
            super.setBackgroundResource(resid);
        }
    }
    
    private void checmImage(Context context, AttributeSet attrs) {
        // Reads the resource id of android:background. The -1 default comes back when the
        // attribute is absent or is not a reference, and the method then stops.
        int value = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
        if (value <= 0) {
            return;
        }

        // The superclass constructor has already inflated the background, so its runtime class
        // decides how the replacement is built. Every branch except the state list one goes
        // through setBitmapDrawable.
        Drawable name_bg = getBackground();
        String name = context.getResources().getResourceEntryName(value);

        Log.v("BBB", "name : "+name);
        if (name_bg instanceof BitmapDrawable) {
            setBitmapDrawable(context, name);
        } else if (name_bg instanceof StateListDrawable) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                int textbg = getResources().getIdentifier(name, "raw", context.getPackageName());
                AssetManager.AssetInputStream ais = (AssetManager.AssetInputStream) getResources().openRawResource(textbg);
                byte[] buffer = new byte[ais.available()];

                while (ais.read(buffer) >= 0) {
                    // nothing
                }
                ais.close();

                String str = new String(buffer);
                int runningType = ConnectActivity.getRunningType(getContext());

                switch (runningType) {
                case 1:
                case 2:
                    // replaceAll takes a regex, but `_skin"` has no special characters, so each
                    // name that ends just before a closing quote is renamed. For example,
                    // `@drawable/btn_skin"` becomes `@drawable/btn_hair"`. Other running types
                    // keep the text as it is.
                    str = str.replaceAll("_skin\"", "_hair\"");
                    break;
                }
                xpp.setInput(new StringReader(str));
                StateListDrawable states = getStateListDrawable(xpp);
                
                // From API 16 on, setBackground is invoked through reflection. If the call fails,
                // the exception is printed and the inflated background stays; older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        Method method = this.getClass().getMethod("setBackground", Drawable.class);
                        method.invoke(this, states);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    setBackgroundDrawable(states);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (name_bg instanceof NinePatchDrawable) {
            setBitmapDrawable(context, name);
        } else {
            try {
                setBitmapDrawable(context, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private StateListDrawable getStateListDrawable(XmlPullParser xpp) throws XmlPullParserException, IOException {
        StateListDrawable states = new StateListDrawable();

        xpp.next();

        int eventType = xpp.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = xpp.getName();

                if ("item".equals(tag)) {

                    int tagCount = xpp.getAttributeCount();
                    // An item with exactly one attribute has its value taken as a bare drawable
                    // name. It is added with an empty state set, which matches every state, and it
                    // is skipped if no drawable has that name.
                    if (tagCount == 1) {
                        String value1 = xpp.getAttributeValue(0);
                        int resid = getResources().getIdentifier(value1, "drawable", getContext().getPackageName());

                        if (resid != 0) {
                            Drawable image = getResources().getDrawable(resid);
                            states.addState(new int[] {}, image);
                        }

                    } else {
                        int id = -1;
                        Drawable image = null;
                        ArrayList<Integer> states_arr = new ArrayList<Integer>();

                        for (int j = 0; j < tagCount; j++) {
                            String name = xpp.getAttributeName(j);
                            String value = xpp.getAttributeValue(j);

                            //android:drawable="@drawable/list_selector_background_pressed_light_skin"
                            if ("drawable".equals(name)) {
                                // Drops the 10-character "@drawable/" prefix, so the example above
                                // yields "list_selector_background_pressed_light_skin", or its
                                // "_hair" form after the rewrite.
                                value = value.substring(10);
                                id = getResources().getIdentifier(value, "drawable", getContext().getPackageName());
                                image = getResources().getDrawable(id);
                            } else {
                                // The parser is namespace aware, so names arrive without the
                                // "android:" prefix and match android.R.attr field names. A value
                                // of "true" adds the attr id and any other value adds its
                                // negative, which StateListDrawable reads as "not in this state".
                                // For example, state_pressed="false" becomes
                                // -R.attr.state_pressed.
                                boolean enabled = "true".equals(value);
                                states_arr.add(getAttr(name) * (enabled ? 1 : -1));
                            }
                        }

                        // Items with no state attributes or no drawable attribute are dropped.
                        if (states_arr.size() != 0 && image != null) {
                            int[] states2 = new int[states_arr.size()];
                            for (int i = 0; i < states_arr.size(); i++) {
                                states2[i] = states_arr.get(i);
                            }
                            states.addState(states2, image);
                        }
                    }
                }

            }
            eventType = xpp.next();
        }
        return states;
    }
    
    private void setBitmapDrawable(Context context, String name) {
        Drawable drawable = null;

        if (name.endsWith("_skin")) {
            drawable = getResourceDrawable(context, name);
        } else {
            drawable = getResources().getDrawable(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Method method = this.getClass().getMethod("setBackground", Drawable.class);
                method.invoke(this, drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    private Drawable getResourceDrawable(Context context, String name) {
        // Cuts the 5-character "_skin" suffix and appends "_hair", so "bar_skin" becomes
        // "bar_hair".
        name = name.substring(0, name.length() - 5) + "_hair";
        int id = getResources().getIdentifier(name, "drawable", context.getPackageName());

        return getResources().getDrawable(id);
    }
    
    private void checkBackground(Context context, AttributeSet attrs) {
        checmImage(context, attrs);
    }
    
    /**
     * Maps a framework attribute name such as "state_selected" to its id by reading that field of
     * android.R$attr through reflection. It returns -1 when the field cannot be read.
     */
    private int getAttr(String name) {
        try {
            Class<?> klass = Class.forName("android.R$attr");
            Field field = klass.getDeclaredField(name);
            field.setAccessible(true);
            return (Integer) field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return -1;
    }
}
