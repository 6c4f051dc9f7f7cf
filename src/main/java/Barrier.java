import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Barrier extends Sprite{

	//This is a hazard on the road
	
	public static Image frames[];								//This is the array of frames for determining the image used by the hazard

	public Barrier(int x, int y, int maxX, int maxY, int kind)
	//Constructor to the class, setting the hazard's parameters
	{
		//Perform superclass initialization
		super(0, 1, 1, kind, x, y, 0, 0, 0, maxX, maxY, 0, 22);
		setImages(frames);		//Once the parent class have been initialized, set the frames of the barrier
	}
	
	public Barrier()
	{
		
	}
	
	//Load the needed images for the barrier.
	public static void loadFrames() throws IOException
	{
		//Load the image only once
		if(frames == null)
		{
			frames = new Image[1];							//Frame array of barrier as there is only one frame
			frames[0] = Image.createImage("/Q.i");			//Load the image used by the hazard			
		}
	}
	
	public final int update()
	//This is called when the barrier sprite must be moved
	{
		int lastX = posX;										//The last x coordinate of the position of the barrier
		int lastY = posY;										//The last y coordinate of the position of the barrier
		
		//Handle a deactivated barrier once
		if(health <= 0){
			
			if (touched == 0){
				RaceCanvas.powerUpRolling = true;
				RaceCanvas.powerUpRollTicks = 0;
			}			
			
			RaceCanvas.barrierCleared = true;
			
			posY = 300;				//Move it out of the screen

			health = 1;			//Only activate once
			
			return 0;
		}
		
		lastX -= RaceCanvas.roadLayer.scrollSpeed;			//Move the barrier backwards as the road stage scrolls
		
		if (lastX < 0){
			RaceCanvas.barrierCleared = true;
			lastY = 300;
		}
		posX = lastX;
		posY = lastY;
		
		return 0;
	}
}
