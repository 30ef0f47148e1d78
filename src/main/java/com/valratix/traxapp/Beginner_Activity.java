/*
 * Shows the beginner-mode screen. On creation it loads a banner ad, covers the screen with a
 * two-second wait dialog, and sends every button press to one click handler. That handler logs an
 * analytics event carrying an action label and the version string, then does one of these: shows a
 * toast, opens a video link, shows text or image instructions, or switches to expert mode by
 * saving a preference and closing. onStart shows a privacy notice until it is acknowledged, and
 * acknowledging it asks for storage write permission. The progressDialog field is shared by
 * waitads, its worker thread and onDestroy, so progressBarInitialize must run before either of the
 * other two reads it.
 */
package com.valratix.traxapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Acts as its own click listener, so onCreate registers this one object for every button id that
 * onClick switches on.
 */
public class Beginner_Activity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv1;
    Intent myIntent;
    Integer errorcount=0;
    String gpxid;
    private Button bbeginner;
    private Button bexpert;
    private ImageButton bdownload;
    private EditText et1;
    private TextView par1;
    String urlsource;
    private AdView mAdView;
    /**
     * Created by progressBarInitialize during onCreate; the wait thread and onDestroy call
     * isShowing on it without a null check.
     */
    ProgressDialog progressDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onStart() {
        super.onStart();
        //privacy message
        final SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
        // The default of true means a key that was never written counts as a first run; the flag
        // turns false only in the OK handler, so closing the dialog any other way shows it again
        // on the next start.
        boolean isFirstRun = settings.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            // The permission request runs inside the OK handler, after the flag has been saved.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.privacytitle)
                    .setMessage(R.string.privacymessage)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {settings.edit().putBoolean("isFirstRun", false).apply();isStoragePermissionGranted();}})
                    .show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beginner);
        //Admob
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // loadAd returns at once and the ad arrives later; the wait dialog started below lasts a
        // fixed time rather than until the ad loads.
        mAdView.loadAd(adRequest);
        //FirebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //start
        waitads();
        //Bottons listeners
        findViewById(R.id.bexpert).setOnClickListener(this);
        findViewById(R.id.bbeginner).setOnClickListener(this);
        findViewById(R.id.btext).setOnClickListener(this);
        findViewById(R.id.bimages).setOnClickListener(this);
        findViewById(R.id.ibstrava).setOnClickListener(this);
        findViewById(R.id.ibwikiloc).setOnClickListener(this);
        findViewById(R.id.ibmaps).setOnClickListener(this);
        findViewById(R.id.ibpromo).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // A fresh Bundle per click; each logging case fills in an action label and the version
        // string before logEvent, while the bbeginner and ibmaps cases log nothing.
        Bundle parameters = new Bundle();
        switch (v.getId()) {
            //Buttons
            case R.id.bbeginner:
                // Already in beginner mode, so this only confirms the current mode.
                Toast.makeText(getApplicationContext(),getString(R.string.youare)+" "+getString(R.string.beginner), Toast.LENGTH_SHORT).show();
                break;
            case R.id.bexpert:
                parameters.putString("action", "EXPERT");
                parameters.putString("version", getString(R.string.version));
                mFirebaseAnalytics.logEvent("mode_expert", parameters);
                final SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
                // apply saves asynchronously, and finish then closes this screen with
                // isModeBeginner stored as false.
                settings.edit().putBoolean("isModeBeginner", false).apply();
                Toast.makeText(getApplicationContext(),R.string.expert, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.bimages:
                parameters.putString("action", "INSTRUCTIONS_IMAGES");
                parameters.putString("version", getString(R.string.version));
                mFirebaseAnalytics.logEvent("instructions_images", parameters);
                instructionsimages();
                break;
            case R.id.btext:
                parameters.putString("action", "INSTRUCTIONS_TEXT");
                parameters.putString("version", getString(R.string.version));
                mFirebaseAnalytics.logEvent("instructions_text", parameters);
                instructionstext();
                break;
            case R.id.ibstrava:
                parameters.putString("action", "YOUTUBESTRAVA");
                parameters.putString("version", getString(R.string.version));
                mFirebaseAnalytics.logEvent("instructions_youtubestrava", parameters);
                // ACTION_VIEW passes the link to whichever installed app handles it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=KcXBbV6L9iA")));
                break;
            case R.id.ibwikiloc:
                parameters.putString("action", "YOUTUBEWIKILOC");
                parameters.putString("version", getString(R.string.version));
                mFirebaseAnalytics.logEvent("instructions_youtubewikiloc", parameters);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=RXaA3EwV3EM")));
                break;
            case R.id.ibpromo:
                parameters.putString("action", "YOUTUBE");
                parameters.putString("version", getString(R.string.version));
                mFirebaseAnalytics.logEvent("instructions_youtube", parameters);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLzd7QZILvgy5OSJHSBikB5sHFMQOZ1im1")));
                break;
            case R.id.ibmaps:
                // Shows a fixed notice only; its OK listener is empty, so tapping it just closes
                // the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("Google Maps")
                        .setMessage(R.string.undermaintenance)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {}})
                        .show();
                break;
        }
    }
    /**
     * Builds one message from three string resources and shows it in a dialog with a single OK
     * button.
     */
    public void instructionstext(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        String inst=getResources().getString(R.string.instructions_message)
                +"."+ getResources().getString(R.string.translatedby)+": "+getResources().getString(R.string.translator);
        // replaceAll takes a regular expression, so the dot is escaped to match literally. Every
        // period becomes a line break, including the one joined before the credit and any inside
        // the translator string. For example, "Step one. Step two" + "." + "T" + ": " + "N" gives
        // "Step one. Step two.T: N", which becomes "Step one", " Step two" and "T: N" on three
        // lines.
        alertDialogBuilder.setMessage(inst.replaceAll("\\.","\n"))
                .setTitle(R.string.instruction_title);
        // set neutral button: ok
        alertDialogBuilder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {}
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }
    public void instructionsimages(){
        // An android.resource URI naming the package and a drawable by name; setImageURI loads the
        // image from that URI.
        Uri imageUri = Uri.parse("android.resource://com.valratix.traxapp/drawable/" + "image_instructions_traxapp_1");
        ImageView imageView= new ImageView(this);imageView.setImageURI(imageUri);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(imageView);
        builder.setTitle(R.string.instruction_title);
        // Next opens the second image dialog, so the image walkthrough is a chain of dialogs.
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                instructionsimages2();
            }});
        builder.create().show();
    }
    public void instructionsimages2(){
        Uri imageUri = Uri.parse("android.resource://com.valratix.traxapp/drawable/" + "image_instructions_traxapp_2");
        ImageView imageView= new ImageView(this);imageView.setImageURI(imageUri);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(imageView);
        builder.setTitle(R.string.instruction_title);
        // The second dialog's Next listener is empty, so tapping it only closes the dialog and
        // ends the walkthrough.
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }});
        builder.create().show();
    }
    public void instructionsimages3(){
        Uri imageUri = Uri.parse("android.resource://com.valratix.stravatogpx/drawable/" + "image_instructions_traxapp_3");
        ImageView imageView= new ImageView(this);imageView.setImageURI(imageUri);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(imageView);
        builder.setTitle(R.string.instruction_title);
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }});
        builder.create().show();
    }
    //ask for permission to write external storage on android 6+
    private boolean isStoragePermissionGranted() {
        // Runtime permission checks apply from API 23 (M) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Uses request code 1 and returns false at once because the user's answer arrives
                // asynchronously; onStart ignores the return value anyway.
                ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    //show a wait dialog while the ads load
    private void waitads(){
        //loading
        progressBarInitialize();
        // The sleep runs on a worker thread so the UI thread stays free to draw the dialog and the
        // ad. The dismissal is posted back with runOnUiThread because dialogs must be handled on
        // the UI thread.
        new Thread(new Runnable(){
            @Override
            public void run(){
                // A fixed 2000 ms wait, whether or not the ad has loaded by then.
                try{Thread.sleep(2000);}
                catch (Exception e){if(progressDialog.isShowing()){progressDialog.dismiss();}}
                //After the wait, the progress dialog gets dismissed
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){if(progressDialog.isShowing()){progressDialog.dismiss();}}
                });
            }
        }).start();
    }
    @Override
    protected void onDestroy(){
        //a dialog still showing would leak its window
        if(progressDialog.isShowing()){progressDialog.dismiss();}
        super.onDestroy();
    }
    private void progressBarInitialize(){
        // ProgressDialog.show both builds and displays the dialog, so the two setters below change
        // it while it is already on screen.
        progressDialog = ProgressDialog.show(Beginner_Activity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.wait));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the back button cannot close it; only the wait thread or onDestroy
        // dismisses it.
        progressDialog.setCancelable(false);
    }
}
