/*
 * Gathers preference keys, permission request codes and a static background flag, along with two
 * helpers. parseArray turns a bracketed, quoted string list into a String[]. skipRule maps a
 * numeric target rule from a banner or push payload to the activity it opens, passing param to
 * that activity as an extra under a rule-specific key.
 */
package com.milatec.wenfeng.config;

import android.content.Context;
import android.content.Intent;

import com.milatec.frame.config.Config;
import com.milatec.wenfeng.ui.classify.ClassifyInfoAty;
import com.milatec.wenfeng.ui.goods.GoodsDetailsAty;
import com.milatec.wenfeng.ui.index.FairyTaleWordAty;
import com.milatec.wenfeng.ui.index.search.SearchInfoAty;
import com.milatec.wenfeng.ui.lar.LoginAty;
import com.milatec.wenfeng.ui.lar.RegisterFirstAty;
import com.milatec.wenfeng.ui.loading.HtmlAty;
import com.milatec.wenfeng.ui.mine.wallet.BuyRechargeCardAty;
import com.milatec.wenfeng.ui.mine.wallet.WalletAty;

public class Constants {

    public static final String CART_NUM = "CART_NUM";

    public static final String CURRENT_CITY = "region_id";
    public static final String CURRENT_CITY_NAME = "region_name";

    public static final String IS_POPUP_ADV = "isPopupAdv";

    // 存储m_id
    public static final String MID = "member_id";

    // 极光推送alias
    public static final String ALIAS = "alias";

    public static final String MESSAGE = "message";
    public static final String BALANCE = "balance";
    public static final String INTEGRAL = "integral";
    public static final String PSD_PAY = "is_pay_pass";

    public static boolean isRunInBackground;

    /**
     * These three codes are distinct, so permission result callbacks can tell the requests apart.
     */
    public final static int PERMISSIONS_CALL_PHONE = 0x110;
    public final static int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 0x120;
    public final static int CAMERA = 0x130;

    /**
     * Removes one pair of square brackets, then the double quotes around each quoted item, then
     * splits on commas. For example, ["1","2"] becomes {"1", "2"}. Any spaces after commas stay in
     * the items, and commas inside quotes also split.
     */
    public static String[] parseArray(String str) {
        return str.replaceAll("\\[([^\\]]*)\\]", "$1").replaceAll("\"([^\"]*)\"", "$1").split(",");
    }

    public static final void skipRule(Context context, String target_rule, String param, boolean isBanner) {
        Intent intent;
        // String.valueOf turns a null rule into "null", which matches no case, so it falls to
        // default and no exception is thrown.
        switch (String.valueOf(target_rule)) {
            case "1":   // 跳转H5页面
                intent = new Intent(context, HtmlAty.class);
                // isBanner matters only for rule 1, where banner clicks get the "advert" flag;
                // rule 3 always sets "info".
                if (isBanner) intent.putExtra("flag", "advert");
                intent.putExtra("url", param);
                context.startActivity(intent);
                break;
            case "2":   // 跳转商品详情页面
                intent = new Intent(context, GoodsDetailsAty.class);
                intent.putExtra("goods_id", param);
                context.startActivity(intent);
                break;
            case "3":   // 跳转到资讯页面
                intent = new Intent(context, HtmlAty.class);
                intent.putExtra("flag", "info");
                intent.putExtra("url", param);
                context.startActivity(intent);
                break;
            case "4":   // 跳转到分类商品页面
                intent = new Intent(context, ClassifyInfoAty.class);
                intent.putExtra("goods_cate_id", param);
                context.startActivity(intent);
                break;
            case "5":   // 跳转专题页面
                intent = new Intent(context, FairyTaleWordAty.class);
                intent.putExtra("spe_id", param);
                context.startActivity(intent);
                break;
            case "6":   // 跳转搜索
                intent = new Intent(context, SearchInfoAty.class);
                intent.putExtra("keyword", param);
                context.startActivity(intent);
                break;
            // Rule 7 opens the registration page with isRegister set to true and does not use
            // param.
            case "7":
                intent = new Intent(context, RegisterFirstAty.class);
                intent.putExtra("isRegister", true);
                context.startActivity(intent);
                break;
            case "8":
                // 跳转到充值页面
                if (!Config.isLogin()) {
                    intent = new Intent(context, LoginAty.class);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, BuyRechargeCardAty.class);
                    context.startActivity(intent);
                }
                break;
            case "9":
                // 跳转资产页面
                if (!Config.isLogin()) {
                    intent = new Intent(context, LoginAty.class);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, WalletAty.class);
                    context.startActivity(intent);
                }
                break;
            // default是用于除了以上这几种，其它所有
            default:
                break;
        }
    }
}
