/*
 * Session-level helpers that chain Rx Singles over the API, the VK client and preference-backed
 * Storage. Loading the game picks an endpoint (from stored user info when logged in, otherwise
 * from the rooms API) and hands it, with the nick, request params and stored skins, to the
 * game-state loader. Login runs VK login, token auth, profile save, an authorized marker and a
 * user-info refresh in that order. Other functions read persisted state to decide login state,
 * nick checks and a one-time rate prompt.
 */
package io.solsavex.app.domain

import com.badlogic.gdx.Gdx
import io.solsavex.app.common.subscribeLogged
import io.solsavex.app.game.GameStateObserver
import io.solsavex.app.infrastructure.Api
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.infrastructure.requireGameConfig
import rx.Single

fun loadGameEndpoint(): Single<GameStateObserver> {
    // A stored SkinsConfig is required, because the !! throws if Storage.toType yields null; only
    // the first emitted game state becomes the Single's value.
    return resolveEndpoint().flatMap { endpoint ->
        val skins = ServiceLocator.preferences.getString(Storage.typeKey(SkinsConfig::class))
            .let { Storage.toType(it, SkinsConfig::class) }!!.skins
        GameStateObserver.Loader.load(endpoint, getNick(), buildRequestParams(), skins).first().toSingle()
    }
}

/** Rooms: use the stored user info when logged in, otherwise hit the API. */
private fun resolveEndpoint(): Single<String> {
    val userInfo = currentUserInfo
    // Both branches take the first room's endpoint; the stored path skips the network call.
    return if (userInfo != null && UserSession.isLoggedIn()) Single.just(userInfo.rooms[0].endpoint)
           else Api.getRooms().map { it[0].endpoint }
}

/** Session data appended to the game-state bootstrap request. */
private fun buildRequestParams(): HashMap<String, String> = hashMapOf<String, String>().apply {
    put("skin", SkinRepository.currentSkin.id.toString())
    if (UserSession.isLoggedIn()) {
        // A missing VK id is sent as "0" rather than leaving the key out.
        val userId = ServiceLocator.vk.getUserId() ?: 0
        put("viewer_id", userId.toString())
        put("auth_key", Storage.load(AuthKey("")).value)
    }
    // Only a logged-in VIP who wishes it starts large.
    if (isLargeWished()) put("params", "snakeLength")
}

private fun authWithToken(app: AppContext, token: Token): Single<Unit> {
    // Toggle(true) is posted before the request; the map returns Storage.save's result, so the
    // auth response is persisted before the Single succeeds.
    app.eventHub.post(Toggle(true))
    return Api.auth(token).map { Storage.save(it) }
}

fun loginVk(app: AppContext): Single<Unit> {
    // The event reports notfirst when the authorized marker exists but the session is not logged
    // in.
    AnalyticsEventMapper.onMenuEvent(Login(
        if (getLoginState() == LoginState.NotButWas) Login.Frequency.notfirst else Login.Frequency.first))

    // Each step runs only after the previous one succeeds; the UserWasAuthorized marker saved here
    // later makes getLoginState return NotButWas. Any error logs out of VK, though values already
    // saved stay stored.
    return ServiceLocator.vk.login()
        .flatMap { authWithToken(app, it) }
        .flatMap { ServiceLocator.vk.getProfile().map { profile -> Storage.save(profile) } }
        .map { Storage.save(UserWasAuthorized()) } // login and first fetch succeeded
        .flatMap { UserSession.refreshUserInfo() }
        .doOnError { ServiceLocator.vk.logout() }
}

/**
 * The order of checks matters: a live session wins over the stored marker.
 */
fun getLoginState(): LoginState = when {
    UserSession.isLoggedIn() -> LoginState.Authorized
    ServiceLocator.preferences.getString(Storage.typeKey(UserWasAuthorized::class))
        .let { Storage.toType(it, UserWasAuthorized::class) } != null -> LoginState.NotButWas
    else -> LoginState.Not
}

val currentUserInfo: UserInfo?
    get() = ServiceLocator.preferences.getString(Storage.typeKey(UserInfo::class))
        .let { Storage.toType(it, UserInfo::class) }
val currentNick: Nick get() = Storage.load(Nick(""))
/**
 * A false purchase result becomes NickException, so user info is refreshed only after a successful
 * purchase.
 */
fun buyVip(bonusId: String) = Api.buyVip(bonusId).map { if (!it) throw NickException() }.flatMap { UserSession.refreshUserInfo() }

fun getNickUsage(): Single<NickUsage> {
    val name = currentNick
    return when {
        // An empty nick counts as free without a request; logged-in users query usage, guests get
        // validation instead.
        name.value.isEmpty() -> Single.just(NickUsage.free)
        UserSession.isLoggedIn() -> Api.getNickUsage(name)
        else -> Api.validateNick(name)
    }
}

fun showRatePrompt(app: AppContext) {
    if (shouldShowRate())
        // The store page opens only when the dialog emits true.
        app.entitlementChecker.hasEntitlement(ConfirmDialog(
            "Нравится игра? Поставь оценку Слизарио:",
            "Поставить",
            "Не сейчас"
        )).subscribeLogged { if (it) openStorePage() }
}

private fun shouldShowRate(): Boolean {
    val shown = ServiceLocator.preferences.getString(Storage.typeKey(RateDialogShowed::class))
        .let { Storage.toType(it, RateDialogShowed::class) }
    if (shown != null) return false
    // The prompt is due only when the round count equals rate_minround exactly (e.g. 5 == 5);
    // saving the marker makes every later call return false at the check above.
    val show = Storage.load(EndedRounds(0)).value == requireGameConfig().rate_minround
    if (show) Storage.save(RateDialogShowed)
    return show
}

fun openStorePage() {
    Gdx.net.openURI("https://play.google.com/store/apps/details?id=io.solsavex.app")
}
