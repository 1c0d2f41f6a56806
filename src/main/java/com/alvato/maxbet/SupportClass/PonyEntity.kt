/*
 * Animates one racing pony that runs leftward once started and tells the game its lane when it
 * reaches the finish. The constructor cuts a 260x65 region from ponies.png for its animation and
 * rolls a random negative horizontal speed and a stamina value. Update changes the animation and
 * position only while run is true, and only setRun or the finish check change run. At x of 60 or
 * below the pony reports its lane through addPosition, resets its animation and stops.
 */
package com.alvato.maxbet.SupportClass

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector3
import com.alvato.maxbet.PonyGame

class PonyEntity(x: Float, y: Float, sheetX: Int, sheetY: Int, raceLane: Int, gameSystem: PonyGame) {
    var position : Vector3 = Vector3(x, y, 0f)
        internal set
    internal var speed: Vector3
    internal var ponyTexture: Texture
    internal var animation: Animation
    internal var bounds: Rectangle
    val width: Float
        get() = animation.frame.regionWidth.toFloat()
    val height: Float
        get() = animation.frame.regionHeight.toFloat()
    internal var movement: Int = 0
    internal var timer: Float = 0.0f
    val texture: TextureRegion
        get() = animation.frame
    var raceLane: Int = 0
    var gameSystem: PonyGame = gameSystem

    internal var stamina: Int = 0
    internal var tired: Boolean? = false
    internal var run: Boolean = false

    init {
        this.speed = Vector3(0f, 0f, 0f)
        this.ponyTexture = Texture("ponies.png")
        this.animation = Animation(TextureRegion(ponyTexture, sheetX, sheetY, 260, 65), 4, 0.5f)
        // The hit box is one third of a frame wide and tracks position in update.
        this.bounds = Rectangle(x, y, this.width / 3, this.height)
        // Range is -69 to -20 after truncation toward zero; for example, random 0.5 gives -45
        // pixels per second, so the pony always moves left.
        this.movement = (Math.random() * -50 - 20).toInt()
        // For example, random 0.5 gives 10; the range is 5 to 14.
        this.stamina = (Math.random() * 10 + 5).toInt()
        this.run = false
        this.raceLane = raceLane
        this.gameSystem = gameSystem
    }

    fun update(dt: Float) {
        if (run) {

            animation.update(dt)
            // Only x is scaled by dt; speed.y is added as is and stays zero as built.
            position.add(movement * dt, speed.y, 0f)
            bounds.setPosition(position.x, position.y)
            // Pony reached the finish line
            if (position.x <= 60) {
                println(raceLane)
                gameSystem.addPosition(raceLane)
                animation.resetAnimation()
                run = false
            }
        }
    }

    fun setRun(run: Boolean) {
        this.run = run
    }
    fun dispose() {
        ponyTexture.dispose()
    }
}
