package cn.belnoro.android.utils;

/**
 * The app's data-collection switches.
 */
public class GESwitches {
    /** Whether the GAID may be collected. */
    public static volatile boolean gaidEnabled = true;

    public static boolean isGaidEnabled() {
        return gaidEnabled;
    }
}
