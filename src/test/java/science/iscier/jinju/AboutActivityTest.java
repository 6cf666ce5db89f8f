/*
 * Checks under Robolectric that the About screen, once fully set up, shows the about_text string.
 */
package science.iscier.jinju;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsWhatTheAppIs() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Casts the content frame's first child straight to TextView, so wrapping that text in
        // another view breaks this test.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_text), text.getText().toString());
    }
}
