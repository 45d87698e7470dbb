package asynctask;

import interfaces.LikeCallback;
import network.ApiRequest;

/**
 * Asks for a password reset link (forgot_pass).
 */
public class ForgotPasswordTask extends EnvelopeTask {

    public ForgotPasswordTask(LikeCallback callback, ApiRequest request) {
        super(callback, request);
    }
}
