/*
 * Runs a camera QR scanner and routes the first decoded text by its link. Text starting with one
 * fixed prefix opens JoinSpaceActivity with the link as data. A link on a second host opens
 * EventWebviewActivity, or is handed back as a result when the caller asked for that. Anything
 * else restarts the preview and offers a dialog to open the text in a browser. The inScan flag
 * keeps one read in flight at a time, and four mask views around a 450-pixel frame are resized
 * whenever window focus changes.
 */
package com.dalveto.xiaoquan.space.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.discover.fragment.EventWebviewActivity;

public class EncodeActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener{

    public static final String TAG = ".EncodeFragment";
    private QRCodeReaderView mDecoderView;
    private String qrStr;
    /**
     * Makes sure only the first read is handled. It is reset in onResume and when the dialog is
     * cancelled.
     */
    private boolean inScan = false;
    private View top_view,left_view,bottom_view,right_view;
    private RelativeLayout.LayoutParams lp1,lp2,lp3,lp4,lp5;
    private FrameLayout frame_encode;
    /**
     * WebViewType extra from the launching intent, default 0. The value 709 changes how an event
     * link is delivered.
     */
    private int type ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encode);
        initView();
    }

    private void initView(){
        top_view = findViewById(R.id.top_view);
        left_view = findViewById(R.id.left_view);
        bottom_view = findViewById(R.id.bottom_view);
        right_view = findViewById(R.id.right_view);
        mDecoderView = (QRCodeReaderView) findViewById(R.id.qrDecodeView);
        mDecoderView.setOnQRCodeReadListener(this);
        type = getIntent().getIntExtra("WebViewType", 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        customViewSize();
    }

    /**
     * Centers a 450 by 450 frame in the decoder view by giving each mask half the leftover space,
     * e.g. a 1080x1920 view gives side widths of 315 and top and bottom heights of 735.
     */
    private void customViewSize(){
        int decoderWidth = mDecoderView.getWidth();
        int decoderHigth = mDecoderView.getHeight();
        lp1 = (RelativeLayout.LayoutParams) top_view.getLayoutParams();
        lp1.height = (decoderHigth - 450) /2;
        lp2 = (RelativeLayout.LayoutParams) left_view.getLayoutParams();
        lp2.width = (decoderWidth - 450) /2;
        lp3 = (RelativeLayout.LayoutParams) bottom_view.getLayoutParams();
        lp3.height = (decoderHigth - 450) /2;
        lp4 = (RelativeLayout.LayoutParams) right_view.getLayoutParams();
        lp4.width = (decoderWidth - 450) /2;
        lp5 = (RelativeLayout.LayoutParams) frame_encode.getLayoutParams();
        lp5.width = 450;
        lp5.height = 450;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDecoderView.startCamera();
        // frame_encode is looked up here rather than in initView, and customViewSize reads it, so
        // that method relies on focus changes arriving after onResume.
        frame_encode = (FrameLayout) findViewById(R.id.frame_encode);
        inScan= false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mDecoderView.stopCamera();
    }
    @Override
    public synchronized void onQRCodeRead(String s, PointF[] pointFs) {
        if (!inScan) {
            Log.i("onQRCodeRead", s);
            inScan = true;
            // Empty text is dropped and inScan is cleared, so the next read is handled.
            if (s == null || "".equals(s)) {
                inScan = false;
                return;
            }
            // The camera stops before routing so no further reads arrive while the next screen
            // starts.
            mDecoderView.stopCamera();
            Uri uri = Uri.parse(s);
            if (uri.toString().startsWith("http://app.sample-circle.example")) {
                Intent intent = new Intent(this, JoinSpaceActivity.class);
                intent.putExtra("KEY_JOIN_ROUTE", "2");
                intent.setData(uri);
                startActivity(intent);
                finish();
            } else if (uri.getHost() != null && uri.getHost().equalsIgnoreCase("qr." + "sample-circle.example")) {
                Intent intent = new Intent(getApplication(), EventWebviewActivity.class);
                intent.putExtra("EventWebViewUrl", s);
                // With WebViewType 709 the event intent goes back to the caller with result code
                // 306 instead of being started; either way this screen finishes.
                if (type == 709) {
                    setResult(306, intent);
                } else {
                    startActivity(intent);
                }
                finish();
            } else {
                // Preview restarts but inScan stays true, so later reads are ignored until
                // the dialog is cancelled or onResume resets it.
                mDecoderView.startCamera();
                inScan = true;
                dialog(s, uri);
            }

        }
    }

    public void cameraNotFound() {
        Toast.makeText(this,"没有权限",Toast.LENGTH_SHORT).show();
        mDecoderView.stopCamera();
        finish();
    }

    public void QRCodeNotFoundOnCamImage() {
    }

    /**
     * Shows the raw text with cancel and open-in-browser buttons. Cancel, backing out and a failed
     * browser launch clear inScan. A successful launch leaves it set until onResume runs on
     * return.
     */
    private void dialog(String s,final Uri uri){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(s);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inScan = false;
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                inScan = false;
            }
        });
        builder.setPositiveButton("去浏览器打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds an ACTION_VIEW intent for the parsed uri. If no activity handles it, the
                // failure is logged and scanning resumes.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No activity to open " + uri, e);
                    inScan = false;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
