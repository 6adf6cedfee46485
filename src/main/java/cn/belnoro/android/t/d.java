package cn.belnoro.android.t;

/**
 * A device service that knows the GAID.
 */
public interface d {
    /** Whether the device has the service. */
    boolean a();

    /** Looks the GAID up and tells the result. */
    void a(c result);
}
