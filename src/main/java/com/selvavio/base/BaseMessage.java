/*
 * Parses a server reply into a code, a message and an optional result object, then builds model
 * objects from named entries of that result. getResult and getResultList look the entry up by
 * model name and pass each JSON object to toModel. toModel loads the class MODEL_PACKAGE plus that
 * name, creates it with its public no-argument constructor and calls a matching one-String setter
 * for each non-null field. The three fields are set only in the constructor, and each getter call
 * builds new model objects.
 */
package com.selvavio.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 服务器返回的消息：{"code":"10000","message":"...","result":{"<Model>":{...} 或 [{...},...]}}。
 * code "10000" 表示成功。result 中的对象按字段名填入 com.selvavio.model.&lt;Model&gt; 的 setter。
 */
public class BaseMessage {

    private static final String MODEL_PACKAGE = "com.selvavio.model.";

    private String code;
    private String message;
    private JSONObject result;

    /**
     * 解析服务器返回的 JSON 文本
     *
     * @param json 返回内容
     * @throws JSONException 内容不是 JSON 对象时
     */
    public BaseMessage(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // optString turns a non-string code such as the number 10000 into the text "10000", and a
        // missing code becomes "" rather than null.
        code = root.optString("code", "");
        message = root.optString("message", "");
        // Null when result is absent or is not a JSON object, for example an array; both getters
        // then report nothing.
        result = root.optJSONObject("result");
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 取单个对象
     *
     * @param modelName 模型名，例如 "Customer"
     * @return com.selvavio.model.modelName 的实例；result 中没有时返回 null
     */
    public BaseModel getResult(String modelName) {
        if (result == null) {
            return null;
        }
        Object value = result.opt(modelName);
        if (value instanceof JSONArray) {
            // 列表只取第一项
            value = ((JSONArray) value).optJSONObject(0);
        }
        // Also catches a missing key, a plain value, and an empty array or one whose first item is
        // not an object.
        if (!(value instanceof JSONObject)) {
            return null;
        }
        return toModel(modelName, (JSONObject) value);
    }

    /**
     * 取对象列表（元素为 com.selvavio.model.modelName，调用方按需转换，
     * 例如 (ArrayList&lt;Video&gt;) message.getResultList("Video")）
     *
     * @param modelName 模型名
     * @return ArrayList of BaseModel；result 中没有时为空列表
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public ArrayList getResultList(String modelName) {
        ArrayList<BaseModel> list = new ArrayList<BaseModel>();
        if (result == null) {
            return list;
        }
        Object value = result.opt(modelName);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Items that are not objects are skipped, so [{...}, 5, {...}] yields two models.
                if (item != null) {
                    list.add(toModel(modelName, item));
                }
            }
        } else if (value instanceof JSONObject) {
            // A lone object becomes a one-item list.
            list.add(toModel(modelName, (JSONObject) value));
        }
        return list;
    }

    /**
     * 按字段名调用 set&lt;Field&gt;(String) 填充模型，模型没有的字段忽略。
     * 模型类不存在或无法创建属于程序错误，抛出 IllegalArgumentException。
     */
    private static BaseModel toModel(String modelName, JSONObject json) {
        BaseModel model;
        Class<?> modelClass;
        try {
            modelClass = Class.forName(MODEL_PACKAGE + modelName);
            // A class that is not a BaseModel fails the cast here and is reported the same way as
            // a missing class.
            model = (BaseModel) modelClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("no model " + modelName, e);
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // The empty-key check keeps charAt(0) from throwing.
            if (value == null || value == JSONObject.NULL || key.length() == 0) {
                continue;
            }
            // Only the first letter is raised: "nickname" becomes setNickname and "topicid"
            // becomes setTopicid, so keys must otherwise match setter names exactly.
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            try {
                Method method = modelClass.getMethod(setter, String.class);
                // Numbers and nested objects arrive as text, e.g. 3 as "3".
                method.invoke(model, value.toString());
            } catch (NoSuchMethodException e) {
                // 模型没有的字段
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot set " + modelName + "." + key, e);
            }
        }
        return model;
    }

    @Override
    public String toString() {
        return "BaseMessage{code=" + code + ", message=" + message + ", result=" + result + "}";
    }
}
