package io.solsavex.app.domain;

// Ordinal lookup table used by switches over NotificationType.
public final class PlayAvailabilitySwitchMap {
    /**
     * Unlisted NotificationType constants stay 0 and so match no numbered case.
     */
    public static final int[] $SwitchMap$io$sliz$app$domain$PlayAvailability = new int[NotificationType.values().length];

    static {
        $SwitchMap$io$sliz$app$domain$PlayAvailability[NotificationType.FreeCoinsAvailable.ordinal()] = 1;
        $SwitchMap$io$sliz$app$domain$PlayAvailability[NotificationType.NoPlayInGame.ordinal()] = 2;
    }
}
