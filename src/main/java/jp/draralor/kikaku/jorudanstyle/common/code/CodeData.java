/*
 * One code entry: its code string, display name, text size and the scenes where it is enabled.
 */
package jp.draralor.kikaku.jorudanstyle.common.code;

public class CodeData
{
	public enum TEXT_SIZE
	{
		NORMAL,
		SMALL,
	}

	public enum ENABLE_SCENE {
		AROUNDMAP,
		LANDMARK,
		ALL,
	}

	public String mCode;
	public String mName;
	public TEXT_SIZE mTextSize;
	public ENABLE_SCENE mEnableScene;

}
