/*
 * Runs the settings screen, whose rows open other screens, an email chooser, web pages, the store
 * page or sharing; it also shows the app version and the stored export quality. onCreate loads or
 * hides the banner and binds the views. It then fills the toolbar, version and quality labels and
 * makes this activity the click listener for every row. onClick routes each tap by view id. Back
 * and the toolbar home arrow both lead to MainActivity. A permission contract registered at
 * construction either opens VideoCreationActivity or hands the denial to SettingsNavigator.
 */
package com.example.mbitlyrical.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;
import app.storage.PrefStore;
import app.util.Logger;
import app.util.SettingsNavigator;

import com.example.mbitlyrical.application.MyApplication;
import com.example.mbitlyrical.general_my_creation.activity.VideoCreationActivity;
import com.mbit.lyricsvideostatus.R;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayout languageRow;
    public LinearLayout feedbackRow;
    public LinearLayout rateUsRow;
    public LinearLayout shareAppRow;
    public LinearLayout termsRow;
    public LinearLayout privacyRow;
    public LinearLayout exportQualityRow;
    public LinearLayout myLyricsRow;
    public LinearLayout getFreeAppRow;
    public Toolbar toolbar;
    public TextView versionText;
    public TextView selectedQualityText;

    public SettingsActivity() {
        // Registration happens in the constructor because the Activity Result API requires it
        // before the activity is started; the result goes to onPermissionResult.
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            onPermissionResult(granted);
        });
    }

    private void populateSettings() {
        setSupportActionBar(toolbar);
        onSetupComplete();
        try {
            // A NameNotFoundException leaves the version label at its layout default.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText("Version " + version + "  ");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Shows "High" when no export quality has been stored.
        selectedQualityText.setText(PrefStore.getInstance(this).getString("pref_key_export_quality", "High"));
        Logger.log("LOCALETEST", "local : " + Locale.getDefault());
    }

    private void onPermissionResult(Boolean granted) {
        // If granted, opens the creation screen with IS_FROM_SETTING "1" and finishes this screen;
        // a denial is passed to SettingsNavigator.
        if (granted) {
            Log.i("BBB", "isGranted");
            Intent intent = new Intent(SettingsActivity.this, VideoCreationActivity.class);
            intent.putExtra("IS_FROM_SETTING", "1");
            startActivity(intent);
            finish();
        } else {
            SettingsNavigator.handlePermissionDenied(this);
        }
    }

    public static void openUrl(Context context, String url) {
        // Any failure to start a viewer, such as no app handling the URL, is printed rather than
        // thrown.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setClickListeners() {
        this.languageRow.setOnClickListener(this);
        this.feedbackRow.setOnClickListener(this);
        this.rateUsRow.setOnClickListener(this);
        this.shareAppRow.setOnClickListener(this);
        this.termsRow.setOnClickListener(this);
        this.privacyRow.setOnClickListener(this);
        this.exportQualityRow.setOnClickListener(this);
        this.myLyricsRow.setOnClickListener(this);
        this.getFreeAppRow.setOnClickListener(this);
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        languageRow = findViewById(R.id.llLanguageMain);
        feedbackRow = findViewById(R.id.llFeedback);
        rateUsRow = findViewById(R.id.llRateUs);
        shareAppRow = findViewById(R.id.llShareApp);
        termsRow = findViewById(R.id.llTermsofservice);
        privacyRow = findViewById(R.id.llPrivacy);
        selectedQualityText = findViewById(R.id.tvSelectedQuality);
        versionText = findViewById(R.id.tvVersionCode);
        exportQualityRow = findViewById(R.id.exportQuality);
        myLyricsRow = findViewById(R.id.llMyLyrics);
        getFreeAppRow = findViewById(R.id.llGetFreeApp);
    }

    public void onSetupComplete() {
    }

    public void sendFeedbackEmail() {
        try {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the subject
            // and body prefilled.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "support@videoapp.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Write your feedback here");
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openLanguageSelection() {
        Intent intent = new Intent(this, SelectCountryAndLanguage.class);
        // isFromMain=true makes the language screen use the saved language ids and send back
        // presses to MainActivity; this screen then finishes.
        intent.putExtra("isFromMain", true);
        startActivity(intent);
        finish();
    }

    public void onBackPressed() {
        // Starts MainActivity and finishes before calling super, so back always leaves settings
        // for the main screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        super.onBackPressed();
    }

    public void onClick(View view) {
        Intent intent;
        // Cases that only build an intent break to the shared startActivity at the end, while the
        // rest act themselves and return. The My Lyrics row also finishes this screen.
        switch (view.getId()) {
            case R.id.exportQuality:
                intent = new Intent(this, ExportQuality.class);
                break;
            case R.id.llFeedback:
                sendFeedbackEmail();
                return;
            case R.id.llGetFreeApp:
                intent = new Intent(this, OnlineAdsActivity.class);
                break;
            case R.id.llLanguageMain:
                openLanguageSelection();
                return;
            case R.id.llMyLyrics:
                intent = new Intent(this, VideoCreationActivity.class);
                intent.putExtra("IS_FROM_SETTING", "1");
                startActivity(intent);
                finish();
                return;
            case R.id.llPrivacy:
                openUrl(this, "http://www.videoapp.example/privacy-policy.html");
                return;
            case R.id.llRateUs:
                MyApplication.openPlayStore(this);
                return;
            case R.id.llShareApp:
                MyApplication.shareApp(this);
                return;
            case R.id.llTermsofservice:
                openUrl(this, "http://www.videoapp.example/terms-of-service.html");
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyApplication.setupTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        try {
            // Same rule as the language screen: a value other than "off" is passed to the loader,
            // "off" hides the container, and errors are only printed.
            String banner = RemoteConfig.getInstance(SettingsActivity.this).getString("tag_banner_setting_screen", "0");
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
        // Views must be bound before populateSettings and setClickListeners use them.
        bindViews();
        populateSettings();
        setClickListeners();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onResume() {
        super.onResume();
        // Re-reads the stored export quality each time the screen resumes, so the label matches
        // the saved value after another screen was on top.
        if (this.selectedQualityText != null) {
            this.selectedQualityText.setText(PrefStore.getInstance(this).getString("pref_key_export_quality", "High"));
        }
    }
}
