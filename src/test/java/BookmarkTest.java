/*
 * Drives the bookmark list through the emulated phone and checks the shown rows, midlet.bookmarks
 * and their RecordStore records. Each test starts from Phone.start, on the canvas at position 0.
 * KEY_NUM0 opens the list from the canvas, and the list's Add opens NewBookmarkForm. The default
 * bookmarks share the list with added ones, so the tests locate rows by name through indexOf
 * rather than by a fixed row.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.InvalidRecordIDException;

import org.junit.Before;
import org.junit.Test;

public class BookmarkTest {

	MidpBook midlet;

	@Before
	public void start() {
		midlet = Phone.start();
	}

	Bookmark bookmark(int index) {
		return (Bookmark) midlet.bookmarks.elementAt(index);
	}

	/**
	 * Gives the first bookmark with that name, or -1 when there is none.
	 */
	int indexOf(String name) {
		for (int i = 0; i < midlet.bookmarks.size(); i++) {
			if (bookmark(i).name.equals(name)) return i;
		}
		return -1;
	}

	/** Adds a bookmark on the second page through the list's Add and leaves the list shown. */
	BookmarkList add(String name) {
		// Paging down first keeps the new bookmark away from position 0.
		Phone.key(Phone.DOWN);
		Phone.key(Canvas.KEY_NUM0);
		Phone.command(MidpBook.cmdAdd);
		((NewBookmarkForm) Phone.current()).nameField.setString(name);
		// The same Add command on the form saves the bookmark and returns to the list.
		Phone.command(MidpBook.cmdAdd);
		return (BookmarkList) Phone.current();
	}

	@Test
	public void selectingARowOpensItsPage() {
		Phone.key(Canvas.KEY_NUM0);
		Phone.choose(indexOf("50 %"), MidpBook.cmdSelect);
		assertSame(MidpBook.canvas, Phone.current());
		// The default 50 % bookmark sits at textLength / 100 * 50, with the division done first.
		assertEquals(MidpBook.textLength / 100 * 50, ReaderCanvas.position);
		// "В конец" stands past the text: its last page is shown
		Phone.key(Canvas.KEY_NUM0);
		Phone.choose(indexOf("В конец"), MidpBook.cmdSelect);
		// BookmarkList clamps the position to textLength and seeks back linesPerPage - 1 lines, so
		// the page is expected to start right after a newline, with endReached set.
		assertTrue(MidpBook.endReached);
		assertTrue(ReaderCanvas.position > 0 && ReaderCanvas.position < MidpBook.textLength);
		assertEquals('\n', midlet.charAt(ReaderCanvas.position - 1));
		assertTrue(ReaderCanvas.firstLine.length() > 0);
	}

	@Test
	public void addStoresTheCurrentPosition() {
		Phone.key(Phone.DOWN);
		long position = ReaderCanvas.position;
		int count = midlet.bookmarks.size();
		Phone.key(Canvas.KEY_NUM0);
		Phone.command(MidpBook.cmdAdd);
		NewBookmarkForm form = (NewBookmarkForm) Phone.current();
		// The form proposes the first shown line as the name.
		assertEquals(ReaderCanvas.firstLine, form.nameField.getString());
		// A name of only a space is refused with an alert, and no bookmark is stored.
		form.nameField.setString(" ");
		Phone.command(MidpBook.cmdAdd);
		assertTrue(Phone.current() instanceof Alert);
		assertEquals(count, midlet.bookmarks.size());
		Phone.command(Alert.DISMISS_COMMAND);
		form.nameField.setString("Added");
		Phone.command(MidpBook.cmdAdd);
		BookmarkList list = (BookmarkList) Phone.current();
		int index = indexOf("Added");
		assertEquals(position, bookmark(index).position);
		assertEquals("Added", list.getString(index));
		assertEquals(count + 1, list.size());
	}

	@Test
	public void renameSavesTheName() throws Exception {
		BookmarkList list = add("Old");
		int index = indexOf("Old");
		Phone.choose(index, MidpBook.cmdRename);
		EditBookmarkForm form = (EditBookmarkForm) Phone.current();
		// An empty name is refused with an alert in the same way on rename.
		form.nameField.setString("");
		Phone.command(MidpBook.cmdSave);
		assertTrue(Phone.current() instanceof Alert);
		Phone.command(Alert.DISMISS_COMMAND);
		form.nameField.setString("New");
		Phone.command(MidpBook.cmdSave);
		assertSame(list, Phone.current());
		assertEquals("New", list.getString(index));
		// Decoding the stored record checks the RecordStore itself, not only the list in memory.
		assertEquals("New", new Bookmark(0, midlet.recordStore.getRecord(bookmark(index).recordId)).name);
	}

	@Test
	public void deleteRemovesRowAndRecord() throws Exception {
		BookmarkList list = add("Gone");
		int index = indexOf("Gone"), recordId = bookmark(index).recordId, count = list.size();
		Phone.choose(index, MidpBook.cmdDelete);
		assertEquals(-1, indexOf("Gone"));
		assertEquals(count - 1, list.size());
		try {
			// After a delete, the old record id no longer resolves.
			midlet.recordStore.getRecord(recordId);
			fail();
		} catch (InvalidRecordIDException expected) {
		}
	}

	@Test
	public void backReturnsToTheOpener() {
		Phone.key(Canvas.KEY_NUM0);
		Phone.command(MidpBook.cmdBack);
		assertSame(MidpBook.canvas, Phone.current());
		// From the main menu, row 0 opens the list, and its Back must return to the menu rather
		// than the canvas.
		Phone.key(Canvas.KEY_POUND);
		MainMenu menu = (MainMenu) Phone.current();
		Phone.choose(0, MidpBook.cmdSelect);
		assertTrue(Phone.current() instanceof BookmarkList);
		Phone.command(MidpBook.cmdBack);
		assertSame(menu, Phone.current());
	}

	@Test
	public void bookmarksLastAfterARestart() {
		add("Kept");
		Phone.choose(indexOf("Kept"), MidpBook.cmdRename);
		((EditBookmarkForm) Phone.current()).nameField.setString("Kept renamed");
		Phone.command(MidpBook.cmdSave);
		// Deleting a default bookmark changes the shared store for later tests too.
		Phone.choose(indexOf("20 %"), MidpBook.cmdDelete);
		String before = names();
		// The restart reloads the bookmarks from the same RecordStore.
		midlet = Phone.restart();
		assertEquals(before, names());
	}

	String names() {
		String names = "";
		// Each entry joins name and position, so the order, the names and the positions are all
		// compared.
		for (int i = 0; i < midlet.bookmarks.size(); i++) names += bookmark(i).name + "@" + bookmark(i).position + ",";
		return names;
	}
}
