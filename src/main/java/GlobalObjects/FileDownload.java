package GlobalObjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Download progress sent from the download service; the received size is the transfer size of
 * pr_FileTransfer. Percent 100 means finished, a non-null error text means failed.
 */
public class FileDownload extends pr_FileTransfer {
    /**
     * Reads the fields in the order pr_FileTransfer.writeToParcel writes them.
     */
    public static final Parcelable.Creator<FileDownload> CREATOR = new Parcelable.Creator<FileDownload>() {
        // Must follow the writer field for field; reading one out of order shifts every value
        // after it.
        public FileDownload createFromParcel(Parcel in) {
            FileDownload download = new FileDownload();
            download.setPercent(in.readInt());
            download.setTransferSize(in.readLong());
            download.setTotalFileSize(in.readLong());
            download.setErrorText(in.readString());
            download.setErrorItem(in.readInt());
            return download;
        }

        public FileDownload[] newArray(int size) {
            return new FileDownload[size];
        }
    };

    public FileDownload() {
    }

    /**
     * Same value as getTransferSize; setting either one sets both.
     */
    public long getReceivedSize() {
        return getTransferSize();
    }

    public void setReceivedSize(long receivedSize) {
        setTransferSize(receivedSize);
    }
}
