/*
 * Builds a stack group holding one row: a left button, a preview of the current skin's balls and a
 * right button. It subscribes to SelectedSkinId events on the context's event hub and rebuilds the
 * row on each one. After subscribing, it builds the row once directly. Both paths clear the
 * parent's children first, so a rebuild replaces the row. Each click calls SkinNavigator with the
 * env argument: the left button passes Next, while the preview and the right button pass Prev.
 */
package io.solsavex.app.ads.screen

import io.solsavex.app.common.Direction
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.row
import io.solsavex.app.domain.BallRowRenderer
import io.solsavex.app.domain.SelectedSkinId
import io.solsavex.app.domain.SkinRepository
import io.solsavex.app.infrastructure.AppContext

fun SceneContext.buildSkinSelector(env: AppContext) = stackGroup {

    this.env.eventHub
            .subscribe(SelectedSkinId::class) {
                // Without this clear, each event would add another row beside the old ones.
                parent.clearChildren()
                row(13f) {
                    imageWidget {
                        setButtonImages("select_left")
                        setSize(37f, 58f)
                        onClick {
                            SkinNavigator.handleDirection(env, Direction.Next)
                        }
                    }

                    addWidget(SkinPreview().apply {
                        // The skin is read when the event arrives, so the preview shows whichever
                        // skin is current then.
                        setModel(BallRowRenderer.createSkinBalls(SkinRepository.currentSkin, resources))
                        setSize(-1f, -1f)
                        onClick {
                            SkinNavigator.handleDirection(env, Direction.Prev)
                        }

                    })

                    imageWidget {
                        setButtonImages("select_right")
                        setSize(37f, 58f)
                        onClick {
                            SkinNavigator.handleDirection(env, Direction.Prev)
                        }
                    }
                }
            }

    // The initial build, before any event, shows the skin current when the selector is created.
    parent.clearChildren()
    row(13f) {
        imageWidget {
            setButtonImages("select_left")
            setSize(37f, 58f)
            onClick {
                SkinNavigator.handleDirection(env, Direction.Next)
            }
        }

        addWidget(SkinPreview().apply {
            setModel(BallRowRenderer.createSkinBalls(SkinRepository.currentSkin, resources))
            setSize(-1f, -1f)
            onClick {
                SkinNavigator.handleDirection(env, Direction.Prev)
            }

        })

        imageWidget {
            setButtonImages("select_right")
            setSize(37f, 58f)
            onClick {
                SkinNavigator.handleDirection(env, Direction.Prev)
            }
        }
    }

}
