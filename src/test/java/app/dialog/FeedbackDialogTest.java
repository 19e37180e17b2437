/*
 * Checks the feedback dialog that opens after a bad rating on the share screen. Sending with an
 * empty box starts nothing and shows a toast. Sending typed text starts a mail intent whose body
 * is that text, a blank line, and the stored address.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import app.storage.PrefStore;

import com.example.mbitlyrical.activity.ShareActivity;
import com.mbit.lyricsvideostatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {

    @Test
    public void feedbackSendsTheTextTypedAndNothingWhenEmpty() {
        // The mail body is expected to end with this stored address after "From: ".
        PrefStore.getInstance(ApplicationProvider.getApplicationContext()).putString("pref_key_email_id", "user@example.com");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.rbBad.setChecked(true);
        // Draining the main looper lets the work queued by checking the bad rating run before
        // feedbackDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        FeedbackDialog dialog = share.feedbackDialog;

        dialog.getView().findViewById(R.id.btnSend).performClick();
        // With an empty box no activity at all is started, so the shadow has nothing queued.
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals(share.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.getView().findViewById(R.id.etFeedback)).setText("Too slow");
        dialog.getView().findViewById(R.id.btnSend).performClick();
        // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does, so the
        // mail itself is taken out of it.
        Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Too slow\n\nFrom: user@example.com", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
