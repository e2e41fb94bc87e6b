// Stand-in for Google Play services' API key (not served for this build).
package com.google.android.gms.common.api;

public final class Api<O> {
}
