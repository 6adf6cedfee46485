/*
 * Adds no members; exposes BaseJSJAVABridge's behaviour under this com.cocos.game class name.
 */
package com.cocos.game;

import base.org.hygame.home.BaseJSJAVABridge;

public class JSJAVABridge extends BaseJSJAVABridge {

}
