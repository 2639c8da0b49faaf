/*
 * Shows the recommended-for-you layout, fills its ad container and closes when the close view is
 * tapped.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vivid.launcher.theme.rugby.R;

/** Shown after the theme is applied: the recommend native-ad slot (key 1). */
public class RecommendedForYouActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommended_for_you);
        ((FacebookNativeAdContainer) findViewById(R.id.recommend_ad)).initAD(ThemeRequestControl.RECOMMEND_AD_KEY, 0);
        findViewById(R.id.recommend_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
