/*
 * Shows an About dialog with a custom title, three text fields filled from the arguments bundle,
 * and an underlined link that opens a second dialog holding EULA text read from the app assets.
 * newInstance stores title, app version, firmware and reference in the bundle, and onCreateDialog
 * reads every value back from getArguments(), so the fragment must be created through newInstance.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elralor.octomodulator.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class AboutDialogFragment extends DialogFragment {

	private String appVersion;
	private String deviceFirmware;
	private String reference;

	//EULA
	private void showEula() {

		// The default locale's language code "es" gets the Spanish EULA file, and every other
		// language gets English.
		String language = Locale.getDefault().getLanguage();

		// Stays empty if reading the asset fails, so the EULA dialog then opens with no message.
		String text = "";
		InputStreamReader inputReader;
		BufferedReader buffreader;

		//Crear el diálogo sobre la actividad principal
		MainActivity mainActivity = (MainActivity)getActivity();

		//Leer el contenido del texto del EULA
		String filename;
		try {
			AssetManager assetsManager = mainActivity.getAssets();
			if (language.equals("es"))
				filename = "Octomodulator_eula_es.txt";
			else
				filename = "Octomodulator_eula_en.txt";

			InputStream inputStream = assetsManager.open(filename);
			// The asset bytes are decoded as Windows-1252 (cp1252), not with the platform default
			// charset.
			inputReader = new InputStreamReader(inputStream, "cp1252");
			buffreader = new BufferedReader(inputReader);
			String line;
			StringBuilder builder = new StringBuilder();
			// Non-empty lines are joined with no separator and each empty line becomes one line
			// break, so lines "ab", "cd", "", "ef" give "abcd", a break, then "ef".
			while (( line = buffreader.readLine()) != null) {
				if (line.equals(""))
					builder.append(System.getProperty("line.separator"));
				else
					builder.append( line );
			}
			inputStream.close();
			text = builder.toString();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// The EULA dialog is built on the host activity; the OK button's empty listener leaves
		// only the default dismissal.
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle(R.string.text_about_eula_third_party);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * These keys must match the ones onCreateDialog reads back.
	 */
	public static AboutDialogFragment newInstance(String title, String appVersion, String
			deviceFirmware, String reference) {
		AboutDialogFragment frag = new AboutDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("appVersion", appVersion);
		args.putString("deviceFirmware", deviceFirmware);
		args.putString("reference", reference);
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
		//Obtener los argumentos
		appVersion = getArguments().getString("appVersion");
		deviceFirmware = getArguments().getString("deviceFirmware");
		reference = getArguments().getString("reference");
		String title = getArguments().getString("title");
		// Build the dialog and set up the button click handlers
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		//Inflar el layout de la pantalla sin raíz
		View theView = getActivity().getLayoutInflater().inflate(R.layout
				.dialog_about_octomod, null);

		//Obtener los objetos
		TextView appVersionView = (TextView) theView.findViewById(R.id.about_app_ver);
		TextView firmwareView = (TextView) theView.findViewById(R.id.about_fw_ver);
		TextView referenceView = (TextView) theView.findViewById(R.id.about_ref);
		//Texto subrayado ver EULA
		TextView eulaView = (TextView) theView.findViewById(R.id.about_view_eula);
		// OR-ing in the underline flag keeps the paint flags already set on the view.
		eulaView.setPaintFlags(eulaView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// Each tap builds and shows a fresh EULA dialog, reading the asset again.
		eulaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEula();
			}
		});

		//Introducir la información
		appVersionView.setText(appVersion);
		firmwareView.setText(deviceFirmware);
		referenceView.setText(reference);

		// Set up the custom title
		TextView titleView = new TextView(getActivity().getApplicationContext());
		// The title is a plain TextView: 20 sp white text, centred, 5 px padding on each side, on
		// the title_background drawable.
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setPadding(5, 5, 5, 5);
		titleView.setBackgroundResource(R.drawable.title_background);

		//Añadir la vista al builder
		builder.setView(theView);
		// setCustomTitle replaces the standard AlertDialog title area with titleView.
		builder.setCustomTitle(titleView);

		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		return dialog;
	}
}
