package game.data;

import meltera.rt.IRWFile;
import meltera.rt.IRes;

import game.root.RV;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文件列表存取类
 */
public class DFileList {
	/**
	 * Only set when the header reads "CDLIST"; otherwise var, size, list and res keep their
	 * defaults.
	 */
	public int var;//版本号
	public int size;//文件总条数
	public List<DFile> list;//存储文件
	private List<IRes> res;//存储素材包引用
	
	/**
	 *
	 * 功能描述 根据读取的信息进行配置
	 * @param read 包含文件总量信息的读取对象
	 * @param rname 不可改素材包的名字
	 * @throws IOException
	 */
	public DFileList(IRWFile read,String rname) throws IOException
	{
		// Both list and res are built only after this header matches; with any other header they
		// stay null.
		if(read.readMs().equals("CDLIST"))//判断识别码
		{
			//读取基础信息
			var = read.readInt32();
			size = read.readInt32();
			//初始化文件列表
			list = new ArrayList<DFile>();
			//循环读取文件信息
			for(int i=0;i<size;i++)
			{
				//读取文件信息
				DFile f = new DFile(read);
				//增加文件
				list.add(f);
			}
			
			//读取可改文件
			res = new ArrayList<IRes>();
			// Each file here adds one updatable pack after the fixed pack list has been read.
			String path = RV.SDPath+"update/";
			String[] strs = new File(path).list();
			for (int i = 0; strs != null && i < strs.length; i++) {
				// The name must end in the pattern "letters_digits.r" so that only the digits
				// remain, e.g. "pack_12.r" gives "12". Any other name leaves text that
				// Integer.valueOf rejects.
				String m = strs[i].replaceAll("[a-z]+_(\\d+).r","$1");
				int temp = Integer.valueOf(m);
				IRes r = new IRes(path+strs[i],false);
				r.id=temp;
				res.add(r);
			}
			//读取不可改
			IRes rm = new IRes("pack/"+rname,true);
			// The fixed pack is added last, so an update pack with the same id is found before it.
			res.add(rm);
		}
	}
	/**
	 *
	 * 功能描述 根据文件名字获取并读出这个文件内容
	 * @param name 文件名字
	 * @return 返回文件数据，失败返回为NULL
	 * @throws IOException
	 */
	public byte[] get(String name) throws IOException
	{
		//遍历文件以读出文件
		for(DFile f : list)
			if(f.name.equals(name)) 
				return findRes(f.from).getFile(f.point,f.length);
		return null;
	}
	/**
	 *
	 * 功能描述 根据文件名字获取文件IRES对象、初始点、文件大小
	 * @param name 文件名字
	 * @return Object[]包含文件IRES对象、初始点、文件大小，若失败为NULL
	 * @throws IOException
	 */
	public Object[] getPL(String name) throws IOException
	{
		//遍历文件以读出文件
		for(DFile f : list)
			if(f.name.equals(name)) 
				return new Object[]{findRes(f.from),f.point,f.length};
		return null;
	}
	/**
	 *
	 * 功能描述 根据文件来源号查找加载文件包引用，找不到时返回id为0的包
	 * @param id 
	 * @return
	 */
	private IRes findRes(int id)
	{
		// The first pack with a matching id wins; if none matches, the pack with id 0 is used, and
		// null is returned when neither exists.
		for(IRes r:res)
			if(r.id==id)return r;
		for(IRes r:res)
			if(r.id==0)return r;
		return null;
	}
}
