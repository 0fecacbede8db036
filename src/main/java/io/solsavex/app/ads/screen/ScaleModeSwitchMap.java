/*
 * Builds, once at class load, two ordinal-indexed int arrays that turn a SizeMode constant into a
 * switch case number: wrap reads 1, fill reads 2, and any other constant reads 0.
 */
package io.solsavex.app.ads.screen;

// Ordinal lookup tables used by switches over SizeMode.
public final class ScaleModeSwitchMap {
    public static final int[] $SwitchMap$io$sliz$app$ads$screen$ScaleMode = new int[SizeMode.values().length];
    public static final int[] $SwitchMap$io$sliz$app$ads$screen$ScaleMode$;

    static {
        $SwitchMap$io$sliz$app$ads$screen$ScaleMode[SizeMode.wrap.ordinal()] = 1;
        $SwitchMap$io$sliz$app$ads$screen$ScaleMode[SizeMode.fill.ordinal()] = 2;
        // The second array is sized and filled after the first, with the same wrap-1, fill-2
        // mapping.
        $SwitchMap$io$sliz$app$ads$screen$ScaleMode$ = new int[SizeMode.values().length];
        $SwitchMap$io$sliz$app$ads$screen$ScaleMode$[SizeMode.wrap.ordinal()] = 1;
        $SwitchMap$io$sliz$app$ads$screen$ScaleMode$[SizeMode.fill.ordinal()] = 2;
    }
}
