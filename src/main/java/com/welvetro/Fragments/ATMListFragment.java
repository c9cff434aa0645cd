/*
 * Lists nearby ATMs held by MainActivity and pulls more from the Places nearby search when the
 * user scrolls to the end. The list object is shared: it comes from the activity, the adapter
 * shows it, and GetData appends each new page to it and hands it back to the activity. Paging
 * follows next_page_token, first taken from the activity and then replaced by each response; once
 * it is null, no further request is made. A tap opens DetailsActivity with the whole list and the
 * tapped position, showing an interstitial ad first on alternate taps counted in the static
 * Util.count.
 */
package com.welvetro.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welvetro.Adapter.ListAdapter;
import com.welvetro.DetailsActivity;
import com.welvetro.HttpHandler;
import com.welvetro.MainActivity;
import com.welvetro.Models.ListModel;
import com.welvetro.R;
import com.welvetro.Utils.TrackGPS;
import com.welvetro.Utils.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATMListFragment extends Fragment {
    /**
     * Sent as the key parameter of both the nearby search URL and the photo URLs.
     */
    public static final String API_KEY = "YOUR_GOOGLE_API_KEY";

    ListAdapter cm;
    Intent i, i2;

    MainActivity activity;


    /**
     * True while a GetData run is pending, so repeated scroll stops at the end start only one
     * load; onPostExecute clears it.
     */
    boolean flag = false;
    private ProgressDialog pDialog;
    /**
     * These fields, along with lat, lng and rating, are scratch space overwritten for each parsed
     * result in the background task.
     */
    String next_page_token, reference, name, add, imgPath, status;
    ListView listView;
    InterstitialAd mInterstitialAd;
    /**
     * latitude and longitude hold the device fix used in the search URL; lat and lng hold each
     * result's own coordinates.
     */
    double lat, lng, longitude, latitude;
    ArrayList<ListModel> atmList;
    TrackGPS gps;
    int rating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list, container, false);


        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // Two identical intents are kept: i launches details after the ad closes or on an odd click,
        // i2 on an even click while no ad is loaded.
        i = new Intent(getActivity(), DetailsActivity.class);
        i2 = new Intent(getActivity(), DetailsActivity.class);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {


                // A fresh ad is requested once this one closes, so a later even tap can show it; i
                // then carries the extras of the tap that showed the ad.
                requestNewInterstitial();
                startActivity(i);


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {


                // No click waits on a load, so a failed one opens nothing; the click uses i2.


            }
        });
        // Loading starts now so an ad may be ready by the first tap; until isLoaded is true, even
        // taps go straight to details.
        requestNewInterstitial();

        atmList = new ArrayList<>();
        activity = (MainActivity) getActivity();
        // From here atmList is the activity's own list, so pages appended below also change the
        // activity's list.
        atmList = activity.getListData();
        next_page_token = activity.getNext_page_tokenData();

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Both intents get the same extras, so whichever one starts carries the tapped
                // item; the position travels as a string, e.g. "3".
                i.putExtra("atmList", atmList);
                i.putExtra("position", "" + position);

                i2.putExtra("atmList", atmList);
                i2.putExtra("position", "" + position);

                // show an interstitial on every other click
                if (Util.count % 2 == 0) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        startActivity(i2);
                    }
                } else {
                    startActivity(i);
                }

                // Util.count is static, so the alternation runs across all taps. With 0, the ad
                // shows if loaded (details then open from onAdClosed) or i2 starts. With 1,
                // details open at once. Then 2 behaves like 0.
                Util.count++;

            }
        });

        cm = new ListAdapter(getActivity(), atmList);
        listView.setAdapter(cm);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // With 20 rows, count - threshold is 19, the last index, so a load starts only
                // once the final row is visible.
                int threshold = 1;
                int count = listView.getCount();

                // The end is only checked once scrolling has come to rest.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listView.getLastVisiblePosition() >= count - threshold) {
                        // Load the next page when the end of the list is reached
                        gps = new TrackGPS(getActivity());
                        // The search URL needs a position; without one, the user is sent to the
                        // settings alert and nothing loads.
                        if (gps.canGetLocation()) {
                            longitude = gps.getLongitude();
                            latitude = gps.getLatitude();
                            if (!flag) {
                                if (Util.isOnline(getActivity())) {
                                    new GetData().execute();
                                    // The flag is set on the main thread right after starting the
                                    // task and is cleared in onPostExecute, also on the main
                                    // thread.
                                    flag = true;
                                } else {
                                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            gps.showSettingsAlert();
                        }

                    }
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        return view;

    }


    /**
     * Fetches and parses one further page in the background; onPreExecute and onPostExecute run on
     * the main thread around it.
     */
    private class GetData extends AsyncTask<Void, Void, ArrayList<ListModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected ArrayList<ListModel> doInBackground(Void... arg0) {

            HttpHandler sh = new HttpHandler();
            ArrayList<ListModel> page = new ArrayList<>();

            // A null token means the previous response had no further page, so no request is made
            // and no items are returned.
            if (next_page_token == null) {

                // Toasts must be shown on the main thread, hence runOnUiThread from
                // doInBackground.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, "No More ATM Available..", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Radius is 10000 metres around the last fix and type is atm; pagetoken asks for
                // the page after the one already shown.
                String myUrl = Util.PLACES_URL + "nearbysearch/json?" +
                        "location=" + latitude + "," + longitude +
                        "&radius=10000" +
                        "&sensor=true" +
                        "&type=atm" +
                        "&key=" + API_KEY +
                        "&pagetoken=" + next_page_token;

                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(myUrl);
                Log.e("hh", "API: https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                        "location=" + latitude + "," + longitude +
                        "&radius=1000" +
                        "&sensor=true" +
                        "&type=atm" +
                        "&pagetoken=" + next_page_token);

                Log.e("hh", "Response from myUrl" + ": " + jsonStr);
                Log.e("hh", "next_page_token_hh" + ": " + next_page_token);
                // A null body means the call failed; the user sees a toast and the page stays
                // empty.
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);


                        // The response's token replaces the one just used; a missing token becomes
                        // null, so the next scroll to the end makes no request.
                        if (jsonObj.has("next_page_token")) {
                            next_page_token = jsonObj.getString("next_page_token");
                        } else {
                            next_page_token = null;
                            Log.e("hh", " no next_page_token_hh" + ": " + next_page_token);
                        }

                        JSONArray results = jsonObj.getJSONArray("results");

                        // looping through all results
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject data = results.getJSONObject(i);

                            // id, name, vicinity, reference and geometry are required. If one is
                            // missing, its get call throws and the catch below ends the loop,
                            // keeping only the results already added.
                            String id = data.getString("id");
                            name = data.getString("name");
                            add = data.getString("vicinity");
                            reference = data.getString("reference");

                            // getInt truncates a fractional rating, so 4.6 becomes 4; a place with
                            // no rating gets 0.
                            if (data.has("rating")) {
                                rating = data.getInt("rating");
                            } else {
                                rating = 0;
                            }

                            if (data.has("photos")) {
                                Log.e("photos", "photos..");
                                JSONArray photosArray = data.getJSONArray("photos");
                                // Only the first photo is used, turned into a photo URL with
                                // maxwidth 80; without photos, the place's icon URL is used
                                // instead.
                                JSONObject referenceObj = photosArray.getJSONObject(0);


                                imgPath = Util.PLACES_URL + "photo?" +
                                        "maxwidth=" + 80 +
                                        "&photoreference=" + referenceObj.getString("photo_reference") +
                                        "&key=" + API_KEY;
                                Log.e("hh", "Reference.." + referenceObj.getString("photo_reference"));
                            } else {
                                imgPath = data.getString("icon");
                            }

                            if (data.has("opening_hours")) {
                                JSONObject objStatus = data.getJSONObject("opening_hours");
                                // open_now is kept as text and parsed back at setStatus; a place
                                // with no opening_hours counts as closed.
                                status = String.valueOf(objStatus.getBoolean("open_now"));
                            } else {
                                status = String.valueOf(false);
                            }

                            JSONObject geometry = data.getJSONObject("geometry");

                            JSONObject location = geometry.getJSONObject("location");

                            lat = location.getDouble("lat");
                            lng = location.getDouble("lng");

                            ListModel listModel = new ListModel();

                            // Each item records the token in force after this response, which is
                            // null on the last page.
                            listModel.setNextPageToken(next_page_token);
                            listModel.setId(id);
                            listModel.setName(name);
                            listModel.setAdd(add);
                            listModel.setReference(reference);
                            listModel.setRating(rating);
                            listModel.setStatus(Boolean.parseBoolean(status));
                            listModel.setImgPath(imgPath);
                            listModel.setLat(lat);
                            listModel.setLng(lng);


                            page.add(listModel);


                        }
                    } catch (final JSONException e) {
                        // Reached on malformed JSON or a missing required field; results of the
                        // page added before the error are still returned.
                        Log.e("hh", "Json parsing error: " + e.getMessage());
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "No Data Found ", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }

                } else {
                    Log.e("hh", "Couldn't get json from server.");
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity,
                                    "No Internet Connection", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            }
            // The page's items are returned; none when the request failed or was skipped.
            return page;

        }

        @Override
        protected void onPostExecute(ArrayList<ListModel> result) {
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Appends to the shared list, then hands it back to the activity and refreshes the
            // adapter, which shows that same list.
            atmList.addAll(result);
            // Pass the results back to the activity
            activity.setListData(atmList);
            // Adding the latest data in list and notify
            cm.notifyDataSetChanged();

            // Cleared last so the next scroll to the end may start another load.
            flag = false;


        }
    }


    /**
     * Loading is asynchronous; a tap only shows the ad once isLoaded reports it ready. The request
     * also names a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
