/*
 * Fetches the signed-in user's profile with the current ID token. On success it stores the profile
 * in the shared AuthStateManager, then reports back through CallBack.onCompleted.
 */
package com.obnefen.azure;

import android.content.Context;
import android.util.Log;

import com.obnefen.cloud.CloudManager;
import com.obnefen.datasync.CallBack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadUserInformation {

    public void getUserInfo(Context context, final CallBack callBack) {
        final AuthStateManager mAuthStateManager = AuthStateManager.getInstance(context);

        CloudManager.getFunctionalPackageCloudApi(mAuthStateManager.getCurrent().getIdToken()).getUserProfile().enqueue(new Callback<UserMe>() {
            @Override
            public void onResponse(Call<UserMe> call, Response<UserMe> response) {
                // Authorization is checked again when the reply arrives, so a profile arriving
                // after sign-out is not stored. A 200 with an empty body still reports done.
                if (response.code() == 200 && mAuthStateManager.getCurrent().isAuthorized()) {
                    UserMe userMe = response.body();
                    if (userMe != null) {
                        mAuthStateManager.writeUserState(userMe);
                        Log.d("Azure", "Logged as" + userMe.getFirstName());
                    }
                    callBack.onCompleted("done", null);
                } else {
                    callBack.onCompleted("Error:" + response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<UserMe> call, Throwable t) {
                // Network failures report a null result, unlike server errors, which report
                // "Error:" plus the status.
                callBack.onCompleted(null, null);
            }
        });
    }
}
