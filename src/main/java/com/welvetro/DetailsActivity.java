/*
 * Shows one ATM picked from a serialized list: the intent's position string selects it, a one-item
 * list feeds the details ListView and the whole list feeds the pager. GetDetails then fetches that
 * ATM's Places details in the background. It writes the phone and website onto the same ListModel,
 * appends reviews to the shared atmReviewList and refreshes cm, which is how the fetched data
 * reaches the screen.
 */
package com.welvetro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ListView;

import com.welvetro.Adapter.CustomPagerAdapter;
import com.welvetro.Adapter.DetailsAdapter;
import com.welvetro.Fragments.ATMListFragment;
import com.welvetro.Models.ListModel;
import com.welvetro.Utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shows the tapped ATM of the received atmList with its Places details and reviews, above pages
 * of all the received ATMs.
 */
public class DetailsActivity extends FragmentActivity {
    /**
     * atmReviewList starts empty and only GetDetails fills it; atmList is assigned in onCreate.
     */
    ArrayList<ListModel> atmList, atmReviewList = new ArrayList<>();
    ListModel atm;
    DetailsAdapter cm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        atmList = (ArrayList<ListModel>) getIntent().getSerializableExtra("atmList");
        // position arrives as a string, so parseInt throws on a missing or non-numeric extra, and
        // an index outside atmList throws as well.
        atm = atmList.get(Integer.parseInt(getIntent().getStringExtra("position")));

        ArrayList<ListModel> details = new ArrayList<>();
        details.add(atm);
        cm = new DetailsAdapter(this, R.layout.details_page_layout, details, atmReviewList);
        ((ListView) findViewById(R.id.lvDetails)).setAdapter(cm);
        ((ViewPager) findViewById(R.id.viewPager)).setAdapter(new CustomPagerAdapter(this, atmList));
        // Started last, once cm exists, because onPostExecute calls cm.notifyDataSetChanged.
        new GetDetails().execute();
    }

    private class GetDetails extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            return new HttpHandler().makeServiceCall(Util.PLACES_URL + "details/json?" +
                    "reference=" + atm.getReference() +
                    "&key=" + ATMListFragment.API_KEY);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (jsonStr != null) {
                try {
                    JSONObject result = new JSONObject(jsonStr).getJSONObject("result");
                    atm.setFormatted_phone_number(result.optString("formatted_phone_number"));
                    // The null default, rather than optString's empty string, leaves website null
                    // when the place lists none.
                    atm.setWebsite(result.optString("website", null));
                    JSONArray reviews = result.optJSONArray("reviews");
                    for (int i = 0; reviews != null && i < reviews.length(); i++) {
                        JSONObject data = reviews.getJSONObject(i);
                        ListModel review = new ListModel();
                        review.setAuthor_name(data.getString("author_name"));
                        review.setRating(data.optInt("rating"));
                        review.setText(data.getString("text"));
                        atmReviewList.add(review);
                    }
                } catch (JSONException e) {
                    Log.e("hh", "No details: " + e.getMessage());
                }
            }
            // Runs even when jsonStr is null or parsing failed, so the row still redraws; a
            // JSONException partway through keeps the reviews added before it.
            cm.notifyDataSetChanged();
        }
    }
}
