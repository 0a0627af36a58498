/*
 * Queues file uploads and runs them one at a time through FileUploadService, passing the target
 * url, file name, Uri, content type, form field name and flattened request parameters as intent
 * extras. Progress, success and failure come back as local broadcasts on MESSAGE_PROGRESS and
 * reach the running item's handlers in mProgress and mCompletion. On completion the running task's
 * cancel stops the service, drops it from uploadItemList and starts the first queued task; the
 * receiver is unregistered once the queue is empty, and the finished item's handler is called
 * last. Urls are the HP_server.url form of the base address with a method name appended.
 */
package Managers;

import GlobalObjects.RequestParam;
import GlobalObjects.obj_fileUploading;
import GlobalObjects.pr_FileTransfer;

import Helper.HP_server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.teldabex.android.FileUploadService;
import com.teldabex.android.Main_App;
import com.teldabex.android.console;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class UploadsManager {
	
	/**
	 * Differs from the download action string, so the two managers' receivers do not see each
	 * other's broadcasts.
	 */
	public static final String MESSAGE_PROGRESS = "message_progress_update";
	
	public static final String FILE_URL_KEY_EXTRA = "file_upload_url";
	public static final String FILE_NAME_KEY_EXTRA = "file_upload_extension";
	public static final String FILE_DIR_KEY_EXTRA  = "file_upload_directory";
	public static final String FILE_UPLOAD_NAME_PARAM_EXTRA  = "file_upload_name_parameter";
	public static final String FILE_UPLOAD_PARAMS_EXTRA  = "file_upload_parameters";
	public static final String FILE_UPLOAD_CONTENT_TYPE_EXTRA = "file_upload_content_type";
	
	/**
	 * Holds a pr_FileTransfer parcelable rather than a string; when present, the upload counts as
	 * failed and the object is passed on as the result.
	 */
	public static final String ERROR_KEY_EXTRA = "file_upload_error";
	/**
	 * Read only together with an error; true keeps currentUploadCompleted from cancelling the
	 * running task.
	 */
	public static final String IS_TASK_REMOVED_ALREADY_KEY_EXTRA = "is_removed_upload_task_already";
	public static final String UPLOAD_KEY_EXTRA = "upload_file";
	
	private completionHandler mCompletion;
	private progressHandler mProgress;
	
	/**
	 * Id of the upload last started; cancel and removeTask compare task ids with it.
	 */
	private String CurrentUploadItemId;
	/**
	 * Set when an upload starts and cleared when removeTask drops the running item; while set,
	 * UploadFile only queues.
	 */
	public boolean isInUploadState = false;
	/**
	 * Arrival-order queue with at most one entry per id; index 0 is started after each cancel.
	 */
	private ArrayList<obj_fileUploading> uploadItemList = new ArrayList<>();
	private Context mContext = Main_App.getContext();
	/**
	 * Kept so cancel can stop the running upload's service.
	 */
	private Intent intentService;
	public static UploadsManager instance = new UploadsManager();
	
	
	/**
	 * Base passed to HP_server.url; method names are appended to the result.
	 */
	private static final String NORMAL_SERVER_ADDRESS_MAIN = "https://uploads.example/api/";

	
	
	public static UploadsManager sharedInstance () {
		return instance;
	}
	
	
	private RetrieveTask UploadFile(String id, final String url,String uploadNameParam,final RequestParam params, String fileName,String contentType , Uri fileDir, final progressHandler progress, final completionHandler cmp, @Nullable RetrieveTask task) {
		
		// A new request is queued unless its id is queued already, in which case the fresh task is
		// still returned; a task passed in comes from start and is not queued again.
		if (task == null) {
			task = new RetrieveTask(id, url, uploadNameParam,params,fileName,contentType, fileDir, progress, cmp);
			obj_fileUploading item = new obj_fileUploading(id, task);
			boolean isTaskExist = false;
			
			for (obj_fileUploading it : uploadItemList) {
				if (id.equals(it.id)) {
					isTaskExist = true;
					break;
				}
			}
			if (!isTaskExist) {
				uploadItemList.add(item);
				console.e("item addded", "to queueees========?>>>>>>>" + item.id);
			}
		}

		console.e("itemmmss", " sizeeeeeddwwwwdd:  " + uploadItemList.size() + " is  " + isInUploadState);
		
		//upload item if no current upload processing, otherwise add item to waiting list
		if(!isInUploadState) {
			mProgress = progress;
			mCompletion = cmp;
			
			intentService = null;
			intentService = new Intent(mContext, FileUploadService.class);
			
			// make parameters string array
			String[] parameters = new String[params.parameters.size() * 2];
			int i = 0;
			for(String key : params.parameters.keySet()) {
				String value = params.parameters.get(key);
				
				parameters[i] = key;
				parameters[i+1] = value;
				i += 2;
			}
			
			intentService.putExtra(FILE_UPLOAD_PARAMS_EXTRA, parameters );
			intentService.putExtra(FILE_URL_KEY_EXTRA, url);
			intentService.putExtra(FILE_NAME_KEY_EXTRA, fileName);
			intentService.putExtra(FILE_UPLOAD_NAME_PARAM_EXTRA, uploadNameParam);
			intentService.putExtra(FILE_UPLOAD_CONTENT_TYPE_EXTRA, contentType);
			// The file goes to the service as a Uri, not as a path.
			intentService.putExtra(FILE_DIR_KEY_EXTRA, fileDir);
			CurrentUploadItemId = id;
			isInUploadState = true;
			mContext.startService(intentService);
			// Registers when this start leaves a single queued item, as for the first upload after
			// an empty queue.
			if (uploadItemList.size() == 1) {
				registerReceiver();
			}
		}
		return task;
	}
	
	
	
	public RetrieveTask UploadFile(String id, String methodName, String uploadNameParam,RequestParam params, String fileName,String contentType , Uri fileUri, progressHandler progress, completionHandler cmp) {

		// The url is the server base plus methodName; the file name and content type are the
		// caller's.
		String url = HP_server.url(NORMAL_SERVER_ADDRESS_MAIN) + methodName;

		return UploadFile(id,url,uploadNameParam,params,fileName,contentType,fileUri,progress,cmp,null);
	}

	public RetrieveTask UploadImage(String id , String methodName , String uploadNameParam , RequestParam params , Uri imageUri , progressHandler progress, completionHandler cmp){

		// Same as UploadFile, but with a generated name image_<number>.jpg and type image/jpeg.
		String url = HP_server.url(NORMAL_SERVER_ADDRESS_MAIN) + methodName;

		String fileName = "image_" +(getUniqueId())+ ".jpg";
		String fileContentType = "image/jpeg";
		return UploadFile(id,url,uploadNameParam,params,fileName,fileContentType,imageUri,progress,cmp,null);
	}

	private String getUniqueId() {
		// nextInt(1000000) gives 0 to 999999, adding 1000 gives 1000 to 1000999, and then the
		// queue size is added; e.g. drawing 5 with two items queued gives 1007.
		int min = 1000;
		int max = 1000000;
		int minimum = new Random().nextInt(max) + min;
		int uniqueId = minimum + uploadItemList.size();
		return String.valueOf(uniqueId);

	}
	
	
	
	/**
	 * 
	 * @return 
	 * if this task already exist and running, it returns its instance, assign null on other parameters
	 */
	public obj_fileUploading retrieveFileUploading (String id , final progressHandler progress, final completionHandler cmp) {
		// A null id finds nothing. For the running item the given handlers replace the current
		// ones outright, whatever they are, so the earlier handlers get no further calls.
		if (id != null)
			{
			
			if(id.equals(CurrentUploadItemId)) {
				mProgress = progress;
				mCompletion = cmp;
			}
			
			// find if there is an old upload task
			for (obj_fileUploading uploading : uploadItemList) {
				if (id.equals(uploading.id)) {
					return uploading;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Called from UploadFile when a start leaves one queued item.
	 */
	private void registerReceiver() {
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mContext);
		bManager.unregisterReceiver(broadcastReceiver); // still registered after a cancel whose stopped upload sent no error
		bManager.registerReceiver(broadcastReceiver, new IntentFilter(MESSAGE_PROGRESS));
	}
	
	
	private void unRegisterReceiver() {
		// Only reached from currentUploadCompleted once the queue is empty; cancel does not
		// unregister.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(UploadsManager.MESSAGE_PROGRESS)){ //from service
				
				pr_FileTransfer error = intent.getParcelableExtra(ERROR_KEY_EXTRA);
				if(error != null) { // there is error when upload failed
					boolean isRemovedTaskAlready = intent.getBooleanExtra(IS_TASK_REMOVED_ALREADY_KEY_EXTRA, false);
					currentUploadCompleted(error, isRemovedTaskAlready);
					
				}
				else {
					pr_FileTransfer upload = intent.getParcelableExtra(UPLOAD_KEY_EXTRA);
					
					// if completed
					if (upload.getPercent() == 100) {
						currentUploadCompleted(upload, false);
						
					}
					else { // not completed, update progress
						mProgress.onProgress(upload);
					}
				}
			}
		}
	};
	
	
	/**
	 * must be called after current upload finished.
	 */
	private void currentUploadCompleted(pr_FileTransfer upload, boolean isTaskRemovedAlready) {
	 console.log("currentUploadCompletedrrr  " + uploadItemList.size() + " : " + isTaskRemovedAlready);
		// the current item's own handler; the queue's next item replaces mCompletion when it starts
		completionHandler cmp = mCompletion;

		// remove current item from queue
		Iterator<obj_fileUploading> iterator = uploadItemList.iterator();
		// The running task's cancel stops the service, removes the entry and starts the next
		// queued task, which replaces mCompletion; when isTaskRemovedAlready is true or the id is
		// not queued, nothing is removed or started.
		while (iterator.hasNext()) {
			obj_fileUploading item = iterator.next();
			if(CurrentUploadItemId.equals(item.id) && !isTaskRemovedAlready) { // cancel current item only when it was not removed already
				item.task.cancel();
				break;
			}
		}
		
		// unregister receiver when queue is empty
		if(uploadItemList.size() == 0) {
			unRegisterReceiver();
			console.log("unrejjjsiiter");
		}
		// Runs after any next upload has started, using the handler captured before cancel.
		cmp.onComplete(upload);
	}
	
	
	/* interfaces */
	
	public interface progressHandler {
		/**
		 * Receives every report below 100 percent.
		 */
		void onProgress(pr_FileTransfer upload);
	}
	
	
	public interface completionHandler {
		/**
		 * Receives either the finished transfer or the error object from the broadcast.
		 */
		void onComplete(pr_FileTransfer upload);
	}
	
	
	/**
	 * task object for holding task arguments
	 */
	public class RetrieveTask{
		
		RequestParam params;
		private String url,fileName,fileParam,contentType;
		private Uri fileDir;
		private progressHandler progress;
		private completionHandler cmp;
		private String id;

		public RetrieveTask(String id , String url  , String fileParam , final RequestParam params  , String fileName,String contentType , Uri fileDir, progressHandler progress , completionHandler cmp) {
			this.id = id;
			this.url = url;
			this.fileParam = fileParam;
			this.params = params;
			this.contentType = contentType;
			this.progress = progress;
			this.cmp = cmp;
			this.fileName = fileName;
			this.fileDir = fileDir;
		}
		
		/**
		 * Passes itself so UploadFile skips queueing and only starts a service when no upload is
		 * marked running.
		 */
		public void start() {
			UploadFile(id, url,fileParam,params,fileName,contentType, fileDir, progress, cmp,this);
		}
		
		/**
		 * Stops the service only for the running item, while it is marked running and its intent
		 * is held; a waiting item is only dropped. The queue's first task then starts, which does
		 * nothing while an upload is still marked running, and an empty queue leaves the receiver
		 * registered here.
		 */
		public void cancel() {
			if(id.equals(CurrentUploadItemId)) { //cancel if current upload
				if (isInUploadState) {
					if (intentService != null) {
						mContext.stopService(intentService);
						intentService = null;
						// remove current upload from list
						removeTask(this);
					}
				}
			} else { //cancel if not current item
				removeTask(this);
			}

			if (uploadItemList.size() > 0) { // start next item in waiting list
				uploadItemList.get(0).task.start();
			}
				
			console.e("download  ", "oneUupload cmp : "+uploadItemList.size());
		}
		
		/**
		 * Clears the running flag only when the task is the current item, then removes the first
		 * entry with the task's id.
		 */
		private void removeTask(RetrieveTask task) {
			
			if (task.id.equals(CurrentUploadItemId)) { // a waiting item's removal leaves the running upload alone
				isInUploadState = false;
			}
			// remove task
			Iterator<obj_fileUploading> it = uploadItemList.iterator();
			while(it.hasNext()) {
				obj_fileUploading item = it.next();
				if(task.id.equals(item.id)) {
					console.e("removeeeddditem", item.id + " :::: " + task.id +">>>>>"+item.task.id+"---->" + item.task.url);
					it.remove();
					break;
				}
			}
		}
	}
}
