/*
 * Top-level menu that shows itself as soon as it is built. Back returns to the reader canvas. Any
 * other command opens the screen for the selected row by constructing it, and each of those
 * screens makes itself current.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 主菜单类 - 提供应用程序主要功能的导航
 * 包含书签、设置、搜索、亮度、信息、退出等选项
 */
public final class MainMenu extends List implements CommandListener {

	/**
	 * 构造函数 - 创建主菜单界面
	 * @param parentCanvas 父画布
	 */
	public MainMenu(ReaderCanvas parentCanvas) {
		// Rows come from menuItems in order, and the switch below maps row 0 to bookmarks, 1 to
		// settings, 2 to search, 3 to backlight, 4 to info and 5 to exit. Reordering the array
		// without changing the cases sends rows to the wrong screen.
		super("Главное меню", List.IMPLICIT, menuItems, null);
		canvas = parentCanvas;
		addCommand(MidpBook.cmdBack);
		addCommand(MidpBook.cmdSelect);
		setCommandListener(this);
		MidpBook.display.setCurrent(this);
	}


	public ReaderCanvas canvas;
	public static String[] menuItems = {
		"",
		"",
		"",
		"",
		"",
		""
	};


	/**
	 * 命令动作处理 - 根据选择的菜单项执行相应功能
	 */
	public final void commandAction(Command c,Displayable d) {
		if (c == MidpBook.cmdBack) {
			ReaderCanvas.midlet.showCanvas();
		} else {
			// Rows with no case, such as -1 when nothing is selected, do nothing and leave the
			// menu on screen.
			switch (getSelectedIndex()) {
				case 0:
					new BookmarkList(canvas, this);
					break;
				case 1:
					new SettingsForm(canvas, this);
					break;
				case 2:
					new SearchForm(canvas, this);
					break;
				case 3:
					new BacklightList(this);
					break;
				case 4:
					new InfoForm(canvas, this);
					break;
				case 5:
					ReaderCanvas.midlet.exitApp();
					break;
			}
		}
	}

}
