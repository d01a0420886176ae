/*
 * Wraps one Android TextToSpeech engine in a process-wide singleton that speaks a stored text in a
 * stored locale. The engine starts up asynchronously: init creates it with this object as its
 * listener, and onInit later reports the status to the registered observer. Call setObserver
 * before init to receive that status, and call setText before start. The engine lives in mTTS, and
 * a null mTTS makes start, stop and isLangAvailable do nothing.
 */
package jp.draralor.kikaku.jorudanstyle.common.textspeech;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;

public class JDSTextSpeechManager implements TextToSpeech.OnInitListener {
    private static final JDSTextSpeechManager ourInstance = new JDSTextSpeechManager();

    public static JDSTextSpeechManager getInstance() {
        return ourInstance;
    }

    private TextToSpeech mTTS;
    private Locale mLocale = Locale.JAPAN;
    private String mText;
    private JDSTextSpeechManagerInterface mObserver;

    private JDSTextSpeechManager() {
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            // Dropping a failed engine turns every later call into a no-op until init is called
            // again.
            mTTS = null;
        }

        if (mObserver == null){
            return;
        }
        if (!(mObserver instanceof JDSTextSpeechManagerInterface)){
            return;
        }
        mObserver.onInit(status);
    }

    public void setLang(Locale locale) {
        mLocale = locale;
    }

    public Locale Lang(){
        return mLocale;
    }
    public boolean isLangAvailable(Locale locale) {
        if (mTTS == null){
            return false;
        }
        // isLanguageAvailable returns negative codes for missing or unsupported languages, so zero
        // or above means the locale can be used.
        return mTTS.isLanguageAvailable(locale) >= 0;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setObserver(JDSTextSpeechManagerInterface observer) {
        mObserver = observer;
    }

    public void init(){
        // Releasing first means a repeated init shuts down the previous engine rather than leaving
        // it running.
        release();
        mTTS = new TextToSpeech(JDSApplicationManager.getInstance().getApplicationContext(), this);
    }
    public void release(){
        if (mTTS == null){
            return;
        }

        stop();
        mTTS.shutdown();
        mTTS = null;
    }

    public void start(){
        if (mTTS == null){
            return;
        }

        if (!isLangAvailable(mLocale)){
            return;
        }

        mTTS.setLanguage(mLocale);
        // QUEUE_FLUSH discards speech that is still queued or playing, so each start replaces the
        // earlier speech.
        mTTS.speak(mText, TextToSpeech.QUEUE_FLUSH, null);
    }
    public void stop(){
        if (mTTS == null){
            return;
        }
        if (!mTTS.isSpeaking()){
            return;
        }
        mTTS.stop();
    }
}
