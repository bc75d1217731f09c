/*
 * Tests SearchForm and the star key through the emulated phone. KEY_STAR opens the search form, or
 * jumps to the next match after a search. search() types a query and presses OK, and
 * assertNotFound checks the alert and dismisses it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class SearchTest {

	MidpBook midlet;

	@Before
	public void start() {
		midlet = Phone.start();
	}

	SearchForm search(String query) {
		SearchForm form = (SearchForm) Phone.current();
		form.queryField.setString(query);
		Phone.command(MidpBook.cmdOk);
		return form;
	}

	void assertNotFound() {
		assertEquals("Подстрока не найдена", ((Alert) Phone.current()).getString());
		// Phone.start sets searchPos to -1, so a miss must leave it there.
		assertEquals(-1, ReaderCanvas.searchPos);
		Phone.command(Alert.DISMISS_COMMAND);
	}

	@Test
	public void okFindsFromTheReadingPosition() throws Exception {
		Phone.key(Phone.DOWN);
		long from = ReaderCanvas.position;
		Phone.key(Canvas.KEY_STAR);
		search("zebra");
		assertNotFound();
		search("");
		assertNotFound();
		assertEquals(from, ReaderCanvas.position);
		// The query has a double space and capitals and is still expected to match "the tower",
		// while searchText keeps the query exactly as typed.
		search("the  TOWER");
		assertSame(MidpBook.canvas, Phone.current());
		long found = ReadingTest.text().indexOf("the tower", (int) from);
		assertEquals(found, ReaderCanvas.position);
		assertEquals(found, ReaderCanvas.searchPos);
		assertEquals("the  TOWER", ReaderCanvas.searchText);
	}

	@Test
	public void starFindsTheNextMatch() throws Exception {
		String text = ReadingTest.text();
		Phone.key(Canvas.KEY_STAR);
		search("tower");
		// Each STAR press is expected to move to the next "tower" after the current one. After the
		// last match it shows the not-found alert, and the next STAR opens the form again with the
		// query kept.
		for (int found = text.indexOf("tower"); found >= 0; found = text.indexOf("tower", found + 1)) {
			assertEquals(found, ReaderCanvas.position);
			Phone.key(Canvas.KEY_STAR);
		}
		assertNotFound();
		Phone.key(Canvas.KEY_STAR);
		assertEquals("tower", ((SearchForm) Phone.current()).queryField.getString());
	}

	@Test
	public void backChangesNothing() {
		Phone.key(Canvas.KEY_POUND);
		MainMenu menu = (MainMenu) Phone.current();
		// Menu row 2 opens search, and Back from the form must leave the position, searchPos and
		// searchText as they were.
		Phone.choose(2, MidpBook.cmdSelect);
		search("tower");
		Phone.key(Canvas.KEY_POUND);
		Phone.choose(2, MidpBook.cmdSelect);
		long position = ReaderCanvas.position;
		((SearchForm) Phone.current()).queryField.setString("keeper");
		Phone.command(MidpBook.cmdBack);
		assertTrue(Phone.current() instanceof MainMenu);
		assertEquals(position, ReaderCanvas.position);
		assertEquals(position, ReaderCanvas.searchPos);
		assertEquals("tower", ReaderCanvas.searchText);
	}
}
