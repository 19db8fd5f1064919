/*
 * Edits an eight-slot modulator configuration held by the main activity. Each slot row shows its
 * channel or frequency, audio and level, and opens a channel or frequency dialog when tapped,
 * while a spinner sets the common output level. Edits change the config object in place and are
 * sent through the activity's connection when a device is connected and not password locked.
 * refreshViews rebuilds every row from the config. It runs on view creation, on resume through
 * onVariantChanged, and when a dialog reports RESULT_OK through onActivityResult with request code
 * 0.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elralor.octomodulator.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ModulatorConfigFragment extends Fragment implements ModulatorListener {
    /**
     * The spinner position is stored as the level code, so index 0 is "+3dB", index 3 is "MAX" and
     * index 30, the last of the 31 entries, is "-27dB".
     */
    private static final String[] LEVEL_OPTIONS = {
            "+3dB","+2dB","+1dB","MAX","-1dB","-2dB","-3dB","-4dB","-5dB","-6dB","-7dB","-8dB","-9dB","-10dB","-11dB","-12dB","-13dB","-14dB","-15dB","-16dB","-17dB","-18dB","-19dB","-20dB","-21dB","-22dB","-23dB","-24dB","-25dB","-26dB","-27dB"};
    private int variant;
    private MainActivity mainActivity;
    private ModulatorConfig config;
    private UsbDeviceMonitor connection;
    private View rootView;
    private TextView infoView;
    private View[] layouts;
    private TextView[] modLabels;
    private LinearLayout[] channelButtons;
    private TextView[] channelLine1;
    private TextView[] channelLine2;
    private TextView[] channelLine3;
    private TextView[] audioViews;
    private TextView[] levelViews;
    private Spinner levelSpinner;
    /**
     * The channel table for the config's standard and LTE setting, rebuilt on each refresh so it
     * follows changes made in the dialogs.
     */
    ArrayList<ChannelTable.Channel> channelEntries;
    /**
     * The open slot dialog. While it is non-null, taps on slot buttons open nothing;
     * onActivityResult sets it back to null.
     */
    DialogFragment dialog =null;

    //*************************************************************
    //*****              METODOS ESPECIFICOS                  *****
    //*************************************************************
    private void applyLevel() {
        // Stores the spinner position as a byte in the config before sending; all 31 positions fit
        // in a byte.
        config.outputAt=(byte)levelSpinner.getSelectedItemPosition();
        sendConfig();
    }

    private void sendConfig() {
        try {
            // With no device connected, nothing is sent and no message shows, but the config
            // already holds the change.
            if (connection.isConnected()) {
                if( !connection.isPasswordLocked() )
                    connection.updateConfig(config);
                else
                    Toast.makeText(mainActivity.getApplicationContext(), getString(R.string.mensaje_password_locked), Toast.LENGTH_SHORT).show();
            }
        } catch (ModulatorException e) {
            // A failed send only shows a toast; the config keeps the new values.
            Toast.makeText(mainActivity.getApplicationContext(), getString(R.string.mensaje_conf_send_error), Toast.LENGTH_SHORT).show();

        }
    }

    private void refreshViews() {
        int color = Color.DKGRAY;
        // actualiza la lista de los canales
        channelEntries = ChannelTable.getChannelsByStandardAndRegion(config.standard, config.lte);
        // Actualiza la informacion general
        String info;

        info = ChannelTable.standardNames[config.standard];
        // lte 2 adds " - LTE 700" and lte 1 adds " - LTE 790"; any other value adds nothing.
        if (config.lte == 2)
            info += " - LTE 700";
        else if (config.lte == 1)
            info += " - LTE 790";
        infoView.setText(info);

        // Actualiza la información de los canales
        for (int i = 0; i < 8; i++) {
            // The same quarter-MHz split as in the channel list: frequency 1922 gives 480 and 50,
            // shown as "480.50".
            Integer intFreq = config.channels[i].frequency / 4;
            Integer decFreq = (config.channels[i].frequency % 4) * 25;
            Integer indexChannel =  ChannelTable.indexOfFrequency(channelEntries, config.channels[i].frequency);

            // LINEA 1
            if (config.channelFreq != 0) { // Frequency
                // An empty slot shows the label of the table entry looked up for frequency 0, with
                // dashes for audio and level.
                if (config.channels[i].frequency == 0) {
                    channelLine1[i].setText(channelEntries.get(indexChannel).label);
                    channelLine1[i].setTextColor(color);
                    channelLine3[i].setText("");
                    audioViews[i].setText("--");
                    levelViews[i].setText("--");
                } else {
                    if (channelEntries.get(indexChannel).frequency==0) { // no encontrado en la tabla
                        channelLine1[i].setText(intFreq + "." + decFreq);
                        channelLine3[i].setText("--");
                        audioViews[i].setText(String.valueOf(config.channels[i].audio));
                        levelViews[i].setText(String.valueOf(config.channels[i].level));
                        // The row turns red when findInterferingSlot returns a slot index of 0 or
                        // more for this slot.
                        if (config.findInterferingSlot(i)>=0) {
                            channelLine1[i].setTextColor(Color.RED);
                        }
                        else{
                            channelLine1[i].setTextColor(color);
                        }
                    }
                    else{
                        channelLine1[i].setText(intFreq + "." + decFreq);
                        channelLine3[i].setText(channelEntries.get(indexChannel).label);
                        audioViews[i].setText(String.valueOf(config.channels[i].audio));
                        levelViews[i].setText(String.valueOf(config.channels[i].level));
                        if (config.findInterferingSlot(i)>=0) {
                            channelLine1[i].setTextColor(Color.RED);
                        }
                        else{
                            channelLine1[i].setTextColor(color);
                        }
                    }
                }
            } else { //Channel Number
                // The code treats a looked-up entry with frequency 0 as no match; that slot shows
                // only the entry's label, with dashes for audio and level.
                if (channelEntries.get(indexChannel).frequency==0) { // no encontrado en la tabla
                    channelLine1[i].setText(channelEntries.get(indexChannel).label);
                    channelLine1[i].setTextColor(color);
                    channelLine3[i].setText("");
                    audioViews[i].setText("--");
                    levelViews[i].setText("--");
                }
                else{
                    channelLine1[i].setText(channelEntries.get(indexChannel).label);
                    channelLine3[i].setText(intFreq + "." + decFreq + "MHz");
                    audioViews[i].setText(String.valueOf(config.channels[i].audio));
                    levelViews[i].setText(String.valueOf(config.channels[i].level));
                    if (config.findInterferingSlot(i)>=0) {
                        channelLine1[i].setTextColor(Color.RED);
                    }
                    else{
                        channelLine1[i].setTextColor(color);
                    }
                }
            }
        }

        // Seleccion del spinner de salida
        if (levelSpinner.getCount() > config.outputAt)
            levelSpinner.setSelection(config.outputAt);
        else
            levelSpinner.setSelection(0);

        // Deshabilitamos campos si están bloqueados
        if(connection.isConnected() && connection.isPasswordLocked() ){
            // While a connected device is password locked, every slot control and the spinner are
            // disabled; in every other case they are all enabled again.
            for (int i = 0; i < 8; i++) {
                modLabels[i].setEnabled(false);
                channelButtons[i].setEnabled(false);          //Boton frecuencia
                channelLine1[i].setEnabled(false);
                channelLine2[i].setEnabled(false);
                channelLine3[i].setEnabled(false);
                audioViews[i].setEnabled(false);
                levelViews[i].setEnabled(false);
            }
            levelSpinner.setEnabled(false);
        }
        else{
            for (int i = 0; i < 8; i++) {
                modLabels[i].setEnabled(true);
                channelButtons[i].setEnabled(true);          //Boton frecuencia
                channelLine1[i].setEnabled(true);
                channelLine2[i].setEnabled(true);
                channelLine3[i].setEnabled(true);
                audioViews[i].setEnabled(true);
                levelViews[i].setEnabled(true);
            }
            levelSpinner.setEnabled(true);
        }
    }
    //*************************************************************
    //*****              IMPLEMENTACION DE CONTRATOS          *****
    //*************************************************************
    // Implementación de OnActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request code 0 is the one showChannelDialog gives its dialogs. The rows are redrawn only
        // on RESULT_OK, but the dialog reference is cleared either way, so the next tap can open a
        // new dialog.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK)
                refreshViews();
            dialog =null;
        }
    }

    @Override
    public void onRefresh() {}  // nothing todo in this fragment

    @Override
    public void onVariantChanged(int newVariant) {
        // The variant is stored only when it changes, yet the rows are redrawn on every call.
        if (this.variant != newVariant) {
            this.variant = newVariant;
            onConfigUpdated();
        }
        refreshViews();
    }

    //*************************************************************
    //*****              METODOS UNVERSALES                   *****
    //*************************************************************
    private void showChannelDialog(int slot) {
        // channelFreq 1 opens the frequency dialog and any other value opens the channel dialog.
        // Both target this fragment with request code 0, so their result arrives in
        // onActivityResult.
        if (config.channelFreq == 1) {
            // Display the fragment as a dialog
            if (dialog==null) {
                dialog = ModulatorFrequencyDialogFragment.newInstance(slot);
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "dialogFreq");
            }
        }
        else{
            // Display the fragment as a dialog
            if (dialog==null) {
                dialog = ModulatorChannelDialogFragment.newInstance(slot);
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "dialog");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the "variante" argument written by newInstance; without arguments the variant
            // stays 0.
            variant = getArguments().getInt("variante");
        }
    }

    public static Fragment newInstance(final int variant) {
        Fragment fragment = new ModulatorConfigFragment();
        Bundle args = new Bundle();
        args.putInt("variante", variant);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_config_octomod, container, false);
        mainActivity = (MainActivity)getActivity();
        // Changes made here, such as outputAt, are made directly on the object returned by
        // getCurrentConfig.
        config = mainActivity.getCurrentConfig();
        connection = mainActivity.connection;
        // inicializar la info superior
        infoView = (TextView) rootView.findViewById(R.id.fragment_config_info);
        // inicializar la lista de canales por si la necesitamos
        channelEntries = ChannelTable.getChannelsByStandardAndRegion(config.standard, config.lte);

        // Inicializar cada fila con su escuchador
        layouts = new View[8];
        // Each of the eight slots, 0 to 7, is filled from one row layout in the order of
        // layoutIds; its label is the index plus one, so slot 0 reads "MOD 1".
        modLabels = new TextView[8];
        channelButtons = new LinearLayout[8];
        channelLine1 = new TextView[8];
        channelLine2 = new TextView[8];
        channelLine3 = new TextView[8];
        audioViews = new TextView[8];
        levelViews = new TextView[8];
        int[] layoutIds = {
                R.id.modulator_0_layout, R.id.modulator_1_layout, R.id.modulator_2_layout, R.id.modulator_3_layout,
                R.id.modulator_4_layout, R.id.modulator_5_layout, R.id.modulator_6_layout, R.id.modulator_7_layout
        };
        for(int i = 0; i<8; i++){
            layouts[i]=rootView.findViewById(layoutIds[i]);
            modLabels[i] = (TextView)layouts[i].findViewById(R.id.text_mod);
            modLabels[i].setText("MOD "+(i+1));
            channelButtons[i] = (LinearLayout)layouts[i].findViewById(R.id.btn_channel);
            channelLine1[i] = (TextView)layouts[i].findViewById(R.id.text_channel_line_1);
            channelLine2[i] = (TextView)layouts[i].findViewById(R.id.text_channel_line_2);
            channelLine3[i] = (TextView)layouts[i].findViewById(R.id.text_channel_line_3);
            audioViews[i] = (TextView)layouts[i].findViewById(R.id.txt_audio_value);
            levelViews[i] = (TextView)layouts[i].findViewById(R.id.txt_level_value);
        }

        // boton del canal uno
        channelButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog(0);
            }
        });
        // boton del canal dos
        channelButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog(1);
            }
        });
        // boton del canal tres
        channelButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog(2);
            }
        });
        // boton del canal cuatro
        channelButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog(3);
            }
        });
        // boton del canal cinco
        channelButtons[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog(4);
            }
        });
        // boton del canal seis
        channelButtons[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog(5);
            }
        });
        // boton del canal siete
        channelButtons[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog(6);
            }
        });
        // boton del canal ocho
        channelButtons[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog(7);
            }
        });


        // Inicializar el spinnerlistener para cambiar el nivel de salida
        levelSpinner=(Spinner)rootView.findViewById(R.id.spinner_nivel_salida);
        ArrayList<String> levelsList = new ArrayList<String>(Arrays.asList(LEVEL_OPTIONS));
        // Crear el Adaptador de opciones del selector de salida
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,levelsList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelSpinner.setAdapter(adapter);
        // Poner valor por defecto
        levelSpinner.setSelection(0);
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public  void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
                // Every selection writes the position into config.outputAt and tries a send,
                // including a selection that refreshViews sets.
                applyLevel();
            }
            @Override
            public  void onNothingSelected(AdapterView<?> parent){
                // nothing todo
            }
        });
        onConfigUpdated();
        refreshViews();
        // Return the fragment view/layout
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's referenceCode as the variant, so the rows are also redrawn each
        // time the fragment resumes.
        onVariantChanged(mainActivity.referenceCode);
    }

    private void onConfigUpdated() {}
}
