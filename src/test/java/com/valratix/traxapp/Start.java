/*
 * A runnable entry point that prints what a user would see. print keeps two counters across calls,
 * so each screen lists only the toasts and dialogs that appeared since the previous print. start
 * follows only the first activity's started-intent queue and builds each in-app screen it finds.
 * texts is also used by the tests to read a window's visible text.
 */
package com.valratix.traxapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Starts the app the way Android does from its manifest, with Robolectric as the host: the
 * launcher intent, or with -Dshare="text" a share of that text (text/plain). It prints each screen
 * (its toasts, the texts of its shown views and of the dialogs it opened), then starts the
 * activity that was started next and prints it too. Run: mvn -q test -Dtest=Start [-Dshare=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * These are positions in Robolectric's shown-toast and shown-dialog lists, which grow for the
     * whole test; they keep items from being printed twice.
     */
    private int toastsShown, dialogsShown;

    @Test
    public void start() throws Exception {
        String share = System.getProperty("share");
        // Without the share property this is a plain launcher start.
        Intent intent = share == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        print(activity);
        // Intents started by the followed screens are never followed, and intents outside the app
        // are printed but not built.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + next + " " + next.getExtras());
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                // asSubclass throws if the named class is not an Activity.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                print(Robolectric.buildActivity(screen, next).setup().get());
            }
        }
    }

    private void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            // Reads the text field of the toast's shadow by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
        }
        System.out.print(texts(activity.getWindow().getDecorView()));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            // The list still holds dismissed dialogs, so each one is printed once even if it is
            // already closed.
            System.out.print("dialog:\n" + texts(dialogs.get(dialogsShown).getWindow().getDecorView()));
        }
    }

    /** The texts of the visible text views (buttons included) under view, one a line. */
    static String texts(View view) {
        // Example: a visible layout holding a Button "OK" and a hidden TextView "x" gives "
        // OK\n". Empty texts are skipped, and a hidden subtree gives "".
        StringBuilder shown = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }
}
