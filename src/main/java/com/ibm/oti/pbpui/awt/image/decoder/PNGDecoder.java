package com.ibm.oti.pbpui.awt.image.decoder;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;

/***************************************************************
 * 
 * <p>Decodes PNG Stream.</p>
 */
public final class PNGDecoder extends StreamDecoder {

	/** Chunk type ID (can be used as ID for unknown chunk.) */
	private static final int UNKNOWN = 0;
	private static final int IHDR = 1;
	private static final int PLTE = 2;
	private static final int IDAT = 3;
	private static final int IEND = 4;
	private static final int bKGD = 5;
	private static final int tRNS = 6;

	/** Color modes (color type field) */
	private static final int GRAYSCALE = 0;
	private static final int TRUECOLOR = 2;
	private static final int INDEXCOLOR = 3;
	private static final int GRAYSCALEALPHA = 4;
	private static final int TRUECOLORALPHA = 6;

	/** Interlace methods */
	private static final int NOINTERLACE = 0;
	private static final int ADAM7INTERLACE = 1;

	/** Intra filter modes */
	private static final int FILTER_NONE = 0;
	private static final int FILTER_SUB = 1;
	private static final int FILTER_UP = 2;
	private static final int FILTER_AVERAGE = 3;
	private static final int FILTER_PAETH = 4;

	// ****** Private members ***********************************************
	/** Length of PNG signature */
	private static final int PNGSIGNATURE_LEN = 8;

	/** Raw data of the image */
	private byte[] raster;

	/** Logical width of image */
	private int logical_width;

	/** Logical height of image */
	private int logical_height;

	/** Bit depth */
	private int bitdepth;

	/** Color mode */
	private int colortype;

	/** Interlace method */
	private int interlace;

	/**
	 * Non-aligned width of the data in bytes per row.
	 */
	private int nonAlignedBytesPerRow;

	/**
	 * Number of bits per pixel.
	 */
	private int bitsPerPixel;

	/** Number of maximum palette entries */
	private static final int MAX_PALETTE_ENTRIES = 256;

	/**
	 * Palette data
	 * (bytes are stored in following order: Red, Green, Blue, Alpha ...)
	 */
	private byte[] palette;

	/** Flags which indicate whether corresponding chunks were done or not */
	private boolean doneIHDR = false;
	private boolean doneIDAT = false;
	private boolean donePLTE = false;
	private boolean donebKGD = false;
	private boolean donetRNS = false;

	/**
	 * Creates PNGDecoder object.
	 * @param listener  Decoder listener.
	 * @param source  Image source, an InputStream or a byte array.
	 */
	public PNGDecoder(DecoderListener listener, Object source) {
		super(listener, source);
	}

	/**
	 * Returns the fact whether the byte array 
	 * is the PNG stream data or not.
	 * @param signature  byte array contains the first 8 bytes 
	 *                   from the top of the stream.
	 * @return  <code>true</code> if the byte array 
	 *          is the correct PNG stream signature.
	 */
	public boolean isTargetFormat(byte[] signature) {
		//---------
		//pre condition
		//---------
		if (signature == null || signature.length < PNGSIGNATURE_LEN) {
			return false;
		}
		//---------
		//main
		//---------
		return (
			signature[0] == (byte) 0x89
				&& signature[1] == 0x50
				&& signature[2] == 0x4e
				&& signature[3] == 0x47
				&& signature[4] == 0x0d
				&& signature[5] == 0x0a
				&& signature[6] == 0x1a
				&& signature[7] == 0x0a);
	}

	/**
	 * Returns the number of bytes required 
	 * to determine whether the stream is 
	 * the target format of the decoder.
	 * @return number of bytes required 
	 * to determine format of the stream.
	 */
	public int getSignatureLength() {
		return PNGSIGNATURE_LEN;
	}

	/**
	 * Decodes the stream data.
	 * @exception InvalidImageFormatException
     *   if this object does not represent a 
     *   valid png image.
     */
	public void decode() throws InvalidImageFormatException {
		try {
			readPNGSignature();
			boolean done = false;
			while (!done) {
				int chunkLength = readChunkLength();
				int chunkType = readChunkType();
				switch (chunkType) {
					case IHDR :
						readIHDR(chunkLength);
						break;
					case PLTE :
						readPLTE(chunkLength);
						break;
					case IDAT :
						readIDAT(chunkLength);
						break;
					case IEND :
						readIEND(chunkLength);
						done = true;
						break;
					case bKGD :
						readbKGD(chunkLength);
						break;
					case tRNS :
						readtRNS(chunkLength);
						break;
					default :
						skipBytes(chunkLength);
						break;
				}
				skipBytes(4); // skip the CRC.
			}
			if (!doneIDAT) {
				throw new InvalidImageFormatException("incomplete");
			}
			listener.notifyImageComplete(ImageConsumer.STATICIMAGEDONE);

		} catch (IOException e) {
			throw new InvalidImageFormatException(e.toString());
		} finally{
			dispose();
		}
	}

	public void dispose(){
		raster = null;
		palette = null;
		super.dispose();
	}

	/**
	 * Skips specified number of bytes in the stream.
	 * @param numBytes the number to skip.
	 * @exception IOException when error occurs in input stream.
	 */
	private void skipBytes(int numBytes) throws IOException {
		while (numBytes-- > 0) {
			is.read();
		}
	}

	/**
	 * Gets a Big endian signed 32-bit integers from 
	 * the buffered stream one by one.
	 * @return a signed 32-bit integer value from the stream
	 * @exception IOException
	 * 	If there is an I/O error while reading from the stream
	 */
	private int readInt32BE() throws IOException {
		int a = is.read();
		int b = is.read();
		int c = is.read();
		int d = is.read();
		if (a == -1 || b == -1 || c == -1 || d == -1) {
			throw new IOException("Unexpected end of stream");
		}
		return (a << 24) | (b << 16) | (c << 8) | d;
	}

	/**
	 * Gets a Big endian unsigned 16-bit integers from 
	 * the buffered stream one by one.
	 * @return an unsigned 16-bit integer value from the stream
	 * @exception IOException
	 * 	If there is an I/O error while reading from the stream
	 */
	private int readInt16BE() throws IOException {
		int a = is.read();
		int b = is.read();
		if (a == -1 || b == -1) {
			throw new IOException("Unexpected end of stream");
		}
		return (a << 8) | b;
	}

	/**
	 * Reads one inter-laced frame for Adam7 inter-lace.
	 */
	private void readInterlaceFrame(ZLIBReader zlibReader, int row_step, int col_step, int sline, int pos)
		throws InvalidImageFormatException, IOException {
		int data_offset = 0;
		if (sline >= logical_height || pos >= logical_width) {
			return;
		}
		// ==============Allocate data.
		int nonAlignedBilBytesPerRow =
			((logical_width - pos + col_step - 1) / col_step);
		nonAlignedBilBytesPerRow =
			(((nonAlignedBilBytesPerRow * bitsPerPixel) + 7) / 8);


		byte[] line1 = new byte[nonAlignedBilBytesPerRow];
		byte[] line2 = new byte[nonAlignedBilBytesPerRow];
		byte[] curLine = line1;
		byte[] lastLine = line2;

		for (int cline = sline; cline < logical_height;
			cline += row_step) {

			// ==============Read data by scan line.
			int intraFilterMode = zlibReader.read();
			for (int i = 0; i < nonAlignedBilBytesPerRow; i++) {
				curLine[i] = (byte) (zlibReader.read() & 0xFF);
			}
			// ==============Filter the data
			filterRow(curLine, lastLine,intraFilterMode);

			// ==============Copy the data.
			if (bitdepth >= 8) {
				int bpp = (bitsPerPixel + 7) / 8;
				data_offset = (cline * nonAlignedBytesPerRow)
					+ (pos * bpp);
				int col_step_in_bytes = col_step * bpp;
				for (int i = 0; i < curLine.length; i += bpp) {
					for (int j = 0; j < bpp; j++) {
					 	raster[data_offset+j] = curLine[i+j];
					}
					data_offset += (col_step_in_bytes);
				}
			} else {
				int bpp = 8 / bitdepth;
				int cx = pos;
				data_offset =
					(cline * nonAlignedBytesPerRow);
				int pattern = 0;
				for (int j = 0; j < bitdepth; j++) {
					pattern = (pattern << 1) | 1;
				}
				int ashift = 8 - bitdepth;
				for (int j = 0; j < curLine.length; j++) {
					for (int i = ashift; i >= 0; i -= bitdepth) {
						if (cx < logical_width) {
							int rawp = data_offset + (cx * bitdepth / 8);
							int bilp = (curLine[j] >> i) & pattern;
							int shift = ashift - bitdepth * (cx % bpp);
							raster[rawp] |= (bilp << shift);
						}
						cx += col_step;
					}
				}
			}
			byte[] tmp = curLine;
			curLine = lastLine;
			lastLine = tmp;
		}
	}

	/**
	 * Applys filter on scan line.
     * @param curLine  Scan line.
     * @param lastLine Scan line of the previous row.
     * @param filterMode Filter mode applied to this line.
     */
	private void filterRow(byte[] curLine, byte[] lastLine, int filterMode) throws InvalidImageFormatException {
		int bpp = ((bitsPerPixel < 8) ? 1 : (bitsPerPixel / 8));
		int prev,above,two_ago,ret;
		switch (filterMode) {
			case FILTER_NONE : // name = "None"
				break;
			case FILTER_SUB : // name = "Sub" 
				for (int i = bpp; i < curLine.length; i++) {
					byte a = (byte) ((curLine[i] & 0xFF) + (curLine[i - bpp] & 0xFF));
					curLine[i] = (byte) (a & 0xFF);
				}
				break;
			case FILTER_UP : // name = "Up" 
				for (int i = 0; i < curLine.length; i++) {
					curLine[i] = (byte) ((curLine[i] & 0xFF) + (lastLine[i] & 0xFF));					
				}
				break;
			case FILTER_AVERAGE : // name = "Average" 
				for (int i = 0; i < curLine.length; i++) {
					prev = (i < bpp) ? 0 : curLine[i - bpp] & 0xFF;					
					above = lastLine[i] & 0xFF;
					ret = (prev + above) / 2;
					curLine[i] = (byte) ((curLine[i] & 0xFF) + ret);
				}
				break;
			case FILTER_PAETH : // name = "Paeth"
				for (int i = 0; i < curLine.length; i++) {
					prev = (i < bpp) ? 0 : curLine[i - bpp] & 0xFF;
					above = lastLine[i] & 0xFF;
					two_ago = (i < bpp) ? 0 : lastLine[i - bpp] & 0xFF;
					int p = prev + above - two_ago;
					int pDist = Math.abs(p - prev);
					int aDist = Math.abs(p - above);
					int tDist = Math.abs(p - two_ago);
					if (pDist <= aDist && pDist <= tDist) {
						ret = prev;						
					} else {
						if (aDist <= tDist) {
							ret = above;
						} else {
							ret = two_ago;
						}
					}										
					curLine[i] = (byte) ((curLine[i] & 0xFF) + ret);
				}
				break;
			default :
				throw new InvalidImageFormatException(
					"Invalid filter type");
		}
	}

	/**
	 * Convert the color mode of the image data from GRAYSCALE to RGBA.
	 * @return RGBA data.
	 */
	private int[] convertGRAYSCALEtoRGBA(byte[] rasterData, int bpc) {
		int a = 0xFF000000;
		int pR, pG, pB;
		int pos = 0;
		int datapos = 0;
		int[] output = new int[logical_width * logical_height];

		switch (bpc) {
			case 1 :
			case 2 :
			case 4 :
				int mask = ((1 << bpc) - 1) << (8 - bpc);
				datapos = 0;
				for (int i = 0; i < logical_height; i++) {
					int bitpos = 0;
					for (int j = 0; j < logical_width; j++) {
						int bd = ((rasterData[datapos] << bitpos) & mask);
						// scale the sample to 0..255 (PNG spec), e.g. 1-bit 1 and 2-bit 3 give 255
						pR = pG = pB = (bd >> (8 - bpc)) * 255 / ((1 << bpc) - 1);
						output[pos++] = (pB | (pG << 8) | (pR << 16) | a);
						bitpos += bpc;
						if (bitpos > (8 - bpc)) {
							bitpos = 0;
							datapos++;
						}
					}
					if (bitpos != 0)
						datapos++;
				}
				break;
			case 8 :
				for (int i = 0; i < rasterData.length; i++) {
					byte b = rasterData[i];					
					pR = b & 0xFF;
					pG = b & 0xFF;
					pB = b & 0xFF;
					output[pos++] = (pB | (pG << 8) | (pR << 16) | a);
				}
				break;
			case 16 :
				for (int i = 0; i < rasterData.length; i++) {
					byte b = rasterData[i];
					pR = b & 0xFF;
					pG = b & 0xFF;
					pB = b & 0xFF;
					i++;
					output[pos++] = (pB | (pG << 8) | (pR << 16) | a);
				}
				break;
		}
		return output;
	}

	/**
	 * Convert the color mode of the image data from GRAYSCALEALPHA to RGBA.
	 * @return RGBA data.
	 */
	private int[] convertGRAYSCALEALPHAtoRGBA(byte[] rasterData, int bpc) {
		int pR, pG, pB, a;
		int pos = 0;
		int[] output = new int[logical_width * logical_height];
		switch (bpc) {
			case 8 :
				for (int i = 0; i < rasterData.length; i++) {
					byte b = rasterData[i];
					pR = b & 0xFF;
					pG = b & 0xFF;
					pB = b & 0xFF;
					a = rasterData[i+1] & 0xFF;
					i++;
					output[pos++] = (pB | (pG << 8) | (pR << 16) | (a << 24));
				}
				break;
			case 16 :
				for (int i = 0; i < rasterData.length; i++) {
					byte b = rasterData[i];
					pR = b & 0xFF;
					pG = b & 0xFF;
					pB = b & 0xFF;
					i += 2;
					a = rasterData[i] & 0xFF;
					i++;
					output[pos++] = (pB | (pG << 8) | (pR << 16) | (a << 24));
				}
				break;
		}
		return output;
	}

	/**
	 * Copies the data directly. (no conversion)
	 * @return image data
	 */
	private byte[] convertINDEXCOLORtoINDEX(
		byte[] rasterData,
		int bitdepth) {
		int pos = 0;
		int datapos = 0;
		byte[] output = null;
		switch (bitdepth) {
			case 1 :
			case 2 :
			case 4 :
				int mask = ((1 << bitdepth) - 1) << (8 - bitdepth);
				datapos = 0;
				output = new byte[logical_width * logical_height];
				for (int i = 0; i < logical_height; i++) {
					int bitpos = 0;
					for (int j = 0; j < logical_width; j++) {
						int bd = ((rasterData[datapos] << bitpos) & mask);
						output[pos++] = (byte) (bd >> (8 - bitdepth));
						bitpos += bitdepth;
						if (bitpos > (8 - bitdepth)) {
							bitpos = 0;
							datapos++;
						}
					}
					if (bitpos != 0)
						datapos++;
				}
				break;
			case 8 :
				output = rasterData;
				break;
		}
		return output;
	}
	/**
	 * Converts the color mode of the image data from TRUECOLOR to RGBA.
	 * @return RGBA data.
	 */
	private int[] convertTRUECOLORtoRGBA(byte[] rasterData, int bpc) {
		int a = 0xFF000000;
		int pR, pG, pB;
		int pos = 0;
		int[] output = new int[logical_width * logical_height];
		switch (bpc) {
			case 8 :
				for (int i = 0; i < rasterData.length; i++) {
					byte b = rasterData[i];
					pR = b & 0xFF;
					b = rasterData[i+1];
					pG = b & 0xFF;
					b = rasterData[i+2];
					pB = b & 0xFF;
					i+=2;
					output[pos++] = (pB | (pG << 8) | (pR << 16) | a);
				}
				break;
			case 16 :
				for (int i = 0; i < rasterData.length; i++) {
					byte b = rasterData[i];
					pR = b & 0xFF;
					b = rasterData[i+2];
					pG = b & 0xFF;
					b = rasterData[i+4];
					pB = b & 0xFF;
					i+=5;
					output[pos++] = (pB | (pG << 8) | (pR << 16) | a);
				}
				break;
		}
		return output;
	}

	/**
	 * Converts the color mode of the image data from TRUECOLORALPHA to RGBA.
	 * @return RGBA data.
	 */
	private int[] convertTRUECOLORALPHAtoRGBA(byte[] rasterData, int bpc) {
		int pR, pG, pB, a;
		int pos = 0;
		int[] output = new int[logical_width * logical_height];
			switch (bpc) {
				case 8 :
					for (int i = 0; i < rasterData.length; i++) {
						byte b = rasterData[i];
						pR = b & 0xFF;
						b = rasterData[i+1];
						pG = b & 0xFF;
						b = rasterData[i+2];
						pB = b & 0xFF;
						b = rasterData[i+3];
						a = b & 0xFF;
						i+=3;
						output[pos++] = (pB | (pG << 8) | (pR << 16) | (a << 24));
						
					}
					break;
				case 16 :
					for (int i = 0; i < rasterData.length; i++) {
						byte b = rasterData[i];
						pR = b & 0xFF;
						b = rasterData[i+2];
						pG = b & 0xFF;
						b = rasterData[i+4];
						pB = b & 0xFF;
						b = rasterData[i+6];
						a = b & 0xFF;
						i+=7;
						output[pos++] = (pB | (pG << 8) | (pR << 16) | (a << 24));						
					}
					break;						
			}
		return output;
	}

	/**
	 * Skips the PNG signature.
	 */
	private void readPNGSignature() throws IOException {
		is.skip(this.getSignatureLength());
	}

	/**
	 * Reads chunk length.
	 */
	private int readChunkLength() throws IOException {
		return readInt32BE();
	}

	/**
	 * Reads chunk type. (returns chunk type ID)
	 */
	private int readChunkType() throws IOException {
		int a = is.read();
		int b = is.read();
		int c = is.read();
		int d = is.read();
		if (a == 'I' && b == 'H' && c == 'D' && d == 'R') {
			return IHDR;
		} else if (
			a == 'P' && b == 'L' && c == 'T' && d == 'E') {
			return PLTE;
		} else if (
			a == 'I' && b == 'D' && c == 'A' && d == 'T') {
			return IDAT;
		} else if (
			a == 'I' && b == 'E' && c == 'N' && d == 'D') {
			return IEND;
		} else if (
			a == 'b' && b == 'K' && c == 'G' && d == 'D') {
			return bKGD;
		} else if (
			a == 't' && b == 'R' && c == 'N' && d == 'S') {
			return tRNS;
		}
		return UNKNOWN;
	}

	/**
	 * Reads IHDR chunk.
	 */
	private void readIHDR(int chunkLength)
		throws InvalidImageFormatException, IOException {
		// IHDR is already done.
		if (doneIHDR) {
			throw new InvalidImageFormatException("duplicate IHDR");
		}
		logical_width = readInt32BE();
		logical_height = readInt32BE();
		if (logical_width <= 0 || logical_height <= 0) {
			throw new InvalidImageFormatException("Invalid image size");
		}
		bitdepth = is.read();
		colortype = is.read();

		// check header content
		switch (colortype) {
			case GRAYSCALE :
				if (bitdepth != 1
					&& bitdepth != 2
					&& bitdepth != 4
					&& bitdepth != 8
					&& bitdepth != 16) {
					throw new InvalidImageFormatException("Invalid bit depth");
				}
				break;
			case TRUECOLOR :
			case GRAYSCALEALPHA :
			case TRUECOLORALPHA :
				if (bitdepth != 8 && bitdepth != 16) {
					throw new InvalidImageFormatException("Invalid bit depth");
				}
				break;
			case INDEXCOLOR :
				if (bitdepth != 1
					&& bitdepth != 2
					&& bitdepth != 4
					&& bitdepth != 8) {
					throw new InvalidImageFormatException("Invalid bit depth");
				}
				break;
			default :
				throw new InvalidImageFormatException("Invalid colortype");
		}

		if (is.read() != 0) {
			throw new InvalidImageFormatException("Invalid compression method");
		}

		if (is.read() != 0) {
			throw new InvalidImageFormatException("Invalid filter method");
		}

		interlace = is.read();
		if (interlace != NOINTERLACE && interlace != ADAM7INTERLACE) {
			throw new InvalidImageFormatException("Invalid interlace method");
		}

		switch (colortype) {
			case GRAYSCALE :
			case INDEXCOLOR :
				bitsPerPixel = bitdepth;
				break;
			case TRUECOLOR :
				bitsPerPixel = bitdepth * 3;
				break;
			case GRAYSCALEALPHA :
				bitsPerPixel = bitdepth * 2;
				break;
			case TRUECOLORALPHA :
				bitsPerPixel = bitdepth * 4;
				break;
		}
		long bytesPerRow = ((((long) logical_width * bitsPerPixel) + 7) / 8);
		if (bytesPerRow * logical_height > Integer.MAX_VALUE
			|| (long) logical_width * logical_height > Integer.MAX_VALUE) {
			throw new InvalidImageFormatException("Invalid image size");
		}
		nonAlignedBytesPerRow = (int) bytesPerRow;
		// prepare the array to store raw data.
		raster = new byte[nonAlignedBytesPerRow * logical_height];
		// notify the size of image.
		listener.notifySetDimensions(logical_width, logical_height);

		//=== Done with IHDR.
		doneIHDR = true;
	}
	/**
	 * Read PLTE chunk.
	 */
	private void readPLTE(int chunkLength)
		throws InvalidImageFormatException, IOException {
		if (!doneIHDR) {
			throw new InvalidImageFormatException("No IHDR before PLTE");
		}
		if (donePLTE) {
			throw new InvalidImageFormatException("duplicate PLTE");
		}
		if (colortype == GRAYSCALE || colortype == GRAYSCALEALPHA) {
			throw new InvalidImageFormatException("Bad colortype for PLTE");
		}
		int numEntry = chunkLength / 3;
		if ((chunkLength % 3) != 0
			|| numEntry <= 0
			|| numEntry > MAX_PALETTE_ENTRIES) {
			throw new InvalidImageFormatException("Bad chunkLength for PLTE");
		}
		palette = new byte[numEntry * 4];
		int offset = 0;
		while (numEntry-- > 0) {
			palette[offset++] = (byte) is.read();
			palette[offset++] = (byte) is.read();
			palette[offset++] = (byte) is.read();
			palette[offset++] = (byte) 255;
		}
		donePLTE = true;
	}

	/**
	 * Reads IEND chunk.
	 */
	private void readIEND(int chunkLength) throws IOException {
		skipBytes(chunkLength);
	}

	/**
	 * Read IDAT chunk.
	 */
	private void readIDAT(int chunkLength)
		throws InvalidImageFormatException, IOException {
		if (!doneIHDR) {
			throw new InvalidImageFormatException("No IHDR before IDAT");
		}
		if (doneIDAT) {
			throw new InvalidImageFormatException("Invalid multiple IDAT");
		}
		ZLIBReader zis = new ZLIBReader(new IDATInputStream(this, chunkLength));
		try {
			switch (interlace) {
				case NOINTERLACE :
					int offset = 0;
					byte[] line1 = new byte[nonAlignedBytesPerRow];
					byte[] line2 = new byte[nonAlignedBytesPerRow];
					byte[] curLine = line1;
					byte[] lastLine = line2;
					for (int i = 0; i < logical_height; i++) {
						int intraFilterMode = zis.read();
						for (int j = 0; j < nonAlignedBytesPerRow; j++) {
							curLine[j] = (byte) (zis.read() & 0xFF);
						}
						filterRow(curLine, lastLine,intraFilterMode);
						System.arraycopy(
							curLine,0,
							raster,offset,nonAlignedBytesPerRow);
						offset += nonAlignedBytesPerRow;
						byte[] tmp = curLine;
						curLine = lastLine;
						lastLine = tmp;
					}
					break;
				case ADAM7INTERLACE :
					readInterlaceFrame(zis, 8, 8, 0, 0);
					readInterlaceFrame(zis, 8, 8, 0, 4);
					readInterlaceFrame(zis, 8, 4, 4, 0);
					readInterlaceFrame(zis, 4, 4, 0, 2);
					readInterlaceFrame(zis, 4, 2, 2, 0);
					readInterlaceFrame(zis, 2, 2, 0, 1);
					readInterlaceFrame(zis, 2, 1, 1, 0);
					break;
				default :
					throw new InvalidImageFormatException("Invalid interlace");
			}

			//== Raw data has been decompressed into raster
			ColorModel cm = null;
			Object data = null;
			switch (colortype) {
				case GRAYSCALE:
					cm = new DirectColorModel(32, 0x00FF0000, 0x0000FF00,0x000000FF);
					data = convertGRAYSCALEtoRGBA(raster, bitdepth);
					break;
				case TRUECOLOR :
					cm = new DirectColorModel(32, 0x00FF0000, 0x0000FF00,0x000000FF);					
					data = convertTRUECOLORtoRGBA(raster, bitdepth);
					break;
				case INDEXCOLOR :
					if(!donePLTE){
						throw new InvalidImageFormatException("No PLTE before");
					}
					cm = new IndexColorModel(
							bitdepth,
							palette.length/4,
							palette,				 
							0,
							true);
					
					data = convertINDEXCOLORtoINDEX(raster, bitdepth);
					break;
				case GRAYSCALEALPHA :
					cm = ColorModel.getRGBdefault();
					data = convertGRAYSCALEALPHAtoRGBA(raster, bitdepth);
					break;				
				case TRUECOLORALPHA :
					cm = ColorModel.getRGBdefault();
					data = convertTRUECOLORALPHAtoRGBA(raster, bitdepth);
					break;
				default :
					throw new InvalidImageFormatException("Invalid colortype");
			}
				
			listener.notifySetColorModel(cm);
			if(data instanceof int[]){
				listener.notifySetPixels(0,0,logical_width,logical_height,cm,(int[])data,0,logical_width);
			}else{
				listener.notifySetPixels(0,0,logical_width,logical_height,cm,(byte[])data,0,logical_width);
			}
			
			//== Check image data.
			zis.assertZLIBDataEnd();
			zis.checkAdler32();
			//== Done with IDAT.
			doneIDAT = true;
		} finally {
			zis.dispose();
		}
	}

	/**
	 * Reads bKGD chunk.
	 */
	private void readbKGD(int chunkLength)
		throws InvalidImageFormatException, IOException {
		if (!doneIHDR) {
			throw new InvalidImageFormatException("No IHDR before bKGD");
		}
		if (donebKGD) {
			throw new InvalidImageFormatException("duplicate bKGD");
		}
		int grayVal, pR, pG, pB;
		int idx;
		Color backgroundColor = null;
		switch (colortype) {
			case TRUECOLOR :
			case TRUECOLORALPHA:
				pR = readInt16BE();
				pG = readInt16BE();
				pB = readInt16BE();
				if(bitdepth == 16){
					pR = (pR >> 8) & 0xFF;
					pG = (pG >> 8) & 0xFF;
					pB = (pB >> 8) & 0xFF;					
				}
				backgroundColor = new Color(pR,pG,pB);
				break;
			case GRAYSCALE:
			case GRAYSCALEALPHA:
				grayVal = readInt16BE();
				switch (bitdepth) {
					case 1 :
						grayVal = ((grayVal & 1) == 1) ? 255 : 0;
						break;
					case 2 :
						grayVal = ((grayVal & 3) * 255 / 3);
						break;
					case 4 :
						grayVal = ((grayVal & 15) * 255 / 15);
						break;
					case 8 :
						grayVal = grayVal & 0xFF;
						break;
					case 16 :
						grayVal = (grayVal >> 8) & 0xFF;
						break;
				}
				backgroundColor = new Color(grayVal,grayVal,grayVal);
				break;
			case INDEXCOLOR :
				if (!donePLTE) {
					throw new InvalidImageFormatException(
						"No PLTE before bKGD");
				}
				idx = is.read() * 4;
				if (idx < 0 || idx >= palette.length) {
					throw new InvalidImageFormatException(
						"Invalid bKGD PLTE idx");
				}
				backgroundColor = new Color(
					palette[idx] & 0xff,
					palette[idx + 1] & 0xff,
					palette[idx + 2] & 0xff,
					palette[idx + 3] & 0xff);
				break;
			default :
				throw new InvalidImageFormatException(
					"Bad colortype for bKGD");
		}
		listener.notifySetBackgroundColor(backgroundColor);
		//=== Done with bKGD.
		donebKGD = true;
	}

	/**
	 * Reads tRNS chunk.
	 */
	private void readtRNS(int chunkLength)
		throws InvalidImageFormatException, IOException {
		if (donetRNS) {
			throw new InvalidImageFormatException("duplicate tRNS");
		}
		switch (colortype) {
			case GRAYSCALE :
			case TRUECOLOR :
				skipBytes(chunkLength);
				break;
			case INDEXCOLOR :
				if (!donePLTE) {
					throw new InvalidImageFormatException(
						"No PLTE before tRNS");
				}
				if (chunkLength > (palette.length / 4)) {
					throw new InvalidImageFormatException(
						"Invalid tRNS entries");
				}
				for (int idx = 0; idx < chunkLength; idx++) {
					palette[(idx * 4) + 3] = (byte) is.read();
				}
				break;
			default :
				throw new InvalidImageFormatException(
					"Bad colortype for tRNS");
		}
		//=== Done with tRNS.
		donetRNS = true;
	}

	/**
	 * This stream reads data from IDAT chunks. <br>
	 * It makes possible to read data from multiple IDAT chunks, <br>
	 * from ZLIB stream decoder's view point.
	 */
	static class IDATInputStream extends InputStream {

		private int idatLength;
		private int count;
		private final PNGDecoder decoder;

		/**
		 * Constructor
		 * @param decoder PNGDecoder
		 * @param length Length of IDAT chunk.
		 */
		IDATInputStream(PNGDecoder decoder, int length) {
			this.decoder = decoder;
			this.idatLength = length;
			count = 0;
		}

		public int available() throws IOException {
			return decoder.is.available();
		}

		public void close() throws IOException {
			decoder.is.close();
		}

		public void mark(int readlimit) {
			decoder.is.mark(readlimit);
		}

		public boolean markSupported() {
			return decoder.is.markSupported();
		}

		public int read() throws IOException {
			if (count >= idatLength) {
				decoder.skipBytes(4);
				idatLength = decoder.readChunkLength();
				int type = decoder.readChunkType();
				if (type == IDAT) {
					count = 0;
					return read();
				}
				throw new IOException("Multiple IDAT must be sequential");
			}
			count++;
			return decoder.is.read();
		}

		public int read(byte[] b, int off, int len) throws IOException {
			int start = off;
			while (len-- > 0) {
				b[off++] = (byte) (read() & 0xFF);
			}
			return off - start;
		}

		public void reset() throws IOException {
			decoder.is.reset();
		}

		public long skip(long n) throws IOException {
			long start = n;
			while (n-- > 0) {
				read();
			}
			return start;
		}

	}

}
