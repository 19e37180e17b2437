/*
 * Covers the language picker, its cached fallback, the more-apps list, the settings rows and the
 * exit screen. Each test starts an ApiServer and points the app's PrefStore at it, and settle runs
 * before the server stops. rowTexts forces a RecyclerView to lay out at a fixed size so that its
 * rows are bound, then reads one text view from each row.
 */
package com.example.mbitlyrical.activity;

import static app.TestHost.settle;
import static app.TestHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.model.ThemeItem;
import app.storage.PrefStore;
import app.storage.ThemeFileStore;

import com.example.mbitlyrical.general_my_creation.activity.VideoCreationActivity;
import com.mbit.lyricsvideostatus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private ApiServer server;
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        PrefStore.getInstance(context).putString("api_base_url", server.baseUrl());
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }


    static List<String> rowTexts(RecyclerView list, int textId) {
        // Unspecified measure specs, then a 1000 by 4000 layout, bind the rows.
        // findViewHolderForAdapterPosition returns null for an unbound row, so a list taller than
        // that area would fail here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void choosingTwoLanguagesSavesThemAndHomeAsksTheServerForThem() throws Exception {
        SelectCountryAndLanguage screen = Robolectric.buildActivity(SelectCountryAndLanguage.class,
                new Intent(context, SelectCountryAndLanguage.class).putExtra("isFromMain", true)).setup().get();
        waitFor(() -> screen.languageList.getAdapter() != null);
        // The saved default ids 28,31 come first, selected.
        assertEquals(List.of("Hindi", "English", "Punjabi", "Spanish"), rowTexts(screen.languageList, R.id.tvLanguageName));
        // Row 0, Hindi, starts selected, so this click deselects it. Row 2, Punjabi, is added. The
        // saved ids go from 28,31 to 31,32.
        screen.languageList.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.languageList.findViewHolderForAdapterPosition(2).itemView.performClick();

        // Runs pending main-looper work before Done reads the selection.
        shadowOf(Looper.getMainLooper()).idle();
        ((Button) screen.toolbar.getMenu().findItem(R.id.menu_done).getActionView()).performClick();

        assertEquals("31,32", PrefStore.getInstance(context).getString("pref_key_language_list", null));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, home).setup();
        // Home writes the list it fetched for the new languages under "searchlist", which is
        // polled until present.
        waitFor(() -> ThemeFileStore.readThemeJson("searchlist") != null);
        List<String> themes = new ArrayList<>();
        for (ThemeItem theme : ThemeFileStore.parseThemeList(ThemeFileStore.readThemeJson("searchlist"))) {
            themes.add(theme.getName());
        }
        // Sorted into natural order, so the check does not depend on the order the server returns.
        themes.sort(null);
        assertEquals(List.of("Bhangra Beat", "Dance Floor", "Rainy Night", "Sunset Love"), themes);
    }

    @Test
    public void theDefaultCountryPreselectsItsLanguagesAndDoneNeedsOne() throws Exception {
        PrefStore.getInstance(context).putString("pref_key_default_country", "IN");
        SelectCountryAndLanguage screen = Robolectric.buildActivity(SelectCountryAndLanguage.class).setup().get();
        waitFor(() -> screen.languageList.getAdapter() != null);
        // India's languages come first, selected; "default" ones are not offered there.
        assertEquals(List.of("Hindi", "Punjabi", "English", "Spanish"), rowTexts(screen.languageList, R.id.tvLanguageName));

        screen.languageList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Both preselected rows are clicked, which leaves none selected. Done must then refuse
        // with a toast, save nothing and start no screen.
        screen.languageList.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Button) screen.toolbar.getMenu().findItem(R.id.menu_done).getActionView()).performClick();
        assertEquals("Please Select any language", ShadowToast.getTextOfLatestToast());
        assertNull(PrefStore.getInstance(context).getString("pref_key_language_list", null));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownTheCachedLanguagesShow() throws Exception {
        // Nothing listens at port 1 on the loopback address, so the language request fails and the
        // picker must use the saved copy.
        PrefStore.getInstance(context).putString("api_base_url", "http://127.0.0.1:1/");
        // The saved copy has the same shape as the server's answer: a languageList of id, name and
        // country.
        ThemeFileStore.saveJsonFile("{\"languageList\":[{\"id\":50,\"name\":\"Tamil\",\"country\":\"IN\"}]}", "all_language_json");

        SelectCountryAndLanguage screen = Robolectric.buildActivity(SelectCountryAndLanguage.class).setup().get();
        waitFor(() -> screen.languageList.getAdapter() != null);

        // Only the cached language shows, which proves the list came from the file rather than the
        // server.
        assertEquals(List.of("Tamil"), rowTexts(screen.languageList, R.id.tvLanguageName));
    }

    @Test
    public void moreAppsListsTheServersAppsAndOpensTheirStorePage() throws Exception {
        OnlineAdsActivity screen = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        waitFor(() -> screen.adsRecyclerView.getAdapter() != null);

        // The asking app (id 13) is left out.
        assertEquals(List.of("Photo Frames", "Video Maker"), rowTexts(screen.adsRecyclerView, R.id.tvAppName));
        // Row 1 is Video Maker, and its store page URL is built from that app's package name.
        screen.adsRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("market://details?id=com.example.videomaker",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each getNextStartedActivity call removes the intent it returns, so every click below is
        // checked against its own intent, in order.
        ShadowActivity shadow = shadowOf(settings);

        settings.findViewById(R.id.llLanguageMain).performClick();
        Intent language = shadow.getNextStartedActivity();
        assertEquals(SelectCountryAndLanguage.class.getName(), language.getComponent().getClassName());
        assertTrue(language.getBooleanExtra("isFromMain", false));

        settings.findViewById(R.id.exportQuality).performClick();
        assertEquals(ExportQuality.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.llMyLyrics).performClick();
        Intent creations = shadow.getNextStartedActivity();
        assertEquals(VideoCreationActivity.class.getName(), creations.getComponent().getClassName());
        assertEquals("1", creations.getStringExtra("IS_FROM_SETTING"));

        settings.findViewById(R.id.llGetFreeApp).performClick();
        assertEquals(OnlineAdsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.llRateUs).performClick();
        assertEquals("market://details?id=" + context.getPackageName(), shadow.getNextStartedActivity().getDataString());

        settings.findViewById(R.id.llShareApp).performClick();
        assertEquals(Intent.ACTION_SEND, shadow.getNextStartedActivity().getAction());

        settings.findViewById(R.id.llFeedback).performClick();
        // Feedback starts a chooser, and the mail intent sits inside it as EXTRA_INTENT; the
        // scheme-specific part of its mailto URI is the address.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@videoapp.example", mail.getData().getSchemeSpecificPart());

        settings.findViewById(R.id.llPrivacy).performClick();
        assertEquals("http://www.videoapp.example/privacy-policy.html", shadow.getNextStartedActivity().getDataString());

        settings.findViewById(R.id.llTermsofservice).performClick();
        assertEquals("http://www.videoapp.example/terms-of-service.html", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void homesBackOpensTheExitScreenWhoseButtonsRateAndCloseTheApp() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on home must not close the app directly; it starts ExitAct instead.
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitAct.class.getName(), exit.getComponent().getClassName());

        ExitAct screen = Robolectric.buildActivity(ExitAct.class, exit).setup().get();
        screen.rateButton.performClick();
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
        // Exit must finish both the exit screen and the home behind it.
        screen.exitButton.performClick();
        assertTrue(home.isFinishing());
        assertTrue(screen.isFinishing());
    }
}
