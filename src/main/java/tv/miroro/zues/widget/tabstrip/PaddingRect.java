/*
 * Mutable holder of four public integer padding values, one per side.
 */
package tv.miroro.zues.widget.tabstrip;

public class PaddingRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
