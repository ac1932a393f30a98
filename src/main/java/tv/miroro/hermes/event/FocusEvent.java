/*
 * Carries a focus flag that the emoji pagers receive through the event bus.
 */
package tv.miroro.hermes.event;

public class FocusEvent {
    public boolean focused;

    public FocusEvent(boolean focused) {
        this.focused = focused;
    }
}
