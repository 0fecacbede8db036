/*
 * Checks shop rules without screens: which item kind buildSkinItems gives each skin per category,
 * and which coin packs ShopInteractor offers from a ProductRepository put on ServiceLocator. It
 * also checks how PurchaseDataParser reads a billing Bundle and how getVipState follows the stored
 * UserInfo. Items and packs are flattened to strings so one assertEquals checks both order and
 * content.
 */
package io.solsavex.app

import android.os.Bundle
import com.badlogic.gdx.backends.android.AndroidPreferences
import io.solsavex.app.common.BillingException
import io.solsavex.app.domain.Category
import io.solsavex.app.domain.CoinSku
import io.solsavex.app.domain.Finished
import io.solsavex.app.domain.GameEnded
import io.solsavex.app.domain.LevelInfo
import io.solsavex.app.domain.ProductRepository
import io.solsavex.app.domain.PurchaseData
import io.solsavex.app.domain.Running
import io.solsavex.app.domain.ShopInteractor
import io.solsavex.app.domain.SkinChoice
import io.solsavex.app.domain.SkinInfo
import io.solsavex.app.domain.SkinItem
import io.solsavex.app.domain.SkinOffer
import io.solsavex.app.domain.SkinRepository.buildSkinItems
import io.solsavex.app.domain.UserInfo
import io.solsavex.app.domain.Waiting
import io.solsavex.app.domain.getVipState
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.platform.PurchaseDataParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rx.Single
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ShopRulesTest {
    /**
     * The price exists only when coins is given; the two trailing int arrays are left empty.
     */
    private fun skin(id: Int, type: String, coins: Int? = null, category: String = "a") =
        Skin(id, type, category, coins?.let { Skin.Price(it) }, IntArray(0), IntArray(0))

    private fun SkinItem.text() = when (this) {
        is SkinChoice -> "chosen $skinId $vip"
        is SkinInfo -> "select $skinId $vip"
        is LevelInfo -> "needVip $skinId"
        is SkinOffer -> "buy $skinId $amount $vip"
    }

    @Test
    fun skinItemsPutCurrentAndOwnedBeforeVipLockAndPrice() {
        val skins = listOf(skin(1, "free"), skin(2, "vip"), skin(3, "vip"), skin(4, "vip", 500), skin(5, "paid", 50), skin(6, "paid", 50, "b"))
        // Current 2, owned 3 and 6, last flag false: unpriced vip skins stay selectable with the
        // vip flag, priced vip 4 needs VIP, unowned paid 5 is offered for 50, owned 6 is
        // selectable.
        assertEquals(listOf("select 1 false", "chosen 2 true", "select 3 true", "needVip 4", "buy 5 50 false", "select 6 false"),
            skins.buildSkinItems(Category.Idle, 2, listOf(3, 6), false).map { it.text() })
        // With the flag true and nothing owned, priced vip 4 becomes an offer at 500 and both paid
        // skins are offered.
        assertEquals(listOf("chosen 1 false", "select 2 true", "select 3 true", "buy 4 500 true", "buy 5 50 false", "buy 6 50 false"),
            skins.buildSkinItems(Category.Idle, 1, emptyList(), true).map { it.text() })
        // Ready keeps only the owned 6 and the current 1, with 6 first.
        assertEquals(listOf("select 6 false", "chosen 1 false"), skins.buildSkinItems(Category.Ready, 1, listOf(6), false).map { it.text() })
        // Titled("B", "b") keeps only skin 6, the one in category "b".
        assertEquals(listOf("buy 6 50 false"), skins.buildSkinItems(Category.Titled("B", "b"), 1, emptyList(), false).map { it.text() })
    }

    @Test
    fun coinShopOffersThePriciestPacksBestFirst() {
        ServiceLocator.billing = object : ProductRepository {
            override fun fetchProducts() = Single.just(listOf(CoinSku("a", "5", 5, "RUB"), CoinSku("b", "20", 20, "USD"), CoinSku("c", "10", 10, "RUB")))
            override fun purchase(app: com.badlogic.gdx.Application, sku: String): Single<PurchaseData> = throw UnsupportedOperationException()
            override fun consumePurchase(token: String): Single<Unit> = throw UnsupportedOperationException()
        }
        // loadStoreItems(2) keeps the two largest packs, largest first, marks only the first as
        // best, and writes RUB as рублей while USD stays as is.
        assertEquals(listOf("b 20 = 20 USD true", "c 10 = 10 рублей false"),
            ShopInteractor.instance.loadStoreItems(2).toBlocking().value().map { "${it.sku} ${it.title} ${it.best}" })
    }

    @Test
    fun purchaseDataParserRejectsAnythingButAPaidAnswer() {
        // Both null and a non-zero RESPONSE_CODE throw; code 0 with INAPP_PURCHASE_DATA gives
        // packageName, productId and purchaseToken, and orderId is dropped.
        assertThrows(BillingException::class.java) { PurchaseDataParser.call(null) }
        assertThrows(BillingException::class.java) { PurchaseDataParser.call(Bundle().apply { putInt("RESPONSE_CODE", 1) }) }
        val paid = Bundle().apply {
            putInt("RESPONSE_CODE", 0)
            putString("INAPP_PURCHASE_DATA", """{"orderId":"o","packageName":"p","productId":"coins_1","purchaseToken":"t"}""")
        }
        assertEquals(PurchaseData("p", "coins_1", "t"), PurchaseDataParser.call(paid))
    }

    @Test
    fun vipStateFollowsTheStoredUserInfo() {
        ServiceLocator.preferences = AndroidPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("vip-state", 0))
        // With fresh preferences and no UserInfo stored the state is Finished.
        assertEquals(Finished, getVipState())
        fun stored(vip: Boolean, vipEnd: Long) =
            Storage.save(UserInfo(UserInfo.Options(2), emptyList(), 1, "", 0, 0, vip, vipEnd, emptyList())).let { getVipState() }
        assertEquals(Waiting, stored(false, 0))
        assertEquals(Running, stored(true, -1))
        // vipEnd is read as seconds: 1_700_000_000 gives Date(1_700_000_000_000); vip with -1
        // gives Running and no vip gives Waiting.
        assertEquals(Date(1_700_000_000_000), (stored(true, 1_700_000_000) as GameEnded).ended)
    }
}
