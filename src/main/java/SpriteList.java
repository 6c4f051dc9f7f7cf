import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteList extends Vector
//This class extends the Java's vector list so as to provide collision checking, sorted insertion, and painting of the sprites of this list
{
	
	public SpriteList() {
		super(20, 5);	
	}

	public final void paintAll(Graphics toPaint) {
		//This paints the sprites on the list into the back buffer
		for (int i = 0;i < size(); i++)
			try{((Sprite) elementAt(i)).paint(toPaint);} catch (Exception ex){}
	}
	
	public final int insertSorted(Sprite x)
	//This inserts this sprite into the list in an ordered manner, as indicated by its depth value.
	{
		int xPlace = 0;
		int counter = size(); 
		int middle = 0;
		int responseValue = x.bottom;
		
		//Start the compared depth above the sprite's depth, so an empty list inserts at the front
		int temp = responseValue + 1;
		
		//Binary search for the insertion position
		while (counter > xPlace){
			middle = (xPlace + counter) / 2;
			temp = ((Sprite) elementAt(middle)).bottom;
			if (responseValue < temp)
				counter = middle;
			else
				xPlace = middle + 1;
			if (responseValue == temp)
				break;
		} // while
		
		//Check if the sprite is not less than the last compared depth 
		if (responseValue >= temp)
			middle++;
		
		//Insert the sprite into the specified position
		insertElementAt(x, middle);
		return middle;
	}
	
	public final int findCollision(Sprite x)
	//This retrieves the first sprite in the vector list that collides with this sprite. Returns a -1 if none was found.
	{
		int responseValue = -1;
		Sprite temp = null;
		for (int i = 0;i < size(); i++){
			responseValue = -1;
			try{
				temp = (Sprite) elementAt(i);
				if ((temp != x) && (x.collidesWith(temp)))return i;
			} catch (Exception ex){}
		}
		return responseValue;
	}
}
