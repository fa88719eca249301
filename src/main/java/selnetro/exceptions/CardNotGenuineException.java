/*
 * Distinct MiddlewareException type whose constructors delegate unchanged; the int code is widened
 * to long.
 */
package selnetro.exceptions;

public class CardNotGenuineException  extends MiddlewareException
{
	public CardNotGenuineException(String errorMessage, int errorCode)
	{
		super(errorMessage, errorCode);
	}

	public CardNotGenuineException(long errorCode)
	{
		super(errorCode);
	}
}
