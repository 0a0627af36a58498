/*
 * An OkHttp RequestBody that streams a file to the sink in 2048-byte chunks and reports upload
 * progress to an UploadCallbacks listener on the Android main thread.
 */
package Model;

import GlobalObjects.pr_FileTransfer;

import android.os.Handler;
import android.os.Looper;

import com.teldabex.android.console;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class UploadProgressBody extends RequestBody {

    String contentType;
    File mFile;
    UploadCallbacks mListener;

    public interface UploadCallbacks {
        void onProgressUpdate(pr_FileTransfer progress);
    }

    public UploadProgressBody(File file, String contentType, UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
        this.contentType = contentType;
    }

    @Override
    public MediaType contentType() {
        // A null content type falls back to multipart/form-data.
        return (contentType == null) ? MediaType.parse("multipart/form-data") : MediaType.parse(contentType);

    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[2048];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            Handler handler = new Handler(Looper.getMainLooper());
            // An empty file reads -1 at once and posts no progress.
            while ((read = in.read(buffer)) != -1) {
                // Each post holds the bytes sent before the current chunk, captured by value: a
                // 5000-byte file posts 0, 2048 and 4096, that is 0, 40 and 81 percent.
                handler.post(new ProgressUpdater(uploaded, fileLength));
                console.e("uploaddddde", "sssdd " + uploaded);
                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            console.e("errror occcurrr", "messageeeee error uppppload" + e.getMessage() + " == " + e.toString());
            // Rethrown after logging so OkHttp still sees the failed write; finally closes the
            // file either way.
            throw e;
        }finally {
            in.close();
        }
    }

    /**
     * Runs on the main looper and builds a fresh pr_FileTransfer for each update.
     */
    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;

        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            pr_FileTransfer data = new pr_FileTransfer();
            data.setTotalFileSize(mTotal);
            int progress = (int) (mUploaded * 100L / mTotal);
            data.setTransferSize(mUploaded);
            data.setPercent(progress);

            mListener.onProgressUpdate(data);
        }
    }
}
