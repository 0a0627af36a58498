/*
 * Keeps a paged, growing list of OBJ items for a list view, stored in reverse of the order they
 * arrive. While more data remains, one extra row sits on top. That row is a show-more button until
 * it is clicked, and a loading row while a request is out. Clicking show-more calls sendRequest,
 * which asks the callback listener for the next page. The caller answers through addDataToList,
 * which prepends the page and ends the loading state. Temporary rows appended at the end are left
 * out of the count sent with each request.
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
import java.util.Collections;
import java.util.List;

public class VerticalExtensibleList extends BaseAdapter {
    public LayoutInflater mInflater;
    public Context mContext;
    @Nullable
    public ListCallbackListener mCallbackListener;
    /**
     * Total number of items; once the stored count reaches it, IsDataEnded is set and the top
     * extra row goes away.
     */
    protected long totalItemsCount;
    protected boolean IsDataEnded = false;
    public boolean isInLoadingState;
    private List<OBJ> itemArrayList = new ArrayList<>();
    private int ItemPosition = 0;
    private int extra_tmp_row = 0;

    @Override
    public int getCount() {
        // While data has not ended, one extra row sits at position 0; for example, 10 items give a
        // count of 11.
        return IsDataEnded ? itemArrayList.size() : itemArrayList.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Enum ordinals serve as view type ids, so they span 0 to count-1. HEADER is counted even
        // though getItemViewType never returns it.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be a control row, and the loading row takes precedence over
        // show-more.
        if (isInLoadingState && position == 0)
            return RowType.LOADING.getIntValue();
        else if (!IsDataEnded && position == 0)
            return RowType.SHOW_MORE_BTN.getIntValue();
        else
            return RowType.LIST.getIntValue();
    }

    @Override
    public Object getItem(int i) {
        // Shifts past the control row: position 0 gives null while data has not ended, and
        // getItem(1) gives the first stored item.
        if (IsDataEnded)
            return itemArrayList.get(i);
        else
            return i == 0 ? null : itemArrayList.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        return null;
    }

    /**
     * The guard stops a second request while one is loading or after the data ends. The notify
     * call swaps row 0 to the loading row before the callback runs. The listener gets the
     * real-data count as its offset.
     */
    private void sendRequest() {
        if (!IsDataEnded && !isInLoadingState) {
            ItemPosition++;
            if (mCallbackListener != null) {
                isInLoadingState = true;
                notifyDataSetChanged();

                mCallbackListener.onSendRequest(getDataSize());
            }
        }
    }
    /**
     * Stores the items reversed, so the last element of list comes first. Data is marked ended
     * when the total is not above the list size; for example, a total of 25 with 10 items keeps
     * paging on. IsDataEnded is never cleared here, and the view is not notified.
     */
    public void setListItems(List<? extends OBJ> list) {
        ItemPosition = list.size() - 1;
        itemArrayList.clear();
        itemArrayList.addAll(list);
        Collections.reverse(itemArrayList);
        if (this.totalItemsCount <= list.size()) {
            IsDataEnded = true;
        }
    }

    public void clearList() {
        itemArrayList.clear();
        extra_tmp_row = 0;
        notifyDataSetChanged();
    }

    /**
     * Each element goes in at index 0, so a page [a, b, c] lands as c, b, a above the existing
     * items, matching the reversed order of setListItems. A null page or a pos of zero or less
     * adds nothing but still ends loading. An empty page marks the data as ended.
     */
    public void addDataToList(int pos, @Nullable List<? extends OBJ> data) {
        if (data != null && pos > 0) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                itemArrayList.add(0, data.get(i));
            }
            if (this.totalItemsCount <= getDataSize() || size == 0) {
                IsDataEnded = true;
            }
            ItemPosition = getDataSize() - 1;// -1 for  last record index
        }
        isInLoadingState = false;
        notifyDataSetChanged();
    }

    public int getDataSize() {
        // Temporary rows are not counted, so requests carry the offset of real data only.
        return itemArrayList.size() - extra_tmp_row;
    }

    /**
     * Temporary rows go at the end and are counted in extra_tmp_row so getDataSize can leave them
     * out; null is ignored.
     */
    public void addTempRowToList(OBJ tempRow) {
        if (tempRow != null) {
            itemArrayList.add(tempRow);
            extra_tmp_row++;
            notifyDataSetChanged();
        }
    }




    protected class loading implements ListItem {

        @Override
        public View getView(final LayoutInflater inflater, final View convertView, int position) {
            return convertView;
        }
    }


    protected class header implements ListItem {
        String title, icon;

        public header(String title, String icon) {
            this.title = title;
            this.icon = icon;
        }

        /**
         * Expects convertView to hold the header title and icon views; the icon is set as text.
         */
        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {
            UILabel title_label = convertView.findViewById(R.id.listView_header_title);
            UIIconView icon_label = convertView.findViewById(R.id.listView_header_icon);
            title_label.setText(title);
            icon_label.setText(icon);
            return convertView;
        }
    }

    protected class show_more implements ListItem {

        /**
         * The listener is set again on every bind, replacing the one on a recycled row, so a click
         * reaches sendRequest of this adapter.
         */
        @Override
        public View getView(LayoutInflater inflater, View convertView, int position) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                }
            });
            return convertView;
        }
    }


    public interface ListItem {

        View getView(LayoutInflater inflater, View convertView, int position);
    }


    public static class ViewHolder {
        public View view;
    }


    public enum RowType {
        LIST, HEADER, LOADING, SHOW_MORE_BTN;

        int getIntValue() {
            return ordinal();
        }
    }

}
