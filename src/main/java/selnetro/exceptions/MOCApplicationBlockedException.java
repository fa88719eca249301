/*
 * Separate MiddlewareException type that callers can catch on its own; message and code handling
 * are inherited.
 */
package selnetro.exceptions;

public class MOCApplicationBlockedException  extends MiddlewareException
{
	public MOCApplicationBlockedException(String errorMessage, int errorCode)
	{
		super(errorMessage, errorCode);
	}

	public MOCApplicationBlockedException(long errorCode)
	{
		super(errorCode);
	}
}
