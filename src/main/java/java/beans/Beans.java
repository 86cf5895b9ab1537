package java.beans;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Utility class for working with Beans.
 */
public class Beans {

    /**
     * Construct a new instance of a Bean.
     *
     * @param cl Class loader used to load the bean.
     * @param beanName Name of the Bean to be loaded.
     * @return Bean Object Instance of the Bean.
     * @throws IOException Thrown if an I/O error occurs near beanName.
     * @throws ClassNotFoundException Thrown if the Bean class is not found.
     */
    public static Object instantiate(ClassLoader cl, String beanName) throws IOException, ClassNotFoundException {
        // A null loader means the system class loader, so callers may pass null and still get a
        // result.
        if (cl == null) {
            cl = ClassLoader.getSystemClassLoader();
        }
        // Builds the resource path of a serialized bean, e.g. "com.x.Foo" becomes
        // "com/x/Foo.ser", with no leading slash, as ClassLoader.getResourceAsStream expects.
        StringBuffer name = new StringBuffer();
        name.append(beanName.replace('.', '/'));
        name.append(".ser"); //$NON-NLS-1$
        InputStream inputStream = cl.getResourceAsStream(name.toString());
        // The stream is closed whether readObject returns or throws.
        try {
            if (inputStream != null) {
                // The classes of the serialized bean are resolved through cl too.
                final ClassLoader loader = cl;
                return new ObjectInputStream(inputStream) {
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        return Class.forName(desc.getName(), false, loader);
                    }
                }.readObject();
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // No serialized form was found, so the class is loaded and its no-argument constructor
        // run. Access and instantiation failures surface as ClassNotFoundException carrying only
        // the message.
        Class cls = cl.loadClass(beanName);
        try {
            return cls.newInstance();
        } catch (IllegalAccessException iae) {
            throw new ClassNotFoundException(iae.getMessage());
        } catch (InstantiationException ie) {
            throw new ClassNotFoundException(ie.getMessage());
        }
    }

    /**
     * Returns whether the environment is at design time.
     *
     * @return boolean always false.
     */
    public static boolean isDesignTime() {
        return false;
    }

    /**
     * Returns whether this environment can support a GUI.
     *
     * @return boolean true if GUI available, false otherwise.
     */
    public static boolean isGuiAvailable() {
        return true;
    }
}
