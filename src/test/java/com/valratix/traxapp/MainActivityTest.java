/*
 * Robolectric tests of MainActivity; the class also holds the static helpers that
 * BeginnerActivityTest imports. The helpers start a screen through launch (launcher intent), share
 * (a text/plain send) or type (launch, fill et1, press download). Checks then read what
 * Robolectric recorded: started intents, the latest dialog, toasts, and the log lines the
 * FirebaseAnalytics stub writes under its tag. Started intents form a queue that is used up as it
 * is read, so started, assertViewOpens and assertOpens each remove entries, and the order of these
 * calls matters.
 */
package com.valratix.traxapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is the address that both the video choice and the ibpromo button are expected to open.
     */
    static final String PLAYLIST = "https://www.youtube.com/playlist?list=PLexampleplaylist";

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create through resume, so the dialogs, toasts and intents from startup are
        // already recorded when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static MainActivity launch() {
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static MainActivity share(String text) {
        return start(MainActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    /** Types the link into the launched main screen and presses download. */
    static MainActivity type(String link) {
        MainActivity main = launch();
        // On a first run the launch has already started Beginner_Activity, so the queue is cleared
        // and started() then sees only what the download causes.
        shadowOf(main).clearNextStartedActivities();
        ((EditText) main.findViewById(R.id.et1)).setText(link);
        main.findViewById(R.id.bdownload).performClick();
        return main;
    }

    /** The activity of this app that was started last, or null. */
    static Intent started(Activity activity) {
        // Removes intents from the queue in the order they were started and returns the first one
        // whose component lies in this app's package. Intents with no component, such as
        // ACTION_VIEW, are dropped on the way. The result is null once the queue runs out.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                return next;
            }
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // Only works on a dialog with a standard message view; any other dialog throws a
        // NullPointerException here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Running the main looper's queued work means a dialog opened by the click is already
        // shown when the caller reads dialog().
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertLogged(String event) {
        // The stub logs the event name, a space and the parameters. Matching the name plus a space
        // means "instructions" would not match "instructions_text …". The event name also serves
        // as the failure message.
        assertTrue(event, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith(event + " ")));
    }

    static void assertViewOpens(Activity activity, String address) {
        // Takes the next queued intent without searching, so the view intent must be the next one
        // started; an empty queue throws here.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(address), view.getData());
    }

    static void assertPermissionAsked(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must use code 1 and ask only for WRITE_EXTERNAL_STORAGE; if nothing was
        // requested, the null request throws.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    /** The wait dialog shows while the ad loads and is gone after about 2 s. */
    static void assertAdBannerAndWait(Activity activity) throws InterruptedException {
        // isShown also needs every ancestor to be visible, so this checks that the banner really
        // appears on screen.
        assertTrue(activity.findViewById(R.id.adView).isShown());
        Dialog wait = ShadowDialog.getShownDialogs().get(0);
        assertTrue(wait.isShowing());
        assertTrue(Start.texts(wait.getWindow().getDecorView()).contains("Please wait while the ad loads"));
        // Waits real time past the roughly 2 s wait with some margin; idle then runs the main
        // looper's queued work before the check.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
    }

    static Intent assertOpens(Activity main, Class<?> screen, String source, String sourcetype, String launched) {
        Intent intent = started(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(source, intent.getStringExtra("source"));
        assertEquals(sourcetype, intent.getStringExtra("sourcetype"));
        // The launched extra is "typed" for the download button and "shared" for a share.
        assertEquals(launched, intent.getStringExtra("launched"));
        assertTrue(main.isFinishing());
        return intent;
    }

    // Job 1
    @Test
    public void firstLaunchShowsTheMainScreenAndOpensTheBeginnerScreen() throws Exception {
        MainActivity main = launch();
        for (int id : new int[]{R.id.et1, R.id.bdownload, R.id.bbeginner, R.id.bexpert, R.id.ibpromo, R.id.tv1}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertEquals("Instructions", ((Button) main.findViewById(R.id.ibpromo)).getText().toString());
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.tv1)).getText().toString());
        // With no saved mode the app starts as a beginner, toasts it, and opens the beginner
        // screen without being asked.
        assertTrue(ShadowToast.showedToast("Beginner"));
        assertEquals(Beginner_Activity.class.getName(), started(main).getComponent().getClassName());
        assertPermissionAsked(main);
        assertLogged("open_direct");
        assertLogged("mode_beginner");
        assertAdBannerAndWait(main);
    }

    // Jobs 3 and 16
    @Test
    public void typedLinkOpensItsScreenWhichShowsIt() {
        MainActivity main = type("www.strava.com/activities/123");
        Intent intent = assertOpens(main, StravaActivity.class, "https://www.strava.com/activities/123", "StravaActivity", "typed");
        assertLogged("button_download");
        // The received intent is started itself to check that the target screen shows the link.
        Activity screen = start(StravaActivity.class, intent);
        assertTrue(Start.texts(screen.getWindow().getDecorView()).contains("https://www.strava.com/activities/123"));
    }

    @Test
    public void typedLinksAreSortedBySite() {
        // Each row holds the typed link, the sourcetype expected, and the class expected; a link
        // that already has https is passed on unchanged as source.
        String[][] cases = {
                {"https://www.strava.com/segments/77", "StravaSegment", StravaActivity.class.getName()},
                {"https://strava.app.link/AbC", "StravaDeepLink", StravaActivity.class.getName()},
                {"https://es.wikiloc.com/rutas-senderismo/ruta-9", "WikilocActivity", WikilocActivity.class.getName()},
                {"https://www.google.com/maps/dir/Girona/Barcelona/", "GoogleMaps", MapsActivity.class.getName()},
                {"https://goo.gl/maps/Xy12", "GoogleMaps", MapsActivity.class.getName()},
        };
        for (String[] link : cases) {
            MainActivity main = type(link[0]);
            Intent intent = started(main);
            assertEquals(link[0], link[2], intent.getComponent().getClassName());
            assertEquals(link[0], intent.getStringExtra("source"));
            assertEquals(link[1], intent.getStringExtra("sourcetype"));
        }
    }

    // Job 4
    @Test
    public void emptyFieldAsksForALinkAndOffersInstructions() {
        MainActivity main = type("");
        assertTrue(ShadowToast.showedToast("Please paste a link"));
        assertEquals("How do you want the instructions?", message(dialog()));
        assertNull(started(main));
        assertFalse(main.isFinishing());
        assertLogged("error_NotLink");
    }

    @Test
    public void unknownLinkFailsAndTheSecondFailureShowsTheTextAtOnce() {
        MainActivity main = type("https://example.com/route/5");
        assertTrue(ShadowToast.showedToast("Incorrect link"));
        assertEquals("How do you want the instructions?", message(dialog()));
        // A second failure on the same screen skips the choice and shows the text instructions
        // directly.
        main.findViewById(R.id.bdownload).performClick();
        assertTrue(message(dialog()).startsWith("Open the route"));
        assertNull(started(main));
    }

    @Test
    public void mapsLinksWithoutAUsableRouteAreIncorrect() {
        // The place link has no route; the dir link differs from the accepted one only in its
        // one-letter origin; the search link is not a maps link.
        String[] links = {
                "https://www.google.com/maps/place/Girona",
                "https://www.google.com/maps/dir/G/Barcelona/",
                "https://www.google.com/search?q=route",
        };
        for (String link : links) {
            // Toasts are cleared for each link so every check sees only that link's toast.
            ShadowToast.reset();
            MainActivity main = type(link);
            assertTrue(link, ShadowToast.showedToast("Incorrect link"));
            assertNull(link, started(main));
        }
    }

    // Job 5
    @Test
    public void instructionsChoiceOffersVideoTextAndSkip() {
        // "nothing" fails, which opens the choice dialog; its positive button opens the playlist.
        MainActivity main = type("nothing");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertViewOpens(main, PLAYLIST);
        // instructions() is called directly to open the choice again without another failed
        // download.
        main.instructions();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        String[] lines = message(dialog()).split("\n");
        assertEquals("Open the route in Strava, Wikiloc or Google Maps", lines[0]);
        // The second line begins with a space.
        assertEquals(" Tap Share and choose this app, or copy the link", lines[1]);
        assertEquals("Translated by: nobody, written in English", lines[lines.length - 1]);
        main.instructions();
        Dialog choice = dialog();
        press(choice, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(choice.isShowing());
        assertLogged("instructions_skip");
    }

    // Job 6
    @Test
    public void sharedTextOpensTheScreenOfItsLink() {
        MainActivity main = share("Great ride https://www.strava.com/activities/42 see you");
        assertOpens(main, StravaActivity.class, "https://www.strava.com/activities/42", "StravaActivity", "shared");
        assertLogged("open_shared");
        // A newline before the link separates it just as a space does.
        main = share("Great ride\nhttps://www.strava.com/activities/42");
        assertOpens(main, StravaActivity.class, "https://www.strava.com/activities/42", "StravaActivity", "shared");
    }

    @Test
    public void sharedTextPicksWikilocFirstThenStravaThenMaps() {
        // Priority does not follow position: Wikiloc wins wherever it sits, then Strava deep link,
        // then Strava activity, then Strava segment, then maps. In row 2 the activity comes first,
        // yet the deep link is chosen.
        String[][] cases = {
                {"https://strava.app.link/x https://www.wikiloc.com/trails/ruta-1 https://www.strava.com/activities/2", "WikilocActivity"},
                {"https://www.strava.com/activities/2 https://strava.app.link/x", "StravaDeepLink"},
                {"https://www.strava.com/segments/3 https://www.strava.com/activities/2", "StravaActivity"},
                {"https://www.google.com/maps/dir/Girona/Barcelona https://www.strava.com/segments/3", "StravaSegment"},
                {"Route: https://www.google.com/maps/dir/Girona/Barcelona", "GoogleMaps"},
        };
        for (String[] text : cases) {
            assertEquals(text[0], text[1], started(share(text[0])).getStringExtra("sourcetype"));
        }
    }

    @Test
    public void sharedTextWithoutALinkIsRejected() {
        MainActivity main = share("a nice walk");
        assertTrue(ShadowToast.showedToast("Incorrect link"));
        assertTrue(ShadowToast.showedToast("Received an incorrect link"));
        assertNull(started(main));
        assertTrue(main.isFinishing());
    }

    // Job 7
    @Test
    public void sharedImageOpensTheLastLinkOfItsText() {
        // For an image the last link of the text wins, so the segment beats the Wikiloc link that
        // a text share would pick.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://photos/1"))
                .putExtra(Intent.EXTRA_TEXT, "https://www.wikiloc.com/trails/ruta-1 and https://www.strava.com/segments/3");
        MainActivity main = start(MainActivity.class, intent);
        assertOpens(main, StravaActivity.class, "https://www.strava.com/segments/3", "StravaSegment", "shared");
    }

    @Test
    public void sharedImageWithoutTextIsRejected() {
        // An image sent with no text finishes the screen without starting any screen of this app.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://photos/1"));
        MainActivity main = start(MainActivity.class, intent);
        assertTrue(ShadowToast.showedToast("Received an incorrect link"));
        assertNull(started(main));
        assertTrue(main.isFinishing());
    }

    // Job 8
    @Test
    public void mainScreenButtons() {
        MainActivity main = launch();
        // Sets expert mode first, so the click below has to write true.
        main.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("isModeBeginner", false).apply();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.bbeginner).performClick();
        // The default given here is false, so reading true proves the click wrote it.
        assertTrue(main.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean("isModeBeginner", false));
        assertEquals(Beginner_Activity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.bexpert).performClick();
        assertEquals("You are Expert", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.ibpromo).performClick();
        assertViewOpens(main, PLAYLIST);
        assertLogged("instructions_listyoutube");
    }
}
