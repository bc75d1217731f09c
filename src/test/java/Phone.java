import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** Starts MidpBook in MicroEmulator once for the whole run and drives its screens. */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private static boolean started;

	/** The running MIDlet on its canvas at the start of the text. */
	static MidpBook start() {
		if (!started) {
			started = true;
			Headless.main(new String[] {"--appclassloader", "system", "MidpBook"});
		}
		if (MIDletBridge.getCurrentMIDlet() != ReaderCanvas.midlet) restart();
		ReaderCanvas.position = 0;
		ReaderCanvas.searchPos = -1;
		ReaderCanvas.midlet.showCanvas();
		settle();
		return ReaderCanvas.midlet;
	}

	/** Ends the MIDlet, as the menu's exit does, and starts it again on the same RecordStore. */
	static MidpBook restart() {
		if (MIDletBridge.getCurrentMIDlet() == ReaderCanvas.midlet) ReaderCanvas.midlet.exitApp();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		settle();
		return ReaderCanvas.midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
		settle();
	}

	static void command(Command c) {
		display().commandAction(c, current());
		settle();
	}

	/** What the phone shows, 0xRRGGBB at x, y. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Selects a row of the list on the display and runs its command. */
	static void choose(int row, Command c) {
		((javax.microedition.lcdui.List) current()).setSelectedIndex(row, true);
		command(c);
	}

	static void settle() {
		try {
			Thread.sleep(150);
		} catch (InterruptedException exc) {
		}
	}
}
