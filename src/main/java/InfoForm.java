/*
 * Shows a fixed information form whose single back command returns to the main menu that opened
 * it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 信息界面 - 显示程序信息
 */
public final class InfoForm extends Form implements CommandListener {
	
	
	public InfoForm(ReaderCanvas parentCanvas, MainMenu parentMenu) {
		super("");
		this.menu = parentMenu;
		addCommand(MidpBook.cmdBack);
		append("");
		setCommandListener(this);
		MidpBook.display.setCurrent(this);
	}


	public MainMenu menu;

	/**
	 * The command is not checked; back is the only command added, so any action returns to the
	 * menu.
	 */
	public final void commandAction(Command c, Displayable d) {
		MidpBook.display.setCurrent(menu);
	}

}
