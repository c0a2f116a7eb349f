/*
 * Reads its two string extras once in onCreate, sets up the toolbar with a back arrow and fills a
 * single text view; it keeps no state of its own.
 */
package brivirel.ru.brivirel_2_android.Activity.FaqAndMessageInfo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.R;

/**
 * Shows one FAQ answer or one message: the extra "question" as the title, "answer" as the text.
 */
public class FaqAndMessagesInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_and_messages_info);
        // getStringExtra returns null when the launching intent has no "question" extra, and that
        // null is passed to setTitle as is.
        setTitle(getIntent().getStringExtra("question"));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The back arrow only finishes this activity, which returns to whichever screen started
        // it.
        toolbar.setNavigationOnClickListener(v -> finish());

        ((TextView) findViewById(R.id.text_view_info_answer)).setText(getIntent().getStringExtra("answer"));
    }
}
