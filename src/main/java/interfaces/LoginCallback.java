/*
 * Start and end notices of a request that returns a user id and name.
 */
package interfaces;

public interface LoginCallback {
    void onStart();

    void onEnd(String status, String code, String message, String userId, String name);
}
