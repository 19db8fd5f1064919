/*
 * Drives the save, open and import/export dialogs of MainActivity under Robolectric and checks the
 * XML file for reference 585910 after each step. Helpers seed that file through XmlConfigStore,
 * find dialogs by fragment tag, click rows and buttons, then idle the main looper so posted work
 * runs before any assertion. The document picker is simulated: the test registers a stream for a
 * Documents URI on the content resolver, then answers the activity's pending request with that
 * URI. Exports are unzipped and read back with the same store.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.elralor.octomodulator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Save, load, export and import of stored configurations, from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFilesTest {
    /**
     * A fresh activity per test, launched after the provider is in place.
     */
    private MainActivity activity;

    @Before
    public void start() {
        // Must run before launch so that the content resolver can resolve getType for picked URIs;
        // without it an import cannot tell a zip from XML.
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        activity = Screen.launch().get();
    }

    private String appFile() {
        // Path of the store file that MainActivity reads and writes for reference 585910.
        return new XmlConfigStore(585910).getFilePath(activity, "config_585910.xml");
    }

    /**
     * Names in the order load returns them from the app's file.
     */
    private ArrayList<String> storedNames() {
        ArrayList<String> names = new ArrayList<>();
        for (ConfigEntry entry : new XmlConfigStore(585910).load(activity, appFile()))
            names.add(entry.name);
        return names;
    }

    /** Writes entries into the app's file: name, then description, for each; channel 0 at 1949 when the description says "moved". */
    private void store(String... namesAndDescriptions) {
        storeIn(appFile(), namesAndDescriptions);
    }

    /**
     * Arguments come in name/description pairs, so an odd count fails on i + 1. Each pair gets a
     * fresh default config, an empty zone and a fixed date, and the file is written once after all
     * pairs are added.
     */
    private void storeIn(String path, String... namesAndDescriptions) {
        XmlConfigStore store = new XmlConfigStore(585910);
        for (int i = 0; i < namesAndDescriptions.length; i += 2) {
            ModulatorConfig config = new ModulatorConfig(585910);
            if (namesAndDescriptions[i + 1].contains("moved"))
                config.channels[0].frequency = 1949;
            store.addConfig(namesAndDescriptions[i], "585910", "", "01/12/2026", namesAndDescriptions[i + 1], config);
        }
        store.save(activity, path);
    }

    private DialogFragment dialog(Activity host, String tag) {
        // Returns null when no fragment with that tag is attached, which the tests use to check
        // that a dialog has closed.
        return (DialogFragment) ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getDialog().findViewById(id)).setText(text);
    }

    /**
     * Clicks a row of the dialog's config list, then idles so the click's handlers finish.
     */
    private void tap(DialogFragment dialog, int row) {
        ListView list = dialog.getDialog().findViewById(R.id.listView_configs);
        list.performItemClick(list, row, 0);
        Screen.idle();
    }

    /**
     * Clicks one of the fragment's own AlertDialog buttons, unlike Screen.press, which the tests
     * use for the confirmation prompts on top of it.
     */
    private void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        Screen.idle();
    }

    /** Opens the dialog from the menu, deletes its first row and leaves it with Back. */
    private void deleteFirstRowAndGoBack(int menuItem, String tag) {
        Screen.menu(activity, menuItem);
        DialogFragment dialog = dialog(activity, tag);
        tap(dialog, 0);
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        dialog.getDialog().onBackPressed();
        Screen.idle();
    }

    private DialogImportExport openImportExport() {
        return importExportScreen().get();
    }

    /**
     * The menu only starts DialogImportExport through an intent; Robolectric does not launch it,
     * so the screen is built from the captured intent. The controller is returned so a test can
     * recreate the screen.
     */
    private ActivityController<DialogImportExport> importExportScreen() {
        Screen.menu(activity, R.id.action_menu_import_export);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<DialogImportExport> screen = Robolectric.buildActivity(DialogImportExport.class, started).setup();
        Screen.idle();
        return screen;
    }

    /** Plays the picker: answers the activity's document request with this document. */
    private void pick(DialogImportExport screen, String action, String name) {
        // Takes the screen's pending startActivityForResult request, checks that it is an open or
        // a create request as expected, then answers RESULT_OK with the Documents URI of that
        // name.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Documents.uri(name)));
        Screen.idle();
    }

    /**
     * The stream has to be registered before the click, because the picked URI is read as soon as
     * the result arrives.
     */
    private void importDocument(DialogImportExport screen, String name, byte[] content) {
        shadowOf(screen.getContentResolver()).registerInputStream(Documents.uri(name), new ByteArrayInputStream(content));
        screen.findViewById(R.id.btn_import).performClick();
        pick(screen, Intent.ACTION_OPEN_DOCUMENT, name);
    }

    /**
     * One entry holding the given bytes. Closing the ZipOutputStream at the end of the try writes
     * the central directory; reading the buffer before that would give an incomplete archive.
     */
    private static byte[] zip(String entryName, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(content);
        }
        return bytes.toByteArray();
    }

    /** An XML document in the app's format holding these entries. */
    private byte[] document(String... namesAndDescriptions) throws Exception {
        File file = File.createTempFile("document", ".xml");
        storeIn(file.getPath(), namesAndDescriptions);
        return Files.readAllBytes(file.toPath());
    }

    /**
     * An empty name is refused with a toast and the dialog stays; after naming, the stored entry
     * keeps the description and its config equals the one on screen.
     */
    @Test
    public void saveStoresTheCurrentConfigurationUnderItsName() {
        // Changes slot 0 so that the saved config differs from the default one.
        Screen.pickChannel(activity, 0, 5);
        Screen.menu(activity, R.id.action_menu_save);
        DialogFragment save = dialog(activity, "DialogSave");

        press(save, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());

        type(save, R.id.editText_name, "Mine");
        type(save, R.id.editText_description, "first");
        press(save, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Configuration saved: Mine", ShadowToast.getTextOfLatestToast());
        XmlConfigStore stored = new XmlConfigStore(585910);
        stored.load(activity, appFile());
        assertEquals("first", stored.entries.get(0).description);
        assertEquals(activity.getCurrentConfig(), stored.getConfig(0));
    }

    /**
     * Saving "Mine" over the existing entry first leaves the save dialog open, waiting for the
     * overwrite prompt; accepting it keeps two entries, with Mine's description now "new".
     */
    @Test
    public void saveUnderAnExistingNameAsksToOverwriteAndRowsCanBeDeleted() {
        store("Mine", "old", "Other", "x");
        Screen.menu(activity, R.id.action_menu_save);
        DialogFragment save = dialog(activity, "DialogSave");

        type(save, R.id.editText_name, "Mine");
        type(save, R.id.editText_description, "new");
        press(save, AlertDialog.BUTTON_POSITIVE);
        assertTrue(save.getDialog().isShowing());
        Screen.press(AlertDialog.BUTTON_POSITIVE);

        XmlConfigStore stored = new XmlConfigStore(585910);
        stored.load(activity, appFile());
        assertEquals(2, stored.entries.size());
        assertEquals("new", stored.entries.get(0).description);
        assertNull(dialog(activity, "DialogSave"));

        // Row 1 is "Other" here, so deleting it leaves only Mine; Negative then closes the dialog.
        Screen.menu(activity, R.id.action_menu_save);
        save = dialog(activity, "DialogSave");
        tap(save, 1);
        press(save, AlertDialog.BUTTON_NEUTRAL);
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        press(save, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, storedNames().size());
        assertEquals("Mine", storedNames().get(0));

        deleteFirstRowAndGoBack(R.id.action_menu_save, "DialogSave");
        assertEquals(0, storedNames().size());
    }

    /**
     * Entries stored as b, A come back listed A, b, then a Default row last, so the rows are not
     * in stored order.
     */
    @Test
    public void loadListsStoredEntriesWithTheDefaultAndAppliesTheChosenOne() {
        store("b", "moved", "A", "plain");
        Screen.menu(activity, R.id.action_menu_open);
        DialogFragment open = dialog(activity, "DialogOpen");
        ListView list = open.getDialog().findViewById(R.id.listView_configs);
        assertEquals("A", ((ConfigEntry) list.getAdapter().getItem(0)).name);
        assertEquals("b", ((ConfigEntry) list.getAdapter().getItem(1)).name);
        assertEquals("Default", ((ConfigEntry) list.getAdapter().getItem(2)).name);

        press(open, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Select a configuration", ShadowToast.getTextOfLatestToast());

        // Row 1 is "b", whose description made its slot 0 frequency 1949, and row 0 then shows C23
        // instead of the starting C21.
        tap(open, 1);
        press(open, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Configuration loaded: b", ShadowToast.getTextOfLatestToast());
        assertEquals("C23", Screen.row(activity, 0));
    }

    /**
     * A config built for reference 585980 is written into 585910's file; opening it brings up a
     * "Wrong configuration" alert, keeps the open dialog showing and leaves slot 0 unchanged.
     */
    @Test
    public void loadRefusesAConfigurationForTheOtherReference() {
        XmlConfigStore store = new XmlConfigStore(585980);
        store.addConfig("Catv", "585980", "", "01/12/2026", "", new ModulatorConfig(585980));
        store.save(activity, appFile());
        Screen.menu(activity, R.id.action_menu_open);
        DialogFragment open = dialog(activity, "DialogOpen");

        tap(open, 0);
        press(open, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Wrong configuration", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertTrue(open.getDialog().isShowing());
        assertEquals("C21", Screen.row(activity, 0));
    }

    /**
     * Rows are A, B, Default. Delete on the Default row raises no prompt, since the latest dialog
     * is still the open dialog itself.
     */
    @Test
    public void loadDeletesButNeverTheDefault() {
        store("A", "x", "B", "y");
        Screen.menu(activity, R.id.action_menu_open);
        DialogFragment open = dialog(activity, "DialogOpen");

        tap(open, 2);
        press(open, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(open.getDialog(), ShadowDialog.getLatestDialog());

        tap(open, 0);
        press(open, AlertDialog.BUTTON_NEUTRAL);
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        press(open, AlertDialog.BUTTON_NEGATIVE);

        assertEquals(1, storedNames().size());
        assertEquals("B", storedNames().get(0));

        deleteFirstRowAndGoBack(R.id.action_menu_open, "DialogOpen");
        assertEquals(0, storedNames().size());
    }

    /**
     * The two neutral presses cancel each other out here: ticking rows 0 and 2 afterwards exports
     * exactly A and C, and B is left out.
     */
    @Test
    public void exportWritesTheTickedEntriesIntoAZip() throws Exception {
        store("A", "x", "B", "y", "C", "z");
        DialogImportExport screen = openImportExport();
        screen.findViewById(R.id.btn_export).performClick();
        Screen.idle();
        DialogFragment select = dialog(screen, "DialogSelectConfigurations");

        press(select, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Select a configuration", ShadowToast.getTextOfLatestToast());
        press(select, AlertDialog.BUTTON_NEUTRAL);
        press(select, AlertDialog.BUTTON_NEUTRAL);
        tap(select, 0);
        tap(select, 2);
        press(select, AlertDialog.BUTTON_POSITIVE);

        // The output stream is registered before the create-document answer so the export writes
        // into this buffer.
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(screen.getContentResolver()).registerOutputStream(Documents.uri("out.zip"), written);
        pick(screen, Intent.ACTION_CREATE_DOCUMENT, "out.zip");

        assertEquals("Configurations exported", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The zip must hold a single entry, config_585910.xml; it is copied to a file because the
        // store loads only from a path.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(written.toByteArray()));
        assertEquals("config_585910.xml", zip.getNextEntry().getName());
        File exported = new File(screen.getCacheDir(), "exported.xml");
        Files.copy(zip, exported.toPath());
        ArrayList<ConfigEntry> entries = new XmlConfigStore(585910).load(activity, exported.getPath());
        assertEquals(2, entries.size());
        assertEquals("A", entries.get(0).name);
        assertEquals("C", entries.get(1).name);
        assertNull(zip.getNextEntry());
    }

    /**
     * Clashes are A and the two Cfg names; B is new. One neutral press ticks all four imported
     * rows, and choice 1 of the clash dialog keeps both copies. A name ending in "(3)" is renamed
     * by counting up to Cfg(4), while Cfg(99) gets "(1)" appended, as does A.
     */
    @Test
    public void importRenamesClashingEntriesWhenAskedToKeepBoth() throws Exception {
        store("A", "mine", "Cfg(3)", "mine", "Cfg(99)", "mine");
        byte[] document = document("A", "theirs", "Cfg(3)", "theirs", "B", "theirs", "Cfg(99)", "theirs");
        DialogImportExport screen = openImportExport();
        importDocument(screen, "document/primary%3ADownload%2Fin.xml", document);
        DialogFragment select = dialog(screen, "DialogSelectConfigurations");
        press(select, AlertDialog.BUTTON_NEUTRAL);
        press(select, AlertDialog.BUTTON_POSITIVE);

        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Screen.idle();

        assertEquals("Configurations imported", ShadowToast.getTextOfLatestToast());
        assertEquals("[A, A(1), B, Cfg(3), Cfg(4), Cfg(99), Cfg(99)(1)]", storedNames().toString());
    }

    /**
     * Recreating the screen after the pick checks that the selection dialog survives. Choice 0 of
     * the clash dialog replaces: one entry remains, carrying the imported description and
     * frequency 1949.
     */
    @Test
    public void importFromAZipReplacesClashingEntries() throws Exception {
        store("A", "mine");
        byte[] document = document("A", "moved");
        ActivityController<DialogImportExport> controller = importExportScreen();
        importDocument(controller.get(), "in.zip", zip("config_585910.xml", document));
        DialogImportExport screen = controller.recreate().get();
        Screen.idle();
        DialogFragment select = dialog(screen, "DialogSelectConfigurations");
        tap(select, 0);
        press(select, AlertDialog.BUTTON_POSITIVE);

        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Screen.idle();

        XmlConfigStore stored = new XmlConfigStore(585910);
        stored.load(activity, appFile());
        assertEquals(1, stored.entries.size());
        assertEquals("moved", stored.entries.get(0).description);
        assertEquals(1949, stored.getConfig(0).channels[0].frequency);
    }

    /**
     * notes.txt resolves to text/plain through Documents and is refused; a zip without
     * config_585910.xml is refused too and opens no selection dialog.
     */
    @Test
    public void importRefusesAnUnknownTypeAndAZipWithoutTheConfigFile() throws Exception {
        DialogImportExport screen = openImportExport();
        importDocument(screen, "notes.txt", new byte[]{1, 2, 3});
        assertEquals("The file could not be imported", ShadowToast.getTextOfLatestToast());
        // Cleared so that the second assertion cannot pass on the first toast.
        ShadowToast.reset();

        importDocument(screen, "other.zip", zip("other.xml", document("A", "x")));
        assertEquals("The file could not be imported", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(screen, "DialogSelectConfigurations"));
    }

    /**
     * checkZipEntry is private and called by reflection: a plain name inside the cache folder
     * passes, while "../" must throw, and any exception type counts.
     */
    @Test
    public void zipEntriesThatLeaveTheFolderAreRefused() {
        DialogImportExport screen = openImportExport();
        String folder = screen.getCacheDir().getPath();
        ClassParameter<String> inside = ClassParameter.from(String.class, "config_585910.xml");
        ReflectionHelpers.callInstanceMethod(screen, "checkZipEntry", inside, ClassParameter.from(String.class, folder));
        assertThrows(Exception.class, () -> ReflectionHelpers.callInstanceMethod(screen, "checkZipEntry",
                ClassParameter.from(String.class, "../config_585910.xml"), ClassParameter.from(String.class, folder)));
    }

    /**
     * Non-default slot values and settings, plus a description with XML special characters, must
     * survive a save and a load byte for byte through getData.
     */
    @Test
    public void xmlStoreReadsBackWhatItWrites() {
        ModulatorConfig config = new ModulatorConfig(585910);
        config.channels[3].frequency = 0;
        config.channels[5].audio = 4;
        config.channels[6].level = 7;
        config.outputAt = 12;
        config.channelFreq = 1;
        config.lte = 1;
        XmlConfigStore store = new XmlConfigStore(585910);
        store.addConfig("Mine", "585910", "zone", "02/12/2026", "desc & <more>", config);
        assertTrue(store.save(activity, appFile()));

        XmlConfigStore read = new XmlConfigStore(585910);
        ArrayList<ConfigEntry> entries = read.load(activity, appFile());
        assertEquals(1, entries.size());
        assertEquals("desc & <more>", entries.get(0).description);
        assertEquals("zone", entries.get(0).zone);
        assertNotNull(read.getConfig(0));
        assertArrayEquals(config.getData(), read.getConfig(0).getData());
    }
}
