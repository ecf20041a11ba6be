/*
 * Collects bytes in a growable array: write appends and grows the array as needed, reset rewinds
 * the count but keeps the capacity, and toByteArray copies out only the bytes written so far.
 */
package m.mifan.mjpegplayer.mjpeg

import java.util.Arrays

class ByteArrayBuffer(size: Int) {

    private var buf: ByteArray = ByteArray(size)
    private var count = 0

    private fun ensureCapacity(minCapacity: Int) {
        // overflow-conscious code
        if (minCapacity - buf.size > 0) grow(minCapacity)
    }

    private fun grow(minCapacity: Int) {
        val oldCapacity = buf.size
        // Doubles the capacity, or jumps straight to minCapacity when doubling is not enough; for
        // example, 16 bytes plus a 40-byte write needs 56, so the new size is 56, not 32.
        var newCapacity = oldCapacity shl 1
        if (newCapacity - minCapacity < 0) newCapacity = minCapacity
        if (newCapacity - (Integer.MAX_VALUE - 8) > 0) newCapacity = hugeCapacity(minCapacity)
        buf = Arrays.copyOf(buf, newCapacity)
    }

    private fun hugeCapacity(minCapacity: Int): Int {
        if (minCapacity < 0) { // overflow
            throw OutOfMemoryError()
        }
        return if (minCapacity > Integer.MAX_VALUE - 8) Integer.MAX_VALUE else Integer.MAX_VALUE - 8
    }

    fun write(value: Int) {
        ensureCapacity(count + 1)
        buf[count] = value.toByte()
        count += 1
    }

    fun write(b: ByteArray, off: Int, len: Int) {
        if (off < 0 || off > b.size || len < 0 || off + len - b.size > 0) {
            throw IndexOutOfBoundsException()
        }
        ensureCapacity(count + len)
        System.arraycopy(b, off, buf, count, len)
        count += len
    }

    /**
     * The array is kept, so later writes reuse the capacity already allocated.
     */
    fun reset(){
        count = 0
    }

    fun toByteArray(): ByteArray{
      return  Arrays.copyOf(buf, count)
    }

    fun size(): Int{
        return count
    }

}
