package cn.com.evsaria.yun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One group per appointment type (appoType 0 hospital, 1 government centre).
 */
public class MyAppo extends RespBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<MyAppoRespData> respData;

	public List<MyAppoRespData> getRespData() {
		return respData;
	}
}
