package com.valratix.traxapp;

/**
 * Screen for a Google Maps link: shows the link and its type as StravaActivity does.
 */
public class MapsActivity extends StravaActivity {
}
