package meltera.rt;

/**
 * Engine main object: the root container of every plane without a viewport.
 */
public class XGMain {

	public ISpriteBox sb = new ISpriteBox();
}
