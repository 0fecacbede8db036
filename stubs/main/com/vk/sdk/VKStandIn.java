// Stand-in for the VK service behind the VK Android SDK (com.vk.sdk): the local stand-in user, its friends,
// the tokens it issued and everything the app posted or sent, so a run or a test can see them.
package com.vk.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class VKStandIn {
    private VKStandIn() {}

    /** The stand-in user that every login signs in as. */
    public static volatile int userId = 1001;
    public static volatile String firstName = "Иван";
    public static volatile String lastName = "Тестов";
    /** Avatar address; a test may point it at a local server. */
    public static volatile String photo100 = "https://127.0.0.1/vk/photo_100.png";

    /** The stand-in user's friends who have the app: {id, first_name, last_name, photo_100}. */
    public static final List<Object[]> friends = new CopyOnWriteArrayList<>(new Object[][]{
            {2001, "Мария", "Иванова", "https://127.0.0.1/vk/2001.png"},
            {2002, "Пётр", "Петров", "https://127.0.0.1/vk/2002.png"},
            {2003, "Анна", "Смирнова", "https://127.0.0.1/vk/2003.png"},
    });

    /** Access tokens this stand-in issued (every login issues a new one). */
    public static final Set<String> issuedTokens = new CopyOnWriteArraySet<>();
    /** wall.post calls: the parameters of each post (message, attachments). */
    public static final List<Map<String, Object>> wallPosts = new CopyOnWriteArrayList<>();
    /** apps.sendRequest calls: the parameters of each request (user_id, type). */
    public static final List<Map<String, Object>> sentRequests = new CopyOnWriteArrayList<>();
    /** A test sets this so that the next login ends as cancelled by the user. */
    public static volatile boolean cancelNextLogin = false;
    /** A test sets this so that the next API request fails (as the VK API's internal error would). */
    public static volatile boolean failNextRequest = false;

    private static int tokenCounter = 0;

    static synchronized String issueToken() {
        String token = "vk-standin-token-" + userId + "-" + (++tokenCounter);
        issuedTokens.add(token);
        return token;
    }

    public static List<Object[]> friendsSnapshot() {
        return Collections.unmodifiableList(new ArrayList<>(friends));
    }
}
