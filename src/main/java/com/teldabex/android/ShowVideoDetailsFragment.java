/*
 * Shows one video's details and lets the user play, share or download it. The video arrives as
 * JSON in the fragment arguments and is later replaced by the full record from MDL_video. Control
 * runs from onStartBeforeAnimation, which binds the views and hides the content, to
 * onStartAfterAnimation, which loads the details. setup_video_details then fills the views and,
 * the first time only, fetches the file size, fetches similar videos and reattaches to any running
 * download before fading the content in. The download button's handlers, the progress callbacks
 * and the permission callback all share ItemObject, isDownloadState, isVideoDownloadedAlready,
 * downloadTask and videoSizeText_tmp.
 */
package com.teldabex.android;

import Adapters.ContentListItem_last_films;
import Adapters.Models.ContentListItem_Model;
import Adapters.RecyclerItemClickListener;

import Custom.View.UIAlertView;
import Custom.View.UIButton;
import Custom.View.UIIconView;
import Custom.View.UIImageView;
import Custom.View.UILabel;

import GlobalObjects.FileDownload;
import GlobalObjects.LinkType;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_fileDownloading;
import GlobalObjects.obj_video;
import GlobalObjects.obj_videoDownloaded;

import Helper.HP_link;
import Helper.HP_string;
import Helper.HP_uiview;
import Helper.Misc_func;

import Managers.DownloadsManager;

import Model.MDL_global;
import Model.MDL_video;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ShowVideoDetailsFragment extends BaseFragment {

    public static final String  VIDEO_URL_KEY="VideoUrl";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so only the result
     * of this fragment's storage request starts a download.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;


    private ScrollView mainScroll;
    private UIImageView   ItemImage;
    private UILabel       ItemTitle;
    private UILabel       ItemViewer,ItemDuration,ItemExplain,downloadPercent,videoSize;
    private UIButton      ItemShowVideo_btn,download_video_btn;
    private RecyclerView  similarRecyclerView;
    private UIIconView    show_more_btn,show_comment_btn;

    private ProgressBar   downloadProgressBar;

    /**
     * Holds the video being shown: first the object decoded from the arguments, then the full
     * object from loadVideoDetails. Click handlers read it when clicked, so they see the latest
     * value.
     */
    private obj_video ItemObject;
    /**
     * True while a download started here or reattached in setDefaultValues is running; the
     * download button uses it to choose between start and stop.
     */
    private boolean isDownloadState=false;
    /**
     * Set when the file is found on disk or a download ends without error; the play listener then
     * prefers the local file URL.
     */
    private boolean isVideoDownloadedAlready=false;
    /**
     * Handle of the running download, used only to cancel it on a user stop; cleared when the
     * download completes.
     */
    private DownloadsManager.RetrieveTask downloadTask;
    /**
     * Last formatted total size. Progress updates overwrite videoSize with received/total, and
     * stopDownloading and completeDownload restore it from here.
     */
    private String videoSizeText_tmp="";


    /**
     * Kept so the previous touch listener can be removed when the similar list is rebuilt, since
     * cache and request results may each rebuild it.
     */
    private RecyclerItemClickListener similarItemClick=null;


    /**
     * Stores the item as Gson JSON under "ItemId" so the fragment can be rebuilt from its
     * arguments; onCreate decodes the same key.
     */
    public static ShowVideoDetailsFragment newInstance(obj_video item) {

        Bundle args = new Bundle();

        // Convert java object to JSON format,
        // and returned as JSON formatted string
        Gson gson = new Gson();
        String json = gson.toJson(item);
        args.putString("ItemId", json);


        ShowVideoDetailsFragment fragment = new ShowVideoDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras=getArguments();
        if(extras!=null) {

            Gson gson = new Gson();
            // A missing "ItemId" gives null here and leaves ItemObject unset.
            String json = extras.getString("ItemId");
            if (json != null) {
                ItemObject = gson.fromJson(json, obj_video.class);
            }
            console.e("createdd", "cccccc " + ItemObject.name);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_video_details, container, false);
        console.e("viewwww","videooooo");

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        console.e("destroy","deeeeeevideoopppppp");
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Views must be bound here before onStartAfterAnimation loads data, because the load callbacks
     * write into them. The scroll stays hidden until setup_video_details fades it in.
     */
    public void onStartBeforeAnimation()
    {
        super.onStartBeforeAnimation();

        initializeView();

        mainScroll.setVisibility(View.GONE);
    }

    /**
     * The network load is started only after the transition animation has run.
     */
    public void onStartAfterAnimation()
    {
        super.onStartAfterAnimation();

        loadVideoDetails();
    }

    public void loadNavigationBar()
    {
        super.loadNavigationBar();
        // Called here and again from setVideoDetails, so the header shows the title of the full
        // object once it has loaded.
        if(mFragmentNavigation!=null && ItemObject!=null)
            mFragmentNavigation.setHeaderTitle(ItemObject.title);
    }


    private void initializeView()
    {
        View   view=getView();
        // Without a view no field is bound and no listener is attached.
        if(view==null)
            return;


        downloadPercent         =view.findViewById(R.id.show_video_percent);
        videoSize               =view.findViewById(R.id.show_video_size);
        downloadProgressBar     =view.findViewById(R.id.show_video_downloading_progress);
        ItemImage               =view.findViewById(R.id.show_video_large_image);
        ItemTitle               =view.findViewById(R.id.show_video_title);

        ItemViewer              =view.findViewById(R.id.show_video_viewer_count);
        ItemDuration            =view.findViewById(R.id.show_video_duration);
        ItemExplain             =view.findViewById(R.id.show_video_explain);
        ItemShowVideo_btn       =view.findViewById(R.id.show_video_show_btn);
        download_video_btn      =view.findViewById(R.id.show_video_download_btn);
        similarRecyclerView     =view.findViewById(R.id.show_video_similar_video_ListView);
        mainScroll              =view.findViewById(R.id.show_video_scrollView);
        show_more_btn           =view.findViewById(R.id.show_video_more_btn);
        show_comment_btn        =view.findViewById(R.id.show_video_comment_btn);

        // Builds the video's public link from its id and shows a list: position 0 opens it in a
        // browser, 1 shares it as text, 2 shares the image currently shown in ItemImage.
        show_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //show more alert
                final String id=ItemObject.id;
                // Without an id no link can be built, so no list is shown.
                if(id!=null)
                {
                    final String video_link="http://"+ HP_link.createLinkFromLinkType(LinkType.VIDEO,id);
                    String[] list_items= Main_App.getArrayStr(R.array.video_more_items);

                    HP_uiview.showListAlert(mContext, null, Main_App.getStr(R.string.more_tools), list_items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Positions follow the order of the entries in
                            // R.array.video_more_items; reordering that array changes which action
                            // each entry runs.
                            switch (position)
                            {
                                case 0:
                                    //open browser
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(video_link));
                                    startActivity(browserIntent);
                                    break;

                                case 1:
                                    //share link  Misc_func.startChooser
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, video_link);
                                    Misc_func.startChooser(mContext, intent, Main_App.getStr(R.string.share_link));
                                    break;

                                case 2:
                                    //share screen shot
                                    String error = Misc_func.shareImage(mContext, ItemImage);
                                    // shareImage returns error text on failure and null on
                                    // success.
                                    if(error!=null)
                                        ShowText(error);
                                    break;

                            }

                        }
                    }, new UIAlertView.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                }

            }
        });


        show_comment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String id=ItemObject.id;
                // Opens the comments for this video only when it has an id.
                if(id!=null)
                    HP_link.goToVideoComment(mFragmentNavigation,id);
            }
        });


    }

    /**
     * Runs only when the object has a title. Otherwise the labels keep their old text and neither
     * the play nor the download listener is attached.
     */
    private void setVideoDetails()
    {
        if(ItemObject.title!=null)
        {

            // initialize item details
            ItemImage.setImageLink(ItemObject.image);

            loadNavigationBar();

            ItemTitle.setText(ItemObject.title);
            ItemViewer.setText(Main_App.getStr(R.string.review_text,ItemObject.views));
            ItemDuration.setText(Main_App.getStr(R.string.duration_text,ItemObject.duration));
            ItemExplain.setText(Main_App.getStr(R.string.explain_text,ItemObject.description));

            // One listener serves both the image and the play button. It reads ItemObject.video at
            // click time.
            View.OnClickListener show_video_listener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url=ItemObject.video;
                    if(isVideoDownloadedAlready)
                    {
                        // If no local URL is found, the remote URL is played instead.
                        String localUrl=DownloadsManager.getLocalDownloadedVideoUrl(url);
                        if(localUrl!=null)
                            url=localUrl;
                    }

                    HP_link.gotoShowVideoActivity(mContext,url);
                }
            };


            ItemImage.setOnClickListener(show_video_listener);
            ItemShowVideo_btn.setOnClickListener(show_video_listener);


            //<editor-fold desc="click">
            download_video_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The same button starts a download when idle and stops it while downloading.
                    if(isDownloadState==false)
                    {
                        // Writing the file needs WRITE_EXTERNAL_STORAGE. When it is not granted
                        // the request is made, and onRequestPermissionsResult starts the download
                        // only if it is granted.
                        if(checkPermission())
                            startDownloading();
                        else
                            requestPermission();
                    }
                    else
                    {
                        // isFromUser true makes stopDownloading cancel the task; isCompleted false
                        // clears the percent label.
                        stopDownloading(true,false);
                    }
                }
            });
            //</editor-fold>

        }
    }


    /**
     * completionHandlerWithCache can report twice, first from cache and then from the network. A
     * cache result is used only when correct, and a network result only when it differs, so an
     * unchanged response does not redraw the page.
     */
    private void loadVideoDetails()
    {
        indicatorLoaderShow();
        MDL_video.get_video_item(ItemObject.id,new completionHandlerWithCache(){
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                if(data.isCorrect)
                    setup_video_details(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                if(isDataChanged)
                    setup_video_details(data);
            }
        });
    }

    private void setup_video_details(ResponseData data)
    {
        // Hides the loader shown by loadVideoDetails.
        indicatorLoaderHide();

        if(data.isCorrect)
        {
            obj_video video_item=data.getDataObject(true);
            if(video_item!=null)
            {
                ItemObject=video_item;
                setVideoDetails();
                // The scroll starts hidden and is shown here, so setDefaultValues and the fade-in
                // run only on the first successful result. A later changed result only refreshes
                // the texts and listeners.
                if(mainScroll.getVisibility()!=View.VISIBLE)
                {
                    setDefaultValues();
                    Animations.fadeIn(mainScroll,400);
                }
            }
        }
        else
            handleErrorRequest(data.error);
    }

    private void setVideoSize(ResponseData data)
    {
        // The response text is read as a byte count; text that does not parse leaves the size
        // label and videoSizeText_tmp unchanged.
        Long size=Misc_func.parseLong(data.resText);
        if(size!=null)
        {
            String txt=HP_string.getLatinFileSize(size);

            videoSize.setText(txt);
            videoSizeText_tmp=txt;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Needs a video URL. It starts three things: the file-size lookup, the similar-video list for
     * the item's category, and the check for a download already running for this id.
     */
    private void setDefaultValues() {
        if(ItemObject.video!=null) {
            MDL_global.getFileSize(ItemObject.video, new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                    if (data.isCorrect)
                        setVideoSize(data);
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    if (isDataChanged)
                        setVideoSize(data);
                }
            });

            //<editor-fold desc="simillar items">
            MDL_video.get_content_last_films(0,ItemObject.category_id,new completionHandlerWithCache() {
                @Override
                public void onCacheLoad(@NonNull ResponseData data) {
                    setup_similar_video_section(data);
                    console.e("cahe","cahe loadeddd");
                }

                @Override
                public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                    if(isDataChanged)
                        setup_similar_video_section(data);
                    console.e("requuuuu","request loadeddd"+isDataChanged);
                }
            });
            //</editor-fold>




            //<editor-fold desc="retrieve video downloading">

            obj_fileDownloading itemDownloading= DownloadsManager.sharedInstance().retrieveVideoDownloading(
                    ItemObject.id,
                    new DownloadsManager.progressHandler() {
                        @Override
                        public void onProgress(FileDownload download) {
                            updateDownloadProgress(download);
                        }
                    },
                    new DownloadsManager.completionHandler() {
                        @Override
                        public void onComplete(FileDownload download) {
                            completeDownload(download);
                        }
                    }
            );

            // Reattached to a running download. The bar stays indeterminate until the first
            // progress callback, and the stored task lets the user cancel it.
            if(itemDownloading!=null)
            {
                //video is downloading
                isDownloadState=true;
                download_video_btn.setText(Main_App.getStr(R.string.stop_download));
                downloadTask=itemDownloading.task;
                downloadProgressBar.setIndeterminate(true);

            }
            else
            {
                // No running download, so the progress widgets are reset and no task is kept.
                downloadProgressBar.setIndeterminate(false);
                downloadPercent.setText("");
                videoSize.setText("");
                downloadTask=null;
                String file_name= DownloadsManager.getVideoFileName(ItemObject.video);
                obj_videoDownloaded   file_data= Main_Settings.RetrieveVideoDownloadedData(file_name);
                // The file counts as downloaded only if it exists and saved download data exists
                // for its file name. In that case the download button is hidden and play uses the
                // local file.
                if(DownloadsManager.isVideoFileDownloaded(ItemObject.video) && file_data!=null)
                {
                    download_video_btn.setVisibility(View.GONE);
                    isVideoDownloadedAlready=true;
                }

            }
            //</editor-fold>



        }
        else
        {
            console.log("errrrrrorinVideo");
        }


    }

    @Override
    public void onPause() {
        super.onPause();

        console.e("unrejjjjjj","unnnnnn");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*---------------------download Section---------------*/



    private void startDownloading()
    {
        // The UI switches to the stop state before the download call. Progress and completion go
        // to the same methods as a reattached download.
        isDownloadState=true;
        download_video_btn.setText(Main_App.getStr(R.string.stop_download));
        downloadProgressBar.setIndeterminate(true);


        downloadTask=DownloadsManager.sharedInstance().DownloadVideo(
                ItemObject,
                new DownloadsManager.progressHandler() {
                    @Override
                    public void onProgress(FileDownload download) {
                        updateDownloadProgress(download);
                    }
                },
                new DownloadsManager.completionHandler() {
                    @Override
                    public void onComplete(FileDownload download) {
                        completeDownload(download);
                    }
                }
            );

    }

    /**
     * isFromUser cancels the task, so it is true only for the button press. isCompleted keeps the
     * "completed" text in downloadPercent. For example, a successful finish calls (false, true):
     * the bar resets to 0, the size label gets the saved total, the text stays, and nothing is
     * cancelled.
     */
    private void stopDownloading(boolean isFromUser,boolean isCompleted)
    {
        isDownloadState=false;
        download_video_btn.setText(Main_App.getStr(R.string.download));
        downloadProgressBar.setIndeterminate(false);
        downloadProgressBar.setProgress(0);

        videoSize.setText(videoSizeText_tmp);

        if(isCompleted==false)
            downloadPercent.setText("");

        if(isFromUser)
            if(downloadTask!=null)
                downloadTask.cancel();
    }

    private void updateDownloadProgress(FileDownload download)
    {
        // The first progress callback ends the indeterminate state set when the download began.
        downloadProgressBar.setIndeterminate(false);

        // Example: 5 MB received of 20 MB gives a percent of 25. The bar shows 25 and the size
        // label shows both sizes as "received/total".
        int percent= download.getPercent();
        long total  =download.getTotalFileSize();
        long received =download.getReceivedSize();

        // Null checks let callbacks arrive safely even when the views were never bound.
        if(downloadPercent!=null)
            downloadPercent.setText(percent+"%");

        if(downloadProgressBar!=null)
            downloadProgressBar.setProgress(percent);


        if(videoSize!=null)
        {
            videoSize.setText(HP_string.getLatinFileSize(received) + "/" + HP_string.getLatinFileSize(total));
        }
    }

    private void completeDownload(FileDownload download)
    {
        boolean isErrorOccur=false;
        // A non-null error text marks the download as failed; null means success.
        String error=download.getErrorText();
        if(error!=null)
            isErrorOccur=true;



        //<editor-fold desc="Final downloaded work">
        if(isErrorOccur==false)
        {
            // On success the button and bar are hidden and the percent label shows the completed
            // text, which stopDownloading keeps because isCompleted is true.
            if(download_video_btn!=null)
                download_video_btn.setVisibility(View.GONE);
            if(downloadPercent!=null)
                downloadPercent.setText(Main_App.getStr(R.string.download_completed));
            if(downloadProgressBar!=null)
                downloadProgressBar.setVisibility(View.INVISIBLE);

            if(videoSize!=null)
                videoSize.setText(videoSizeText_tmp);


        }
        else
        {
            // On failure the error is shown, and stopDownloading clears the percent label and
            // restores the button to "download".
            ShowText(error);
        }
        //</editor-fold>

        downloadTask=null;
        // Only a successful download makes the play listener look for the local file.
        isVideoDownloadedAlready=(!isErrorOccur);
        // isFromUser is false because the task has already ended, so nothing is cancelled.
        stopDownloading(false,!isErrorOccur);

    }


    /*----------------permission---------------------*/

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }


    /**
     * An empty grantResults array is treated as a denial and shows the toast.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length> 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED)
                {
                    startDownloading();
                }
                else {
                    HP_uiview.showToast_Center(Main_App.getStr(R.string.permission_deny_text),false,getContext());
                }
                break;
        }
    }

    /*----------------bottom page list---------------------*/

    private void setSimilarItemOnClick(RecyclerView recyclerView,final List<obj_video> listItem)
    {
        // Without this removal, each rebuild of the list would add another listener and one tap
        // would open several fragments.
        if(similarItemClick!=null)
            recyclerView.removeOnItemTouchListener(similarItemClick);


        similarItemClick=new RecyclerItemClickListener(getContext(), recyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                console.e("click ","once cllllllll");
                // The position indexes listItem directly, so listItem must be in the same order as
                // the adapter's models; setup_similar_video_section shuffles both lists with one
                // seed to make that so.
                obj_video itemObject=listItem.get(position);
                // Opens a new instance of this fragment for the chosen video.
                GoToFragment(ShowVideoDetailsFragment.newInstance(itemObject));

                console.e("ssddddfffffg", " "+itemObject.description+" "+position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                console.e("click longgggg","clllll");
            }
        })
        ;

        recyclerView.addOnItemTouchListener(similarItemClick);
    }


    /**
     * Maps each obj_video to a list model that uses the small image. A null list leaves the
     * current adapter and click listener in place.
     */
    private void setup_similar_video_section(ResponseData data)
    {
        List<ContentListItem_Model> list_item=new ArrayList<>();

        console.e("setup","awtup_videooo");

        List<obj_video> list_obj=data.getDataObject();
        if(list_obj!=null) {

            for (obj_video obj : list_obj)
            {
                ContentListItem_Model item=new ContentListItem_Model();
                item.id=obj.id;
                item.image=obj.image_small;
                item.title=obj.title;
                item.duration=obj.duration;

                list_item.add(item);

            }


            // same seed keeps both lists in the same shuffled order
            long seed = System.nanoTime();

            // Each object adds exactly one model, so both lists have the same length, and two
            // Randoms with the same seed make the same swaps. With three items, both lists end in
            // the same order.
            Collections.shuffle(list_item, new Random(seed));
            Collections.shuffle(list_obj, new Random(seed));
            similarRecyclerView.setHasFixedSize(true);

            ContentListItem_last_films adapter = new ContentListItem_last_films(list_item);
            similarRecyclerView.setAdapter(adapter);


            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(Main_App.getContext(), LinearLayoutManager.HORIZONTAL, false);

            // Reverse layout places the first item at the end side of the horizontal row.
            layoutManager.setReverseLayout(true);
            similarRecyclerView.setLayoutManager(layoutManager);

            similarRecyclerView.setItemAnimator(new DefaultItemAnimator());


            // The click listener gets the shuffled objects so each tap matches the card that was
            // tapped.
            setSimilarItemOnClick(similarRecyclerView,list_obj);

        }
    }


}
