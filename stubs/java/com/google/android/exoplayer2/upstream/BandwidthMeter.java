// Stand-in for ExoPlayer 2: an estimate of the network bandwidth.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {}
