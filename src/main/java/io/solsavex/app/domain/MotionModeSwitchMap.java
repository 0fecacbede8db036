package io.solsavex.app.domain;

// Ordinal lookup table used by switches over AnimationMode.
public final class MotionModeSwitchMap {
    /**
     * Sized from values(), so any ordinal indexes safely; Static 1, Dynamic 2.
     */
    public static final int[] $SwitchMap$io$sliz$app$domain$MotionMode = new int[AnimationMode.values().length];

    static {
        $SwitchMap$io$sliz$app$domain$MotionMode[AnimationMode.Static.ordinal()] = 1;
        $SwitchMap$io$sliz$app$domain$MotionMode[AnimationMode.Dynamic.ordinal()] = 2;
    }
}
