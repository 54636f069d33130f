/*
 * Plays a system sound effect; resId is an AudioManager effect type, not a resource id.
 */
package com.obletec.dream.ble.utils;

import android.content.Context;
import android.media.AudioManager;

public class MediaTool {
	/**
	 * 播放指定类型的系统音效
	 * @param resId 音效类型
	 */
    public static void soundPlay(int resId,Context context) {
        
        AudioManager mAudioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mAudioMgr.playSoundEffect(resId);
    }
}
