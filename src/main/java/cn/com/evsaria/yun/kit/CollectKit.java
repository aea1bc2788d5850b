/*
 * Sends favourites to the server and mirrors the outcome in the local CollectDao. upload drains a
 * queue one entry at a time: each entry is stamped with the current account and posted, the next
 * is sent only after the previous reply, and an empty queue reports onComplete. A network failure
 * ends the chain with onFailure and leaves the rest queued. addCollect(MyCollectItem) adds a
 * single item and deleteCollect removes one; items of type "1" get extra local bookkeeping keyed
 * by APPROVE_ITEM in their attribute JSON.
 */
package cn.com.evsaria.yun.kit;

import android.content.Context;

import cn.com.evsaria.yun.entity.JsonParse;
import cn.com.evsaria.yun.entity.MyCollectItem;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.sqlitedo.CollectDao;
import cn.com.evsaria.yun.sqlitedo.CollectDaoEntity;
import cn.com.evsaria.yun.util.SharedKit;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 添加/删除收藏
 */
public class CollectKit {
    private Context context;
    private CollectDao dao;
    /**
     * Unbounded, so any number of stored entries can be queued.
     */
    private BlockingQueue<CollectDaoEntity> queue
            = new LinkedBlockingQueue<CollectDaoEntity>();
    /**
     * Optional; every callback checks for null before use. deleteCollect uses its own listener
     * parameter instead.
     */
    private OnCollectListener listener = null;

    public CollectKit(Context context, CollectDao dao) {
        this.context = context;
        this.dao = dao;
    }

    /**
     * An empty list makes startUpload find the queue empty and report completion at once.
     */
    public void upload(List<CollectDaoEntity> list) {
        queue.addAll(list);
        startUpload();
    }

    private void startUpload() {
        if (queue.size() > 0) {
            CollectDaoEntity e = queue.poll();
            // The account is set when the entry is sent, not when it was queued.
            e.getItem().setUSER_ACCOUNT(SharedKit.getAccount(context));
            addCollect(e);
        } else {
            if (listener != null) {
                // Completion of an upload run carries no item.
                listener.onComplete(OperateType.ADD_COLLECT, null);
            }
        }
    }

    public void setOnCollectListener(OnCollectListener listener) {
        this.listener = listener;
    }

    /**
     * Handles one queued entry and then calls startUpload, which keeps the sequential chain going.
     */
    private void addCollect(final CollectDaoEntity entity) {
        HttpClientContext.getInstance().collect(
                entity.getItem(), new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            JsonParse result = new JsonParse(response);
                            MyCollectItem item = entity.getItem();
                            // 类型为"1"的是办事事项收藏，其余按资讯收藏处理
                            if (item.getCOLLECTION_TYPE().equals("1")) {
                                // getAttr values are cast directly; a missing or differently typed
                                // attribute throws, and the catch below only logs it.
                                boolean flag = (boolean) result.getAttr("success");
                                // "exists" equal to 1 counts like success: the server already had
                                // it, for example success false with exists 1 still records the
                                // id.
                                if (flag || (int) result.getAttr("exists") == 1) {
                                    String approve_id = new JSONObject(
                                            item.getCOLLECTION_ATTR())
                                            .getString("APPROVE_ITEM");
                                    // Type "1" rows stay in the local store and are tagged with
                                    // the server's collection_id; other types are deleted locally
                                    // instead.
                                    dao.setUploadApproveItem(
                                            (int) result.getAttr("collection_id") + "",
                                            approve_id);
                                }
                            } else {
                                boolean flag = (boolean) result.getAttr("success");
                                if (flag || (int) result.getAttr("exists") == 1) {
                                    dao.deleteCollectById(entity.getFieldId());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every success reply, even one that failed to parse, so one
                        // bad entry does not stop the rest.
                        startUpload();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response,
                                          Throwable throwable) {
                        if (listener != null) {
                            listener.onFailure(OperateType.ADD_COLLECT,
                                    "网络异常，请检查您的网络设置");
                        }
                    }
                });
    }

    /**
     * Adds one new favourite; only type "1" items are written to the local store.
     */
    public void addCollect(final MyCollectItem item) {
        HttpClientContext.getInstance().collect(
                item, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response,
                                          Throwable throwable) {
                        if (listener != null) {
                            listener.onFailure(OperateType.ADD_COLLECT,
                                    "网络异常，请检查您的网络设置");
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            JsonParse result = new JsonParse(response);
                            if (item.getCOLLECTION_TYPE().equals("1")) {
                                boolean flag = (boolean) result.getAttr("success");
                                if (flag || (int) result.getAttr("exists") == 1) {
                                    // The server's numeric collection_id becomes the item's string
                                    // id before the item is saved.
                                    item.setCOLLECTION_ID((int) result
                                            .getAttr("collection_id") + "");
                                    String approve_id = new JSONObject(
                                            item.getCOLLECTION_ATTR()).getString("APPROVE_ITEM");
                                    dao.addCollect(item, 1, approve_id);
                                    if (listener != null) {
                                        listener.onComplete(OperateType.ADD_COLLECT, null);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailure(OperateType.ADD_COLLECT,
                                                (String) result.getAttr("msg"));
                                    }
                                }
                            } else {
                                // Other types only report the server's success flag or its "msg"
                                // text.
                                if (listener != null) {
                                    if ((boolean) result.getAttr("success")) {
                                        listener.onComplete(OperateType.ADD_COLLECT, null);
                                    } else {
                                        listener.onFailure(OperateType.ADD_COLLECT, (String) result.getAttr("msg"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure here is only logged; the listener gets no callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Deletes on the server by COLLECTION_ID; on success a type "1" item's approve record is also
     * removed locally, and onComplete receives the deleted item.
     */
    public void deleteCollect(final MyCollectItem item,
                              final OnCollectListener listener) {
        HttpClientContext.getInstance().deleteCollectItem(
                item.getCOLLECTION_ID(), new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            JsonParse result = new JsonParse(response);
                            if ((boolean) result.getAttr("success")) {
                                if(item.getCOLLECTION_TYPE().equals("1")) {
                                    JSONObject attr = new JSONObject(item.getCOLLECTION_ATTR());
                                    String approve_id = attr.getString("APPROVE_ITEM");
                                    dao.deleteApproveItem(approve_id);
                                }
                                if (listener != null) {
                                    listener.onComplete(OperateType.DELETE_COLLECT, item);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailure(OperateType.DELETE_COLLECT,
                                            (String) result.getAttr("msg"));
                                }
                            }
                        } catch (Exception e) {
                            // Unlike the add paths, a parse failure here is reported to the
                            // listener.
                            if (listener != null) {
                                listener.onFailure(OperateType.DELETE_COLLECT, "数据解析失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response,
                                          Throwable throwable) {
                        if (listener != null) {
                            listener.onFailure(OperateType.DELETE_COLLECT,
                                    "网络异常，请检查您的网络设置");
                        }
                    }
                });
    }

    /**
     * Tags each listener callback with the operation it answers.
     */
    public enum OperateType {
        ADD_COLLECT, DELETE_COLLECT
    }

    public interface OnCollectListener {
        void onComplete(OperateType t, MyCollectItem obj);

        void onFailure(OperateType t, String msg);
    }
}
