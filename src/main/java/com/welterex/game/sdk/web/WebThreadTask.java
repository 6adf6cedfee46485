package com.welterex.game.sdk.web;

/**
 * The thread of one request. A cancelled task hands no answer to its listener.
 */
public class WebThreadTask extends Thread {
    private volatile boolean cancelled = false;

    WebThreadTask(Runnable request) {
        super(request, "hysdk-web");
    }

    public void cancel(boolean mayInterrupt) {
        cancelled = true;
        if (mayInterrupt) {
            interrupt();
        }
    }

    boolean isCancelled() {
        return cancelled;
    }
}
