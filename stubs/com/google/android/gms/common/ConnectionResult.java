// Stand-in for Google Play services' connection result (not served for this build).
package com.google.android.gms.common;

public class ConnectionResult {
}
