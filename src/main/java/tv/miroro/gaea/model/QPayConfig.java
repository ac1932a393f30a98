/*
 * Holds just the app id for the QPay channel, with no checks.
 */
package tv.miroro.gaea.model;

public class QPayConfig {
    public String appId;
}
