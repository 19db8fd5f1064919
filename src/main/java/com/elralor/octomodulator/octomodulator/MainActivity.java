/*
 * Drives a one-screen editor for a modulator's channel configuration and the USB link to the
 * device. On resume it looks for a matching USB device and connects on a background task. It then
 * copies the device's configuration into currentConfig, unless the user's own edits would be lost;
 * on pause it disconnects. Menu actions read, write, lock, load, save and adjust the
 * configuration, and dialog results come back through onActivityResult under request codes 1 to 5.
 * currentConfig is the one shared model: saveFragmentState pulls the fragment's edits into it
 * before each comparison, refreshViews pushes it back out, and savedConfig, loadedConfig and
 * connection.config are compared with it to decide when to warn about unsaved changes.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.elralor.octomodulator.R;

import java.io.InvalidClassException;
import java.util.Locale;

/**
 * Pantalla principal de la aplicacion que permite configurar un modulador octomodulator
 *
 */
public class MainActivity extends AppCompatActivity {

    //variables
    // Layout aspecto
    /**
     * Tamanio de la pantalla
     */
    Point screenSize;

    /**
     * Tipo de pantalla según su tamaño en pulgadas:
     * 0 para teléfonos (menos de 6.5 pulgadas)
     * 1 para tablets
     */
    int screenClass;

    // Modulator Configuration

    /**
     * Classe que almacena las configuraciones del modulador
     */
    private ModulatorConfig currentConfig;

    /**
     * Configuracion almacenada en memoria
     */
    private ModulatorConfig savedConfig;

    /**
     * Configuracion cargada en memoria
     */
    private ModulatorConfig loadedConfig;
    /**
     * Referencia del equipo conectado/detectado
     */
    int referenceCode = 585910;

    /**
     * Selección de Standard del usuario [Por defecto]
     */
    byte standardCode;

    /**
     * Selección de LTE del usuario [Por defecto]
     */
    byte lteCode;

    /**
     * Selección de frecuencia de canal del usuario [Por defecto]
     */
    byte channelFreqCode;

    //Task
    /**
     * Tarea para enviar la configuración al modulador
     */
    ConfigSendTask sendTask = null;

    /**
     * tarea que gestion de la conexion / desconexion del modulador por USB
     */
    UsbConnectTask connectTask = null;

    //Usb Monitor
    /**
     * Gestor USB para acceder a los dispositivos conectados
     */
    UsbManager usbManager;

    /**
     * Descriptor USB del modulador
     */
    UsbDevice usbDevice;

    /**
     * objeto que gestiona la comunicacion con el modulador
     */
    UsbDeviceMonitor connection;

    //GUI
    /**
     * GUI para seleccionar las referencias de los moduladores
     */
    TextView referencesView;

    /**
     * GUI Fragment with the references list
     */
    ReferencesDialog referencesFragment;

    /**
     * Objeto para acceder a las Preferencias de la aplicación [memoria]
     */
    SharedPreferences preferences;

    /**
     * Editor de preferencias de la aplicación
     */
    SharedPreferences.Editor preferencesEditor;

    /**
     * Action Bar en la parte superior
     */
    ActionBar actionBar;

    /**
     * GUI inferior para seleccionar las diferentes secciones
     */
    SectionsPagerAdapter pagerAdapter;

    /**
     * GUI {@link ViewPager} para seleccionar el menu inferior
     */
    ViewPager pager;

    //Gestion retorno de diferentes acciones
    private Handler handler = new Handler() {
        // A Handler built with the no-argument constructor binds to the looper of the thread that
        // creates the activity, the main thread, so handleMessage runs there; onCreate hands this
        // handler to UsbDeviceMonitor.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
            }
        }
    };


    //funciones
    //Funciones de comunicaciones USB
    /**
     * Tarea (Asincrono) para enviar la configuración al modulador
     */
    private class ConfigSendTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * writeConfig starts this task only after its connection, reference, lock and validity
         * checks have passed for the attached device.
         */
        protected void onPreExecute() {
        } // Tareas previas a la ejecución

        /**
         * Tarea de ejecución no bloqueante (para el GUI)
         * Enviamos la configuración y leemos la configuración real del modulador
         */
        protected Boolean doInBackground(Void... params) {
            try {
                // The write comes first and the read-back second, so connection.config ends up
                // holding what the device reports after the write; both calls run on the AsyncTask
                // worker thread, not the UI thread.
                connection.writeConfig(currentConfig);
                connection.readConfig();
            } catch (ModulatorException e) {
                // A ModulatorException from either call gives the same false result, so
                // onPostExecute cannot tell whether the write or the read-back failed.
                return false;
            }
            return true;
        }

        /**
         * Una vez finalizada la tarea
         */
        protected void onPostExecute(final Boolean result) {
            String msg;
            // Actualizamos el GUI
            if(result)
            {
                // refreshViews redraws the label and the current fragment from referenceCode; the
                // read-back connection.config is not copied into currentConfig here.
                refreshViews();
                msg = getString(R.string.mensaje_conf_send);
            }
            else
            {
                msg = getString(R.string.mensaje_conf_send_error);
            }
            // onPostExecute runs on the UI thread, so the Toast is shown directly, with no
            // runOnUiThread.
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tarea (Asincrono) para conectar el USB al modulador
     */
    private class UsbConnectTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Tareas previas a la ejecución
         */
        protected void onPreExecute() {
        }

        /**
         * Tarea de ejecución no bloqueante (para el GUI)
         * Conectamos el USB del modulador
         */
        protected Boolean doInBackground(Void... params) {
            // Conectamos
            try {
                // connect is given the device chosen in onResume; once it returns, the monitor
                // runs as a Runnable on a new thread.
                connection.connect(getApplicationContext(), usbDevice);
                // The monitor polls on its own thread until disconnect() or release() stops it.
                new Thread(connection).start();
            } catch (InvalidReferenceException e) {
                // doInBackground runs on a worker thread, so the dialog must be posted to the UI
                // thread, and it needs the activity (MainActivity.this) rather than the
                // application context to get a window.
                runOnUiThread(new Runnable() { // En el GUI
                    public void run() {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                        dialogBuilder.setTitle(getString(R.string.mensaje_invalid_ref_title));
                        // The message embeds connection.reference, the reference the device
                        // reported, between the two localized strings.
                        dialogBuilder.setMessage(getString(R.string.mensaje_invalid_ref) + " " + connection.reference + ".\r\n" + getString(R.string.mensaje_invalid_ref_update));
                        dialogBuilder.setPositiveButton(R.string.button_ok, null);
                        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        dialogBuilder.create();
                        dialogBuilder.show();
                    }
                });
                // Returning false sends onPostExecute down its failure branch, which also shows
                // the connection error toast.
                return false;
            } catch (Exception e) {
                // Any other exception from connect or from starting the monitor thread lands here.
                runOnUiThread(new Runnable() { // En el GUI
                    public void run() {
                        Toast guiToast = Toast.makeText(getApplicationContext(), getString(R.string.mensaje_device_connected_error), Toast.LENGTH_SHORT);
                        guiToast.show();
                    }
                });
                return false;
            }
            // True is returned only after connect has returned and the monitor thread has been
            // started.
            return true;
        }

        /**
         * Una vez finalizada la tarea
         */
        protected void onPostExecute(final Boolean result) {
            String msg;
            // On success the device configuration replaces currentConfig at once only when
            // confirmOverride finds no conflicting edits; when it shows its question,
            // applyDeviceConfig runs later from that dialog's continue button.
            if (result) {
                if (!confirmOverride())
                    applyDeviceConfig();
                msg = ReferenceConfig.getReferenceName(connection.reference) + " " + ReferenceConfig.getEmptyName(connection.reference) + "  " + getString(R.string.mensaje_connected);
            } else
                msg = getString(R.string.mensaje_device_connected_error);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

            // This check runs after both outcomes, but it needs an open connection and a locked
            // device, so the lock warning follows the connected message.
            if (connection.isConnected() && connection.isPasswordLocked()) {
                Toast.makeText(getApplicationContext(), getString(R.string.mensaje_password_locked), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Funciones aplicacion
    /**
     * Guarda la configuración actual del dispositivo y actualiza la interfaz de usuario
     */
    private void applyDeviceConfig(){
        // copyFrom can throw InvalidClassException; the empty catch then skips every later step,
        // so referenceCode, the label, the preferences and the plan codes keep their old values.
        try{
            currentConfig.copyFrom(connection.config);
            // The selected reference now follows the attached device, so the reference check in
            // writeConfig passes for this device.
            referenceCode = connection.reference;
            referencesView.setText(formatReferenceLabel(referenceCode));
            // The label is disabled while a device's configuration is applied, so tapping it
            // cannot change the reference; onResume and the detach receiver enable it again.
            referencesView.setEnabled(false);

            // The same keys that onCreate reads, so the next launch starts with the device's plan;
            // commit writes to storage before it returns.
            preferencesEditor.putInt("last_octomod_standard", currentConfig.standard);
            preferencesEditor.putInt("last_octomod_ch_freq", currentConfig.channelFreq);
            preferencesEditor.putInt("last_octomod_lte", currentConfig.lte);
            preferencesEditor.commit();
            // From here on, matchesChannelPlan(standardCode) in the edit checks compares against
            // the device's standard, not the one stored before.
            standardCode = currentConfig.standard;
            lteCode = currentConfig.lte;
            channelFreqCode = currentConfig.channelFreq;

            // referencesFragment is set only once the references dialog has been opened, so it is
            // null before that and there is nothing to refresh.
            if(referencesFragment != null)
                referencesFragment.refresh();
            referencesView.setText(formatReferenceLabel(referenceCode));
            referencesView.setEnabled(false);
            refreshViews();
        }
        catch(InvalidClassException e){}
    }

    /**
     * Lanza el diálogo con la información de la aplicación y del modulador
     */
    private void showAboutDialog()
    {
        // The app version stays "--" if the package lookup below fails.
        String appVersion = "--";
        String modSw;
        String modHw;

        // The version shows as "1.4", and the patch is added only when above zero, as in "1.4.2".
        if (connection.isConnected()) {
            modSw = connection.versionMajor + "." + connection.versionMinor;
            if (connection.versionPatch > 0)
                modSw += "." + connection.versionPatch;
            // While connected, the hardware field shows the reference reported by the device;
            // otherwise it shows the selected referenceCode and the software field shows "--".
            modHw = "" + connection.reference;
        }
        else {
            modHw = "" + referenceCode;
            modSw = "--";
        }
        PackageManager packageManager = getApplicationContext().getPackageManager();

        try {
            // versionName of this app's own package; a NameNotFoundException leaves appVersion as
            // "--".
            appVersion = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Every value reaches the dialog as a string, already formatted here.
        AboutDialogFragment about = AboutDialogFragment.newInstance(getString(R.string.text_about), appVersion, modSw, modHw);
        about.show(getSupportFragmentManager(), "DialogAbout");
    }

    /**
     * Lanza el diálogo de la configuración avanzada
     */
    private void showAdvancedSettings()
    {
        // The dialog gets the plan values of currentConfig, not the stored standardCode, lteCode
        // and channelFreqCode; request code 5 in onActivityResult reads "standard", "selection"
        // and "lte" extras that correspond to them.
        AdvancedSettingsDialogFragment asd = AdvancedSettingsDialogFragment.newInstance(referenceCode, currentConfig.standard, currentConfig.channelFreq, currentConfig.lte);
        asd.show(getSupportFragmentManager(), "DialogAdvancedSettings");
    }

    /**
     * Comprobamos si los notificadores del sistema están activados
     */
    public static void checkNotificationsEnabled(final Context context) {
        // Static and taking any Context, so it can be called with any context; the AlertDialog
        // needs an activity context to be shown, and any exception, including one thrown while
        // showing, is swallowed.
        try {
            // Nothing is shown while notifications are enabled for this app.
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle(context.getString(R.string.App_notif_disabled_title));
                dialogBuilder.setMessage(context.getString(R.string.App_notif_disabled_message));
                dialogBuilder.setPositiveButton(R.string.App_notif_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Opens the system app-details screen for the package named in the
                            // URI, where notifications can be turned back on; a failing
                            // startActivity is ignored.
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:com.elralor.octomodulator"));
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });

                // A null listener makes the cancel button only dismiss the dialog.
                dialogBuilder.setNegativeButton(R.string.App_notif_button_cancel, null);
                dialogBuilder.create();
                dialogBuilder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pregunta por sobreescribir la lista de canales
     * @return true si la lista de canales se ha modificado
     */
    private boolean confirmOverride()
    {
        // The fragment's edits are pulled into currentConfig first; without this the comparison
        // below would use the values from before the user's last edits.
        saveFragmentState();
        // Edits count as at risk only when currentConfig no longer matches the plan for
        // standardCode and also differs from the device's configuration; an untouched plan, or
        // edits equal to the device's values, return false and the caller applies the device
        // configuration itself.
        if(!currentConfig.matchesChannelPlan(standardCode) && !currentConfig.equals(connection.config)){             //si la lista de canales ha sido editada
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
            dialogBuilder.setTitle(getString(R.string.mensaje_override_title));
            dialogBuilder.setMessage(getString(R.string.mensaje_override_question));
            dialogBuilder.setPositiveButton(R.string.button_continuar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    applyDeviceConfig();
                }
            });
            dialogBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();

            // True means the question is showing, not that anything changed; the caller must not
            // apply the device configuration itself, because the continue button does it, and
            // cancel keeps currentConfig and referenceCode as they are.
            return true;
        }
        return false;
    }

    /**
     * Formatea el nombre del modulador al menu superior desplegable
     * @param ref referencia número
     * @return String con el nombre del modulador
     */
    private String formatReferenceLabel(int ref) {
        // Both screen classes build the same text: reference name, two spaces, empty name, " -
        // REF." and the number, so reference 585910 ends in " - REF.585910".
        if(screenClass == 0)
            return ReferenceConfig.getReferenceName(ref) + "  " + ReferenceConfig.getEmptyName(ref) + " - REF." + ref;
        else
            return ReferenceConfig.getReferenceName(ref) + "  " + ReferenceConfig.getEmptyName(ref) + " - REF." + ref;
    }

    /**
     * Lanza la ventana de interación para exportar e importar
     */
    private void openImportExport()
    {
        // DialogImportExport is started only on KITKAT (API 19) and later; older systems get an
        // explanatory dialog instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent dialog = new Intent(getApplicationContext(), DialogImportExport.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and closes activities
            // above it; FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
            dialog.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(dialog);
        }
        else
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
            dialogBuilder.setTitle(R.string.dlg_import_export_android_version_title);
            dialogBuilder.setMessage(R.string.dlg_import_export_android_version_message);
            dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        }
    }

    /**
     * Lanza el bloqueo del modulador
     */
    private void lockDevice(){
        // The password dialog is offered only while connected; request code 3 in onActivityResult
        // reads a "password" extra and calls lockUnit with it.
        if(connection.isConnected()) {
            PasswordDialog pd = PasswordDialog.newInstance();
            pd.show(getSupportFragmentManager(), "DialogLock");
        }
        else {
            Toast guiToast = Toast.makeText(getApplicationContext(), getString(R.string.mensaje_not_connected), Toast.LENGTH_SHORT);
            guiToast.show();
        }
    }

    /**
     * Lanza el dialogo para abrir una configuración
     */
    private void openConfig()
    {
        // Request code 1 in onActivityResult reads a "filename" extra, snapshots loadedConfig and
        // sends the configuration if the device is unlocked.
        LoadConfigDialog dialog = LoadConfigDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "DialogOpen");
    }

    /**
     * Lee la configuración a través de USB
     */
    private void readConfig() {
        // Synchronized on the activity, the same monitor as writeConfig, so these two blocks do
        // not overlap; the USB read itself runs here on the calling thread.
        synchronized (this) {
            String msg;
            if(connection.isConnected()) {
                try {
                    // readConfig refreshes connection.config only; currentConfig changes through
                    // applyDeviceConfig, either now or after the override question.
                    connection.readConfig();
                    // The success message is chosen before the override question, so it reports
                    // the read even if the user then cancels the override.
                    msg = getString(R.string.mensaje_conf_read);

                    if (!confirmOverride())
                        applyDeviceConfig();
                } catch (ModulatorException e) {
                    msg = getString(R.string.mensaje_conf_read_error);
                }
                // Runs after both success and failure, redrawing the views from currentConfig.
                refreshViews();

            }
            else {
                msg = getString(R.string.mensaje_not_connected);
            }

            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Lanza el dialogo de actualizar referencias
     */
    private void showReferencesDialog(){
        // The fragment's edits are pulled in first, so the comparison sees what is on screen.
        saveFragmentState();
        // Edited means different from a fresh ModulatorConfig for the current reference, from the
        // last saved snapshot and from the last loaded one; matching any one of the three opens
        // the references dialog without asking.
        if(!currentConfig.equals(new ModulatorConfig(referenceCode)) && !currentConfig.equals(savedConfig) && !currentConfig.equals(loadedConfig)){             //Si hemos editado la configuración
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
            dialogBuilder.setTitle(getString(R.string.mensaje_changeRef_title));
            dialogBuilder.setMessage(getString(R.string.mensaje_changeRef_question));
            // Save opens only the save dialog; the references dialog is not opened afterwards, so
            // the user taps the label again to change reference.
            dialogBuilder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saveFragmentState();
                    SaveConfigDialog save = SaveConfigDialog.newInstance();
                    save.show(getSupportFragmentManager(), "DialogSave");
                }
            });
            dialogBuilder.setNegativeButton(R.string.button_no_save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The edits stay in currentConfig; request code 4 rebuilds the plan only if a
                    // different reference is then chosen.
                    referencesFragment = ReferencesDialog.newInstance();
                    referencesFragment.show(getSupportFragmentManager(), "DialogReferences");
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        }
        else
        {
            referencesFragment = ReferencesDialog.newInstance();
            referencesFragment.show(getSupportFragmentManager(), "DialogReferences");
        }
    }

    /**
     * Lanza el dialogo para guardar la configuración
     */
    private void saveConfigDialog(){
        // The fragment's edits are pulled in so the saved file matches the screen; request code 2
        // then copies currentConfig into savedConfig.
        saveFragmentState();
        SaveConfigDialog save = SaveConfigDialog.newInstance();
        save.show(getSupportFragmentManager(), "DialogSave");
    }

    /**
     * Envia la configuración al modulador siempre que este no esté bloqueado
     */
    private void sendConfigIfUnlocked(){
        // Unlike writeConfig there is no reference, interference or validity check and no
        // background task: updateConfig runs on the calling thread, and when not connected nothing
        // happens and no message is shown.
        try{
            if(connection.isConnected()) {
                if (!connection.isPasswordLocked()) {
                    connection.updateConfig(currentConfig);
                }
                else
                {
                    Toast guiToast = Toast.makeText(getApplicationContext(), getString(R.string.mensaje_password_locked), Toast.LENGTH_SHORT);
                    guiToast.show();
                }
            }
        }
        catch(ModulatorException e)
        {
            Toast guiToast = Toast.makeText(getApplicationContext(), getString(R.string.mensaje_conf_send_error), Toast.LENGTH_SHORT);
            guiToast.show();
        }
    }

    /**
     * Envia la configuración al dispositivo si es válida y el modulador no está bloqueado
     */
    private void writeConfig(){
        // The checks run in this order: connected, attached reference equal to the selected one,
        // device unlocked, then no interference and valid for the reference; the first one that
        // fails shows its message, and only passing all four starts ConfigSendTask.
        synchronized (this) {
            String msg;
            // The fragment's edits must be in currentConfig before they are validated and sent.
            saveFragmentState();
            try{
                if(connection.isConnected()) {
                    // On a reference mismatch nothing is sent; the message names the attached
                    // device so the user can pick its reference.
                    if(referenceCode != connection.reference)
                    {
                        Toast guiToast = Toast.makeText(getApplicationContext(), getString(R.string.mensaje_conf_send_error) + ". " + ReferenceConfig.getReferenceName(connection.reference) + " " + ReferenceConfig.getEmptyName(connection.reference) + "  " + getString(R.string.mensaje_connected), Toast.LENGTH_SHORT);
                        guiToast.show();
                        return;
                    }
                    if(!connection.isPasswordLocked()) {
                        if(!currentConfig.hasInterference() && currentConfig.isValid(referenceCode)) {
                            // A new task is created on each write because an AsyncTask instance
                            // can be executed only once; execute returns at once and the result
                            // arrives in onPostExecute after this block has finished.
                            sendTask = new ConfigSendTask();
                            sendTask.execute();
                        }
                        else
                        {
                            msg = getString(R.string.modulator_message_wrong_configuration);
                            Toast guiToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                            guiToast.show();
                        }
                    }
                    else
                    {
                        msg = getString(R.string.mensaje_password_locked);
                        Toast guiToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                        guiToast.show();
                    }
                }
                else {
                    msg = getString(R.string.mensaje_not_connected);
                    Toast guiToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                    guiToast.show();
                }

            }
            catch(Exception e)
            {
                // Any exception from the checks or from starting the task is shown as the generic
                // send error.
                Toast guiToast = Toast.makeText(getApplicationContext(), getString(R.string.mensaje_conf_send_error), Toast.LENGTH_SHORT);
                guiToast.show();
            }
        }
    }

    //Funciones complementarias
    /**
     * recuperamos la configuración actual
     * @return ModulatorConfig classe con la configuración actual
     */
    public ModulatorConfig getCurrentConfig(){
        // The live object is returned, not a copy, so a caller that modifies it changes the
        // configuration this activity compares, saves and sends.
        return currentConfig;
    }

    /**
     * Guarda el contenido de los fragmentos para almacenarlos en la configuración
     */
    public void saveFragmentState()
    {
        // The cast needs the pager's fragment to implement ModulatorListener, or a
        // ClassCastException is thrown; the fragment is null until the pager has set a primary
        // item.
        ModulatorListener frag = (ModulatorListener) pagerAdapter.getCurrentFragment();
        if(frag != null)
            frag.onRefresh();
    }

    /**
     * Actualiza el GUI desde la configuración actual
     */
    public void refreshViews()
    {
        // The label is redrawn first; the fragment is then told the reference so it can rebuild
        // its view, and if there is no fragment only the label changes.
        referencesView.setText(formatReferenceLabel(referenceCode));
        ModulatorListener frag = (ModulatorListener) pagerAdapter.getCurrentFragment();
        if(frag != null)
            frag.onVariantChanged(referenceCode);
    }

    /**
     * Interpreta las respuesta a diferentes dialogos de usuario
     * Recibimos la respuesta de cargar configuración, guardar configuración, contraseña, referencia y configuración avanzada
     * @param requestCode Tipo de respuesta
     * @param resultCode Resultado positivo o negativo del dialogo
     * @param intent Información asociada
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Each request code has its own if block, and a resultCode other than RESULT_OK is ignored
        // for all five.
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 handles a loaded configuration file.
        if(requestCode == 1 && resultCode == RESULT_OK)
        {
            try{
                // loadedConfig takes a copy of currentConfig, so showReferencesDialog and
                // onBackPressed treat this state as unedited.
                loadedConfig.copyFrom(currentConfig);
                refreshViews();
                String filename = intent.getStringExtra("filename");
                Toast guiToast = Toast.makeText(getApplicationContext(), getString(R.string.mensaje_load_config) + " " + filename, Toast.LENGTH_SHORT);
                guiToast.show();
                // After a load, the configuration goes straight to the device when it is connected
                // and unlocked.
                sendConfigIfUnlocked();
            }
            catch(InvalidClassException e){
                return;
            }
        }

        // Request code 2 snapshots the saved state; there is no device traffic here.
        if(requestCode == 2 && resultCode == RESULT_OK)
        {
            try{
                savedConfig.copyFrom(currentConfig);
                String filename = intent.getStringExtra("filename");
                Toast guiToast = Toast.makeText(getApplicationContext(), getString(R.string.mensaje_save_config) + " " + filename, Toast.LENGTH_SHORT);
                guiToast.show();
            }
            catch(InvalidClassException e){return;}


        }

        // Request code 3 carries the password entered in the lock dialog.
        if(requestCode == 3 && resultCode == RESULT_OK)
        {
            String password = intent.getStringExtra("password");
            try{
                String msg = "";
                if(connection.isConnected())
                {
                    // A lockUnit return of 1 counts as success; any other value shows the password
                    // error.
                    if(connection.lockUnit(password) == 1)
                        msg = getString(R.string.mensaje_password_ok);
                    else
                        msg = getString(R.string.mensaje_password_error);
                    refreshViews();
                }
                else
                {
                    msg = getString(R.string.mensaje_not_connected);
                }
                Toast guiToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                guiToast.show();
            }
            catch(ModulatorException e)
            {
                // A ModulatorException from lockUnit is reported as a connection error.
                Toast guiToast = Toast.makeText(getApplicationContext(), getString(R.string.mensaje_device_connected_error), Toast.LENGTH_SHORT);
                guiToast.show();
            }

        }
        // Request code 4 carries the reference chosen in the references dialog.
        if(requestCode == 4 && resultCode == RESULT_OK)
        {
            // A missing "referencia" extra falls back to 585910, the same default onCreate uses.
            int ref = intent.getIntExtra("referencia", 585910);
            // Choosing the reference already selected only refreshes the views and keeps
            // currentConfig as it is.
            if(referenceCode != ref)
            {
                referenceCode = ref;

                // Persisted so that onCreate restores this reference on the next launch.
                preferencesEditor.putInt("last_octomod_ref", ref);
                preferencesEditor.commit();
                // The plan is rebuilt from the stored codes; if it is not valid for the new
                // reference, it is reset to that reference's defaults.
                currentConfig.setPlan(standardCode, lteCode, channelFreqCode);
                if(!currentConfig.isValid(referenceCode))
                    currentConfig.resetToDefault(referenceCode);

                // Because getItemPosition returns POSITION_NONE, this recreates the page fragment
                // through getItem with the new referenceCode.
                pagerAdapter.notifyDataSetChanged();
            }
            refreshViews();
        }
        // Request code 5 carries the advanced settings.
        if(requestCode == 5 && resultCode == RESULT_OK)
        {
            // Each extra defaults to the current value, so a missing extra counts as unchanged;
            // the "selection" extra holds the channel frequency code.
            byte standard = intent.getByteExtra("standard", currentConfig.standard);
            byte channelFreq = intent.getByteExtra("selection", currentConfig.channelFreq);
            byte lte = intent.getByteExtra("lte", currentConfig.lte);
            boolean standardChanged = false;
            boolean frequencyChanged = false;
            boolean lteChanged = false;

            // A new standard replaces the whole channel plan through setChannelPlan.
            if(standard != currentConfig.standard)
            {
                currentConfig.standard = standard;
                currentConfig.setChannelPlan(standard);
                standardChanged = true;
            }
            if(channelFreq != currentConfig.channelFreq)
            {
                currentConfig.channelFreq = channelFreq;
                // Only channel frequency code 0 removes unavailable channels; other codes keep the
                // channel list as it is.
                if(currentConfig.channelFreq == 0){
                    currentConfig.removeUnavailableChannels();
                }
                frequencyChanged = true;
            }
            if(lte != currentConfig.lte)
            {
                currentConfig.lte = lte;
                // A new LTE value is applied to the channels through clipToBand.
                currentConfig.clipToBand(lte);
                lteChanged = true;
            }
            // Persisting and mirroring happen only when something changed, and then all three keys
            // are rewritten; a change of lte alone still stores standard and channel frequency
            // too.
            if(standardChanged || frequencyChanged || lteChanged)
            {
                refreshViews();
                preferencesEditor.putInt("last_octomod_standard", currentConfig.standard);
                preferencesEditor.putInt("last_octomod_ch_freq", currentConfig.channelFreq);
                preferencesEditor.putInt("last_octomod_lte", currentConfig.lte);
                preferencesEditor.commit();
                standardCode = currentConfig.standard;
                lteCode = currentConfig.lte;
                channelFreqCode = currentConfig.channelFreq;
            }
            // Sent after every OK result from advanced settings, even when nothing changed.
            sendConfigIfUnlocked();
        }
    }

    /**
     * Antes de salir preguntamos si se quiere descartar o guardar la configuración editada
     */
    @Override
    public void onBackPressed() {
        // The fragment's edits are pulled in before deciding whether anything would be lost.
        saveFragmentState();
        if (connection.isConnected()) {
            // While connected, edits count as unsaved only if they differ from both the standard's
            // plan and the device's configuration; saved and loaded snapshots are not considered
            // here.
            if (!currentConfig.matchesChannelPlan(standardCode) && !currentConfig.equals(connection.config)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                dialogBuilder.setTitle(getString(R.string.mensaje_closing_title));
                dialogBuilder.setMessage(getString(R.string.mensaje_closing_question));
                dialogBuilder.setPositiveButton(R.string.button_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (connection != null) {
                            connection.disconnect();
                            refreshViews();
                        }
                        // The exit path disconnects before finish, like the no-question branch
                        // below.
                        finish();
                    }
                });
                dialogBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialogBuilder.create();
                dialogBuilder.show();
            } else {
                if (connection != null) {
                    connection.disconnect();
                    refreshViews();
                }
                finish();
            }
        }
        else
        {
            // Offline, the saved and loaded snapshots also count: matching any of the four lets
            // the activity close without asking.
            if(!currentConfig.matchesChannelPlan(standardCode) && !currentConfig.equals(savedConfig) && !currentConfig.equals(loadedConfig) && !currentConfig.equals(connection.config)){
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                dialogBuilder.setTitle(getString(R.string.mensaje_closing_save_title));
                dialogBuilder.setMessage(getString(R.string.mensaje_closing_save_question));
                // The save path opens the save dialog and leaves the activity open.
                dialogBuilder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveFragmentState();
                        SaveConfigDialog save = SaveConfigDialog.newInstance();
                        save.show(getSupportFragmentManager(), "DialogSave");
                    }
                });
                dialogBuilder.setNegativeButton(R.string.button_exit, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialogBuilder.create();
                dialogBuilder.show();
            }
            else{
                finish();
            }
        }
    }


    //Ciclo de vida de la actividad
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must come before any content is set, so these calls precede
        // setContentView; FLAG_FULLSCREEN hides the status bar and FLAG_KEEP_SCREEN_ON stops the
        // screen timing out while this window is visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_octomodulator);

        // The default handler applies to every thread in the process that has none of its own,
        // including the USB monitor thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // These preferences belong to this activity only.
        preferences = getPreferences(MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // The last chosen reference, or 585910 when none has been stored.
        referenceCode = preferences.getInt("last_octomod_ref", 585910);
        // The default standard depends on the reference, 8 for 585980 and 0 otherwise, and applies
        // only when no standard is stored; a first launch therefore gives reference 585910,
        // standard 0, lte 2 and channel frequency 0.
        if (referenceCode == 585980)
            standardCode = (byte) preferences.getInt("last_octomod_standard", 8);
        else standardCode = (byte) preferences.getInt("last_octomod_standard", 0);
        lteCode = (byte) preferences.getInt("last_octomod_lte", 2);
        channelFreqCode = (byte) preferences.getInt("last_octomod_ch_freq", 0);

        // All three start from the same codes, and if the plan is not valid for the reference all
        // three are reset together, so they start out with the same settings.
        currentConfig = new ModulatorConfig(standardCode, lteCode, channelFreqCode);
        savedConfig = new ModulatorConfig(standardCode, lteCode, channelFreqCode);
        loadedConfig = new ModulatorConfig(standardCode, lteCode, channelFreqCode);
        if (!currentConfig.isValid(referenceCode)) {
            currentConfig.resetToDefault(referenceCode);
            savedConfig.resetToDefault(referenceCode);
            loadedConfig.resetToDefault(referenceCode);
        }

        // The monitor exists from creation on, even with no device attached, so isConnected is
        // called elsewhere without null checks.
        connection = new UsbDeviceMonitor(handler);

        //Layout GUI
        actionBar = getSupportActionBar();
        // The custom view fills the action bar, and zero content insets let it reach both edges;
        // the cast assumes the action bar's view parent is a Toolbar.
        View view = getLayoutInflater().inflate(R.layout.action_bar_menu, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setCustomView(view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.actionbar_background);
        actionBar.setBackgroundDrawable(drawable);

        screenSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
        //Depending on display dimensions, choose the screen class
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by dots per inch give inches per side, and the diagonal follows by
        // Pythagoras: 1080x1920 at 440 dpi gives 2.45 and 4.36 inches, sqrt(6.02+19.04) = 5.0, so
        // phone class 0.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        // A diagonal of 6.5 inches or more selects class 1.
        if (screenInches < 6.5) { // Phone class
            screenClass = 0;
        }
        else { // Tablet class
            screenClass = 1;
        }

        // The adapter receives the screen class, but both classes currently give the same single
        // page.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), screenClass);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int id) {
                ModulatorListener frag = (ModulatorListener) pagerAdapter.getCurrentFragment();
                if (frag != null)
                    frag.onVariantChanged(referenceCode);
            }

            @Override public void onPageScrolled(int position, float offset, int offsetPixels) {}
            @Override public void onPageScrollStateChanged(int state) {}
        });

        // Tapping the reference label runs the same edit check and references dialog as startup.
        referencesView = (TextView) findViewById(R.id.menu_references);
        referencesView.setText(formatReferenceLabel(referenceCode));
        referencesView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showReferencesDialog();
            }
        });

        // The reference question, or the unsaved-edits question, is shown each time the activity
        // is created.
        showReferencesDialog();

        checkNotificationsEnabled(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the action items and overflow entries handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Most actions have two ids, one per menu entry, that lead to the same method;
        // import/export, about and advanced settings have one each.
        int id = item.getItemId();
        switch(id){
            case R.id.action_open:
            case R.id.action_menu_open:
                this.openConfig();
                return true;
            case R.id.action_save:
            case R.id.action_menu_save:
                this.saveConfigDialog();
                return true;
            case R.id.action_read_config:
            case R.id.action_menu_read:
                this.readConfig();
                return true;
            case R.id.action_write_config:
            case R.id.action_menu_write:
                this.writeConfig();
                return true;
            case R.id.action_lock:
            case R.id.action_menu_lock:
                this.lockDevice();
                return true;
            case R.id.action_menu_import_export:
                this.openImportExport();
                return true;
            case R.id.action_menu_about:
                this.showAboutDialog();
                return true;
            case R.id.action_menu_advanced_settings:
                this.showAdvancedSettings();
                return true;
        }
        // Unmatched ids go to the superclass, which handles items such as the home button.
        return super.onOptionsItemSelected(item);
    }

    // Salimos de la aplicación
    @Override
    public void onPause() {
        // Disconnecting on each pause releases the device while the activity is hidden; onResume
        // connects again.
        if (connection != null) {
            connection.disconnect();
            refreshViews();
        }
        try
        {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, and any such exception is ignored here.
            unregisterReceiver(usbDetachReceiver);
        }
        catch(Exception e){}
        super.onPause();
    }

    // Recuperamos la configuración
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // "config_octo" and "variante" are written together in onSaveInstanceState, so checking
        // one key is enough.
        if (savedInstanceState != null && savedInstanceState.containsKey("config_octo")) {
            try {
                ModulatorConfig restoredConfig = savedInstanceState.getParcelable("config_octo");

                // The data is copied into the existing currentConfig, so the object that
                // getCurrentConfig hands out stays the same.
                currentConfig.setData(restoredConfig.getData());
                referenceCode = savedInstanceState.getInt("variante");
                refreshViews();
                if(referencesFragment != null)
                    referencesFragment.refresh();

            }

            catch(Exception e)
            {
                // A failed restore keeps the configuration built in onCreate.
                e.printStackTrace();
            }
        }
    }
    //Entramos en la aplicación
    @Override
    public void onResume() {
        super.onResume();
        PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(getPackageName() + ".USB_PERMISSION"), 0);
        // The label is enabled on each resume; applyDeviceConfig disables it again once a device's
        // configuration is applied.
        referencesView.setEnabled(true);

        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // usbDevice is assigned before the test, so after the loop it holds the matching device,
        // or the last device listed when none matched, or its previous value when the list is
        // empty.
        for (UsbDevice device: usbManager.getDeviceList().values())
        {
            usbDevice = device;
            // Conectamos con el primer modulador para el que tenemos permiso
            if (device.getVendorId() == 11645 && device.getProductId() == 6 && usbManager.hasPermission(device))
            {
                // A connection starts only for vendor id 11645 and product id 6 with permission
                // already granted; no permission is requested here.
                connectTask = new UsbConnectTask();
                connectTask.execute();
                break;
            }
        }
        // Registered on each resume and unregistered in onPause, so detach events are received
        // only while the activity is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbDetachReceiver, filter);
    }

    // Guardamos instancias previas a una posible salida de la actividad
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            try {
                // ModulatorConfig is stored as a Parcelable under the key onRestoreInstanceState
                // looks for, together with the selected reference.
                outState.putParcelable("config_octo", currentConfig);
                outState.putInt("variante", referenceCode);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    //Gestionamos la desconexión del USB
    BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The connected state is captured before release, so the warning below reflects the
            // state at the moment of detach.
            Boolean connected = false;
            // Only the modulator's own detach counts; another USB device may come and go.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // equals compares the detached device with usbDevice, the one picked in onResume.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) && device.equals(usbDevice)) {
                if (connection != null) {
                    connected = connection.isConnected();
                    if (connected) {
                        Toast guiToast = Toast.makeText(getApplicationContext(), getString(R.string.mensaje_device_not_connected), Toast.LENGTH_SHORT);
                        guiToast.show();
                    }
                    connection.release();
                }
                // With no device attached, the reference can be changed from the label again.
                referencesView.setEnabled(true);
                saveFragmentState();

                // The warning appears only if the device was connected and currentConfig matches
                // neither the standard's plan nor the device's configuration, meaning edits had
                // not been written.
                if (connected && !(currentConfig.matchesChannelPlan(standardCode) || currentConfig.equals(connection.config))) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    dialogBuilder.setTitle(getString(R.string.mensaje_disconnect_warning_title));
                    dialogBuilder.setMessage(getString(R.string.mensaje_disconnect_warning));
                    dialogBuilder.setPositiveButton(R.string.button_ok, null);
                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    dialogBuilder.create();
                    dialogBuilder.show();
                }

                // Aplicamos a la configuración del dispositivo el plan seleccionado por el usuario
                connection.config.setPlan(standardCode, lteCode, channelFreqCode);
                // The views are redrawn from currentConfig after the device-side plan has been
                // reset.
                refreshViews();
            }
        } // dettachReceiver::onReceive
    }; // usbDetachReceiver

    /**
     * Classe interna para la gestión de las secciones del modulador
     *
     */
    private class SectionsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        private int screenClass;
        /**
         * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible fragment reach the resumed
         * state.
         */
        public SectionsPagerAdapter(FragmentManager fm, int screenClass) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.screenClass = screenClass;
        }

        @Override
        public Fragment getItem(int position) { //position
            // Both screen classes build one ModulatorConfigFragment for position 0 from the
            // referenceCode at call time; any other position returns null, and getCount keeps the
            // pager from asking for one.
            if(screenClass == 0) {
                switch (position) {
                    case 0:
                        return ModulatorConfigFragment.newInstance(referenceCode);
                    default:
                        break;
                }
            }
            else
            {
                switch(position){
                    case 0:
                        return ModulatorConfigFragment.newInstance(referenceCode);
                    default:
                        break;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // Both screen classes currently report one page.
            if(screenClass == 0)
                return 1;
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale.
            Locale l = Locale.getDefault();
            if(screenClass == 0) {
                switch (position) {
                    case 0:
                        return getString(R.string.title_section_conf).toUpperCase(l);
                }
            }
            else {
                switch (position) {
                    case 0:
                        return getString(R.string.title_section_conf).toUpperCase(l);
                }
            }
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the fragment the pager makes primary; saveFragmentState, refreshViews and
            // onPageSelected reach it through getCurrentFragment.
            if(currentFragment != object)
                currentFragment = (Fragment)object;
            super.setPrimaryItem(container, position, object);
        }

        public Fragment getCurrentFragment(){
            return currentFragment;
        }

        /**
         * Stays null until the pager first calls setPrimaryItem, which is why every reader checks
         * for null.
         */
        private Fragment currentFragment;

        @Override
        public int getItemPosition(Object object){
            /*
			 * Returning POSITION_NONE here will allow getItem() to refresh the fragment
			 * getItem should construct a new fragment/progressbar etc based on the position passed in
			 * */
            return POSITION_NONE;
        }
    }

}
