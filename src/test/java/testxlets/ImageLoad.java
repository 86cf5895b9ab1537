package testxlets;

import com.ibm.oti.pbpui.awt.image.TestImages;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 * Test program: loads each argument with Toolkit.createImage, as a URL when it starts with
 * "file:" and as a file name otherwise, and prints one line per image: the producer's class
 * name, the ImageObserver flags and, once loaded, the pixels in hex. Then exits.
 */
public class ImageLoad {
    public static void main(String[] args) throws Exception {
        Toolkit tk = Toolkit.getDefaultToolkit();
        for (int i = 0; i < args.length; i++) {
            Image img = args[i].startsWith("file:") ? tk.createImage(new URL(args[i])) : tk.createImage(args[i]);
            int status = TestImages.load(img);
            StringBuffer line = new StringBuffer(img.getSource().getClass().getName());
            line.append(' ').append(status);
            int[] rgb = (status & ImageObserver.ALLBITS) != 0 ? TestImages.rgb(img) : new int[0];
            for (int k = 0; k < rgb.length; k++) {
                line.append(' ').append(Integer.toHexString(rgb[k]));
            }
            System.out.println(line);
        }
        System.exit(0);
    }
}
