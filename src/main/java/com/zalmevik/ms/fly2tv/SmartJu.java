package com.zalmevik.ms.fly2tv;

public class SmartJu
{
    /**
     * Receives recognition results, error codes and voice volume levels.
     */
    public interface SmartJuCallBack
    {
        public void RecognizeResult(String result);

        public void RecognizeError(int errorCoder);

        public void VoiceVolume(int volume);
    };
}
