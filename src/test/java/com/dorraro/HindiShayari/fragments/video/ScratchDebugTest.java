package com.dorraro.HindiShayari.fragments.video;

import androidx.recyclerview.widget.RecyclerView;
import com.dorraro.HindiShayari.R;
import apistub.ApiServer;
import models.CategoryItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.Env;
import utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ScratchDebugTest {
    @Test
    public void debug() throws Exception {
        ApiServer server = Env.startServer();
        CategoryItem.selected = new CategoryItem("1", "Love");
        AppConfig.adsEnabled = true;
        VideoCategoryViewActivity activity = Robolectric.buildActivity(VideoCategoryViewActivity.class).setup().get();
        Env.waitUntil(() -> activity.videos.size() == 12);
        RecyclerView list = activity.findViewById(R.id.recycler);
        VideoCategoryViewActivityTest.row(list, 0);
        System.out.println("DBG h=" + list.getHeight() + " child0h=" + list.getChildAt(0).getHeight() + " n=" + list.getChildCount() + " canDown=" + list.canScrollVertically(1)
            + " range=" + list.computeVerticalScrollRange() + " ext=" + list.computeVerticalScrollExtent() + " off=" + list.computeVerticalScrollOffset());
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView rv, int dx, int dy) {
                System.out.println("DBG scrolled dy=" + dy + " canDown=" + rv.canScrollVertically(1) + " range=" + rv.computeVerticalScrollRange() + " ext=" + rv.computeVerticalScrollExtent() + " off=" + rv.computeVerticalScrollOffset() + " loaded=" + activity.isLoaded + " more=" + activity.hasMore);
            }
        });
        list.scrollBy(0, 5000);
        for (int i = 0; i < 100; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("DBG size=" + activity.videos.size());
        AppConfig.adsEnabled = false;
        server.stop();
    }
}
