package java.awt;

/**
 * IllegalComponentStateException is thrown when a component's state is 
 * inconsistent or otherwise invalid for the specified operation.
 */
public class IllegalComponentStateException extends IllegalStateException {
    
    /**
	 * Version Id for serializable algorithm to make it interoperatable
	 */
    static final long serialVersionUID = -1889339587208144238L;
    
    /**
     * Constructs the exception with no detail message. Extending IllegalStateException lets
     * handlers for that type catch it too.
     */
    public IllegalComponentStateException(){
    }
    
    /**
     * Constructs an IllegalComponentStateException with the specified
     * detail message.
     * 
     * @param message Exception description
     */
    public IllegalComponentStateException (String message){
        super(message);
    }
}
