/*
 * Declares an empty public class with no fields or methods.
 */
package game.other;

public class OStoryList {

}
