/*
 * Static helpers for view backgrounds: one builds a GradientDrawable from a fill colour, a stroke
 * colour and width, and a corner radius, and the other sets any drawable as a view's background.
 */
package com.bratezo.wol.client.android.journalApp.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ViewStyleUtils {

    /**
     * A rounded shape with an outline of strokeColor, filled with fillColor.
     */
    public static GradientDrawable getGradientDrawable(int strokeColor, int fillColor, int strokeWidth, int cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        shape.setStroke(strokeWidth, strokeColor);
        // The radius is in pixels and applies to all four corners.
        shape.setCornerRadius(cornerRadius);
        return shape;
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
