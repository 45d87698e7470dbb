package interfaces;

public interface LikeCallback {
    void onStart();

    /**
     * For likes (ImageLikeTask) code carries is_like ("1"/"0") when status is "1".
     */
    void onEnd(String status, String code, String message);
}
