/*
 * Wraps the goods endpoints: each method posts a RequestParams to the backend base URL plus module
 * plus the action name, with its arguments as body fields, through a new ApiTool, and results come
 * back only through the supplied listener. module is fixed at construction from the class name and
 * no other state is kept, so calls are independent and need no particular order.
 */
package com.milatec.wenfeng.interfaces;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

/**
 * 商品相关 接口
 */
public class Goods {

    // 模块名，也就是对应操作类名
    private String module;

    public Goods() {
        super();
        // getSimpleName yields "Goods", which gives URLs such as .../Goods/goodsList.
        module = getClass().getSimpleName();
    }

    /**
     * 商品列表
     */
    public void goodsList(String goods_cate_id, String keywords, String sort, String p, ApiListener apiListener) {
        // The four arguments go in as separate body fields whose keys are exactly these strings,
        // so the server-side names must match them.
        RequestParams params = new RequestParams("http://backend.example/" + module + "/goodsList");
        params.addBodyParameter("goods_cate_id", goods_cate_id);
        params.addBodyParameter("keywords", keywords);
        params.addBodyParameter("sort", sort);
        params.addBodyParameter("p", p);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 获取商品分类
     */
    public void getGoodsCateByID(String goods_cate_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/getGoodsCateByID");
        params.addBodyParameter("goods_cate_id", goods_cate_id);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 获取所有商品分类
     */
    public void getAllGoodsCate(ApiListener apiListener) {
        // No body fields are added, so the request carries only the URL.
        RequestParams params = new RequestParams("http://backend.example/" + module + "/getAllGoodsCate");
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 商品详情
     */
    public void detail(String m_id, String goods_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/detail");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("goods_id", goods_id);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 具体分类的商品列表
     */
    public void speGoodsList(String spe_id, String p, ApiListener apiListener) {
        // final only keeps the local reference fixed; the request is built and sent the same way
        // as in the other methods.
        final RequestParams params = new RequestParams("http://backend.example/" + module + "/speGoodsList");
        params.addBodyParameter("spe_id", spe_id);
        params.addBodyParameter("p", p);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 商品评论列表
     */
    public void getGoodsComments(String goods_id, String p, ApiListener apiListener) {
        final RequestParams params = new RequestParams("http://backend.example/" + module + "/getGoodsComments");
        params.addBodyParameter("goods_id", goods_id);
        params.addBodyParameter("p", p);
        new ApiTool().postApi(params, apiListener);
    }

}
