/*
 * Reuses the search screen's grid but replaces its loading step. loadSearchList ignores loadOnline
 * and, instead of querying, reads the theme list from the Unity screen's intent. It then installs
 * that list as both the full and the displayed list before calling setupAdapter.
 */
package com.example.mbitlyrical.activity;

import android.os.Bundle;

import app.model.ThemeItem;
import app.storage.ThemeFileStore;

import com.example.mbitlyrical.application.MyApplication;

import java.util.ArrayList;

/**
 * Lists the themes a push notification brought: the "details" extra that the notification put on
 * the Unity screen's intent, a theme list in the saved lists' JSON form. It is the search screen
 * over that list, so DownloadJob reports to it through MyApplication.notificationActivity with the
 * same calls the search screen answers.
 */
public class NotificationActivity extends SearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the static field already refers to this screen while the
        // parent's setup runs.
        MyApplication.notificationActivity = NotificationActivity.this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Without a theme list (no Unity screen, no extra, or JSON that does not parse) the grid stays
     * empty.
     */
    @Override
    public void loadSearchList(boolean loadOnline) {
        if (MyApplication.unityPlayerActivity == null) return;
        ArrayList<ThemeItem> themes = ThemeFileStore.parseThemeList(
                MyApplication.unityPlayerActivity.getIntent().getStringExtra("details"));
        if (themes != null) {
            searchItems = themes;
            // Both fields refer to the same list object, so the displayed list is the whole parsed
            // list.
            displayItems = searchItems;
            setupAdapter();
        }
    }
}
