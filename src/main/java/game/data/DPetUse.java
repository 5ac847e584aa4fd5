/*
 * Pairs an inherited item id with a count, carrying no time.
 */
package game.data;

//封装的 宠物使用木有时间的数据
public class DPetUse extends DItemBase
{
	public int num;
	public DPetUse()
	{
		
	}
	public DPetUse(int id,int num)
	{
		this.id = id;
		this.num = num;
	}
	

}
