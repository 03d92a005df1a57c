/*
 * Holds server URLs, preference keys and request codes shared across the app. Its helpers keep the
 * cart item count in shared preferences under Constants.CART_NUM, and each helper uses
 * AppManager's top activity as the context.
 */
package com.milatec.wenfeng.config;

import cn.zero.android.common.util.PreferencesUtils;

import com.milatec.frame.tool.AppManager;

public class AppConfig {

    public static final String BASE_URL = "https://api.mall-service.example/";

    public static final String SHARE_URL = "http://share.mall-media.example/index.php/Share/index";

    public static final String IMAGE_URL = "http://share.mall-media.example//Uploads/Config/2016-12-07/5847d181ebeaa.png";

    // 检查版本更新
    public static final String UPDATE_URL = BASE_URL + "System/checkVersion";

    public static final String TAG = "tag";

    // 判断是否是第一次运行
    public static final String IS_FIRST = "isFirst2";

    // 修改手机号
    public static int CHANGE_PHONE = 0x1;
    // 设置支付密码
    public static int PAY_PASSWORD_SET = 0x2;
    // 修改支付密码
    public static int PAY_PASSWORD_CHANGE = 0x3;
    // 充值
    public static int PAY_CARD_OR_BALANCE = 0x4;
    // 支付订单
    public static int PAY_ORDER = 0x5;

    public static final boolean IS_USE_BADGE = false;

    // 购物车是否有总状态状态
    public static final boolean CART_IS_HAVE_STATUS = false;

    // 购物车是否有删除条件限制
    public static final boolean CART_IS_HAVE_DELETE_NUM = false;

    /**
     * 购物车商品件数增加指定数量(对于固定不变的值)
     */
    public static final void plusCartFixedNum(int goodsCount) {
        // Reads the stored count, or 0 if none is stored, and writes back the sum. For example, a
        // stored 3 plus a goodsCount of 2 stores 5.
        int cartNum = PreferencesUtils.getInt(AppManager.getInstance().getTopActivity(), Constants.CART_NUM, 0);
        PreferencesUtils.putInt(AppManager.getInstance().getTopActivity(), Constants.CART_NUM, cartNum + goodsCount);
    }

    /**
     * 购物车商品件数减少指定数量(对于固定不变的值)
     */
    public static final void reduceCartFixedNum(int number) {
        int cartNum = PreferencesUtils.getInt(AppManager.getInstance().getTopActivity(), Constants.CART_NUM, 0);
        // Only a stored count of exactly 0 is left untouched; any other value is written back
        // minus number, so 5 minus 2 stores 3.
        if (cartNum != 0)
            PreferencesUtils.putInt(AppManager.getInstance().getTopActivity(), Constants.CART_NUM, cartNum - number);
    }

    /**
     * 获取购物车数量
     */
    public static final int getCartNum() {
        // Returns 0 while no count has been stored yet.
        return PreferencesUtils.getInt(AppManager.getInstance().getTopActivity(), Constants.CART_NUM, 0);
    }

    /**
     * 设置购物车数量
     */
    public static final void setCartNum(int number) {
        // Overwrites the stored count outright, unlike the plus and reduce helpers, which read the
        // old value first.
        PreferencesUtils.putInt(AppManager.getInstance().getTopActivity(), Constants.CART_NUM, number);
    }
}
