/*
 * Runs the app's launch under Robolectric as a manual start, not a check. It attaches a
 * ModulatorUnit for reference 585910, starts the activity the manifest marks as launcher and waits
 * for its connection task. It then prints the title, the info line, each MOD row, the output
 * level, the latest toast and any showing dialog's texts, and renders the window into a PNG. It
 * asserts nothing, so only an exception makes it fail.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;


import com.elralor.octomodulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric: not a test. With the stand-in modulator (a unit of
 * reference 585910) plugged in, launches the activity that the manifest names as launcher, waits
 * for it to connect, prints what its screen shows and saves it as target/octomodulator-start.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new ModulatorUnit(585910).attach(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is resolved by name from the launch intent, so it must be an Activity
        // on the classpath; the cast to MainActivity below also requires it to be that class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The lifecycle is driven up to visible(), so the window is shown before it is drawn
        // below.
        Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = (MainActivity) activity;
        AsyncTask<?, ?, ?> connect = main.connectTask;
        // The connect task runs on a real background thread, so the loop sleeps and idles the main
        // looper until the task finishes; a null task skips the wait.
        while (connect != null && connect.getStatus() != AsyncTask.Status.FINISHED) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("== " + launcher.getSimpleName());
        System.out.println("action bar: " + text(activity.findViewById(R.id.menu_references)));
        System.out.println("info: " + text(activity.findViewById(R.id.fragment_config_info)));
        int[] rows = {R.id.modulator_0_layout, R.id.modulator_1_layout, R.id.modulator_2_layout, R.id.modulator_3_layout,
                R.id.modulator_4_layout, R.id.modulator_5_layout, R.id.modulator_6_layout, R.id.modulator_7_layout};
        for (int row : rows) {
            View r = activity.findViewById(row);
            System.out.println(text(r.findViewById(R.id.text_mod)) + " | " + text(r.findViewById(R.id.text_channel_line_1))
                    + " | " + text(r.findViewById(R.id.text_channel_line_3)) + " | audio " + text(r.findViewById(R.id.txt_audio_value))
                    + " | level " + text(r.findViewById(R.id.txt_level_value)));
        }
        Spinner level = activity.findViewById(R.id.spinner_nivel_salida);
        System.out.println("output level: " + level.getSelectedItem());

        System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed, since a dismissed one can remain the
        // latest.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the view must already have been
        // measured; NATIVE graphics mode lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there; the
        // stream is closed even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/octomodulator-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/octomodulator-start.png");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Walks the view tree depth first and prints each TextView that is itself visible and has
     * text, including buttons, since they are TextViews.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
            System.out.println("  " + text(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
