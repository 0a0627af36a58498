/*
 * Holds the shared list state and paging logic for the vertical ListView adapters. Subclasses fill
 * itemArrayList through setListItems and addDataToList, and call this getView from their own so
 * that drawing the row at ItemPosition sends a page request through the callback, turns on
 * isInLoadingState and adds one LOADING row to the count. addDataToList then appends the page,
 * moves ItemPosition to the new last index and clears the loading state. An empty page sets
 * IsDataEnded to stop further requests.
 */
package Adapters;

import Custom.View.UIIconView;
import Custom.View.UILabel;

import GlobalObjects.ListCallbackListener;
import GlobalObjects.OBJ;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teldabex.android.R;

import java.util.ArrayList;
import java.util.List;

/** ************************************************************************
 * Base class for ListView adapters.
 */
public abstract class VerticalContentListItems extends BaseAdapter {

    /**
     * Row types are reported to ListView by ordinal, so this order fixes the numbers 0 to 3, and
     * getViewTypeCount covers all four values.
     */
    public enum RowType {
        LIST,
        HEADER,
        LOADING,
        LIST_DIFFER;

        int getIntValue() {
            return ordinal();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="General Variable">

    public boolean isInLoadingState;

    /**
     * Index whose display triggers the next request; it holds the last loaded index and moves up
     * by one once a request fires, so the same row does not fire again.
     */
    protected int ItemPosition = 0;
    /**
     * Set when a page comes back empty, or up front by adapters with a fixed list; while true no
     * requests are sent.
     */
    protected boolean IsDataEnded = false;
    public Context mContext;
    public LayoutInflater mInflater;
    public @Nullable
    ListCallbackListener mCallbackListener;


    protected List<OBJ> itemArrayList = new ArrayList<>();

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Base Methods">
    @Override
    public int getCount() {
        // An empty list reports zero rows even while loading, so the loading row only appears
        // below existing data; for example 20 items while loading give 21 rows.
        int refData = itemArrayList.size();
        if (refData > 0) {
            if (isInLoadingState) {
                refData = itemArrayList.size() + 1;
            }
        }
        return refData;
    }

    @Override
    public int getItemViewType(int position) {

        int refType = RowType.LIST.getIntValue();

        // the extra row past the data is the loading row
        if (position >= itemArrayList.size() && isInLoadingState) {
            refType = VerticalContentListItems.RowType.LOADING.getIntValue();
        }

        return refType;
    }

    @Override
    public Object getItem(int position) {
        // The loading row has no data object, so positions past the list return null.
        OBJ refItem = null;
        if (position < itemArrayList.size())
            refItem = itemArrayList.get(position);
        return refItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // request the next page once the last loaded item is shown
        if (!IsDataEnded && position >= ItemPosition && !isInLoadingState) {
            // ItemPosition advances even when there is no callback; without one nothing is
            // requested and the counter just follows the drawn positions.
            ItemPosition++;
            if (mCallbackListener != null) {
                // Loading is set before notifyDataSetChanged so the refreshed count includes the
                // loading row; the request gets the current size as its offset, e.g. 20 after a
                // first page of 20.
                isInLoadingState = true;
                notifyDataSetChanged();
                mCallbackListener.onSendRequest(itemArrayList.size());
            }
        }
        // Subclasses ignore this null; the method is called only for its paging side effect.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="List Item Management Methods">


    // <editor-fold defaultstate="collapsed" desc="All of Methods">
    public void setListItems(List<? extends OBJ> objects) {
        // With 20 objects ItemPosition becomes 19, so showing the last row starts the next
        // request; an empty list gives -1. No notifyDataSetChanged is made here.
        ItemPosition = objects.size() - 1;
        itemArrayList.clear();
        itemArrayList.addAll(objects);
    }

    /**
     * Resets IsDataEnded so paging can resume on a refilled list; ItemPosition and
     * isInLoadingState are left as they are.
     */
    public void clearList() {
        itemArrayList.clear();
        IsDataEnded = false;
        notifyDataSetChanged();
    }


    public void addDataToList(int dataSize, @Nullable List<? extends OBJ> Items) {

        // A null list or a non-positive dataSize appends nothing and leaves IsDataEnded unchanged,
        // but the loading state is still cleared below.
        if (Items != null && dataSize > 0) {
            int itemSize = Items.size();

            for (int i = 0; i < itemSize; i++) {
                itemArrayList.add(Items.get(i));
            }

            // A page with no items marks the end, so the base getView sends no more requests.
            if (itemSize == 0) IsDataEnded = true;
            ItemPosition = itemArrayList.size() - 1;
        }

        // Runs on every call, so the loading row is removed even when the request returned
        // nothing.
        isInLoadingState = false;
        notifyDataSetChanged();
    }


    public int getDataSize() {
        return itemArrayList.size();
    }
    // </editor-fold>


    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="List Item Classes">
    public static class ViewHolder {
        View view;
    }

    public interface ListItem {
        View getView(LayoutInflater inflater, View convertView, int position);
    }

    /**
     * The loading row has no data to bind, so its layout is returned as inflated.
     */
    protected class loading implements ListItem {
        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {
            return convertView;
        }
    }

    /**
     * Binds a header row by writing the title and the icon text into the header layout's two
     * labels.
     */
    protected class header implements ListItem {

        String title;
        String icon;

        public header(String title, String icon) {
            this.title = title;
            this.icon = icon;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {

            UILabel title_label = convertView.findViewById(R.id.listView_header_title);
            UIIconView icon_label = convertView.findViewById(R.id.listView_header_icon);

            title_label.setText(title);
            icon_label.setText(icon);

            return convertView;

        }
    }
    // </editor-fold>


}
