/*
 * Registration reply carrying only RespBase's respCode and respMsg.
 */
package cn.com.evsaria.yun.entity;

public class RegisterResp extends RespBase {
}
