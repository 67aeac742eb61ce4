/*
 * A FrameLayout popup that inflates web_page_popup_view, enables JavaScript in its WebView and
 * starts loading a URL with extra headers as soon as the five-argument constructor runs. A
 * WebViewClient shows the progress bar while a page loads and hides it when the page finishes,
 * reloading once any finished URL that contains '#'. Touching the WebView asks the system to hide
 * the navigation bar or dim the system UI, depending on the API level. Callers reach the close
 * button through getCloseBtn.
 */
package com.elmedor.cebo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elmedor.cebo.R;

import java.util.Map;

public class WebPagePopUp extends FrameLayout {

    /**
     * The three standard constructors only call the superclass and inflate nothing, so on such an
     * instance getCloseBtn returns null.
     */
    public WebPagePopUp(Context context) {
        super(context);
    }

    public WebPagePopUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebPagePopUp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shared by successive onPageFinished calls. It is set after the fragment reload is issued and
     * cleared on the next finish, so a URL such as "a#b" finishes, reloads, finishes again and
     * resets the flag.
     */
    boolean reloadedForFragment = false;
    public WebPagePopUp(Context context, String openUrl,  Map<String, String> extraHeaders, boolean alwaysShowVerticalScroll,  boolean hideCloseBtn) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.web_page_popup_view, this, true);

        final WebView webView = (WebView)findViewById(R.id.webView);
        if (alwaysShowVerticalScroll){
            webView.setScrollbarFadingEnabled(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // The extra headers go only with this first request; later navigations inside the WebView
        // do not carry them.
        webView.loadUrl(openUrl, extraHeaders);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // The null check lets the client run even if the layout has no progress_bar view.
                ProgressBar progress_bar = (ProgressBar)findViewById(R.id.progress_bar);
                if (progress_bar!=null) {
                    progress_bar.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reload once when the URL carries a fragment
                if(url.contains("#") && !reloadedForFragment){
                    // This reload goes through loadUrl without headers and then calls
                    // onPageFinished again, where reloadedForFragment stops a loop.
                    webView.loadUrl(url);
                    reloadedForFragment = true;
                } else {
                    reloadedForFragment = false;
                }

                ProgressBar progress_bar = (ProgressBar)findViewById(R.id.progress_bar);
                if (progress_bar!=null) {
                    progress_bar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        // Returning false leaves the event unconsumed, so the WebView still scrolls and handles
        // taps.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
                return false;
            }
        });
        if (hideCloseBtn){
            ImageView closeBtn = (ImageView) findViewById(R.id.closeBtn);
            closeBtn.setVisibility(GONE);

        }
    }

    public ImageView getCloseBtn(){
        return (ImageView) findViewById(R.id.closeBtn);
    }
}
