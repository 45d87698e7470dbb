package models;

import java.util.ArrayList;

/**
 * Ids of the videos already listed on the player screen, so a related page adds each video once.
 */
public class VideoHistory {

    public static final ArrayList<String> items = new ArrayList<>();

    /**
     * True if the video was seen before; otherwise records it and returns false.
     */
    public static boolean isDuplicate(VideoItem video) {
        if (items.contains(video.getId())) {
            return true;
        }
        items.add(video.getId());
        return false;
    }
}
