/*
 * Caches Typeface objects by asset path so each font file is loaded from the assets once per
 * process. It also applies a typeface down a view tree, recursing through ViewGroups until it
 * reaches TextViews.
 */
package com.jalriren.tableup.services;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon fonts from the assets, loaded once each.
 */
public class FontService {

    /**
     * Only getTypeface reads or writes this map, and that method is synchronized, so lookups and
     * inserts never overlap.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    /**
     * Sets the typeface on a TextView, or on every TextView inside a ViewGroup.
     */
    public static void markAsIconContainer(View view, Typeface typeface) {
        // Views that are neither a ViewGroup nor a TextView are left unchanged; a Button, being a
        // TextView, gets the typeface.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                markAsIconContainer(group.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
