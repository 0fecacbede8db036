// Stand-in for Google Play Games services: com.google.android.gms.games.achievement.Achievements. Every
// unlock that reaches it is kept in unlocked (achievement ids, in order).
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface Achievements {
    List<String> unlocked = new CopyOnWriteArrayList<>();

    void unlock(GoogleApiClient client, String id);
}
