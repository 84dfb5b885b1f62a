package com.taobao.speech.asr;

/**
 * Stand-in for the speech recognizer SDK's stage callbacks (see MRecognizer). A round reports
 * recording first, then recognizing.
 */
public abstract class StageListener {

    public void onStartRecording(MRecognizer recognizer) {
    }

    public void onStopRecording(MRecognizer recognizer) {
    }

    public void onStopRecording(byte[] data) {
    }

    public void onVoiceVolume(int volume) {
    }

    public void onStartRecognizing(MRecognizer recognizer) {
    }

    public void onStopRecognizing(MRecognizer recognizer) {
    }
}
