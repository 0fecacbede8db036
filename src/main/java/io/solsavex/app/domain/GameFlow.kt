/*
 * Top-level game flow around the lobby: round bookkeeping, nick checks, VIP state and purchase,
 * the large-start wish, login and config sync. Values are read and written through Storage, keyed
 * by type. Screens change by passing a GameScreen function to env.configure. Async steps are
 * Singles that switch to the render thread through observeOnGdx before they touch screens. The
 * config-reading helpers use requireGameConfig, and syncConfigs is where the fetched game config
 * gets saved.
 */
package io.solsavex.app.domain

import io.solsavex.app.Player
import io.solsavex.app.common.observeOnGdx
import io.solsavex.app.common.subscribeLogged
import io.solsavex.app.common.subscribeWithCallbacks
import io.solsavex.app.common.toSingle
import io.solsavex.app.game.GameStateObserver
import io.solsavex.app.infrastructure.Api
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.infrastructure.loadImage
import io.solsavex.app.infrastructure.requireGameConfig
import io.solsavex.app.common.GameScreen
import io.solsavex.app.screen.buildMenu
import io.solsavex.app.screen.openAfterEndScreen
import io.solsavex.app.screen.showCoinsRequired
import io.solsavex.app.screen.showConnecting
import io.solsavex.app.screen.showTutorialThenConnect
import io.solsavex.app.screen.showConnectionErrorToLobby
import io.solsavex.app.screen.showGameScreen
import io.solsavex.app.screen.showLoginPromptScreen
import io.solsavex.app.screen.showVipOffer
import rx.Single
import java.util.Date

fun getRoundHints(): List<String> {
    // Reads the last saved round length straight from preferences through its typeKey; startRound
    // writes it at each round end.
    val userBest: UserBestLength? = Storage.toType(
            ServiceLocator.preferences.getString(Storage.typeKey(UserBestLength::class)), UserBestLength::class)

    return if (userBest != null) {
        listOf("Максимальная длина: ${userBest.length}")
    } else {
        listOf("Ешь светящиеся точки, чтобы расти!",
            "Избегай столкновений с противниками.",
            "Используй тап, чтобы ускориться.")
    }
}

fun getLeaderboardPlayers(engine: GameStateObserver): List<Player> {
    // Fewer than 10 players gives an empty list; 10 or more returns them unchanged.
    return engine.top.filterMinSize(10)
}

private fun List<Player>.filterMinSize(minSize: Int): List<Player> {
    return if(size < minSize) emptyList() else this
}

fun startRound(env: AppContext, engine: GameStateObserver) {
    AnalyticsEventMapper.onGameEvent(RoundStart())
    // first() takes one emission and completes, so the block runs once per round; an engine that
    // completes without emitting raises an error, and onErrorReturn turns it into the
    // connection-error screen.
    engine.observeState()
.first().toSingle().observeOnGdx()
.map {
        // The fps and latency events carry no label; RoundEnd and RoundControl are the ones that
        // carry payloads.
        AnalyticsEventMapper.onGameEvent(RoundFps())
        AnalyticsEventMapper.onGameEvent(RoundLat())
        AnalyticsEventMapper.onGameEvent(RoundEnd(engine.length))
        AnalyticsEventMapper.onGameEvent(RoundControl(getControlType()))

        // Overwritten every round, even by a shorter length; getRoundHints shows this value, not
        // the record.
        Storage.save(UserBestLength(engine.length))
        Storage.save(UserCoinEaten(engine.gameArea.coinsEaten))
        // Counts finished rounds; RewardManager reads this count to decide when interstitials
        // start.
        val endedRounds: EndedRounds = Storage.load(EndedRounds(0))
        Storage.save(EndedRounds(endedRounds.value + 1))
        val userRecordLength: UserRecordLength = Storage.load(UserRecordLength(0))
        // Keeps the larger of the stored record and this round; a stored 120 and a round of 80
        // leave 120.
        Storage.save(UserRecordLength(Math.max(userRecordLength.length, engine.length)))
        // Returns a screen function rather than building a screen; subscribeLogged hands it to
        // env.configure.
        GameScreen::openAfterEndScreen
    }
        .onErrorReturn { GameScreen::showConnectionErrorToLobby }
.subscribeLogged(env::configure)
}

fun syncWithErrorScreen(env: AppContext) {
    // The engine goes to showGameScreen inside a lambda, so the configured screen gets this
    // engine.
    loadGameEndpoint().subscribeWithCallbacks { engine: GameStateObserver?, e ->
        e?.printStackTrace()
        // A null engine without an error also goes to the error screen.
        if(e==null&&engine!=null) {
            env.configure { showGameScreen(engine) }
        } else {
            env.configure(GameScreen::showConnectionErrorToLobby)
        }
    }
}

fun getNick(): String {
    return currentNick.value
}

fun setNick(env: AppContext, nick: String) {
    Storage.save(Nick(nick))
    // Posting undefined marks the new nick as not yet checked.
    env.eventHub.post(NickResult.undefined)
}

/**
 * Checks the nick before a game. A free nick, or the user's own, goes on to connect, through the
 * tutorial on an install's first Play; a taken one or a failed check is posted as a NickResult for
 * the lobby to show.
 */
fun checkNickUsage(env: AppContext): Single<Unit> =
    getNickUsage()
        .observeOnGdx()
        .map {
            when (it) {
                NickUsage.free, NickUsage.usedByMe ->
                    if (Storage.load<TutorShowed>() != null) {
                        env.configure(GameScreen::showConnecting)
                    } else {
                        Storage.save(TutorShowed())
                        env.configure(GameScreen::showTutorialThenConnect)
                    }
                // A taken nick only posts the result; no screen changes.
                NickUsage.used -> env.eventHub.post(NickResult.used)
            }
        }
        .doOnError { env.eventHub.post(NickResult.error) }

fun isLargeWished(): Boolean {
    // The stored wish defaults to true, so a logged-in VIP starts large until they turn it off.
    return UserSession.isLoggedIn()
            && isVip()
            &&(Storage.load(UserWishToStartLarge(true))).large
}

/**
 * Turning off is always saved; turning on is saved only for a logged-in VIP, otherwise a login or
 * VIP screen opens and nothing is saved.
 */
fun setLargeStart(env: AppContext, large: Boolean) {
    if (!large) {
        Storage.save(UserWishToStartLarge(false))
    } else if(UserSession.isLoggedIn()) {
        if (isVip()) {
            Storage.save(UserWishToStartLarge(true))
        } else {
            env.configure(GameScreen::showVipOffer)
        }
    }else{
        openLoginScreen(env)
    }
}

fun getProfile(): Profile? {
        // Reads Profile through the same typeKey preference lookup that getRoundHints uses.
        return Storage.toType(
                ServiceLocator.preferences.getString(Storage.typeKey(Profile::class)), Profile::class)
    }

fun getProfileImage(): Single<ProfileImage>{
    // Fetches the user's image address, loads it with loadImage and wraps the drawable; an error
    // at any step ends the Single with that error.
    return ServiceLocator.vk.getUserImage().flatMap(::loadImage).map { ProfileImage(it) }
}

fun openLobby(env: AppContext) {
    env.configure(GameScreen::buildMenu)
}

fun openBuyVip(env: AppContext) {
    env.configure(GameScreen::showVipOffer)
}

fun buyVipBonus(env: AppContext, bonusId: String) {
    // The Unit result is ignored; only whether an error arrived decides the next screen.
    buyVip(bonusId)
            .subscribeWithCallbacks{_: Unit?, e ->
                e?.printStackTrace()
                if(e==null) {
                    // Analytics, the achievement unlock and the lobby rebuild run only after a
                    // successful purchase.
                    AnalyticsEventMapper.onMenuEvent(BuyVip(bonusId))
                    AchievementManager.unlock(Default)
                    env.configure(GameScreen::buildMenu)
                } else {
                    // Only a NickException leads to the coins-required screen; any other error
                    // leads to the connection-error screen.
                    if(e is NickException) {
                        env.configure(GameScreen::showCoinsRequired)
                    } else {
                        env.configure(GameScreen::showConnectionErrorToLobby)
                    }
                }
            }

}

fun getVipProducts(count: Int): Single<List<Achievement>> {
    // take keeps the first entries in this order; a count above 3 returns all three, a negative
    // count throws.
    return listOf(
        Achievement("vip30", "1 месяц", 4499, true),
        Achievement("vip7", "1 неделя", 1499),
        Achievement("vip1" ,"1 день", 299)
    ).take(count).toSingle()
}

fun openVipScreen(env: AppContext) {
    if(UserSession.isLoggedIn()) {
        env.configure(GameScreen::showVipOffer)
    } else {
        openLoginScreen(env)
    }
}

/**
 * Running and GameEnded both count as VIP; isVip does not read the date inside GameEnded.
 */
private fun isVip(): Boolean{
    return when(getVipState()) {
        is Finished -> false
        is Waiting -> false
        is Running -> true
        is GameEnded -> true
    }
}

fun getVipState(): GameState {
    // The local copy lets the null check smart-cast info in every branch below.
    val info = currentUserInfo
    return when {
        info == null -> Finished
        // A negative end time means VIP without expiry
        info.vip && info.vipEnd < 0 -> Running
        // vipEnd is multiplied by 1000 because Date takes milliseconds, so the stored value is
        // treated as seconds; 1700000000 becomes 1700000000000 ms.
        info.vip -> GameEnded(Date(info.vipEnd * 1000))
        else -> Waiting
    }
}

/**
 * Each step starts only after the previous one succeeds, so a failed request skips all later
 * saves, preloading and user sync.
 */
fun syncConfigs(): Single<Unit> {
    return Api.getConfig()
        .map {
            val prefs = ServiceLocator.preferences
            // Dropping the last-round length makes getRoundHints fall back to the three tips until
            // a round ends again; flush writes the removal before the config loads.
            prefs.remove(Storage.typeKey(UserBestLength::class))
            prefs.flush()
            // Only the coin amount of the login bonus is stored from this config.
            Storage.save(StartConfig(it.authBonus.coins))
        }
        .flatMap { Api.getGameConfig().map { Storage.save(it) } }
        .flatMap { Api.getSkinsConfig().map { Storage.save(it) } }
        .flatMap { SkinRepository.preloadTextures() }
        .flatMap { UserSession.refreshUserInfo() }
}

fun isProtocolV2(): Boolean {
    // Any version above 1 counts, so 2 and 3 both give true.
    return requireGameConfig().protocol_version > 1
}

fun getPendingLoginReward(): Int {
    // The reward is offered only while loginState is LoginState.Not, otherwise 0.
    return if (getLoginState() == LoginState.Not) {
        requireGameConfig().login_reward
    } else {
        0
    }
}

fun getLoginRewardAmount(): Int {
    // Unlike getPendingLoginReward, this returns the configured amount in every login state.
    return requireGameConfig().login_reward
}

fun openLoginScreen(env: AppContext) {
    env.configure(GameScreen::showLoginPromptScreen)
}
