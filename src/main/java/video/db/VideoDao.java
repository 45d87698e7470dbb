/*
 * Declares an existence check, insert, delete by vid and full listing of videos.
 */
package video.db;

import java.util.List;

public interface VideoDao {
    Boolean exists(String vid);

    void insert(VideoModel model);

    void delete(String vid);


    List<VideoModel> getAll();

}
