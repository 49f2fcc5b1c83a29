/*
 * A lazily created singleton that forwards stage, publish and main-business calls to one
 * StatsDelegate. Each forwarding method returns silently while no delegate is set. A publisher
 * with empty methods is kept beside the delegate, created on first request or when a delegate is
 * set.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.HashMap;

public class StatsManager {

    private StatsDelegate delegate;

    private NoOpPublisher fallbackPublisher;

    /**
     * Creates the empty publisher on first use; setDelegate replaces it with one that holds the
     * delegate.
     */
    private NoOpPublisher getFallbackPublisher(){
        if (fallbackPublisher==null){
            fallbackPublisher = new NoOpPublisher();
        }
        return fallbackPublisher;
    }

    /**
     * 空实现
     */
    private static class NoOpPublisher {
        private StatsDelegate delegate;

        private NoOpPublisher() {

        }

        private NoOpPublisher(StatsDelegate delegate) {
            this.delegate = delegate;
        }

        public void onStart(String processName) {

        }

        public void onFinish(String processName) {

        }

        public void onPublish(String processName, String facilityId) {

        }
    }

    /**
     * Takes effect only while no delegate is stored: a non-null delegate cannot be replaced later,
     * and passing null leaves the manager waiting for one.
     */
    public void setDelegate(final StatsDelegate delegate) {
        if (this.delegate==null){
            this.delegate = delegate;
            fallbackPublisher = new NoOpPublisher(delegate);
        }
    }

    public void notifyBizDataReady(){
        if (delegate==null){
            return;
        }
        delegate.onBizDataReadyStage();
    }

    public void reportStage(String stageId, String stageCode,long beginTs){
        if (delegate==null){
            return;
        }
        delegate.onStage(stageId,stageCode,beginTs);
    }

    public void publish(String tagName, HashMap<String, String> data){
        if (delegate==null){
            return;
        }
        delegate.pub(tagName,data);
    }

    public void publishAB(String tagName, HashMap<String, String> data){
        if (delegate==null){
            return;
        }
        delegate.pubAB(tagName,data);
    }

    public void setMainBizOnly(String bizName){
        if (delegate==null){
            return;
        }
        // Calls the same delegate method as setMainBizWithExtra, passing null as the extra JSON.
        delegate.setMainBiz(bizName,null);
    }

    public void setMainBizWithExtra(String bizName, String extraJson){
        if (delegate==null){
            return;
        }
        delegate.setMainBiz(bizName,extraJson);
    }

    /**
     * 单例，防止外部直接 new
     */
    private StatsManager() {

    }

    /*
     * holder类,只有在调用getInstance方法时才会被加载
     */
    private static final class InstanceHolder {
        /**
         * The JVM initializes this holder class on the first getInstance call, which creates
         * exactly one instance lazily without explicit locking.
         */
        public static final StatsManager INSTANCE = new StatsManager();
    }

    /**
     * 获取StatsManager 实例对象
     */
    public static final StatsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reportStageNow(String tagName, String stageCode){
        // Timestamps the stage with the current wall-clock milliseconds and passes tagName through
        // as the stage id.
        reportStage(tagName,stageCode,System.currentTimeMillis());
    }
}
