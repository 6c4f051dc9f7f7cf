import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Hero extends Sprite {
	//This handles the hero car sprite

	public static Image frames[];				//Frames of the hero sprite
	public static int slowTimer = 0;			//Ticks elapsed while the slow effect is active
	public static int movementMode = 0;		//The mode with which the car moves. 0 follows the road's scroll speed, otherwise the car moves by its speed
	public boolean blinking;
	
	public Hero(int x, int y, int maxX, int maxY, int kind)
	{
		//Perform superclass initialization
		super(0, 1, 1, kind, x, y, 0, 0, 0, maxX, maxY, 0, 10);
		setImages(frames);
	}
	
	public Hero()
	{
		
	}
	
	//This loads the frames of the hero sprite
	public static void loadFrames() throws IOException
	{
		//Load the hero related images
		frames = new Image[5];		
		
		//Load the body of the car
			frames[0] =
				ImageLoader.loadImage(47, 27, 256, ImageLoader.loadBytes("/HeroBody.d"), RaceCanvas.palette, 0, 0, 0, 0);
		
		//Load the rotating tires of the car
		RaceCanvas.imageData = ImageLoader.loadBytes("/HeroSpin.d");
		RaceCanvas.roadPalette = ImageLoader.loadBytes("/HeroSpin.p");
		
		frames[1] = ImageLoader.loadImage(42, 30, 27, RaceCanvas.imageData, RaceCanvas.roadPalette, 26, 0, 0, 0);		
		frames[2] = ImageLoader.loadImage(42, 30, 27, RaceCanvas.imageData, RaceCanvas.roadPalette, 26, 0, 1, 0);
	}
//Load the shadow and effect images
	public static void loadEffectImages()
	{
		//This loads the shared effect images once
		try
		{
			if(boosterFrames == null)
			{
				
				//Load the images		
				shadowFrames = new Image[2];
				boosterFrames = new Image[2];
				slowFrames = new Image[2];
				shieldFrames = new Image[2];
				
				RaceCanvas.imageData = ImageLoader.loadBytes("/Shadow.d");
				for (int i = 0; i <= 1; i++){
					shadowFrames[i] = ImageLoader.loadImage(44, 7, 256, RaceCanvas.imageData, RaceCanvas.palette, 0, 0, i, 0);	
				}
							
				RaceCanvas.imageData = ImageLoader.loadBytes("/Booster.d");
			for (int i = 0; i <= 1; i++){
					boosterFrames[i] = ImageLoader.loadImage(27, 19, 256, RaceCanvas.imageData, RaceCanvas.palette, 0, 0, i, 0);
				}
			
			RaceCanvas.imageData = ImageLoader.loadBytes("/SlowEf.d");
			for (int i = 0; i <= 1; i++){
				slowFrames[i] = ImageLoader.loadImage(45, 24, 256, RaceCanvas.imageData, RaceCanvas.palette, 0, 0, i, 0);
			}
			
			RaceCanvas.imageData = ImageLoader.loadBytes("/HeroShield.d");
			for (int i = 0; i <= 1; i++){
				shieldFrames[i] = ImageLoader.loadImage(52, 41, 256, RaceCanvas.imageData, RaceCanvas.palette, 0, 0, i, 0);
			}
			
			}
		}catch(Exception e)
		{

		}
	}
		
		public final int update()
		//This is called to move the car on the screen
		{			
			//Get the previous coordinates of the car
			int lastX = posX;
			int lastY = posY;	
			
			//Animate the car
			if (frameIndex == 1)
				frameIndex = 2;
			else if (frameIndex == 2)
				frameIndex = 1;
					
			//After 10 ticks, reset the frame and deduct bonus points
			if ((cooldown < 10) && (++cooldown >= 10))
			{
				frameIndex = 0;	
				RaceCanvas.bonusPoints -= 100;
			}
			
			
			//Update the slow down effect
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
			//Update the blink effect
			if (blinking){
						
				if (RaceCanvas.roadLayer.scrollSpeed > 3)
				{
					RaceCanvas.roadLayer.scrollSpeed =2;
				}
						
				if (++RaceCanvas.carBlinkTimer < 10)
					showEffect = true;
				else{				
					blinking = false;
					showEffect = false;
				}
			}
				
				
			//Check if the car is at the top or bottom of the play field
			if ((lastY < 106) && (dy < 0))
				dy = 0;
			else if ((lastY + 38 > 208) && (dy > 0))
				dy = 0;

			//Update the car's vertical position
			lastY += dy; 

			
			//Update the car's horizontal position
			if (movementMode == 0){
				
				speed = RaceCanvas.roadLayer.scrollSpeed;
				if(lastX > 27){
					if (RaceCanvas.roadLayer.scrollSpeed > 4) //Only adjust when the scroll speed is greater than 4
					lastX -= 2;
				}else if(lastX < 25){
					if (RaceCanvas.roadLayer.scrollSpeed > 4)
					lastX += 2;
				}
			}else{
				if (lastX > 176)
					speed = 0;
				lastX += speed;
			}
			
			//Update the object's x and y position
			posX = lastX;
			posY = lastY;
			
			//Update the distance travelled so far
			distance += speed;			
			return 0;
		}

}
