/*
 * STAND-IN for a sound card, which this machine does not have: a javax.sound.sampled mixer whose
 * clips play silently in real time (a 2 s clip runs 2 s, then stops with a STOP event) and print
 * a line when they start and stop. It is found through stubs/sound/META-INF/services when it is
 * compiled onto the client's class path; see README.md, "Printer, browser and sound card".
 */
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StandInSoundCard extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "stubs", "plays silently", "1") {
	};
	static final Timer timer = new Timer("stand-in sound card", true);

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != null && info != INFO)
			throw new IllegalArgumentException();
		return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] { Mixer.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getMixerInfo": return INFO;
			case "isLineSupported": return ((Line.Info) a[0]).getLineClass() == Clip.class;
			// Every request gets a new silent clip, whatever line info is asked for. A real Mixer
			// throws IllegalArgumentException for a line it does not support.
			case "getLine": return new SilentClip().proxy;
			case "getMaxLines": return -1;
			default: return none(m.getReturnType());
			}
		});
	}

	static Object none(Class<?> c) {
		if (c == boolean.class) return false;
		if (c == int.class) return 0;
		if (c == long.class) return 0L;
		if (c == float.class) return 0f;
		if (c.isArray()) return Array.newInstance(c.getComponentType(), 0);
		return null;
	}

	static class SilentClip {
		final Clip proxy;
		final List<LineListener> listeners = new ArrayList<>();
		AudioFormat format;
		long frames, position, startedAt;
		boolean open, running;
		TimerTask end;

		SilentClip() {
			proxy = (Clip) Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class[] { Clip.class }, (p, m, a) -> {
				synchronized (this) {
					switch (m.getName()) {
					case "open":
						if (a == null) return null;
						if (a.length == 1) {
							format = ((AudioInputStream) a[0]).getFormat();
							frames = ((AudioInputStream) a[0]).getFrameLength();
						} else {
							format = (AudioFormat) a[0];
							frames = (Integer) a[3] / format.getFrameSize();
						}
						open = true;
						fire(LineEvent.Type.OPEN);
						return null;
					case "getFormat": return format;
					case "getLineInfo": return new Line.Info(Clip.class);
					case "isOpen": return open;
					case "isRunning": case "isActive": return running;
					case "getFrameLength": return (int) frames;
					case "getMicrosecondLength": return micros(frames);
					case "getFramePosition": return (int) now();
					case "getLongFramePosition": return now();
					case "getMicrosecondPosition": return micros(now());
					case "setFramePosition": position = (Integer) a[0]; startedAt = System.nanoTime(); return null;
					case "setMicrosecondPosition":
						position = (long) ((Long) a[0] * format.getFrameRate() / 1e6);
						startedAt = System.nanoTime();
						return null;
					case "start": start(); return null;
					case "stop": stop(); return null;
					case "close": stop(); open = false; fire(LineEvent.Type.CLOSE); return null;
					case "addLineListener": listeners.add((LineListener) a[0]); return null;
					case "removeLineListener": listeners.remove(a[0]); return null;
					case "toString": return "stand-in clip";
					case "hashCode": return System.identityHashCode(p);
					case "equals": return p == a[0];
					// Every other method (loop, drain, getControl, among others) does nothing and
					// gives false, zero, an empty array or null. A real Clip starts playing on
					// loop, blocks in drain until its data has played, and throws
					// IllegalArgumentException from getControl for a control it lacks.
					default: return none(m.getReturnType());
					}
				}
			});
		}

		long now() {
			if (!running) return position;
			return Math.min(frames, position + (long) ((System.nanoTime() - startedAt) / 1e9 * format.getFrameRate()));
		}

		long micros(long f) {
			return (long) (f * 1e6 / format.getFrameRate());
		}

		void start() {
			if (running || position >= frames) return;
			running = true;
			startedAt = System.nanoTime();
			System.out.println("stand-in sound card: playing " + micros(frames - position) / 1000 + " ms from " + micros(position) / 1000 + " ms");
			fire(LineEvent.Type.START);
			end = new TimerTask() {
				public void run() {
					synchronized (SilentClip.this) {
						if (running) {
							running = false;
							position = frames;
							System.out.println("stand-in sound card: played to the end");
							fire(LineEvent.Type.STOP);
						}
					}
				}
			};
			timer.schedule(end, Math.max(1, micros(frames - position) / 1000));
		}

		void stop() {
			if (!running) return;
			position = now();
			running = false;
			end.cancel();
			System.out.println("stand-in sound card: stopped at " + micros(position) / 1000 + " ms");
			fire(LineEvent.Type.STOP);
		}

		void fire(LineEvent.Type type) {
			for (LineListener l : new ArrayList<>(listeners))
				l.update(new LineEvent(proxy, type, position));
		}
	}
}
