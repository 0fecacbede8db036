/*
 * Holds three ordinal-indexed int arrays, filled in one static block at class load, that turn
 * LoginOrigin, Frequency and ControlType constants into switch case numbers 1 and 2.
 */
package io.solsavex.app.domain;

// Ordinal lookup tables used by switches over the login enums and ControlType.
public final class LoginEnumSwitchMap {
    public static final int[] $SwitchMap$io$sliz$app$domain$LoginClick$Source = new int[LoginClick.LoginOrigin.values().length];
    public static final int[] $SwitchMap$io$sliz$app$domain$Login$Attempt;
    public static final int[] $SwitchMap$io$sliz$app$domain$ControlType;

    static {
        $SwitchMap$io$sliz$app$domain$LoginClick$Source[LoginClick.LoginOrigin.menu.ordinal()] = 1;
        $SwitchMap$io$sliz$app$domain$LoginClick$Source[LoginClick.LoginOrigin.login.ordinal()] = 2;
        // Each array is sized from its own enum's values() length, so every ordinal is in range;
        // constants not listed read 0.
        $SwitchMap$io$sliz$app$domain$Login$Attempt = new int[Login.Frequency.values().length];
        $SwitchMap$io$sliz$app$domain$Login$Attempt[Login.Frequency.first.ordinal()] = 1;
        $SwitchMap$io$sliz$app$domain$Login$Attempt[Login.Frequency.notfirst.ordinal()] = 2;
        $SwitchMap$io$sliz$app$domain$ControlType = new int[ControlType.values().length];
        $SwitchMap$io$sliz$app$domain$ControlType[ControlType.Classic.ordinal()] = 1;
        $SwitchMap$io$sliz$app$domain$ControlType[ControlType.JoyStick.ordinal()] = 2;
    }
}
