// Stand-in for Google Play services: com.google.android.gms.common.api.GoogleApiClient. connect() succeeds at
// once (the stand-in's player is signed in).
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class GoogleApiClient {
    public abstract void connect();

    public abstract boolean isConnected();

    public static final class Builder {
        public Builder(Context context) {}

        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient() {
                private volatile boolean connected;

                @Override
                public void connect() {
                    connected = true;
                }

                @Override
                public boolean isConnected() {
                    return connected;
                }
            };
        }
    }
}
