/*
 * Lists the regular files of one directory as grid items, newest first, each tagged video or image
 * by its extension.
 */
package fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.StatusItem;

/** The files in the save folder, newest first. */
public class SavedStatusFragment extends StatusGridFragment {
    private String saveDirectory = "";

    public SavedStatusFragment() {
    }

    public SavedStatusFragment(String saveDirectory) {
        this.saveDirectory = saveDirectory;
    }

    @Override
    List<StatusItem> items() {
        List<StatusItem> items = new ArrayList<>();
        // Null when the path is not a readable directory, which leaves the page empty.
        File[] files = new File(saveDirectory).listFiles(File::isFile);
        if (files == null) {
            return items;
        }
        // Comparing b to a sorts in descending order: a file modified at 2000 comes before one
        // modified at 1000.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            // Case is ignored, so CLIP.MP4 is a video; every other file is shown as an image.
            String type = file.getName().toLowerCase().endsWith(".mp4") ? "video" : "image";
            items.add(new StatusItem(type, file.getName(), file.getAbsolutePath()));
        }
        return items;
    }
}
