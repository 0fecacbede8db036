/*
 * Android entry activity. onCreate builds the platform services and stores adShower and
 * entitlementChecker on the activity itself, as its AppComponent properties. Every other service
 * goes into the global slots of ServiceLocator. All of this happens before initialize starts
 * SlizarioGame, so the game starts with every slot already filled.
 */
package io.solsavex.app

import android.os.Bundle
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import io.solsavex.app.domain.AdShower
import io.solsavex.app.infrastructure.AppComponent
import io.solsavex.app.infrastructure.EntitlementChecker
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.platform.ApiServer
import io.solsavex.app.platform.ConfirmDialogPrompt
import io.solsavex.app.platform.GooglePlayBilling
import io.solsavex.app.platform.GoogleServices
import io.solsavex.app.platform.VkSocialService
import io.solsavex.app.platform.ads.AdRouter

/**
 * The activity Android starts: it hands the platform services to the game and runs SlizarioGame.
 */
class AndroidLauncher : AndroidApplication(), AppComponent {
    /**
     * Both properties are lateinit, so reading either one before onCreate has assigned it throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var adShower: AdShower
    override lateinit var entitlementChecker: EntitlementChecker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adShower = AdRouter(this)
        entitlementChecker = ConfirmDialogPrompt(this)
        ServiceLocator.timers = io.solsavex.app.platform.NotificationScheduler(this)
        ServiceLocator.vk = VkSocialService(application)
        // ApiServer is assigned without a constructor call, so config holds that single existing
        // instance rather than a new object.
        ServiceLocator.config = ApiServer
        // Preferences are opened by the fixed name "slizario", so everything read or written
        // through ServiceLocator.preferences shares this one store.
        ServiceLocator.preferences = getPreferences("slizario")
        ServiceLocator.analytics = GoogleServices(this)
        ServiceLocator.billing = GooglePlayBilling(this)
        initialize(SlizarioGame(), AndroidApplicationConfiguration())
    }
}
