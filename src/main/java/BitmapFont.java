/*
 * Loads a proportional bitmap font from a resource and uses it to measure and draw strings. The
 * constructor reads the height, then the glyph count, then one width per glyph, and turns the
 * widths into running x offsets into a single strip image. Both width and draw go through
 * glyphWidth, so a character with no glyph adds no width and draws nothing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 位图字体 - 资源格式：高度（字节）、字形数（字节）、每个字形的宽度（字节），
 * 然后是所有字形并排的PNG图像。字形索引即字符值。
 */
public final class BitmapFont {

	public int height;
	private int[] offsets;		// 字形在图像中的横坐标，最后一项为图像宽度
	private Image image;

	public BitmapFont(String resource) {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
		try {
			height = in.readUnsignedByte();
			// There is one slot more than the glyph count. For example, widths 3 and 5 give
			// offsets {0, 3, 8}, and glyph 1 is the strip from x 3 to 8.
			offsets = new int[in.readUnsignedByte() + 1];
			for (int i = 1; i < offsets.length; i++) {
				offsets[i] = offsets[i - 1] + in.readUnsignedByte();
			}
			image = Image.createImage(in);
			in.close();
		} catch (IOException exc) {
		}
	}

	private int glyphWidth(char c) {
		// A character value at or past the glyph count has width 0, which makes both width and
		// draw skip it.
		return c + 1 < offsets.length ? offsets[c + 1] - offsets[c] : 0;
	}

	public final int width(String s) {
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			width += glyphWidth(s.charAt(i));
		}
		return width;
	}

	public final void draw(Graphics g, int x, int y, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int w = glyphWidth(c);
			if (w > 0) {
				g.drawRegion(image, offsets[c], 0, w, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
				x += w;
			}
		}
	}

}
