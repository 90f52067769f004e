// Stand-in for FFmpegMediaMetadataRetriever: reads the real duration of an audio file or URL
// through javax.sound.sampled (formats the JDK can read, such as WAV, AIFF and AU).
package wseemann.media;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_DURATION = "duration";

    private final Map<String, String> metadata = new HashMap<>();

    public FFmpegMediaMetadataRetriever() {}

    /** A file path (relative to the working directory) or a URL with a scheme such as http: or file:. */
    public void setDataSource(String path) throws IllegalArgumentException {
        metadata.clear();
        if (path == null) throw new IllegalArgumentException("No data source");
        AudioFileFormat format;
        try {
            format = path.matches("^[A-Za-z][A-Za-z0-9+.-]+:.*")
                    ? AudioSystem.getAudioFileFormat(new URL(path))
                    : AudioSystem.getAudioFileFormat(new File(path));
        } catch (UnsupportedAudioFileException | IOException e) {
            throw new IllegalArgumentException("Cannot read audio from " + path + ": " + e, e);
        }
        long frames = format.getFrameLength();
        float rate = format.getFormat().getFrameRate();
        long ms;
        if (frames >= 0 && rate > 0) {
            ms = (long) (frames * 1000.0 / rate);
        } else if (format.getProperty("duration") instanceof Long) {
            ms = (Long) format.getProperty("duration") / 1000; // microseconds
        } else {
            throw new IllegalArgumentException("Unknown duration of " + path);
        }
        metadata.put(METADATA_KEY_DURATION, Long.toString(ms));
    }

    /** The value for the key, or null for a key this retriever does not know. */
    public String extractMetadata(String key) { return metadata.get(key); }

    public void release() { metadata.clear(); }
}
