package com.talraren.byclima.model.device;

/**
 * The exception thrown when a given parameter does not match any supported setting for a device.
 */
public class UnsupportedParameterException extends Exception
{
    /**
     * Fixed so serialized exceptions stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;


    /**
     * Creates a new UnsupportedParameterException with the given message.
     *
     * @param message Message to be showed.
     */
    public UnsupportedParameterException(String message)
    {
        // The message is passed unchanged to Exception and returned by getMessage.
        super(message);
    }

}
