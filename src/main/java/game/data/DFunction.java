/*
 * Holds a name, path and key for one purchased common setting option.
 */
package game.data;

/**
 * 购买的常用设置选项类
 */
public class DFunction {
	public String name;
	public String path;
	public String key;
	public DFunction(String n,String p,String k)
	{
		name=n;
		path=p;
		key=k;
	}
}
