/*
 * Password change reply carrying only RespBase's respCode and respMsg.
 */
package cn.com.evsaria.yun.entity;

public class ModifyPwdResp extends RespBase {
}
