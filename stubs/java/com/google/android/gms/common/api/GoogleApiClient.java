// Stand-in for the Google Play services GoogleApiClient: holds the services added to it; the stand-in services are always reachable, so no connection fails.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Map<Api<?>, Object> apis;

    private GoogleApiClient(Builder builder) {
        apis = new LinkedHashMap<>(builder.apis);
    }

    public static final class Builder {
        private final Map<Api<?>, Object> apis = new LinkedHashMap<>();

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Context must not be null");
            }
        }

        /** The stand-in services never fail to connect, so the listener is never called. */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            // Only checks the activity; Play services also attaches a lifecycle fragment that
            // connects and disconnects the client along with the activity.
            if (activity == null) {
                throw new NullPointerException("Activity must not be null");
            }
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            if (api == null || options == null) {
                throw new NullPointerException("Api and its options must not be null");
            }
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }
}
