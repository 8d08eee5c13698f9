/*
 * Shows a single web page in a WebView, chosen by the mode extra of the launching Intent, with a
 * matching title in the custom action bar. onCreate first maps the mode text to a number, then
 * maps that number to a title and a URL. Some URLs are fixed, and others are built from the
 * fullsite string resource.
 */
package com.dralerel.Old.Activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralerel.Old.MyClasses.UTL;
import com.dralerel.R;

public class InformationsActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informations);

        webView = findViewById(R.id.informationsActivity_webview);
        // Only a WebChromeClient is set, with no WebViewClient, so the WebView's default handling
        // applies to link navigation.
        webView.setWebChromeClient(new WebChromeClient());

        // The Intent must carry an extras bundle with a mode string. An unmatched value leaves
        // mode at -1, so the second switch matches nothing and neither a title nor a page is set.
        String text = getIntent().getExtras().getString("mode");
        int mode = -1;

        switch (text) {
            case "darbare":
                mode = 0;
                break;
            case "ghavanin":
                mode = 1;
                break;
            case "rahnama":
                mode = 2;
                break;
            case "site":
                mode = 3;
                break;
            case "kifepool":
                mode = 4;
                break;
            case "completeTut":
                mode = 5;
                break;
        }

        switch (mode) {
            case 0:
                actionbar("درباره ما");

                webView.loadUrl("http://app.example/links/about_us");

                break;
            case 1:
                actionbar("قوانین و مقررات");

                webView.loadUrl(getString(R.string.fullsite) + "links/qavanin");

                break;
            case 2:
                actionbar("راهنما و آموزش");

                webView.loadUrl("http://app.example/links/amozesh");

                break;
            case 3:
                actionbar("وبلاگ ما");

                webView.loadUrl("http://app.example/blog");

                break;
            case 4:
                actionbar("کیف اعتبار نمونه ");

                // The wallet page URL puts the phone value from UTL in the path, between
                // payment/info/ and /site.
                UTL utl = new UTL(getBaseContext());
                String url = getString(R.string.fullsite) + "payment/info/" + utl.getPhone() + "/site";
                webView.loadUrl(url);

                break;
            case 5:
                actionbar("آموزش");

                webView.loadUrl("http://blog.app.example/links/amozesh");

                break;
        }

    }

    /**
     * Puts the shared actionbar layout in place with the given title; back finishes the activity.
     */
    private void actionbar(String title) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        TextView titleTextView = findViewById(R.id.actionbar_tvTitle);
        titleTextView.setText(title);

        TextView bazgasht = findViewById(R.id.actionbar_tvBack);
        bazgasht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
