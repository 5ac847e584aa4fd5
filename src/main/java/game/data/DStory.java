/*
 * Reads story data from an IRWFile in a fixed order: the story name, a map count, then each map's
 * name, id and events. Each event is a code, an argument count and that many strings. The reads
 * must follow the file layout exactly, since each value starts where the previous one ended.
 * findMap then searches the loaded maps by id.
 */
package game.data;

import meltera.rt.IRWFile;

import java.util.ArrayList;
import java.util.List;

public class DStory
{
	public class DEvent

	{

		public int Code;
		public int Argc;
		public String[] Argv;

		public DEvent(IRWFile read)
		{
			Code = read.readInt32();// 事件Code
			Argc = read.readInt32();// 参数数量
			Argv = new String[Argc];
			for (int i = 0; i < Argc; i++)
			{
				Argv[i] = read.readString(); // Parma内容
				// Arguments of every code except 100, 101, 105 and 215 have backslashes turned
				// into forward slashes.
				if ((Code != 100) && (Code != 215) && (Code != 101)
						&& (Code != 105))
				{
					Argv[i] = Argv[i].replace('\\', '/');
				}
			}
		}

		/**
		 * Builds an event from values already in memory, without reading the file.
		 */
		public DEvent(int code, int indent, int argc, String[] argv)
		{
			this.Code = code;
			this.Argc = argc;
			this.Argv = argv;
		}
	}

	public class DMapInfo

	{
		public String Name;
		public int Id;

		public DEvent[] Events;

		public DMapInfo(IRWFile read)
		{
			Name = read.readString(); 
			Id = read.readInt32();
			int event_num = read.readInt32();
			Events = new DEvent[event_num];
			for (int i = 0; i < event_num; i++)
			{ 
				Events[i] = new DEvent(read);
			}
		}
	};

		    public String pName;
		    public List<DMapInfo> maps;

		    /**
		     * Leaves maps null, so calling findMap on such a story throws NullPointerException.
		     */
		    public DStory()
		    {  
		    }


		    public DStory(IRWFile read)
		    {
			    pName = read.readString(); ;// Name
			    int length = read.readInt32(); ; // length
			    maps = new ArrayList<DMapInfo>(); 
			    for (int i = 0; i < length; i++)
			    {
				    maps.add(new DMapInfo(read));
			    }
		    }

		/**
		 * Searches in order and returns the first map with the id, or null.
		 */
		public DMapInfo findMap(int id)
		{
			for (DMapInfo map : maps)
			{
				if (map.Id == id)
				{
					return map;
				}
			}
			return null;
		}

}
