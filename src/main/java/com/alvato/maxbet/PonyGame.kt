/*
 * Runs a four-pony betting race on libGDX with two scenes, a menu and the race, chosen each frame
 * by sceneName. The create method loads assets, reads the saved balance, builds the buttons and
 * ponies, and sends all input to one Stage, though render draws every actor itself into a single
 * SpriteBatch. The player picks a pony, sets the stake and presses the start button. Its listener
 * takes the bet, clears the stage and sets the ponies running. The finishing order builds up in
 * positions through addPosition, which settles the bet, saves the balance and shows the result
 * board once four entries are in. The board's replay and menu buttons call resetScreen, which
 * rebuilds the ponies and the UI for another race.
 */
package com.alvato.maxbet

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.viewport.ScalingViewport
import com.alvato.maxbet.SupportClass.Player
import com.alvato.maxbet.SupportClass.PonyEntity

import java.util.ArrayList

class PonyGame : ApplicationAdapter() {

    /**
     * The stake in money units, not text. The arrow buttons move it by one, never below 1 and
     * never above 20, and it is lowered to the balance at create and at race start.
     */
    var betText = 10

    /**
     * Set in create to half of the 800x480 camera world and used to centre the menu button and the
     * start button.
     */
    var centerScreenHeight = 0f
    var centerScreenWidth = 0f

    /**
     * Only addPosition sets this to true, and while it is true render draws the result board. The
     * replay and menu buttons clear it.
     */
    var raceFinish = false

    lateinit var player: Player

    /**
     * The message shown on the result board, written by addPosition when the fourth entry arrives.
     */
    var result = ""

    /**
     * Pony numbers in the order addPosition received them, so index 0 is the winner and index 1 is
     * second. resetScreen clears it before the next race.
     */
    var positions = ArrayList<Int>()

    /**
     * Holds the balance under "playerMoney". Each change to the balance is written here and
     * flushed at once, so the balance outlives a restart.
     */
    lateinit var prefs: Preferences

    lateinit var batch: SpriteBatch

    lateinit var camera: OrthographicCamera

    lateinit var font: BitmapFont

    lateinit var boardFont: BitmapFont

    lateinit var backgroundTexture: Texture

    lateinit var playButtonTexture: Texture

    lateinit var playButtonBGTexture: Texture

    lateinit var buttonBlackTexture: Texture

    lateinit var ponyTexture: Texture

    lateinit var background: Sprite

    lateinit var menuBG: Sprite

    lateinit var replayButtonSprite: Sprite

    lateinit var menuButtonSprite: Sprite

    lateinit var playButtonSign: Sprite

    lateinit var woodBoard: Sprite

    lateinit var cup: Sprite

    lateinit var podium: Sprite

    /**
     * resetScreen replaces these four after each race. render draws their texture at their
     * position and then updates them with the frame time.
     */
    lateinit var firstPony: PonyEntity

    lateinit var secondPony: PonyEntity

    lateinit var thirdPony: PonyEntity

    lateinit var fourthPony: PonyEntity

    /**
     * Small copies of the pony regions, drawn at 40x40 over the four choice buttons as their
     * labels.
     */
    lateinit var firstPonyTexture: Sprite
    lateinit var secondPonyTexture: Sprite
    lateinit var thirdPonyTexture: Sprite
    lateinit var fourthPonyTexture: Sprite

    /**
     * Each is built with an up drawable plus black drawables for the down and checked states.
     * Their listeners keep exactly one checked, so the chosen pony shows black.
     */
    lateinit var chooseFirstPony: ImageButton
    lateinit var chooseSecondPony: ImageButton
    lateinit var chooseThirdPony: ImageButton
    lateinit var chooseFourthPony: ImageButton

    lateinit var playButton: ImageButton

    lateinit var addMoneyButton: ImageButton

    lateinit var lessMoneyButton: ImageButton

    lateinit var replayButton: ImageButton

    lateinit var menuButton: ImageButton

    /**
     * The start button. Clicking it does nothing until addPlayButtonListener attaches the listener
     * that starts a race.
     */
    lateinit var playButtonBG: ImageButton

    lateinit var stage: Stage

    /**
     * Picks the render branch. create starts it at MENU, and the menu's play button and the
     * board's menu button switch it.
     */
    lateinit var sceneName:SceneName

    /**
     * The stage must exist before createUIElements, because that method ends by adding actors to
     * it. player must exist before any click, because every listener reads player.money.
     */
    override fun create() {

        sceneName = SceneName.MENU

//_________________________CAMERA____________________________
        camera = OrthographicCamera()
        // The world is 800x480 with y pointing up, and every coordinate in render is in these
        // units.
        camera.setToOrtho(false, 800f, 480f)
        batch = SpriteBatch()

        // Stretch scaling maps the fixed 800x480 world onto any window, so the aspect ratio is not
        // kept. resize keeps this viewport in step with the window.
        val viewport = ScalingViewport(Scaling.stretch, camera.viewportWidth,camera.viewportHeight, camera)
        stage = Stage(viewport)

        viewport.setScreenSize(camera.viewportWidth.toInt(), camera.viewportHeight.toInt())

        stage.isDebugAll = true

        centerScreenWidth = 400f
        centerScreenHeight = 240f

        prefs = Gdx.app.getPreferences("PonyPrefs")

        // On the first launch the key is absent, so the balance starts at 3000.
        player = Player(prefs.getInteger("playerMoney", 3000))

        // The stake starts at 10, or at the whole balance when less is left. For example, a
        // balance of 4 gives a stake of 4.
        if(player.money<betText)
            betText = player.money
        else
            betText = 10
//___________________________MENU_______________________________
        menuBG = Sprite(Texture("menu_bg.png"))

        val menuButtonTexture = Texture("button.png")

        // Only switches the scene to GAME. No bet is taken here.
        playButton = ImageButton(TextureRegionDrawable(TextureRegion(menuButtonTexture)))
        playButton.touchable = Touchable.enabled
        playButton.addListener(object:ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                sceneName = SceneName.GAME
            }
        })

        stage.addActor(playButton)

//___________________________GAME_______________________________

        createUIElements()

        font = BitmapFont()
        boardFont = BitmapFont()


        ponyTexture = Texture("ponies.png")

        // Each sprite is a 65x65 region of the shared sheet. The same x and y offsets are passed
        // to the matching PonyEntity below.
        firstPonyTexture = Sprite(TextureRegion(ponyTexture,0,65,65,65))
        secondPonyTexture = Sprite(TextureRegion(ponyTexture,0,325,65,65))
        thirdPonyTexture = Sprite(TextureRegion(ponyTexture,256,65,65,65))
        fourthPonyTexture = Sprite(TextureRegion(ponyTexture,256,325,65,65))

        backgroundTexture = Texture("racetrack.png")

        background = Sprite(backgroundTexture)

        // The four calls differ only in the second value, which steps down by 100, in the sheet
        // offsets, and in the pony number 1 to 4. Those numbers are the values the choice buttons
        // store in player.choosenPony.
        firstPony = PonyEntity(700f,355f,0,65,1,this)
        secondPony = PonyEntity(700f,255f,0,325,2,this)
        thirdPony = PonyEntity(700f,155f,256,65,3,this)
        fourthPony = PonyEntity(700f,55f,256,325,4,this)

        // The stage receives touches, so only actors currently on it react to clicks, even though
        // render draws them all.
        Gdx.input.inputProcessor = stage
    }

    /**
     * Each frame acts the stage once, so click listeners and queued actions run, and then draws
     * the chosen scene by hand. Positions and sizes are set after each draw, so a change shows up
     * on the following frame.
     */
    override fun render() {
        Gdx.gl.glClearColor(0f, 0f, 0.2f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)


        camera.update()
        batch.projectionMatrix = camera.combined

        if (Gdx.input.isTouched()) {
            var touchPos = Vector3(Gdx.input.getX().toFloat(), Gdx.input.getY().toFloat(), 0f)
            stage.getViewport().unproject(touchPos);
        }

        when(sceneName){
           SceneName.MENU ->{
                batch.begin()
                stage.act()
                menuBG.draw(batch)
                menuBG.setSize(800f,480f)

                playButton.draw(batch, 1f)
                playButton.setPosition(centerScreenWidth- playButton.width*.5f, centerScreenHeight- playButton.height*.5f)

                batch.end()
            }

           SceneName.GAME ->{
               batch.begin()
               stage.act()
               background.draw(batch)
               background.setSize(800f,480f)

               playButtonBG.draw(batch, 1f)
               // Centred horizontally, shifted right by 30, on the top strip at y=405 where all
               // the betting controls sit.
               playButtonBG.setPosition(centerScreenWidth- playButtonBG.width*.5f+30f,405f)

               chooseFirstPony.draw(batch,1f)
               // The four choice buttons are spaced 80 units apart, starting at x=50.
               chooseFirstPony.setPosition(50f,405f)

               chooseSecondPony.draw(batch,1f)
               chooseSecondPony.setPosition(130f,405f)

               chooseThirdPony.draw(batch,1f)
               chooseThirdPony.setPosition(210f,405f)

               chooseFourthPony.draw(batch,1f)
               chooseFourthPony.setPosition(290f,405f)

               playButtonSign.draw(batch)
               playButtonSign.setPosition(centerScreenWidth- playButtonSign.width*.5f+33f,417f)
               playButtonSign.setSize(30f,30f)

               lessMoneyButton.draw(batch,1f)
               // The stake controls follow playButtonBG.x: the minus arrow at +210, the stake box
               // at +255 and the plus arrow at +325.
               lessMoneyButton.setPosition(playButtonBG.x+210, 405f)

               batch.draw(playButtonBGTexture,playButtonBG.x+255, 405f)
               // Shows the current stake in the box, with the balance above it.
               font.draw(batch,"$"+betText,playButtonBG.x+275,440f)
               font.draw(batch, "Total $"+player.money,playButtonBG.x+250f,475f)

               addMoneyButton.draw(batch,1f)
               addMoneyButton.setPosition(playButtonBG.x+325, 405f)

               firstPonyTexture.draw(batch)
               // Each label sprite sits 15 units right of and 10 above its button, at x=65, 145,
               // 225 and 305.
               firstPonyTexture.setPosition(65f,415f)
               firstPonyTexture.setSize(40f,40f)
               secondPonyTexture.draw(batch)
               secondPonyTexture.setPosition(145f,415f)
               secondPonyTexture.setSize(40f,40f)
               thirdPonyTexture.draw(batch)
               thirdPonyTexture.setPosition(225f,415f)
               thirdPonyTexture.setSize(40f,40f)
               fourthPonyTexture.draw(batch)
               fourthPonyTexture.setPosition(305f,415f)
               fourthPonyTexture.setSize(40f,40f)

               // Each pony is drawn where it stands and then advanced with the seconds elapsed
               // since the last frame.
               batch.draw(firstPony.texture, firstPony.position.x, firstPony.position.y)
               batch.draw(secondPony.texture, secondPony.position.x, secondPony.position.y)
               batch.draw(thirdPony.texture, thirdPony.position.x, thirdPony.position.y)
               batch.draw(fourthPony.texture, fourthPony.position.x, fourthPony.position.y)

               firstPony.update(Gdx.graphics.deltaTime)
               secondPony.update(Gdx.graphics.deltaTime)
               thirdPony.update(Gdx.graphics.deltaTime)
               fourthPony.update(Gdx.graphics.deltaTime)

               // This branch runs only after addPosition has recorded all four ponies.
               if(raceFinish){

                   woodBoard.draw(batch)
                   woodBoard.setSize(400f,400f)

                   cup.draw(batch)
                   cup.setPosition(woodBoard.x+woodBoard.width*.5f+90f, woodBoard.y+woodBoard.height*.5f-50f)
                   cup.rotation = -30f
                   cup.setColor(Color.GOLD)

                   boardFont.draw(batch,result, woodBoard.x+woodBoard.width*.15f+10, woodBoard.y+woodBoard.height*.35f)
                   boardFont.region.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
                   // Only boardFont is scaled to 2, so the stake and balance text keeps the
                   // default size.
                   boardFont.data.setScale(2f,2f)

                   replayButton.draw(batch, 1f)
                   replayButton.setSize(50f,50f)
                   // Both buttons sit 5% up the board. The replay button is at board.x+225 and the
                   // menu button at board.x+125, so they are side by side around the centre.
                   replayButton.setPosition(woodBoard.x+woodBoard.width*.5f+25f, woodBoard.y+woodBoard.height*.05f)
                   replayButtonSprite.draw(batch)
                   replayButtonSprite.setSize(30f,30f)
                   // Centres the 30x30 icon in the 50x50 button, an inset of 10 on each side.
                   replayButtonSprite.setPosition((replayButton.x + replayButton.width * .5f)-replayButtonSprite.width*.5f, (replayButton.y + replayButton.height * .5f)-replayButtonSprite.height*.5f)

                   menuButton.draw(batch, 1f)
                   menuButton.setSize(50f,50f)
                   menuButton.setPosition(woodBoard.x+woodBoard.width*.5f-75f, woodBoard.y+woodBoard.height*.05f)
                   menuButtonSprite.draw(batch)
                   menuButtonSprite.setSize(25f,25f)
                   // A 25x25 icon in a 50x50 button gives an inset of 12.5.
                   menuButtonSprite.setPosition((menuButton.x + menuButton.width * .5f)-menuButtonSprite.width*.5f, (menuButton.y + menuButton.height * .5f)-menuButtonSprite.height*.5f)

               }

               batch.end()
            }
        }
    }
    
    /**
     * Resources are released when the app closes, whichever scene is showing.
     */
    override fun dispose() {
        backgroundTexture.dispose()
        playButtonTexture.dispose()
        playButtonBGTexture.dispose()
        font.dispose()
        boardFont.dispose()
        ponyTexture.dispose()
        firstPony.dispose()
        secondPony.dispose()
        thirdPony.dispose()
        fourthPony.dispose()
        batch.dispose()
        stage.dispose()
    }

    override fun resize(width: Int, height: Int) {
        // Passing true re-centres the camera at 400,240 so that the 800x480 world fills the
        // resized window.
        stage.viewport.update(width,height, true)
    }

    // Records a finished pony; once all four are in, pays out and shows the result board
    fun addPosition(ponyPosition:Int){

        positions.add(ponyPosition)

        println(positions)

        if(positions.size==4) {
            println("Winner is: " + positions[0])

            // For example, with a balance of 100 and a stake of 10, the start leaves 90. First
            // place then credits 20 for 110, second credits 10 for 100, and any other place leaves
            // 90.
            if (positions[0] != player.choosenPony) {
                if (positions[1] != player.choosenPony) {
                    result = "You lose!"
                } else {
                    result = "You win 2nd prize"
                    player.addMoney(betText)
                    // Flushing right after each credit keeps the saved balance equal to the one
                    // shown.
                    prefs.putInteger("playerMoney",player.money).flush()
                }
            } else {
                result = "You win 1st prize"
                player.addMoney(betText*2)
                prefs.putInteger("playerMoney",player.money).flush()
            }

            // From the next frame render draws the result board with this message.
            raceFinish = true

            // Only the board's replay and menu buttons go on the stage, so they can take clicks;
            // the rest of the UI comes back with resetScreen.
            stage.addActor(replayButton)
            stage.addActor(menuButton)
        }
    }

    /**
     * Called only from a pony choice, and only when money is above zero. Until then, clicks on
     * playButtonBG do nothing. Later choices add no second listener, so one start takes one bet.
     */
    fun addPlayButtonListener(){
        // The button's own ClickListener comes first; a second one means the start is armed already
        if (playButtonBG.listeners.size > 1)
            return
        playButtonBG.addListener(object:ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                println("GO!")
                // The bet is taken when the race starts, lowered to the balance if losses left less.
                // addPosition pays any winnings afterward, so first place nets +bet and second
                // place breaks even.
                if(player.money<betText)
                    betText = player.money
                player.substractMoney(betText)
                prefs.putInteger("playerMoney",player.money).flush()
                // Every actor is queued for removal, so clicks on the stake or choice buttons are
                // ignored while the ponies run.
                removeUIElementsFromStage()

                firstPony.setRun(true)
                secondPony.setRun(true)
                thirdPony.setRun(true)
                fourthPony.setRun(true)
            }
        })
    }

    /**
     * Loads fresh textures and builds every race-scene button with its listener, then puts the
     * betting controls on the stage. resetScreen disposes the previous textures before calling
     * this again, so each call makes new Texture objects.
     */
    fun createUIElements(){
        buttonBlackTexture = Texture("BTN_PLAIN_Black.png")
        playButtonBGTexture = Texture("BTN_PLAY_BG.png")

        val playButtonBGTextureRegion = TextureRegion(playButtonBGTexture)
        playButtonBG = ImageButton(TextureRegionDrawable(playButtonBGTextureRegion))

        chooseFirstPony = ImageButton(TextureRegionDrawable(TextureRegion(playButtonBGTexture)),
                TextureRegionDrawable(TextureRegion(buttonBlackTexture)),
                TextureRegionDrawable(TextureRegion(buttonBlackTexture)))
        chooseFirstPony.addListener(object:ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // Stores the choice before arming the start, so the bet always applies to the most
                // recent pick.
                player.choosenPony = 1
                chooseFirstPony.isChecked = true
                chooseSecondPony.isChecked = false
                chooseThirdPony.isChecked = false
                chooseFourthPony.isChecked = false

                // With a balance of zero the start is never armed, so no race can begin, though
                // the pick is still stored.
                if(player.money>0)
                    addPlayButtonListener()
            }
        })

        chooseSecondPony = ImageButton(TextureRegionDrawable(TextureRegion(playButtonBGTexture)),
                TextureRegionDrawable(TextureRegion(buttonBlackTexture)),
                TextureRegionDrawable(TextureRegion(buttonBlackTexture)))
        chooseSecondPony.addListener(object:ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                player.choosenPony = 2
                chooseFirstPony.isChecked = false
                chooseSecondPony.isChecked = true
                chooseThirdPony.isChecked = false
                chooseFourthPony.isChecked = false

                if(player.money>0)
                    addPlayButtonListener()
            }
        })

        chooseThirdPony = ImageButton(TextureRegionDrawable(TextureRegion(playButtonBGTexture)),
                TextureRegionDrawable(TextureRegion(buttonBlackTexture)),
                TextureRegionDrawable(TextureRegion(buttonBlackTexture)))
        chooseThirdPony.addListener(object:ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                player.choosenPony = 3
                chooseFirstPony.isChecked = false
                chooseSecondPony.isChecked = false
                chooseThirdPony.isChecked = true
                chooseFourthPony.isChecked = false
                if(player.money>0)
                    addPlayButtonListener()
            }
        })

        chooseFourthPony = ImageButton(TextureRegionDrawable(TextureRegion(playButtonBGTexture)),
                TextureRegionDrawable(TextureRegion(buttonBlackTexture)),
                TextureRegionDrawable(TextureRegion(buttonBlackTexture)))
        chooseFourthPony.addListener(object:ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                player.choosenPony = 4
                chooseFirstPony.isChecked = false
                chooseSecondPony.isChecked = false
                chooseThirdPony.isChecked = false
                chooseFourthPony.isChecked = true

                if(player.money>0)
                    addPlayButtonListener()
            }
        })

        playButtonTexture = Texture("SYMB_PLAY.png")
        playButtonSign = Sprite(playButtonTexture)

        val lessMoneyTexture = Texture("BTN_HORIZ_LEFT.png")
        val lessMoneyTextureRegion = TextureRegion(lessMoneyTexture)
        lessMoneyButton = ImageButton(TextureRegionDrawable(lessMoneyTextureRegion))
        lessMoneyButton.addListener(object: ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                println("Less Money")
                // Lowers the stake by one but never below 1. For example, at 1 a click leaves it
                // at 1.
                if (betText>1)
                    betText -= 1
            }
        })

        val moreMoneyTexture = Texture("BTN_HORIZ_RIGHT.png")
        val moreMoneyTextureRegion = TextureRegion(moreMoneyTexture)
        addMoneyButton = ImageButton(TextureRegionDrawable(moreMoneyTextureRegion))
        addMoneyButton.addListener(object: ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                println("MoreMoney")

                // At 20 a click does nothing. When the stake already reaches the balance it snaps
                // to the balance instead of rising, so with a balance of 8 and a stake of 10 it
                // drops to 8.
                if (betText<20) {
                    if(player.money<=betText){
                        betText = player.money
                    }else {
                        betText += 1
                    }
                }
            }
        })

        woodBoard = Sprite(Texture("Wood_board.png"))
        cup = Sprite(Texture("SYMB_AWARD.png"))
        podium = Sprite(Texture("SYMB_LEADER.png"))

        val replayButtonTextureRegion = TextureRegion(Texture("BTN_ORANGE_CIRCLE.png"))
        replayButton = ImageButton(TextureRegionDrawable(replayButtonTextureRegion))
        replayButton.addListener(object: ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // Rebuilds the UI but keeps the scene at GAME, so the player bets again right
                // away.
                resetScreen()
                raceFinish = false
            }
        })

        replayButtonSprite = Sprite(Texture("SYMB_REPLAY.png"))

        val menuButtonTextureRegion = TextureRegion(Texture("BTN_ORANGE_CIRCLE.png"))
        menuButton = ImageButton(TextureRegionDrawable(menuButtonTextureRegion))

        menuButtonSprite = Sprite(Texture("SYMB_MENU.png"))

        menuButton.addListener(object: ClickListener(){
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // Returns to the menu. resetScreen still rebuilds the race UI, so the next visit
                // starts from a fresh race.
                sceneName = SceneName.MENU
                raceFinish = false
                resetScreen()
            }
        })

        // Only the betting controls go on the stage here. The replay and menu buttons join it only
        // in addPosition.
        addUIElementsToStage()
    }

    fun addUIElementsToStage(){
        // The menu's playButton is included, so it stays clickable after each reset.
        stage.addActor(playButtonBG)
        stage.addActor(chooseFirstPony)
        stage.addActor(chooseSecondPony)
        stage.addActor(chooseThirdPony)
        stage.addActor(chooseFourthPony)
        stage.addActor(lessMoneyButton)
        stage.addActor(addMoneyButton)
        stage.addActor(playButton)
    }

    fun removeUIElementsFromStage(){
        // Each removal is queued as an action instead of being done in this loop, so stage.actors
        // is not changed while it is being iterated. The actors leave when stage.act next runs.
        for(actor in stage.actors)
            actor.addAction(Actions.removeActor())
    }

    fun resetScreen(){
        // The ponies are disposed and rebuilt at their start positions with the same arguments as
        // in create. The old UI leaves the stage and its textures are disposed, then all UI
        // elements are recreated.
        positions.clear()

        // clear removes every actor and its queued actions before the textures under those actors
        // are disposed.
        stage.clear()
        for (texture in listOf(buttonBlackTexture, playButtonBGTexture, playButtonTexture, woodBoard.texture, cup.texture,
                podium.texture, replayButtonSprite.texture, menuButtonSprite.texture))
            texture.dispose()
        // These four buttons were built from TextureRegionDrawable, so the cast holds. Their
        // textures were created inline without a field, so the button's style is the only way to
        // reach them.
        for (button in listOf(lessMoneyButton, addMoneyButton, replayButton, menuButton))
            (button.style.imageUp as TextureRegionDrawable).region.texture.dispose()

        firstPony.dispose()
        secondPony.dispose()
        thirdPony.dispose()
        fourthPony.dispose()

        // Fresh ponies and the emptied positions mean the next race counts its finishers from
        // zero.
        firstPony = PonyEntity(700f,355f,0,65,1,this)
        secondPony = PonyEntity(700f,255f,0,325,2,this)
        thirdPony = PonyEntity(700f,155f,256,65,3,this)
        fourthPony = PonyEntity(700f,55f,256,325,4,this)

        // Builds new buttons with new listeners and puts the betting controls back on the stage.
        // The new start button again waits for a pony choice before it can start a race.
        createUIElements()
    }
}
