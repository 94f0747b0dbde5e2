/*
 * Measures text width with one shared TextPaint and caches the result until it is marked dirty.
 * Setting a TextAppearance applies its measure and draw state to the paint, marks the width dirty
 * and notifies a weakly held listener. Fonts that load later, or fail to load, reach the same
 * dirty flag and listener through the font callback. Holding the listener weakly keeps this helper
 * from keeping its owner alive.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Text class for measuring texts
 */
public class f {
    /**
     * Handed out by b(); changes callers make to it do not mark the width dirty, so they must call
     * a(true) afterwards.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int i) {
            f.this.textWidthDirty = true;
            b_2 listener = f.this.listener.get();
            if (listener != null) {
                listener.a();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            // A font resolved synchronously was applied during the appearance update itself, which
            // already marks the width dirty and notifies the listener.
            if(fontResolvedSynchronously) {
                return;
            }
            f.this.textWidthDirty = true;

            b_2 listener = f.this.listener.get();
            if (listener != null) {
                listener.a();
            }
        }
    };
    /**
     * Dirty flag for the cached width textWidth; true at start so the first call measures.
     */
    private boolean textWidthDirty = true;
    /**
     * Starts empty; the referent can be cleared at any time, so every use checks get() for null.
     */
    private WeakReference<b_2> listener = new WeakReference<>(null);
    private float textWidth;
    private TextAppearance textAppearance;

    public f(b_2 listener) {
        a(listener);
    }

    public TextPaint b() {
        return textPaint;
    }

    public void a(b_2 callback) {
        listener = new WeakReference<>(callback);
    }

    public void a(boolean dirty) {
        textWidthDirty = dirty;
    }

    /**
     * While clean the cached width is returned whatever the argument: after measuring "abc",
     * asking for "abcdef" still returns the width of "abc" until a(true) is called.
     */
    public float a(String text) {
        if (!textWidthDirty) {
            return textWidth;
        }

        textWidth = a((CharSequence) text);
        textWidthDirty = false;
        return textWidth;
    }

    private float a(CharSequence text) {
        if (text == null) {
            return 0;
        }
        // Null text measures as 0.
        return textPaint.measureText(text, 0, text.length());
    }

    public TextAppearance a() {
        return textAppearance;
    }

    /**
     * Compared by identity, so setting the same instance again does nothing; setting null leaves
     * the paint as it is but still notifies the listener.
     */
    public void a(TextAppearance textAppearance, Context context) {
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;

            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, textPaint, fontCallback);
                b_2 listener = this.listener.get();
                if (listener != null) {
                    // The listener's drawable state is copied onto the paint between the measure
                    // and draw updates so the draw state matches the owner's state.
                    textPaint.drawableState = listener.getState();
                }
                textAppearance.updateDrawState(context, textPaint, fontCallback);
                textWidthDirty = true;
            }

            b_2 listener = this.listener.get();
            if (listener != null) {
                listener.a();
                listener.onStateChange(listener.getState());
            }
        }
    }

    public void a(Context context) {
        // The text appearance must be set first; if it is null this throws NullPointerException.
        textAppearance.updateDrawState(context, textPaint, fontCallback);
    }

    /**
     * An interface that needs to be implemented by consumers
     * that call this class for texts measuring purpose
     */
    public interface b_2 {
        boolean onStateChange(int[] state);

        void a();

        int[] getState();
    }
}
