/*
 * Reports item taps through its own listener interface. setOnItemClickListener stores the listener
 * and installs a new RecyclerItemClickListener touch listener, removing the previous one first.
 * The tap callback passes this RecyclerView, not the tapped child view, together with the adapter
 * position.
 */
package Custom.View;

import Adapters.RecyclerItemClickListener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class UIRecycleView extends RecyclerView {

    Context mContext;

    RecycleViewOnClickListener clickListener;
    /**
     * The touch listener currently installed; it is kept so the next setItemOnClick can remove it.
     */
    private RecyclerItemClickListener itemTouchListener  = null;

    public UIRecycleView(Context context) {
        super(context);
        mContext = context;
    }

    public UIRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public UIRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }


    public void setOnItemClickListener (RecycleViewOnClickListener clickListener)
    {
        this.clickListener = clickListener;
        setItemOnClick();
    }

    private void setItemOnClick()
    {
        // Removing the old listener keeps repeated setOnItemClickListener calls from stacking
        // touch listeners and firing one tap several times.
        if (itemTouchListener != null)
        {
            this.removeOnItemTouchListener(itemTouchListener);
        }

        itemTouchListener = new RecyclerItemClickListener(mContext, this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickListener.onItemClick(UIRecycleView.this,position);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });

        addOnItemTouchListener(itemTouchListener);
    }

    public interface RecycleViewOnClickListener
    {
        void onItemClick(View view, int position);
    }
}
