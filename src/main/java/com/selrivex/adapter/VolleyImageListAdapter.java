/*
 * Adapts two parallel arrays to grid cells. pics gives the cell count and each cell's image URL,
 * and texts, when non-null, gives the caption at the same index. Images load through a Volley
 * ImageLoader on the shared request queue, with one BitmapCache per adapter.
 */
package com.selrivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.selrivex.server.BitmapCache;
import com.selrivex.server.MyAppliction;
import com.lorsatec.bdys.R;

/**
 * Grid of service items: each cell shows the picture at pics[i] (loaded by Volley) over texts[i];
 * with no texts the caption is hidden.
 */
public class VolleyImageListAdapter extends BaseAdapter {
    private Context mContext;
    private String[] pics;
    private String[] texts;
    private ImageLoader imageLoader;

    /**
     * A non-null texts must be at least as long as pics, because getView indexes both with the
     * same position. The arrays are stored as passed, not copied.
     */
    public VolleyImageListAdapter(Context context, String[] pics, String[] texts) {
        mContext = context;
        this.pics = pics;
        this.texts = texts;
        imageLoader = new ImageLoader(MyAppliction.getHttpQueues(), new BitmapCache());
    }

    @Override
    public int getCount() {
        return pics.length;
    }

    @Override
    public String getItem(int position) {
        return pics[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are. Since texts is fixed for the adapter, the caption
        // is either hidden in every cell or set in every cell.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_gridview, null);
        }
        NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.nivTestView);
        TextView text = (TextView) convertView.findViewById(R.id.text);
        // Setting the URL on a recycled NetworkImageView points it at the new position's picture,
        // so a reused cell does not keep showing the old one.
        image.setImageUrl(pics[position], imageLoader);
        if (texts == null) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(texts[position]);
        }
        return convertView;
    }
}
