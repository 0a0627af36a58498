/*
 * Adapts an array of strings to a list of single-text rows, filling the one TextView of the
 * alert_dialog_list_row layout with the string at each position. Each inflated row keeps a
 * ViewHolder as its tag, so a recycled row handed back to getView reuses the TextView found at
 * inflation and only its text is reset.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldabex.android.R;

public class AlertViewListItems extends BaseAdapter {


    private static String[] itemArrayList;
    private LayoutInflater l_Inflater;


    public AlertViewListItems(Context context, String[] results) {

        itemArrayList = results;
        l_Inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return itemArrayList.length;
    }

    public Object getItem(int position) {
        return itemArrayList[position];
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids run 0..length-1 and follow position rather than
        // content.
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;


        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.alert_dialog_list_row, null);
            holder = new ViewHolder();
            //stuff che nn cambieranno mai
            holder.txt_itemName = convertView.findViewById(R.id.alert_dialog_list_row_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //stuff che possono cambiare
        holder.txt_itemName.setText(itemArrayList[position]);


        return convertView;


    }


    static class ViewHolder {

        TextView txt_itemName;
    }


}
