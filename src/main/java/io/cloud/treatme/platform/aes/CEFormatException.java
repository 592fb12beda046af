/*
 * An IOException that carries only a caller-supplied message.
 */
package io.cloud.treatme.platform.aes;

import java.io.IOException;

@SuppressWarnings("serial")
public class CEFormatException extends IOException {

    public CEFormatException(String message) {
        super(message);
    }

}
