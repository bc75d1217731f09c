/*
 * Checks that the key settings form changes nothing on Back, and that an action saved for DOWN is
 * what the canvas then runs. Action 3 on row 1 makes DOWN move one line instead of a page. The
 * last line puts keyDown back to 5 for the other tests.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void savedActionRunsOnTheCanvasAndBackKeepsIt() {
		Phone.start();
		Phone.key(Canvas.KEY_POUND);
		MainMenu menu = (MainMenu) Phone.current();
		Phone.choose(1, MidpBook.cmdSelect);
		SettingsForm form = (SettingsForm) Phone.current();
		assertEquals(MidpBook.keyDown, form.keyGroups[1].getSelectedIndex());
		form.keyGroups[1].setSelectedIndex(3, true);
		Phone.command(MidpBook.cmdBack);
		assertSame(menu, Phone.current());
		// Back left keyDown at its earlier action, 5.
		assertEquals(5, MidpBook.keyDown);
		Phone.choose(1, MidpBook.cmdSelect);
		((SettingsForm) Phone.current()).keyGroups[1].setSelectedIndex(3, true);
		Phone.command(MidpBook.cmdSave);
		assertSame(menu, Phone.current());
		Phone.command(MidpBook.cmdBack);
		long lineEnd = ReaderCanvas.firstLinePos;
		Phone.key(Phone.DOWN);
		assertEquals(lineEnd, ReaderCanvas.position);
		MidpBook.keyDown = 5;
	}
}
