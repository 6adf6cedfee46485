package cn.belnoro.android;

/**
 * The types that the app hands to the GAID helpers.
 */
public class GravityEngineSDK {
    /** Gets a device id (the GAID), "" when there is none. */
    public interface IGEGetDeviceInfoCallback {
        void onGetDeviceInfo(String info);
    }
}
