package com.alvato.maxbet.SupportClass

import com.badlogic.gdx.graphics.g2d.TextureRegion

// A strip of frameCount equal frames side by side, played in a loop once every cycleTime seconds
class Animation(region: TextureRegion, private val frameCount: Int, cycleTime: Float) {
    private val frames = region.split(region.regionWidth / frameCount, region.regionHeight)[0]
    private val frameTime = cycleTime / frameCount
    private var currentFrameTime = 0f
    private var frameIndex = 0

    val frame: TextureRegion
        get() = frames[frameIndex]

    fun update(dt: Float) {
        currentFrameTime += dt
        while (currentFrameTime >= frameTime) {
            currentFrameTime -= frameTime
            frameIndex = (frameIndex + 1) % frameCount
        }
    }

    fun resetAnimation() {
        frameIndex = 0
        currentFrameTime = 0f
    }
}
