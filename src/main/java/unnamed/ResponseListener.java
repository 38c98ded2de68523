/*
 * Callback contract that reports a request's outcome as success, error or timeout, each with an
 * operation code and the response object.
 */
package unnamed;

public interface ResponseListener
{
    /**
     * Handles a received response.
     * 
     *@param op - response operation.
     *@param success - the response.
     */
    void onResponseReceived(int op, Response success);

    /**
     * Handles an error response.
     * 
     *@param op - response operation.
     *@param failure - the response.
     */
    void error(int op, Response failure);
    
    /**
     * Handles a timed out response.
     * 
     *@param op - response operation.
     *@param failure - the response.
     */
    void timeout(int op, Response failure);
    
}
