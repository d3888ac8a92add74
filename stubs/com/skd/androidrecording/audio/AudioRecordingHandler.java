// Stand-in for the recording library's callback (com.skd.androidrecording.audio.AudioRecordingHandler).
package com.skd.androidrecording.audio;

public interface AudioRecordingHandler {
    void onFftDataCapture(byte[] bytes);

    void onRecordSuccess();

    void onRecordingError();

    void onRecordSaveError();
}
