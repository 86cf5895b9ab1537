/*
 * Recognizes GIF data by its leading bytes and decodes it through a native routine, turning every
 * nonzero native status into an InvalidImageFormatException. CellDecoder's static initializer
 * loads the sonyext library, so decodeNative can be bound once this class is initialized. decode
 * returns normally only when the native call reports zero.
 */
package com.ibm.oti.sonyext;

import com.ibm.oti.pbpui.awt.image.decoder.InvalidImageFormatException;

/** The GIF Decoder for Sony Imaging Codec */
public class CellGIFDecoder extends CellDecoder
{
    // GIF signature
    private final static int GIFSIGNATURE_LEN = 6;
    /**
     * Zero is the only status on which decode returns without throwing; 100 and 101 get their own
     * JNI messages.
     */
    private final static int RC_OK = 0;
    private final static int RC_JNI_ERR_NOMEMORY = 100;
    private final static int RC_JNI_ERR_JNIFUNC = 101;
    // Process result
    private final static int CELL_GIFDEC_STAT_ERR_OPEN_FILE = 0x80611300;
    /**
     * Hex literals with the top bit set, such as 0x80611301, are negative Java ints, so the native
     * return must match them bit for bit. Every case label in decode must stay distinct, or the
     * switch will not compile.
     */
    private final static int CELL_GIFDEC_STAT_ERR_STREAM_FORMAT = 0x80611301;
    private final static int CELL_GIFDEC_STAT_ERR_SEQ = 0x80611302;
    private final static int CELL_GIFDEC_STAT_ERR_ARG = 0x80611303;
    private final static int CELL_GIFDEC_STAT_ERR_FATAL = 0x80611304;
    private final static int CELL_GIFDEC_STAT_ERR_EXT_SEQ = 0x80611305;
    private final static int CELL_GIFDEC_STAT_ERR_SPU_UNSUPPORT = 0x80611306;
    private final static int CELL_GIFDEC_STAT_ERR_SPU_ERROR = 0x80611307;
    private final static int CELL_GIFDEC_STAT_ERR_CB_PARAM = 0x80611308;
    
    /**
     * Checks whether the signature bytes start with the GIF header
     * @return true if supported target format, otherwise false
     */
    public boolean isTargetFormat(byte[] signature) {
        // A null or short array returns false before any index is read, so signature[2] cannot go
        // out of bounds.
        if (signature != null && signature.length >= GIFSIGNATURE_LEN) {
            // Only the first three bytes are compared, so any values in positions 3 to 5 are
            // accepted.
            return signature[0] == (byte) 'G' && signature[1] == (byte) 'I' && signature[2] == (byte) 'F';
        }
        return false;
    }
    
    /**
     * Returns length of GIF native decoder signature
     * @return 6
     */
    public int getSignatureLength() {
    	// Keep this equal to the length bound in isTargetFormat, which rejects arrays shorter than
    	// this.
    	return GIFSIGNATURE_LEN;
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
		case CELL_GIFDEC_STAT_ERR_OPEN_FILE:
	        throw new InvalidImageFormatException("GIF: ERR_OPEN_FILE");
		case CELL_GIFDEC_STAT_ERR_STREAM_FORMAT:
	        throw new InvalidImageFormatException("GIF: ERR_STREAM_FORMAT");
		case CELL_GIFDEC_STAT_ERR_SEQ:
	        throw new InvalidImageFormatException("GIF: ERR_SEQ");
		case CELL_GIFDEC_STAT_ERR_ARG:
	        throw new InvalidImageFormatException("GIF: ERR_ARG");
		case CELL_GIFDEC_STAT_ERR_FATAL:
	        throw new InvalidImageFormatException("GIF: ERR_FATAL");
		case CELL_GIFDEC_STAT_ERR_EXT_SEQ:
	        throw new InvalidImageFormatException("GIF: ERR_EXT_SEQ");
		case CELL_GIFDEC_STAT_ERR_SPU_UNSUPPORT:
	        throw new InvalidImageFormatException("GIF: ERR_SPU_UNSUPPORT");
		case CELL_GIFDEC_STAT_ERR_SPU_ERROR:
	        throw new InvalidImageFormatException("GIF: ERR_SPU_ERROR");
		case CELL_GIFDEC_STAT_ERR_CB_PARAM:
	        throw new InvalidImageFormatException("GIF: ERR_CB_PARAM");
		case RC_OK:
			return;
		case RC_JNI_ERR_NOMEMORY:
	        throw new InvalidImageFormatException("GIF: JNI NOMEMORY");
		case RC_JNI_ERR_JNIFUNC:
	        throw new InvalidImageFormatException("GIF: JNI JNIFUNC");
		default:
			// Unlisted codes are printed in hex. For example, -1 yields "GIF: ERR Unknown:
			// ffffffff".
			throw new InvalidImageFormatException("GIF: ERR Unknown: " + Integer.toHexString(errorCode));
		}
    }
}
