/*
 * Callback that receives the parsed list of live media streams.
 */
package com.velvivio.data;

import com.velvivio.model.MediaStream;

import java.util.List;

public interface MediaStreamListener {

    void onStreamReceipt(List<MediaStream> streams);
}
