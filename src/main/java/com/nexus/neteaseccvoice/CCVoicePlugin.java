/*
 * Exposes one shared object through which Unity scripts start, stop, configure and query a voice
 * engine, forwarding each call to static engine methods. Both query methods wrap the engine's
 * result string in a JSON envelope holding "code" and "data".
 */
package com.nexus.neteaseccvoice;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class CCVoicePlugin{

    public static CCVoicePlugin inst;

    /**
     * Created lazily on first call; later calls return that same instance.
     */
    public static CCVoicePlugin getInst(){
        if (inst == null){
            inst = new CCVoicePlugin();
        }
        return inst;
    }


    public void StartCCMini(boolean flag){

        // Hands the engine whichever activity Unity currently holds.
        CCVoiceEngine.StartCCMini(UnityPlayer.currentActivity,flag);
    }
    public void CloseCCMini(){
        CCVoiceEngine.CloseCCMini();
    }
    public void SetAudioFormat(int format)
    {
        CCVoiceEngine.SetAudioFormat(format);
    }
    public String ControlAudioSvc(String audioSvc,int enable){

        JSONObject object = new JSONObject();

        JNIRetObject obj = CCVoiceEngine.ControlMini(audioSvc,enable);
        try{
            // "code" carries the length of the engine's JSON result
            object.put("code",obj.result.length());
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Empty results give an empty "data". Otherwise the result is parsed and
            // re-serialised, so "{}" yields {"code":2,"data":"{}"}. Unparsable text is printed and
            // leaves "data" absent.
            if(obj.result.length()>0){
                object.put("data",new JSONObject(obj.result).toString());
            }else{
                object.put("data","");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }
    public String GetJsonData(){

        JNIRetObject obj = CCVoiceEngine.GetJsonData();
        JSONObject object = new JSONObject();
        try{
            // "code" carries the length of the engine's JSON result
            object.put("code",obj.result.length());
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Same envelope rules as ControlAudioSvc.
            if(obj.result.length()>0){
                object.put("data",new JSONObject(obj.result).toString());
            }else{
                object.put("data","");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }
}
