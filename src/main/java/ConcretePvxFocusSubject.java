/*
 * Keeps two observer lists for one PvxComponent. Focus observers get each FocusEvent along with
 * that component, and control-event observers get key codes. Each list is notified in the order
 * its observers were added, and removeAll empties both lists and drops the component.
 */
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Iterator;

public class ConcretePvxFocusSubject implements
											PvxFocusSubject,
											PvxCtlEventSubject{
	ArrayList focusObservers = new ArrayList(3);
	ArrayList eventObservers = new ArrayList(3);	
	PvxComponent subject;
	public ConcretePvxFocusSubject(){		
	}
	public ConcretePvxFocusSubject(PvxComponent subject){
		this.subject = subject;
	}
	public ConcretePvxFocusSubject(PvxComponent subject, PvxEventObserver eobs, PvxFocusObserver fobs){
		this.subject = subject;
		eventObservers.add(eobs);
		focusObservers.add(fobs);
	}
	// ------------------FocusSubject methods---------------------
	public void addPvxFocusObserver(PvxFocusObserver o){
		// Duplicates are kept, so an observer added twice is notified twice, and each remove call
		// drops only the first match.
		focusObservers.add(o);		
	}
	public void removePvxFocusObserver(PvxFocusObserver o){
		focusObservers.remove(o);
	}
	// ---------------EventSubject Methods----------------------
	public void addPvxCtlEventObservers(PvxEventObserver o) {
		eventObservers.add(o);
	}
	public void removePvxCtlEventObservers(PvxEventObserver o) {
		eventObservers.remove(o);
	}	
	public void removeAll(){
		focusObservers.clear();
		eventObservers.clear();
		// After this, focus observers are passed null as the subject until one is assigned again.
		subject = null;
	}
	public void notifyFocusObservers(FocusEvent e){
		Iterator fobs = new ArrayList(focusObservers).iterator(); // an observer may change the list
		while (fobs.hasNext()){
		  ((PvxFocusObserver)fobs.next()).focusUpdate(e, subject);		  
		}		
	}
	public void notifyCtlEventObservers(int keyCode){
		Iterator eobs = new ArrayList(eventObservers).iterator(); // an observer may change the list
		while(eobs.hasNext()){
		  ((PvxEventObserver)eobs.next()).ctlEventUpdate(keyCode);
		}
	}
}
