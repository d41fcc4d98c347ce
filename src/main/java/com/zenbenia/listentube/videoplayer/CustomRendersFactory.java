/*
 * Makes ExoPlayer send decoded audio through one PetralexAudioProcessor by replacing the audio
 * sink that DefaultRenderersFactory builds for its audio renderers.
 */
package com.zenbenia.listentube.videoplayer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;

/**
 * Renderers whose audio passes through the given PetralexAudioProcessor.
 */
public class CustomRendersFactory extends DefaultRenderersFactory {
    private final PetralexAudioProcessor mProcessor;

    public CustomRendersFactory(Context context, PetralexAudioProcessor processor) {
        super(context);
        mProcessor = processor;
    }

    @Override
    protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
                                       boolean enableAudioTrackPlaybackParams, boolean enableOffload) {
        // Only the processor and the playback-params flag are applied; the float output and
        // offload flags passed in are not. The processor list holds just this one processor.
        return new DefaultAudioSink.Builder(context)
                .setAudioProcessors(new AudioProcessor[]{mProcessor})
                .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
                .build();
    }
}
