/*
 * Reply to an SMS code check, carrying only RespBase's respCode and respMsg.
 */
package cn.com.evsaria.yun.entity;

public class SubmitAuthenticodeResp extends RespBase {
}
