package io.solsavex.app.domain;

// Ordinal lookup table used by switches over PlayAvailability.
public final class PlayAvailabilitySwitchMap {
    /**
     * Unlisted PlayAvailability constants stay 0 and so match no numbered case.
     */
    public static final int[] $SwitchMap$io$sliz$app$domain$PlayAvailability = new int[PlayAvailability.values().length];

    static {
        $SwitchMap$io$sliz$app$domain$PlayAvailability[PlayAvailability.FreeCoinsAvailable.ordinal()] = 1;
        $SwitchMap$io$sliz$app$domain$PlayAvailability[PlayAvailability.NoPlayInGame.ordinal()] = 2;
    }
}
