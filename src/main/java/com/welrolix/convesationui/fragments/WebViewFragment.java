package com.welrolix.convesationui.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welrolix.convesationui.R;

/**
 * The type Web view fragment.
 */
public class WebViewFragment extends Fragment {

    /**
     * Set on each file-chooser request and answered in onActivityResult.
     */
    private ValueCallback<Uri[]> mValueCallback;
    private static final int FILE_CHOOSER_REQUEST = 100;
    private WebChromeClient.FileChooserParams mFileChooserParams;
    private WebFormListener mListener;


    /**
     * Callback Interface from web-view to parent-activity.
     */
    public interface WebFormListener {
        void onDismiss(String formData);
    }


    /**
     * Blank page.
     */
    public static final String BLANK_PAGE = "about:blank";
    /**
     * Error Result::
     */
    public static final String ErrorResult = "result=3";

    /**
     * Bundle key for the page URL; newInstance writes it and loadForm reads it.
     */
    private static final String ARG_URL = "param1";

    private WebView mWebView;
    private View mLoadingView;

    /**
     * Instantiates a new Web view fragment.
     *
     */
    public WebViewFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url String : full URL of web page to show
     * @return A new instance of fragment WebViewFragment.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(WebFormListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nrweb_content, container, false);

        mLoadingView = view.findViewById(R.id.webLoadingView);

        mWebView = view.findViewById(R.id.webContentView);

        loadForm();

        return view;
    }

    private void loadForm() {
        // Without arguments, none of the clients or the key listener are installed, and only
        // about:blank is loaded below.
        if(getArguments()!=null) {
            mWebView.getSettings().setJavaScriptEnabled(true);

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // The pending callback is kept so onActivityResult can deliver the chosen file
                    // to the page.
                    mValueCallback = filePathCallback;
                    mFileChooserParams = fileChooserParams;
                    // The storage permission is requested when missing, but the chooser intent is
                    // started in this same call without waiting for the answer.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                FILE_CHOOSER_REQUEST);
                    }
                    // createIntent builds the picker intent from the page's file input, such as
                    // its accepted types.
                    Intent intent = mFileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, FILE_CHOOSER_REQUEST);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.FileChooserError,
                                Toast.LENGTH_LONG).show();
                        // When no app can pick a file, the page is answered at once with null so
                        // its file input is released.
                        mValueCallback.onReceiveValue(null);
                    }
                    // Returning true tells WebView that this fragment owns the callback and will
                    // invoke it.
                    return true;
                }
            });

            mWebView.setWebViewClient(new NRPresentorWebClient());
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Only the key-down half of the press is handled, so one back press acts once;
                    // other keys return false and reach the WebView as usual.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_BACK)) {

                        // Back walks the WebView history first and closes the form with no data
                        // only from the first page.
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            mListener.onDismiss(null);
                        }
                        return true;
                    }

                    return false;
                }
            });
        }

        // A URL missing from the arguments also falls back to about:blank.
        String url = getArguments()!=null ? getArguments().getString(ARG_URL) : BLANK_PAGE;
        mWebView.loadUrl(url!=null ? url : BLANK_PAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback gets the single Uri that comes back, or null when none is returned.
        if (requestCode==FILE_CHOOSER_REQUEST) {
            Uri result = data != null ? data.getData() : null;
            mValueCallback.onReceiveValue(result != null ? new Uri[]{result} : null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any page still loading once the fragment leaves its activity.
        mWebView.stopLoading();
    }

    public class NRPresentorWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each finished page, including back navigations; the loading view stays
            // hidden from then on.
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The string overload serves older platforms and the request overload serves API 24
            // and up; both go through shouldOverrideUrl so the rules live in one place.
            return shouldOverrideUrl(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrl(view, request.getUrl().toString());
        }

        private boolean shouldOverrideUrl(WebView view, String url) {
            if (url.startsWith("welrolix://formData/")) {
                String resJson = "";
                if(url.startsWith("welrolix://formData/")) {
                    resJson = url.substring("welrolix://formData/".length());
                }
                mListener.onDismiss(resJson);

                return true;
            } else if (url.startsWith("welrolix://")) {
                if (url.endsWith(ErrorResult)) {
                    return true;
                } else {
                    mListener.onDismiss(null);

                    return true;
                }
            }

            // Returning false lets the WebView load ordinary links itself.
            return false;
        }

        /**
         * An error loading the main page closes the form with no data.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e("ticketFragment", "something went wrong: " + error.toString());
            super.onReceivedError(view, request, error);
            // Failures of images, scripts or subframes do not close the form; only a failure of
            // the main document does.
            if (request.isForMainFrame()) {
                mListener.onDismiss(null);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Delegates to the default handling, so HTTP error pages are shown like any other
            // page.
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default implementation cancels the request, so a page with a certificate error
            // does not load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

}
