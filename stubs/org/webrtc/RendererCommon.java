// Stand-in for org.webrtc.RendererCommon (WebRTC): only its ScalingType, the video scaling mode the
// call screen switches between. No video is rendered here, so the mode is only kept.
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        /**
         * WebRTC also defines SCALE_ASPECT_BALANCED, which this stub lacks.
         */
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL
    }
}
