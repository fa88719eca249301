/*
 * Carries a numeric middleware error code with the message, defaulting to
 * ErrorCodes.E_UNKNOWN_ERROR when a constructor supplies none.
 */
package selnetro.exceptions;

public class MiddlewareException extends Exception
{
    private long code = ErrorCodes.E_UNKNOWN_ERROR;

    public MiddlewareException(String message) {
        super(message);
    }

    public MiddlewareException(Exception ex) {
        super(ex);
    }

    public MiddlewareException(String errorMessage, long errorCode) {
        super(errorMessage);
        code = errorCode;
    }

    public MiddlewareException(long errorCode) {
        // Takes the message from the code, so a caller holding only a status can throw directly.
        this(ErrorCodes.getErrorMessage(errorCode), errorCode);
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }
}
