/*
 * A button with three looks, off, on and waiting, each with its own trailing drawable and text.
 * The on/off drawables and the on text come from XML attributes, and the off text is the button's
 * text at inflation. A click reports the current state to the ClickListener without changing it,
 * and the caller then calls setState. Entering WAITING disables the button and remembers the
 * previous state for resetState. Drawables, texts and the click handler are set up only when
 * attributes are given.
 */
package Custom.View;

import Helper.HP_uiview;
import Helper.Misc_func;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.teldabex.android.Main_App;
import com.teldabex.android.R;

public class UISwitchButton extends UIButton  {

    private ClickListener mClickListener;

    private int defaultDrawable;
    private int stateOnDrawable;
    private int waitingDrawable;

    private String stateOnText = "";
    private String stateOffText = "";
    private String stateWaitingText = "";


    /**
     * Current state, reported on click; lastState holds the state before the last WAITING, OFF by
     * default.
     */
    private buttonState state = buttonState.OFF;
    private buttonState lastState = buttonState.OFF;

    private Context mContext;

    public enum buttonState {
        OFF,
        ON,
        WAITING;

        public int getState() {
            // Returns the enum position: OFF 0, ON 1, WAITING 2.
            return this.ordinal();
        }
    }

    public UISwitchButton(Context context) {
        super(context);
        init(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs)
    {
        this.mContext = context;

        if (attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UISwitchButton);

            try
            {
                // The drawable resource ids fall back to ic_plus for off and ic_minus for on.
                defaultDrawable =  ta.getInteger(R.styleable.UISwitchButton_switch_off_drawable, R.drawable.ic_plus);
                stateOnDrawable =  ta.getInteger(R.styleable.UISwitchButton_switch_on_drawable, R.drawable.ic_minus);
                waitingDrawable = R.drawable.ic_wait;

                stateOnText = ta.getString(R.styleable.UISwitchButton_switch_on_text);

                // The text is captured once, so later setText calls do not change the OFF text.
                stateOffText = getText().toString();
                stateWaitingText = Main_App.getStr(R.string.please_wait);

                Drawable img = HP_uiview.getDrawable(context, defaultDrawable);
                setCompoundDrawablesWithIntrinsicBounds(null,null,img,null);
                setCompoundDrawablePadding(Misc_func.getPx(10));
                setOnClickListener(btnClickListener);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                ta.recycle();
            }

        }

    }

    public void setOnClicksListener(ClickListener clickListener)
    {
        this.mClickListener = clickListener;
    }

    public interface ClickListener
    {
        void onClick(buttonState state);
    }

    private OnClickListener btnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if(mClickListener != null)
            {
                // The listener gets the state as it was at the click. The caller decides the next
                // state and calls setState itself.
                mClickListener.onClick(state);
            }

        }
    };

    public void setState(buttonState state)
    {
        switch (state)
        {
            case ON:
                Drawable img = HP_uiview.getDrawable(mContext, stateOnDrawable);
                setCompoundDrawablesWithIntrinsicBounds(null,null,img,null);
                setText(stateOnText);
                this.state = state;
                // ON and OFF both re-enable the button after a WAITING state.
                this.setEnabled(true);
                break;
            case OFF:
                Drawable img1 = HP_uiview.getDrawable(mContext, defaultDrawable);
                setCompoundDrawablesWithIntrinsicBounds(null,null,img1,null);
                setText(stateOffText);
                this.state = state;
                this.setEnabled(true);
                break;
            case WAITING:
                Drawable img3 = HP_uiview.getDrawable(mContext, waitingDrawable);
                setCompoundDrawablesWithIntrinsicBounds(null,null,img3,null);
                setText(stateWaitingText);
                // Setting WAITING twice in a row records WAITING as lastState, so resetState would
                // then stay in waiting.
                this.lastState = this.state;
                this.state = state;
                this.setEnabled(false);
                break;
        }
    }

    public buttonState getState()
    {
        return state;
    }

    public void resetState()
    {
        // Restores the state that was active before the most recent WAITING, or OFF if none was
        // recorded.
        setState(lastState);
    }





}
