/*
 * Lets the user pick three settings from spinners (a standard, a selection mode and a notch
 * option), each starting at a byte position passed in through newInstance. Each spinner listener
 * copies the chosen position into a selected field, and the OK handler packs those fields into an
 * Intent and hands it straight to the host MainActivity's onActivityResult with request code 5.
 * The result is RESULT_CANCELED when the connection is live and password-locked, otherwise
 * RESULT_OK; in the locked case the spinners are also disabled when the dialog is built. Cancel
 * only dismisses.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.elralor.octomodulator.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AdvancedSettingsDialogFragment extends DialogFragment {

	//Estándar
	private byte initialStandard;
	/**
	 * Selected values are spinner positions cast to byte and are what OK returns; the initial ones
	 * only set the starting positions.
	 */
	private byte selectedStandard;
	/**
	 * Names shown in the standard spinner, copied from ChannelTable.standardNames in
	 * onCreateDialog.
	 */
	ArrayList<String> standards;

	//Selección
	private byte initialSelection;
	private byte selectedSelection;

	//Notched
	private byte initialLte;
	private byte selectedLte;

	//Variante
	private int variant;

	//Spinners
	private Spinner standardSpinner;
	private Spinner selectionSpinner;
	private Spinner lteSpinner;

	private AlertDialog dialog;
	private MainActivity activity;

	/**
	 * These keys must match the ones onCreateDialog reads; the variant decides whether the ninth
	 * standard is offered.
	 */
	public static AdvancedSettingsDialogFragment newInstance(int variant, byte initial_standard, byte initial_selection, byte
			initial_lte) {
		AdvancedSettingsDialogFragment frag = new AdvancedSettingsDialogFragment();
		Bundle args = new Bundle();
		args.putInt("variante", variant);
		args.putByte("standard",initial_standard);
		args.putByte("selection", initial_selection);
		args.putByte("lte",initial_lte);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		//Obtener el título
		String title = getString(R.string.modulator_advanced_settings);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View theView = getActivity().getLayoutInflater().inflate(R.layout
				.dialog_advanced_settings, null);
		// The host must be a MainActivity, because the dialog reads connection and calls
		// onActivityResult on it.
		activity = (MainActivity) getActivity();

		//Obtener ejemplares
		variant = getArguments().getInt("variante");

		//Configuración inicial
		initialStandard = getArguments().getByte("standard");
		initialSelection = getArguments().getByte("selection");
		initialLte = getArguments().getByte("lte");

		//Lista de estándares
		standards = new ArrayList<String>();
		// The names are copied into an ArrayList because the list from Arrays.asList is fixed-size
		// and remove on it would throw UnsupportedOperationException.
		standards.addAll(Arrays.asList(ChannelTable.standardNames));

		//Si la variante no es 585980, eliminar la novena opción
		if (variant != 585980)
			standards.remove(8);

		//Creamos los spinners
		//Estandar
		standardSpinner = (Spinner) theView.findViewById(R.id.dlg_advanced_set_standard);

		ArrayAdapter<String> spinnerStandardArrayAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_dropdown_item, standards);
		spinnerStandardArrayAdapter.setDropDownViewResource(android.R.layout
				.simple_spinner_dropdown_item);
		standardSpinner.setAdapter(spinnerStandardArrayAdapter);
		// Positions refer to the trimmed list, so for any variant other than 585980 each index
		// from 8 up points one entry further along standardNames; position 8 then shows
		// standardNames[9].
		standardSpinner.setSelection(initialStandard);
		standardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the raw position; nothing here maps it back to an index in the untrimmed
				// standardNames.
				selectedStandard = (byte) position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		//Selección
		selectionSpinner = (Spinner) theView.findViewById(R.id.dlg_advanced_set_selection);

		// Position 0 is the selection_ch string and position 1 the selection_freq string, so valid
		// selection values are 0 and 1.
		ArrayAdapter<String> spinnerSelectionArrayAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_dropdown_item);
		spinnerSelectionArrayAdapter.setDropDownViewResource(android.R.layout
				.simple_spinner_dropdown_item);
		spinnerSelectionArrayAdapter.add(getString(R.string
				.modulator_advanced_settings_selection_ch));
		spinnerSelectionArrayAdapter.add(getString(R.string
				.modulator_advanced_settings_selection_freq));
		selectionSpinner.setAdapter(spinnerSelectionArrayAdapter);
		selectionSpinner.setSelection(initialSelection);
		selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedSelection = (byte) position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		//Notch
		lteSpinner = (Spinner) theView.findViewById(R.id.dlg_advanced_set_lte);

		// Three entries in add order give positions 0 to 2, the range of initialLte and
		// selectedLte.
		ArrayAdapter<String> spinnerLteArrayAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_dropdown_item);
		spinnerLteArrayAdapter.setDropDownViewResource(android.R.layout
				.simple_spinner_dropdown_item);
		spinnerLteArrayAdapter.add(getString(R.string
				.modulator_advanced_settings_lte_862));
		spinnerLteArrayAdapter.add(getString(R.string
				.modulator_advanced_settings_lte_790));
		spinnerLteArrayAdapter.add(getString(R.string
				.modulator_advanced_settings_lte_700));
		lteSpinner.setAdapter(spinnerLteArrayAdapter);
		lteSpinner.setSelection(initialLte);
		lteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedLte = (byte) position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		// Set up the custom title
		TextView titleView = new TextView(getActivity().getApplicationContext());
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setPadding(5, 5, 5, 5);
		titleView.setBackgroundResource(R.drawable.title_background);

		//Añadir la vista al builder
		builder.setView(theView);
		builder.setCustomTitle(titleView);
		// Both buttons get null listeners here; their working handlers are set in onShow, once
		// getButton can return them.
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.setPositiveButton(R.string.button_ok, null);

		// Create the AlertDialog
		dialog = builder.create();

		//Parchear el manejador del boton para evitar el cierre del diálogo
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The buttons exist only after the dialog is shown, so they are fetched here;
				// replacing the click listener stops the automatic dismissal, which is why each
				// handler calls dismiss itself.
				Button button_ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				button_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//Crear un intent para devolver la configuración
						Intent data = new Intent();

						// The extras carry the byte positions under the same keys used for the
						// arguments.
						data.putExtra("standard", selectedStandard);
						data.putExtra("selection", selectedSelection);
						data.putExtra("lte", selectedLte);
						// The lock state is checked again at click time, so a password lock that
						// appears while the dialog is open still yields RESULT_CANCELED, with the
						// selections attached.
						if (activity.connection.isConnected() && activity.connection
								.isPasswordLocked()) {
							//Devolver cancelado
							activity.onActivityResult(5, Activity
									.RESULT_CANCELED, data);
						} else {
							//Devolver éxito
							activity.onActivityResult(5, Activity
									.RESULT_OK, data);
						}

						dialog.dismiss();
					}
				});

				//Botón de cancelar
				Button button_cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				button_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

			}
		});
		//Desactivar los spinners si el terminal está bloqueado
		if (activity.connection.isConnected() && activity.connection.isPasswordLocked()) {
			// The lock is checked once at creation; the Toast uses the application context and the
			// disabled spinners keep the user from changing any position.
			Toast.makeText(activity.getApplicationContext(), getString(R.string
					.mensaje_password_locked), Toast.LENGTH_SHORT).show();
			lteSpinner.setEnabled(false);
			selectionSpinner.setEnabled(false);
			standardSpinner.setEnabled(false);
		}
		return dialog;
	}
}
