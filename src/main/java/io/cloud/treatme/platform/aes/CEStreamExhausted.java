/*
 * An IOException with no message, no cause and no added state.
 */
package io.cloud.treatme.platform.aes;

import java.io.IOException;

@SuppressWarnings("serial")
public class CEStreamExhausted extends IOException {
    public CEStreamExhausted() {
        super();
    }
}
