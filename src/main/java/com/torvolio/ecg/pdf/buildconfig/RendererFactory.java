package com.torvolio.ecg.pdf.buildconfig;

import android.os.Handler;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;

/**
 * 用于构建Renderer的工厂
 */
public interface RendererFactory {

    /**
     * 构造Renderer的集合
     */
    Renderer[] createRenderers(
            Handler eventHandler,
            EventLogger videoRendererEventListener,
            AudioRendererEventListener audioRendererEventListener,
            AudioListener audioListener,
            AudioProcessorConfig audioProcessors);
}
