/*
 * Wraps the iFlytek speech SDK in a lazily built singleton that owns one speech synthesizer, one
 * recognizer, one text understander and one speech understander, each with its own listener
 * object. instance() creates the manager once and, whenever its SpeechUtility is null, runs
 * initEngine, which creates the utility first and then each engine from the same application
 * context. Each start, stop or cancel method forwards to one engine, returns false when that
 * engine is null, and for start calls treats any nonzero SDK return code as failure. destroy stops
 * and releases every engine and nulls the fields, so the next instance() call rebuilds them all.
 */
package com.calvoria.mslict.voice.xunfei;

import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.TextUnderstander;
import com.calvoria.mslict.mslict;

public class XFMgr {
    /**
     * Never set back to null, so destroy() frees the engines but keeps this object for later
     * re-initialisation.
     */
    private static XFMgr       s_instance;
    private static String      TAG = XFMgr.class.getSimpleName();

    /// 讯飞的语音引擎
    private        SpeechUtility            _speechUtil;
    /// 合成
    private        SpeechSynthesizer        _synthesizer;
    /**
     * Passed to every startListening call; created together with the recognizer in initRecognizer.
     */
    private        RecognizerLsn            _recognizerLsn;
    private        SpeechRecognizer         _recognizer;
    private        SynthesizerLsn           _synthesizerLsn;
    /// 文本理解
    private        TextUnderstander         _textUnderstander;
    /**
     * Receives results of every understandText call made by startTextUnderstand.
     */
    private        TextUnderstanderLsn      _textUnderstanderLsn;
    /// 语义理解
    private        SpeechUnderstander       _speechUnderstander;
    /**
     * Passed to every startUnderstanding call made by startSpeechUnderstand.
     */
    private        SpeechUnderstanderLsn    _speechUnderstanderLsn;

    //=========================================================================
    public static XFMgr instance(){
        if(s_instance == null){
            s_instance = new XFMgr();
        }
        // Checked apart from the null test on s_instance, so after destroy() nulls _speechUtil the
        // same object runs the full engine setup again.
        if( s_instance._speechUtil == null){
            // initEngine returns only the utility; the four engine fields are filled as a side
            // effect of the init methods it calls.
            s_instance._speechUtil = s_instance.initEngine();
        }
        return s_instance;
    }

    public static String getAppID(){
        return "YOUR_XUNFEI_APP_ID";
    }
    
    protected SpeechUtility initEngine(){
        // Comma-separated key=value parameter string read by SpeechUtility.createUtility.
        String param = "appid=" + XFMgr.getAppID() + ",force_login=true";
        SpeechUtility speech = SpeechUtility.createUtility(mslict.getMslIctInstance(), param);
        // Turns off the SDK's own log output; this class still logs through android.util.Log.
        Setting.setShowLog(false);
        initSynthesizer();
        initRecognizer();
        initTextUnderstander();
        initSpeechUnderstander();
        return speech;
    }

    /**
     * Stops or cancels any running session on each engine before destroying it, and always returns
     * true.
     */
    public boolean destroy(){
        if(_synthesizer != null){
            _synthesizer.stopSpeaking();
            _synthesizer.destroy();
            _synthesizer = null;
        }
        if(_recognizer != null){
            _recognizer.stopListening();
            _recognizer.destroy();
            _recognizer = null;
        }
        if(_textUnderstander != null){
            _textUnderstander.cancel();
            _textUnderstander.destroy();
            _textUnderstander = null;
        }
        if(_speechUnderstander != null){
            _speechUnderstander.cancel();
            _speechUnderstander.destroy();
            _speechUnderstander = null;
        }
        // Released last, after every engine created once it existed.
        if(_speechUtil != null){
            _speechUtil.destroy();
            _speechUtil = null;
        }
        return true;
    }
    //=========================================================================
    protected boolean initSynthesizer(){
        // The listener is built before the engine because startSpeaking hands it to every request.
        _synthesizerLsn = new SynthesizerLsn();
        _synthesizer = SpeechSynthesizer.createSynthesizer(mslict.getMslIctInstance(), new InitListener() {
            @Override
            public void onInit(int i) {

            }
        });
        // Applies synthesis parameters straight after creation, before any startSpeaking call can
        // use them.
        TTSConfig.setup(_synthesizer);
        return true;
    }

    //=========================================================================
    protected boolean initRecognizer(){
        _recognizerLsn = new RecognizerLsn();
        /// 初始化识别对象
        _recognizer = SpeechRecognizer.createRecognizer(mslict.getMslIctInstance(), new InitListener() {
            @Override
            public void onInit(int code) {
            }
        });
        // Recognition parameters are set once here; later startListening calls reuse them.
        ASRConfig.setup(_recognizer);
        return true;
    }

    //=========================================================================
    protected boolean initTextUnderstander(){
        _textUnderstanderLsn = new TextUnderstanderLsn();
        // Unlike the other engines, no parameter setup call follows this creation.
        _textUnderstander = TextUnderstander.createTextUnderstander(mslict.getMslIctInstance(), new InitListener() {
            @Override
            public void onInit(int code) {

            }
        } );
        return true;
    }

    //=========================================================================
    protected boolean initSpeechUnderstander(){
        _speechUnderstanderLsn = new SpeechUnderstanderLsn();
        _speechUnderstander = SpeechUnderstander.createUnderstander(mslict.getMslIctInstance(), new InitListener() {
            @Override
            public void onInit(int code) {

            }
        });
        // Understanding parameters are applied once at creation.
        SPUnderConfig.setup(_speechUnderstander);
        return true;
    }

    //=========================================================================
    public boolean buildGrammar(){

        return false;
    }

    /**
     * Returns true only when the recognizer exists and startListening returns 0.
     */
    public boolean startListening(){
        boolean  success = false;
        if(_recognizer != null) {
            int ret = _recognizer.startListening(_recognizerLsn);
            if (ret != 0) {
                Log.d(TAG, "startListening failed.");
            } else {
                Log.d(TAG, "startListening succeed.");
                success = true;
            }
        }
        return success;
    }

    public boolean stopListening(){
        boolean  success = false;
        if(_recognizer != null) {
            _recognizer.stopListening();
            success = true;
        }
        return success;
    }

    public boolean cancelListening(){
        boolean  success = false;
        if(_recognizer != null) {
            _recognizer.cancel();
            success = true;
        }
        return success;
    }

    public boolean startSpeaking(String speaks){
        boolean success = false;
        if(_synthesizer != null) {
            // Halts the current utterance first, so new text replaces it rather than playing after
            // it.
            if(_synthesizer.isSpeaking()){
                _synthesizer.stopSpeaking();
            }
            // A return of 0 means the request was accepted; any other code is only logged and
            // gives false.
            int ret = _synthesizer.startSpeaking(speaks, _synthesizerLsn);
            if (ret != 0) {
                Log.d(TAG, "startSpeaking failed.");
            } else {
                Log.d(TAG, "startSpeaking succeed.");
                success = true;
            }
        }
        return success;
    }

    public boolean stopSpeaking(){
        boolean success = false;
        if(_synthesizer != null) {
            _synthesizer.stopSpeaking();
            success = true;
        }
        return success;
    }

    public boolean startSpeechUnderstand(){
        boolean success = false;
        if(_speechUnderstander != null) {
            // A nonzero code is logged and leaves success false.
            int ret = _speechUnderstander.startUnderstanding(_speechUnderstanderLsn);
            if (ret != 0) {
                Log.d(TAG, "startSpeechUnderstand failed.");
            } else {
                Log.d(TAG, "startSpeechUnderstand succeed.");
                success = true;
            }
        }
        return success;
    }

    public boolean stopSpeechUnderstand(){
        boolean success = false;
        if(_speechUnderstander != null){
            // Ends audio capture while still awaiting a result; the cancel variant below discards
            // the session instead.
            _speechUnderstander.stopUnderstanding();
            success = true;
        }
        return success;
    }

    /**
     * Same contract as stopSpeechUnderstand, but uses cancel().
     */
    public boolean cancelSpeechUnderstand(){
        boolean success = false;
        if(_speechUnderstander != null){
            _speechUnderstander.cancel();
            success = true;
        }
        return success;
    }

    public boolean startTextUnderstand(String text){
        boolean success = false;
        if(_textUnderstander != null) {
            // Results reach _textUnderstanderLsn; the return value here only reports whether the
            // request started.
            int ret = _textUnderstander.understandText(text, _textUnderstanderLsn);
            if (ret != 0) {
                Log.d(TAG, "startSpeechUnderstand failed.");
            } else {
                Log.d(TAG, "startSpeechUnderstand succeed.");
                success = true;
            }
        }
        return success;
    }

    public boolean cancelTextUnderstand(){
        boolean success = false;
        if(_textUnderstander != null){
            _textUnderstander.cancel();
            success = true;
        }
        return success;
    }
}
