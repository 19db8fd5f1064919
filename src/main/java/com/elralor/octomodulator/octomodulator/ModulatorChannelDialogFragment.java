/*
 * Edits one slot of the activity's current modulator config in a dialog. A channel list picks the
 * frequency, a switch turns the slot off (frequency 0) or back on, and two spinners set audio and
 * level. Each change is written straight into the shared settings and pushed to the device through
 * sendSettings, so the device follows the dialog as it is edited. The values present when the
 * dialog is built are kept so that Cancel or a back press can restore and resend them, while OK
 * keeps the edits. Both outcomes are reported to the target fragment with the slot index.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.elralor.octomodulator.R;

import java.util.ArrayList;

public class ModulatorChannelDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Spinner row indexes are written back as the values, so each entry must equal its index. Both
     * arrays hold 0 to 10 in order, and a stored audio or level outside that range cannot be
     * preselected.
     */
    private static final Byte[] AUDIO_VALUES  = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private static final Byte[] LEVEL_VALUES  = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9,10};

    private AlertDialog dialog;
    private Switch   enableSwitch;
    private ListView channelList;
    private ArrayAdapter<Byte> audioAdapter;
    private Spinner audioSpinner;
    private ArrayAdapter<Byte> levelAdapter;
    private Spinner levelSpinner;
    private ChannelListAdapter channelAdapter;


    /**
     * Channel table for the config's standard and region; list rows and the indexes from
     * indexOfFrequency refer into this list.
     */
    ArrayList<ChannelTable.Channel> channels;
    private ModulatorConfig settings;

    private MainActivity    activity;
    UsbDeviceMonitor controller;

    /**
     * Values of the slot captured in onCreateDialog; restoreAndDismiss writes them back on cancel.
     */
    byte    audio;
    byte    level;
    int     initialChannel;
    /**
     * Most recent nonzero frequency of the slot. enableChannel uses it to bring back the previous
     * choice after the switch is turned off and on again.
     */
    int     lastChannel;


    /**
     * Slot index from the "entrada" argument; it indexes settings.channels and is returned to the
     * target fragment in the result intent.
     */
    private int position;

    /**
     * Undo path for the Cancel button and for onCancel. It puts back the three captured values and
     * pushes them so the device is reverted too, then reports RESULT_CANCELED with the slot index
     * before dismissing.
     */
    private void restoreAndDismiss(){
        settings.channels[position].frequency = initialChannel;
        settings.channels[position].audio     = audio;
        settings.channels[position].level     = level;
        sendSettings();
        Intent ret = new Intent();
        ret.putExtra("entrada", position);
        getTargetFragment().onActivityResult(0, Activity.RESULT_CANCELED, ret);
        dialog.dismiss();
    }

    /**
     * Frequency 0 marks the slot as off and dims the list. The list selection follows whichever
     * entry matches 0.
     */
    private void disableChannel() {
        settings.channels[position].frequency = 0;
        channelAdapter.setDimmed(true);
        int index = ChannelTable.indexOfFrequency(channels, settings.channels[position].frequency);
        channelAdapter.setSelectedIndex(index);
        channelAdapter.notifyDataSetChanged();
        // Scrolls so the selected row sits two rows below the top when possible; for example,
        // index 7 puts row 5 first. Near the start of the list it scrolls less.
        if      (index >= 2) channelList.setSelection(index-2);
        else if (index >= 1) channelList.setSelection(index-1);
        else                 channelList.setSelection(index);
        sendSettings();
    }
    /**
     * Restores the last nonzero frequency, or the second table entry's frequency when there is
     * none, so the table needs at least two entries. It then re-enables and undims the list,
     * highlights and scrolls to the matching row, and pushes the change.
     */
    private void enableChannel() {

        if (lastChannel != 0)
            settings.channels[position].frequency = lastChannel;
        else
            settings.channels[position].frequency = channels.get(1).frequency;

        channelList.setEnabled(true);
        channelAdapter.setDimmed(false);

        int index = ChannelTable.indexOfFrequency(channels, settings.channels[position].frequency);

        channelAdapter.setSelectedIndex(index);
        channelAdapter.notifyDataSetChanged();
        if      (index >= 2) channelList.setSelection(index-2);
        else if (index >= 1) channelList.setSelection(index-1);
        else                 channelList.setSelection(index);
        sendSettings();
    }

    /**
     * Stores the slot index under "entrada", where onCreateDialog reads it back. The caller must
     * also set a target fragment, because every close path calls
     * getTargetFragment().onActivityResult.
     */
    public static ModulatorChannelDialogFragment newInstance(int _position) {
        ModulatorChannelDialogFragment frag = new ModulatorChannelDialogFragment();
        Bundle args = new Bundle();
        args.putInt("entrada", _position);
        frag.setArguments(args);
        return frag;
    }


    /**
     * Pushes the whole shared config after every edit. Nothing is sent while disconnected, a
     * locked device only gets a toast, and a ModulatorException becomes a toast rather than
     * propagating. In each case the local settings keep the edit.
     */
    private void sendSettings(){
        try {
            if (controller.isConnected()) {
                if (controller.isPasswordLocked() == false)
                    controller.updateConfig(settings);
                else {
                    Toast.makeText(activity.getApplicationContext(), getString(R.string.mensaje_password_locked), Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (ModulatorException e){
            Toast.makeText(activity.getApplicationContext(), getString(R.string.mensaje_conf_send_error),Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Width is fixed by a dimension. Height is the dimension capped at the screen height; for
        // example, a 900 px maximum on a 720 px tall screen gives 720.
        int width  = getResources().getDimensionPixelSize(R.dimen.dialog_channels_ch_width);
        int max_height = getResources().getDimensionPixelSize(R.dimen.dialog_channels_ch_max_height);

        if (metrics.heightPixels <= max_height)
            max_height = metrics.heightPixels;


        getDialog().getWindow().setLayout(width, max_height);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press cancels the dialog (outside touches don't, see below), so it reverts the
        // slot just like the Cancel button.
        restoreAndDismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){


        position = getArguments().getInt("entrada");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater    = getActivity().getLayoutInflater();
        View           layout      = inflater.inflate(R.layout.dialog_modulator, null);


        activity   = (MainActivity) getActivity();
        // settings is the activity's config object itself, so every edit below changes it in place
        // before it is sent.
        settings   = activity.getCurrentConfig();


        controller = activity.connection;

        initialChannel = settings.channels[position].frequency;
        audio          = settings.channels[position].audio;
        level          = settings.channels[position].level;
        lastChannel    = settings.channels[position].frequency;

        channels       = ChannelTable.getChannelsByStandardAndRegion(settings.standard, settings.lte);
        channelList    = (ListView) layout.findViewById(R.id.dlg_channels_list);

        channelAdapter = new ChannelListAdapter(activity, channels, true);
        channelList.setAdapter(channelAdapter);
        channelList.setTextFilterEnabled(true);


        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
                // The parameter position is the clicked row and shadows the field, so the slot is
                // addressed through ModulatorChannelDialogFragment.this.position.
                view.setSelected(true);
                settings.channels[ModulatorChannelDialogFragment.this.position].frequency = channels.get(position).frequency;
                if (settings.channels[ModulatorChannelDialogFragment.this.position].frequency != 0) {
                    // lastChannel is updated before the switch is set. Turning the switch on from
                    // off runs enableChannel, which writes lastChannel back as the frequency. A
                    // row with frequency 0 turns the switch off and so runs disableChannel.
                    lastChannel = settings.channels[ModulatorChannelDialogFragment.this.position].frequency;
                    enableSwitch.setChecked(true);
                }
                else enableSwitch.setChecked(false);

                channelAdapter.setSelectedIndex(position);
                channelAdapter.notifyDataSetChanged();

                sendSettings();
            }
        });

        // Initial highlight and scroll for the stored frequency, using the same two-rows-above
        // rule as enableChannel.
        int chindex = ChannelTable.indexOfFrequency(channels, settings.channels[this.position].frequency);
        channelAdapter.setSelectedIndex(chindex);
        channelAdapter.notifyDataSetChanged();
        if      (chindex >= 2) channelList.setSelection(chindex-2);
        else if (chindex >= 1) channelList.setSelection(chindex-1);
        else                 channelList.setSelection(chindex);



        enableSwitch = (Switch) layout.findViewById(R.id.switch_enable_freq);

        // The switch is set before its listener is attached, so these calls don't fire it. The
        // matching method is called directly instead, which also sends the config once when the
        // dialog opens.
        if (initialChannel!=0) {
            enableSwitch.setChecked(true);
            enableChannel();
        }
        else {
            enableSwitch.setChecked(false);
            disableChannel();
        }

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    enableChannel();
                }
                else {
                    disableChannel();
                }
           }

        });

        audioSpinner   = (Spinner) layout.findViewById(R.id.dlg_modulator_spinner_audio);
        audioAdapter   = new ArrayAdapter<Byte>(activity, android.R.layout.simple_spinner_dropdown_item, AUDIO_VALUES);
        audioAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        audioSpinner.setAdapter(audioAdapter);
        // The stored value is used as the spinner index, which works because the adapter holds 0
        // to 10 in order.
        audioSpinner.setSelection(settings.channels[position].audio);
        audioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The row index is stored as the byte value, matching AUDIO_VALUES.
                settings.channels[ModulatorChannelDialogFragment.this.position].audio = (byte)position;
                sendSettings();
            }
            @Override
            public void onNothingSelected(final AdapterView<?> parent) { }
        });

        levelSpinner   = (Spinner) layout.findViewById(R.id.dlg_modulator_spinner_level);
        levelAdapter   = new ArrayAdapter<Byte>(activity, android.R.layout.simple_spinner_dropdown_item, LEVEL_VALUES);
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelSpinner.setAdapter(levelAdapter);
        levelSpinner.setSelection(settings.channels[position].level);
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settings.channels[ModulatorChannelDialogFragment.this.position].level = (byte)position;
                sendSettings();
            }
            @Override
            public void onNothingSelected(final AdapterView<?> parent) { }
        });


        TextView title = new TextView(getActivity().getApplicationContext());
        // Slot numbers shown to the user start at 1.
        title.setText(getString(R.string.modulator_dialog_title) + "  " + (position+1));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(5, 5, 5, 5);
        title.setBackgroundResource(R.drawable.title_background);


        builder.setView(layout);
        builder.setCustomTitle(title);
        // Null listeners here; the real ones are attached in onShow, once the buttons exist, and
        // each handler dismisses the dialog itself.
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_ok, null);

        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent ret = new Intent();
                        ret.putExtra("entrada", position);
                        // OK keeps the edits already written into settings and sent; it only
                        // reports RESULT_OK with the slot index.
                        getTargetFragment().onActivityResult(0, Activity.RESULT_OK, ret);
                        ModulatorChannelDialogFragment.this.dialog.dismiss();
                    }
                });

                button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        restoreAndDismiss();
                    }
                });
            }
        });

        // Stops a tap outside from cancelling, which would revert every edit.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
