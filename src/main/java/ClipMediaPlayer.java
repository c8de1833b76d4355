import java.awt.Component;
import java.io.File;
import java.util.Hashtable;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Media player of the 'm' packet (launch parameter multimediaplayerclassname=ClipMediaPlayer):
 * plays audio clips (WAV, AU, AIFF) through javax.sound.sampled. Each open clip has a view, a label
 * with its file name, that PUT shows in a frame of its own and WINDOW HANDLE puts in the current
 * window. A failed OPEN answers 12, a key that is not open 11.
 */
public class ClipMediaPlayer implements AbstractMultiMediaPlayer {
	Hashtable clips = new Hashtable();
	Hashtable views = new Hashtable();
	Hashtable frames = new Hashtable();
	ConcretePvxFocusSubject observers = new ConcretePvxFocusSubject();

	public int open(String key, String filePath) {
		try {
			Clip clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(new File(filePath)));
			clips.put(key, clip);
			views.put(key, new JLabel(new File(filePath).getName()));
			return 0;
		} catch (Exception e) {
			System.out.println("MultiMediaPlayer: can't open " + filePath + ": " + e);
			return 12;
		}
	}

	/**
	 * The place and size in pixels, "x y width height", of what PUT places: the view's control in
	 * a window, else its frame.
	 */
	public String getLocationOfPlayer(String key) {
		Component c = (Component) views.get(key);
		if (c == null)
			return "";
		if (c.getParent() instanceof DefaultPvxComponent)
			c = c.getParent();
		else if (frames.containsKey(key))
			c = (Component) frames.get(key);
		return c.getX() + " " + c.getY() + " " + c.getWidth() + " " + c.getHeight();
	}

	public Object getPlayerFrame(String key) {
		if (!views.containsKey(key))
			return null;
		if (!frames.containsKey(key)) {
			JFrame f = new JFrame(key);
			f.getContentPane().add((Component) views.get(key));
			frames.put(key, f);
		}
		return frames.get(key);
	}

	public Object getViewablePlayerComponet(String key) {
		return views.get(key);
	}

	public Object getControlPanelComponent(String key) {
		return null;
	}

	/**
	 * Plays from the current position; with times other than -33000 (PLAY ... NOTIFY) the control
	 * event times is sent when the clip has played to its end.
	 */
	public int play(String key, final int times) {
		final Clip clip = (Clip) clips.get(key);
		if (clip == null)
			return 11;
		if (times != -33000) {
			clip.addLineListener(new LineListener() {
				public void update(LineEvent e) {
					if (e.getType() != LineEvent.Type.STOP)
						return;
					clip.removeLineListener(this);
					if (clip.getFramePosition() >= clip.getFrameLength())
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								notifyCtlEventObservers(times);
							}
						});
				}
			});
		}
		clip.start();
		return 0;
	}

	public int stop(String key) {
		Clip clip = (Clip) clips.get(key);
		if (clip == null)
			return 11;
		clip.stop();
		return 0;
	}

	public int close(String key) {
		Clip clip = (Clip) clips.remove(key);
		if (clip == null)
			return 11;
		clip.close();
		views.remove(key);
		JFrame f = (JFrame) frames.remove(key);
		if (f != null)
			f.dispose();
		return 0;
	}

	/**
	 * pos is in milliseconds.
	 */
	public int seek(String key, int pos) {
		Clip clip = (Clip) clips.get(key);
		if (clip == null)
			return 11;
		clip.setMicrosecondPosition(pos * 1000L);
		return 0;
	}

	public void addPvxCtlEventObservers(PvxEventObserver o) {
		observers.addPvxCtlEventObservers(o);
	}

	public void notifyCtlEventObservers(int keyCode) {
		observers.notifyCtlEventObservers(keyCode);
	}
}
