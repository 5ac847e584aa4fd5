/*
 * Loads a JSON array of priced entries into a list, looked up by id through get. Each entry can
 * turn into a DItemTransf through getDT.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.data.DItemTransf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CCat {
	List<cat>	list	= new ArrayList<cat>();

	public CCat(IJsonA jsonA) throws JSONException {
		for (int i = 0; i < jsonA.length(); i++)
			list.add(new cat(jsonA.getJSONObject(i)));
	}

	public class cat {
		public int	id;
		public int	pType;	//支付类型
		public int	iType;	//物品类型
		public int	iid;
		public int	price;
		public int	num;

		public cat(IJsonO json) throws JSONException {
			id = json.getInt("id");
			pType = json.getInt("pType");
			iType = json.getInt("iType");
			iid = json.getInt("iid");
			price = json.getInt("price");
			num = json.getInt("num");
		}

		/**
		 * Builds a new transfer on each call from iid, iType and num, in that argument order.
		 */
		public DItemTransf getDT() {
			return new DItemTransf(iid, iType, num);
		}
	}

	/**
	 * Linear scan that returns the first entry whose id matches, or null if none does.
	 */
	public cat get(int id) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).id == id)
				return list.get(i);
		return null;
	}
}
