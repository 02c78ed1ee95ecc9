/*
 * Loads the app's theme the way an activity gets it, at xhdpi density. It then checks that
 * ThemeUtil's lookups return the theme's own colours and that dp converts to pixels at that
 * density.
 */
package com.rey.material.b;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;

import com.pocketmoney.freerecharge.R;
import com.rey.material.app.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilTest {
    @Test
    @Config(qualifiers = "xhdpi")
    public void resolvesTheAppThemeColoursAndDp() {
        Application app = ApplicationProvider.getApplicationContext();
        // FrechargeApplication set up rey's ThemeManager with two themes.
        assertEquals(2, ThemeManager.getInstance().getThemeCount());
        // The manifest's application theme (@style/AppTheme), as activities get it.
        Context ctx = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
        // A fallback that ThemeUtil returns only when an attribute does not resolve. The
        // assertions require the theme's real colours instead.
        int none = 0x12345678;
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), ThemeUtil.colorAccent(ctx, none));
        assertEquals(ContextCompat.getColor(app, androidx.appcompat.R.color.ripple_material_light), ThemeUtil.colorControlHighlight(ctx, none));
        assertEquals(ContextCompat.getColor(app, com.google.android.material.R.color.design_default_color_background), ThemeUtil.windowBackground(ctx, none));
        // xhdpi has a density factor of 2, so 10 dp is 20 px.
        assertEquals(20, ThemeUtil.dpToPx(ctx, 10));
    }
}
