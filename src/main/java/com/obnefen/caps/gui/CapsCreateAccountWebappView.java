/*
 * Shows the account-creation web page inside a widget and turns its redirects into app navigation.
 * showAsRootWidget runs first: it builds the progress dialog, clears form data, cookies and cache,
 * and loads the sign-up page. After that, the nested web client reacts to each navigation. It
 * shows the progress dialog when a navigation starts and dismisses it when a page finishes. A
 * redirect to the success address replaces this widget with a LoginWidget that carries the stored
 * login callback. A redirect to the terms address opens a local privacy dialog instead.
 */
package com.obnefen.caps.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Track;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.login.LoginWidget;
import com.obnefen.r10k.R10kGuiWidgetStack;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.mixit.util.LoginStatusCallBack;

public class CapsCreateAccountWebappView extends CapsGuiWidget {
    private static final String TAG = "CapsCreateAccountWebappView";

    private static final String SUCCESS = "https://www.vendor.example/";
    private static final String PRIVACY = "https://auth.vendor.example/login/terms.jsp?lang=ENU";

    /**
     * Kept apart from the inherited gc so the success path can call widgetFinished and
     * enterGuiWidget on the context this widget was built with.
     */
    private GuiContext guiContext;
    /**
     * Null when the two-argument constructor is used, and passed unchanged to the LoginWidget
     * opened on success.
     */
    private LoginStatusCallBack loginStatusCallBack;
    private R10kGuiWidgetStack widgetStack;
    private WebView webView;
    /**
     * Created in showAsRootWidget, and dereferenced by every web client callback, so those
     * callbacks rely on showAsRootWidget having run first.
     */
    private ProgressDialog loginProgress;
    /**
     * Taken from the container view in showAsRootWidget, and needed later to build the progress
     * dialog, the privacy dialog and the LoginWidget.
     */
    private Context context;

    public CapsCreateAccountWebappView(GuiContext gc, int id) {
        super(gc, "CapsCreateAccountWebappView", id);
        guiContext = gc;
        widgetStack = new R10kGuiWidgetStack();
        loginStatusCallBack = null;
    }

    public CapsCreateAccountWebappView(GuiContext gc, int id, LoginStatusCallBack loginStatusCallBack) {
        super(gc, "CapsCreateAccountWebappView", id);
        guiContext = gc;
        widgetStack = new R10kGuiWidgetStack();
        this.loginStatusCallBack = loginStatusCallBack;
    }

    /**
     * Records event 31 with "Login" in prop and evar 11 each time the view is shown, before any
     * layout is inflated.
     */
    protected void trackShowEvent() {
        Track track = new Track();
        track.setEventId(31);
        track.setProp(11, "Login");
        track.setEvar(11, "Login");
        gc.track(track);
    }

    @Override
    public void showAsRootWidget(ViewGroup webView) {
        trackShowEvent();
        context = webView.getContext();
        super.showAsRootWidget(webView);
        ViewGroup root = inflateViewGroup(R.layout.caps_create_webapp_view, webView);

        // The progress dialog is cancelable, so the user can dismiss it while the first page is
        // still loading.
        loginProgress = new ProgressDialog(context);
        loginProgress.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.loading_anim));
        loginProgress.setMessage("Loading...");
        loginProgress.setIndeterminate(false);
        loginProgress.setCancelable(true);
        loginProgress.show();

        try {
            this.webView = root.findViewById(R.id.webViewCreateAccount);
            this.webView.setWebViewClient(new myWebClient());
            // Clearing form data, cookies and the cache before the first load means the sign-up
            // page opens without any earlier session or saved input.
            this.webView.clearFormData();
            this.webView.getSettings().setSaveFormData(false);
            // removeAllCookies and flush are called only from API 22 upward; on older devices
            // cookies are left in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            }
            this.webView.clearCache(true);
            // The build flag selects the production or the test login host; both pages redirect to
            // the same success address watched below.
            if (CloudUtils.IS_PROD) {
                this.webView.loadUrl("https://auth.vendor.example/login/index.jsp?lang=ENU&css=black&redirTo=https://www.vendor.example&create=on");
            } else {
                this.webView.loadUrl("https://tauth.vendor.example/login/index.jsp?lang=ENU&css=black&redirTo=https://www.vendor.example&create=on");
            }
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Consuming every long click and turning off haptic feedback stops the WebView from
            // opening its text-selection or context menu.
            this.webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            this.webView.setLongClickable(false);
            this.webView.setHapticFeedbackEnabled(false);
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
        }
    }

    private void showPrivacyPolicyDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getString(R.string.caps_create_account_privacy_policy));
        alertDialog.setMessage(context.getString(R.string.caps_create_account_privacy_policy_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    public boolean onBackPressed() {
        // Back steps through the page history first, and goes to the widget's default back
        // handling only when the WebView has no earlier page.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onBackPressed();
    }

    /**
     * Its callbacks read the outer widget's fields directly, so it only works as an inner class of
     * a widget that is already shown.
     */
    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished URL:" + url);
            // Dismisses only if showing, so several page loads finishing in a row do not dismiss
            // the dialog twice.
            if (loginProgress.isShowing()) {
                loginProgress.dismiss();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with a short inline HTML notice, so the user sees a message
            // instead of the WebView's default error screen.
            view.loadData("<html><body><br><br><div><h3>An error occurred.</h3><hr>"
                    + "<p>Check your Internet connection!</p></div></body></html>", "text/html", "utf-8");
        }

        /**
         * Always returns true, so the WebView never follows a link by itself; every URL passes
         * through one of the three branches below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading URL:" + url);
            if (!loginProgress.isShowing()) {
                loginProgress.show();
            }
            // The URL is trimmed and compared exactly, so the success address with any extra path
            // or query does not match and falls through to the else branch.
            if (url.trim().equals(SUCCESS)) {
                if (!widgetStack.isEmpty()) {
                        // The local widget stack is popped only when it holds a widget, before the
                        // login widget is entered.
                        widgetStack.removeCurrentWidget();
                }
                guiContext.widgetFinished();
                loginProgress.dismiss();
                LoginWidget loginWidget = new LoginWidget(gc, "Login",
                        1515, context, loginStatusCallBack);
                guiContext.enterGuiWidget(loginWidget);
            } else if (url.trim().equals(PRIVACY)) {
                if (loginProgress.isShowing()) {
                    loginProgress.dismiss();
                }
                showPrivacyPolicyDialog();
            } else {
                // Any other URL is loaded explicitly, which keeps navigation inside this WebView.
                view.loadUrl(url);
            }
            return true;
        }
    }

    @Override
    public String getTopTitle(Context context) {
        return "User Login";
    }

    @Override
    public String getTrackingStringInEnglish(Context context) {
        return "User Login";
    }

    @Override
    public boolean skipWidgetOnReturn() {
        // Returns true for every instance.
        return true;
    }
}
