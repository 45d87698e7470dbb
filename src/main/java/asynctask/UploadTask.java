package asynctask;

import interfaces.LikeCallback;
import network.ApiRequest;

/**
 * Uploads an image quote (upload_image_quote). onEnd gets success, error_code and message;
 * a failed call gives success "0".
 */
public class UploadTask extends ApiTask {

    private final LikeCallback callback;

    public UploadTask(LikeCallback callback, ApiRequest request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message);
    }
}
