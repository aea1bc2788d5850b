/*
 * Reply to an SMS code request, carrying only RespBase's respCode and respMsg.
 */
package cn.com.evsaria.yun.entity;

public class AuthenticodeResp extends RespBase {
}
