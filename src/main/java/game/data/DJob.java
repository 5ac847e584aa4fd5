/*
 * Plain holder for a job's ID, name, level and level name.
 */
package game.data;

/**
 * 职业信息类
 */
public class DJob {
	public int jobID;
	public String jobName;
	public int jobLevel;
	public String jobLevelName;
}
