/*
 * Robolectric tests that draw a view into a bitmap and check where its foreground drawable lands
 * for a given gravity and padding, then drive a text helper through width measurement, font
 * results and text appearance changes while a counting listener records what reaches it. The view
 * tests share the draw helper, and the helper test fires font results by hand through a callback
 * it reads out of the helper by reflection.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialHelpersTest {
    /** The app's AppCompat theme, as an activity of the app would have it. */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            RuntimeEnvironment.getApplication().getApplicationInfo().theme);

    /**
     * Measures with EXACTLY specs so the view takes exactly width by height, then lays it out so
     * drawable bounds are set before drawing; a new ARGB_8888 bitmap starts fully transparent, so
     * any pixel nothing paints reads 0.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void foregroundFromXmlIsPaintedAtItsGravityInsideThePadding() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foreground, "@drawable/wkb000")
                .addAttribute(android.R.attr.foregroundGravity, "bottom|right")
                .addAttribute(com.google.android.material.R.attr.foregroundInsidePadding, "false")
                .build();
        d layout = new d(context, attrs);
        layout.setPadding(10, 10, 10, 10);
        Bitmap screen = draw(layout, 200, 100);
        // The bounds are 24 by 24, set against the bottom-right corner of the padded area: right
        // 200 - 10 = 190, bottom 100 - 10 = 90, left 190 - 24 = 166, top 90 - 24 = 66.
        assertEquals(new Rect(166, 66, 190, 90), layout.getForeground().getBounds());
        assertEquals(Color.rgb(0x19, 0x76, 0xD2), screen.getPixel(180, 80));
        // Pixel 5,5 lies in the 10-pixel padding, outside the bounds, so it keeps the bitmap's
        // transparent 0.
        assertEquals(0, screen.getPixel(5, 5));
    }

    @Test
    public void gravityGetsStartAndTopForAMissingAxisAndFillsTheWholeView() {
        d layout = new d(context);
        GradientDrawable square = new GradientDrawable();
        square.setSize(20, 20);
        layout.setForeground(square);
        layout.setPadding(10, 10, 10, 10);
        // Unset gravity reads back as FILL, and the drawn bounds then cover the whole 100 by 100
        // view, padding included, rather than the square's 20 by 20 size.
        assertEquals(Gravity.FILL, layout.getForegroundGravity());
        draw(layout, 100, 100);
        assertEquals(new Rect(0, 0, 100, 100), square.getBounds());

        layout.setForegroundGravity(Gravity.RIGHT);
        assertEquals(Gravity.RIGHT | Gravity.TOP, layout.getForegroundGravity());
        layout.setForegroundGravity(0);
        assertEquals(Gravity.START | Gravity.TOP, layout.getForegroundGravity());
        layout.setForegroundGravity(Gravity.BOTTOM);
        assertEquals(Gravity.START | Gravity.BOTTOM, layout.getForegroundGravity());
        draw(layout, 120, 100);
        // START|BOTTOM in a 120 by 100 view puts the 20 by 20 square at left 0 and top 100 - 20 =
        // 80, with the padding of 10 not applied.
        assertEquals(new Rect(0, 80, 20, 100), square.getBounds());
    }

    /** The helper's listener, counting what it is told. */
    static class Listener implements f.b_2 {
        int changes;
        int stateChanges;

        public boolean onStateChange(int[] state) {
            stateChanges++;
            return false;
        }

        public void a() {
            changes++;
        }

        public int[] getState() {
            return new int[0];
        }
    }

    @Test
    public void textWidthIsKeptUntilMarkedDirtyAndFontResultsTellTheListener() {
        Listener listener = new Listener();
        f helper = new f(listener);
        helper.b().setTextSize(20);
        // The first text's width is expected back for the shorter text too, until a(true) is
        // called; the null text afterwards gives 0.
        float width = helper.a("Speed Master");
        assertEquals(helper.b().measureText("Speed Master"), width, 0f);
        assertEquals(width, helper.a("Speed"), 0f);
        helper.a(true);
        assertEquals(helper.b().measureText("Speed"), helper.a("Speed"), 0f);
        helper.a(true);
        assertEquals(0f, helper.a((String) null), 0f);

        TextAppearanceFontCallback fonts = ReflectionHelpers.getField(helper, "fontCallback");
        // A result flagged as synchronous is expected to leave the width at 0 and not reach the
        // listener; only the asynchronous result and the failure each add one change.
        fonts.onFontRetrieved(Typeface.DEFAULT, true);
        assertEquals(0f, helper.a("Speed"), 0f);
        assertEquals(0, listener.changes);
        fonts.onFontRetrieved(Typeface.DEFAULT, false);
        assertEquals(1, listener.changes);
        assertNotEquals(0f, helper.a("Speed"), 0f);
        fonts.onFontRetrievalFailed(1);
        assertEquals(2, listener.changes);
        assertEquals(helper.b().measureText("Speed Master"), helper.a("Speed Master"), 0f);

        // Applying the AppCompat Large appearance is expected to set the paint's text size and
        // cause one state change; applying the same object again causes none.
        TextAppearance large = new TextAppearance(context, androidx.appcompat.R.style.TextAppearance_AppCompat_Large);
        helper.a(large, context);
        assertEquals(large.textSize, helper.b().getTextSize(), 0f);
        assertEquals(helper.b().measureText("Speed"), helper.a("Speed"), 0f);
        assertEquals(1, listener.stateChanges);
        helper.a(large, context);
        assertEquals(1, listener.stateChanges);
    }
}
