/*
 * Tests that run one live pcir3d sketch and read back what it draws. An instance of this class is
 * registered as a draw hook, so after the sketch draws a frame it copies the pixels into shot
 * whenever shot has been cleared. The helpers wait on frameCount, and the tests share the sketch,
 * shot and moved, so they rely on running in name order. The steering test builds its own Invader
 * and checks a single move() call.
 */
import static org.junit.Assert.*;
import static processing.core.PApplet.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;
import processing.event.MouseEvent;

// One real sketch on the (Xvfb) display for the jobs, taken in order: start, home, mouse, idle.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class pcir3dTest {
  static pcir3d sketch=new pcir3d();
  static int[] shot;
  static long moved;

  // registered with the sketch: copies a frame's pixels when asked
  public void draw() {
    // Copying only while shot is null keeps the first frame drawn after shoot() clears it; later
    // frames do not overwrite it.
    if (shot==null) {
      sketch.loadPixels();
      shot=sketch.pixels.clone();
    }
  }

  static void frames(int n) throws InterruptedException {
    int end=sketch.frameCount+n;
    // This polls every 50 ms for at most 600 tries, about 30 s, before the assert fails.
    for (int i=0;i<600 && sketch.frameCount<end;i++) Thread.sleep(50);
    assertTrue("the sketch draws frames",sketch.frameCount>=end);
  }

  // takes the next frame's pixels into shot
  static void shoot() throws InterruptedException {
    shot=null;
    // Waiting two frames makes sure at least one whole draw runs after the reset.
    frames(2);
  }

  // pixels of colour c in shot, from row y down
  static int count(int c,int y) {
    int n=0;
    // Counting starts at index y*width, so count(c,0) scans the whole frame and count(c,400) scans
    // only rows 400 to 499.
    for (int i=y*sketch.width;i<shot.length;i++) if (shot[i]==c) n++;
    return n;
  }

  static void targets(boolean home) {
    for (Object o : sketch.invaders) {
      pcir3d.Invader v=(pcir3d.Invader)o;
      // The delta of 0 makes this an exact match: at home, each invader aims at its own home
      // point; otherwise all of them aim at the shared target.
      assertEquals(home ? v.otx : sketch.targx,v.tx,0);
      assertEquals(home ? v.oty : sketch.targy,v.ty,0);
      assertEquals(home ? v.otz : sketch.targz,v.tz,0);
    }
  }

  @BeforeClass
  public static void start() throws InterruptedException {
    PApplet.runSketch(new String[] {"pcir3d"},sketch);
    // Processing calls this instance's draw after each frame of the sketch.
    sketch.registerMethod("draw",new pcir3dTest());
    frames(5);
  }

  @Test
  public void j1Start() throws InterruptedException {
    assertEquals(500,sketch.width);
    assertEquals(500,sketch.height);
    assertEquals(P3D,sketch.sketchRenderer());
    assertEquals(200,sketch.invaders.size());
    shoot();
    assertTrue("shadows on the floor",count(0xFF000000,400)>0);
    int grey=count(0xFF323232,0), black=count(0xFF000000,0);
    assertTrue("background and eyes",grey>0 && black>0);
    assertTrue("bodies in colour",grey+black<shot.length);
    assertEquals("no red dot",0,count(0xFFFF0000,0));
  }

  @Test
  public void j2HomeSwarm() throws InterruptedException {
    frames(2);
    assertFalse(sketch.trackdot);
    targets(true);
  }

  @Test
  public void j3FollowTheMouse() throws InterruptedException {
    moved=System.currentTimeMillis();
    sketch.postEvent(new MouseEvent(null,sketch.millis(),MouseEvent.MOVE,0,100,300,0,1));
    frames(2);
    assertTrue(sketch.trackdot);
    assertEquals(-150,sketch.targx,0);
    assertEquals(50,sketch.targy,0);
    assertEquals(50,sketch.targz,0);
    targets(false);
    shoot();
    assertTrue("red dots",count(0xFFFF0000,0)>0);
  }

  @Test
  public void j4BackHomeWhenIdle() throws InterruptedException {
    while (sketch.trackdot && System.currentTimeMillis()-moved<20000) Thread.sleep(100);
    long idle=System.currentTimeMillis()-moved;
    assertTrue("off after about 10 s, not "+idle,idle>8000 && idle<15000);
    shoot();
    assertEquals("no red dot",0,count(0xFFFF0000,0));
    targets(true);
  }

  // move() turns both angles by TURNSPEED toward the target, the short way across +-PI, and moves SPEED
  @Test
  public void steering() {
    pcir3d.Invader v=new pcir3d().new Invader();
    // In {3,-3,1}, the gap of -6 is more than PI, so the short way crosses +-PI and the heading
    // turns up.
    float[][] cases={{0,1,1},{0,-1,-1},{3,-3,1},{-3,3,-1}};  // heading, target angle, turn
    for (float[] c : cases) {
      v.x=v.y=v.z=0;
      v.angleXY=v.angleYZ=c[0];
      // The target sits 100 away along angle c[1], in both the XY and YZ planes, while the invader
      // is at the origin.
      v.otx=v.otz=100*cos(c[1]);
      v.oty=100*sin(c[1]);
      v.move();
      float a=c[0]+c[2]*v.TURNSPEED;
      assertEquals(a,v.angleXY,1e-6f);
      assertEquals(a,v.angleYZ,1e-6f);
      assertEquals(cos(a)*v.SPEED,v.x,1e-4f);
      assertEquals(sin(a)*v.SPEED,v.y,1e-4f);
      assertEquals(cos(a)*v.SPEED,v.z,1e-4f);
    }
  }
}
