/*
 * FIFO queue built on Vector: enqueue appends at the tail, while dequeue and peek read the head
 * and return null when the queue is empty. When capacity is positive and size already exceeds it,
 * enqueue drops the head first. At the default of -1 nothing is ever evicted.
 */
package unnamed;

import java.util.Vector;

public class BoundedQueue extends Vector {

    protected int capacity = -1;

    public BoundedQueue() {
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
