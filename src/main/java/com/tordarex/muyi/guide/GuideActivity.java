/*
 * Steps through the guide images listed in AppUtils.cover, one per button press. Each image is
 * downloaded into the cache directory when it is shown. The index field tracks the image on
 * screen. On the last image the button reads 进入, and a press stores the cover version under
 * CoverVer, returns RESULT_OK and closes.
 */
package com.tordarex.muyi.guide;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tordarex.muyi.R;
import com.tordarex.muyi.base.BaseActivity;
import com.tordarex.muyi.network.RequestClient;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.SharedPreferencesUtils;

import java.io.File;

/**
 * 引导页：逐张展示AppUtils.cover的图片，看完后记下其版本
 */
public class GuideActivity extends BaseActivity {
    private ImageView imageView;
    private Button nextButton;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        imageView = findViewById(R.id.guide_image);
        nextButton = findViewById(R.id.guide_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three images, presses at index 0 and 1 advance; index 2 equals size minus
                // one, so that press finishes.
                if (index < AppUtils.cover.getImages().size() - 1) {
                    showImage(index + 1);
                } else {
                    SharedPreferencesUtils.putInt("CoverVer", AppUtils.cover.getVersion());
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        showImage(0);
    }

    private void showImage(final int position) {
        index = position;
        nextButton.setText(position < AppUtils.cover.getImages().size() - 1 ? "下一步" : "进入");
        // Clearing first keeps the previous image from staying up while the next one downloads.
        imageView.setImageDrawable(null);
        // Each position has its own cache file (guide0, guide1, and so on), so a late download
        // cannot overwrite another position's image.
        RequestClient.defaultClient().download(AppUtils.cover.getImages().get(position), new File(getCacheDir(), "guide" + position), new RequestClient.DownloadHandler() {
            @Override
            public void completed(File file, Exception error) {
                // The index check drops a download that finishes after the user has moved on, so
                // only the current image is drawn.
                if (error == null && index == position) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                }
            }
        });
    }
}
