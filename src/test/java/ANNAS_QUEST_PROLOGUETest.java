/*
 * Runs the sketch without a window by attaching an 800x600 Java2D renderer, calling setup(), then
 * calling draw() directly while setting keyPressed and keyCode on the sketch. The helpers build on
 * one another: hold runs frames with a key down, walkTo repeats single frames until fGroundX lands
 * on an exact value, crossAt checks charState on both sides of a boundary, and enterPrison plays
 * through the cutscene. Tests assert scroll positions, poses, animation counters, sound flags and
 * music playback at exact offsets, so they rely on the sketch moving in fixed steps. After each
 * test the sketch is stopped, unless a test has already disposed of it and set the field to null.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphicsJava2D;
import processing.core.PImage;

/** Drives the sketch as PApplet does: setup() once, then draw() a frame at a time with keys held. */
public class ANNAS_QUEST_PROLOGUETest {

  /**
   * Key codes that hold and walkTo place in the sketch's keyCode.
   */
  static final int RIGHT = PConstants.RIGHT, LEFT = PConstants.LEFT;

  ANNAS_QUEST_PROLOGUE sketch;

  @Before
  public void start() {
    sketch = new ANNAS_QUEST_PROLOGUE();
    // setup() needs a primary renderer of the final size, and beginDraw() has already run when
    // setup() draws, as PApplet would arrange.
    PGraphicsJava2D g = new PGraphicsJava2D();
    g.setParent(sketch);
    g.setPrimary(true);
    g.setSize(800, 600);
    sketch.g = g;
    g.beginDraw();
    sketch.setup();
  }

  @After
  public void quit() {
    // quitClosesTheAudio disposes of the sketch and sets this to null, so stop() is skipped there.
    if (sketch != null) sketch.stop();
  }

  /** Holds key (a keyCode) for the given number of frames. */
  void hold(int key, int frames) {
    sketch.keyPressed = true;
    sketch.keyCode = key;
    // keyPressed and keyCode stay set after return, so a later hold or draw still sees the key
    // until release() clears it.
    for (int i = 0; i < frames; i++) sketch.draw();
  }

  /** Holds key until fGroundX reaches x. */
  void walkTo(int key, int x) {
    // The 5000-frame cap ends the loop if fGroundX never equals x exactly. The assert then fails
    // instead of hanging. For example, from 0 moving right by 5 a frame, -50 takes 10 frames.
    for (int i = 0; i < 5000 && sketch.fGroundX != x; i++) hold(key, 1);
    assertEquals(x, sketch.fGroundX);
  }

  /** Walks to x, then one frame on, where charState must change from before to after. */
  void crossAt(int key, int x, int before, int after) {
    walkTo(key, x);
    assertEquals(before, sketch.charState);
    // One frame past x, where the pose must have switched.
    hold(key, 1);
    assertEquals(after, sketch.charState);
  }

  void release() {
    sketch.keyPressed = false;
    // A single frame with no key down, which sets the standing pose.
    sketch.draw();
  }

  /** Walks to the end of the landscape and sits through the cutscene. */
  void enterPrison() {
    walkTo(RIGHT, -19255);
    // The cutscene takes 196 frames: 1 to start it, 194 paused, and 1 more to enter gameState 3.
    hold(RIGHT, 196);
    assertEquals(3, sketch.gameState);
  }

  @Test
  public void startsTheGame() throws Exception {
    assertEquals(800, sketch.width);
    assertEquals(600, sketch.height);
    // frameRateTarget is private in PApplet, so it is read by reflection.
    Field fps = PApplet.class.getDeclaredField("frameRateTarget");
    fps.setAccessible(true);
    assertEquals(30, fps.getFloat(sketch), 0);
    for (PImage[] row : sketch.imageArray) for (PImage image : row) assertNotNull(image);
    for (PImage image : sketch.lamp) assertNotNull(image);
    for (PImage image : sketch.fBarrier) assertNotNull(image);
    for (PImage image : new PImage[] {sketch.bGround, sketch.grass, sketch.prebGround,
        sketch.prebGround2, sketch.fGround, sketch.fGround2, sketch.fGround3}) assertNotNull(image);
    assertNotNull(sketch.step);
    assertNotNull(sketch.intStep);
    assertTrue(sketch.playHappy.isPlaying());
    assertTrue(sketch.playHappy.isLooping());
    assertFalse(sketch.playSad.isPlaying() || sketch.playWitch.isPlaying() || sketch.playEnd.isPlaying());
  }

  @Test
  public void walksTheLandscape() {
    hold(RIGHT, 10);
    // Ten frames at 5 pixels a frame scroll the ground to -50.
    assertEquals(-50, sketch.fGroundX);
    assertEquals(2, sketch.charState);
    release();
    assertEquals(0, sketch.charState);
    hold(LEFT, 4);
    // Four frames left at 5 a frame bring -50 back to -30.
    assertEquals(-30, sketch.fGroundX);
    assertEquals(3, sketch.charState);
    release();
    assertEquals(1, sketch.charState);
    assertEquals(1, sketch.charDir);
  }

  @Test
  public void walkingStopsAtTheLeftEdgeStandsForOtherKeysAndAdvancesEvery4Frames() {
    // Starting at 0, walking left leaves fGroundX at 0 and only turns the character.
    hold(LEFT, 3);
    assertEquals(0, sketch.fGroundX);
    assertEquals(1, sketch.charState);

    hold(RIGHT, 2);
    hold(PConstants.UP, 3);
    // Two right frames reach -10, then UP frames leave the position alone and give the standing
    // pose.
    assertEquals(-10, sketch.fGroundX);
    assertEquals(0, sketch.charState);

    // last holds the loop index of the previous frame change. Changes must come exactly 4 draws
    // apart and step by one modulo 8.
    int last = -1;
    for (int i = 0; i < 40; i++) {
      int before = sketch.frame;
      hold(RIGHT, 1);
      if (sketch.frame != before) {
        assertEquals((before + 1) % 8, sketch.frame);
        if (last >= 0) assertEquals(4, i - last);
        last = i;
      }
    }
    // Ensures at least one change happened in the 40 frames.
    assertTrue(last >= 0);
  }

  @Test
  public void picksTheStepSoundByPosition() {
    // Each draw picks the sound for where it starts, 5 short of where walkTo stops.
    walkTo(RIGHT, -2660);
    assertFalse(sketch.indoorSfx);
    hold(RIGHT, 1);
    assertTrue(sketch.indoorSfx);
    assertFalse(sketch.stepSilent);
    walkTo(RIGHT, -4575);
    assertFalse(sketch.indoorSfx);
    walkTo(RIGHT, -10175);
    assertTrue(sketch.stepSilent);
    walkTo(RIGHT, -12565);
    assertFalse(sketch.stepSilent);
    walkTo(RIGHT, -19255);
    hold(RIGHT, 1);
    assertTrue(sketch.stepSilent);

    // 195 more frames finish the 196-frame cutscene begun by the previous frame.
    hold(RIGHT, 195);
    walkTo(LEFT, -14680);
    hold(LEFT, 1);
    assertTrue(sketch.stepSilent);
    walkTo(LEFT, -12495);
    assertFalse(sketch.indoorSfx);
    walkTo(LEFT, -11800);
    assertFalse(sketch.stepSilent);
    assertTrue(sketch.indoorSfx);
    walkTo(LEFT, -11790);
    assertTrue(sketch.stepSilent);
  }

  @Test
  public void lampZoneChangesPosesAtItsBoundaries() {
    // The walking pose switches from 2 to 6 on the frame after -6325, and releasing the key gives
    // 4.
    crossAt(RIGHT, -6325, 2, 6);
    release();
    assertEquals(4, sketch.charState);

    for (int i = 0; i < 9; i++) {
      int lampFrame = sketch.lampFrame;
      hold(RIGHT, 1);
      // lampFrame cycles through 9 values, one per frame.
      assertEquals((lampFrame + 1) % 9, sketch.lampFrame);
    }

    crossAt(RIGHT, -10430, 6, 16);
    crossAt(RIGHT, -12545, 16, 14);
    release();
    assertEquals(12, sketch.charState);
  }

  @Test
  public void landscapeMusicFadesAndSwaps() {
    walkTo(RIGHT, -4475);
    assertFalse(sketch.fadingHappy);
    hold(RIGHT, 1);
    assertTrue(sketch.fadingHappy);
    walkTo(RIGHT, -4850);
    assertTrue(sketch.playSad.isPlaying());
    walkTo(RIGHT, -5220); // 149 frames of -0.2 dB
    assertTrue(sketch.playHappy.isPlaying());
    hold(RIGHT, 1);
    assertFalse(sketch.playHappy.isPlaying());
    walkTo(RIGHT, -17685);
    assertTrue(sketch.fadingSad);
    walkTo(RIGHT, -18500);
    assertFalse(sketch.playSad.isPlaying());

    // Walking back left from -18500 fades the sad music again and restarts the happy music one
    // frame past -4225.
    walkTo(LEFT, -4480);
    assertTrue(sketch.fadingSad);
    walkTo(LEFT, -4225);
    assertFalse(sketch.playHappy.isPlaying());
    hold(LEFT, 1);
    assertTrue(sketch.playHappy.isPlaying());
  }

  @Test
  public void cutsceneTakesItsFramesWithInputPaused() {
    walkTo(RIGHT, -19255);
    hold(LEFT, 1); // turning back on the frame the cutscene starts doesn't leave -19255
    assertTrue(sketch.gamePause);
    assertTrue(sketch.playWitch.isPlaying());
    hold(LEFT, 194);
    assertTrue(sketch.gamePause);
    assertEquals(1, sketch.gameState);
    assertEquals(-19255, sketch.fGroundX);
    hold(LEFT, 1);
    assertFalse(sketch.gamePause);
    assertEquals(3, sketch.gameState);
  }

  @Test
  public void walksThePrisonToItsLeftLimit() {
    enterPrison();
    // In the prison, -19255 is the right limit: pressing right leaves fGroundX there and shows
    // pose 12.
    hold(RIGHT, 2);
    assertEquals(12, sketch.charState);
    assertEquals(-19255, sketch.fGroundX);

    crossAt(LEFT, -14985, 15, 11);
    crossAt(LEFT, -11795, 11, 17);
    walkTo(LEFT, -10270);
    // Five extra frames at -10270 do not move the ground any further left.
    hold(LEFT, 5);
    assertEquals(-10270, sketch.fGroundX);
    release();
    assertEquals(17, sketch.charState);
  }

  @Test
  public void barrierLocksBehindGrandpa() {
    enterPrison();
    walkTo(LEFT, -14675);
    // barrierRight keeps its starting value until the frame after -14675.
    assertEquals(-19255, sketch.barrierRight);
    hold(LEFT, 1);
    assertEquals(-14680, sketch.barrierRight);
    for (int i = 0; i < 12; i++) {
      int barrierFrame = sketch.barrierFrame;
      hold(LEFT, 1);
      // barrierFrame cycles through 12 values, one per frame.
      assertEquals((barrierFrame + 1) % 12, sketch.barrierFrame);
    }

    walkTo(RIGHT, -14680);
    // Once the barrier is closed, fGroundX cannot pass -14680 going right.
    hold(RIGHT, 5);
    assertEquals(-14680, sketch.fGroundX);
    assertEquals(12, sketch.charState);
    assertEquals(-14680, sketch.barrierRight);
  }

  @Test
  public void prisonMusic() {
    enterPrison();
    walkTo(LEFT, -14685);
    assertFalse(sketch.fadingWitch);
    hold(LEFT, 1);
    assertTrue(sketch.fadingWitch);
    walkTo(LEFT, -14405);
    assertFalse(sketch.playEnd.isPlaying());
    hold(LEFT, 1);
    assertTrue(sketch.playEnd.isPlaying());
    walkTo(LEFT, -13900);
    assertFalse(sketch.fadingWitch);
    assertFalse(sketch.playWitch.isPlaying());
  }

  @Test
  public void quitClosesTheAudio() throws Exception {
    // Music started in setup() holds at least one open source line.
    assertTrue(openSourceLines() > 0);
    sketch.dispose(); // what Processing calls on Esc or the window's close
    sketch = null;
    // Polls every 100 ms for up to about ten seconds before the final assert.
    for (int i = 0; i < 100 && openSourceLines() > 0; i++) Thread.sleep(100);
    assertEquals(0, openSourceLines());
  }

  static int openSourceLines() {
    int lines = 0;
    // Sums the open source lines of every mixer that AudioSystem lists.
    for (Mixer.Info info : AudioSystem.getMixerInfo()) lines += AudioSystem.getMixer(info).getSourceLines().length;
    return lines;
  }
}
