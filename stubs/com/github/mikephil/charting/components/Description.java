package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description: only the members this app calls (none; the app
 * passes null to hide the chart description, and this chart draws none).
 */
public class Description {
}
