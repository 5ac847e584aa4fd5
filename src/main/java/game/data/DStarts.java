/*
 * Declares an empty class with no fields or methods.
 */
package game.data;

public class DStarts
{
}
