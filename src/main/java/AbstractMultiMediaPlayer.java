/**
 * Controls media players looked up by a string key (open, play, seek, stop, close, fetch their
 * components) and accepts control-event observers.
 */
public interface AbstractMultiMediaPlayer extends PvxCtlEventSubject{
	public int open(String key, String filePath);	
	public String getLocationOfPlayer(String key);		
	public Object getPlayerFrame(String key);
	public Object getViewablePlayerComponet(String key);
	public int play(String key, int times);
	public int stop(String key);
	public int close(String key);
	public int seek(String key, int pos);	
	public Object getControlPanelComponent(String key);	
}
