/*
 * Drives MainActivity end to end through menus, dialogs and the output level spinner, with a
 * ModulatorUnit attached through Screen, and checks both the page and the unit's block. The tests
 * read the block as the unit's state: four bytes per slot with the frequency low byte first, byte
 * 32 for the output level and byte 36 for the lock. The asserts show byte 36 as 3 when locked and
 * 0 when not. Background connect and send tasks are waited on with Screen.await before any result
 * is checked.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elralor.octomodulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Connect, read, write, lock, output level, About and detach, driven as a user does, with the
 * stand-in modulator plugged in.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulatorJobsTest {
    /**
     * The Robolectric application that ModulatorUnit attaches to and detaches from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Changes a slot's frequency directly on the unit, behind the app's back, as a 16-bit
     * little-endian value at byte slot*4; 2493 becomes 0xBD at slot*4 and 0x09 at slot*4+1.
     */
    private static void setFrequency(ModulatorUnit unit, int slot, int frequency) {
        unit.block[slot * 4] = (byte) frequency;
        unit.block[slot * 4 + 1] = (byte) (frequency >> 8);
    }

    /**
     * The lock menu both locks and unlocks: this opens the dialog tagged DialogLock, types the
     * password and presses OK, and the outcome shows as a toast.
     */
    private static void typePassword(MainActivity activity, String password) {
        Screen.menu(activity, R.id.action_menu_lock);
        DialogFragment lock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogLock");
        ((EditText) lock.getDialog().findViewById(R.id.password)).setText(password);
        Screen.press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void connectReadsTheUnitsConfigurationOntoThePage() throws Exception {
        MainActivity activity = Screen.launchWith(new ModulatorUnit(585980));

        // A 585980 unit is accepted, the app takes over its reference, and the references menu is
        // disabled while connected. Row 0 then shows " 65" from the unit's list instead of a
        // default label.
        assertTrue(activity.connection.isConnected());
        assertTrue(ShadowToast.showedToast("OCTO MODULATOR   connected"));
        assertEquals(585980, activity.referenceCode);
        assertEquals("OCTO MODULATOR   - REF.585980", Screen.text(activity.getWindow().getDecorView(), R.id.menu_references));
        assertEquals(" 65", Screen.row(activity, 0));
        assertFalse(activity.findViewById(R.id.menu_references).isEnabled());
    }

    @Test
    public void connectToAUnitOfAnotherReferenceShowsTheInvalidReferenceDialog() throws Exception {
        MainActivity activity = Screen.launchWith(new ModulatorUnit(585911));

        // A unit whose reference the app refuses is left unconnected, the dialog names that
        // reference, and the default list stays.
        assertFalse(activity.connection.isConnected());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("585911"));
        assertEquals("C21", Screen.row(activity, 0));
    }

    @Test
    public void connectAfterEditsAsksBeforeReplacingTheList() throws Exception {
        ActivityController<MainActivity> controller = Screen.launch();
        MainActivity activity = controller.get();
        Screen.pickChannel(activity, 0, 5);
        String edited = Screen.row(activity, 0);
        ModulatorUnit unit = new ModulatorUnit(585910);
        // The unit is attached only after the page is edited; pausing and resuming then starts
        // connectTask.
        unit.attach(app);

        controller.pause().resume();
        Screen.await(activity.connectTask);
        // The edited row survives the connect until the question dialog is answered; OK replaces
        // it with the unit's list, whose slot 0 is C21.
        assertEquals(edited, Screen.row(activity, 0));

        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("C21", Screen.row(activity, 0));
    }

    @Test
    public void readAppliesTheUnitsConfiguration() throws Exception {
        MainActivity activity = Screen.launch().get();
        Screen.menu(activity, R.id.action_menu_read);
        assertEquals("Modulator not connected", ShadowToast.getTextOfLatestToast());
        activity.finish();

        ModulatorUnit unit = new ModulatorUnit(585910);
        activity = Screen.launchWith(unit);
        // The unit's slot 0 is changed after connecting, so only an explicit read can bring 2493,
        // labelled C40, onto the page.
        setFrequency(unit, 0, 2493);
        Screen.menu(activity, R.id.action_menu_read);

        assertEquals("Configuration read from the modulator", ShadowToast.getTextOfLatestToast());
        assertEquals("C40", Screen.row(activity, 0));
    }

    @Test
    public void writeSendsTheConfigurationAndReadsItBack() throws Exception {
        ModulatorUnit unit = new ModulatorUnit(585910);
        MainActivity activity = Screen.launchWith(unit);
        // 2493 planted in the unit's slot 1 must be overwritten. After the write the first 36
        // bytes match the app's block, and the page shows C23 again.
        setFrequency(unit, 1, 2493);

        Screen.menu(activity, R.id.action_menu_write);
        Screen.await(activity.sendTask);

        assertEquals("Configuration sent to the modulator", ShadowToast.getTextOfLatestToast());
        // Only bytes 0 to 35 are compared, leaving out byte 36, the lock.
        assertArrayEquals(Arrays.copyOf(activity.getCurrentConfig().getData(), 36), Arrays.copyOf(unit.block, 36));
        assertEquals("C23", Screen.row(activity, 1));
    }

    @Test
    public void writeRefusesWithoutAUnitOrForAnotherReferenceALockedUnitOrABadList() throws Exception {
        MainActivity activity = Screen.launch().get();
        Screen.menu(activity, R.id.action_menu_write);
        assertEquals("Modulator not connected", ShadowToast.getTextOfLatestToast());
        activity.finish();

        ModulatorUnit unit = new ModulatorUnit(585910);
        activity = Screen.launchWith(unit);
        // Slot 1 gets 1885 from the multi-band list, which makes the list fail the check. The 2493
        // put into the unit's slot 1 shows at the end whether any of the refused writes got
        // through.
        Screen.pickChannel(activity, 1, ChannelTable.indexOfFrequency(ChannelTable.getMultiBandChannels(2), 1885));
        setFrequency(unit, 1, 2493);
        Screen.menu(activity, R.id.action_menu_write);
        assertEquals("Wrong configuration: interfering or out-of-range channels", ShadowToast.getTextOfLatestToast());

        // Locking with password 7 turns the next refusal into the locked message.
        typePassword(activity, "7");
        Screen.menu(activity, R.id.action_menu_write);
        assertEquals("The modulator is locked", ShadowToast.getTextOfLatestToast());

        DialogFragment references = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogReferences");
        // Picking another reference in the still open references dialog gives the send error
        // instead. sendTask stays null and the unit's slot 1 still reads 2493, so none of the
        // three refused writes reached it.
        references.getDialog().findViewById(R.id.dialog_references_ref_2).performClick();
        Screen.idle();
        Screen.menu(activity, R.id.action_menu_write);
        assertEquals("Error sending the configuration. OCTO MODULATOR   connected", ShadowToast.getTextOfLatestToast());
        assertEquals(null, activity.sendTask);
        assertEquals(2493, (unit.block[4] & 0xFF) | (unit.block[5] & 0xFF) << 8);
    }

    @Test
    public void lockAndUnlockWithThePassword() throws Exception {
        ModulatorUnit unit = new ModulatorUnit(585910);
        MainActivity activity = Screen.launchWith(unit);

        // One password toggles the lock: 1234 locks, byte 36 becomes 3 and the editing controls
        // are disabled; 99 is refused with no change; 1234 again unlocks.
        typePassword(activity, "1234");
        assertEquals("Password accepted", ShadowToast.getTextOfLatestToast());
        assertEquals(3, unit.block[36]);
        assertFalse(activity.findViewById(Screen.ROWS[0]).findViewById(R.id.btn_channel).isEnabled());
        assertFalse(activity.findViewById(R.id.spinner_nivel_salida).isEnabled());

        typePassword(activity, "99");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(3, unit.block[36]);

        typePassword(activity, "1234");
        assertEquals("Password accepted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, unit.block[36]);
        assertTrue(activity.findViewById(Screen.ROWS[0]).findViewById(R.id.btn_channel).isEnabled());
    }

    @Test
    public void aLockedUnitIsToldOnConnect() throws Exception {
        ModulatorUnit unit = new ModulatorUnit(585910);
        // Byte 36 is set before attaching, so the lock is found during connect and announced after
        // the connected toast.
        unit.block[36] = 3;
        MainActivity activity = Screen.launchWith(unit);

        assertTrue(ShadowToast.showedToast("OCTO MODULATOR   connected"));
        assertEquals("The modulator is locked", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.spinner_nivel_salida).isEnabled());
    }

    @Test
    public void aLockMadeAtTheUnitIsSeenWhileConnected() throws Exception {
        ModulatorUnit unit = new ModulatorUnit(585910);
        MainActivity activity = Screen.launchWith(unit);

        // The byte is changed while holding the unit's monitor because the connection reads the
        // block from its own thread. The loop then waits up to three seconds, checking every 20
        // ms, for the connection to report the lock.
        synchronized (unit) {
            unit.block[36] = 3;
        }
        long deadline = System.currentTimeMillis() + 3000;
        while (!activity.connection.isPasswordLocked() && System.currentTimeMillis() < deadline)
            Thread.sleep(20);
        // An edit attempted after that is refused with the locked toast.
        Screen.pickChannel(activity, 0, 5);

        assertEquals("The modulator is locked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outputLevelGoesToTheUnit() throws Exception {
        ModulatorUnit unit = new ModulatorUnit(585910);
        MainActivity activity = Screen.launchWith(unit);

        ((Spinner) activity.findViewById(R.id.spinner_nivel_salida)).setSelection(5);
        // Idling lets the selection take effect; both the config's outputAt and the unit's byte 32
        // must then be 5.
        Screen.idle();

        assertEquals(5, activity.getCurrentConfig().outputAt);
        assertEquals(5, unit.block[32]);
    }

    @Test
    public void aboutShowsTheConnectedUnitsReference() throws Exception {
        MainActivity activity = Screen.launchWith(new ModulatorUnit(585980));

        Screen.menu(activity, R.id.action_menu_about);

        // The About dialog shows the connected unit's reference, and its about_fw_ver field reads
        // 0.0 for this unit.
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("585980", ((TextView) about.findViewById(R.id.about_ref)).getText().toString());
        assertEquals("0.0", ((TextView) about.findViewById(R.id.about_fw_ver)).getText().toString());
    }

    @Test
    public void detachReleasesTheMonitorAndWarnsOfUnsentEdits() throws Exception {
        ModulatorUnit unit = new ModulatorUnit(585910);
        MainActivity activity = Screen.launchWith(unit);
        // An unsent edit is made first so that detaching raises the warning dialog.
        Screen.pickChannel(activity, 0, 5);

        // After the detach the app drops the connection, enables the references menu again, and
        // the connection's config matches the activity's standard plan.
        unit.detach(app);
        Screen.idle();

        assertTrue(ShadowToast.showedToast("Modulator disconnected"));
        assertFalse(activity.connection.isConnected());
        assertTrue(activity.findViewById(R.id.menu_references).isEnabled());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(activity.connection.config.matchesChannelPlan(activity.standardCode));
    }
}
