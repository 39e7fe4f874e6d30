package com.braranex.kinlocate.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;

/**
 * TermsAndConditionsView visualize the Terms and Service of kinlocate
 * where the accept or not the terms and conditions for the use of the application.
 */
public class TermsAndConditionsView extends AppBaseActivity {
    /**
     * Static, so the value outlives this activity. 0 shows the progress dialog on resource loads.
     * 1 is set when the first page finishes. A later resource load moves it to 2. Each opening
     * of this screen resets it to 0 in onCreate.
     */
    private static int iWebState = 0;

    Activity contextActivity = null;
    private ProgressDialog progressDialog = null;
    /**
     * Creation and launch of the view, which is chargued the Terms of Use of kinlocate
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        setContentView(R.layout.activity_terms_and_conditions_view);
        final String urlTerms = getString(R.string.urlTerms);
        WebView webView = (WebView) findViewById(R.id.webview);
        this.contextActivity = this;
        iWebState = 0;
        progressDialog = new ProgressDialog(contextActivity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url){
                if (iWebState == 0) {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.setMessage(contextActivity.getString(R.string.Wait));
                        progressDialog.show();
                        // The user can cancel with Back, but not by touching outside the dialog.
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(true);
                    }
                } else if (iWebState == 1) {
                    iWebState = 2;
                }
            }
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null && progressDialog.isShowing() ) {
                    iWebState = 1;
                    progressDialog.dismiss();
                }
            }
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals(urlTerms)) {
                    view.loadUrl (url);
                }
                return true;
            }
        });
        webView.loadUrl(urlTerms);

    }

    /**
     * Unbind references established in the onCreate method
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        unRegisterBaseActivityReceiver();
        unbindDrawables();
    }

    /**
     * Accepting only closes the screen; nothing is recorded here.
     */
    public void onClickAccept(View v){

        finish();
    }
}
