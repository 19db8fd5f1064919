/*
 * Shows the text passed in the launching intent's "error" string extra in the error text view of
 * its layout.
 */
package com.elralor.octomodulator.octomodulator;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elralor.octomodulator.R;

public class ErrorActivity extends AppCompatActivity {
    TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        errorText = (TextView) findViewById(R.id.error);

        String error = getIntent().getStringExtra("error");
        errorText.setText(error);
    }
}
