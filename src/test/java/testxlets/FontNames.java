package testxlets;

import com.ibm.oti.pbpui.awt.FontFactory;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.Arrays;

/** Test program: prints the font families and what a few font names map to, then exits. */
public class FontNames {
    public static void main(String[] args) {
        System.out.println(Arrays.asList(Toolkit.getDefaultToolkit().getFontList()));
        System.out.println(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
        for (int i = 0; i < args.length; i++) {
            Font f = Font.decode(args[i]);
            System.out.println(f.getName() + " " + f.getFamily() + " " + FontFactory.getFontRealName(f));
        }
        System.exit(0);
    }
}
