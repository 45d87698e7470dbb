package subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.text.Cue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaticSubtitleTest {

    @Test
    public void oneCueFromTimeZeroOnAndEmptyNever() {
        Cue cue = new Cue.Builder().setText("namaste").build();
        StaticSubtitle one = new StaticSubtitle(cue);

        assertEquals(1, one.getEventTimeCount());
        assertEquals(0, one.getNextEventTimeIndex(-1));
        assertEquals(-1, one.getNextEventTimeIndex(0));
        assertEquals(0, one.getEventTime(0));
        assertThrows(IllegalArgumentException.class, () -> one.getEventTime(1));
        assertEquals(Collections.singletonList(cue), one.getCues(5));
        assertTrue(one.getCues(-5).isEmpty());

        assertEquals(1, StaticSubtitle.EMPTY.getEventTimeCount());
        assertTrue(StaticSubtitle.EMPTY.getCues(0).isEmpty());
    }
}
