/*
 * Builds the request parameters for each server endpoint and sends them through a shared Volley
 * queue, in one of two ways. The asynchronous way reports the result to an OnDataBack callback;
 * the synchronous way blocks on a RequestFuture and returns the parsed reply. Most endpoint
 * methods start from a fresh HashMap, call addToken to attach the session token and a default page
 * size, add their own fields, and pass the map to doBaseRequest or doSyncRequest. doBaseRequest
 * unpacks the server's code/data envelope and forwards data when the code is 200. On code 10030
 * from an Activity it cancels the main queue, resets the session and opens the login screen.
 * Account paths go to a separate login queue that this cancellation leaves alone.
 */
package com.dalveto.xiaoquan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.dalveto.xiaoquan.im_controller.HubIM;
import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.model.QXApplyCash;
import com.dalveto.xiaoquan.model.QXGoldBox;
import com.dalveto.xiaoquan.model.QXUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class HubRequestHelper {
    private static final String TAG = HubRequestHelper.class.getSimpleName();
    private static boolean inLogin = false;

    /**
     * Writes the session token and a default pageSize of 30 into the map. Because put replaces
     * earlier values, a method that needs another page size must set it after this call, as
     * getPhotoAlbum (36) and favoriteListPost ("10") do. If the token read here is the empty
     * string, doBaseRequest later drops the whole request without calling back.
     */
    private static void addToken(HashMap<String, Object> param) {
        param.put("token", CurrentUser.getUser().getToken());
        param.put("pageSize", 30);
    }

    /**
     * 生成不带-的uuid
     *
     * @return
     */
    public static String genUUID() {
        // The random UUID text has 36 characters, four of them hyphens, so removing them leaves
        // the 32 hexadecimal digits alone.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Result callback used by doBaseRequest. onData gets the envelope's data field when the code
     * is 200. onFail gets the server code as text, or "-200" for an unparsable body or a transport
     * error. doBaseRequest passes either a JSONObject or a JSONArray through the raw type, so a
     * caller's T must fit whatever its endpoint actually returns.
     */
    public interface OnDataBack<T extends JSON> {
        /**
         * Receives a JSONObject or a JSONArray. A code-200 reply whose data is missing, or is a
         * plain number or string, reaches neither onData nor onFail.
         */
        void onData(@NonNull T data);

        /**
         * message is always a code in text form: the server's own code such as "10030", or "-200"
         * when no usable envelope arrived.
         */
        void onFail(String message);
    }

    /**
     * Sends one request built from url and param and turns the reply into at most one callback
     * call. context serves for the queue lookup, the toast and the login redirect.
     */
    private static void doBaseRequest(final Context context, final String url, final OnDataBack callback, final Map<String, Object> param) {
        // 带空token的请求不发送
        if (param.containsKey("token") && param.get("token").equals("")) {
            return;
        }
        // The success listener handles any HTTP body the request delivers, including server-side
        // failures expressed in the envelope. The error listener handles failures Volley reports
        // itself, such as timeouts or error status codes.
        HubRequestQueue.HubStringRequest request = new HubRequestQueue.HubStringRequest(url, param, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // The expected envelope is an object with an integer code and a data field.
                JSONObject obj = JSON.parseObject(response);
                // A body that yields no object is reported twice: as a toast for code -200, and as
                // onFail("-200"), the same code the error listener uses.
                if (obj == null) {
                    ToastHelper.show(context, -200);
                    callback.onFail("-200");
                } else {
                    // fastjson's getIntValue gives 0 when code is absent. An envelope without a
                    // code therefore lands in the failure branch and ends as onFail("0").
                    int code = obj.getIntValue("code");
                    if (code == 200) {
                        // data is forwarded without copying or conversion. For example,
                        // {"code":200,"data":[...]} reaches onData as a JSONArray, and
                        // {"code":200,"data":{...}} reaches it as a JSONObject.
                        Object o = obj.get("data");
                        if (o instanceof JSONObject) {
                            JSONObject object = (JSONObject) o;
                            callback.onData(object);
                        } else if (o instanceof JSONArray) {
                            JSONArray objectArray = (JSONArray) o;
                            callback.onData(objectArray);
                        }
                    } else {
                        // token无效时，取消所有请求并重新登录
                        if (context != null && context instanceof Activity) {
                            // The forced logout runs only for code 10030, and only when the
                            // context is an Activity. Starting an activity from a non-Activity
                            // context without FLAG_ACTIVITY_NEW_TASK would throw. For any other
                            // code or context, the failure is only reported through onFail below.
                            if (code == 10030) {
                                if (context != null && context instanceof Activity) {
                                    // The filter accepts every request, so everything still
                                    // pending on the main queue is dropped. Requests on the login
                                    // queue are not touched, so the token login or password login
                                    // that follows on the login screen can still be sent.
                                    HubRequestQueue.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                                        @Override
                                        public boolean apply(Request<?> request) {
                                            return true;
                                        }
                                    });
                                    // The current user becomes an empty QXUser, so later addToken
                                    // calls read the token of this blank user instead of the
                                    // rejected session.
                                    QXUser user = new QXUser();
                                    CurrentUser.setCurrentUser(user);
                                    // IM logout and database clearing share one try block. An
                                    // exception from logoutEnd therefore skips clearDB and is
                                    // swallowed, and the switch to the login screen still happens.
                                    try {
                                        HubIM.logoutEnd();//退出
                                        HubUtil.clearDB();
                                    } catch (Exception e) {
                                    }
                                    Constants.isClearActivity = true;
                                    Intent mIntent = new Intent(context, LoginActivity.class);
                                    context.startActivity(mIntent);
                                }
                            }
                        }
                        // Every non-200 code ends here, including 10030 after the logout steps.
                        // The caller therefore always gets onFail for a failure the server reports
                        // in the envelope.
                        callback.onFail(String.valueOf(code));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error carries no envelope, so it is reported with the same "-200" as an
                // unparsable body. Unlike that case, no toast is shown on this path.
                if (callback != null) {
                    callback.onFail("-200");
                }
            }
        });
        // With caching off, every call goes to the server instead of being answered from Volley's
        // cache, which matters because replies depend on the current token.
        request.setShouldCache(false);
        // The queue is chosen by path suffix. A url ending in "/account/v1/getSalt" goes to the
        // login queue. "/account/v1/editPw" matches none of the suffixes and goes to the main
        // queue, so a 10030 cancellation can remove it.
        if (isLoginRequest(url)) {
            HubRequestQueue.getInstance(context).getLoginRequestQueue().add(request);
        } else {
            HubRequestQueue.getInstance(context).getRequestQueue().add(request);
        }
    }

    /**
     * Only the end of the url is compared, so whatever Constants.makeUri puts before the path has
     * no effect on the match. These ten account paths are the requests that the cancel-all on code
     * 10030 leaves alone.
     */
    private static boolean isLoginRequest(String url) {
        return url.endsWith("/account/v1/login") ||
                url.endsWith("/account/v1/tokenLogin") ||
                url.endsWith("/account/v1/register") ||
                url.endsWith("/account/v1/getSalt") ||
                url.endsWith("/account/v1/sendRegisterSms") ||
                url.endsWith("/account/v1/sendSearchPwSms") ||
                url.endsWith("/account/v1/checkVerifyCode") ||
                url.endsWith("/account/v1/editPwByVerifyCode") ||
                url.endsWith("/account/v1/checkVersionSupport") ||
                url.endsWith("/account/v1/checkMobile");
    }

    /**
     * Blocking form of doBaseRequest. The future serves as both listener and error listener, so
     * get returns the body, throws ExecutionException wrapping the Volley error, or throws
     * TimeoutException after 10 seconds. The calling thread waits the whole time. This path skips
     * the empty-token check, the 10030 logout and the login queue. It returns the whole envelope
     * with its code, and the caller must check code and data itself.
     */
    private static JSONObject doSyncRequest(Context context, final String url, final Map<String, Object> param) throws InterruptedException, ExecutionException, TimeoutException {
        RequestFuture<String> future = RequestFuture.newFuture();
        HubRequestQueue.HubStringRequest request = new HubRequestQueue.HubStringRequest(url, param, future, future);
        request.setShouldCache(false);
        HubRequestQueue.getInstance(context).getRequestQueue().add(request);
        String result = future.get(10, TimeUnit.SECONDS); // Blocks for at most 10 seconds.
        // A body that parses to nothing is returned as null rather than raised as an exception, so
        // callers must handle a null result.
        JSONObject obj = JSON.parseObject(result);
        return obj;
    }


    /**
     * Sends the stored token to tokenLogin. The path is in the login-queue list, so a cancellation
     * triggered by 10030 does not remove this request.
     */
    public static void tokenLogin(Context context, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/account/v1/tokenLogin"), callback, param);
    }


    /**
     * No addToken here. Login and the account calls that follow, up to checkVerifyCode, send
     * neither a token nor a pageSize. Each of their paths matches an isLoginRequest suffix.
     */
    public static void login(Context context, String tel, String pw, String salt, String countryCode, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tel", tel);
        param.put("pw", pw);
        param.put("salt", salt);
        param.put("countryCode", countryCode);
        doBaseRequest(context, Constants.makeUri("/account/v1/login"), callback, param);
    }

    /**
     * Carries the same fields as resetPwd; only the path differs.
     */
    public static void register(Context context, String tel, String verifyCode, String pw, String salt, String countryCode, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tel", tel);
        param.put("verifyCode", verifyCode);
        param.put("pw", pw);
        param.put("salt", salt);
        param.put("countryCode", countryCode);
        doBaseRequest(context, Constants.makeUri("/account/v1/register"), callback, param);
    }

    /**
     * Uses the editPwByVerifyCode path, which is on the login queue and sends no token. updatePwd,
     * by contrast, sends the old password with the token to editPw on the main queue.
     */
    public static void resetPwd(Context context, String tel, String verifyCode, String pw, String salt, String countryCode, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tel", tel);
        param.put("verifyCode", verifyCode);
        param.put("pw", pw);
        param.put("salt", salt);
        param.put("countryCode", countryCode);
        doBaseRequest(context, Constants.makeUri("/account/v1/editPwByVerifyCode"), callback, param);
    }

    /**
     * Same map as sendRegisterSms and getSaltFromNet, sent to a different account path.
     */
    public static void sendForgetSms(Context context, String tel, String countryCode, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tel", tel);
        param.put("countryCode", countryCode);
        doBaseRequest(context, Constants.makeUri("/account/v1/sendSearchPwSms"), callback, param);
    }

    public static void sendRegisterSms(Context context, String tel, String countryCode, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tel", tel);
        param.put("countryCode", countryCode);
        doBaseRequest(context, Constants.makeUri("/account/v1/sendRegisterSms"), callback, param);
    }

    public static void getSaltFromNet(Context context, String tel, String countryCode, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tel", tel);
        param.put("countryCode", countryCode);
        doBaseRequest(context, Constants.makeUri("/account/v1/getSalt"), callback, param);
    }

    /**
     * The map is empty, so it has no token key and the empty-token check never drops it.
     * getVersionSupport posts to the same path with a fixed token value.
     */
    public static void queryVersion(Context context, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        doBaseRequest(context, Constants.makeUri("/account/v1/checkVersionSupport"), callback, param);
    }


    /**
     * Unlike the neighbouring account calls, no country code is sent.
     */
    public static void checkMobile(Context context, String tel, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tel", tel);
        doBaseRequest(context, Constants.makeUri("/account/v1/checkMobile"), callback, param);
    }

    /**
     * code is sent under the key verifyCode, and type is passed through as given.
     */
    public static void checkVerifyCode(Context context, String tel, String code, String type, String countryCode, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tel", tel);
        param.put("verifyCode", code);
        param.put("type", type);
        param.put("countryCode", countryCode);
        doBaseRequest(context, Constants.makeUri("/account/v1/checkVerifyCode"), callback, param);
    }

    /**
     * Pairs photoUrls[i] with size[i] into one map per photo under imageIds; two urls produce a
     * list of two image/size maps. size must be at least as long as photoUrls or the loop throws
     * ArrayIndexOutOfBoundsException, and any extra sizes are ignored. spaceId goes in as the Long
     * itself, whereas syncUploadPhotoToAlbum sends its text form.
     */
    public static JSONObject syncUploadPhotoUrl2Album(Context context, String[] photoUrls, String[] size, Long spaceId) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        ArrayList<Map<String, String>> imageIds = new ArrayList<>();

        for (int i = 0; i < photoUrls.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("image", photoUrls[i]);
            map.put("size", size[i]);
            imageIds.add(map);
        }
        param.put("imageIds", imageIds);
        return doSyncRequest(context, Constants.makeUri("/photoAlbum/v1/uploadPhoto2Album"), param);
    }

    /**
     * Single-photo form of the same upload. spaceId.toString() needs a non-null id.
     */
    public static JSONObject syncUploadPhotoToAlbum(Context context, String imageId, String size, Long spaceId) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId.toString());
        ArrayList<Map<String, String>> imageIds = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("image", imageId);
        map.put("size", size);
        imageIds.add(map);
        param.put("imageIds", imageIds);
        return doSyncRequest(context, Constants.makeUri("/photoAlbum/v1/uploadPhoto2Album"), param);
    }

    /**
     * Every entry uses the fixed size "854_480" and is keyed "image" like a photo. All entries go
     * to the same photo-album path as the two methods above.
     */
    public static JSONObject SyncUploadVideoUrl2Album(Context context, String[] urls, long spaceId) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        ArrayList<Map<String, String>> imageIds = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("image", urls[i]);
            map.put("size", "854_480");
            imageIds.add(map);
        }
        param.put("imageIds", imageIds);
        return doSyncRequest(context, Constants.makeUri("/photoAlbum/v1/uploadPhoto2Album"), param);
    }

    /**
     * The caller's map is sent as it is, with no addToken. It must already hold the token, since a
     * missing token is not added here. setSpaceMemberInfo, applyJoinSpace and CreateSpace work the
     * same way.
     */
    public static JSONObject syncPost(Context context, Map params) throws InterruptedException, ExecutionException, TimeoutException {
        return doSyncRequest(context, Constants.makeUri("/brandSpacePost/v1/reportPost"), params);
    }


    /**
     * Sends toSign to the signature endpoint and returns the envelope. The caller reads the
     * signature from its data.
     */
    public static JSONObject syncKS3Author(Context context, String toSign) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("toSign", toSign);
        return doSyncRequest(context, Constants.makeUri("/upload/v1/genKs3Signature"), param);
    }

    /**
     * The photo size is always "480_480", whatever image is sent. succInfo posts to the same path,
     * but takes the size from its caller and sends no location fields.
     */
    public static void saveUserInfo(Context context, String sex, String name, String photo, String birth, String country, String province, String city, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("sex", sex);
        param.put("name", name);
        param.put("photo", photo);
        param.put("birth", birth);
        param.put("size", "480_480");
        param.put("country", country);
        param.put("province", province);
        param.put("city", city);
        doBaseRequest(context, Constants.makeUri("/user/v1/saveUserInfo"), callback, param);
    }

    /**
     * Sends userId with the token. If the token is already empty, doBaseRequest drops the request
     * and no callback runs.
     */
    public static void loginOut(Context context, String userId, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("userId", userId);
        doBaseRequest(context, Constants.makeUri("/account/v1/destoryToken"), callback, param);
    }

    /**
     * 创建品牌空间
     */

    public static void createBrandSpace(Context context, String aPrivate, String name, String image, final OnDataBack callback) {
        // The single cover image is wrapped in a one-element list under imageIds. CreateSpace
        // posts to the same path but uses a map built by the caller.
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("private", aPrivate);
        param.put("name", name);
        ArrayList<Object> list = new ArrayList<>();
        list.add(image);
        param.put("imageIds", list);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/createBrandSpace"), callback, param);
    }

    /**
     * pageNumber is set before addToken. This order is harmless because addToken only writes token
     * and pageSize.
     */
    public static void getBrandSpaceList(Context context, String index, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("pageNumber", index);
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getBrandSpaceListByUserSelfAndUserJoin"), callback, param);
    }

    public static void getHomeSpaceList(Context context, String lastTime, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("lastTime", lastTime);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getHomeSpaceList"), callback, param);
    }


    /**
     * Builds the same map as syncGetSpacePermOrRelation. The synchronous form returns the raw
     * envelope and bypasses the session handling in doBaseRequest.
     */
    public static void getSpacePermOrRelation(Context context, String spaceId, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("spaceId", spaceId);
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getSpacePermOrRelation"), callback, param);
    }

    public static JSONObject syncGetSpacePermOrRelation(Context context, String spaceId) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> param = new HashMap<>();
        param.put("spaceId", spaceId);
        addToken(param);
        return doSyncRequest(context, Constants.makeUri("/brandSpace/v1/getSpacePermOrRelation"), param);
    }


    /**
     * Posts status and type for the space to setSpacePerm. spaceId is sent as the Long object.
     */
    public static void getSaveToServer(Context context, int status, Long spaceId, int type, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("type", type);
        param.put("status", status);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/setSpacePerm"), callback, param);
    }

    /**
     * 获取某个用户在本品牌空间内的信息。
     *
     * @param targetId
     * @param spaceId
     * @param callback
     */

    public static void getSpaceUserInfo(Context context, String targetId, String spaceId, OnDataBack callback) {
        // Same path as the overload below, which also sends inviter.
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("targetId", targetId);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getSpaceMemberInfo"), callback, param);
    }


    public static void getSpaceUserInfo(Context context, String targetId, String inviter, String spaceId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("targetId", targetId);
        param.put("spaceId", spaceId);
        param.put("inviter", inviter);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getSpaceMemberInfo"), callback, param);
    }


    /**
     * Synchronous form of the three-argument overload. It has no inviter and returns the envelope.
     */
    public static JSONObject SyncGetSpaceUserInfo(Context context, String targetId, String spaceId) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("targetId", targetId);
        param.put("spaceId", spaceId);
        return doSyncRequest(context, Constants.makeUri("/brandSpace/v1/getSpaceMemberInfo"), param);
    }

    /**
     * 删除评论
     *
     * @param spaceId
     * @param replyId
     * @param callback
     */

    public static void deleteReply(Context context, Long spaceId, String replyId, OnDataBack callback) {
        // Sends the reply id and the owning space id.
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("replyId", replyId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePostReply/v1/delBrandSpacePostReply"), callback, param);
    }

    /**
     * 发表评论
     *
     * @param spaceId
     * @param postId
     * @param targetId
     * @param content
     */

    public static void commentPublished(Context context, Long spaceId, Long postId, String targetId, String content, OnDataBack callback) {
        // targetId and content are passed through unchanged, together with the space and post ids.
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("postId", postId);
        param.put("targetId", targetId);
        param.put("content", content);
        doBaseRequest(context, Constants.makeUri("/brandSpacePostReply/v1/reportComment"), callback, param);
    }

    /**
     * 用户取消投票
     *
     * @param voteId
     * @param choiceId
     * @param callback
     */

    public static void userCancleVote(Context context, Long voteId, Long choiceId, final OnDataBack callback) {
        // Sends to cancelVotePost the same voteId/choiceId pair that getUserVote sends to
        // userVotePost.
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("voteId", voteId);
        param.put("choiceId", choiceId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/cancelVotePost"), callback, param);
    }

    /**
     * The key is spelled keyWord, the same as in searchMember and seachSpaceDetail.
     */
    public static void searchSpace(Context context, String keyword, int pageNumber, final OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("pageNumber", pageNumber);
        params.put("keyWord", keyword);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/searchSpaceList"), callback, params);
    }

    /**
     * Always asks for page 1, with the default pageSize of 30 from addToken.
     */
    public static void getRecommendSpace(Context context, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("pageNumber", 1);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/recommendSpace"), callback, param);
    }

    /**
     * sex is an int here, while saveUserInfo sends it as a String to the same path.
     */
    public static void succInfo(Context context, int sex, String name, String size, String photo, String birth, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("sex", sex);
        param.put("name", name);
        param.put("size", size);
        param.put("photo", photo);
        param.put("birth", birth);
        doBaseRequest(context, Constants.makeUri("/user/v1/saveUserInfo"), callback, param);
    }

    public static void getSpaceInfo(Context context, String spaceId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getSpaceInfo"), callback, param);
    }

    /**
     * Same path as the two-argument overload, with type and attach added.
     */
    public static void getSpaceInfo(Context context, String spaceId, String type, String attach, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("type", type);
        param.put("attach", attach);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getSpaceInfo"), callback, param);
    }


    /**
     * Synchronous form of the two-argument getSpaceInfo.
     */
    public static JSONObject syncGetSpaceInfo(Context context, String spaceId) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        return doSyncRequest(context, Constants.makeUri("/brandSpace/v1/getSpaceInfo"), param);
    }

    /**
     * targetId names the member who receives the space.
     */
    public static void handOverSpace(Context context, Long spaceId, String targetId, final OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        params.put("targetId", targetId);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/transferSpace"), callback, params);
    }

    public static void topSpace(Context context, long spaceId, int type, final OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        params.put("type", type);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/setTopBrandSpace"), callback, params);
    }

    /**
     * 获取品牌空间详情
     *
     * @param context
     * @param spaceId
     * @param index
     * @param callback
     */
    public static void getBrandSpaceDetail(Context context, String spaceId, String index, OnDataBack callback) {
        // index is sent as pageNumber with the default pageSize of 30. syncGetBrandSpaceDetail
        // builds the identical map.
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        params.put("pageNumber", index);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/getBrandSpacePostListByBrandSpaceId"), callback, params);
    }

    public static JSONObject syncGetBrandSpaceDetail(Context context, String spaceId, String index) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        params.put("pageNumber", index);
        return doSyncRequest(context, Constants.makeUri("/brandSpacePost/v1/getBrandSpacePostListByBrandSpaceId"), params);
    }

    /**
     * Sends the same fields as setSpaceNotice below, to a different path.
     */
    public static void updateSpaceOption(Context context, Long spaceId, int type, int flag, final OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        params.put("type", type);
        params.put("flag", flag);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/updateSpaceOption"), callback, params);
    }

    public static void setSpaceNotice(Context context, Long spaceId, int type, int flag, final OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        params.put("type", type);
        params.put("flag", flag);
        doBaseRequest(context, Constants.makeUri("/brandSpaceMsg/v1/setBrandSpaceNotiStatus"), callback, params);
    }

    public static void getSpaceNoticePostList(Context context, String spaceId, int pageNumber, OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        params.put("pageNumber", pageNumber);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/getSpaceNoticePostList"), callback, params);
    }

    public static void getSpaceNotiStatus(Context context, Long spaceId, final OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpaceMsg/v1/getBrandSpaceNotiStatus"), callback, params);
    }

    /**
     * Synchronous form of getSpaceNotiStatus. spaceId is sent as the Long.
     */
    public static JSONObject syncGetSpaceNotiStatus(Context context, Long spaceId) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        return doSyncRequest(context, Constants.makeUri("/brandSpaceMsg/v1/getBrandSpaceNotiStatus"), params);
    }

    /**
     * Shortcut for the first page of the paged overload.
     */
    public static void searchMember(Context context, Long spaceId, String key, final OnDataBack callback) {
        searchMember(context, 1, spaceId, key, callback);
    }

    public static void searchMember(Context context, int index, Long spaceId, String key, final OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        params.put("pageNumber", index);
        params.put("keyWord", key);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/searchSpaceMemberList"), callback, params);
    }

    public static void getSpacePerm(Context context, String spaceId, final OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getSpacePerm"), callback, params);
    }

    /**
     * The path comes from the caller. This method therefore serves any endpoint that takes only
     * spaceId and the token. isLoginRequest still decides the queue from the final address.
     */
    public static void deleteOrQuitBrandSpace(Context context, Long spaceId, String url, OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri(url), callback, params);
    }

    /**
     * 查询品牌空间详情
     *
     * @param context
     * @param index
     * @param spaceId
     * @param keyWordfinal
     * @param callback
     */
    public static void seachSpaceDetail(Context context, int index, long spaceId, String keyWordfinal, OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        params.put("pageNumber", index);
        params.put("keyWord", keyWordfinal);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/searchSpacePostList"), callback, params);
    }

    /**
     * 获取动态详情
     *
     * @param context
     * @param postId
     * @param favoriteSize
     * @param callback
     */
    public static void getPostDetail(Context context, String postId, int favoriteSize, OnDataBack callback) {
        // favoriteSize is sent as text; 5 becomes "5".
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("postId", postId);
        param.put("favoriteSize", favoriteSize + "");
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/getBrandSpacePostDetail"), callback, param);
    }

    /**
     * 用户投票
     */
    public static void getUserVote(Context context, Long voteId, Long choiceId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("voteId", voteId);
        param.put("choiceId", choiceId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/userVotePost"), callback, param);
    }

    /**
     * Sends the vote, space and post ids together.
     */
    public static void getVoteDetail(Context context, Long voteId, Long spaceId, Long postId, OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("voteId", voteId);
        params.put("spaceId", spaceId);
        params.put("postId", postId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/voteDetail"), callback, params);
    }

    public static void endVote(Context context, Long voteId, Long spaceid, OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("voteId", voteId);
        params.put("spaceId", spaceid);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/closeVote"), callback, params);
    }

    /**
     * Paging uses an index key instead of pageNumber, as getTargetPostList also does. addToken
     * still adds pageSize 30.
     */
    public static void getComment(Context context, Long postId, Long index, OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("postId", postId);
        params.put("index", index);
        doBaseRequest(context, Constants.makeUri("/brandSpacePostReply/v1/commentList"), callback, params);
    }


    /**
     * postId and type are primitive longs, while spaceId is a Long that may be null.
     */
    public static void favirutePost(Context context, Long spaceId, long postId, long type, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("postId", postId);
        param.put("spaceId", spaceId);
        param.put("type", type);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/favoritePost"), callback, param);
    }

    /**
     * Only the content and token are sent, to a path the caller supplies.
     */
    public static void reportOpinion(Context context, String feedbackContent, String url, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("content", feedbackContent);
        doBaseRequest(context, Constants.makeUri(url), callback, param);
    }

    /**
     * reportPost, deletePost and joinSpaceManage all take their path from the caller, like
     * reportOpinion.
     */
    public static void reportPost(Context context, long postId, String reportContent, String url, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("postId", postId);
        param.put("content", reportContent);
        doBaseRequest(context, Constants.makeUri(url), callback, param);
    }

    public static void deletePost(Context context, long spaceId, long postId, String url, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("postId", postId);
        doBaseRequest(context, Constants.makeUri(url), callback, param);
    }

    /**
     * 帖子置顶点击
     *
     * @param context
     * @param type
     * @param postId
     * @param callback
     */
    public static void topPost(Context context, int type, long postId, OnDataBack callback) {
        // type is passed through to setTopPost without checking.
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("type", type);
        param.put("postId", postId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/setTopPost"), callback, param);
    }

    /**
     * salt is sent together with the old and new password.
     */
    public static void updatePwd(Context context, String oldPw, String newPw, String salt, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("oldPw", oldPw);
        param.put("newPw", newPw);
        param.put("salt", salt);
        doBaseRequest(context, Constants.makeUri("/account/v1/editPw"), callback, param);
    }

    /**
     * The token is passed in instead of coming from addToken. These calls therefore send no
     * pageSize, and an empty token argument makes doBaseRequest drop them silently.
     */
    public static void getMyMsgList(Context context, String token, String type, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", token);
        param.put("type", type);
        doBaseRequest(context, Constants.makeUri("/brandSpaceMsg/v1/getMyMsgList"), callback, param);
    }


    /**
     * The whole id list is sent in one request under msgIds.
     */
    public static void batchUpdateMsgStatus(Context context, List<Long> msgIds, String token, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", token);
        param.put("msgIds", msgIds);
        doBaseRequest(context, Constants.makeUri("/brandSpaceMsg/v1/batchUpdateMsgStatus"), callback, param);
    }


    public static JSONObject setSpaceMemberInfo(Context context, Map params) throws InterruptedException, ExecutionException, TimeoutException {
        return doSyncRequest(context, Constants.makeUri("/brandSpace/v1/setSpaceMemberInfo"), params);
    }


    /**
     * The pageSize of 36 replaces the 30 from addToken because it is put afterwards. Swapping the
     * two calls would send 30.
     */
    public static void getPhotoAlbum(Context context, String mSpaceId, String pageNumber, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", mSpaceId);
        param.put("pageNumber", pageNumber);
        param.put("pageSize", 36);
        doBaseRequest(context, Constants.makeUri("/photoAlbum/v1/getPhotoList2Album"), callback, param);
    }

    /**
     * imageIds is the caller's list, put into the map directly.
     */
    public static void deletePhotoAlbum(Context context, String mSpaceId, ArrayList<String> imageIds, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", mSpaceId);
        param.put("imageIds", imageIds);
        doBaseRequest(context, Constants.makeUri("/photoAlbum/v1/delPhoto2Album"), callback, param);
    }

    public static void joinSpaceManage(Context context, String spaceId, String targetId, String url, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("spaceId", spaceId);
        param.put("targetId", targetId);
        addToken(param);
        doBaseRequest(context, Constants.makeUri(url), callback, param);
    }

    /**
     * Caller-built map with no token added; see syncPost.
     */
    public static JSONObject applyJoinSpace(Context context, Map params) throws InterruptedException, ExecutionException, TimeoutException {
        return doSyncRequest(context, Constants.makeUri("/brandSpace/v1/joinBrandSpace"), params);
    }

    public static JSONObject CreateSpace(Context context, Map params) throws InterruptedException, ExecutionException, TimeoutException {
        return doSyncRequest(context, Constants.makeUri("/brandSpace/v1/createBrandSpace"), params);
    }

    /**
     * amount is sent under count and type under goodId, to a path the caller supplies.
     * getWXpayOrder builds the same map.
     */
    public static void getAlipayOrder(Context context, String amount, String type, String url, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("count", amount);
        param.put("goodId", type);
        doBaseRequest(context, Constants.makeUri(url), callback, param);
    }

    /**
     * These two keys use snake case, unlike the camel-case keys elsewhere.
     */
    public static void getAlipayStatul(Context context, String transactionId, String outTradeNo, String url, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("transaction_id", transactionId);
        param.put("out_trade_no", outTradeNo);
        doBaseRequest(context, Constants.makeUri(url), callback, param);
    }

    public static void getWXpayOrder(Context context, String amount, String type, String url, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("count", amount);
        param.put("goodId", type);
        doBaseRequest(context, Constants.makeUri(url), callback, param);
    }

    /**
     * The second argument is used as the request path, not as a field.
     */
    public static void cancelOrder(Context context, String orderId, String payType, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("orderId", orderId);
        doBaseRequest(context, Constants.makeUri(payType), callback, param);
    }

    /**
     * The order id is sent under the key order, not orderId as in cancelOrder.
     */
    public static void checkOrder(Context context, String order, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("order", order);
        doBaseRequest(context, Constants.makeUri("/payment/v1/queryOrder"), callback, param);
    }

    /**
     * TextUtils.isEmpty is true for null and "", and in either case photo is sent as the integer
     * -1 instead of text. The cover image is wrapped in a one-element imageIds list, as in
     * createBrandSpace.
     */
    public static void firstCreateBrandSpace(Context context, String aPrivate, String spaceName, String image, String name, String sex, String photo, String birth, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("private", aPrivate);
        param.put("spaceName", spaceName);
        ArrayList<Object> list = new ArrayList<>();
        list.add(image);
        param.put("imageIds", list);
        param.put("name", name);
        param.put("sex", sex);
        param.put("photo", TextUtils.isEmpty(photo) ? -1 : photo);
        param.put("birth", birth);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/firstCreateBrandSpace"), callback, param);
    }

    public static void getTargetPostList(Context context, String spaceId, String targetId, Long index, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("targetId", targetId);
        param.put("index", index);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/getTargetPostList"), callback, param);
    }

    /**
     * The map holds only the token and pageSize. SyncGetIMSpaceInfo sends the same map
     * synchronously.
     */
    public static void getIMSpaceInfo(Context context, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getAllMySpace"), callback, param);
    }

    public static JSONObject SyncGetIMSpaceInfo(Context context) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        return doSyncRequest(context, Constants.makeUri("/brandSpace/v1/getAllMySpace"), param);
    }

    /**
     * lastTime is the stored member update time for this space, read through
     * SharedPreferencesUtils with the id's text form as key. The synchronous form below sends no
     * lastTime. spaceId must be non-null for toString.
     */
    public static void getIMSpaceMemberList(Context context, Long spaceId, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId.toString());
        param.put("lastTime", SharedPreferencesUtils.getgSpaceMemberUpdateTime(context, spaceId.toString()));
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getBrandSpaceMemberListBySpaceId"), callback, param);
    }

    public static JSONObject SyncGetIMSpaceMemberList(Context context, Long spaceId) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId.toString());
        return doSyncRequest(context, Constants.makeUri("/brandSpace/v1/getBrandSpaceMemberListBySpaceId"), param);
    }


    /**
     * The member ids go in as the caller's array under memberIds.
     */
    public static void getDeleteMember(Context context, Long spaceId, Object[] list, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("memberIds", list);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/delBrandSpaceMember"), callback, param);
    }

    /**
     * uid is sent as targetId. type is passed through to setSpaceAdmin.
     */
    public static void setAdministrator(Context context, Long spaceId, String uid, int type, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("targetId", uid);
        param.put("type", type);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/setSpaceAdmin"), callback, param);
    }


    /**
     * 检查是否应该提示通知群通知。
     *
     * @param context
     */

    public static void checkNotify(Context context, final OnDataBack callback) {
        // The map holds only the token and pageSize.
        final HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/brandSpaceMsg/v1/getSimpleMsgByIM"), callback, param);
    }

    /**
     * The installation identifier is sent under deviceId.
     */
    public static void pushInstallation(Context context, String currentInstallation, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("deviceId", currentInstallation);
        doBaseRequest(context, Constants.makeUri("/account/v1/pushUserInfoRecord"), callback, param);
    }


    public static void genCommand(Context context, String spaceId, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/genCommand"), callback, param);
    }

    /**
     * Synchronous form of genCommand, with the same map.
     */
    public static JSONObject syncGenCommand(Context context, String spaceId) throws InterruptedException, ExecutionException, TimeoutException {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        return doSyncRequest(context, Constants.makeUri("/brandSpace/v1/genCommand"), param);
    }

    /**
     * Sends the command text for the server to check.
     */
    public static void checkCommand(Context context, String command, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("command", command);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/checkCommand"), callback, param);
    }

    /**
     * text is sent as content together with the space and post ids.
     */
    public static void ForwardPost(Context context, String text, String spaceId, String postId, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("content", text);
        param.put("spaceId", spaceId);
        param.put("postId", postId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/reprintPost"), callback, param);
    }

    /**
     * size is "480_480" only when image is non-null. Otherwise the size key is still present but
     * holds null, and so does image. lng goes under the key long.
     */
    public static void updateSpaceInfo(Context context, String spaceId, String name, String image, String spaceDes, String spaceAddress, String lng, String lat, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("name", name);
        param.put("image", image);
        param.put("size", image != null ? "480_480" : null);
        param.put("spaceDes", spaceDes);
        param.put("spaceAddress", spaceAddress);
        param.put("long", lng);
        param.put("lat", lat);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/setBrandSpaceInfo"), callback, param);
    }

    /**
     * perm is sent under the key private, as in createBrandSpace.
     */
    public static void setSpaceToPrivate(Context context, String spaceId, String perm, final OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        params.put("spaceId", spaceId);
        params.put("private", perm);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/setBrandSpacePrivate"), callback, params);
    }

    public static void getDefaultImage(Context context, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getSysBrandSpaceCover"), callback, param);
    }

    /**
     * Like getDefaultImage, with a type filter added.
     */
    public static void getSysBrandSpaceCoverByType(Context context, String type, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("type", type);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getSysBrandSpaceCoverByType"), callback, param);
    }


    public static void getUserMoney(Context context, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getUserMoneyInfo"), callback, param);
    }

    /**
     * Every paged gold-exchange list below sends pageNumber with the default pageSize of 30.
     */
    public static void getMoneyChargeHistory(Context context, int page, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("pageNumber", page);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getUserChargeRecordList"), callback, param);
    }

    public static void getGainGiftHistory(Context context, int page, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("pageNumber", page);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getReceiveGiftList"), callback, param);
    }

    public static void getSendGiftList(Context context, int page, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("pageNumber", page);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getSendGiftList"), callback, param);
    }


    public static void getGiftList(Context context, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getGiftInfo"), callback, param);
    }


    /**
     * Pages one space's fee list.
     */
    public static void getSpaceOwnerFeeList(Context context, int page, String spaceId, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("pageNumber", page);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getSpaceOwnerFeeList"), callback, param);
    }

    /**
     * 用户作为品牌详情
     *
     * @param context
     * @param callback
     */

    public static void getUserAsSpaceOwnerHistory(Context context, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getUserAsSpaceOwnerHistory"), callback, param);
    }


    /**
     * Sends the gift, count, recipient and space, plus imFlag and informType as given.
     */
    public static void sendGift(Context context, Long giftId, String targetId, String spaceId, int imFlag, String informType, int count, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("giftId", giftId);
        param.put("count", count);
        param.put("targetId", targetId);
        param.put("imFlag", imFlag);
        param.put("informType", informType);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/giveGift"), callback, param);
    }


    /**
     * goldId is sent under count, and goodId is always 1. wxBuyGold builds the same map for its
     * own path.
     */
    public static void aliBuyGold(Context context, Long goldId, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("count", goldId);
        param.put("goodId", 1);
        doBaseRequest(context, Constants.makeUri("/payment/v1/aliBuyGold"), callback, param);
    }


    public static void getUserSendReceiveGiftCount(Context context, String spaceId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getUserSendReceiveGiftCount"), callback, param);
    }


    public static void wxBuyGold(Context context, Long goldId, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("count", goldId);
        param.put("goodId", 1);
        doBaseRequest(context, Constants.makeUri("/payment/v1/wxBuyGold"), callback, param);
    }


    /**
     * The timestamp is sent under the key time.
     */
    public static void getMemberListBySpaceId(Context context, String spaceId, String timeStamp, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("time", timeStamp);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getMemberInfoByTimeSpaceId"), callback, param);
    }


    /**
     * The caller's array goes in under spaceIds.
     */
    public static void getProfileInSpaceIds(Context context, String[] spaceIds, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceIds", spaceIds);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getMemberInfoBySpaceIds"), callback, param);
    }

    /**
     * Posts an empty map with no token to Constants.SERVER_TIME and reads data as a double.
     * getDoubleValue gives 0 when data is absent.
     */
    public static double syncGetServerTime(Context context) throws InterruptedException, ExecutionException, TimeoutException {
        return doSyncRequest(context, Constants.makeUri(Constants.SERVER_TIME), new HashMap<String, Object>()).getDoubleValue("data");
    }

    public static void noticePost(Context context, int type, long postId, String spaceId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("type", type);
        param.put("postId", postId);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/setPostNoticeStatus"), callback, param);
    }

    /**
     * pageSize is replaced with the text "10" after addToken, instead of the integer 30.
     */
    public static void favoriteListPost(Context context, String postId, int pageNumber, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("postId", postId);
        param.put("pageNumber", pageNumber);
        param.put("pageSize", "10");

        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/getPostFavoriteList"), callback, param);
    }

    /**
     * OnDataBack<JSON> accepts both the object and the array form that doBaseRequest may deliver.
     */
    public static void followSpace(Context context, String spaceId, OnDataBack<JSON> callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/userFollowSpace"), callback, param);
    }

    public static void cancelFollowSpace(Context context, String spaceId, OnDataBack<JSON> callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/userCancelFollowSpace"), callback, param);
    }

    /**
     * giftId is sent under giftPurchaseId.
     */
    public static void getGiftPurchaseRecord(Context context, String giftId, final OnDataBack<JSON> callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("giftPurchaseId", giftId);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getGiftPurchaseRecord"), callback, param);
    }

    /**
     * The start and end times go under st and et. getReceiveBoxRanking and getSendeBoxRanking use
     * the same keys.
     */
    public static void spaceGiftStatisticsList(Context context, String spaceId, int pageNumber, String sartTime, String endTime, String type, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("pageNumber", pageNumber);
        param.put("st", sartTime);
        param.put("et", endTime);
        param.put("type", type);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getSpaceGiftStatisticsList"), callback, param);
    }

    /**
     * type is always "1".
     */
    public static void setNoticeReadStatus(Context context, String postId, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("postId", postId);
        param.put("type", "1");
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/setNoticeReadStatus"), callback, param);
    }

    public static void getSpaceTopPostCount(Context context, String spaceId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/getSpaceTopPostCount"), callback, param);
    }

    /**
     * All ids and the page number are sent as Strings.
     */
    public static void getEventReservationList(Context context, String eventId, String spaceId, String postId, String pageNumber, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("eventId", eventId);
        param.put("spaceId", spaceId);
        param.put("postId", postId);
        param.put("pageNumber", pageNumber);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/getEventReservationList"), callback, param);
    }

    /**
     * id goes under eventId and comment under comments.
     */
    public static void eventReservation(Context context, String id, String contact, String comment, String postId, String eventDeposit, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("eventId", id);
        param.put("contact", contact);
        param.put("comments", comment);
        param.put("postId", postId);
        param.put("eventDeposit", eventDeposit);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/eventReservation"), callback, param);
    }

    public static void getEventReservationInfo(Context context, String eventId, String spaceId, String postId, String targetId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("eventId", eventId);
        param.put("spaceId", spaceId);
        param.put("postId", postId);
        param.put("targetId", targetId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/getEventReservationInfo"), callback, param);
    }

    public static void eventDetail(Context context, String eventId, String spaceId, String postId, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("eventId", eventId);
        param.put("spaceId", spaceId);
        param.put("postId", postId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/eventDetail"), callback, param);
    }

    public static void eventReservationOver(Context context, String eventId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("eventId", eventId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/eventReservationOver"), callback, param);
    }

    public static void restartEvent(Context context, String eventId, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("eventId", eventId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/restartEvent"), callback, param);
    }

    /**
     * id is sent as eventId, along with the reservation to cancel.
     */
    public static void cancelEventReservation(Context context, String id, String reservationId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("eventId", id);
        param.put("reservationId", reservationId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/cancelEventReservation"), callback, param);
    }

    public static void getSpaceGiftStatisticsTotal(Context context, String spaceId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getSpaceGiftStatisticsTotal"), callback, param);
    }

    /**
     * Pages the readers of one notice post.
     */
    public static void getNoticePostReadMemberList(Context context, String postId, int pageNumber, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("postId", postId);
        param.put("pageNumber", pageNumber);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/getNoticePostReadMemberList"), callback, param);
    }

    public static void getMemberJoinInfo(Context context, String spaceId, String targetId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("targetId", targetId);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getMemberJoinInfo"), callback, param);
    }

    public static void setSpaceMemberTitle(Context context, String spaceId, String targetId, String title, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("targetId", targetId);
        param.put("title", title);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/setSpaceMemberTitle"), callback, param);
    }

    public static void getSpaceGiftRatio(Context context, String spaceId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getSpaceGiftRatio"), callback, param);
    }

    /**
     * ratio is sent as the int given, without a range check.
     */
    public static void setSpaceGiftRatio(Context context, String spaceId, int ratio, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("ratio", ratio);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/setSpaceGiftRatio"), callback, param);
    }

    public static void sendCashMsg(Context context, String tel, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("tel", tel);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/sendCashMsg"), callback, param);
    }

    public static void getTransferTransanctionRecordList(Context context, int pageNumber, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("pageNumber", pageNumber);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getTransferTransanctionRecordList"), callback, param);
    }

    public static void cashOutRecordList(Context context, int pageNumber, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("pageNumber", pageNumber);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/cashOutRecordList"), callback, param);
    }

    /**
     * Copies each bank and identity field from QXApplyCash, plus the goldingot amount, into the
     * map, along with the verifyCode argument.
     */
    public static void cashOut(Context context, QXApplyCash cash, String verifyCode, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("userBankName", cash.getUserBankName());
        param.put("userBank", cash.getUserBank());
        param.put("userBankBranchName", cash.getUserBankBranchName());
        param.put("userBankAccountNumber", cash.getUserBankAccountNumber());
        param.put("userBankMobileNumber", cash.getUserBankMobileNumber());
        param.put("userIDNumber", cash.getUserIDNumber());
        param.put("goldingot", cash.getGoldingot());
        param.put("verifyCode", verifyCode);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/cashOut"), callback, param);
    }

    public static void getRate(Context context, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getRate"), callback, param);
    }

    public static void getMemberListWithTitle(Context context, String spaceId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getMemberWithTitleList"), callback, param);
    }

    public static void getBindBankInfo(Context context, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getBindBankInfo"), callback, param);
    }

    public static void getUserGoldInGot(Context context, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getUserGoldingot"), callback, param);
    }

    /**
     * userIds is parsed from JSON text and sent only when the box source is not "1"; for source
     * "1" the key is left out. Text that is not a valid JSON array makes parseArray throw before
     * anything is sent.
     */
    public static void genGoldBox(Context context, String spaceId, QXGoldBox qxGoldBox, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        if (!"1".equals(qxGoldBox.getBoxSource()))
            param.put("userIds", JSON.parseArray(qxGoldBox.getUserIds()));
        param.put("describe", qxGoldBox.getBoxDes());
        param.put("type", qxGoldBox.getBoxType());
        param.put("source", qxGoldBox.getBoxSource());
        param.put("count", qxGoldBox.getCount());
        param.put("gold", qxGoldBox.getGold());
        doBaseRequest(context, Constants.makeUri("/box/v1/genGoldBox"), callback, param);
    }

    /**
     * pageNumber is a String here, while getRobWordsBoxRecordList takes an int.
     */
    public static void getGoldBoxInfo(Context context, String spaceId, String boxId, String pageNumber, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("boxId", boxId);
        param.put("pageNumber", pageNumber);
        doBaseRequest(context, Constants.makeUri("/box/v1/getBoxDetail"), callback, param);
    }

    /**
     * Sends the same map shape as robWordsBox, to the gold-box path.
     */
    public static void robGoldBox(Context context, String spaceId, String boxId, String boxSource, String convId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("boxId", boxId);
        param.put("source", boxSource);
        param.put("convId", convId);
        doBaseRequest(context, Constants.makeUri("/box/v1/robGoldBox"), callback, param);
    }

    public static void getUserGoldBoxRelation(Context context, String spaceId, String boxId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("boxId", boxId);
        doBaseRequest(context, Constants.makeUri("/box/v1/getUserGoldBoxRelation"), callback, param);
    }

    public static void robWordsBox(Context context, String spaceId, String boxId, String boxSource, String convId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("boxId", boxId);
        param.put("source", boxSource);
        param.put("convId", convId);
        doBaseRequest(context, Constants.makeUri("/box/v1/robWordsBox"), callback, param);
    }

    public static void getRobGoldBoxRecordList(Context context, String spaceId, String boxId, String pageNumber, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("boxId", boxId);
        param.put("pageNumber", pageNumber);
        doBaseRequest(context, Constants.makeUri("/box/v1/getRobGoldBoxRecordList"), callback, param);
    }

    public static void getRobRecordByBoxId(Context context, String spaceId, String boxId, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("boxId", boxId);
        doBaseRequest(context, Constants.makeUri("/box/v1/getRobRecordByBoxId"), callback, param);
    }

    /**
     * la goes under lat and lo under long, both as doubles.
     */
    public static void getAroundSpaceList(Context context, double la, double lo, int pageNumber, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("lat", la);
        param.put("long", lo);
        param.put("pageNumber", pageNumber);
        doBaseRequest(context, Constants.makeUri("/brandSpace/v1/getAroundSpaceList"), callback, param);
    }

    public static void getReceiveBoxRanking(Context context, String spaceId, String st, String et, String pageNumber, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("st", st);
        param.put("et", et);
        param.put("pageNumber", pageNumber);
        doBaseRequest(context, Constants.makeUri("/box/v1/getReceiveBoxRanking"), callback, param);
    }

    public static void getSendeBoxRanking(Context context, String spaceId, String startTime, String endTime, int pageNumber, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("st", startTime);
        param.put("et", endTime);
        param.put("pageNumber", pageNumber);
        doBaseRequest(context, Constants.makeUri("/box/v1/getSendBoxRanking"), callback, param);
    }

    /**
     * Sends the literal token "countrycode" instead of the session token. The empty-token check
     * therefore passes even when no one is logged in. The path is in the login-queue list, and
     * queryVersion posts to the same path with no token.
     */
    public static void getVersionSupport(Context context, final OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", "countrycode");
        doBaseRequest(context, Constants.makeUri("/account/v1/checkVersionSupport"), callback, param);
    }

    public static void getRobWordsBoxRecordList(Context context, String spaceId, String boxId, int pageNumber, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        param.put("boxId", boxId);
        param.put("pageNumber", pageNumber);
        doBaseRequest(context, Constants.makeUri("/box/v1/getRobWordsBoxRecordList"), callback, param);
    }

    /**
     * Uses the same userIds rule as genGoldBox, skipping the field when boxSource is "1". convId
     * goes under conversationId here, but under convId in robWordsBox.
     */
    public static void genWordsBox(Context context, String spaceId, String userIds, List paper, String convId, String boxSource, OnDataBack callback) {
        HashMap<String, Object> param = new HashMap<>();
        addToken(param);
        param.put("spaceId", spaceId);
        if (!"1".equals(boxSource))
            param.put("userIds", JSON.parseArray(userIds));
        param.put("paper", paper);
        param.put("conversationId", convId);
        param.put("source", boxSource);
        doBaseRequest(context, Constants.makeUri("/box/v1/genWordsBox"), callback, param);
    }

    /**
     * Builds three nested maps. The box fields go into para, para sits under "box" in param, and
     * param sits under "sub" in params. Only the outer map gets the token, pageSize and spaceId.
     * The result is posted to reportPost, the path syncPost uses.
     */
    public static void genWordsBoxFromTimeLine(Context context, String spaceId, String isAllowFollower, String boxSource, List paper, OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> param = new HashMap<>();
        HashMap<String, Object> para = new HashMap<>();
        addToken(params);
        para.put("isAllowFollower", isAllowFollower);
        para.put("source", boxSource);
        para.put("paper", paper);
        param.put("box", para);
        params.put("sub", param);
        params.put("spaceId", spaceId);
        doBaseRequest(context, Constants.makeUri("/brandSpacePost/v1/reportPost"), callback, params);
    }

    /**
     * Sends only the token and pageSize.
     */
    public static void getUserIsCashOutInWeek(Context context, OnDataBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        addToken(params);
        doBaseRequest(context, Constants.makeUri("/goldExchange/v1/getUserIsCashOutInWeek"), callback, params);
    }
}
