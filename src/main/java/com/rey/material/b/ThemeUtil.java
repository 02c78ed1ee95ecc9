/*
 * Resolves theme attributes to colors, converts dp to pixels and reads the type of a TypedArray
 * entry, picking the framework or the library attribute by API level. Every color lookup goes
 * through getColor, which falls back to the caller's default whenever the theme can't supply a
 * color.
 */
package com.rey.material.b;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.rey.material.R;

public class ThemeUtil
{
	/**
	 * Created lazily and reused by every getColor call, each resolve overwriting its contents.
	 */
	private static TypedValue value;
	
	private static int getColor(Context context, int attr, int defaultValue) {
		if (value == null)
			value = new TypedValue();
		
		try {
			Resources.Theme theme = context.getTheme();
			
			// With resolveRefs true, references are followed. An inline color arrives as an int
			// type and is returned as is, while a string type means the value names a resource,
			// which is loaded by its resourceId; any exception gives the default.
			if (theme != null && theme.resolveAttribute(attr, value, true)) {
				if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
					return value.data;
				} else if (value.type == TypedValue.TYPE_STRING) {
					return context.getResources().getColor(value.resourceId);
				}
			}
		} catch (Exception e) {
			
		}
		
		return defaultValue;
	}
	
	public static int colorAccent(Context context, int defaultValue) {
		// The android attribute exists from Lollipop on; older platforms read the library's own
		// attribute of the same name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return getColor(context, android.R.attr.colorAccent, defaultValue);
		else
			return getColor(context, R.attr.colorAccent, defaultValue);
	}
	
	public static int colorControlHighlight(Context context, int defaultValue) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return getColor(context, android.R.attr.colorControlHighlight, defaultValue);
		else
			return getColor(context, R.attr.colorControlHighlight, defaultValue);
	}
	
	public static int windowBackground(Context context, int defaultValue) {
		return getColor(context, android.R.attr.windowBackground, defaultValue);
	}
	
	public static int dpToPx(Context context, int dp) {
		Resources resources = context.getResources();

		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5,
		// plus 0.5 is 5.0, so 5.
		return (int) (0.5f + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
	}
	
	public static int getType(TypedArray array, int index) {
		// TypedArray.getType exists only from Lollipop; before that the type comes from peekValue,
		// and an empty entry reports TYPE_NULL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return array.getType(index);
		else {
			TypedValue typedValue = array.peekValue(index);
			
			return typedValue == null ? TypedValue.TYPE_NULL : typedValue.type;
		}
	}
}
