/*
 * Shows an exit dialog that can display a native ad already loaded in the application object. It
 * offers two actions: rate the app in the store, or exit. Exit finishes the Unity screen, the main
 * screen and this one through static references held by the application. Back closes only this
 * dialog.
 */
package com.example.mbitlyrical.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.RemoteConfig;
import app.util.Logger;

import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;

public class ExitAct extends AppCompatActivity {

    public Button exitButton, rateButton;
    public Context context;

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

        context = ExitAct.this;
        exitButton = this.findViewById(R.id.btnExit);
        rateButton = this.findViewById(R.id.btnRate);

        //Loading Native Ad
        try {
            String adOption = RemoteConfig.getInstance(context)
                    .getString("tag_on_off_exit_dialog_tamplate_ad", "2");
            // The default is "2", and only "off" skips the ad. No ad is requested here; the view
            // must already have been loaded elsewhere.
            if (!adOption.equalsIgnoreCase("off")) {

                if (MyApplication.getInstance().exitNativeAd != null) {
                    adContainer = findViewById(R.id.nativeContainer);
                    adView = MyApplication.getInstance().exitNativeAd.getNativeView();
                    if (adContainer != null && adView != null) {
                        // The container is emptied first so the ad is its only child. Any failure
                        // while attaching the view is caught below, and the dialog then shows
                        // without an ad.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    } else {
                        Logger.log("NativeTemplete", "ad View Not Set");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Loading Native Ad END

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The static Unity reference is used first; the instance field is used only
                    // when the static one is null.
                    if (MyApplication.unityPlayerActivity != null) {
                        MyApplication.unityPlayerActivity.finish();
                    } else if (MyApplication.getInstance().unityActivity != null) {
                        MyApplication.getInstance().unityActivity.finish();
                    }
                    if (MyApplication.mainActivity != null) {
                        MyApplication.mainActivity.finish();
                    }
                    finish();
                } catch (Exception e) {
                    // If finishing throws, the process is ended outright so the app still closes.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }
        });
        this.rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitAct.openPlayStore(context);
            }
        });

    }

    public static void openPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK is needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Filled in onCreate only when the ad option is on and a preloaded ad exists.
     */
    public FrameLayout adContainer;
    public View adView;

}
