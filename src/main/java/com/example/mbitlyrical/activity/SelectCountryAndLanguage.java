/*
 * Lets the user pick one or more content languages and saves them as a comma-separated id list.
 * onCreate binds the views and reads the isFromMain extra, then starts checkNetworkAndLoad. That
 * method either fetches the list over the network or shows the retry panel, and the retry button
 * reruns the same check. The fetched list goes through applyLanguageList or applyCountryDefault;
 * if the fetch fails, the cached JSON or the decrypted bundled asset is used instead. Both methods
 * set each item's selected flag and fill the shared languages field, which the grid adapter and
 * the Done button both read. Done stores the selection and moves to MainActivity.
 */
package com.example.mbitlyrical.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;
import app.music.list.LanguageAdapter;
import app.model.LanguageResponse;
import app.player.ThemeManager;
import app.storage.FileStorage;
import app.storage.PrefStore;
import app.storage.ThemeFileStore;

import com.example.mbitlyrical.application.MyApplication;
import com.example.mbitlyrical.retrofit.APIClient;
import com.google.gson.Gson;
import com.mbit.lyricsvideostatus.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectCountryAndLanguage extends AppCompatActivity {
    public RecyclerView languageList;
    public Toolbar toolbar;
    /**
     * Built by applyLanguageList or applyCountryDefault and null until a list has loaded; the Done
     * button does nothing while it is null.
     */
    public ArrayList<LanguageResponse.LanguageItem> languages;
    /**
     * Read from the intent extra; it chooses between the saved-id selection rule and the
     * country-default rule, and where back navigation goes.
     */
    public boolean isFromMain = false;
    public Button retryButton;
    public LinearLayout retryLayout;
    public RelativeLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyApplication.setupTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country_and_language);
        try {
            // The remote value defaults to "0". Any value other than "off" (case-insensitive) is
            // passed to the loader, while "off" hides the ad container. Failures are only printed,
            // so the rest of onCreate still runs.
            String banner = RemoteConfig.getInstance(SelectCountryAndLanguage.this).getString("tag_banner_select_language", "0");
            if (!banner.equalsIgnoreCase("off")) {
                BannerAdLoader bannerAdLoader = new BannerAdLoader();
                bannerAdLoader.loadBanner(this, R.id.ad_view_container, banner);
            }else {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Views must be bound first, because readIntentExtras ends in checkNetworkAndLoad, which
        // changes loadingLayout and retryLayout.
        bindViews();
        readIntentExtras();
        setupRetryClick();

    }

    public final void setupRetryClick() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the retry panel back to the loading panel before rerunning the same
                // network check and fetch.
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                checkNetworkAndLoad();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.language_menu, menu);
        // The menu item's action view is used as the button, so the click is handled by this
        // listener rather than by onOptionsItemSelected.
        Button done = (Button) menu.findItem(R.id.menu_done).getActionView();
        done.setGravity(Gravity.CENTER);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (languages == null) {
                    } else {
                        // Collects the ids of selected items in list order, each followed by a
                        // comma; selected ids 3 and 7 give "3,7,".
                        StringBuilder selectedIds = new StringBuilder();
                        for (LanguageResponse.LanguageItem languageItem : languages) {
                            if (languageItem.isSelected()) {
                                selectedIds.append(languageItem.getId());
                                selectedIds.append(",");
                            }
                        }
                        if (selectedIds.length() == 0) {
                            Toast.makeText(SelectCountryAndLanguage.this, "Please Select any language", Toast.LENGTH_SHORT).show();
                        } else {
                            String old_value = PrefStore.getInstance(SelectCountryAndLanguage.this).getString("pref_key_language_list", FileStorage.defaultLanguageIds);
                            // Drops the trailing comma, so "3,7," becomes "3,7", the form that
                            // applyLanguageList later splits on commas.
                            String newValue = selectedIds.substring(0, selectedIds.length() - 1);
                            // Only when the selection changed is the running MainActivity finished
                            // and the asset folder cleared; an unchanged selection leaves both
                            // alone, and the value is stored either way.
                            if (!old_value.equals(newValue)) {
                                if (MyApplication.mainActivity != null)
                                    MyApplication.mainActivity.finish();
                                ThemeFileStore.clearAssetFolder();
                            }
                            PrefStore.getInstance(SelectCountryAndLanguage.this).putString("pref_key_language_list", selectedIds.substring(0, selectedIds.length() - 1));
                            PrefStore.getInstance(SelectCountryAndLanguage.this).putBoolean("pref_key_is_language_set", true);

                            Intent intent = new Intent(SelectCountryAndLanguage.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onBackPressed() {
        // isFromMain true returns to MainActivity, otherwise to SettingsActivity; in both cases
        // this screen finishes instead of staying on the back stack.
        if (this.isFromMain) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        finish();
    }

    private void readIntentExtras() {
        try {
            // A missing extra leaves isFromMain false, any exception while reading it is ignored,
            // and loading still starts.
            if (getIntent().getExtras() != null) {
                isFromMain = getIntent().getExtras().getBoolean("isFromMain");
            }
        } catch (Exception ignored) {
        }
        checkNetworkAndLoad();
    }

    public final void checkNetworkAndLoad() {
        ThemeManager networkHelper = new ThemeManager();
        // Without an active network the fetch is skipped and the retry panel replaces the loading
        // panel.
        if (networkHelper.hasActiveNetwork(this)) {
            fetchLanguages();
        } else {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void bindViews() {
        languageList = findViewById(R.id.rvLanguageList);
        toolbar = findViewById(R.id.toolbar);
        retryLayout = findViewById(R.id.llRetry);
        retryButton = findViewById(R.id.btnRetry);
        loadingLayout = findViewById(R.id.rl_loading_pager);
        setSupportActionBar(toolbar);
        styleToolbarTitle();
    }

    /**
     * Returns null when reading or decrypting the asset throws; onFailure checks for that null.
     */
    public final String readDecryptedLanguages() {
        try {
            return decryptLanguageFile(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void styleToolbarTitle() {
        // Finds the toolbar's title view by matching its text against the toolbar title, then
        // applies 18sp and the bundled font to the first match only.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (textView.getText().equals(toolbar.getTitle())) {
                    textView.setTextSize(18f);
                    applyToolbarFont(this, textView);
                    break;
                }
            }
        }
    }

    public final String decryptLanguageFile(Context con) throws Exception {
        return cipherLanguageFile(Cipher.DECRYPT_MODE, con);
    }

    public final void fetchLanguages() {
        // Only a successful response is handled in onResponse. Each handled path ends the same
        // way: pick the selection rule by isFromMain, attach a two-column grid over languages and
        // hide the loading panel.
        Call<LanguageResponse> languageCall = APIClient.getClient().create(APIClient.ApiInterface.class)
                .getLanguages("13");
        languageCall.enqueue(new Callback<LanguageResponse>() {
            public void onResponse(Call<LanguageResponse> call, Response<LanguageResponse> response) {
                if (response.isSuccessful()) {
                    // Kept for onFailure, which reads it back through readLanguageJson.
                    ThemeFileStore.saveJsonFile(new Gson().toJson(response.body()), "all_language_json");
                    if (isFromMain) {
                        applyLanguageList(response.body().getLanguageList());
                    } else {
                        applyCountryDefault(response.body().getLanguageList());
                    }
                    languageList.setLayoutManager(new GridLayoutManager(SelectCountryAndLanguage.this, 2));
                    languageList.setAdapter(new LanguageAdapter(SelectCountryAndLanguage.this, languages));
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            // Falls back to the cached list, then to the bundled encrypted asset
            public void onFailure(Call<LanguageResponse> call, Throwable t) {
                String jsonString;
                LanguageResponse languageResponse;
                // Prefers the JSON saved by an earlier successful response; only when none exists
                // is the encrypted asset decrypted.
                String cachedJson = ThemeFileStore.readLanguageJson();
                if (cachedJson != null) {
                    languageResponse = new Gson().fromJson(cachedJson, LanguageResponse.class);
                    if (isFromMain) {
                        applyLanguageList(languageResponse.getLanguageList());
                    } else {
                        applyCountryDefault(languageResponse.getLanguageList());
                    }
                    languageList.setLayoutManager(new GridLayoutManager(SelectCountryAndLanguage.this, 2));
                    languageList.setAdapter(new LanguageAdapter(SelectCountryAndLanguage.this, languages));
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    jsonString = readDecryptedLanguages();
                    if (jsonString == null) {
                        // When the asset cannot be read or decrypted, the method returns without
                        // touching the views.
                        return;
                    }
                    languageResponse = new Gson().fromJson(jsonString, LanguageResponse.class);
                    if (isFromMain) {
                        applyLanguageList(languageResponse.getLanguageList());
                    } else {
                        applyCountryDefault(languageResponse.getLanguageList());
                    }
                    languageList.setLayoutManager(new GridLayoutManager(SelectCountryAndLanguage.this, 2));
                    languageList.setAdapter(new LanguageAdapter(SelectCountryAndLanguage.this, languages));
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public final String cipherLanguageFile(int encryptMode, Context con) throws Exception {
        // The key bytes come from FileStorage.getSignatureHash for this context, and the same
        // routine serves encryption or decryption depending on encryptMode.
        SecretKeySpec key = new SecretKeySpec(FileStorage.getSignatureHash(con).getBytes(),
                "Blowfish");
        // Only the algorithm name is given, so the mode and padding are the provider's defaults
        // for Blowfish.
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(encryptMode, key);
        InputStream inputStream = getAssets().open("languages.mbit");
        // The buffer is sized from available() and filled by a single read before the whole array
        // goes to doFinal.
        byte[] inputBytes = new byte[inputStream.available()];
        inputStream.read(inputBytes);
        byte[] outputBytes = cipher.doFinal(inputBytes);
        inputStream.close();
        // The decrypted bytes are decoded as UTF-8 text for Gson to parse.
        return new String(outputBytes, "UTF-8");
    }

    public final void applyCountryDefault(ArrayList<LanguageResponse.LanguageItem> languageList) {
        languages = new ArrayList<>();
        // With a stored country of "US" (also the default), items whose country is "US" or
        // "default" become selected. With "IN", only "IN" items are selected, because "default"
        // items are skipped for "in". Items with a null country are cleared, and items with any
        // other country keep the flag they already had.
        String selectedCountry = PrefStore.getInstance(this).getString(
                "pref_key_default_country", "US");
        for (LanguageResponse.LanguageItem item : languageList) {
            if (item.getCountry() != null) {
                if (selectedCountry.equalsIgnoreCase(item.getCountry())) {
                    item.setSelected(true);
                }
                if (item.getCountry().equalsIgnoreCase("default")
                        && !selectedCountry.equalsIgnoreCase("in")) {
                    item.setSelected(true);
                }
            } else {
                item.setSelected(false);
            }
            languages.add(item);
        }
        // Collections.sort is stable, so selected items move to the front while each group keeps
        // its order; flags [F,T,F,T] become [T,T,F,F].
        Collections.sort(languages, new Comparator<LanguageResponse.LanguageItem>() {
            public int compare(LanguageResponse.LanguageItem first,
                               LanguageResponse.LanguageItem second) {
                return Boolean.compare(second.isSelected(), first.isSelected());
            }
        });
    }

    public final void applyLanguageList(ArrayList<LanguageResponse.LanguageItem> languageList) {
        // Falls back to FileStorage.defaultLanguageIds when no list has been stored.
        String savedIds = PrefStore.getInstance(this).getString("pref_key_language_list", FileStorage.defaultLanguageIds);
        String[] idArray = savedIds.split(",");
        languages = new ArrayList<>();
        for (LanguageResponse.LanguageItem item : languageList) {
            // Matches whole strings: saved "1,5" selects id 5 but not id 15. Every item's flag is
            // overwritten, so no earlier flag carries over.
            item.setSelected(Arrays.asList(idArray).contains(String.valueOf(item.getId())));
            languages.add(item);
        }
        Collections.sort(languages, new Comparator<LanguageResponse.LanguageItem>() {
            public int compare(LanguageResponse.LanguageItem first,
                               LanguageResponse.LanguageItem second) {
                return Boolean.compare(second.isSelected(), first.isSelected());
            }
        });
    }

    public void applyToolbarFont(Context context, TextView textView) {
        // The font is loaded from assets again on every call.
        Typeface ttf = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-regular.ttf");
        textView.setTypeface(ttf);
    }
}
