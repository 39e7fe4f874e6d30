/*
 * Shows the device store page named by the caller in an embedded browser with JavaScript on. A
 * progress bar stays visible until a page finishes loading, and short YouTube links open outside
 * the app. The browser client is detached while the screen is paused and reattached from the
 * storeClient field on resume.
 */
package com.braranex.kinlocate.view.devices;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;

public class WebStoreView extends AppBaseActivity
{
    private String storeUrl;
    /**
     * Kept so that onResume can give back the same client after onPause cleared it.
     */
    private WebViewClient storeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_store);
        registerBaseActivityReceiver();
        // The intent must carry extras that include the store URL.
        storeUrl = getIntent().getExtras().getString("com.braranex.kinlocate.deviceStoreUrl");
        final WebView webview = (WebView) findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        webview.setWebViewClient(storeClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Posted to the UI thread before the progress bar view is touched.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                });
            }
            @Override
            public boolean shouldOverrideUrlLoading (final WebView view, String url) {

                // Only the plain http prefix matches, so an https short link stays inside the web
                // view; returning true stops the web view from loading the URL itself.
                boolean override = false;
                // Short YouTube links open in an external app
                if (url.startsWith("http://youtu.be"))
                {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    override = true;
                }
                return override;
            }
        });
        webview.loadUrl(storeUrl);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
        unbindDrawables();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hidden here as well, because with the client detached no onPageFinished call arrives to
        // hide it.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(storeClient);
    }
    public  void onBack(View v)
    {
        finish();
    }
}
