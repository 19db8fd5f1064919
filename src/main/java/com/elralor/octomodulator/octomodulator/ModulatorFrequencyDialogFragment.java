/*
 * Edits one slot of the activity's current modulator config by typed frequency value. A
 * three-digit whole part from a text field and a quarter-step fraction from a spinner are combined
 * into one int counted in quarter steps. A switch sets the slot off (frequency 0), and spinners
 * set audio and level. Edits go straight into the shared settings and are pushed through
 * sendSettings. A typed whole part is applied only on Enter or Done, when the fraction spinner
 * changes, or on OK. An input filter rejects typed prefixes that cannot reach an allowed whole
 * value, and OK checks the combined value against the same ranges before accepting. Cancel or a
 * back press restores the values captured at creation; both outcomes are reported to the target
 * fragment with the slot index.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.elralor.octomodulator.R;

import java.util.ArrayList;

public class ModulatorFrequencyDialogFragment extends androidx.fragment.app.DialogFragment {

    private static final Byte[]  AUDIO_VALUES  = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private static final Byte[]  LEVEL_VALUES  = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9,10};
    /**
     * Labels for the quarter-step fraction. The spinner index 0 to 3 is the frequency modulo 4;
     * for example, index 2 shows "50".
     */
    private static final String[] FREQ_DECIMALS = {"00", "25", "50", "75"};

    private AlertDialog  dialog;
    private EditText     freqInput;
    private Spinner      freqDecimalSpinner;
    private ArrayAdapter<String> freqDecimalAdapter;
    /**
     * Shows the matching table entry's label and band when the frequency matches a channel,
     * otherwise empty text.
     */
    private TextView     channelLabel;
    /**
     * freqLayout and noFreqLayout are swapped by the enable switch.
     */
    private LinearLayout freqLayout;
    private LinearLayout noFreqLayout;

    private Spinner      audioSpinner;
    private ArrayAdapter<Byte> audioAdapter;
    private Spinner      levelSpinner;
    private ArrayAdapter<Byte> levelAdapter;
    private Switch       enableSwitch;


    ArrayList<ChannelTable.Channel>  channels;
    private ModulatorConfig settings;

    private MainActivity    activity;
    UsbDeviceMonitor controller;

    byte    audio;
    byte    level;
    int     initialChannel;
    /**
     * Last nonzero frequency read from the fields. enableFreq reuses it only when the slot was on
     * when the dialog opened.
     */
    int     lastChannel;
    /**
     * The stored value split for display: freqWhole is frequency / 4 and freqIndex is frequency %
     * 4. For example, 1897 gives 474 and 1, shown as 474 and "25".
     */
    int     freqWhole;
    int     freqIndex;

    private int position;


    /**
     * Cancel path: writes back the captured frequency, audio and level and sends them so the
     * device is reverted too. It then reports RESULT_CANCELED with the slot index and dismisses.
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
     * Off state: frequency 0, and the inputs are locked and reset to "000" and "00", so a later
     * parse of the fields reads 0 rather than the old value. The frequency panel becomes INVISIBLE
     * and keeps its space, whereas enableFreq sets noFreqLayout to GONE.
     */
    private void disableFreq(){
        settings.channels[position].frequency = 0;
        noFreqLayout.setVisibility(View.VISIBLE);
        freqLayout.setVisibility(View.INVISIBLE);
        freqInput.setText("000");
        freqInput.clearFocus();
        freqDecimalSpinner.setSelection(0);
        channelLabel.setText("");
        freqInput.setEnabled(false);
        freqDecimalSpinner.setEnabled(false);
        sendSettings();
    }

    private void enableFreq(){

        // lastChannel is chosen only when the slot was on at creation. A slot that opened off
        // always comes back at the second table entry's frequency, so the table needs at least two
        // entries.
        if (initialChannel != 0)
            settings.channels[position].frequency = lastChannel;
        else
            settings.channels[position].frequency = channels.get(1).frequency;


        // Splits the chosen value into the text field and the fraction spinner, as in
        // onCreateDialog.
        freqWhole = settings.channels[position].frequency / 4;
        freqIndex = settings.channels[position].frequency % 4;

        freqLayout.setVisibility(View.VISIBLE);
        noFreqLayout.setVisibility(View.GONE);

        freqInput.setText("" + freqWhole);
        freqInput.setSelection(freqInput.getText().length());
        freqInput.setEnabled(true);
        freqInput.clearFocus();

        freqDecimalSpinner.setSelection(freqIndex);
        freqDecimalSpinner.setEnabled(true);

        sendSettings();
    }

    public static ModulatorFrequencyDialogFragment newInstance(int _position) {
        ModulatorFrequencyDialogFragment frag = new ModulatorFrequencyDialogFragment();
        Bundle args = new Bundle();
        args.putInt("entrada", _position);
        frag.setArguments(args);
        return frag;
    }


    /**
     * Pushes the whole shared config. Nothing is sent while disconnected, a locked device only
     * gets a toast, and a ModulatorException becomes a toast; in each case the local settings keep
     * the edit.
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

    /**
     * Rebuilds the frequency from both fields but does not send it, so callers follow it with
     * sendSettings. For example, "474" with "25" selected gives 4*474+1 = 1897. Empty text throws
     * NumberFormatException, which leaves settings untouched.
     */
    private void readFrequency() {

        try {
            int whole   = Integer.parseInt(freqInput.getText().toString());
            int decimal = freqDecimalSpinner.getSelectedItemPosition();

            // Stored in quarter steps: whole part times four plus the decimal index
            settings.channels[position].frequency = 4*whole + decimal;


            // An index of 0 or below gets no label.
            int index = ChannelTable.indexOfFrequency(channels, settings.channels[position].frequency);
            if (index > 0)
                channelLabel.setText("( " + channels.get(index).label + "  " + channels.get(index).band + " )");
            else
                channelLabel.setText("");


            // A 0 from the off state never overwrites lastChannel.
            if (settings.channels[position].frequency != 0)
                lastChannel = settings.channels[position].frequency;
        }
        catch (NumberFormatException e){}
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;

        int width  = getResources().getDimensionPixelSize(R.dimen.dialog_channels_freq_width);


        // Only the width is forced; the height stays whatever the window attributes already hold.
        getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press cancels the dialog and reverts the slot like the Cancel button.
        restoreAndDismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        position = getArguments().getInt("entrada");

        AlertDialog.Builder builder    = new AlertDialog.Builder(getActivity());
        LayoutInflater      inflater   = getActivity().getLayoutInflater();
        View                layout     = inflater.inflate(R.layout.dialog_modulator_freq, null);

        freqLayout   = (LinearLayout) layout.findViewById(R.id.dialog_modulator_freq_layout_freq);
        noFreqLayout = (LinearLayout) layout.findViewById(R.id.dialog_modulator_freq_layout_nofreq);

        activity   = (MainActivity) getActivity();
        settings   = activity.getCurrentConfig();


        controller = activity.connection;

        initialChannel = settings.channels[position].frequency;
        audio          = settings.channels[position].audio;
        level          = settings.channels[position].level;
        lastChannel    = settings.channels[position].frequency;
        freqWhole      = settings.channels[position].frequency / 4;
        freqIndex      = settings.channels[position].frequency % 4;


        // Rejects non-digit input and whole parts outside the allowed ranges
        InputFilter filter = new InputFilter() {
            // Returning "" drops the inserted text, and returning null accepts it. Any non-digit,
            // including one inside a paste, rejects the whole insertion. A deletion has an empty
            // source, so the parse below fails and "" is returned, which still lets the deletion
            // happen.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isDigit(source.charAt(i))) {
                        return "";
                    }
                }

                try {
                    Integer.parseInt(source.toString());
                }
                catch(NumberFormatException nfe) {
                    return "";
                }

                // The candidate value is the current text with the new characters in place of the
                // replaced range.
                int newval = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));

                // Rejects short prefixes that cannot grow into an allowed three-digit value. A
                // leading 9 only reaches 900 to 999, above 859. 26 and 27 only reach 260 to 279,
                // inside the gap 253 to 286. 40 to 44 only reach 400 to 449, inside 400 to 456.
                // Other short values pass even though they are below 105.
                if (newval <= 9) {
                    if (newval == 9) return "";
                }

                else if (newval <= 99) {
                    if (newval == 26 ||
                            newval == 27 ||
                            (newval > 39 && newval < 45)
                            ) {
                        return "";
                    }
                }

                else {
                    // Three-digit values must fall in 105 to 252, 287 to 399 or 457 to 859.
                    if (newval < 105) return "";
                    else if (newval > 252 && newval < 287) return "";
                    else if (newval > 399 && newval < 457) return "";
                    else if (newval > 859)                 return "";
                }
                return null;
            }
        };

        freqInput = (EditText) layout.findViewById(R.id.editText_freq);
        freqInput.setText(""+freqWhole);
        freqInput.setSelection(freqInput.getText().length());
        // The custom filter runs before the three-character limit.
        freqInput.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        freqInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key or the IME Done action applies the typed whole part. Text
                // that is empty or out of range returns true, consuming the action with nothing
                // stored. Filtered typing can still leave such text, e.g. "12".
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        int newFreq = Integer.parseInt(freqInput.getText().toString());
                        if (newFreq < 105)
                            return true;
                        else if (newFreq > 252 && newFreq < 287)
                            return true;
                        else if (newFreq > 399 && newFreq < 457)
                            return true;
                        else if (newFreq > 859)
                            return true;
                        else {
                            // readFrequency only updates settings; sending is a separate step.
                            readFrequency();
                            sendSettings();
                        }
                    }
                    catch (NumberFormatException e){
                        return true;
                    }
                    // After a valid entry, the cursor moves to the end and focus is dropped.
                    // Returning false reports the action as not consumed.
                    freqInput.setSelection(freqInput.getText().length());
                    freqInput.clearFocus();
                }
                return false;
            }
        });


        freqDecimalSpinner = (Spinner) layout.findViewById(R.id.dlg_modulator_spinner_freq_dec);
        freqDecimalAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, FREQ_DECIMALS);
        freqDecimalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        freqDecimalSpinner.setAdapter(freqDecimalAdapter);
        freqDecimalSpinner.setSelection(freqIndex);
        freqDecimalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A fraction change re-reads both fields, so a typed but unconfirmed whole part is
                // also applied at this point.
                readFrequency();
                sendSettings();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {}
        });

        channelLabel = (TextView) layout.findViewById(R.id.dlg_modulator_text_freq_ch);
        channels = ChannelTable.getChannelsByStandardAndRegion(settings.standard, settings.lte);
        // Initial label; index 0 or below gets none, as in readFrequency.
        int index = ChannelTable.indexOfFrequency(channels, settings.channels[position].frequency);
        if (index > 0)
            channelLabel.setText("( CH: " + channels.get(index).label + "  " + channels.get(index).band + " )");
        else
            channelLabel.setText("");


        enableSwitch = (Switch) layout.findViewById(R.id.switch_enable_freq);

        // The switch is set before its listener is attached, so it does not fire here. The
        // matching method is called directly, which also sends the config once when the dialog
        // opens.
        if (initialChannel != 0) {
            enableSwitch.setChecked(true);
            enableFreq();
        } else {
            enableSwitch.setChecked(false);
            disableFreq();
        }

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    enableFreq();
                } else {
                    disableFreq();
                }
                freqInput.clearFocus();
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
                settings.channels[ModulatorFrequencyDialogFragment.this.position].audio = (byte)position;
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
                // The row index is stored as the byte value, matching LEVEL_VALUES.
                settings.channels[ModulatorFrequencyDialogFragment.this.position].level = (byte)position;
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
        // Null listeners here, replaced in onShow so that a failed check on OK can leave the
        // dialog open.
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_ok,     null);

        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        try{
                            // Builds the value straight from the fields; for example, "105" with
                            // "00" gives 420. The bounds are the whole-part ranges in quarter
                            // steps: 420 = 4*105, 1011 = 4*252+3, 1148 = 4*287, 1599 = 4*399+3,
                            // 1828 = 4*457, 3439 = 4*859+3. 0 passes, which is the off state of
                            // "000" and "00". A rejected value shows a toast and leaves the dialog
                            // open.
                            int freq = 4*Integer.parseInt(freqInput.getText().toString()) + freqDecimalSpinner.getSelectedItemPosition();
                            if ( (freq !=0 && freq < 420) ||
                                 (freq > 1011 && freq < 1148) ||
                                 (freq > 1599 && freq < 1828) ||
                                 (freq > 3439)) {
                                Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.modulator_message_wrong_freq), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // Re-parses the same fields into the slot and sends them before
                                // reporting RESULT_OK with the slot index.
                                readFrequency();
                                sendSettings();
                                Intent ret = new Intent();
                                ret.putExtra("entrada", position);
                                getTargetFragment().onActivityResult(0, Activity.RESULT_OK, ret);
                                ModulatorFrequencyDialogFragment.this.dialog.dismiss();
                            }
                        }
                        catch(Exception e){
                            // Empty text ends up here and is reported as a wrong frequency; the
                            // dialog stays open.
                            Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.modulator_message_wrong_freq), Toast.LENGTH_SHORT).show();
                         }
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
