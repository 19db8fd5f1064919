/*
 * Lets the user pick one stored configuration for the activity's current reference and apply it.
 * onCreateDialog reads the reference's file into configs, appends a built-in default entry, sorts
 * by name and shows the list. A row tap only records the selected index in the adapter. OK runs
 * loadSelected, which validates the stored config and copies it into the activity's config, then
 * reports the chosen name through the activity's onActivityResult with request code 1. Every write
 * path first drops the default entry from the list.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.elralor.octomodulator.R;

import java.io.InvalidClassException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists the stored configurations for the current reference and loads the selected one into the
 * activity's current config. Deletions change only the in-memory list. They are written to the
 * file when the dialog is closed with OK, Cancel or Back.
 */
public class LoadConfigDialog extends DialogFragment
{
    private MainActivity activity;
    /**
     * The activity's live config object; a successful load writes into it in place instead of
     * replacing it.
     */
    private ModulatorConfig currentConfig;
    View dialogView;
    ListView configList;
    ConfigListAdapter adapter;
    /**
     * Entries shown by the adapter. An adapter position indexes both this list and
     * configStore.getConfig, so both must keep the same order; sortByName therefore runs before
     * the adapter is built.
     */
    ArrayList<ConfigEntry> configs;
    ConfigStore configStore;
    AlertDialog dialog;

    private int dialogWidth;
    private String fileName = "";
    /**
     * Set only by a confirmed deletion; decides whether closing the dialog writes the file at all.
     */
    Boolean changed = false;
    /**
     * Name of the entry last handled by loadConfig; sent back to the activity as the filename
     * extra.
     */
    String selectedFilename = "";

    /**
     * With no row selected the adapter reports -1, and a toast is shown instead of loading;
     * otherwise the result is whatever loadConfig returns for that row.
     */
    private boolean loadSelected() {
        if (adapter.getSelectedIndex() == -1) {
            Toast.makeText(this.getActivity().getApplicationContext(), R.string.mensaje_not_selected, Toast.LENGTH_SHORT).show();
            return false;
        }
        return loadConfig(adapter.getSelectedIndex());
    }

    /**
     * Builds an entry from a fresh ModulatorConfig for the current reference, with the default
     * name and description and today's date as two-digit day, two-digit month and four-digit year
     * joined by slashes. The zone marker differs from the empty zone that SaveConfigDialog writes
     * for user entries.
     */
    private void saveDefaultConfig() {
        String name = this.getResources().getString(R.string.config_default_name);
        String description = this.getResources().getString(R.string.config_default_description);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());
        String reference = String.valueOf(this.activity.referenceCode);
        String zone = "_default_zone";
        configStore.addConfig(name, reference, zone, formattedDate, description, new ModulatorConfig(this.activity.referenceCode));
    }

    /**
     * Only OK in this confirmation removes the row. The selection is read again when OK is
     * pressed, and reset to -1 afterwards, so a second delete needs a new tap.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.button_eliminar);
        builder.setMessage(R.string.pregunta_eliminar);
        builder.setPositiveButton(
                R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (adapter.getSelectedIndex() >= 0) {
                            configs.remove(adapter.getSelectedIndex());
                            adapter.setSelectedIndex(-1);
                            adapter.notifyDataSetChanged();
                            changed = true;
                        }
                    }
                });
        builder.setNegativeButton(
                R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog editDialog = builder.create();
        editDialog.show();
    }

    /**
     * Returns true only when the entry exists, passes isValid for the current reference, and is
     * copied without error. The activity's current config is updated in place by copyFrom.
     */
    private boolean loadConfig(int index) {

        boolean res = false;
        // When the store returns null, res stays false with no message, so the dialog stays open.
        ModulatorConfig storedConfig = configStore.getConfig(index);
        if (storedConfig != null)
        {
            // An entry that fails the check for the activity's referenceCode is not applied; a
            // separate alert explains it and res stays false.
            if (!storedConfig.isValid(this.activity.referenceCode)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                builder.setTitle(R.string.dlg_wrong_configuration_title);
                builder.setMessage(R.string.dlg_wrong_configuration_msg);
                builder.setPositiveButton(
                        R.string.button_ok,
                        null);
                AlertDialog editDialog = builder.create();
                editDialog.show();
            }
            else {
                try {
                    // The name is recorded before copyFrom runs, so if copyFrom throws,
                    // selectedFilename already holds this entry's name while res stays false.
                    selectedFilename = configs.get(index).name;
                    currentConfig.copyFrom(storedConfig);
                    res = true;
                } catch (InvalidClassException e) {
                    // the configuration could not be applied; nothing is loaded
                }
            }
        }

        return res;
    }


    /**
     * Creates the fragment with no arguments; all state is built later in onCreateDialog.
     */
    public static LoadConfigDialog newInstance() {
        LoadConfigDialog fragment = new LoadConfigDialog();

        return fragment;
    }



    /**
     * Removes the first entry whose name equals the default name. The break ends the for-each loop
     * right after the removal, which the loop needs because continuing to iterate a list just
     * modified throws.
     */
    private void removeDefaultConfig() {
        for (ConfigEntry entry : configs) {
            if (entry.name.equals(this.getResources().getString(R.string.config_default_name))) {
                configs.remove(entry);
                break;
            }
        }
    }

    /**
     * Rewrites the whole file for this reference from the store's current contents.
     */
    private void persistConfigs() {
        String filepath = configStore.getFilePath(this.activity, fileName);
        configStore.save(this.activity, filepath);
    }

    /**
     * Sets the window to dialogWidth while keeping its current height. getDialog returns null when
     * the fragment is not shown as a dialog, and then nothing is changed.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setLayout(dialogWidth, getDialog().getWindow().getAttributes().height);
    }

    /**
     * Cancel, Back or a tap outside: pending deletions are written.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The default entry is taken out before writing, as in the OK path, so it is not part of
        // what is saved.
        super.onCancel(dialog);
        if (changed) {
            removeDefaultConfig();
            persistConfigs();
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);
        this.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);


        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        dialogView = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_open, null);

        // The fragment must be hosted by MainActivity; the cast throws otherwise.
        this.activity = (MainActivity) this.getActivity();
        currentConfig = this.activity.getCurrentConfig();

        Point size = this.activity.screenSize;
        // Leaves a tenth of the screen width as margin, e.g. 1080 px gives 1080 - 108 = 972 px;
        // onStart applies it.
        dialogWidth = size.x - size.x / 10;

        // Both the file name and the store come from the activity's referenceCode, so each
        // reference has its own list.
        fileName = ReferenceConfig.configFileName(this.activity.referenceCode);
        configStore = new XmlConfigStore(this.activity.referenceCode);
        String filepath = configStore.getFilePath(this.activity, fileName);
        configs = configStore.load(this.activity, filepath);
        // Added after reading and before sorting, so the default row takes its sorted place among
        // the stored entries.
        saveDefaultConfig();
        configStore.sortByName();
        configList = (ListView) dialogView.findViewById(R.id.listView_configs);
        adapter = new ConfigListAdapter(this.activity, configs);
        configList.setAdapter(adapter);
        configList.setTextFilterEnabled(true);
        // A tap only records the position and highlights it; nothing is loaded until OK.
        configList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        v.setSelected(true);
                        adapter.setSelectedIndex(position);
                        adapter.notifyDataSetChanged();
                    }
                });

        TextView title = new TextView(this.getActivity().getApplicationContext());
        title.setText(this.getResources().getString(R.string.title_load_config));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(5, 5, 5, 5);
        title.setBackgroundResource(R.drawable.title_background);
        builder.setCustomTitle(title);


        builder.setView(dialogView);
        builder.setNegativeButton(
                R.string.button_cancel,
                null);


        // A button with a null listener still dismisses on click. The real handlers are set in
        // onShow, where replacing the View click listener keeps the dialog open when loading
        // fails.
        builder.setPositiveButton(
                R.string.button_ok,
                null); //Set to null. We override the onclick

        builder.setNeutralButton(
                R.string.button_eliminar,
                null);

        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns the buttons only once the dialog is shown, which is why the
                // handlers are attached here.
                Button deleteButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Does nothing without a selection, and silently refuses the row carrying
                        // the default name, so the default entry cannot be deleted.
                        if (adapter.getSelectedIndex() >= 0) {
                            String default_config = getResources().getString(R.string.config_default_name);
                            if (configs.get(adapter.getSelectedIndex()).name.equals(default_config)) {
                                return;
                            }
                            confirmDelete();
                        }
                    }
                });

                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The dialog closes only after a successful load. Pending deletions are
                        // written first, then the activity receives request code 1 with the loaded
                        // entry's name.
                        if (loadSelected()) {
                            if (changed) {
                                removeDefaultConfig();
                                persistConfigs();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("filename", selectedFilename);
                            LoadConfigDialog.this.activity.onActivityResult(1, Activity.RESULT_OK, intent);
                            dialog.dismiss();
                        }
                    }
                });

                Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Cancel closes the dialog like Back, through onCancel.
                        dialog.cancel();
                    }
                });

            }
        });

        return dialog;
    }
}
