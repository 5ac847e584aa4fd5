package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

//1  id            商品ID
//2  name          商品名字
//3  price         商品价格
//4  icon          商品图标名
//5  msg           商品描述
//6  recommend    商品推荐标志
//7   gem            获得宝石

public class CGoods {

	/**
	 * id starts as "" rather than null. CBuy.toGoods sets it directly without setGoods.
	 */
	public String	id		= "";
	public String	name;
	public int		price;
	public int		gem;
	public String	msgString;
	public int		recommend;
	public String	iconPath;

	/**
	 * Every key is required, and a missing one throws before the later fields are set.
	 */
	public void setGoods(IJsonO data) throws JSONException {
		id = data.getString("id");
		name = data.getString("name");
		price = data.getInt("price");
		gem = data.getInt("gem");
		msgString = data.getString("msg");
		recommend = data.getInt("recommend");
		iconPath = data.getString("icon");
	}
}
