import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer extends AudioBase implements PlayerListener 
{
	//This plays the MIDI music of the game

	private boolean audioEnabled;
			
	public String[] midiFiles = new String[1];						//An array containing the fixed file names of the MIDI files
	private Player[] players;										//Array of players, one per MIDI file
	private VolumeControl[] volumeControls;							//An array of volume controls as provided by the player objects.

	public MusicPlayer() {
		
		midiFiles[0] = "Introduction.mid";					//Sets the name of the MIDI file
     
		
		
		//Load the players
		loadPlayers();
		
	
		soundEnabled = true;
		audioEnabled = true;
	}
	
	public final void loadPlayers()
	//This creates a player and volume control for each MIDI file
	{
		//Set the players to the respective elements of the array
		int playerLength = midiFiles.length;					//This is the count of the players, and consequently, the volume controls
		
		players = new Player[playerLength];						//All entries of this are null
		volumeControls = new VolumeControl[playerLength];
		
		//Create the player objects
		for (int i = 0;i < playerLength; i++)
		{
			InputStream in;
			try {
				in = getClass().getResourceAsStream(midiFiles[i]);
				
				players[i] = Manager.createPlayer(in, "audio/midi");

				//Hint: (note the difference between these functions)
				//player.realize()		- Acquires the resources that can be instantly acquired
				//player.prefetch()		- Acquires all resources
				if (players[i] != null){
					players[i].realize();
					players[i].prefetch();					
					players[i].setLoopCount(1);				//This is never looped
				}
								
			} catch (Exception ex) {															
			}					
			
			//Once the players have been successfully created, listen to that player's events			
			if (players[i] != null)
							players[i].addPlayerListener(this);                
			
			
			//Once the players have been created, retrieve each players volume control.
			try {
				volumeControls[i] = (VolumeControl) players[i].getControl("VolumeControl");				
	
			} catch (Exception ex) {				
			}						
		}		
	}
	
	public final void stopTrack(int playID, int vol)
	//This stops the specified ID track
	{
	 
		if ((players[playID] != null) && (players[playID].getState() == Player.STARTED)){
			//Stop the track if it is currently playing
			try {
			players[playID].stop();			
			} catch (Exception ex) {							
			}
		}
	}

	
	public final synchronized void playTrack(int playID, int vol, int prevID, int prevVol) {

		try{
		int playerLength = midiFiles.length;					//This is the count of the players, and consequently, the volume controls
	

		boolean soundPlaying = false;
		for (int i = 0;i < playerLength; i++){				
			if ((players[i] != null) && (players[i].getState() == Player.STARTED)){
				//Check if any music is currently playing
				soundPlaying = true;
				break;	
			}
		}
			
		//Start the file.			
		if ((!soundPlaying) && (players[playID] != null) && soundEnabled && audioEnabled)
		{		
			try {				
				if ((players[playID].getState() == Player.REALIZED) || (players[playID].getState() == Player.PREFETCHED)){
					//Start the track only when it is ready to be played
					players[playID].start();
				}												
			}catch (Exception ex) {							
			}
			
		}
	
		} catch (Exception ex) {							
		}
	}
	
	public final void playerUpdate(Player player, String arg1, Object arg2) {
		if (arg1 == PlayerListener.DEVICE_UNAVAILABLE){
			soundEnabled = false;
			audioEnabled = false;
		}else if (arg1 == PlayerListener.DEVICE_AVAILABLE){
			soundEnabled = true;
			audioEnabled = true;
		}		
	}
}
