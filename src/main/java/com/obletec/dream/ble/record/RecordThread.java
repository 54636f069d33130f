package com.obletec.dream.ble.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

/**
 * Reads microphone audio and sends a 0 to 1 level as a Double to the handler, about every 10 ms
 * plus read time, until Parameter.isblow becomes false. The caller sets the flag before start().
 */
public class RecordThread extends Thread {
	private static int SAMPLE_RATE_IN_HZ = 44100;
	private int bs = 100;

	private Handler handler;
	private AudioRecord ar;

	// 灵敏度
	private float sensitivity = 80.0f;

	@SuppressWarnings("deprecation")
	public RecordThread(Handler myHandler) {
		// The buffer length in shorts is set to the minimum byte size, so the array is twice the
		// size needed.
		bs = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		ar = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bs);
		handler = myHandler;
	}

	@Override
	public void run() {
		int r;
		try {
			ar.startRecording();
			short[] buffer = new short[bs];

			while (Parameter.isblow) {
				sleep(10);
				r = ar.read(buffer, 0, bs);
				long v = 0;
				// 将 buffer 内容取出，进行平方和运算
				for (int i = 0; i < buffer.length; i++) {
					// The sum runs over the whole buffer, even samples not refreshed by a short
					// read. A square is at most 32768^2 = 2^30, so it fits in an int.
					v += buffer[i] * buffer[i];
				}
				// 平方和除以读取长度，换算成分贝值
				int volume = (int) Math.round(10d * Math.log10((double) v / r));

				double vv = getVolumeValue(volume);
				Message msg = handler.obtainMessage(Parameter.MSG_DISCO_VALUE,vv);
				msg.sendToTarget();
			}
			ar.stop();
			ar.release();
			bs = 100;
		} catch (Exception e) {
			e.printStackTrace();
			// A record that failed to initialize never started, and stop() would throw on it.
			if (ar.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				ar.stop();
			}
			ar.release();
		}
	}
	
	public void setSensitivity(float s){
		sensitivity = s;
	}

	/**
	 * Maps (volume - sensitivity) from the range -80..0 dB to 0..1 via amplitude and then a square
	 * root. With sensitivity 80, volume 60 gives -20 dB, amp 0.1, and a level of about 0.316.
	 */
	private double getVolumeValue(int volume) {
		float minDecibels = -80.0f;
		float decibels = volume - sensitivity;

		double level;
		if (decibels < minDecibels) {
			level = 0;
		} else if (decibels >= 0.0f) {
			level = 1.0;
		} else {
			double root = 2.0;
			double minAmp = Math.pow(10.0, 0.05f * minDecibels);
			double inverseAmpRange = 1.0 / (1.0 - minAmp);
			double amp = Math.pow(10.0, 0.05f * decibels);
			double adjAmp = (amp - minAmp) * inverseAmpRange;

			level = Math.pow(adjAmp, 1.0 / root);
		}
		return level;
	}
}
