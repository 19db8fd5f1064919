package com.elralor.octomodulator.octomodulator;

import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elralor.octomodulator.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the app as the launcher does and reads its main screen. */
class Screen {
    static final int[] ROWS = {R.id.modulator_0_layout, R.id.modulator_1_layout, R.id.modulator_2_layout, R.id.modulator_3_layout,
            R.id.modulator_4_layout, R.id.modulator_5_layout, R.id.modulator_6_layout, R.id.modulator_7_layout};

    static ActivityController<MainActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a task of the app's (it runs on a real background thread), then idles the main looper. */
    static void await(AsyncTask<?, ?, ?> task) throws InterruptedException {
        idle();
        while (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            Thread.sleep(5);
            idle();
        }
    }

    /** Starts the app with this unit plugged in and waits for the connection attempt. */
    static MainActivity launchWith(ModulatorUnit unit) throws InterruptedException {
        unit.attach(RuntimeEnvironment.getApplication());
        MainActivity activity = launch().get();
        await(activity.connectTask);
        return activity;
    }

    static void menu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The dialog shown last, whose button is pressed. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** In the channel dialog of MOD row `slot`, picks row `position` of the channel list and presses OK. */
    static void pickChannel(MainActivity activity, int slot, int position) {
        activity.findViewById(ROWS[slot]).findViewById(R.id.btn_channel).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dlg_channels_list);
        list.performItemClick(list, position, 0);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Text of line 1 of MOD row i (channel label or frequency). */
    static String row(MainActivity activity, int i) {
        return text(activity.findViewById(ROWS[i]), R.id.text_channel_line_1);
    }
}
