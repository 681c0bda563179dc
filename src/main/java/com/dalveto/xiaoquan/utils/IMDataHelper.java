/*
 * Gives the IM layer its data and its ways into the rest of the app, with every member static and
 * no state of its own beyond reading and writing CurrentUser. The start and gen methods put values
 * into an Intent as extras and open a screen. The asynchronous getters call HubRequestHelper, turn
 * the fastjson payload into one of the nested model classes and pass the result to one of three
 * callback interfaces, or pass null on failure. The sync getters block on HubRequestHelper and
 * return null when it gives nothing. The rob methods take query parameters from a link and pass
 * them to HubUtil.
 */
package com.dalveto.xiaoquan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.me.activity.SendGiftActivity;
import com.dalveto.xiaoquan.me.activity.ShowGiftActivity;
import com.dalveto.xiaoquan.member.activity.MemberInfoActivity;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.space.activity.ReadyDrawActivity;
import com.dalveto.xiaoquan.space.activity.ReadyTreasureBoxActivity;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * 本类用于管理IM可能会用到的接口数据,即,这些接口只用于给IM提供数据.
 */
public class IMDataHelper {
    public static final String TAG = "IMDataHelper";

    /**
     * Stores the count on the current user first and only then broadcasts, so that local receivers
     * that re-read the user see the new value. The Intent carries no extras; only its action
     * string tells receivers that the count changed.
     */
    public static void refreshNoRead(Context context, int mNoRead) {
        CurrentUser.getUser().setNoRead(mNoRead);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("UNREAD_COUNT_UPDATED"));
    }

    /**
     * 打开礼物展示页面.
     *
     * @param context 上下文
     * @param gifturl 礼物图片地址
     */
    public static void startShowGift(Context context, String gifturl) {
        // The image address is put under the key SPACE_COVER, not under a gift-named key, so the
        // screen that receives it has to read that same key.
        final Intent intent = new Intent(context, ShowGiftActivity.class);
        intent.putExtra("SPACE_COVER", gifturl);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with startActivityForResult and request code 34952, so the outcome comes
     * back to this activity's onActivityResult under that code. The caller has to match that
     * number to handle the result.
     */
    public static void startSendGift(final Activity activity, String spaceId, String userId, String spaceName) {
        final Intent intent = new Intent(activity, SendGiftActivity.class);
        intent.putExtra("SPACE_ID", spaceId);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("SPACE_NAME", spaceName);

        // The key is spelled kEY_FROM_IM, with a lowercase k. Extra keys match exactly, so the
        // reader must use the same spelling.
        intent.putExtra("kEY_FROM_IM", true);

        activity.startActivityForResult(intent, 34952);
    }

    /**
     * 启动相册动态页.
     *
     * @param activity 当前上下文
     * @param spaceId  页面对应的相册.
     */
    public static void startSpaceDetail(Context activity, String spaceId) {
        final Intent intent = new Intent(activity, SpaceDetialActivity.class);
        intent.putExtra("SPACE_ID", spaceId);
        activity.startActivity(intent);
    }

    /**
     * 跳转成员信息页面
     *
     * @param activity 上下文
     * @param spaceId  对应的相册的spaceid
     * @param uid      当前相册的某个成员id
     */
    public static void startMemberInfo(Context activity, String spaceId, String uid) throws Exception {
        // Fails with a checked Exception before any Intent is built when there is no current user,
        // so callers must catch it.
        if (CurrentUser.getUser() == null) {
            throw new Exception("当前用户不存在!");
        }
        Intent mIntent = new Intent(activity, MemberInfoActivity.class);
        mIntent.putExtra("SPACE_ID", spaceId);

        // Compares uid as text with the current user's id, so uid must not be null. For example,
        // if the current id is 1001 and uid is "1001", USER_ID is "1001" and KEY_IS_SPACE_OWNER is
        // true. For any other uid, that uid is passed with the flag false. The flag depends only
        // on this identity match.
        if (uid.equals(CurrentUser.getUser().getId().toString())) {
            String muid = String.valueOf(CurrentUser.getUser().getId());
            mIntent.putExtra("USER_ID", muid);
            mIntent.putExtra("KEY_IS_SPACE_OWNER", true);
        } else {
            mIntent.putExtra("USER_ID", uid);
            mIntent.putExtra("KEY_IS_SPACE_OWNER", false);
        }
        activity.startActivity(mIntent);
    }

    /**
     * 获取更新的成员列表. 和 getMembersBySpace 方法的区别是,这个需要传递时间.
     */
    public static void getUpdatedMemberLitBySpaceId(Context context, String spaceId, String timeStamp, final IMDataCallback2<IMUpdatedMemberList> callback) {
        // Passes timeStamp through to the request unchanged. A success maps the whole payload
        // object to IMUpdatedMemberList, which holds a member array and a time. On failure the
        // error code is dropped and the callback gets null, so callers must check for null before
        // reading the list.
        HubRequestHelper.getMemberListBySpaceId(context, spaceId, timeStamp, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                IMUpdatedMemberList mIMUpdatedMemberList = JSON.toJavaObject(pData, IMUpdatedMemberList.class);
                callback.onData(mIMUpdatedMemberList);
            }

            @Override
            public void onFail(String code) {
                callback.onData(null);
            }
        });
    }

    /**
     * 批量获取多个空间的成员.
     *
     * @param context  当前的上下文, 提交给http请求接口的.
     * @param spaceIds 需要获取的每个空间的成员, 集体批量获取
     * @param callback 自定义的回调函数.
     */
    public static void getProfileInSpaceIds(Context context, String[] spaceIds, final IMDataCallback3<IMMemberList> callback) {
        // The JSON array is turned into an IMMemberList array in one step and wrapped with
        // Arrays.asList. The list the callback gets is therefore fixed-size, and add or remove on
        // it throws UnsupportedOperationException. A failure gives null rather than an empty list.
        HubRequestHelper.getProfileInSpaceIds(context, spaceIds, new HubRequestHelper.OnDataBack<JSONArray>() {
            @Override
            public void onData(@NonNull JSONArray pData) {
                IMMemberList[] IMMemberLists = JSONArray.toJavaObject(pData, IMMemberList[].class);
                callback.onData(Arrays.asList(IMMemberLists));
            }

            @Override
            public void onFail(String code) {
                callback.onData(null);
            }
        });
    }

    /**
     * 获取自己的相册列表.
     *
     * @param context  当前上下文
     * @param callback 自定义的回调函数.
     */
    public static void getSpaceInfo(Context context, final IMDataCallback<IMSpaceInfo> callback) {
        // Reads mySpaceList directly from pData and converts each element in order, so the list
        // keeps the server's order. An empty array gives an empty list, which callers can tell
        // apart from the null sent on failure. The sync variant reaches the same array through a
        // data object first.
        HubRequestHelper.getIMSpaceInfo(context, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                ArrayList<IMSpaceInfo> spaceInfos = new ArrayList<>();
                JSONArray array = pData.getJSONArray("mySpaceList");
                for (int i = 0; i < array.size(); i++) {
                    spaceInfos.add(JSON.toJavaObject(array.getJSONObject(i), IMSpaceInfo.class));
                }
                callback.onData(spaceInfos);
            }

            @Override
            public void onFail(String code) {
                callback.onData(null);
            }
        });
    }

    /**
     * 获取相册的成员.
     *
     * @param context  上下文
     * @param spaceId  需要获取的相册id
     * @param callback 设置自定义的回调函数
     */
    public static void getMembersBySpace(Context context, Long spaceId, final IMDataCallback<MemberInfo> callback) {
        // The members are read from a key named spaceList, not a key named after members. An empty
        // array gives an empty list, and a failure gives null.
        HubRequestHelper.getIMSpaceMemberList(context, spaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                ArrayList<MemberInfo> memberInfos = new ArrayList<>();
                JSONArray array = pData.getJSONArray("spaceList");
                for (int i = 0; i < array.size(); i++) {
                    memberInfos.add(JSON.toJavaObject(array.getJSONObject(i), MemberInfo.class));
                }
                callback.onData(memberInfos);
            }

            @Override
            public void onFail(String code) {
                callback.onData(null);
            }
        });
    }

    /**
     * @param context  当前的上下文
     * @param spaceId  需要获取的空间id
     * @param callback 回调函数
     */
    public static void getSpaceInfo(Context context, Long spaceId, final IMDataCallback<SpaceDetailInfo> callback) {
        // Wraps the single SpaceDetailInfo in a one-element list, because IMDataCallback only
        // accepts an ArrayList. spaceId is turned into text with toString, so it must not be null.
        HubRequestHelper.getSpaceInfo(context, spaceId.toString(), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                ArrayList<SpaceDetailInfo> spaceDetailInfos = new ArrayList<>();
                spaceDetailInfos.add(JSON.toJavaObject(pData, SpaceDetailInfo.class));
                callback.onData(spaceDetailInfos);
            }

            @Override
            public void onFail(String code) {
                callback.onData(null);
            }
        });
    }

    /**
     * @param context  当前的上下文
     * @param spaceId  需要获取的空间id
     * @param uId      需要获取的用户Id
     * @param callback 回调函数
     */
    public static void getMemberBySpace(Context context, Long spaceId, Long uId, final IMDataCallback<MemberInfo> callback) {
        // Passes the user id before the space id, which is the reverse of this method's own
        // parameter order. The single MemberInfo is wrapped in a one-element list to fit
        // IMDataCallback.
        HubRequestHelper.getSpaceUserInfo(context, uId.toString(), spaceId.toString(), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                ArrayList<MemberInfo> memberInfos = new ArrayList<>();
                memberInfos.add(JSON.toJavaObject(pData, MemberInfo.class));
                callback.onData(memberInfos);
            }

            @Override
            public void onFail(String code) {
                callback.onData(null);
            }
        });
    }

    /**
     * @param context 从那个界面发起
     * @return 空间集合
     */
    @Nullable
    public static List<IMSpaceInfo> syncGetSpaceInfo(Context context) throws InterruptedException, ExecutionException, TimeoutException {
        // The checked exceptions from the blocking request are not caught here; they go straight
        // to the caller. A null response returns null, not an empty list. The result is copied
        // into a new ArrayList, so unlike getProfileInSpaceIds the returned list can be changed.
        JSONObject result = HubRequestHelper.SyncGetIMSpaceInfo(context);
        ArrayList<IMSpaceInfo> list = null;
        if (result != null) {
            // The array sits inside a data object here, while the asynchronous getSpaceInfo reads
            // mySpaceList from its payload directly.
            JSONArray array = result.getJSONObject("data").getJSONArray("mySpaceList");
            IMSpaceInfo[] spaceInfos = JSON.toJavaObject(array, IMSpaceInfo[].class);
            list = new ArrayList<>(Arrays.asList(spaceInfos));
        }
        return list;
    }

    /**
     * @param context 从那个界面发起
     * @param spaceId 需要获取的相册id
     * @return 相册的成员
     */
    @Nullable
    public static List<MemberInfo> syncGetMembersBySpace(Context context, Long spaceId) throws InterruptedException, ExecutionException, TimeoutException {
        // Returns null when the request gives nothing, and otherwise a changeable copy of the
        // members.
        JSONObject result = HubRequestHelper.SyncGetIMSpaceMemberList(context, spaceId);
        ArrayList<MemberInfo> list = null;
        if (result != null) {
            // Unlike syncGetSpaceInfo, the array is read at the top level of the response, under
            // spaceList.
            JSONArray array = result.getJSONArray("spaceList");
            MemberInfo[] memberInfos = JSON.toJavaObject(array, MemberInfo[].class);
            list = new ArrayList<>(Arrays.asList(memberInfos));
        }
        return list;
    }

    /**
     * @param context 从那个界面发起
     * @param spaceId 需要获取的相册id
     * @return 请求响应
     */
    @Nullable
    public static List<SpaceDetailInfo> syncGetSpaceInfo(Context context, Long spaceId) throws InterruptedException, ExecutionException, TimeoutException {
        // Returns a one-element list holding the whole response mapped to SpaceDetailInfo, or null
        // when there is no response.
        JSONObject result = HubRequestHelper.syncGetSpaceInfo(context, spaceId.toString());
        ArrayList<SpaceDetailInfo> list = null;
        if (result != null) {
            list = new ArrayList<>();
            list.add(JSON.toJavaObject(result, SpaceDetailInfo.class));
        }
        return list;
    }

    /**
     * @param context 从那个界面发起
     * @param spaceId 需要获取的空间id
     * @param uId     需要获取的用户Id
     * @return 返回响应
     */
    @Nullable
    public static List<MemberInfo> syncGetMemberBySpace(Context context, Long spaceId, Long uId) throws InterruptedException, ExecutionException, TimeoutException {
        // The user id comes before the space id here too, as in getMemberBySpace. The single
        // result is wrapped in a one-element list.
        JSONObject result = HubRequestHelper.SyncGetSpaceUserInfo(context, uId.toString(), spaceId.toString());
        ArrayList<MemberInfo> list = null;
        if (result != null) {
            list = new ArrayList<>();
            list.add(JSON.toJavaObject(result, MemberInfo.class));
        }
        return list;
    }

    // 抢话匣子
    public static void robWordsBox(Activity activity, String wordsUrl, String nickName, String imageUrl, String uid) {
        // Builds the sender as a QXMember to hand to HubUtil. Long.valueOf throws
        // NumberFormatException if uid is not a whole number, and this happens before the link is
        // read.
        QXMember member = new QXMember();
        member.setName(nickName);
        member.setImage(imageUrl);
        member.setId(Long.valueOf(uid));

        // Takes the query parameters p, b, s and c from the link and passes them in that order.
        // For example, a link ending in ?p=1&b=2&s=3&c=4 passes "1", "2", "3" and "4". A parameter
        // missing from the link is passed as null.
        Uri uri = Uri.parse(wordsUrl);
        HubUtil.drawLots(activity, uri.getQueryParameter("p"), uri.getQueryParameter("b"),
                uri.getQueryParameter("s"), uri.getQueryParameter("c"), member);
    }

    // 抢钻石盒子
    public static void robGoldBox(Activity activity, String goldBoxUrl, String nickName, String imageUrl, String uid) {
        // Has the same steps as robWordsBox but ends in HubUtil.robBox instead of drawLots. A
        // non-numeric uid throws before the link is parsed.
        QXMember member = new QXMember();
        member.setName(nickName);
        member.setImage(imageUrl);
        member.setId(Long.valueOf(uid));

        // The same four query parameters, p, b, s and c, are read in the same order as in
        // robWordsBox. Any that are missing are passed as null.
        Uri uri = Uri.parse(goldBoxUrl);
        HubUtil.robBox(activity,
                uri.getQueryParameter("p"),
                uri.getQueryParameter("b"),
                uri.getQueryParameter("s"),
                uri.getQueryParameter("c"), member);
    }

    // 发钻石盒子
    public static void genGoldBox(Activity activity, String spaceId, String userIds, String convId, String source) {
        // convId is put under KEY_COVER_ID, and userIds goes in as one String under USER_ID. Any
        // joining of several ids into that String is the caller's job.
        Intent intent = new Intent(activity, ReadyTreasureBoxActivity.class);
        intent.putExtra("SPACE_ID", spaceId);
        intent.putExtra("KEY_COVER_ID", convId);
        intent.putExtra("KEY_SOURCE", source);
        intent.putExtra("USER_ID", userIds);
        activity.startActivity(intent);
    }

    // 发话匣子
    public static void genWordsBox(Activity activity, String spaceId, String userIds, String convId, String source) {
        // Uses the same four extras under the same keys as genGoldBox; only the screen that opens
        // is different.
        Intent intent = new Intent(activity, ReadyDrawActivity.class);
        intent.putExtra("SPACE_ID", spaceId);
        intent.putExtra("KEY_COVER_ID", convId);
        intent.putExtra("KEY_SOURCE", source);
        intent.putExtra("USER_ID", userIds);
        activity.startActivity(intent);
    }

    /**
     * 获取数据列表.
     */
    public interface IMDataCallback3<T> {
        /**
         * Callers here pass it the fixed-size list from Arrays.asList, or null on failure.
         */
        void onData(List<T> data);
    }

    /**
     * 获取单独数据.
     */
    public interface IMDataCallback2<T> {
        /**
         * Used for one mapped object. The helpers above pass null when the request fails.
         */
        void onData(T data);
    }

    /**
     * 获取数据集合
     */
    public interface IMDataCallback<T> {
        /**
         * Takes an ArrayList. The single-item getters fill it with one element, and every getter
         * passes null on failure.
         */
        void onData(ArrayList<T> data);
    }

    /**
     * 指定空间对应的空间用户信息, 只有省略的信息.
     */
    public static class IMMemberList {
        /**
         * fastjson fills it through the setters. memberTitle is private while the other fields are
         * package-private, but all six have a getter and setter, so every field is filled in the
         * same way.
         */
        private String memberTitle;
        String image;
        String name;
        Long uid;
        String type;
        String spaceId;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getUid() {
            return uid;
        }

        public void setUid(Long uid) {
            this.uid = uid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSpaceId() {
            return spaceId;
        }

        public void setSpaceId(String spaceId) {
            this.spaceId = spaceId;
        }

        public String getMemberTitle() {
            return memberTitle;
        }

        public void setMemberTitle(String memberTitle) {
            this.memberTitle = memberTitle;
        }
    }

    /**
     * 本类用于接收返回 IMDataCallback2回调的数据.
     */
    public static class IMUpdatedMemberList {
        /**
         * Both fields are filled from the payload of getUpdatedMemberLitBySpaceId. list stays null
         * if the payload has no list key.
         */
        IMMemberList[] list;
        Long time;

        public IMMemberList[] getList() {
            return list;
        }

        public void setList(IMMemberList[] list) {
            this.list = list;
        }

        public Long getTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }
    }

    public static class IMSpaceInfo {
        /**
         * isSelect is a public field with no accessor and is not set by any method in this file.
         * The other fields are filled from the space list.
         */
        public boolean isSelect;

        public String memberImage;
        public String memberName;
        public Long spaceId;
        public String spaceImage;
        public String spaceName;

        public String getMemberImage() {
            return memberImage;
        }

        public void setMemberImage(String memberImage) {
            this.memberImage = memberImage;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public Long getSpaceId() {
            return spaceId;
        }

        public void setSpaceId(Long spaceId) {
            this.spaceId = spaceId;
        }

        public String getSpaceImage() {
            return spaceImage;
        }

        public void setSpaceImage(String spaceImage) {
            this.spaceImage = spaceImage;
        }

        public String getSpaceName() {
            return spaceName;
        }

        public void setSpaceName(String spaceName) {
            this.spaceName = spaceName;
        }

        public String getSpaceIcon() {
            // Adds the fixed image-scale suffix to the stored address. For example, "a.jpg"
            // becomes "a.jpg@base@tag=imgScale&m=1&w=100&h=100", while getSpaceImage keeps the
            // bare address.
            return spaceImage + "@base@tag=imgScale&m=1&w=100&h=100";
        }

        public String getMemberIcon() {
            // Adds the same suffix to memberImage as getSpaceIcon adds to spaceImage.
            return memberImage + "@base@tag=imgScale&m=1&w=100&h=100";
        }
    }

    /**
     * Numeric codes such as type, sex and the _perm fields are kept as Integer, so a field missing
     * from the payload stays null instead of 0. Callers should unbox these values with care.
     */
    public static class MemberInfo {
        private String birth;
        private Integer birth_perm;
        private String image;

        private Integer type;

        private Long uid;
        private String name;
        private String tel;
        private Integer tel_perm;
        private String passTime;
        private Integer sex;
        private Integer sex_perm;
        private String spaceName;
        private String memberTitle;
        /**
         * isSelect and sortLetters are public fields that none of the fetch methods here fill.
         * They start as false and null.
         */
        public boolean isSelect;
        /**
         * 索引字母
         */
        public String sortLetters;

        public String getBirth() {
            return birth;
        }

        public void setBirth(String birth) {
            this.birth = birth;
        }

        public Integer getBirth_perm() {
            return birth_perm;
        }

        public void setBirth_perm(Integer birth_perm) {
            this.birth_perm = birth_perm;
        }

        public String getPassTime() {
            return passTime;
        }

        public void setPassTime(String passTime) {
            this.passTime = passTime;
        }

        public Integer getSex() {
            return sex;
        }

        public void setSex(Integer sex) {
            this.sex = sex;
        }

        public Integer getSex_perm() {
            return sex_perm;
        }

        public void setSex_perm(Integer sex_perm) {
            this.sex_perm = sex_perm;
        }

        public String getSpaceName() {
            return spaceName;
        }

        public void setSpaceName(String spaceName) {
            this.spaceName = spaceName;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public Integer getTel_perm() {
            return tel_perm;
        }

        public void setTel_perm(Integer tel_perm) {
            this.tel_perm = tel_perm;
        }

        public String getIcon() {
            // Returns the stored image with the same 100 by 100 scale suffix as the space icons,
            // and leaves image itself unchanged.
            return image + "@base@tag=imgScale&m=1&w=100&h=100";
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public Long getUid() {
            return uid;
        }

        public void setUid(Long uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Reads and writes the same type field as getType and setType. The property names type and
         * memberType are two names for one value, so setting either changes both.
         */
        public Integer getMemberType() {
            return type;
        }

        public void setMemberType(Integer memberType) {
            this.type = memberType;
        }

        public String getMemberTitle() {
            return memberTitle;
        }

        public void setMemberTitle(String memberTitle) {
            this.memberTitle = memberTitle;
        }
    }//MemberInfo

    /**
     * Every field is a String, including values such as memberLen and the can-join and can-search
     * settings, so the text is kept as sent and callers must parse it themselves.
     */
    public static class SpaceDetailInfo {

        private String canJoin;
        private String canSearch;
        private String hasNewPhoto;
        private String memberLen;
        private String pit1;
        private String spaceName;
        private String spacePrivate;
        private String spaceStatus;

        public String getSpaceStatus() {
            return spaceStatus;
        }

        public void setSpaceStatus(String spaceStatus) {
            this.spaceStatus = spaceStatus;
        }

        public String getSpaceName() {
            return spaceName;
        }

        public void setSpaceName(String spaceName) {
            this.spaceName = spaceName;
        }

        public String getPit1() {
            return pit1;
        }

        public void setPit1(String pit1) {
            this.pit1 = pit1;
        }

        public String getCanJoin() {
            return canJoin;
        }

        public void setCanJoin(String canJoin) {
            this.canJoin = canJoin;
        }

        public String getSpacePrivate() {
            return spacePrivate;
        }

        public void setSpacePrivate(String spacePrivate) {
            this.spacePrivate = spacePrivate;
        }

        public String getCanSearch() {
            return canSearch;
        }

        public void setCanSearch(String canSearch) {
            this.canSearch = canSearch;
        }

        public String getMemberLen() {
            return memberLen;
        }

        public void setMemberLen(String memberLen) {
            this.memberLen = memberLen;
        }

        public String getHasNewPhoto() {
            return hasNewPhoto;
        }

        public void setHasNewPhoto(String hasNewPhoto) {
            this.hasNewPhoto = hasNewPhoto;
        }
    }
}
