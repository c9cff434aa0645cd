/*
 * Drives the app end to end under Robolectric. launch points Util.PLACES_URL at a PlacesServer,
 * stores a GPS fix, starts MainActivity and waits for the ATM list. Each test then scrolls, taps
 * or opens details and checks views, toasts, dialogs and started intents. HTTP and image loads run
 * on background threads, so the helpers alternate looper idling with real sleeps instead of idling
 * once. The fields list, details and row are set by launch and openFirst and read by the
 * assertions that follow.
 */
package com.welvetro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvetro.Adapter.DetailsAdapter;
import com.welvetro.Models.ListModel;
import com.welvetro.Utils.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import places.PlacesServer;

/** What a user does with the app, run from MainActivity against the Places stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    /**
     * Top-left pixel colors that the image checks wait for: ICON for the images the rows settle
     * on, BACK for back.png.
     */
    static final int ICON = 0xFF0097A7, BACK = 0xFF424242;
    final Context context = RuntimeEnvironment.getApplication();
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    ListView list;
    DetailsActivity details;
    View row;

    /** The host's part: the stand-in, and a device at Times Square, with the app's permissions granted as
     * at install, that starts MainActivity; its list, once shown. */
    static ListView launch() throws Exception {
        // Util.PLACES_URL is read once when Util loads, so the property must be set before
        // anything touches Util; a value that is already set is kept.
        if (System.getProperty("places.url") == null) {
            System.setProperty("places.url", new PlacesServer().url());
        }
        // CALL_PHONE is granted so that the call button can start ACTION_CALL; one test denies it
        // later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.758);
        location.setLongitude(-73.9855);
        // TrackGPS reads only getLastKnownLocation, so a stored GPS fix is all MainActivity needs
        // to send its request.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list view exists only after GetData's response is parsed and the fragment is
        // committed.
        idleUntil(() -> activity.findViewById(R.id.listView) != null);
        return activity.findViewById(R.id.listView);
    }

    /** Runs the main looper, as the device does, until done holds or ten seconds pass. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds; the real sleep lets background threads finish
        // between looper runs. A timeout returns quietly and leaves the next assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Shows the last row and stops scrolling there, as a fling to the end does. */
    void scrollToEnd() throws Exception {
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        // setSelection alone does not notify the fragment's scroll listener, so the listener is
        // read from AbsListView's private field and told that scrolling went idle, which starts
        // the next-page load.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A ProgressDialog may be up while the page loads; the wait ends once it is hidden, or at
        // once if the latest dialog is not one.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !(progress instanceof ProgressDialog && progress.isShowing()));
    }

    /** Taps the first ATM and opens the details that the tap asks for. */
    void openFirst() throws Exception {
        // Sets the tap counter to a known value so that this tap's path does not depend on earlier
        // tests.
        Util.count = 1;
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric only records startActivity, so the recorded intent is replayed into a new
        // DetailsActivity.
        details = Robolectric.buildActivity(DetailsActivity.class, app.getNextStartedActivity()).setup().get();
        ListView lvDetails = details.findViewById(R.id.lvDetails);
        // Waits until the details list has laid out its first row and that row shows a title.
        idleUntil(() -> lvDetails.getChildCount() > 0 && text(lvDetails.getChildAt(0), R.id.tvTitle).length() > 0);
        row = lvDetails.getChildAt(0);
    }

    String name(int position) {
        return ((ListModel) list.getItemAtPosition(position)).getName();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int color(View view) {
        // The cast assumes the drawable in ivIcon is a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.ivIcon)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void startListsTheNearestAtms() throws Exception {
        list = launch();
        // The first page holds 20 results; row 0 is closed and row 1 open, which covers both
        // status strings.
        assertEquals(20, list.getCount());
        View first = list.getChildAt(0);
        assertEquals("Cityline Bank ATM, 100 7th Ave, Closed",
                text(first, R.id.tvTitle) + ", " + text(first, R.id.tvAdd) + ", " + text(first, R.id.tvStatus));
        assertEquals(3, ((RatingBar) first.findViewById(R.id.ratingBar)).getProgress());
        assertEquals("Open Now", text(list.getChildAt(1), R.id.tvStatus));
        assertEquals("Columbus Federal ATM", name(19));
        // Images arrive through Picasso asynchronously, so the color is polled before it is
        // asserted.
        idleUntil(() -> color(first) == ICON);
        assertEquals(ICON, color(first));
    }

    @Test
    public void endOfListAppendsTheNextPageUntilNoneIsLeft() throws Exception {
        list = launch();
        scrollToEnd();
        // The first scroll appends the next page from index 20; the second leaves 24 rows and
        // shows the end toast.
        assertEquals("Bryant Park ATM", name(20));
        scrollToEnd();
        assertEquals(24, list.getCount());
        assertEquals("No More ATM Available..", ShadowToast.getTextOfLatestToast());
        // Background work is paused so the fragment can be removed before the load triggered below
        // completes; that result then arrives with no fragment attached and must still toast.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        FragmentManager fragments = ((MainActivity) list.getContext()).getSupportFragmentManager();
        fragments.beginTransaction().remove(fragments.findFragmentById(android.R.id.content)).commit();
        fragments.executePendingTransactions();
        ShadowToast.reset();
        background.runAll();
        shadowOf(getMainLooper()).idle();
        assertEquals("No More ATM Available..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensDetailsEveryOtherTimeThroughTheAd() throws Exception {
        list = launch();
        // From a reset counter, both taps reach DetailsActivity, one of them through the
        // interstitial, whose show() calls onAdClosed at once.
        Util.count = 0;
        for (int position : new int[]{3, 5}) {
            list.performItemClick(list.getChildAt(position), position, position);
            Intent intent = app.getNextStartedActivity();
            assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("" + position, intent.getStringExtra("position"));
            assertEquals(name(position), ((ArrayList<ListModel>) intent.getSerializableExtra("atmList")).get(position).getName());
        }
        InterstitialAd ad = ReflectionHelpers.getField(((MainActivity) list.getContext()).getSupportFragmentManager()
                .findFragmentById(android.R.id.content), "mInterstitialAd");
        // A failed ad load on its own must not open details.
        ReflectionHelpers.<AdListener>getField(ad, "adListener").onAdFailedToLoad(0);
        assertNull(app.getNextStartedActivity());
        ReflectionHelpers.setField(ad, "loaded", false);
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals("3", app.getNextStartedActivity().getStringExtra("position"));
    }

    @Test
    public void locationOffAtStartOrAtTheEndShowsTheSettingsAlert() throws Exception {
        list = launch();
        // Location is turned off after launch: the end-of-list load adds nothing and shows the
        // settings alert, and a new MainActivity shows an alert of its own.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        scrollToEnd();
        assertEquals(20, list.getCount());
        Dialog atEnd = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(atEnd.isShowing() && atStart != atEnd);
        atStart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.getNextStartedActivity().getAction());
    }

    @Test
    public void offlineAtStartOrAtTheEndToastsNoInternetConnection() throws Exception {
        list = launch();
        // With no active network, Util.isOnline is false both for the end-of-list load and for a
        // fresh start, which shows no list even after idling.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        scrollToEnd();
        assertEquals(20, list.getCount());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.listView));
    }

    @Test
    public void detailsShowTheAtmWithItsReviewsAndButtons() throws Exception {
        list = launch();
        openFirst();
        assertEquals("Cityline Bank ATM, 100 7th Ave", text(row, R.id.tvTitle) + ", " + text(row, R.id.tvAdd));
        ListView reviews = row.findViewById(R.id.listView);
        assertEquals(2, reviews.getCount());
        View review = reviews.getAdapter().getView(1, null, reviews);
        assertEquals("Raj: Often empty.", text(review, R.id.tvAuthor) + ": " + text(review, R.id.tvText));
        // Share goes through a chooser, so the ACTION_SEND intent is the chooser's EXTRA_INTENT.
        row.findViewById(R.id.ibtnShare).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        row.findViewById(R.id.ibtnWebsite).performClick();
        assertEquals("http://atm0.example.com", app.getNextStartedActivity().getDataString());
        row.findViewById(R.id.ibtnNavigate).performClick();
        assertEquals("Navigate..", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.ibtnCallNow).performClick();
        Intent call = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:212-555-0100", call.getAction() + " " + call.getDataString());
        app.denyPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.ibtnCallNow).performClick();
        assertNull(app.getNextStartedActivity());
        row.findViewById(R.id.ivBack).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void failedDetailsFetchStillShowsTheAtm() throws Exception {
        list = launch();
        ((ListModel) list.getItemAtPosition(0)).setReference("unknown");
        openFirst();
        assertEquals("Cityline Bank ATM", text(row, R.id.tvTitle));
        assertEquals(0, ((ListView) row.findViewById(R.id.listView)).getCount());
        row.findViewById(R.id.ibtnWebsite).performClick();
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void detailsRowsShowAndActOnTheirOwnAtm() throws Exception {
        list = launch();
        ArrayList<ListModel> atms = ((MainActivity) list.getContext()).getListData();
        atms.get(1).setWebsite("http://atm1.example.com");
        atms.get(1).setFormatted_phone_number("212-555-0101");
        // Website and phone are set on row 1 only, and row 0 is built after it, to check that each
        // row's buttons act on their own ATM.
        DetailsAdapter adapter = new DetailsAdapter(list.getContext(), R.layout.details_page_layout, atms, new ArrayList<>());
        View second = adapter.getView(1, null, list);
        assertEquals(name(1), text(second, R.id.tvTitle));
        adapter.getView(0, null, list);
        second.findViewById(R.id.ibtnWebsite).performClick();
        assertEquals("http://atm1.example.com", app.getNextStartedActivity().getDataString());
        second.findViewById(R.id.ibtnCallNow).performClick();
        assertEquals("tel:212-555-0101", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void pagesShowEachAtmsImageInTurn() throws Exception {
        list = launch();
        ((ListModel) list.getItemAtPosition(1)).setImgPath(new File("src/main/res/drawable/back.png").toURI().toString());
        openFirst();
        ViewPager pager = details.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        idleUntil(() -> pager.getChildCount() == 3 && color(pager.getChildAt(1)) == BACK && color(pager.getChildAt(2)) == ICON);
        assertEquals(ICON, color(pager.getChildAt(0)));
        assertEquals(BACK, color(pager.getChildAt(1)));
        assertEquals(ICON, color(pager.getChildAt(2)));
        // After jumping away and back, child 0 must show back.png again, so pages that are
        // recreated reload their own image.
        pager.setCurrentItem(4, false);
        pager.setCurrentItem(1, false);
        idleUntil(() -> pager.getChildCount() == 3 && color(pager.getChildAt(0)) == BACK);
        assertEquals(BACK, color(pager.getChildAt(0)));
    }
}
