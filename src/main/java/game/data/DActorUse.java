package game.data;

/**
 * Current selection. Hair, face and dress start at fixed default ids.
 */
public class DActorUse
{
	/** 当前用户名称 */
	public String nowUseName;
	/** 用户所选国家 */
	public int nowKindef;
	/** 用户头型 */
	public int nowHairId = 1;
	/** 用户脸型 */
	public int nowFaceId = 4;
	/** 装备ID */
	public int nowDressId = 7;
	/** 当前剧情 */
	public int nowStory;
}
