/*
 * Drives map pan and zoom animation from a queue of actions that a run loop consumes. Each action
 * is an IndexedValue whose index is an action code and whose value is its payload. The add methods
 * enqueue the codes: a zoom in is ten step-scale actions followed by a finish action, and a pan is
 * a series of move actions. run takes actions in order, updates scale and zooming or recenters the
 * map, asks the view to repaint, and sleeps between steps. The length of each sleep depends on the
 * code of the action queued next. getScale and isZooming let the view read the current state, and
 * setFlag(false) ends the loop.
 */
package com.autonavi.minimap.map.bmap;

import android.graphics.Point;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.MapMotion;

import java.util.Vector;

import unnamed.IndexedValue;

public class BMapMotion extends MapMotion {

    // 自定义定步长zoomin
    static float[] zoomInScales = {1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f,
            1.8f, 1.92f, 1.97f, 2.0f};

    // 自定义定步长zoomout
    static float[] zoomOutScales = {0.84f, 0.74f, 0.64f, 0.57f, 0.53f, 0.50f};

    /**
     * The ten weights add up to 10.0, so over the ten steps the full distance is covered, in large
     * steps first and small steps at the end.
     */
    static float[] animateWeights = {1.8f, 1.8f, 1.6f, 1.4f, 1.2f, 0.8f, 0.6f, 0.4f, 0.2f, 0.2f};

    /**
     * The run loop checks this flag before each action, so setFlag(false) stops it after the
     * current action and its sleep.
     */
    boolean running = true;

    /**
     * The pending action queue; producers append at the tail and run removes from the head.
     */
    Vector<IndexedValue> actions = new Vector<IndexedValue>();

    private boolean zooming = false;
    /**
     * The current step scale, which the view reads through getScale; run sets it back to 1.0 when
     * a zoom finishes.
     */
    private float scale = 1.0f;
    
    /**
     * The delay of a code-10 move, which grows by 3 ms after each one and is reset to 20 by code
     * 6.
     */
    private int animateDelay = 20 ;
    
    BMapView mapView;

    public BMapMotion (BMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public synchronized boolean isZooming() {
        return zooming;
    }

    @Override
    public synchronized void stopZoom() {
        zooming = false;
    }

    @Override
    public synchronized float getScale() {
        return scale;
    }

    @Override
    public synchronized void doAnimateTo(int fromX, int fromY, int destX, int destY) {
        
        // Traced with fromX 0 and destX 100: tx is 10, x grows 18, 36, 52, 66, 78, 86, 92, 96, 98,
        // 100, so the queued x values are 82, 64, 48, 34, 22, 14, 8, 4, 2, 0.
        int step = animateWeights.length;
        float tx = (destX - fromX) / (float)step;
        float ty = (destY - fromY) / (float)step;
        
        int x = 0;
        int y = 0;
        for (int i=0; i<step; i++) {
            Point p = new Point();
            x += (int)(animateWeights[i]*tx);
            y += (int)(animateWeights[i]*ty);
            p.x = destX-x;
            p.y = destY-y;
            addAction(1, p);
        }

        Point p = new Point();
        p.x = fromX;
        p.y = fromY;
        // Enqueues the exact from point in case the truncation above stopped short; when it equals
        // the last queued point, as in the trace, addAction drops it.
        addAction(1, p);
    }

    @Override
    public synchronized void doAnimateTo(int fromX, int fromY, int x, int y,
            int interval, int count) {
    }

    @Override
    public synchronized void addZoomInAction() {
        
        // Queues ten code-2 scales rising to 2.0, then a code-4 action that resets the scale and
        // moves the map level in.
        for (int i=0; i<zoomInScales.length; i++) {
            IndexedValue iv = new IndexedValue();
            iv.index = 2;
            iv.value = new Float(zoomInScales[i]);
            actions.add(iv);            
        }

        IndexedValue iv = new IndexedValue();
        iv.index = 4;
        actions.add(iv);
        
    }

    @Override
    public synchronized void addZoomInAction(Point point) {
        
        // Queues the same actions as the no-argument version; the point is not used.
        for (int i=0; i<zoomInScales.length; i++) {
            IndexedValue iv = new IndexedValue();
            iv.index = 2;
            iv.value = new Float(zoomInScales[i]);
            actions.add(iv);            
        }

        IndexedValue iv = new IndexedValue();
        iv.index = 4;
        actions.add(iv);
    }

    @Override
    public synchronized void addZoomOutAction() {
        
        // Queues six code-3 scales falling to 0.5, then a code-5 action that moves the map level
        // out.
        for (int i=0; i<zoomOutScales.length; i++) {
            IndexedValue iv = new IndexedValue();
            iv.index = 3;
            iv.value = new Float(zoomOutScales[i]);
            actions.add(iv);            
        }

        IndexedValue iv = new IndexedValue();
        iv.index = 5;
        actions.add(iv);
        
    }
    
    @Override
    public synchronized void addAction(int action, Object value) {
        
        // 与队尾相同的移动目标点不重复加入
        if (action == 1) {
            synchronized (actions) {
                if (actions.size() > 0) {
                    IndexedValue a = actions.get(actions.size()-1);
                    if (a.index == action ||
                        a.index == 10) {
                        Point pa = (Point)value;
                        Point pb = (Point)a.value;
                        if (pa.x == pb.x && pa.y == pb.y) {
                            return;
                        }
                    }
                }
            }
        }

        IndexedValue iv = new IndexedValue();
        iv.index = action;
        iv.value = value;
        actions.add(iv); 
    }

    @Override
    public synchronized void animateToAngle(int destAngle) {
    }

    @Override
    public void run() {

        while (running == true) {
            if (actions.size() > 0) {
                IndexedValue iv = (IndexedValue)actions.elementAt(0);

                int nextIndex = -1;
                synchronized (actions) {
                    // The head is removed and the next code is read inside one lock, and that code
                    // then picks the sleep lengths below.
                    actions.remove(iv);
                    if (actions.size() > 0) {
                        IndexedValue niv = (IndexedValue)actions.elementAt(0);
                        nextIndex = niv.index;
                    }
                }

                switch (iv.index) {

                case 2: { // zoomin
                    Float value = (Float)iv.value;
                    zooming = true;
                    scale = value.floatValue();
                    mapView.postInvalidate();
                    
                    // The last zoom-in step, the one just before the code-4 finish, waits 10 ms
                    // instead of 30.
                    if (nextIndex != 4)
                        try {
                            sleep(30);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    else
                        try {
                            sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                    break;
                case 3: { // zoomout
                    Float value = (Float)iv.value;
                    zooming = true;
                    scale = value.floatValue();
                    mapView.postInvalidate();
                    try {
                        sleep(30);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case 4: { // zoomin结束，设置级别
                    scale = 1.0f;
                    // Sets the view's bRequireStrechZoom flag before setZoomIn is called, and code
                    // 8 does the same before setMapLevel.
                    mapView.bRequireStrechZoom = true;
                    zooming = false;
                    mapView.setZoomIn();
                    mapView.postInvalidate();
                    try {
                        sleep(20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case 5: { // zoomout结束，设置级别
                    zooming = false;
                    scale = 1.0f;
                    mapView.setZoomOut();
                    mapView.postInvalidate();
                    try {
                        sleep(20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;

                case 1:  { // 移动到目标点
                    Point p = (Point)iv.value;
                    mapView.getController().
                        setCenter(new GeoPoint(p.x, p.y));
                    mapView.postInvalidate();
                    try {
                        sleep(20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case 6: { // 重置平滑移动的间隔
                    animateDelay = 20;
                    mapView.postInvalidate();
                }
                    break;
                    
                case 10: { // 平滑移动到目标点，间隔逐步增大
                    Point p = (Point)iv.value;
                    mapView.getController().
                        setCenter(new GeoPoint(p.x, p.y));
                    mapView.postInvalidate();
                    try {
                        sleep(animateDelay);
                        animateDelay +=3;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } break;
                    
                case 7: { // 自动zoomin
                    Float value = (Float)iv.value;
                    zooming = true;
                    scale = value.floatValue();
                    mapView.postInvalidate();
                    // Code 7 waits 50 ms when another code 7 follows and 30 ms otherwise; code 9
                    // below instead waits only 10 ms before a code 7.
                    if (nextIndex != 7) {
                        try {
                            sleep(30);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            sleep(50);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }                        
                    }
                    
                } break;

                case 8: { // 自动zoomin结束，设置级别
                    scale = 1.0f;
                    mapView.bRequireStrechZoom = true;
                    zooming = false;
                    // The payload of this code must be an Integer holding the target map level.
                    Integer value = (Integer)iv.value;
                    mapView.setMapLevel(value.intValue());
                    mapView.postInvalidate();
                    try {
                        sleep(20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 9: { // 连续自动zoomin
                    Float value = (Float)iv.value;
                    zooming = true;
                    scale = value.floatValue();
                    mapView.postInvalidate();
                    if (nextIndex != 7) {
                        try {
                            sleep(30);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }                        
                    }                    
                    break;
                }
                
                }
            }
            else {
                // An empty queue is polled every 30 ms.
                try {
                    sleep(30);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setFlag(boolean flag) {
        running = flag;
    }
}
