/*
 * A Thread whose own loop calls pauseThread to wait on a private lock while another thread has
 * called onPause; onResume clears the flag and wakes all waiters.
 */
package com.torriria.savorphone;

public class PauseableThread extends Thread {
    private final Object lock = new Object();
    private boolean paused = false;

    /**
     * Blocks while the thread is paused.
     */
    public void pauseThread() throws InterruptedException {
        synchronized (lock) {
            // A loop, not an if, so a spurious wakeup or a fresh onPause keeps it waiting.
            while (paused) {
                lock.wait();
            }
        }
    }

    public void onPause() {
        synchronized (lock) {
            paused = true;
        }
    }

    public void onResume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }
}
