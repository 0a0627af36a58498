/*
 * Lets the user pick an image, crop it, add a title and description, choose a board and upload it
 * as a new item with live progress; below the form it lists up to four of the user's sent items.
 * The select button registers a listener on ContentActivity and opens the picker. That listener
 * starts the crop, and the crop result is checked against a minimum width before the form appears.
 * The upload button checks the form, asks for a board and starts an MDL_item upload task. While
 * the upload runs, isInUploadState turns the select button into a cancel button and blocks
 * refreshes. Views are bound in setDefaults, which initialize must run before the other methods
 * touch them.
 */
package com.teldabex.android;

import CircularProgressView.CircularProgressView;

import Custom.View.UIButton;
import Custom.View.UIButtonWithIcon;
import Custom.View.UIEditText;
import Custom.View.UIIconView;
import Custom.View.UILabel;
import Custom.View.UIRefreshView;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.LinkType;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_config;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_image_data;
import GlobalObjects.obj_user_board;
import GlobalObjects.pr_FileTransfer;
import GlobalObjects.progressHandler;

import Helper.HP_image;
import Helper.HP_link;
import Helper.HP_string;
import Helper.HP_uiview;
import Helper.Misc_func;

import ImageEditor.CropImage;
import ImageEditor.CropImageView;

import Managers.UploadsManager;

import Model.MDL_global;
import Model.MDL_item;
import Model.MDL_user;

import Utils.ImageTransform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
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

import java.io.File;
import java.util.List;

public class UploadPhotoFragment extends BaseFragment
{
    private UIButton selectImage_btn , edit_btn;
    private UIButtonWithIcon showAllSentItems , itemUpload_btn;

    private ScrollView scrollView;

    private ImageView selectedImage;
    /**
     * Handle of the running upload, returned by MDL_item.createNewItem; the select button cancels
     * it while in upload state.
     */
    private UploadsManager.RetrieveTask uploadItemTask;

    private ProgressBar uploadProgressBar;
    private UILabel uploadPercent , imageSize;

    private CircularProgressView sentItemsLoader;

    private LinearLayout  itemsSentContainer , progressContainer;

    private UIEditText itemTitle , itemDescription;

    /**
     * True once an image has been cropped and the form fields are shown.
     * changeImageSelectionState sets it to the opposite of its argument.
     */
    private boolean isFormShown = false;
    /**
     * Set true before each upload so only the first progress event switches the screen into upload
     * mode.
     */
    private boolean dispatchOnce;

    /**
     * The original URI is kept so the edit button can crop again from the full picture; the
     * cropped URI is the file that gets uploaded.
     */
    private Uri SelectedOriginalImage , SelectedCroppedImage;

    /**
     * Holds the select button's layout text, because during an upload the button shows the cancel
     * text and needs its own text back afterwards.
     */
    private String selectImage_btn_Title_tmp = "";

    /**
     * Changed only by changeUploadingViewState; while true the select button cancels the upload
     * and refresh requests are ignored.
     */
    private boolean isInUploadState = false;
    /**
     * Set before the config request is sent and never cleared here, so the config is requested at
     * most once per fragment instance, even if that request fails.
     */
    private boolean isInitialRequestConfig = false;

    /**
     * Assigned in startCropImageActivity and read when the crop result arrives, so it is always
     * set before the width check runs.
     */
    private obj_image_data minimumImageSize;

    /**
     * Creates a new instance
     * @return instance
     */
    public static UploadPhotoFragment newInstance() {

        // The arguments bundle is empty; callers get a fresh fragment with no parameters.
        Bundle args = new Bundle();
        UploadPhotoFragment fragment = new UploadPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_upload_photo, container, false);
    }

    /**
     * The scroll view stays invisible until setDefaults shows it after the animation, and the
     * image height is set before the entry animation runs.
     */
    @Override
    public void onStartBeforeAnimation() {
        super.onStartBeforeAnimation();

        View view = getView();

        if(view != null)
        {
            scrollView = view.findViewById(R.id.upload_photo_scrollView);
            scrollView.setVisibility(View.INVISIBLE);

            selectedImage =  view.findViewById(R.id.upload_photo_image);

            updateSelectedImageHeight();

        }
    }

    /**
     * Views are wired up and the sent items loaded only after the entry animation has finished.
     */
    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();

       this.initialize();

    }

    /**
     * The left header icon is the search icon and opens the search fragment.
     */
    @Override
    public void loadNavigationBar() {
        super.loadNavigationBar();

        if(mFragmentNavigation != null)
        {
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.upload_photo));
            mFragmentNavigation.setHeaderLeftIcon(Const.ICON_SEARCH);

            mFragmentNavigation.setOnLeftIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   HP_link.goToSearchFragment(mFragmentNavigation);
                }
            });
        }
    }

    /**
     * Once a cropped image is showing, rotation leaves the image height as it is; the height is
     * recomputed only while the form is hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(!isFormShown)
        {
            updateSelectedImageHeight();
        }
    }

    /**
     * Sets the image height to the screen height in pixels minus Misc_func.getPx(245). If
     * getPx(245) returns 735, a 1920-pixel-high screen gives 1185. The height is applied only when
     * the layout params are MarginLayoutParams; otherwise the view is left unchanged.
     */
    private void updateSelectedImageHeight()
    {
        if(selectedImage != null && selectedImage.getLayoutParams() != null)
        {
            int height      = (Misc_func.getScreenSize(mContext)).heightPixels;
            int extraAndPadding_topBottom   = Misc_func.getPx(245);

            int new_height  = height - extraAndPadding_topBottom;

            if(selectedImage.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
            {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) selectedImage.getLayoutParams();
                params.height = new_height;
                selectedImage.setLayoutParams(params);
                selectedImage.requestLayout();
            }
        }
    }

    /**
     * The first run binds the views through setDefaults, and a reload only clears the form. Both
     * branches hide the form before the isFormShown check, so the sent-items list is loaded in
     * either case.
     */
    private void initialize(boolean isReloading)
    {
        View view = getView();

        if(view != null) {

            if(isReloading) {
                // Relies on views already bound by an earlier setDefaults call.
                this.resetValues();
            }
            else {
                this.setDefaults(view);
            }

            if (!isFormShown) {
                createUserSentItems();
            }
        }
    }

    private void initialize()
    {
        this.initialize(false);
    }

    /**
     * Clears the form, drops both selected URIs, puts back the placeholder image and scrolls to
     * the top; runs after a successful upload and on every refresh.
     */
    private void resetValues()
    {
        Animations.fadeIn(scrollView, 400);

        changeImageSelectionState(true);

        selectedImage.setImageDrawable(HP_uiview.getDrawable(R.drawable.default_image));

        goToTopScrollPage();

        SelectedCroppedImage = null;
        SelectedOriginalImage = null;

        itemTitle.setText("");
        itemDescription.setText("");
    }

    private void setDefaults(View view)
    {
        edit_btn    = view.findViewById(R.id.upload_photo_edit_image_btn);
        selectImage_btn = view.findViewById(R.id.upload_photo_select_image_btn);
        uploadProgressBar = view.findViewById(R.id.upload_photo_progressBar);
        uploadPercent = view.findViewById(R.id.upload_photo_upload_percent);
        imageSize = view.findViewById(R.id.upload_photo_image_size);
        itemTitle = view.findViewById(R.id.upload_photo_title);
        itemDescription = view.findViewById(R.id.upload_photo_description);
        itemUpload_btn = view.findViewById(R.id.upload_photo_upload_btn);

        itemsSentContainer = view.findViewById(R.id.upload_photo_sent_items_container);

        sentItemsLoader = view.findViewById( R.id.upload_photo_sent_items_loader);

        showAllSentItems  = view.findViewById(R.id.upload_photo_show_all_sent_items_btn);
        progressContainer = view.findViewById(R.id.upload_photo_progressContainer);

        // Registers this scroll view with the base class's pull-to-refresh handling.
        setRefreshViewScroll(scrollView);

        // Must be read before changeUploadingViewState(false, ...) below, which sets the button
        // text from this field; in the other order the button would be blanked.
        selectImage_btn_Title_tmp = selectImage_btn.getText().toString();

        changeImageSelectionState(true);
        // Starts with the progress widgets gone, with no animation.
        changeUploadingViewState(false , false);

        View.OnClickListener select_image_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // During an upload the same button works as cancel and does not open the picker.
                if(isInUploadState)
                {
                   if(uploadItemTask != null)
                       uploadItemTask.cancel();
                }
                else
                {
                    startSelectImage();

                    // The app config is fetched on the first selection only. If its response comes
                    // after the crop has started, that crop uses the size stored before.
                    if(!isInitialRequestConfig)
                        requestForConfig();
                }
            }
        };

        selectImage_btn.setOnClickListener(select_image_listener);

        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cropping again from the original keeps repeated edits from shrinking an already
                // cropped picture.
                if(SelectedOriginalImage != null)
                    startCropImageActivity(SelectedOriginalImage);

            }
        });

        itemUpload_btn.setOnClickListener(uploadClickListener);

        showAllSentItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HP_link.goToUserSentItems(mFragmentNavigation , null , Main_App.getStr(R.string.my_items));
            }
        });

        // The scroll view was hidden in onStartBeforeAnimation and is shown once every listener is
        // in place.
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onRefreshViewTrigger(UIRefreshView RefreshView) {
        super.onRefreshViewTrigger(RefreshView);

        // A refresh during an upload is dismissed at once, because initialize(true) would clear
        // the form and the selected URIs mid-upload; otherwise the reload runs after a one-second
        // delay.
        if(isInUploadState)
            hideRefreshView();
        else
            Misc_func.delay(1000 , new Misc_func.closure() {
                @Override
                public void onCall() {
                    initialize(true);
                    hideRefreshView();
                }
            });

    }

    @Override
    public void onNeedRefresh() {
        super.onNeedRefresh();

        // Same guard as the pull-to-refresh path: no reset while uploading.
        if(!isInUploadState)
            initialize(true);

    }

    /**
     * ContentActivity.selectImageListener is a static field that this call replaces each time, so
     * the most recent caller receives the picker and crop results. A picked image is stored as the
     * original and sent straight to cropping; the crop result is accepted only if it is wide
     * enough.
     */
    public void startSelectImage()
    {
        CropImage.startPickImageActivity((Activity) mContext);

        ContentActivity.selectImageListener = new ContentActivity.SelectImage() {
            @Override
            public void onSelectImage(Uri imageUri) {

                SelectedOriginalImage   = imageUri;

                startCropImageActivity(imageUri);
            }

            @Override
            public void onCropImage(Uri imageUri) {

                console.e("uriii1111" , " tttt "+imageUri.toString());

                int width = getImageWidth(imageUri);

                // If the minimum width is 800 and the crop is 640 wide, the user sees a warning,
                // and the form and cropped URI stay as they were. A failed bounds decode gives a
                // width of -1 and is rejected the same way.
                if(width < minimumImageSize.width)
                    ShowText(R.string.image_size_is_small, ToastType.WARNING);
                else {
                    SelectedCroppedImage = imageUri;

                    changeImageSelectionState(false);
                    selectedImage.setImageURI(imageUri);
                }

            }
        };
    }

    /**
     * Reads the minimum size from settings on each call, so a config that arrived in the meantime
     * applies to the next crop. The crop uses a fixed aspect ratio, refuses results smaller than
     * that minimum and scales the output to the Const maximum size.
     */
    private void startCropImageActivity(@NonNull Uri imageUri)
    {
       minimumImageSize = Main_Settings.getNewItemImageSize();

        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(false)
                .setFixAspectRatio(true)
                .setWatermark(true)
                .setMinCropResultSize(minimumImageSize.width , minimumImageSize.height)
                .setRequestedSize(Const.MAXIMUM_NEW_ITEM_IMAGE_SIZE.width , Const.MAXIMUM_NEW_ITEM_IMAGE_SIZE.height)
                .start((Activity) mContext);

    }

    /**
     * isHide true hides the title, description, upload and edit controls and marks the form as not
     * shown; false shows them all.
     */
    private void changeImageSelectionState(boolean isHide)
    {
        int visibility = isHide ? View.GONE : View.VISIBLE;

        itemTitle.setVisibility(visibility);
        itemDescription.setVisibility(visibility);
        itemUpload_btn.setVisibility(visibility);
        edit_btn.setVisibility(visibility);

        isFormShown = !isHide;
    }

    /**
     * Shows the loader, empties the container and, whatever the response, hides the refresh view
     * after 200 ms. The cached result is ignored, so only the network result is drawn. On an
     * error, successful re-authorization reruns this whole method; otherwise the error text is
     * shown as a row.
     */
    private void createUserSentItems()
    {
        console.log("user comment createeddd");

        sentItemsLoader.setVisibility(View.VISIBLE);
        itemsSentContainer.removeAllViews();

        Misc_func.delay(200, new Misc_func.closure() {
            @Override
            public void onCall() {
                hideRefreshView();
            }
        });

        MDL_user.get_user_sent_items(null, 0 , true, new completionHandlerWithCache()
        {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {

            }

            @Override
            public void onRequestLoad(@NonNull final ResponseData data, boolean isDataChanged) {

                sentItemsLoader.setVisibility(View.GONE);

                if (data.isCorrect) {

                    List<obj_global_item> obj_list = data.getDataObject();

                    if (obj_list != null) {
                        insertRowViews(obj_list);
                    }
                }
                else
                {
                    handleErrorRequest(data.error, new AuthorizeHandler() {
                        @Override
                        public void onReAuthorize(boolean isReAuthorized) {
                            if(isReAuthorized)
                                createUserSentItems();
                            else
                                insertRowViews(null , data.error);
                        }
                    });
                }

            }
        });
    }

    /**
     * Null items with an error give one 100-pixel row with the error text, and null items without
     * an error add nothing. An empty list gives a "no sent items" row. Otherwise at most four item
     * rows are added, each followed by a 1-pixel border, so a list of seven items adds eight child
     * views.
     */
    private void insertRowViews(@Nullable List<obj_global_item> items , @Nullable ResponseError error) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

       if(items == null)
       {
           if(error != null)
           {
               View view = inflater.inflate(R.layout.listview_empty_row, null);
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Misc_func.getPx(100));
               view.setLayoutParams(params);

               UILabel description = view.findViewById(R.id.listview_empty_row_description);
               description.setText(error.value());

               itemsSentContainer.addView(view);
           }
       }
       else
       {
           int max_item = Math.min(items.size(), 4);

           if(max_item == 0)
           {
               View view = inflater.inflate(R.layout.listview_empty_row, null);

               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Misc_func.getPx(100));
               view.setLayoutParams(params);

               UILabel description = view.findViewById(R.id.listview_empty_row_description);
               description.setText(Main_App.getStr(R.string.not_sent_items_already));

               itemsSentContainer.addView(view);
           }
           else
           {
               for (int i = 0; i < max_item; i++) {

                   final obj_global_item item = items.get(i);

                   View view = inflater.inflate(R.layout.listview_user_item_row, null);
                   ImageView imageView = view.findViewById(R.id.listview_user_item_row_image);

                   UILabel title = view.findViewById(R.id.listview_user_item_row_title);
                   UILabel time = view.findViewById(R.id.listview_user_item_row_time);
                   UILabel state = view.findViewById(R.id.listview_user_item_row_state_text);

                   UIIconView icon = view.findViewById(R.id.listview_user_item_row_state_icon);

                   HP_image.setImage(item.image_small, imageView, new ImageTransform(10));

                   title.setText(item.title);
                   time.setText(HP_string.elapsed_time(item.postDate));

                   // A null published flag is treated the same as not yet accepted.
                   if (item.published != null && item.published) {
                       state.setText(Main_App.getStr(R.string.accepted));
                       icon.setTextColor(HP_uiview.getColor(R.color.ITEM_ACCEPTED_COLOR));
                   } else {
                       state.setText(Main_App.getStr(R.string.waiting_for_accept));
                       icon.setTextColor(HP_uiview.getColor(R.color.ITEM_WAITING_FOR_ACCEPT_COLOR));
                   }

                   view.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // Tapping a row opens that item through the link helper.
                           HP_link.goToLink(mFragmentNavigation, LinkType.ITEM, item);
                       }
                   });

                   itemsSentContainer.addView(view);
                   LinearLayout border = new LinearLayout(mContext);
                   border.setBackgroundColor(HP_uiview.getColor(R.color.BORDER_SOME_LIGHT_COLOR));
                   border.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                   itemsSentContainer.addView(border);
               }
           }
       }
    }

    private void insertRowViews(List<obj_global_item> items)
    {
        this.insertRowViews(items , null);
    }

    /**
     * The flag is updated before any view change, whether or not the change is animated. Upload
     * mode swaps the select button's text to cancel and shows the progress widgets; leaving it
     * puts the saved text back and hides them, by fading or at once.
     */
    private void changeUploadingViewState(boolean isUploadState, boolean isAnimate) {

        isInUploadState = isUploadState;

        if (isAnimate) {
            int default_duration = 300;

            if (isUploadState) {
                selectImage_btn.setText(Main_App.getStr(R.string.cancel_text));

                Animations.fadeIn(uploadProgressBar, default_duration);
                Animations.fadeIn(uploadPercent, default_duration);
                Animations.fadeIn(imageSize, default_duration);
                Animations.fadeIn(progressContainer ,  default_duration);

            } else {

                selectImage_btn.setText(selectImage_btn_Title_tmp);

                Animations.fadeOut(uploadProgressBar, default_duration);
                Animations.fadeOut(uploadPercent, default_duration);
                Animations.fadeOut(imageSize, default_duration);
                Animations.fadeOut(progressContainer ,  default_duration);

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
     * Disables edit and upload while a board is being chosen or an upload runs, so a second upload
     * can't start; the select button stays enabled because it doubles as cancel.
     */
    private void changeUploadingBtnState(boolean isUploadState)
    {
        edit_btn.setEnabled(!isUploadState);
        itemUpload_btn.setEnabled(!isUploadState);
    }

    private void goToTopScrollPage()
    {
        scrollView.smoothScrollTo(0,0);
    }

    /**
     * Built as a field initializer, so it already exists when setDefaults assigns it to the upload
     * button.
     */
    private View.OnClickListener uploadClickListener = new View.OnClickListener()  {
        @Override
        public void onClick(View view) {
            UploadAction();
        }
    };

    /**
     * The description goes through nl2br before the emptiness check, and the title is not trimmed,
     * so a title of spaces counts as filled. The buttons are disabled before the board picker
     * opens and enabled again if it returns no board.
     */
    private void UploadAction() {

        final String title = itemTitle.getText().toString();
        final String body = HP_string.nl2br(itemDescription.getText().toString());

        if(title.isEmpty() || body.isEmpty() || SelectedCroppedImage == null)
            ShowText(R.string.please_fill_all_parameters, ToastType.WARNING);
        else
        {
            changeUploadingBtnState(true);

            ShowUserBoards(true, true, new BaseView.BoardSelectionHandler() {
                @Override
                public void onSelect(@Nullable final obj_user_board board) {

                    if(board != null)
                        createNewItem(title , body , board);
                    else
                        changeUploadingBtnState(false);

                }
            });

            console.log("upload");
        }
    }

    /**
     * Shows the loader until the first progress event or the result arrives. The returned task is
     * kept so the select button can cancel it. A re-authorized retry calls this method again with
     * the same title, body and board.
     */
    private void createNewItem(final String title , final String body, final obj_user_board board)
    {
        indicatorLoaderShow();

        dispatchOnce = true;

        uploadItemTask = MDL_item.createNewItem(UniqueUploadId, title, body, board.id, SelectedCroppedImage, new progressHandler() {
            @Override
            public void onProgress(@NonNull pr_FileTransfer data) {

                // The first event is applied twice, once with isInitial true to enter upload mode
                // and then as a normal update, so the display is set twice for that event.
                if(dispatchOnce)
                {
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

    private void uploadItemProgress(pr_FileTransfer data, boolean isInitial)
    {
        console.log("progresssupload : " + data.getPercent() + " " + isInitial);

        // Upload mode starts, and the loader is hidden, once bytes actually start moving (or at
        // the result, when none moved).
        if (isInitial) {
            indicatorLoaderHide();

            goToTopScrollPage();
            changeUploadingViewState(true, true);
        }

        // With 524288 of 1048576 bytes sent and a percent of 50, the bar is set to 50, the label
        // reads "50%", and the size label shows both byte counts formatted by getLatinFileSize.
        int percent = data.getPercent();

        long total = data.getTotalFileSize();
        long received = data.getTransferSize();

        uploadProgressBar.setProgress(percent);

        uploadPercent.setText(percent + "%");

        imageSize.setText(HP_string.getLatinFileSize(received) + "/" + HP_string.getLatinFileSize(total));
    }

    private void uploadItemCompleted(ResponseData data, final String title, final String body, final obj_user_board board)
    {
        // Restores the normal view whatever the result, so the select button is no longer a cancel
        // button, and hides the loader when no progress came before the result.
        indicatorLoaderHide();
        changeUploadingViewState(false, true);
        changeUploadingBtnState(false);

        // On success the board title goes into the confirmation message, then the form is cleared
        // and the sent-items list reloaded to include the new item.
        if(data.isCorrect)
        {
            console.e("correct", "correct upload");

            ShowText(Main_App.getStr(R.string.item_added_to_user_board , board.title), ToastType.INFO);

            resetValues();
            createUserSentItems();
        }
        else
        {
            console.e("errorrrrre", "er : " + data.error.value() + " " + data.error.code);

            // An UNKNOWN error type is reported as a cancelled upload and not passed to
            // handleErrorRequest; any other error goes through it, and a successful
            // re-authorization uploads again with the same parameters.
            if(data.error.type == ResponseError.errorType.UNKNOWN)
                ShowText(Main_App.getStr(R.string.upload_item_cancelled), ToastType.WARNING);
            else
                handleErrorRequest(data.error, new AuthorizeHandler() {
                    @Override
                    public void onReAuthorize(boolean isReAuthorized) {

                        if(isReAuthorized)
                            createNewItem(title , body , board);

                        console.e("errorrrrre", "re authtttttttt : " + isReAuthorized);
                    }
                });
        }

    }

    /**
     * The path comes from uri.getPath(), so this reads the image only when the URI points to a
     * local file path; otherwise the decode fails and the width is -1.
     */
    private int getImageWidth(Uri uri)
    {
        // Decode only the image bounds to read its width
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), options);

        return options.outWidth;
    }

    /**
     * The stored minimum image size is replaced only when the response is correct and carries a
     * size; in any other case the earlier setting stays.
     */
    private void requestForConfig()
    {
        isInitialRequestConfig = true;

        MDL_global.get_app_config(new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {

                if(data.isCorrect)
                {
                    obj_config config = data.getDataObject(true);

                    if(config != null && config.uploadItemImageSize != null)
                        Main_Settings.setNewItemImageSize(config.uploadItemImageSize);
                }
            }
        });
    }
}
