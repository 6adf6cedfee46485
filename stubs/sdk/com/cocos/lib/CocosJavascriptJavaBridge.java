// Stand-in for the Cocos engine's script bridge (the engine is the game's host and is not here):
// logs the script it would evaluate under the tag "CocosJS", so a run shows which script was called.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("CocosJS", script);
    }
}
