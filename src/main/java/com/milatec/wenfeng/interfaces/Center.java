package com.milatec.wenfeng.interfaces;

import static com.milatec.wenfeng.config.AppConfig.BASE_URL;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import java.io.File;

import org.xutils.http.RequestParams;

/**
 * 我的模块
 */
public class Center {
	
	private String module = getClass().getSimpleName();

	/**
	 * 获取个人信息
	 * 
	 * @param m_id
	 * @param apiListener
	 */
	public void getInfo(String m_id, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/getInfo");
		params.addBodyParameter("m_id", m_id);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 修改头像
	 * 
	 * @param m_id 
	 * @param head 上传的图片
	 * @param apiListener
	 */
	public void modifyHead(String m_id, File head, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/modifyHead");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("head", head);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 修改个人资料
	 * 
	 * @param m_id
	 * @param field 字段
	 * @param value 字段的值
	 * @param apiListener
	 */
	public void modifyInfo(String m_id, String field, String value, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/modifyInfo");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("field", field);
		params.addBodyParameter("value", value);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 修改密码
	 * 
	 * @param m_id
	 * @param password 原始密码
	 * @param new_password 新密码
	 * @param re_new_password 确认新密码
	 * @param apiListener
	 */
	public void modifyPass(String m_id, String password, String new_password, String re_new_password, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/modifyPass");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("password", password);
		params.addBodyParameter("new_password", new_password);
		params.addBodyParameter("re_new_password", re_new_password);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 修改账号
	 * 
	 * @param m_id
	 * @param account 旧手机号
	 * @param new_account 新手机号
	 * @param verify 验证码
	 * @param apiListener
	 */
	public void modifyAccount(String m_id, String account, String new_account, String verify, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/modifyAccount");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("account", account);
		params.addBodyParameter("new_account", new_account);
		params.addBodyParameter("verify", verify);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 修改支付密码
	 * 
	 * @param m_id
	 * @param pay_pass 支付密码
	 * @param re_pay_pass 确认支付密码
	 * @param apiListener
	 */
	public void modifyPayPass(String m_id, String pay_pass, String re_pay_pass, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/modifyPayPass");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("pay_pass", pay_pass);
		params.addBodyParameter("re_pay_pass", re_pay_pass);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 添加/修改收货地址
	 * 
	 * @param m_id
	 * @param adr_id 收货地址id
	 * @param contacts 联系人
	 * @param mobile 手机号
	 * @param province_id 省id
	 * @param city_id 市id
	 * @param area_id 区id
	 * @param address 街道(具体位置)
	 * @param is_default 是否设为默认
	 * @param apiListener
	 */
	public void updAddress(String m_id, String adr_id, String contacts,String mobile, String province_id,
			String province_name, String city_id, String city_name,
			String area_id, String area_name, String address,
			String is_default, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/updAddress");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("adr_id", adr_id);
		params.addBodyParameter("contacts", contacts);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("province_id", province_id);
		params.addBodyParameter("province_name", province_name);
		params.addBodyParameter("city_id", city_id);
		params.addBodyParameter("city_name", city_name);
		params.addBodyParameter("area_id", area_id);
		params.addBodyParameter("area_name", area_name);
		params.addBodyParameter("address", address);
		params.addBodyParameter("is_default", is_default);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 地址列表
	 * 
	 * @param m_id
	 * @param apiListener
	 */
	public void addresses(String m_id, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/addresses");
		params.addBodyParameter("m_id", m_id);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 获取收货地址
	 * 
	 * @param m_id
	 * @param adr_id 
	 * @param apiListener
	 */
	public void address(String m_id, String adr_id, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/address");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("adr_id", adr_id);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 删除地址
	 * 
	 * @param m_id
	 * @param adr_id 地址id
	 * @param apiListener
	 */
	public void delAddress(String m_id, String adr_id, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/delAddress");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("adr_id", adr_id);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 设置默认收获地址
	 * 
	 * @param m_id
	 * @param adr_id 地址id
	 * @param apiListener
	 */
	public void setDefault(String m_id, String adr_id, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/setDefault");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("adr_id", adr_id);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 添加/修改银行卡
	 * 
	 * @param m_id 
	 * @param u_card_id 银行卡id
	 * @param open_name 开户姓名
	 * @param card_number 银行卡号
	 * @param mobile 手机号
	 * @param bank_name 银行名称
	 * @param bank_short 银行卡缩写
	 * @param bank_logo 银行卡logo名称
	 * @param apiListener
	 */
	public void updBankcard(String m_id, String u_card_id, String open_name,String card_number, 
			String mobile, String bank_name, String bank_short,String bank_logo, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/updBankcard");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("u_card_id", u_card_id);
		params.addBodyParameter("open_name", open_name);
		params.addBodyParameter("card_number", card_number);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("bank_name", bank_name);
		params.addBodyParameter("bank_short", bank_short);
		params.addBodyParameter("bank_logo", bank_logo);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 我的银行卡列表
	 * 
	 * @param m_id
	 * @param apiListener
	 */
	public void myCards(String m_id, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/myCards");
		params.addBodyParameter("m_id", m_id);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 获取银行卡
	 * 
	 * @param m_id
	 * @param u_card_id 银行卡id
	 * @param apiListener
	 */
	public void card(String m_id, String u_card_id, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/card");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("u_card_id", u_card_id);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 删除银行卡
	 * 
	 * @param m_id
	 * @param u_card_id 银行卡id
	 * @param apiListener
	 */
	public void delCard(String m_id, String u_card_id, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/delCard");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("u_card_id",  u_card_id);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 我的优惠券列表
	 * 
	 * @param m_id
	 * @param p 页码
	 * @param apiListener
	 */
	public void myCoupons(String m_id, String p, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/myCoupons");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("p", p);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 可兑换的储值卡列表
	 * 
	 * @param m_id
	 * @param p 页码
	 * @param apiListener
	 */
	public void recCards(String m_id, String p, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/recCards");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("p", p);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 余额充值
	 * 
	 * @param m_id
	 * @param order_type 订单类型
	 * @param rec_card_id 兑换的余额卡id 
	 * @param recharge_amounts 充值金额
	 * @param apiListener
	 */
	public void doBR(String m_id, String order_type, String rec_card_id, String recharge_amounts, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/doBR");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("order_type", order_type);
		params.addBodyParameter("rec_card_id", rec_card_id);
		params.addBodyParameter("recharge_amounts", recharge_amounts);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 余额充值支付
	 * 
	 * @param m_id
	 * @param rec_order_id 余额充值订单id
	 * @param payment 支付方式
	 * @param apiListener
	 */
	public void doBRPay(String m_id, String rec_order_id, String payment, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/doBRPay");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("rec_order_id", rec_order_id);
		params.addBodyParameter("payment", payment);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 余额变动列表
	 * 
	 * @param m_id
	 * @param p 页码
	 * @param flag 获取类型
	 * @param apiListener
	 */
	public void balanceTurnover(String m_id, String p, String flag, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/balanceTurnover");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("p", p);
		params.addBodyParameter("flag", flag);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 我的储值卡列表
	 * 
	 * @param m_id
	 * @param p 页码
	 * @param apiListener
	 */
	public void myRecCards(String m_id, String p,  ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/myRecCards");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("p", p);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 查看储值卡密码
	 * 
	 * @param m_id
	 * @param rec_code_id 储值卡id
	 * @param pay_pass 支付密码
	 * @param apiListener
	 */
	public void seeCode(String m_id, String rec_code_id, String pay_pass, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/seeCode");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("rec_code_id", rec_code_id);
		params.addBodyParameter("pay_pass", pay_pass);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 充值后回调
	 * 
	 * @param m_id
	 * @param rec_order_id 充值订单号rec_order_id
	 * @param apiListener
	 */
	public void appCallback(String m_id,String rec_order_id,  ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/appCallback");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("rec_order_id", rec_order_id);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 使用卡密充值
	 * 
	 * @param m_id
	 * @param code 卡密
	 * @param apiListener
	 */
	public void rechargeByCode(String m_id,String code,  ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/rechargeByCode");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("code", code);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 提现
	 * 
	 * @param m_id
	 * @param u_card_id 银行卡id
	 * @param amounts 金额
	 * @param apiListener
	 */
	public void withdraw(String m_id,String u_card_id,String amounts,  ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/withdraw");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("u_card_id", u_card_id);
		params.addBodyParameter("amounts", amounts);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 提现记录
	 * 
	 * @param m_id
	 * @param p 页数
	 * @param apiListener
	 */
	public void wdLogs(String m_id,String p,  ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/wdLogs");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("p", p);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 我的邀请
	 * 
	 * @param m_id
	 * @param p 页码
	 * @param apiListener
	 */
	public void myInvites(String m_id, String p,  ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/myInvites");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("p", p);
		new ApiTool().postApi(params, apiListener);
	}
}
