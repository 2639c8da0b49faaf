/*
 * Lists the files in the assets folder once at start and shows each one as a downsampled,
 * center-cropped thumbnail in a two-column grid. A tap decodes the full file and sets it as the
 * system wallpaper. The adapter and setWallpaper both reach a file through open(), which uses the
 * grid position as an index into mWallpapers. That array must therefore stay the same while the
 * grid is shown.
 */
package cn.m15.demo.wpalbum.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.vivid.launcher.theme.rugby.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The free-wallpapers screen: a grid of the wallpapers in the assets folder "wallpapers"; a tap
 * sets the tapped one as the wallpaper.
 */
public class MainActivity extends Activity {
    static final String WALLPAPER_DIR = "wallpapers";
    private String[] mWallpapers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing or unreadable folder leaves an empty array, so the grid shows nothing
            // instead of failing. The adapter needs a non-null array.
            mWallpapers = getAssets().list(WALLPAPER_DIR);
        } catch (IOException e) {
            mWallpapers = new String[0];
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        // Resource id 0 is passed because getView is overridden and never inflates a layout.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, mWallpapers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when the grid hands one back. The cast holds because
                // this adapter only ever returns ImageViews.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.wallpaper_thumb_height)));
                try (InputStream in = open(position)) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Decodes at a quarter of the width and height, which is 1/16 of the pixels.
                    // For example, a 1080x1920 file becomes 270x480, which is enough for a
                    // thumbnail and uses far less memory.
                    opts.inSampleSize = 4;
                    view.setImageBitmap(BitmapFactory.decodeStream(in, null, opts));
                } catch (IOException e) {
                    // Clears the image so a recycled cell does not keep showing the previous
                    // wallpaper.
                    view.setImageDrawable(null);
                }
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setWallpaper(position);
            }
        });
        setContentView(grid);
    }

    /**
     * Opens the asset file at the given grid position. The caller closes the stream.
     */
    private InputStream open(int position) throws IOException {
        return getAssets().open(WALLPAPER_DIR + "/" + mWallpapers[position]);
    }

    void setWallpaper(int position) {
        int text = R.string.wallpaper_set_text;
        try (InputStream in = open(position)) {
            // Decodes at full size here, unlike the thumbnails.
            WallpaperManager.getInstance(this).setBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // Only an IOException switches the toast to the failure message.
            text = R.string.wallpaper_failed_text;
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
