/*
 * Asks for a numeric password to lock or unlock the connection held by MainActivity. The
 * connection's lock state picks both the prompt text and the positive button's label, each read
 * once when the dialog is built. The positive button accepts only a whole number from 1 to 9999
 * and passes the typed text to the activity's onActivityResult with request code 3; any other
 * input shows an error toast.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.elralor.octomodulator.R;

public class PasswordDialog extends DialogFragment
{
    private MainActivity activity;
    private CheckBox showPasswordCheck;
    private EditText passwordField;
    private TextView label;

    public static PasswordDialog newInstance()
    {
        PasswordDialog fragment = new PasswordDialog();

        return fragment;
    }


    /**
     * Adds nothing to the base class; this dialog keeps its default window size.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (getDialog() == null)
        {
            return;
        }
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate( R.layout.dialog_password, null );

        // Requires MainActivity as the host, whose connection is queried right below.
        this.activity = ( MainActivity ) getActivity();

        label = ( TextView ) dialogView.findViewById( R.id.text_password );
        // Read once at creation, so if the lock state changes while the dialog is open, the label
        // and button keep their earlier text.
        if (this.activity.connection.isLocked()) {
            label.setText(this.getResources().getString(R.string.text_password_unlock));
        }
        else {
            label.setText(this.getResources().getString(R.string.text_password_lock));
        }

        passwordField = ( EditText ) dialogView.findViewById( R.id.password );

        showPasswordCheck = ( CheckBox ) dialogView.findViewById( R.id.cbShowPwd );
        // Unchecked masks the input; checked switches to HideReturnsTransformationMethod, which
        // shows the characters as typed.
        showPasswordCheck.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
            {
                if ( ! isChecked )
                {
                    passwordField.setTransformationMethod( PasswordTransformationMethod.getInstance() );
                }
                else
                {
                    passwordField.setTransformationMethod( HideReturnsTransformationMethod.getInstance() );
                }
            }
        } );

        TextView title = new TextView(this.getActivity().getApplicationContext());
        title.setText(this.getResources().getString(R.string.title_password));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(5, 5, 5, 5);
        title.setBackgroundResource(R.drawable.title_background);

        builder.setView( dialogView );
        builder.setCustomTitle(title);
        String button_text = this.activity.connection.isLocked() ?
                this.getResources().getString(R.string.password_btn_unlock) :
                this.getResources().getString(R.string.password_btn_lock);
        // The listener is set on the builder, so the dialog closes after the click even when the
        // input is rejected and only the toast remains.
        builder.setPositiveButton(button_text,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // Empty or non-numeric text makes valueOf throw NumberFormatException.
                            int password = Integer.valueOf( passwordField.getText().toString() );
                            // Out-of-range values take the same path as unparsable text: 0 and
                            // 10000 are rejected, 42 passes.
                            if ( password < 1 || password > 9999 )
                            {
                                throw new NumberFormatException();
                            }

                            Intent intent = new Intent();
                            // The raw text is sent, not the parsed number, so input such as 0042
                            // passes the check as 42 but arrives as 0042.
                            intent.putExtra("password", passwordField.getText().toString());
                            activity.onActivityResult(3, Activity.RESULT_OK, intent);

                        }
                        catch ( Exception e )
                        {
                            // The catch takes any Exception, so one thrown inside onActivityResult
                            // also ends here and shows the same password error.
                            Toast.makeText( getActivity().getApplicationContext(), R.string.mensaje_password_error, Toast.LENGTH_SHORT ).show();
                        }
                    }
                });

        builder.setNegativeButton( R.string.button_cancel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int which )
                    {
                        //No acción
                    }
                });

        return builder.create();
    }
}
