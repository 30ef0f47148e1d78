/*
 * Entry screen that turns a route link into a launch of the matching download screen. A link comes
 * in one of two ways. It can be shared from another app, where getsource picks it out of the
 * intent and the activity finishes at once. It can also be typed into the text field and submitted
 * with the download button, where gettyped classifies it. Both classifiers store the chosen link
 * in urlsource and return a category string, and callactivity must run after them because it reads
 * that field to fill the extras of the started screen. A launcher start also applies the stored
 * beginner mode, loads a banner ad behind a two-second wait dialog, and shows instruction dialogs
 * after failed attempts, with analytics events logged along the way.
 */
package com.valratix.traxapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private AdView mAdView;
    private ImageButton bdownload;
    private Button ibpromo;
    /**
     * par1 is written only by getsource2; tv1 only shows the version string.
     */
    private TextView tv1, par1;
    private EditText et1;
    /**
     * Failed typed attempts in this activity instance; instructions() switches to the plain text
     * dialog once it passes 1, and nothing here saves it across restarts.
     */
    Integer errorcount = 0;
    ProgressDialog progressDialog;
    /**
     * Text after the last dash of a shared link in the WikilocActivity category; set only by
     * getsource.
     */
    String gpxid;
    /**
     * Link picked by the last classifier run; callactivity reads it, so gettyped or getsource must
     * run first.
     */
    String urlsource;
    Intent myIntent;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The permission request answers asynchronously; onCreate carries on without waiting for
        // it or reading the returned flag.
        isStoragePermissionGranted();


        ibpromo = findViewById(R.id.ibpromo);
        ibpromo.setText(getResources().getString(R.string.instruction_title));


        et1 = findViewById(R.id.et1);
        par1 = findViewById(R.id.parametre);
        bdownload = findViewById(R.id.bdownload);
        findViewById(R.id.ibpromo).setOnClickListener(this);
        findViewById(R.id.bbeginner).setOnClickListener(this);
        findViewById(R.id.bexpert).setOnClickListener(this);
        tv1 = findViewById(R.id.tv1);
        tv1.setText(R.string.version);
        findViewById(R.id.bdownload).setOnClickListener(this);

        // The intent action decides between a start from the launcher and a start by a share.
        String action = getIntent().getAction();

        hideKeyboard(MainActivity.this);

        // Launcher start: stay on this screen, push the beginner screen on top if that mode is
        // stored, and show the ad.
        if (action.equals(Intent.ACTION_MAIN)) {
            Bundle eventdirect = new Bundle();
            eventdirect.putString("call", "DIRECT");
            eventdirect.putString("version", getString(R.string.version));
            mFirebaseAnalytics.logEvent("open_direct", eventdirect);
            SharedPreferences prefs = getSharedPreferences("localPreferences", MODE_PRIVATE);
            // The mode defaults to beginner when no preference exists, so a first launch opens
            // Beginner_Activity, and writing true back stores that default.
            if (prefs.getBoolean("isModeBeginner", true)) {
                Editor editor = prefs.edit();
                editor.putBoolean("isModeBeginner", true).apply();
                Toast.makeText(getApplicationContext(), R.string.beginner, Toast.LENGTH_SHORT).show();
                // The same bundle is reused, so the mode_beginner event also carries call set to
                // DIRECT.
                eventdirect.putString("action", "BEGINNER");
                eventdirect.putString("version", getString(R.string.version));
                mFirebaseAnalytics.logEvent("mode_beginner", eventdirect);
                myIntent = new Intent(MainActivity.this, Beginner_Activity.class);
                startActivity(myIntent);
            } else {
                Toast.makeText(getApplicationContext(), R.string.expert, Toast.LENGTH_SHORT).show();
            }
            // Ads are set up only on a launcher start; the share path finishes before a banner
            // could show.
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // Covers the screen with a non-cancelable dialog for two seconds while the banner
            // loads.
            waitads();

        } else {

            // getsource sets urlsource as a side effect, and that field is copied into the text
            // box before validation.
            String calladress = getsource();
            et1.setText(urlsource);
            // A category match alone is not enough: the picked token must also pass
            // URLUtil.isValidUrl, otherwise callactivity receives IncorrectLink and shows its
            // generic error toast.
            if (!URLUtil.isValidUrl(urlsource)) {
                Toast.makeText(getApplicationContext(), R.string.linkincorrect, Toast.LENGTH_SHORT).show();
                calladress = "IncorrectLink";
            }

            Bundle eventstart = new Bundle();
            eventstart.putString("call", "SHARED");
            eventstart.putString("version", getString(R.string.version));
            mFirebaseAnalytics.logEvent("open_shared", eventstart);

            // launched is "shared" here and "typed" from the button, so the started screen can
            // tell the two origins apart.
            callactivity(calladress, "shared");
            // Closing this screen right after starting the next one means back from that screen
            // does not return here; for a bad link the toast is all the user sees.
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        // Closes the soft keyboard for every button before handling it.
        hideKeyboard(MainActivity.this);
        SharedPreferences prefs = getSharedPreferences("localPreferences", MODE_PRIVATE);
        Bundle event = new Bundle();
        switch (v.getId()) {
            case R.id.bdownload:
                // Kept disabled while the typed link is handled and enabled again at the end of
                // this case.
                bdownload.setEnabled(false);
                String calladress = gettyped();
                // Shows the normalized link back in the field, for example with the scheme
                // gettyped added.
                et1.setText(urlsource);
                event.putString("action", "DOWNLOAD");
                event.putString("version", getString(R.string.version));
                mFirebaseAnalytics.logEvent("button_download", event);
                // gettyped reports failures with these two strings: NotLink for an empty field,
                // IncorrectLink for text that matches no known site or is not a valid URL.
                if (calladress == "IncorrectLink" || calladress == "NotLink") {
                    event.putString("action", "ERROR");
                    event.putString("version", getString(R.string.version));
                    if (calladress == "IncorrectLink") {
                        event.putString("link", urlsource);
                        Toast.makeText(getApplicationContext(), R.string.linkincorrect, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.pleaselink, Toast.LENGTH_SHORT).show();
                    }
                    // The event name is built from the category, giving error_IncorrectLink or
                    // error_NotLink.
                    mFirebaseAnalytics.logEvent("error_" + calladress, event);
                    // Counted before instructions() runs: the first failure makes it 1 and shows
                    // the choice dialog, the second makes it 2 and goes straight to the text
                    // instructions.
                    errorcount++;
                    instructions();
                } else {
                    callactivity(calladress, "typed");
                    // finish runs only for a recognized link; after an error the screen stays open
                    // so the user can correct the field.
                    finish();
                }
                bdownload.setEnabled(true);
                break;
            case R.id.bbeginner:
                event.putString("action", "BEGINNER");
                event.putString("version", getString(R.string.version));
                mFirebaseAnalytics.logEvent("mode_beginner", event);
                myIntent = new Intent(MainActivity.this, Beginner_Activity.class);
                Editor editor = prefs.edit();
                // Stores beginner mode so the next launcher start opens Beginner_Activity again.
                editor.putBoolean("isModeBeginner", true).apply();
                Toast.makeText(getApplicationContext(), R.string.beginner, Toast.LENGTH_SHORT).show();
                startActivity(myIntent);
                break;
            case R.id.bexpert:
                // The expert button only shows a message; it leaves the stored mode as it is.
                String expert = getString(R.string.youare) + " " + getString(R.string.expert);
                Toast.makeText(getApplicationContext(), expert, Toast.LENGTH_SHORT).show();
                break;
            case R.id.ibpromo:
                event.putString("action", "YOUTUBE");
                event.putString("version", getString(R.string.version));
                mFirebaseAnalytics.logEvent("instructions_listyoutube", event);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLexampleplaylist")));
                break;

        }
    }

    /**
     * Classifies the text field by substring checks in a fixed order, so text containing
     * strava.app.link is a StravaDeepLink even if it mentions another site, and anything
     * containing google or goo.gl goes to checklinkgoogle. Empty text stays NotLink; text matching
     * nothing becomes IncorrectLink.
     */
    private String gettyped() {
        String calladress = "NotLink";
        urlsource = et1.getText().toString();
        if (urlsource != null && !urlsource.isEmpty()) {
            if (urlsource.contains("strava.app.link")) {
                calladress = "StravaDeepLink";
            } else if (urlsource.contains("www.strava.com/activities/")) {
                calladress = "StravaActivity";
            } else if (urlsource.contains("www.strava.com/segments/")) {
                calladress = "StravaSegment";
            } else if (urlsource.contains(".wikiloc.com/")) {
                calladress = "WikilocActivity";
            } else if (urlsource.contains("google") || urlsource.contains("goo.gl")) {
                calladress = checklinkgoogle(urlsource);

            } else {
                calladress = "IncorrectLink";
            }
        }

        if ((calladress != "IncorrectLink") && (calladress != "NotLink")) {
            if (!urlsource.contains("https://") && !urlsource.contains("http://")) {
                urlsource = "https://" + urlsource;
            }
        }
        // The final validity check turns an unparseable recognized link into IncorrectLink, while
        // NotLink is kept so the empty-field message still appears.
        if ((!URLUtil.isValidUrl(urlsource)) && (calladress != "NotLink")) {
            calladress = "IncorrectLink";
        }
        return calladress;
    }

    /**
     * Maps a category to its target screen and passes urlsource as source, the category as
     * sourcetype and the origin as launched. The three Strava categories start the same screen,
     * which has to use sourcetype to tell them apart. Any other string, including IncorrectLink,
     * only shows a toast and starts nothing.
     */
    private void callactivity(String calladress, String launched) {
        switch (calladress) {
            case "StravaDeepLink":
                myIntent = new Intent(MainActivity.this, StravaActivity.class);
                myIntent.putExtra("source", urlsource);
                myIntent.putExtra("sourcetype", calladress);
                myIntent.putExtra("launched", launched);
                startActivity(myIntent);
                break;
            case "StravaActivity":
                myIntent = new Intent(MainActivity.this, StravaActivity.class);
                myIntent.putExtra("source", urlsource);
                myIntent.putExtra("sourcetype", calladress);
                myIntent.putExtra("launched", launched);
                startActivity(myIntent);
                break;
            case "StravaSegment":
                myIntent = new Intent(MainActivity.this, StravaActivity.class);
                myIntent.putExtra("source", urlsource);
                myIntent.putExtra("sourcetype", calladress);
                myIntent.putExtra("launched", launched);
                startActivity(myIntent);
                break;
            case "WikilocActivity":
                myIntent = new Intent(MainActivity.this, WikilocActivity.class);
                myIntent.putExtra("source", urlsource);
                myIntent.putExtra("sourcetype", calladress);
                myIntent.putExtra("launched", launched);
                startActivity(myIntent);
                break;
            case "GoogleMaps":
                myIntent = new Intent(MainActivity.this, MapsActivity.class);
                myIntent.putExtra("source", urlsource);
                myIntent.putExtra("sourcetype", calladress);
                myIntent.putExtra("launched", launched);
                startActivity(myIntent);
                break;
            case "Writelink":
                Toast.makeText(getApplicationContext(), "Type link!!", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(getApplicationContext(), R.string.receivedincorrect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Classifies the incoming intent and sets urlsource to the single matching token. Shared text
     * often wraps the link in other words, so it is split on spaces and line breaks and the first
     * matching token wins.
     */
    private String getsource() {
        // Both defaults are IncorrectLink, so an intent that matches nothing returns that category
        // and leaves urlsource failing the URLUtil check in onCreate.
        String calladress = "IncorrectLink";
        String linksource = "";
        urlsource = "IncorrectLink";
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Text shares are checked site by site in a fixed order; the first token of the first
        // matching site wins, even if another site's link appears earlier in the text.
        if (action.equals(Intent.ACTION_SEND)) {
            if (type.startsWith("text/")) {
                linksource = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (linksource != null) {
                    if (linksource.contains(".wikiloc.com/")) {
                        // Splitting on any run of whitespace separates the link from the words
                        // around it.
                        String[] components = linksource.split("\\s+");
                        for (String item : components) {
                            if (item.contains(".wikiloc.com/")) {
                                calladress = "WikilocActivity";
                                urlsource = item;
                                // The id is the text after the last dash: a link ending in
                                // route-name-12345 gives gpxid 12345, and a link without a dash
                                // gives the whole link.
                                String citemp[] = urlsource.split("-");
                                gpxid = citemp[citemp.length - 1];
                                return calladress;
                            }
                        }
                    }
                    if (linksource.contains("strava.app.link")) {
                        String[] components = linksource.split("\\s+");
                        for (String item : components) {
                            if (item.contains("strava.app.link")) {
                                calladress = "StravaDeepLink";
                                urlsource = item;
                                return calladress;
                            }
                        }
                    }
                    if (linksource.contains("www.strava.com/activities/")) {
                        String[] components = linksource.split("\\s+");
                        for (String item : components) {
                            if (item.contains("www.strava.com/activities/")) {
                                calladress = "StravaActivity";
                                urlsource = item;
                                return calladress;
                            }
                        }
                    }
                    if (linksource.contains("www.strava.com/segments/")) {
                        String[] components = linksource.split("\\s+");
                        for (String item : components) {
                            if (item.contains("www.strava.com/segments/")) {
                                calladress = "StravaSegment";
                                urlsource = item;
                                return calladress;
                            }
                        }
                    }
                    // Maps links are accepted as goo.gl/maps or as any token holding both google
                    // and maps; checklinkgoogle then decides whether the token is usable.
                    if (linksource.contains("goo.gl/maps") || (linksource.contains("google") && linksource.contains("maps"))) {
                        String[] components = linksource.split("\\s+");
                        for (String item : components) {
                            // The test is repeated per token so that the chosen token itself holds
                            // the maps marker, not just the whole text.
                            if (item.contains("goo.gl/maps") || (item.contains("google") && item.contains("maps"))) {

                                urlsource = item;
                                calladress = checklinkgoogle(urlsource);
                                return calladress;
                            }
                        }
                    }
                }
            }
            // Image shares carry the link in the text extra next to the picture; only URLs found
            // by extractUrls are considered.
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // Defaults to empty text, so a share without a text extra finds no URL and
                        // ends as IncorrectLink.
                        linksource = extras.getString(Intent.EXTRA_TEXT, "");
                        List<String> strings = extractUrls(linksource);
                        linksource = "";
                        // Each URL is tested against all three sites and later ones overwrite
                        // earlier ones, so the last URL mentioning any of them is kept.
                        for (String item : strings) {
                            if (item.contains("www.strava.com")) {
                                linksource = item;
                            }
                            if (item.contains("strava.app.link")) {
                                linksource = item;
                            }
                            if (item.contains("wikiloc.com")) {
                                linksource = item;
                            }
                        }
                        // linksource is now a single URL or empty, so the space split just yields
                        // that URL; here segments are checked first and Wikiloc links last, unlike
                        // the text branch.
                        if (linksource.contains("www.strava.com/segments/")) {
                            String[] components = linksource.split(" ");
                            for (String item : components) {
                                if (item.contains("www.strava.com/segments/")) {
                                    calladress = "StravaSegment";
                                    urlsource = item;
                                    return calladress;
                                }
                            }
                        }
                        if (linksource.contains("www.strava.com/activities/")) {
                            String[] components = linksource.split(" ");
                            for (String item : components) {
                                if (item.contains("www.strava.com/activities/")) {
                                    calladress = "StravaActivity";
                                    urlsource = item;
                                    return calladress;
                                }
                            }
                        }
                        if (linksource.contains("strava.app.link")) {
                            String[] components = linksource.split(" ");
                            for (String item : components) {
                                if (item.contains("strava.app.link")) {
                                    calladress = "StravaDeepLink";
                                    urlsource = item;
                                    return calladress;
                                }
                            }
                        }
                        if (linksource.contains(".wikiloc.com/")) {
                            String[] components = linksource.split(" ");
                            for (String item : components) {

                                if (item.contains(".wikiloc.com/")) {
                                    calladress = "WikilocActivity";
                                    urlsource = item;
                                    String citemp[] = urlsource.split("-");
                                    gpxid = citemp[citemp.length - 1];
                                    return calladress;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (action.equals(Intent.ACTION_MAIN)) {
            urlsource = "Writelink";
            return "WriteLink";
        }
        return calladress;
    }

    /**
     * Decides whether a Google Maps link can be used. Place links are rejected. Direction links
     * pass only if every stop after /maps/dir/ has more than one character once quotes and outer
     * spaces are removed. Short goo.gl/maps links pass as they are, and anything else is
     * IncorrectLink.
     */
    private String checklinkgoogle(String mturlsource) {
        String calladress = "IncorrectLink";
        String[] partesgoogle;
        int pos = mturlsource.indexOf("maps/place");
        if (pos != -1) {
            return calladress;
        }
        pos = mturlsource.indexOf("/maps/dir/");
        if (pos != -1) {
            //Remove google.../maps/dir/
            pos = pos + 10;
            // Adding 10, the length of /maps/dir/, starts the substring at the first stop:
            // .../maps/dir/Paris/Lyon yields Paris/Lyon, which splits into two valid stops.
            String linkgoogle = mturlsource.substring(pos);
            partesgoogle = linkgoogle.split("/");
            calladress = "GoogleMaps";
            // Every part must have more than one character
            int i = 0;
            while (i < partesgoogle.length) {
                String mtparte = partesgoogle[i];
                if (mtparte != null) {
                    mtparte = mtparte.replace("'", "").trim();
                    // A stop of one character or less fails the link, such as the empty part in
                    // Paris//Lyon or 'A', which shrinks to A once the quotes are stripped.
                    if (mtparte.length() <= 1) {
                        calladress = "IncorrectLink";
                        break;
                    }
                } else {
                    calladress = "IncorrectLink";
                    break;
                }
                i++;
            }
        } else {
            pos = mturlsource.indexOf("goo.gl/maps");
            if (pos != -1) {
                calladress = "GoogleMaps";
            } else {
                return calladress;
            }
        }
        // Links that passed so far are still rejected if they contain a fixed literal, compared in
        // lower case.
        String lowercaselinksource = mturlsource.toLowerCase();
        pos = lowercaselinksource.indexOf("xxxxxxxxxxx");
        if (pos != -1) {
            calladress = "IncorrectLink";
            return calladress;
        }
        return calladress;
    }

    /**
     * Alternative classifier for shared intents that writes the found link into the par1 label
     * instead of urlsource and knows only activity and segment links. Unless the category is
     * WriteLink, it also hides the input field and shows the st_pressgpx text.
     */
    private String getsource2() {
        String calladress = "IncorrectLink";
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (action.equals(Intent.ACTION_SEND)) {
            if (type.startsWith("text/")) {
                String linksource = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (linksource != null) {
                    // Activity links are shown whole, with any surrounding words, while segment
                    // links are cut down to the matching token.
                    if (linksource.contains("https://www.strava.com/activities/")) {
                        calladress = "StravaActivity";
                        par1.setText(linksource);
                    } else if (linksource.contains("https://www.strava.com/segments/")) {
                        calladress = "StravaSegment";
                        String[] components = linksource.split("\\s+");
                        for (String item : components) {
                            if (item.contains("https://www.strava.com/segments/")) {
                                par1.setText(item);
                            }
                        }
                    } else {
                        calladress = "IncorrectLink";
                        Toast.makeText(getApplicationContext(), "2131492958" + linksource, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (type.startsWith("image/")) {
                calladress = "IncorrectLink";
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        String linksource = extras.getString(Intent.EXTRA_TEXT, "");
                        int startIndex = linksource.lastIndexOf(" ");
                        linksource = linksource.substring(startIndex + 1);
                        if (linksource.contains("https://www.strava.com/activities/")) {
                            calladress = "StravaActivity";
                            String[] components = linksource.split("\\s+");
                            for (String item : components) {
                                if (item.contains("https://www.strava.com/activities/")) {
                                    par1.setText(item);
                                }
                            }
                        }
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_MAIN)) {
            // A launcher start fills the field with a starting address and opens the instructions.
            calladress = "WriteLink";
            et1.setText("http://www.strava.com");
            instructions();
        }
        // Hides the input for every outcome except WriteLink.
        if (calladress != "WriteLink") {
            et1.setVisibility(View.GONE);
            par1.setText(R.string.st_pressgpx);
        }
        return calladress;
    }


    /**
     * Returns true when writing external storage is already allowed; otherwise it starts the
     * system request with request code 1 and returns false before the user answers.
     */
    private boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Picks the instructions form from errorcount: after more than one failure it goes straight to
     * the text, otherwise a dialog offers the video, the text or skipping, each choice logged as
     * its own event.
     */
    public void instructions() {
        if (errorcount > 1) {
            instructionstext();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(R.string.instructionstype)
                    .setTitle(R.string.instruction_title);
            builder.setPositiveButton(R.string.video, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Bundle event = new Bundle();
                    event.putString("action", "YOUTUBE");
                    event.putString("version", getString(R.string.version));
                    mFirebaseAnalytics.logEvent("instructions_youtube", event);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLexampleplaylist")));
                }
            });
            builder.setNegativeButton(R.string.text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Bundle event = new Bundle();
                    event.putString("action", "TEXT");
                    event.putString("version", getString(R.string.version));
                    mFirebaseAnalytics.logEvent("instructions_text", event);
                    instructionstext();
                }
            });
            builder.setNeutralButton(R.string.skip, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User skipped the instructions
                    Bundle event = new Bundle();
                    event.putString("action", "SKIP");
                    event.putString("version", getString(R.string.version));
                    mFirebaseAnalytics.logEvent("instructions_skip", event);
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Builds the text instructions with each sentence on its own line. A period is added after the
     * message so the translator credit starts a new line, then every period becomes a line break.
     * For "Copy the link. Paste it" this gives "Copy the link", " Paste it" and the credit.
     */
    public void instructionstext() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        String mens = getResources().getString(R.string.instructions_message) + ".";
        mens = mens + getResources().getString(R.string.translatedby) + ": " + getResources().getString(R.string.translator);
        mens = mens.replaceAll("\\.", "\n");
        builder.setMessage(mens)
                .setTitle(R.string.instruction_title);
        // The OK button has no action of its own; the dialog closes itself when a button is
        // pressed.
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns every URL-like substring of input in the order found, or an empty list when there is
     * none. A match needs one of the listed schemes in any case, then one or more // or backslash
     * separators, then a run of word characters and URL punctuation. Whitespace ends a match, so
     * the surrounding words are left out.
     */
    public static List<String> extractUrls(String input) {
        List<String> result = new ArrayList<String>();

        String regex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";

        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        while (m.find()) {
            result.add(input.substring(m.start(0), m.end(0)));
        }

        return result;
    }

    /**
     * Static so any activity can pass itself; onCreate and onClick call it before acting.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the wait dialog on the UI thread, then a background thread sleeps two seconds and
     * posts the dismissal back to the UI thread, because dialogs may only be touched there.
     */
    private void waitads() {
        progressBarInitialize();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The isShowing check skips the dismissal when the dialog is already gone,
                        // for example after onDestroy.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // A share start shows no wait dialog. A dialog still showing would leak its window.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * ProgressDialog.show displays the dialog at once; making it non-cancelable leaves the code in
     * waitads or onDestroy to close it.
     */
    private void progressBarInitialize() {
        progressDialog = ProgressDialog.show(this,
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }
}
