/*
 * Keeps one shared holder for the selected camera mode string, created on first getInstance call.
 */
package com.rennedor.utils;

public class CommonUtil {

    // 当前选择的相机模式
    public String resolutionStr;

    private static volatile CommonUtil commonUtil;

    private CommonUtil() {}

    /**
     * Lazily created singleton, like MLUtils.
     */
    public static CommonUtil getInstance(){
        // Double-checked locking: the second check stops two threads from each building one.
        if(commonUtil == null){
            synchronized (CommonUtil.class){
                if(commonUtil == null){
                    commonUtil = new CommonUtil();
                }
            }
        }
        return commonUtil;
    }

}
