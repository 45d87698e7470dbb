/*
 * Sends the upload request and passes only the envelope to the callback, as EnvelopeTask does.
 */
package asynctask;

import interfaces.LikeCallback;
import network.ApiRequest;

/**
 * Uploads an image quote (upload_image_quote).
 */
public class UploadTask extends EnvelopeTask {

    public UploadTask(LikeCallback callback, ApiRequest request) {
        super(callback, request);
    }
}
