/*
 * Holds one lazily created instance through double-checked locking and declares no other state or
 * behavior.
 */
package org.galdalin.ringtonesen.manager;

public class ADManager {

    /**
     * volatile, so the double-checked read publishes a fully constructed instance.
     */
    private static volatile ADManager adManagerInstance = null;

    private ADManager() {

    }

    public static ADManager getInstance(){
        if (adManagerInstance == null) {
            synchronized (ADManager.class) {
                if (adManagerInstance == null) {
                    adManagerInstance = new ADManager();
                }
            }
        }
        return adManagerInstance;
    }
}
