// Stand-in for Google Play services' call status (not served for this build).
package com.google.android.gms.common.api;

public class Status implements Result {
}
