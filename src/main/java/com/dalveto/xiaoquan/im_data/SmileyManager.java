/*
 * Keeps the emoji (smiley) groups a user has collected, loading each group's JSON description from
 * a local cache file and refreshing it from the server through FileDownLoader. initData must run
 * first for a user: it reads a map of directory to last download time from SharedPreferences,
 * parses any cached file per group and starts downloads for groups that are missing or stale.
 * onLoadingComplete then parses the downloaded file, stamps the group with the current time, saves
 * the map and posts SmileyDataUpdata on the EventBus. Parsed groups live in a map guarded by lock,
 * which getSmileyDataList and getSmileyContentUrl read.
 */
package com.dalveto.xiaoquan.im_data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.im_controller.HubIM;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.im_utils.file_download.FileDownLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SmileyManager implements FileDownLoader.FileDownloadingListener {
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Parsed groups keyed by their directory name, as put there by addDataToSmileyManager.
     */
    private HashMap<String, SmileyData> mSmileyDataManager = new HashMap<String, SmileyData>();
    private final Object lock = new Object();
    /**
     * Collected group directory mapped to the time in milliseconds it was last downloaded; null
     * until initData or a completed download creates it, and saved as JSON under the user id plus
     * "_CollectSmiley".
     */
    HashMap<String, Long> mSmileyNameMap = null;
    /**
     * User whose collection is loaded; initData does nothing when called again with the same id.
     */
    private String mCacheUid = "";
    FileDownLoader mFileDownLoader = new FileDownLoader(false);

    private static SmileyManager smileyManagerInstance = null;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls get the
     * same object.
     */
    public static synchronized SmileyManager getInstance() {
        if (null == smileyManagerInstance) {
            smileyManagerInstance = new SmileyManager();
        }
        return smileyManagerInstance;
    }

    public ArrayList<SmileyData> getSmileyDataList() {
        ArrayList<SmileyData> smileyDataList = null;
        synchronized (lock) {
            try {
                // The list is new on each call but holds the same SmileyData objects as the map.
                smileyDataList = new ArrayList<SmileyData>();
                Iterator<Map.Entry<String, SmileyData>> iter = mSmileyDataManager.entrySet().iterator();
                for (; iter.hasNext(); ) {
                    Map.Entry<String, SmileyData> entry = iter.next();
                    SmileyData smileyData = entry.getValue();
                    if (null != smileyData) {
                        // Groups whose directory is "game" are inserted at the front; the rest
                        // follow in HashMap order, which is not fixed.
                        if ((smileyData.directory != null) && (smileyData.directory.equals("game"))) {
                            smileyDataList.add(0, smileyData);
                        } else {
                            smileyDataList.add(smileyData);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure yields null rather than a partial list.
                smileyDataList = null;
            }
        }
        return smileyDataList;
    }

    /**
     * @description 获取已收藏的表情内容列表
     */
    public Set<String> getAlreadySelectSmileyList() {
        // Returns the live key set of the collection map, so removals through UpdateSmileyDate
        // show up in it; null before any data is loaded.
        return (mSmileyNameMap == null) ? null : mSmileyNameMap.keySet();
    }

    /**
     * 获取指定表情组的表情内容的url
     *
     * @param smileyCellData 指定的表情内容,正在使用中
     * @return
     */
    public static String createSmileyContentUrl(SmileyCellData smileyCellData) {
        String smileyContentUrl = null;
        if (null == smileyCellData) {
            smileyContentUrl = null;
        } else {
            smileyContentUrl = smileyCellData.cellContentUrl;
            // A cell with a game list has no fixed content: each call picks one of its entries at
            // random, so two calls may return different urls.
            if (smileyCellData.cellGameDataList != null) {
                smileyContentUrl = SmileyManager.getRandomContent(smileyCellData.cellGameDataList);
            }
        }
        return smileyContentUrl;
    }

    /**
     * 获取指定表情组的表情内容的url
     *
     * @param type         指定的表情组ID,表情分组标识
     * @param smileyCellId 指定的表情内容ID
     * @return
     */
    public String getSmileyContentUrl(String type, int smileyCellId) {
        String smileyContentUrl = null;
        synchronized (lock) {
            try {
                SmileyData smileyData = mSmileyDataManager.get(type);
                // An unknown type leaves smileyData null and an index outside the list throws;
                // both are caught below and give null.
                SmileyCellData smileyCellData = smileyData.smileyDataList.get(smileyCellId);
                smileyContentUrl = smileyCellData.cellContentUrl;
                if (smileyCellData.cellGameDataList != null) {
                    smileyContentUrl = SmileyManager.getRandomContent(smileyCellData.cellGameDataList);
                }
            } catch (Exception e) {
                e.printStackTrace();
                smileyContentUrl = null;
            }
        }
        return smileyContentUrl;
    }

    private static String getRandomContent(
            ArrayList<GameDataDetail> cellGameDataList) {
        String smileyContentUrl = null;
        if (null != cellGameDataList) {
            int maxNum = cellGameDataList.size();
            // Math.random() is in [0, 1), so the index runs from 0 to size - 1; for size 3 a draw
            // of 0.7 gives 2.1, truncated to 2. An empty list gives 0, which fails num < maxNum,
            // so null is returned.
            int num = (int) (Math.random() * maxNum);
            if ((num >= 0) && (num < maxNum)) {
                smileyContentUrl = cellGameDataList.get(num).url;
            }
        }
        return smileyContentUrl;
    }

    /**
     * @description 按用户加载收藏的表情数据
     */
    public void initData(String uid) {
        // Runs only for a non-empty, new user id; repeated calls for the same user keep the loaded
        // data and start no downloads.
        if ((Utils.checkStrinIsNull(uid)) || (uid.equals(mCacheUid))) {
            return;
        }
        mCacheUid = uid;
        synchronized (lock) {
            mSmileyDataManager.clear();
        }

        // Read data from cache
        String jsonStr = User.getSharedPreferences().getString(mCacheUid + "_CollectSmiley", null);
        if (!TextUtils.isEmpty(jsonStr)) {
            mSmileyNameMap = JsonUtils.fromJsonString(jsonStr, HashMap.class);
            // The "game" group is always part of the collection; with time 0 its age equals the
            // current epoch time, so it is judged as if never downloaded.
            if (!mSmileyNameMap.containsKey("game"))
                mSmileyNameMap.put("game", (long) 0);
        } else {
            mSmileyNameMap = new HashMap<String, Long>();
            mSmileyNameMap.put("game", (long) 0);
        }

        if ((mSmileyNameMap != null) && (!mSmileyNameMap.isEmpty())) {
            Iterator<Map.Entry<String, Long>> iter = mSmileyNameMap.entrySet().iterator();
            for (; iter.hasNext(); ) {
                Map.Entry<String, Long> entry = iter.next();
                String name = entry.getKey();
                Long lastTime = entry.getValue();
                loadUserSmileyData(name, lastTime);
            }
            // One event after all cached groups are parsed; downloads post their own event when
            // they complete.
            eventBus.post(new EventBusNotice.SmileyDataUpdata());
        }
    }

    private void loadUserSmileyData(String name, long lostTime) {
        if (Utils.checkStrinIsNull(name)) {
            return;
        }
        // Each group is cached in a file named after its directory, and the same name is appended
        // to the download address.
        String localPath = getSmileySaveDir() + File.separator + name;
        String url = SMILEY_TYPE_URL + name;
        boolean bNeedUpdate = false;
        // File.length() is 0 for a missing file, so both a missing and an empty file trigger a
        // download.
        if (new File(localPath).length() > 0) {
            String jsonContent = readLocalJson(localPath);
            addDataToSmileyManager(jsonContent);
        } else {
            bNeedUpdate = true;
        }
        //超过更新时间间隔则重新下载
        if (System.currentTimeMillis() - lostTime > Constant.UPDATE_SMILEY_INTERVAL) {
            bNeedUpdate = true;
        }
        if (bNeedUpdate) {
            // Completion comes back through onLoadingComplete on this object; the handler passed
            // is bound to the main looper.
            mFileDownLoader.downloadFile(url, localPath, new Handler(Looper.getMainLooper()), this);
        }
    }

    /**
     * if the data have json format,then return the directory, else return null!
     */
    private String addDataToSmileyManager(String jsonContent) {
        String result = null;
        try {
            JSONObject obj = JSON.parseObject(jsonContent);
            if (null != obj) {
                Object dataUrlList = obj.get("data");
                if (dataUrlList instanceof JSONObject) {
                    JSONObject strenthList = JSONObject.class.cast(dataUrlList);
                    JSONArray packs = strenthList.getJSONArray("packs");
                    JSONArray list = strenthList.getJSONArray("list");
                    // Expected shape is data.packs and data.list as arrays of equal, non-zero
                    // length, where list[i] holds the items of packs[i]; anything else adds
                    // nothing and returns null.
                    if ((packs instanceof JSONArray) && (!packs.isEmpty()) && (list instanceof JSONArray) && (packs.size() == list.size())) {
                        int numTitle = packs.size();
                        SmileyData smileyData = new SmileyData();
                        // The group's title, icon and directory always come from the first pack.
                        JSONObject tempObj = (JSONObject) packs.get(0);
                        smileyData.smileytitle = tempObj.getString("name");
                        smileyData.smileyIconUrl = tempObj.getString("cover");
                        smileyData.directory = tempObj.getString("directory");
                        smileyData.smileyDataList = new ArrayList<SmileyCellData>();
                        for (int i = 0; i < packs.size(); i++) {
                            JSONObject title = (JSONObject) packs.get(i);
                            JSONObject value = (JSONObject) list.get(i);
                            // With several packs, each pack becomes one cell without a fixed url
                            // whose game list holds the list[i].data entries; for example 3 packs
                            // give 3 cells, each picking a random url when used.
                            if (numTitle > 1) {
                                SmileyCellData smileyCellData = new SmileyCellData();
                                smileyCellData.cellTitle = title.getString("name");
                                smileyCellData.cellIconUrl = title.getString("cover");
                                smileyCellData.cellContentUrl = null;
                                smileyCellData.cellGameDataList = new ArrayList<SmileyManager.GameDataDetail>();
                                JSONArray cellDataJson = value.getJSONArray("data");
                                for (int j = 0; j < cellDataJson.size(); j++) {
                                    JSONObject tempCellJson = (JSONObject) cellDataJson.get(j);
                                    GameDataDetail gameDataDetail = new GameDataDetail(tempCellJson.getString("name"), tempCellJson.getString("url"));
                                    smileyCellData.cellGameDataList.add(gameDataDetail);
                                }
                                smileyData.smileyDataList.add(smileyCellData);
                            } else {
                                // With a single pack, every item of list[0].data becomes its own
                                // cell with a fixed url and url_jpg as its icon.
                                JSONArray cellDataJson = value.getJSONArray("data");
                                for (int j = 0; j < cellDataJson.size(); j++) {
                                    JSONObject tempCellJson = (JSONObject) cellDataJson.get(j);
                                    SmileyCellData smileyCellData = new SmileyCellData();
                                    smileyCellData.cellTitle = tempCellJson.getString("name");
                                    smileyCellData.cellIconUrl = tempCellJson.getString("url_jpg");
                                    smileyCellData.cellContentUrl = tempCellJson.getString("url");
                                    smileyCellData.cellGameDataList = null;
                                    smileyData.smileyDataList.add(smileyCellData);
                                }
                            }
                        }

                        synchronized (lock) {
                            // A group with the same directory replaces the earlier entry, so a
                            // re-download overwrites the earlier parse.
                            mSmileyDataManager.put(smileyData.directory, smileyData);
                            result = smileyData.directory;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or an item of the wrong type ends parsing with result still null, so
            // nothing is stored.
            e.printStackTrace();
        }
        return result;
    }

    private String getSmileySaveDir() {
        // Kept under the app cache directory and created on first use.
        String localDir = HubIM.getContext().getCacheDir().getAbsolutePath() + "/hub/ImSmiley";
        File localFile = new File(localDir);
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        return localDir;
    }

    public static class SmileyData {
        public String smileytitle;
        public String smileyIconUrl;

        public String directory;
        public ArrayList<SmileyCellData> smileyDataList;
    }

    public class SmileyCellData {
        public String cellTitle;
        public String cellIconUrl;
        public String cellContentUrl;
        public ArrayList<GameDataDetail> cellGameDataList;
    }

    public class GameDataDetail {
        public String name;
        public String url;

        public GameDataDetail(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    /**
     * Base download address; the group directory name is appended to it.
     */
    public static final String SMILEY_TYPE_URL = "http://web.im-service.example/smiley/get_by_type/";

    /**
     * @description 添加或移除用户收藏的表情组
     */
    public void UpdateSmileyDate(String directory, boolean isAdd) {
        if (Utils.checkStrinIsNull(directory)) {
            return;
        }
        // Removal expects initData to have created mSmileyNameMap and takes effect at once in both
        // the saved map and memory, while adding only starts a download; the group is recorded
        // when onLoadingComplete parses it.
        if (!isAdd) {
            mSmileyNameMap.remove(directory);
            User.getSharedPreferences().edit()
                    .putString(mCacheUid + "_CollectSmiley", JsonUtils.toJsonString(mSmileyNameMap)).commit();
            mSmileyDataManager.remove(directory);
            eventBus.post(new EventBusNotice.SmileyDataUpdata());
        } else {
            String localPath = getSmileySaveDir() + File.separator + directory;
            String url = SMILEY_TYPE_URL + directory;
            mFileDownLoader.downloadFile(url, localPath, new Handler(Looper.getMainLooper()), this);
        }
    }

    /**
     * @description 读取本地缓存的json文件
     */
    public static String readLocalJson(String strFilePth) {
        String strResult = "";
        File file = new File(strFilePth);
        try {
            InputStream instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";
            //分行读取
            while ((line = buffreader.readLine()) != null) {
                strResult += line + "\n";
            }
            instream.close();//关闭输入流
            return strResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    @Override
    public void onLoadingStarted(String uri) {

    }

    /**
     * Nothing is recorded on failure, so the group's stored time stays old and it is due for
     * download again the next time initData loads this user.
     */
    @Override
    public void onLoadingFailed(String uri, String localFile) {

    }

    @Override
    public void onLoadingComplete(String uri, String localFile) {
        String jsonContent = readLocalJson(localFile);
        // Parsing decides success: a file that is not valid group JSON posts no event and leaves
        // the saved map unchanged.
        String directory = addDataToSmileyManager(jsonContent);
        if (directory != null) {
            if (mSmileyNameMap == null) {
                mSmileyNameMap = new HashMap<String, Long>();
            }
            // The key is the directory read from the file, not from the url, and the current time
            // restarts its update interval.
            mSmileyNameMap.put(directory, System.currentTimeMillis());
            User.getSharedPreferences().edit()
                    .putString(mCacheUid + "_CollectSmiley", JsonUtils.toJsonString(mSmileyNameMap)).commit();
            eventBus.post(new EventBusNotice.SmileyDataUpdata());
        }
    }

    @Override
    public void onLoadingProgressUpdate(String url, int curSize) {

    }

    @Override
    public void onLoadingStop(String uri, String localFile) {

    }
}
