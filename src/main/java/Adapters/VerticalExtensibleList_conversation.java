/*
 * Binds a conversation's messages to list rows. For each position it picks a loading row, a
 * show-more button, or a left or right bubble, with or without an attachment, based on whether the
 * current user sent the message and whether it carries data. getItemViewType chooses the row type.
 * getView inflates the matching layout when no recycled view is given, then hands the row to a
 * short-lived binder object that fills it. Video and other non-image files are downloaded through
 * the DownloadsManager singleton; binders reconnect to running downloads by message id and tag the
 * details label with that id, so late callbacks only touch a row still showing the same message.
 */
package Adapters;

import Custom.View.UIIconView;
import Custom.View.UILabel;

import GlobalObjects.FileDownload;
import GlobalObjects.FragmentNavigation;
import GlobalObjects.LinkType;
import GlobalObjects.ListCallbackListener;
import GlobalObjects.ResponseError;
import GlobalObjects.ResponseErrorCallback;
import GlobalObjects.obj_contactUs_messages;
import GlobalObjects.obj_fileDownloading;
import GlobalObjects.obj_message_file;
import GlobalObjects.obj_message_link;

import Helper.HP_image;
import Helper.HP_link;
import Helper.HP_string;
import Helper.Misc_func;

import ImageBrowser.ImageViewer;

import Managers.DownloadsManager;
import Managers.UsersManager;

import Utils.ImageTransform;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldabex.android.Const;
import com.teldabex.android.Main_App;
import com.teldabex.android.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Relies on fields and methods of VerticalExtensibleList: mInflater, mContext, isInLoadingState,
 * IsDataEnded, totalItemsCount, setListItems and getItem. While data is loading or more can be
 * fetched, position 0 becomes the loading row or the show-more row instead of a message.
 */
public class VerticalExtensibleList_conversation extends VerticalExtensibleList
{
        /**
         * Read once when the adapter is built, because field initializers run before the
         * constructor body. getItemViewType compares every sender id with this value, and no code
         * here assigns it again, so a change of signed-in user shows only in a new adapter.
         */
        private String CurrentUserId = UsersManager.sharedInstance().getCurrentUserData(true).id;
        /**
         * Receives download failures and the error for a file no app can open. Each use checks it
         * for null first, so passing null silently drops those errors.
         */
        public ResponseErrorCallback mErrorCallback;

        /**
         * Stores the total count, the items and an inflater for the given context. mContext is
         * used later as the Context for the image viewer, the video activity and the chooser. It
         * is also cast to FragmentNavigation for profile and link taps, but only when it
         * implements that interface.
         */
        public VerticalExtensibleList_conversation(Context context,List<obj_contactUs_messages> Content,ListCallbackListener listener,ResponseErrorCallback errorCallback,long total)
        {
                super();
                totalItemsCount = total;
                setListItems(Content);
                mInflater = LayoutInflater.from(context);
                mContext = context;

                mCallbackListener = listener;
                mErrorCallback    = errorCallback;
        }
        @Override
        public int getItemViewType(int position)
        {
                // Loading takes priority over the show-more button. With isInLoadingState true,
                // position 0 is a loading row even when IsDataEnded is false. Only when neither
                // case applies is the message at the position read.
                if (isInLoadingState && position == 0)
                        return RowType.LOADING.getIntValue();
                else if (!IsDataEnded && position == 0)
                        return RowType.SHOW_MORE_BTN.getIntValue();
                else
                {
                        obj_contactUs_messages item = (obj_contactUs_messages)getItem(position);
                        // A message whose sender id equals the current user's id goes on the
                        // right. A different sender id, or a null one, goes on the left, because
                        // equals returns false for null.
                        boolean is_right            = CurrentUserId.equals(item.sender.id);

                        // Any non-null data, whether file or link, selects an attachment layout.
                        // getView then fills only obj_message_file and obj_message_link data.
                        if (item.data != null)
                                return is_right ? RowType.LIST_WITH_ATTACHMENT_RIGHT.getIntValue() : RowType.LIST_WITH_ATTACHMENT_LEFT.getIntValue();
                        else
                                return is_right ? RowType.LIST_RIGHT.getIntValue() :RowType.LIST_LEFT.getIntValue();
                }
        }
        /**
         * Returns 7, one per RowType constant. Android requires every getItemViewType result to
         * lie between 0 and count minus 1, and this holds because row types are ordinals of the
         * same enum. HEADER is counted even though getItemViewType never returns it.
         */
        @Override
        public int getViewTypeCount() { return RowType.values().length; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
                int rowType     = getItemViewType(position);
                ViewHolder holder;

                // A layout is inflated only for a fresh row. The ListView recycles views by view
                // type, so a non-null convertView already has the layout for this rowType and
                // carries its ViewHolder as its tag.
                if (convertView == null)
                {
                        holder = new ViewHolder();

                        if (rowType == RowType.LIST_WITH_ATTACHMENT_LEFT.getIntValue())
                                convertView = mInflater.inflate(R.layout.listview_comment_attachment_left_row, null);

                        if (rowType == RowType.LIST_WITH_ATTACHMENT_RIGHT.getIntValue())
                                convertView = mInflater.inflate(R.layout.listview_comment_attachment_right_row, null);

                        if (rowType == RowType.LIST_LEFT.getIntValue())
                                convertView = mInflater.inflate(R.layout.listview_comment_left_row, null);

                        if (rowType == RowType.LIST_RIGHT.getIntValue())
                                convertView = mInflater.inflate(R.layout.listview_comment_right_row, null);

                        if (rowType == RowType.LOADING.getIntValue())
                                convertView = mInflater.inflate(R.layout.listview_loading_row, null);

                        if (rowType == RowType.SHOW_MORE_BTN.getIntValue())
                                convertView = mInflater.inflate(R.layout.listview_show_more_row, null);

                        // Each type getItemViewType can return has an inflate branch above, so
                        // convertView is set by this point. HEADER has no branch, but it is never
                        // produced.
                        assert convertView != null;
                        // The holder travels with the view, so the recycled path below can get it
                        // back with getTag.
                        convertView.setTag(holder);
                }
                else
                        holder = (ViewHolder) convertView.getTag();

                // Attachment rows create a new listWithAttachment binder on every bind. Callbacks
                // from an earlier binder for the same view may still arrive later, which is why
                // binders check the label tag before writing.
                if (rowType == RowType.LIST_WITH_ATTACHMENT_LEFT.getIntValue() ||
                    rowType == RowType.LIST_WITH_ATTACHMENT_RIGHT.getIntValue())
                {
                        obj_contactUs_messages item = (obj_contactUs_messages)getItem(position);
                        // Data that is neither a file nor a link leaves the row as it was inflated
                        // or recycled, including any old content.
                        if (item.data instanceof obj_message_file)
                        {
                                obj_message_file item_data = (obj_message_file)item.data;
                                // getFileType lowercases the MIME type directly, so item_data.type
                                // must not be null here.
                                fileTypeWithIcon file      = getFileType(item_data.type);
                                String file_ext;

                                // The local extension follows the kind of file: videos are stored
                                // with the MP4 extension and everything else with DAT. These match
                                // the names the tap handler uses when it starts a download, so the
                                // existence check finds those files.
                                if (file.type == FileType.VIDEO)
                                        file_ext   = DownloadsManager.FileExtension_MP4;
                                else
                                        file_ext   = DownloadsManager.FileExtension_DAT;

                                // Only videos and unknown files are downloaded to disk. Images are
                                // shown from their URL, so they skip the local-file check.
                                if (file.type == FileType.VIDEO || file.type == FileType.UNKNOWN)
                                {
                                        // Looks for an already downloaded copy of this attachment
                                        // in the conversation directory. A null result means there
                                        // is none, and the size is shown instead.
                                        String file_path = DownloadsManager.isConversationFileExist(item_data.path,file_ext);
                                        if (file_path == null)
                                        {
                                                // The size arrives as a string. If parsing yields
                                                // null, the size label is left empty rather than
                                                // failing the bind.
                                                Long size                 = Misc_func.parseLong(item_data.size);
                                                String file_size          = (size == null ? "" : HP_string.getLatinFileSize(size));

                                                // The MIME type is passed along so that a tap on an
                                                // UNKNOWN file can open it with a matching app.
                                                holder.view               = new listWithAttachment(item.id,
                                                                                                   item.sender.fullname,
                                                                                                   HP_string.elapsed_time(item.time),
                                                                                                   item.sender.image,
                                                                                                   item.sender.id,
                                                                                                   item_data.name,
                                                                                                   file.icon,
                                                                                                   file_size,
                                                                                                   file.type,
                                                                                                   item_data.path,
                                                                                                   item_data.type).getView(mInflater, convertView, position);
                                        }
                                        else
                                        {
                                                // A local copy exists, so the size label shows the
                                                // downloaded text instead of the byte size.
                                                // completeDownload sets the same text after a
                                                // successful download.
                                                String file_size         = Main_App.getStr(R.string.downloaded);
                                                String file_title        = item_data.name;

                                                holder.view              = new listWithAttachment(item.id,
                                                                                                  item.sender.fullname,
                                                                                                  HP_string.elapsed_time(item.time),
                                                                                                  item.sender.image,
                                                                                                  item.sender.id,
                                                                                                  file_title,
                                                                                                  file.icon,
                                                                                                  file_size,
                                                                                                  file.type,
                                                                                                  item_data.path,
                                                                                                  item_data.type).getView(mInflater, convertView, position);
                                        }
                                }
                                else
                                {
                                        // Images are given no MIME type, because only the UNKNOWN
                                        // tap path reads it.
                                        Long size                 = Misc_func.parseLong(item_data.size);
                                        String file_size          = (size == null ? "" : HP_string.getLatinFileSize(size));

                                        holder.view               = new listWithAttachment(item.id,
                                                                         item.sender.fullname,
                                                                         HP_string.elapsed_time(item.time),
                                                                         item.sender.image,
                                                                         item.sender.id,
                                                                         item_data.name,
                                                                         file.icon,
                                                                         file_size,
                                                                         file.type,
                                                                         item_data.path,null).getView(mInflater, convertView, position);
                                }
                        }
                        else if (item.data instanceof obj_message_link)
                        {
                                // Links use their title as the details text, the link icon, an
                                // empty size and a null FileType. The null type makes a tap open
                                // the URL through HP_link instead of downloading anything.
                                obj_message_link item_data = (obj_message_link)item.data;
                                holder.view                = new listWithAttachment(item.id,
                                                                   item.sender.fullname,
                                                                   HP_string.elapsed_time(item.time),
                                                                   item.sender.image,
                                                                   item.sender.id,
                                                                   item_data.title,
                                                                   Const.ICON_LINK,
                                                                   "",
                                                                   null,
                                                                   item_data.url,null).getView(mInflater, convertView, position);
                        }
                }
                // Plain text rows get the body as their comment and no download handling.
                if (rowType == RowType.LIST_LEFT.getIntValue() ||
                    rowType == RowType.LIST_RIGHT.getIntValue())
                {
                                obj_contactUs_messages item = (obj_contactUs_messages)getItem(position);
                                holder.view                 = new list(item.id,
                                                       item.sender.fullname,
                                                       item.body,
                                                       HP_string.elapsed_time(item.time),
                                                       item.sender.image,
                                                       item.sender.id).getView(mInflater, convertView, position);
                }
                // Loading and show-more rows are filled by the loading and show_more binders,
                // which need no message data.
                if (rowType == RowType.LOADING.getIntValue())
                        holder.view = new loading().getView(mInflater, convertView, position);

                if (rowType == RowType.SHOW_MORE_BTN.getIntValue())
                        holder.view = new show_more().getView(mInflater, convertView, position);

                // Returns the same view object that was inflated or recycled. Binders fill it in
                // place and return it unchanged.
                return convertView;
        }
        /**
         * Binds a plain text message: name, body, elapsed time and avatar. Tapping the avatar or
         * the name opens the sender's profile.
         */
        private class list implements ListItem
        {
                String id;
                String fullname;
                String comment;
                String time;
                String avatar;
                String userId;

                public list(String id,String fullname,String comment,String time,
                            String avatar,String userId)
                {
                        this.id       = id;
                        this.fullname = fullname;
                        this.comment  = comment;
                        this.time     = time;
                        this.avatar   = avatar;
                        this.userId   = userId;
                }
                @Override
                public View getView(LayoutInflater inflater, View convertView,int position)
                {
                        // Views are looked up on every bind rather than cached in the holder, so
                        // any recycled text row view works as long as it has these ids.
                        UILabel fullname_label              = convertView.findViewById(R.id.listview_comment_row_fullname);
                        UILabel comment_label               = convertView.findViewById(R.id.listview_comment_row_text);
                        UILabel time_label                  = convertView.findViewById(R.id.listview_comment_row_time);
                        ImageView image_view                = convertView.findViewById(R.id.listview_comment_row_avatar);


                        fullname_label.setText(fullname);
                        comment_label.setText(comment);
                        time_label.setText(time);
                        // A new ImageTransform is made for each bind and passed to HP_image, which
                        // loads the avatar into the view.
                        ImageTransform transformation = new ImageTransform();
                        HP_image.setImage(avatar, image_view,  transformation);

                        View.OnClickListener show_user_listener = new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Navigation needs a context that implements FragmentNavigation.
                                // Without one, or without a sender id, the tap does nothing.
                                if (mContext instanceof FragmentNavigation && userId != null)
                                    HP_link.goToLink((FragmentNavigation)mContext, LinkType.USER,userId);
                            }
                        };

                        image_view.setOnClickListener(show_user_listener);
                        fullname_label.setOnClickListener(show_user_listener);

                        return convertView;
                }

        }
        /**
         * Binds a file or link message and owns that message's download state. It keeps the
         * original title so it can be restored, and remembers the labels it last bound so progress
         * and completion callbacks can write into them. On a tap it decides whether to open,
         * download or cancel.
         */
        private class listWithAttachment implements ListItem
        {
                /**
                 * Set in getView and kept even after the view is recycled for another message.
                 * Callbacks compare the label's tag with id before writing into it.
                 */
                private UILabel details_label;
                private UILabel size_label;
                /**
                 * Copy of the original title. changeTitle(null) restores it. The tap handler
                 * compares attachmentDetails with it: a match means no download is shown as
                 * running, so an existing file may be opened.
                 */
                private String attachmentDetails_tmp = "";
                /**
                 * Set for a download started from this binder, and for one picked up again
                 * through retrieveFileDownloading, so a tap can cancel either.
                 */
                @Nullable DownloadsManager.RetrieveTask fileDownloadTask;

                String id;
                String fullname;
                String time;
                String avatar;
                String userId;
                /**
                 * The title currently shown. It holds the in-download text while a download runs
                 * here.
                 */
                String attachmentDetails;
                String attachmentIcon;
                String attachmentSize;
                String url;
                @Nullable String extraMimeType;
                /**
                 * A null value marks a link attachment.
                 */
                @Nullable FileType type;

                public listWithAttachment(String id,String fullname,String time,String avatar,String userId,
                                          String attachmentDetails,String attachmentIcon,String attachmentSize,
                                          @Nullable FileType type,String url,@Nullable String mimeType)
                {
                        this.id                        = id;
                        this.fullname                  = fullname;
                        this.time                      = time;
                        this.avatar                    = avatar;
                        this.userId                    = userId;
                        this.attachmentDetails         = attachmentDetails;
                        attachmentDetails_tmp          = attachmentDetails;
                        this.attachmentIcon            = attachmentIcon;
                        this.attachmentSize            = attachmentSize;
                        this.type                      = type;
                        this.url                       = url;
                        this.extraMimeType             = mimeType;
                }

                /**
                 * A null text restores the original title. The label is updated only when getView
                 * has already bound it and it still shows this message.
                 */
                private void changeTitle(@Nullable String text)
                {
                        if (text == null)
                                attachmentDetails = attachmentDetails_tmp;
                        else
                                attachmentDetails = text;

                        // Example: a binder for message "42" whose label now carries tag "57"
                        // updates only its own field and leaves the label alone.
                        if (details_label != null && id.equals(details_label.getTag()))
                                details_label.setText(attachmentDetails);
                }
                /**
                 * A null text is ignored, which keeps the size or "downloaded" text that is
                 * already shown. Like the title, the label is left alone once it shows another
                 * message.
                 */
                private void changeSizeText(@Nullable String text)
                {
                        if (text != null)
                        {
                                attachmentSize = text;
                                // The tag checked is the one on details_label. getView assigns
                                // both labels in the same bind, so they always belong to the same
                                // message.
                                if (size_label != null && id.equals(details_label.getTag()))
                                        size_label.setText(text);
                        }
                }
                private void updateDownloadProgress(FileDownload download)
                {
                        // The label reads received size over total size, then the percent. For
                        // example, a download at 40 percent shows "(A/B) - 40%", where A and B are
                        // the formatted received and total sizes. Only the label changes, not
                        // attachmentDetails, so a later changeTitle(null) replaces this text.
                        int percent       = download.getPercent();
                        long total        = download.getTotalFileSize();
                        long received     = download.getReceivedSize();
                        String downloaded = HP_string.getLatinFileSize(received) + "/" + HP_string.getLatinFileSize(total);

                        if (details_label != null && id.equals(details_label.getTag()))
                                details_label.setText("(" + downloaded + ") - " + percent + "%");
                }
                private void completeDownload(FileDownload download)
                {
                        String error       = download.getErrorText();
                        // A non-null error text means the download failed.
                        boolean isErrorOccur = error != null;

                        // On success the size label switches to the downloaded text. On failure
                        // the size keeps its old text and the error goes to mErrorCallback.
                        if (!isErrorOccur)
                                changeSizeText(Main_App.getStr(R.string.downloaded));
                        else if (mErrorCallback != null)
                                mErrorCallback.onError(new ResponseError(ResponseError.errorType.RAW_VALUE,error));

                        // In both outcomes the task is cleared and the original title restored.
                        // The next tap then sees the original title again, which the open check
                        // requires.
                        fileDownloadTask = null;
                        changeTitle(null);
                }
                @Override
                public View getView(LayoutInflater inflater, View convertView,int position)
                {
                        // Binds the row, then reconnects to any running download for this message
                        // id, then installs the tap handlers.
                        LinearLayout attachment_layout      = convertView.findViewById(R.id.listview_comment_attachment_row_attachmentContainer);
                        UILabel fullname_label              = convertView.findViewById(R.id.listview_comment_attachment_row_fullname);
                        UILabel time_label                  = convertView.findViewById(R.id.listview_comment_attachment_row_time);
                        ImageView image_view                = convertView.findViewById(R.id.listview_comment_attachment_row_avatar);
                        details_label                       = convertView.findViewById(R.id.listview_comment_attachment_row_attachmentDetails);
                        UIIconView icon_icon                = convertView.findViewById(R.id.listview_comment_attachment_row_attachmentIcon);
                        size_label                          = convertView.findViewById(R.id.listview_comment_attachment_row_attachmentSize);
                        // The label carries the message id shown, so the callbacks of a binder whose
                        // view was recycled for another message leave it alone.
                        details_label.setTag(id);

                        fullname_label.setText(fullname);
                        time_label.setText(time);
                        details_label.setText(attachmentDetails);
                        icon_icon.setText(attachmentIcon);
                        size_label.setText(attachmentSize);

                        ImageTransform transformation = new ImageTransform();
                        HP_image.setImage(avatar, image_view,  transformation);

                        // Asks the DownloadsManager whether a download is running under this
                        // message id, passing handlers that route progress and completion to this
                        // binder. This lets a row bound again after scrolling keep showing
                        // progress. A non-null result means the download is still going.
                        obj_fileDownloading obj_downloading = DownloadsManager.sharedInstance().retrieveFileDownloading(id, new DownloadsManager.progressHandler()
                        {
                            @Override
                            public void onProgress(FileDownload download)
                            {
                                updateDownloadProgress(download);
                            }
                        }, new DownloadsManager.completionHandler()
                        {
                            @Override
                            public void onComplete(FileDownload download)
                            {
                                completeDownload(download);
                            }
                        });
                        // Shows the in-download title and keeps the running task, so a tap on this
                        // row can cancel it.
                        if (obj_downloading != null)
                        {
                                changeTitle(Main_App.getStr(R.string.in_download_file_state));
                                fileDownloadTask = obj_downloading.task;
                        }

                        attachment_layout.setOnClickListener(new View.OnClickListener()
                        {
                             @Override
                             public void onClick(View view)
                             {
                                 // With no FileType the attachment is a link. It opens only when
                                 // the context implements FragmentNavigation.
                                 if (type == null)
                                 {
                                        if (mContext instanceof FragmentNavigation)
                                                HP_link.goToLink((FragmentNavigation)mContext,url);
                                 }
                                 else
                                 {
                                         switch (type)
                                         {
                                                 // Images open in the full-screen viewer straight
                                                 // from their URL. The page-change listener does
                                                 // nothing because the array holds a single image.
                                                 case IMAGE:
                                                 {
                                                         String imgs []
                                                                 = {url};
                                                         new ImageViewer.Builder(mContext,imgs).setImageChangeListener(new ImageViewer.OnImageChangeListener()
                                                         {
                                                             @Override
                                                             public void onImageChange(int position)
                                                             {}
                                                         }).hideStatusBar(true).show();
                                                         break;
                                                 }
                                                 case VIDEO:
                                                 {
                                                         // Playing needs both a local MP4 and the original
                                                         // title. While a download is shown as running the
                                                         // title differs, so a tap goes to the cancel path
                                                         // even if a file already exists.
                                                         String file_path = DownloadsManager.isConversationFileExist(url, DownloadsManager.FileExtension_MP4);

                                                         if (file_path != null && attachmentDetails.equals(attachmentDetails_tmp))
                                                                    HP_link.gotoShowVideoActivity(mContext,file_path);
                                                         else
                                                         {
                                                                 // The manager, not fileDownloadTask, decides whether
                                                                 // a download is running. That check still works for
                                                                 // a binder that was rebuilt and never started the
                                                                 // download itself.
                                                                 boolean isInDownloadState = DownloadsManager.sharedInstance().retrieveFileDownloading(id) != null;

                                                                 if (isInDownloadState)
                                                                 {
                                                                         // Restores the title at once, then cancels through
                                                                         // the stored task when this binder has one.
                                                                         changeTitle(null);
                                                                         if (fileDownloadTask != null)
                                                                                 fileDownloadTask.cancel();
                                                                 }
                                                                 else
                                                                 {
                                                                         // Starting a download shows the in-download title
                                                                         // and keeps the returned task for cancelling. The
                                                                         // file is saved in the conversation directory under
                                                                         // the conversation file name with the MP4 extension,
                                                                         // the same place isConversationFileExist checks.
                                                                         changeTitle(Main_App.getStr(R.string.in_download_file_state));
                                                                         fileDownloadTask = DownloadsManager.sharedInstance().DownloadFile(id, url, new DownloadsManager.progressHandler()
                                                                         {
                                                                             @Override
                                                                             public void onProgress(FileDownload download)
                                                                             {
                                                                                 updateDownloadProgress(download);
                                                                             }
                                                                         }, new DownloadsManager.completionHandler()
                                                                         {
                                                                             @Override
                                                                             public void onComplete(FileDownload download)
                                                                             {
                                                                                 completeDownload(download);
                                                                             }
                                                                         },DownloadsManager.getConversationFileName(url, DownloadsManager.FileExtension_MP4),
                                                                         Const.APP_CONVERSATION_DIR.getAbsolutePath());
                                                                 }
                                                         }
                                                         break;
                                                 }
                                                 case UNKNOWN:
                                                 {
                                                         // Same open, cancel or download choice as for
                                                         // videos, but with the DAT extension. An existing
                                                         // file is handed to another app instead of the video
                                                         // activity.
                                                         String unknown_file_path = DownloadsManager.isConversationFileExist(url, DownloadsManager.FileExtension_DAT);

                                                         if (unknown_file_path != null && attachmentDetails.equals(attachmentDetails_tmp))
                                                         {
                                                                 Uri uri = Uri.fromFile(new File(unknown_file_path));
                                                                 String finalType = "*/*";

                                                                 if (extraMimeType != null && !extraMimeType.isEmpty())
                                                                         finalType = extraMimeType;

                                                                 Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                                                 newIntent.setDataAndType(uri, finalType);
                                                                 // NEW_TASK lets the intent start from a context that
                                                                 // is not an activity.
                                                                 newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                                 // If no app can handle the type, the error goes to
                                                                 // mErrorCallback instead of escaping the tap
                                                                 // handler.
                                                                 try
                                                                 {
                                                                         Misc_func.startChooser(mContext, newIntent, Main_App.getStr(R.string.select_application));
                                                                 }
                                                                 catch (ActivityNotFoundException anfe)
                                                                 {
                                                                         if (mErrorCallback != null)
                                                                                 mErrorCallback.onError(new ResponseError(ResponseError.errorType.RAW_VALUE,Main_App.getStr(R.string.error_not_found_app_to_handle_file)));
                                                                 }
                                                         }
                                                         else
                                                         {
                                                                 // Same running-download check as for videos, so a
                                                                 // second tap cancels a download and a tap after
                                                                 // cancelling starts a new one.
                                                                 boolean isInDownloadState = DownloadsManager.sharedInstance().retrieveFileDownloading(id) != null;

                                                                 if (isInDownloadState)
                                                                 {
                                                                         changeTitle(null);
                                                                         if (fileDownloadTask != null)
                                                                                 fileDownloadTask.cancel();
                                                                 }
                                                                 else
                                                                 {
                                                                         changeTitle(Main_App.getStr(R.string.in_download_file_state));
                                                                         fileDownloadTask = DownloadsManager.sharedInstance().DownloadFile(id, url, new DownloadsManager.progressHandler()
                                                                         {
                                                                             @Override
                                                                             public void onProgress(FileDownload download)
                                                                             {
                                                                                 updateDownloadProgress(download);
                                                                             }
                                                                         }, new DownloadsManager.completionHandler()
                                                                         {
                                                                             @Override
                                                                             public void onComplete(FileDownload download)
                                                                             {
                                                                                 completeDownload(download);
                                                                             }
                                                                         },DownloadsManager.getConversationFileName(url, DownloadsManager.FileExtension_DAT),
                                                                         Const.APP_CONVERSATION_DIR.getAbsolutePath());
                                                                 }
                                                         }
                                                 }
                                         }
                                 }
                             }
                        });

                        // Like the text row, the avatar and name open the sender's profile only
                        // with a FragmentNavigation context and a non-null sender id.
                        View.OnClickListener show_user_listener = new View.OnClickListener()
                        {
                          @Override
                          public void onClick(View view)
                          {
                              if (mContext instanceof FragmentNavigation && userId != null)
                                 HP_link.goToLink((FragmentNavigation)mContext, LinkType.USER,userId);
                          }
                        };

                        image_view.setOnClickListener(show_user_listener);
                        fullname_label.setOnClickListener(show_user_listener);

                        return convertView;
                }

        }

        /**
         * Drives both the icon and the tap behaviour. IMAGE opens the viewer, VIDEO downloads to
         * MP4 and then plays, and UNKNOWN downloads to DAT and then opens with another app.
         */
        private enum FileType
        {
                IMAGE,
                VIDEO,
                UNKNOWN
        }
        /**
         * Pairs a FileType with the icon text set on the attachment's icon view.
         */
        private class fileTypeWithIcon
        {
                public FileType type;
                public String icon;

                fileTypeWithIcon(FileType type,String icon)
                {
                        this.type = type;
                        this.icon = icon;
                }
        }
        /**
         * Classifies by MIME prefix after lowercasing with an English locale. For example,
         * "Video/MP4" gives VIDEO with the video icon, "image/png" gives IMAGE, and
         * "application/pdf" or an empty string gives UNKNOWN. A null mimeType is not handled.
         */
        private fileTypeWithIcon getFileType(String mimeType)
        {
                String lowerCaseType = mimeType.toLowerCase(Locale.ENGLISH);

                if (lowerCaseType.startsWith("image/"))
                        return new fileTypeWithIcon(FileType.IMAGE,Const.ICON_IMAGE_PREVIEW);
                else if (lowerCaseType.startsWith("video/"))
                        return new fileTypeWithIcon(FileType.VIDEO,Const.ICON_VIDEO_YOUTUBE_PREVIEW);
                else
                        return new fileTypeWithIcon(FileType.UNKNOWN,Const.ICON_ATTACH_PREVIEW);
        }
        /**
         * Each constant's ordinal is the view type id handed to the ListView, so the order of the
         * constants is the numbering: HEADER is 0 and LIST_WITH_ATTACHMENT_RIGHT is 6.
         */
        public enum RowType
        {
                HEADER,
                LOADING,
                SHOW_MORE_BTN,
                LIST_LEFT,
                LIST_RIGHT,
                LIST_WITH_ATTACHMENT_LEFT,
                LIST_WITH_ATTACHMENT_RIGHT;

                /**
                 * Reordering or inserting constants renumbers the view types. This stays
                 * consistent because getItemViewType, getView and getViewTypeCount all derive
                 * their values from this enum.
                 */
                int getIntValue()
                {
                        return ordinal();
                }
        }
}
