/*
 * Shows the signed-in user's profile fields read from shared preferences, lets the user pick a
 * profile picture and lets the user sign out. On display it reads four stored strings; if any is
 * non-blank they are shown at once. Otherwise it starts login when the auth state is not
 * authorized, or disables the GUI, loads user info and reloads the fields in the callback. The
 * picture comes through SignupGallery, whose callback reads the stored image path from
 * ReportSharedPreferences and draws a 120 by 120 copy beside the label. The continue button clears
 * stored login data, finishes the widget and logs out 250 ms later.
 */
package com.obnefen.archive;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.azure.AuthStateManager;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.azure.LoadUserInformation;
import com.obnefen.datasync.CallBack;
import com.obnefen.login.SignupGallery;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.PictureAcquiredCallback;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.ReportSharedPreferences;

import java.io.File;
import java.util.HashSet;

public class EditProfileWidget extends GuiWidget {
    /**
     * May be null; the continue button does nothing in that case.
     */
    private final AzureLoginProcess mAzureLoginProcess;
    private AuthStateManager mAuthStateManager;
    private String userCountryText;
    private EditText firstName, lastName, email, userCountry;
    private String userFirstName, userLastName, userEmail;
    private GuiContext guiContext;
    private TextView txtAddProfilePic;
    private ImageView imgPhotoAdded;
    /**
     * Source of the chosen image path, which the gallery flow stores and both the callback and
     * showAsRootWidget read.
     */
    private final ReportSharedPreferences selectedPreferences = new ReportSharedPreferences();
    private Context mContext;
    /**
     * Runs after a pick in SignupGallery; it uses mContext, which showAsRootWidget sets, so the
     * widget must have been shown first.
     */
    private final PictureAcquiredCallback picCallBack = new PictureAcquiredCallback() {
        @Override
        public void pictureTaken(HashSet<String> imagePath) {
            imgPhotoAdded.setVisibility(View.VISIBLE);
            if (selectedPreferences.getStoreImageSelectedValue(mContext) != null) {
                String selectedURI = selectedPreferences.getStoreImageSelectedValue(mContext);
                Bitmap imageBitmap = null;
                if (selectedURI.trim() != null) {
                    imageBitmap = imageUriToBitmap(selectedURI);
                }

                if (imageBitmap != null) {
                    // Scaled to exactly 120 by 120 pixels, whatever the source aspect ratio.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, 120, 120, true);
                    imgPhotoAdded.setVisibility(View.GONE);
                    txtAddProfilePic.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(mContext.getResources(), scaledBitmap), null);
                    imgPhotoAdded.setVisibility(View.VISIBLE);
                }
            } else
                Toast.makeText(mContext, "You haven't picked Image", Toast.LENGTH_LONG).show();
        }
    };

    public EditProfileWidget(GuiContext gc, String callerName, int callerWidgetId, AzureLoginProcess mLoginProcess) {
        super(gc, callerName, callerWidgetId);
        guiContext = gc;
        mAzureLoginProcess = mLoginProcess;
        mAuthStateManager = AuthStateManager.getInstance(gc.getContext());
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        return defBar;
    }

    @Override
    public void showAsRootWidget(ViewGroup ll) {
        super.showAsRootWidget(ll);
        mContext = ll.getContext();
        ViewGroup vg = inflateViewGroup(R.layout.edit_profile_widget_layout, ll);
        firstName = vg.findViewById(R.id.first_name);
        email = vg.findViewById(R.id.user_mail);
        lastName = vg.findViewById(R.id.last_name);
        userCountry = vg.findViewById(R.id.user_country);

        Button continueBtn = vg.findViewById(R.id.continue_btn);

        continueBtn.setOnClickListener(view -> {
            if(mAzureLoginProcess != null){
                // Order matters: stored data is cleared and the widget finished first, then logout
                // runs 250 ms later on the main looper.
                updateLogoutData();
                 gc.finishWidget();
                 new Handler(Looper.getMainLooper()).postDelayed(() -> mAzureLoginProcess.doAzureLogout(true),250);
            }
        });

        imgPhotoAdded = vg.findViewById(R.id.imgPhotoTick);
        txtAddProfilePic = vg.findViewById(R.id.txtProfilePic);
        // Same drawing as in picCallBack, so a picture chosen earlier shows again when the screen
        // reopens.
        if (selectedPreferences.getStoreImageSelectedValue(mContext) != null) {
            String selectedURI = selectedPreferences.getStoreImageSelectedValue(mContext);
            Bitmap imageBitmap = null;
            if (selectedURI.trim() != null) {
                imageBitmap = imageUriToBitmap(selectedURI);
            }

            if (imageBitmap != null) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, 120, 120, true);
                imgPhotoAdded.setVisibility(View.GONE);
                txtAddProfilePic.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(mContext.getResources(), scaledBitmap), null);
                imgPhotoAdded.setVisibility(View.VISIBLE);
            }
        }

        txtAddProfilePic.setOnClickListener(view -> {
            SignupGallery myGalaryWidget = new SignupGallery(gc,
                    "Camera roll",
                    100123,
                    picCallBack
            );
            gc.enterGuiWidget(myGalaryWidget);
        });


        // Must run before the check below: the fields start null, and getProfileData fills them,
        // using "" for any missing key.
        getProfileData();

        // Any single non-blank field is enough to show the stored data without loading it again.
        if (userFirstName.trim().length() > 0 || userLastName.trim().length() > 0 || userEmail.trim().length() > 0 || userCountryText.trim().length() > 0){
            displayData();
        }else{
            if (!mAuthStateManager.getCurrent().isAuthorized()) {
                mAzureLoginProcess.doAzureLogin();
            } else {
                gc.setDisableEntireGui(true);
                // The GUI is re-enabled in every case, but the fields are reloaded only when a
                // non-null result comes back.
                CallBack callBack = (aBoolean, e) -> {
                    gc.setDisableEntireGui(false);
                    if (aBoolean != null) {
                        getProfileData();
                        displayData();
                    }
                };

                new LoadUserInformation().getUserInfo(mContext, callBack);
            }
        }
    }

    /**
     * Clears stored login and profile data through resetData, then reports the widget as finished.
     */
    public void updateLogoutData() {
        resetData();
        gc.widgetFinished();
    }

    /**
     * Deletes depth first and stops at the first failure, returning false and leaving the rest in
     * place. A null path or one that is neither directory nor file also gives false. A directory
     * holding file a and empty folder b loses a, then b, then itself.
     */
    public boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    private void getProfileData() {
        // Each key defaults to "", which the non-blank check in showAsRootWidget relies on.
        userFirstName = guiContext.getSharedPreferences().getString("userfirstname","");
        userLastName = guiContext.getSharedPreferences().getString("userlastname","");
        userEmail = guiContext.getSharedPreferences().getString("usermail","");
        userCountryText = guiContext.getSharedPreferences().getString("usercountry","");
    }

    /**
     * Static and works on the application-wide preferences, not on guiContext; it blanks the four
     * keys getProfileData reads plus the login flag, token, timing values and auth state, then
     * commits through R10KPreferences.
     */
    public static void resetData() {
        SharedPreferences settings = R10KApplication.getSharedPreferencesSingleton();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_logged_in", false);
        editor.putString("userfirstname", "");
        editor.putString("userlastname", "");
        editor.putString("usermail", "");
        editor.putString("usercountry", "");
        editor.putString("token", "");
        editor.putLong("idTokenExpiresIn", 0);
        editor.putLong("tokenReceivedAt", 0);
        editor.putString("authState", "");
        R10KPreferences.commitPreference(editor);
    }

    private void displayData() {
        firstName.setText(userFirstName);
        lastName.setText(userLastName);
        email.setText(userEmail);
        userCountry.setText(userCountryText);
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }

    /**
     * Removes the app cache directory itself along with everything in it; any exception is only
     * logged.
     */
    public void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            Log.e("GuiWidget",e.getMessage());
        }
    }

    /**
     * Decodes the path through BitmapFactory.decodeFile, which returns null when the file cannot
     * be decoded, so callers check for null.
     */
    public Bitmap imageUriToBitmap(String imageUri) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imageUri);
    }
}
