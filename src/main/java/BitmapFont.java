import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
//This engine draws bitmapped font directly to the back buffer

	//Offscreen images used as a source of the character glyphs
	public static Image smallCharsImage;
	public static Image mediumCharsImage;
	public static int smallCharWidth = 9;					//Width of each character in the font image
	public static int smallCharHeight = 7;					//Height of each character in the font image
	public static int mediumCharWidth = 18;
	public static int mediumCharHeight = 13;
	public static int largeCharWidth = 18;
	public static int largeCharHeight = 13;
	
	//Load the fonts images into offscreen image
	static {
		try {
			smallCharsImage  = Image.createImage("/SmallChars.i");				//Image containing small characters
			mediumCharsImage  = Image.createImage("/MediumChars.i");			//Image containing medium characters
		} catch (Exception localException) {}
	}

	
	//Get the length of the string to be drawn
	public static int stringWidth(String s, int font) {
		//Function to get the length of the string to be drawn to the back buffer
		
		int width = 0;									//Total length of the string
		for (int i = 0; i < s.length(); i++)			//Loop to make computation of length
			width += charWidth(s.charAt(i), font);		//Retrieve each character's width
		
		return width;									//Return total length of string to be drawn
	}
	
	public static void drawString(Graphics fromRender, String s, int x, int y, int font, int anchor)
	//Draw a string directly to the back buffer using bitmapped font
	{
		//Right aligned strings are shifted one pixel to the left
		if(anchor == 2)
			--x;
		
		int clipWidth = fromRender.getClipWidth();		//Get the clip width of the graphics object
		int clipHeight = fromRender.getClipHeight();	//Get the clip height of the graphics object
		
		//Fix the position of the string
		int xPos = 0;									//The column of the character in the font image
		int yPos = 0;									//The row of the character in the font image
		int toDraw = 0;									//The index of the character to be drawn
		int drawSize = 0;								//The size of the character to be drawn
		
		int x1 = x;										//Save the x coordinate of the string, for computing the total width
		int totalWidth;									//Total width of the string
		x += (totalWidth = stringWidth(s, font));		//Get the total width of the string
		
		if(anchor == 0)
			x = x1;										//The anchor is the left end of the string 
		else if(anchor == 1)
			x = x1 - totalWidth / 2;					//The anchor is the midpoint of the string 
		else
			x = x1 - totalWidth;						//The anchor is the right end of the string
		
		for (int j = 0; j < s.length(); j++) {			//Loop through all the characters of the string to be drawn
			toDraw = glyphIndex(s.charAt(j));			//Get the index of the character to draw
			drawSize = charWidth(s.charAt(j), font);	//Get the width of each character			
			
			//Set the clip for the each character, thus also limiting the region in which image data will be copied
			if(font == 1)
				fromRender.setClip(x, y, smallCharWidth, smallCharHeight);		//Clip must have the same size with the character to be drawn
			else if(font == 2)
				fromRender.setClip(x, y, mediumCharWidth, mediumCharHeight);
			else
				fromRender.setClip(x, y, largeCharWidth, largeCharHeight);
			
			yPos = toDraw / 10;					//Row index of the character in the font image
			xPos = toDraw - (yPos * 10);		//Column index of the character in the font image
			
			if(font == 1)						//If the small font is being drawn
				fromRender.drawImage(smallCharsImage, x - (xPos * smallCharWidth), y - (yPos * smallCharHeight), Graphics.LEFT | Graphics.TOP);
			else if(font == 2)
				fromRender.drawImage(mediumCharsImage, x - (xPos * mediumCharWidth), y - (yPos * mediumCharHeight), Graphics.LEFT | Graphics.TOP);
			else
				fromRender.drawImage(mediumCharsImage, x - (xPos * largeCharWidth), y - (yPos * largeCharHeight), Graphics.LEFT | Graphics.TOP);
			
			x += drawSize;						//Increment drawing position
		}

		fromRender.setClip(0, 0, clipWidth, clipHeight);	//Revert back to the original clip of the graphics object
	}
	
	private static int charWidth(char x, int size)
	//Get the width of the character to be drawn, using a hardcoded width per character.
	{
		if(size == 2 || size == 3)
		{
			switch(x) {
				case 'M':
				case 'm':
					return 17;
					
				case 'N':
				case 'n':
					return 15;
					
				case 'W':
				case 'w':
					return 16;
					
				case 'H':
				case 'h':
					return 14;
					
				case 'K':
				case 'k':
				case 'R':
				case 'r':
				case 'U':
				case 'u':
				case 'V':
				case 'v':
				case 'X':
				case 'x':
				case '@':
					return 13;
					
				case 'C':
				case 'c':
				case 'J':
				case 'j':
				case 'Q':
				case 'q':
				case 'S':
				case 's':
				case '4':
				case '5':
				case '6':
				case '8':
				case '9':
				case '0':
				case '&':
				case '#':
					return 11;
					
				case 'L':
				case 'l':
				case '2':
				case '3':
				case '7':
				case '/':
					return 10;
					
				case ':':
				case '\'':
				case ',':
					return 5;
					
				case '!':
					return 7;
					
				case '(':
				case ')':
				case ' ':
					return 6;
					
				case '1':
				case '?':
					return 9;
					
				case 'I':
				case 'i':
				case '-':
				case '*':
					return 8;
					
				case '.':
					return 4;
					
				default:
					return 12;
			}
		}
		else if(size == 1)
		{
			switch(x) {
			case 'G':
			case 'g':
			case 'M':
			case 'm':
			case 'N':
			case 'n':
			case '#':
			case 'O':
			case 'o':
			case 'Q':
			case 'q':
			case 'T':
			case 't':
			case '*':
			case 'V':
			case 'v':
			case 'X':
			case 'x':
			case 'Y':
			case 'y':
			case '&':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case '0':
			case '-':
				return 7;
				
			case '1':
			case '(':
			case ')':
			case '/':
			case ':':
				return 4;
				
			case 'I':
			case 'i':
			case '.':
			case '\'':
			case '!':
				return 3;

			case 'W':
			case 'w':
				return 8;
				
			case ',':
				return 5;
				
				default:
					return 6;
			}
		}			
		else
			return 0;
	}
	
	private static int glyphIndex(char x)
	//Parses the character to get which index to use
	{
			if((x >= 'A') && (x <= 'Z'))
				return x - 'A';				//Remove the ascii offset
			else if((x >= 'a') && (x <= 'z'))
				return x - 'a';
			else if((x >= '1') && (x <= '9'))
				return (x - '1') + 26;		//Remove the ascii offset and add the letter count (I.e., 26 to skip the letters)
			else if(x == '0')
				return 35;
			else if(x == ':')
				return 36;
			else if(x == '-')
				return 37;
			else if(x == '(')
				return 38;
			else if(x == ')')
				return 39;
			else if(x == '.')
				return 40;
			else if(x == '/')
				return 41;
			else if(x == '&')
				return 42;
			else if((x == '"') || (x == '\''))		//Double and single quotations are given the same
				return 43;
			else if(x == '@')
				return 44;
			else if(x == '!')
				return 45;
			else if(x == ',')
				return 46;
			else if(x == '?')
				return 47;
			else if(x == '*')
				return 48;
			else if(x == '#')
				return 49;
			else
				return 50;					//Index used for any other character
	}
}
