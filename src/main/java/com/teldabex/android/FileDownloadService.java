/*
 * Downloads one file per intent over HTTP and streams it into a file whose URL, name and directory
 * come from intent extras, with progress shown in a notification and sent as local broadcasts.
 * onHandleIntent runs on the IntentService worker thread and passes the URL to initDownload, which
 * runs the Retrofit call synchronously. downloadFile then copies the body to disk, reporting
 * progress about once per second, and onDownloadComplete ends it with a 100 percent broadcast.
 * Failures go through sendUnableDownload, which broadcasts an error and then calls cancelDownload.
 * Clients bound through LocalBinder can call cancelDownload from another thread, and the flags
 * isStopTask and isDownloadCompleted carry state between these paths.
 */
package com.teldabex.android;

import GlobalObjects.FileDownload;

import Helper.HP_string;

import Managers.DownloadsManager;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class FileDownloadService extends IntentService {

  /**
   * Holds the running call so cancelDownload can abort it; it is set in initDownload before the
   * blocking execute and cleared after a cancel.
   */
  private RetrieveTask downloadTask;
  /**
   * One id is used for every notify and cancel, so each progress update replaces the same
   * notification.
   */
  private int NOTIFICATION_ID = 19;
  /**
   * Set in onHandleIntent; cancelDownload rebuilds the output path from the directory and name to
   * delete a partial file.
   */
  private String DownloadFileUrl = "" , DownloadFileName = "" , DownloadFileDirectoryPath = ""; ;
  private NotificationManager notificationManager;
  private NotificationCompat.Builder notificationBuilder;
  /**
   * isDownloadCompleted keeps a finished file from being deleted by cancelDownload; isStopTask
   * records that a cancel ran, and error broadcasts pass it on.
   */
  private boolean isDownloadCompleted = false , isStopTask = false;
  public FileDownloadService() {
    super("File Download Service");
  }
  private final IBinder mBinder = new LocalBinder();

  /** method for clients */
  public void cancelDownload() {
    console.e("cancellllll","video cancellled");

    // isStopTask is set before the call is cancelled, so the IOException the cancel causes in
    // initDownload is broadcast with the task-removed flag true.
    if(downloadTask != null)
    {
      isStopTask = true;
      downloadTask.cancel();
      downloadTask = null;
    }
    if(notificationBuilder != null && notificationManager != null) {
      notificationManager.cancel(NOTIFICATION_ID);
    }
    // A partial file is deleted, but after onDownloadComplete the flag is true, so the later
    // cancelDownload from onDestroy keeps the finished file.
    if(!isDownloadCompleted) {
      File dir = new File(DownloadFileDirectoryPath);
      File outputFile = new File(dir, DownloadFileName);

      if (outputFile.exists()) {
        outputFile.delete();
      }
    }
  }

  public class LocalBinder extends Binder {
    public FileDownloadService getService() {
      // Return this instance so clients can call public methods
      return FileDownloadService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // A "preparing" notification is shown before any network work, and the progress updates later
    // reuse its builder.
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_download)
            .setContentTitle(Main_App.getStr(R.string.video_download))
            .setContentText(Main_App.getStr(R.string.prepare_download_state))
            .setAutoCancel(true);
    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

    DownloadFileUrl = intent.getStringExtra(DownloadsManager.FILE_URL_KEY_EXTRA);
    DownloadFileName = intent.getStringExtra(DownloadsManager.FILE_NAME_KEY_EXTRA);
    DownloadFileDirectoryPath = intent.getStringExtra(DownloadsManager.FILE_DIR_KEY_EXTRA);

    initDownload(DownloadFileUrl);
  }

  private void initDownload(String url){
    // Retrofit requires a base URL, but the @Url argument replaces it when the URL passed in is
    // absolute.
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://download.example/")
            .build();

    RequestDownloadFile retrofitInterface = retrofit.create(RequestDownloadFile.class);
    ResponseBody body = null;

    Call<ResponseBody> call = retrofitInterface.downloadFile(url);
    try {
      isStopTask = false;
      // The call is wrapped before execute blocks this thread, so cancelDownload can abort it
      // meanwhile.
      downloadTask = new RetrieveTask(call);

      body = call.execute().body();
      // An error status such as not found comes with no body.
      if(body != null){
        downloadFile(body);
      }else{
        sendUnableDownload(Main_App.getStr(R.string.error_unknown));
      }
    }catch(IOException e){
      isDownloadCompleted = false;
      e.printStackTrace();
      console.e("print;;;;;;;;;;","messageeeee"+e.getMessage()+" == "+e.toString());
      // Only an exception whose class is exactly java.net.SocketException is reported as a
      // cancelled download. Subclasses such as ConnectException have other canonical names and
      // fall through to the connection error.
      switch (e.getClass().getCanonicalName()){
        case "java.net.SocketException":{
          sendUnableDownload(Main_App.getStr(R.string.download_cancelled));
        }break;
        default:{
          sendUnableDownload(Main_App.getStr(R.string.error_unable_connect_to_internet));
        }
      }
    }finally {
      // The body is closed on every path, including after a read error inside downloadFile.
      if(body != null){ body.close(); }
    }

  }
  private void downloadFile(ResponseBody body) throws IOException{
    int count = -1;
    byte data[] = new byte[1024 * 4];
    // contentLength() is -1 when the server sends no length; the percent below then stays 0.
    long fileSize = body.contentLength();
    InputStream bis = new BufferedInputStream(body.byteStream(), 1024 * 8);
    File dir = new File(DownloadFileDirectoryPath);
    File outputFile = new File(dir, DownloadFileName);
    OutputStream output = new FileOutputStream(outputFile);
    long total = 0;
    long startTime = System.currentTimeMillis();
    int timeCount = 1;
    while ((count = bis.read(data)) != -1) {

      total += count;
      // publishing the progress....
      long timeCurrent = System.currentTimeMillis() - startTime;

      // timeCount is the next whole second to report. At 1500 ms elapsed, 1500 > 1000 sends a
      // report and timeCount becomes 2, so the next report waits until after 2000 ms.
      if (timeCurrent > 1000 * timeCount) {
        FileDownload download = new FileDownload();
        download.setTotalFileSize(fileSize);

        // The product is computed in long. For example, 2,500,000 bytes of 10,000,000 gives
        // 250,000,000 / 10,000,000 = 25.
        int percent = fileSize > 0 ? (int) ((total * 100) / fileSize) : 0;
        download.setReceivedSize(total);
        download.setPercent(percent);

        sendNotification(download);
        timeCount++;
      }
      output.write(data, 0, count);
    }
    console.e("sizzzeeeeee","dddffff end");
    output.flush();
    output.close();
    bis.close();
    // Reached only when read returns -1; any exception from read or write goes to the catch in
    // initDownload instead.
    onDownloadComplete();
  }
  private void sendNotification(FileDownload download) {
    sendDownloadIntent(download);
    notificationBuilder.setProgress(100, download.getPercent(), false);
    notificationBuilder.setContentTitle(Main_App.getStr(R.string.download_state));
    // Text reads as percent, then received size and total size formatted by HP_string.
    notificationBuilder.setContentText(download.getPercent()+"% - ("+HP_string.getPersianFileSize(download.getReceivedSize())+" از "+HP_string.getPersianFileSize(download.getTotalFileSize())+")");
    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
  }
  private void sendDownloadIntent(FileDownload download){
    Intent intent = new Intent(DownloadsManager.MESSAGE_PROGRESS); //put the same message as in the filter you used in the activity when registering the receiver
    intent.putExtra(DownloadsManager.DOWNLOAD_KEY_EXTRA,download);
    LocalBroadcastManager.getInstance(FileDownloadService.this).sendBroadcast(intent);
  }
  /**
   * Errors use the same action as progress, so receivers tell them apart by ERROR_KEY_EXTRA. The
   * cancelDownload that follows clears the notification and deletes the partial file.
   */
  private void sendUnableDownload(String text){
    Intent intent = new Intent(DownloadsManager.MESSAGE_PROGRESS); //put the same message as in the filter you used in the activity when registering the receiver
    intent.putExtra(DownloadsManager.ERROR_KEY_EXTRA,text);
    intent.putExtra(DownloadsManager.IS_TASK_REMOVED_ALREADY_KEY_EXTRA,isStopTask);
    LocalBroadcastManager.getInstance(FileDownloadService.this).sendBroadcast(intent);
    console.e("senddddd","broadcast");
    cancelDownload();
  }
  /**
   * The flag is set here so that the cancelDownload run by onDestroy after this intent keeps the
   * file.
   */
  private void onDownloadComplete() {
    FileDownload download = new FileDownload();
    download.setPercent(100);
    isDownloadCompleted = true;
    sendDownloadIntent(download);
    notificationManager.cancel(NOTIFICATION_ID);
  }
  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    // When the service stops, cancelDownload aborts any call still running and removes the
    // notification.
    cancelDownload();
    console.e("taskl","rmmmmmmmmmmm================>>>>>>>>----------------<<<<<<<< removeddddddd stoppped");

  }

  public interface RequestDownloadFile {
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
  }
  //**************SUB CLASS********************************************************************************************
  private class RetrieveTask {
    /**
     * The wrapped call; cancel passes straight through to it.
     */
    public Call<ResponseBody> task;

    public RetrieveTask(Call<ResponseBody> task ){
      this.task = task;
    }
    public void cancel(){
      this.task.cancel();
    }

  }
}
