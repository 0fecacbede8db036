package io.solsavex.app.domain;

import io.solsavex.app.common.Direction;

// Ordinal lookup table used by switches over Direction.
public final class PageDirectionSwitchMap {
    /**
     * Next gives 1, Prev gives 2; an added Direction constant reads 0 until listed.
     */
    public static final int[] $SwitchMap$io$sliz$app$paging$PageDirection = new int[Direction.values().length];

    static {
        $SwitchMap$io$sliz$app$paging$PageDirection[Direction.Next.ordinal()] = 1;
        $SwitchMap$io$sliz$app$paging$PageDirection[Direction.Prev.ordinal()] = 2;
    }
}
