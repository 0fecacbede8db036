package io.solsavex.app.domain;

import io.solsavex.app.paging.PageDirection;

// Ordinal lookup table used by switches over PageDirection.
public final class PageDirectionSwitchMap {
    /**
     * Next gives 1, Prev gives 2; an added PageDirection constant reads 0 until listed.
     */
    public static final int[] $SwitchMap$io$sliz$app$paging$PageDirection = new int[PageDirection.values().length];

    static {
        $SwitchMap$io$sliz$app$paging$PageDirection[PageDirection.Next.ordinal()] = 1;
        $SwitchMap$io$sliz$app$paging$PageDirection[PageDirection.Prev.ordinal()] = 2;
    }
}
