/*
 * Stand-in for the CMMusic carrier billing SDK (ringback tones), which no registry serves: the
 * billing service is not rebuilt here, so there is no session to close on exit.
 */
package com.cmsc.cmmusic.init;

public class InitCmmInterface {

    public static void exitApp() {
    }
}
