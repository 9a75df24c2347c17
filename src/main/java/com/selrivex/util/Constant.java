/*
 * Collects the server endpoints as string constants, each formed by appending a fixed path to the
 * root URL_outer. The root comes from the JVM system property bdys.url when it is set, otherwise
 * from a built-in default, and it is read once when the class is initialized, so changing the
 * property afterwards has no effect on any endpoint. Because every other constant is computed from
 * URL_outer during the same static initialization, they all share one root; URLencrypt relies on
 * that prefix to strip the root back off a URL.
 */
package com.selrivex.util;

/**
 * All fields are public static final Strings, so callers read them directly; the class holds no
 * state and has no methods, and each value stays fixed for the life of its class loader. Endpoints
 * ending in .html are pages rather than calls under the event, info or account paths.
 */
public class Constant {
	/**
	 * 服务器根地址
	 * */
	public static final String URL_outer = System.getProperty("bdys.url", "http://203.0.113.1:8080");
	/**帐号登录接口*/
	public static final String URL_Register = URL_outer
			+ "/bdys/account/auth/login";
	/**获取服务器时间*/
	public static final String URL_ServerTime = URL_outer
			+ "/bdys/info/syscfg/getsystime";
	/**客服电话接口*/
	public static final String URL_GetallPhone = URL_outer
			+ "/bdys/info/cservicer/getallphone";

	/**获取验证码*/
	public static final String URL_GetCode = URL_outer
			+ "/bdys/account/verificationcode/getcode";

	// /**文件上传接口*/
	public static final String URL_UploadPhoto = URL_outer
			+ "/bdys/event/file/upload";

	// /**用户信息上传接口*/
	public static final String URL_UploadUserInfo = URL_outer
			+ "/bdys/account/user/updateuserinfo";// 修改用户信息

	// /**获取用户信息接口*/
	public static final String URL_GetUserInfo = URL_outer
			+ "/bdys/account/user/getuserinfo";

	// /**获取消息列表接口*/
	public static final String URL_GetMessage = URL_outer
			+ "/bdys/event/pushmessage/getlist";

	// /**阅读某条消息接口*/
	public static final String URL_ReadMessage = URL_outer
			+ "/bdys/event/pushmessage/readmsg";

	// /**删除某条消息接口*/
	public static final String URL_DeleteMessage = URL_outer
			+ "/bdys/event/pushmessage/delmsg";

	// /**获取健康档案接口*/
	public static final String URL_Healthlist = URL_outer
			+ "/bdys/event/healthrecord/list";

	/**
	 * Health record detail endpoint; it shares the /bdys/event/healthrecord prefix with the list,
	 * delete and update endpoints around it.
	 */
	public static final String URL_Healthinfo = URL_outer
			+ "/bdys/event/healthrecord/info";

	/**
	 * Deletes a health record; like every entry here, its full value depends on the root chosen
	 * when the class loaded.
	 */
	public static final String URL_Healthdelete = URL_outer
			+ "/bdys/event/healthrecord/delinfo";

	/**
	 * Updates a health record; its path differs from the detail endpoint only in the last segment.
	 */
	public static final String URL_Healthupdate = URL_outer
			+ "/bdys/event/healthrecord/update";

	// /**更新UserToken接口*/
	public static final String URL_Token = URL_outer
			+ "/bdys/account/user/token";

	// /**获取定制服务列表*/
	public static final String URL_ServerType = URL_outer
			+ "/bdys/info/servicetype/getall";

	// /**获取二维码地址*/
	public static final String URL_Qrcord = URL_outer
			+ "/bdys/info/syscfg/getqrcodepath";

	// /**获取抵扣金额*/
	public static final String URL_Deduction = URL_outer
			+ "/bdys/info/syscfg/getdeductmoney";

	// /**获取已开通的城市*/
	public static final String URL_Getcity = URL_outer
			+ "/bdys/info/district/dredgecity";

	// /**提交订单*/
	public static final String URL_Addorder = URL_outer
			+ "/bdys/event/userorder/addorder";

	// /**删除订单*/
	public static final String URL_Deleteorder = URL_outer
			+ "/bdys/event/userorder/deleteorder";

	// /**退出登录*/
	public static final String URL_exit = URL_outer
			+ "/bdys/account/auth/logout";

	// /**获取订单状态*/
	public static final String URL_Stateorder = URL_outer
			+ "/bdys/event/userorder/currentorder";

	// /**获取订单列表*/
	public static final String URL_GetOrderlist = URL_outer
			+ "/bdys/event/userorder/getorderlist";

	// /**取消订单*/
	public static final String URL_Cancelorder = URL_outer
			+ "/bdys/event/userorder/cancelorder";

	// /**服务评价*/
	public static final String URL_evaluate = URL_outer
			+ "/bdys/event/userorder/evaluate";

	// /**反馈意见提交*/
	public static final String URL_Sub = URL_outer
			+ "/bdys/event/feedback/sub";

	// /**投诉意见提交*/
	public static final String URL_HealthSub = URL_outer
			+ "/bdys/event/complaint/sub";

	// /**AliPay支付宝支付*/

	public static final String URL_AliPay = URL_outer
			+ "/bdys/account/user/alipay";

	// /**微信支付**/
	public static final String URL_WechatPay = URL_outer
			+ "/bdys/account/user/wxpay";
	// /**余额流水账**/
	public static final String URL_Costlist = URL_outer
			+ "/bdys/account/user/costlist";

	// /**删除余额流水账**/
	public static final String URL_Costdel = URL_outer
			+ "/bdys/account/user/costdel";

	// /**按城市获取医院**/
	public static final String URL_Bycity= URL_outer
			+ "/bdys/info/hospital/bycity";

	// /**服务协议**/
	public static final String URL_Agreement = URL_outer
			+ "/bdys/html/UserAgreement.html";

	// /**关于我们**/
	public static final String URL_About = URL_outer
			+ "/bdys/html/About.html";
	// /**隐私条款**/
	public static final String URL_SoftwarePer = URL_outer
			+ "/bdys/html/SoftwarePer.html";
	// /**版权页面**/
	public static final String URL_CopyRight = URL_outer
			+ "/bdys/html/CopyRight.html";
}
