package fragment;

import java.util.ArrayList;
import java.util.List;

import util.StatusItem;

/** The image statuses of the shared status list. */
public class ImageStatusFragment extends StatusGridFragment {
    private List<StatusItem> statuses = new ArrayList<>();

    public ImageStatusFragment() {
    }

    /** statuses is the activity's list of all statuses, read each time the page is shown. */
    public ImageStatusFragment(List<StatusItem> statuses) {
        this.statuses = statuses;
    }

    @Override
    List<StatusItem> items() {
        return ofType(statuses, "image");
    }
}
