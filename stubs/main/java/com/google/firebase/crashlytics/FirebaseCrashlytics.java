// Stand-in: Firebase Crashlytics, a crash-report service (not served here), only the members the app calls. It keeps
// the user id and keys it is given and sends nothing.
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile String userId;
    private final Map<String, String> keys = new ConcurrentHashMap<>();

    /**
     * One fixed instance is always returned, whereas Firebase's getInstance throws when its
     * default app isn't initialized.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
    }
}
