import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;
import processing.core.PImage;

/** Drives the sketch as PApplet does: setup() once, then draw() a frame at a time with keys held. */
public class ANNAS_QUEST_PROLOGUETest {

  ANNAS_QUEST_PROLOGUE sketch;

  @Before
  public void start() {
    sketch = new ANNAS_QUEST_PROLOGUE();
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
    if (sketch != null) sketch.stop();
  }

  @Test
  public void j1StartsTheGame() throws Exception {
    assertEquals(800, sketch.width);
    assertEquals(600, sketch.height);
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
}
