/*
 * One dialog class with three layouts, chosen once by ActionType in the constructor. Every setter
 * switches on that type and touches only views that exist in the chosen layout, doing nothing for
 * the others. isAcceptBtnClicked records whether an accept button or a list item was tapped since
 * the last show, and setOnItemDismissListener checks it. For list dialogs, setItemList must run
 * before setOnItemClickListener, since only it looks up the list view.
 */
package Custom.View;

import Adapters.AlertViewListItems;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teldabex.android.R;

public class UIAlertView extends Dialog
{
    /**
     * LIST shows a list of strings, INFO a single OK button, and PROMPT cancel and OK buttons plus
     * a container for a custom view.
     */
    public enum ActionType
    {
        LIST,
        INFO,
        PROMPT,
    }

    private ListView itemsListView;
    private ActionType itemType;
    private Context mContext;
    /**
     * Set by an accept-button or list-item tap and cleared by show.
     */
    private boolean isAcceptBtnClicked;

    public UIAlertView(Context ctx, ActionType itemType)
    {
        super(ctx, R.style.UIAlertView);
        this.itemType = itemType;
        mContext = ctx;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Each type inflates its own layout, so later lookups must use that layout's ids; until
        // replaced, the INFO OK button and PROMPT cancel button just dismiss.
        switch (this.itemType)
        {
            case LIST:
                setContentView(R.layout.alert_dialog_list);
                break;

            case INFO:
                setContentView(R.layout.alert_dialog_info);
                UIButton ok_btn = findViewById(R.id.alert_dialog_info_ok_btn);
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;

            case PROMPT:
                setContentView(R.layout.alert_dialog_prompt);
                UIButton cancel_btn = findViewById(R.id.alert_dialog_prompt_cancel_btn);
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        }
        setCancelable(true);
        // Starts with the title hidden until setItemTitle is called with a value.
        setItemTitle(null);
    }

    /**
     * A null title hides the label and any other string shows it; each type looks up its own label
     * id.
     */
    public void setItemTitle(@Nullable String title)
    {
        switch (this.itemType)
        {
            case LIST:
                UILabel ltitle_label = findViewById(R.id.alert_dialog_title);
                if (title == null)
                    ltitle_label.setVisibility(View.GONE);
                else
                {
                    ltitle_label.setVisibility(View.VISIBLE);
                    ltitle_label.setText(title);
                }
                break;

            case INFO:
                UILabel title_label = findViewById(R.id.alert_dialog_info_title);
                if (title == null)
                    title_label.setVisibility(View.GONE);
                else
                {
                    title_label.setVisibility(View.VISIBLE);
                    title_label.setText(title);
                }
                break;

            case PROMPT:
                UILabel ptitle_label = findViewById(R.id.alert_dialog_prompt_title);
                if (title == null)
                    ptitle_label.setVisibility(View.GONE);
                else
                {
                    ptitle_label.setVisibility(View.VISIBLE);
                    ptitle_label.setText(title);
                }
                break;
        }
    }

    public void setItemDescription(CharSequence description)
    {
        switch (this.itemType)
        {
            case LIST:
                UILabel des_label = findViewById(R.id.alert_dialog_description);
                des_label.setText(description);
                break;
            case INFO:
                UILabel info_label = findViewById(R.id.alert_dialog_info_description);
                info_label.setText(description);
                break;
            case PROMPT:
                UILabel prompt_label = findViewById(R.id.alert_dialog_prompt_description);
                prompt_label.setText(description);
                break;
        }
    }

    /**
     * Only LIST dialogs get an adapter; until this runs itemsListView stays null and
     * setOnItemClickListener does nothing.
     */
    public void setItemList(String[] items)
    {
        if (this.itemType == ActionType.LIST)
        {
            itemsListView = findViewById(R.id.alert_dialog_listView);
            itemsListView.setAdapter(new AlertViewListItems(mContext, items));
        }
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        if (itemsListView != null)
        {
            final AdapterView.OnItemClickListener itemClickListener = listener;
            // Wraps the caller's listener so the tap is recorded as an accept first; the dialog is
            // not dismissed here.
            itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    isAcceptBtnClicked = true;
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            });
        }
    }

    /**
     * LIST ignores this; for INFO the new handler replaces the default dismissing one, so the
     * dialog stays open unless the caller's listener dismisses it; for PROMPT it is the only OK
     * handler.
     */
    public void setOnAcceptBtnClickListener(final View.OnClickListener listener)
    {
        switch (this.itemType)
        {
            case LIST:
                break;
            case INFO:
                UIButton ok_btn = findViewById(R.id.alert_dialog_info_ok_btn);
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAcceptBtnClicked = true;
                        listener.onClick(v);
                    }
                });
                break;
            case PROMPT:
                UIButton pok_btn = findViewById(R.id.alert_dialog_prompt_ok_btn);
                pok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAcceptBtnClicked = true;
                        listener.onClick(v);
                    }
                });
                break;
        }
    }

    /**
     * Only PROMPT has a cancel button, and the given listener replaces its default dismiss.
     */
    public void setOnCancelBtnClickListener(View.OnClickListener listener)
    {
        switch (this.itemType)
        {
            case LIST:
                break;
            case INFO:
                break;
            case PROMPT:
                UIButton cancel_btn = findViewById(R.id.alert_dialog_prompt_cancel_btn);
                cancel_btn.setOnClickListener(listener);
                break;
        }
    }

    /**
     * Only the PROMPT layout has an OK button to relabel; LIST and INFO ignore the call.
     */
    public void setAcceptButtonText(String text)
    {
        switch (this.itemType)
        {
            case LIST:
                break;
            case INFO:
                break;
            case PROMPT:
                UIButton pok_btn = findViewById(R.id.alert_dialog_prompt_ok_btn);
                pok_btn.setText(text);
                break;
        }
    }

    /**
     * Applies only to the PROMPT OK button's text color.
     */
    public void setAcceptButtonColor(int color)
    {
        switch (this.itemType)
        {
            case LIST:
                break;
            case INFO:
                break;
            case PROMPT:
                UIButton ok_btn = findViewById(R.id.alert_dialog_prompt_ok_btn);
                ok_btn.setTextColor(color);
                break;
        }
    }
    /**
     * Applies only to the PROMPT cancel button's text color.
     */
    public void setCancelButtonColor(int color)
    {
        switch (this.itemType)
        {
            case LIST:
                break;
            case INFO:
                break;
            case PROMPT:
                UIButton ok_btn = findViewById(R.id.alert_dialog_prompt_cancel_btn);
                ok_btn.setTextColor(color);
                break;
        }
    }

    /**
     * Adds the view to the PROMPT container, so repeated calls stack views rather than replace
     * them.
     */
    public void setContainerContentView(View view)
    {
        switch (this.itemType)
        {
            case LIST:
                break;
            case INFO:
                break;
            case PROMPT:
                LinearLayout container = findViewById(R.id.alert_dialog_prompt_container);
                container.addView(view);
                break;
        }
    }

    /**
     * The flag is cleared after super.show, so each showing starts with no accept recorded.
     */
    @Override
    public void show()
    {
        super.show();
        isAcceptBtnClicked = false;
    }

    /**
     * Registers nothing: it calls onDismiss right away when no accept or item tap has happened
     * since the last show, and otherwise does nothing. Example: show, tap cancel, then call this,
     * and onDismiss runs.
     */
    public void setOnItemDismissListener (OnDismissListener dismissListener)
    {
        if (!isAcceptBtnClicked)
            dismissListener.onDismiss();
    }


    public interface OnAcceptListener
    {
        void onAccept();
    }

    public interface OnDismissListener
    {
        void onDismiss();
    }
}
