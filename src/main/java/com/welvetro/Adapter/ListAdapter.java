/*
 * Turns each ListModel of the given list into an inflated list_row, reusing convertView when the
 * ListView passes one back. getView reads the same list object that was handed to the ArrayAdapter
 * superclass, so items added to it show up after notifyDataSetChanged.
 */
package com.welvetro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvetro.Models.ListModel;
import com.welvetro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the ATM list: image, name, address, rating and open or closed.
 */
public class ListAdapter extends ArrayAdapter<ListModel> {
    ArrayList<ListModel> atmList;
    Context context;
    private LayoutInflater mInflater;

    public ListAdapter(Context context, ArrayList<ListModel> atmList) {
        super(context, R.layout.list_row, atmList);
        this.atmList = atmList;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row still holds the previous ATM's image, text and rating, so every field below
        // must be set again on every call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_row, parent, false);
        }
        ListModel atm = atmList.get(position);
        // Picasso shows the atm drawable while the image loads and again if the load fails, so the
        // row always has some icon.
        Picasso.with(context)
                .load(atm.getImgPath())
                .placeholder(R.drawable.atm)
                .error(R.drawable.atm)
                .into((ImageView) convertView.findViewById(R.id.ivIcon));
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(atm.getName());
        ((TextView) convertView.findViewById(R.id.tvAdd)).setText(atm.getAdd());
        ((RatingBar) convertView.findViewById(R.id.ratingBar)).setProgress(atm.getRating());
        ((TextView) convertView.findViewById(R.id.tvStatus)).setText(atm.getStatus() ? "Open Now" : "Closed");
        return convertView;
    }
}
