package base.org.hygame.home;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge between the game scripts and Java: a key store that both sides fill and read, and
 * calls of script functions on the game thread.
 */
public class BaseJSJAVABridge {
    private static final Map<String, String> nativeValues = new HashMap<>();

    public static synchronized void setNativeVal(String key, String val) {
        nativeValues.put(key, val);
    }

    /** The value stored under key, "" when there is none. */
    public static synchronized String getNativeValByKey(String key) {
        String val = nativeValues.get(key);
        return val == null ? "" : val;
    }

    /** Calls the script function with one string argument. */
    public static void callJs(final String function, final String arg) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(function + "(" + JSONObject.quote(arg == null ? "" : arg) + ");");
            }
        });
    }
}
