package io.pribevex.stthomas.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SurveyReceiver extends BroadcastReceiver {
    public SurveyReceiver() {

    }

    /**
     * A delivered survey push sets the "survey" flag in the "survey" preferences; HomeActivity
     * shows the survey on its next resume and clears the flag.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences("survey", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("survey", true);
        ed.commit();
    }
}
