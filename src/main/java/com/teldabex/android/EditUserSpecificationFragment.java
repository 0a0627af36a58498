/*
 * Shows the signed-in user's profile and lets the user save a new full name, about text and
 * address, and replace the avatar. Tapping the avatar installs a static ContentActivity listener
 * that crops the picked image with a requested size of 600 by 600 and uploads it at once under
 * UniqueUploadId. When the view is set up, an upload with that id that is still running is
 * reattached, so its completion is handled here. Successful saves and uploads update the cached
 * user data held by UsersManager. Failures go to handleErrorRequest, which may re-authorize and
 * then retry the same request.
 */
package com.teldabex.android;

import Custom.View.UIButton;
import Custom.View.UIEditText;
import Custom.View.UILabel;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ResponseData;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.obj_fileUploading;
import GlobalObjects.obj_user;
import GlobalObjects.pr_FileTransfer;
import GlobalObjects.progressHandler;

import Helper.HP_image;

import ImageEditor.CropImage;
import ImageEditor.CropImageView;

import Managers.UploadsManager;
import Managers.UsersManager;

import Model.MDL_global;
import Model.MDL_user;

import Utils.ImageTransform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import spinkit.SpinKitView;

public class EditUserSpecificationFragment extends BaseFragment {

    ImageView userAvatar;
    UIEditText fullname_input, about_input, address_input;
    SpinKitView loader;
    UIButton save_btn;
    /**
     * Task of the avatar upload, either started in uploadAvatar or reattached in initialize.
     */
    UploadsManager.RetrieveTask uploadAvatarTask;

    /**
     * Last cropped avatar URI, passed to the completion handler so a failed upload can be retried
     * with it.
     */
    Uri avatarSelected;

    public static EditUserSpecificationFragment newInstance(){
        return new EditUserSpecificationFragment();
    }

    /**
     * Replaces any earlier static listener; picking leads to cropping, and an accepted crop
     * uploads immediately with no confirm step.
     */
    public void selectImageClick(){

                CropImage.startPickImageActivity((Activity) mContext);
                ContentActivity.selectImageListener = new ContentActivity.SelectImage() {
                    @Override
                    public void onSelectImage(Uri imageUri) {
                        startCropImageActivity(imageUri);
                    }

                    @Override
                    public void onCropImage(Uri imageUri) {
                        console.e("uriii",  " tttt " + imageUri.toString());
                        avatarSelected = imageUri;
                        uploadAvatar(avatarSelected);
                    }
                };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_user_specificaation, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the static listener must not keep this screen and its views
        ContentActivity.selectImageListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartBeforeAnimation() {
        super.onStartAfterAnimation();
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();
        if (mFragmentNavigation != null) {
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.edit_user_specification));
        }
    }

    private void initialize() {

        View v = getView();
        if (v != null) {

            // Only full name, about and address are kept in fields because saveUserData reads just
            // those; username, tel and email are only displayed.
            loader = v.findViewById(R.id.request_loader);
            userAvatar = v.findViewById(R.id.user_specification_avatar);
            UILabel username_label = v.findViewById(R.id.user_specification_username);
            fullname_input = v.findViewById(R.id.user_specification_fullname);
            about_input = v.findViewById(R.id.user_specification_about);
            UIEditText tel_input = v.findViewById(R.id.user_specification_tel);
            address_input = v.findViewById(R.id.user_specification_address);
            UIEditText email_input = v.findViewById(R.id.user_specification_email);
            save_btn = v.findViewById(R.id.user_specification_save_btn);

            save_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveUserData();
                }
            });
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectImageClick();
                }
            });

            // Fills every view from the cached user record before any upload is reattached.
            obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);

            setUserAvatar(userData.image);
            username_label.setText(userData.username);
            fullname_input.setText(userData.fullname);
            about_input.setText(userData.about);
            tel_input.setText(userData.tel);
            address_input.setText(userData.address);
            email_input.setText(userData.email);

            //check if a new uploadingFile restore (from background)
            obj_fileUploading uploading = MDL_global.retrieveFileUploading(UniqueUploadId, new progressHandler() {
                @Override
                public void onProgress(@NonNull pr_FileTransfer data) {
                    console.e("progtresss", "prr" + data.getTransferSize());

                }
            }, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data) {
                    uploadAvatarCompleted(data, avatarSelected);
                }
            });
            // A non-null result means an upload under UniqueUploadId is still running, so its task
            // is kept and the loader is shown; the handlers above receive its completion and pass
            // avatarSelected as it stands.
            if (uploading != null) {
                uploadAvatarTask = uploading.task;
                indicatorLoaderShow();
            }

        }

    }

    private void startCropImageActivity(Uri imageUri) {
        // Fixed aspect ratio with a requested output of 600 by 600.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .setFixAspectRatio(true)
                .setRequestedSize(600, 600)
                .start((Activity) mContext);
    }

    //Request>>
    private void saveUserData(){

        // The button stays disabled and the loader visible until the request replies, whatever the
        // outcome.
        save_btn.setEnabled(false);
        loader.setVisibility(View.VISIBLE);

        // Only these three fields are set on the request object.
        final obj_user new_data_user = new obj_user();
        new_data_user.fullname = fullname_input.getText().toString();
        new_data_user.about = about_input.getText().toString();
        new_data_user.address = address_input.getText().toString();

        MDL_user.update_user(new_data_user, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                save_btn.setEnabled(true);
                loader.setVisibility(View.INVISIBLE);

                if (data.isCorrect) {
                    // Copies the saved fields into the cached record and stores it back, so the
                    // cache matches what was sent.
                    obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);
                    userData.fullname = new_data_user.fullname;
                    userData.about = new_data_user.about;
                    userData.address = new_data_user.address;
                    UsersManager.sharedInstance().setCurrentUserData(userData);

                    GoBackWithToast(R.string.user_data_saved, ToastType.INFO);

                } else {
                    handleErrorRequest(data.error, new AuthorizeHandler() {
                        @Override
                        public void onReAuthorize(boolean isReAuthorized) {
                            if (isReAuthorized) {
                                // On re-authorization the whole save runs again, re-reading the
                                // current inputs.
                                saveUserData();
                            }
                        }
                    });
                }
            }
        });

    }

    private void uploadAvatar(final Uri uri){

        indicatorLoaderShow();
        // Progress events are ignored here; only the loader shows that the upload is running.
        uploadAvatarTask = MDL_user.upload_user_avatar(UniqueUploadId, uri, new progressHandler() {
            @Override
            public void onProgress(@NonNull pr_FileTransfer data) {

            }
        }, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                uploadAvatarCompleted(data, uri);
            }
        });
    }

    private void setUserAvatar(String url){

        // ImageTransform is applied to the loaded avatar.
        HP_image.setImage(url, userAvatar, new ImageTransform());
    }

    private void uploadAvatarCompleted(ResponseData data, final Uri avatarUri){
        indicatorLoaderHide();

        if (data.isCorrect) {
            console.e("correct", "correct-->upload");

            // After a successful upload the session is renewed with reLogin, and the avatar is
            // then reloaded from the cached record whatever isReAuthorized reports.
            baseView.reLogin(new AuthorizeHandler() {
                @Override
                public void onReAuthorize(boolean isReAuthorized) {

                    obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);
                    setUserAvatar(userData.image);

                }
            });

        } else {
            console.e("errorrrrreer", "er : " + data.error.value() + " " + data.error.code);

            handleErrorRequest(data.error, new AuthorizeHandler() {
                @Override
                public void onReAuthorize(boolean isReAuthorized) {
                    if (isReAuthorized) {
                        // Retries with the same URI after re-authorization; otherwise the loader
                        // stays hidden and nothing is retried.
                        uploadAvatar(avatarUri);
                    }

                    console.e("errorrrrre", "re authtttttttte : " + isReAuthorized);
                }
            });
        }
    }
    //<<Request
}
