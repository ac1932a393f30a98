/*
 * Callback handed the local path of an image to share.
 */
package tv.miroro.hades;

public interface ShareImageListener {

    void shareImage(String localPath);

}
