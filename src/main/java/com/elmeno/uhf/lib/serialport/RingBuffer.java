/*
 * Fixed-capacity FIFO queue over an array. writePos and readPos advance and wrap to 0, and flipped
 * is true while the writer has wrapped but the reader has not, so the writer may only fill slots
 * below readPos. put returns false when the queue is full and take returns null when it is empty.
 */
package com.elmeno.uhf.lib.serialport;

public class RingBuffer<Item> {
    int index = 0;
    private Item[] buffer = null;
    private int writePos = 0;
    private int readPos = 0;
    private boolean flipped = false;
    private Item[] debug = (Item[])new Object[1024 * 1024];

    public RingBuffer(int capacity) {
        buffer = (Item[])new Object[capacity];
    }

    public synchronized int available() {
        if (!flipped) {
            return writePos - readPos;
        } else {
            // With capacity 8, readPos 6 and writePos 2 while flipped, 8 - 6 + 2 = 4 items are
            // waiting.
            return size() - readPos + writePos;
        }
    }

    public synchronized boolean put(Item onj) {
        if (!flipped) {
            if (writePos == size()) {
                // Wrapping happens on the first put after the array end is reached; if the reader
                // is still at 0 the queue is full, so this put returns false even though flipped
                // is now set.
                writePos = 0;
                flipped = true;
                if (readPos > 0) {
                    buffer[writePos++] = onj;
                    return true;
                }
            } else {
                buffer[writePos++] = onj;
                return true;
            }
        } else  {
            if (writePos < readPos) {
                buffer[writePos++] = onj;
                return true;
            }
        }
        return false;
    }

    public int remainingCapacity() {
        if (!flipped) {
            return size() - writePos;
        } else {
            return readPos - writePos;
        }
    }

    public synchronized void reset() {
        writePos = 0;
        readPos = 0;
        flipped = false;
    }

    public synchronized int size() {
        return buffer.length;
    }

    public synchronized Item take() {
        if (!flipped) {
            if (readPos < writePos) {
                return buffer[readPos++];
            }
        } else {
            // The reader wraps only after consuming the last slot, which clears flipped; it then
            // returns the item at 0 if the writer has already stored one there.
            if (readPos == size()) {
                readPos = 0;
                flipped = false;
                if (writePos > 0) {
                    return buffer[readPos++];
                }
            } else {
                return buffer[readPos++];
            }
        }
        return null;
    }

}
