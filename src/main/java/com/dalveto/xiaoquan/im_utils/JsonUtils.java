package com.dalveto.xiaoquan.im_utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON 与对象互转（fastjson）。数字读回为 Integer/Long，数组读回为 List。
 */
public class JsonUtils {

    /**
     * @return json 为 null 或空时返回 null
     */
    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
