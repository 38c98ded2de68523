/*
 * Abstract base for services that carry out a Request and fill the given Response. Subclasses
 * implement the package-private execute, and the caller must handle the checked I/O, interruption,
 * crypto, concurrency and JSON exceptions it declares.
 */
package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * 
 * This class represents a service used for executing generic {@link Request}s. Each service can execute as many
 * requests as needed, as long as these requests are coded to work with the respected service.
 * 
 */
public abstract class RequestService
{
	public RequestService()
	{
		// getClass gives the runtime subclass, so each concrete service gets a logger name of its
		// own: "Business." followed by the subclass's simple name.
		Logger2.getInstance("Business." + getClass().getSimpleName());
	}

	/**
	 * This method is automatically by the work thread to execute a given task as long as it can be handled by this
	 * service. The thread must be allowed to handle the returning errors and interruptions.
	 */
	abstract void execute(final Request task, final Response response)
			throws IOException, InterruptedException, InvalidKeyException, KeyManagementException,
			NoSuchAlgorithmException, ExecutionException, JSONException;
}
