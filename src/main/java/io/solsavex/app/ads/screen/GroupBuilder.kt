/*
 * Nests a WrapFillLayout inside the current parent and runs the caller's builder against it.
 */
package io.solsavex.app.ads.screen

import io.solsavex.app.common.SceneContext

fun SceneContext.buildGroup(init: SceneContext.() -> Unit) {
    val group = WrapFillLayout()
    // The group is attached before init runs, and init gets it as parent, so everything built
    // there lands inside this group.
    parent.addActor(group)
    SceneContext(
        env,
        app,
        group, //new parent
        resources, stage
    ).init()
}
