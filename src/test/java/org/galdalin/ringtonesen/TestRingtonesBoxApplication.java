package org.galdalin.ringtonesen;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: the JVM host has no native library folder for SoLoader, which
 * Fresco.initialize calls, so SoLoader is put in test mode before the app's own onCreate runs.
 */
public class TestRingtonesBoxApplication extends RingtonesBoxApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
