package com.rennedor.nativelibs;

import java.util.HashMap;

public class MLUtils {

    // 是否在存储中
    public boolean isSavingVideo;

    // 视频的保存路径
    public String videoPath;

    // 设备的信息
    public HashMap deviceInfo;

    public HashMap multiTextMap;

    private static volatile MLUtils mlUtils;

    private MLUtils() {}

    /**
     * Lazily created singleton. isSavingVideo starts false, and both maps start empty rather than
     * null.
     */
    public static MLUtils getInstance(){
        if(mlUtils == null){
            synchronized (MLUtils.class){
                if(mlUtils == null){
                    // Published only once its maps are set, so no other thread sees them null.
                    MLUtils instance = new MLUtils();
                    instance.isSavingVideo = false;
                    instance.deviceInfo = new HashMap();
                    instance.multiTextMap = new HashMap();
                    mlUtils = instance;
                }
            }
        }
        return mlUtils;
    }

}
