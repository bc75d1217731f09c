/*
 * Entry point of the reader. The constructor reads a binary config resource (text length,
 * background colour, screen size, key-to-action bindings, chunk size and status position), then
 * opens the record store, loads or seeds the bookmarks and builds the canvas. Text is served one
 * byte at a time through charAt, which maps an offset to a numbered chunk resource and keeps a
 * single chunk in a shared static buffer, reloading it whenever another chunk is asked for.
 * findText reads through charAt, so a search also moves that buffer. Record 1 holds the reading
 * position and later records hold bookmarks, which are kept in memory in a Vector sorted by
 * position.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

// 位图文本读取器 (Bitmap Text Reader)
// 主程序类 - 负责应用初始化、文本处理、书签管理
// 支持书签、基本搜索、亮度设置等功能


/**
 * 主程序类 - 位图文本读取器应用程序入口
 * 功能：配置读取、文本缓冲、书签管理、搜索功能、亮度控制
 */
public class MidpBook extends MIDlet {


	// 用户界面命令定义
	public final static Command cmdBack = new Command("",Command.BACK, 1),		// 返回命令
								cmdSelect = new Command("",Command.OK, 1);		// 选择命令

	public final static Command cmdOk = new Command("",Command.SCREEN, 1),			// 确认
								cmdAdd = new Command("",Command.SCREEN, 2),			// 添加
								cmdSave = new Command("",Command.SCREEN, 1),			// 保存
								cmdDelete = new Command("",Command.SCREEN, 3),		// 删除
								cmdRename = new Command("",Command.SCREEN, 2);		// 重命名

	public final static Command cmdNext = new Command("",Command.SCREEN, 2);			// 下一个


	// 文本总长度
	public static long textLength;


	// 文本缓冲、屏幕与背光相关变量
	public static int chunkIndex, chunkSize, screenWidth, screenHeight, backgroundColor, backlightMode;
	public static Display display;
	public static byte statusPosition;
	public static boolean endReached;
	public static byte[] chunkBuffer;


	// 按键映射变量（根据配置文件设置）
	public static byte keyLeft, keyDown, keyRight, keyUp, keyFire, keyMenu;


	// 书签列表（按位置排序）
	public Vector bookmarks;


	/**
	 * 应用程序构造函数 - 初始化显示、加载配置、创建主界面
	 */
	public MidpBook() {
		display=Display.getDisplay(this);
		InputStream configFile = getClass().getResourceAsStream("/config");
		// Fields are read in the fixed order of the config layout, each with a default as the
		// second argument.
		textLength = TextUtil.readInt(configFile, 0);
		int backgroundRed = TextUtil.readUnsignedByte(configFile, 0xff);
		int backgroundGreen = TextUtil.readUnsignedByte(configFile, 0xff);
		int backgroundBlue = TextUtil.readUnsignedByte(configFile, 0xff);
		// Packs the three bytes as 0xRRGGBB for Graphics.setColor; for example 0x12, 0x34, 0x56
		// give 0x123456.
		backgroundColor = (backgroundRed << 16) | (backgroundGreen << 8) | backgroundBlue;
		screenWidth = TextUtil.readShort(configFile, 0);
		screenHeight = TextUtil.readShort(configFile, 0);
		// 跳过未使用的配置字节
		TextUtil.readUnsignedByte(configFile, 0);
		TextUtil.readUnsignedByte(configFile, 0);
		TextUtil.readUnsignedByte(configFile, 0);
		// 默认值为动作编号（见 ReaderCanvas.runAction）
		keyMenu = (byte) TextUtil.readUnsignedByte(configFile, 0);
		keyUp = (byte) TextUtil.readUnsignedByte(configFile, 2);
		keyDown = (byte) TextUtil.readUnsignedByte(configFile, 5);
		keyLeft = (byte) TextUtil.readUnsignedByte(configFile, 0);
		keyRight = (byte) TextUtil.readUnsignedByte(configFile, 3);
		// A two-byte field between the key bindings and the chunk size is read and dropped so that
		// the later fields stay aligned.
		TextUtil.readShort(configFile, 0);
		// chunkSize sets both the buffer length and how charAt splits offsets, so it must equal
		// the size the chunk resources were cut to.
		chunkSize = TextUtil.readInt(configFile, 32767);
		statusPosition = (byte) TextUtil.readUnsignedByte(configFile, 0);
		keyFire = (byte) TextUtil.readUnsignedByte(configFile, 6);
		try {
			configFile.close();
		} catch (Exception exc) {
		}

		bookmarks = new Vector();
		// Runs after textLength is read because first-run seeding computes percentage positions
		// from it. It also sets ReaderCanvas.position from record 1 before the canvas first
		// paints.
		loadBookmarks();
		chunkBuffer = new byte[chunkSize];
		// -1 matches no chunk number, so the first charAt call always loads a chunk.
		chunkIndex = -1;

		// The canvas constructor uses the screen size and status position read above, so it must
		// come after the config parse.
		canvas = new ReaderCanvas(this);
		showCanvas();
	}


	/**
	 * 应用程序暂停方法（空实现）
	 */
	public final void pauseApp() {
	}

	/**
	 * 应用程序开始方法（空实现）
	 */
	public final void startApp() {
	}

	/**
	 * 应用程序销毁方法 - 停止自动刷新线程
	 */
	public final void destroyApp(boolean unconditional) {
		ReaderCanvas.stopAutoRefresh();
	}



	// 背光模式：0=亮600秒，1=亮60秒，2=关闭
	public final static void applyBacklight() {
		// ReaderCanvas calls this on each key press, so the timeout restarts with every key.
		display.flashBacklight(backlightMode == 0 ? 60000 * 10 : backlightMode == 1 ? 60000 : 0);
	}


	/**
	 * 在有序位置插入书签（按位置排序）
	 */
	private int insertSorted(Bookmark item) {
		// Binary search for the first element whose position is not smaller than the new one, so
		// an equal position goes before the existing ones. For example, inserting 100 into [0,
		// 100, 200]: center 1 gives right=1, center 0 gives left=1, and the item goes in at index
		// 1.
		int position = item.position;
		int left = 0, right = bookmarks.size();
		while (left < right) {
			int center = (left + right) >> 1;
			if (position > ((Bookmark) bookmarks.elementAt(center)).position) left = center + 1;
			else right = center;
		}
		bookmarks.insertElementAt(item, right);
		return right;
	}


	/**
	 * 查找文本中的子字符串位置（不区分大小写搜索，连续空格视为一个）
	 * @param start 开始搜索位置
	 * @param s 要搜索的字符串
	 * @return 找到的位置，-1表示未找到
	 */
	public final long findText(long start, String s) {
		// text holds the last queryLength text characters as a ring; its empty slots are 0, so
		// nothing can match before queryLength characters have been read.
		char[] queryChars = TextUtil.normalize(s.toLowerCase()).toCharArray();
		int queryLength = queryChars.length;
		char[] buffer = new char[queryLength];

		char previousChar = 0;
		int bufferIndex = 0;
		skip: while (true) {
			char c = charAt(start++);
			// Reaching the end of the text, or a 0 byte inside it, ends the search.
			if (c == 0x0000) return -1;
			//skip duplicate spaces
			if (c == 0x20 && previousChar == 0x20) continue;
			previousChar = c;
			if (bufferIndex == queryLength) bufferIndex = 0;
			buffer[bufferIndex++] = Character.toLowerCase(c);
			//compare the ring buffer starting from its oldest character
			int i, j;
			// After the write, bufferIndex points at the oldest slot. The first loop compares
			// buffer[bufferIndex..] with the start of the query and the second compares
			// buffer[0..bufferIndex) with the rest. For "ab" in "xab": when 'b' lands in slot 0,
			// slot 1 holds 'a', both loops pass, and start=3 gives 3-2=1.
			for (i = 0, j = bufferIndex; j < queryLength; i++, j++) {
				if (queryChars[i] != buffer[j]) continue skip;
			}
			for (j = 0; i < queryLength; i++, j++) {
				if (queryChars[i] != buffer[j]) continue skip;
			}
			return start - queryLength;
		}
	}


	/**
	 * 添加书签到RecordStore和内存列表
	 * @param bookmark 要添加的书签
	 * @return 书签在列表中的位置
	 */
	public final int addBookmark(Bookmark bookmark) {
		byte[] data = bookmark.toBytes();
		try {
			// A failed store write is swallowed; recordId is then not set here, but the bookmark
			// is still added in memory.
			bookmark.recordId=recordStore.addRecord(data,0,data.length);
		} catch (Exception exc) {
		}
		// The sorted index is returned so NewBookmarkForm can insert its list row at the matching
		// place.
		return insertSorted(bookmark);
	}


	/**
	 * 更新RecordStore中的书签
	 */
	public final void updateBookmark(Bookmark bookmark) {
		byte[] data = bookmark.toBytes();
		try {
			recordStore.setRecord(bookmark.recordId, data, 0, data.length);
		} catch (Exception exc) {
		}
	}


	/**
	 * 从RecordStore和内存列表中删除书签
	 */
	public final void removeBookmark(int index) {
		try {
			// The record is deleted first; the entry leaves the vector even if that delete fails.
			recordStore.deleteRecord(((Bookmark) bookmarks.elementAt(index)).recordId);
		} catch (Exception exc) {
		}
		bookmarks.removeElementAt(index);
	}



	public RecordStore recordStore;


	/**
	 * 保存当前阅读进度到RecordStore
	 */
	public final void saveProgress() {
		// The position is cut to int and stored as 4 bytes in record 1, which loadBookmarks reads
		// back with readInt. The canvas calls this on each full repaint.
		byte[] data = new byte[4];
		TextUtil.writeInt(data, 0, (int) ReaderCanvas.position);
		try {
			recordStore.setRecord(1, data, 0, data.length);
		} catch (Exception exc) {
		}
	}



	/**
	 * 加载书签数据，第一次运行时创建默认书签
	 */
	private void loadBookmarks() {
		try {
			recordStore = RecordStore.openRecordStore("MIDPBR2",true);
			// A next id above 1 means records were added before, so record 1 exists and holds the
			// position.
			int maxId = recordStore.getNextRecordID();
			if (maxId > 1) {

				//record 1 holds the reading position
				int i = 1;
				ReaderCanvas.position=TextUtil.readInt(recordStore.getRecord(i),0);
				i++;
				// Ids of deleted bookmarks throw InvalidRecordIDException and are skipped, so gaps
				// left by removeBookmark are harmless.
				for (; i<maxId; i++) {
					try {
						Bookmark bookmark=new Bookmark(i, recordStore.getRecord(i));
						insertSorted(bookmark);
					} catch (InvalidRecordIDException exc) {
					}
				}

			} else {

				//create new database
				byte[] data = new byte[4];
				// The first record of a new store reserves id 1 for the reading position that
				// saveProgress overwrites.
				recordStore.addRecord(data, 0, data.length);
				//add first bookmark
				addBookmark(new Bookmark(0,"В начало"));
				//add fractional bookmarks
				for (int i=10; i<100; i+=10) {
					// Divides before multiplying. For example, textLength 1050 gives 10 * 30 = 300
					// for the 30 % mark.
					addBookmark(new Bookmark((int) (textLength / 100 * i), Integer.toString(i) + " %"));
				}
				//add final bookmark
				addBookmark(new Bookmark(Integer.MAX_VALUE,"В конец"));
			}
		} catch (Exception exc) {
		}
	}



	/**
	 * 显示错误信息的提示框
	 * @param message 错误信息
	 * @param parentForm 父界面
	 */
	public final void showError(String message, Displayable parentForm) {
		Alert messageBox = new Alert("",message,null,AlertType.ERROR);
		// FOREVER keeps the alert until the user dismisses it; the display then returns to
		// parentForm.
		messageBox.setTimeout(Alert.FOREVER);
		display.setCurrent(messageBox, parentForm);
	}


	// 文本缓冲管理
	// 读取当前文本块到缓冲区
	public final void loadChunk() {
		// The resource name comes from the chunk number; for example, chunk 3 reads
		// "/text/chunk.3".
		InputStream is = getClass().getResourceAsStream("/text/chunk." + chunkIndex);
		try {
			//read() may return fewer bytes than asked for
			int count, total = 0;
			while (total < chunkSize && (count = is.read(chunkBuffer, total, chunkSize - total)) > 0) total += count;
			is.close();
		} catch (IOException exc) {}
	}



	/**
	 * 获取文本流指定位置的字符
	 * @param filePointer 文件指针位置
	 * @return 该位置的字符
	 */
	public final char charAt(long filePointer) {
		// Any offset outside 0..textLength-1 sets endReached and returns 0, which findText and the
		// canvas read as end of text.
		if (filePointer >= textLength || filePointer <0) {
			endReached = true;
			return 0x0000;
		} else {
			//chunk number
			int chunk = (int) (filePointer / chunkSize);
			//offset inside the chunk
			int position = (int) (filePointer % chunkSize);
			if (chunk != chunkIndex) {
				chunkIndex = chunk;
				loadChunk();
			}
			// The mask maps the signed byte to 0..255, so each byte becomes one char.
			return (char) (chunkBuffer[position] & 0xff);
		}
	}


	public final void exitApp() {
		// destroyApp stops the clock refresh thread before the midlet reports itself destroyed.
		destroyApp(true);
		notifyDestroyed();
	}

	public final void showCanvas() {
		display.setCurrent(canvas);
		// Forces paint to redraw the whole page and not only the clock, since another screen
		// covered the canvas.
		ReaderCanvas.fullRedraw=true;
		canvas.repaint();
	}


	public static ReaderCanvas canvas;

}
