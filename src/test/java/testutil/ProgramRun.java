package testutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class in a child JVM set up as the README starts the program: the library on the
 * boot class path, the native stand-in, an input script (PBPUI_EVENTS) and a screen dump
 * (PBPUI_SCREEN). The test classes are on the class path, where -path: can also point.
 */
public final class ProgramRun {
    public final int exitCode;
    public final String out;
    public final String err;
    public final File screen;

    private ProgramRun(int exitCode, String out, String err, File screen) {
        this.exitCode = exitCode;
        this.out = out;
        this.err = err;
        this.screen = screen;
    }

    /** The folder the test classes (and test Xlets) were loaded from. */
    public static String testClasses() {
        try {
            return new File(ProgramRun.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs mainAndArgs with the given input script lines on a 320x240 screen and waits for the
     * end, which the script brings with "exit STATUS" (or the program itself).
     */
    public static ProgramRun run(String[] script, String... mainAndArgs) throws IOException, InterruptedException {
        return run(null, script, mainAndArgs);
    }

    /**
     * As run(script, mainAndArgs), with extraClassPath (say a folder holding an awt.properties)
     * on the class path ahead of the test classes; null for none.
     */
    public static ProgramRun run(String extraClassPath, String[] script, String... mainAndArgs) throws IOException, InterruptedException {
        File dir = File.createTempFile("run", "");
        dir.delete();
        dir.mkdirs();
        File events = new File(dir, "events");
        FileWriter w = new FileWriter(events);
        for (int i = 0; i < script.length; i++) {
            w.write(script[i] + "\n");
        }
        w.close();
        File screen = new File(dir, "screen.ppm");
        // The build puts the test classes, the library and the stand-in side by side in target/.
        File target = new File(testClasses()).getParentFile();
        List cmd = new ArrayList();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("--limit-modules");
        cmd.add("java.base");
        cmd.add("-Xbootclasspath/a:" + new File(target, "classes"));
        cmd.add("-Dsun.boot.library.path=" + new File(target, "native"));
        cmd.add("-cp");
        cmd.add(extraClassPath == null ? testClasses() : extraClassPath + File.pathSeparator + testClasses());
        cmd.addAll(Arrays.asList(mainAndArgs));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir);
        pb.environment().put("PBPUI_SCREEN_SIZE", "320x240");
        pb.environment().put("PBPUI_EVENTS", events.getPath());
        pb.environment().put("PBPUI_SCREEN", screen.getPath());
        Process p = pb.start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Thread t1 = copy(p.getInputStream(), out);
        Thread t2 = copy(p.getErrorStream(), err);
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroy();
            p.waitFor();
        }
        t1.join();
        t2.join();
        return new ProgramRun(p.exitValue(), out.toString(), err.toString(), screen);
    }

    /** The screen's last frame as 0xRRGGBB values, row by row. */
    public int[] pixels() throws IOException {
        InputStream in = new FileInputStream(screen);
        byte[] data = in.readAllBytes();
        in.close();
        // The stand-in writes "P6\nW H\n255\n" and then the pixels.
        int start = 0;
        for (int lines = 0; lines < 3; start++) {
            if (data[start] == '\n') {
                lines++;
            }
        }
        int[] rgb = new int[(data.length - start) / 3];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = ((data[start + 3 * i] & 0xff) << 16) | ((data[start + 3 * i + 1] & 0xff) << 8) | (data[start + 3 * i + 2] & 0xff);
        }
        return rgb;
    }

    /** The pixel at (x, y) of the 320x240 screen. */
    public int pixel(int x, int y) throws IOException {
        return pixels()[y * 320 + x];
    }

    private static Thread copy(final InputStream in, final ByteArrayOutputStream to) {
        Thread t = new Thread() {
            public void run() {
                try {
                    in.transferTo(to);
                } catch (IOException e) {
                }
            }
        };
        t.start();
        return t;
    }
}
