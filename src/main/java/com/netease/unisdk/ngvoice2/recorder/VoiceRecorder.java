/*
 * Records microphone audio into an AMR file through one MediaRecorder and reports results through
 * the callback's onRecordFinish. startRecord picks a directory, creates the file, configures and
 * starts the recorder, then notes the start time. stopRecord stops and releases the recorder, and
 * it is called both by callers and by the recorder's own listeners. Setup failures are posted to
 * the UI thread, but a max-duration stop reports on the listener's thread and cancelRecord reports
 * on its caller's thread.
 */
package com.netease.unisdk.ngvoice2.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import com.netease.unisdk.ngvoice2.NgVoiceCallback;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;
import com.netease.unisdk.ngvoice2.log.L;
import com.netease.unisdk.ngvoice2.task.TaskExecutor;
import com.netease.unisdk.ngvoice2.utils.FileUtil;
import com.netease.unisdk.ngvoice2.utils.StorageUtil;

import java.io.File;

/**
 * 本地录音
 */
public class VoiceRecorder {
    private static final String TAG = "recorder";

    private File mVoiceFile;
    private boolean mRecording;//当前是否正在录音

    private NgVoiceCallback mCallback;

    private Context mContext;

    private MediaRecorder mRecorder;

    /**
     * Wall-clock millis, set only after start() succeeds; it stays 0 on every failure path.
     */
    private long mStartRecordTime;

    public VoiceRecorder(Context context, NgVoiceCallback callback) {
        mContext = context;
        mCallback = callback;

    }

    public synchronized void startRecord(String filePath) {
        L.d(TAG, "start record in thread : " + Thread.currentThread().getId());
        // mRecording is set before any setup, so isRecording is already true while the recorder is
        // being prepared.
        mStartRecordTime = 0;
        mRecording = true;
        File dir = StorageUtil.getFileDir(mContext, 5 * 1024 * 1024L);
        // 客户端选择了语音消息的存储路径
        if (!TextUtils.isEmpty(NgVoiceSettings.local_path)) {
            // The lookup above still runs, but a non-empty local_path replaces its result, so the
            // null check can only fail without one.
            dir = new File(NgVoiceSettings.local_path);
        }
        if (dir == null) {
            L.e(TAG, "can't find a path to save voice file");
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 12, "no_enough_space");
                }
            });
            mRecording = false;
            return;
        }
        // An empty filePath yields the current millis plus ".amr"; a given name is joined under
        // dir, and an existing file is reused.
        mVoiceFile = FileUtil.createFile(dir, TextUtils.isEmpty(filePath) ? System.currentTimeMillis() + ".amr" : filePath);
        if (mVoiceFile == null) {
            L.e(TAG, "can't create voice file");
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 2, "create_file_error");
                }
            });
            mRecording = false;
            return;
        }

        L.d(TAG, "voice file save path = %s", mVoiceFile.getAbsolutePath());

        L.d(TAG, "new MediaRecorder");
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then output format, then encoder, then the
            // other settings, and prepare before start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Only the value 1 selects wide-band; any other value falls back to narrow-band, and
            // the file keeps the .amr name either way.
            if (NgVoiceSettings.use_AMRWB == 1) {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            } else {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            L.e(TAG, "setMaxDuration:" + NgVoiceSettings.maxDuration);
            mRecorder.setMaxDuration(NgVoiceSettings.maxDuration);
            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    L.e(TAG, "record onError what = %d,extra = %d", what, extra);
                    stopRecord();
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRecordFinish(false, null, 0, 12, "exception");
                        }
                    });
                }
            });
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    L.d(TAG, "record onInfo what = %d,extra = %d", what, extra);
                    // Only the max-duration event is handled; the recorder has already stopped
                    // capturing, and this releases it before measuring.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecord();
                        if (mVoiceFile != null) {
                            // Seconds since start: a start of 1000 and a now of 61000 give 60.0,
                            // which is converted back to milliseconds for minDuration.
                            float duration = (System.currentTimeMillis() - mStartRecordTime) * 1.0f / 1000;
                            Log.d(TAG, "record duration:" + duration);
                            // A too-short clip is deleted and reported as code 5; this callback
                            // runs directly on the listener thread.
                            if (duration * 1000 < NgVoiceSettings.minDuration) {
                                File file = new File(mVoiceFile.getAbsolutePath());
                                if (file.exists()) {
                                    file.delete();
                                }
                                // 小于minDuration
                                mCallback.onRecordFinish(false, null, 0, 5, "");
                            } else {
                                mCallback.onRecordFinish(true, mVoiceFile.getAbsolutePath(), duration, 0, null);
                            }
                        }
                    }
                }
            });
            mRecorder.prepare();
        } catch (Exception e) {
            L.e(TAG, "prepare >> " + e.getMessage());
            stopRecord();
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 12, "exception");
                }
            });
            return;
        }

        try {
            mRecorder.start();
        } catch (Exception e) {
            L.e(TAG, "Recorder.start Exception : " + e.getMessage());
            stopRecord();
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 12, "exception");
                }
            });
            return;
        }

        mStartRecordTime = System.currentTimeMillis();
        L.d(TAG, "startRecord already!!");
    }


    public synchronized void stopRecord() {
        mRecording = false;
        if (mRecorder == null) {
            return;
        }
        try {
            // stop() can throw, for example when nothing has been recorded yet; it is caught so
            // release still runs.
            mRecorder.stop();
        } catch (Exception e) {
            L.e(TAG, "Recorder.stop Exception : " + e.getMessage());
        }

        try {
            mRecorder.release();
            // Nulling after a successful release makes later calls return early; if release
            // throws, the old instance stays.
            mRecorder = null;
        } catch (Exception e) {
            L.e(TAG, "Recorder.release Exception : " + e.getMessage());
        }
    }


    public void cancelRecord() {
        // Deletes the partial file and forgets it, so getVoiceFilePath returns null; code 8 is
        // reported synchronously on the calling thread.
        stopRecord();
        if (mVoiceFile != null) {
            mVoiceFile.delete();
            mVoiceFile = null;
        }
        if (mCallback != null) {
            mCallback.onRecordFinish(false, null, 0, 8, "8");
        }
    }

    public synchronized boolean isRecording() {
        return mRecording;
    }

    /**
     * 获取录音音量
     *
     * @return 返回录音音量，范围（0-1）
     */
    public synchronized float getVoiceAmplitude() {
        float amplitude = 0;
        if (null != mRecorder) {
            // Peak since the last call divided by 300; above that floor it becomes decibels scaled
            // by 70. A peak of 30000 gives ratio 100, 40 dB and about 0.571, and a peak at or
            // below 300 gives 0.
            float ratio = (float) mRecorder.getMaxAmplitude() / 300;
            if (ratio > 1) {
                amplitude = (float) (20 * Math.log10(ratio));
            }
            amplitude = amplitude / 70;
        }
        return amplitude;
    }

    public String getVoiceFilePath() {
        return mVoiceFile != null ? mVoiceFile.getAbsolutePath() : null;
    }

    public long getStartRecordTime() {
        return mStartRecordTime;
    }
}
