/*
 * Checks the first screen with no modulator attached. The launcher intent resolves to
 * MainActivity, and once started through Screen the page shows the default title, info line, eight
 * MOD rows, the output level spinner and an open references dialog.
 */
package com.elralor.octomodulator.octomodulator;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.elralor.octomodulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start and main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherShowsTheConfigPageAndTheReferencesDialog() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent comes from the manifest's launcher entry, so this fails if another
        // activity is made the launcher.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Screen.launch().get();

        assertEquals("OCTO MODULATOR   - REF.585910", Screen.text(activity.getWindow().getDecorView(), R.id.menu_references));
        assertEquals("PAL B/G - LTE 700", Screen.text(activity.getWindow().getDecorView(), R.id.fragment_config_info));
        // Row i is expected to show MOD i+1, an odd channel label from C21 to C35, and 10 for both
        // audio and level.
        String[] labels = {"C21", "C23", "C25", "C27", "C29", "C31", "C33", "C35"};
        for (int i = 0; i < 8; i++) {
            View row = activity.findViewById(Screen.ROWS[i]);
            assertEquals("MOD " + (i + 1), Screen.text(row, R.id.text_mod));
            assertEquals(labels[i], Screen.text(row, R.id.text_channel_line_1));
            assertEquals("10", Screen.text(row, R.id.txt_audio_value));
            assertEquals("10", Screen.text(row, R.id.txt_level_value));
        }
        assertEquals("471.25MHz", Screen.text(activity.findViewById(Screen.ROWS[0]), R.id.text_channel_line_3));
        Spinner level = activity.findViewById(R.id.spinner_nivel_salida);
        // There are 31 entries with MAX selected; ModulatorConfigTest treats outputAt 30 as valid
        // and 31 as not.
        assertEquals(31, level.getCount());
        assertEquals("MAX", level.getSelectedItem());

        // The dialog is found by its fragment tag and must already be showing once the launch has
        // idled.
        DialogFragment references = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogReferences");
        assertTrue(references.getDialog().isShowing());
    }
}
