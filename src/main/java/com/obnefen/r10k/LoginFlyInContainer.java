/*
 * Fly-in menu entry that shows either a login prompt or the signed-in user's name, chosen from
 * AuthStateManager's current authorization each time getView builds the layout. A tap re-checks
 * authorization, because login may have finished since the view was built. Signed-in users open an
 * EditProfileWidget; others start the Azure login. Menu items added through add are inflated
 * beneath the entry on each getView.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.archive.EditProfileWidget;
import com.obnefen.azure.AuthStateManager;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.r10k.gui.GuiContext;

import java.util.ArrayList;
import java.util.List;

public class LoginFlyInContainer extends R10kAbstractFlyInMenuItem {
    private final Context context;
    private final List<R10kFlyInMenuItem> items = new ArrayList<R10kFlyInMenuItem>();
    GuiContext gc;
    private ImageView profileImage;

    TextView loginTextView;
    private final AzureLoginProcess azureLoginProcess;

    public LoginFlyInContainer(final Context context, final int idTitle, final int idIcon, final GuiContext gc, final AzureLoginProcess azureLoginProcess) {
        super(0, 0, null);
        this.gc = gc;
        this.context = context;
        this.azureLoginProcess = azureLoginProcess;
    }

    private LinearLayout createLayout(final Context context) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fly_in_top_newlogin_item, null);
        // These two fields are reassigned on every createLayout, so they refer to the views of the
        // most recently built layout.
        loginTextView = linearLayout.findViewById(R.id.login_text);
        profileImage = linearLayout.findViewById(R.id.new_login);
        final AuthStateManager mStateManager = AuthStateManager.getInstance(this.context);
        if(mStateManager.getCurrent().isAuthorized()) {
            loggedState(linearLayout, mStateManager);
        } else {
            loginState(linearLayout, mStateManager);
        }

        return linearLayout;
    }

    private void loginState(LinearLayout linearLayout, AuthStateManager mStateManager) {
        loginTextView.setText(context.getString(R.string.login_log_in));
        // If the user became authorized after this layout was built, the tap switches it to the
        // signed-in look and opens the profile instead of logging in again.
        linearLayout.setOnClickListener(v -> {
            if(mStateManager != null && mStateManager.getCurrent().isAuthorized()){
                loggedState(linearLayout, mStateManager);
                loadUserProfile();
            }else{
                doLogin();
            }

        });
    }

    @Override
    protected View getView(Context paramContext) {
        LinearLayout loginItem = createLayout(paramContext);

        // Child item views go into a container inside the freshly inflated layout, so each getView
        // call builds new child views; items added after a call appear only on the next one.
        ViewGroup viewGroup = loginItem.findViewById(R.id.fly_in_expandable_list_container);

        for (final R10kFlyInMenuItem item : items) {
            final View v = item.getView(paramContext);
            viewGroup.addView(v);
        }

        return loginItem;
    }

    private void loggedState(LinearLayout linearLayout, AuthStateManager mStateManager) {
        // Builds "first last", adding the space and last name only when the last name is
        // non-empty, so a user with only a first name is shown by that name alone.
        StringBuffer buffer = new StringBuffer(mStateManager.getUserDisplay().getFirstName());
        if(!mStateManager.getUserDisplay().getLastName().isEmpty()) {
            buffer.append(" ");
            buffer.append(mStateManager.getUserDisplay().getLastName());
        }
        loginTextView.setText(buffer.toString());

        profileImage.setImageResource(R.drawable.profile);

        linearLayout.setOnClickListener(v -> {
            if(mStateManager != null && mStateManager.getCurrent().isAuthorized()) {
                    loadUserProfile();
            } else {
                // Authorization was lost since the layout was built, so the entry reverts to the
                // login prompt before login starts.
                loginState(linearLayout, mStateManager);
                doLogin();
            }
        });
    }

    public void add(final R10kFlyInMenuItem item) {
        items.add(item);
    }

    /**
     * Remove all previous added fly in menu items.
     */
    public void clear() {
        items.clear();
    }

    private void doLogin(){
        gc.closeFlyInMenu();
        azureLoginProcess.doAzureLogin();
    }

    private void loadUserProfile() {
        gc.widgetFinished();
        EditProfileWidget editProfile = new EditProfileWidget(gc, context.getString(R.string.editprofile_profile), 123432, azureLoginProcess);
        gc.enterGuiWidget(editProfile);
        gc.closeFlyInMenu();
    }
}
