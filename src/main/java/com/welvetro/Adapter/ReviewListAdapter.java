/*
 * Puts review entries into rows of the layout resource passed to the constructor. These are
 * ListModel objects that carry only author_name, rating and text. getView reads from the same list
 * that the superclass counts.
 */
package com.welvetro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvetro.Models.ListModel;
import com.welvetro.R;

import java.util.ArrayList;

/**
 * Reviews of an ATM: author, rating and text.
 */
public class ReviewListAdapter extends ArrayAdapter<ListModel> {
    ArrayList<ListModel> atmReviewList;
    private LayoutInflater mInflater;
    /**
     * Kept here because ArrayAdapter's own resource field is private; getView inflates this layout
     * for each new row.
     */
    private int resource;

    public ReviewListAdapter(Context context, int resource, ArrayList<ListModel> atmReviewList) {
        super(context, resource, atmReviewList);
        this.atmReviewList = atmReviewList;
        this.resource = resource;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(resource, parent, false);
        }
        // position indexes atmReviewList directly, so it must be the list the superclass was
        // given, or getCount and get would disagree.
        ListModel review = atmReviewList.get(position);
        ((TextView) convertView.findViewById(R.id.tvAuthor)).setText(review.getAuthor_name());
        ((RatingBar) convertView.findViewById(R.id.ratingBar)).setProgress(review.getRating());
        ((TextView) convertView.findViewById(R.id.tvText)).setText(review.getText());
        return convertView;
    }
}
