package asynctask;

import interfaces.LikeCallback;
import network.ApiRequest;

/**
 * A request whose answer is the envelope alone: onEnd gets success, error_code and message; a
 * failed call gives success "0".
 */
class EnvelopeTask extends ApiTask {

    final LikeCallback callback;

    EnvelopeTask(LikeCallback callback, ApiRequest request) {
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
