/*
 * Profile editing list in which position 0 is a head row showing the user's photo (sharp and
 * blurred), nickname, phone, birthday, sex and area, and every later position is a space row with
 * that space's avatar and nickname or a base-info label. The head row's holder is kept in a field
 * shared by its click handlers, the sex sheet, setLocationData and saveUserInfo, so the head row
 * must have been bound before any of them runs. Edits made through the pickers change only the
 * labels. saveUserInfo copies the labels back into item 0, and any rebind before that resets them
 * from the data. The host receives avatar clicks and area requests through
 * MyProfileAdapterListener.
 */
package com.dalveto.xiaoquan.notice.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.model.QXUserInSpace;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.FastBlur;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.timepicker.JudgeDate;
import com.dalveto.xiaoquan.utils.timepicker.WheelMain;
import com.dalveto.xiaoquan.utils.view.ClearCharEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MyProfileAdapter extends BaseAdapter{
    
    /**
     * Callbacks for actions the adapter hands to its host: checkHeadImage receives the avatar view
     * and then the blurred background view. After selectLocation, setLocationData is the way to
     * put a result into the area label.
     */
    public static interface MyProfileAdapterListener{
        /**
         * 点击显示头像
         * @param imageView
         */
        public void checkHeadImage(ImageView... imageView);

        /**
         * 选择地址
         */
        public void selectLocation();
    }
    /**
     * Position 0 is always the head and every other position is content. The values also index the
     * ListView's recycle pools, so they must stay within 0 to getViewTypeCount()-1.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_CONTENT = 1;
    
    private Context mContext;
    /**
     * Mixed list: element 0 is cast to QXMember in getView and to QXUser in saveUserInfo, and each
     * later element to QXUserInSpace, so any other order causes a ClassCastException.
     */
    private List<Object> qxUserSpaces;
    private LayoutInflater mInflater;
    /**
     * Reassigned on each head bind and null until the first one, which is why showSexSelect,
     * setLocationData and saveUserInfo need the head row bound first.
     */
    private HeadHolder headHolder;
    private MyProfileAdapterListener listener;
    /**
     * Replaced on every birthday click; the dialog's OK button reads the instance made for that
     * dialog.
     */
    private WheelMain wheelMain;
    /**
     * Same pattern as the JudgeDate.isDate check in the birthday handler, so a label that passes
     * the check is parsed with the matching layout.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public MyProfileAdapter(Context context, List<Object> qxUserSpaces, MyProfileAdapterListener listener){
        this.mContext = context;
        this.qxUserSpaces = qxUserSpaces;
        this.mInflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    //这个方法能为postion的item，根据自己的数据，返回对应的type
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_CONTENT;
    }

    //这里填写的item布局类型代表了你需要自定义几个布局
    @Override
    public int getViewTypeCount() {
        // Two pools mean a head row's view is only ever offered back for position 0 and a content
        // view only for other positions, which the tag casts below depend on.
        return 2;
    }

    @Override
    public int getCount() {
        return qxUserSpaces.size();
    }


    @Override
    public Object getItem(int position) {
        return qxUserSpaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_HEAD:
                if(convertView == null) {
                    headHolder = new HeadHolder();
                    convertView = mInflater.inflate(R.layout.listview_item_myprofile_head, null);
                    headHolder.headBgView = (ImageView) convertView.findViewById(R.id.headBgView);
                    headHolder.circle_myprofile= (CircleImageView) convertView.findViewById(R.id.circle_myprofile);
                    headHolder.birthday= (TextView) convertView.findViewById(R.id.edit_profile_birth);
                    headHolder.nickName= (ClearCharEditText) convertView.findViewById(R.id.edit_profile_nickname);
                    headHolder.edit_profile_tel= (TextView) convertView.findViewById(R.id.edit_profile_tel);
                    headHolder.sex_text= (TextView) convertView.findViewById(R.id.sex_text);
                    headHolder.sex_lay= (RelativeLayout) convertView.findViewById(R.id.sex_lay);
                    headHolder.area_lay= (RelativeLayout) convertView.findViewById(R.id.area_lay);
                    headHolder.area_text= (TextView) convertView.findViewById(R.id.area_text);
                    convertView.setTag(headHolder);
                }else{
                    headHolder = (HeadHolder) convertView.getTag();
                }
                
                final QXMember member = (QXMember) getItem(position);
                // The background gets two steps: the normal load, then, once the bitmap arrives, a
                // blurred copy (argument 30) written through the shared headHolder over it. The
                // avatar below loads the same URL unblurred.
                ImageLoader.getInstance().displayImage(member.getPhoto(), headHolder.headBgView, ImageUtil.options, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            headHolder.headBgView.setImageBitmap(FastBlur.doBlur(loadedImage,30,false));
                        }
                    }

                });
                ImageLoader.getInstance().displayImage(member.getPhoto(), headHolder.circle_myprofile, ImageUtil.options);
                headHolder.birthday.setText(member.getBirth());
                headHolder.nickName.setText(member.getName());
                headHolder.edit_profile_tel.setText(member.getTel());
                // Only "1" shows the first label; "0" or any other value shows the second.
                // saveUserInfo maps the labels back the same way.
                if (member.getSex().equals("1")) {
                    headHolder.sex_text.setText("男");
                }else{
                    headHolder.sex_text.setText("女");
                }
                headHolder.sex_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         showSexSelect();
                    }
                });
                // Joined with two spaces, so country "A", province "B" and city "C" show as "A  B
                // C".
                headHolder.area_text.setText(member.getCountry() + "  " + member.getProvince() + "  " + member.getCity());
                headHolder.area_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.selectLocation();
                    }
                });
                // Hands the host both views, avatar first, so it can act on the sharp and the
                // blurred image together.
                headHolder.circle_myprofile.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.checkHeadImage(headHolder.circle_myprofile,headHolder.headBgView);
                    }
                });
                headHolder.birthday.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The context is cast to BaseActivity to reach its window manager, so this
                        // adapter must be built with a BaseActivity context. The screen height is
                        // passed on to WheelMain.
                        DisplayMetrics dm = new DisplayMetrics();
                        ((BaseActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        int screenheight = dm.heightPixels;
                        View timepickerview= mInflater.inflate(R.layout.timepicker, null);
                        wheelMain = new WheelMain(timepickerview);
                        wheelMain.screenheight = screenheight;
                        Calendar calendar = Calendar.getInstance();
                        // Start from the birthday currently shown in the label.
                        String time = headHolder.birthday.getText().toString();
                        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
                            try {
                                // Parsing sets the calendar to the shown birthday. If the check
                                // or the parse fails, the current time is kept, so the picker
                                // opens on today.
                                calendar.setTime(dateFormat.parse(time));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Calendar.MONTH is zero-based and is passed on unchanged: "1990-05-20"
                        // gives year 1990, month 4 and day 20.
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        wheelMain.initDateTimePicker(year,month,day);
                        new AlertDialog.Builder(mContext)
                        .setTitle(R.string.choose_time)
                        .setView(timepickerview)
                        .setPositiveButton(R.string.dialog_default_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only the label changes. Item 0 keeps its old birth until
                                // saveUserInfo copies the label, and a rebind of the head row
                                // before then restores the old value.
                                headHolder.birthday.setText(wheelMain.getTime());
                            }
                        }).setNegativeButton(R.string.dialog_default_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                
                            }
                        }).show();
                    }
                });

                break;
            case TYPE_CONTENT:
                ContentHolder contentHolder = null;

                if(convertView == null){
                    contentHolder = new ContentHolder();
                    convertView = mInflater.inflate(R.layout.my_profile_circle_list_item, null);
                    contentHolder.circleHead = (CircleImageView) convertView.findViewById(R.id.circle_myprofile_image);
                    contentHolder.spaceName = (TextView) convertView.findViewById(R.id.space_name);
                    contentHolder.nicName = (TextView) convertView.findViewById(R.id.space_nic);
                    contentHolder.base = (TextView) convertView.findViewById(R.id.base_info);
                    convertView.setTag(contentHolder);
                }else{
                    contentHolder = (ContentHolder) convertView.getTag();
                }
                final QXUserInSpace qxUserSpace = (QXUserInSpace) getItem(position);
                // The literal comes first, so a null flag counts as not basic instead of throwing.
                boolean isBasic = "1".equals(qxUserSpace.getIsUseBaseInfo());

                ImageLoader.getInstance().displayImage(qxUserSpace.getMemberImage(), contentHolder.circleHead, ImageUtil.options);
                contentHolder.spaceName.setText(qxUserSpace.getName());
                contentHolder.nicName.setText(qxUserSpace.getMemberName());

                // All three visibilities are set both ways on each bind because a reused view may
                // still carry the previous item's state. Basic rows hide the avatar and nickname
                // and show the base-info label.
                contentHolder.circleHead.setVisibility(isBasic ? View.GONE : View.VISIBLE);
                contentHolder.nicName.setVisibility(isBasic ? View.GONE : View.VISIBLE);
                contentHolder.base.setVisibility(isBasic ? View.VISIBLE : View.GONE);
                break;
            default:
                // getItemViewType returns only the two types above, so this branch is not reached.
                throw new NullPointerException("Type is not found");
        }
          return convertView;
        }

        class HeadHolder {
            ImageView headBgView;//背景
            CircleImageView circle_myprofile;//头像
            TextView birthday;//出身年月
            ClearCharEditText nickName;//昵称
            RelativeLayout sex_lay;//选择性别
            TextView sex_text;
            RelativeLayout area_lay;//选择地址
            TextView area_text;
            TextView edit_profile_tel;
        }

        class ContentHolder {
            CircleImageView circleHead;//圈子头像
            TextView spaceName;//圈子名称
            TextView nicName;//昵称
            TextView base;//基本信息
        }

        /**
         * Reads nickname, birthday and sex from the head views and writes them into item 0 in
         * place, with the first sex label mapped to "1" and anything else to "0". Nothing beyond
         * that object is changed here.
         */
        public void saveUserInfo() {
            QXUser userInfo = (QXUser) getItem(0);
            userInfo.setName(headHolder.nickName.getText().toString());
            userInfo.setBirth(headHolder.birthday.getText().toString());
            if (headHolder.sex_text.getText().toString().equals("男")) {
                userInfo.setSex("1");
            }else{
                userInfo.setSex("0");
            }


        }


    /**
     * Offers the two sex labels; picking one sets only the label. The value reaches the data when
     * saveUserInfo maps the label to "1" or "0".
     */
    private void showSexSelect(){
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(mContext);
        actionSheetDialog.builder();
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem("男", ActionSheetDialog.SheetItemColor.Lan,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        headHolder.sex_text.setText("男");
                    }
                });
        actionSheetDialog.addSheetItem("女", ActionSheetDialog.SheetItemColor.Lan,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        headHolder.sex_text.setText("女");
                    }
                });

        actionSheetDialog.show();

    }

    /**
     * Writes straight into the head row's area label. getView rebuilds that label from country,
     * province and city on each bind, so the text lasts until the next rebind unless the data is
     * updated as well.
     */
    public void setLocationData(String data){
        headHolder.area_text.setText(data);
    }
    }
