/*
 * Reuses VolleyImageListAdapter with no caption array, so every cell shows only the picture at its
 * URL and hides its text.
 */
package com.selrivex.adapter;

import android.content.Context;

/**
 * One row of a health record's pictures (report, prescription, medicines): each cell loads the
 * picture at its URL with Volley; the cells have no caption.
 */
public class HealthInfoAdapter extends VolleyImageListAdapter {

    public HealthInfoAdapter(Context context, String[] urls) {
        super(context, urls, null);
    }
}
