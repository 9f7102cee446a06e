// Stands in for the Processing Sound library's SoundFile, which no registry here serves:
// it decodes the file with Java Sound (MP3 through mp3spi) and plays it on the default output.
package processing.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import processing.core.PApplet;

public class SoundFile {

    Clip clip;

    public SoundFile(PApplet parent, String name) {
        try {
            // Found where loadImage finds the images; createInput already buffers it
            AudioInputStream in = AudioSystem.getAudioInputStream(parent.createInput(name));
            AudioFormat f = in.getFormat();
            AudioFormat pcm = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
            byte[] data = AudioSystem.getAudioInputStream(pcm, in).readAllBytes();
            clip = AudioSystem.getClip();
            clip.open(pcm, data, 0, data.length);
        } catch (Exception e) {
            throw new RuntimeException("Cannot load sound " + name, e);
        }
    }

    // Plays once from the start
    public void play() {
        clip.stop();
        clip.setFramePosition(0);
        clip.start();
    }

    // Plays over and over
    public void loop() {
        clip.loop(Clip.LOOP_CONTINUOUSLY);
    }
}
