/*
 * Asks for a search string and, on OK, looks for it from the current reading position through
 * midlet.findText. A miss or an empty query shows an error alert over this form and leaves the
 * reader state unchanged. A hit stores the query, puts the match position in both searchPos and
 * position, and returns to the canvas. Any other command goes back to the opener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 搜索界面 - 从当前阅读位置向后查找子字符串
 */
public final class SearchForm extends Form implements CommandListener {

	/**
	 * 构造函数 - 创建搜索界面
	 * @param parentCanvas 父画布
	 * @param parentForm 打开搜索的界面（画布或主菜单）
	 */
	public SearchForm(ReaderCanvas parentCanvas, Displayable parentForm) {
		super("");
		parent = parentForm;
		addCommand(MidpBook.cmdOk);
		addCommand(MidpBook.cmdBack);
		// The field starts with the last query that was found, and holds up to 80 characters.
		queryField = new TextField("", ReaderCanvas.searchText, 80, TextField.ANY);
		append(queryField);
		setCommandListener(this);
		MidpBook.display.setCurrent(this);
	}

	public Displayable parent;
	public TextField queryField;

	/**
	 * 命令动作处理
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == MidpBook.cmdOk) {
			String query = queryField.getString();
			//findText cannot search for an empty string
			long found = query.length() == 0 ? -1 : ReaderCanvas.midlet.findText(ReaderCanvas.position, query);
			if (found < 0) {
				ReaderCanvas.midlet.showError("Подстрока не найдена", this);
				return;
			}
			ReaderCanvas.searchText = query;
			ReaderCanvas.searchPos = found;
			ReaderCanvas.position = found;
			ReaderCanvas.midlet.showCanvas();
		} else {
			MidpBook.display.setCurrent(parent);
		}
	}

}
