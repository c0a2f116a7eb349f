/*
 * Opens a payment web page for the amount and request id passed in the launching intent, and
 * closes with a result that the page reports through a JavaScript bridge. onCreate reads the
 * extras before building the views. That order matters because the page URL is built from amount
 * and requestId. The page calls Android.onPaymentResult, which sets the activity result and
 * finishes. On API 17 and lower nothing is loaded and a warning snackbar is shown instead.
 */
package brivirel.ru.brivirel_2_android.Activity.OnlinePayActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Utils.Config;
import brivirel.ru.brivirel_2_android.R;

public class OnlinePayActivity extends BaseActivity
{
    public WebView webView;
    public double amount;
    public int requestId;

    private static final String PAYMENT_STATUS_SUCCESS = "success";
    private static final String PAYMENT_STATUS_FAILURE = "failure";
    private static final String PAYMENT_STATUS_CANCEL = "cancel";

    private static final int SUCCESS_PAYMENT_RESULT = 777;
    private static final int FAILURE_PAYMENT_RESULT = 665;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_online);

        prepareBundle();
        prepareViews();

    }

    private void prepareBundle()
    {
        Bundle bundle = this.getIntent().getExtras();
        // Without extras both fields keep their default of 0, and the page is still loaded with
        // those values.
        if (bundle != null)
        {
            amount = bundle.getDouble("amount");
            Log.d("amount","prepareBundle: " + amount);

            requestId = bundle.getInt("requestId");
            Log.d("requestId","requestId: " + requestId);

        }
    }

    private void prepareViews()
    {
        webView = findViewById(R.id.web_view_pay);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // A plain WebViewClient keeps link navigation inside this WebView rather than handing
            // it to a browser.
            webView.setWebViewClient(new WebViewClient());

            webView.getSettings().setJavaScriptEnabled(true);
            // The page's script reaches this object under the name Android, for example
            // Android.onPaymentResult("success").
            webView.addJavascriptInterface(new WebAppInterface(getApplicationContext()), "Android");
            webView.loadUrl(getPayUrl());
        }
        else
        {
            Snackbar.make(webView, getString(R.string.warning_old_android_sdk), Snackbar.LENGTH_SHORT).show();
        }
    }

    private String getPayUrl()
    {
        Uri.Builder uriBuilder = new Uri.Builder();

        // The scheme comes from the API URL and the host from the server domain. For requestId 42
        // and amount 1500.0 the query carries requestId=42, amount=1500.0 and a description ending
        // in №42, which the builder percent-encodes.
        uriBuilder.scheme(Uri.parse(Config.getApiUrl()).getScheme())
                .encodedAuthority(Config.getServerDomain())
                .appendPath("psbank-payment")
                .appendPath("request")
                .appendQueryParameter("mobile", "1")
                .appendQueryParameter("accessToken", App.getInstance().getAppUser().getAccessToken())
                .appendQueryParameter("requestId", "" + requestId)
                .appendQueryParameter("amount", "" + amount)
                .appendQueryParameter("desc", "Оплата за заказ №" + requestId);

        return uriBuilder.build().toString();
    }

    public class WebAppInterface
    {
        Context mContext;

        WebAppInterface(Context c)
        {
            mContext = c;
        }

        /**
         * The annotation is what exposes this method to the page's script on the API levels where
         * the page is loaded.
         */
        @JavascriptInterface
        public void onPaymentResult(String paymentResult)
        {
            Intent data = new Intent();
            // "success" maps to RESULT_OK and "failure" to RESULT_CANCELED. Any other value sets
            // nothing, so the caller gets the default RESULT_CANCELED with no data.
            if (paymentResult.equals(PAYMENT_STATUS_SUCCESS))
            {
                setResult(RESULT_OK, data);
            }
            else if (paymentResult.equals(PAYMENT_STATUS_FAILURE))
            {
                setResult(RESULT_CANCELED, data);
            }

            // Runs for every reported value, so any report closes the payment screen.
            finish();
        }
    }


}
