package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginManager. There is no Facebook dialog here: a login asked
 * for by a fragment comes straight back to that fragment's onActivityResult, with RESULT_OK when
 * an access token is set (see AccessToken.setCurrentAccessToken) and RESULT_CANCELED otherwise.
 * The fragment hands it on to its CallbackManager, which answers the FacebookCallback registered
 * here: success with the current token and the permissions asked for, cancel, or an error when
 * the result is OK but no token is set. logOut clears the token.
 */
public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private Set<String> permissions = new LinkedHashSet<>();

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (resultCode == Activity.RESULT_CANCELED)
                    callback.onCancel();
                else if (token == null)
                    callback.onError(new FacebookException("Login failed: no access token"));
                else
                    callback.onSuccess(new LoginResult(token, new LinkedHashSet<>(permissions)));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        this.permissions = new LinkedHashSet<>(permissions);
        int resultCode = AccessToken.getCurrentAccessToken() != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        fragment.onActivityResult(LOGIN_REQUEST_CODE, resultCode, null);
    }
}
