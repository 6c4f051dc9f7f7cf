import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Drone extends Sprite {
	//This is opponent sprite implementation	

	public static Image frames[];			//Frames of the drone sprite
	
	public int action = -1;			//The random action picked for a drone, -1 when none is active
	public int frameCounter; 		//Counter for the number of frames rendered
	public int tickCount;			//Ticks since the last acceleration
	public int slowTimer;			//Counter for how long the slow effect is applied
	public int blinkTimer;			//Counter for how long the blink effect is applied
	public int dashTimer;
	public int lastSeenLevel;
	public boolean finished;
	public int pathIndex;
	public int hitRadius;
		
	public boolean blinking;		//This is true if the drone is blinking
	public Random random;		//Random number generator
public Drone(int x, int y, int maxX, int maxY, int kind)
{
	//Perform superclass initialization
	super(0, 1, 1, kind, x, y, 0, 0, 0, maxX, maxY, 0, 10);
	setImages(frames);//This will set all the sprite values to default first
	frameCounter = 1;
	random = new Random();	
}

public Drone()
{
	
}

//This loads the frames of the drone sprite for the current road
	public static void loadFrames() throws IOException
	{	
		//Load the drone related images
		if(frames == null)				//If the frames are already allocated, do not allocate them again		
			frames = new Image[5];
		
//Load the body of the car
RaceCanvas.imageData = ImageLoader.loadBytes("/EF2.d");



if(RaceCanvas.roadNumber == 1)
{

RaceCanvas.roadPalette = ImageLoader.loadBytes("/EF2.p");
frames[0] = ImageLoader.loadImage(47, 27, 24, 
	RaceCanvas.imageData, RaceCanvas.roadPalette, 23, 0, 0, 0);

RaceCanvas.imageData = ImageLoader.loadBytes("/HeroSpin.d");
RaceCanvas.roadPalette = ImageLoader.loadBytes("/ES2.p");
}else if(RaceCanvas.roadNumber == 2)
{
	RaceCanvas.roadPalette = ImageLoader.loadBytes("/EF3.p");
	frames[0] = ImageLoader.loadImage(47, 27, 24, 
			RaceCanvas.imageData, RaceCanvas.roadPalette, 23, 0, 0, 0);
	
	RaceCanvas.imageData = ImageLoader.loadBytes("/HeroSpin.d");
	RaceCanvas.roadPalette = ImageLoader.loadBytes("/ES3.p");
}else if(RaceCanvas.roadNumber == 3)
{
	RaceCanvas.roadPalette = ImageLoader.loadBytes("/EF4.p");
	frames[0] = ImageLoader.loadImage(47, 27, 24, 
			RaceCanvas.imageData, RaceCanvas.roadPalette, 23, 0, 0, 0);
	
	RaceCanvas.imageData = ImageLoader.loadBytes("/HeroSpin.d");
	RaceCanvas.roadPalette = ImageLoader.loadBytes("/ES4.p");
}else if(RaceCanvas.roadNumber == 4)
{
	RaceCanvas.roadPalette = ImageLoader.loadBytes("/EF5.p");
	frames[0] = ImageLoader.loadImage(47, 27, 24, 
			RaceCanvas.imageData, RaceCanvas.roadPalette, 23, 0, 0, 0);
	
	RaceCanvas.imageData = ImageLoader.loadBytes("/HeroSpin.d");
	RaceCanvas.roadPalette = ImageLoader.loadBytes("/ES5.p");
}else if(RaceCanvas.roadNumber == 5)
{
	RaceCanvas.roadPalette = ImageLoader.loadBytes("/EF6.p");
	frames[0] = ImageLoader.loadImage(47, 27, 24, 
			RaceCanvas.imageData, RaceCanvas.roadPalette, 23, 0, 0, 0);
	
	RaceCanvas.imageData = ImageLoader.loadBytes("/HeroSpin.d");
	RaceCanvas.roadPalette = ImageLoader.loadBytes("/ES6.p");
}
//Load the rotating tires of the drone

frames[1] = ImageLoader.loadImage(42, 30, 27, RaceCanvas.imageData, RaceCanvas.roadPalette, 26, 0, 0, 0);		
frames[2] = ImageLoader.loadImage(42, 30, 27, RaceCanvas.imageData, RaceCanvas.roadPalette, 26, 0, 1, 0);
}

public final int update()
//This moves the drone, accelerating and decelerating it, and applies its random actions

{
	//Get the current coordinates of the drone
	int lastY = posY;
	int lastX = posX;
	
	tickCount++;
	
	//Animate the drone
	if (frameIndex == 1)
		frameIndex = 2;
	else if (frameIndex == 2)
		frameIndex = 1;
	
	if(touched == 1)
	{								
		action = Math.abs(random.nextInt() % 5);		//Generate a random action between 0-4										
		
if (action == 0)
{
	//Make the rivals without an active action blink, and make the car blink
	for (int i =0; i <=3 ; i++)
	{
		if (RaceCanvas.rivals[i].action == -1)
			RaceCanvas.rivals[i].blinking = true;
		RaceCanvas.rivals[i].blinkTimer = 0;
		RaceCanvas.car.blinking = true;
	}
	RaceCanvas.carBlinkTimer=0;
}else if (action == 1)			//This is the slow down power up
{
					slowActive = true;
					slowTimer=0;
					showSlow = true;
}else if(action ==2)
{
	shieldActive = true;
	speed=14;
	dashTimer=0;
	shielded=true;
}else if(action == 3)
{
if(RaceCanvas.leaderIndex != lastSeenLevel){

	RaceCanvas.strikeActive = true;
	RaceCanvas.powerUpTimer = 0;
}
}else if(action ==4)
{
	RaceCanvas.scene.insertSorted(new Projectile(0, posX + 48, posY + 10,16, width, height, 3));
}
action = -1;			//Reset so the action fires only once
touched = 0;			//Reset so the action fires only once

	}
	
	
		
	//Update the dash effect
		
		if (shieldActive){
			if (++dashTimer < 30)
				shielded = true;
			else{
				if (speed > 12)
					speed = 12;
				shieldActive = false;
				shielded = false;
			}
		}
		
//Update the slow effect
	
	if (slowActive){
		if (++slowTimer < 30)
			showSlow = true;
		else{
			if (speed > 12)
				speed = 12;
			slowActive = false;
			showSlow = false;
		}
	}

if ((cooldown < 10) && (++cooldown >= 10))
{
	frameIndex = 0;		
}


if (RaceCanvas.frameCounter > 30)
{	
	if (frameCounter % 30 == 0)		//Occasionally start moving vertically  
		if (random.nextInt() % 2 == 0){
			hitFlag = true;							//Start moving vertically by force	
			if (bounceCount > 10)
				bounceCount = 0;
		}
		
	if (lastX < -50)
	{
		//Far behind the screen, accelerate up to a higher limit
		if ((speed < 18) && (tickCount > 7))
		{
			++speed;
			tickCount = 0;
		}
	}
	//Check if the drone is off the left edge of the screen
	else if ((lastX + width) < 0)
	{						
		if ((speed < 12) && (tickCount > 7))
		{
			++speed;
			tickCount = 0;
		}
	}
	else
	{
		//Check if the drone should accelerate or decelerate
		if((speed < 12) && (tickCount > 7))
		{
			++speed;
			tickCount = 0;
		}else if (speed > 14)	//Decrease by one every loop
			--speed;
		
		
		
		//Steer the opponent vertically only while the item barrier is on the road
		if (RaceCanvas.barrierCleared == false)
		{
			//Make the opponent move towards the item barrier while the rival is on screen
			if ((lastX > 0) && (lastX < 176))
			{	
				if (RaceCanvas.itemBarrier.posX > lastX)	//If the item barrier is before the rival on screen				
				{
					if (RaceCanvas.random.nextInt() % 2 == 0)
						dy = ((RaceCanvas.itemBarrier.posY - posY) * 8 / (RaceCanvas.itemBarrier.posX - lastX));
				}
				else
					dy = 0;
			}
			else
				dy = 0;			//Disable vertical movement when the rival is off screen
		}
		else
			dy = 0;
		
		//Check to move the rival vertically, if the rival is 40-100 units in front of the car
		if (((lastX - RaceCanvas.car.posX) > 40) && ((lastX - RaceCanvas.car.posX) < 100))
		{			
			//Random chance to steer away from the car
			if (RaceCanvas.random.nextInt() % 2 == 0) 
				dy = -(((posY - RaceCanvas.car.posY) * 8) / (lastX - RaceCanvas.car.posX));
		}
	}
}
	
	//Update the drone's blink effect
	if (blinking)
	{		
		//Slow the drone down
		if (speed > 3)
		{
			speed = 2;
		}
					
		if (++blinkTimer < 10)
			{
			showEffect = true;
			}
		else{			
			blinking = false;
			showEffect = false;
		}
	}
	
	if(hitFlag) {
		if ((lastY > 142) && (lastY < 186)){
			if (Math.abs(random.nextInt() % 2) == 0)
				dy = -2;
			else{ 
				dy = 2;
			}
		}else{
			if (lastY <= 142)
				dy = 2;			
			else if (lastY >= 186){
				dy = -2;
			}
		}
		
		if (bounceCount >= 11){
			dy=0;
			hitFlag = false;
		}
		bounceCount++;
	}
			
	
	
	//While off screen, occasionally trigger an action or slow down
	if ((lastX + width) < 0){
		
		if ((frameCounter % 12) == 0){
			if (Math.abs(random.nextInt() % 30) == 0){
				touched = 1;						
			}else if (Math.abs(random.nextInt() % 30) == 15){			//Check the slow down ability
				speed = ((speed - 4)>0)?(speed-4):0; //slow down acceleration			
			}
		}
	}else if (lastX > 176){   //Check that the trigger must be activated
			
		if ((frameCounter % 12) == 0){
			if (Math.abs(random.nextInt() % 40) == 0){
						touched = 1;				
			}else if (Math.abs(random.nextInt() % 20)== 15){ 	//Check the slow down ability
						speed = ((speed - 2)>0)?(speed-2):0;
			}
		}	
}
	
	//Discard excessive vertical movement
	if (dy > 10 || dy<-10) {
		dy=0; 
}


	//Keep the drone within the top and bottom of the play field
	if ((lastY < 106) && (dy < ( 0)))
	{	
		dy = 0;
	}
	else if ((lastY + 32 > 208) && (dy > 0))
		dy = 0;
	
	if(RaceCanvas.frameCounter < 30)  //disabling vertical movement before game starts
		dy = 0;
	 
	//Move the drone horizontally relative to the road scroll
	if(speed >= 0){		//Check if the drone must be moved horizontally or if it should be blocked
		
		lastX += speed - RaceCanvas.roadLayer.scrollSpeed;		//Move the drone horizontally

}
	
	//Set the new coordinates
	posX = lastX;
	posY = lastY + dy;

	//Update how much distance had so far been travelled
	distance += speed;	
	if (frameCounter++ > 5000) frameCounter = 1;
	return 0;
}
}
