package cn.belnoro.android.t;

/**
 * A device service that knows the GAID.
 */
public interface GaidProvider {
    /** Whether the device has the service. */
    boolean isAvailable();

    /** Looks the GAID up and tells the result. */
    void requestGaid(GaidCallback result);
}
