/*
 * Plays each sample once as soon as SoundPool reports a successful load (status 0), at full volume
 * and without looping.
 */
package android.app;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final ReceiveAlarmActivity activity;

    SoundLoadListener(ReceiveAlarmActivity activity) {
        this.activity = activity;
    }
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		if (status == 0) {
			soundPool.play(sampleId, 1, 1, 0, 0, 1);
		}
	}
	
}
