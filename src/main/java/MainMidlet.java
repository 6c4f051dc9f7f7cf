import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener {
	
	public Display display;
	public RaceCanvas gameEngine;
	public SplashCanvas canvas;
	public TextField usernameField;
	public TextField passwordField;
	

	public MainMidlet() {
		display = Display.getDisplay(this);	//Get the Display object of the MIDlet
		canvas = new SplashCanvas(this);	//Create SplashCanvas		
	}
	
	//This command is issued when a user confirms the entered username.
	public Command loginCommand = new Command("Login", Command.OK, 1);
	
	//This command is issued when a user cancels a prompt to enter username.
	public Command cancelCommand = new Command("Cancel", Command.BACK, 1);

	public final void startApp() throws MIDletStateChangeException {
		canvas.thread  = new Thread(canvas);
		canvas.thread.start();
		display.setCurrent(canvas);
	}

	public final void pauseApp() {}
	
	public final void destroyApp(boolean unconditional) {
		try {
			gameEngine.timer.cancel();
		} catch (Exception e) {}
		System.gc();		
	}

	public final void showLogin()
	//This prompts for the phone number, and for the password sent by SMS once a number is saved
	{
		Form form = new Form("Login");
		usernameField = new TextField("Phone number", gameEngine.scores.phoneNumber, 20, TextField.PHONENUMBER);
		form.append(usernameField);
		if (gameEngine.uploadMode == 2) {
			passwordField = new TextField("Password", "", 20, TextField.ANY);
			form.append(passwordField);
		}
		form.addCommand(loginCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == cancelCommand){					//If user cancels prompting to enter username, go back to gameEngine
			display.setCurrent(gameEngine);				//Set displayable to gameEngine
		} else if (command == loginCommand){		
			gameEngine.scores.phoneNumber = usernameField.getString();		//Retrieve entered username
			if (gameEngine.uploadMode == 2)
				gameEngine.scores.password = passwordField.getString();	//Retrieve entered password
			
			gameEngine.loadScreen(32);									//Switch the engine to the next screen
			display.setCurrent(gameEngine);								//Set the display to the gameEngine object			
		} 
	}

}
