/*
 * Offers two fixed reference codes as tappable rows. A tap stores the code, sends it to
 * MainActivity's onActivityResult with request code 4 under the referencia extra, and dismisses
 * the dialog. refresh highlights the row whose code matches the activity's current referenceCode.
 * onStart caps the window width at a dimension resource.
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
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.elralor.octomodulator.R;

public class ReferencesDialog extends DialogFragment
{
    private MainActivity activity;
    /**
     * Code chosen by the last row tap; sendReference reads it.
     */
    private int reference;
    private View dialogView;
    /**
     * Set in onCreateDialog; sendReference dismisses through it, and only taps on rows in the
     * created view call sendReference.
     */
    private AlertDialog dialog;

    private void sendReference() {
        Intent intent = new Intent();
        intent.putExtra("referencia", reference);
        ReferencesDialog.this.activity.onActivityResult(4, Activity.RESULT_OK, intent);
        dialog.dismiss();
    }

    /**
     * Marks the row of the activity's current reference with the selection colour. Does nothing
     * until the dialog has its view.
     */
    public void refresh() {
        if (dialogView == null)
            return;
        int selected = ContextCompat.getColor(activity, R.color.background_item_selected);
        int normal = ContextCompat.getColor(activity, R.color.background_item_normal);
        // Each row's colour comes from comparing referenceCode with that row's own code, so a code
        // matching neither row leaves both in the normal colour.
        dialogView.findViewById(R.id.dialog_references_ref_1).setBackgroundColor(activity.referenceCode == 585910 ? selected : normal);
        dialogView.findViewById(R.id.dialog_references_ref_2).setBackgroundColor(activity.referenceCode == 585980 ? selected : normal);
    }

    public static ReferencesDialog newInstance()
    {
        ReferencesDialog fragment = new ReferencesDialog();

        return fragment;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        // The width is the smaller of the screen width and this dimension, e.g. a 720 px screen
        // with a 900 px cap gives 720; the height is kept.
        int maxWidth = this.getResources().getDimensionPixelSize(R.dimen.dialog_references_width);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int finalWidth = (displayMetrics.widthPixels < maxWidth) ? displayMetrics.widthPixels: maxWidth;
        getDialog().getWindow().setLayout(finalWidth, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_references, null);

        this.activity = (MainActivity) this.getActivity();

        TextView ref1 = (TextView) dialogView.findViewById(R.id.dialog_references_ref_1);
        // A row tap acts at once; the dialog has no OK button.
        ref1.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reference = 585910;
                sendReference();
            }
        });

        TextView ref2 = (TextView) dialogView.findViewById(R.id.dialog_references_ref_2);
        ref2.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reference = 585980;
                sendReference();
            }
        });

        TextView title = new TextView(this.getActivity().getApplicationContext());
        title.setText(this.getResources().getString(R.string.text_select_reference));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(5, 5, 5, 5);
        title.setBackgroundResource(R.drawable.title_background);
        builder.setCustomTitle(title);


        builder.setView(dialogView);

        // Cancel only closes the dialog; no reference is sent.
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        //No acción
                    }
                }
        );

        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
