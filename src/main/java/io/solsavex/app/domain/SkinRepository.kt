/*
 * Manages skins: downloading textures, buying, selecting and cycling skins, and building entries
 * for a skin picker. Skin definitions come from the stored SkinsConfig. The signed-in user's
 * choice lives in the stored UserInfo, and a locally stored SelectedSkinId is the fallback when
 * there is no user. Server calls go through Api as Singles. After they succeed, local Storage is
 * updated to match.
 */
package io.solsavex.app.domain

import com.badlogic.gdx.Gdx
import io.solsavex.app.Skin
import io.solsavex.app.common.Direction
import io.solsavex.app.common.subscribeQuietly
import io.solsavex.app.infrastructure.Api
import io.solsavex.app.infrastructure.EventHub
import io.solsavex.app.infrastructure.Storage
import server.ServerEnvironment
import rx.Single
import rx.schedulers.Schedulers
import java.net.URL

object SkinRepository {

    /**
     * Outcome of buySkin. Every failure is folded into this result instead of being passed on as
     * an error.
     */
    enum class PurchaseResult {
        Ok,
        NotMoney,
        UnknownError
    }


    sealed class SkinSwitchResult {
        object Unchanged : SkinSwitchResult()
        class Changed(val newId: SelectedSkinId) : SkinSwitchResult()
    }

    // Downloads skin textures that are not bundled with the app
    fun preloadTextures(): Single<Unit> {
        // Runs on the io scheduler. Skins with a bundled internal file are skipped, and all others
        // are downloaded from the current server host into local files, overwriting them. A
        // missing config or a failed download ends the Single with an error.
        return Single
            .fromCallable {
                val config = Storage.load<SkinsConfig>()!!
                val files = Gdx.files
                config.skins.forEach {
                    val fileName = "skin_${it.id}.png"
                    if (files.internal(fileName).exists()) return@forEach
                    val file = files.local(fileName)
                    val host = ServerEnvironment.current.url
                    val url = "https://$host/skins/textures/${it.id}.png"
                    file.writeBytes(URL(url).readBytes(), false)
                }
            }
            .subscribeOn(Schedulers.io())
    }

    fun buySkin(id: Int): Single<PurchaseResult> {
        // Chain order: purchase, then refresh user info, then record analytics and save the
        // selection. A failure at any step skips the later ones. Error code 122 maps to NotMoney.
        return Api
            .buySkin(id)
            .flatMap { UserSession.refreshUserInfo() }
            .map {
                AnalyticsEventMapper.onMenuEvent(BuySkin(id))
                saveSelectedSkin(id)
                PurchaseResult.Ok
            }
            .onErrorReturn {
                when (it) {
                    is ErrorCodeException ->
                        if (it.code == 122) PurchaseResult.NotMoney else PurchaseResult.UnknownError
                    else -> PurchaseResult.UnknownError
                }
            }
    }

    fun saveSelectedSkin(id: Int) {
        // The server request is sent and not awaited. If no UserInfo is stored, only the server
        // request happens. Otherwise the stored UserInfo gets Options rebuilt with just the new
        // skin id.
        Api
            .selectSkin(id)
            .subscribeQuietly()
        with(Storage) {
            val info = load<UserInfo>()
                    ?.run { copy(options = UserInfo.Options(id)) }
                    ?: return
            save(info)
        }
    }

    fun switchSkin(broadcast: EventHub, direction: Direction): SkinSwitchResult {
        val result = with(Storage) {
            val (selectedSkinId, isVip) = run {
                // The stored SelectedSkinId is used, with id 2 as the fallback, and VIP status
                // comes from PurchaseState.
                loadOrSave(selectedSkinId) to PurchaseState.hasPurchases()
            }
            computeSwitch(isVip, selectedSkinId, direction)
        }
        // Storage is saved and the change broadcast only when the id actually changed, which is
        // never the case for VIP users.
        if (result is SkinSwitchResult.Changed)
            with(Storage) {
                saveAndBroadcast(result.newId, broadcast)
            }
        return result
    }

    // Skin ids 2..9 are cycled through in both directions
    fun computeSwitch(isVip: Boolean, current: SelectedSkinId, direction: Direction): SkinSwitchResult =
        if (isVip) SkinSwitchResult.Unchanged
        else when (direction) {
            // For example, Next from 5 gives 6 and Next from 9 wraps to 2. Prev from 2 wraps to 9.
            Direction.Next ->
                SelectedSkinId(if (current.id < 9) current.id + 1 else 2)
            Direction.Prev ->
                SelectedSkinId(if (current.id > 2) current.id - 1 else 9)
        }.run(SkinSwitchResult::Changed)

    private val selectedSkinId = SelectedSkinId(2)

    val allCategory: Category = Category.Idle


    val currentSkin: Skin get() {
        val userInfo = Storage.load<UserInfo>()
        // A skin stored in UserInfo takes priority over the local selection. A missing config
        // makes the !! throw, and an id absent from the config makes first throw.
        val id = resolveSkinId(userInfo, Storage.loadOrSave(selectedSkinId))
        return Storage.load<SkinsConfig>()!!.run {
            skins.first { it.id == id }
        }
    }

    fun resolveSkinId(userInfo: UserInfo?, notAuthId: SelectedSkinId): Int
        = userInfo?.options?.skin ?: notAuthId.id

    val categories: List<Category> get() {
        // The two fixed categories come first, followed by one Titled category per config
        // category, with its name used as the id.
        return listOf(
                Category.Idle,
                Category.Ready
        ) + Storage.loadOrSave(SkinsConfig(emptyList(), emptyList())).categories.map {
            Category.Titled(title = it.title, id = it.name)
        }
    }

    fun getSkinItems(category: Category): List<SkinItem> {
        val id = currentSkin.id
        val skins: List<Int> = Storage.load<UserInfo>()?.skins ?: emptyList()
        // Without a stored UserInfo, the user owns no skins and is not VIP.
        val isVip = Storage.load<UserInfo>()?.vip ?: false

        val allSkins = Storage.loadOrSave(SkinsConfig(emptyList(), emptyList())).skins

        return allSkins.buildSkinItems(category, id, skins, isVip)
    }

    fun List<Skin>.buildSkinItems(
            category: Category,
            currentId: Int,
            mySkins: List<Int>,
            isVip: Boolean
    ): List<SkinItem> {
        val filtered: List<Skin> = when (category) {
            is Category.Idle -> this
            // Owned skins are listed first, then free skins, each in config order.
            Category.Ready -> filter { it.id in mySkins } + filter { it.type == "free" }
            is Category.Titled -> filter { it.category == category.id }
        }
        return filtered.map { skin ->
            val coins = skin.price?.coins ?: 0
            // The first matching branch wins. For example, an unowned, priced vip skin for a
            // non-VIP user becomes LevelInfo, not SkinOffer.
            when {
                skin.id == currentId -> SkinChoice(skin.id, skin, skin.type == "vip")
                skin.id in mySkins -> SkinInfo(skin.id, skin, skin.type == "vip")
                !isVip && skin.type == "vip" -> LevelInfo(skin.id, skin)
                coins != 0 -> SkinOffer(skin.id, coins, skin, skin.type == "vip")
                else -> SkinInfo(skin.id, skin, skin.type == "vip")
            }
        }
    }
}
