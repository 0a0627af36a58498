/*
 * Opens the system content picker from an Activity for any openable file of a given MIME type,
 * defaulting to all types. The picked item comes back to that activity's onActivityResult under
 * FILE_SELECT_CODE; nothing here receives it. When no app can handle the request, an alert is
 * shown, and a non-activity context only logs an error.
 */
package Utils;

import Helper.HP_uiview;
import Helper.Misc_func;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teldabex.android.Main_App;
import com.teldabex.android.R;
import com.teldabex.android.console;

public abstract class FileChooser {
    public static final int FILE_SELECT_CODE = 1992;


    public static void RequestSelectFile(Context context) {
        RequestSelectFile(context, "*/*");
    }

    public static void RequestSelectFile(Context context, String mime_type) {

        // startActivityForResult exists only on Activity, so no other context can start the
        // picker.
        if (context instanceof Activity)
        {
            Activity act = (Activity) context;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(mime_type);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                // When Misc_func.isMultiActivityExistForIntent returns true, the intent is wrapped
                // in a chooser whose title comes from resources; otherwise it is started directly.
                if (Misc_func.isMultiActivityExistForIntent(context, intent)) {
                    Intent chooser = Intent.createChooser(intent, Main_App.getStr(R.string.select_attachment_file));
                    act.startActivityForResult(chooser, FILE_SELECT_CODE);
                } else {
                    act.startActivityForResult(intent, FILE_SELECT_CODE);
                }
            } catch (ActivityNotFoundException ex) {
                HP_uiview.showAlert(context, R.string.error_application_not_found_for_select_file_description);
            }

        }else {
            console.e("Error","error context isn't activity");
        }

    }


    /**
     * Callback shape for handing a picked Uri onward; nothing in this class calls it.
     */
    public interface SelectFile {
        void onFileSelected(Uri uri);
    }

}
