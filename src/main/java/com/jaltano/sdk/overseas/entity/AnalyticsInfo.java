package com.jaltano.sdk.overseas.entity;

/**
 * 数据统计
 */
public class AnalyticsInfo {
    public AnalyticsInfo(){}
    /**
     * Each group starts as its own instance, so callers can set fields without a null check. The
     * inner classes are not static, so they can only be created through an AnalyticsInfo.
     */
    public LoginInfo login =  new LoginInfo();
    public RegisterInfo register =  new RegisterInfo();
    public RoleInfo role =  new RoleInfo();
    public BuyInfo buy =  new BuyInfo();

    public class LoginInfo{
        public String type = "" ; //登录方式
        public String uid = ""; //游戏中的用户id
        public String userName = ""; //游戏中的用户名
    }
    //注册
    public class RegisterInfo{
        public int type = 1; //注册类型
        public boolean isSuccess = false; //注册结果
    }
    //角色创建及升级
    public class RoleInfo{
        public String sid = "";//服务器 ID
        public String serverName = ""; //服务器名称
        public String roleID = ""; //游戏中的角色 ID
        public String roleName = ""; //用户角色名称
        public String roleLevel = ""; //用户角色等级
        public String roleCtime = ""; //用户创建角色时间
        public String vipLevel = ""; //用户 vip 等级
        public String remainCoin = ""; //用户剩余充值货币
        public String party = ""; //公会
    }
    //充值信息
    public class BuyInfo{
        public String currency = ""; //货币符号
        public String productName = "";//商品名称
        public String productID = "";//商品 ID
        public String buyPlatform = "";  //支付平台
        public boolean isSuccess = false; //是否订单支付是否成功
        public String bnOrderId = "";//平台支付单号
        public String amount = "";//商品金额
    }
}
