// Stand-in for Google Play services' API result (not served for this build).
package com.google.android.gms.common.api;

public interface Result {
}
