/*
 * Shows one gift purchase. On creation it slides the gift panel in from above, takes a purchase id
 * from the "SPACE_COVER" intent extra (the text after the first '='), and requests that record
 * from the server. When the record arrives, initViewDate fills in the names, time and images. It
 * shows the gain tip only when the current user is the receiver, and a count badge only when more
 * than one gift was sent. giftPurchaseRecord is state set by the network callback and read both by
 * initViewDate and by the tip icon, whose click opens the ratio dialog from createDialogtime.
 */
package com.dalveto.xiaoquan.me.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.GiftPurchaseRecord;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

//礼物展示
public class ShowGiftActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shown only for the receiver of the gift, and stays hidden otherwise.
     */
    private LinearLayout show_tip_lay;
    private RelativeLayout gift_lay, back_lay;
    private TextView space_name_txt, time_txt, senduser_name, sendgift_name,
            show_tip_txt, giftlist_img;
    private ImageView sendgift_img,show_tip_img;
    private CircleImageView senduser_img;
    private TextView giftCountText;
    private   String gifturl="";
    /**
     * Null until the request in getGiftPurchaseRecord returns data; it is then assigned once per
     * successful response.
     */
    private GiftPurchaseRecord giftPurchaseRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_gift_layout);
        intiview();
    }

    private void intiview() {
        show_tip_lay = (LinearLayout) findViewById(R.id.show_tip_lay);
        gift_lay = (RelativeLayout) findViewById(R.id.gift_lay);
        back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        back_lay.setOnClickListener(this);
        space_name_txt = (TextView) findViewById(R.id.space_name_txt);
        time_txt = (TextView) findViewById(R.id.time_txt);
        senduser_img = (CircleImageView) findViewById(R.id.senduser_img);
        senduser_name = (TextView) findViewById(R.id.senduser_name);
        sendgift_img = (ImageView) findViewById(R.id.sendgift_img);
        sendgift_name = (TextView) findViewById(R.id.sendgift_name);
        giftlist_img = (TextView) findViewById(R.id.giftlist_img);
        giftlist_img.setOnClickListener(this);
        show_tip_txt = (TextView) findViewById(R.id.show_tip_txt);
        show_tip_img = (ImageView) findViewById(R.id.show_tip_img);
        show_tip_img.setOnClickListener(this);
        giftCountText = (TextView) findViewById(R.id.giftCountText);

        // Offsets are fractions of gift_lay's own size: a start Y of -1 puts the panel one full
        // height above its final place, and it moves down to 0 over 800 ms, speeding up as it
        // goes.
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(800);
        mShowAction.setInterpolator(new AccelerateInterpolator());
        gift_lay.startAnimation(mShowAction);
        gift_lay.setVisibility(View.VISIBLE);
        // Everything after the first '=' becomes the purchase id, e.g. "x?id=42" gives "42". With
        // no '=', indexOf returns -1 and the whole string is used. A missing extra skips the
        // request and leaves the texts as laid out.
        gifturl = getIntent().getStringExtra("SPACE_COVER");
		if(gifturl != null){
			  String giftPurchaseId = gifturl.substring(gifturl
		                .indexOf("=") + 1, gifturl.length());
			  getGiftPurchaseRecord(giftPurchaseId);
			}
    }

    @Override
    protected void barLeftClick() {
        super.barLeftClick();
        System.gc();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                barLeftClick();
                break;
            case R.id.show_tip_img:
                // Passes the loaded record's ratio into the dialog text; createDialogtime has
                // already called show() on the returned dialog.
                createDialogtime(giftPurchaseRecord.getRatio()).show();
                break;
            case R.id.giftlist_img:
                // Opens the gift record list without passing any extras.
                startActivity(new Intent(ShowGiftActivity.this, GiftDetailActivity.class));
                break;
        }
    }
    private void getGiftPurchaseRecord(String giftPurchaseId){
	    	// On success the JSON is mapped into a GiftPurchaseRecord and the views are filled. A
	    	// null payload leaves the screen unchanged, and a failure shows the returned code as a
	    	// toast.
	    	HubRequestHelper.getGiftPurchaseRecord(this, giftPurchaseId, new HubRequestHelper.OnDataBack<JSON>() {
				@Override
				public void onData(JSON pData) {
					if(pData != null){	 
							 giftPurchaseRecord  = JSON.toJavaObject(pData,GiftPurchaseRecord.class);
				             initViewDate();
					  }
					}
					@Override
					public void onFail(String code) {
							 ToastHelper.show(ShowGiftActivity.this,code);
						}
		    	});
	    }
    
    /**
     * Fills every view from giftPurchaseRecord, so it must run only after the callback has set
     * that field.
     */
    private void initViewDate(){
    
    	   
    	    space_name_txt.setText(giftPurchaseRecord.getSpaceName());
		    time_txt.setText(giftPurchaseRecord.getTime());
		    senduser_name.setText(giftPurchaseRecord.getSenderName());
		    sendgift_name.setText(giftPurchaseRecord.getGiftName());
    	    
		    // Every ".jpg" in the URL becomes "_m.jpg", e.g. ".../a.jpg" turns into ".../a_m.jpg";
		    // URLs without ".jpg" are used unchanged.
		    ImageLoader.getInstance().displayImage(giftPurchaseRecord.getSenderImage().replace(".jpg", "_m.jpg"),
	                senduser_img, ImageUtil.options);
		    ImageLoader.getInstance().displayImage(giftPurchaseRecord.getGiftImage().replace(".jpg", "_m.jpg"),
					sendgift_img, ImageUtil.options);
		  
		// Compares as strings against the current user's id turned into text, so a receiver id of
		// "7" matches user 7 but "07" would not.
		if(giftPurchaseRecord.getReceiverId().equals("" + CurrentUser.getUser().getId())){
		    	   show_tip_lay.setVisibility(View.VISIBLE);
		    	   // The gain is a string parsed to long before formatting, and it is wrapped in a
		    	   // font tag so that Html.fromHtml colours just the number yellow.
		    	   String str = "圈主抽成后,你将得到 <font color=\"#FFE400\">"+ StringUtil.decimalFormat(Long.parseLong(giftPurchaseRecord.getGain()))+"</font> 金元宝";
	               show_tip_txt.setText(Html.fromHtml(str));
		      
		}
		    
		// The count is parsed from a string. A value of "3" shows "x 3", scaling up from zero size
		// at the view's top-left corner over 500 ms, while "1" hides the badge.
		if (Integer.valueOf(giftPurchaseRecord.getGiftCount()) > 1) {
	        String str = "x <font color=\"#FFE400\">" + giftPurchaseRecord.getGiftCount() + "</font>";
	        giftCountText.setText(Html.fromHtml(str));
	        giftCountText.setVisibility(View.VISIBLE);
	        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f);
	        scaleAnimation.setDuration(500);
	        giftCountText.startAnimation(scaleAnimation);
	    } else {
	        giftCountText.setVisibility(View.GONE);
	    }
		// Underline markup makes the record entry look like a link.
		giftlist_img.setText(Html.fromHtml("<u>" + "查看礼物记录" + "</u>"));
    }
    
   
    
    /**
     * Holds the most recently built dialog; both close listeners dismiss through this field.
     */
    Dialog show_Question;
    /**
     * Inflates the ratio explanation layout into a centred dialog and shows it. It narrows the
     * dialog to the screen width minus 180 pixels and swaps each "X" in the text for the given
     * ratio. Both the OK button and the close icon dismiss it, and the same Dialog is returned.
     */
    public Dialog createDialogtime(String ratio) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.show_gift_question_dialog, null);
        show_Question = new Dialog(this, R.style.dialog);
        // The dialog is already showing here; the content view and the window attributes below are
        // applied to the visible window.
        show_Question.show();
        show_Question.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Window window = show_Question.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_out_style);
        WindowManager wm = this.getWindowManager();

        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = show_Question.getWindow().getAttributes();
        // Pixel width, e.g. a 1080-pixel display gives a 900-pixel dialog.
        lp.width = d.getWidth() - 180;

        show_Question.getWindow().setAttributes(lp);
        TextView content_txt = (TextView) show_Question.findViewById(R.id.content_txt);
        // Replaces every "X" in the layout's text, e.g. a ratio of "20" turns "X%" into "20%".
        String str = content_txt.getText().toString().replace("X", ratio);
        content_txt.setText(str);

        Button btn_ok = (Button) show_Question.findViewById(R.id.btn_ok);
        // 关闭对话框
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show_Question.dismiss();
            }
        });
        ImageView dialog_close = (ImageView) show_Question.findViewById(R.id.dialog_close);
        dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show_Question.dismiss();
            }
        });
        return show_Question;
    }
}
