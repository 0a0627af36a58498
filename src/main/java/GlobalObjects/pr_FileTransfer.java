/*
 * Parcelable snapshot of a file transfer's progress: percent, bytes transferred, total bytes, and
 * an error given either as a ResponseError ordinal or as raw text. writeToParcel and the private
 * Parcel constructor handle the five fields in the same order, and CREATOR relies on that to
 * rebuild the object. An error exists when errorNum is not -1 or errorText is set, and
 * getResponseError converts it, preferring the numeric form.
 */
package GlobalObjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * for transfer file between some activity or fragment or broadcast
 */
public class pr_FileTransfer implements Parcelable {
    public static final Parcelable.Creator<pr_FileTransfer> CREATOR = new Parcelable.Creator<pr_FileTransfer>() {
        public pr_FileTransfer createFromParcel(Parcel in) {
            return new pr_FileTransfer(in);
        }

        public pr_FileTransfer[] newArray(int size) {
            return new pr_FileTransfer[size];
        }
    };
    private int percent;
    private long transferFileSize;
    private long totalFileSize;
    /**
     * -1 means there is no numeric error. Any other value must be a valid errorType ordinal, or
     * getResponseError throws.
     */
    private int errorNum = -1;
    private String errorText = null;

    public pr_FileTransfer() {
    }

    private pr_FileTransfer(Parcel in) {
        // The read order must match writeToParcel exactly: int, long, long, String, int. Swapping
        // two reads would assign values to the wrong fields.
        percent = in.readInt();
        transferFileSize = in.readLong();
        totalFileSize = in.readLong();
        errorText = in.readString();
        errorNum = in.readInt();
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int progress) {
        percent = progress;
    }

    public long getTransferSize() {
        return transferFileSize;
    }

    public void setTransferSize(long currentFileSize) {
        transferFileSize = currentFileSize;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public int getErrorItem() {
        return errorNum;
    }

    public void setErrorItem(int errorNum) {
        this.errorNum = errorNum;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    /**
     * Agrees with getResponseError: this is false exactly when that method returns null.
     */
    public boolean isErrorOccur() {
        return errorText != null || errorNum != -1;
    }

    @Nullable
    public ResponseError getResponseError() {

        // When both are set, the numeric type wins and the text is dropped. For example, errorNum
        // 2 with text "x" gives TIMEOUT with no text.
        if (errorNum != -1) {
            return new ResponseError(errorNum);
        } else if (errorText != null) {
            return new ResponseError(ResponseError.errorType.RAW_VALUE, errorText);
        }

        return null;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(percent);
        dest.writeLong(transferFileSize);
        dest.writeLong(totalFileSize);
        dest.writeString(errorText);
        dest.writeInt(errorNum);
    }
}
