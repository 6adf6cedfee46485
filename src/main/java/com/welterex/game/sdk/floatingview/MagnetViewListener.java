package com.welterex.game.sdk.floatingview;

/**
 * What the floating ball tells its owner.
 */
public interface MagnetViewListener {
    void onRemove(FloatingMagnetView magnetView);

    void onClick(FloatingMagnetView magnetView);
}
