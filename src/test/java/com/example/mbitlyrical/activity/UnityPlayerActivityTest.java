/*
 * Checks that saving in the editor screen sends a SettingController Export message whose last
 * field is a video height. The first save opens a quality dialog; with its do-not-ask box ticked,
 * that choice is used. After that, each pick on a freshly built ExportQuality screen must decide
 * the height of the editor's next save.
 */
package com.example.mbitlyrical.activity;

import static org.junit.Assert.assertArrayEquals;

import android.app.Dialog;

import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * Reads the newest entry in UnityPlayer.sentMessages; it throws IndexOutOfBoundsException if
     * nothing has been sent yet.
     */
    private static String[] lastMessage() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void exportSendsTheQualityChosenInExportQuality() {
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        // The first save asks; "do not ask again" makes later saves use the chosen quality.
        editor.findViewById(R.id.llSave).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cbDoNotAsk).performClick();
        dialog.findViewById(R.id.btnFullHd).performClick();
        assertArrayEquals(new String[]{"SettingController", "Export", "720"}, lastMessage());

        int[] buttons = {R.id.rbLow, R.id.rbMedium, R.id.rbHigh, R.id.rbUltra};
        String[] heights = {"360", "480", "720", "1080"};
        // Each pass builds a new ExportQuality activity, so the editor only sees the choice if it
        // is stored beyond that screen. For example, at i = 3, rbUltra must make the next save
        // send "1080".
        for (int i = 0; i < buttons.length; i++) {
            ExportQuality settings = Robolectric.buildActivity(ExportQuality.class).setup().get();
            settings.findViewById(buttons[i]).performClick();
            editor.findViewById(R.id.llSave).performClick();
            assertArrayEquals(new String[]{"SettingController", "Export", heights[i]}, lastMessage());
        }
    }
}
