/*
 * Describes a failed request by category, an optional numeric code and optional text. It turns the
 * category into a localized message through Main_App string resources. A category can be given
 * directly or as its ordinal, so it can travel as an int, as pr_FileTransfer does through a
 * Parcel. RAW_VALUE is the only category whose message is the stored text and not a resource.
 */
package GlobalObjects;

import com.teldabex.android.Main_App;
import com.teldabex.android.R;

/**
 * used for manage error of any request with error type and display toast
 */

public class ResponseError {
    public errorType type;
    public int code = 0;
    public String text;
    /**
     * None of the constructors set this, so it stays null unless assigned directly.
     */
    public ToastType errorToastType = null;

    /**
     * The index must be from 0 to 10, for the 11 constants; any other value makes values()[...]
     * throw ArrayIndexOutOfBoundsException. For example, 2 gives TIMEOUT.
     */
    public ResponseError(int errorTypeNum) {
        this.type = errorType.values()[errorTypeNum];
    }

    public ResponseError(errorType errorType) {
        this.type = errorType;
    }

    public ResponseError(errorType type, int code, String text) {
        this.type = type;
        this.code = code;
        this.text = text;
    }

    public ResponseError(errorType errorType, String text) {
        this.type = errorType;
        this.text = text;
    }

    /**
     * This is the inverse of the int constructor: TIMEOUT gives 2, and new ResponseError(2)
     * restores TIMEOUT. Reordering the enum changes every such number.
     */
    public int getTypeNum() {
        return type.ordinal();
    }

    public String value() {
        String error;
        switch (type) {
            case UNABLE_CONNECT_INTERNET:
                error = Main_App.getStr(R.string.error_unable_connect_to_internet);
                break;
            case UNABLE_CONNECT_SERVER:
                error = Main_App.getStr(R.string.error_connect_server_internal);
                break;
            case TIMEOUT:
                error = Main_App.getStr(R.string.error_timeout);
                break;
            case INTERNAL:
                error = Main_App.getStr(R.string.error_internal);
                break;
            case WRONG_RESPONSE_CODE:
                error = Main_App.getStr(R.string.error_received_data);
                break;
            case NOT_FOUND:
                error = Main_App.getStr(R.string.error_item_not_found);
                break;
            case UN_AUTHORIZED:
                error = Main_App.getStr(R.string.error_un_authorized);
                break;
            case INVALID_INPUT:
                error = Main_App.getStr(R.string.error_invalid_input);
                break;
            case ALREADY_EXIST:
                error = Main_App.getStr(R.string.error_already_exist);
                break;
            case UNKNOWN:
                error = Main_App.getStr(R.string.error_unknown);
                break;
            case RAW_VALUE:
                // Returns text unchanged, which is null if the constructor that was used did not
                // set it.
                error = text;
                break;

            // Never reached while every constant has a case, but Java needs it for error to count
            // as definitely assigned.
            default:
                error = Main_App.getStr(R.string.error_unknown);
        }
        return error;
    }

    public enum errorType {
        UNABLE_CONNECT_INTERNET, UNABLE_CONNECT_SERVER, TIMEOUT, INTERNAL, WRONG_RESPONSE_CODE,
        NOT_FOUND, UN_AUTHORIZED, INVALID_INPUT, ALREADY_EXIST, UNKNOWN, RAW_VALUE
    }


}
