package cn.com.evsaria.yun;

public final class BuildConfig
{
	public final static boolean DEBUG = true;
}
