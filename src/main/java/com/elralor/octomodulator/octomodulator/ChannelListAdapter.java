/*
 * Fills list rows from a list of channel entries that is shared with the caller. It inflates one
 * of two row layouts, depending on whether the list is editable, and reuses recycled rows through
 * a holder kept in each view's tag. Each row shows a label, a band and a frequency, or dashes when
 * the frequency is zero. Callers set the highlighted row and the dim state, and both show on the
 * next redraw.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralor.octomodulator.R;

import java.util.ArrayList;

public class ChannelListAdapter extends BaseAdapter {
    /**
     * Caches a row's three text views so that a recycled row skips the findViewById lookups.
     */
    private class ChannelViewHolder {
        private TextView channelView;
        private TextView bandView;
        private TextView freqView;
    }

    /**
     * Stored by reference, so changes the caller makes to this list show after the next redraw.
     */
    private ArrayList<ChannelTable.Channel> channels;
    private Activity activity;
    /**
     * Only editable lists use this; -1 matches no row, so nothing is highlighted.
     */
    private int selectedIndex = -1;
    private boolean editable = true;
    private boolean dimmed = true;

    public ChannelListAdapter(Activity a, ArrayList<ChannelTable.Channel> channels, boolean editable) {
        this.activity = a;
        this.channels = channels;
        this.editable = editable;
    }

    public void setDimmed(boolean dimmed) { this.dimmed = dimmed; }

    public void setSelectedIndex(int index) { selectedIndex = index; }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int i) {
        return channels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChannelViewHolder holder;
        // A null view means there is no recycled row, so a new one is inflated and gets its holder
        // tag; otherwise the tag set here is read back.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (editable)
                view = inflater.inflate(R.layout.list_channels_row_edit, null);
            else
                view = inflater.inflate(R.layout.list_channels_row, null);

            holder = new ChannelViewHolder();
            holder.channelView = (TextView)view.findViewById(R.id.list_channels_ch);
            holder.bandView = (TextView)view.findViewById(R.id.list_channels_band);
            holder.freqView = (TextView)view.findViewById(R.id.list_channels_freq);
            view.setTag(holder);
        } else
            holder = (ChannelViewHolder) view.getTag();

        ChannelTable.Channel channel = channels.get(i);
        int freq = channel.frequency;
        if (freq == 0) {
            holder.channelView.setText("---");
            holder.bandView.setText("");
            holder.freqView.setText("");
        } else {
            // Frequencies count quarter-MHz steps: 1922 gives 1922 / 4 = 480 and (1922 % 4) * 25 =
            // 50, shown as "(480.50 MHz)".
            int intFreq = freq / 4;
            int decFreq = (freq % 4) * 25;

            holder.channelView.setText(channel.label);
            holder.bandView.setText(channel.band);
            holder.freqView.setText("   ("+intFreq + "." + decFreq+" MHz)" + " ");
            // Dimmed rows use dark gray, and undimmed rows use the lighter gray.
            if (dimmed) {
                holder.channelView.setTextColor(Color.DKGRAY);
                holder.bandView.setTextColor(Color.DKGRAY);
                holder.freqView.setTextColor(Color.DKGRAY);
            } else {
                holder.channelView.setTextColor(Color.GRAY);
                holder.bandView.setTextColor(Color.GRAY);
                holder.freqView.setTextColor(Color.GRAY);
            }
        }

        // Each editable row has its background reset, so a recycled row that was selected returns
        // to normal.
        if (editable) {
            if (i == selectedIndex)
                view.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.background_item_selected));
            else
                view.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.background_item_normal));
        }

        return view;
    }
}
