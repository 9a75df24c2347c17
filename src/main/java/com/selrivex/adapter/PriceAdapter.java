/*
 * Feeds a ListView from a list of PriceBean items and shows each item's name in a single text row.
 * The adapter keeps the caller's list reference, so changes made to that list appear after the
 * ListView refreshes. getView reuses recycled rows through a ViewHolder stored in the row's tag.
 */
package com.selrivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivex.bean.PriceBean;
import com.lorsatec.bdys.R;

import java.util.ArrayList;

public class PriceAdapter extends BaseAdapter {
    private ArrayList<PriceBean> mData;
    private Context mContext;
    public PriceAdapter(Context context,ArrayList<PriceBean> mData){
        mContext = context;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PriceBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id does not stay with its item when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On the recycled path this fresh holder is replaced by the one stored in the tag when the
        // row was first inflated.
        ViewHolder holder = new ViewHolder();
        if (convertView == null){
            convertView = View.inflate(mContext, R.layout.list_item_city,null);
            holder.price = (TextView)convertView.findViewById(R.id.item_addr);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        PriceBean price = getItem(position);
        holder.price.setText(price.getName());
        return convertView;
    }
    private class ViewHolder{
        TextView price;
    }
}
