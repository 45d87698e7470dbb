package asynctask;

import interfaces.LikeCallback;
import network.ApiRequest;

/**
 * Asks for a password reset link (forgot_pass). onEnd gets success, error_code and message;
 * a failed call gives success "0".
 */
public class ForgotPasswordTask extends ApiTask {

    private final LikeCallback callback;

    public ForgotPasswordTask(LikeCallback callback, ApiRequest request) {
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
