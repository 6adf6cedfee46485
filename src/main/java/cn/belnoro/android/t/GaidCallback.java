package cn.belnoro.android.t;

/**
 * The result of one GAID lookup.
 */
public interface GaidCallback {
    /** The lookup failed. */
    void onError(Exception exc);

    /** The GAID found. */
    void onSuccess(String gaid);
}
