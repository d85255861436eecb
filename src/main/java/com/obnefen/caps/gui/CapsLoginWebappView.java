/*
 * Runs the login inside a WebView. Showing the widget opens a progress dialog and loads the
 * sign-in page, and the nested client intercepts every navigation. A navigation to the SUCCESS
 * address marks the home screen as logged in and replaces this widget with MainWidget. One to the
 * PRIVACY address opens a local privacy-policy dialog instead, and any other is loaded in the same
 * WebView. The progress dialog is shared state: it is shown on start and on each intercepted
 * navigation, and hidden when a page finishes or on the two special addresses.
 */
package com.obnefen.caps.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.R10kGuiWidgetStack;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.MainWidget;

public class CapsLoginWebappView extends CapsGuiWidget {

    private static final String TAG = "CapsLoginWebappView";

    private ViewGroup view_root;
    /**
     * Taken from the container on show; used for the progress dialog, the toast and the privacy
     * dialog.
     */
    private Context context;
    /**
     * Created in showAsRootWidget before the web client is attached, so the client's callbacks
     * find it set.
     */
    ProgressDialog login_progress;
    private final GuiContext guiContext;
    private WebView webView;
    private R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();

    public CapsLoginWebappView(GuiContext gc, int id) {
        super(gc, "CapsLoginWebappView", id);

        guiContext = gc;
    }

    /**
     * Logs the show event under the fixed name "Login" rather than the widget name.
     */
    protected void trackShowEvent() {
        Track t = new Track();
        t.setEventId(31);

        int slot = 11;
        t.setProp(slot, "Login");
        t.setEvar(slot, "Login");
        gc.track(t);
    }

    /**
     * Both addresses are compared with the navigated URL after trimming its whitespace.
     */
    private static final String SUCCESS = "https://www.vendor.example/";
    private static final String PRIVACY = "https://auth.vendor.example/login/terms.jsp?lang=ENU";

    @Override
    public void showAsRootWidget(ViewGroup root) {
        view_root = root;
        trackShowEvent();
        context = root.getContext();

        super.showAsRootWidget(root);

        view_root = inflateViewGroup(R.layout.caps_login_webapp_view, root);

        login_progress = new ProgressDialog(context);
        login_progress.setProgressDrawable(ContextCompat.getDrawable(context ,R.drawable.loading_anim));
        login_progress.setMessage("Loading..."); // Setting Message
        
        login_progress.setIndeterminate(false);
        // Cancelable, so the user can close it before the page finishes.
        login_progress.setCancelable(true);
        login_progress.show(); // Display Progress Dialog
        
        
        // Saved form data and the in-memory cache are cleared before loading, and saving form data
        // is turned off; passing false to clearCache leaves disk files.
        try {
            webView = view_root.findViewById(R.id.webViewUserLogin);
            webView.setWebViewClient(new myWebClient());
            webView.clearFormData();
            webView.getSettings().setSaveFormData(false);
            webView.clearCache(false);
            webView.loadUrl("https://auth.vendor.example/login/index.jsp?lang=ENU&css=black&redirTo=https://www.vendor.example");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        } catch (Exception e) {
            // Any setup failure is only logged; the dialog shown above stays until it is cancelled
            // or a page finishes.
            Log.e("UserLogin", "Exception:" + e.getMessage());
        }
        

    }

    /**
     * An inner class, so it can reach the widget's dialog, context and GuiContext.
     */
    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.d(TAG, "onPageFinished URL:" + url);

            // Guarded so that a dialog already closed by the user or by an intercepted URL is not
            // dismissed again.
            if (login_progress.isShowing()) {
                login_progress.dismiss();
            }

            super.onPageFinished(view, url);
        }
        
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {

            super.onScaleChanged(view, oldScale, newScale);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never loads the URL by itself; ordinary URLs are
            // loaded explicitly below.
            Log.d(TAG, "shouldOverrideUrlLoading URL:" + url);
            
            if (!login_progress.isShowing()) {
                login_progress.show();
            }
            
            if (url.trim().equals(SUCCESS)) {
                login_progress.dismiss();
                Toast.makeText(context, "Logged in successfully.", Toast.LENGTH_SHORT).show();
                // A static flag on the home screen, set before the main widget is entered.
                R10kHomeScreen.isLoggedin = true;
                
                MainWidget newWidget = new MainWidget(guiContext, null, 20000015);

                // The same hand-over as the other login steps: drop the current stack entry if
                // any, finish, enter; the fly-in menu is opened only after the new widget is
                // entered.
                if (!widgetStack.isEmpty()) {
                    widgetStack.removeCurrentWidget();
                }

                guiContext.widgetFinished();
                guiContext.enterGuiWidget(newWidget);

                guiContext.openFlyInMenu();
                
            } else if (url.trim().equals(PRIVACY)) {
                
                if (login_progress.isShowing()) {
                    login_progress.dismiss();
                }
                showPrivacyPolicyDialog();
            } else {
                // Re-issuing the load keeps the navigation inside this WebView and under this
                // client.
                view.loadUrl(url);
            }

            return true;
        }

    }

    /**
     * A plain dialog built from string resources, whose OK button only dismisses it.
     */
    private void showPrivacyPolicyDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getString(R.string.caps_create_account_privacy_policy));
        alertDialog.setMessage(context.getString(R.string.caps_create_account_privacy_policy_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                (dialog, which) -> dialog.dismiss());

        alertDialog.show();
    }
    
    @Override
    public String getTopTitle(Context context) {
        return "User Login";
    }
    
    @Override
    public String getTrackingStringInEnglish(Context context) {
        return "User Login";
    }
}
