package com.ibm.oti.xlet.ixc;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A class to optimize some functions which are used in multiple places.
 */
public class IxcUtil {
    static final Class objClass = Object.class;
    static final Class remoteClass = Remote.class;
	public IxcUtil(){}


    /**
     * Find all interfaces extending remote in a given remote object
     *
     * @param sherpeClass - class which is used as an IXC object(sherpe)
     * @return all the interfaces extending Remote.
     */
    public static Class[] getAllRemoteInterfaces(Class sherpeClass){
        Vector remoteInterfaces = new Vector();

        // One visited table serves the whole walk, so an interface reached through several paths
        // is listed once.
        getAllRemoteInterfaces(sherpeClass, new Hashtable(16), remoteInterfaces);

        Class [] remoteClasses = new Class [remoteInterfaces.size()];
        for(int j=0; j<remoteClasses.length; j++) {
            remoteClasses[j] = (Class)remoteInterfaces.elementAt(j);
        }
        return remoteClasses;
     }


    /*
     * Returns an array of all of the operations (methods) declared by the remote
     * interfaces of this class. If several interfaces declare the same operation,
     * only the first one found is included. The method uses the getAllRemoteInterfaces
     * method to get all of the interfaces for the given class.
     * 
     * @param clazz - class to find the operations of
     * @return array of the all the operations in the given class
     */
    protected static Method [] findMethods(Class clazz) {

        // Keyed by operationString, so the result is sorted by that string. For an operation
        // declared by several interfaces, the first interface in getAllRemoteInterfaces order
        // wins.
        TreeMap methods = new TreeMap(); // contains Object array storing - method, interface
        // get all the interfaces extending interface remote
        Class[] interfaces = getAllRemoteInterfaces(clazz);

        for(int i =0; i < interfaces.length; i++) {
            Method [] refs = interfaces[i].getMethods();
            for(int j=0; j < refs.length; j++){
                String entry = operationString(refs[j]);
                if(!methods.containsKey(entry))
                    methods.put(entry, new Object[]{refs[j], interfaces[i] });
            }
        }

        Method [] methodArray = new Method[methods.size()];
        int i = 0;
        for (Iterator it=methods.values().iterator();it.hasNext(); ) {
            Object [] objarray = (Object [])it.next();
            methodArray[i] = (Method) (objarray[0]);
            i++;
        }
        return methodArray;
    }

    /*
     * Returns the name of a method and string representation of its argument types
     */
    protected static String operationString(Method theOp) {
        // Example: void f(int[] a, String s) gives "f(int[], java.lang.String)". The return type
        // is not part of the key unless it is an array.
        String ret = theOp.getName() + "(";
        Class [] params = theOp.getParameterTypes();
        for (int i=0; i<params.length; i++){
            ret = ret + getTypeName(params[i]);
            if( (i+1) < params.length)
                ret = ret + ", ";
        }
        String opstring = ret + ")";

        if(theOp.getReturnType().isArray()){
            Class returnType = theOp.getReturnType();
            // Array dimensions of the return type: "[[I" has its last '[' at index 1, so 2 pairs
            // of "[]" are appended.
            int dim = (returnType.getName().lastIndexOf('[')) + 1;
            for(int i=0; i<dim; i++)
                opstring += "[]";
        }
        return opstring;
    }

    /*
     * Gets the string representation of a class, including array types
     */
    protected static String getTypeName(Class classObject) {

        if(classObject.isPrimitive()) {
            if (classObject == Boolean.TYPE)
                return "boolean";
            else if (classObject == Byte.TYPE)
                return "byte";
            else if (classObject == Character.TYPE)
                return "char";
            else if (classObject == Short.TYPE)
                return "short";
            else if (classObject == Integer.TYPE)
                return "int";
            else if (classObject == Long.TYPE)
                return "long";
            else if (classObject == Float.TYPE)
                return "float";
            else if (classObject == Double.TYPE)
                return "double";
            else if (classObject == Void.TYPE)
                return "void";
            else
                return null;
        }
        else if (!classObject.isArray())
            return classObject.getName();

        else{
            String typeName = classObject.getName();

            int lastIndex =  typeName.lastIndexOf('[');
            // Example: "[Ljava.lang.String;" has lastIndex 0 and yields "java.lang.String[]";
            // "[[I" has lastIndex 1 and yields "int[][]".
            if(typeName.charAt(lastIndex+1) == 'L') { 
                typeName = typeName.substring(lastIndex+2,typeName.length()-1);
            }
            else {
                char symbol = typeName.charAt(lastIndex+1);
                if(symbol == 'Z')
                    typeName = "boolean";
                if(symbol == 'B')
                    typeName = "byte";
                if(symbol == 'C')
                    typeName = "char";
                if(symbol == 'S')
                    typeName = "short";
                if(symbol == 'I')
                    typeName = "int";
                if(symbol == 'J')
                    typeName = "long";
                if(symbol == 'F')
                    typeName = "float";
                if(symbol == 'D')
                    typeName = "double";
                if(symbol == 'V')
                    typeName = "void";
            }
            // lastIndex + 1 equals the number of dimensions.
            for(int i=0; i<=lastIndex; i++)
                typeName += "[]";
            return typeName;
        }
    }

    /**
     * Implements a check for the validity of the interface.
     * Collects the interfaces of <c> and its superclasses that extend the Remote interface.
     * 
     * @param c - class or interface to be checked
     * @return true, if it is a valid remote interface
     */
    private static boolean getAllRemoteInterfaces(Class c, Hashtable visitedClasses, Vector remoteInterfaces){

        // interface to be checked
        if(c == remoteClass) {
            // Remote itself only marks the path as valid and is never added to the list.
            return true;
        }
        // Returns true when c is Remote or reaches it through superclasses or interfaces. Each
        // interface is added after its own super-interfaces, and a superclass's interfaces come
        // before the class's own.
        boolean validInterface = false;

        Class superclass = c.getSuperclass();

        // The walk stops at Object; interfaces have no superclass and get null here.
        if(superclass != null &&  superclass != objClass)
            validInterface = getAllRemoteInterfaces(superclass, visitedClasses, remoteInterfaces);

        Class[] interfaces = c.getInterfaces();
        for(int j =0; j < interfaces.length; j++){
            Class superInterface = interfaces[j];
            // The first test is true only when superInterface is Remote, which extends no other
            // interface. A visited interface is already listed and counts as valid without a
            // second walk.
            if(superInterface.isAssignableFrom(remoteClass) || visitedClasses.containsKey(superInterface)) {
                validInterface = true;
                continue;
            }
            boolean validSuperInterface = getAllRemoteInterfaces(superInterface, visitedClasses, remoteInterfaces);
            if(validSuperInterface) {
                validInterface = true;
                // Only valid interfaces are marked visited, so an interface that does not extend
                // Remote is walked again each time it is met.
                visitedClasses.put(superInterface, superInterface);
                remoteInterfaces.addElement(superInterface);
            }
        }
        return validInterface;
    }
}
