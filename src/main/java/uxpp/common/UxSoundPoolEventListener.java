/*
 * Forwards each SoundPool load completion, with sample id and status unchanged, to the native side
 * on the thread SoundPool calls back on.
 */
package uxpp.common;

import android.media.SoundPool;

public class UxSoundPoolEventListener implements SoundPool.OnLoadCompleteListener
{
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
    {
        UxJni.HandleLoadComplete(sampleId, status);
    }
}
