/*
 * Vector-based FIFO queue without peek: enqueue adds at the tail and dequeue removes the head,
 * returning null when empty. Only a positive, exceeded capacity makes enqueue drop the head first.
 */
package unnamed;

import java.util.Vector;

public class BoundedQueueSimple extends Vector {
    protected int capacity = -1;
    public BoundedQueueSimple()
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
    public boolean isQueueEmpty()
    {
    	return super.isEmpty();
    }
    public synchronized void clear() {
        super.removeAllElements();
    }
}
