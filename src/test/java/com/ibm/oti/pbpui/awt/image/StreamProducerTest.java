/*
 * Writes awt.properties and decoder.properties into a fresh directory, then writes a PNG, a GIF, a
 * BMP, a JPEG and a text file. It runs testxlets.ImageLoad through ProgramRun with that directory
 * and the five names, and compares the program's standard output with lines built by hex.
 */
package com.ibm.oti.pbpui.awt.image;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import testutil.ProgramRun;

/**
 * With ImageProducerType=Stream in awt.properties, file names and URLs load through the stream
 * producers with the same results; a decoder.properties on the class path picks the JPEG decoder
 * of the sonyext stand-in, whose pixels arrive.
 */
public class StreamProducerTest {
    /**
     * Writes lowercase hex with no zero padding and a space before each value: { 0xffffffff, 0x10
     * } gives " ffffffff 10".
     */
    static String hex(int[] rgb) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < rgb.length; i++) {
            b.append(' ').append(Integer.toHexString(rgb[i]));
        }
        return b.toString();
    }

    @Test
    public void streamProducersAndDecoderProperties() throws Exception {
        File dir = ImageDecodeTest.file(new byte[0]).getParentFile();
        // nanoTime keeps this run's directory apart from those of earlier runs.
        File props = new File(dir, "streamprops" + System.nanoTime());
        props.mkdir();
        FileWriter w = new FileWriter(new File(props, "awt.properties"));
        w.write("ImageProducerType=Stream\n");
        w.close();
        w = new FileWriter(new File(props, "decoder.properties"));
        w.write("pbpui.decoder.jpeg=com.ibm.oti.sonyext.CellJPEGDecoder\n");
        w.close();
        byte[] gif = TestImages.gif(3, 2, ImageDecodeTest.COLORS, new int[][] { { 0, 0, 3, 2, -1, 0 } },
            new int[][] { ImageDecodeTest.GIF_INDICES });
        String png = ImageDecodeTest.file(TestImages.png(3, 2, ImageDecodeTest.RGBA)).getPath();
        String gifUrl = ImageDecodeTest.file(gif).toURI().toString();
        String bmp = ImageDecodeTest.file(TestImages.bmp(3, 2, 24, false, ImageDecodeTest.BMP_RGB)).getPath();
        String jpegUrl = ImageDecodeTest.file(TestImages.jpeg()).toURI().toString();
        String text = ImageDecodeTest.file("not an image".getBytes()).getPath();
        ProgramRun run = ProgramRun.run(props.getPath(), new String[0], "testxlets.ImageLoad", png, gifUrl, bmp, jpegUrl, text);
        String file = FileStreamImageProducer.class.getName(), url = URLStreamImageProducer.class.getName();
        // The 64 white pixels are the single 8x8 block of TestImages.jpeg.
        int[] white = new int[64];
        java.util.Arrays.fill(white, 0xffffffff);
        // Plain paths are expected through FileStreamImageProducer and file: URLs through
        // URLStreamImageProducer, in argument order. 43 equals WIDTH|HEIGHT|SOMEBITS|ALLBITS, and
        // 64, for the text file, equals ERROR. run.err serves only as the failure message.
        assertEquals(run.err, file + " 43" + hex(ImageDecodeTest.RGBA) + "\n"
            + url + " 43" + hex(ImageDecodeTest.GIF_RGB) + "\n"
            + file + " 43" + hex(ImageDecodeTest.BMP_RGB) + "\n"
            + url + " 43" + hex(white) + "\n"
            + file + " 64\n", run.out);
    }
}
