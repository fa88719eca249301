/*
 * MiddlewareException subtype adding no state; the long constructor takes its message from
 * ErrorCodes.
 */
package selnetro.exceptions;

public class IDApplicationBlockedException extends MiddlewareException
{
	public IDApplicationBlockedException(String errorMessage, int errorCode)
	{
		super(errorMessage, errorCode);
	}

	public IDApplicationBlockedException(long errorCode)
	{
		super(errorCode);
	}
}
