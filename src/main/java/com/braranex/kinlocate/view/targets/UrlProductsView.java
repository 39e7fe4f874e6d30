/*
 * Shows the policies page, whose URL comes from MainApplication.startData, in a web view with
 * JavaScript and DOM storage on. A cancelable wait dialog covers the page while it first loads.
 * The client callbacks and the static iWebState decide when the dialog may appear, and onDestroy
 * removes it.
 */
package com.braranex.kinlocate.view.targets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;

public class UrlProductsView extends AppBaseActivity
{
    /**
     * Static, so the value outlives this activity. 0 shows the wait dialog on resource loads, 1
     * follows the first finished page, and 2 follows the next resource load. Each opening of this
     * screen resets it to 0 in onCreate.
     */
    private static int iWebState = 0;
    Activity contextActivity = null;
    ProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        setContentView(R.layout.activity_url_products_view);

        String urlPolicies = MainApplication.startData.urlPolicies;

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        contextActivity = this;
        // Reset here because the static value would otherwise carry over from an earlier opening
        // and keep the dialog from showing.
        iWebState = 0;
        progressDialog = new ProgressDialog(contextActivity);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onLoadResource(WebView view, String url)
            {
                // Example: resource loads in state 0 show the dialog. The first page that finishes
                // while the dialog shows dismisses it and sets state 1. The next resource load
                // then sets state 2, and after that no load shows the dialog again.
                if (iWebState == 0)
                {
                    if (progressDialog!=null && !progressDialog.isShowing())
                    {
                        progressDialog.setMessage(contextActivity.getString(R.string.Wait));
                        progressDialog.show();
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(true);
                    }
                }
                else if (iWebState == 1)
                {
                    iWebState = 2;
                }
            }
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // A finished page changes the state only when the dialog is up, so a page that
                // finishes with no dialog leaves the state at 0.
                if (progressDialog!=null && progressDialog.isShowing())
                {
                    iWebState = 1;
                    progressDialog.dismiss();
                }
            }
        });

        webView.loadUrl(urlPolicies);
    }

    @Override
    protected void onDestroy()
    {
        // Dismissed before the activity goes away, since a dialog still showing on a destroyed
        // activity leaks its window; it is then set to null so the client callbacks skip it.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
        unRegisterBaseActivityReceiver();
        unbindDrawables();
    }

    public void  onClickBack(View v)
    {
        finish();
    }
}
