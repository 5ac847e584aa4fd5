/*
 * Single-method callback: oDo takes any object and returns a boolean result.
 */
package game.other;

public interface OIF {
	public boolean oDo(Object data);
}
