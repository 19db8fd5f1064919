/*
 * Shows each configuration entry of a shared list as a row with its name, date and description,
 * reusing recycled rows through a holder kept in the view tag. Callers read and set a selected
 * index, and the row at that index gets the highlighted background.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralor.octomodulator.R;

import java.util.ArrayList;

public class ConfigListAdapter extends BaseAdapter {
    private class ConfigViewHolder {
        private TextView nameView;
        private TextView dateView;
        private TextView descView;
    }

    /**
     * Public and held by reference, so callers can change entries directly and then ask the list
     * to redraw.
     */
    public ArrayList<ConfigEntry> configs;
    Activity activity;
    /**
     * -1, or any index past the end, highlights no row.
     */
    int selectedIndex = -1;

    public ConfigListAdapter(Activity a, ArrayList<ConfigEntry> configs) {
        this.activity = a;
        this.configs = configs;
    }

    public int getSelectedIndex() { return selectedIndex; }

    public void setSelectedIndex(int index) { selectedIndex = index; }

    @Override
    public int getCount() {
        return configs.size();
    }

    @Override
    public Object getItem(int i) {
        return configs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ConfigViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_configs_row, null);

            holder = new ConfigViewHolder();
            holder.nameView = (TextView)view.findViewById(R.id.name);
            holder.dateView = (TextView)view.findViewById(R.id.date);
            holder.descView = (TextView)view.findViewById(R.id.description);
            view.setTag(holder);
        } else
            holder = (ConfigViewHolder)view.getTag();

        ConfigEntry config = configs.get(i);
        holder.nameView.setText(config.name);
        holder.dateView.setText(config.date);
        holder.descView.setText(config.description);

        // Every row has its background set here, so a recycled row that was once selected goes
        // back to the normal colour.
        if (i == selectedIndex)
            view.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.background_item_selected));
        else
            view.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.background_item_normal));

        return view;
    }
}
