package io.solsavex.app.infrastructure

import io.solsavex.app.common.JsonMapper
import io.solsavex.app.common.downloadBytes
import io.solsavex.app.domain.AuthKey
import io.solsavex.app.domain.Config
import io.solsavex.app.domain.ErrorCodeException
import io.solsavex.app.domain.GameConfig
import io.solsavex.app.domain.Nick
import io.solsavex.app.domain.NickUsage
import io.solsavex.app.domain.Room
import io.solsavex.app.domain.SkinsConfig
import io.solsavex.app.domain.Token
import io.solsavex.app.domain.UserInfo
import server.ServerEnvironment

/**
 * Every public call follows the same sequence for one server method name. Params get the API
 * fields and are then signed with the current auth key. Only their keys are logged, and they are
 * posted to the environment URL that is current at call time. The reply bytes then pass through
 * JsonLogger, a parser and a final mapper or checker.
 */
object Api {

    /**
     * Server errors are discarded here: SelectSkinIgnorer never reads the error field, so a
     * rejected selection still completes with Unit. Compare buySkin, which throws.
     */
    fun selectSkin(id: Int): d.g<Unit> =
            ServerEnvironment.current.url
                    .let { url ->
                        "selectSkin"
                                .let { method ->
                                    withApiParams(mapOf("id" to id))
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                            .b(JsonLogger)
                                            .b(SelectSkinResponseParser)
                                            .b(SelectSkinIgnorer)
                                }
                    }


    /**
     * A reply carrying an error object makes BuySkinErrorChecker throw ErrorCodeException with the
     * server's error_code. Only a reply without one completes with Unit.
     */
    fun buySkin(id: Int): d.g<Unit> =
            ServerEnvironment.current.url
                    .let { url ->
                        "buySkin"
                                .let { method ->
                                    withApiParams(mapOf("id" to id))
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                            .b(JsonLogger)
                                            .b(BuySkinResponseParser)
                                            .b(BuySkinErrorChecker)
                                }
                    }


    fun getConfig(): d.g<Config> =
            ServerEnvironment.current.url
                    .let { url ->
                        "config"
                                .let { method ->
                                    withApiParams(emptyMap())
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                            .b(JsonLogger)
                                            .b(ConfigResponseParser)
                                            .b(ConfigMapper)
                                }
                    }

    fun getUserInfo(): d.g<UserInfo> =
            ServerEnvironment.current.url
                    .let { url ->
                        "userInfo"
                                .let { method ->
                                    withApiParams(emptyMap())
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                            .b(JsonLogger)
                                            .b(UserInfoResponseParser)
                                            .b(UserInfoMapper)
                                }
                    }

    /**
     * The return type is inferred from the last stage, AuthKeyMapper, which yields an AuthKey.
     * This request is itself signed with getAuthKey(), like every other call.
     */
    fun auth(accessToken: Token) =
            ServerEnvironment.current.url
                    .let { url ->
                        "auth"
                        .let { method ->
                            withApiParams(mapOf("access_token" to accessToken.value))
                                    .let { params -> withSignature(params, getAuthKey()) }
                                    .also { jsonParams -> logParams(jsonParams) }
                                    .let { jsonParams -> postRequest(url, method, jsonParams) }
                                    .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                    .b(JsonLogger)
                                    .b(AuthResponseParser)
                                    .b(AuthKeyMapper)
                        }
                    }


    fun getGameConfig(): d.g<GameConfig> =
            ServerEnvironment.current.url
                    .let { url ->
                        "configuration"
                                .let { method ->
                                    withApiParams(emptyMap())
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                            .b(JsonLogger)
                                            .b(GameConfigResponseParser)
                                            .b(GameConfigMapper)
                                }
                    }

    fun getSkinsConfig(): d.g<SkinsConfig> =
            ServerEnvironment.current.url
                    .let { url ->
                        "getAvailableSkins"
                                .let { method ->
                                    withApiParams(emptyMap())
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                            .b(JsonLogger)
                                            .b(SkinsConfigResponseParser)
                                            .b(SkinsConfigMapper)
                                }
                    }

    /**
     * Unlike buySkin, an error reply is reported as false rather than thrown. The error code is
     * dropped.
     */
    fun buyVip(bonusName: String): d.g<Boolean> =
            ServerEnvironment.current.url
                    .let { url ->
                        "buyVip"
                                .let { method ->
                                    withApiParams(mapOf("pack" to bonusName))
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                            .b(JsonLogger)
                                            .b(BuyVipResponseParser)
                                            .b(BuyVipSuccessMapper)
                                }
                    }


    /**
     * The result is the server's own boolean from BuyResponse. That shape has no error field, so
     * an error object in the reply is not read by this chain.
     */
    fun buyGoogle(packageId: String, productId: String, token: String): d.g<Boolean> =
            ServerEnvironment.current.url
                    .let { url ->
                        "buyGoogle"
                                .let { method ->
                                    withApiParams(mapOf(
                                            "product_id" to productId,
                                            "package_name" to packageId,
                                            "token" to token
                                    ))
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                            .b(JsonLogger)
                                            .b(BuyGoogleResponseParser)
                                            .b(BuyGoogleResultMapper)
                                }
                    }


    /**
     * The server wraps the list one level deeper than the other calls, as {"response": {"rooms":
     * [...]}}. RoomsMapper unwraps both levels.
     */
    fun getRooms2(): d.g<List<Room>> =
            ServerEnvironment.current.url
                    .let { url ->
                        "rooms"
                                .let { method ->
                                    withApiParams(emptyMap())
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                            .b(JsonLogger)
                                            .b(RoomResponseParser)
                                            .b(RoomsMapper)
                                }
                    }



    /**
     * The reply string must equal a NickUsage constant name exactly. NickUsageMapper uses
     * Enum.valueOf, which throws IllegalArgumentException on any other value, including a
     * different letter case.
     */
    fun getNickUsage(nick: Nick): d.g<NickUsage> =
            ServerEnvironment.current.url
                    .let { url ->
                        "getNickUsage"
                                .let { method ->
                                    withApiParams(mapOf("nick" to nick.value))
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                            .b(JsonLogger)
                                            .b(NickUsageResponseParser)
                                            .b(NickUsageMapper)
                                }
                    }



    /**
     * This call shares the reply shape and the strict name match of getNickUsage. It differs only
     * in the method name and in its own parser and mapper objects.
     */
    fun validateNick(nick: Nick): d.g<NickUsage> =
            ServerEnvironment.current.url
                    .let { url ->
                        "validateNick"
                                .let { method ->
                                    withApiParams(mapOf("nick" to nick.value))
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.g.f.downloadBytes(request) }
                                            .b(JsonLogger)
                                            .b(ValidateNickResponseParser)
                                            .b(ValidateNickMapper)
                                }
                    }

    // Values are masked so that auth keys and tokens stay out of the log.
    private fun logParams(params: Map<String, *>) {
        // Every value, including ids and nicks, is replaced by the same mask. With no params, an
        // empty object is printed.
        println("LOG: TO JSON = " + JsonMapper.toJson(params.mapValues { "***" }))
    }


    /**
     * error is nullable, and a reply without an error decodes to null. BuySkinErrorChecker and
     * BuyVipSuccessMapper both treat null as success.
     */
    private class CommonResponse(val error: Error?) : Entity {
        internal class Error(val error_code: Int) : Entity
    }

    private class NickUsageResponse(val response: String) : Entity

    private class SkinsConfigResponse(val response: SkinsConfig) : Entity

    private class GameConfigResponse(val response: GameConfig) : Entity

    private class BuyResponse(val response: Boolean) : Entity

    private class UserInfoResponse(val response: UserInfo) : Entity
    private class ConfigResponse(val response: Config) : Entity

    /**
     * RoomHolder mirrors the nested "rooms" object inside "response". Removing this level would
     * break RoomsMapper.
     */
    private class RoomResponse(val response: RoomHolder) : Entity {
        internal class RoomHolder(val rooms: List<Room>) : Entity
    }

    /**
     * auth_key keeps the payload's snake_case spelling, as error_code does in CommonResponse.
     */
    private class AuthResponse(val response: Response) : Entity {
        internal class Response(val auth_key: String) : Entity
    }

    /**
     * Reply bytes are always decoded as UTF-8 before JSON parsing, here and in every parser below.
     */
    private object SelectSkinResponseParser : d.b.e<ByteArray, CommonResponse> {
        override fun a(bytes: ByteArray): CommonResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<CommonResponse>(json) }
    }

    private object ValidateNickResponseParser : d.b.e<ByteArray, NickUsageResponse> {
        override fun a(bytes: ByteArray): NickUsageResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<NickUsageResponse>(json) }
    }

    private object AuthResponseParser : d.b.e<ByteArray, AuthResponse> {
        override fun a(bytes: ByteArray): AuthResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<AuthResponse>(json) }
    }

    private object UserInfoResponseParser : d.b.e<ByteArray, UserInfoResponse> {
        override fun a(bytes: ByteArray): UserInfoResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<UserInfoResponse>(json) }
    }

    private object ConfigResponseParser : d.b.e<ByteArray, ConfigResponse> {
        override fun a(bytes: ByteArray): ConfigResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<ConfigResponse>(json) }
    }

    /**
     * This decodes the same shape as SelectSkinResponseParser and BuyVipResponseParser. The
     * objects are kept separate per call.
     */
    private object BuySkinResponseParser : d.b.e<ByteArray, CommonResponse> {
        override fun a(bytes: ByteArray): CommonResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<CommonResponse>(json) }
    }

    private object BuyVipResponseParser : d.b.e<ByteArray, CommonResponse> {
        override fun a(bytes: ByteArray): CommonResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<CommonResponse>(json) }
    }

    private object BuyGoogleResponseParser : d.b.e<ByteArray, BuyResponse> {
        override fun a(bytes: ByteArray): BuyResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<BuyResponse>(json) }
    }

    private object RoomResponseParser : d.b.e<ByteArray, RoomResponse> {
        override fun a(bytes: ByteArray): RoomResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<RoomResponse>(json) }
    }

    private object GameConfigResponseParser : d.b.e<ByteArray, GameConfigResponse> {
        override fun a(bytes: ByteArray): GameConfigResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<GameConfigResponse>(json) }
    }

    private object SkinsConfigResponseParser : d.b.e<ByteArray, SkinsConfigResponse> {
        override fun a(bytes: ByteArray): SkinsConfigResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<SkinsConfigResponse>(json) }
    }

    private object NickUsageResponseParser : d.b.e<ByteArray, NickUsageResponse> {
        override fun a(bytes: ByteArray): NickUsageResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<NickUsageResponse>(json) }
    }

    /**
     * This deliberately reads nothing, so no reply content can fail selectSkin once it has parsed.
     */
    private object SelectSkinIgnorer : d.b.e<CommonResponse, Unit> {
        override fun a(response: CommonResponse) {
        }
    }

    private object BuySkinErrorChecker : d.b.e<CommonResponse, Unit> {
        override fun a(response: CommonResponse) {
            // The throw happens only when error is present. Its absence is the success case.
            response.error?.let { throw ErrorCodeException(it.error_code) }
        }
    }

    private object ConfigMapper : d.b.e<ConfigResponse, Config> {
        override fun a(response: ConfigResponse): Config {
            return response.response
        }
    }

    private object NickUsageMapper : d.b.e<NickUsageResponse, NickUsage> {
        override fun a(response: NickUsageResponse): NickUsage {
            // Enum.valueOf is case-sensitive and throws on unknown names. A new server value
            // therefore needs a matching NickUsage constant.
            return NickUsage.valueOf(response.response)
        }
    }

    private object ValidateNickMapper : d.b.e<NickUsageResponse, NickUsage> {
        override fun a(response: NickUsageResponse): NickUsage {
            return NickUsage.valueOf(response.response)
        }
    }

    private object AuthKeyMapper : d.b.e<AuthResponse, AuthKey> {
        override fun a(response: AuthResponse): AuthKey {
            // The raw string is wrapped without checks, so an empty auth_key still becomes an
            // AuthKey.
            return AuthKey(response.response.auth_key)
        }
    }

    private object UserInfoMapper : d.b.e<UserInfoResponse, UserInfo> {
        override fun a(response: UserInfoResponse): UserInfo {
            return response.response
        }
    }

    private object SkinsConfigMapper : d.b.e<SkinsConfigResponse, SkinsConfig> {
        override fun a(response: SkinsConfigResponse): SkinsConfig {
            return response.response
        }
    }

    private object GameConfigMapper : d.b.e<GameConfigResponse, GameConfig> {
        override fun a(response: GameConfigResponse): GameConfig {
            return response.response
        }
    }

    private object RoomsMapper : d.b.e<RoomResponse, List<Room>> {
        override fun a(response: RoomResponse): List<Room> {
            return response.response.rooms
        }
    }

    private object BuyVipSuccessMapper : d.b.e<CommonResponse, Boolean> {
        override fun a(response: CommonResponse): Boolean {
            // Success means only that no error object was present. Nothing else in the reply is
            // inspected.
            return response.error == null
        }
    }

    private object BuyGoogleResultMapper : d.b.e<BuyResponse, Boolean> {
        override fun a(response: BuyResponse): Boolean {
            // The boolean is passed through unchanged, so false here comes from the server, not
            // from an error check.
            return response.response
        }
    }


}
