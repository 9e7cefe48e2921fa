/*
 * Vector-backed FIFO queue: items join at the tail and leave from the head, and dequeue and peek
 * return null on an empty queue. Eviction of the head on enqueue happens only when capacity is
 * positive and the size is above it; the default of -1 turns this off.
 */
package unnamed;

import java.util.Vector;

public class BoundedQueueAlt extends Vector {
    protected int capacity = -1;

    public BoundedQueueAlt() {
        super();
    }

    public synchronized void enqueue(Object item) {
        if (capacity <= 0) {
        } else if (size() > capacity) {
            dequeue();
        }
        super.addElement(item);
    }

    public synchronized Object dequeue() {
        if (isQueueEmpty()) {
            return null;
        }

        Object retItem = super.elementAt(0);
        super.removeElementAt(0);
        return retItem;
    }

    public synchronized Object peek() {
        if (isQueueEmpty()) {
            return null;
        }
        return super.elementAt(0);
    }

    public boolean isQueueEmpty() {
        return super.isEmpty();
    }

    public synchronized void clear() {
        super.removeAllElements();
    }
}
