/*
 * Lets the user choose one of four export quality levels, High, Medium, Low or Ultra, which is
 * stored as a string preference. onCreate shows a shared banner ad, binds the radio buttons, and
 * ticks the one matching the saved value before it attaches the listeners. Picking a level saves
 * it and closes the screen at once.
 */
package com.example.mbitlyrical.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.storage.PrefStore;

import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;

public class ExportQuality extends AppCompatActivity {

    public Toolbar toolbar;
    public RadioButton rbHigh, rbMedium, rbLow, rbUltra;
    /**
     * Holds only the value read at start; it is not updated when a new level is chosen.
     */
    public String qualityOpt;

    private void loadSavedQuality() {
        //"High" -> Default
        qualityOpt = PrefStore.getInstance(ExportQuality.this)
                .getString("pref_key_export_quality", "High");
        // Matching ignores case. A stored value outside the four leaves every button unticked.
        if (qualityOpt.equalsIgnoreCase("High")) {
            rbHigh.setChecked(true);
        }
        if (qualityOpt.equalsIgnoreCase("Medium")) {
            rbMedium.setChecked(true);
        }
        if (qualityOpt.equalsIgnoreCase("Low")) {
            rbLow.setChecked(true);
        }
        if (qualityOpt.equalsIgnoreCase("Ultra")) {
            rbUltra.setChecked(true);
        }
    }

    public final void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rbHigh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This also fires for a button being unchecked; only the newly checked one saves
                // and closes.
                if (isChecked) {
                    PrefStore.getInstance(ExportQuality.this).putString("pref_key_export_quality", "High");
                    // Closing right after saving makes a single tap a complete choice.
                    onBackPressed();
                }
            }
        });
        rbMedium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefStore.getInstance(ExportQuality.this).putString("pref_key_export_quality", "Medium");
                    onBackPressed();
                }
            }
        });
        rbLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefStore.getInstance(ExportQuality.this).putString("pref_key_export_quality", "Low");
                    onBackPressed();
                }
            }
        });
        rbUltra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefStore.getInstance(ExportQuality.this).putString("pref_key_export_quality", "Ultra");
                    onBackPressed();
                }
            }
        });
    }

    public final void bindViews() {
        rbHigh = findViewById(R.id.rbHigh);
        rbMedium = findViewById(R.id.rbMedium);
        rbUltra = findViewById(R.id.rbUltra);
        rbLow = findViewById(R.id.rbLow);
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyApplication.setupTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_quality);

        try {
            // The banner view comes from the application's session ad manager. A null banner
            // leaves the container empty, and any exception only skips the ad.
            MyApplication.getInstance().initAppOpenAdHelper();
            RelativeLayout adContainer = findViewById(R.id.rectangleAdContainer);
            adContainer.removeAllViews();
            View banner = MyApplication.getInstance().sessionAdManager.getBannerView();
            if (banner != null) {
                adContainer.addView(banner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindViews();
        // This must run before setupListeners, because ticking a button while its listener is
        // attached would save the value and close the screen immediately.
        loadSavedQuality();
        setupListeners();

    }
}
