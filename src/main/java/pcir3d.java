/*
 * Animates 200 randomly sized and coloured box figures in a Processing 3D window, each steering
 * toward a target. Each frame, draw counts frames since the mouse last moved. While that count is
 * low, a red marker follows the mouse and every figure chases it; otherwise each heads for its own
 * fixed point. The sketch shares trackdot and targx/targy/targz with the figures; draw sets them
 * before move reads them.
 */
import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;

public class pcir3d extends PApplet {

  HashSet invaders=new HashSet();
  boolean trackdot=false;

  public void settings() {
    size(500,500,P3D);
  }

  public void setup() {
    rectMode(CENTER); 
    frameRate(30);
    for (int i=0;i<200;i++) {
      Invader invader=new Invader();
      invaders.add(invader);
    }
  }
    
  public void mouseMoved() {
    mouseRest=0;
  }
  
  float targx=100,targy=-200,targz=-100;
  /**
   * Starting above the idle limit keeps the marker hidden until the mouse first moves.
   */
  int mouseRest=9999;
  
  public void draw() {
    
    background(50);
    mouseRest++;
    // At 30 fps the marker lasts about 300 frames. Setting the counter to 99999 keeps idle frames
    // far from int overflow.
    if (mouseRest>frameRate*10) {
      mouseRest=99999;
      trackdot=false;
    } else {
      trackdot=true;
    }
    targx=mouseX-250;
    targy=mouseY-250;
    // targz reuses mouseY, so the target moves in depth along with height.
    targz=mouseY-250;
    
    pushMatrix();
    // Centres the scene so the mouse offsets of -250 map onto it.
    translate(250,250,-500);
    
    if (trackdot) {
      fill(255,0,0);
      pushMatrix();
      translate(targx,targy,targz);
      box(4,4,4);
      popMatrix();
      pushMatrix();
      // A second marker sits at y=400, the floor where shadows lie.
      translate(targx,400,targz);
      box(4,4,4);
      popMatrix();
    }
    
    // Every figure moves and casts its shadow before any body is drawn.
    for (Iterator i=invaders.iterator();i.hasNext();) {
      Invader invader=(Invader)i.next();
      invader.move();
      invader.drawShadow();
    }
    for (Iterator i=invaders.iterator();i.hasNext();) {
      Invader invader=(Invader)i.next();
      invader.draw();
    }
    
    popMatrix();
    
  }
  
  float MAXOFF=200;
  class Invader {
    float x,y,z,angleXY,angleYZ,INVADERSIZE,TURNSPEED,SPEED,oa,otx,oty,otz,tx,ty,tz;
    int c;
    
    Invader() {
      x=random(-MAXOFF,MAXOFF);
      y=random(-MAXOFF,MAXOFF);
      z=random(-MAXOFF,MAXOFF);
      angleXY=0;
      angleYZ=0;
      
      INVADERSIZE=random(20,40);
      TURNSPEED=random(0.02f,0.1f);
      SPEED=random(4,6);
      // For oa=0 the home point is (100,0,0); y and z are always equal.
      oa=random(20);
      otx=100*cos(oa);
      oty=100*sin(oa);
      otz=100*sin(oa);
      c=color(random(0,255),random(0,255),random(0,255));
    }
    
    public void move() {
      if (trackdot) {
        tx=targx;
        ty=targy;
        tz=targz;
      } else {
        tx=otx;
        ty=oty;
        tz=otz; 
      }
      
      float dx=tx-x;
      float targetAngle=atan2(ty - y, dx);
      // difference in half-turns, wrapped once towards -1..1
      float angleDiff=(angleXY - targetAngle) / PI;
      if (angleDiff>1) angleDiff -= 2;
      if (angleDiff<-1) angleDiff += 2;
      // The heading turns by a fixed step. For example, angleXY=0 and a target at PI/2 give -0.5,
      // so it turns positive.
      if (angleDiff>0) {
        angleXY-=TURNSPEED;
      } else {
        angleXY+=TURNSPEED;
      }
      float cos=cos(angleXY);
      float sin=sin(angleXY);
      x+=cos*SPEED;
      y+=sin*SPEED;
      moveYZ();  
    }
    
    public void moveYZ() {
      float dz=tz-z;
      // Uses y as already moved. Only the cosine of angleYZ changes z.
      float targetAngle=atan2(ty - y, dz);
      // difference in half-turns, wrapped once towards -1..1
      float angleDiff=(angleYZ - targetAngle) / PI;
      if (angleDiff>1) angleDiff -= 2;
      if (angleDiff<-1) angleDiff += 2;
      if (angleDiff>0) {
        angleYZ-=TURNSPEED;
      } else {
        angleYZ+=TURNSPEED;
      }
      float cos=cos(angleYZ);
      z+=cos*SPEED;
    }
    
    public void drawShadow() {
      pushMatrix();
        fill(0);
        translate(x,400,z);
        box(INVADERSIZE,1,INVADERSIZE);
      popMatrix();
    }
    
    public void draw() {
      fill(c);
      noStroke();
      pushMatrix();
      translate(x,y,z);
      rotateZ( angleXY);
      rotateX( angleYZ);
      
      // Turns the body to face its heading, then adds two diamond cubes and two black cubes offset
      // from it.
      rotateZ( -HALF_PI);
        rotateX( TWO_PI+HALF_PI );
        box(INVADERSIZE,INVADERSIZE,INVADERSIZE);
      pushMatrix();
        translate(INVADERSIZE/2,INVADERSIZE/2,0);
        rotateZ(QUARTER_PI);
        box(INVADERSIZE/2);
      popMatrix();
      
      pushMatrix();
        translate(-INVADERSIZE/2,INVADERSIZE/2,0);
        rotateZ(QUARTER_PI);
        box(INVADERSIZE/2);
      popMatrix();
      
      pushMatrix();
        
        translate(-INVADERSIZE*2/8,0,-INVADERSIZE/2);
        fill(0);
        box(INVADERSIZE/4);
      popMatrix();
      
      pushMatrix();
        translate(INVADERSIZE*2/8,0,-INVADERSIZE/2);
        fill(0);
        box(INVADERSIZE/4);
      popMatrix();
      
      popMatrix();
    }
  }
  public static void main(String args[]) {
    PApplet.main(new String[] { "--bgcolor=#F0F0F0", "pcir3d" });
  }
}
