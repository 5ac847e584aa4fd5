/*
 * Reads one file-list entry: a name string, then int32 from, point and length, in that order.
 */
package game.data;

import meltera.rt.IRWFile;

/**
 * 文件列表中的一条: 名字、来源包id、起始点、长度
 */
public class DFile {
	public String name;
	public int from;
	public int point;
	public int length;

	public DFile(IRWFile read)
	{
		name = read.readString();
		from = read.readInt32();
		point = read.readInt32();
		length = read.readInt32();
	}
}
