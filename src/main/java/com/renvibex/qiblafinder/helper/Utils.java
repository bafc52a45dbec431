package com.renvibex.qiblafinder.helper;

import android.content.Context;
import android.content.Intent;

public class Utils {

    /**
     * Opens the system share sheet with the given text.
     */
    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
