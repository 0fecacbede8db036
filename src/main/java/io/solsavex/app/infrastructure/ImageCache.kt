/*
 * Fetches images by URL through a local file cache. loadImage first makes sure the cache file
 * exists, downloading it and writing it on the io scheduler when it is absent. It then decodes the
 * file into a Texture and maps it to a Drawable. The image is always read back from the file, even
 * right after a download.
 */
package io.solsavex.app.infrastructure

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Net.HttpRequest
import io.solsavex.app.common.downloadBytes
import io.solsavex.app.common.subscribeOnGdx
import io.solsavex.app.domain.LinkUrl
import java.util.concurrent.Callable

internal fun loadImage(link: LinkUrl): rx.Single<com.badlogic.gdx.scenes.scene2d.utils.Drawable> =
    downloadIfNotExists(link).flatMap { loadFromDisk(link) }

internal fun loadFromDisk(link: LinkUrl): rx.Single<com.badlogic.gdx.scenes.scene2d.utils.Drawable> =
    decodeFile(link)

internal fun cacheFileName(link: LinkUrl): String =
    fileNameFor(link)

private fun downloadIfNotExists(link: LinkUrl) =
    fileNameFor(link).run {
        // An existing file is reused without checking its age.
        if (Gdx.files.local(this).exists())
            rx.Single.just(Unit)
        else
            downloadData(link).map { Gdx.files.local(this).writeBytes(it, false) }
                .subscribeOn(rx.schedulers.Schedulers.io())
    }

private fun downloadData(link: LinkUrl) =
    Gdx.net.downloadBytes(HttpRequest().apply {
        method = "GET"
        url = link.url
    })

private fun decodeFile(link: LinkUrl) =
    rx.Single.fromCallable(Callable { com.badlogic.gdx.graphics.Texture(Gdx.files.local(cacheFileName(link))) })
        .map(TextureMapper).subscribeOnGdx()

/**
 * The name comes from the URL's hashCode, so a negative hash gives names like cache--42.jpg.
 */
private fun fileNameFor(link: LinkUrl) =
    "cache-${link.url.hashCode()}.jpg"
