/*
 * Plays one video from the URL passed in the intent, using MyVideoView with standard media
 * controls and keeping the screen on while the activity is shown. Callers build the intent with
 * newIntent, which stores the link under a private extra key that onCreate reads back. When a
 * configuration change arrives in landscape, the action bar is hidden, the window goes full screen
 * and the video is centred on a black background. In portrait the bar is shown again, the
 * full-screen flags are cleared and the background turns white.
 */
package science.iscier.jinju;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class PlayActivity extends AppCompatActivity {
    /**
     * Extra key shared by newIntent and onCreate, so the intent must come from newIntent for
     * onCreate to find the link.
     */
    private static final String EXTRA_OPERA_INFO="com.jinwen.jinju.opera_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //播放器不锁屏
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //layout
        setContentView(R.layout.activity_play);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //videoview
        String videoLink = getIntent().getStringExtra(EXTRA_OPERA_INFO);
        Uri uri = Uri.parse(videoLink);
        MyVideoView videoView = (MyVideoView) findViewById(R.id.videoView);
        // The MediaController gives the user pause and seek controls, and playback starts as soon
        // as the view is set up.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
    }

    public static Intent newIntent(Context mContext,String link){
        Intent i = new Intent(mContext,PlayActivity.class);
        i.putExtra(EXTRA_OPERA_INFO,link);
        return i;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("屏幕改变", "屏幕改变");
        if (this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            //全屏属性
            ActionBar actionBar = getSupportActionBar();
            if (actionBar!= null){
                actionBar.hide();
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout videoLayout = (RelativeLayout)findViewById(R.id.videoView_parent);
            videoLayout.setBackgroundColor(Color.BLACK);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // WRAP_CONTENT with CENTER_HORIZONTAL replaces the layout params from the XML and
            // centres the video across the width.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            VideoView videoView = (VideoView) findViewById(R.id.videoView);
            videoView.setLayoutParams(layoutParams);
        }
        else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            //退出全屏
            ActionBar actionBar = getSupportActionBar();
            if (actionBar!=null){
                Log.e("找到ActionBar","YES");
                actionBar.show();
            }
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Full screen is left by removing the flag from the window attributes and applying
            // them again; the no-limits layout flag is then cleared as well.
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            RelativeLayout videoLayout = (RelativeLayout)findViewById(R.id.videoView_parent);
            videoLayout.setBackgroundColor(Color.WHITE);
        }

    }
}
