// Stand-in for the Google Play services Api token: names one service a GoogleApiClient may use.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
