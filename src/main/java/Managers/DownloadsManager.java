/*
 * Queues file downloads and runs them one at a time through FileDownloadService, passing the url,
 * file name and directory as intent extras. The service reports back by local broadcast on
 * MESSAGE_PROGRESS, and broadcastReceiver routes each report to the running item's handlers held
 * in mProgress and mCompletion. When the running item finishes, its task's cancel removes it from
 * downloadsItemList and starts the first task still queued, unless the service says the task was
 * removed already. CurrentDownloadItem, isInVideoDownloadState and intentService are shared by
 * every task through the single instance. Static helpers map a video url to a file in
 * Const.APP_VIDEO_DIR and keep Main_Settings' saved video data in step with those files.
 */
package Managers;

import GlobalObjects.FileDownload;
import GlobalObjects.obj_fileDownloading;
import GlobalObjects.obj_video;
import GlobalObjects.obj_videoDownloaded;

import Helper.HP_string;
import Helper.Misc_func;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.teldabex.android.Const;
import com.teldabex.android.FileDownloadService;
import com.teldabex.android.Main_App;
import com.teldabex.android.Main_Settings;
import com.teldabex.android.console;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadsManager {
	
	/**
	 * Action of the local broadcasts that broadcastReceiver is registered for and checks again in
	 * onReceive.
	 */
	public static final String MESSAGE_PROGRESS = "message_progress";

	/**
	 * Case-sensitive suffix: getVideoFileName appends it, and getListOfVideoDownloaded lists only
	 * files ending in exactly this text, so a file ending in .mp4 is skipped.
	 */
	public static String FileExtension_MP4 = ".MP4";
	public static String FileExtension_DAT = ".DAT";

	public static String FILE_URL_KEY_EXTRA = "file_url";
	/**
	 * Carries the whole file name given to DownloadFile, not only an extension.
	 */
	public static String FILE_NAME_KEY_EXTRA = "file_extension";
	public static String FILE_DIR_KEY_EXTRA  = "file_directory";
	/**
	 * When the service's broadcast has this string extra, the receiver treats the download as
	 * failed.
	 */
	public static String ERROR_KEY_EXTRA = "file_error";
	/**
	 * Boolean extra read only together with an error; true keeps currentDownloadCompleted from
	 * cancelling the running task.
	 */
	public static String IS_TASK_REMOVED_ALREADY_KEY_EXTRA = "is_removed_task_already";
	/**
	 * Parcelable FileDownload extra read when no error is present; its percent decides between
	 * progress and completion.
	 */
	public static String DOWNLOAD_KEY_EXTRA = "download_file";

	private completionHandler mCompletion;
	private progressHandler mProgress;

	/**
	 * Id of the item last started by DownloadFile; task ids are compared with it to tell the
	 * running item from waiting ones.
	 */
	private String CurrentDownloadItem;
	/**
	 * Set when a download starts and cleared when removeTask drops the running item; while set,
	 * DownloadFile only queues.
	 */
	public boolean isInVideoDownloadState = false;
	private boolean mBound;
	/**
	 * Queue in arrival order with at most one entry per id, because DownloadFile skips ids already
	 * present; index 0 is started after each cancel.
	 */
	private ArrayList<obj_fileDownloading> downloadsItemList = new ArrayList<>();
	/**
	 * Read once, when the shared instance is built as the class loads.
	 */
	private Context mContext = Main_App.getContext();
	/**
	 * Intent of the running service start, kept so cancel can stop that service; set to null once
	 * stopped.
	 */
	private Intent intentService;
	public static DownloadsManager instance = new DownloadsManager();

	private ServiceConnection Connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBound = true;
			FileDownloadService.LocalBinder binder = (FileDownloadService.LocalBinder) service;
			binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {}
	};

	
	public static DownloadsManager sharedInstance () {
		return instance;
	}
	
	
	/**
	 * Holds one download's arguments so the queue can start it later or cancel it.
	 */
	public class RetrieveTask{
		
		private String url,fileName,fileDir;
		private progressHandler progress;
		private completionHandler cmp;
		private String id;
		public RetrieveTask(String id , String url, progressHandler progress , completionHandler cmp,
							String fileName,String fileDir) {
			this.id = id;
			this.url = url;
			this.progress = progress;
			this.cmp = cmp;
			this.fileName = fileName;
			this.fileDir = fileDir;
		}
		
		/**
		 * Passes itself as the task, so DownloadFile does not queue it again and only starts a
		 * service if no download is marked running.
		 */
		public void start() {
			DownloadFile(id, url, progress, cmp,this,fileName,fileDir);
		}
		
		/**
		 * Stops the service only for the running item, and only while a download is marked running
		 * and its intent is held; a waiting item is just dropped from the queue. Either way the
		 * queue's first task is then started, which does nothing while a download is still marked
		 * running, and an empty queue unregisters the receiver.
		 */
		public void cancel() {
			if(id.equals(CurrentDownloadItem)) { //cancel if current dl
				if (isInVideoDownloadState) {
					if (intentService != null) {
						mContext.stopService(intentService);
						intentService = null;
						// remove current dl from list
						removeTask(this);
					}
				}
			} else { //cancel if not current item
						removeTask(this);				
			}
			if (downloadsItemList.size() > 0) { // start next item in waiting list
				downloadsItemList.get(0).task.start();
			} else {
				unRegisterReceiver();
			}
			console.e("download  ", "one download cmp : "+downloadsItemList.size());
		}
	}
	
	/**
	 * Clears the running flag only when the task is the current item, then deletes the first queue
	 * entry with the task's id; an id that is not queued leaves the list unchanged.
	 */
	private void removeTask(RetrieveTask task) {
		if (task.id.equals(CurrentDownloadItem)) { // a waiting item's removal leaves the running download alone
			isInVideoDownloadState = false;
		}
		
		// remove task
		Iterator<obj_fileDownloading> it = downloadsItemList.iterator();
		while(it.hasNext()) {
			obj_fileDownloading item = it.next();
			if(task.id.equals(item.id)) {
				console.e("removeeeddditem", item.id + " :::: " + task.id +">>>>>"+item.task.id+"---->" + item.task.url);
				it.remove();
				break;
			}
		}
	}
	
	
	/**
	 * public function for start new download; just call this function with desired parameters
	 */
	public RetrieveTask DownloadFile(final String id, final String url, final progressHandler progress, final completionHandler cmp, String fileName, String fileDir) {
		// Starts with a null task, so the arguments are wrapped in a new task and queued.
		return DownloadFile(id, url, progress, cmp, null, fileName, fileDir);
	}
	
	
	/**
	 * start a new download item
	 *
	 * @param task
	 *            task not null if retrying a download
	 */
	private RetrieveTask DownloadFile(String id, final String url, final progressHandler progress, final completionHandler cmp, @Nullable  RetrieveTask task,String fileName,String fileDir) {
		
		// A new request becomes a task and is queued unless its id is queued already; in that case
		// the fresh task is still returned, while the queued entry keeps its own task and
		// handlers.
		if (task == null) {
			task = new RetrieveTask(id, url, progress, cmp,fileName,fileDir );
			
			obj_fileDownloading item = new obj_fileDownloading(task.id , task);
			boolean isTaskExist = false;
			
			for (obj_fileDownloading downloading : downloadsItemList) {
				if (id.equals(downloading.id)) {
					isTaskExist = true;
					break;
				}
			}
			if (!isTaskExist) {
				downloadsItemList.add(item);
				console.e("item addded", "to queueees========?>>>>>>>" + item.id);
			}
		}

		console.e("itemmmss", " sizeeeeeddwwwwdd:  " + downloadsItemList.size() + " is  " + isInVideoDownloadState);
		
		//download item if no current download processing, otherwise add item to waiting list
		if(!isInVideoDownloadState) {
			// These become the handlers the receiver calls; a later item overwrites them only when
			// it starts.
			mProgress = progress;
			mCompletion = cmp;

			// start download service intent
			intentService = null;
			intentService = new Intent(mContext , FileDownloadService.class);
			intentService.putExtra(FILE_URL_KEY_EXTRA, url);
			intentService.putExtra(FILE_NAME_KEY_EXTRA,fileName);
			intentService.putExtra(FILE_DIR_KEY_EXTRA,fileDir);
			CurrentDownloadItem = id;
			isInVideoDownloadState = true;
			mContext.startService(intentService);
			// Registers when this start leaves exactly one queued item, e.g. the first download
			// after an empty queue, or a next item started by cancel when only it remains.
			if (downloadsItemList.size() == 1) {
				registerReceiver();
			}
		}
		return task;
	}
	
	
	/**
	 * Downloads a video into Const.APP_VIDEO_DIR under its url-derived name. If that file exists
	 * already, it is deleted along with its saved data and the call repeats, now taking the
	 * download branch; if the deletion fails, null is returned and nothing is queued.
	 */
	public RetrieveTask DownloadVideo(obj_video video, progressHandler progress, final completionHandler cmp) {
		
		String videoFileName = getVideoFileName(video.video);
		String videoPath = Const.APP_VIDEO_DIR.getAbsolutePath() +File.separator+videoFileName;

		RetrieveTask task;
		if (!isVideoFileDownloaded(video.video)) {
			String fileName  = getVideoFileName(video.video);
			String fileDir   = Const.APP_VIDEO_DIR.getPath();
			String id     = video.id;
			String url    = video.video;
			
			// The caller's handler runs first; afterwards, on success and only if the file is
			// really present, the video's details and local path are saved under the file name.
			task = DownloadFile(id, url, progress, new completionHandler() {
				@Override
				public void onComplete(FileDownload download) {
					cmp.onComplete(download);
					
					// save video downloaded completely
					String error = download.getErrorText();
					if (error == null) {
						if (isVideoFileDownloaded(video.video)) {
							obj_videoDownloaded videoDownloaded = new obj_videoDownloaded(video.id, video.title, video.image_small, videoPath, video.duration, video.size);
							Main_Settings.SaveVideoDownloadedData(videoDownloaded, videoFileName);
						}
					}
				}
			},fileName,fileDir);
		} else {
			if(deleteVideoDownloaded(videoPath)) {
				console.e("Video File","video file downloaded already and Removed");
				task =  DownloadVideo(video, progress, cmp);
			}else {
				console.e("Video File","video file downloaded already");
				task = null;
			}
		}
		
		return task;
	}
	
	
	/**
	 * Same lookup as retrieveFileDownloading, used for video ids.
	 */
	public obj_fileDownloading retrieveVideoDownloading(String id , progressHandler progress, completionHandler cmp) {
		return retrieveFileDownloading(id, progress, cmp);
	}
	
	
	
	/**
	 * if this task already exist and running, it returns its instance, pass null for other parameters
	 */
	public obj_fileDownloading retrieveFileDownloading(@NonNull String id , @Nullable final progressHandler progress, @Nullable final completionHandler cmp) {
		
		// For the running item with both handlers given, the current handlers are wrapped so the
		// new ones run first and the earlier ones still follow; each such call adds another layer.
		// With either handler null, nothing is attached.
		if(id.equals(CurrentDownloadItem)) {
			if(progress != null && cmp != null) {
				final progressHandler originalProgressHandler = mProgress;
				mProgress = new progressHandler() {
					@Override
					public void onProgress(FileDownload download) {
						progress.onProgress(download);
						originalProgressHandler.onProgress(download);
					}
				};
				
				final completionHandler originalCompletionHandler = mCompletion;
				mCompletion = new completionHandler() {
					@Override
					public void onComplete(FileDownload download) {
						cmp.onComplete(download);
						originalCompletionHandler.onComplete(download);
					}
				};
			}
			
		}
		
		// find if there is an old download task
		for (obj_fileDownloading downloading : downloadsItemList) {
			if (id.equals(downloading.id)) {
				return downloading;
			}
		}
		
		return null;
	}
	
	
	public obj_fileDownloading retrieveFileDownloading(@NonNull String id) {
		// Passing null handlers makes this a pure lookup that attaches nothing to a running
		// download.
		return retrieveFileDownloading(id, null, null);
	}
	
	
	private void bindToService() {
	}
	
	
	private void unBindToService() {
		
	}
	
	
	/**
	 * Called from DownloadFile when a start leaves one queued item.
	 */
	private void registerReceiver() {
		// Removing a receiver that is not registered does nothing in LocalBroadcastManager, so
		// after these two calls the receiver is held exactly once.
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mContext);
		bManager.unregisterReceiver(broadcastReceiver); // still registered when the queue's next item starts
		bManager.registerReceiver(broadcastReceiver, new IntentFilter(MESSAGE_PROGRESS));
		console.e("rejisssss","rejjjjjjj");
	}
	
	
	private void unRegisterReceiver() {
		// Only reached from a cancel that empties the queue.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
	}
	
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(DownloadsManager.MESSAGE_PROGRESS)){ //from service
				
				// A non-null error string means failure; a FileDownload carrying only that text is
				// passed on as the completion.
				String error = intent.getStringExtra(ERROR_KEY_EXTRA);
				if(error != null) { // there is error when download failed
					FileDownload dn = new FileDownload();
					dn.setErrorText(error);
					boolean isRemovedTaskAlready = intent.getBooleanExtra(IS_TASK_REMOVED_ALREADY_KEY_EXTRA, false);
					currentDownloadCompleted(dn, isRemovedTaskAlready);
					
				}
				else {
					FileDownload download = intent.getParcelableExtra(DOWNLOAD_KEY_EXTRA);
					
					// if completed
					if (download.getPercent() == 100) {
						currentDownloadCompleted(download, false);
						
					}
					else { // not completed, update progress
						mProgress.onProgress(download);
					}
				}
			}
		}
	};
	
	
	/**
	 * must be called after current download finished.
	 */
	private void currentDownloadCompleted(FileDownload download, boolean isTaskRemovedAlready) {
		// report to the current item's own handler before the queue's next item takes its place
		mCompletion.onComplete(download);

		// remove current item from queue
		Iterator<obj_fileDownloading> iterator = downloadsItemList.iterator();
		// Looks for the running item's entry; its task's cancel stops the service, removes the
		// entry and starts the next queued task. When the service reported the task as removed
		// already, or the id is not queued, the queue is left as is and no next task starts here.
		while (iterator.hasNext()) {
			obj_fileDownloading item = iterator.next();
			if(CurrentDownloadItem.equals(item.id) && !isTaskRemovedAlready) { // cancel current item only when it was not removed already
				item.task.cancel();
				break;
			}
		}

		console.e("download  ", "one download completed with size : "+downloadsItemList.size());
	}
	
	/**
	 * The name is the HP_string.Md5 value of the url plus .MP4, so one url maps to one file in the
	 * video directory.
	 */
	public static String getVideoFileName(String url) {
		return HP_string.Md5(url) + FileExtension_MP4;
	}

	/**
	 * Same scheme with a caller-supplied extension, used for files in Const.APP_CONVERSATION_DIR.
	 */
	public static String getConversationFileName(String url,String extension) {
		return HP_string.Md5(url) + extension;
	}

	/**
	 * Returns the matching file's path, or null when the file is absent or the directory cannot be
	 * listed.
	 */
	public static String getLocalDownloadedVideoUrl(String url) {
		String videoPath = null;
		
		File dir = Const.APP_VIDEO_DIR;
		String videoFileName = getVideoFileName(url);
		File[] files = dir.listFiles();
		if (files != null){
			for (File file : files) {
				if (file.getName().equals(videoFileName)) {
					videoPath = file.getPath();
					break;
				}
			}
		}

		return videoPath;
	}
	
	
	/**
	 * Exact, case-sensitive name match in the video directory; gives false when listFiles returns
	 * null.
	 */
	public static boolean isVideoFileDownloaded(String url){
		boolean isDownloaded = false;
		
		File dir = Const.APP_VIDEO_DIR;
		String videoFileName = getVideoFileName(url);
		File[] files = dir.listFiles();
		if (files != null){
			for (File file : files) {
				if (file.getName().equals(videoFileName)) {
					isDownloaded = true;
					break;
				}
			}
		}

		return isDownloaded;
	}

	/**
	 * Returns the absolute path of the matching conversation file, or null when it is absent or
	 * the directory cannot be listed.
	 */
	public static String isConversationFileExist(String url,String extension){
		String isExist = null;

		File dir = Const.APP_CONVERSATION_DIR;
		String conversationFileName = getConversationFileName(url,extension);
		File[] files = dir.listFiles();
		if (files != null){
			for (File file : files) {
				if (file.getName().equals(conversationFileName)) {
					isExist = file.getAbsolutePath();
					break;
				}
			}
		}

		return isExist;
	}
	
	
	public static void deleteAllVideoDownloaded() {
		// Saved data in Main_Settings is left as it is; getListOfVideoDownloaded walks existing
		// files only, so records for deleted files are not listed.
		Misc_func.clearDirectoryTree(Const.APP_VIDEO_DIR);
	}
	
	
	/**
	 * Saved data is removed, keyed by file name, only after the file itself is deleted; false
	 * leaves both in place.
	 */
	public static boolean deleteVideoDownloaded(String path) {
		File file = new File(path);
		
		// delete file and if ok, delete from data settings
		if (file.delete()) {
			String filename = file.getName();
			Main_Settings.RemoveVideoDownloadedData(filename);
			return true;
		}
		// file deletion failed
		else {
			return false;
		}
	}


	/**
	 * get files that have been downloaded by user
	 *
	 * @return list of downloaded videos that have saved data
	 */
	public static List<obj_videoDownloaded> getListOfVideoDownloaded() {
		List<obj_videoDownloaded> files = new ArrayList<>();
		
		File dir = Const.APP_VIDEO_DIR;
		if (dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				String filename = child.getName();
				String extension = "";
				// The extension is taken from the last dot only if that dot follows any path
				// separator; e.g. a1b2.MP4 gives i=4 and p=-1, so the extension is .MP4, while a
				// name with no dot gives i=-1, not greater than p, so the extension stays empty.
				int i = filename.lastIndexOf('.');
				int p = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
				
				if (i > p) {
					extension = filename.substring(i);
				}
				
				// Only MP4 files with saved data are returned, and the saved size is replaced by
				// the file's current length formatted by HP_string.getLatinFileSize.
				if (extension.equals(FileExtension_MP4)) {
					obj_videoDownloaded file = Main_Settings.RetrieveVideoDownloadedData(filename);
					if (file != null) {
						
						// set video downloaded size
						file.size = HP_string.getLatinFileSize(child.length());
						
						files.add(file);
					}
					
				}
			}
		}
		
		return files;
	}
	
	
	/* interfaces */
	
	public interface progressHandler {
		/**
		 * Called for each broadcast below 100 percent.
		 */
		void onProgress(FileDownload download);
	}
	
	
	public interface completionHandler {
		/**
		 * Called once per finish, with either a completed FileDownload or one holding only error
		 * text.
		 */
		void onComplete(FileDownload download);
	}
}
