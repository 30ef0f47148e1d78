/*
 * Robolectric tests of Beginner_Activity that reuse MainActivityTest's static helpers. Each test
 * builds the screen through open(), clicks its buttons, and then checks the latest dialog, toasts,
 * saved preferences and the events the FirebaseAnalytics stub writes to the log. The picture and
 * image helpers walk a dialog's view tree so that two shown bitmaps can be compared. Every test
 * starts with empty preferences, which is why the first open always counts as a first run.
 */
package com.valratix.traxapp;

import static com.valratix.traxapp.MainActivityTest.assertAdBannerAndWait;
import static com.valratix.traxapp.MainActivityTest.assertLogged;
import static com.valratix.traxapp.MainActivityTest.assertPermissionAsked;
import static com.valratix.traxapp.MainActivityTest.assertViewOpens;
import static com.valratix.traxapp.MainActivityTest.dialog;
import static com.valratix.traxapp.MainActivityTest.launch;
import static com.valratix.traxapp.MainActivityTest.message;
import static com.valratix.traxapp.MainActivityTest.press;
import static com.valratix.traxapp.MainActivityTest.start;
import static com.valratix.traxapp.MainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeginnerActivityTest {
    /**
     * The empty intent carries no action or extras. Each call builds a new activity through
     * create, start and resume, and every call shares the same preferences within a test.
     */
    static Beginner_Activity open() {
        return start(Beginner_Activity.class, new Intent());
    }

    /**
     * This is the preference file from which the tested keys isFirstRun and isModeBeginner are
     * read back.
     */
    static SharedPreferences preferences(Beginner_Activity beginner) {
        return beginner.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    }

    /** The first pixel of the picture in the dialog's shown ImageView. */
    static int picture(Dialog dialog) {
        // The dialog must show a visible ImageView holding a BitmapDrawable; otherwise the null
        // dereference or the cast throws and the test fails.
        ImageView image = image(dialog.getWindow().getDecorView());
        // The corner pixel serves as a fingerprint of the picture, so two pictures count as
        // different only if their top-left colours differ.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Depth-first search that returns the first visible ImageView in child order. A hidden view is
     * skipped together with its whole subtree, because its children cannot show either.
     */
    static ImageView image(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        // The instanceof test runs on every pass, so a view that is not a group skips the loop and
        // falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView image = image(((ViewGroup) view).getChildAt(i));
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    // Job 9
    @Test
    public void privacyNoticeShowsAtEveryStartUntilOk() {
        open();
        // Only the start is checked here; the full text is compared with the resource after the
        // second open.
        assertTrue(message(dialog()).startsWith("This app shows ads"));
        // The notice has not been acknowledged yet, so opening the screen again shows it again.
        Beginner_Activity beginner = open();
        Dialog privacy = dialog();
        assertEquals(privacy.getContext().getString(R.string.privacymessage), message(privacy));
        // The neutral button acknowledges the notice: isFirstRun is written as false and the
        // storage permission is requested.
        press(privacy, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(preferences(beginner).getBoolean("isFirstRun", true));
        assertPermissionAsked(beginner);
        open();
        // Once the notice is acknowledged, the latest dialog on the next open is the wait dialog,
        // not the notice.
        assertTrue(dialog() instanceof ProgressDialog);
    }

    // Jobs 10 and 2
    @Test
    public void expertIsSavedAndHoldsAtTheNextLaunch() {
        Beginner_Activity beginner = open();
        beginner.findViewById(R.id.bexpert).performClick();
        // The default given is true, so reading false proves the screen wrote the key.
        assertFalse(preferences(beginner).getBoolean("isModeBeginner", true));
        assertTrue(ShadowToast.showedToast("Expert"));
        assertTrue(beginner.isFinishing());
        assertLogged("mode_expert");
        // The toast list is cleared so the check below sees only the toast from the new launch.
        ShadowToast.reset();
        MainActivity main = launch();
        assertEquals("Expert", ShadowToast.getTextOfLatestToast());
        // In expert mode the launch starts no screen of this app, whereas on a first launch it
        // starts Beginner_Activity.
        assertNull(started(main));
    }

    // Job 11
    @Test
    public void beginnerButtonConfirmsTheMode() {
        open().findViewById(R.id.bbeginner).performClick();
        assertEquals("You are Beginner", ShadowToast.getTextOfLatestToast());
    }

    // Job 12
    @Test
    public void textInstructionsPutASentenceOnALine() {
        open().findViewById(R.id.btext).performClick();
        String[] lines = message(dialog()).split("\n");
        // Exactly four lines, one sentence each; the last one names the translator.
        assertEquals(4, lines.length);
        assertEquals("Open the route in Strava, Wikiloc or Google Maps", lines[0]);
        assertEquals("Translated by: nobody, written in English", lines[3]);
        assertLogged("instructions_text");
    }

    // Job 13
    @Test
    public void pictureInstructionsShowTwoPictures() {
        open().findViewById(R.id.bimages).performClick();
        Dialog first = dialog();
        int firstPicture = picture(first);
        // The positive button on the first picture dialog opens a second, different dialog.
        press(first, DialogInterface.BUTTON_POSITIVE);
        Dialog second = dialog();
        assertNotEquals(first, second);
        assertNotEquals(firstPicture, picture(second));
        press(second, DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.isShowing());
        // The positive button on the second dialog closes it without opening a third, so the
        // latest dialog is still the second one.
        assertEquals(second, dialog());
    }

    // Job 14
    @Test
    public void videoButtonsOpenTheirAddresses() {
        Beginner_Activity beginner = open();
        // Each click is followed at once by its check, because assertViewOpens takes the next
        // queued intent in order.
        beginner.findViewById(R.id.ibstrava).performClick();
        assertViewOpens(beginner, "https://www.youtube.com/watch?v=KcXBbV6L9iA");
        beginner.findViewById(R.id.ibwikiloc).performClick();
        assertViewOpens(beginner, "https://www.youtube.com/watch?v=RXaA3EwV3EM");
        beginner.findViewById(R.id.ibpromo).performClick();
        assertViewOpens(beginner, "https://www.youtube.com/playlist?list=PLzd7QZILvgy5OSJHSBikB5sHFMQOZ1im1");
        assertLogged("instructions_youtube");
        beginner.findViewById(R.id.ibmaps).performClick();
        // The maps button opens no address; it shows a dialog instead.
        assertEquals("These instructions are under maintenance", message(dialog()));
    }

    // Job 15
    @Test
    public void adBannerAndWaitDialog() throws Exception {
        // This test sleeps about 2.5 s in real time inside the helper.
        assertAdBannerAndWait(open());
    }

    /** Rotating or leaving a screen during the wait closes its dialog with it, on both screens. */
    @Test
    public void waitDialogClosesWithItsScreen() {
        // setup() returns the controller, which is kept so the screen can be driven on through
        // pause, stop and destroy.
        assertWaitClosesWith(Robolectric.buildActivity(Beginner_Activity.class).setup());
        // The dialog list is cleared so the helper's get(0) finds the main screen's wait dialog,
        // not the beginner screen's.
        ShadowDialog.reset();
        assertWaitClosesWith(Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup());
    }

    static void assertWaitClosesWith(ActivityController<?> screen) {
        // Takes the first dialog shown since the last reset, which is expected to be the wait
        // dialog.
        Dialog wait = ShadowDialog.getShownDialogs().get(0);
        screen.pause().stop().destroy();
        assertFalse(wait.isShowing());
    }
}
