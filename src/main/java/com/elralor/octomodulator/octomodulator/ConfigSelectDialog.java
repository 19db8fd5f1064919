/*
 * Shows a checkable list of configuration entries in a dialog with a custom title, a select-all
 * toggle, OK and Cancel. The list and title are kept in the fragment arguments so they survive
 * re-creation, and onCreateDialog reads them back before it builds the adapter. Button handlers
 * are attached once the dialog is shown. OK copies the checked entries into selectedConfigs and
 * reports to the host activity, which must be a DialogImportExport and reads the choice through
 * getSelectedConfigs.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.elralor.octomodulator.R;

import java.util.ArrayList;

public class ConfigSelectDialog extends DialogFragment {
    private int dialogWidth;
    private DialogImportExport activity;
    View contentView;
    AlertDialog dialog;
    ListView listView;
    Button selectAllButton;
    /**
     * While true, the next press of the neutral button checks every row; each press flips the flag
     * and swaps the button label.
     */
    Boolean allSelected = true;
    ArrayList<ConfigEntry> configs;
    CheckedConfigListAdapter adapter;
    String title;

    /**
     * Starts empty and is replaced with the adapter's checked items each time OK is pressed.
     */
    ArrayList<ConfigEntry> selectedConfigs;

    /**
     * Used when the dialog is re-created. onCreateDialog then takes the list and title from the
     * arguments.
     */
    public ConfigSelectDialog() {
        this(null, null);
    }

    /**
     * Copies the entries into a new list, so later changes to the caller's list do not reach the
     * dialog; a null list leaves it empty.
     */
    public ConfigSelectDialog(ArrayList<ConfigEntry> configs, String title){
        this.configs = new ArrayList<>();
        selectedConfigs = new ArrayList<>();
        if (configs != null)
            this.configs.addAll(configs);
        this.title = title;
    }

    public static ConfigSelectDialog newInstance(ArrayList<ConfigEntry> confs, String title ){
        ConfigSelectDialog dialog = new ConfigSelectDialog(confs, title);
        Bundle args = new Bundle();
        // Stored as a serializable so the list can be restored when the fragment is re-created
        // through the empty constructor.
        args.putSerializable("configs", dialog.configs);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // nothing to resize until the dialog exists
        if (getDialog() == null)
            return;

        Point size = new Point();

        // get screen size
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        // dialog width is 90% of the screen width
        dialogWidth = size.x - (size.x / 10);

        // apply values
        getDialog().getWindow().setLayout(dialogWidth, getDialog().getWindow().getAttributes().height);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreateDialog can put the request code back after re-creation.
        outState.putInt("requestCode", getTargetRequestCode());
    }

    public ArrayList<ConfigEntry> getSelectedConfigs(){
        return selectedConfigs;
    }

    //*************************************************************
    //*****              METODOS ESPECIFICOS                  *****
    //*************************************************************

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);

        if (getArguments() != null) {
            // The arguments override the constructor values, so a re-created instance still gets
            // its list and title.
            configs = (ArrayList<ConfigEntry>) getArguments().getSerializable("configs");
            title = getArguments().getString("title");
        }
        // The fragment keeps a request code only beside a target fragment, and this one has none.
        if (savedInstanceState != null)
            setTargetFragment(null, savedInstanceState.getInt("requestCode"));

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        contentView = inflater.inflate(R.layout.dialog_select_configurations, null);

        // Throws ClassCastException if the hosting activity is not a DialogImportExport.
        activity = (DialogImportExport) getActivity();

        // generacion de la lista
        listView = (ListView) (contentView.findViewById(R.id.listView_configs));
        adapter = new CheckedConfigListAdapter(activity, configs);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // A tap flips the row's checked state, and notifyDataSetChanged redraws the rows
                // to match.
                adapter.toggleItem(position);
                adapter.notifyDataSetChanged();
            }
        });

        TextView textTitle= new TextView(getActivity().getApplicationContext());
        textTitle.setText(title);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textTitle.setTextColor(Color.WHITE);
        textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        textTitle.setPadding(5,5,5,5);
        textTitle.setBackgroundResource(R.drawable.title_background);
        // Actualiza el titulo del dialogo
        builder.setCustomTitle(textTitle);

        builder.setView(contentView);
        // The listeners stay null here and are set in onShow, because the buttons exist only once
        // the dialog is shown. Replacing a button's own click listener also keeps the dialog open
        // unless the new handler dismisses it.
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_ok, null);
        builder.setNeutralButton(R.string.dlg_select_configurations_selectAll, null);

        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // BOTON SELECT ALL
                selectAllButton= dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                selectAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both branches pass the current flag, so true checks all rows and false
                        // clears them; afterwards the flag and the label flip for the next press.
                        if (allSelected) {
                            adapter.setAllChecked(allSelected);
                            adapter.notifyDataSetChanged();
                            selectAllButton.setText(R.string.dlg_select_configurations_desectALL);
                            allSelected = false;
                        }
                        else{
                            adapter.setAllChecked(allSelected);
                            adapter.notifyDataSetChanged();
                            selectAllButton.setText(R.string.dlg_select_configurations_selectAll);
                            allSelected = true;
                        }
                    }
                });

                // BOTON ACEPTAR
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedConfigs = adapter.getSelectedItems();
                        // With nothing checked, the dialog stays open and only a toast is shown.
                        if (selectedConfigs.size() > 0) {
                            Intent intent = new Intent();
                            // The result goes straight to the activity with the saved request code
                            // and an empty intent; the caller has to read the chosen entries with
                            // getSelectedConfigs.
                            activity.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                            dialog.dismiss();
                            return;
                        }
                        else {
                            // Si no hay ninguna seleccionada mostramos mensaje
                            Toast.makeText(activity.getApplicationContext(),R.string.mensaje_not_selected, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // BOTON CANCELAR
                b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        return dialog;
    }
}
