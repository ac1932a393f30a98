/*
 * Callback receiving a feedback type, a normal-reason flag and a local path.
 */
package tv.miroro.hades;

/**
 * 反馈接口
 */
public interface FeedbackListener {

    void feedback(String type, boolean isNormalReason, String localPath);

}
