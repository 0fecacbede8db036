/*
 * Wraps each server call as an rx.Single in the same way: build a parameter map, pass it with
 * getAuthKey() through withSignature, log it with values masked, and POST it to
 * ServerEnvironment.current.url under a method name. The response bytes then go through
 * downloadBytes and JsonLogger, are decoded as UTF-8 JSON into a private envelope class, and a
 * mapper turns that envelope into the domain value. Building the map, signing and logging run at
 * once when a public method is called, not on subscription, so the URL and auth key are read at
 * call time. The parser and mapper objects hold no state, and an exception thrown inside map
 * reaches the subscriber as the Single's error.
 */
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
 * Api has no fields of its own: per-call inputs come from the arguments, ServerEnvironment.current
 * and getAuthKey(), and each method returns a new Single.
 */
object Api {

    /**
     * The result is Unit whenever the body parses, because SelectSkinIgnorer drops the
     * CommonResponse. An error object sent by the server therefore does not fail this Single,
     * unlike in buySkin.
     */
    fun selectSkin(id: Int): rx.Single<Unit> =
            ServerEnvironment.current.url
                    .let { url ->
                        "selectSkin"
                                .let { method ->
                                    withApiParams(mapOf("id" to id))
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                            .doOnSuccess(JsonLogger)
                                            .map(SelectSkinResponseParser)
                                            .map(SelectSkinIgnorer)
                                }
                    }


    /**
     * This uses the same request shape as selectSkin, but BuySkinErrorChecker turns a server error
     * object into a failed Single. Success therefore means the parsed body had no error.
     */
    fun buySkin(id: Int): rx.Single<Unit> =
            ServerEnvironment.current.url
                    .let { url ->
                        "buySkin"
                                .let { method ->
                                    withApiParams(mapOf("id" to id))
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                            .doOnSuccess(JsonLogger)
                                            .map(BuySkinResponseParser)
                                            .map(BuySkinErrorChecker)
                                }
                    }


    /**
     * An empty map is passed, so the request carries only what withApiParams and withSignature
     * add. The Config is the envelope's response field, returned unchanged.
     */
    fun getConfig(): rx.Single<Config> =
            ServerEnvironment.current.url
                    .let { url ->
                        "config"
                                .let { method ->
                                    withApiParams(emptyMap())
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                            .doOnSuccess(JsonLogger)
                                            .map(ConfigResponseParser)
                                            .map(ConfigMapper)
                                }
                    }

    /**
     * This follows the same flow as getConfig under the method name "userInfo". The UserInfo is
     * taken straight from the envelope's response field.
     */
    fun getUserInfo(): rx.Single<UserInfo> =
            ServerEnvironment.current.url
                    .let { url ->
                        "userInfo"
                                .let { method ->
                                    withApiParams(emptyMap())
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                            .doOnSuccess(JsonLogger)
                                            .map(UserInfoResponseParser)
                                            .map(UserInfoMapper)
                                }
                    }

    /**
     * The return type is inferred as rx.Single<AuthKey> from AuthKeyMapper. The token's value is
     * sent under "access_token", while the signature still uses whatever getAuthKey() returns at
     * call time.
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
                                    .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                    .doOnSuccess(JsonLogger)
                                    .map(AuthResponseParser)
                                    .map(AuthKeyMapper)
                        }
                    }


    /**
     * The method name "configuration" differs from getConfig's "config", and the two parse into
     * different envelope types. Swapping either name would parse a body into the wrong shape.
     */
    fun getGameConfig(): rx.Single<GameConfig> =
            ServerEnvironment.current.url
                    .let { url ->
                        "configuration"
                                .let { method ->
                                    withApiParams(emptyMap())
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                            .doOnSuccess(JsonLogger)
                                            .map(GameConfigResponseParser)
                                            .map(GameConfigMapper)
                                }
                    }

    /**
     * This is the same flow under "getAvailableSkins". The SkinsConfig is taken from the
     * envelope's response field.
     */
    fun getSkinsConfig(): rx.Single<SkinsConfig> =
            ServerEnvironment.current.url
                    .let { url ->
                        "getAvailableSkins"
                                .let { method ->
                                    withApiParams(emptyMap())
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                            .doOnSuccess(JsonLogger)
                                            .map(SkinsConfigResponseParser)
                                            .map(SkinsConfigMapper)
                                }
                    }

    /**
     * bonusName is sent under the key "pack". The Boolean is true only when the parsed body has no
     * error object, so a server error gives false rather than a failed Single, and callers must
     * check the value.
     */
    fun buyVip(bonusName: String): rx.Single<Boolean> =
            ServerEnvironment.current.url
                    .let { url ->
                        "buyVip"
                                .let { method ->
                                    withApiParams(mapOf("pack" to bonusName))
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                            .doOnSuccess(JsonLogger)
                                            .map(BuyVipResponseParser)
                                            .map(BuyVipSuccessMapper)
                                }
                    }


    /**
     * The map keys differ from the argument names: productId goes out as "product_id" and
     * packageId as "package_name". The Boolean is the server's own response field, and BuyResponse
     * has no error field, so an error object in the body is not read.
     */
    fun buyGoogle(packageId: String, productId: String, token: String): rx.Single<Boolean> =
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
                                            .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                            .doOnSuccess(JsonLogger)
                                            .map(BuyGoogleResponseParser)
                                            .map(BuyGoogleResultMapper)
                                }
                    }


    /**
     * The list sits two levels deep in the body, under response and then rooms. RoomsMapper
     * unwraps both levels.
     */
    fun getRooms(): rx.Single<List<Room>> =
            ServerEnvironment.current.url
                    .let { url ->
                        "rooms"
                                .let { method ->
                                    withApiParams(emptyMap())
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                            .doOnSuccess(JsonLogger)
                                            .map(RoomResponseParser)
                                            .map(RoomsMapper)
                                }
                    }



    /**
     * This differs from validateNick only in the method name. Both send the nick's value under
     * "nick" and turn the returned string into a NickUsage through valueOf.
     */
    fun getNickUsage(nick: Nick): rx.Single<NickUsage> =
            ServerEnvironment.current.url
                    .let { url ->
                        "getNickUsage"
                                .let { method ->
                                    withApiParams(mapOf("nick" to nick.value))
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                            .doOnSuccess(JsonLogger)
                                            .map(NickUsageResponseParser)
                                            .map(NickUsageMapper)
                                }
                    }



    /**
     * This parses the same NickUsageResponse shape as getNickUsage. A string that
     * NickUsage.valueOf does not accept fails the Single with whatever valueOf throws.
     */
    fun validateNick(nick: Nick): rx.Single<NickUsage> =
            ServerEnvironment.current.url
                    .let { url ->
                        "validateNick"
                                .let { method ->
                                    withApiParams(mapOf("nick" to nick.value))
                                            .let { params -> withSignature(params, getAuthKey()) }
                                            .also { jsonParams -> logParams(jsonParams) }
                                            .let { jsonParams -> postRequest(url, method, jsonParams) }
                                            .let { request -> com.badlogic.gdx.Gdx.net.downloadBytes(request) }
                                            .doOnSuccess(JsonLogger)
                                            .map(ValidateNickResponseParser)
                                            .map(ValidateNickMapper)
                                }
                    }

    // Values are masked so that auth keys and tokens stay out of the log.
    private fun logParams(params: Map<String, *>) {
        // mapValues keeps every key and replaces every value, including the signature's entries.
        // For selectSkin(7), the log shows which keys were sent, but 7 appears as *** like
        // everything else.
        println("LOG: TO JSON = " + JsonMapper.toJson(params.mapValues { "***" }))
    }


    /**
     * error is nullable, and null is what buySkin and buyVip treat as success. selectSkin never
     * reads it.
     */
    private class CommonResponse(val error: Error?) : Entity {
        /**
         * This holds the numeric code that BuySkinErrorChecker passes to ErrorCodeException.
         */
        internal class Error(val error_code: Int) : Entity
    }

    /**
     * response stays a raw String here. It only becomes a NickUsage in the mappers.
     */
    private class NickUsageResponse(val response: String) : Entity

    private class SkinsConfigResponse(val response: SkinsConfig) : Entity

    private class GameConfigResponse(val response: GameConfig) : Entity

    /**
     * This is read only by buyGoogle, whose result is this flag as sent.
     */
    private class BuyResponse(val response: Boolean) : Entity

    private class UserInfoResponse(val response: UserInfo) : Entity
    private class ConfigResponse(val response: Config) : Entity

    /**
     * The nesting mirrors the body: response holds a RoomHolder, and that holds the list.
     */
    private class RoomResponse(val response: RoomHolder) : Entity {
        internal class RoomHolder(val rooms: List<Room>) : Entity
    }

    /**
     * AuthKeyMapper reads auth_key from the nested Response and wraps it in an AuthKey.
     */
    private class AuthResponse(val response: Response) : Entity {
        internal class Response(val auth_key: String) : Entity
    }

    /**
     * The bytes are always decoded as UTF-8, whatever charset the server declares, and then parsed
     * into CommonResponse. Anything fromJson throws for a body that does not fit ends the Single
     * with an error.
     */
    private object SelectSkinResponseParser : rx.functions.Func1<ByteArray, CommonResponse> {
        override fun call(bytes: ByteArray): CommonResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<CommonResponse>(json) }
    }

    /**
     * This shares its target type with NickUsageResponseParser. Only the pipeline that uses each
     * one differs.
     */
    private object ValidateNickResponseParser : rx.functions.Func1<ByteArray, NickUsageResponse> {
        override fun call(bytes: ByteArray): NickUsageResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<NickUsageResponse>(json) }
    }

    /**
     * This parses the nested auth envelope that AuthKeyMapper later unwraps.
     */
    private object AuthResponseParser : rx.functions.Func1<ByteArray, AuthResponse> {
        override fun call(bytes: ByteArray): AuthResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<AuthResponse>(json) }
    }

    private object UserInfoResponseParser : rx.functions.Func1<ByteArray, UserInfoResponse> {
        override fun call(bytes: ByteArray): UserInfoResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<UserInfoResponse>(json) }
    }

    /**
     * ConfigResponse and GameConfigResponse are separate types, so this parser and
     * GameConfigResponseParser cannot be swapped.
     */
    private object ConfigResponseParser : rx.functions.Func1<ByteArray, ConfigResponse> {
        override fun call(bytes: ByteArray): ConfigResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<ConfigResponse>(json) }
    }

    /**
     * This parses the same CommonResponse as the selectSkin and buyVip parsers. What happens to
     * the error field is decided by the mapper that follows.
     */
    private object BuySkinResponseParser : rx.functions.Func1<ByteArray, CommonResponse> {
        override fun call(bytes: ByteArray): CommonResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<CommonResponse>(json) }
    }

    /**
     * The parsed error field feeds BuyVipSuccessMapper, which turns it into a Boolean.
     */
    private object BuyVipResponseParser : rx.functions.Func1<ByteArray, CommonResponse> {
        override fun call(bytes: ByteArray): CommonResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<CommonResponse>(json) }
    }

    /**
     * BuyResponse holds only the Boolean, so any error object in this body is not parsed.
     */
    private object BuyGoogleResponseParser : rx.functions.Func1<ByteArray, BuyResponse> {
        override fun call(bytes: ByteArray): BuyResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<BuyResponse>(json) }
    }

    /**
     * This produces the two-level RoomResponse that RoomsMapper unwraps.
     */
    private object RoomResponseParser : rx.functions.Func1<ByteArray, RoomResponse> {
        override fun call(bytes: ByteArray): RoomResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<RoomResponse>(json) }
    }

    private object GameConfigResponseParser : rx.functions.Func1<ByteArray, GameConfigResponse> {
        override fun call(bytes: ByteArray): GameConfigResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<GameConfigResponse>(json) }
    }

    private object SkinsConfigResponseParser : rx.functions.Func1<ByteArray, SkinsConfigResponse> {
        override fun call(bytes: ByteArray): SkinsConfigResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<SkinsConfigResponse>(json) }
    }

    private object NickUsageResponseParser : rx.functions.Func1<ByteArray, NickUsageResponse> {
        override fun call(bytes: ByteArray): NickUsageResponse =
                bytes.toString(Charsets.UTF_8)
                        .let { json -> JsonMapper.fromJson<NickUsageResponse>(json) }
    }

    /**
     * The body is empty, so call returns Unit for any response, error or not.
     */
    private object SelectSkinIgnorer : rx.functions.Func1<CommonResponse, Unit> {
        override fun call(response: CommonResponse) {
        }
    }

    /**
     * This returns Unit when error is null. Otherwise it throws, and inside map that becomes the
     * Single's error.
     */
    private object BuySkinErrorChecker : rx.functions.Func1<CommonResponse, Unit> {
        override fun call(response: CommonResponse) {
            // If the body's error carries error_code 5, subscribers to buySkin receive
            // ErrorCodeException(5) instead of success.
            response.error?.let { throw ErrorCodeException(it.error_code) }
        }
    }

    /**
     * The envelope's inner value is passed through with no checks.
     */
    private object ConfigMapper : rx.functions.Func1<ConfigResponse, Config> {
        override fun call(response: ConfigResponse): Config {
            return response.response
        }
    }

    /**
     * The string must match a name that NickUsage.valueOf accepts. Anything that valueOf throws
     * surfaces as the error of getNickUsage.
     */
    private object NickUsageMapper : rx.functions.Func1<NickUsageResponse, NickUsage> {
        override fun call(response: NickUsageResponse): NickUsage {
            return NickUsage.valueOf(response.response)
        }
    }

    /**
     * This does the same conversion as NickUsageMapper, kept as a separate object for
     * validateNick.
     */
    private object ValidateNickMapper : rx.functions.Func1<NickUsageResponse, NickUsage> {
        override fun call(response: NickUsageResponse): NickUsage {
            return NickUsage.valueOf(response.response)
        }
    }

    /**
     * Only the auth_key string is kept. The rest of the envelope is dropped.
     */
    private object AuthKeyMapper : rx.functions.Func1<AuthResponse, AuthKey> {
        override fun call(response: AuthResponse): AuthKey {
            return AuthKey(response.response.auth_key)
        }
    }

    private object UserInfoMapper : rx.functions.Func1<UserInfoResponse, UserInfo> {
        override fun call(response: UserInfoResponse): UserInfo {
            return response.response
        }
    }

    private object SkinsConfigMapper : rx.functions.Func1<SkinsConfigResponse, SkinsConfig> {
        override fun call(response: SkinsConfigResponse): SkinsConfig {
            return response.response
        }
    }

    private object GameConfigMapper : rx.functions.Func1<GameConfigResponse, GameConfig> {
        override fun call(response: GameConfigResponse): GameConfig {
            return response.response
        }
    }

    /**
     * This returns the list held in the RoomHolder. An empty rooms list in the body gives an empty
     * list here, not an error.
     */
    private object RoomsMapper : rx.functions.Func1<RoomResponse, List<Room>> {
        override fun call(response: RoomResponse): List<Room> {
            return response.response.rooms
        }
    }

    /**
     * A body without an error object maps to true; a body with an error, whatever its code, maps
     * to false, and the code is not passed on.
     */
    private object BuyVipSuccessMapper : rx.functions.Func1<CommonResponse, Boolean> {
        override fun call(response: CommonResponse): Boolean {
            return response.error == null
        }
    }

    /**
     * This returns the server's flag unchanged, so false from the server is a normal success
     * value, not an error.
     */
    private object BuyGoogleResultMapper : rx.functions.Func1<BuyResponse, Boolean> {
        override fun call(response: BuyResponse): Boolean {
            return response.response
        }
    }


}
