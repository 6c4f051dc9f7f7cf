import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
	//This cuts the game's images out of frame data and palettes

	public static byte[] loadBytes(String path)
	//Returns the bytes of the named resource, or null when it can't be read
	{
		try {
			InputStream in = ImageLoader.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int read;
			while ((read = in.read()) != -1)
				out.write(read);
			in.close();
			return out.toByteArray();
		} catch (Exception ex) {
			return null;
		}
	}

	public static Image loadImage(int width, int height, int colours, byte[] data, byte[] palette, int transparent, int transform, int frame, int unused)
	//Cuts frame number frame out of data, one palette index a pixel, colouring it from palette's RGB triples.
	//The index transparent is see-through (-1 for none); transform 4 mirrors the frame left to right,
	//then its low two bits turn it clockwise by quarter turns.
	{
		int[] colourTable = new int[colours];
		for (int i = 0; i < colours; i++)
			colourTable[i] = 0xFF000000 | ((palette[i * 3] & 0xFF) << 16) | ((palette[i * 3 + 1] & 0xFF) << 8) | (palette[i * 3 + 2] & 0xFF);
		if (transparent >= 0 && transparent < colours)
			colourTable[transparent] = 0;

		int[] pixels = new int[width * height];
		int offset = frame * width * height;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int sourceX = ((transform & 4) != 0) ? (width - 1 - x) : x;
				pixels[y * width + x] = colourTable[data[offset + y * width + sourceX] & 0xFF];
			}
		}

		//Turn the frame clockwise a quarter at a time
		for (int turn = 0; turn < (transform & 3); turn++) {
			int[] turned = new int[pixels.length];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					turned[x * height + (height - 1 - y)] = pixels[y * width + x];
			pixels = turned;
			int swap = width;
			width = height;
			height = swap;
		}
		return Image.createRGBImage(pixels, width, height, true);
	}
}
