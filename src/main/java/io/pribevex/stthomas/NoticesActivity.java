package io.pribevex.stthomas;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Shows a list of notices under a title, both given as the extras "title" (String) and "notices"
 * (String[]).
 */
public class NoticesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices);

        setTitle(getIntent().getStringExtra("title"));

        String[] notices = getIntent().getStringArrayExtra("notices");
        ListView noticesList = (ListView) findViewById(R.id.noticesList);
        noticesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, notices));
    }
}
