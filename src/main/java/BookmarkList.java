/*
 * Shows the bookmark names as an implicit list and acts on the chosen row. The constructor fills
 * the rows from midlet.bookmarks in order and makes the list current. commandAction sends Back to
 * the opener and Add to a new-bookmark form. It sends Rename to an edit form for the row and
 * Delete to removing the bookmark and the row at the same index. Any other command, the list's
 * select included, moves the reader to the bookmark and shows the canvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 书签列表界面 - 跳转、添加、重命名、删除书签
 * 行的顺序与MidpBook.bookmarks相同，行号即书签索引
 */
public final class BookmarkList extends List implements CommandListener {

	/**
	 * 构造函数 - 创建书签列表
	 * @param parentCanvas 父画布
	 * @param parentForm 打开列表的界面（画布或主菜单）
	 */
	public BookmarkList(ReaderCanvas parentCanvas, Displayable parentForm) {
		super("", List.IMPLICIT);
		canvas = parentCanvas;
		parent = parentForm;
		Vector bookmarks = ReaderCanvas.midlet.bookmarks;
		for (int i = 0; i < bookmarks.size(); i++) {
			append(((Bookmark) bookmarks.elementAt(i)).name, null);
		}
		addCommand(MidpBook.cmdBack);
		addCommand(MidpBook.cmdSelect);
		addCommand(MidpBook.cmdAdd);
		addCommand(MidpBook.cmdRename);
		addCommand(MidpBook.cmdDelete);
		setCommandListener(this);
		MidpBook.display.setCurrent(this);
	}

	public ReaderCanvas canvas;
	public Displayable parent;

	/**
	 * 命令动作处理
	 */
	public final void commandAction(Command c, Displayable d) {
		int index = getSelectedIndex();
		if (c == MidpBook.cmdBack) {
			MidpBook.display.setCurrent(parent);
		} else if (c == MidpBook.cmdAdd) {
			new NewBookmarkForm(canvas, this);
		} else if (index < 0) {
			return;
		} else if (c == MidpBook.cmdRename) {
			new EditBookmarkForm(canvas, this, index);
		} else if (c == MidpBook.cmdDelete) {
			// The bookmark is removed first and the row second, so row numbers stay equal to
			// bookmark indices.
			ReaderCanvas.midlet.removeBookmark(index);
			delete(index);
		} else {
			ReaderCanvas.position = ((Bookmark) ReaderCanvas.midlet.bookmarks.elementAt(index)).position;
			//a bookmark past the text opens the page that ends with its last line
			if (ReaderCanvas.position >= MidpBook.textLength) {
				ReaderCanvas.position = MidpBook.textLength;
				ReaderCanvas.seekLines(ReaderCanvas.linesPerPage - 1);
			}
			ReaderCanvas.midlet.showCanvas();
		}
	}

}
