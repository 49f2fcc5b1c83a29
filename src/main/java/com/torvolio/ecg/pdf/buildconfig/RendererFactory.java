package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.metadata.MetadataOutput;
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
            VideoRendererEventListener videoRendererEventListener,
            AudioRendererEventListener audioRendererEventListener,
            TextOutput audioListener,
            MetadataOutput audioProcessors);
}
