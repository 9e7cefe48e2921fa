/*
 * First-in, first-out queue layered over Vector, with synchronized enqueue, dequeue, peek and
 * clear. An empty queue yields null from dequeue and peek. The head is discarded before an append
 * only when a positive capacity is already exceeded; capacity starts at -1, so the queue starts
 * unbounded.
 */
package unnamed;

import java.util.Vector;

public class BoundedQueuePeek extends Vector {
    protected int capacity = -1;
    public BoundedQueuePeek()
    {
    	super();
    }

    public synchronized void enqueue(Object item)
    {
    	if(capacity<=0){
        }else if(size()>capacity)
    	{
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
    public boolean isQueueEmpty()
    {
    	return super.isEmpty();
    }
    public synchronized void clear() {
        super.removeAllElements();
    }
}
