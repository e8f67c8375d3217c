/*
 * Runs one play session of a side-scrolling run: update loads strings, sprite sheets and level
 * blocks, places six Runner enemies, fourteen computer Monsters and the player, then loops calling
 * updateState and redrawing every 50 ms until endGame sets finished. updateState is a state
 * machine on state (0 level setup, 1 camera intro, 2 play, 3 player down, 4 level end, 8 game over
 * countdown, 9 pause menu), and setState changes it and clears the shared stateTicks counter.
 * During play, updateEnemies and checkCollisions move and collide the actors on currentBlock,
 * while render draws layers, HUD and overlays. Key and pointer handlers act only while state is 2
 * and playing is true.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Options
  extends Screen
{
  public SpriteSheet playerSprite;
  private SpriteSheet cpu1Sprite;
  private SpriteSheet cpu2Sprite;
  public SpriteSheet tilesSprite;
  private SpriteSheet objectsSprite;
  private SpriteSheet plazaSprite;
  private SpriteSheet bullsSprite;
  private SpriteSheet doorsASprite;
  private SpriteSheet doorsBSprite;
  public SpriteSheet textSprite;
  public SpriteSheet hudSprite;
  private SpriteSheet tvSprite;
  /**
   * Change this through setState, so stateTicks is reset and the entry actions run.
   */
  public int state = 0;
  /**
   * Records the state that was active when the pause menu opened; menu choice 0 returns to it.
   */
  private int savedState;
  /**
   * Tracks the intro steps: 0 pan to the exit, 1 hold and fade, 2 exit animation, 3 pan back to
   * the player. It stays 3 during play until state 0 sets it to 0 again.
   */
  private int subState = 0;
  private String[] levelTitles;
  private String[] adjectives;
  private String[] nouns;
  private String[] hintTexts;
  public Caption messageBox;
  public boolean[] hintShown;
  /**
   * Selects both the title from levelTitles and the visible "block" layer, and raises the chance
   * of bots stumbling in checkCollisions.
   */
  public int levelIndex = 0;
  /**
   * Counts frames in the current state and is zeroed by setState; updateIntro and render also bump
   * it.
   */
  private int stateTicks = 0;
  /**
   * Once set it is never cleared here, so after the first level each return to state 0 sets up the
   * next level on its first frame.
   */
  private boolean levelStarted = false;
  private int mode = 0;
  private boolean finished = false;
  private boolean dismissible;
  /**
   * Counts contacts between a Runner and the player or a bot; updateEnemies compares it against 7,
   * 15 and 30 to show hints.
   */
  private int enemyHits;
  /**
   * Counts bumps between the player and bots or between two bots, with the same hint thresholds as
   * enemyHits.
   */
  private int bounceHits;
  private Animation gameOverBadge;
  private Animation levelEndBadge;
  private Animation titleBadge;
  private int tileWidth;
  private int tileHeight;
  private int maxParticles;
  /**
   * Sized from maxParticles while it is still 0, so this only sets the initial capacity; the cap
   * of 80 is set later in update and checked on each add.
   */
  private Vector particles = new Vector(this.maxParticles);
  public WidgetPanel layers;
  public Mover camera;
  public Monster player;
  /**
   * Becomes true when the right key is released and false while it is held; updatePlayerMovement
   * refills charge only while it is true.
   */
  public boolean chargeHeld;
  public Block background;
  private Block[] blocks;
  private Block currentBlock;
  public int tileSize;
  public int tileSize4;
  public int tileSize13;
  private Animation exitMarker;
  public Animation goalMarker;
  private Animation infoPanel;
  public boolean playing;
  private Runner[] enemies;
  private int enemyCount;
  private int distance;
  private Monster[] bots;
  private int botCount;
  private int randomChoice;
  /**
   * Holds bot start columns in tiles; only the first botCount entries are read, with index i
   * paired with botRows[i].
   */
  private int[] botColumns = { 7, 8, 9, 10, 10, 12, 14, 16, 18, 19, 19, 20, 20, 22, 22 };
  private int[] botRows = { 11, 7, 10, 6, 8, 5, 11, 10, 7, 9, 8, 7, 9, 6, 11, 8 };
  public StatusBar minimap;
  private int blockCount = 6;
  private int score;
  
  public Options(int mode)
  {
    // Only mode 0 is handled in update, where it resets levelIndex to 0.
    this.mode = mode;
  }
  
  /**
   * Builds the whole scene and then stays in its own frame loop, so it returns only after endGame
   * has ended the loop and the closing transition has run.
   */
  public void update()
  {
    adjectives = Resources.stringsAt(0);
    levelTitles = Resources.stringsAt(1);
    nouns = Resources.stringsAt(2);
    hintTexts = Resources.stringsAt(3);
    playerSprite = new SpriteSheet("player1.lmb");
    cpu1Sprite = new SpriteSheet("cpu1.lmb");
    cpu2Sprite = new SpriteSheet("cpu2.lmb");
    tilesSprite = new SpriteSheet("tiles.lmb");
    plazaSprite = new SpriteSheet("plaza.lmb");
    objectsSprite = new SpriteSheet("objetos.lmb");
    bullsSprite = new SpriteSheet("bulls.lmb");
    doorsASprite = new SpriteSheet("puertasA.lmb");
    doorsBSprite = new SpriteSheet("puertasB.lmb");
    textSprite = new SpriteSheet("textos.lmb");
    hudSprite = new SpriteSheet("hud.lmb");
    new SpriteSheet("okno.lmb");
    tvSprite = new SpriteSheet("tv.si");
    layers = new WidgetPanel(0, 0, GameCore.width, GameCore.height);
    layers.enableBlocks(true);
    background = new Block("mainLevel.bin", tilesSprite, 0, 0, false);
    layers.addBlock(background, "background");
    blocks = new Block[blockCount];
    // Registers each of the six blocks under "block0" to "block5"; only the one matching
    // levelIndex is shown.
    for (int i = 0; i < 6; ++i)
    {
      blocks[i] = new Block("blocks" + i + ".bin", objectsSprite, 0, 0, false);
      layers.addBlock(blocks[i], "block" + i);
    }
    currentBlock = blocks[0];
    layers.showBlock("block" + levelIndex);
    tileSize = background.getTileSize();
    tileSize4 = (4 * tileSize);
    tileSize13 = (13 * tileSize);
    messageBox = new Caption("info", textSprite, 0);
    hintShown = new boolean[hintTexts.length];
    for (int i = 0; i < hintShown.length - 1; ++i) {
      hintShown[i] = false;
    }
    tileWidth = tvSprite.getFrameWidth(0);
    tileHeight = tvSprite.getFrameHeight(0);
    titleBadge = new Animation(textSprite, 0, GameCore.width - 2 * tileSize, tileSize / 2, 20);
    gameOverBadge = new Animation(textSprite, 5, GameCore.width / 2 - textSprite.getFrameWidth(5) / 2, GameCore.height / 2 - textSprite.getFrameHeight(5) / 2, 20);
    levelEndBadge = new Animation(textSprite, 4, GameCore.width / 2 - textSprite.getFrameWidth(4) / 2, GameCore.height / 2 - textSprite.getFrameHeight(4) / 2, 20);
    
    // Places exitMarker at column 0 and goalMarker at column 239, both six tiles down; the intro
    // camera pans between them.
    exitMarker = new Animation(doorsASprite, 3, 0, 6 * tileSize, false, 0);
    layers.addWidget(exitMarker, 0);
    goalMarker = new Animation(doorsBSprite, 3, 239 * tileSize, 6 * tileSize, false, 0);
    layers.addWidget(goalMarker, 0);
    enemyCount = 6;
    enemies = new Runner[enemyCount];
    
    for (int i = 0; i < enemyCount; ++i)
    {
      // Starts every Runner two tiles left of the origin and eight tiles down (tileSize << 3 is 8
      // * tileSize).
      enemies[i] = new Runner(bullsSprite, -2 * tileSize, tileSize << 3, i, this);
      layers.addWidget(enemies[i], 1);
    }
    // botColumns has 15 entries, so 14 bots are built from columns and rows 0 to 13, each with a
    // randomly chosen computer sprite sheet. Example: bot 0 starts at tile (7, 11).
    botCount = (botColumns.length - 1);
    bots = new Monster[botCount];
    for (int i = 0; i < botCount; ++i)
    {
      randomChoice = Sound.random(1, 2);
      switch (randomChoice)
      {
      case 1: 
        bots[i] = new Monster(i + 1, cpu1Sprite, tileSize * botColumns[i], tileSize * botRows[i], this, false, false);
        break;
      case 2: 
        bots[i] = new Monster(i + 1, cpu2Sprite, tileSize * botColumns[i], tileSize * botRows[i], this, false, false);
      }
      layers.addWidget(bots[i], 1);
    }
    // Gives the player id 0 while bots take ids 1 to botCount.
    player = new Monster(0, playerSprite, 5 * tileSize, tileSize << 3, this, true, true);
    layers.addWidget(player, 1);
    
    // Uses the first bar for health and the second for charge; updateState refreshes both at the
    // end of every frame.
    minimap = new StatusBar(hudSprite, tileSize / 10, tileSize / 10);
    minimap.setMax1(player.getMaxHealth());
    minimap.setValue1(player.getHealth());
    minimap.setMax2(player.getMaxCharge());
    minimap.setValue2(player.getCharge());
    infoPanel = new Animation(textSprite, 1, GameCore.width - 2 * textSprite.getFrameWidth(1), GameCore.height - 2 * textSprite.getFrameHeight(1), 20);
    
    infoPanel.visible = false;
    
    
    camera = new Mover(layers);
    
    state = 0;
    // Set after the particle Vector exists, so it only acts as the add limit checked in
    // updateIntro.
    maxParticles = 80;
    
    dismissible = true;
    switch (mode)
    {
    case 0: 
      levelIndex = 0;
      break;
    }
    score = 0;
    finished = false;
    running = true;
    
    FrameTimer timer = new FrameTimer();
    do
    {
      // Each pass times the frame, runs one updateState step, requests a repaint and sleeps out
      // the rest of 50 ms.
      timer.markStart();
      updateState();
      GameCore.redraw();
      timer.sleepRemaining(50L);
    } while (!finished);
    
    new Transition(0, playerSprite, 1, 11, GameCore.width / 30).run();
  }
  
  /**
   * Stops sound and sets finished, which ends the update frame loop after the current frame.
   */
  private void endGame()
  {
    Sound.stop();
    finished = true;
  }
  
  /**
   * Runs one frame of the current state, then always advances stateTicks, the camera, the HUD bars
   * and the info panel, whatever state ran.
   */
  private void updateState()
  {
    switch (state)
    {
    case 0: 
      // Setup waits until the player and exit marker are active and the background has loaded.
      if ((player.active) && (background.loaded) && (exitMarker.active)) {
        levelStarted = true;
      }
      if (levelStarted)
      {
        // Resets all actors and markers, so each level reuses the objects built in update.
        player.reset();
        for (int i = 0; i < botCount; ++i) {
          bots[i].reset();
        }
        for (int i = 0; i < enemyCount; ++i) {
          enemies[i].reset();
        }
        goalMarker.restart();
        exitMarker.restart();
        for (int i = 0; i < hintShown.length - 1; ++i) {
          hintShown[i] = false;
        }
        // These screens and transitions block inside run(), so the intro sequence waits for each
        // one in turn before moving on to state 1.
        new MessageScreen(0, levelTitles[levelIndex]).run();
        camera.setPosition(goalMarker.centerX, goalMarker.centerY);
        camera.setTarget(exitMarker.centerX, exitMarker.centerY, 50);
        // Sets the intro caption to a random noun followed by a random adjective.
        messageBox.setText(nouns[Sound.random(0, nouns.length - 1)] + " " + adjectives[Sound.random(0, adjectives.length - 1)], false);
        
        new Transition(1, bullsSprite, 0, 4, GameCore.width / 30).run();
        subState = 0;
        setState(1);
      }
      break;
    case 1: 
      updateIntro();
      break;
    case 2: 
      // The camera follows the player. Once the player passes the goal's left edge, playing is
      // cleared and input stops, but the state stays 2 until updateEnemies moves it on.
      camera.setPosition(player.x, player.y);
      updateEnemies();
      checkCollisions();
      if (player.x > goalMarker.left) {
        playing = false;
      }
      // Adds one point per play frame, and setState(4) adds 10 per health point. Example: 300
      // frames ending with 40 health gives 300 + 400 = 700.
      ++score;
      break;
    case 3: 
      // Waits for the down caption set by setState(3) to finish before starting the game over
      // countdown.
      if (messageBox.done) {
        setState(8);
      }
      break;
    case 4: 
      // Holds the level end for 80 frames with everyone in state 10 before the preview; if the
      // player slips back behind the goal line meanwhile, it goes to game over instead.
      if (stateTicks == 80)
      {
        new Preview(playerSprite, cpu1Sprite, cpu2Sprite, bullsSprite, plazaSprite, textSprite).run();
        // the last loaded block ends the game
        if (levelIndex == blockCount - 1)
        {
          new PlazaScreen().run();
          endGame();
        }
        else
        {
          // Shows the next block and returns to state 0, which starts the level at once because
          // levelStarted stays true.
          levelIndex += 1;
          currentBlock = blocks[levelIndex];
          layers.showBlock("block" + levelIndex);
          setState(0);
        }
      }
      else
      {
        for (int i = 0; i < botCount; ++i) {
          bots[i].changeState(10);
        }
        player.changeState(10);
        updateEnemies();
        if (player.x + player.frameAt(player.frameData[player.frameIndex]) / 2 < goalMarker.left) {
          setState(8);
        }
        messageBox.setText(Resources.getString(15), false);
      }
      break;
    case 8: 
      // Runs the game over for 80 frames before endGame; while the player still has health,
      // caption 17 is set each frame.
      if (stateTicks > 80) {
        endGame();
      } else if (player.getHealth() > 0) {
        messageBox.setText(Resources.getString(17), false);
      }
      break;
    case 9: 
      MenuScreen menu;
      // The menu's run() blocks. Choices 1 and 2 leave state at 9, so the menu opens again next
      // frame until resume (0) or a confirmed quit (3).
      messageBox.dismissed = true;
      (menu = new MenuScreen(Resources.getString(13), textSprite, 6, 1)).run();
      switch (menu.getSelected())
      {
      case 0: 
        messageBox.dismissed = false;
        
        menu.running = false;
        setState(savedState);
        break;
      case 1: 
        MessageScreen dialog;
        (dialog = new MessageScreen(1, Resources.getString(14))).run();
        // Uses the answer to turn sound on or off and restarts the looping tune when it is on.
        Sound.setEnabled(dialog.selectedFirst);
        if (dialog.selectedFirst) {
          Sound.play("sanFermin.mid", true);
        }
        break;
      case 2: 
        new MessageScreen(4, Resources.getString(6)).run();
        break;
      case 3: 
        (dialog = new MessageScreen(1, Resources.getString(12))).run();
        if (dialog.selectedFirst) {
          endGame();
        }
        break;
      }
      break;
    }
    ++stateTicks;
    camera.step();
    minimap.setValues(player.getHealth(), player.getCharge());
    
    infoPanel.advance();
  }
  
  /**
   * Steps the intro camera sequence; every call also updates the player and bots and advances the
   * background particles.
   */
  private void updateIntro()
  {
    switch (subState)
    {
    case 0: 
      // Waits for the pan from goal to exit, set up in state 0, to end.
      if (!camera.moving)
      {
        subState = 1;
        stateTicks = 0;
      }
      break;
    case 1: 
      // This counter is shared with render, which also increments it during subState 1, so the
      // hold ends sooner than 130 frames.
      if (++stateTicks > 130) {
        subState = 2;
      }
      break;
    case 2: 
      // Calls start and advance each frame until the exit animation reports finished, then pans
      // the camera to the player.
      exitMarker.start();
      exitMarker.advance();
      if (exitMarker.finished)
      {
        subState = 3;
        camera.setTarget(player.x, player.y, 15);
      }
      break;
    case 3: 
      // When the pan ends, the HUD appears and play starts with music. Each bot enters state 3
      // aiming two bot widths past the right edge of the content, at half its height.
      if (!camera.moving)
      {
        minimap.visible = true;
        infoPanel.visible = true;
        playing = true;
        setState(2);
        Sound.play("sanFermin.mid", true);
        player.changeState(3);
        for (int i = 0; i < botCount; ++i)
        {
          bots[i].changeState(3);
          bots[i].setTargetX(layers.getContentWidth() + 2 * bots[i].getWidth());
          bots[i].setTargetY(layers.getContentHeight() / 2);
        }
      }
      break;
    }
    updatePlayerMovement();
    updateBots();
    try
    {
      // Adds one particle per frame while the list holds 80 or fewer, so it levels off at 81. Each
      // starts at x 0 with a random y in -height to height, random speeds and size 1 to 3, and a
      // random 24-bit RGB color.
      if (particles.size() <= maxParticles)
      {
        Particle particle = new Particle(0, Sound.random(-GameCore.height, GameCore.height), Sound.random(1, 3), Sound.random(1, 3), Sound.random(0, 16777215), Sound.random(1, 3));
        
        particles.addElement(particle);
      }
      if (particles.size() >= 0) {
        for (int i = 0; i < particles.size(); ++i)
        {
          Particle particle;
          (particle = (Particle)particles.elementAt(i)).advance();
          // Resets spent particles in place rather than removing them, so the list never shrinks.
          if (particle.remaining <= 0) {
            particle.reset();
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Runs one play frame for the moving actors: updates the player and bots, lets each Runner aim
   * and update, queues hint captions, and drives the goal marker that ends the level.
   */
  private void updateEnemies()
  {
    updatePlayerMovement();
    updateBots();
    for (int i = 0; i < enemyCount; ++i)
    {
      distance = Collision.distance(enemies[i], player);
      // A Runner aims only at a target whose start x is greater than its own and whose distance is
      // above 0 and below 3 * tileSize, while its cooldown is 0 and its state is 2 to 5. The
      // player is checked first, then each bot in order, so one Runner may get several aimAt calls
      // in a frame.
      if ((player.startX > enemies[i].startX) && (distance > 0) && (distance < 3 * tileSize) && (enemies[i].getCooldown() == 0) && (enemies[i].getState() < 6) && (enemies[i].getState() > 1)) {
        enemies[i].aimAt(player);
      }
      for (int j = 0; j < botCount; ++j)
      {
        distance = Collision.distance(enemies[i], bots[j]);
        if ((bots[j].startX > enemies[i].startX) && (distance > 0) && (distance < 3 * tileSize) && (enemies[i].getCooldown() == 0) && (enemies[i].getState() < 6) && (enemies[i].getState() > 1)) {
          enemies[i].aimAt(bots[j]);
        }
      }
      enemies[i].update();
    }
    // Each threshold shows its hint once and only when the caption box is done; three flags share
    // hintTexts[0] for Runner hits and three share hintTexts[1] for bumps. Example: at enemyHits
    // 16 the first two flags are both eligible and each waits for an idle caption box.
    if ((enemyHits > 7) & (messageBox.done) && (!hintShown[0]))
    {
      messageBox.setText(hintTexts[0], true);
      hintShown[0] = true;
    }
    if ((enemyHits > 15) & (messageBox.done) && (!hintShown[1]))
    {
      messageBox.setText(hintTexts[0], true);
      hintShown[1] = true;
    }
    if ((enemyHits > 30) & (messageBox.done) && (!hintShown[2]))
    {
      messageBox.setText(hintTexts[0], true);
      hintShown[2] = true;
    }
    if ((bounceHits > 7) & (messageBox.done) && (!hintShown[3]))
    {
      messageBox.setText(hintTexts[1], true);
      hintShown[3] = true;
    }
    if ((bounceHits > 15) & (messageBox.done) && (!hintShown[4]))
    {
      messageBox.setText(hintTexts[1], true);
      hintShown[4] = true;
    }
    if ((bounceHits > 30) & (messageBox.done) && (!hintShown[5]))
    {
      messageBox.setText(hintTexts[1], true);
      hintShown[5] = true;
    }
    // Rarely picks an extra hint from index 6 upward. Example: with 10 hint texts last is 9, so j
    // falls in 6 to 9, and each index shows at most once per level.
    if (Sound.random(0, 300) < 2)
    {
      int last = hintTexts.length - 1;
      int j = (last > 6) ? Sound.random(6, last) : (last < 6) ? Sound.random(last, 6) : 6;
      if ((messageBox.done) && (!hintShown[j]))
      {
        messageBox.setText(hintTexts[j], true);
        hintShown[j] = true;
      }
    }
    // Starts the goal animation only when all six Runners are in state 7. Once started, advance
    // runs twice a frame, inside this branch and at the end, and its finish moves the game to
    // state 4.
    boolean allBullsDone=((enemies[0].getState() == 7)&&  (enemies[1].getState() == 7)&& (enemies[2].getState() == 7)&& (enemies[3].getState() == 7)&& (enemies[4].getState() == 7)  ) &&(enemies[5].getState() == 7) ;
    
    if (allBullsDone)
    {
      goalMarker.start();
      goalMarker.advance();
    }
    if (goalMarker.finished) {
      setState(4);
    }
    goalMarker.advance();
  }
  
  private void updateBots()
  {
    for (int i = 0; i < botCount; ++i) {
      bots[i].update();
    }
  }
  
  private void updatePlayerMovement()
  {
    // Updates the player first, then refills charge by one per frame while chargeHeld is set and
    // charge is below maximum.
    player.update();
    if ((player.getCharge() < player.getMaxCharge()) && (chargeHeld)) {
      player.setCharge(player.getCharge() + 1);
    }
  }
  
  private void setState(int newState)
  {
    // Does nothing when newState equals state, so repeated calls don't reset stateTicks. On entry,
    // 3 shows the down caption, 4 adds the health bonus and 9 saves the state to return to.
    if (newState != state)
    {
      switch (newState)
      {
      case 3: 
        messageBox.setText(Resources.getString(18), dismissible);
        break;
      case 4: 
        score += player.getHealth() * 10;
        break;
      case 9: 
        savedState = state;
      }
      stateTicks = 0;
      state = newState;
    }
  }
  
  /**
   * Resolves contacts for one play frame: Runners against the player and bots, the player and bots
   * against each other, actors on blocked tiles of currentBlock, bots reaching the goal, and
   * whether the player stands in the goal zone.
   */
  private void checkCollisions()
  {
    int i;
    for (i = 0; i < enemyCount; ++i)
    {
      // Only player states 3 and 4 take hits. A Runner in state 2 pushes the player by half its
      // width and costs 10 health; otherwise it costs 8 (state 7) with the player right of the
      // Runner and 3 (state 9) if not. Example: at 12 health a state 2 hit leaves 2, and a further
      // 3-point hit leaves -1, which calls setState(3).
      if ((enemies[i].collidesWith(player.sprite)) && ((player.getState() == 3) || (player.getState() == 4)))
      {
        if (enemies[i].getState() == 2)
        {
          player.setStep(enemies[i].width / 2, 0);
          player.changeState(8);
          player.setHealth(player.getHealth() - 10);
        }
        else if (player.x > enemies[i].x)
        {
          player.changeState(7);
          player.setHealth(player.getHealth() - 8);
        }
        else
        {
          player.changeState(9);
          player.setHealth(player.getHealth() - 3);
        }
        if (player.getHealth() <= 0) {
          setState(3);
        }
        enemyHits += 1;
      }
      // Bots react to Runners by the same rules but lose no health.
      for (int j = 0; j < botCount; ++j) {
        if (enemies[i].collidesWith(bots[j].sprite)) {
          if ((bots[j].getState() == 3) || (bots[j].getState() == 4)) {
            if (enemies[i].getState() == 2)
            {
              bots[j].setStep(enemies[i].width / 2, 0);
              bots[j].changeState(8);
            }
            else if (bots[j].x > enemies[i].x)
            {
              bots[j].changeState(7);
            }
            else
            {
              bots[j].changeState(9);
            }
            enemyHits += 1;
          }
        }
      }
    }
    for (i = 0; i < botCount; ++i)
    {
      if (bots[i].collidesWith(player)) {
        // When a bot not in state 5 bumps the player in state 3 or 4, each of the two is sent to
        // state 10 or 9 by its own random roll.
        if ((bots[i].getState() != 5) && ((player.getState() == 3) || (player.getState() == 4)))
        {
          if (Sound.random(0, 6) > 4) {
            player.changeState(10);
          } else {
            player.changeState(9);
          }
          if (Sound.random(0, 6) > 4) {
            bots[i].changeState(10);
          } else {
            bots[i].changeState(9);
          }
          bounceHits += 1;
        }
      }
      // Visits each bot pair as both (i, j) and (j, i), so one contact can add two to bounceHits;
      // only the state of bots[j] is tested.
      for (int j = 0; j < botCount; ++j) {
        if ((bots[j].collidesWith(bots[i])) && (j != i) && ((bots[j].getState() == 3) || (bots[j].getState() == 4)))
        {
          if (Sound.random(0, 6) > 4) {
            bots[i].changeState(10);
          } else {
            bots[i].changeState(9);
          }
          if (Sound.random(0, 6) > 4) {
            bots[j].changeState(10);
          } else {
            bots[j].changeState(9);
          }
          bounceHits += 1;
        }
      }
      if (currentBlock.isBlocked(bots[i].x, bots[i].y)) {
        if ((bots[i].getState() == 3) || (bots[i].getState() == 4)) {
          // Sends the bot to state 5 when a roll falls below levelIndex + 1, so the chance grows
          // with the level: only the value 0 passes on level 0, values 0 to 5 on level 5.
          if (Sound.random(0, 15) < levelIndex + 1) {
            bots[i].changeState(5);
          } else {
            byte tile;
            // By precedence the test reads: tile in 0 to 2, or tile 6, or tile 18. Those tiles
            // give state 9 on a low roll and otherwise leave the state unchanged; any other
            // blocked tile gives state 10.
            if (((tile = currentBlock.getTile(bots[i].x, bots[i].y)) >= 0) && (tile <= 2) || (tile == 6) || (tile == 18))
            {
              if (Sound.random(0, 5) < 2) {
                bots[i].changeState(9);
              }
            }
            else {
              bots[i].changeState(10);
            }
          }
        }
      }
      if (bots[i].collidesWith(goalMarker)) {
        // Stops a bot's horizontal motion while it touches the goal marker.
        bots[i].setVelocityX(0);
      }
    }
    // Applies the same tile rule to the player, without the state 5 roll.
    if (currentBlock.isBlocked(player.x, player.y)) {
      if ((player.getState() == 3) || (player.getState() == 4)) {
        try
        {
          byte tile;
          if (((tile = currentBlock.getTile(player.x, player.y)) >= 0) && (tile <= 2) || (tile == 6) || (tile == 18))
          {
            if (Sound.random(0, 5) < 2) {
              player.changeState(9);
            }
          }
          else {
            player.changeState(10);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    // Background tiles 24..29 mark the goal zone. While the player is over one, keyPressed
    // ignores the up and down keys.
    if ((background.getTile(player.x + player.frameAt(player.frameData[player.frameIndex]) / 2, player.y) >= 24) && (background.getTile(player.x + player.frameAt(player.frameData[player.frameIndex]) / 2, player.y) <= 29))
    {
      player.holding = true;
      player.savedHealth = player.width;
    }
    else
    {
      player.holding = false;
    }
  }
  
  /**
   * Draws one frame: level layers, HUD bars, info panel and score, then the overlays for the
   * current state, then the intro fade.
   */
  public void render(Graphics graphics)
  {
    graphics.setColor(15314);
    
    layers.paint(graphics);
    
    minimap.paint(graphics);
    infoPanel.paint(graphics);
    Text.drawString(graphics, GameCore.width - 8 * tileSize / 2, tileSize / 10, 20, Resources.getString(19) + score);
    // Draws particles in every state except play. The tv frame tiles the whole screen only in
    // states 0 and 1, stepping by its first frame's width and height from the top left.
    if (state != 2)
    {
      for (int i = 0; i < particles.size(); ++i)
      {
        Particle particle;
        (particle = (Particle)particles.elementAt(i)).draw(graphics);
      }
      if ((state == 1) || (state == 0))
      {
        for (int i = 0; i < GameCore.width; i += tileWidth) {
          for (int j = 0; j < GameCore.height; j += tileHeight) {
            tvSprite.draw(graphics, 0, i, j, 20, 0);
          }
        }
        titleBadge.advance();
        titleBadge.paint(graphics);
      }
    }
    if (messageBox != null) {
      messageBox.paint(graphics);
    }
    switch (state)
    {
    case 4: 
      levelEndBadge.advance();
      levelEndBadge.paint(graphics);
      break;
    case 8: 
      gameOverBadge.advance();
      gameOverBadge.paint(graphics);
      break;
    case 9: 
      // Leaves pause overlay margins of width/20 and height/26, e.g. 12 pixels each on a 240 by
      // 320 screen, and fills the rest black at alpha 200.
      int i = GameCore.width / 20;
      int j = GameCore.height / 26;
      Renderer.fillRectAlpha(graphics, i, j, GameCore.width - i * 2, GameCore.height - j * 2, 0, 200);
    }
    switch (subState)
    {
    case 1: 
      // During subState 1 each render adds two to stateTicks and updateIntro adds one more. Past
      // 95 a white fade uses alpha 51 * (100 - stateTicks): 96 gives 204 and 98 gives 102, so it
      // fades out; past 100 the intro moves to subState 2.
      if (++stateTicks > 95) {
        Renderer.fillScreenAlpha(graphics, 16777215, 51 * (100 - stateTicks));
      }
      if (++stateTicks > 100) {
        subState = 2;
      }
      break;
    }
  }
  
  public void keyPressed(int keyCode)
  {
    // Handles pause and movement only during play. Codes 53, 52, 54, 56 and 50 are the MIDP digit
    // keys 5, 4, 6, 8 and 2, each paired with a second code for the same action.
    if ((!playing) || (state != 2)) {
      return;
    }
    switch (keyCode)
    {
    case 5: 
    case 53: 
      // The fire key puts the player in state 5 unless it is in state 6.
      if (player.getState() != 6)
      {
        player.changeState(5);
      }
      return;
    case 7: 
      setState(9);
      return;
    case 4096: 
    case 52: 
      // The left key lowers horizontal speed to speed - 3, only in states 3 or 4 and outside the
      // goal zone.
      if ((player.holding) || ((player.getState() != 3) && (player.getState() != 4))) {
        return;
      }
      player.setVelocityX(player.speed - 3);
      break;
    case 8192: 
    case 54: 
      if (player.holding) {
        return;
      }
      // With charge left, a right press from state 3 switches to state 4 at speed + 3; with no
      // charge it keeps base speed. Clearing chargeHeld stops the refill while the key is down.
      if (player.getCharge() > 0)
      {
        if (player.getState() == 3)
        {
          player.changeState(4);
          player.setVelocityX(player.speed + 3);
        }
      }
      else {
        player.setVelocityX(player.speed);
      }
      chargeHeld = false;
      break;
    case 16384: 
    case 56: 
      player.setVelocityY(player.speed);
      break;
    case 12288: 
    case 50: 
      player.setVelocityY(-player.speed);
    }
  }
  
  public void keyReleased(int keyCode)
  {
    // Releasing left or right restores base speed, and releasing right also drops state 4 back to
    // 3 and restarts the charge refill. Releasing up or down stops vertical motion.
    if ((!playing) || (state != 2)) {
      return;
    }
    if ((keyCode == 4096) || (keyCode == 52)) {
      player.setVelocityX(player.speed);
    }
    if ((keyCode == 8192) || (keyCode == 54))
    {
      player.setVelocityX(player.speed);
      if (player.getState() == 4) {
        player.changeState(3);
      }
      chargeHeld = true;
    }
    if ((keyCode == 12288) || (keyCode == 50)) {
      player.setVelocityY(0);
    }
    if ((keyCode == 16384) || (keyCode == 56)) {
      player.setVelocityY(0);
    }
  }
  
  public void onLeave()
  {
    // Mutes sound while this screen is left; onEnter turns it back on.
    Sound.setEnabled(false);
  }
  
  public void onEnter()
  {
    Sound.setEnabled(true);
  }
  
  // screen regions map touches to the matching key codes
  public void pointerPressed(int pointerX, int pointerY)
  {
    // Tests regions in order: the bottom-right tile square is pause (7), then the top strip,
    // bottom strip, left column and right column, each one tile thick, and the middle is fire (5).
    // The corner square comes first, so it wins over the strips around it.
    if (Collision.intersects(pointerX, pointerY, 0, 0, GameCore.width - this.tileSize, GameCore.height - this.tileSize, this.tileSize, this.tileSize)) {
      keyPressed(7);
    } else if (Collision.intersects(pointerX, pointerY, 0, 0, this.tileSize, 0, GameCore.width - this.tileSize, this.tileSize)) {
      keyPressed(12288);
    } else if (Collision.intersects(pointerX, pointerY, 0, 0, this.tileSize, GameCore.height - this.tileSize, GameCore.width - this.tileSize, this.tileSize)) {
      keyPressed(16384);
    } else if (Collision.intersects(pointerX, pointerY, 0, 0, 0, this.tileSize, this.tileSize, GameCore.height - this.tileSize)) {
      keyPressed(4096);
    } else if (Collision.intersects(pointerX, pointerY, 0, 0, GameCore.width - this.tileSize, this.tileSize, this.tileSize, GameCore.height - this.tileSize)) {
      keyPressed(8192);
    } else if (Collision.intersects(pointerX, pointerY, 0, 0, this.tileSize, this.tileSize, GameCore.width - this.tileSize, GameCore.height - this.tileSize)) {
      keyPressed(5);
    }
  }
  
  public void pointerReleased(int pointerX, int pointerY)
  {
    // Uses the same region order as pointerPressed, so a touch that ends in another region
    // releases a different key than it pressed.
    if (Collision.intersects(pointerX, pointerY, 0, 0, GameCore.width - this.tileSize, GameCore.height - this.tileSize, this.tileSize, this.tileSize)) {
      keyReleased(7);
    } else if (Collision.intersects(pointerX, pointerY, 0, 0, this.tileSize, 0, GameCore.width - this.tileSize, this.tileSize)) {
      keyReleased(12288);
    } else if (Collision.intersects(pointerX, pointerY, 0, 0, this.tileSize, GameCore.height - this.tileSize, GameCore.width - this.tileSize, this.tileSize)) {
      keyReleased(16384);
    } else if (Collision.intersects(pointerX, pointerY, 0, 0, 0, this.tileSize, this.tileSize, GameCore.height - this.tileSize)) {
      keyReleased(4096);
    } else if (Collision.intersects(pointerX, pointerY, 0, 0, GameCore.width - this.tileSize, this.tileSize, this.tileSize, GameCore.height - this.tileSize)) {
      keyReleased(8192);
    } else if (Collision.intersects(pointerX, pointerY, 0, 0, this.tileSize, this.tileSize, GameCore.width - this.tileSize, GameCore.height - this.tileSize)) {
      keyReleased(5);
    }
  }
  
  public void onExit()
  {
    // Recomputes the layer size and every HUD position from the current GameCore size with the
    // same formulas used in update.
    layers.fitToScreen();
    minimap.setPosition(tileSize / 10, tileSize / 10);
    titleBadge.placeAt(GameCore.width - 2 * tileSize, tileSize / 2);
    gameOverBadge.placeAt(GameCore.width / 2 - textSprite.getFrameWidth(5) / 2, GameCore.height / 2 - textSprite.getFrameHeight(5) / 2);
    levelEndBadge.placeAt(GameCore.width / 2 - textSprite.getFrameWidth(4) / 2, GameCore.height / 2 - textSprite.getFrameHeight(4) / 2);
    infoPanel.placeAt(GameCore.width - 2 * textSprite.getFrameWidth(1), GameCore.height - 2 * textSprite.getFrameHeight(1));
    
    Text.reset();
  }
}
