import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 阅读器画布类 - 负责文本绘制、用户交互、页面导航
 * 支持自定义字体、状态栏信息、自动刷新等功能
 */
public final class ReaderCanvas extends Canvas {

	public static MidpBook midlet;

	// 页面渲染和定位变量
	public static boolean fullRedraw = true;		// 是否需要全屏重绘
	public static long position = 0;			// 当前阅读位置（字节偏移）
	public static int linesPerPage;				// 每页显示的行数
	public static BitmapFont textFont;			// 文本渲染字体
	public static BitmapFont clockFont;			// 时钟/状态字体
	public static byte clockVisible = 1;			// 状态栏可见性
	public static byte topOffset;				// 文本区域顶部偏移
	public static int statusY;					// 状态栏Y坐标
	public static String firstLine;				// 页面第一行内容
	public static KeyRepeater keyRepeater;		// 按键重复处理器

	// 搜索相关变量
	public static String searchText;			// 当前搜索文本
	public static long searchPos = -1;			// 搜索位置（-1表示无搜索状态）
	public static AutoRefresher autoRefresher;	// 自动刷新处理器
	public static boolean painting;			// 是否正在执行paint方法


	public static long middlePos, firstLinePos;
	public static int percentWidth, statusHeight, percent, barWidth;
	public static int clockX;
	
	
	public ReaderCanvas(MidpBook parent) {
		midlet = parent;
		setFullScreenMode(true);
		
		textFont = new BitmapFont("/fonts/default");
		clockFont = new BitmapFont("/fonts/clock");
		
		percentWidth = clockFont.width("");
		statusHeight = clockFont.height;

		clockX = clockFont.width("");

		barWidth = MidpBook.screenWidth - clockX - percentWidth;

		autoRefresher = new AutoRefresher();
		
		updateLayout();
		MidpBook.applyBacklight();
	}


	//get line count
	private static void updateLayout() {
		linesPerPage = (MidpBook.screenHeight - clockVisible * statusHeight) / textFont.height;
		topOffset = (byte) (MidpBook.statusPosition == 0 ? clockVisible * statusHeight : 0);
		statusY = MidpBook.statusPosition == 0 ? 0 : MidpBook.screenHeight - statusHeight;
	}


	private void drawClock(Graphics g) {
		StringBuffer text = new StringBuffer();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int h = calendar.get(Calendar.HOUR_OF_DAY), m = calendar.get(Calendar.MINUTE);
		if (h < 10) text.append('0');
		text.append(h).append('\n');
		if (m < 10) text.append('0');
		text.append(m);
		//map digits to glyph indices of the clock font
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0x0020) text.setCharAt(i, (char) (text.charAt(i) - 0x0030));
		}
		g.setColor(0xccff99);
		g.fillRect(0, statusY, clockX, statusHeight);
		clockFont.draw(g, 0, statusY, text.toString());
	}


	//synchronized with runAction: the key repeater's thread moves the position and reloads chunks
	public final synchronized void paint(Graphics g) {
		
		if (fullRedraw || painting) {
			
			painting = true;

			//fill with background color
			g.setColor(MidpBook.backgroundColor);
			g.fillRect(0, 0, MidpBook.screenWidth, MidpBook.screenHeight);
			
			percent = (int) (position * 100 / MidpBook.textLength);
			
			long tempPosition = position;
			MidpBook.endReached = false;

			for (int i=0; i<linesPerPage; i++) {
				StringBuffer buffer = new StringBuffer();
				while (!MidpBook.endReached) {
					char c=midlet.charAt(tempPosition++);
					if (c=='\n') break;
					else if (c >= 0x0020) buffer.append(c);
				}
				//remember where the middle line ends
				if (i == linesPerPage / 2) {
					middlePos = tempPosition;
				}
				String line = buffer.toString();
				if (i == 0) {
					//the first line is the default name for a new bookmark
					firstLine = line;
					firstLinePos = tempPosition;
				}
				//lines from 0 to linesPerPage - 1 go to the canvas
				textFont.draw(g, 0, i * textFont.height + topOffset, line);
			}
			
			endPos = tempPosition;
			
			
			if (clockVisible > 0) {
				//draw status bar background
		
				g.setColor(0xcce4ff);
				g.fillRect(0, statusY, MidpBook.screenWidth, statusHeight);

				drawClock(g);

				StringBuffer percentText = new StringBuffer();
				if (percent < 10) percentText.append('\u0000');
				percentText.append(percent).append('\u000b');
				for (int j = 0; j < percentText.length(); j++) {
					if (percentText.charAt(j) > 0x0020) percentText.setCharAt(j, (char) (percentText.charAt(j) - 0x0030));
				}
				
				//percentage box moves along the bar
				int boxX = (int) (position * barWidth / MidpBook.textLength);
				g.setColor(0xffc4c4);
				g.fillRect(boxX + clockX, statusY, percentWidth, statusHeight);
				

				clockFont.draw(g, boxX + clockX, statusY, percentText.toString());
			
			}

			midlet.saveProgress();
			
			
			painting = false;
		} else {
			//only the clock needs updating
			drawClock(g);
			fullRedraw = true;
		}
	}


	public static long endPos;




	public final static void stopAutoRefresh() {
		autoRefresher.stop();
	}


	private final class AutoRefresher implements Runnable {

		private Thread thread;
		public boolean stopped = false;
		private ReaderCanvas canvas = ReaderCanvas.this;

		AutoRefresher() {
			thread = new Thread(this);
			thread.start();
		}

		public final void stop() {
			stopped = true;
		}

		public final void run() {
			while (!stopped) {
				try {
					Thread.sleep(1000 * 60);
				} catch (Exception exc) {}
				//refresh only if the status bar is displayed
				if (clockVisible > 0) {
					//redraw the clock only
					fullRedraw = false;
					canvas.repaint();
				}
			}
		}
	}





	/**
	 * 向上回退指定行数（用于翻页操作）
	 * @param lines 要回退的行数
	 */
	public final static void seekLines(int lines) {
		MidpBook.endReached = false;
		long tempPosition = position - 1;

		//1 extra line: the line separator before the current line
		for (int lineCount = 0; lineCount < lines + 1 && tempPosition >= 0; ) {
			if (midlet.charAt(tempPosition--) == '\n') {
				lineCount++;
			}
		}
		
		//handle the start of the text separately
		if (tempPosition < 0) position = 0;
		else position = tempPosition + 2;
	}


	private synchronized void runAction(byte action) {
		if (action < 0) return;
		switch (action) {
			case 0: // up one line
				seekLines(1);
				break;
			case 1: // up half a page
				seekLines(linesPerPage / 2);
				break;
			case 2: // up one page
				seekLines(linesPerPage);
				break;
			case 3: // down one line
				if (!MidpBook.endReached) position = firstLinePos;
				break;
			case 4: // down half a page
				if (!MidpBook.endReached) position = middlePos;
				break;
			case 5: // down one page
				if (!MidpBook.endReached) position = endPos;
				break;
			case 6: // toggle status bar
				clockVisible = (byte) (1 - clockVisible);
				updateLayout();
				break;
		}
		repaint();
	}


	private class KeyRepeater implements Runnable {

		private Thread thread;

		private boolean stopped = false;

		private byte action;

		private long lastRepeat;

		private ReaderCanvas canvas = ReaderCanvas.this;

		KeyRepeater(byte action) {
			if (action >= 0) {
				this.action = action;
				thread = new Thread(this);
				thread.start();
			}
		}

		public final void stop() {
			stopped = true;
		}

		public final void run() {
			//initial delay
			try {
				Thread.sleep(400);
			} catch (Exception exc) {}
			
			while (!stopped) {
				//repeat at most every 50 ms
				if (System.currentTimeMillis() - lastRepeat >= 50) {

					lastRepeat = System.currentTimeMillis();
					
					performAction(canvas, action);
					
				} else {
					Thread.yield();
				}
			}
		}
	}


	/**
	 * 处理按键按下事件
	 * @param key 按下的按键代码
	 */
	public final void keyPressed(int key) {
		//stop the repeater in case the last key wasn't released
		if (keyRepeater != null) keyReleased(key);
		
		MidpBook.applyBacklight();

		if (key == MidpBook.keyMenu || key == Canvas.KEY_POUND) {
			new MainMenu(this);
		} else if (key == Canvas.KEY_STAR) {
			
			if (searchPos >= 0) {
				//continue search

				searchPos = midlet.findText(searchPos + searchText.length(), searchText);

				if (searchPos >= 0) {
					position = searchPos;
				} else {
					midlet.showError("Подстрока не найдена", this);
				}
				repaint();
			} else {
				new SearchForm(this, this);
			}

		} else if (key == Canvas.KEY_NUM0) {
			new BookmarkList(this, this);
		} else if (key == Canvas.KEY_NUM1) {
			new BacklightList(this);
		} else {

			byte action = -1;
			switch (getGameAction(key)) {
				case Canvas.LEFT: action = MidpBook.keyLeft; break;
				case Canvas.UP: action = MidpBook.keyUp; break;
				case Canvas.RIGHT: action = MidpBook.keyRight; break;
				case Canvas.DOWN: action = MidpBook.keyDown; break;
				case Canvas.FIRE:
					performAction(this, MidpBook.keyFire);
					return;
			}
			performAction(this, action);
			keyRepeater = new KeyRepeater(action);
		}
	}
	
	/**
	 * 执行指定的动作（供按键重复使用）
	 */
	public static final void performAction(ReaderCanvas canvas, byte action) {
		canvas.runAction(action);
	}


	/**
	 * 处理按键释放事件 - 停止按键重复功能
	 */
	public final void keyReleased(int key) {
		if (keyRepeater != null) {
			keyRepeater.stop();
			keyRepeater = null; //collect garbage
		}
	}

		
}
