package fragment;

import java.util.ArrayList;
import java.util.List;

import util.StatusItem;

/** The video statuses of the shared status list. */
public class VideoStatusFragment extends StatusGridFragment {
    private List<StatusItem> statuses = new ArrayList<>();

    public VideoStatusFragment() {
    }

    /** statuses is the activity's list of all statuses, read each time the page is shown. */
    public VideoStatusFragment(List<StatusItem> statuses) {
        this.statuses = statuses;
    }

    @Override
    List<StatusItem> items() {
        return ofType(statuses, "video");
    }
}
