package com.valratix.traxapp;

/**
 * Screen for a Wikiloc link: shows the link and its type as StravaActivity does.
 */
public class WikilocActivity extends StravaActivity {
}
