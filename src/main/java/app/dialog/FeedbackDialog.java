/*
 * A dialog fragment with a feedback box and a send button. Empty text only shows a toast.
 * Otherwise the saved account address is read. With none saved, the account picker is started from
 * the host activity, whose result handling takes over from there. With one saved, an e-mail
 * chooser opens with the rating in the subject and the address after the text.
 */
package app.dialog;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.storage.PrefStore;

import com.mbit.lyricsvideostatus.R;

/**
 * Feedback form shown after a bad (1) or good (2) rating on the share screen. Send asks for the
 * user's account once, through the host activity's result (saved as "pref_key_email_id"), then
 * opens an e-mail with the text typed.
 */
public class FeedbackDialog extends DialogFragment {
    /**
     * The request code of the account picker; the host activity matches its result on it.
     */
    public static final int REQUEST_ACCOUNT = 1001;

    public Context context;
    public int rating;
    public String accountEmail;
    public EditText feedbackText;

    public static FeedbackDialog newInstance(Context context, int rating) {
        FeedbackDialog dialog = new FeedbackDialog();
        // newInstance is how the dialog gets its context and rating, since the plain constructor
        // leaves both unset.
        dialog.context = context;
        dialog.rating = rating;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback, container, false);
        feedbackText = view.findViewById(R.id.etFeedback);
        view.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text of only spaces counts as empty, but the text that is sent keeps its spaces.
                if (TextUtils.isEmpty(feedbackText.getText().toString().trim())) {
                    Toast.makeText(context, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                accountEmail = PrefStore.getInstance(context).getString("pref_key_email_id", null);
                if (accountEmail == null) {
                    // Started from the activity rather than the fragment, so the result goes to
                    // the activity's onActivityResult under REQUEST_ACCOUNT.
                    requireActivity().startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                            new String[]{"com.google"}, false, null, null, null, null), REQUEST_ACCOUNT);
                } else {
                    sendFeedback();
                }
            }
        });
        return view;
    }

    public void sendFeedback() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@videoapp.example", null));
        // A rating of 1 gives "Bad", and any other value gives "Good".
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback (" + (rating == 1 ? "Bad" : "Good") + ")");
        emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackText.getText().toString() + "\n\nFrom: " + accountEmail);
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
        // The dialog closes once the chooser is started, whether or not a mail is then sent.
        dismiss();
    }
}
