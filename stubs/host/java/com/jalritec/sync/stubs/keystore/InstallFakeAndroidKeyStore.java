// Stand-in: Android's "AndroidKeyStore" key store, which Robolectric lacks (in-memory; tests and the start only).
package com.jalritec.sync.stubs.keystore;

import java.security.Security;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Surefire listener (outside Robolectric's sandbox): registers the fake "AndroidKeyStore" provider JVM-wide. */
public final class InstallFakeAndroidKeyStore extends RunListener {
    public InstallFakeAndroidKeyStore() { install(); }

    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new FakeAndroidKeyStoreProvider());
    }

    @Override public void testRunStarted(Description description) { install(); }
}
