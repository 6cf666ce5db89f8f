package science.iscier.jinju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import science.iscier.jinju.Data.JinJu;
import science.iscier.jinju.Data.JinJuAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void saveRow(String title, int time, String id) {
        JinJu row = new JinJu();
        row.setTitle(title);
        row.setTime(time);
        row.setImgName(id);
        row.setImgLink("http://media.tcloud.sxrtv.com/vod/2017/" + id + "/t.jpg");
        row.setVideoLink("http://video.tcloud.sxrtv.com/vod/2017/" + id + "/mp4h.mp4");
        row.save();
    }

    static List<String> titlesShown(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.opera_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((JinJu) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** Job 1, and job 9: the lifecycle's onResume and onPause reach the real MobclickAgent. */
    @Test
    public void startCopiesTheBundledDatabaseAndListsTheNewestTenRows() {
        saveRow("stale", 20000101, "stale");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity activity = controller.get();
        assertTrue(DataSupport.where("title=?", "stale").find(JinJu.class).isEmpty());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertNotNull(activity.findViewById(R.id.nav_view));

        for (int day = 1; day <= 12; day++) {
            saveRow("day " + day, 20170500 + day, "id" + day);
        }
        activity.cacheImg(Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565), "id12.jpg");
        activity.listViewUpData(1);
        List<String> titles = titlesShown(activity);
        assertEquals(10, titles.size());
        assertEquals("day 12", titles.get(0));
        assertEquals("day 3", titles.get(9));
        ListView list = (ListView) activity.findViewById(R.id.opera_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("day 12", ((TextView) row.findViewById(R.id.opera_title)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.opera_image)).getDrawable()).getBitmap());
        controller.pause();
    }

    @Test
    public void rulesTheListRestsOn() {
        MainActivity activity = new MainActivity();
        assertEquals(20170503, activity.dataS2int("2017年05月03"));
        try {
            activity.dataS2int(" ");
            fail("blank date gave a number");
        } catch (NumberFormatException expected) {
        }
        assertNull(JinJuAdapter.getLocalBitmap("/no/such/cover.jpg"));
    }
}
