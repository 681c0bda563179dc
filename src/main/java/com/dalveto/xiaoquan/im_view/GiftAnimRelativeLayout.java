/*
 * Shows up to five gift banners stacked vertically. Each banner is a reusable row holding a
 * background image, a sender and receiver line and a count; the rows are built once in initData
 * and kept in mCacheAttributeList. playCacheGiftAnim fetches pending gift messages for a chat
 * space from GiftAnimationMsgManager, binds each message to a free row, sets the row's top margin
 * from its slot index and plays the enter animation. When that animation ends, a Timer schedules a
 * message 5000 ms later, and the Handler then plays the exit animation. When the exit ends, the
 * row is hidden and freed, the remaining rows slide up, and more messages are fetched.
 * mMoveUpCount counts slides still running, and no new row is handed out until it is back to zero.
 */
package com.dalveto.xiaoquan.im_view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_data.GiftAnimationMsgManager;
import com.dalveto.xiaoquan.im_utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GiftAnimRelativeLayout extends RelativeLayout{

    /**
     * Caps both the number of rows created and the number shown at once.
     */
    private static final int MAX_PLAY_NUM = 5;//同时播放礼物的最大数
    private Context mContext;

    /**
     * Holds every row, busy ones included; mUsed tells which rows are free.
     */
    private List<GiftPlayAttribute> mCacheAttributeList = new ArrayList<>();//礼物播放队列封装对象
    /**
     * Rows on screen in slot order; the row at index i sits at top margin i * gift_anim_interval.
     */
    private List<GiftPlayAttribute> mCurrentShowAttributeList = new ArrayList<>();//正在进行的播放礼物
    /**
     * The space id from the last accepted playCacheGiftAnim call, reused when animations end to
     * fetch further messages.
     */
    private String mSpaceId;
    private static final int GIFT_SHOW_END = 1;
    /**
     * Replaced in initData by the gift_anim_interval dimension in pixels, truncated to int.
     */
    private int gift_anim_interval = 80; // 默认值
    /**
     * Maps a gift id to its drawable and display name; a message whose id is missing here is never
     * shown.
     */
    private HashMap<String, Pair<Integer, String>> mGiftNameMap = new HashMap<>();
    /**
     * Incremented for each slide started in OutAnimationListener and decremented in
     * MoveUpAnimatorListener when that slide ends.
     */
    private int mMoveUpCount = 0;

    public GiftAnimRelativeLayout(Context context) {
        super(context);
        initData(context);
    }

    public GiftAnimRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public GiftAnimRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    private void initData(Context context) {
        mContext = context;
        gift_anim_interval = (int)getResources().getDimension(R.dimen.gift_anim_interval);

        mGiftNameMap.put("1", new Pair<>(R.mipmap.gift_anim_chocolate,"巧克力"));
        mGiftNameMap.put("2", new Pair<>(R.mipmap.gift_anim_flower,"郁金香"));
        mGiftNameMap.put("3", new Pair<>(R.mipmap.gift_anim_champagne,"香槟"));
        mGiftNameMap.put("4", new Pair<>(R.mipmap.gift_anim_bag,"铂金包"));
        mGiftNameMap.put("5", new Pair<>(R.mipmap.gift_anim_diamond,"海洋之心"));
        mGiftNameMap.put("6", new Pair<>(R.mipmap.gift_anim_car,"跑车"));

        // All five rows are added now and hidden, so a later play only rebinds and shows an
        // existing row.
        for(int i = 0; i < MAX_PLAY_NUM; i++){
            ViewHolder holder = createGiftViewHolder(context);
            holder.giftRelativeLayout.setVisibility(GONE);// 初始不显示
            addView(holder.giftRelativeLayout);
            GiftPlayAttribute giftPlayAttribute = new GiftPlayAttribute(holder);
            mCacheAttributeList.add(giftPlayAttribute);
        }

    }

    private ViewHolder createGiftViewHolder(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(layoutParams);

        //添加背景图
        LayoutParams giftImgLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ImageView giftImageView = new ImageView(context);
        giftImageView.setLayoutParams(giftImgLayout);
        giftImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A placeholder only; getFreeGiftPlayAttribute sets the image for each gift.
        giftImageView.setImageResource(R.mipmap.gift_anim_bag);
        relativeLayout.addView(giftImageView);


        //添加送礼内容,单行显示，过长时滚动显示
        final int minLeftMarins = (int)getResources().getDimension(R.dimen.chat_item_margin);
        LayoutParams giftContentLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        giftContentLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        giftContentLayout.leftMargin = minLeftMarins;
        GiftAnimTextView giftContentTV = new GiftAnimTextView(context);
        giftContentTV.setLayoutParams(giftContentLayout);
        giftContentTV.setSingleLine();
        giftContentTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end; GiftAnimTextView reports itself focused,
        // so the marquee scrolls.
        giftContentTV.setMarqueeRepeatLimit(-1);
        giftContentTV.setMaxWidth((int)getResources().getDimension(R.dimen.gift_ContentMaxWidth));
        relativeLayout.addView(giftContentTV);


        //添加数量显示，默认添加则显示
        LayoutParams giftNumLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        giftNumLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        giftNumLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        GiftAnimTextView giftNumTV = new GiftAnimTextView(context);
        giftNumTV.setWidth((int)getResources().getDimension(R.dimen.gift_numTextRightMargin));
        giftNumTV.setLayoutParams(giftNumLayout);
        giftNumTV.setSingleLine();
        relativeLayout.addView(giftNumTV);

        ViewHolder holder = new ViewHolder();
        holder.giftRelativeLayout = relativeLayout;
        holder.giftImageView = giftImageView;
        holder.giftContentTV = giftContentTV;
        holder.giftNumTV = giftNumTV;
        return holder;
    }

    /**
     * 播放缓存中的礼物队列
     * @param spaceId 当前聊天空间Id，用以过滤消息列表
     */
    public void playCacheGiftAnim(String spaceId){
        // Nothing is fetched when spaceId is flagged as empty or all five slots are busy; mSpaceId
        // is left unchanged in that case.
        if(Utils.checkStrinIsNull(spaceId) || mCurrentShowAttributeList.size() >= MAX_PLAY_NUM){
            return;
        }
        mSpaceId = spaceId;
        ArrayList<GiftAnimationMsgManager.GiftMsgStruct> giftMsgStructList = GiftAnimationMsgManager.getInstance().getGiftSystemMsgList(mSpaceId);
        if(giftMsgStructList != null){
            // The loop stops at the end of the list or when the slots are full. A null row, caused
            // by a running slide, no free row or an unknown gift id, skips that message.
            for(int i = 0; i < giftMsgStructList.size() && mCurrentShowAttributeList.size() < MAX_PLAY_NUM; i++){
                GiftPlayAttribute giftPlayAbe = getFreeGiftPlayAttribute(giftMsgStructList.get(i));
                if(giftPlayAbe != null){
                    LayoutParams  layoutParams = (LayoutParams)giftPlayAbe.mViewHolder.giftRelativeLayout.getLayoutParams();
                    // Example: with two rows showing and an interval of 80 px, the new row takes
                    // slot 2 at topMargin 160.
                    layoutParams.topMargin = mCurrentShowAttributeList.size() * (gift_anim_interval);//top间距
                    // Moves the row to the end of the child order so it draws above the other
                    // rows.
                    giftPlayAbe.mViewHolder.giftRelativeLayout.bringToFront();
                    //动画添加
                    giftPlayAbe.animation = AnimationUtils.loadAnimation(mContext, R.anim.gift_animation_in);
                    giftPlayAbe.animation.setAnimationListener(new InAnimationListener(giftPlayAbe));
                    giftPlayAbe.mViewHolder.giftRelativeLayout.setVisibility(VISIBLE);
                    giftPlayAbe.mViewHolder.giftRelativeLayout.startAnimation(giftPlayAbe.animation);
                    mCurrentShowAttributeList.add(giftPlayAbe);
                }
            }
        }
    }

    public GiftPlayAttribute getFreeGiftPlayAttribute(GiftAnimationMsgManager.GiftMsgStruct giftMsgStruct) {
        // Returns null while any slide is running, so a new row is never placed against margins
        // that are still changing.
        if(mMoveUpCount == 0){ // 上移动画全部结束后才分配
            for(int i = 0; i < mCacheAttributeList.size(); i++){
                GiftPlayAttribute giftPlayAbe = mCacheAttributeList.get(i);
                if(!giftPlayAbe.mUsed){
                    // finishEnd is set as soon as a free row exists, even when the id lookup below
                    // then returns null.
                    giftMsgStruct.finishEnd = true;
                    Pair<Integer, String> tempPair = mGiftNameMap.get(giftMsgStruct.giftId);
                    if(tempPair == null){
                        return null;
                    }
                    // The row is claimed only after the lookup succeeds, so an unknown id leaves
                    // the row free.
                    giftPlayAbe.mUsed = true;
                    giftPlayAbe.mViewHolder.giftImageView.setImageResource(tempPair.first);
                    giftPlayAbe.mViewHolder.giftContentTV.setGiftContentText(giftMsgStruct.senderName, giftMsgStruct.receiverName, tempPair.second);
                    giftPlayAbe.mViewHolder.giftNumTV.setGiftNumText(giftMsgStruct.giftCount);
                    return giftPlayAbe;
                }
            }
        }
        return null;
    }

    /**
     * Gives each row without a Timer a new one. Only a row that still has a pending mTask, meaning
     * its dismissal was cancelled by a detach, is rescheduled to leave after 5000 ms.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for(GiftPlayAttribute giftPlayAbe : mCacheAttributeList){
            if(giftPlayAbe.mTime == null){
                giftPlayAbe.mTime = new Timer();
                if(giftPlayAbe.mTask != null){
                    giftPlayAbe.mTask = new PlayTimerTask(giftPlayAbe, mGiftMsgHandler);
                    giftPlayAbe.mTime.schedule(giftPlayAbe.mTask, 5000);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling a Timer discards its scheduled task, but mTask stays set so that a reattach
        // can reschedule it; end messages already queued on the Handler are removed as well.
        for(GiftPlayAttribute giftPlayAbe : mCacheAttributeList){
            if(giftPlayAbe.mTime != null){
                giftPlayAbe.mTime.cancel();
                giftPlayAbe.mTime = null;
            }
        }
        mGiftMsgHandler.removeMessages(GIFT_SHOW_END);
        super.onDetachedFromWindow();
    }

    /**
     * Runs on the Timer's background thread and only posts a message, so the exit animation starts
     * on the Handler's thread.
     */
    public class PlayTimerTask extends TimerTask {

        private GiftPlayAttribute giftPlayAttribute;
        private Handler handler;

        public PlayTimerTask(GiftPlayAttribute giftPlayAttribute, Handler handler) {
            this.giftPlayAttribute = giftPlayAttribute;
            this.handler = handler;
        }

        @Override
        public void run() {

            Message msg = new Message();
            msg.what = GIFT_SHOW_END;
            msg.obj = giftPlayAttribute;
            handler.sendMessage(msg);
        }
    }

    /**
     * 封装礼物当前动画状态和定时器管理
     */
    public class GiftPlayAttribute {
        public ViewHolder mViewHolder;
        public Animation animation;
        /**
         * True from the moment a message is bound until the exit animation ends.
         */
        public  boolean mUsed = false;
        /**
         * One Timer per row, present only while the view is attached.
         */
        public Timer mTime;
        /**
         * The pending dismissal; it is non-null from the end of the enter animation until the
         * Handler handles it.
         */
        public PlayTimerTask mTask;
        public GiftPlayAttribute(ViewHolder holder) {
            mViewHolder = holder;
        }
    }

    /**
     * 封装礼物动画声明的界面布局吧
     */
    public class ViewHolder{
        public RelativeLayout giftRelativeLayout;
        public ImageView giftImageView;
        public GiftAnimTextView giftContentTV;
        public GiftAnimTextView giftNumTV;
    }

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * this view.
     */
    private Handler mGiftMsgHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GIFT_SHOW_END: //礼物展示完毕，开始移出播放队列
                    GiftPlayAttribute giftPlayAbe = (GiftPlayAttribute)msg.obj;
                    if(giftPlayAbe != null){
                        // Clearing mTask means a later reattach will not schedule a second
                        // dismissal for this row.
                        giftPlayAbe.mTask = null;
                        giftPlayAbe.animation = AnimationUtils.loadAnimation(mContext, R.anim.gift_animation_out);
                        giftPlayAbe.animation.setAnimationListener(new OutAnimationListener(giftPlayAbe));
                        giftPlayAbe.mViewHolder.giftRelativeLayout.startAnimation(giftPlayAbe.animation);
                    }
                    break;
            }
        }
    };

    public class OutAnimationListener implements Animation.AnimationListener{

        private GiftPlayAttribute mGiftPlayAbe;

        public OutAnimationListener(GiftPlayAttribute mGiftPlayAbe) {
            this.mGiftPlayAbe = mGiftPlayAbe;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(mGiftPlayAbe != null){
                //隐藏当前完毕礼物
                mGiftPlayAbe.mViewHolder.giftRelativeLayout.setVisibility(GONE);
                // The row is freed and removed from the shown list before the remaining rows are
                // renumbered, so index i below becomes each row's new slot.
                mGiftPlayAbe.mUsed = false;
                mCurrentShowAttributeList.remove(mGiftPlayAbe);

                //剩余礼物向上移动
                for(int i = 0; i < mCurrentShowAttributeList.size(); i++){
                    GiftPlayAttribute tempAbe = mCurrentShowAttributeList.get(i);
                    mMoveUpCount++;
                    moveUpAnimator(tempAbe.mViewHolder.giftRelativeLayout, i * gift_anim_interval);
                }

                //播放补充礼物队列,动画添加
                playCacheGiftAnim(mSpaceId);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    public class InAnimationListener implements Animation.AnimationListener{

        private GiftPlayAttribute mGiftPlayAbe;

        public InAnimationListener(GiftPlayAttribute mGiftPlayAbe) {
            this.mGiftPlayAbe = mGiftPlayAbe;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(mGiftPlayAbe != null){
                // Scales the count text from 0.5 to 1 with an overshoot over 1000 ms; the update
                // listener is added after start() and still receives the later frames.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.5F,1F);
                valueAnimator.setInterpolator(new OvershootInterpolator());
                valueAnimator.setTarget(mGiftPlayAbe.mViewHolder.giftNumTV);
                valueAnimator.setDuration(1000).start();
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float currentValue = (float) valueAnimator.getAnimatedValue();
                        mGiftPlayAbe.mViewHolder.giftNumTV.setScaleX(currentValue);
                        mGiftPlayAbe.mViewHolder.giftNumTV.setScaleY(currentValue);
                    }
                });
                //动画完毕后，5秒展示时间
                mGiftPlayAbe.mTask = new PlayTimerTask(mGiftPlayAbe, mGiftMsgHandler);
                // While detached there is no Timer, so mTask stays pending and onAttachedToWindow
                // schedules it instead.
                if(mGiftPlayAbe.mTime != null){
                    mGiftPlayAbe.mTime.schedule(mGiftPlayAbe.mTask, 5000);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    public class MoveUpAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Each finished slide lowers the count, and only the last one brings it to zero so
            // that playCacheGiftAnim can hand out rows again.
            mMoveUpCount--;
            playCacheGiftAnim(mSpaceId);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Animates the row's topMargin from its current value to the target over 500 ms, reapplying
     * the layout params on every frame so the parent lays the row out again.
     */
    private void moveUpAnimator(final RelativeLayout view, int top) {
        LayoutParams layoutParams = (LayoutParams)view.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.topMargin, top);
        valueAnimator.setDuration(500);
        valueAnimator.setTarget(view);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (int) valueAnimator.getAnimatedValue();
                ((LayoutParams)view.getLayoutParams()).topMargin = currentValue;
                view.setLayoutParams(view.getLayoutParams());
            }
        });

        valueAnimator.addListener(new MoveUpAnimatorListener());
        valueAnimator.start();
    }
}
