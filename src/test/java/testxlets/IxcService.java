package testxlets;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote interface the IXC test Xlets share. Each Xlet's loader holds its own copy of it and
 * of the classes nested here, so every call crosses from one copy to the other.
 */
public interface IxcService extends Remote {
    String name() throws RemoteException;

    int add(int a, int b) throws RemoteException;

    /** Returns the values in reverse order. */
    int[] reverse(int[] values) throws RemoteException;

    /** Returns how many words there are. */
    int count(String[] words) throws RemoteException;

    /** Returns a new note with " back" added to the text, or null for null. */
    Note echo(Note note) throws RemoteException;

    /** Returns a new service named after this one and other ("A+B"), asking other its name. */
    IxcService relay(IxcService other) throws RemoteException;

    /** Throws Refusal when declared, otherwise an IOException this method does not declare. */
    void fail(boolean declared) throws Refusal, RemoteException;

    /** A serializable value. */
    class Note implements Serializable {
        public final String text;

        public Note(String text) {
            this.text = text;
        }
    }

    /** The checked exception fail declares. */
    class Refusal extends Exception {
        public Refusal(String s) {
            super(s);
        }
    }

    /** The object the Xlets export; it prints each call it receives. */
    class Impl implements IxcService {
        private final String name;

        public Impl(String name) {
            this.name = name;
        }

        public String name() {
            System.out.println(name + ": name()");
            return name;
        }

        public int add(int a, int b) {
            System.out.println(name + ": add(" + a + ", " + b + ")");
            return a + b;
        }

        public int[] reverse(int[] values) {
            int[] r = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                r[i] = values[values.length - 1 - i];
            }
            return r;
        }

        public int count(String[] words) {
            return words.length;
        }

        public Note echo(Note note) {
            System.out.println(name + ": echo(" + (note == null ? null : note.text) + ")");
            return note == null ? null : new Note(note.text + " back");
        }

        public IxcService relay(IxcService other) throws RemoteException {
            System.out.println(name + ": relay, asking the other object its name");
            return new Impl(name + "+" + other.name());
        }

        public void fail(boolean declared) throws Refusal {
            System.out.println(name + ": fail(" + declared + ")");
            if (declared) {
                throw new Refusal("refused");
            }
            Impl.<RuntimeException>sneak(new IOException("undeclared"));
        }

        /** Throws t, checked or not, without declaring it. */
        private static <T extends Throwable> void sneak(Throwable t) throws T {
            throw (T) t;
        }
    }
}
