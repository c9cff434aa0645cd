/*
 * Feeds a ViewPager with a practically endless run of pages, each inflated from
 * details_page_layout and showing only the image of one atmList item. Picasso loads the image,
 * with the atm drawable as placeholder and on error. Positions wrap around the list, so the pages
 * repeat the items in turn. Each page's view is its own key object: instantiateItem adds and
 * returns it, destroyItem removes it, and isViewFromObject compares by identity.
 */
package com.welvetro.Adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvetro.Models.ListModel;
import com.welvetro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Each page shows the atmList item at its position, the items repeating in turn.
 */
public class CustomPagerAdapter extends PagerAdapter implements View.OnClickListener {
    FragmentActivity activity;
    Context context;
    LayoutInflater mLayoutInflater;
    ReviewListAdapter cm;
    ArrayList<ListModel> atmList = new ArrayList<>();
    ArrayList<ListModel> atmReviewList = new ArrayList<>();
    ListView listView;
    ImageButton ibtnShare, ibtnWebsite, ibtnNavigate, ibtnCallNow;

    String website;

    public CustomPagerAdapter(FragmentActivity act, ArrayList<ListModel> atmList) {

        // The caller's list is kept by reference, so later changes to it show up in newly created
        // pages.
        this.atmList = atmList;
        this.activity = act;
        this.mLayoutInflater = LayoutInflater.from(act);
        this.context = act;
    }


    @Override
    public int getCount() {
        // endless paging; items cycle through atmList
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {


        // Inflated without attaching to the container; the view is added below and removed again
        // in destroyItem.
        View itemView = mLayoutInflater.inflate(R.layout.details_page_layout, container, false);

        ImageView ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);

        // Skipping an empty list avoids a modulo by zero; with 3 items, position 7 maps to 7 % 3 =
        // 1, the second item.
        if (!atmList.isEmpty()) {
            Picasso.with(context)
                    .load(atmList.get(position % atmList.size()).getImgPath())
                    .placeholder(R.drawable.atm)
                    .error(R.drawable.atm)
                    .into(ivIcon);
        }

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Returning null means no paging state is kept across recreation.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }


}
