/*
 * Implements a subtitle with a single event at time 0. Before that time it returns no cues; from
 * it onward it returns the stored cue, or no cues for EMPTY.
 */
package subtitle;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

/**
 * A subtitle holding at most one cue, which applies from time 0 on.
 */
/* package */ @Deprecated
final class StaticSubtitle implements Subtitle {

  public static final StaticSubtitle EMPTY = new StaticSubtitle();

  private final List<Cue> cues;

  public StaticSubtitle(Cue cue) {
    this.cues = Collections.singletonList(cue);
  }

  private StaticSubtitle() {
    cues = Collections.emptyList();
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // Returns the index of the first event after timeUs. The single event at 0 is still ahead only
    // for negative times; -1 means no event is left.
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public long getEventTime(int index) {
    com.google.android.exoplayer2.util.Assertions.checkArgument(index == 0);
    return 0;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.emptyList();
  }
}
