/*
 * Builds the drawables a segmented control uses for dividers and backgrounds, and attaches them to
 * views. Divider handling either adjusts a supplied GradientDrawable or builds a solid rounded one
 * through createGradientDrawable. The background helpers branch on API level. Lollipop and later
 * get a RippleDrawable tinted through a single-state ColorStateList, and older versions get a
 * StateListDrawable of plain colors. setSelectableBackground uses the theme's selectable
 * background instead.
 */
package com.obrazo.ui.widgets.segmentedcontrol;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public class Util {

    /**
     * Solid-colored rounded rectangle of the given width.
     */
    public static GradientDrawable createGradientDrawable(@ColorInt int color, int cornerRadius, int width) {
        // Both gradient stops get the same color, so the fill is solid and the orientation has no
        // visible effect.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {color, color});
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadius(cornerRadius);
        // The width becomes the intrinsic width, which a horizontal LinearLayout uses as the
        // divider's thickness; an intrinsic height of 0 gives it no thickness in a vertical
        // layout.
        gradient.setSize(width, 0);
        return gradient;
    }

    /**
     * Pressed, focused and activated each show the color; with no item for the default state, the
     * drawable shows nothing in any other state.
     */
    public static StateListDrawable createStateColorDrawable(int color) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(color));
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(color));
        stateListDrawable.addState(new int[] {android.R.attr.state_activated}, new ColorDrawable(color));
        return stateListDrawable;
    }

    /**
     * A supplied GradientDrawable keeps its own color, and only a nonzero width or corner radius
     * overrides its size or corners. Any other drawable is used as it is. With no divider, a solid
     * one is built from color, cornerRadius and width.
     */
    public static void applyDivider(LinearLayout layout, @ColorInt int color, int cornerRadius, int width, @Nullable
            Drawable divider) {
        if (divider != null) {
            if (divider instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) divider;
                if (width != 0) {
                    gradientDrawable.setSize(width, 0);
                }
                if (cornerRadius != 0) {
                    gradientDrawable.setCornerRadius(cornerRadius);
                }
            } else {
                // A drawable that is not a GradientDrawable skips all sizing and returns here, so
                // color, cornerRadius and width are ignored.
                layout.setDividerDrawable(divider);
                return;
            }
        } else {
            // A width of 0 here yields a divider with no thickness in a horizontal layout.
            divider = createGradientDrawable(color, cornerRadius, width);
        }
        layout.setDividerDrawable(divider);
    }

    /**
     * Compatible way to set background.
     */
    public static void setViewBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setBackgroundRipple(View view, @ColorInt int color) {
        // Lollipop and later show a ripple; earlier versions fall back to a flat color in the
        // pressed, focused or activated states.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(createRippleDrawable(color));
        } else {
            view.setBackgroundDrawable(createStateColorDrawable(color));
        }
    }

    public static void setSelectableBackground(Context context, View view) {
        // Resolves selectableItemBackground from this context's theme; index 0 of the TypedArray
        // is that single requested attribute.
        TypedArray typedArray = context.obtainStyledAttributes(new int[] {
                android.R.attr.selectableItemBackground
        });
        // The drawable is read before recycle, since a TypedArray must not be used once it is
        // recycled.
        Drawable drawable = typedArray.getDrawable(0); typedArray.recycle();
        setViewBackground(view, drawable);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable createRippleDrawable(int color) {
        // Null content leaves the view unchanged at rest, and the ShapeDrawable mask bounds the
        // ripple to the view instead of letting it spread past it.
        return new RippleDrawable(createColorStateList(color), null, new ShapeDrawable());
    }

    public static ColorStateList createColorStateList(@ColorInt int color) {
        // The empty state set matches every state, so the color applies whatever state the view is
        // in.
        return new ColorStateList(new int[][] { new int[0] }, new int[] { color });
    }
}
