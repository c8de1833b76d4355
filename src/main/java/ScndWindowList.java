import java.awt.Component;
import java.util.Stack;
import java.util.Vector;

class ScndWindowList {
    int used[] = new int[255];
    Vector prevWind;
    Stack focusStack = new Stack();

    ScndWindowList() {
        prevWind = new Vector();
        // Window 0 is predefined
        used[0] = 1;
    }

    public int getWindNumber(int windowNumber) { 
        int result = 256;
    
        // If parameter wind == 0 then get the next free window number
        if (windowNumber == 0) {
            for (int i = 0; i < 255; i++) {
                if (used[i] == 0 ) {
                    result = i;
                    used[i] = 1;
                    i = 256;
                }
            }
            Integer intResult = new Integer(result);
            prevWind.addElement(intResult);
            addToFocusStack(result);
        } else {
            // Is the particular wind number available 
            if (used[windowNumber] == 0) {
                result = windowNumber;
                used[windowNumber] = 1;
                Integer intResult = new Integer(result);
                prevWind.addElement(intResult);

                addToFocusStack(result);
            }
        }
    
        return(result);
    }  

    /* A window is dropped and so is considered thereafter as available for use */
    public void dropWindNum(int windNumber) {
        // Reset the windowNumber as free
        used[windNumber] = 0;

        // Also drop any occurances from the various Vectors and Stacks
        Integer wNum = new Integer(windNumber);
        if (prevWind.contains(wNum)) prevWind.removeElement(wNum);

        // The window number may be in the stack more than once
        while (focusStack.contains(wNum) )
            focusStack.removeElement(wNum);
    }

    /* Add the newly focussed window to the top of the stack, unless it is already on top. */
    public void addToFocusStack(int windNumber) {
        if (focusStack.isEmpty() || ((Integer)focusStack.peek()).intValue() != windNumber)
            focusStack.push(new Integer(windNumber));
    }

    public int getLastWindowCreated() {
        // Last window number provided
        return((Integer)prevWind.lastElement()).intValue();
    }

    /* Swaps the two top windows of the focus stack and returns the one now on top.
       Returns 1 if the stack is empty.
    */
    public int swapLastWindowWithFocus() {
        if (focusStack.isEmpty())  {
            return 1; 
        }

        if (focusStack.size() == 1) {
            return ((Integer)focusStack.peek()).intValue();
        }

        // Swap the top from the stack with the next one below
        Integer last=(Integer)focusStack.pop();
        Integer last_1=(Integer)focusStack.pop();
        focusStack.push(last);
        focusStack.push(last_1);
        return last_1.intValue();
    }

    /* Pops the top window from the focus stack, so the next one down is worked on
       subsequently. Returns 1 if the stack is empty.
    */
    public int getLastWindowWithFocus() {
        if (focusStack.isEmpty()) {
            return 1;
        }

        return ((Integer)focusStack.pop()).intValue();
    }

    // Returns the windows among the given components ordered by their position in the focus stack.
    public PvxWindow[] sortByFocusStack(Component comps[]) {

        int ctr = comps.length;

        //Sort the numbered windows
        PvxWindow[] sortedWinds = new PvxWindow[focusStack.size()];
        Component comp;
        for (int i = 0; i < ctr; i++) {
            comp = comps[i];
            if (comp instanceof PvxWindow) { 
                PvxWindow pvxWind = (PvxWindow)comp;
                int windPos = focusStack.search(new Integer(pvxWind.getCanvas().getTextPlaneModel().getWinNumber()));
                if (windPos > -1) {
                    windPos--;
                    sortedWinds[windPos] = pvxWind;
                }
            } 
        }
        return sortedWinds;
    } 
}
