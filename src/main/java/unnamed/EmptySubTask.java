/*
 * Response type adding no fields or behavior to PdsResponse.
 */
package unnamed;

public class EmptySubTask extends PdsResponse {
	
}
