package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.microemu.MIDletBridge;

/**
 * Stands in for MicroEmulator 2.0.4's audio player (same class, found first on the test classpath), which
 * stays CLOSED and posts only endOfMedia with no time. This one follows JSR-135: the states UNREALIZED to
 * STARTED and CLOSED, and the events started/stopped/endOfMedia (media time in microseconds) and closed.
 * The decoded audio is written to Java Sound's default line at the pace of the wall clock (the ALSA null
 * sink of the tests would take it at once).
 */
class SampledAudioPlayer implements Player, Runnable {
    private final Vector<PlayerListener> listeners = new Vector<>();
    private InputStream in;
    private String type;
    private SourceDataLine line;
    private byte[] pcm;
    private int bytesPerSecond;
    private volatile int pos;
    private volatile Thread writer;
    private volatile int state = UNREALIZED;

    boolean open(InputStream stream, String contentType) {
        in = stream;
        type = contentType;
        return true;
    }

    /**
     * Decodes the whole stream: audio/mpeg frame by frame with JLayer (the decoder under mp3spi), which
     * like a phone's decoder syncs to the next frame when the stream was cut mid-frame; other types with
     * Java Sound. A stream without audio fails.
     */
    public synchronized void realize() throws MediaException {
        // A CLOSED player returns here silently, and so do prefetch and start, whereas JSR-135
        // throws IllegalStateException for these calls after close.
        if (state != UNREALIZED) return;
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            AudioFormat out;
            if (type.equals("audio/mpeg")) {
                Bitstream bits = new Bitstream(in);
                Decoder dec = new Decoder();
                for (Header h; (h = bits.readFrame()) != null; bits.closeFrame()) {
                    SampleBuffer sb = (SampleBuffer) dec.decodeFrame(h, bits);
                    for (int i = 0; i < sb.getBufferLength(); i++) {
                        b.write(sb.getBuffer()[i]);
                        b.write(sb.getBuffer()[i] >> 8);
                    }
                }
                out = new AudioFormat(dec.getOutputFrequency(), 16, dec.getOutputChannels(), true, false);
            } else {
                AudioInputStream s = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
                out = new AudioFormat(s.getFormat().getSampleRate(), 16, s.getFormat().getChannels(), true, false);
                s = AudioSystem.getAudioInputStream(out, s);
                byte[] buf = new byte[4096];
                for (int n; (n = s.read(buf)) > 0;) b.write(buf, 0, n);
            }
            if (b.size() == 0) throw new MediaException("no audio");
            pcm = b.toByteArray();
            bytesPerSecond = (int) out.getSampleRate() * out.getFrameSize();
            line = AudioSystem.getSourceDataLine(out);
            line.open(out);
            state = REALIZED;
        } catch (Exception e) {
            throw new MediaException(e.toString());
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state != PREFETCHED) return;
        state = STARTED;
        line.start();
        (writer = new Thread(this, "SampledAudioPlayer")).start();
        send("started", getMediaTime());
    }

    public synchronized void stop() {
        if (state != STARTED) return;
        state = PREFETCHED;
        writer = null;
        line.stop();
        send("stopped", getMediaTime());
    }

    /** Writes 50 ms at a time while started; at the end of the data posts endOfMedia and rewinds. */
    public void run() {
        while (writer == Thread.currentThread() && pos < pcm.length) {
            int n = Math.min(bytesPerSecond / 20 & ~3, pcm.length - pos);
            line.write(pcm, pos, n);
            pos += n;
            try {
                Thread.sleep(n * 1000L / bytesPerSecond);
            } catch (InterruptedException e) {
                return;
            }
        }
        synchronized (this) {
            if (writer != Thread.currentThread()) return;
            state = PREFETCHED;
            writer = null;
            long t = getMediaTime();
            pos = 0;
            send("endOfMedia", t);
        }
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED) state = REALIZED;
    }

    public synchronized void close() {
        if (state == CLOSED) return;
        stop();
        state = CLOSED;
        if (line != null) line.close();
        MIDletBridge.removeMediaPlayer(this);
        send("closed", null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        // Close keeps pcm, so a CLOSED player does not throw here, unlike JSR-135, which throws
        // IllegalStateException.
        if (pcm == null) throw new IllegalStateException();
        pos = (int) Math.max(0, Math.min(now * bytesPerSecond / 1000000L, pcm.length)) & ~3;
        return getMediaTime();
    }

    public long getMediaTime() {
        return pcm == null || state == CLOSED ? TIME_UNKNOWN : pos * 1000000L / bytesPerSecond;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return pcm == null ? TIME_UNKNOWN : pcm.length * 1000000L / bytesPerSecond;
    }
    public String getContentType() {
        return type;
    }

    /**
     * The count is ignored, so playback runs once; in JSR-135 a count above one repeats the media
     * and -1 loops indefinitely.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener l) {
        listeners.add(l);
    }

    public void removePlayerListener(PlayerListener l) {
        listeners.remove(l);
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public Control getControl(String name) {
        return null;
    }

    private void send(String event, Object data) {
        for (PlayerListener l : new Vector<>(listeners)) l.playerUpdate(this, event, data);
    }
}
