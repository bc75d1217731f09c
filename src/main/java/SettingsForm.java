/*
 * Lets the user choose an action for each of the five game keys and stores the choices in
 * MidpBook's key fields. The constructor builds one popup group per key, in the order up, down,
 * left, right, fire, and preselects the current action number. commandAction reads the groups back
 * by the same index, so both orders must match. Back drops the choices, and both commands return
 * to the main menu.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 按键设置界面 - 为五个游戏键选择动作（见 ReaderCanvas.runAction）
 * 设置保留到程序退出
 */
public final class SettingsForm extends Form implements CommandListener {

	/**
	 * 构造函数 - 创建按键设置界面
	 * @param parentCanvas 父画布
	 * @param parentMenu 父菜单
	 */
	public SettingsForm(ReaderCanvas parentCanvas, MainMenu parentMenu) {
		super("");
		menu = parentMenu;
		byte[] actions = {MidpBook.keyUp, MidpBook.keyDown, MidpBook.keyLeft, MidpBook.keyRight, MidpBook.keyFire};
		for (int i = 0; i < actions.length; i++) {
			keyGroups[i] = new ChoiceGroup("", Choice.POPUP, actionNames, null);
			// The action number is used directly as a row index in actionNames, so it has to be
			// below the seven entries there.
			keyGroups[i].setSelectedIndex(actions[i], true);
			append(keyGroups[i]);
		}
		addCommand(MidpBook.cmdSave);
		addCommand(MidpBook.cmdBack);
		setCommandListener(this);
		MidpBook.display.setCurrent(this);
	}

	public static String[] actionNames = {"", "", "", "", "", "", ""};

	public MainMenu menu;
	public ChoiceGroup[] keyGroups = new ChoiceGroup[5];

	/**
	 * 命令动作处理 - 保存或放弃按键设置
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == MidpBook.cmdSave) {
			MidpBook.keyUp = (byte) keyGroups[0].getSelectedIndex();
			MidpBook.keyDown = (byte) keyGroups[1].getSelectedIndex();
			MidpBook.keyLeft = (byte) keyGroups[2].getSelectedIndex();
			MidpBook.keyRight = (byte) keyGroups[3].getSelectedIndex();
			MidpBook.keyFire = (byte) keyGroups[4].getSelectedIndex();
		}
		MidpBook.display.setCurrent(menu);
	}

}
