/*
 * Checks that OperaAdapter binds an Opera into the opera_item layout, with its title in the title
 * view and a drawable made from its resource id in the image view. getView gets a null
 * convertView, so the row is inflated fresh, and a plain FrameLayout as the parent to inflate
 * against. The Opera's link argument plays no part in the asserts.
 */
package science.iscier.jinju;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OperaAdapterTest {

    @Test
    public void getViewShowsTheTitleAndTheDrawable() {
        Context context = RuntimeEnvironment.getApplication();
        OperaAdapter adapter = new OperaAdapter(context, R.layout.opera_item, Collections.singletonList(
                new Opera("title", android.R.drawable.ic_media_play, "link")));
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("title", ((TextView) row.findViewById(R.id.opera_title)).getText().toString());
        // getCreatedFromResId is Robolectric's record of which resource the drawable was loaded
        // from, which ties the image to the Opera's id.
        assertEquals(android.R.drawable.ic_media_play,
                shadowOf(((ImageView) row.findViewById(R.id.opera_image)).getDrawable()).getCreatedFromResId());
    }
}
