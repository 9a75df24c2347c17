package com.selrivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.selrivex.server.BitmapCache;
import com.selrivex.server.MyAppliction;
import com.lorsatec.bdys.R;

/**
 * One row of a health record's pictures (report, prescription, medicines): each cell loads the
 * picture at its URL with Volley; the cell's caption stays hidden.
 */
public class HealthInfoAdapter extends BaseAdapter {
    private Context mContext;
    private String[] urls;
    private ImageLoader imageLoader;

    public HealthInfoAdapter(Context context, String[] urls) {
        mContext = context;
        this.urls = urls;
        imageLoader = new ImageLoader(MyAppliction.getHttpQueues(), new BitmapCache());
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public String getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_gridview, null);
            convertView.findViewById(R.id.text).setVisibility(View.GONE);
        }
        NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.nivTestView);
        image.setImageUrl(urls[position], imageLoader);
        return convertView;
    }
}
