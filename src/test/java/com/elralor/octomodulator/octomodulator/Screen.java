package com.elralor.octomodulator.octomodulator;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elralor.octomodulator.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Text of line 1 of MOD row i (channel label or frequency). */
    static String row(MainActivity activity, int i) {
        return text(activity.findViewById(ROWS[i]), R.id.text_channel_line_1);
    }
}
