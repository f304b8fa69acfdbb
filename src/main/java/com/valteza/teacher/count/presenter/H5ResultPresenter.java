/*
 * Keeps an index reported by an embedded page through callback URLs. handleH5Result sets it from
 * an onTitle URL, resets it on onReady and leaves it unchanged for any other host; getIndex
 * returns the latest value.
 */
package com.valteza.teacher.count.presenter;

import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.util.AppLogger;

import java.util.Map;

public class H5ResultPresenter extends ActivityHelper {

    private int index = 0;


    /**
     * 处理并获取 onTitle 中的index
     * @param responseUrl
     */
    private void parseIndex(String responseUrl)  throws Exception{
        // A null URL resets the index to 0. A URL with no index parameter makes Integer.parseInt
        // throw; the caller logs the error, skips the info log, and the index keeps its old value.
        if (responseUrl != null) {
            Map<String, String> params = parseUrlParams(responseUrl);
            index = Integer.parseInt(params.get("index"));
        }else{
            index = 0;
        }
    }

    public int getIndex(){
        return index;
    }

    public void  handleH5Result(String responseUrl)  {
        String h = extractHost(responseUrl);
        try{
            if (h != null && h.length() > 0) {
                if (h.equals("onTitle")){
                    parseIndex(responseUrl);
                }else if (h.equals("onReady")){
                    index = 0;
                }
            }
            AppLogger.getInstance().logInfo(getClass(), "[H5Result]" + responseUrl);
        }catch (Exception e){
            logError(getClass(),"error_1",e);
        }
    }
}
