/*
 * Shows how much storage downloaded videos and cached data use, and lists the downloaded videos
 * with actions to remove them. Each load runs LoadingTask: it sizes the video folder and the image
 * disk cache, formats both sizes and fetches the video list off the main thread, then builds a
 * fresh adapter on the main thread. The adapter's callbacks either reload or start a removal task.
 * A removal task blocks input and shows the loader, deletes in the background, then restores input
 * and reloads through initialize.
 */
package com.teldabex.android;

import Adapters.DownloadManagementList;

import GlobalObjects.obj_videoDownloaded;

import Helper.HP_string;

import Managers.CacheManager;
import Managers.DownloadsManager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.util.List;

public class DownloadManagementFragment extends BaseFragment
{
    ListView listView;
    String videoSizeText;
    String otherDataSizeText;
    List<obj_videoDownloaded> videoList;

    public static DownloadManagementFragment newInstance() {

        return new DownloadManagementFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_management, container, false);
    }

    @Override
    public void onStartAfterAnimation() {
        super.onStartAfterAnimation();

        initialize();
    }

    @Override
    public void loadNavigationBar()
    {
        super.loadNavigationBar();

        if (mFragmentNavigation != null)
        {
            mFragmentNavigation.setHeaderTitle(Main_App.getStr(R.string.download_management));
        }
    }

    private void initialize()
    {
        View view = getView();

        if (view != null)
        {
            // The loader shown here stays up until LoadingTask.onPostExecute hides it.
            indicatorLoaderShow();

            listView = view.findViewById(R.id.download_management_listView);

            // The thread pool executor runs this load alongside other AsyncTasks instead of
            // queuing it behind them.
            new LoadingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Counts only regular files in the video folder that have stored download data, so subfolders
     * and untracked files are left out. A null listing, such as for a missing folder, gives 0.
     */
    private long getDownloadedVideoFolderSize()
    {
        long length = 0;
        File[] files = Const.APP_VIDEO_DIR.listFiles();

        if (files != null)
        {
            for (File file : files)
            {
                if (file.isFile())
                {
                    String file_name = file.getName();

                    obj_videoDownloaded file_data = Main_Settings.RetrieveVideoDownloadedData(file_name);

                    if (file_data != null)
                    {
                        length += file.length();
                    }
                }
            }
        }
        else
        {
            length = 0;
        }

        return length;
    }

    private class LoadingTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs on a background thread and stores its results in fragment fields, which
            // onPostExecute reads on the main thread.
            videoSizeText = HP_string.getPersianFileSize(getDownloadedVideoFolderSize());
            videoSizeText = Main_App.getStr(R.string.films_text, videoSizeText);

            otherDataSizeText = HP_string.getPersianFileSize(CacheManager.getImageDiskCacheSize());
            otherDataSizeText = Main_App.getStr(R.string.photo_and_other_data_text, otherDataSizeText);

            videoList = DownloadsManager.getListOfVideoDownloaded();

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            indicatorLoaderHide();

            // A new adapter is built on every load, carrying the size texts and the callbacks that
            // reload or remove data.
            listView.setAdapter(new DownloadManagementList(mContext, videoList, videoSizeText, otherDataSizeText, new DownloadManagementList.RefreshListener() {
                @Override
                public void onNeedRefresh() {

                    initialize();
                }

                @Override
                public void onRemoveOtherData()
                {
                    new RemoveOtherDataTask().execute();
                }

                @Override
                public void onRemoveAllVideo()
                {
                    new RemoveAllVideoTask().execute();
                }
            }));
        }
    }

    private class RemoveOtherDataTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Input is blocked while deleting so the list cannot be used on stale data.
            disableUserInteraction(true);
            indicatorLoaderShow();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Clears the image caches on disk and in memory and the stored response cache.
            CacheManager.removeDiskImagesCache();
            CacheManager.removeMemoryImagesCache();
            CacheManager.clearResponseCache();

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            disableUserInteraction(false);

            // Reloading shows the loader again and recalculates both sizes and the video list.
            initialize();
        }
    }

    private class RemoveAllVideoTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            disableUserInteraction(true);
            indicatorLoaderShow();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Deletes every downloaded video through DownloadsManager before the list is reloaded.
            DownloadsManager.deleteAllVideoDownloaded();

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            disableUserInteraction(false);

            initialize();
        }
    }
}
