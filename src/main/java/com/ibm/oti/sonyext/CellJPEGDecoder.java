/*
 * Recognizes JPEG data by its two-byte start marker and decodes it through a native routine. Each
 * nonzero native status becomes an InvalidImageFormatException whose message names the code. The
 * sonyext library is loaded by CellDecoder's static initializer, so decodeNative is bound once
 * this class is initialized. decode returns normally only on status zero.
 */
package com.ibm.oti.sonyext;

import com.ibm.oti.pbpui.awt.image.decoder.InvalidImageFormatException;

/** The JPEG Decoder for Sony Imaging Codec */
public class CellJPEGDecoder extends CellDecoder
{
    // JPEG signature
    private final static int JPEGSIGNATURE_LEN = 2;
    /**
     * Zero is the only status on which decode returns; 100 and 101 get their own JNI messages.
     */
    private final static int RC_OK = 0;
    private final static int RC_JNI_ERR_NOMEMORY = 100;
    private final static int RC_JNI_ERR_JNIFUNC = 101;
    // Process result
    private final static int CELL_JPGDEC_STAT_ERR_HEADER = 0x80611101;
    /**
     * These literals have the top bit set, so they are negative ints that the native status must
     * match exactly. Every case label in decode must stay distinct for the switch to compile.
     */
    private final static int CELL_JPGDEC_STAT_ERR_STREAM_FORMAT = 0x80611102;
    private final static int CELL_JPGDEC_STAT_ERR_ARG = 0x80611103;
    private final static int CELL_JPGDEC_STAT_ERR_SEQ = 0x80611104;
    private final static int CELL_JPGDEC_STAT_ERR_BUSY = 0x80611105;
    private final static int CELL_JPGDEC_STAT_ERR_FATAL = 0x80611106;
    private final static int CELL_JPGDEC_STAT_ERR_OPEN_FILE = 0x80611107;
    private final static int CELL_JPGDEC_STAT_ERR_SPU_UNSUPPORT = 0x80611108;
    private final static int CELL_JPGDEC_STAT_ERR_CB_PARAM = 0x80611109;
    
    /**
     * Checks whether the signature bytes start with the JPEG SOI marker
     * @return true if supported target format, otherwise false
     */
    public boolean isTargetFormat(byte[] signature) {
        // A null or one-byte array fails this test and returns false without indexing.
        if (signature != null && signature.length >= JPEGSIGNATURE_LEN) {
            // The casts matter because Java bytes are signed. A stored 0xFF reads back as -1, so
            // comparing it with the int literal 0xFF (255) would always be false without the cast.
            return signature[0] == (byte) 0xFF && signature[1] == (byte) 0xD8;
        }
        return false;
    }
    
    /**
     * Returns length of JPEG native decoder signature
     * @return 2
     */
    public int getSignatureLength() {
    	// This value must match the length bound checked in isTargetFormat.
    	return JPEGSIGNATURE_LEN;
    }
    
    /*
     * Call native decoding
     */
    private native int decodeNative();
    
    /**
     *  decode method
     *  Decoding is done natively; error codes are mapped to exceptions
     */
    public void decode() throws InvalidImageFormatException {
		int errorCode = decodeNative();
		switch (errorCode) {
		case CELL_JPGDEC_STAT_ERR_HEADER:
	        throw new InvalidImageFormatException("JPG: ERR_HEADER");
		case CELL_JPGDEC_STAT_ERR_STREAM_FORMAT:
	        throw new InvalidImageFormatException("JPG: ERR_STREAM_FORMAT");
		case CELL_JPGDEC_STAT_ERR_ARG:
	        throw new InvalidImageFormatException("JPG: ERR_ARG");
		case CELL_JPGDEC_STAT_ERR_SEQ:
	        throw new InvalidImageFormatException("JPG: ERR_SEQ");
		case CELL_JPGDEC_STAT_ERR_BUSY:
	        throw new InvalidImageFormatException("JPG: ERR_BUSY");
		case CELL_JPGDEC_STAT_ERR_FATAL:
	        throw new InvalidImageFormatException("JPG: ERR_FATAL");
		case CELL_JPGDEC_STAT_ERR_OPEN_FILE:
	        throw new InvalidImageFormatException("JPG: ERR_OPEN_FILE");
		case CELL_JPGDEC_STAT_ERR_SPU_UNSUPPORT:
	        throw new InvalidImageFormatException("JPG: ERR_SPU_UNSUPPORT");
		case CELL_JPGDEC_STAT_ERR_CB_PARAM:
	        throw new InvalidImageFormatException("JPG: ERR_CB_PARAM");
		case RC_OK:
			return;
		case RC_JNI_ERR_NOMEMORY:
	        throw new InvalidImageFormatException("JPG: JNI NOMEMORY");
		case RC_JNI_ERR_JNIFUNC:
	        throw new InvalidImageFormatException("JPG: JNI JNIFUNC");
		default:
			// Unlisted codes appear in hex. For example, -1 produces "JPG: ERR Unknown: ffffffff".
			throw new InvalidImageFormatException("JPG: ERR Unknown: " + Integer.toHexString(errorCode));
		}
    }
}
