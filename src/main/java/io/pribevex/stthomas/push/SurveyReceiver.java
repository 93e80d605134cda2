package io.pribevex.stthomas.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SurveyReceiver extends BroadcastReceiver {
    public SurveyReceiver() {

    }

    /**
     * Delivered intents are ignored; this returns at once.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
