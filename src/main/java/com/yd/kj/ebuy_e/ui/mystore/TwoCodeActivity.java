/*
 * Shows a title and an image that are both passed in by intent extras. The image is loaded only
 * when a non-empty url is given.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.yd.kj.ebuy_e.R;

public class TwoCodeActivity extends BaseFragmentActivity {
    private ImageViewLoadHelp mImageViewLoadHelp;
    private TextView tv_two_code_title;
    private ImageView img_two_code_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_two_code);
        tv_two_code_title = (TextView) findViewById(R.id.tv_two_code_title);
        img_two_code_pic = (ImageView) findViewById(R.id.img_two_code_pic);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        tv_two_code_title.setText(title);
        // For a null or empty url no loader is created, and the image view keeps its layout
        // default.
        if(!TextUtils.isEmpty(url)){
            // The loader is sized from dp300px and tied to the activity's cycle help.
            mImageViewLoadHelp = new ImageViewLoadHelp(this, ViewHelp.getPX(this, R.dimen.dp300px), holdCycleHelp());
            mImageViewLoadHelp.setImage(img_two_code_pic, url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the loader reference when the activity is destroyed.
        mImageViewLoadHelp = null;
    }
}
