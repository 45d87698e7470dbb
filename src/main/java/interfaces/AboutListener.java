/*
 * Two notices of one request: its start, then status, code and message.
 */
package interfaces;

public interface AboutListener {
    void onStart();

    void onEnd(String success, String errorCode, String message);
}
