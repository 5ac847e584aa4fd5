/*
 * Keeps planes in per-z lists inside a HashMap, plus a cached ascending array of the z keys that
 * is rebuilt only when a bucket is added or removed. add and set_zs put planes into buckets,
 * Remove and RemoveAll take them out, and update walks the keys from the lowest z to the highest,
 * going through each list from its last entry to its first. Planes that belong to a viewport are
 * skipped in update unless they are viewports themselves.
 */
package meltera.rt;

import android.annotation.SuppressLint;

import meltera.root.shape.IPlane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ISpriteBox {

	private boolean isUpdateSort;
	private Object[] keySort;
	private HashMap<Integer,List<IPlane>> HashMap = new HashMap<Integer,List<IPlane>>();
	
	//当前场景中所有的元素数量
	public int GetSize()
	{
		try
		{
			int size = 0;
			// A viewport counts as the number returned by its getSize instead of as one entry; any
			// exception makes the result -1.
			for(int key:HashMap.keySet())
			{
				List<IPlane> list = HashMap.get(key);
				for(IPlane s:list)
				{
					if(s instanceof IViewport){
						IViewport vp = ((IViewport)s);
						size+=vp.getSize();
					}
					else
						size++;
				}
			}
			return size;
		}catch(Exception e)
		{}
		return -1;
	}
	
	public void Dispose()
	{
		for(int key:HashMap.keySet())
		{
			List<IPlane> list = HashMap.get(key);
			for(IPlane s:list)
			{
				s.dispose();
			}
		}
		HashMap.clear();
	}
	
	@SuppressLint("UseSparseArrays")
	public ISpriteBox(){}

	public void add(IPlane s)
	{
		if(IVal.asynDrawLock)
		{
			// A plane added while IVal.asynDrawLock is set is held back; update clears the flag
			// once the lock is released.
			s.noDraw = true;
		}
		if(HashMap.get(s.z)==null)
		{
			HashMap.put(s.z, new ArrayList<IPlane>());
			isUpdateSort = true;
		}
		HashMap.get(s.z).add(s);
		updateKeyShort();
	}
	
	public void set_zs(IPlane p,int z)
	{
		if(p.isNoZ(z))
			return;
		
		// The plane is looked up under its previous z; an old bucket left empty is dropped and the
		// key array is marked for rebuilding.
		List<IPlane> pp = HashMap.get(p.getOldZ());
		pp.remove(p);
		if(pp.size()<=0){
			HashMap.remove(p.getOldZ());
			isUpdateSort = true;
		}
		if(HashMap.get(z)==null)
		{
			HashMap.put(z, new ArrayList<IPlane>());
			isUpdateSort = true;
		}
		p.z = z;
		HashMap.get(z).add(p);
		updateKeyShort();
		
		p.updateZ();
	}
	
	private void updateKeyShort()
	{
		if(isUpdateSort)
		{
			// Arrays.sort on the boxed Integer keys uses their natural order, so lower z values
			// are updated first and higher ones later.
			keySort = HashMap.keySet().toArray();
			Arrays.sort(keySort);
			isUpdateSort = false;
		}
	}
	
	public void Remove(IPlane o)
	{
		// Unlike set_zs, this leaves an empty bucket and its key in place.
		HashMap.get(o.getOldZ()).remove(o);
	}
	
	public void RemoveAll()
	{
		for(int k=0;keySort!=null&&k<keySort.length;k++)
		{		
			
			List<IPlane> list = HashMap.get(keySort[k]);
			for (int i = list.size()-1; i >= 0; i--) {
				
				IPlane p = list.get(i);
				if(p instanceof IViewport)
				{
					IViewport v = (IViewport)p;
					v.RemoveAll();
					list.remove(i);
				}
				else if(p instanceof ISprite)
				{
					ISprite s = (ISprite)p;
					s.disposeBitmap();
					list.remove(i);
				}
				else if(p instanceof IFont)
				{
					IFont f = (IFont)p;
					f.disposeBitmap();
					list.remove(i);
				}
			}
		}
	}
	
	public void update(GL10 gl)
	{
		try
		{
			for(int k=0;k<keySort.length;k++)
			{
				List<IPlane> list = HashMap.get(keySort[k]);
				for (int i = list.size()-1; i >= 0; i--) {
					
					
					if(!IVal.asynDrawLock && list.get(i).noDraw)
					{
						list.get(i).noDraw = false;
					}
					
					// Planes inside a viewport are not updated directly here; only viewports and
					// planes without one are.
					if(list.get(i) instanceof IViewport || list.get(i).viewport == null)
					{
						if (!list.get(i).noDraw) {
							try {
								// An exception from one plane is swallowed so the remaining planes
								// are still updated this frame.
								list.get(i).update(gl);
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}catch(Exception e)
		{}
	}
}
