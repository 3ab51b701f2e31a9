/*
 * Fixed-size byte ring buffer: write appends at writep and wraps to the start, while peek, read
 * and readValid take bytes from readp. getLenAvailable and getLenUnused work out fill levels from
 * the two positions, and the two always add up to data.length. write refuses any block that would
 * fill the last free slot, so readp == writep can only mean empty. For example, with size 8, readp
 * 6 and writep 2, 4 bytes are available (indexes 6, 7, 0, 1) and 4 are unused.
 */
package aidc.uhf.pda.args_comm.pub_utils;

public class CircleBuffer {
	byte[] data;
	int writep;
	int readp;
	String name;

	public CircleBuffer(String name, int size) {
		this.name = name;
		data = new byte[size];
		readp = 0;
		writep = 0;
	}

	public int getLenAvailable() {
		if (writep >= readp) {
			return (writep - readp);
		} else {
			// Wrapped case: the stored bytes run from readp to the end of the array and then from
			// 0 up to writep.
			return (data.length - (readp - writep));
		}
	}

	public int getLenUnused() {
		// Equal positions fall to the else branch and report the whole array as unused, which
		// matches the empty state.
		if (readp > writep) {
			return (readp - writep);
		} else {
			return (data.length - (writep - readp));
		}
	}

	/**
	 * Does not check len against the available count, so callers pass only counts that peek has
	 * already confirmed.
	 */
	public void incReadPos(int len) {
		readp += len;
		readp %= data.length;
	}

	/**
	 * Copies without consuming. Returns -1 if the destination is null or too small, and 0 if fewer
	 * than len bytes are stored.
	 */
	public int peek(byte[] bytes, int start, int len) {
		if (bytes != null && bytes.length >= (start + len)) {
			if (len > getLenAvailable()) {
				return 0;
			} else {
				int diff = (data.length - readp);
				if (len > diff) {
					System.arraycopy(data, readp, bytes, start, diff);
					System.arraycopy(data, 0, bytes, start + diff, len - diff);
				} else {
					System.arraycopy(data, readp, bytes, start, len);
				}
				return len;
			}
		} else {
			return -1;
		}
	}

	public int read(byte[] bytes, int start, int len) {
		int ret = peek(bytes, start, len);
		if (ret > 0) {
			incReadPos(len);
		}
		return ret;
	}

	/**
	 * Unlike read, takes whatever is there up to len. It returns 0 only when the buffer is empty.
	 */
	public int readValid(byte[] bytes, int start, int len) {
		if (bytes != null && bytes.length >= (start + len)) {
			int avalilen = getLenAvailable();
			if (avalilen == 0) {
				return 0;
			} else if (avalilen <= len) {
				len = avalilen;
			}
			int ret = peek(bytes, start, len);
			if (ret > 0) {
				incReadPos(len);
			}
			return ret;
		} else {
			return -1;
		}
	}

	public void reset() {
		readp = 0;
		writep = 0;
	}

	public int write(byte[] bytes, int start, int len) {
		// Uses >= rather than >, so one slot always stays free. Writing 4 bytes when 4 are unused
		// returns 0.
		if (len >= getLenUnused()) {
			return 0;
		}
		int diff = (data.length - writep);
		if (len > diff) {
			System.arraycopy(bytes, start, data, writep, diff);
			System.arraycopy(bytes, start + diff, data, 0, len - diff);
			writep = len - diff;
		} else {
			System.arraycopy(bytes, start, data, writep, len);
			writep = writep + len;
		}
		if (writep == data.length) {
			writep = 0;
		}
		return len;
	}
}
