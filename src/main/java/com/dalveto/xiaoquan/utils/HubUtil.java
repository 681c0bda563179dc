/*
 * Static helpers shared by the app's screens: most open a screen, dialog or external viewer by
 * packing extras into an Intent, while others run one server request and route its answer.
 * getSpaceList pulls the joined and followed space lists from the server, replaces the cached
 * space table with them and then answers from that table, so a network or database failure still
 * returns the cached lists. drawLots and robBox make the same box-relation request behind a
 * cancelable loading dialog and pick a screen or dialog from its isRob, leftCount and isOverDue
 * fields. sortMsgInfo parses each notification's XML content, merges comment and like notices per
 * post and type, and lets splitMsgInfo fill the display fields. loginOut and clearDB reset user,
 * IM and database state.
 */
package com.dalveto.xiaoquan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.discover.fragment.EventWebviewActivity;
import com.dalveto.xiaoquan.im_controller.HubIM;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.member.activity.MemberInfoActivity;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXNotifyMessage;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.space.activity.DrawResultActivity;
import com.dalveto.xiaoquan.space.activity.JoinSpaceActivity;
import com.dalveto.xiaoquan.space.activity.ReadyTreasureBoxActivity;
import com.dalveto.xiaoquan.space.activity.TreasureBoxActivity;
import com.dalveto.xiaoquan.space.view.OpenBoxDialog;
import com.dalveto.xiaoquan.utils.activity.ImageShowActivity;
import com.dalveto.xiaoquan.utils.activity.WebviewActivity;
import com.dalveto.xiaoquan.utils.db.HubDBHelper;
import com.dalveto.xiaoquan.utils.db.MyMsgDao;
import com.dalveto.xiaoquan.utils.db.XQMediaClipDao;
import com.dalveto.xiaoquan.utils.db.XQSpaceDao;
import com.dalveto.xiaoquan.utils.db.XQSpaceMemberDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 要将常用方法提取到这里
 */
public class HubUtil {

    // 保存空间圈子列表缓存错误
    public static final String DB_ADD_SPACE_LIST_ERROR_CODE = "-10001";
    // 删除空间圈子列表缓存错误
    public static final String DB_DELETE_SPACE_ERROR_CODE = "-10000";
    public static final String KEY_RESULT_CODE = "code";
    /**
     * followList and joinList name the arrays both in the server response and in the object
     * getSpaceListFromLocation hands back, so callers of getSpaceList read either answer the same
     * way.
     */
    public static final String KEY_FOLLOWED_SPACE = "followList";
    public static final String KEY_JOINED_SPACE = "joinList";
    public static final String KEY_LASTTIME = "lastTime";
    /**
     * Written under KEY_RESULT_CODE in every object getSpaceListFromLocation builds, and passed as
     * its code argument after a successful refresh.
     */
    public static final String DB_RUSULT_CODE = "200";

    /**
     * When uid equals the signed-in user's id as a string, the own id is passed with
     * KEY_IS_SPACE_OWNER true; e.g. with current id 42, uid "42" gives USER_ID "42" and true,
     * while uid "7" gives "7" and false. uid must be non-null, since equals is called on it.
     */
    public static void showUserInfo(final BaseActivity context, String uid, String spaceid) {
        Intent mIntent = new Intent(context, MemberInfoActivity.class);
        mIntent.putExtra("SPACE_ID", spaceid);
        if (uid.equals(CurrentUser.getUser().getId().toString())) {
            String muid = String.valueOf(CurrentUser.getUser().getId());
            mIntent.putExtra("USER_ID", muid);
            mIntent.putExtra("KEY_IS_SPACE_OWNER", true);
        } else {
            mIntent.putExtra("USER_ID", uid);
            mIntent.putExtra("KEY_IS_SPACE_OWNER", false);
        }
        context.startActivity(mIntent);
    }

    public static void showImage(BaseActivity context, List<QXMediaClip> qxMediaClipList, int position) {
        Intent mIntent = new Intent(context, ImageShowActivity.class);
        // The list is cast to Serializable to travel as an extra, so its implementation must be
        // serializable, as ArrayList is; ImageShowActivity has to read the keys "data" and
        // "postion" exactly as written here.
        mIntent.putExtra("data", (Serializable) qxMediaClipList);//传一个序列化的数组进去
        mIntent.putExtra("postion", position);//点击的position
        context.startActivity(mIntent);
    }

    public static void playVideo(BaseActivity context, QXMediaClip qxMediaClip) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "video/*";
        Uri uri = Uri.parse(qxMediaClip.getUri());
        intent.setDataAndType(uri, type);
        // Without a matching app startActivity would throw ActivityNotFoundException; this check
        // skips the call instead, so the tap then does nothing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static void atClick(BaseActivity context, String uid, String spaceid) {
        showUserInfo(context, uid, spaceid);
    }

    public static void linkClick(BaseActivity context, String link) {
        Uri uri = Uri.parse(link); // 将整个字符串全部解析为Uri格式
        if (uri.toString().startsWith("http://app.circle-app.example")) {
            Intent intent = new Intent(context, JoinSpaceActivity.class);
            intent.putExtra("KEY_JOIN_ROUTE", "4");
            intent.setData(uri);
            context.startActivity(intent);
        } else if (uri.getHost() != null && uri.getHost().equalsIgnoreCase("qr." + "circle-app.example")) {
            Intent intent = new Intent(context, EventWebviewActivity.class);
            intent.putExtra("EventWebViewUrl", link);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WebviewActivity.class);
            intent.putExtra("url", link);
            context.startActivity(intent);
        }
    }

    /**
     * Only forwards its arguments as extras under the keys ReadyTreasureBoxActivity reads.
     */
    public static void sendBox(Activity context, String spaceId, String coverId, String source) {
        Intent intent = new Intent(context, ReadyTreasureBoxActivity.class);
        intent.putExtra("SPACE_ID", spaceId);
        intent.putExtra("KEY_COVER_ID", coverId);
        intent.putExtra("KEY_SOURCE", source);
        context.startActivity(intent);
    }

    /**
     * 退出登录清除信息
     */
    public static void loginOut() {
        //退出IM
        HubIM.logoutEnd();
        //清除金币请求隔离时间
        SharedPreferencesUtils.goldRefreshTime = 0;
        //清除用户信息
        CurrentUser.setCurrentUser(new QXUser());
        //标记清除界面
        Constants.isClearActivity = true;
    }


    /**
     * 清除数据库
     */
    public static void clearDB() {
        //清除数据库实例
        HubDBHelper.clearInstance();
        // All four DAO instances are cleared in the same call as the helper, so a caller resets
        // every database object at once.
        MyMsgDao.clearInstance();
        XQSpaceMemberDao.clearInstance();
        XQSpaceDao.clearInstance();
        XQMediaClipDao.clearInstance();
    }

    /**
     * 获取空间圈子列表
     */
    public static void getSpaceList(final Context context, String lastTime, final HubRequestHelper.OnDataBack onDataBack){
        // lastTime goes straight into the request. The table is emptied before the insert so
        // spaces the server no longer returns do not linger in the cache.
        HubRequestHelper.getHomeSpaceList(context, lastTime, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // Each array is parsed from its JSON text by key; both keys must be present,
                // because addAll below dereferences both lists.
                List<QXSpace> joinList = JSON.parseArray(pData.getString(KEY_JOINED_SPACE), QXSpace.class);
                List<QXSpace> followList = JSON.parseArray(pData.getString(KEY_FOLLOWED_SPACE), QXSpace.class);

                // The merged list holds joined spaces first, then followed ones; the local queries
                // split them again when reading back.
                joinList.addAll(followList);
                //删除所有的空间
                if (XQSpaceDao.getInstance(context).deleteAllSpace()) {
                    //存储所有空间
                    if (XQSpaceDao.getInstance(context).insertSpaceList(joinList)) {
                        //获取本地空间列表
                        getSpaceListFromLocation(context, DB_RUSULT_CODE, onDataBack);
                    } else {
                        // Calling this callback's own onFail makes a database error take the same
                        // fallback as a network error: the cached table is read and reported
                        // through onData.
                        onFail(DB_ADD_SPACE_LIST_ERROR_CODE);
                    }
                } else {
                    onFail(DB_DELETE_SPACE_ERROR_CODE);
                }
            }

            // A failed request still answers through onDataBack.onData with whatever the cache
            // holds; getSpaceList itself never calls onDataBack.onFail.
            @Override
            public void onFail(String code) {
                //获取本地空间列表
                getSpaceListFromLocation(context, code, onDataBack);
            }
        });
    }

    /**
     * Reads joined and followed spaces with two separate queries and wraps them under the server's
     * keys, together with DB_RUSULT_CODE under KEY_RESULT_CODE.
     */
    private static void getSpaceListFromLocation(Context context, String code, HubRequestHelper.OnDataBack onDataBack){
        List<QXSpace> joinList = XQSpaceDao.getInstance(context).queryJoinedSpaces();
        List<QXSpace> followList = XQSpaceDao.getInstance(context).queryFollowedSpaces();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_RESULT_CODE, DB_RUSULT_CODE);
        jsonObject.put(KEY_JOINED_SPACE, joinList);
        jsonObject.put(KEY_FOLLOWED_SPACE, followList);
        onDataBack.onData(jsonObject);
    }


    /**
     * 抽签逻辑
     */
    public static void drawLots(final Activity context, final String spaceId, final String boxId, final String source, final String convId, final QXMember qxMember){
        // The loading dialog can be cancelled by back press or outside touch; the isShowing checks
        // in both callbacks then drop the late answer, so no screen, dialog or toast appears after
        // a cancel.
        DialogUtil dialogUtil = DialogUtil.showLoadingDialog(context);
        dialogUtil.setCancelable(true);
        dialogUtil.setCanceledOnTouchOutside(true);
        dialogUtil.show();
        HubRequestHelper.getUserGoldBoxRelation(context, spaceId, boxId, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                if (dialogUtil.isShowing()) {
                    dialogUtil.dismiss();
                    // pData is cast, so the response must be a JSON object. Any isRob other than
                    // "0", including a missing field read as null, opens DrawResultActivity; only
                    // "0" goes on to the draw dialog.
                    if(!"0".equals(((JSONObject) pData).getString("isRob"))){
                        Intent mIntent = new Intent(context, DrawResultActivity.class);
                        mIntent.putExtra("SPACE_ID", spaceId);
                        mIntent.putExtra("KEY_BOX_ID", boxId);
                        context.startActivity(mIntent);
                    }else{
                        DrawLotsDialog drawCutsDialog;
                        // leftCount is checked before isOverDue. A box that is both used up and
                        // overdue opens as ended, an overdue one as timed out, any other as open.
                        if("0".equals(((JSONObject) pData).getString("leftCount"))){
                            drawCutsDialog = new DrawLotsDialog(context, DrawLotsDialog.CAN_NOT_DRAWLOTS_END, qxMember, spaceId, boxId, source, convId);
                        }else {
                            // A missing isOverDue reads as null, which is not "0", so it yields
                            // the timed-out dialog; likewise a missing leftCount skips the ended
                            // dialog above.
                            if(!"0".equals(((JSONObject) pData).getString("isOverDue"))){
                                drawCutsDialog = new DrawLotsDialog(context, DrawLotsDialog.CAN_NOT_DRAWLOTS_TIMEOUT, qxMember, spaceId, boxId, source, convId);
                            }else {
                                drawCutsDialog = new DrawLotsDialog(context, DrawLotsDialog.CAN_DRAWLOTS, qxMember, spaceId, boxId, source, convId);
                            }
                        }
                        drawCutsDialog.show();
                    }
                }
            }

            @Override
            public void onFail(String code) {
                if (dialogUtil.isShowing()) {
                    dialogUtil.dismiss();
                    // The failure code string itself becomes the toast text.
                    ToastHelper.show(context, code);
                }
            }
        });
    }

    /**
     * 抢宝盒逻辑
     */
    public static void robBox(final Activity context, final String spaceId, final String boxId, final String source, final String convId, final QXMember qxMember){
        // Same request and cancel handling as drawLots; here any isRob other than "0" opens
        // TreasureBoxActivity, which also receives source.
        DialogUtil dialogUtil = DialogUtil.showLoadingDialog(context);
        dialogUtil.setCancelable(true);
        dialogUtil.setCanceledOnTouchOutside(true);
        dialogUtil.show();
        HubRequestHelper.getUserGoldBoxRelation(context, spaceId, boxId, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                if (dialogUtil.isShowing()) {
                    dialogUtil.dismiss();
                    if (!"0".equals(((JSONObject) pData).getString("isRob"))) {
                        Intent intent = new Intent(context, TreasureBoxActivity.class);
                        intent.putExtra("SPACE_ID", spaceId);
                        intent.putExtra("KEY_BOX_ID", boxId);
                        intent.putExtra("KEY_SOURCE", source);
                        context.startActivity(intent);
                    } else {
                        // Unlike drawLots, the isOverDue and leftCount strings are passed raw to
                        // OpenBoxDialog, which picks its own state; isComplate holds the isOverDue
                        // field.
                        String isComplate = ((JSONObject) pData).getString("isOverDue");
                        String leftCount = ((JSONObject) pData).getString("leftCount");
                        OpenBoxDialog robBoxDialog = new OpenBoxDialog(context, spaceId, boxId, convId, source, isComplate, leftCount, qxMember);
                        robBoxDialog.show();
                    }
                }
            }

            @Override
            public void onFail(String code) {
                if (dialogUtil.isShowing()) {
                    dialogUtil.dismiss();
                    ToastHelper.show(context, code);
                }
            }
        });
    }

    /**
     * 进入圈聊
     */
    public static void spaceChat(Activity activity, String spaceId, String spaceName, SpaceChatListener listener){
        // Only delegates; listener reaches SearchFromNet.openSpaceChat unchanged.
        SearchFromNet.openSpaceChat(activity, spaceId, spaceName,  listener);
    }


    /**
     * 整理通知消息信息
     */
    public static List<QXNotifyMessage> sortMsgInfo(List<QXNotifyMessage> infoList) {
        // Types 5 and 6 are grouped in map under "postId:type", so comments and likes on one post
        // form separate groups; every other type is filled in at once and kept in input order.
        // Grouped entries are appended after the rest in HashMap order, which is unspecified.
        Map<String, QXNotifyMessage> map = new HashMap<>();
        List<QXNotifyMessage> tempInfo = new ArrayList<>();
        for (QXNotifyMessage info : infoList) {
            Map<String, String> contentMap = XmlPullUtil.getMapFromXml(info.getContent());
            if (info.getMsgType() == 5 || info.getMsgType() == 6) {//group post msgs
                // Each grouped message gets its sender's nickName, a slash and the previous
                // same-key entry's message, then replaces that entry. E.g. comments on post 9 from
                // A then B: A gets "A/", B gets "B/A/" and is the one kept, so "B" becomes
                // usernames[0].
                info.setMessage(contentMap.get("nickName") + "/" + (map.containsKey(contentMap.get("postId") + ":" + info.getMsgType()) ? map.get(contentMap.get("postId") + ":" + info.getMsgType()).getMessage() : ""));
                // Here postId holds the composite map key; splitMsgInfo later resets it to the
                // plain postId from the XML.
                info.setPostId(contentMap.get("postId") + ":" + info.getMsgType());
                map.put(info.getPostId(), info);
            } else {
                tempInfo.add(info);
                splitMsgInfo(info, contentMap);
            }
        }
        Set set = map.keySet();
        for (Object aSet : set) {
            String setKey = (String) aSet;
            // Content is parsed a second time because only the entry kept for each key is filled
            // in, once all merging is done.
            Map<String, String> contentMap = XmlPullUtil.getMapFromXml(map.get(setKey).getContent());
            splitMsgInfo(map.get(setKey), contentMap);
            tempInfo.add(map.get(setKey));
        }
        // An empty input gives an empty list; each grouped key contributes only its last message
        // in input order.
        return tempInfo;
    }

    /**
     * Every type gets spaceName and spaceId; a type not listed in the switch keeps only those and
     * its existing fields. Types 5 and 6 split the current message on "/", so it must be non-null,
     * as sortMsgInfo makes it.
     */
    public static void splitMsgInfo(QXNotifyMessage info, Map<String, String> contentMap) {
        info.setSpaceName(contentMap.get("spaceName"));
        info.setSpaceId(contentMap.get("spaceId"));
        String[] usernames;
        switch (info.getMsgType()) {
            case 1: //join validate
                info.setIcon(contentMap.get("icon"));
                info.setNickName(contentMap.get("nickName"));
                info.setValidateContent(contentMap.get("validateContent"));
                break;
            case 2: //join result
                info.setIcon(contentMap.get("icon"));
                // For types 2, 4, 11, 12, 21 and 99 the space name fills the nickName display
                // field.
                info.setNickName(contentMap.get("spaceName"));
                info.setMessage(contentMap.get("joinResult") + "了你的加入请求");
                break;
            case 3: //退出空间圈子
                // Types 3 and 10 take the icon from the sender image on the message rather than
                // from the XML.
                info.setIcon(info.getSenderImage());
                info.setNickName(contentMap.get("nickName"));
                info.setMessage("退出了 " + contentMap.get("spaceName"));
                break;
            case 4: //Post Content deleted
                info.setIcon(contentMap.get("icon"));
                info.setNickName(contentMap.get("spaceName"));
                // The text falls back to "内容" when the XML lacks postContent.
                info.setMessage("你发布的 " + ((contentMap.get("postContent") != null) ? contentMap.get("postContent") : "内容") + " 被删除了");
                break;
            case 5: //comment
                usernames = info.getMessage().split("/");
                info.setIcon(contentMap.get("icon"));
                info.setNickName(contentMap.get("nickName"));
                info.setPostId(contentMap.get("postId"));
                // A postReplyCount of "0" is shown as "1"; e.g. usernames ["B","A"] with count "3"
                // gives "B 等3人回复了 " followed by replyContent.
                info.setMessage(usernames[0] + " 等" + ("0".equals(contentMap.get("postReplyCount")) ? "1" : contentMap.get("postReplyCount")) + "人回复了 " + ((contentMap.get("replyContent") != null) ? contentMap.get("replyContent") : ""));
                break;
            case 6: //like
                info.setIcon(contentMap.get("icon"));
                usernames = info.getMessage().split("/");
                info.setNickName(contentMap.get("nickName"));
                info.setPostId(contentMap.get("postId"));
                // Same shape as type 5 but counted by postFavoriteCount, again showing "0" as "1".
                info.setMessage(usernames[0] + " 等" + ("0".equals(contentMap.get("postFavoriteCount")) ? "1" : contentMap.get("postFavoriteCount")) + "人赞了 " + ((contentMap.get("postContent") != null) ? contentMap.get("postContent") : ""));
                break;
            case 7: //post_at
                info.setIcon(contentMap.get("icon"));
                info.setNickName(contentMap.get("nickName"));
                info.setPostId(contentMap.get("postId"));
                info.setMessage("提到了你 " + ((contentMap.get("postContent") != null) ? contentMap.get("postContent") : ""));
                break;
            case 10: //投票结果
                info.setIcon(info.getSenderImage());
                info.setNickName(info.getSenderName());
                info.setPostId(contentMap.get("postId"));
                info.setMessage(contentMap.get("votePostName") + " 的投票结果出来了");
                break;
            case 11: //踢出圈子
                info.setIcon(contentMap.get("icon"));
                info.setNickName(contentMap.get("spaceName"));
                info.setMessage("你已被开除出圈子");
                break;
            case 12: //设其为管理员
                info.setIcon(contentMap.get("icon"));
                info.setNickName(contentMap.get("spaceName"));
                info.setMessage("你已被设置为管理员");
                break;
            case 17://送礼物
                info.setNickName(contentMap.get("nickName"));
                info.setIcon(contentMap.get("icon"));
                info.setMessage(contentMap.get("nickName") + " 赠送给你一个 " + contentMap.get("giftName"));
                break;
            case 18://圈内发布公告
                info.setNickName(contentMap.get("nickName"));
                info.setIcon(contentMap.get("icon"));
                info.setPostId(contentMap.get("postId"));
                info.setMessage("在圈内发布了公告 " + ((contentMap.get("postContent") != null) ? ": " + contentMap.get("postContent") : ""));
                break;
            case 21://过期通知
                info.setNickName(contentMap.get("spaceName"));
                info.setIcon(contentMap.get("icon"));
                info.setMessage("你的宝箱48小时未被抢完，剩余金币已退回你的账户");
                break;
            case 99://新内容
                info.setIcon(contentMap.get("icon"));
                info.setNickName(contentMap.get("spaceName"));
                info.setMessage(contentMap.get("nickName") + " 发布了新内容 " + contentMap.get("postContent"));
                break;
        }
    }

    /**
     * 圈聊接口，回调
     */
    public interface SpaceChatListener{
        /**
         * Handed through spaceChat to SearchFromNet.openSpaceChat; onFail receives a code string.
         */
        void onFail(String code);
        void onSuccess();
    }

}
