package subtitle;

import java.util.Collections;
import java.util.List;

import q5.b_2;
import q5.i_2;

/**
 * A subtitle holding at most one cue, which applies from time 0 on.
 */
/* package */ @Deprecated
final class StaticSubtitle implements i_2 {

  public static final StaticSubtitle EMPTY = new StaticSubtitle();

  private final List<b_2> cues;

  public StaticSubtitle(b_2 cue) {
    this.cues = Collections.singletonList(cue);
  }

  private StaticSubtitle() {
    cues = Collections.emptyList();
  }

  @Override
  public int d() {
    return 1;
  }

  @Override
  public int a(long timeUs) {
    // Index 0 is returned only for negative times, since the single event sits at time 0; from 0
    // on there is no later event, so -1.
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public long b(int index) {
    d6.a_2.a(index == 0);
    return 0;
  }

  @Override
  public List<b_2> c(long timeUs) {
    // Cues apply from time 0 only; EMPTY gives an empty list at every time.
    return timeUs >= 0 ? cues : Collections.emptyList();
  }
}
