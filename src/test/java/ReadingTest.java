/*
 * Checks text access, config parsing, first-run setup, page and line movement, the status bar, the
 * saved reading position, partial repaint, backlight and the main menu through the emulated phone.
 * text() rebuilds the expected text from the chunk resources so it can be compared with what
 * midlet.charAt returns. Each test starts on the canvas at position 0. Static reader and MidpBook
 * fields carry over between tests, so tests that change them set them back.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

public class ReadingTest {

	MidpBook midlet;

	@Before
	public void start() {
		midlet = Phone.start();
	}

	/** The sample text as the jar holds it, chunk after chunk. */
	static String text() throws Exception {
		StringBuffer text = new StringBuffer();
		InputStream is;
		// Chunks are read from chunk.0 upward, stopping at the first missing index, and each byte
		// becomes one char with its value from 0 to 255.
		for (int i = 0; (is = ReadingTest.class.getResourceAsStream("/text/chunk." + i)) != null; i++) {
			for (int c; (c = is.read()) >= 0; ) text.append((char) c);
		}
		return text.toString();
	}

	@Test
	public void wholeTextReadsBackAcrossChunks() throws Exception {
		StringBuffer read = new StringBuffer();
		for (long i = 0; i < MidpBook.textLength; i++) read.append(midlet.charAt(i));
		assertEquals(text(), read.toString());
		// Asking for one position past the end gives 0.
		assertEquals(0, midlet.charAt(MidpBook.textLength));
	}

	@Test
	public void configNumbersFallBackToDefaults() {
		// readInt takes 0, 0, 1, 2, which gives 258. readUnsignedByte takes 0xfa. readShort then
		// finds the stream at its end and returns the default 7, and a null stream also gives 7.
		InputStream config = new ByteArrayInputStream(new byte[] {0, 0, 1, 2, (byte) 0xfa});
		assertEquals(258, TextUtil.readInt(config, 7));
		assertEquals(0xfa, TextUtil.readUnsignedByte(config, 7));
		assertEquals(7, TextUtil.readShort(config, 7));
		assertEquals(7, TextUtil.readInt((InputStream) null, 7));
	}

	@Test
	public void firstRunShowsFirstPageAndCreatesDefaultBookmarks() throws Exception {
		// Closing and deleting the record store before the restart makes the midlet start as on
		// its first run.
		midlet.exitApp();
		midlet.recordStore.closeRecordStore();
		RecordStore.deleteRecordStore("MIDPBR2");
		midlet = Phone.restart();
		assertSame(MidpBook.canvas, Phone.current());
		assertEquals(text().substring(0, text().indexOf('\n')), ReaderCanvas.firstLine);
		// The first pixel is in the page area and the second is in the status bar at the top,
		// which are painted in different colours.
		assertEquals(0xfff4e0, Phone.pixel(175, 100));
		assertEquals(0xcce4ff, Phone.pixel(175, 2));
		// Record 1 holds only the reading position as a 4-byte int.
		assertEquals(4, midlet.recordStore.getRecord(1).length);
		String names = "";
		for (int i = 0; i < midlet.bookmarks.size(); i++) names += ((Bookmark) midlet.bookmarks.elementAt(i)).name + ",";
		// The first run creates eleven default bookmarks: start, the ten-percent steps and end.
		assertEquals("В начало,10 %,20 %,30 %,40 %,50 %,60 %,70 %,80 %,90 %,В конец,", names);
	}

	@Test
	public void gameKeysPage() throws Exception {
		// endPos is where the shown page ends, and firstLinePos is where its first line ends.
		long pageEnd = ReaderCanvas.endPos, lineEnd = ReaderCanvas.firstLinePos;
		Phone.key(Phone.DOWN);
		assertEquals(pageEnd, ReaderCanvas.position);
		Phone.key(Phone.UP);
		assertEquals(0, ReaderCanvas.position);
		Phone.key(Phone.UP);
		assertEquals(0, ReaderCanvas.position);
		// RIGHT moves down one line, and a second RIGHT lands on a newline, which is an empty
		// line.
		Phone.key(Phone.RIGHT);
		assertEquals(lineEnd, ReaderCanvas.position);
		Phone.key(Phone.RIGHT);
		assertEquals('\n', midlet.charAt(ReaderCanvas.position));
		// a line up from an empty line
		Phone.key(Phone.LEFT);
		assertEquals(lineEnd, ReaderCanvas.position);
		Phone.key(Phone.LEFT);
		assertEquals(0, ReaderCanvas.position);
		// held, the key repeats until it is released
		Phone.display().keyPressed(Phone.DOWN);
		Thread.sleep(800);
		Phone.display().keyReleased(Phone.DOWN);
		Phone.settle();
		long held = ReaderCanvas.position;
		assertTrue(held > pageEnd);
		Thread.sleep(300);
		assertEquals(held, ReaderCanvas.position);
		// Twenty pages reach the end of the text, after which DOWN no longer moves.
		for (int i = 0; i < 20; i++) Phone.key(Phone.DOWN);
		long last = ReaderCanvas.position;
		assertTrue(MidpBook.endReached);
		Phone.key(Phone.DOWN);
		assertEquals(last, ReaderCanvas.position);
	}

	@Test
	public void fireTogglesStatusBar() {
		int lines = ReaderCanvas.linesPerPage;
		Phone.key(Phone.FIRE);
		// FIRE hides the status bar, which gives the page one more line and paints the top in the
		// page colour.
		assertEquals(0, ReaderCanvas.clockVisible);
		assertEquals(lines + 1, ReaderCanvas.linesPerPage);
		assertEquals(0xfff4e0, Phone.pixel(175, 2));
		Phone.key(Phone.FIRE);
		assertEquals(lines, ReaderCanvas.linesPerPage);
		assertEquals(0xcce4ff, Phone.pixel(175, 2));
	}

	@Test
	public void readingPositionIsSavedAndReopened() throws Exception {
		Phone.key(Phone.DOWN);
		long position = ReaderCanvas.position;
		// Paging writes the new position into record 1 at offset 0.
		assertEquals(position, TextUtil.readInt(midlet.recordStore.getRecord(1), 0));
		String line = ReaderCanvas.firstLine;
		// Zeroing the position before the restart shows that the restart takes the position from
		// the record.
		ReaderCanvas.position = 0;
		Phone.restart();
		assertEquals(position, ReaderCanvas.position);
		assertEquals(line, ReaderCanvas.firstLine);
	}

	@Test
	public void partialPaintRedrawsOnlyTheClock() throws Exception {
		Phone.key(Phone.DOWN);
		long shown = ReaderCanvas.position;
		ReaderCanvas.position = 0;
		// The display is painted green and fullRedraw is cleared. After the repaint, only
		// status-bar pixels may change, the zeroed position must be neither drawn nor saved, and
		// fullRedraw must be back on.
		Graphics screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getGraphics();
		screen.setColor(0x00ff00);
		screen.fillRect(0, 0, MidpBook.screenWidth, MidpBook.screenHeight);
		ReaderCanvas.fullRedraw = false;
		MidpBook.canvas.repaint();
		Phone.settle();
		assertTrue(ReaderCanvas.fullRedraw);
		assertEquals(shown, TextUtil.readInt(midlet.recordStore.getRecord(1), 0));
		int clock = 0;
		for (int y = 0; y < MidpBook.screenHeight; y++) {
			for (int x = 0; x < MidpBook.screenWidth; x++) {
				if (Phone.pixel(x, y) == 0x00ff00) continue;
				assertTrue(y < ReaderCanvas.statusHeight);
				clock++;
			}
		}
		// More than 20 changed pixels show that the clock was drawn.
		assertTrue(clock > 20);
	}

	@Test
	public void backlightModeIsChosen() {
		Phone.key(Canvas.KEY_NUM1);
		assertTrue(Phone.current() instanceof BacklightList);
		Phone.command(MidpBook.cmdBack);
		assertEquals(0, MidpBook.backlightMode);
		assertSame(MidpBook.canvas, Phone.current());
		Phone.key(Canvas.KEY_NUM1);
		Phone.choose(1, MidpBook.cmdSelect);
		assertEquals(1, MidpBook.backlightMode);
		assertSame(MidpBook.canvas, Phone.current());
		// backlightMode is static and outlives the test, so it is reset here.
		MidpBook.backlightMode = 0;
	}

	@Test
	public void menuOpensInfoAndExits() throws Exception {
		Phone.key(Canvas.KEY_POUND);
		assertTrue(Phone.current() instanceof MainMenu);
		Phone.command(MidpBook.cmdBack);
		assertSame(MidpBook.canvas, Phone.current());
		Phone.key(MidpBook.keyMenu);
		MainMenu menu = (MainMenu) Phone.current();
		// Menu rows 3, 4 and 5 open the backlight list, the info form and exit.
		Phone.choose(3, MidpBook.cmdSelect);
		assertTrue(Phone.current() instanceof BacklightList);
		Phone.command(MidpBook.cmdBack);
		assertSame(menu, Phone.current());
		Phone.choose(4, MidpBook.cmdSelect);
		assertTrue(Phone.current() instanceof InfoForm);
		Phone.command(MidpBook.cmdBack);
		assertSame(menu, Phone.current());
		Phone.choose(5, MidpBook.cmdSelect);
		// Exit is expected to stop autoRefresher, which is read through reflection, and to end the
		// MIDlet.
		Object refresher = ReaderCanvas.class.getField("autoRefresher").get(null);
		Field stopped = refresher.getClass().getField("stopped");
		stopped.setAccessible(true);
		assertTrue(stopped.getBoolean(refresher));
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
