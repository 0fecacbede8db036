/*
 * Checks rules without screens: Storage defaults and persistence over Android preferences, the
 * request signature built by withSignature, and how SkinRepository.computeSwitch wraps guest
 * skins. Only the storage test needs ServiceLocator.preferences set.
 */
package io.solsavex.app

import com.badlogic.gdx.backends.android.AndroidPreferences
import io.solsavex.app.common.Direction
import io.solsavex.app.domain.AuthKey
import io.solsavex.app.domain.Nick
import io.solsavex.app.domain.SelectedSkinId
import io.solsavex.app.domain.SkinRepository
import io.solsavex.app.domain.SkinRepository.SkinSwitchResult
import io.solsavex.app.domain.UserInfo
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.infrastructure.withSignature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun storageGivesDefaultsForMissingAndEmptyValues() {
        // A separately named SharedPreferences file gives this test its own store for every
        // Storage call below.
        ServiceLocator.preferences = AndroidPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("rules", 0))
        assertEquals("", Storage.load(AuthKey("")).value)
        assertNull(Storage.load<UserInfo>())
        // An empty stored string counts as missing, so the passed default "d" comes back.
        ServiceLocator.preferences.putString(Storage.typeKey(Nick::class), "").flush()
        assertEquals("d", Storage.load(Nick("d")).value)
        // loadOrSave stores the default when nothing is stored, so the later load with default 5
        // returns the saved 2.
        assertEquals(2, Storage.loadOrSave(SelectedSkinId(2)).id)
        assertEquals(2, Storage.load(SelectedSkinId(5)).id)
        Storage.save(Nick("Вася"))
        assertEquals("Вася", Storage.load(Nick("")).value)
    }

    @Test
    fun apiSignatureIsTheMd5OfTheSortedPairsAndTheAuthKey() {
        fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        val params = mapOf("viewer_id" to "7", "nick" to "Вася", "api_id" to "0", "id" to 12)
        val signed = withSignature(params, AuthKey("key"))
        // The expected sig joins key=value pairs sorted by key with no separator, appends the auth
        // key and hex-encodes the MD5; the result is the input map plus sig.
        assertEquals(params + ("sig" to md5("api_id=0id=12nick=Васяviewer_id=7key")), signed)
        // An empty key adds nothing after the pairs.
        assertEquals(md5("api_id=0id=12nick=Васяviewer_id=7"), withSignature(params, AuthKey(""))["sig"])
    }

    @Test
    fun computeSwitchWrapsTheGuestSkinsAndLeavesBuyersUnchanged() {
        fun next(id: Int, direction: Direction) =
            (SkinRepository.computeSwitch(false, SelectedSkinId(id), direction) as SkinSwitchResult.Changed).newId.id
        // For a guest, Next from 5 gives 6 while 9 and 12 give 2; Prev from 5 gives 4 while 2 and
        // 1 give 9.
        assertEquals(listOf(6, 2, 2), listOf(5, 9, 12).map { next(it, Direction.Next) })
        assertEquals(listOf(4, 9, 9), listOf(5, 2, 1).map { next(it, Direction.Prev) })
        // With the first argument true the result is Unchanged in every direction.
        Direction.values().forEach { assertSame(SkinSwitchResult.Unchanged, SkinRepository.computeSwitch(true, SelectedSkinId(5), it)) }
    }
}
