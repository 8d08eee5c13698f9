// Stand-in for the Firebase Instance ID service base, which no Maven registry serves here: a
// plain bound-less Service whose token callback does nothing.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; subclasses store the new token. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
