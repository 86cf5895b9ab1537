/*
 * Recognizes PNG data by its eight-byte file signature and decodes it through a native routine,
 * mapping each nonzero native status to an InvalidImageFormatException. The native library comes
 * from CellDecoder's static initializer, so decodeNative is bound once this class is initialized.
 * decode returns normally only on status zero. Unlike the GIF and JPEG decoders, it prints unknown
 * codes in decimal.
 */
package com.ibm.oti.sonyext;

import com.ibm.oti.pbpui.awt.image.decoder.InvalidImageFormatException;

/** The PNG Decoder for Sony Imaging Codec */
public class CellPNGDecoder extends CellDecoder
{
    // PNG signature
    private final static int PNGSIGNATURE_LEN = 8;
    /**
     * Zero is the sole success status; 100 and 101 get their own JNI messages.
     */
    private final static int RC_OK = 0;
    private final static int RC_JNI_ERR_NOMEMORY = 100;
    private final static int RC_JNI_ERR_JNIFUNC = 101;
    // Process result
    private final static int CELL_PNGDEC_STAT_ERR_HEADER = 0x80611201;
    /**
     * The codes run up to 0x8061120A and all have the top bit set, so they are negative Java ints.
     * They must stay distinct for the switch in decode to compile.
     */
    private final static int CELL_PNGDEC_STAT_ERR_STREAM_FORMAT = 0x80611202;
    private final static int CELL_PNGDEC_STAT_ERR_ARG = 0x80611203;
    private final static int CELL_PNGDEC_STAT_ERR_SEQ = 0x80611204;
    private final static int CELL_PNGDEC_STAT_ERR_BUSY = 0x80611205;
    private final static int CELL_PNGDEC_STAT_ERR_FATAL = 0x80611206;
    private final static int CELL_PNGDEC_STAT_ERR_OPEN_FILE = 0x80611207;
    private final static int CELL_PNGDEC_STAT_ERR_SPU_UNSUPPORT = 0x80611208;
    private final static int CELL_PNGDEC_STAT_ERR_SPU_ERROR = 0x80611209;
    private final static int CELL_PNGDEC_STAT_ERR_CB_PARAM = 0x8061120A;

    /**
     * Checks whether the signature bytes match the PNG file signature
     * @return true if supported target format, otherwise false
     */
    public boolean isTargetFormat(byte[] signature) {
    	// Null or shorter arrays return false here, so none of the eight indexed reads can
    	// overflow.
    	if (signature != null && signature.length >= PNGSIGNATURE_LEN) {
    		// All eight bytes are compared. The cast on 0x89 is needed because a signed byte
    		// holding it reads as -119. '\032' is an octal escape for 26.
    		return signature[0] == (byte) 0x89
				&& signature[1] == (byte) 'P'
				&& signature[2] == (byte) 'N'
				&& signature[3] == (byte) 'G'
				&& signature[4] == (byte) '\r'
				&& signature[5] == (byte) '\n'
				&& signature[6] == (byte) '\032'
				&& signature[7] == (byte) '\n';
        }
        return false;
    }
    
    /**
     * Returns length of PNG native decoder signature
     * @return 8
     */
    public int getSignatureLength() {
    	// This value must equal the length bound in isTargetFormat.
    	return PNGSIGNATURE_LEN;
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
		case CELL_PNGDEC_STAT_ERR_HEADER:
	        throw new InvalidImageFormatException("PNG: ERR_HEADER");
		case CELL_PNGDEC_STAT_ERR_STREAM_FORMAT:
	        throw new InvalidImageFormatException("PNG: ERR_STREAM_FORMAT");
		case CELL_PNGDEC_STAT_ERR_ARG:
	        throw new InvalidImageFormatException("PNG: ERR_ARG");
		case CELL_PNGDEC_STAT_ERR_SEQ:
	        throw new InvalidImageFormatException("PNG: ERR_SEQ");
		case CELL_PNGDEC_STAT_ERR_BUSY:
	        throw new InvalidImageFormatException("PNG: ERR_BUSY");
		case CELL_PNGDEC_STAT_ERR_FATAL:
	        throw new InvalidImageFormatException("PNG: ERR_FATAL");
		case CELL_PNGDEC_STAT_ERR_OPEN_FILE:
	        throw new InvalidImageFormatException("PNG: ERR_OPEN_FILE");
		case CELL_PNGDEC_STAT_ERR_SPU_UNSUPPORT:
	        throw new InvalidImageFormatException("PNG: ERR_SPU_UNSUPPORT");
		case CELL_PNGDEC_STAT_ERR_SPU_ERROR:
	        throw new InvalidImageFormatException("PNG: ERR_SPU_ERROR");
		case CELL_PNGDEC_STAT_ERR_CB_PARAM:
	        throw new InvalidImageFormatException("PNG: ERR_CB_PARAM");
		case RC_OK:
			return;
		case RC_JNI_ERR_NOMEMORY:
	        throw new InvalidImageFormatException("PNG: JNI NOMEMORY");
		case RC_JNI_ERR_JNIFUNC:
	        throw new InvalidImageFormatException("PNG: JNI JNIFUNC");
		default:
			// String concatenation prints the code in decimal. For example, -1 gives "PNG: ERR
			// Unknown: -1", and a code shaped like the constants above prints as a negative
			// decimal number rather than hex.
			throw new InvalidImageFormatException("PNG: ERR Unknown: " + errorCode);
		}
	}
}
