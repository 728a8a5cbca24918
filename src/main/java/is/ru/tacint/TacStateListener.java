/*
 * A single callback, TacStateChange, that a TacStateModel implementation can invoke with a
 * TacEvent.
 */
package is.ru.tacint;

public interface TacStateListener {

	public void TacStateChange( TacEvent oEvent );

}
