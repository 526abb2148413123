/*
 * Shows a web page inside a popup laid over whichever view has focus in the given activity. show()
 * builds the popup and its WebView once and keeps them in static fields, so all instances share
 * one mailbox and later calls only log. The popup starts hidden and untouchable and is shown and
 * made touchable in onPageFinished, once the page has loaded. If building fails, the statics are
 * reset and show() returns false.
 */
package com.talrira.fssdk.account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

/**
 * Displays a mailbox to the user.
 * 
 * <p>
 * This class displays a mailbox as a subwindow, which contains a webview that displays a
 * web page.
 * </p>
 * 
 */
public class MailBoxWindow
{
    private static final String MAILBOX_URL = "https://mailbox.example/acs";

    /**
     * Shared by all instances; non-null means a mailbox was already built, and only the failure
     * path in show() sets it back to null.
     */
    private static PopupWindow mPopupWindow;
    private static WebView mWebView;

    private Activity mActivity;

    public MailBoxWindow(Activity activity)
    {
        mActivity = activity;
    }

    public boolean show()
    {
        // Stays true when the mailbox already exists, so a repeated call reports success without
        // doing anything.
        boolean success = true;

        try
        {
            if (mPopupWindow != null)
                AccountManager.log("Mailbox already exists");
            else
            {
                mPopupWindow = new PopupWindow();

                mWebView = new WebView(mActivity);
                mWebView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                WebSettings settings = mWebView.getSettings();
                
                // JavaScript and the no-cache mode are turned on only on API 17 and later; older
                // devices load the page with the WebView's defaults.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    settings.setJavaScriptEnabled(true);
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    AccountManager.log("jscript enabled");
                }

                // The popup is sized and anchored from this view; if nothing has focus it is null,
                // parent.getWidth() below throws, and the catch turns that into a false return.
                final View parent = mActivity.getCurrentFocus();

                mWebView.loadUrl(MAILBOX_URL);

                mWebView.setWebChromeClient(new WebChromeClient()
                {

                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID)
                    {
                        AccountManager.log("WEB :: " + message + " (@line " + lineNumber + ")");
                    }

                });

                mWebView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        super.onPageFinished(view, url);

                        view.setVisibility(View.VISIBLE);

                        // showAsDropDown places the popup below parent; the negative offset lifts
                        // it by parent's height, so the popup, which has parent's width and
                        // height, covers parent exactly, e.g. a 1080x600 view gets a 1080x600
                        // popup at its top-left corner.
                        mPopupWindow.showAsDropDown(parent, 0, -parent.getHeight());
                        mPopupWindow.setTouchable(true);
                        mPopupWindow.update();

                        // Replaces the nearly transparent colour set during setup with full
                        // transparency once the page is visible.
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        // Every link loads in this same WebView and true reports the URL as
                        // handled, so navigation stays inside the popup.
                        view.loadUrl(url);
                        AccountManager.log("loading url " + url);
                        return true;
                    }

                });

                mPopupWindow.setContentView(mWebView);

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

                mWebView.setLayoutParams(params);

                mWebView.clearCache(true);

                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.setScrollbarFadingEnabled(true);
                mWebView.setVerticalScrollBarEnabled(false);
                mWebView.setHorizontalScrollBarEnabled(false);

                // Consume long clicks so no context menu appears
                mWebView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        return true;
                    }

                });

                int width = parent.getWidth();
                int height = parent.getHeight();

                mPopupWindow.setWidth(width);
                mPopupWindow.setHeight(height);

                // Untouchable until the page has loaded; onPageFinished turns touch on.
                mPopupWindow.setTouchable(false);
                mPopupWindow.setAnimationStyle(android.R.style.Animation);
                mPopupWindow.update();

                // Alpha 1 of 255 keeps the view almost fully transparent, and INVISIBLE hides it
                // until onPageFinished shows it.
                mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
                mWebView.setVisibility(View.INVISIBLE);
                mWebView.setInitialScale(1);

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            AccountManager.log("Error showing mailbox");
            // Nothing was shown, so a later show() builds the mailbox again.
            mPopupWindow = null;
            mWebView = null;
            success = false;
        }

        return success;
    }

}
