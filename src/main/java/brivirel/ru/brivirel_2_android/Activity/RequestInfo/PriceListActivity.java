/*
 * Shows a web page inside the app. onCreate sets up the toolbar with a back arrow that finishes
 * the screen, then points a WebView at the URL from the intent.
 */
package brivirel.ru.brivirel_2_android.Activity.RequestInfo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.R;

/**
 * Shows the organisation's price list, the page of the extra "priceUrl".
 */
public class PriceListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_list);
        setTitle(getResources().getString(R.string.title_price_list));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.web_view_price_list);
        // Without a WebViewClient, navigation inside the page is handed to an external browser.
        // Setting a plain client keeps every page load in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("priceUrl"));
    }
}
