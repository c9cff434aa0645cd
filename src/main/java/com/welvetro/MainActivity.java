/*
 * Sends a nearby search for ATMs within 10000 metres of the last known location, but only when a
 * location is known and a network is connected; otherwise it shows the location settings alert or
 * a toast. GetData downloads the response off the main thread. It turns each result into a
 * ListModel appended to atmList, records next_page_token, and then replaces the content view with
 * an ATMListFragment. The getters and setListData give other code access to that list and token.
 */
package com.welvetro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.welvetro.Fragments.ATMListFragment;
import com.welvetro.Models.ListModel;
import com.welvetro.Utils.TrackGPS;
import com.welvetro.Utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the first Places page of ATMs around the device, then shows them in ATMListFragment.
 */
public class MainActivity extends FragmentActivity {
    ArrayList<ListModel> atmList = new ArrayList<>();
    /**
     * Stays null when the response has no further page; each ListModel also carries its own copy
     * of the token.
     */
    String next_page_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackGPS gps = new TrackGPS(this);
        // Without a location no request is sent and no fragment is ever shown.
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        } else if (Util.isOnline(this)) {
            new GetData().execute(Util.PLACES_URL + "nearbysearch/json?" +
                    "location=" + gps.getLatitude() + "," + gps.getLongitude() +
                    "&radius=10000" +
                    "&type=atm" +
                    "&key=" + ATMListFragment.API_KEY);
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    public ArrayList<ListModel> getListData() {
        return atmList;
    }

    public String getNext_page_tokenData() {
        return next_page_token;
    }

    public void setListData(ArrayList<ListModel> atmList) {
        this.atmList = atmList;
    }

    private class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            return new HttpHandler().makeServiceCall(url[0]);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // A null body means the request failed, so no fragment is shown either.
            if (jsonStr == null) {
                Toast.makeText(MainActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // The null default keeps a missing token null instead of an empty string.
                next_page_token = jsonObj.optString("next_page_token", null);
                JSONArray results = jsonObj.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject data = results.getJSONObject(i);
                    JSONObject location = data.getJSONObject("geometry").getJSONObject("location");
                    ListModel listModel = new ListModel();
                    listModel.setNextPageToken(next_page_token);
                    listModel.setId(data.getString("id"));
                    listModel.setName(data.getString("name"));
                    listModel.setAdd(data.getString("vicinity"));
                    listModel.setReference(data.getString("reference"));
                    listModel.setRating(data.optInt("rating"));
                    // Short-circuit: a place without opening_hours counts as closed, and
                    // getJSONObject is never reached for it.
                    listModel.setStatus(data.has("opening_hours")
                            && data.getJSONObject("opening_hours").getBoolean("open_now"));
                    // With photos, the image is an 80-pixel-wide photo request for the first
                    // photo's reference on the same Places URL and key; without photos, it falls
                    // back to the result's icon URL.
                    listModel.setImgPath(data.has("photos") ? Util.PLACES_URL + "photo?maxwidth=80" +
                            "&photoreference=" + data.getJSONArray("photos").getJSONObject(0).getString("photo_reference") +
                            "&key=" + ATMListFragment.API_KEY : data.getString("icon"));
                    listModel.setLat(location.getDouble("lat"));
                    listModel.setLng(location.getDouble("lng"));
                    atmList.add(listModel);
                }
            } catch (JSONException e) {
                // Results parsed before the failing one stay in atmList, and the fragment below is
                // still shown.
                Toast.makeText(MainActivity.this, "No Data Found ", Toast.LENGTH_LONG).show();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ATMListFragment()).commit();
        }
    }
}
