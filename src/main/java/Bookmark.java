/*
 * Holds one bookmark, a text position and a name, and converts it to and from its RecordStore
 * record. toBytes writes an int position and then a modified-UTF name, and the record constructor
 * reads them back in that same order, so the two must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 书签类 - 文本位置与名称，保存在RecordStore中
 */
public final class Bookmark {

	public int position;
	public String name;
	/**
	 * Only the record constructor sets this, so a bookmark built from a position and a name keeps
	 * 0 until other code assigns it.
	 */
	public int recordId;

	public Bookmark(int position, String name) {
		this.position = position;
		this.name = name;
	}

	/**
	 * 从RecordStore记录读回toBytes()写入的书签
	 */
	public Bookmark(int recordId, byte[] record) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		this.recordId = recordId;
		position = in.readInt();
		name = in.readUTF();
	}

	public final byte[] toBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(position);
			out.writeUTF(name);
		} catch (IOException exc) {
		}
		return bytes.toByteArray();
	}

}
