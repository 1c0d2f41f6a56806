/*
 * Drives PonyGame's menu, pony choice, betting, race and result board through its stage without a
 * window, using libGDX's headless backend. Gdx.gl is a Mockito GL20 that returns nonzero handles
 * and reports every shader compile and link as successful, so the game can create its shaders and
 * textures. The player's balance is kept in the PonyPrefs preferences under playerMoney; each test
 * clears it, and startGame can seed it before create. Taps are fired straight at actors, and
 * finishing orders are fed in with addPosition, so payout checks do not need to run a race.
 */
package com.alvato.maxbet

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.mockito.ArgumentMatchers.anyInt
import org.mockito.Mockito.any
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import java.nio.IntBuffer

// PonyGame on libGDX's headless backend; a GL20 mock stands in for the missing OpenGL ES device
class PonyGameTest {
    /**
     * The backend and the GL mock are built once and shared by every test in the class, because
     * Gdx keeps them in static fields.
     */
    companion object {
        private lateinit var backend: HeadlessApplication

        @BeforeClass
        @JvmStatic
        fun startHeadlessBackend() {
            // Sets Gdx.app and the other static services using an empty listener; the GL fields
            // are replaced just below.
            backend = HeadlessApplication(object : ApplicationAdapter() {})
            val gl = mock(GL20::class.java)
            // Returns handle 1 for shaders, programs and textures, where Mockito's default would
            // be 0.
            `when`(gl.glCreateShader(anyInt())).thenReturn(1)
            `when`(gl.glCreateProgram()).thenReturn(1)
            `when`(gl.glGenTexture()).thenReturn(1)
            // Writes 1 into the buffer only for compile-status and link-status queries, so
            // ShaderProgram reads success. Other queries leave the buffer untouched.
            val statusOk = { pname: Int, buffer: IntBuffer ->
                if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) buffer.put(0, 1)
            }
            doAnswer { statusOk(it.getArgument(1), it.getArgument(2)) }.`when`(gl).glGetShaderiv(anyInt(), anyInt(), any())
            doAnswer { statusOk(it.getArgument(1), it.getArgument(2)) }.`when`(gl).glGetProgramiv(anyInt(), anyInt(), any())
            Gdx.gl = gl
            Gdx.gl20 = gl
        }

        /**
         * Stops the backend after the last test in the class.
         */
        @AfterClass
        @JvmStatic
        fun stopHeadlessBackend() = backend.exit()
    }

    /**
     * Read fresh from Gdx.app on every use; it is the same store whose playerMoney the tests
     * compare with player.money.
     */
    private val prefs get() = Gdx.app.getPreferences("PonyPrefs")

    /**
     * With nothing saved, the game starts at 3000, as the payout test asserts. The payout test
     * also calls this between its cases.
     */
    @Before
    fun clearSavedBalance() {
        prefs.clear()
        prefs.flush()
    }

    /**
     * The seeded balance is flushed before create, so the new game reads it. One render then runs
     * the first frame.
     */
    private fun startGame(savedMoney: Int? = null): PonyGame {
        savedMoney?.let { prefs.putInteger("playerMoney", it).flush() }
        val game = PonyGame()
        game.create()
        game.render()
        return game
    }

    /**
     * The four racers, for checks that must hold for every pony.
     */
    private fun PonyGame.ponies() = listOf(firstPony, secondPony, thirdPony, fourthPony)

    // A touch down and up in the middle of the button, as the stage hands it on
    private fun PonyGame.tap(actor: Actor) {
        // Stage coordinates of the actor's centre, so listeners that read stageX and stageY see a
        // point inside the actor.
        val point = actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2))
        // Touch down and then touch up, in that order, so a listener waiting for a full press and
        // release sees one.
        for (type in listOf(InputEvent.Type.touchDown, InputEvent.Type.touchUp)) {
            val event = InputEvent()
            event.type = type
            event.stage = stage
            event.stageX = point.x
            event.stageY = point.y
            // fire delivers to the actor and its ancestors without any hit test. The tests use
            // stage.hit separately to check what a real touch would reach.
            actor.fire(event)
        }
    }

    /**
     * Chooses a pony, presses start, then renders once so the frame after the start has run.
     */
    private fun PonyGame.startRace(pony: Actor) {
        tap(pony)
        tap(playButtonBG)
        render()
    }

    @Test
    fun menuPlayButtonOpensRace() {
        val game = startGame()
        assertEquals(SceneName.MENU, game.sceneName)
        game.tap(game.playButton)
        assertEquals(SceneName.GAME, game.sceneName)
    }

    @Test
    fun choosingPonyArmsStartWhichTakesTheBet() {
        val game = startGame()
        game.tap(game.playButton)
        game.render()
        // Nothing hidden answers a tap on the empty lower-left of the track
        assertNull(game.stage.hit(5f, 5f, true))
        game.tap(game.playButtonBG)
        assertFalse(game.ponies().any { it.run!! })

        game.tap(game.chooseFirstPony)
        game.tap(game.chooseThirdPony)
        assertEquals(3, game.player.choosenPony)
        assertTrue(game.chooseThirdPony.isChecked && !game.chooseFirstPony.isChecked)
        game.tap(game.playButtonBG)
        assertEquals(2990, game.player.money)
        assertEquals(2990, prefs.getInteger("playerMoney"))
        assertTrue(game.ponies().all { it.run!! })

        val broke = startGame(savedMoney = 0)
        broke.startRace(broke.chooseFirstPony)
        assertFalse(broke.ponies().any { it.run!! })
    }

    @Test
    fun betStaysWithinOneToTwentyAndBalance() {
        val game = startGame()
        repeat(15) { game.tap(game.lessMoneyButton) }
        assertEquals(1, game.betText)
        repeat(25) { game.tap(game.addMoneyButton) }
        assertEquals(20, game.betText)

        val poor = startGame(savedMoney = 12)
        repeat(5) { poor.tap(poor.addMoneyButton) }
        assertEquals(12, poor.betText)
    }

    @Test
    fun raceRecordsFinishingOrderAndShowsResult() {
        val game = startGame()
        game.tap(game.playButton)
        game.startRace(game.chooseFirstPony)
        val order = mutableListOf<Int>()
        var steps = 0
        while (order.size < 4 && steps++ < 1000) {
            for (pony in game.ponies()) {
                pony.update(0.25f)
                if (!pony.run!! && pony.raceLane !in order) order.add(pony.raceLane)
            }
        }
        assertEquals(order, game.positions)
        assertTrue(game.raceFinish)
        game.render()
    }

    @Test
    fun payoutFollowsChosenPonysPlace() {
        for ((order, result, money) in listOf(
            Triple(listOf(2, 1, 3, 4), "You win 1st prize", 3010),
            Triple(listOf(1, 2, 3, 4), "You win 2nd prize", 3000),
            Triple(listOf(1, 3, 4, 2), "You lose!", 2990))) {
            clearSavedBalance()
            val game = startGame()
            assertEquals(3000, game.player.money)
            game.startRace(game.chooseSecondPony)
            order.forEach(game::addPosition)
            assertEquals(result, game.result)
            assertEquals(money, game.player.money)
            assertEquals(money, prefs.getInteger("playerMoney"))
        }

        // A bet above what is left after a loss is lowered to the balance when the race starts
        val low = startGame(savedMoney = 15)
        // 15 saved with a bet of 10: the loss leaves 5, so the next start lowers the bet to 5 and
        // takes all of it, leaving 0. Winning first place then pays 2 × 5 = 10.
        low.startRace(low.chooseSecondPony)
        listOf(1, 3, 4, 2).forEach(low::addPosition)
        low.tap(low.replayButton)
        low.startRace(low.chooseSecondPony)
        assertEquals(5, low.betText)
        assertEquals(0, low.player.money)
        listOf(2, 1, 3, 4).forEach(low::addPosition)
        assertEquals(10, low.player.money)
    }

    @Test
    fun resultBoardReplaysOrGoesToMenu() {
        val game = startGame()
        val actors = game.stage.actors.size
        val textures = Texture.getNumManagedTextures()
        game.tap(game.playButton)
        game.startRace(game.chooseFirstPony)
        listOf(4, 3, 2, 1).forEach(game::addPosition)
        // Only the board's buttons take taps; the start button is off the stage
        val start = game.playButtonBG.localToStageCoordinates(Vector2(1f, 1f))
        assertNull(game.stage.hit(start.x, start.y, true))
        game.tap(game.replayButton)
        assertEquals(actors, game.stage.actors.size)
        assertEquals(textures, Texture.getNumManagedTextures())
        assertTrue(game.positions.isEmpty())
        assertFalse(game.raceFinish)
        assertEquals(SceneName.GAME, game.sceneName)
        assertTrue(game.ponies().all { it.position.x == 700f && !it.run!! })

        game.startRace(game.chooseFirstPony)
        listOf(4, 3, 2, 1).forEach(game::addPosition)
        game.tap(game.menuButton)
        assertEquals(SceneName.MENU, game.sceneName)
    }
}
