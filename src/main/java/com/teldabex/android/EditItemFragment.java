/*
 * Edits an existing item. The item arrives as JSON in the fragment arguments, and its image, title
 * and body fill the form. The user may pick and crop a new image, then choose a board before the
 * edit is sent. Image picking goes through a static listener on ContentActivity, which receives
 * the picked URI, starts cropping, and accepts the crop only if it is at least as wide as the
 * configured minimum. While an upload runs, isInUploadState turns the image button into a cancel
 * button and blocks pull-to-refresh, and the progress and completion callbacks drive the progress
 * views and then the final alert or error handling.
 */
package com.teldabex.android;

import Custom.View.UIAlertView;
import Custom.View.UIButton;
import Custom.View.UIButtonWithIcon;
import Custom.View.UIEditText;
import Custom.View.UILabel;
import Custom.View.UIRefreshView;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.obj_config;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_image_data;
import GlobalObjects.obj_user_board;
import GlobalObjects.pr_FileTransfer;
import GlobalObjects.progressHandler;

import Helper.HP_image;
import Helper.HP_string;
import Helper.HP_uiview;
import Helper.Misc_func;

import ImageEditor.CropImage;
import ImageEditor.CropImageView;

import Managers.UploadsManager;

import Model.MDL_global;
import Model.MDL_item;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.google.gson.Gson;

import java.io.File;

public class EditItemFragment extends BaseFragment {

    /**
     * Serializes the whole item with Gson under the "ItemId" key; onCreate parses it back into a
     * new object, so the fragment works on its own copy rather than the caller's instance.
     */
    public static EditItemFragment newInstance(obj_global_item item) {

        Bundle args = new Bundle();

        Gson gson = new Gson();
        String itemJson = gson.toJson(item);

        args.putString("ItemId", itemJson);

        EditItemFragment fragment = new EditItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView selectedImage;
    private UIButton edit_btn, selectImage_btn;
    private UIEditText itemTitle, itemDescription;
    private UIButtonWithIcon itemUpload_btn;
    private ScrollView scrollView;


    /**
     * Holds the select button's layout text, captured in setDefaults before any change, so the
     * button can switch back from the cancel label when an upload ends.
     */
    private String selectImage_btn_Title_tmp = "";
    /**
     * Task of the running edit request, kept so the select button can cancel it while
     * isInUploadState is true.
     */
    private UploadsManager.RetrieveTask uploadItemTask;
    /**
     * isInUploadState is written only by changeUploadingViewState; isSentRequestConfig limits the
     * config request to one per fragment instance.
     */
    private boolean isInUploadState = false, isSentRequestConfig = false;
    /**
     * Minimum crop size, read from settings each time cropping starts and later compared with the
     * width of the cropped file.
     */
    private obj_image_data minimumImageSize;

    //settings
    private obj_global_item ItemObject;
    /**
     * Crop result that passed the width check; it is passed to the edit request, and it is null
     * when no new crop has been accepted.
     */
    private Uri SelectedCroppedImage;
    /**
     * Uncropped picked image, kept so edit_btn can reopen the cropper on the same source.
     */
    private Uri SelectedOriginalImage;

    private LinearLayout progressContainer;
    private ProgressBar uploadProgressBar;
    private UILabel uploadPercent, imageSize;
    /**
     * Set before each edit request so the first progress callback also runs the one-time switch
     * into the uploading layout.
     */
    private boolean dispatchOnce;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_item, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            Gson gson = new Gson();
            String itemJson = args.getString("ItemId");
            // ItemObject stays null when the arguments or this key are absent.
            if (itemJson != null) {
                ItemObject = gson.fromJson(itemJson, obj_global_item.class);
            }
        }
    }

    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();
        // Views are bound only after the enter animation, so nothing that touches the bound fields
        // may run before this point.
        initialize();
    }

    @Override
    public void onStartBeforeAnimation() {
        super.onStartBeforeAnimation();

        View v = getView();
        if (v != null) {
            scrollView = v.findViewById(R.id.edit_item_scrollView);
            // Bound here, before initialize, because setDefaults hands scrollView to the refresh
            // view; it stays hidden until resetValues fades it in after the form is filled.
            scrollView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();
        if (mFragmentNavigation != null) {
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.edit_item));
        }
    }

    private void initialize(boolean isReloading) {
        View v = getView();
        if (v != null) {
            // Reloading only restores values into views already bound; the first start binds views
            // and listeners, and resetValues then runs from inside setDefaults.
            if (isReloading) {
                resetValues();
            } else {
                setDefaults(v);
            }
        }
    }

    private void initialize() {
        initialize(false);
    }

    private void resetValues() {
        // Restores the form from ItemObject and drops any picked or cropped image, so a later edit
        // passes a null image unless a new crop is accepted.
        HP_image.setImage(ItemObject.image, selectedImage);

        // The re-crop button is hidden until a crop passes the width check in onCropImage.
        changeExtraViewState(true);

        SelectedCroppedImage = null;
        SelectedOriginalImage = null;
        itemTitle.setText(ItemObject.title);
        // The body is converted with html2String for editing, the reverse direction of the nl2br
        // conversion applied in UploadAction.
        itemDescription.setText(HP_string.html2String(ItemObject.body));
        Animations.fadeIn(scrollView, 300);
    }

    private void changeExtraViewState(boolean isHide) {
        int visibility = isHide ? View.GONE : View.VISIBLE;
        edit_btn.setVisibility(visibility);
    }

    private void setDefaults(View v) {
        selectedImage = v.findViewById(R.id.edit_item_image);
        edit_btn = v.findViewById(R.id.edit_item_edit_image_btn);
        selectImage_btn = v.findViewById(R.id.edit_item_select_image_btn);

        uploadProgressBar = v.findViewById(R.id.edit_item_progressBar);
        uploadPercent = v.findViewById(R.id.edit_item_upload_percent);
        imageSize = v.findViewById(R.id.edit_item_image_size);

        itemTitle = v.findViewById(R.id.edit_item_title);
        itemDescription = v.findViewById(R.id.edit_item_description);
        itemUpload_btn = v.findViewById(R.id.edit_item_upload_btn);

        progressContainer = v.findViewById(R.id.edit_item_progressContainer);

        setRefreshViewScroll(scrollView);

        selectImage_btn_Title_tmp = selectImage_btn.getText().toString();

        // Starts with every progress view gone and no animation.
        changeUploadingViewState(false, false);

        View.OnClickListener select_image_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same button cancels while uploading and picks an image otherwise;
                // isInUploadState decides which.
                if (isInUploadState) {
                    // 1.1 cancel upload proccess
                    if (uploadItemTask != null) {
                        uploadItemTask.cancel();
                    }
                } else {

                    // 1.2 select image from Gallery
                    startSelectImage();

                    // 00 make config call
                    requestForConfig();
                }
            }
        };
        selectImage_btn.setOnClickListener(select_image_listener);

        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-cropping needs the original picked image, so before any pick the tap does
                // nothing.
                if (SelectedOriginalImage != null) {
                    startCropImageActivity(SelectedOriginalImage);
                }
            }
        });

        itemUpload_btn.setOnClickListener(uploadClickListener);

        // Fills the form and fades the scroll view in, which completes the first start.
        resetValues();
    }

    @Override
    protected void onRefreshViewTrigger(UIRefreshView RefreshView) {
        super.onRefreshViewTrigger(RefreshView);

        // Refreshing during an upload would reset the form mid-request, so the refresh view is
        // dismissed at once instead.
        if (isInUploadState) {
            hideRefreshView();
        } else {

            // After a 1000 ms delay, reloads the form from ItemObject without rebinding views or
            // listeners.
            Misc_func.delay(1000, new Misc_func.closure() {
                @Override
                public void onCall() {
                    initialize(true);
                    hideRefreshView();
                }
            });
        }
    }

    //SelectImage>>
    public void startSelectImage() {
        // Launches the picker, then replaces the static listener that ContentActivity calls back
        // with the picked and cropped URIs.
        CropImage.startPickImageActivity((Activity) mContext);
        ContentActivity.selectImageListener = new ContentActivity.SelectImage() {
            @Override
            public void onSelectImage(Uri imageUri) {

                SelectedOriginalImage = imageUri;
                // Cropping starts right after picking; startCropImageActivity sets
                // minimumImageSize, which onCropImage reads later.
                startCropImageActivity(imageUri);
            }

            @Override
            public void onCropImage(Uri imageUri) {
                console.e("uriii1111",  " tttt " + imageUri.toString());

                // Compares the cropped file's pixel width with the minimum; for example, a 500 px
                // wide result against a 600 px minimum shows a warning and nothing is stored or
                // displayed.
                if (getImageWidth(imageUri) < minimumImageSize.width ){
                    ShowText(R.string.image_size_is_small, ToastType.WARNING);
                }else{
                    SelectedCroppedImage = imageUri;
                    selectedImage.setImageURI(imageUri);
                    // Shows the re-crop button now that a valid crop exists.
                    changeExtraViewState(false);
                }

            }
        };
    }

    private void startCropImageActivity(Uri imageUri) {

        // Read on every crop so that a size stored by requestForConfig after an earlier crop takes
        // effect.
        minimumImageSize = Main_Settings.getNewItemImageSize();

        // Fixed aspect ratio, with the minimum size used both as the smallest allowed crop and as
        // the requested output size.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .setFixAspectRatio(true)
                .setWatermark(true)
                .setMinCropResultSize(minimumImageSize.width, minimumImageSize.height)
                .setRequestedSize(minimumImageSize.width, minimumImageSize.height)
                .start((Activity) mContext);

    }
    //<<SelectImage

    //upload>>
    private void changeUploadingViewState(boolean isUploadState, boolean isAnimate) {

        int default_duration = 300;
        // The select button listener and the refresh handler both read this flag.
        isInUploadState = isUploadState;

        // The animated path fades the progress views in or out; the other path sets visibility
        // directly, as used during first setup.
        if (isAnimate) {

            if (isUploadState) {

                selectImage_btn.setText(Main_App.getStr(R.string.cancel_text));

                Animations.fadeIn(uploadProgressBar, default_duration);
                Animations.fadeIn(uploadPercent, default_duration);
                Animations.fadeIn(imageSize, default_duration);
                Animations.fadeIn(progressContainer, default_duration);

            } else {

                selectImage_btn.setText(selectImage_btn_Title_tmp);

                Animations.fadeOut(uploadProgressBar, default_duration);
                Animations.fadeOut(uploadPercent, default_duration);
                Animations.fadeOut(imageSize, default_duration);
                Animations.fadeOut(progressContainer, default_duration);
            }

        } else {

            if (isUploadState) {
                selectImage_btn.setText(Main_App.getStr(R.string.cancel_text));

                uploadProgressBar.setVisibility(View.VISIBLE);
                uploadPercent.setVisibility(View.VISIBLE);
                imageSize.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.VISIBLE);
            } else {
                selectImage_btn.setText(selectImage_btn_Title_tmp);

                uploadProgressBar.setVisibility(View.GONE);
                uploadPercent.setVisibility(View.GONE);
                imageSize.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Disables re-crop and upload while a board is being chosen or the request runs, so a second
     * submit cannot start.
     */
    private void changeUploadingBtnState(boolean isUploadState) {
        edit_btn.setEnabled(!isUploadState);
        itemUpload_btn.setEnabled(!isUploadState);
    }

    private void goToTopScrollPage() {
        scrollView.smoothScrollTo(0, 0);
    }

    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UploadAction();
        }
    };

    private void UploadAction() {

        final String title = itemTitle.getText().toString();
        // Newlines become HTML breaks before the emptiness check, so body holds the converted
        // text.
        final String body = HP_string.nl2br(itemDescription.getText().toString());

        // Both fields are required; otherwise only a warning is shown and no request starts.
        if (!title.isEmpty() && !body.isEmpty()) {

            changeUploadingBtnState(true);
            // A null board ends the attempt and enables the buttons again.
            ShowUserBoards(true, true, new BaseView.BoardSelectionHandler() {
                @Override
                public void onSelect(@Nullable obj_user_board board) {
                    if (board != null) {
                        editItem(title, body, board);
                    } else {
                        changeUploadingBtnState(false);
                    }
                }
            });

            console.log("upload");
        } else {
            ShowText(R.string.please_fill_all_parameters, ToastType.WARNING);
        }

    }

    private void editItem(final String title, final String body, final obj_user_board board) {
        indicatorLoaderShow();
        // Reset on every request, including retries after re-authorization, so each request gets
        // its own initial progress setup.
        dispatchOnce = true;
        // The request carries UniqueUploadId and SelectedCroppedImage, which is null when no new
        // crop was accepted.
        uploadItemTask = MDL_item.edit_item(ItemObject.id,
                UniqueUploadId, title, body, board.id, SelectedCroppedImage, new progressHandler() {
                    @Override
                    public void onProgress(@NonNull pr_FileTransfer data) {

                        // On the first callback the initial setup runs and then the plain update
                        // runs as well, so that event updates the views twice.
                        if (dispatchOnce) {
                            uploadItemProgress(data, true);
                            dispatchOnce = false;
                        }

                        uploadItemProgress(data, false);

                    }
                }, new completionHandler() {
                    @Override
                    public void onRequestLoad(@NonNull ResponseData data) {
                        uploadItemCompleted(data, title, body, board);
                    }
                });

    }

    private void uploadItemProgress(pr_FileTransfer data, boolean isInitial) {

        console.log("progresssupload : " + data.getPercent() + " " + isInitial);

        // Initial setup hides the loader shown in editItem, scrolls up to the progress area and
        // switches the select button to cancel.
        if (isInitial) {
            indicatorLoaderHide();
            goToTopScrollPage();
            changeUploadingViewState(true, true);
        }

        int percent = data.getPercent();
        long total = data.getTotalFileSize();
        long received = data.getTransferSize();

        uploadProgressBar.setProgress(percent);
        uploadPercent.setText(percent + "%");

        // Text shows bytes sent over total bytes, each formatted by getLatinFileSize.
        String uploaded_text = HP_string.getLatinFileSize(received) + "/" + HP_string.getLatinFileSize(total);
        imageSize.setText(uploaded_text);

    }

    private void uploadItemCompleted(ResponseData data, final String title, final String body, final obj_user_board board) {

        // Restores the idle layout and buttons whether the request succeeded, failed or was
        // cancelled.
        indicatorLoaderHide();
        changeUploadingViewState(false, true);
        changeUploadingBtnState(false);

        if (data.isCorrect) {
            console.e("correct", "correct upload");
            HP_uiview.showAlert(mContext, R.string.edit_item_successful_description, new UIAlertView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    GoBackWithToastAndRefresh();
                }
            });
        } else {
            console.e("errorrrrre", "er : " + data.error.value() + " " + data.error.code);

            // An UNKNOWN error type is shown as the cancelled message; every other error goes to
            // handleErrorRequest.
            if (data.error.type == ResponseError.errorType.UNKNOWN) {
                ShowText(Main_App.getStr(R.string.upload_item_cancelled), ToastType.WARNING);
            } else {

                handleErrorRequest(data.error, new AuthorizeHandler() {
                    @Override
                    public void onReAuthorize(boolean isReAuthorized) {
                        // After re-authorization the same edit is sent again with the same title,
                        // body and board.
                        if (isReAuthorized) {
                            editItem(title, body, board);
                        }

                        console.e("errorrrrre", "re authtttttttt : " + isReAuthorized);
                    }
                });
            }
        }
    }
    //<<upload

    private int getImageWidth(Uri imageUri){
        // inJustDecodeBounds fills only the dimensions without decoding pixels; the URI's path
        // component is read as a file-system path.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(imageUri.getPath()).getAbsolutePath(), options);
        return options.outWidth;
    }

    private void requestForConfig() {

        // Sent at most once per fragment; a failed reply, or one without uploadItemImageSize,
        // leaves the stored size unchanged.
        if (!isSentRequestConfig) {

            isSentRequestConfig = true;

            MDL_global.get_app_config(new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data) {
                    if (data.isCorrect) {
                        obj_config config = data.getDataObject(true);

                        if (config != null && config.uploadItemImageSize != null) {
                            Main_Settings.setNewItemImageSize(config.uploadItemImageSize);
                        }
                    }
                }
            });
        }
    }
}
