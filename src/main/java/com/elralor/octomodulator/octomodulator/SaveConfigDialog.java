/*
 * Stores the activity's current config under a user-given name in the reference's file.
 * onCreateDialog reads and sorts the existing entries, and tapping one copies its name and
 * description into the fields. OK runs saveConfig: a new name is appended and written at once,
 * while an existing name first needs confirmation and then overwrites that entry in place. Either
 * save reports the name to the activity's onActivityResult with request code 2. Deletions only set
 * changed and reach the file with the next persistConfigs call, from a save or from cancel.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.elralor.octomodulator.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SaveConfigDialog extends DialogFragment
{
    private MainActivity activity;
    /**
     * The activity's live config, handed to the store as it is on both add and update.
     */
    private ModulatorConfig config;


    View dialogView;
    EditText nameField;
    EditText descriptionField;
    ListView configList;
    ConfigListAdapter adapter;
    ArrayList<ConfigEntry> configs;
    ConfigStore configStore;
    AlertDialog dialog;
    private int dialogWidth;
    private String fileName;

    Boolean changed = false;
    /**
     * Index of the same-named entry found by the latest saveConfig; kept in a field so the
     * confirmation listener, which runs later, can read it.
     */
    int existingIndex = -1;

    /**
     * Returns true only for a new name, which tells the OK handler to dismiss. Returns false for
     * an empty name and for an existing one; in the latter case the confirmation's OK dismisses
     * this dialog itself after overwriting.
     */
    private boolean saveConfig() {
        String name = nameField.getText().toString();
        if (name.isEmpty()) {
            Toast.makeText(this.getActivity().getApplicationContext(), R.string.mensaje_name_is_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        existingIndex = -1;
        // Exact, case-sensitive match on name; the first match wins.
        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).name.equals(name)) {
                existingIndex = i;
                break;
            }
        }
        if (existingIndex != -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(R.string.button_override);
            builder.setMessage(R.string.pregunta_edit);
            builder.setPositiveButton(
                    R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            overwriteConfig(existingIndex);
                            persistConfigs();
                            Intent intent = new Intent();
                            intent.putExtra("filename", nameField.getText().toString());
                            activity.onActivityResult(2, Activity.RESULT_OK, intent);
                            if (SaveConfigDialog.this.dialog.isShowing()) {
                                SaveConfigDialog.this.dialog.dismiss();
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
            return false;
        }
        else {
            // A new name is appended, and the whole file is written before the activity is told.
            storeConfig();
            persistConfigs();
            Intent intent = new Intent();
            intent.putExtra("filename", nameField.getText().toString());
            this.activity.onActivityResult(2, Activity.RESULT_OK, intent);
            return true;
        }
    }

    /**
     * Date as two-digit day, two-digit month and four-digit year joined by slashes; zone stays
     * empty for entries saved here.
     */
    private void storeConfig() {
        String name = nameField.getText().toString();
        String description = descriptionField.getText().toString();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());
        String reference = String.valueOf(this.activity.referenceCode);
        String zone = "";
        configStore.addConfig(name, reference, zone, formattedDate, description, config);
    }

    /**
     * Same confirmation as in loading, and it also clears both fields so the deleted entry's name
     * is not left ready to save.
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
                            nameField.setText("");
                            descriptionField.setText("");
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
     * Replaces the entry at index with the field values, today's date and the current config. The
     * index comes from configs, so it must match the store's order.
     */
    private void overwriteConfig(int index) {
        String name = nameField.getText().toString();
        String description = descriptionField.getText().toString();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());
        String reference = String.valueOf(this.activity.referenceCode);
        String zone = "";
        configStore.updateConfig(index, name, reference, zone, formattedDate, description, config);
    }

    public static SaveConfigDialog newInstance()
    {
        SaveConfigDialog fragment = new SaveConfigDialog();

        return fragment;
    }

    /**
     * Writes the store's current contents, so pending deletions go out with any save.
     */
    private void persistConfigs() {
        String filepath = configStore.getFilePath(this.activity, fileName);
        configStore.save(this.activity, filepath);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (getDialog() == null)
        {
            return;
        }

        // Applies the width computed in onCreateDialog and keeps the height; skipped when the
        // fragment has no dialog.
        getDialog().getWindow().setLayout(dialogWidth, getDialog().getWindow().getAttributes().height);
    }

    /**
     * Cancel, Back or a tap outside: pending deletions are written.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Unlike loading, no default entry is removed here, since this dialog never adds one.
        super.onCancel(dialog);
        if (changed) {
            persistConfigs();
        }
    }

    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        super.onCreateDialog(savedInstanceState);
        this.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);


        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

        dialogView = getActivity().getLayoutInflater().inflate( R.layout.dialog_save, null);


        this.activity = ( MainActivity ) getActivity();
        config = this.activity.getCurrentConfig();

        Point size = this.activity.screenSize;
        // e.g. 720 px gives 720 - 72 = 648 px.
        dialogWidth = size.x - size.x / 10;

        fileName = ReferenceConfig.configFileName(this.activity.referenceCode);
        configStore = new XmlConfigStore(this.activity.referenceCode);
        String filepath = configStore.getFilePath(this.activity, fileName);
        configs = configStore.load(this.activity, filepath);
        // Sorted before the adapter is built so list positions match the store indexes used by
        // updateConfig.
        configStore.sortByName();
        configList = (ListView) dialogView.findViewById(R.id.listView_configs);
        adapter = new ConfigListAdapter(this.activity, configs);
        configList.setAdapter(adapter);
        configList.setTextFilterEnabled(true);
        // A tap copies the row's name and description into the fields, so OK next takes the
        // overwrite path. The fields are assigned below, before any tap can happen.
        configList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        v.setSelected(true);
                        adapter.setSelectedIndex(position);
                        adapter.notifyDataSetChanged();
                        String selected_name = configs.get(position).name;
                        nameField.setText(selected_name);
                        String selected_description = configs.get(position).description;
                        descriptionField.setText(selected_description);
                    }
                });

        nameField = (EditText) dialogView.findViewById(R.id.editText_name);
        // Names are capped at 32 characters and descriptions at 64.
        nameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
        descriptionField = (EditText) dialogView.findViewById (R.id.editText_description);
        descriptionField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(64) });

        TextView title = new TextView(this.getActivity().getApplicationContext());
        title.setText(this.getResources().getString(R.string.title_save_config));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(5, 5, 5, 5);
        int drawableId = R.drawable.title_background;
        // setBackground exists from API 16 on; older versions use setBackgroundResource with the
        // same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)  {
            title.setBackgroundResource(drawableId);
        }
        else{
            title.setBackground(ContextCompat.getDrawable(this.getContext(), drawableId));
        }
        builder.setCustomTitle(title);


        builder.setView(dialogView);
        builder.setNegativeButton(
                R.string.button_cancel,
                null);


        // The real handlers are set in onShow, so OK can keep the dialog open when the name is
        // empty or an overwrite is awaiting confirmation.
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

                Button deleteButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Needs a selection, and skips rows named like the built-in default.
                        if (adapter.getSelectedIndex() >= 0){
                            String default_config = getResources().getString(R.string.config_default_name);
                            if (configs.get(adapter.getSelectedIndex()).name.equals(default_config)){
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
                        // Dismisses only when saveConfig appended a new entry.
                        if (saveConfig()){
                            dialog.dismiss();
                        }
                    }
                });

                Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Cancel closes the dialog like Back, through onCancel, which writes back
                        // pending deletions only. Saved entries were already persisted.
                        dialog.cancel();
                    }
                });

            }
        });

        return dialog;
    }
}
