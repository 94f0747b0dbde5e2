/*
 * A LinearLayoutCompat that paints one foreground drawable over its children, placed by a gravity
 * inside either the whole view or its padded area. The constructor reads the gravity, the drawable
 * and the inside-padding flag from styled attributes. onLayout and onSizeChanged raise a dirty
 * flag that draw consumes to recompute the drawable's bounds once with Gravity.apply, then paints
 * it after super.draw so it lies above the children. Hotspot, state and jump-to-state events are
 * forwarded to the drawable, and verifyDrawable with setCallback routes the drawable's
 * invalidations back to this view.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

public class d extends LinearLayoutCompat {

    /**
     * Null means no overlay; setForeground then turns willNotDraw back on.
     */
    private Drawable foreground;
    /**
     * Scratch rects reused on every bounds update so draw allocates nothing: selfBounds holds the
     * container, overlayBounds the result of Gravity.apply.
     */
    private final Rect selfBounds;
    private final Rect overlayBounds;

    private int foregroundGravity;
    protected boolean foregroundInsidePadding;

    /**
     * Raised by layout and resize, cleared by draw; package-visible.
     */
    boolean foregroundBoundsChanged;

    public d(Context context) {
        this(context, null);
    }

    public d(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public d(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.selfBounds = new Rect();
        this.overlayBounds = new Rect();
        // Without an attribute the foreground stretches over the whole container.
        this.foregroundGravity = Gravity.FILL;
        this.foregroundInsidePadding = true;
        this.foregroundBoundsChanged = false;
        // Resolved against defStyleAttr with no default style resource; the TypedArray is recycled
        // once the three values are read.
        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        R.styleable.ForegroundLinearLayout,
                        defStyleAttr,
                        0);
        // Written straight to the field, so unlike setForegroundGravity no START or TOP fallback
        // is added to the attribute value.
        this.foregroundGravity = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity,
                this.foregroundGravity);
        Drawable d = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if(d != null) {
            // Runs after the gravity is read, so the FILL check inside setForeground sees the
            // attribute's value.
            this.setForeground(d);
        }
        this.foregroundInsidePadding = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR-ing keeps a change that has not been drawn yet: a changed layout followed by an
        // unchanged one before draw still leaves the flag true.
        this.foregroundBoundsChanged = changed | this.foregroundBoundsChanged;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.foregroundBoundsChanged = true;
    }

    public void draw(Canvas canvas) {
        // Children are drawn first so the foreground overlays them.
        super.draw(canvas);
        Drawable drawable = this.foreground;
        if(drawable != null) {
            // Bounds are recomputed only after a layout change or resize; otherwise the drawable
            // keeps the bounds last set from overlayBounds.
            if(this.foregroundBoundsChanged) {
                this.foregroundBoundsChanged = false;
                Rect container = this.selfBounds;
                Rect bounds = this.overlayBounds;
                int width = this.getRight() - this.getLeft();
                int height = this.getBottom() - this.getTop();
                // When foregroundInsidePadding is true the container is the whole view; when false
                // it is inset by the padding.
                if(this.foregroundInsidePadding) {
                    container.set(0, 0, width, height);
                } else {
                    container.set(this.getPaddingLeft(), this.getPaddingTop(), width - this.getPaddingRight(), height - this.getPaddingBottom());
                }

                // With FILL the bounds equal the container whatever the intrinsic size; with
                // CENTER a 20x20 drawable in a 100x50 container gets bounds (40, 15, 60, 35).
                Gravity.apply(this.foregroundGravity, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), container, bounds);
                drawable.setBounds(bounds);
            }

            drawable.draw(canvas);
        }

    }

    /**
     * Passes the touch point on so effects such as ripples start where the view was pressed.
     */
    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        Drawable drawable = this.foreground;
        if(drawable != null) {
            drawable.setHotspot(x, y);
        }
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = this.foreground;
        // Only stateful drawables are given the view's state, so plain drawables skip the extra
        // work.
        if(drawable != null && drawable.isStateful()) {
            this.foreground.setState(this.getDrawableState());
        }

    }

    public Drawable getForeground() {
        return this.foreground;
    }

    public int getForegroundGravity() {
        return this.foregroundGravity;
    }

    protected boolean verifyDrawable(Drawable who) {
        // Accepting foreground lets its invalidate and schedule callbacks reach this view.
        return super.verifyDrawable(who) || who == this.foreground;
    }

    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable drawable = this.foreground;
        if(drawable != null) {
            drawable.jumpToCurrentState();
        }

    }

    /**
     * Swaps the overlay: the old drawable loses its callback and scheduled actions, and the new
     * one is attached and given the current state.
     */
    public void setForeground(Drawable drawable) {
        // Passing the current drawable again does nothing, not even a relayout.
        if(this.foreground != drawable) {
            Drawable previous = this.foreground;
            if(previous != null) {
                previous.setCallback(null);
                this.unscheduleDrawable(this.foreground);
            }

            this.foreground = drawable;
            if(drawable != null) {
                // Without this the framework may skip draw for a view with nothing of its own to
                // paint, and the foreground would never appear.
                this.setWillNotDraw(false);
                drawable.setCallback(this);
                if(drawable.isStateful()) {
                    drawable.setState(this.getDrawableState());
                }

                if(this.foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                this.setWillNotDraw(true);
            }

            // Relayout plus invalidate make the new drawable measured against the layout and
            // painted on the next frame.
            this.requestLayout();
            this.invalidate();
        }
    }

    /**
     * Changes the gravity only when the value differs from the stored one; passing 0 stores START
     * | TOP, and FILL is stored unchanged because it already has horizontal and vertical bits.
     */
    public void setForegroundGravity(int foregroundGravity) {
        int gravity = foregroundGravity;
        if(this.foregroundGravity != foregroundGravity) {
            // Fall back to start and top when no horizontal or vertical gravity is given
            if((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & foregroundGravity) == 0) {
                gravity = foregroundGravity | Gravity.START;
            }

            int resolved = gravity;
            if((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                resolved = gravity | Gravity.TOP;
            }

            this.foregroundGravity = resolved;
            if(this.foregroundGravity == Gravity.FILL) {
                Drawable drawable = this.foreground;
                if(drawable != null) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            }

            this.requestLayout();
        }

    }
}
