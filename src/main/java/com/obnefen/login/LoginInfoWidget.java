/*
 * Shows the entry screen with guest, sign-up and login choices, and holds helpers that
 * authenticate against a mobile service client and cache its user token in shared preferences.
 * showAsRootWidget inflates the layout, takes the client from AzureClient and wires the three
 * click handlers. authenticate, waitAndUpdateRequestToken and detectAndWaitForAuthentication
 * coordinate through bAuthenticating and mAuthenticationLock: a waiter blocks while the flag is
 * set, and the login callback clears it and wakes waiters. The token helpers use mClient, so they
 * need showAsRootWidget to have run first.
 */
package com.obnefen.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.UserAuthenticationCallback;
import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceAuthenticationProvider;
import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceUser;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterRequest;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.obnefen.azure.AzureClient;
import com.obnefen.caps.gui.CapsCreateAccountWebappView;
import com.obnefen.r10k.FontUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kGuiWidgetStack;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MainWidget;

public class LoginInfoWidget extends GuiWidget  {

	private static final String SHAREDPREFFILE = "temp";
	private static final String USERIDPREF = "uid";
	private static final String TOKENPREF = "tkn";
	private MobileServiceClient mClient;
	/**
	 * True from the start of authenticate until its callback or cache path clears it under
	 * mAuthenticationLock and calls notifyAll.
	 */
	private boolean bAuthenticating = false;
    private final Object mAuthenticationLock = new Object();
    private String TAG = "LoginInfoWidget";

	/**
	 * Only the guest path sets this; sign-up and login reset it to false.
	 */
	private boolean skipWidgetOnReturn = false;

	/**
	 * The context given to the constructor; used for shared preferences and handed on to
	 * LoginWidget.
	 */
	private Context mContext;

    @Override
    public boolean isDynamicName() {
        return true;
    }

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	public LoginInfoWidget(GuiContext gcontext, String title, int reqCode, Context appContext) {
		super(gcontext, title, reqCode);
		this.mContext = appContext;
	}

   	@Override
	public R10kActionBar getActionBar(R10kActionBar actionBar) {
		actionBar.clear();
		return actionBar;
	}

	@Override
	public boolean skipWidgetOnReturn() {
		return skipWidgetOnReturn;
	}

	@Override	
    public void showAsRootWidget(ViewGroup parent) {
    	super.showAsRootWidget(parent);

	    ViewGroup root = inflateViewGroup(R.layout.login_info_widget_layout, parent);
		AzureClient.getInstance();
		mClient = AzureClient.getMSClient();
		FontUtils.setFont(root);
		TextView guestAcc = (TextView) root.findViewById(R.id.guest_btn);
			LinearLayout login = (LinearLayout) root.findViewById(R.id.login_layout);


			LinearLayout signUp = (LinearLayout) root.findViewById(R.id.sign_up_layout);
			
			// Guest access skips login: with no current device it opens a new MainWidget,
			// otherwise the pump main screen widget.
			guestAcc.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					skipWidgetOnReturn = true;
					gc.openFlyInMenu();
					if (!gc.hasCurrentDevice()) {
						MainWidget mainWidget = new MainWidget(gc, null, 12334);
						gc.enterGuiWidget(mainWidget);
					}
					else
					{
						GuiWidget mainScreen = gc.getPumpMainScreenWidget();
						gc.enterGuiWidget(mainScreen);
						
					}
				}
			});
			
			signUp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					skipWidgetOnReturn = false;
					R10kGuiWidgetStack wizardUtils = new R10kGuiWidgetStack();
					// A current stack entry, if any, is removed before this widget finishes and
					// the sign-up view is entered.
					if (!wizardUtils.isEmpty()) {
						// TODO: Investigate why is this here
						wizardUtils.removeCurrentWidget();
					}
					gc.widgetFinished();
					CapsCreateAccountWebappView signUpWidget = new CapsCreateAccountWebappView(gc, 1515);
					gc.enterGuiWidget(signUpWidget);
				}
			});
			
			// Same sequence as sign-up, but enters a LoginWidget carrying the stored context.
			login.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					skipWidgetOnReturn = false;
					R10kGuiWidgetStack wizardUtils = new R10kGuiWidgetStack();
					if (!wizardUtils.isEmpty()) {
						wizardUtils.removeCurrentWidget();
					}
					gc.widgetFinished();
					LoginWidget loginWidget = new LoginWidget(gc, "Login", 1515, mContext);
					gc.enterGuiWidget(loginWidget);					
				}
			});
    }
    
    /**
     * Detects if authentication is in progress and waits for it to complete.
     * Returns true if authentication was detected as in progress.  False otherwise.
     */
    private boolean detectAndWaitForAuthentication() {
        boolean detected = false;
        synchronized(mAuthenticationLock) {
            // Waits at least once for up to one second even when nothing is pending, and rechecks
            // the flag after every wake, so a missed notify delays the return by at most a second;
            // detected records whether the flag was seen set before any wait.
            do {
                if (bAuthenticating) detected = true;
                try {
                    mAuthenticationLock.wait(1000);
                } catch(Exception e) {
                    Log.e(TAG, e.toString());
                }
            } while(bAuthenticating);
        }
        return detected;
    }

	/**
    * Adds the X-ZUMO-AUTH header to the given request
    */
   private void waitAndUpdateRequestToken(ServiceFilterRequest request) {
       MobileServiceUser user = null;
       // The header is changed only if an authentication was in progress; otherwise the request is
       // left as it came.
       if (detectAndWaitForAuthentication()) {
           user = mClient.getCurrentUser();
           if (user != null) {
               // Removing first leaves exactly one auth header carrying the current token.
               request.removeHeader("X-ZUMO-AUTH");
               request.addHeader("X-ZUMO-AUTH", user.getAuthenticationToken());
           }
       }
   }

	private void authenticate(boolean bRefreshCache) {
        // Set before either branch, so concurrent waiters block until one of the branches below
        // clears it and notifies.
        bAuthenticating = true;     
        // A refresh forces a fresh provider login even when a token is cached; otherwise login
        // runs only when the cache is missing an entry.
        if (bRefreshCache || !loadUserTokenCache(mClient))
        {
            mClient.login(MobileServiceAuthenticationProvider.Facebook,new UserAuthenticationCallback() {
                @Override
                public void onCompleted(MobileServiceUser user,
                        Exception exception,
                        ServiceFilterResponse response) {
                    synchronized(mAuthenticationLock) {
                        if (exception == null) {
                            // On failure the error is only logged; the flag is still cleared
                            // below, so waiters are released either way.
                            cacheUserToken(mClient.getCurrentUser());
                        } else {
                        	android.util.Log.e(TAG,"Error authenticate :"+exception.getMessage());
                        }
                        bAuthenticating = false;
                        mAuthenticationLock.notifyAll();
                    }
                }
            });
        } else {
            synchronized(mAuthenticationLock) {
                bAuthenticating = false;
                mAuthenticationLock.notifyAll();
            }
        }
    }
	
	/**
    * Caches the User Token for future authentication
    * 
    * @param user
    *            The currently logged in user
    */
   private void cacheUserToken(MobileServiceUser user) {
       SharedPreferences prefs = mContext.getSharedPreferences(
       		SHAREDPREFFILE, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = prefs.edit();
       editor.putString(USERIDPREF, user.getUserId());
       editor.putString(TOKENPREF, user.getAuthenticationToken());
       // commit writes synchronously; its boolean result is ignored.
       editor.commit();
   }
   
   /**
   * Loads the authentication information into the client
   */
   private boolean loadUserTokenCache(MobileServiceClient client) {
       SharedPreferences prefs = mContext.getSharedPreferences(
       		SHAREDPREFFILE, Context.MODE_PRIVATE);
       // "undefined" is the default returned for a missing entry, so an absent id or token makes
       // this return false and leaves the client unchanged.
       String userId = prefs.getString(USERIDPREF, "undefined");
       if ("undefined".equals(userId))
           return false;
       String token = prefs.getString(TOKENPREF, "undefined");
       if ("undefined".equals(token))
           return false;
       // Builds the user from the cached id and token and makes it the client's current user; the
       // token is not checked against the service here.
       MobileServiceUser user = new MobileServiceUser(userId);
       user.setAuthenticationToken(token);
       client.setCurrentUser(user);
       return true;
   }
   
   /**
    * Increments the first byte of the current token and sets the user back on the client, leaving
    * the cached copy unchanged.
    */
   public void corruptToken() {
       MobileServiceUser user = mClient.getCurrentUser();
       byte[] tokenBytes = user.getAuthenticationToken().getBytes();
       tokenBytes[0]++;                                                             
       user.setAuthenticationToken(new String(tokenBytes));
       mClient.setCurrentUser(user);      
   }
   
   /**
    * Applies the same one-byte change but writes it only to the cache; the client's current user
    * keeps its token and the View argument is not read.
    */
   public void corruptTokenCache(View v) {
	    MobileServiceUser user = new MobileServiceUser(mClient
					.getCurrentUser().getUserId());
	    byte[] tokenBytes = mClient.getCurrentUser()
					.getAuthenticationToken().getBytes();
	    tokenBytes[0]++;
	    user.setAuthenticationToken(new String(tokenBytes));
	    cacheUserToken(user);
	}
}
