/*
 * Applies the running-type drawable swap to a LinearLayout's background only, using the same
 * scheme as the image view. When ConnectActivity's running type is nonzero, init reads the
 * android:background resource id and checks the drawable the base class inflated. A selector is
 * rebuilt from a raw XML copy with "_skin" names rewritten; any other drawable is replaced by a
 * name variant through setBitmapDrawable. setBackgroundResource routes runtime changes through the
 * same lookup. Unlike the image view, there is no ColorDrawable branch, and setBitmapDrawable does
 * not catch lookup failures itself.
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
import android.widget.LinearLayout;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SLinearLayout extends LinearLayout {
	public SLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * This constructor skips init; code-built layouts only get variants through
	 * setBackgroundResource.
	 */
	public SLinearLayout(final Context context) {
		super(context);
	}

	private void init(final Context context, final AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		if (ConnectActivity.getRunningType(getContext()) == 0) {
			return;
		}

		checkBackground(context, attrs);
	}

	@Override
	public void setBackgroundResource(final int resId) {
		if (isInEditMode()) {
			super.setBackgroundResource(resId);
		} else {
			final int iType = ConnectActivity.getRunningType(getContext());

			// Any nonzero resource is resolved as a drawable by its entry name, whatever its type,
			// as long as the running type is nonzero.
			if (iType != 0 && resId != 0) {
				final String sName = getContext().getResources().getResourceEntryName(resId);
				setBitmapDrawable(getContext(), sName);
			} else {
				super.setBackgroundResource(resId);
			}
		}
	}

	private void checmImage(final Context context, final AttributeSet attrs) {
		final String sNameSpace = "http://schemas.android.com/apk/res/android";
		final String sAttr = "background";
		// A default of -1 means the attribute is absent or not a resource reference, and then
		// nothing is changed.
		final int selectorId = attrs.getAttributeResourceValue(sNameSpace, sAttr, -1);

		if (selectorId > 0) {
			final Drawable d = getBackground();
			final String sName = context.getResources().getResourceEntryName(selectorId);

			// The bitmap and nine-patch branches call setBitmapDrawable without a try, so a lookup
			// exception there propagates out of the constructor. Only the final branch catches it.
			if (d instanceof BitmapDrawable) {
				setBitmapDrawable(context, sName);
			} else if (d instanceof StateListDrawable) {
				try {
					final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);

					final XmlPullParser xpp = factory.newPullParser();

					// The selector is also shipped as a raw resource of the same name
					Log.v("RES", "name : " + sName);
					// A missing raw resource gives id 0, and openRawResource then throws into the
					// catch below.
					final int id = getResources().getIdentifier(sName, "raw", context.getPackageName());

					final AssetManager.AssetInputStream inputStream = (AssetManager.AssetInputStream) getResources()
							.openRawResource(id);
					byte[] b = new byte[inputStream.available()];

					while (inputStream.read(b) >= 0) {
					}

					inputStream.close();
					String s = new String(b);

					// Swap the "_skin" drawables for the variant of the current running type
					String t;
					switch (ConnectActivity.getRunningType(getContext())) {
					case 0:
						t = "_skin";
						break;
					case 1:
					case 2:
						t = "_hair";
						break;
					case 3:
						t = "_inactive";
						break;
					default:
						t = "_skin";
						break;
					}

					// For running type 3, @drawable/tab_skin" becomes @drawable/tab_inactive";
					// running type 0 leaves the text unchanged.
					s = s.replaceAll("_skin\"", t + "\"");

					xpp.setInput(new StringReader(s));
					final StateListDrawable drawable = getStateListDrawable(xpp);

					if (Build.VERSION.SDK_INT >= 16) {
						try {
							final Method method = getClass().getMethod("setBackground", Drawable.class);
							method.invoke(this, drawable);
						} catch (final Exception e) {
							e.printStackTrace();
						}
					} else {
						super.setBackgroundDrawable(drawable);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			} else if (d instanceof NinePatchDrawable) {
				setBitmapDrawable(context, sName);
			} else {
				try {
					setBitmapDrawable(context, sName);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Parses selector XML into a StateListDrawable whose items keep document order. In the
	 * multi-attribute branch getDrawable runs without an id check, so one unresolved name throws
	 * and aborts the whole selector, which checmImage then catches.
	 */
	private StateListDrawable getStateListDrawable(final XmlPullParser xpp) throws XmlPullParserException, IOException {
		final StateListDrawable list = new StateListDrawable();

		xpp.next();
		int event;

		for (event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = xpp.getName();

				if ("item".equals(name)) {
					final int count = xpp.getAttributeCount();

					if (count == 1) {
						final String value = xpp.getAttributeValue(0);
						final int id = getResources().getIdentifier(value, "drawable", getContext().getPackageName());

						if (id > 0) {
							final Drawable d = getResources().getDrawable(id);
							list.addState(new int[] {}, d);
						}
					} else {
						Drawable drawable = null;
						final ArrayList<Integer> l = new ArrayList<Integer>();

						for (int i = 0; i < count; i++) {
							final String attrName = xpp.getAttributeName(i);
							final String value = xpp.getAttributeValue(i);

							if ("drawable".equals(attrName)) {
								// Strip the "@drawable/" prefix
								final String sVal = value.substring(10);

								final int id = getResources().getIdentifier(sVal, "drawable",
										getContext().getPackageName());
								drawable = getResources().getDrawable(id);
							} else {
								final boolean b = "true".equals(value);

								// A negative state id means the state must be false
								l.add(Integer.valueOf(getAttr(attrName) * (b ? 1 : -1)));
							}
						}

						if (l.size() != 0 && drawable != null) {
							final int[] a = new int[l.size()];

							for (int i = 0; i < l.size(); i++) {
								a[i] = l.get(i).intValue();
							}

							list.addState(a, drawable);
						}
					}
				}

				break;
			case XmlPullParser.END_TAG:
				break;
			}
		}

		return list;
	}

	/**
	 * Resolves the drawable and sets it as background through the same API-level split as above.
	 * An unresolved name throws straight to the caller.
	 */
	private void setBitmapDrawable(final Context context, final String sName) {
		Drawable d;
		if (sName.endsWith("_skin")) {
			d = getResourceDrawable(context, sName);
		} else {
			d = getResources().getDrawable(
					getResources().getIdentifier(sName, "drawable", getContext().getPackageName()));
		}

		if (Build.VERSION.SDK_INT >= 16) {
			try {
				final Method method = getClass().getMethod("setBackground", Drawable.class);
				method.invoke(this, d);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		} else {
			setBackgroundDrawable(d);
		}
	}

	private Drawable getResourceDrawable(final Context context, final String sName) {
		// Drop the "_skin" suffix
		String sNewName = sName.substring(0, sName.length() - 5);

		// Running types outside 0 to 3 append nothing, so the bare base name is looked up. A
		// missing variant falls back to the original name.
		switch (ConnectActivity.getRunningType(getContext())) {
		case 0:
			sNewName += "_skin";
			break;
		case 1:
		case 2:
			sNewName += "_hair";
			break;
		case 3:
			sNewName += "_inactive";
			break;
		}

		Log.v("RES", "newName : " + sNewName);

		// getIdentifier returns 0 on a miss; for example, if "tab_hair" is missing, "tab_skin" is
		// used.
		int id = getResources().getIdentifier(sNewName, "drawable", context.getPackageName());
		if (id == 0) {
			id = getResources().getIdentifier(sName, "drawable", context.getPackageName());
		}

		return getResources().getDrawable(id);
	}

	private void checkBackground(final Context context, final AttributeSet attrs) {
		checmImage(context, attrs);
	}

	/**
	 * Returns the android.R$attr constant with this name, read by reflection, or -1 if it cannot
	 * be read.
	 */
	private int getAttr(final String name) {
		try {
			final Class<?> cls = Class.forName("android.R$attr");
			final Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f.getInt(null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reflectively reads an int array from the internal R$styleable class; returns null on
	 * failure.
	 */
	private int[] getStyleables(final String name) {
		try {
			final Class<?> cls = Class.forName("com.android.internal.R$styleable");
			final Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return (int[]) f.get(null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reflectively reads an int from the internal R$styleable class; returns -1 on failure.
	 */
	private int getStyleable(final String name) {
		try {
			final Class<?> cls = Class.forName("com.android.internal.R$styleable");
			final Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f.getInt(null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
