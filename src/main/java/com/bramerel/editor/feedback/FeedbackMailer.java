package com.bramerel.editor.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bramerel.collagedemo.R;

/**
 * Opens the mail composer with a message to the feedback address.
 */
public class FeedbackMailer {

    /**
     * Throws when no app takes mail; RateDialog, the caller, catches it.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject, context.getString(R.string.app_name)));
        context.startActivity(intent);
    }
}
