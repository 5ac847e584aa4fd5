package game.data;

import meltera.rt.IRWFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信/微博对话脚本 (MSms.mbf)
 * Layout: name, map count, then for each map its who, id, event count, and events.
 * Each event is type, wait, msg, reply count, then replies (msg, add, level).
 */
public class DSMS
{
	public class DIf
	{
		public String msg;
		public int add;// 分数
		public int level;// 心形图标

		public DIf(IRWFile read)
		{
			msg = read.readString();
			add = read.readInt32();
			level = read.readInt32();
		}
	}

	public class DEvent
	{
		public int type;// 0 对方消息 1 回复选择
		public int wait;// 秒
		public String msg;
		public List<DIf> dif;

		public DEvent(IRWFile read)
		{
			type = read.readInt32();
			wait = read.readInt32();
			msg = read.readString();
			int n = read.readInt32();
			dif = new ArrayList<DIf>();
			for (int i = 0; i < n; i++)
			{
				dif.add(new DIf(read));
			}
		}
	}

	public class DMapInfo
	{
		public String who;
		public int id;
		public List<DEvent> list;

		public DMapInfo(IRWFile read)
		{
			who = read.readString();
			id = read.readInt32();
			int n = read.readInt32();
			list = new ArrayList<DEvent>();
			for (int i = 0; i < n; i++)
			{
				list.add(new DEvent(read));
			}
		}
	}

	public List<DMapInfo> maps;

	public DSMS(IRWFile read)
	{
		read.readString();// name, unused
		int length = read.readInt32();
		maps = new ArrayList<DMapInfo>();
		for (int i = 0; i < length; i++)
		{
			maps.add(new DMapInfo(read));
		}
	}

	/** Returns the first map with this id, or null. */
	public DMapInfo findMap(int id)
	{
		for (DMapInfo map : maps)
		{
			if (map.id == id)
			{
				return map;
			}
		}
		return null;
	}
}
