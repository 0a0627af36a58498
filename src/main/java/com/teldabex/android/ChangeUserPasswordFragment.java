/*
 * Lets the signed-in user change their password. The typed current password is compared with the
 * locally stored user data, and the new one is checked against Const.MIN_PASSWORD_LENGTH, before
 * anything is sent. A valid change sends a user object that carries only the new password; on
 * success the stored user's password is updated and the screen goes back with a toast. On failure
 * the error is handed to handleErrorRequest, and saveData runs again if re-authorization succeeds.
 * The form views are bound in onStartBeforeAnimation, which must run before the save button can
 * call saveData.
 */
package com.teldabex.android;

import Custom.View.UIButton;
import Custom.View.UIEditText;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ResponseData;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.obj_user;

import Managers.UsersManager;

import Model.MDL_user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import spinkit.SpinKitView;

public class ChangeUserPasswordFragment extends BaseFragment {
    //--------------------- Other Objects declarations ----------------------------
    UIEditText oldPassword,newPassword;
    /**
     * Shown while the update request runs and hidden again when it answers.
     */
    SpinKitView loader;

    public ChangeUserPasswordFragment() {
        // Required empty public constructor
    }

    public static ChangeUserPasswordFragment newInstance() {
        return new ChangeUserPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_user_password, container, false);
    }

    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();

        if (mFragmentNavigation != null) {
            // Sets the header through the navigation the base class provides; it is skipped when
            // none is set.
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.edit_password));
        }
    }

    @Override
    public void onStartBeforeAnimation() {
        super.onStartBeforeAnimation();

        // Binds the form before the transition animation, so the fields and the save button work
        // as soon as the screen appears.
        initialize();
    }

    //++++++++++++++++++++++++++++++ INITIALIZATION ++++++++++++++++++++++++++++++
    private void initialize() {
        View view = getView();
        if (view != null) {
            loader = view.findViewById(R.id.request_loader);

            oldPassword = view.findViewById(R.id.change_user_password_old_password);
            newPassword = view.findViewById(R.id.change_user_password_new_password);

            UIButton save_btn = view.findViewById(R.id.change_user_save_btn);
            save_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveData();
                }
            });
        }
    }

    //++++++++++++++++++++++++++++++ SETUP DATA & VIEW ++++++++++++++++++++++++++++++
    void saveData()
    {
        // Supplies the password that the typed current password must match.
        final obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);

        final String old_password = oldPassword.getText().toString();
        final String new_password = newPassword.getText().toString();

        // The current password is checked on the device against the stored copy; a mismatch never
        // reaches the server.
        if(old_password.equals(userData.password))
        {
            // With a minimum of 6, a 5-character password shows the length error and a 6-character
            // one is sent.
            if(new_password.length() < Const.MIN_PASSWORD_LENGTH)
            {
                ShowText(Main_App.getStr(R.string.minimum_password_length_error));
            }
            else
            {
                // The spinner and the input lock are undone at the start of the callback, so both
                // success and failure restore the form.
                loader.setVisibility(View.VISIBLE);
                disableUserInteraction(true);
                // A fresh object that sets only password, so the update carries the new password
                // and none of the user's other stored fields.
                obj_user user = new obj_user();
                user.password = new_password;
                MDL_user.update_user(user, new completionHandler() {
                    @Override
                    public void onRequestLoad(@NonNull ResponseData data) {
                        loader.setVisibility(View.INVISIBLE);
                        disableUserInteraction(false);

                        if(data.isCorrect)
                        {
                            // The user data is read again when the answer arrives, and only its
                            // password is replaced before it is saved back, so the local copy
                            // matches the server.
                            obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);
                            userData.password = new_password;
                            UsersManager.sharedInstance().setCurrentUserData(userData);

                            GoBackWithToast(R.string.your_password_changed_successfully, ToastType.INFO);
                        }
                        else
                        {
                            // Lets the base fragment handle the error; the handler reports whether
                            // the user was authorized again.
                            handleErrorRequest(data.error, new AuthorizeHandler() {
                                @Override
                                public void onReAuthorize(boolean isReAuthorized) {
                                    if(isReAuthorized)
                                    {
                                        // The retry reads both fields again and repeats the
                                        // checks; the stored password is still the old one because
                                        // the update failed, so unchanged input passes again.
                                        saveData();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
        else
        {
            // Covers every case where the typed current password differs from the stored one,
            // including an empty field.
            ShowText(Main_App.getStr(R.string.invalid_current_password));
        }
    }
}
