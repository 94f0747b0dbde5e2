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
    private final TextPaint a = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Font callback: each result marks the cached width stale and tells the listener so the text
     * can be remeasured.
     */
    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int i) {
            f.this.d = true;
            b_2 listener = f.this.e.get();
            if (listener != null) {
                listener.a();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            // Synchronous results need no notice, since a(textAppearance, context) marks the width
            // dirty itself.
            if(fontResolvedSynchronously) {
                return;
            }
            f.this.d = true;

            b_2 listener = f.this.e.get();
            if (listener != null) {
                listener.a();
            }
        }
    };
    /**
     * Dirty flag for the cached width c; true at start so the first call measures.
     */
    private boolean d = true;
    /**
     * Held weakly so this helper does not keep its listener alive; every use checks for null.
     */
    private WeakReference<b_2> e = new WeakReference<>(null);
    private float c;
    private TextAppearance f_3;

    public f(b_2 listener) {
        a(listener);
    }

    public TextPaint b() {
        return a;
    }

    public void a(b_2 callback) {
        e = new WeakReference<>(callback);
    }

    public void a(boolean dirty) {
        d = dirty;
    }

    /**
     * The cache depends only on the flag, not the text: after the text changes, call a(true) or
     * the old width comes back.
     */
    public float a(String text) {
        if (!d) {
            return c;
        }

        c = a((CharSequence) text);
        d = false;
        return c;
    }

    private float a(CharSequence text) {
        if (text == null) {
            // Null text measures as 0.
            return 0;
        }
        return a.measureText(text, 0, text.length());
    }

    public TextAppearance a() {
        return f_3;
    }

    public void a(TextAppearance textAppearance, Context context) {
        if (this.f_3 != textAppearance) {
            this.f_3 = textAppearance;

            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, a, b);
                b_2 listener = e.get();
                if (listener != null) {
                    a.drawableState = listener.getState();
                }
                textAppearance.updateDrawState(context, a, b);
                d = true;
            }

            // The listener is told even when the appearance is cleared to null.
            b_2 listener = e.get();
            if (listener != null) {
                listener.a();
                listener.onStateChange(listener.getState());
            }
        }
    }

    public void a(Context context) {
        // f_3 must be set first; if it is null this throws NullPointerException.
        f_3.updateDrawState(context, a, b);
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
