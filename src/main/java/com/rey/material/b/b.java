package com.rey.material.b;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.rey.material.R;

public class b
{
	private static TypedValue a;
	
	private static int a(Context context, int attr, int defaultValue) {
		if (a == null)
			a = new TypedValue();
		
		try {
			Resources.Theme theme = context.getTheme();
			
			if (theme != null && theme.resolveAttribute(attr, a, true)) {
				if (a.type >= TypedValue.TYPE_FIRST_INT && a.type <= TypedValue.TYPE_LAST_INT) {
					return a.data;
				} else if (a.type == TypedValue.TYPE_STRING) {
					return context.getResources().getColor(a.resourceId);
				}
			}
		} catch (Exception e) {
			
		}
		
		return defaultValue;
	}
	
	public static int a(Context context, int defaultValue) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return a(context, android.R.attr.colorAccent, defaultValue);
		else
			return a(context, R.attr.colorAccent, defaultValue);
	}
	
	public static int b(Context context, int defaultValue) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return a(context, android.R.attr.colorControlHighlight, defaultValue);
		else
			return a(context, R.attr.colorControlHighlight, defaultValue);
	}
	
	public static int d(Context context, int defaultValue) {
		return a(context, android.R.attr.windowBackground, defaultValue);
	}
	
	public static int c(Context context, int dp) {
		Resources resources = context.getResources();

		return (int) (0.5f + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
	}
	
	public static int a(TypedArray array, int index) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return array.getType(index);
		else {
			TypedValue typedValue = array.peekValue(index);
			
			return typedValue == null ? TypedValue.TYPE_NULL : typedValue.type;
		}
	}
}
