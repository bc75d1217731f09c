/*
 * Creates a bookmark at the current reading position. The name field is prefilled with the first
 * line of the last page the canvas drew. On add, the trimmed name and ReaderCanvas.position are
 * stored through the midlet and the row is inserted into the bookmark list; both commands end on
 * that list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 新建书签界面 - 创建当前位置的书签
 */
public final class NewBookmarkForm extends Form implements CommandListener {

	/**
	 * 构造函数 - 创建新建书签界面
	 * @param parentCanvas 父画布
	 * @param parentForm 父列表
	 */
	public NewBookmarkForm(ReaderCanvas parentCanvas, BookmarkList parentForm) {
		super("Новая закладка");
		list = parentForm;
		addCommand(MidpBook.cmdAdd);
		addCommand(MidpBook.cmdBack);
		nameField = new TextField("", ReaderCanvas.firstLine, 80, TextField.ANY);
		append(nameField);
		setCommandListener(this);
		MidpBook.display.setCurrent(this);
	}

	public BookmarkList list;
	public TextField nameField;

	/**
	 * 命令动作处理 - 处理添加和返回命令
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == MidpBook.cmdAdd) {

			String name = nameField.getString().trim();

			// A blank name shows an alert over this form, which stays open with nothing added.
			if (name.length() == 0) {
				ReaderCanvas.midlet.showError("Имя закладки не может быть пустым", this);
				return;
			}

			// addBookmark returns the item's index in the sorted vector, so inserting the row
			// there keeps the list rows in the same order as the vector that later list indexes
			// refer to.
			int position = ReaderCanvas.midlet.addBookmark(new Bookmark((int) ReaderCanvas.position, name));
			list.insert(position, name, null);
		}
		MidpBook.display.setCurrent(list);
	}

}
