/*
 * Holds the data for an SMS activation step so it can be passed between Android components as a
 * Parcelable. It carries a header text, two mode flags, a phone number and an activation code.
 * writeToParcel and the private Parcel constructor must write and read the fields in the same
 * order, or values land in the wrong fields. The constructors set only the header and flags, so
 * phone and activationCode are filled in through their public fields.
 */
package GlobalObjects;

import android.os.Parcel;
import android.os.Parcelable;

public class pr_sendSmsData implements Parcelable {

    private String customHeaderText;
    private boolean isUpdateCurrentUser;
    private boolean isForRecoveryUser;
    public String phone;
    public String activationCode;

    /**
     * Leaves every field at its default: null strings and false flags.
     */
    public pr_sendSmsData(){

    }

    public pr_sendSmsData(String customHeaderText, boolean isUpdateCurrentUser, boolean isForRecoveryUser){
        this.customHeaderText = customHeaderText;
        this.isUpdateCurrentUser = isUpdateCurrentUser;
        this.isForRecoveryUser = isForRecoveryUser;
    }

    public String getCustomHeaderText() {
        return customHeaderText;
    }

    public void setCustomHeaderText(String customHeaderText) {
        this.customHeaderText = customHeaderText;
    }

    public boolean getIsUpdateCurrentUser() {
        return isUpdateCurrentUser;
    }

    public void setIsUpdateCurrentUser(boolean updateCurrentUser) {
        isUpdateCurrentUser = updateCurrentUser;
    }

    public boolean getIsForRecoveryUser() {
        return isForRecoveryUser;
    }

    public void setIsForRecoveryUser(boolean forRecoveryUser) {
        isForRecoveryUser = forRecoveryUser;
    }

    public static final Creator<pr_sendSmsData> CREATOR = new Creator<pr_sendSmsData>() {
        @Override
        public pr_sendSmsData createFromParcel(Parcel in) {
            return new pr_sendSmsData(in);
        }

        @Override
        public pr_sendSmsData[] newArray(int size) {
            return new pr_sendSmsData[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is phone, activationCode, customHeaderText, then one byte per flag (1 for true, 0 for
     * false); the private constructor reads in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(activationCode);
        dest.writeString(customHeaderText);
        dest.writeByte((byte) (isUpdateCurrentUser ? 1 : 0));
        dest.writeByte((byte) (isForRecoveryUser ? 1 : 0));
    }

    private pr_sendSmsData(Parcel in){
        this.phone = in.readString();
        this.activationCode = in.readString();
        this.customHeaderText = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.isUpdateCurrentUser = in.readByte() != 0;
        this.isForRecoveryUser = in.readByte() != 0;
    }


}
