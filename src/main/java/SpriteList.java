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
	
	public final int insertSorted(Sprite sprite)
	//This inserts this sprite into the list in an ordered manner, as indicated by its depth value.
	{
		int low = 0;
		int high = size(); 
		int middle = 0;
		int depth = sprite.bottom;
		
		//Start the compared depth above the sprite's depth, so an empty list inserts at the front
		int middleDepth = depth + 1;
		
		//Binary search for the insertion position
		while (high > low){
			middle = (low + high) / 2;
			middleDepth = ((Sprite) elementAt(middle)).bottom;
			if (depth < middleDepth)
				high = middle;
			else
				low = middle + 1;
			if (depth == middleDepth)
				break;
		} // while
		
		//Check if the sprite is not less than the last compared depth 
		if (depth >= middleDepth)
			middle++;
		
		//Insert the sprite into the specified position
		insertElementAt(sprite, middle);
		return middle;
	}
	
	public final int findCollision(Sprite sprite)
	//This retrieves the first sprite in the vector list that collides with this sprite. Returns a -1 if none was found.
	{
		Sprite other = null;
		for (int i = 0;i < size(); i++){
			try{
				other = (Sprite) elementAt(i);
				if ((other != sprite) && (sprite.collidesWith(other)))return i;
			} catch (Exception ex){}
		}
		return -1;
	}
}
