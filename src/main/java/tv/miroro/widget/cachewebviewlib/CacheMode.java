package tv.miroro.widget.cachewebviewlib;

/**
 * How long web resources are kept: NORMAL as the server's cache headers say; FORCE for as long as
 * the cache has room, whatever the headers say.
 */
public enum CacheMode {
    NORMAL,
    FORCE
}
