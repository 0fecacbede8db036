package io.solsavex.app.infrastructure

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Net.HttpRequest
import io.solsavex.app.common.downloadBytes
import io.solsavex.app.common.subscribeOnGdx
import io.solsavex.app.domain.LinkUrl
import java.util.concurrent.Callable

internal fun loadImage(link: LinkUrl): d.g<com.badlogic.gdx.f.a.c.f> =
    downloadIfNotExists(link).a { loadFromDisk(link) }

internal fun loadFromDisk(link: LinkUrl): d.g<com.badlogic.gdx.f.a.c.f> =
    decodeFile(link)

internal fun cacheFileName(link: LinkUrl): String =
    fileNameFor(link)

private fun downloadIfNotExists(link: LinkUrl) =
    fileNameFor(link).run {
        // An existing file is reused without checking its age.
        if (Gdx.files.c(this).exists())
            d.g.a(Unit)
        else
            downloadData(link).b { Gdx.files.c(this).writeBytes(it, false) }
                .b(d.e.a_2.a())
    }

private fun downloadData(link: LinkUrl) =
    Gdx.net.downloadBytes(HttpRequest().apply {
        method = "GET"
        url = link.url
    })

private fun decodeFile(link: LinkUrl) =
    d.g.a(Callable { com.badlogic.gdx.graphics.m(Gdx.files.c(cacheFileName(link))) })
        .b(TextureMapper).subscribeOnGdx()

private fun fileNameFor(link: LinkUrl) =
    "cache-${link.url.hashCode()}.jpg"
