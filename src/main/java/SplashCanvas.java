import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends FullCanvas implements Runnable {
	//This canvas is displayed on application startup and instantiates a main gameEngine at a worker thread

	public MainMidlet midlet;						//Object reference to the MainMidlet of the program
	public Thread thread;
	public Image logoImage;							//Image object containing the game's splash screen.
	
	public SplashCanvas(MainMidlet target) {
		midlet = target;
		try{
			logoImage = Image.createImage("/CompanyLogo.i");
		} catch (Exception ex) {
			System.out.println("logo image not found\n" + ex);
		}
	}
	
	public final void paint(Graphics g)
	//This method renders the splash image into the screen.
	{
		//Blank the screen
		g.setColor(255, 255, 255);								//Set the color to white
		g.fillRect(0, 0, 176, 208);								//Paint the white canvas over the screen
		
		g.drawImage(logoImage, (176 >> 1), (208 >> 1) + (logoImage.getHeight() >> 1), Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	public final void run() {
			//This creates the game engine on the worker thread while the splash screen is shown
			
			midlet.gameEngine = new RaceCanvas(midlet);						//Instantiate the gameEngine object and pass to it the MIDlet's pointer			
			
			//Do the loading of the objects here
			midlet.gameEngine.changeScreen(11);
			
			System.gc();		//Hint to the garbage collector that there is unused memory
	}

}
