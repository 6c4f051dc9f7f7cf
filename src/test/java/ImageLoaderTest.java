/*
 * Cuts frames from a 3x2, two-frame sheet with a three-colour palette through
 * ImageLoader.loadImage, then reads single pixels back with getRGB. Frame 0 decodes to red, blue,
 * clear on the top row and blue, red, red below, and each expected value is that grid moved by the
 * transform.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageLoaderTest {
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, CLEAR = 0;

	// Two 3x2 frames: the first is 1 2 0 / 2 1 1, the second all 2
	private static final byte[] DATA = {1, 2, 0, 2, 1, 1, 2, 2, 2, 2, 2, 2};
	/**
	 * Index 0 is black, 1 is red and 2 is blue.
	 */
	private static final byte[] PALETTE = {0, 0, 0, (byte) 255, 0, 0, 0, 0, (byte) 255};

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();		// images need the emulator's device
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Any pixel whose alpha is 0 is reported as CLEAR, whatever its colour bits.
		return (rgb[0] >>> 24) == 0 ? CLEAR : rgb[0];
	}

	private static Image cut(int transparent, int transform, int frame) {
		return ImageLoader.loadImage(3, 2, 3, DATA, PALETTE, transparent, transform, frame, 0);
	}

	@Test
	public void framesAreCutColouredAndTurned() {
		Image plain = cut(0, 0, 0);
		assertEquals(RED, pixel(plain, 0, 0));
		assertEquals(BLUE, pixel(plain, 1, 0));
		assertEquals("index 0 is see-through", CLEAR, pixel(plain, 2, 0));
		assertEquals("no see-through index", 0xFF000000, pixel(cut(-1, 0, 0), 2, 0));
		// Frame 1 starts at offset 1 * 3 * 2 = 6, and data[6] is 2, so its first pixel is blue.
		assertEquals("frame 1 starts after frame 0", BLUE, pixel(cut(0, 0, 1), 0, 0));

		// Transform 4 reads each row from x = 2 - x, so the top row becomes clear, blue, red.
		Image mirrored = cut(0, 4, 0);
		assertEquals(CLEAR, pixel(mirrored, 0, 0));
		assertEquals(RED, pixel(mirrored, 2, 0));

		// One clockwise turn swaps the size to 2x3, and old (x, y) lands at (1 - y, x); new (0, 0)
		// is old (0, 1), blue, and new (1, 2) is old (2, 0), clear.
		Image quarter = cut(0, 1, 0);
		assertEquals(2, quarter.getWidth());
		assertEquals(3, quarter.getHeight());
		assertEquals(BLUE, pixel(quarter, 0, 0));
		assertEquals(RED, pixel(quarter, 1, 0));
		assertEquals(CLEAR, pixel(quarter, 1, 2));

		// Two turns map old (x, y) to (2 - x, 1 - y); new (0, 0) is old (2, 1), red.
		Image half = cut(0, 2, 0);
		assertEquals(RED, pixel(half, 0, 0));
		assertEquals(CLEAR, pixel(half, 0, 1));

		// Three turns map new (a, b) back to old (2 - b, a); new (0, 2) is old (0, 0), red.
		Image threeQuarters = cut(0, 3, 0);
		assertEquals(CLEAR, pixel(threeQuarters, 0, 0));
		assertEquals(RED, pixel(threeQuarters, 0, 2));

		Image flipped = cut(0, 6, 0);
		assertEquals(BLUE, pixel(flipped, 0, 0));
		assertEquals(CLEAR, pixel(flipped, 2, 1));
	}
}
