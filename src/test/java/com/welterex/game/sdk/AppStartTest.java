package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welterex.game.sdk.config.AppConfig;

import org.junit.Test;

/** The README's start: the game starts, the permission chain ends in the SDK's init, init answers. */
public class AppStartTest extends SdkTestBase {

    @Test
    public void gameStartsAndSdkInitIsAnswered() {
        initSdk();
        assertTrue(AppConfig.isInitSuccess);
        assertEquals(1001, AppConfig.gameId);
        await("init report", () -> server.reports.stream().anyMatch(r -> r.startsWith("SDK_INIT 35")));
    }
}
