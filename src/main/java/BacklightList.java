import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 背光设置界面 - 配置屏幕背光模式
 * 提供三种背光模式
 */
public final class BacklightList extends List implements CommandListener {

	/**
	 * 构造函数 - 创建背光设置列表
	 * @param parentForm 父界面
	 */
	public BacklightList(Displayable parentForm) {
		super("", List.IMPLICIT, backlightOptions, null);
		parent = parentForm;
		addCommand(MidpBook.cmdBack);
		addCommand(MidpBook.cmdSelect);
		setCommandListener(this);
		MidpBook.display.setCurrent(this);
	}

	public static String[] backlightOptions = {"Всегда горит", "Выкл. по задержке", ""};

	public Displayable parent;

	/**
	 * 命令动作处理
	 */
	public final void commandAction(Command c, Displayable d) {
		//back returns to parent, any other command applies the selected mode first
		if (c == MidpBook.cmdBack) {
			MidpBook.display.setCurrent(parent);
		} else {
			MidpBook.backlightMode = getSelectedIndex();
			MidpBook.applyBacklight();
			MidpBook.display.setCurrent(parent);
		}
	}

}
