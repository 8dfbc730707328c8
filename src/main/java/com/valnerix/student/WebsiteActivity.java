package com.valnerix.student;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page that its Intent asks for: the menu link, the forgot-password page, or, with no
 * action, the student's site for the logged-in student.
 */
public class WebsiteActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        WebView loWebView = findViewById(R.id.webView);
        // Without a WebViewClient, links followed from the page would leave the app for a browser.
        // With it, they load in this view.
        loWebView.setWebViewClient(new WebViewClient());

        String lsAction = getIntent().getAction();
        String lsUrl;
        if (getString(R.string.action_menu_item).equals(lsAction)) {
            lsUrl = getIntent().getStringExtra("URL");
        } else if (getString(R.string.action_forgot_password).equals(lsAction)) {
            lsUrl = getString(R.string.forgot_password_url);
        } else {
            // This branch needs a login to be set. The token is URL-encoded and appended with no
            // separator, so a token "a b" gives the site URL plus "a%20b".
            lsUrl = getString(R.string.website_url) + Uri.encode(AppGlobal.getLoginResponse().getAuthenticationToken());
        }
        loWebView.loadUrl(lsUrl);
    }
}
