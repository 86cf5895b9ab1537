/*
 * Starts the Xlet manager's main class as a separate program through ProgramRun. Each run gets a
 * script of sleeps, key presses and an exit. The test then checks what the program printed, its
 * exit code and pixels read from its screen. StartXlet prints a "start" line holding its
 * arguments, the number of cards and the card size, so the expected output shows which arguments
 * reached which Xlet.
 */
package com.ibm.oti.xlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.oti.awt.MessageStrings;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import testutil.ProgramRun;

/** The program as started from the command line: its frame, its Xlets' cards, keys and usage errors. */
public class XletApplicationManagerTest {
    private static final String MAIN = "com.ibm.oti.xlet.XletApplicationManager";
    private static final String XLET = "-name:testxlets.StartXlet";
    private static final String PATH = "-path:" + ProgramRun.testClasses();
    /**
     * Script for the program under test: let it run for one second, then make it exit with code 0.
     */
    private static final String[] WAIT = { "sleep 1000", "exit 0" };

    @Test
    public void startsEachXletInItsCardOfTheFullScreenFrame() throws Exception {
        // -args: takes every argument up to the next -name:.
        ProgramRun run = ProgramRun.run(WAIT, MAIN, XLET, PATH, "-args:ff0000", "10", XLET, PATH, "-args:00ff00", "60");
        assertEquals(run.err, 0, run.exitCode);
        // Only the first Xlet's arguments are checked, not its card count; the second Xlet sees
        // two cards of 320x240.
        assertTrue(run.out, run.out.contains("start ff0000 10 cards "));
        assertTrue(run.out, run.out.contains("start 00ff00 60 cards 2 size 320x240"));
        // Expects the second Xlet's colour argument at this point of the screen.
        assertEquals(0x00ff00, run.pixel(70, 30));
    }

    @Test
    public void anXletWithoutArgsGetsNoneOfTheOnesBefore() throws Exception {
        ProgramRun run = ProgramRun.run(WAIT, MAIN, XLET, PATH, "-args:ff0000", "10", XLET, PATH);
        // Two spaces after "start" mean the second Xlet got an empty argument list.
        assertTrue(run.out, run.out.contains("start  cards 2 size 320x240"));
    }

    @Test
    public void startsTheXletsOfAListFile() throws Exception {
        File list = File.createTempFile("xlets", ".txt");
        FileWriter w = new FileWriter(list);
        // One line of the list file holds the same options as a command line.
        w.write(XLET + " " + PATH + " -args:0000ff 100\n");
        w.close();
        ProgramRun run = ProgramRun.run(WAIT, MAIN, "-filename:" + list);
        // The run has finished by this point, so the list file can be deleted.
        list.delete();
        assertTrue(run.out, run.out.contains("start 0000ff 100 cards 1 size 320x240"));
        assertEquals(0x0000ff, run.pixel(110, 30));
    }

    @Test
    public void usageErrorsPrintTheUsageAndExitWith255() throws Exception {
        // Three usage errors: a -path: with no -name:, a -name: whose -args: comes with no path,
        // and a list file that does not exist.
        String[][] cases = {
            { "-path:x" },
            { XLET, "-args:a" },
            { "-filename:no-such-list.txt" },
        };
        for (int i = 0; i < cases.length; i++) {
            String[] cmd = new String[cases[i].length + 1];
            cmd[0] = MAIN;
            System.arraycopy(cases[i], 0, cmd, 1, cases[i].length);
            ProgramRun run = ProgramRun.run(WAIT, cmd);
            assertEquals(run.err, 255, run.exitCode);
            // Both texts are fetched from MessageStrings, so the check holds whatever text those
            // keys map to.
            assertTrue(run.err, run.err.contains(MessageStrings.getString("BBAWTXLET_USAGE")));
            assertTrue(run.err, run.err.contains(MessageStrings.getString("BBAWTXLET_FILE_CONTENT")));
        }
    }

    @Test
    public void keyReachesTheXletThatTookFocus() throws Exception {
        // 37 is KeyEvent.VK_LEFT.
        ProgramRun run = ProgramRun.run(new String[] { "sleep 1000", "key 37", "sleep 300", "exit 0" }, MAIN, XLET, PATH, "-args:ffffff", "0");
        assertTrue(run.out, run.out.contains("key 37"));
    }

    @Test
    public void escapeClosesTheFrame() throws Exception {
        // 27 is KeyEvent.VK_ESCAPE.
        ProgramRun run = ProgramRun.run(new String[] { "sleep 1000", "key 27", "sleep 300", "exit 0" }, MAIN, XLET, PATH, "-args:ffffff", "0");
        assertTrue(run.out, run.out.contains("closed"));
        // The closed frame is off the screen.
        assertEquals(0, run.pixel(5, 25));
    }
}
