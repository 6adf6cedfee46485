package cn.belnoro.android.t;

/**
 * The result of one GAID lookup.
 */
public interface c {
    /** The lookup failed. */
    void a(Exception exc);

    /** The GAID found. */
    void a(String gaid);
}
