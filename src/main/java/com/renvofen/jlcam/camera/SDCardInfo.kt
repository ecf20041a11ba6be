package com.renvofen.jlcam.camera

data class SDCardInfo(
    private val TotalSize: Long,
    private val FreeSize: Long
) {
    /**
     * Raw values are counted in 512-byte units.
     * return (bytes)
     */
    val totalSize: Long
        get() = if (TotalSize > 0) 512 * TotalSize else 0
    /**
     * For example, a FreeSize of 2048 gives 1,048,576 bytes. A non-positive raw value gives 0.
     */
    val freeSize: Long
        get() = if (FreeSize > 0) 512 * FreeSize else 0

    val usedSize: Long
        get() = totalSize - freeSize
}
