/*
 * Shows one image, whose URL arrives in the intent as "imgurl", in full view. A tap closes the
 * screen, and a long press offers a dialog that passes the URL to UpdateManager for downloading.
 */
package com.dalveto.xiaoquan.space.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.UpdateManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowOneImageActivity extends BaseActivity{
    private ImageView shaow_img;
    private String imgurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showoneimg_layout);
        initData();
    }

    private void initData(){
        imgurl = getIntent().getStringExtra("imgurl");
        shaow_img = (ImageView) findViewById(R.id.shaow_img);
        // The same shared display options as the rest of the app are used.
        ImageLoader.getInstance().displayImage(imgurl, shaow_img, ImageUtil.options);
        shaow_img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongPressManage(imgurl);
                // Returning true consumes the long press, so the tap listener below does not also
                // close the screen.
                return true;
            }
        });
        shaow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onLongPressManage(final String url){
        // The dialog has only one button, set in the negative position and labelled for
        // downloading.
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowOneImageActivity.this).setNegativeButton("下载图片",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The download and its own confirmation dialog are handed to UpdateManager
                        // using the URL captured from the long press.
                        UpdateManager manager = new UpdateManager(ShowOneImageActivity.this,url);
                        manager.showDownloadImageDialog();
                    }
                });
        builder.create().show();
    }
}
