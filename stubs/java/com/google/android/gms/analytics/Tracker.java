/*
 * Stand-in for a Google Analytics tracker (a tracking service, not rebuilt).
 */
package com.google.android.gms.analytics;

public final class Tracker {
}
