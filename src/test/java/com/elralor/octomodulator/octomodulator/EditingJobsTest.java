/*
 * Exercises MainActivity end to end under Robolectric: reference switching, slot edits by channel
 * list or typed frequency, advanced settings, About, the exit prompt, the crash screen, recreation
 * and the notifications prompt. Each test launches its own activity through Screen, drives menus,
 * dialogs and spinners, and idles the looper before reading views, preferences or the current
 * config. Dialogs are reached either by fragment tag or as the latest shown dialog.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elralor.octomodulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reference choice, slot editing, advanced settings, About, exit, crash report, re-creation and the
 * notifications prompt, driven through MainActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class EditingJobsTest {

    /**
     * Throws if no fragment with that tag is attached.
     */
    private static Dialog dialog(MainActivity activity, String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String info(MainActivity activity) {
        return Screen.text(activity.getWindow().getDecorView(), R.id.fragment_config_info);
    }

    /** Advanced settings: the three spinners set to these positions, then OK. */
    private static void advanced(MainActivity activity, int standard, int selection, int lte) {
        Screen.menu(activity, R.id.action_menu_advanced_settings);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((Spinner) settings.findViewById(R.id.dlg_advanced_set_standard)).setSelection(standard);
        ((Spinner) settings.findViewById(R.id.dlg_advanced_set_selection)).setSelection(selection);
        ((Spinner) settings.findViewById(R.id.dlg_advanced_set_lte)).setSelection(lte);
        Screen.idle();
        Screen.press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Opens the dialog only to count the standard spinner's entries, then cancels it so nothing
     * changes.
     */
    private static int standardsOffered(MainActivity activity) {
        Screen.menu(activity, R.id.action_menu_advanced_settings);
        int count = ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_advanced_set_standard)).getCount();
        Screen.press(AlertDialog.BUTTON_NEGATIVE);
        return count;
    }

    /** Opens MOD row `slot` in frequency mode and types whole MHz and the decimal position. */
    private static Dialog typeFrequency(MainActivity activity, int slot, String whole, int decimal) {
        activity.findViewById(Screen.ROWS[slot]).findViewById(R.id.btn_channel).performClick();
        Screen.idle();
        Dialog dialog = dialog(activity, "dialogFreq");
        ((EditText) dialog.findViewById(R.id.editText_freq)).setText(whole);
        ((Spinner) dialog.findViewById(R.id.dlg_modulator_spinner_freq_dec)).setSelection(decimal);
        Screen.idle();
        return dialog;
    }

    private static int channelColour(ListView channels) {
        // Asks the adapter for a fresh row 1 view (null convertView) so that it reflects the
        // current enabled state.
        return ((TextView) channels.getAdapter().getView(1, null, channels).findViewById(R.id.list_channels_ch)).getCurrentTextColor();
    }

    /**
     * Reference 585910 offers 8 standards and 585980 offers 9, so standard position 8 exists only
     * for 585980.
     */
    @Test
    public void chooseReferenceUpdatesLabelPreferenceAndPlan() {
        MainActivity activity = Screen.launch().get();
        assertEquals(8, standardsOffered(activity));

        dialog(activity, "DialogReferences").findViewById(R.id.dialog_references_ref_2).performClick();
        Screen.idle();
        assertEquals("OCTO MODULATOR   - REF.585980", Screen.text(activity.getWindow().getDecorView(), R.id.menu_references));
        assertEquals(585980, activity.getPreferences(Context.MODE_PRIVATE).getInt("last_octomod_ref", 0));
        assertEquals(9, standardsOffered(activity));

        // Standard 8 with LTE position 2 shows "NTSC M-N CATV - LTE 700".
        advanced(activity, 8, 0, 2);
        assertEquals("NTSC M-N CATV - LTE 700", info(activity));
        // The reference label first raises a prompt; its negative answer still leads to the
        // references dialog, where choosing the first reference resets info and slot 0 to their
        // starting values.
        activity.findViewById(R.id.menu_references).performClick();
        Screen.idle();
        Screen.press(AlertDialog.BUTTON_NEGATIVE);
        dialog(activity, "DialogReferences").findViewById(R.id.dialog_references_ref_1).performClick();
        Screen.idle();

        assertEquals(585910, activity.referenceCode);
        assertEquals("PAL B/G - LTE 700", info(activity));
        assertEquals("C21", Screen.row(activity, 0));
    }

    @Test
    public void editASlotByChannelAndRestoreOnCancelOrBack() {
        MainActivity activity = Screen.launch().get();
        // The index of 1917 in the region-2 table is picked, and the row shows C22.
        Screen.pickChannel(activity, 0, ChannelTable.indexOfFrequency(ChannelTable.getMultiBandChannels(2), 1917));
        assertEquals("C22", Screen.row(activity, 0));

        activity.findViewById(Screen.ROWS[0]).findViewById(R.id.btn_channel).performClick();
        Screen.idle();
        ListView channels = dialog(activity, "dialog").findViewById(R.id.dlg_channels_list);
        // Channel text is grey while the frequency switch is on and dark grey once it is off; OK
        // with it off clears the slot to "---" and its audio to "--".
        assertEquals(Color.GRAY, channelColour(channels));
        ((Switch) dialog(activity, "dialog").findViewById(R.id.switch_enable_freq)).setChecked(false);
        assertEquals(Color.DKGRAY, channelColour(channels));
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("---", Screen.row(activity, 0));
        assertEquals("--", Screen.text(activity.findViewById(Screen.ROWS[0]), R.id.txt_audio_value));

        activity.findViewById(Screen.ROWS[1]).findViewById(R.id.btn_channel).performClick();
        Screen.idle();
        Dialog dialog = dialog(activity, "dialog");
        ListView list = dialog.findViewById(R.id.dlg_channels_list);
        // Picks and spinner moves apply to the live config at once (audio 4 before any button),
        // and Cancel restores the values held when the dialog opened: 1949, 10 and 10.
        list.performItemClick(list, 3, 0);
        ((Spinner) dialog.findViewById(R.id.dlg_modulator_spinner_audio)).setSelection(4);
        ((Spinner) dialog.findViewById(R.id.dlg_modulator_spinner_level)).setSelection(7);
        Screen.idle();
        assertEquals(4, activity.getCurrentConfig().channels[1].audio);
        Screen.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1949, activity.getCurrentConfig().channels[1].frequency);
        assertEquals(10, activity.getCurrentConfig().channels[1].audio);
        assertEquals(10, activity.getCurrentConfig().channels[1].level);

        activity.findViewById(Screen.ROWS[1]).findViewById(R.id.btn_channel).performClick();
        Screen.idle();
        list = dialog(activity, "dialog").findViewById(R.id.dlg_channels_list);
        list.performItemClick(list, 3, 0);
        // Back restores the slot the same way Cancel does.
        dialog(activity, "dialog").onBackPressed();
        Screen.idle();
        assertEquals(1949, activity.getCurrentConfig().channels[1].frequency);
        assertEquals("C23", Screen.row(activity, 1));
    }

    @Test
    public void editASlotByFrequency() {
        MainActivity activity = Screen.launch().get();
        // Selection position 1 switches to frequency mode, so slot 0 shows a frequency instead of
        // a channel label.
        advanced(activity, 0, 1, 2);
        assertEquals("471.25", Screen.row(activity, 0));

        // 599 with decimal position 1 reads 599.25, and the dialog shows C37 UHF as its channel.
        Dialog dialog = typeFrequency(activity, 0, "599", 1);
        assertEquals("( C37  UHF )", ((TextView) dialog.findViewById(R.id.dlg_modulator_text_freq_ch)).getText().toString());
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("599.25", Screen.row(activity, 0));
        assertEquals("C37", Screen.text(activity.findViewById(Screen.ROWS[0]), R.id.text_channel_line_3));

        // 50 is refused with a toast and the dialog stays open.
        dialog = typeFrequency(activity, 1, "50", 0);
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Frequency out of range", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The input filter works per keystroke: a leading 9 is dropped, a 6 after 2 is dropped
        // while 5 is taken, a 0 then makes 250, and replacing all three digits with 6 is accepted.
        EditText input = dialog.findViewById(R.id.editText_freq);
        input.setText("");
        input.append("9");
        assertEquals("", input.getText().toString());
        input.append("2");
        input.append("6");
        input.append("5");
        assertEquals("25", input.getText().toString());
        input.append("0");
        assertEquals("250", input.getText().toString());
        input.getText().replace(0, 3, "6");
        assertEquals("6", input.getText().toString());
    }

    @Test
    public void advancedSettingsApplyStandardSelectionAndLteInOrder() {
        MainActivity activity = Screen.launch().get();
        advanced(activity, 4, 0, 0);
        assertEquals("NTSC M-N", info(activity));
        assertEquals(ChannelTable.getChannelsByStandard(4).get(0).label, Screen.row(activity, 0));

        // Two slots are set by frequency, then channel mode with LTE position 2 clears both to 0,
        // shown as "---".
        advanced(activity, 4, 1, 0);
        typeFrequency(activity, 0, "600", 2);
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        typeFrequency(activity, 1, "780", 0);
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        advanced(activity, 4, 0, 2);
        assertEquals(0, activity.getCurrentConfig().channels[0].frequency);
        assertEquals(0, activity.getCurrentConfig().channels[1].frequency);
        assertEquals("---", Screen.row(activity, 0));
        assertEquals("NTSC M-N - LTE 700", info(activity));

        // A second launch shows the same info, so these settings outlast the activity.
        MainActivity next = Screen.launch().get();
        assertEquals("NTSC M-N - LTE 700", info(next));
    }

    @Test
    public void advancedSettingsAreCancelledWhileTheUnitIsLocked() throws Exception {
        ModulatorUnit unit = new ModulatorUnit(585910);
        // With this value in the unit's block, OK in advanced settings changes nothing: info and
        // standard stay at their defaults.
        unit.block[36] = 3;
        MainActivity activity = Screen.launchWith(unit);

        advanced(activity, 4, 1, 0);

        assertEquals("PAL B/G - LTE 700", info(activity));
        assertEquals(0, activity.getCurrentConfig().standard);
    }

    @Test
    public void aboutShowsVersionsAndTheEulaByLocale() {
        MainActivity activity = Screen.launch().get();
        Screen.menu(activity, R.id.action_menu_about);
        Dialog about = ShadowDialog.getLatestDialog();
        // With no firmware read, the firmware field shows "--".
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_app_ver)).getText().toString());
        assertEquals("--", ((TextView) about.findViewById(R.id.about_fw_ver)).getText().toString());
        assertEquals("585910", ((TextView) about.findViewById(R.id.about_ref)).getText().toString());

        about.findViewById(R.id.about_view_eula).performClick();
        Screen.idle();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("END USER LICENCE AGREEMENT"));

        // The EULA text follows the default locale; the previous locale is restored in finally so
        // later tests keep it.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es", "ES"));
            about.findViewById(R.id.about_view_eula).performClick();
            Screen.idle();
            assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Esta aplicación configura"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * After an edit, Back asks first: OK opens the save dialog and the activity stays, while
     * Negative finishes it. Without edits Back finishes at once.
     */
    @Test
    public void backPromptsWhenTheListWasEdited() {
        MainActivity activity = Screen.launch().get();
        Screen.pickChannel(activity, 0, 5);

        activity.onBackPressed();
        Screen.idle();
        assertEquals("Exit", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog(activity, "DialogSave").isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Screen.idle();
        Screen.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        MainActivity unedited = Screen.launch().get();
        unedited.onBackPressed();
        assertTrue(unedited.isFinishing());
    }

    @Test
    public void anUncaughtExceptionOpensTheErrorScreen() throws Exception {
        MainActivity activity = Screen.launch().get();
        // The thread sets no handler of its own; the test expects the exception to start
        // ErrorActivity from the launched activity, and join makes sure that has happened before
        // the check.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("modulator test failure");
        });
        thread.start();
        thread.join();

        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        // The error screen shows the stack trace, so the exception's message must appear in it.
        assertTrue(Screen.text(screen.getWindow().getDecorView(), R.id.error).contains("modulator test failure"));
    }

    /**
     * After recreation the chosen reference and slot 0's frequency and label must match what was
     * there before.
     */
    @Test
    public void configurationAndReferenceSurviveRecreation() {
        ActivityController<MainActivity> controller = Screen.launch();
        MainActivity activity = controller.get();
        dialog(activity, "DialogReferences").findViewById(R.id.dialog_references_ref_2).performClick();
        Screen.idle();
        Screen.pickChannel(activity, 0, 5);
        int frequency = activity.getCurrentConfig().channels[0].frequency;
        String label = Screen.row(activity, 0);

        activity = controller.recreate().get();
        Screen.idle();

        assertEquals(585980, activity.referenceCode);
        assertEquals(frequency, activity.getCurrentConfig().channels[0].frequency);
        assertEquals(label, Screen.row(activity, 0));
    }

    @Test
    public void disabledNotificationsOfferTheAppSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // Notifications are turned off before launch so the prompt is raised during start-up.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity activity = Screen.launch().get();

        AlertDialog prompt = null;
        // The prompt is found by title among all shown dialogs; if it never showed, prompt stays
        // null and the click fails.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof AlertDialog && "Notifications disabled".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle())))
                prompt = (AlertDialog) shown;
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.idle();

        // OK must open the app-details settings screen for this package.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.elralor.octomodulator", settings.getDataString());
    }
}
