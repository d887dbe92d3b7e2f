import ddf.minim.AudioPlayer;
import ddf.minim.AudioSample;
import ddf.minim.Minim;

import processing.core.PApplet;
import processing.core.PImage;

public class ANNAS_QUEST_PROLOGUE extends PApplet {

  Minim minim; /* minim library for music and SFX */
  AudioPlayer playHappy; /* opening theme */
  AudioPlayer playSad; /* calmer, sadder theme */
  AudioPlayer playWitch; /* theme for the transition into iMPULSe */
  AudioPlayer playEnd; /* theme near the end of iMPULSe */
  
  float fadeGain = 0; /* control gain level to fade */
  boolean fadingHappy = false; /* to avoid crossfade */
  boolean fadingSad = false;
  boolean fadingWitch = false;
  boolean fadingEnd = false;

  AudioSample step; /* outdoor SFX */
  AudioSample intStep; /* indoor SFX */

  boolean stepStop = false; /* to play SFX only once per key press */
  boolean indoorSfx = false; /* calls for correct SFX */
  boolean stepSilent = false; 

  /**
   * Changes only in steps of 5 starting from 0, so every point compared with == below (-19255,
   * -14680, -4850, -14400) is a multiple of 5 and is hit exactly. A step that doesn't
   * divide them would pass over those points.
   */
  int fGroundX = 0; /* coord of foreground when arrow keys pressed */
  int frameSkip = 0; /* for slowing down animation */

  /* character usually:
      0 = showing right,
      1 = showing left,
      2 = walking right,
      3 = walking left,
      4 = lamp right,
      5 = lamp left,
      6 = lamp WR,
      7 = lamp WL,
  */
  boolean gamePause = false; /* pause game when entering prison area for transition */
  /**
   * Values 0 to 15 index rows of imageArray directly. 16 and 17 have no row, so drawing treats
   * them apart: 16 draws no character and 17 draws a fixed grandpa sprite tied to the foreground.
   */
  int charState = 0; /* determine what to display */
  boolean standStill = true; /* animated standing still vs moving */

  int gameState = 1; /* set when to draw level */
  int barrierRight = -19255; /* right limit; set to the barrier once in iMPULSe */

  PImage bGround; /* background image scrolls at half speed */
  PImage grass;
  PImage prebGround; /* foreground scrolls at 1:1 speed before reaching limit (otherwise repeated bg) */
  PImage prebGround2;
  PImage fGround;
  PImage fGround2;
  PImage fGround3;

  int fadeOn1 = 0; /* first cutscene fade */
  int fadeOff = 255;
  int fadeOn2 = 0; /* fade in */

  int charDir = 0; /* reference char orientation when fGroundX range set at 0 */

  /**
   * 16 rows match charState 0 to 15, and 8 columns match the walk frames.
   */
  PImage[][] imageArray = new PImage [16][8]; 
  /* CHARACTER PNG storage for updating frames. arrays are named left to right:
     father's right translucent
     father's left translucent
     father's right walking
     father's left walking
     father's right thru lamp
     father's left thru lamp
     father's right thru lamp WALK
     father's left thru lamp WALK
     grandpa's right
     grandpa's left
     grandpa's right walking
     grandpa's left walking
     grandpa's right thru lamp
     grandpa's left thru lamp
     grandpa's right thru lamp WALK
     grandpa's left thru lamp WALK
  */
  int frame = 0; /* pointer for animated frames */

  PImage[] lamp = new PImage [9]; /* lamp lighting an indoor area */
  int lampX = 0;
  int lampFrame = 0;

  PImage[] fBarrier = new PImage [12]; /* prison doors moving back and forth */
  int barrierFrame = 0;


  /* SETUP ===================================
	*/
  public void setup() {
    
    size(800, 600);
    background(251, 243, 223); /* just in case PNG fails to load */
    frameRate(30); /* 30 fps prevents moving too fast */

    /* ADD ALL CHARACTER IMAGES to their respective arrays */
    for (int i = 0; i < imageArray[0].length; i++) { /* loop char array */
      // Still poses repeat one image in all 8 slots, so imageArray[charState][frame] is filled
      // whatever the walk counter holds, e.g. while walking into a barrier.
      imageArray[0][i] = loadImage("fatherS.png");    
    }
      
    for (int i = 0; i < imageArray[1].length; i++) {
      imageArray[1][i] = loadImage("fatherLS.png");    
    }
    
    for (int i = 0; i < imageArray[2].length; i++) {
      // e.g. i = 3 gives "father003.png".
      String s = "father" + nf(i, 3) + ".png"; /* initial name + i value as 3 figures + .png */
      imageArray[2][i] = loadImage(s); /* load image according to format */   
    }
	  
    for (int i = 0; i < imageArray[3].length; i++) {
      String s = "fatherL" + nf(i, 3) + ".png";
      imageArray[3][i] = loadImage(s);    
    }
	  
    for (int i = 0; i < imageArray[4].length; i++) {
      imageArray[4][i] = loadImage("fatherLampS.png");    
    }
	  
    for (int i = 0; i < imageArray[5].length; i++) {
      imageArray[5][i] = loadImage("fatherLampLS.png");    
    }
    
    for (int i = 0; i < imageArray[6].length; i++) {
      String s = "fatherLamp" + nf(i, 3) + ".png";
      imageArray[6][i] = loadImage(s);    
    }
	  
    for (int i = 0; i < imageArray[7].length; i++) {
      String s = "fatherLampL" + nf(i, 3) + ".png";
      imageArray[7][i] = loadImage(s);    
    }
	  
    for (int i = 0; i < imageArray[8].length; i++) {
      imageArray[8][i] = loadImage("grandpaS.png");    
    }
    
    for (int i = 0; i < imageArray[9].length; i++) {
      imageArray[9][i] = loadImage("grandpaLS.png");    
    }
    
    for (int i = 0; i < imageArray[10].length; i++) {
      String s = "grandpa" + nf(i, 3) + ".png";
      imageArray[10][i] = loadImage(s);   
    }
    
    for (int i = 0; i < imageArray[11].length; i++) {
      String s = "grandpaL" + nf(i, 3) + ".png";
      imageArray[11][i] = loadImage(s);    
    }
    
    for (int i = 0; i < imageArray[12].length; i++) {
      imageArray[12][i] = loadImage("grandpaLampS.png");    
    }
    
    for (int i = 0; i < imageArray[13].length; i++) {
      imageArray[13][i] = loadImage("grandpaLampLS.png");    
    }
    
    for (int i = 0; i < imageArray[14].length; i++) {
      String s = "grandpaLamp" + nf(i, 3) + ".png";
      imageArray[14][i] = loadImage(s);    
    }
    
    for (int i = 0; i < imageArray[15].length; i++) {
      String s = "grandpaLampL" + nf(i, 3) + ".png";
      imageArray[15][i] = loadImage(s);    
    }

    /* ADD lamp and moving barrier images */
    for (int i = 0; i < lamp.length; i++) {
      String s = "lamp" + nf(i, 3) + ".png";
      lamp[i] = loadImage(s);
    }

    for (int i = 0; i < fBarrier.length; i++) {
      String s = "barrier" + nf(i, 3) + ".png";
      fBarrier[i] = loadImage(s);
    }

	  /* ADD BACKGROUND IMAGES */
    bGround = loadImage("bg.png");
    grass = loadImage("grass.png");
    prebGround = loadImage("prebg.png");
    prebGround2 = loadImage("prebg2.png");
    fGround = loadImage("fg.png");
    fGround2 = loadImage("fg2.png");
    fGround3 = loadImage("fg3.png");



    // Must exist before any loadFile or loadSample call below.
    minim = new Minim(this);
    
    playHappy = minim.loadFile("clearair.mp3", 1024); /* init once per soundtrack */
    playSad = minim.loadFile("eve.mp3", 1024);
    playWitch = minim.loadFile("tectonic.mp3", 1024);
    playEnd = minim.loadFile("imp.mp3", 1024);
    
    // Needs playHappy loaded on the line above.
    MusicHappy(); /* initial theme at launch */
    
    step = minim.loadSample("step.wav", 1024); /* SFX */
    // Gains are in dB: the outdoor step is softened and the indoor step raised.
    step.setGain(-7.0f);
    intStep = minim.loadSample("int-step.wav", 1024); 
    intStep.setGain(3.0f);
    
  }



  /* DRAW BG and char frames =========================
	*/
  public void draw() {

    /* MOVING CHARACTER ===============
    */
    if (!gamePause) { /* when transitioning, don't let the player move */
      
      if (keyPressed) { /* check all relevant key codes that may be pressed */
        
        if (keyCode == RIGHT && gameState == 1) { /* right arrow pressed */
          standStill = false; /* not standing still */
          stepStop = true; /* set for SFX to play */
          
          // Right edge of the landscape. Stopping exactly at -19255 starts the cutscene below.
          if (fGroundX > -19255) { /* not hitting barrier */
            charDir = 0; /* set facing right */
          
            /* set walking state */
            if (fGroundX >= -6320) charState = 2; /* before lamp */
            else if (fGroundX >= -10425) charState = 6; /* thru lamp */
            else if (fGroundX >= -12540) charState = 16; /* return from outdoor */
            else charState = 14; /* approaching barrier */
          
          } else charState = 12; /* show barrier at right */
          
        } else if (keyCode == LEFT && gameState == 1) { /* left arrow pressed */
          standStill = false; /* not standing still */
          stepStop = true; /* set for SFX to play */
          
          // 0 is the start position and the left edge.
          if (fGroundX < 0) { /* not hitting limit of area */
            charDir = 1; /* set facing left */
          
            /* set walking state */
            if (fGroundX >= -6320) charState = 3; /* before lamp */
            else if (fGroundX >= -10425) charState = 7; /* thru lamp */
            else if (fGroundX >= -12540) charState = 16; /* return from outdoor */
            else charState = 15; /* approaching barrier */
          
          } else charState = 1; /* show left edge */

        } else if (keyCode == RIGHT && gameState == 3) { /* iMPULSe area */
          standStill = false; /* not standing still */
          stepStop = true; /* set for SFX to play */

          // barrierRight is -19255 until the auto-lock sets it to -14680.
          if (fGroundX > barrierRight) { /* not hitting barrier */
            charDir = 0; /* set father facing right */
          
            /* set grandpa walking */
            if (fGroundX <= -14990) charState = 14; /* entering iMPULSe */
            else if (fGroundX <= -11800) charState = 10; /* outside prison, before VantaBlack door */
            else charState = 17; /* inside prison until iMPULSe */

          } else charState = 12; /* show barrier at right */

        } else if (keyCode == LEFT && gameState == 3) { /* left arrow pressed */
          standStill = false; /* not standing still */
          stepStop = true; /* set for SFX to play */

          // No else here, so at the left limit charState keeps its last value.
          if (fGroundX < -10270) { /* not hitting barrier */
            charDir = 1; /* set father facing left */

            /* set grandpa walking */
            if (fGroundX <= -14990) charState = 15; /* before barrier */
            else if (fGroundX <= -11800) charState = 11; /* before VANTA */
            else charState = 17; /* inside prison until iMPULSe */

          }
          
        } else standStill = true; /* if wrong button pressed */
      
      } else standStill = true; /* if no keys are pressed... */

      /* CHECK for lack of entrance SFX  */
      if (fGroundX < -10165 && fGroundX > -12560 && gameState == 1 || fGroundX == -19255 || fGroundX == -14680 || 
          gameState == 3 && fGroundX > -11800 || gameState == 3 && fGroundX == -19255) {
          
          // No step sound: in the landscape between -10165 and -12560, at the stop points -19255
          // and -14680, and in the prison from -11800 leftward.
          stepSilent = true; 
          
        } else { /* regular indoor or outdoor step SFX as applicable */
          stepSilent = false;

          // Indoor steps play in the landscape between -2655 and -4570, and in the prison between
          // -11800 and -12495.
          if (gameState == 1 && fGroundX < -2655 && fGroundX > -4570 || 
              gameState == 3 && fGroundX > -12495 && fGroundX < -11800) indoorSfx = true;
          else indoorSfx = false;
        }

      /* STANDING STILL ANIMATED 
      */
      if (standStill == true) {

        // stepStop was set by the last movement key, so releasing it plays one closing step. It is
        // cleared right after, so the step plays once.
        if (stepStop && stepSilent == false) { /* play appropriate SFX */
          if (indoorSfx) intStep.trigger();
          else step.trigger();
        }

        stepStop = false; /* reset for next key press */

        frame = 0; /* reset walking frame counter */
        
        /* set STANDING STILL INDEX FOR CHARACTERS */
        if (charDir == 0 && gameState == 1) {
          if (fGroundX >= -6320) charState = 0; /* before lamp */
          else if (fGroundX >= -10425) charState = 4; /* thru lamp */
          else if (fGroundX >= -12540) charState = 16; /* return from outdoor */
          else charState = 12; /* locked, waiting for iMPULSe entrance */

        } else if (charDir == 1 && gameState == 1) {
          if (fGroundX >= -6320) charState = 1; /* before lamp */
          else if (fGroundX >= -10425) charState = 5; /* thru lamp */
          else if (fGroundX >= -12540) charState = 16; /* return from outdoor */
          else charState = 13; /* locked, waiting for iMPULSe entrance */

        } else if (charDir == 0 && gameState == 3) {
          if (fGroundX >= -11800) charState = 17; /* inside prison until iMPULSe */
          else if (fGroundX >= -14990) charState = 8; /* outside prison, before VanBlack door */
          else charState = 12; /* before barrier instead of locked door */

        } else { /* any other direction and state */
          if (fGroundX >= -11800) charState = 17; /* inside prison until iMPULSe */
          else if (fGroundX >= -14990) charState = 9; /* outside prison, before VanBlack door */
          else charState = 13; /* before barrier instead of locked door */
        }

      }
    }

    /* DRAW BACKGROUND */
    image(bGround, fGroundX/2, 0); /* scroll slower */
    image(grass, fGroundX/1.5f, 0); /* scroll mid-speed */

    // prebg2 is shifted by 8608, e.g. fGroundX = -10270 draws it at -1662.
    if (gameState < 3) image(prebGround, fGroundX, 0);
    else image(prebGround2, fGroundX+8608, 0);
    
    /* LAMP */
    if (gameState == 1 && (fGroundX <= -6320 && fGroundX > -10425 || fGroundX <= -12540) ||
      gameState > 1 && fGroundX < -15190) {

      if (charDir == 0) lampX = 20; /* if father looks right */
      else lampX = -40;

      image(lamp[lampFrame], lampX, -20);

      lampFrame++; /* for animated lamp */
      if (lampFrame == lamp.length) lampFrame = 0;
    }

	  /* START TRANSITION TO NEXT FG AFTER ENTERING IMPULSE CAVE */
    if (fGroundX == -19255 && gameState < 3) { /* new background. final area's name: iMPULSE */
    
      gamePause = true; /* like a fade-out. */
      frame = 0; /* so character will be still */

      // The isPlaying check keeps the theme from restarting on every frame spent at this spot
      // during the cutscene.
      if (playWitch.isPlaying() == false) MusicWitch(); /* theme of iMPULSe */

      image(fGround, -19255, 0);
      
      // Stages advance once per frame: 1200/8 = 150 frames (5 s at 30 fps), then 255 down by 20 is
      // 13 frames, then 0 up to 255 by 8 is 32 frames. After that, play resumes in gameState 3.
      if (fadeOn1 < 1200) {
        tint(255, fadeOn1); /* gradual fade of the first cutscene FG */
        image(fGround2, -10647, 0); fadeOn1+=8; /* the first cutscene FG */
       
      } else if (fadeOff > 0) {
        tint(255, fadeOff); /* dark surroundings */
        image(fGround2, -10647, 0); fadeOff-=20; /* the first cutscene FG */
        
      } else if (fadeOn2 < 255) { /* father uncovers grandpa */
        tint(255, fadeOn2);
        image(fGround3, -10647, 0); fadeOn2+=8; /* second cutscene FG */

      } else {
        gamePause = false; /* allow input again */
        gameState = 3; /* iMPULSe */
      }
      
      // Without this, the last alpha would carry into every image drawn after this point.
      noTint(); /* remove tint for other images */
      
      // Grandpa's still sprite holds the character position while the foreground fades.
      if (gamePause) image(imageArray[12][0], 300, 331); /* grandpa entrance */
    }



    /* DRAW CHARACTERS ===================
    */
    if (!gamePause) { /* don't show either character during transition bg */

      /* DRAW grandpa, FOREGROUND AND OTHER CUTSCENE SPRITES */
      if (charState < 16) image(imageArray[charState][frame], 300, 331);
      else if (charState != 16) image(imageArray[9][0], fGroundX+12100, 331); /* grandpa if not walking to father */

	    /* DRAW FG */
      if (gameState == 1) image(fGround, fGroundX, 0);
      else image(fGround3, fGroundX+8608, 0);

      /* AUTO-LOCK AFTER iMPULSe ARRIVAL */
      if (fGroundX > -14680 && gameState == 3) barrierRight = -14680;
      // barrierRight becomes -14680 only through the line above and is never set back, so the
      // animated door stays from then on.
      if (barrierRight ==-14680) {
        
        image(fBarrier[barrierFrame], fGroundX+14999, 0);

        barrierFrame++;
        if (barrierFrame == fBarrier.length) barrierFrame = 0;
      }
    }

    /* MOVING BG AND FG ====================
    */

    // Only an arrow key that the input above took moves the scene, and none while paused.
    if (keyPressed && !standStill && !gamePause) {
      // 16 and 17 have no left or right rows, so charDir picks the scroll direction.
      if (charState == 2 || charState == 6 || charState == 10 || charState == 14 || 
        charDir == 0 && (charState == 16 || charState == 17)) fGroundX-=5; /* if moving right */
      if (charState == 3 || charState == 7 || charState == 11 || charState == 15 ||
        charDir == 1 && charState == 16) fGroundX+=5; /* if moving left */
      // 17 facing left is left out of the check above, so it moves here with its own left limit of
      // -10270.
      if (charState == 17 && charDir == 1 && fGroundX < -10270) fGroundX+=5; /* father coming back */
    }



    /* ANIMATED WALKING ====================
    */
    /* Walking moves through 8 frames between keys pressed.
       frames are looped */

    /* adjust moving rate of animated frames */
    if (frameSkip == 4) { /* slower than screen redraw */
      // frameSkip counts 1 to 4 between advances, so each walk frame lasts 4 draws. The 8 frames
      // take 32 draws, about 1.07 s at 30 fps.
      frame++; 

      // Two footsteps per 8-frame cycle.
      if (frame == 2 || frame == 6) { /* when foot hits ground */
        if (!stepSilent) { 
          if (indoorSfx) intStep.trigger();
          else step.trigger();
        }
      }

      frameSkip = 0;
    }

    if (frame == imageArray[0].length) frame = 0;

    frameSkip++;

    /* PLAY CHOSEN SOUNDTRACK AND FADE. background theme switches at key moments.
    */

    if (gameState == 1) { /* landscape states */

      // The isPlaying checks stop a trigger point from restarting a track on every frame the
      // player stands on it.
      if (playHappy.isPlaying()) {
        // Fading starts at -4480. Walking back, the theme restarts at -4220, or wherever right of it
        // a fade that the player turned back from ends.
        if (fGroundX <= -4480) fadingHappy = true; /* fade once past this point */
      } else if (fGroundX >= -4220) MusicHappy(); /* restart opening theme when walking back */
    
      /* CHECK if any of the tracks must fade */
      if (fadingHappy) FadeHappy();

      if (playSad.isPlaying()) {
        // Fades near either end of its stretch: past -17685 going right, or back at -4480 going
        // left, just before the happy theme returns at -4220.
        if (fGroundX <= -17685 || fGroundX >= -4480) fadingSad = true; 
      } else if (fGroundX == -4850) MusicSad(); /* swap in sad song */

      if (fadingSad) FadeSad();
    
    } else if (gameState == 3) { /* prison states */
      
      // Fades once the player is back at or left of -14680 in the prison.
      if (playWitch.isPlaying() && fGroundX >= -14680) fadingWitch = true;
      
      if (fadingWitch) FadeWitch();
      
      if (playEnd.isPlaying() == false && fGroundX == -14400) MusicEnd();


    }
  }
   
  /* TRACKLIST AND FADING */
  public void MusicHappy() {
  
    // Rewinding lets a theme start from its beginning after a fade paused it midway. Gain 0 undoes
    // the -30 a fade left behind.
    playHappy.rewind(); /* init theme */
    playHappy.play();
    playHappy.loop();
    playHappy.setGain(0); /* at full gain */
  }

  public void MusicSad() {
  
    playSad.rewind(); /* init theme */
    playSad.play();
    playSad.loop();
    playSad.setGain(0); /* at full gain */
  }

  public void MusicWitch() { /* iMPULSe */
  
    playWitch.rewind(); /* init theme */
    playWitch.play();
    playWitch.loop();
    playWitch.setGain(0); /* at full gain */
  }
  
  public void MusicEnd() {
  
    playEnd.rewind(); /* init theme */
    playEnd.play();
    playEnd.loop();
    playEnd.setGain(0); /* at full gain */
  }
  
  public void FadeHappy() {
      
    // One fadeGain serves every fade. At -0.2 per frame it reaches -30 after 150 frames, 5 s at 30
    // fps.
    fadeGain-=0.2f; /* reduce gain by 0.2 */
    playHappy.setGain(fadeGain); /* apply new gain level */
    
    if (fadeGain <= -30) { /* done fading, turn sound off */
          
      playHappy.pause(); /* stop audio */
      // Back to 0 so the next fade starts from full level.
      fadeGain = 0; /* reset for next time */
      fadingHappy = false;
    }
  }
  
  public void FadeSad() {
      
    // Same timing as FadeHappy: 150 frames down to -30.
    fadeGain-=0.2f; /* reduce gain by 0.2 */
    playSad.setGain(fadeGain); /* apply new gain level */
    
    if (fadeGain <= -30) { /* done fading, turn sound off */
      
      playSad.pause(); /* stop audio */
      fadeGain = 0; /* reset for next time */
      fadingSad = false;
    }
  }

  public void FadeWitch() { /* iMPULSe */
      
    // Same timing as FadeHappy: 150 frames down to -30.
    fadeGain-=0.2f; /* reduce gain by 0.2 */
    playWitch.setGain(fadeGain); /* apply new gain level */
    
    if (fadeGain <= -30) { /* done fading, turn sound off */
    
      playWitch.pause(); /* stop audio */
      fadeGain = 0; /* reset for next time */
      
      fadingWitch = false;
    }
  }
  

  @Override /* TRIGGER CLEANUP */
  public void stop() {

    step.close(); /* these functions must run before minim */
    intStep.close();

    playHappy.close();
    playSad.close();
    playWitch.close();
    playEnd.close();

    minim.stop(); /* free up resources */

    super.stop();
  }

  // Processing 2 ends the sketch on Esc or the window's close through dispose(), not stop().
  @Override
  public void dispose() {
    stop();
    super.dispose();
  }



  /* START PROCESSING SKETCH */
  static public void main(String[] args) {
    // The second argument must match this class name for Processing to launch it.
    PApplet.main(new String[] {"--bgcolor=#F0F0F0", "ANNAS_QUEST_PROLOGUE"});
  }
}
