package science.iscier.jinju;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Says what the app is; opened from the drawer's About item.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
