package com.iflytek.tts.TtsService;

/**
 *	tts 文件引导监听类
 */
public abstract class TTSIntitialDlgObserver {	
	public TTSIntitialDlgObserver(){			
	}
	/**
	 * 对话框确定和取消的回调函数
	 * @param aType:
	 * 	IDOK:
	 *  IDCANCEL:
	 * @param obj
	 */
	public abstract void TTSIntitialType(int aType,Object obj);	
	/**
	 * Stores an arbitrary object for the callback. It stays null until set.
	 */
	public void SetObject(Object aObject){
		iObject = aObject;
	}
	public Object iObject = null;
}
