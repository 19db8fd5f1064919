/*
 * Shows a list of ConfigEntry rows, each with a checkbox, name, date and description. Check state
 * is kept in a separate Boolean list, aligned by index with items. toggleItem and setAllChecked
 * change it, getView copies it onto each row's checkbox, and getSelectedItems collects the checked
 * entries in list order. None of these methods calls notifyDataSetChanged, so callers must refresh
 * the list themselves before changed boxes redraw.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralor.octomodulator.R;

import java.util.ArrayList;

public class CheckedConfigListAdapter extends BaseAdapter
{
    /**
     * Both lists are public, and checked must stay as long as items because every position indexes
     * both.
     */
    public ArrayList<ConfigEntry> items;
    public ArrayList<Boolean> checked;
    Activity activity;

    public CheckedConfigListAdapter(Activity activity, ArrayList<ConfigEntry> items) {
        super();
        this.activity = activity;
        this.items = items;

        this.checked = new ArrayList<Boolean>();
        for (ConfigEntry item : items)
            this.checked.add(false);
    }

    /**
     * Pairs each checked index with the entry at the same index. For example, checked [true,
     * false, true] over entries A, B and C returns [A, C]. An empty items list gives an empty
     * result without reading checked.
     */
    public ArrayList<ConfigEntry> getSelectedItems() {
        ArrayList<ConfigEntry> itemsChecked = new ArrayList<ConfigEntry>();
        if (items.size() > 0) {
            for (int index = 0; index < this.checked.size(); ++index)
                if (this.checked.get(index) == true)
                    itemsChecked.add(items.get(index));
        }

        return itemsChecked;
    }

    /**
     * A position outside the list throws from ArrayList.
     */
    public void toggleItem(int position) {
        if (checked.get(position) == false)
            checked.set(position, true);
        else
            checked.set(position, false);
    }

    public void setAllChecked(Boolean value) {
        for (int index = 0; index < this.checked.size(); ++index) {
            this.checked.set(index, value);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        private CheckBox checkBox;
        private TextView nameView;
        private TextView dateView;
        private TextView descriptionView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled row is offered; otherwise the holder stored in
        // the row's tag is reused.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_configs_row_checked, null);

            holder = new ViewHolder();
            holder.checkBox = convertView.findViewById(R.id.selected);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.dateView = convertView.findViewById(R.id.date);
            holder.descriptionView = convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        ConfigEntry data = items.get(position);
        holder.nameView.setText(data.name);
        holder.dateView.setText(data.date);
        holder.descriptionView.setText(data.description);

        holder.nameView.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.background_item_normal));
        holder.dateView.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.background_item_normal));
        holder.descriptionView.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.background_item_normal));

        // Both branches set the box explicitly because a recycled row still shows the state of the
        // position it last displayed.
        if (this.checked.get(position) == true)
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        return convertView;
    }

}
