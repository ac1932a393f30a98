package tv.miroro.gaea.model;

/**
 * A pay channel offered in the recharge sheet; type as in PayHandlerFactory.
 */
public class PayMethod {
    public int type;
    public String name;
    public boolean selected;
}
