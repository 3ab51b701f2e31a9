/*
 * Fixed-size circular buffer that uses every slot. Read and write indexes plus a flipped flag tell
 * a full buffer from an empty one: unflipped means the writer is ahead in the same pass, and
 * flipped means it has wrapped and must stay behind the reader. put and take move one item, and
 * putMany copies contiguous runs. A full buffer drops new items and an empty one yields null.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import java.io.PrintStream;

public class RingBuffer<Item> {
    private Item[] buffer = null;
    private int writePos = 0;
    private int readPos = 0;
    PrintStream file;
    int counter = 0;
    /**
     * True while writePos has wrapped to the start and readPos has not yet followed it.
     */
    private boolean flipped = false;
    private Item[] debug = (Item[]) new Object[1024 * 1024];

    public RingBuffer(int numElements) {
        buffer = (Item[]) new Object[numElements];
    }

    private void printTakeFromRingBuffer(Item item) {
    }

    // 当前可读取的元素数量
    public synchronized int available() {
        // Example: size 10, flipped, readPos 7 and writePos 3 give 10 - 7 + 3 = 6 items.
        return flipped
                ? size() - readPos + writePos
                : writePos - readPos;
    }
    public synchronized boolean put(Item item) {
        if (flipped == false) {
            // At the array end the writer wraps and sets flipped. If readPos is still 0, the
            // buffer is full and the item is rejected, but the wrapped state stays correct with
            // all slots counted as available.
            if (writePos == size()) {
                writePos = 0;
                flipped = true;
                if (readPos > 0) {
                    buffer[writePos++] = item;
                } else {
                    return false;
                }
            } else {
                buffer[writePos++] = item;
            }
        } else {
            // After wrapping, writes may only fill slots the reader has already passed.
            if (writePos < readPos) {
                buffer[writePos++] = item;
            } else {
                return false;
            }
        }
        return true;
    }

    public synchronized void putMany(Item[] xyz) {
        int remainingItems = xyz.length;
        int startIdx = 0;
        while(remainingItems > 0) {
            if (!flipped && writePos == buffer.length) {
                writePos = 0;
                flipped = true;
            }
            // Copies as many items as fit contiguously, wrapping at most once per pass. When no
            // space is left, the rest of the input is dropped without any signal.
            int itemsToPut = Math.min(remainingCapacity(), remainingItems);
            if (itemsToPut == 0) {
                break;
            }
            System.arraycopy(xyz, startIdx, buffer, writePos, itemsToPut);
            writePos = writePos + itemsToPut;
            startIdx = startIdx + itemsToPut;
            remainingItems = remainingItems - itemsToPut;
        }
    }
    // 一次可连续写入的最大长度
    public int remainingCapacity() {
        // Counts contiguous free slots only; when unflipped, slots the reader freed at the front
        // are not included. Example: size 10, writePos 8, readPos 5 give 2.
        return flipped
                ? readPos - writePos
                : size() - writePos;
    }

    /**
     * Empties the buffer by resetting the indexes only; stored references stay in the array.
     */
    public synchronized void reset() {
        writePos = 0;
        readPos = 0;
        flipped = false;
    }

    public synchronized int size() {
        return buffer.length;
    }

    public synchronized Item take() {
        if (flipped == false) {
            if (readPos < writePos) {
                Item result = buffer[readPos++];
                printTakeFromRingBuffer(result);
                return result;
            } else {
                return null;
            }
        } else {
            // When the reader reaches the end it wraps and clears flipped. It returns null if
            // nothing has been written since the writer wrapped.
            if (readPos == size()) {
                readPos = 0;
                flipped = false;
                if (writePos > 0) {
                    Item result = buffer[readPos++];
                    printTakeFromRingBuffer(result);
                    return result;
                } else {
                    return null;
                }
            } else {
                Item a = buffer[readPos++];
                printTakeFromRingBuffer(a);
                return a;
            }
        }
    }
}
