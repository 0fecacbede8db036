// Stand-in for Unity Ads: com.unity3d.ads.metadata.PlayerMetaData. Committed server ids are kept in
// committedServerIds.
package com.unity3d.ads.metadata;

import android.content.Context;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerMetaData {
    /** The server ids committed, in order. */
    public static final List<String> committedServerIds = new CopyOnWriteArrayList<>();

    private String serverId;

    public PlayerMetaData(Context context) {}

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void commit() {
        committedServerIds.add(serverId);
    }
}
