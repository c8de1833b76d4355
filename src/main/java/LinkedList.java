/*
 * Keeps ImageVector objects in a doubly linked list in insertion order and finds them by the name
 * each returns from getVectorName. start and end mark the two ends and numElements counts the
 * entries; addElement and removeElement update all three together. Lookups scan forward from
 * start, and elements returns an Enumeration that walks the same chain.
 */
import java.util.Enumeration;
import java.util.NoSuchElementException;

class LinkedList {
    public LinkedListEntry start = null;

    public LinkedListEntry end = null;

    /**
     * Kept in step with the links by addElement and removeElement. requiresPaint relies on it.
     */
    public int numElements;

    /**
     * Appends at end without checking names, so duplicates are allowed and lookups find the
     * earliest one.
     */
    public void addElement(ImageVector obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        LinkedListEntry entry = new LinkedListEntry(obj);

        numElements++;

        if (start == null) {
            start = entry;
            end = entry;
        } else {
            end.next = entry;
            entry.prev = end;
            end = entry;
        }
    }

    /**
     * Unlinks the first entry with that name. It fixes start or the previous entry's next link,
     * then end or the next entry's prev link. Returns false when no entry matches.
     */
    public boolean removeElement(String elementKey) {
        if (elementKey == null) {

            throw new NullPointerException();
        }
        LinkedListEntry entry = find(elementKey);
        if (entry == null) {
            return false;
        }
        numElements--;
        if (entry == start) {
            start = entry.next;
        } else {
            entry.prev.next = entry.next;
        }
        if (entry == end) {
            end = entry.prev;
        } else {
            entry.next.prev = entry.prev;
        }
        return true;
    }

    private LinkedListEntry find(String elementKey) {
        if (isEmpty() || elementKey == null) {
            return null;
        }
        LinkedListEntry entry = start;

        while (entry != null) {
            if ((entry.val).getVectorName().equals(elementKey)) {
                return entry;
            } else {
                entry = entry.next;
            }
        }
        return null;
    }

    public boolean contains(String elementKey) {
        return find(elementKey) != null ? true : false;
    }

    public ImageVector getEntry(String elementKey) {
        LinkedListEntry entry = find(elementKey);
        if (entry == null) {
            return null;
        }

        return entry.val;
    }

    /**
     * Returns false only when the list holds exactly one entry and there is no non-empty
     * "*default*" vector. Any second entry, or a non-empty default, means painting is needed.
     */
    public boolean requiresPaint() {
        ImageVector o = getEntry("*default*");
        if ((o == null || o.size() == 0)
                && (numElements == 1)) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isEmpty() {
        return (start == null) ? true : false;
    }

    class LinkedListEntry {
        protected ImageVector val = null;

        protected LinkedListEntry next = null;

        protected LinkedListEntry prev = null;

        public LinkedListEntry(ImageVector obj) {
            if (obj == null) {
                throw new NullPointerException();
            }
            val = obj;
        }
    }

    public Enumeration elements() {
        return new LinkedListEnumerator(this);
    }

    public LinkedListEntry getLinkedListEntry() {
        return start;
    }

    class LinkedListEnumerator implements Enumeration {
        protected LinkedListEntry pos;

        public LinkedListEnumerator(LinkedList parent) {
            pos = parent.start;
        }

        public boolean hasMoreElements() {
            return (pos != null);
        }

        /**
         * Walks from the start captured at construction. Each call returns the current value and
         * steps to the next entry.
         */
        public Object nextElement() {
            if (pos == null)
                throw new NoSuchElementException();
            LinkedListEntry curPos = pos;
            pos = pos.next;
            return curPos.val;
        }
    }

}
