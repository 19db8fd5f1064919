/*
 * Imports configuration entries from XML or zip documents into the app's own config file, and
 * exports a chosen subset of that file as a zip document. Both flows run through onActivityResult,
 * keyed by request code. For import, the picker (3) feeds a cached copy or an extracted zip entry
 * into sourceConfig, and the selection dialog's result (1) merges the chosen entries into
 * appConfig, which is then saved. For export, the selection dialog's result (0) fills
 * generatedConfig, and the create-document result (2) writes it to the cache and zips it to the
 * chosen URI. The selDialog field carries the open dialog from when it is shown to when its
 * selection is read.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elralor.octomodulator.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DialogImportExport extends AppCompatActivity {
    /**
     * Set to this at the end of onCreate and used only as the context for toasts.
     */
    AppCompatActivity activity;
    TextView btnImport;
    TextView btnExport;
    Button btnCancel;
    /**
     * Last selection dialog shown; getSelectedConfigs is read from it when request code 0 or 1
     * comes back, so it must still be the dialog whose result is being handled.
     */
    ConfigSelectDialog selDialog;
    /**
     * Entries of the app's own config file, loaded and sorted in onCreate; imports merge into it
     * and finishImport writes it back to the same file.
     */
    ConfigStore appConfig;
    /**
     * First holds every entry of the imported file, then only the entries picked in the import
     * dialog.
     */
    ConfigStore sourceConfig;
    /**
     * Holds the entries offered for export, then only those picked, which are saved and zipped
     * once the target document is chosen.
     */
    ConfigStore generatedConfig;
    /**
     * Paths to put into the export zip; the cached config file is appended just before zipping.
     */
    ArrayList<String> generatedFiles;


    /**
     * Appends each source entry to appConfig. A clashing name is first replaced with uniqueName's
     * result, changing the entry object itself. An entry with no free name is dropped. Entries
     * added earlier in the loop count as taken for later ones.
     */
    private void addRenamed(ArrayList<ConfigEntry> sourceConfigs) {
        for (ConfigEntry entry : sourceConfigs) {
            if (containsName(entry.name, appConfig.entries)) {
                String newName = uniqueName(entry.name, appConfig.entries);
                if (newName != null) {
                    entry.name = newName;
                    appConfig.entries.add(entry);
                }
            } else {
                appConfig.entries.add(entry);
            }
        }
    }


    /**
     * For each source entry, removes the first app entry with the same name, if any, and appends
     * the source entry. Order is not kept here; finishImport sorts before saving.
     */
    private void replaceExisting(ArrayList<ConfigEntry> sourceConfigs) {
        for (ConfigEntry sourceConfig : sourceConfigs) {
            for (int i = 0; i < appConfig.entries.size(); i++) {
                if (appConfig.entries.get(i).name.equals(sourceConfig.name)) {
                    appConfig.entries.remove(i);
                    break;
                }
            }
            appConfig.entries.add(sourceConfig);
        }
    }


    private void close() {
        this.finish();
    }


    /**
     * Writes each file as a zip entry named by its last path segment, copying through a 2048-byte
     * buffer. Returns false on any exception, so the caller only chooses which toast to show.
     */
    private boolean exportZip(ArrayList<String> files, Uri uri) {
        byte[] buffer = new byte[2048];

        try {
            OutputStream fos = getContentResolver().openOutputStream(uri);
            ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(fos));

            for (String path : files) {
                FileInputStream fis = new FileInputStream(path);
                BufferedInputStream origin = new BufferedInputStream(fis, buffer.length);

                ZipEntry ze = new ZipEntry(getFileName(path));
                zipout.putNextEntry(ze);

                int count;

                // read returns -1 at end of file, and count can be below the buffer size on the
                // last chunk, so only count bytes are written.
                while ((count = origin.read(buffer, 0, buffer.length)) != -1) {
                    zipout.write(buffer, 0, count);
                }

                fis.close();
                origin.close();
            }

            // Closing the zip stream writes the central directory; without it the document is not
            // a readable zip.
            zipout.close();

            if (fos != null) {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Throws when the entry name resolves outside outputFolder after canonicalisation, so
     * extractZip never writes there. For example, "../x" under the cache directory resolves to the
     * cache's parent, which does not start with the cache path.
     */
    private void checkZipEntry(String entryName, String outputFolder) throws Exception {
        File file = new File(outputFolder, entryName);
        String outputDirectoryCanonicalPath = new File(outputFolder).getCanonicalPath();
        String destinationFilePath = file.getCanonicalPath();
        if (destinationFilePath.startsWith(outputDirectoryCanonicalPath)) {
            return;
        }
        throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", destinationFilePath));
    }


    /**
     * Exact, case-sensitive name match; an empty list gives false.
     */
    private boolean containsName(String name, ArrayList<ConfigEntry> configs) {
        for (ConfigEntry config : configs) {
            if (config.name.equals(name)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads the saved config file again instead of using appConfig, so the export offers what is
     * on disk. With no entries it only shows a toast and no dialog.
     */
    private void showExportSelection() {
        generatedConfig.entries.clear();
        String appConfigFilePath = generatedConfig.getFilePath(this, ReferenceConfig.configFileName(585910));
        generatedConfig.load(this, appConfigFilePath);
        // Sort configs by name
        generatedConfig.sortByName();

        if (generatedConfig.entries.size() > 0) {
            selDialog = ConfigSelectDialog.newInstance(generatedConfig.entries, getResources().getString(R.string.dlg_select_configurations_title_export));
            // Request code 0 here is the one onActivityResult treats as the export selection.
            selDialog.setTargetFragment(null, 0);
            selDialog.show(getSupportFragmentManager(), "DialogSelectConfigurations");
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.dlg_import_export_exported_empty, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns the text after the last '/', e.g. "a/b/c.xml" gives "c.xml" and a name without '/'
     * comes back whole. "/" splits to no elements and gives "".
     */
    private String getFileName(String fullPath) {
        String[] path = fullPath.split("/");
        if (path.length == 0) {
            return "";
        } else {
            return path[path.length - 1];
        }
    }

    /**
     * Returns the name unchanged when it is not taken. Otherwise appends the first free "(n)" with
     * n below 99, and returns null when 1..98 are all taken. An existing numeric suffix below 99 is
     * stripped and counting resumes after it. For example, "Cfg(3)" taken tries "Cfg(4)" first.
     * "Cfg(abc)" is not numeric and "Cfg(99)" leaves no room, so they try "Cfg(abc)(1)" and
     * "Cfg(99)(1)".
     */
    private String uniqueName(String name, ArrayList<ConfigEntry> configs) {
        String newName = name;

        if (containsName(newName, configs)) {
            String nameCopy = newName;

            int index = 0;

            boolean hasIndex = newName.endsWith(")");

            if (hasIndex) {
                // Splitting on both parentheses leaves the number last, e.g. "Cfg(3)" gives "Cfg"
                // and "3", since the trailing empty piece is dropped.
                String[] vals = newName.split("[\\(\\)]");
                String strIndex = vals[vals.length - 1];
                try {
                    index = Integer.parseInt(strIndex);

                    if (index < 99) {
                        // Cuts the digits plus the two parentheses: "Cfg(3)" is 6 long, minus 1
                        // digit and 2, keeps the first 3 characters, "Cfg".
                        nameCopy = newName.substring(0, (newName.length() - strIndex.length()) - 2);
                    } else {
                        // A suffix of 99 or more leaves nothing to count up from, so numbering
                        // restarts at 1 on the full name.
                        index = 0;
                    }
                } catch (NumberFormatException nfe) {
                    nameCopy = newName;
                }
            }

            // Pre-increment means the first candidate is one past the parsed suffix, or "(1)" when
            // there is none.
            while (++index < 99) {
                newName = nameCopy + "(" + index + ")";
                if (!containsName(newName, configs)) {
                    return newName;
                }
            }

            // The loop only ends without returning once index reaches 99, e.g. from a parsed 98 it
            // tries nothing and yields null.
            if (index == 99) {
                newName = null;
            }

        }
        return newName;
    }


    /**
     * Opens the system document picker for zip or XML files; the answer comes back with request
     * code 3. Below KitKat the button does nothing.
     */
    private void startImport() {
        // Open document
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            String[] mimetypes = {"application/zip", "text/xml"};
            intent.setType("*/*");
            // The type must be the wildcard for EXTRA_MIME_TYPES to narrow the list to the two
            // given types.
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

            startActivityForResult(intent, 3);
        }
    }

    /**
     * True as soon as any source name matches any app name; both lists empty or disjoint give
     * false.
     */
    private boolean hasConflicts(ArrayList<ConfigEntry> appConfigs, ArrayList<ConfigEntry> sourceConfigs) {
        for (ConfigEntry sourceConfig : sourceConfigs) {
            for (ConfigEntry appConfig : appConfigs) {
                if (appConfig.name.equals(sourceConfig.name)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Ends every successful import: sorts, saves appConfig over the app's config file, confirms
     * with a toast and closes the activity.
     */
    private void finishImport() {
        String appConfigFilePath = appConfig.getFilePath(this, ReferenceConfig.configFileName(585910));
        appConfig.sortByName();
        appConfig.save(this, appConfigFilePath);

        Toast.makeText(activity.getApplicationContext(), R.string.dlg_import_export_imported, Toast.LENGTH_SHORT).show();

        activity.finish();

    }

    /**
     * Writes zip entries into outputPath and returns their paths. A null allowed list takes every
     * entry; otherwise only exact name matches are written. Any exception is only printed, and the
     * paths gathered so far are still returned.
     */
    private ArrayList<String> extractZip(Uri uri, String outputPath, ArrayList<String> allowed) {
        ArrayList<String> files = new ArrayList<>();

        try {
            InputStream is = getContentResolver().openInputStream(uri);
            ZipInputStream zin = new ZipInputStream(is);
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {

                String entryName = ze.getName();

                if (allowed != null && !allowed.contains(entryName)) {
                    continue;
                }
                // Runs before the path is built and opened, so a rejected name ends extraction
                // through the catch without writing it.
                checkZipEntry(entryName, outputPath);
                String fileName = outputPath + "/" + entryName;
                // Added before writing, so an entry whose write fails still has its path in the
                // list.
                files.add(fileName);

                FileOutputStream fout = new FileOutputStream(fileName);
                int c;
                while ((c = zin.read()) != -1) {
                    fout.write(c);
                }
                // Moves the stream past this entry so getNextEntry starts on the next one.
                zin.closeEntry();
                fout.close();
            }
            zin.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return files;
    }


    /**
     * Copies the document's bytes to filename in 2048-byte chunks, replacing any existing file.
     * Returns false when either side cannot be opened or an I/O error occurs.
     */
    public boolean copyUriToFile(Uri uri, String filename) {
        byte[] buffer = new byte[2048];
        try {
            InputStream iis = this.getContentResolver().openInputStream(uri);
            BufferedInputStream origin = new BufferedInputStream(iis, buffer.length);

            FileOutputStream fos = new FileOutputStream(filename);

            int count;
            while ((count = origin.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, count);
            }
            iis.close();
            origin.close();

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Codes 3 and 2 answer the document pickers, while 1 and 0 answer the selection dialogs for
     * import and export. A result other than RESULT_OK leaves state untouched, except that code 2
     * always closes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    if (resultData != null) {
                        ArrayList<String> files = new ArrayList<>();
                        Uri uri = resultData.getData();
                        // The provider's MIME type, not the file name, picks between the XML and
                        // zip paths.
                        String mimeType = this.getContentResolver().getType(uri);
                        File cacheDir = getCacheDir();

                        if (mimeType.equals("text/xml")) {
                            // Only the last segment of the URI is kept, so the copy lands directly
                            // in the cache directory.
                            String cachedFileName = cacheDir + "/" + new File(uri.getLastPathSegment()).getName();
                            if (copyUriToFile(uri, cachedFileName)) {
                                files.add(cachedFileName);
                            }
                        } else if (mimeType.equals("application/zip")) {
                            ArrayList<String> allowed = new ArrayList<>();
                            // Only the entry with the config file's own name is extracted,
                            // matching what exportZip writes.
                            allowed.add(ReferenceConfig.configFileName(585910));
                            files = extractZip(uri, cacheDir.getPath(), allowed);
                        } else {
                            Toast.makeText(activity.getApplicationContext(), R.string.dlg_import_export_imported_error, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (files.size() > 0) {
                            // Each file reloads sourceConfig and opens its own dialog with request
                            // code 1.
                            for (String file : files) {
                                sourceConfig.entries.clear();
                                sourceConfig.load(this, file);
                                selDialog = ConfigSelectDialog.newInstance(sourceConfig.entries, getResources().getString(R.string.dlg_select_configurations_title_import));
                                selDialog.setTargetFragment(null, 1);
                                selDialog.show(getSupportFragmentManager(), "DialogSelectConfigurations");
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), R.string.dlg_import_export_imported_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    if (resultData != null) {
                        // Save the xml file

                        Uri uri = resultData.getData();
                        // Uses the config file's own name so that the zip entry later matches the
                        // name the import path extracts.
                        String filePath = getCacheDir().getPath() + "/" + ReferenceConfig.configFileName(585910);
                        generatedConfig.save(this, filePath);
                        generatedFiles.add(filePath);

                        // Export the selected configuration to zip file
                        if (exportZip(generatedFiles, uri)) {
                            Toast.makeText(activity.getApplicationContext(), R.string.dlg_import_export_exported, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), R.string.dlg_import_export_exported_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Closes the activity even when the user cancelled the save picker.
                finish();
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    sourceConfig.entries.clear();
                    // From here on sourceConfig holds only the picked entries, which both merge
                    // methods read.
                    sourceConfig.entries.addAll(selDialog.getSelectedConfigs());

                    // With a clash the user picks between replacing and keeping both; cancelling
                    // does nothing and leaves the activity open.
                    if (hasConflicts(appConfig.entries, sourceConfig.entries)) {

                        final String items[] = {getResources().getString(R.string.dlg_import_export_override_option_override), getResources().getString(R.string.dlg_import_export_override_option_both)};

                        // show option dialog only if there are conflicts
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.dlg_import_export_override_message);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0:
                                        // Replace!
                                        replaceExisting(sourceConfig.entries);
                                        finishImport();
                                        break;
                                    case 1:
                                        // Add renamed :)
                                        addRenamed(sourceConfig.entries);
                                        finishImport();
                                        break;
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        // show dialog
                        builder.show();
                    } else {
                        // No names clash with appConfig, so this appends the picked entries; a
                        // name repeated within the selection is still renamed.
                        addRenamed(sourceConfig.entries);
                        finishImport();
                    }
                }
                break;
            case 0:
                if (resultCode == RESULT_OK) {
                    // Copies the selection into generatedConfig, which the create-document result
                    // (code 2) saves and zips.
                    ArrayList<ConfigEntry> exportedConfigs = selDialog.getSelectedConfigs();
                    generatedConfig.entries.clear();
                    generatedConfig.entries.addAll(exportedConfigs);

                    // Select where to store the exported configuration
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

                        intent.setType("application/zip");

                        // The suggested name carries the current date as year-month-day in the
                        // default locale.
                        String fileName = "octomodulator-" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                        fileName += ".zip";

                        intent.putExtra(Intent.EXTRA_TITLE, fileName);

                        // Request code 2 brings the chosen target URI back to onActivityResult.
                        startActivityForResult(intent, 2);
                    }
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_import_export);

        // A selection dialog re-created with the activity reports its choice to this one.
        selDialog = (ConfigSelectDialog) getSupportFragmentManager().findFragmentByTag("DialogSelectConfigurations");

        setFinishOnTouchOutside(true);

        // Orientation stays unspecified on API 26 exactly and is sensor landscape on every other
        // version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        btnImport = findViewById(R.id.btn_import);
        btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImport();
            }
        });
        btnExport = findViewById(R.id.btn_export);
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportSelection();
            }
        });
        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // These stores must exist before any button is pressed; appConfig is loaded from the saved
        // file and sorted so merges start from the current state.
        generatedFiles = new ArrayList<>();
        appConfig = new XmlConfigStore(585910);
        String appConfigFilePath = appConfig.getFilePath(this, ReferenceConfig.configFileName(585910));
        appConfig.load(this, appConfigFilePath);
        appConfig.sortByName();
        sourceConfig = new XmlConfigStore(585910);
        generatedConfig = new XmlConfigStore(585910);
        activity = this;
    }

}
