/*
 * Exercises home, its offline cache, search, category paging and the permission flow against a
 * local ApiServer. Before each test the server starts, and its base URL and a language list are
 * written to the PrefStore the app reads. After each test, settle runs before the server stops.
 * openHome, openSearch and page build screens and find pager fragments; waitFor blocks until its
 * condition holds. Tests that need a failure swap the base URL for one that errors, or stop the
 * server, and often zero the last-load time so home asks again.
 */
package com.example.mbitlyrical.activity;

import static app.TestHost.settle;
import static app.TestHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import app.model.ThemeItem;
import app.pager.ThemePageFragment;
import app.storage.PrefStore;

import com.mbit.lyricsvideostatus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;

/** The home list, its offline cache and the theme search, against the local API server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ApiServer server;
    private PrefStore prefs;

    @Before
    public void startServer() throws Exception {
        // The base URL the app must use comes from baseUrl(), and it is stored before any screen
        // is built.
        server = ApiServer.start(0);
        // This is the PrefStore the app reads, so values written here steer the screens built
        // afterward.
        prefs = PrefStore.getInstance(ApplicationProvider.getApplicationContext());
        prefs.putString("api_base_url", server.baseUrl());
        // Hindi: "Dil Ki Baat" (Love) and "Tanha Dil" (Sad); the server's other themes are in
        // other languages.
        prefs.putString("pref_key_language_list", "28");
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }

    @Test
    public void homeShowsTheCategoriesAndATabsThemesInTheChosenLanguage() throws Exception {
        MainActivity home = openHome();

        // The first tab is Trending, followed by the categories that have themes in the chosen
        // language.
        assertEquals(List.of("Trending", "Love", "Sad"), tabNames(home));
        home.viewPager.setCurrentItem(1);
        ThemePageFragment love = page(home, 1);
        // Waits for a laid-out row as well as the adapter, because the row's text view is read
        // next.
        waitFor(() -> love.themeAdapter != null && love.recyclerView.getChildCount() > 0);
        assertEquals(List.of("Dil Ki Baat"), names(love.themes));
        assertEquals("Dil Ki Baat",
                ((TextView) love.recyclerView.getChildAt(0).findViewById(R.id.tvVideoName)).getText().toString());

        ArrayList<View> moreApps = new ArrayList<>();
        // The toolbar's More apps entry is found by content description, not by id, and its click
        // must start OnlineAdsActivity.
        home.toolbar.findViewsWithText(moreApps, "More apps", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        moreApps.get(0).performClick();
        assertEquals(OnlineAdsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeFallsBackToTheCachedListWhenTheServerIsDown() throws Exception {
        // The first home runs while the server is up, which fills the cache the second home must
        // fall back on.
        openHome();
        server.stop();
        // The cache is out of date, so the home asks the server again, and that fails.
        prefs.putString("pref_last_load_time", "0");

        // Built after the server stopped, so its tabs and the Sad list can only come from the
        // saved copy.
        MainActivity home = openHome();

        assertEquals(List.of("Trending", "Love", "Sad"), tabNames(home));
        home.viewPager.setCurrentItem(2);
        ThemePageFragment sad = page(home, 2);
        waitFor(() -> sad.themeAdapter != null);
        assertEquals(List.of("Tanha Dil"), names(sad.themes));
    }

    @Test
    public void searchFindsAThemeByPartOfItsName() throws Exception {
        SearchActivity search = openSearch(openHome());

        // "unset" sits inside "Sunset", so a hit shows that the search matches any part of the
        // name, not just its start.
        search.searchInput.setText("unset");
        search.findViewById(R.id.btnOnlineSearch).performClick();

        // "Sunset Love" is English, so only the server's search can have found it.
        waitFor(() -> names(search.displayItems).equals(List.of("Sunset Love")));
        waitFor(() -> search.resultsList.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void searchShowsTheEmptyStateWhenNothingMatches() throws Exception {
        SearchActivity search = openSearch(openHome());

        search.searchInput.setText("zzz");
        search.findViewById(R.id.btnOnlineSearch).performClick();

        // The toast and the empty view are waited for separately, since they need not appear in
        // the same looper pass.
        waitFor(() -> search.getString(R.string.no_search_found).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> search.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
        assertTrue(search.displayItems.isEmpty());
    }

    @Test
    public void typedSearchChangesTheShownThemesOnlyOnTheMainThread() throws Exception {
        SearchActivity search = openSearch(openHome());
        // Keeps the list object itself, so a later check can tell whether the field was replaced.
        ArrayList<ThemeItem> shown = search.displayItems;
        Filter filter = search.adapter.getFilter();

        // The filter thread's step leaves the list the grid shows alone.
        Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        filtering.invoke(filter, "Tanha");
        assertSame(shown, search.displayItems);

        // filter runs both steps the normal way, and the list changes once the result is published
        // on the main thread.
        filter.filter("Tanha");
        waitFor(() -> names(search.displayItems).equals(List.of("Tanha Dil")));
        assertEquals(1, search.adapter.getItemCount());
    }

    @Test
    public void errorAnswersEndInAFailedSearchAndTheCachedHome() throws Exception {
        SearchActivity search = openSearch(openHome());
        // From here the server answers every call with an error status.
        prefs.putString("api_base_url", server.baseUrl() + "none/");

        search.searchInput.setText("unset");
        search.findViewById(R.id.btnOnlineSearch).performClick();
        // The loading layout going back to GONE marks the failed request's end, and only then is
        // the toast checked.
        waitFor(() -> search.loadingLayout.getVisibility() == View.GONE);
        assertEquals(search.getString(R.string.no_search_found), ShadowToast.getTextOfLatestToast());

        // A zero last-load time makes home ask the server again. With error answers, the tabs must
        // come from the list cached by the first home.
        prefs.putString("pref_last_load_time", "0");
        assertEquals(List.of("Trending", "Love", "Sad"), tabNames(openHome()));
    }

    @Test
    public void searchWorksBeforeAnyListIsSaved() throws Exception {
        // Built straight away without opening home, so no theme list has been saved yet.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

        search.searchInput.setText("zzz");
        search.findViewById(R.id.btnOnlineSearch).performClick();
        waitFor(() -> search.getString(R.string.no_search_found).equals(ShadowToast.getTextOfLatestToast()));

        search.searchInput.setText("unset");
        search.findViewById(R.id.btnOnlineSearch).performClick();
        // Checks the laid-out row count as well as the data, so the grid must actually show the
        // one result.
        waitFor(() -> names(search.displayItems).equals(List.of("Sunset Love")) && search.resultsList.getChildCount() == 1);
    }

    @Test
    public void aLongCategoryPagesToItsEndAndARefusedPageIsAskedAgain() throws Exception {
        // Spanish: "Party" holds 27 themes, 13 of them in the home list.
        prefs.putString("pref_key_language_list", "40");
        MainActivity home = openHome();
        home.viewPager.setCurrentItem(2);
        ThemePageFragment party = page(home, 2);
        waitFor(() -> party.themeAdapter != null);
        // The home list brings 13 Party themes; the other 14 can only come from paging.
        assertEquals(13, party.themes.size());

        // With error answers, scrolling to the last row starts a load of more themes that fails.
        prefs.putString("api_base_url", server.baseUrl() + "none/");
        party.recyclerView.scrollToPosition(12);
        waitFor(() -> party.loadFailed);
        // The loading flag is cleared after the failure, which lets a retry start.
        assertFalse(party.isLoadingMore);

        prefs.putString("api_base_url", server.baseUrl());
        // As the footer's retry button does.
        party.loadMore();
        // Each page adds at most 13 themes: the retried page brings the list from 13 to 26, and
        // scrolling to row 25 fetches the final one, for 27.
        waitFor(() -> party.themes.size() == 26);
        party.recyclerView.scrollToPosition(25);
        waitFor(() -> party.themes.size() == 27);
        List<String> all = new ArrayList<>();
        for (int i = 1; i <= 27; i++) {
            all.add("Fiesta " + i);
        }
        // The order must run Fiesta 1 to 27, so the failed and retried page left no gap or
        // duplicate.
        assertEquals(all, names(party.themes));
    }

    @Test
    public void aPageKeepsItsCategoryWhenItsViewOrItsScreenIsMadeAgain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().tabLayout.getTabCount() > 0);
        controller.get().viewPager.setCurrentItem(1);
        ThemePageFragment love = page(controller.get(), 1);
        waitFor(() -> love.themeAdapter != null);

        // Detach and attach tear down and rebuild the fragment's view but keep the same instance,
        // whose rows must show again.
        controller.get().getSupportFragmentManager().beginTransaction().detach(love).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(love).commitNow();
        waitFor(() -> love.recyclerView.getChildCount() > 0);

        // recreate builds a new activity, and the pager's fragment restored from saved state must
        // still know its category and reload its themes.
        controller.recreate();
        waitFor(() -> controller.get().tabLayout.getTabCount() > 0);
        ThemePageFragment restored = page(controller.get(), 1);
        waitFor(() -> restored.themeAdapter != null);
        assertEquals("Love", restored.categoryName);
        assertEquals(List.of("Dil Ki Baat"), names(restored.themes));
    }

    @Test
    public void aDeniedPermissionOffersSettingsAndIsCheckedAgainOnTheReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Photos and videos allowed, music denied.
        int[] results = new int[asked.requestedPermissions.length];
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so only the music
        // permission is marked denied.
        results[List.of(asked.requestedPermissions).indexOf(android.Manifest.permission.READ_MEDIA_AUDIO)] = PackageManager.PERMISSION_DENIED;
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Resuming triggers the permission check. The unchanged request object on the next lines
        // shows that no new request was made; the settings dialog appeared instead.
        controller.pause().resume();

        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(home).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button must open this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // The user comes back without allowing it.
        controller.pause().stop().restart().resume();
        // Returning through stop, restart and resume checks again, and since music is still denied
        // a new request object is recorded.
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    private MainActivity openHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> home.tabLayout.getTabCount() > 0);
        return home;
    }

    private SearchActivity openSearch(MainActivity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.navSearch);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
    }

    private static ThemePageFragment page(MainActivity home, int index) throws Exception {
        // Waits until the pager has created the page, which FragmentPagerAdapter tags
        // "android:switcher:<pager id>:<index>".
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + index) != null);
        return (ThemePageFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + index);
    }

    private static List<String> tabNames(MainActivity home) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < home.tabLayout.getTabCount(); i++) {
            // Each tab uses a custom view whose title lives in tvThemeName, so the TabLayout's own
            // tab text is not used.
            names.add(((TextView) home.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tvThemeName)).getText().toString());
        }
        return names;
    }

    private static List<String> names(List<ThemeItem> themes) {
        List<String> names = new ArrayList<>();
        for (ThemeItem theme : themes) {
            names.add(theme.getName());
        }
        return names;
    }

}
