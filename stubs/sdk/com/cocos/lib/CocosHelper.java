// Stand-in for the Cocos engine's CocosHelper (the engine is the game's host and is not here):
// runs the runnable at once, as the engine's game thread would.
package com.cocos.lib;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
