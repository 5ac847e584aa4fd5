/*
 * Callback the screens here call on finishing, passing their result.
 */
package game.other;

public interface OEndDo {

	void endDo(Object obj);//触发完毕事件
}
