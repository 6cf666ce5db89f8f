/*
 * Starts PlayActivity with an intent from PlayActivity.newIntent and checks its state in portrait,
 * then after a switch to landscape and back. In portrait the action bar shows and the screen stays
 * on. The video view holds the link, is started and focused, and has a media controller. Landscape
 * hides the bar, sets fullscreen, turns the parent black and centres a wrap-content video; back in
 * portrait the bar, non-fullscreen window and white background return.
 */
package science.iscier.jinju;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Test
    public void playsTheLinkAndGoesFullscreenInLandscapeOnly() {
        String link = "http://video.tcloud.sxrtv.com/vod/2017/aaaa-bbbb-cccc-dddd-0001/mp4h.mp4";
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class,
                PlayActivity.newIntent(RuntimeEnvironment.getApplication(), link)).setup();
        PlayActivity activity = controller.get();
        ActionBar actionBar = activity.getSupportActionBar();
        MyVideoView video = (MyVideoView) activity.findViewById(R.id.videoView);
        RelativeLayout parent = (RelativeLayout) activity.findViewById(R.id.videoView_parent);
        assertTrue((activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(actionBar.isShowing());
        assertEquals(link, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertTrue(video.isFocused());
        // mMediaController is VideoView's private field, read by reflection to confirm that a
        // controller was attached.
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));

        RuntimeEnvironment.setQualifiers("+land");
        // The same activity and action bar objects are checked afterwards, so this relies on the
        // activity handling the change in place instead of being recreated.
        controller.configurationChange();
        assertFalse(actionBar.isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0);
        assertEquals(Color.BLACK, ((ColorDrawable) parent.getBackground()).getColor());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertTrue(actionBar.isShowing());
        // After the return to portrait only the bar, the fullscreen flag and the background are
        // checked; the video's layout params are not asserted again.
        assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
        assertEquals(Color.WHITE, ((ColorDrawable) parent.getBackground()).getColor());
    }
}
