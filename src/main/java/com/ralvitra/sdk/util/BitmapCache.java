/*
 * Keeps bitmaps in one shared map of soft references keyed by string, so the garbage collector may
 * reclaim them when memory runs short. Cleared references are placed in a shared queue, and each
 * put first drains that queue to drop their map entries.
 */
package com.ralvitra.sdk.util;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {
    private Hashtable<String,BitmapRef> cache = new Hashtable<String,BitmapRef>();
    private ReferenceQueue<Bitmap> refQueue = new ReferenceQueue<Bitmap>();

    private static BitmapCache instance =  new BitmapCache();

    private BitmapCache(){

    }

    public static BitmapCache getInstance(){
        return instance;
    }

    private class BitmapRef extends SoftReference<Bitmap> {
        private String key = null;
        public BitmapRef(Bitmap r, ReferenceQueue<Bitmap> q, String key) {
            super(r, q);
            this.key = key;
        }
    }

    private void expungeStaleEntries() {
        /*poll()返回一个引用的对象，如果不存在该对象，则返回null*/
        BitmapRef bitmapRef=null;
        while((bitmapRef=(BitmapRef)refQueue.poll())!=null) {
            // The identity check stops a newer entry stored under the same key from being removed
            // when an older, replaced reference is dequeued.
            if(bitmapRef!=null && cache.get(bitmapRef.key)==bitmapRef) cache.remove(bitmapRef.key);
        }
    }

    public Bitmap get(String key) {
        if (cache.containsKey(key)) {
            BitmapRef ref = cache.get(key);
            // Can return null even though the key is present if the bitmap was reclaimed; the
            // stale entry stays until the next put drains the queue.
            return ref.get();
        }
        else
            return null;
    }

    public void put(Bitmap bitmap, String key) {
        expungeStaleEntries();
        BitmapRef ub = new BitmapRef(bitmap, refQueue, key);
        cache.put(key, ub);
    }
}
