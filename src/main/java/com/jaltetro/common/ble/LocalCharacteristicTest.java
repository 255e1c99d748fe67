/*
 * Packs and unpacks integers in the little-endian byte array mValue, using format codes whose low
 * nibble gives the field width in bytes. setValue writes, allocating the array on its first call,
 * and getIntValue reads values back. Signed formats pass through two's-complement helpers in both
 * directions, and each successful write logs the array in hex.
 */
package com.jaltetro.common.ble;

import com.jaltetro.common.util.FormatUtils;
import com.jaltetro.common.vc.Log;

/**
 * 类描述：ble的特征的mValue相关操作
 */
public class LocalCharacteristicTest {

    /**
     * Null until the first setValue; its length is then fixed at that write's offset plus width,
     * so later writes must fit inside it.
     */
    byte[] mValue;

    /**
     * Writes value into mValue at offset, using the given format type.
     * 
     * @return false if fail
     */
    public boolean setValue(int value, int formatType, int offset) {
        // Example: FORMAT_UINT16 at offset 3 needs 3 + 2 = 5 bytes.
        int lenght = offset + getTypeLen(formatType);
        if (mValue == null) {
            mValue = new byte[lenght];
        }

        // The array never grows; a write ending past its end returns false before changing
        // anything.
        if (lenght > mValue.length) {
            return false;
        }

        // An unknown format returns false from default, but on a first call mValue has already
        // been allocated by then.
        switch (formatType) {
            case FORMAT_UINT8:
                mValue[offset] = (byte) (value & 0xFF);
                Log.e("<<@@FORMAT_UINT8@" + FormatUtils.bytesToHexString(mValue));
                break;
            case FORMAT_UINT16:
                // Low byte first: 0x1234 at offset 0 gives mValue[0] = 0x34 and mValue[1] = 0x12.
                mValue[offset++] = (byte) (value & 0xFF);
                mValue[offset] = (byte) (value >> 8 & 0xFF);
                Log.e("<<@@FORMAT_UINT16@" + FormatUtils.bytesToHexString(mValue));
                break;
            case FORMAT_UINT32:
                mValue[offset++] = (byte) (value & 0xFF);
                mValue[offset++] = (byte) (value >> 8 & 0xFF);
                mValue[offset++] = (byte) (value >> 16 & 0xFF);
                mValue[offset] = (byte) (value >> 24 & 0xFF);
                Log.e("<<@@FORMAT_UINT32@" + FormatUtils.bytesToHexString(mValue));
                break;
            case FORMAT_SINT8:
                // Converts value to its two's-complement bits in 8 bits: -2 becomes 128 + (127 &
                // -2) = 254, stored as 0xFE.
                value = intToSignedBits(value, 8);
                Log.e("<<@@FORMAT_SINT8@" + FormatUtils.bytesToHexString(FormatUtils.int2Byte_HL(value)));
                mValue[offset] = (byte) (value & 0xFF);
                Log.e("<<@@FORMAT_UINT8@" + FormatUtils.bytesToHexString(mValue));
                break;
            case FORMAT_SINT16:
                value = intToSignedBits(value, 16);
                Log.e("<<@@FORMAT_SINT16@" + FormatUtils.bytesToHexString(FormatUtils.int2Byte_HL(value)));
                mValue[offset++] = (byte) (value & 0xFF);
                mValue[offset] = (byte) (value >> 8 & 0xFF);
                Log.e("<<@@FORMAT_UINT16@" + FormatUtils.bytesToHexString(mValue));
                break;
            case FORMAT_SINT32:
                value = intToSignedBits(value, 32);
                Log.e("<<@@FORMAT_SINT32@" + FormatUtils.bytesToHexString(FormatUtils.int2Byte_HL(value)));
                mValue[offset++] = (byte) (value & 0xFF);
                mValue[offset++] = (byte) (value >> 8 & 0xFF);
                mValue[offset++] = (byte) (value >> 16 & 0xFF);
                mValue[offset] = (byte) (value >> 24 & 0xFF);
                Log.e("<<@@FORMAT_UINT32@" + FormatUtils.bytesToHexString(mValue));
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Example: 0x12 & 0xF = 2 bytes, 0x24 & 0xF = 4, 0x21 & 0xF = 1.
     */
    private int getTypeLen(int formatType) {
        // The field size is specified in the lower nibble of the format type
        return formatType & 0xF;
    }

    /**
     * Non-negative values pass through unchanged; negatives become the sign bit plus their low
     * size - 1 bits. At size 32, 1 << 31 is Integer.MIN_VALUE, so -1 becomes MIN_VALUE + MAX_VALUE
     * = -1 again.
     */
    private int intToSignedBits(int i, int size) {
        if (i < 0) {
            return (1 << size - 1)
                    + ((1 << size - 1) - 1 & i);
        }
        return i;
    }

    public byte[] getValue() {
        return mValue;
    }

    /**
     * Format types used to interpret characteristic or descriptor value.
     */
    public static final int FORMAT_UINT8 = 0x11;
    /**
     * Format types used to interpret characteristic or descriptor value.
     */
    public static final int FORMAT_UINT16 = 0x12;
    /**
     * Format types used to interpret characteristic or descriptor value.
     */
    public static final int FORMAT_UINT32 = 0x14;
    /**
     * Format types used to interpret characteristic or descriptor value.
     */
    public static final int FORMAT_SINT8 = 0x21;
    /**
     * Format types used to interpret characteristic or descriptor value.
     */
    public static final int FORMAT_SINT16 = 0x22;
    /**
     * Format types used to interpret characteristic or descriptor value.
     */
    public static final int FORMAT_SINT32 = 0x24;

    /**
     * Returns null when the field would run past the end of mValue, or when the format is not one
     * of the six constants.
     */
    public Integer getIntValue(int formatType, int offset) {

        if (offset + getTypeLen(formatType) > mValue.length){
            return null;
        }

        Integer value = null;
        switch (formatType) {
            case FORMAT_UINT8:
                value = unsignedByteToInt(mValue[offset]);
                break;
            case FORMAT_UINT16:
                value = unsignedBytesToInt(mValue[offset],
                        mValue[offset + 1]);
                break;
            case FORMAT_UINT32:
                value = unsignedBytesToInt(mValue[offset],
                        mValue[offset + 1],
                        mValue[offset + 2],
                        mValue[offset + 3]);
                break;
            case FORMAT_SINT8:
                value = unsignedToSigned(unsignedByteToInt(mValue[offset]), 8);
                break;
            case FORMAT_SINT16:
                value = unsignedToSigned(unsignedBytesToInt(mValue[offset],
                        mValue[offset + 1]), 16);
                break;
            case FORMAT_SINT32:
                value = unsignedToSigned(unsignedBytesToInt(mValue[offset],
                        mValue[offset + 1], mValue[offset + 2],
                        mValue[offset + 3]), 32);
                break;
        }
        return value;
    }

    /**
     * Treats the top bit of the given width as the sign. Example: size 8, 254 has bit 7 set,
     * giving -(128 - (254 & 127)) = -(128 - 126) = -2.
     */
    private int unsignedToSigned(int unsigned, int size) {
        if ((unsigned & 1 << size - 1) != 0) {
            unsigned = -1 * ((1 << size - 1) - (unsigned & (1 << size - 1) - 1));
        }
        return unsigned;
    }

    private int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    private int unsignedBytesToInt(byte b0, byte b1) {
        return (unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8));
    }

    /**
     * Bytes are combined low first. Because Java int is signed, a top byte of 0x80 or more makes
     * the sum negative, and FORMAT_UINT32 returns it as is.
     */
    private int unsignedBytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return (unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8)
                + (unsignedByteToInt(b2) << 16) + (unsignedByteToInt(b3) << 24));
    }

}
