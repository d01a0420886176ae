/*
 * Callback that receives the TextToSpeech initialisation status.
 */
package jp.draralor.kikaku.jorudanstyle.common.textspeech;

public interface JDSTextSpeechManagerInterface {
    void onInit(int status);
}
