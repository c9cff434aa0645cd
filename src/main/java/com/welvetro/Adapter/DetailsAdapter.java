/*
 * Binds each ListModel in atmList to a details_page_layout row: its image through Picasso, its
 * name, address and rating, and a nested list of reviews from atmReviewList. The adapter is the
 * click listener for the row's buttons and back image, and onClick tells them apart by view id.
 * The website and call buttons find their item through the ListModel that getView stores as their
 * tag. A click therefore acts on the row's current item even after the row view is recycled. The
 * back image finishes the context, which must therefore be an Activity.
 */
package com.welvetro.Adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvetro.Models.ListModel;
import com.welvetro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Each row shows the atmList item at its position; its website and call buttons act on that item.
 */
public class DetailsAdapter extends ArrayAdapter<ListModel> implements View.OnClickListener {
    ArrayList<ListModel> atmList = new ArrayList<>();
    ArrayList<ListModel> atmReviewList = new ArrayList<>();
    Context ctx;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    ViewHolder holder;
    ReviewListAdapter cm;

    Context context;
    String website;

    public DetailsAdapter(Context context, int resource, ArrayList<ListModel> atmList,
                          ArrayList<ListModel> atmReviewList) {
        // The same list goes to ArrayAdapter, which takes the row count from it.
        super(context, resource, atmList);
        this.atmList = atmList;
        this.atmReviewList = atmReviewList;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A freshly inflated row gets its views looked up and listeners set; every row is then bound.
        if (convertView == null) {

            holder = new ViewHolder();


            convertView = mInflater.inflate(R.layout.details_page_layout, parent, false);


            holder.listView = (ListView) convertView.findViewById(R.id.listView);

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.ivBack = (ImageView) convertView.findViewById(R.id.ivBack);
            holder.ibtnShare = (ImageButton) convertView.findViewById(R.id.ibtnShare);
            holder.ibtnWebsite = (ImageButton) convertView.findViewById(R.id.ibtnWebsite);
            holder.ibtnNavigate = (ImageButton) convertView.findViewById(R.id.ibtnNavigate);
            holder.ibtnCallNow = (ImageButton) convertView.findViewById(R.id.ibtnCallNow);

            // Listeners are set only when a row is inflated; recycled rows can keep them because
            // onClick reads the item from the tag, not from a captured position.
            holder.ibtnShare.setOnClickListener(this);
            holder.ibtnWebsite.setOnClickListener(this);
            holder.ibtnNavigate.setOnClickListener(this);
            holder.ibtnCallNow.setOnClickListener(this);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvAdd = (TextView) convertView.findViewById(R.id.tvAdd);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);


            // The holder rides on the row so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new ReviewListAdapter is built on every bind, all over the same atmReviewList.
        cm = new ReviewListAdapter(context, R.layout.details_list_row, atmReviewList);
        holder.listView.setAdapter(cm);
        // Unlike the four buttons, the back image gets its listener on every bind.
        holder.ivBack.setOnClickListener(this);

        ListModel atm = atmList.get(position);
        Picasso.with(context)
                .load(atm.getImgPath())
                .placeholder(R.drawable.atm)
                .error(R.drawable.atm)
                .into(holder.ivIcon);
        holder.tvTitle.setText(atm.getName());
        holder.tvAdd.setText(atm.getAdd());
        holder.ratingBar.setProgress(atm.getRating());
        // Tags are refreshed on every bind; without this, a recycled row's buttons would act on
        // the item the row first showed.
        holder.ibtnWebsite.setTag(atm);
        holder.ibtnCallNow.setTag(atm);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                ((Activity) context).finish();
                break;
            case R.id.ibtnShare:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The text ends with a store link built from the app's own package name, so it
                // follows whatever package is installed.
                String shareBody = "Dear Friend," +
                        "This Application help you to locate / find ATMs near your location. You can Download it from  http://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share 2131230839");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // A chooser lets the user pick the app that receives the text.
                context.startActivity(Intent.createChooser(sharingIntent, "Share"));
                break;
            case R.id.ibtnWebsite:
                // Works only because getView tagged this button with its row's ListModel.
                website = ((ListModel) v.getTag()).getWebsite();
                Log.e("hh", "website.. " + website);
                // There is no website until the details fetch gives one.
                if (website != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(website));
                    context.startActivity(browserIntent);
                }
                break;
            case R.id.ibtnNavigate:
                Toast.makeText(context, "Navigate..", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ibtnCallNow:
                String number = ((ListModel) v.getTag()).getFormatted_phone_number();
                Uri call = Uri.parse("tel:" + number);
                Intent callIntent = new Intent(Intent.ACTION_CALL, call);
                // The call starts only when CALL_PHONE is already granted; otherwise the tap does
                // nothing and no permission is asked for.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    context.startActivity(callIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches one row's view lookups and is stored as that row's tag.
     */
    private class ViewHolder {


        ListView listView;
        TextView tvTitle, tvAdd;
        RatingBar ratingBar;
        ImageView ivIcon, ivBack;
        ImageButton ibtnShare, ibtnWebsite, ibtnNavigate, ibtnCallNow;
    }
}
