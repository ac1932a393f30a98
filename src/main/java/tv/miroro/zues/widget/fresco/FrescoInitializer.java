package tv.miroro.zues.widget.fresco;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import okhttp3.OkHttpClient;

public class FrescoInitializer {

    /**
     * Starts Fresco with its network fetches going through the app's OkHttp client. Encoded
     * pictures are kept in Java buffers and transcoded in Java, so no native library is needed.
     */
    public static void init(Application application, OkHttpClient client) {
        Fresco.initialize(application, OkHttpImagePipelineConfigFactory.newBuilder(application, client)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
    }
}
