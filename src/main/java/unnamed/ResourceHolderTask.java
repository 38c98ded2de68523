/*
 * Response that carries one HomeBaseServer, set at construction and read back through getResource.
 */
package unnamed;

public class ResourceHolderTask extends PdsResponse {
	private HomeBaseServer resource;
	
	public ResourceHolderTask(HomeBaseServer resource) {
		this.resource = resource;
	}
	
	public final HomeBaseServer getResource() {
		return resource;
	}
}
