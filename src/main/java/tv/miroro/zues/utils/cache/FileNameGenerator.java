package tv.miroro.zues.utils.cache;

/**
 * Names the cache file of a url.
 */
public interface FileNameGenerator {
    String generate(String url);
}
