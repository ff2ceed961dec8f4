package com.pelviza.dungeonquest;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

// Plain data holder for the man, tiles, items, enemies, lifts, guns, bullets, keys and scores.
public class GameObject {
	
	String name,dir,textPlace,textUser,textScores;
	int id,type,typeMap,cell,xp,yp,count,countAni,countMove,countMoveMax,frame,frames,speedAni,score;
	float x,y,width,height,size,speed,angle,timeShoot,vecX,vecY;
	boolean left,right,up,down,move,drop,dropEnd,killed,liftHL,liftHR,liftV,man,remove;
	Image img;
	Label lbl;
	GameObject obj;
	
	/**
	 * Steps frame every speed + 1 calls and wraps to 0 after the last frame.
	 */
	public void Animate(int speed) {
		
		if(countAni < speed) countAni++;
		else {			
			countAni = 0;
			if(frame < frames - 1) frame++;
			else frame = 0;
		}
	}
}
