/*
 * Wraps the order endpoints: each method posts a RequestParams to the backend base URL plus module
 * plus the action name, adds its arguments as body fields, passes it to a new ApiTool with the
 * caller's listener, and returns nothing. Most methods send only plain strings, but comment also
 * attaches image files built from local paths. module is set once from the class's simple name and
 * is the only state kept.
 */
package com.milatec.wenfeng.interfaces;

import cn.zero.android.common.util.ListUtils;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 订单信息接口
 */
public class OrderInfo {

    // 模块名，也就是对应操作类名
    private String module;

    public OrderInfo() {
        super();
        // Sets module to "OrderInfo", which is the path segment used in every URL below.
        module = getClass().getSimpleName();
    }

    /**
     * 我的订单
     */
    public void myOrders(String m_id, String status, String p, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/myOrders");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("status", status);
        params.addBodyParameter("p", p);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 订单详情
     */
    public void orderDetail(String m_id, String order_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/orderDetail");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("order_id", order_id);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 取消订单
     */
    public void cancelOrder(String m_id, String order_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/cancelOrder");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("order_id", order_id);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 签收订单
     */
    public void signFor(String m_id, String order_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/signFor");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("order_id", order_id);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 申请退款功能
     */
    public void applyRefund(String m_id, String order_id, String reason, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/applyRefund");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("order_id", order_id);
        params.addBodyParameter("reason", reason);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 取消退款功能
     */
    public void cancelRefund(String m_id, String order_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/cancelRefund");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("order_id", order_id);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 订单评论
     */
    public void comment(String m_id, String order_id, String data, List<ArrayList<String>> pics, List<String> ids, String is_pic,
                        ApiListener apiListener) {
        // The text fields go first, then one file part for each picture, then is_pic.
        final RequestParams params = new RequestParams("http://backend.example/" + module + "/comment");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("order_id", order_id);
        params.addBodyParameter("data", data);
        // ids and pics are parallel lists: pics.get(i) holds the paths for ids.get(i), so pics
        // needs at least as many entries as ids or List.get throws, and any pics entries past the
        // size of ids are not sent. For example, ids ["7","9"] with pics
        // [["a.jpg","b.jpg"],["c.jpg"]] yields the fields file_7_0, file_7_1 and file_9_0.
        for (int i = 0; i < ListUtils.getSize(ids); i++)
            for (int j = 0; j < ListUtils.getSize(pics.get(i)); j++)
                // 参数名格式：file_ID_序号
                params.addBodyParameter("file_" + ids.get(i) + "_" + j, new File(pics.get(i).get(j)));
        params.addBodyParameter("is_pic", is_pic);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 获取物流信息
     */
    public void getLogistics(String m_id, String logistics_number, ApiListener apiListener) {
        // logistics_number is sent next to m_id in place of the order_id that the other order
        // actions use.
        RequestParams params = new RequestParams("http://backend.example/" + module + "/getLogistics");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("logistics_number", logistics_number);
        new ApiTool().postApi(params, apiListener);
    }

}
