/*
 * Shows modal loading dialogs with a spinning image. Each show creates and shows a new dialog and
 * appends it to a list. Each hide dismisses and removes the oldest one, so calls pair like a
 * counter: two shows need two hides before no dialog is left on screen.
 */
package Custom.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.teldabex.android.R;

import java.util.ArrayList;
import java.util.List;

public class UIPageLoader {
    /**
     * Dialogs in the order they were shown; hide always takes index 0.
     */
    private List<DialogLoading> mDialogList;
    private Context mContext;

    public UIPageLoader(Context context) {
        mContext = context;
        mDialogList = new ArrayList<>();
    }

    private void createDialog() {
        DialogLoading mDialog = new DialogLoading(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user cannot close the dialog; only hide removes it.
        mDialog.setCancelable(false);

        mDialog.setContentView(R.layout.dialog_loading);

        // Add item dialog to list
        mDialogList.add(mDialog);
        mDialog.show();
    }

    /**
     * The spin starts in onStart, after setContentView has supplied dialog_loading_image, so the
     * image lookup finds it.
     */
    private class DialogLoading extends Dialog {

        public DialogLoading(Context context) {
            super(context, R.style.LoadingDialog);
        }

        @Override
        protected void onStart() {
            super.onStart();
            ImageView img = findViewById(R.id.dialog_loading_image);
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            img.startAnimation(rotate);
        }
    }

    public void show() {

        createDialog();
    }

    public void hide() {
        // Calling hide with no dialog open does nothing.
        if (mDialogList.size() > 0) {
            mDialogList.get(0).dismiss();
            mDialogList.remove(0);
        }
    }
}
