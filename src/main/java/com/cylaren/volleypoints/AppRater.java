package com.cylaren.volleypoints;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppRater {

    /**
     * Asks the user to rate the app. The rate button opens this package's page in the store.
     */
    public static void app_launched(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()))))
                .setNegativeButton(R.string.rate_no_thanks, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
