/*
 * Callback that receives the parsed list of archive streams.
 */
package com.velvivio.data;

import com.velvivio.model.ArchiveStream;

import java.util.List;

public interface ArchiveStreamListener {

    void onStreamReceipt(List<ArchiveStream> streams);
}
