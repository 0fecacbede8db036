// Stand-in for Google Play Games services: com.google.android.gms.games.Games (API, scope, Achievements).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    public static final Api<Object> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Achievements Achievements = (client, id) -> {
        if (client.isConnected()) com.google.android.gms.games.achievement.Achievements.unlocked.add(id);
    };
}
