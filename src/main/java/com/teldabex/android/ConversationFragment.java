/*
 * Shows the user's support conversation as a paged list and lets them send a text message,
 * optionally followed by one attached file that uploads with progress and can be cancelled. The
 * first start wires the views and listeners once, then requests page zero through
 * showConversationCallback; the list adapter requests later pages through the same callback, and
 * those pages are appended. Sending posts the text first and starts the file upload only after the
 * text succeeds, while isInSendingState and isInUploadState block a second send and turn the send
 * button into a cancel button. Each successful send or upload reloads page zero and scrolls to the
 * bottom.
 */
package com.teldabex.android;

import Adapters.VerticalExtensibleList;
import Adapters.VerticalExtensibleList_conversation;

import Custom.View.UIButton;
import Custom.View.UIEditText;
import Custom.View.UIIconView;
import Custom.View.UILabel;
import Custom.View.UIRefreshView;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.BottomNavigationType;
import GlobalObjects.FragmentNavigation;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.ResponseErrorCallback;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_contactUs_messages;
import GlobalObjects.pr_FileTransfer;
import GlobalObjects.progressHandler;

import Helper.HP_link;
import Helper.HP_string;
import Helper.HP_uiview;
import Helper.Misc_func;

import Managers.TimelineManager;
import Managers.UploadsManager;
import Managers.UsersManager;

import Model.MDL_user;

import Utils.FileChooser;
import Utils.FileUtils;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class ConversationFragment extends BaseFragment
{
    private ListView listView;
    private UIEditText textInput;
    /**
     * True when the current load is a reload rather than the first setup; setup_message_section
     * reads it to decide whether to jump to the last message.
     */
    private boolean isReloading;
    /**
     * Requests a scroll to the bottom after the next page-zero load; setup_message_section clears
     * it once it has scrolled.
     */
    private boolean isNeedScrollToBottomAfterRefresh;
    private UIButton send_btn;
    /**
     * The send button's label from the layout, kept so switchUploadState can restore it after the
     * button has read "cancel".
     */
    private String send_btn_text_tmp;
    private UIIconView attachment_btn;
    /**
     * Content URI of the chosen attachment; null means no file, and it also decides whether the
     * attach button opens the chooser or removes the file.
     */
    private Uri SelectedFile;
    /**
     * Set for the whole length of a text request or an upload, so sendConversationAction ignores
     * taps and Enter presses in that time.
     */
    private boolean isInSendingState;
    /**
     * Makes the first-message hint on focus appear at most once for this fragment instance.
     */
    private boolean isShowInitialInformation;
    /**
     * True while none of the messages on the loaded page zero was sent by the current user; the
     * hints are shown only in this state.
     */
    private boolean isInConversationInitializeState;
    /**
     * Handle to the running upload; while in upload state, the send button cancels through it.
     */
    private UploadsManager.RetrieveTask uploadTask;
    private long TotalConversationCount;
    private UILabel listViewBackgroundLabel;

    /*-*-*-*-*-* upload section *-*-*-*-*-*/
    private LinearLayout uploadContainer;
    /**
     * True between switchUploadState(true) and switchUploadState(false); while it is set, the send
     * button cancels the upload instead of sending.
     */
    private boolean isInUploadState;
    private ProgressBar uploadProgressBar;
    private UILabel uploadPercent;
    private UILabel uploadSize;
    private UILabel attachmentCount;
    /*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*/

    public static ConversationFragment newInstance() {

        Bundle args = new Bundle();

        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again with unseen chat messages, it reloads and scrolls to
        // the bottom. Badges are cleared on every change, whether hidden or shown.
        if (!hidden && Mutants.NEW_CHAT_COUNT > 0)
        {
            onNeedRefresh();
        }

        removeBadges();
    }

    @Override
    public void loadNavigationBar() {

        super.loadNavigationBar();

        // The header is set up only when a navigation host is attached.
        if (mFragmentNavigation != null)
        {
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.conversation_title));
            mFragmentNavigation.setHeaderLeftIcon(Const.ICON_SEARCH);
            mFragmentNavigation.setOnLeftIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HP_link.goToSearchFragment(mFragmentNavigation);
                }
            });
        }
    }

    @Override
    public void onStartAfterAnimation()
    {
        super.onStartAfterAnimation();

        // False means a full setup: views are found and listeners wired before the first load.
        initialize(false);
    }

    private void initialize(boolean isReloading)
    {
        this.isReloading = isReloading;

        // Views and listeners are wired only on the first run, and reloads reuse them, so
        // initialize(true) relies on an earlier initialize(false).
        if (!isReloading)
        {
            setDefaultValues();
        }

        loadConversation();
    }

    private void setDefaultValues()
    {
        View view = getView();

        // With no view created yet, nothing is wired and listView stays null for the load that
        // follows.
        if (view != null)
        {
            listView = view.findViewById(R.id.conversation_listview);
            textInput = view.findViewById(R.id.conversation_text_input);
            send_btn = view.findViewById(R.id.conversation_send_btn);
            attachment_btn = view.findViewById(R.id.conversation_attach_btn);
            listViewBackgroundLabel = view.findViewById(R.id.conversation_listview_backgroundLabel);
            uploadContainer = view.findViewById(R.id.conversation_upload_container);
            uploadProgressBar = view.findViewById(R.id.conversation_upload_progress);
            uploadPercent = view.findViewById(R.id.conversation_upload_percent);
            uploadSize = view.findViewById(R.id.conversation_upload_size);
            attachmentCount = view.findViewById(R.id.conversation_attachment_count);

            // Read before any state change, so this is the label the layout defines.
            send_btn_text_tmp = send_btn.getText().toString();

            send_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if (isInUploadState)
                    {
                        if (uploadTask != null)
                        {
                            uploadTask.cancel();
                        }
                    }
                    else
                    {
                        sendConversationAction();
                    }
                }
            });

            textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
                {
                    // Sends only on the key-down event of an IME_NULL action, which a hardware
                    // Enter key produces; returning false leaves the event to the default
                    // handling.
                    if (keyEvent != null && actionId == EditorInfo.IME_NULL && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        sendConversationAction();
                    }

                    return false;
                }
            });

            textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    // The hint appears on the first focus only, and only while the user has no
                    // sent message on page zero.
                    if (!isShowInitialInformation && isInConversationInitializeState)
                    {
                        HP_uiview.showAlert(mContext, null, Main_App.getStrWithStyle(R.string.initial_conversation_Info));
                        isShowInitialInformation = true;
                    }
                }
            });

            attachment_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The attach button toggles: with no file it opens the chooser, and with a
                    // file it removes the attachment.
                    if (SelectedFile == null)
                    {
                        FileChooser.RequestSelectFile(mContext);
                        // The chosen file is delivered through this static listener on
                        // ContentActivity, which is set right after the chooser is requested.
                        ContentActivity.selectFileListener = new FileChooser.SelectFile() {
                            @Override
                            public void onFileSelected(Uri fileUri) {

                                attachFile(fileUri);
                            }
                        };
                    }
                    else
                    {
                        deAttachFile();
                    }
                }
            });

            setRefreshViewScroll(listView);
        }
    }

    @Override
    protected void onRefreshViewTrigger(UIRefreshView RefreshView) {

        super.onRefreshViewTrigger(RefreshView);

        // Waits one second and then reloads page zero without forcing a scroll.
        Misc_func.delay(1000, new Misc_func.closure() {
            @Override
            public void onCall() {

                initialize(true);
            }
        });
    }

    @Override
    public void onNeedRefresh()
    {
        super.onNeedRefresh();

        // An outside refresh request always ends scrolled to the latest message.
        isNeedScrollToBottomAfterRefresh = true;

        initialize(true);
    }

    private void loadConversation()
    {
        indicatorLoaderShow();

        // Position 0 is the first page; the adapter asks for later positions through the same
        // callback.
        showConversationCallback.onSendRequest(0);
    }

    /**
     * Shared by the first load and by the adapter's paging. The position is passed through so
     * setup_message_section can tell a rebuild from an append.
     */
    private ListCallbackListener showConversationCallback = new ListCallbackListener() {
        @Override
        public void onSendRequest(final int position) {

            // Cached data is ignored; only the network result reaches the list.
            MDL_user.get_user_conversation(position, true, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {

                    setup_message_section(data, position);
                }
            });
        }
    };

    private void sendConversationAction()
    {
        // The keyboard is hidden even when a send is blocked or rejected.
        Misc_func.hideKeyboard(mContext);

        if (!isInSendingState)
        {
            String text = textInput.getText().toString();

            // Needs non-blank text or an attached file. Blank text with a file still sends the raw
            // text first.
            if (text.trim().isEmpty() && this.SelectedFile == null)
            {
                ShowText(R.string.please_insert_conversation_text, ToastType.WARNING);
            }
            else
            {
                indicatorLoaderShow();

                // Set before the request starts, so a second tap while it is in flight does
                // nothing.
                isInSendingState = true;

                MDL_user.send_user_conversation_message(text, new completionHandler() {
                    @Override
                    public void onRequestLoad(@NonNull ResponseData data)
                    {
                        indicatorLoaderHide();

                        isInSendingState = false;

                        if (data.isCorrect)
                        {
                            // With a file, the list is refreshed only after the upload finishes,
                            // in uploadCompleted.
                            if (SelectedFile != null)
                            {
                                // the text is sent, whatever becomes of the file
                                textInput.setText("");

                                uploadAttachment();
                            }
                            else
                            {
                                showInitialInfoIfNeed();

                                textInput.setText("");

                                isNeedScrollToBottomAfterRefresh = true;

                                initialize(true);
                            }
                        }
                        else
                        {
                            // After a successful reauthorization the whole send runs again,
                            // reading the text still in the input field.
                            handleErrorRequest(data.error, new AuthorizeHandler() {
                                @Override
                                public void onReAuthorize(boolean isReAuthorized)
                                {
                                    if (isReAuthorized)
                                    {
                                        sendConversationAction();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private void showInitialInfoIfNeed()
    {
        // Repeats after each successful send until a reload finds one of the user's own messages
        // and clears isInConversationInitializeState.
        if (isInConversationInitializeState)
        {
            HP_uiview.showAlert(mContext, R.string.initial_conversation_send_description);
        }
    }

    private void uploadAttachment()
    {
        // Resolves the content URI to a filesystem path. If that fails, the warning is shown and
        // the file stays attached.
        String file_path = FileUtils.getPath(mContext, this.SelectedFile);
        console.log("new path : "+file_path);

        if (file_path != null)
        {
            File selected_file = new File(file_path);
            String file_name = selected_file.getName();
            String file_mimeType = FileUtils.getMimeType(selected_file);
            Uri file_uri = Uri.fromFile(selected_file);
            console.log("new file : "+file_name+" mime "+file_mimeType+" fff "+file_uri.getPath());

            // Entered before the upload starts, so the send button turns into cancel at once.
            switchUploadState(true);

            // Progress callbacks update the bar, and the completion callback leaves upload state
            // and handles the result.
            uploadTask = MDL_user.send_user_conversation_file(UniqueUploadId, file_uri, file_name, file_mimeType, new progressHandler() {
                @Override
                public void onProgress(@NonNull pr_FileTransfer data) {

                    setUploadProgress(data);
                }
            }, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data)
                {
                    uploadCompleted(data);
                }
            });
        }
        else
        {
            ShowText(R.string.error_attached_file_is_invalid, ToastType.WARNING);
        }
    }

    private void setUploadProgress(pr_FileTransfer data)
    {
        // The percent sets both the bar value and the label; 40 shows "40%" and sets the bar to
        // 40.
        int percent = data.getPercent();
        long total = data.getTotalFileSize();
        long received = data.getTransferSize();

        uploadProgressBar.setProgress(percent);
        uploadPercent.setText(percent+"%");

        // The label shows bytes sent over total, each formatted by HP_string.
        String uploaded_text = HP_string.getLatinFileSize(received)+"/"+HP_string.getLatinFileSize(total);
        uploadSize.setText(uploaded_text);
    }

    private void uploadCompleted(ResponseData data)
    {
        // Upload state is left first, so the send button and input are restored whatever the
        // result.
        switchUploadState(false);

        // On success the input is cleared, the attachment is dropped and page zero is reloaded
        // with a scroll to the bottom.
        if (data.isCorrect)
        {
            showInitialInfoIfNeed();

            textInput.setText("");

            isNeedScrollToBottomAfterRefresh = true;

            deAttachFile();

            initialize(true);
        }
        else
        {
            // An UNKNOWN error type is reported as a cancelled upload, and the file stays attached
            // so the user can send again.
            if (data.error.type == ResponseError.errorType.UNKNOWN)
            {
                ShowText(Main_App.getStr(R.string.upload_item_cancelled), ToastType.WARNING);
            }
            else
            {
                // Other errors go to the shared handler. After reauthorization only the upload is
                // retried, because the text was already sent.
                handleErrorRequest(data.error, new AuthorizeHandler() {
                    @Override
                    public void onReAuthorize(boolean isReAuthorized)
                    {
                        if (isReAuthorized)
                        {
                            uploadAttachment();
                        }
                    }
                });
            }
        }
    }

    private void switchUploadState(boolean isUploadState)
    {
        // Both flags change together, so sendConversationAction stays blocked for the whole
        // upload.
        if (isUploadState)
        {
            isInUploadState = true;
            isInSendingState = true;

            send_btn.setText(Main_App.getStr(R.string.cancel_text));

            Animations.fadeIn(uploadContainer, 400);
        }
        else
        {
            isInUploadState = false;
            isInSendingState = false;

            send_btn.setText(send_btn_text_tmp);

            // The container is set to GONE only after the fade-out has finished.
            Animations.fadeOut(uploadContainer, 400, new Animations.completed() {
                @Override
                public void onCompleted() {

                    uploadContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Both branches post with a delay, so the scroll runs after the list has laid out new adapter
     * data. The smooth scroll animates and setSelection jumps. Both target getCount() - 1, the
     * last row.
     */
    private void scrollToBottom(boolean animate, int delay)
    {
        if (animate)
        {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    listView.smoothScrollToPosition(listView.getCount() - 1);
                }
            }, delay);
        }
        else
        {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    listView.setSelection(listView.getCount() - 1);
                }
            }, delay);
        }
    }

    private void setup_message_section(final ResponseData data, final int position)
    {
        // For page zero, the loader is hidden and the refresh view closes whether or not the
        // request succeeded.
        if (position == 0)
        {
            indicatorLoaderHide();

            loadCompleted();
        }

        // After the error is passed to the handler, execution still goes on to read the list
        // below. A successful reauthorization reloads page zero.
        if (!data.isCorrect)
        {
            handleErrorRequest(data.error, new AuthorizeHandler() {
                @Override
                public void onReAuthorize(boolean isReAuthorized) {

                    if (isReAuthorized)
                    {
                        loadConversation();
                    }
                }
            });
        }

        List<obj_contactUs_messages> list_obj = data.getDataObject();

        if (position == 0)
        {
            if (list_obj != null)
            {
                if (list_obj.size() != 0)
                {
                    // The reply text carries the total message count; a missing or non-numeric
                    // value becomes 0.
                    Long total = Misc_func.parseLong(data.resText);
                    if (total == null) total = 0L;

                    console.log("totallll>>>><<< "+total);

                    TotalConversationCount = total;

                    String currentUserId = UsersManager.sharedInstance().getCurrentUserData(true).id;

                    // The first message's time is saved as the read time only when it is positive,
                    // but badges are cleared for any time that parses.
                    String time_str = list_obj.get(0).time;
                    if (time_str != null)
                    {
                        Long time = Misc_func.parseLong(time_str);
                        if (time != null)
                        {
                            if (time > 0)
                            {
                                Main_Settings.SaveReadTimeChat(time);
                            }

                            removeBadges();
                        }
                    }

                    boolean isSentMessage = false;

                    // Looks for any message from the current user. With a null user id none can
                    // match, so the conversation stays in its initial state.
                    for (obj_contactUs_messages message : list_obj)
                    {
                        if (currentUserId != null && currentUserId.equals(message.sender.id))
                        {
                            isSentMessage = true;
                            break;
                        }
                    }

                    isInConversationInitializeState = !isSentMessage;

                    // Page zero always gets a fresh adapter, which uses showConversationCallback
                    // for more pages and errorCallback for its failures.
                    VerticalExtensibleList_conversation adapter = new VerticalExtensibleList_conversation(mContext, list_obj, showConversationCallback, errorCallback, total);
                    listView.setAdapter(adapter);
                    listViewBackgroundLabel.setVisibility(View.GONE);

                    Animations.fadeIn(listView, 200);

                    // Scrolls on the first load or when a scroll was requested; a plain
                    // pull-to-refresh keeps the current position.
                    if (!isReloading || isNeedScrollToBottomAfterRefresh)
                    {
                        scrollToBottom(false, 10);

                        isNeedScrollToBottomAfterRefresh = false;
                    }
                }
                else
                {
                    // An empty page zero shows the background label instead. A null list leaves
                    // the screen unchanged.
                    listViewBackgroundLabel.setVisibility(View.VISIBLE);

                    listViewBackgroundLabel.setText(Main_App.getStr(R.string.conversation_empty_text));
                }
            }
        }
        else
        {
            // Later pages are appended to the existing adapter, which is cast to its
            // VerticalExtensibleList base.
            VerticalExtensibleList adapter = (VerticalExtensibleList)listView.getAdapter();
            adapter.addDataToList(position, list_obj);
        }
    }

    private void loadCompleted()
    {
        // The refresh view closes one second after the first page arrives.
        Misc_func.delay(1000, new Misc_func.closure() {
            @Override
            public void onCall() {

                hideRefreshView();
            }
        });
    }

    private void attachFile(Uri uri)
    {
        // Storing the URI is all that attaching does; the file is only read when the upload
        // starts.
        this.SelectedFile = uri;

        attachmentCount.setVisibility(View.VISIBLE);

        console.log("uri selecteddd : "+uri.getPath());
    }

    private void deAttachFile()
    {
        this.SelectedFile = null;

        attachmentCount.setVisibility(View.GONE);
    }

    /**
     * Resets the unseen-chat counter, removes the conversation badge from the bottom navigation
     * and cancels the last notifications.
     */
    private void removeBadges()
    {
        Mutants.NEW_CHAT_COUNT = 0;

        FragmentNavigation main_controller = Mutants.getMainController();
        if (main_controller != null)
        {
            main_controller.removeBottomNavigationBadge(BottomNavigationType.CONVERSATION);
        }

        TimelineManager.sharedInstance().cancelLastNotifications();
    }

    /**
     * Errors reported by the list adapter go to the base handler, with no retry.
     */
    private ResponseErrorCallback errorCallback = new ResponseErrorCallback() {
        @Override
        public void onError(ResponseError error) {

            handleErrorRequest(error);
        }
    };
}
