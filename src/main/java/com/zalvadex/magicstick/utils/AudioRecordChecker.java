/*
 * Checks whether the microphone can really be opened. It builds an AudioRecord from the shared
 * static settings, tries to start it, and reads back the recording state. The fields are read on
 * each call, so changing them first changes what is checked, and every call overwrites bufferSize.
 */
package com.zalvadex.magicstick.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordChecker
{

	/**
	 * 指定麦克风输入的默认音频源
	 * 
	 * @see android.media.MediaRecorder.AudioSource
	 */
	public static int audioSource = MediaRecorder.AudioSource.MIC;

	/**
	 * 采样率 44.1 kHz
	 */
	public static int sampleRate = 44100;

	/**
	 * 声道配置：立体声 {@link AudioFormat#CHANNEL_IN_STEREO}
	 */

	public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

	/**
	 * 16比特 PCM 编码
	 */
	public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * 最小缓冲区大小，由 getMinBufferSize 计算得出
	 */
	public static int bufferSize = 0;

	public static boolean isMicAvailable(Context context)
	{
		bufferSize = 0;
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
				audioFormat);

		AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate,
				channelConfig, audioFormat, bufferSize);
		try
		{
			audioRecord.startRecording();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		}

		// startRecording can fail quietly as well as by exception, so this state check decides the
		// result, not the catch above. Either way the recorder is released so the microphone is
		// freed.
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
		{
			audioRecord.release();
			return false;
		} else
		{
			// Stop comes before release only on the path where recording actually began.
			audioRecord.stop();
			audioRecord.release();
			return true;
		}

	}
}
