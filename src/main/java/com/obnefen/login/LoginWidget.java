package com.obnefen.login;

import android.content.Context;
import android.view.ViewGroup;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.mixit.util.LoginStatusCallBack;

/**
 * Sign-in screen: starts the B2C login the first time it is shown. The result reaches the home
 * screen's onActivityResult, which calls setSuccessCallBack once the user is signed in.
 */
public class LoginWidget extends GuiWidget {

    private final LoginStatusCallBack loginStatusCallBack;
    private boolean loginStarted = false;

    public LoginWidget(GuiContext gc, String name, int id, Context context) {
        this(gc, name, id, context, null);
    }

    public LoginWidget(GuiContext gc, String name, int id, Context context, LoginStatusCallBack loginStatusCallBack) {
        super(gc, name, id);
        this.loginStatusCallBack = loginStatusCallBack;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);
        // Shown again when the user comes back from the sign-in page; the login is started once.
        if (!loginStarted) {
            loginStarted = true;
            gc.getB2CLoginProcess().doAzureLogin();
        }
    }

    /**
     * The user is signed in: this screen is left and the caller's callback, if any, told.
     */
    public void setSuccessCallBack() {
        gc.widgetFinished();
        if (loginStatusCallBack != null) {
            loginStatusCallBack.onSuccess();
        }
    }
}
