/*
 * Shows one of four bundled sample images in a zoomable PhotoView, picked by the integer
 * "image_type" Intent extra, and sets a title to match that image; tapping the back bar closes the
 * screen.
 */
package com.drarolin.android.chs.image;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import uk.co.senab.photoview.PhotoView;

public class ImageActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.iv_image)
    private PhotoView iv_image;
    private String url = "";

    /**
     * 示例图片，按 image_type 取用
     */
    private int[] images = {R.mipmap.scsfzzsl, R.mipmap.yyzzsl, R.mipmap.lblsrzsqs, R.mipmap.yhsqzs};
    /**
     * Starts as the first image, so a type that matches no case still leaves something to display.
     */
    private int imageId = images[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        initView();
    }

    private void initView() {
        // Injection has to run after setContentView so the annotated views can be found; the
        // fields stay null until this call.
        x.view().inject(this);
        top_title.setText("图片展示");
        top_back.setOnClickListener(this);

        // A missing extra reads as 0 and selects the first image. A value outside 0 to 3 matches
        // no case, so the first image shows under the generic title set above.
        int image_type = getIntent().getIntExtra("image_type", 0);
        switch (image_type) {
            case 0:
                imageId = images[0];
                top_title.setText("手持身份证照");
                break;
            case 1:
                imageId = images[1];
                top_title.setText("企业营业执照");
                break;
            case 2:
                imageId = images[2];
                top_title.setText("企业授权认证书");
                break;
            case 3:
                imageId = images[3];
                top_title.setText("授权认证书");
                break;
        }
        iv_image.setImageResource(imageId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * Loads a remote image into the same view, with Glide keeping both the source and the
     * transformed results on disk and leaving memory caching on.
     */
    private void loadImage(String imageUrl) {
        Glide.with(mContext)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(iv_image);
    }
}
