package com.taobao.speech.asr;

/**
 * Stand-in for the speech recognizer SDK's result callback (a cloud speech and language service;
 * see MRecognizer).
 */
public interface RecognizeListener {

    /**
     * errorCode: 0 recognized, 1 failed, 2 no voice. finish "1" marks the final result of a round.
     */
    void onRecognizingResult(int errorCode, RecognizedResult result);

    void onServiceStatChanged(boolean hasService, boolean isCloudService);

    class RecognizedResult {
        public String finish;
        /** The whole answer as JSON text. */
        public String resp;
        public String statusCode;
        public String bizCode;
        public String recognizedString;
        /** The service's answer to what was said, JSON text. */
        public String serviceData;
    }
}
