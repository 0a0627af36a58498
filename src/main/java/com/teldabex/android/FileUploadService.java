/*
 * Uploads a file described by intent extras through API_func's UploadRequest and relays progress
 * and the result as local broadcasts. onHandleIntent gathers the name/value request parameters and
 * file details, and then initUpload starts the call. initUpload then polls isWorking, keeping the
 * IntentService worker inside onHandleIntent until the completion callback clears the flag.
 * Progress callbacks go to sendUploadIntent. Completion either broadcasts 100 percent or passes an
 * error object to sendUnableUpload, which then calls cancelUpload. Bound clients reach
 * cancelUpload through LocalBinder.
 */
package com.teldabex.android;

import GlobalObjects.RequestParam;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;
import GlobalObjects.pr_FileTransfer;
import GlobalObjects.progressHandler;

import Managers.UploadsManager;

import Model.API_func;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class FileUploadService extends IntentService {

  /**
   * Set only after UploadRequest returns the call; cancelUpload does nothing while it is null.
   */
  private RetrieveTask uploadTask;
  private String UploadFileUrl = "" , UploadFileName = ""; ;
  private Uri UploadFileDirectoryPath;
  private boolean isUploadCompleted = false , isStopTask = false;
  /**
   * Filled from the parameter extra in onHandleIntent and passed with the file to UploadRequest.
   */
  RequestParam UploadFileRequestParam;
  String UploadFileNameParam = "";
  String UploadFileContentType  = "";
  public FileUploadService() {
    super("File Upload Service");
  }
  private final IBinder mBinder = new LocalBinder();

  /** method for clients */
  public void cancelUpload() {
    console.e("cancellllll","uploadd cancellled");

    if(uploadTask != null)
    {
      // isStopTask is set first, so an error reported for the cancelled call is broadcast with the
      // task-removed flag true.
      isStopTask = true;
      uploadTask.cancel();
      uploadTask = null;
    }
  }

  public class LocalBinder extends Binder {
    public FileUploadService getService() {
      // Return this instance so clients can call public methods
      return FileUploadService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    UploadFileRequestParam = new RequestParam();
    String[] params = intent.getStringArrayExtra(UploadsManager.FILE_UPLOAD_PARAMS_EXTRA);
    // The array alternates name and value, so ["a","1","b","2"] adds a=1 and b=2. An odd length
    // adds no parameters at all.
    if(params.length % 2 == 0){
        for (int i = 0; i < params.length; i+= 2) {
            UploadFileRequestParam.add(params[i],params[i+1]);
        }
    }

    UploadFileUrl = intent.getStringExtra(UploadsManager.FILE_URL_KEY_EXTRA);
    UploadFileName = intent.getStringExtra(UploadsManager.FILE_NAME_KEY_EXTRA);
    UploadFileNameParam = intent.getStringExtra(UploadsManager.FILE_UPLOAD_NAME_PARAM_EXTRA);
    UploadFileContentType = intent.getStringExtra(UploadsManager.FILE_UPLOAD_CONTENT_TYPE_EXTRA);
    UploadFileDirectoryPath = intent.getParcelableExtra(UploadsManager.FILE_DIR_KEY_EXTRA);

    initUpload();
  }

  /**
   * This is written from the callback thread and polled by the worker, so it is volatile. Each
   * upload sets it again before it starts.
   */
  volatile boolean isWorking = true;
  /**
   * Blocks until the upload reports completion so the handler thread does not return early.
   */
  private void initUpload(){
     // Both flags are reset for each upload, so a previous cancel or finish doesn't end the wait
     // loop at once.
     isWorking = true;
     isStopTask = false;
     Call<ResponseBody> call = API_func.sharedInstance().UploadRequest(UploadFileUrl, UploadFileNameParam, UploadFileRequestParam, UploadFileName , UploadFileContentType, UploadFileDirectoryPath, new progressHandler() {
       @Override
       public void onProgress(@NonNull pr_FileTransfer data) {
         sendUploadIntent(data);
       }
     }, new completionHandler() {
       @Override
       public void onRequestLoad(@NonNull ResponseData data) {
         console.e("cmpppp","upload >>>>>mmcmp "+data.resText+" : "+data.error+" : is correcttt "+data.isCorrect);

         // isCorrect decides between the success broadcast and an error object that carries the
         // error's type number.
         if(data.isCorrect){
           onUploadComplete();
         }
         else {
           pr_FileTransfer obj = new pr_FileTransfer();
           obj.setErrorItem(data.error.getTypeNum());
           sendUnableUpload(obj);
         }
         // Cleared only after the result broadcast, so the worker loop returns after receivers
         // have been told.
         isWorking = false;
       }
     });

    uploadTask = new RetrieveTask(call);
    // Polls every 200 ms; an interrupted sleep is ignored and the loop goes on waiting.
    while(isWorking) {
      try {
        Thread.sleep(200);
      } catch (Exception e) {

      }
    }
  }



  private void sendUploadIntent(pr_FileTransfer download){
    Intent intent = new Intent(UploadsManager.MESSAGE_PROGRESS); //put the same message as in the filter you used in the activity when registering the receiver
    // Progress objects from the upload callback are forwarded unchanged under UPLOAD_KEY_EXTRA.
    intent.putExtra(UploadsManager.UPLOAD_KEY_EXTRA,download);
    LocalBroadcastManager.getInstance(FileUploadService.this).sendBroadcast(intent);
  }
  private void sendUnableUpload(pr_FileTransfer obj){
    Intent intent = new Intent(UploadsManager.MESSAGE_PROGRESS); //put the same message as in the filter you used in the activity when registering the receiver
    intent.putExtra(UploadsManager.ERROR_KEY_EXTRA,obj);
    // Lets receivers know whether cancelUpload had already run before this error.
    intent.putExtra(UploadsManager.IS_TASK_REMOVED_ALREADY_KEY_EXTRA,isStopTask);
    LocalBroadcastManager.getInstance(FileUploadService.this).sendBroadcast(intent);
    console.e("senddddd","broadcast");
    cancelUpload();
  }
  private void onUploadComplete() {
    pr_FileTransfer download = new pr_FileTransfer();
    // The success broadcast carries only the percent, set to 100.
    download.setPercent(100);
    isUploadCompleted = true;
    sendUploadIntent(download);
  }
  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stopping the service cancels any upload call still held.
    cancelUpload();
    console.e("taskl","rmmmmmmmmmmm================>>>>>>>>----------------<<<<<<<< removeddddddd stoppped");
  }

  //**************SUB CLASS********************************************************************************************
  private class RetrieveTask {
    public Call<ResponseBody> task;

    public RetrieveTask(Call<ResponseBody> task ){
      this.task = task;
    }
    public void cancel(){
      this.task.cancel();
    }

  }
}
