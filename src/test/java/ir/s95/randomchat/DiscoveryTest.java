/*
 * Drives the finder's tabs of MainActivity (spotlight, hot game, notifications) and its menu page
 * against a server that Backend starts for each test. Accounts are placed at fixed distances north
 * of my device's location. Most tests sign me in, build MainActivity, move the ViewPager to a tab
 * and act on that fragment's view, with await polling until server replies show up. Results and
 * permission answers are fed back to activities by hand. MainActivity keeps its location state in
 * static fields, so setup clears them, and teardown destroys the activity before it stops the
 * server.
 */
package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.Backend;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.call.activity.CallActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The finder's tabs through MainActivity against the backend stand-in, with accounts placed near
 * where my device is: nadia (woman, 1 km), omid (man, 2 km), sara (woman, 5 km). My new account
 * has no location of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    /**
     * Started anew in setup and stopped only after the activity is destroyed.
     */
    private Backend backend;
    private JSONObject me, nadia, omid, sara;
    /**
     * Set by page, menuOfNewStart or the menu test; teardown destroys it unconditionally, so every
     * test must build an activity through one of them.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void placeAccounts() throws Exception {
        backend = Backend.start();
        // Static fields outlive a test, so a location or an update request left by an earlier test
        // would otherwise carry into this one.
        MainActivity.lastLocation = null;
        MainActivity.isRequestingUpdates = false;
        // My account is made first and with null, so it has no saved location; sex 0 and age 25
        // come from account().
        me = account("mehdi_k", 0, null);
        // Made farthest first, so sign-up order is the reverse of distance and a nearest-first
        // order can only come from the distances; at about 111 km per degree of latitude, 0.045,
        // 0.018 and 0.009 are about 5, 2 and 1 km.
        sara = account("sara_k", 1, 0.045);
        omid = account("omid_k", 0, 0.018);
        nadia = account("nadia_k", 1, 0.009);
        // Granted to the application up front so the screens ask for nothing; the permission test
        // takes location away again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopBackend() throws Exception {
        // the hot game's start timer ends with its view
        controller.destroy();
        // Runs only after the activity and its timers are gone, so none of them reaches a stopped
        // server.
        TwoAccounts.stop(backend);
    }

    @Test
    public void hotGameShowsTheNearestFirstRecordsLikesAndSkippedOnesDontComeBack() throws Exception {
        // The nearest account, 1 km away, is the first card.
        View game = startHotGame(true);
        assertEquals("nadia_k", text(game, R.id.hotgameUsername));
        game.findViewById(R.id.fabLike).performClick();
        // Waits until the liked account's push list holds an entry of type "3", so the like
        // reached the server before the next card is read.
        await(() -> backend.pushes(nadia.optLong("accountId")).toString().contains("\"type\":\"3\""));
        assertEquals("omid_k", text(game, R.id.hotgameUsername));
        game.findViewById(R.id.fabDislike).performClick();
        assertEquals("sara_k", text(game, R.id.hotgameUsername));
        game.findViewById(R.id.fabDislike).performClick();

        // the seen list, kept in prefs and sent, leaves nobody for the next page
        await(() -> game.findViewById(R.id.message).getVisibility() == View.VISIBLE
                && text(game, R.id.message).equals(main.getString(R.string.label_empty_list)));
        // Every shared preference printed as one string; the seen ids sit in it comma-separated,
        // mine first and then each card in the order shown.
        String seen = App.getSharedPrefs().getAll().toString();
        assertTrue(seen, seen.contains(me.optLong("accountId") + "," + nadia.optLong("accountId") + ","
                + omid.optLong("accountId") + "," + sara.optLong("accountId")));
    }

    @Test
    public void filtersKeepTheChosenGender() throws Exception {
        View game = startHotGame(true);
        // Opens the filter dialog from the options menu; saving reloads the cards, so the test
        // waits for the card layout to be visible again.
        shadowOf(main).clickMenuItem(R.id.action_hotgame_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_gender_female)).setChecked(true);
        dialog.findViewById(R.id.btnSaveChanges).performClick();
        await(() -> game.findViewById(R.id.hotgameLayout).getVisibility() == View.VISIBLE);

        // The saved gender filter is found only as some preference equal to 1, the same sex value
        // the women accounts got at sign-up.
        assertTrue(App.getSharedPrefs().getAll().containsValue(1));
        assertEquals("nadia_k", text(game, R.id.hotgameUsername));
        game.findViewById(R.id.fabDislike).performClick();
        // With women only, the man at 2 km is skipped and the woman at 5 km follows.
        assertEquals("sara_k", text(game, R.id.hotgameUsername));
    }

    @Test
    public void reportSendsTheChosenReason() throws Exception {
        View game = startHotGame(true);
        game.findViewById(R.id.report).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView reasons = dialog.getListView();
        // The third reason, position 2, is chosen; the server receives reason 3, one more than the
        // position.
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        accept(dialog);
        // The report is sent off the click, so the wait ends when the server holds exactly one.
        await(() -> backend.reports().size() == 1);

        JSONObject report = backend.reports().get(0);
        // The report names the card on screen, the nearest account.
        assertEquals(nadia.optLong("accountId"), report.getLong("profileId"));
        assertEquals(3, report.getInt("reason"));
    }

    @Test
    public void withoutALocationTheGameWaitsForTheLocationScreen() throws Exception {
        // No location on the platform and none saved for my account, so start has nothing to
        // search around.
        View game = startHotGame(false);
        assertNull(MainActivity.lastLocation);
        assertEquals(View.GONE, game.findViewById(R.id.hotgameLayout).getVisibility());

        // The game starts LocationActivity for a result; building it from that exact intent lets
        // receiveResult below match the request.
        game.findViewById(R.id.openLocationSettings).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        Activity location = Robolectric.buildActivity(LocationActivity.class, request).setup().get();
        location.findViewById(R.id.openSettings).performClick();
        Intent settings = shadowOf(location).getNextStartedActivity();
        // LocationActivity sends the user to the platform's location source settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());
        // The location becomes known while the user is away in settings.
        locate();
        // Settings return canceled, yet LocationActivity finishes with RESULT_OK once a location
        // exists.
        shadowOf(location).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(location.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());

        // back in the game with RESULT_OK (101): it starts, the nearest first with its distance
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
        await(() -> game.findViewById(R.id.hotgameLayout).getVisibility() == View.VISIBLE
                && game.findViewById(R.id.btnStartHotgame).getVisibility() == View.GONE);
        assertEquals("nadia_k", text(game, R.id.hotgameUsername));
        // The label has a leading space and parentheses; 0.009 degrees gives about 1 km, shown in
        // whole kilometres.
        assertEquals(" (1 " + main.getString(R.string.km) + ")", text(game, R.id.distance));
    }

    @Test
    public void aProfileNearerThanAKilometreShowsItsMetres() throws Exception {
        // 0.0027 degrees north is about 300 m, nearer than the others, so this account comes
        // first.
        account("leila_k", 1, 0.0027);
        View game = startHotGame(true);
        assertEquals("leila_k", text(game, R.id.hotgameUsername));
        // Below a kilometre the distance is shown in metres with the metr string.
        assertEquals(" (300 " + main.getString(R.string.metr) + ")", text(game, R.id.distance));
    }

    @Test
    public void theCardsButtonsDoNothingWithNoCardLeft() throws Exception {
        View game = startHotGame(true);
        // Three dislikes use up all three cards.
        for (int i = 0; i < 3; i++) tap(game.findViewById(R.id.fabDislike));
        await(() -> text(game, R.id.message).equals(main.getString(R.string.label_empty_list)));
        // Once the card layout is hidden, tap clicks nothing; the checks below confirm the layout
        // stays hidden and no activity starts.
        tap(game.findViewById(R.id.linearNext));
        tap(game.findViewById(R.id.linearChatBtn));
        assertEquals(View.GONE, game.findViewById(R.id.hotgameLayout).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void locationGrantedFromTheGameReachesItAndLoadsProfiles() throws Exception {
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Location is taken away after setup granted it, so the game shows its grant button.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        View game = page(1);
        game.findViewById(R.id.grantPermissionBtn).performClick();
        // the game asks for itself (code 3 within the fragment's request code), so the answer reaches it
        int requestCode = shadowOf(main).getLastRequestedPermission().requestCode;
        // Only the low 16 bits are compared; the higher bits come from the fragment host, which
        // uses them to send the answer back to the asking fragment.
        assertEquals(3, requestCode & 0xffff);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Both grants are answered with 0, PERMISSION_GRANTED, under the recorded code, so
        // MainActivity passes the answer to the game.
        main.onRequestPermissionsResult(requestCode, location, new int[]{0, 0});
        await(() -> game.findViewById(R.id.hotgameLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void spotlightListsWhoPaidAndAddsMeOnlyForTheCost() throws Exception {
        // The farthest account buys a spotlight place with 100 credits before the tab opens, so
        // the list starts with one entry.
        backend.addCredits(sara.optLong("accountId"), 100);
        call("spotlight.add", sara);
        View spotlight = page(0);
        RecyclerView list = spotlight.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() == 1);

        // too few credits: the dialog offers BalanceActivity and nothing is charged
        spotlight.findViewById(R.id.linearAddSpotlight).performClick();
        // Accepting the add dialog with no credits opens a second dialog with the credits error
        // instead of charging.
        accept(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog credits = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.error_credits), shadowOf(credits).getMessage().toString());
        accept(credits);
        // peek leaves the intent queued, so the balance screen can be built from it below.
        assertEquals(BalanceActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());

        // bought: the balance screen the dialog offered reads them back
        backend.addCredits(me.optLong("accountId"), 100);
        Activity balance = Robolectric.buildActivity(BalanceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The label reads "Balance: 100 credits" once the server's reply arrives.
        await(() -> text(balance.getWindow().getDecorView(), R.id.labelCredits).equals("Balance: 100 credits"));
        spotlight.findViewById(R.id.linearAddSpotlight).performClick();
        accept(ShadowAlertDialog.getLatestAlertDialog());
        // The second add succeeds and my entry joins the list.
        await(() -> list.getChildCount() == 2);
        int cost = App.getInstance().getSettings().getSpotlightCost();
        // The cost comes from the app's settings, so app and server must both show 100 minus it.
        assertEquals(100 - cost, App.getInstance().getBalance());
        assertEquals(100 - cost, backend.account(me.optLong("accountId")).getBalance());
        // The newest spotlight entry is first: my username and the age 25 set at sign-up.
        assertEquals("mehdi_k, 25", text(list.getChildAt(0), R.id.title_label));
        JSONObject listed = call("spotlight.get", omid);
        // Another account sees me first in the server's spotlight list.
        assertEquals(me.optLong("accountId"), listed.getJSONArray("items").getJSONObject(0).getLong("id"));
    }

    @Test
    public void notificationsSayWhoLikedMe() throws Exception {
        // The nearest woman likes me through the server; the notifications tab then lists it.
        call("profile.like", nadia, "profileId", me.optString("accountId"));
        View notifications = page(3);
        ListView list = notifications.findViewById(R.id.list_view);
        await(() -> list.getCount() == 1);
        // The row's text begins with the liker's username and the like notice.
        assertTrue(list.getItemAtPosition(0).toString().startsWith("nadia_k " + main.getString(R.string.notice_like)));
    }

    @Test
    public void menuOpensEachEntryAndTheProGate() throws Exception {
        // Signed in before building, with pageId 4 selecting the menu page.
        App.getInstance().authorize(me);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pageId", 4)).setup();
        main = controller.get();
        // settle lets the activity's startup requests finish before any entry is clicked.
        TwoAccounts.settle();

        int[] entries = {R.id.nav_profile, R.id.nav_gallery, R.id.nav_friends, R.id.nav_matches, R.id.nav_guests,
                R.id.nav_likes, R.id.nav_liked, R.id.nav_upgrades, R.id.nav_settings};
        Class<?>[] screens = {ProfileActivity.class, GalleryActivity.class, FriendsActivity.class, MatchesActivity.class,
                GuestsActivity.class, LikesActivity.class, LikedActivity.class, BalanceActivity.class, SettingsActivity.class};
        // entries and screens are parallel arrays: the i-th menu entry must start the i-th
        // activity.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // pro mode required and not had: matches and guests offer credits instead
        App.getInstance().authorize(call("account.authorize", me).put("proModeRequired", true));
        main.findViewById(R.id.nav_matches).performClick();
        // Nothing is started; the gate's dialog is the latest one.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.upgrade_pro_mode_desc_vip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void newLikesAndGuestsShowOnTheMenuAndTheCallScreenUntilTheirListsAreSeen() throws Exception {
        // A like and a profile view from the same account give me one new like and one new guest.
        call("profile.like", nadia, "profileId", me.optString("accountId"));
        call("profile.get", nadia, "profileId", me.optString("accountId"));
        App.getInstance().authorize(me);
        // The counter text is the count, a space and the new_person string.
        String oneNew = "1 " + RuntimeEnvironment.getApplication().getString(R.string.new_person);
        View menu = menuOfNewStart();
        assertEquals(oneNew, text(menu, R.id.likesCount));
        assertEquals(oneNew, text(menu, R.id.guestsCount));
        // the call screen installs its crash handler for the whole process
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class).setup();
        assertEquals(oneNew, text(call.get().getWindow().getDecorView(), R.id.txtLikessCount));
        assertEquals(oneNew, text(call.get().getWindow().getDecorView(), R.id.txtGuestsCount));
        call.destroy();
        // Puts back the handler saved before CallActivity was built, so later tests keep the
        // runner's own.
        Thread.setDefaultUncaughtExceptionHandler(handler);

        // Opening the likes and guests screens marks them seen; settle waits for those calls.
        Robolectric.buildActivity(LikesActivity.class).setup();
        Robolectric.buildActivity(GuestsActivity.class).setup();
        TwoAccounts.settle();
        // The old activity is destroyed before a new launch, which must show both counters hidden.
        controller.destroy();
        menu = menuOfNewStart();
        assertEquals(View.GONE, menu.findViewById(R.id.likesCount).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.guestsCount).getVisibility());
    }

    /** Starts the app from the launcher and opens the menu page. */
    private View menuOfNewStart() throws Exception {
        controller = TwoAccounts.launch();
        main = controller.get();
        // bottomNav belongs to the activity just launched; selecting the menu item and idling lets
        // the page switch run.
        MainActivity.bottomNav.setSelectedItemId(R.id.nav_main_menu);
        shadowOf(getMainLooper()).idle();
        // container_body holds the views of the menu page.
        return main.findViewById(R.id.container_body);
    }

    /** Opens the hot game's tab and taps start; with located, the platform knows where I am. */
    private View startHotGame(boolean located) throws Exception {
        if (located) locate();
        View game = page(1);
        game.findViewById(R.id.btnStartHotgame).performClick();
        if (located) {
            await(() -> game.findViewById(R.id.hotgameLayout).getVisibility() == View.VISIBLE);
        } else {
            // Without a location there is no layout to wait for, so a fixed pause and an idle let
            // the start attempt run.
            Thread.sleep(500);
            shadowOf(getMainLooper()).idle();
        }
        return game;
    }

    /** The platform knows where I am: 35.7, 51.4. */
    private static void locate() {
        // A GPS fix at 35.7, 51.4, timestamped now.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7);
        here.setLongitude(51.4);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Set as what the shadow LocationManager returns as the last known GPS location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Taps the view as a finger does: one that is not on screen takes no tap. */
    private static void tap(View view) {
        // isShown needs the view and every ancestor visible, so a button inside the hidden card
        // layout is skipped; the looper is idled either way.
        if (view.isShown()) view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Signs me in, opens MainActivity (the finder is its first page) and shows the finder's tab. */
    private View page(int tab) throws Exception {
        // Signs in each time; each test calls page at most once, as teardown destroys only the
        // last controller.
        App.getInstance().authorize(me);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The tab is made current before its fragment is fetched, so the fragment has a view.
        pager.setCurrentItem(tab);
        // The view searched is the one of the fragment getItem returns for the tab.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return fragment.getView();
    }

    private static void accept(AlertDialog dialog) {
        // Clicks the positive button and idles so the dialog's handlers run before the next check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws Exception {
        TwoAccounts.waitFor(done, Duration.ZERO);
    }

    /** A new account, placed north of 35.7, 51.4 by the given degrees. */
    private JSONObject account(String username, int sex, Double north) throws Exception {
        // The username is passed for both name arguments, with the given sex and age 25.
        JSONObject account = TwoAccounts.signUp(backend, username, username, "sex", Integer.toString(sex), "age", "25");
        if (north != null) {
            // Only latitude moves: the degrees are added to 35.7 while longitude stays 51.4, so
            // every distance is due north.
            call("account.saveSettings", account, "lat", Double.toString(35.7 + north), "lng", "51.4");
        }
        return account;
    }

    private JSONObject call(String method, JSONObject as, String... fields) throws Exception {
        // Passes through to TwoAccounts.call with this test's server; fields are name and value
        // pairs.
        return TwoAccounts.call(backend, method, as, fields);
    }
}
