/*
 * Lets the user rename an existing bookmark. The constructor takes the bookmark at the given index
 * from the midlet's in-memory list, prefills a text field with its name and shows the form. On
 * save, the trimmed name is written to the record store and to the same row of the bookmark list
 * screen; both save and back return to that list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 书签编辑界面 - 编辑现有书签的名称
 */
public final class EditBookmarkForm extends Form implements CommandListener {

	/**
	 * 构造函数 - 创建书签编辑界面
	 * @param parentCanvas 父画布
	 * @param parentForm 父列表
	 * @param bookmarkIndex 要编辑的书签索引
	 */
	public EditBookmarkForm(ReaderCanvas parentCanvas, BookmarkList parentForm, int bookmarkIndex) {
		super("");
		list = parentForm;
		index = bookmarkIndex;
		addCommand(MidpBook.cmdSave);
		addCommand(MidpBook.cmdBack);
		// The index must be valid for the midlet's bookmarks vector, or elementAt throws. The same
		// Bookmark object is changed in place, so the sorted vector sees the new name without
		// being rebuilt.
		bookmark = (Bookmark) ReaderCanvas.midlet.bookmarks.elementAt(bookmarkIndex);
		nameField = new TextField("", bookmark.name, 80, TextField.ANY);
		append(nameField);
		setCommandListener(this);
		Display.getDisplay(ReaderCanvas.midlet).setCurrent(this);
	}

	public BookmarkList list;
	public TextField nameField;
	public Bookmark bookmark;
	public int index;

	/**
	 * 命令动作处理
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == MidpBook.cmdSave) {
			String name = nameField.getString().trim();
			// A name made only of spaces is empty after trim. An error alert is shown over this
			// form, which stays open with nothing saved.
			if (name.length() == 0) {
				ReaderCanvas.midlet.showError("Имя закладки не может быть пустым", this);
				return;
			}
			bookmark.name = name;
			ReaderCanvas.midlet.updateBookmark(bookmark);
			// Renaming never changes the position, so the bookmark keeps its place in the sorted
			// order and this row index still matches it.
			list.set(index, name, null);
		}
		Display.getDisplay(ReaderCanvas.midlet).setCurrent(list);
	}

}
